/*
 * In-host tests of the build on the shared project zf, which project() creates once with two
 * aspects and two connectors, one of each holding an error, and then fully builds. Each test then
 * checks class files under bin, problem markers, PluginInternalParser results, or that deleting
 * sources removes their classes. All tests share the workspace project, so later tests see the
 * changes of earlier ones. HostTests.run calls them in name order, so testDeleteRemovesClasses
 * runs before testInternalParserGivesModelOrNull, which only reads files the delete leaves.
 */
package ui.zenmefen.tests;

import static ui.zenmefen.tests.HostTests.check;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import org.eclipse.core.resources.*;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

import ui.zenmefen.util.PluginInternalParser;

/** The builder, deleting compiled classes and PluginInternalParser on project zf (src, bin) with the Java and the ZenmeFen builder. */
public class BuilderInHost {

	static final String GOOD_ASP = "package p;\nclass Logging {\n\thook LogHook {\n\t\tLogHook(method(..args)) {\n"
			+ "\t\t\texecution(method);\n\t\t}\n\t\tbefore() { System.out.println(\"in\"); }\n\t}\n}\n";

	static IProject project() throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("zf");
		// An existing project is returned as is, so setup and the full build run once per
		// workspace.
		if (p.exists())
			return p;
		// Auto-build is turned off, so classes appear only after the explicit builds below.
		HostTests.create(p, true, true, null, "src/p");
		write(p, "src/p/Logging.asp", GOOD_ASP);
		write(p, "src/p/Bad.asp", GOOD_ASP.replace("Logging", "Bad").replace("System.out.println(\"in\");", "int i = \"s\";"));
		write(p, "src/Trace.con", "static connector Trace {\n\tp.Logging.LogHook hook0 = new p.Logging.LogHook(* *.*(*));\n\thook0.before();\n}\n");
		write(p, "src/Broken.con", "connector Broken {\n\tp.Logging.LogHook hook0 = ;\n}\n");
		p.build(IncrementalProjectBuilder.FULL_BUILD, null);
		return p;
	}

	static void write(IProject p, String path, String text) throws Exception {
		// IFile.create fails if the file already exists, so each path can be written only once per
		// workspace.
		p.getFile(path).create(new ByteArrayInputStream(text.getBytes()), true, null);
	}

	static File out(String path) throws Exception {
		// Calling project() here creates and builds the project on demand if no test has done so
		// yet.
		return new File(project().getLocation().toFile(), "bin/" + path);
	}

	public void testBuildCompilesAndMarksErrors() throws Exception {
		IProject p = project();
		// Connector classes are placed in package Connector, and each hook becomes a class named
		// aspect_hook next to its aspect.
		for (String c : new String[] { "Connector/Trace.class", "p/Logging.class", "p/Logging_LogHook.class" })
			check(out(c).isFile(), c);
		IMarker[] ms = p.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
		String found = "";
		for (IMarker m : ms)
			found += m.getResource().getName() + ":" + m.getAttribute(IMarker.LINE_NUMBER, -1) + " ";
		// Exactly two problem markers are allowed: one for the type error in Bad.asp and one for
		// the syntax error in Broken.con.
		check(ms.length == 2 && found.contains("Bad.asp:7") && found.contains("Broken.con:2"), found);
	}

	public void testBuildPathChangeRecompiles() throws Exception {
		IProject p = project();
		IJavaProject jp = JavaCore.create(p);
		IClasspathEntry[] cp = jp.getRawClasspath();
		// Keeps the first two entries (the source folder and the JRE) and appends the runtime jar.
		// The incremental build after this change must still leave both class files in place.
		jp.setRawClasspath(new IClasspathEntry[] { cp[0], cp[1], HostTests.runtimeJar() }, null);
		p.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
		check(out("Connector/Trace.class").isFile() && out("p/Logging.class").isFile(), Arrays.toString(out("").list()));
	}

	public void testInternalParserGivesModelOrNull() throws Exception {
		IProject p = project();
		write(p, "src/Ok.con", "connector Ok {\n}\n");
		String src = p.getLocation() + "/src/";
		// Bad.asp has only a type error and still parses to a model. The syntax error in
		// Broken.con and the nonexistent No.asp both give null.
		check(PluginInternalParser.parseAspect(src + "p/Bad.asp", p) != null && PluginInternalParser.parseConnector(src + "Ok.con", p) != null
				&& PluginInternalParser.parseConnector(src + "Broken.con", p) == null
				&& PluginInternalParser.parseAspect(src + "No.asp", p) == null, "PluginInternalParser");
	}

	public void testDeleteRemovesClasses() throws Exception {
		IProject p = project();
		// No build is run after these deletes, so the class files have to disappear as a direct
		// result of deleting the sources.
		p.getFile("src/p/Logging.asp").delete(true, null);
		p.getFile("src/Trace.con").delete(true, null);
		check(!out("Connector/Trace.class").exists() && !out("p/Logging.class").exists()
				&& !out("p/Logging_LogHook.class").exists(), Arrays.toString(out("p").list()));
	}
}
