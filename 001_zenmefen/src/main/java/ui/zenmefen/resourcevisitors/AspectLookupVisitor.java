package ui.zenmefen.resourcevisitors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;

import ui.zenmefen.util.PluginInternalParser;
import zenmefen.tools.aspectparser.PAspect;
import zenmefen.tools.aspectparser.PHook;

// Finds the .asp file that declares the given hook type (package.Aspect.Hook).
public class AspectLookupVisitor implements IResourceVisitor {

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
		if (resource.getType() == IResource.FILE && "asp".equals(resource.getFileExtension())) {
			PAspect aspect = PluginInternalParser.parseAspect(resource.getLocation().toOSString(), resource.getProject());
			if (aspect != null)
				for (PHook hook : aspect.hooks)
					if (name.equals((aspect.packageName == null ? "" : aspect.packageName + ".") + aspect.name + "." + hook.name))
						result = (IFile) resource;
		}
		return true;
	}
}
