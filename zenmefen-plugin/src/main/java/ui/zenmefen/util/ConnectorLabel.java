package ui.zenmefen.util;

/**
 * Label pseudo-wrapper for a connector, used when creating the introspector tree.
 */

public class ConnectorLabel {

	private String connectorname;
	private String connectorpath;
	private zenmefen.runtime.connector.Connector connector;  // The actual connector, if any.
	
	/**
	 * aConnector may be null. The label provider reads only the name and path.
	 */
	public ConnectorLabel(String name, String path, zenmefen.runtime.connector.Connector aConnector){
		connectorname = name;
		connectorpath = path;
		connector =  aConnector;
	}
	
	public String getConnectorname(){ return connectorname; }
	public String getConnectorpath(){ return connectorpath; }
	public zenmefen.runtime.connector.Connector getConnector(){ return connector; }
}
