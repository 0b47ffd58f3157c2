/*
 * Decides from the resource delta whether a build is needed, then compiles every non-derived .asp
 * and .con file of the project, aspects first, into the Java output folder. build sets the
 * compiler's output directory and class loader, calls compile once per file and restores the old
 * loader afterwards. compile turns each CompileError it gets back into a problem marker on that
 * file.
 */
package ui.zenmefen.builders;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

import ui.zenmefen.util.PluginInternalCompiler;
import ui.zenmefen.util.ProjectClassLoader;
import zenmefen.Zenmefen;
import zenmefen.options.Options;
import zenmefen.util.javacompiler.CompileError;

/**
 * Compiles the project's aspects, then its connectors, into the Java output folder (id zenmefen.builder;
 * it runs after the Java builder). Each error becomes a zenmefen.problemmarker.
 */
public class ZenmefenBuilder extends IncrementalProjectBuilder {

	public static final String MARKER = "zenmefen.problemmarker";

	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		IResourceDelta delta = getDelta(getProject());
		IJavaProject project = JavaCore.create(getProject());
		// A one-element array so the lambda can set it; a full build or a missing delta always
		// counts as changed.
		final boolean[] changed = { kind == FULL_BUILD || delta == null };
		// a source changed, or a class was removed from the output folder (the Java builder scrubs it on a full build)
		if (!changed[0])
			delta.accept(d -> {
				// Read as source || (removed && under output); returning false once the flag is
				// set stops the walk.
				changed[0] |= isSource(d.getResource()) || d.getKind() == IResourceDelta.REMOVED
						&& project.getOutputLocation().isPrefixOf(d.getFullPath());
				return !changed[0];
			});
		if (!changed[0])
			return null;
		final List<IFile> aspects = new ArrayList<IFile>(), connectors = new ArrayList<IFile>();
		getProject().accept(r -> {
			if (isSource(r))
				("asp".equals(r.getFileExtension()) ? aspects : connectors).add((IFile) r);
			return true;
		});
		// Puts all connectors after all aspects in the compile order.
		aspects.addAll(connectors);
		// An output path of one segment, such as "/P", is the project itself; longer paths name a
		// folder.
		IContainer output = project.getOutputLocation().segmentCount() == 1 ? getProject()
				: getProject().getWorkspace().getRoot().getFolder(project.getOutputLocation());
		ProjectClassLoader loader = new ProjectClassLoader();
		ClassLoader old = Options.getClassLoader();
		try {
			Options.setOutputDir(output.getLocation().toOSString());
			Options.setClassLoader(loader.getLoader());
			Zenmefen.addToClassPath(loader.makeClassPath(loader.extendClassLoader(project)));
			for (IFile file : aspects)
				compile(file);
		} finally {
			Options.setClassLoader(old);
			// Refreshed so the workspace sees the class files the compiler wrote to disk.
			output.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		}
		return null;
	}

	private static boolean isSource(IResource r) {
		return r.getType() == IResource.FILE && !r.isDerived() && ("asp".equals(r.getFileExtension()) || "con".equals(r.getFileExtension()));
	}

	private void compile(IFile file) throws CoreException {
		// Clears only this file's markers of this type, so errors do not pile up across builds.
		file.deleteMarkers(MARKER, false, IResource.DEPTH_ZERO);
		String path = file.getLocation().toOSString();
		Iterator errors;
		try {
			// A .con file goes to the traversal compiler when its text contains
			// "traversalconnector" anywhere, otherwise to the connector compiler.
			errors = "asp".equals(file.getFileExtension()) ? PluginInternalCompiler.compileAspect(path)
					: new String(Files.readAllBytes(Paths.get(path))).contains("traversalconnector")
							? PluginInternalCompiler.compileTraversalConnector(path)
							: PluginInternalCompiler.compileConnector(path);
		} catch (IOException e) {
			errors = List.of(new CompileError(path, 1, e.toString())).iterator();
		}
		while (errors.hasNext()) {
			CompileError error = (CompileError) errors.next();
			IMarker marker = file.createMarker(MARKER);
			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
			marker.setAttribute(IMarker.MESSAGE, error.getErrorString());
			marker.setAttribute(IMarker.LINE_NUMBER, Math.max(1, error.getLineNumber()));
		}
	}
}
