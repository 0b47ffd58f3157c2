/*
 * Walks a project and, for each non-derived .asp file that parses, adds the type name of every
 * hook it declares to one list in visit order.
 */
package ui.zenmefen.resourcevisitors;

import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;

import ui.zenmefen.util.PluginInternalParser;
import zenmefen.tools.aspectparser.PAspect;
import zenmefen.tools.aspectparser.PHook;

// Collects the hook type names (package.Aspect.Hook) of the visited project's .asp files.
public class HookLookupVisitor implements IResourceVisitor {

	/**
	 * Grows across every visit and is never cleared, so duplicates stay.
	 */
	private Vector results = new Vector();

	public boolean visit(IResource resource) {
		// Returning false skips a derived folder's whole subtree.
		if (resource.isDerived()) return false;
		if (resource.getType() == IResource.FILE && "asp".equals(resource.getFileExtension())) {
			PAspect aspect = PluginInternalParser.parseAspect(resource.getLocation().toOSString(), resource.getProject());
			if (aspect != null)
				for (PHook hook : aspect.hooks)
					results.add(aspect.getHookTypeName(hook));
		}
		return true;
	}

	public Vector getResults() {
		return results;
	}
}
