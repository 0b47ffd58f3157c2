/*
 * JUnit tests of the plug-in's library code outside the workbench, using a temporary directory.
 * They build Aspect, Hook and Connector models, turn them into source with ZenmefenCodeGenerator,
 * write that source to files, and parse and compile it through ConnectorParser and
 * PluginInternalCompiler, expecting no errors and the expected class files. A second test covers a
 * missing file and a syntax error, and a third runs shell commands through CommandRunner.
 * Options.setOutputDir is global state, so each test sets it before compiling.
 */
package ui.zenmefen.tests;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javassist.ClassPool;

import ui.zenmefen.util.*;
import zenmefen.options.Options;
import zenmefen.runtime.connector.MethodSignature;
import zenmefen.util.javacompiler.CompileError;

/** The plug-in's library calls outside the host: generated sources parse and compile; wrong files give null or errors. */
class PluginLibraryTest {

	@TempDir
	Path dir;

	String write(String name, String text) throws Exception {
		return Files.writeString(dir.resolve(name), text).toString();
	}

	/**
	 * The message supplier runs only when an error exists, and it shows just the first one.
	 */
	static void noErrors(Iterator errors) {
		assertFalse(errors.hasNext(), () -> errors.next().toString());
	}

	@Test
	void generatedSourcesParseAndCompile() throws Exception {
		Options.setOutputDir(dir.resolve("out").toString());
		Aspect a = new Aspect("Logging", "p", "LogHook");
		a.setIsBefore(true);
		a.setIsAround(true);
		a.setIsAfter(true);
		noErrors(PluginInternalCompiler.compileAspect(write("Logging.asp", ZenmefenCodeGenerator.createAspect(a))));
		Hook h = new Hook("p.Logging.LogHook", 0);
		h.addObjectContext(new Object[] { "q.A", "q.B" });
		Connector c = new Connector("Trace");
		c.setIsStatic(true);
		// Adds two hook instances: the one built from h and a default instance named hook1. The
		// assertion below requires that the first declaration parses back with the name hook0.
		c.addHookInstances(new String[] { h.toString(), ZenmefenCodeGenerator.createDefaultHook("p.Logging.LogHook", "hook1") });
		c.addBehavior(new Object[] { ZenmefenCodeGenerator.createInvocation("hook0", ZenmefenCodeGenerator.BEFORE) });
		String con = write("Trace.con", ZenmefenCodeGenerator.createConnector(c));
		assertEquals("hook0", ConnectorParser.parseConnector(con).getCutpointDeclarations().getCutpointDeclarations(0)
				.getCutpointDeclarationName());
		noErrors(PluginInternalCompiler.compileConnector(con));
		// A static connector compiles into package Connector under the output directory.
		assertTrue(Files.isRegularFile(dir.resolve("out/Connector/Trace.class")));
		Hook v = new Hook("p.Logging.LogHook", 0);
		v.addVisitingContext("q.Node");
		c = new Connector("Walk");
		c.setParent("p");
		c.addTraversal("q.From, null");
		c.addHookInstances(new String[] { v.toString() });
		c.addBehavior(new Object[0]);
		// The Walk connector has a parent package and a traversal, and it goes through the
		// traversal compile path rather than the plain connector one.
		noErrors(PluginInternalCompiler.compileTraversalConnector(write("Walk.con", ZenmefenCodeGenerator.createConnector(c))));
		noErrors(PluginInternalCompiler.compileRefiningClass(
				write("MyStrategy.java", ZenmefenCodeGenerator.createCombinationStrategy("p", "MyStrategy", 2))));
		String join = ZenmefenCodeGenerator.createMethod(String.class.getMethod("join", CharSequence.class, CharSequence[].class));
		// The generated text for String.join(CharSequence, CharSequence[]) must parse as a
		// MethodSignature that matches java.lang.String when resolved through the javassist
		// default pool.
		assertTrue(new MethodSignature(join).matchesClass("java.lang.String", ClassPool.getDefault()), join);
	}

	@Test
	void wrongFilesGiveNullOrErrors() throws Exception {
		Options.setOutputDir(dir.toString());
		assertNull(ConnectorParser.parseConnector(dir.resolve("missing.con").toString()));
		String bad = write("Bad.con", "connector Bad {\n\tp.A.H hook0 = ;\n}\n");
		// Parsing returns null on a syntax error, but compiling the same file reports it.
		assertNull(ConnectorParser.parseConnector(bad));
		Iterator errors = PluginInternalCompiler.compileConnector(bad);
		assertEquals(2, ((CompileError) errors.next()).getLineNumber());
		assertFalse(errors.hasNext());
	}

	@Test
	void commandRunnerReturnsExitValueAndPrintsWhenTyped() throws Exception {
		// runCommand returns the command's exit value.
		assertEquals(3, CommandRunner.runCommand("exit 3"));
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Standard output is swapped for an auto-flushing capture buffer and put back in the
		// finally block.
		System.setOut(new PrintStream(out, true));
		try {
			assertEquals(0, CommandRunner.runCommand("echo zf-out", true));
			// Polls for up to 50 × 100 ms = 5 s, so the printed line may arrive after runCommand
			// has returned.
			for (int i = 0; i < 50 && !out.toString().contains("OUTPUT>zf-out"); i++)
				Thread.sleep(100);
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString().contains("OUTPUT>zf-out"), out.toString());
	}
}
