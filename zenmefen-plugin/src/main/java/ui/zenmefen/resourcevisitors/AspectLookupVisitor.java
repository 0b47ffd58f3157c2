/*
 * Parses each .asp file the lookup reaches and reports it as declaring the name when one of its
 * hooks has that full hook type name; a file that fails to parse declares nothing.
 */
package ui.zenmefen.resourcevisitors;

import org.eclipse.core.resources.IResource;

import ui.zenmefen.util.PluginInternalParser;
import zenmefen.tools.aspectparser.PAspect;
import zenmefen.tools.aspectparser.PHook;

// Finds the .asp file that declares the given hook type (package.Aspect.Hook).
public class AspectLookupVisitor extends LookupVisitor {

	public AspectLookupVisitor() {
		super("asp");
	}

	protected boolean declares(IResource file) {
		PAspect aspect = PluginInternalParser.parseAspect(file.getLocation().toOSString(), file.getProject());
		if (aspect != null)
			for (PHook hook : aspect.hooks)
				if (name.equals(aspect.getHookTypeName(hook)))
					return true;
		return false;
	}
}
