/*
 * A compiled connector: its name, its class file path, one signature matcher per hook instance,
 * and enabled and adaptOnClasses flags that both start true. The Impl setters change only the
 * field, while setEnabled also passes the connector to ConnectorPersistance.saveConnector.
 */
package zenmefen.runtime.connector;

import zenmefen.runtime.ConnectorPersistance;

import java.util.Enumeration;
import java.util.Vector;

public class Connector {

    private String name;
    private String filename;
    /**
     * Holds ISignatureMatcher objects in the order they were added.
     */
    private Vector methods = new Vector();
    private boolean enabled = true;
    private boolean adaptOnClasses = true;

    public Connector(String name, String filename) {
        this.name = name;
        this.filename = filename;
    }

    public void addSignatureMatcher(ISignatureMatcher matcher) {
        methods.add(matcher);
    }

    public String getName() {
        return name;
    }

    public String getFilename() {
        return filename;
    }

    /** The ISignatureMatchers, one per hook instance. */
    public Enumeration getMethods() {
        return methods.elements();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean adaptOnClasses() {
        return adaptOnClasses;
    }

    /**
     * Unboxes b, so a null argument throws NullPointerException.
     */
    public void setEnabledImpl(Boolean b) {
        enabled = b.booleanValue();
    }

    public void setAdaptOnClassesImpl(Boolean b) {
        adaptOnClasses = b.booleanValue();
    }

    public void setEnabled(boolean b) {
        setEnabledImpl(Boolean.valueOf(b));
        ConnectorPersistance.saveConnector(this);
    }
}
