/*
 * Base visitor that stops at the first non-derived file with the set extension for which the
 * subclass's declares method holds; init sets the name and clears the result before each walk.
 */
package ui.zenmefen.resourcevisitors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;

// Finds the first file of one extension that declares the given name.
public abstract class LookupVisitor implements IResourceVisitor {

	private final String extension;
	protected String name;
	private IFile result;

	protected LookupVisitor(String extension) {
		this.extension = extension;
	}

	public void init(String name) {
		this.name = name;
		result = null;
	}

	public IFile getResult() {
		return result;
	}

	public boolean visit(IResource resource) {
		// Once a result is set, returning false keeps the walk from entering any further subtrees.
		if (resource.isDerived() || result != null)
			return false;
		if (resource.getType() == IResource.FILE && extension.equals(resource.getFileExtension()) && declares(resource))
			result = (IFile) resource;
		return true;
	}

	protected abstract boolean declares(IResource file);
}
