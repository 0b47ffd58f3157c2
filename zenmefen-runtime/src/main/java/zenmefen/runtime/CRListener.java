/*
 * Callback that fireConnectorRegistryChanged invokes once for each change event.
 */
package zenmefen.runtime;

public interface CRListener {

    void connectorRegistryChanged(CRChangeEvent event);
}
