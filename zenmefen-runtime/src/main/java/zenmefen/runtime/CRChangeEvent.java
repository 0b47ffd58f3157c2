/*
 * Immutable pair of an event type code and the connector it concerns;
 * ConnectorRegistry.registerConnector fires type 1.
 */
package zenmefen.runtime;

import zenmefen.runtime.connector.Connector;

public class CRChangeEvent {

    private int type;
    private Connector connector;

    public CRChangeEvent(int type, Connector connector) {
        this.type = type;
        this.connector = connector;
    }

    public int getType() {
        return type;
    }

    public Connector getConnector() {
        return connector;
    }
}
