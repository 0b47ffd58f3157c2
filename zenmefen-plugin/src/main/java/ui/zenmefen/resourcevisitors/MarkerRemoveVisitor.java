/*
 * Deletes the advice markers, subtypes included, on each resource it visits and everything below
 * it.
 */
package ui.zenmefen.resourcevisitors;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;

// Deletes the advice markers of the visited resources.
public class MarkerRemoveVisitor implements IResourceVisitor {

	public boolean visit(IResource resource) throws CoreException {
		resource.deleteMarkers("zenmefen.advicemarker", true, IResource.DEPTH_INFINITE);
		// The delete already covered all children, so their visit is skipped.
		return false;
	}
}
