/*
 * Activates the plug-in: start records the single instance in a static field and registers a
 * listener for finished workspace changes, and stop undoes both in reverse order, so getPlugin
 * returns null before start and after stop. getProjectClasspath turns a Java project's resolved
 * class path into file system paths.
 */
package ui.zenmefen.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

import ui.zenmefen.actions.ZenmefenResourceChangeListener;

/**
 * The plug-in's activator; it listens to the workspace for deleted aspects and connectors.
 */
public class ZenmefenPlugin extends AbstractUIPlugin {

	public static final String FILE_SEPARATOR = System.getProperty("file.separator");

	private static ZenmefenPlugin plugin;

	private ZenmefenResourceChangeListener listener = new ZenmefenResourceChangeListener();

	/** Loaded by org.eclipse.ui.startup, so the plug-in starts with the workbench. */
	public static class Startup implements IStartup {
		public void earlyStartup() {
		}
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.POST_CHANGE);
	}

	public void stop(BundleContext context) throws Exception {
		getWorkspace().removeResourceChangeListener(listener);
		plugin = null;
		super.stop(context);
	}

	public static ZenmefenPlugin getPlugin() {
		return plugin;
	}

	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * OS paths of the project's resolved class path: libraries, other projects' and source folders' output.
	 */
	public static String[] getProjectClasspath(IJavaProject project) throws JavaModelException {
		List<String> result = new ArrayList<String>();
		// Unresolvable entries are skipped rather than failing, as the true argument asks.
		for (IClasspathEntry entry : project.getResolvedClasspath(true)) {
			IPath path = null;
			// Libraries use their own path, project entries the output folder of the named
			// project, source entries their own output folder; other kinds leave path null.
			if (entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY)
				path = entry.getPath();
			else if (entry.getEntryKind() == IClasspathEntry.CPE_PROJECT)
				path = JavaCore.create(getWorkspace().getRoot().getProject(entry.getPath().lastSegment()))
						.getOutputLocation();
			else if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE)
				path = entry.getOutputLocation();
			// Skips other entry kinds and source folders that have no output folder of their own.
			if (path == null)
				continue;
			IResource member = getWorkspace().getRoot().findMember(path);
			// A path inside the workspace is mapped to its disk location; one outside it, like an
			// external jar, is used as is.
			result.add(member != null ? member.getLocation().toOSString() : path.toOSString());
		}
		return result.toArray(new String[0]);
	}
}
