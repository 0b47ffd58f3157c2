package ui.zenmefen.resourcevisitors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;

import ui.zenmefen.util.PluginInternalParser;
import zenmefen.tools.connectorparser.PConnector;

// Finds the .con file that declares the connector of the given name.
public class ConnectorLookupVisitor implements IResourceVisitor {

	private String name;
	private IFile result;

	public void init(String name) {
		this.name = name;
		result = null;
	}

	public IFile getResult() {
		return result;
	}

	public boolean visit(IResource resource) {
		if (resource.isDerived() || result != null)
			return false;
		if (resource.getType() == IResource.FILE && "con".equals(resource.getFileExtension())) {
			PConnector connector = PluginInternalParser.parseConnector(resource.getLocation().toOSString(), resource.getProject());
			if (connector != null && name.equals(connector.name))
				result = (IFile) resource;
		}
		return true;
	}
}
