package ui.zenmefen.resourcevisitors;

import org.eclipse.core.resources.IResource;

import ui.zenmefen.util.PluginInternalParser;
import zenmefen.tools.connectorparser.PConnector;

// Finds the .con file that declares the connector of the given name.
public class ConnectorLookupVisitor extends LookupVisitor {

	public ConnectorLookupVisitor() {
		super("con");
	}

	protected boolean declares(IResource file) {
		PConnector connector = PluginInternalParser.parseConnector(file.getLocation().toOSString(), file.getProject());
		return connector != null && name.equals(connector.name);
	}
}
