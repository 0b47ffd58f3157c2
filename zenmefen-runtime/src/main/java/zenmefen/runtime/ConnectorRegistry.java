/*
 * Static registry of connectors and of the listeners told about changes. Registering the same
 * connector twice keeps one entry but fires a type 1 event each time.
 */
package zenmefen.runtime;

import zenmefen.runtime.connector.Connector;

import java.util.Iterator;
import java.util.Vector;

/**
 * The registered connectors. getConnectors reads back each one's saved state first.
 */
public class ConnectorRegistry {

    private static Vector connectors = new Vector();
    private static Vector listeners = new Vector();

    public static synchronized void registerConnector(Connector connector) {
        if (!connectors.contains(connector))
            connectors.add(connector);
        fireConnectorRegistryChanged(new CRChangeEvent(1, connector));
    }

    public static synchronized Iterator getConnectors() {
        Vector result = new Vector();
        for (Iterator i = connectors.iterator(); i.hasNext();) {
            Connector connector = (Connector) i.next();
            // Saved state is reloaded on every call, so the saved enabled flag decides the result;
            // the loader's return value is ignored.
            ConnectorPersistance.loadConnector(connector);
            if (connector.isEnabled())
                result.add(connector);
        }
        return result.iterator();
    }

    public static void addConnectorRegistryListener(CRListener l) {
        listeners.add(l);
    }

    public static void fireConnectorRegistryChanged(CRChangeEvent event) {
        // Iterates over a copy, so a listener may add listeners during notification without
        // disturbing the loop.
        for (Iterator i = new Vector(listeners).iterator(); i.hasNext();)
            ((CRListener) i.next()).connectorRegistryChanged(event);
    }
}
