/*
 * Listens to workspace changes and, when an aspect (.asp) or connector (.con) file is removed,
 * deletes its compiled classes from the project's output folder. resourceChanged hands each delta
 * tree to visit, which checks removed files by extension and calls the matching helper. Each
 * helper recomputes the output folder from the project's Java output location.
 */
package ui.zenmefen.actions;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.core.JavaProject;

import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.errorhandling.ErrorHandler;

public class ZenmefenResourceChangeListener implements IResourceChangeListener,
		IResourceDeltaVisitor {

	public ZenmefenResourceChangeListener() {
		super();
	}

	public void resourceChanged(IResourceChangeEvent event) {
		IResourceDelta delta = event.getDelta();
		// Events that carry no delta are ignored.
		if (delta != null) {
			try {
				delta.accept(this);
			}
			catch (Exception e) {
				// A failing visit is printed and stops the rest of that delta walk.
				ErrorHandler.printException(e.toString());
			}
		}
	}

	public boolean visit(IResourceDelta delta) throws CoreException {
		/* If the deleted resource is an aspect or connector, delete the corresponding .class */
		if (delta.getKind() == IResourceDelta.REMOVED) {
			String extension = delta.getResource().getFileExtension();
			
			// Removed folders are skipped even if their name ends in .asp or .con.
			if (delta.getResource() instanceof IFile) {
				if ("asp".equals(extension)) {
					deleteCompiledAspect((IFile) delta.getResource());
				}
				else if ("con".equals(extension)) {
					deleteCompiledConnector((IFile) delta.getResource());
				}
			}
		}
		// Returning true lets the walk reach the children of every delta.
		return true;
	}

	/* Helper function that deletes the compiled version of the aspect class
	 */
	private void deleteCompiledAspect(IFile aspect) {
		try {
			IProject project = aspect.getProject();
			// Drops the four-character extension, so Foo.asp gives Foo.
			String aspectname = aspect.getName().substring( 0,
							aspect.getName().length() - 4);
			IJavaElement pkg = JavaCore.create(aspect.getParent());
			// A parent that is a Java package maps to a subfolder, so package a.b gives a/b on
			// Unix-like systems; any other parent maps to the output root.
			String aspectspec = pkg instanceof IPackageFragment ? pkg.getElementName().replace(".", ZenmefenPlugin.FILE_SEPARATOR) : "";

			JavaProject jp = new JavaProject(project, null);
			String outputlocation = project.getLocation().append(
					jp.getOutputLocation().removeFirstSegments(1)).toOSString();

			String outputdir = outputlocation + ZenmefenPlugin.FILE_SEPARATOR + aspectspec;

			File file = new File(outputdir);
			if (file.exists() && file.isDirectory()) {
				File[] contents = file.listFiles();
				// Besides Foo.class, every file in that folder whose name begins with Foo_ is
				// deleted, such as Foo_1.class.
				for (int i = 0; i < contents.length; i++) {
					/* Delete the aspect class and the classes prefixed with its name */
					if (contents[i].getName().equals(aspectname + ".class")
							|| contents[i].getName().startsWith(aspectname + "_")) { 
						contents[i].delete();
					}
				}
			}
		}
		catch (Exception e) {
			ErrorHandler.printException(e.toString());
		}
	}

	/* Helper function that deletes the compiled version of the connector class
	 */
	private void deleteCompiledConnector(IFile connector) {
		try {
			IProject project = connector.getProject();
			String connectorname = connector.getName().substring( 0,  	
					connector.getName().length() - 4);
            JavaProject jp = new JavaProject(project, null);
            String outputLocation = project.getLocation().append(
                    jp.getOutputLocation().removeFirstSegments(1)).toOSString();

			// Connector classes live in a Connector subfolder of the output location, and only the
			// exact name.class file is deleted.
			String outputDir = outputLocation + ZenmefenPlugin.FILE_SEPARATOR + "Connector";
			File file = new File(outputDir);
			if (file.exists() && file.isDirectory()) {
				File[] contents = file.listFiles();
				for (int i = 0; i < contents.length; i++) {
					if (contents[i].getName().equals(
							connectorname + ".class")) {
						contents[i].delete();
					}
				}
			}
		}
		catch (Exception e) {
			ErrorHandler.printException(e.toString());
		}
	}

}
