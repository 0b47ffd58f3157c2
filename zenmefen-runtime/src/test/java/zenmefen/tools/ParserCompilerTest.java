/*
 * Round-trips connector and aspect sources made by ZenmefenCodeGenerator through ConnectorParser
 * and AspectParser, then feeds the same kinds of sources to the Zenmefen compile entry points.
 * Options is global state, so the @BeforeEach method resets it before every test. Each test also
 * gets a fresh temp directory, and its "out" subfolder is where compiled classes land. The helper
 * trace() is shared by the parse test and the compile test, so changing its hooks changes what
 * both expect.
 */
package zenmefen.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ui.zenmefen.util.Aspect;
import ui.zenmefen.util.Connector;
import ui.zenmefen.util.Hook;
import ui.zenmefen.util.ZenmefenCodeGenerator;
import zenmefen.Zenmefen;
import zenmefen.options.Options;
import zenmefen.options.ZenmeFenStopException;
import zenmefen.runtime.connector.ISignatureMatcher;
import zenmefen.runtime.connector.MethodSignature;
import zenmefen.tools.aspectparser.AspectParser;
import zenmefen.tools.aspectparser.PAspect;
import zenmefen.tools.connectorparser.ConnectorParser;
import zenmefen.tools.connectorparser.PConnector;
import zenmefen.tools.connectorparser.PCutpointDeclaration;
import zenmefen.tools.jascoparser.JavaCharStream;
import zenmefen.tools.jascoparser.ZenmefenParseException;
import zenmefen.tools.jascoparser.ZenmefenParserTokenManager;
import zenmefen.util.javacompiler.CompileError;
import zenmefen.util.logging.Logger;
import zenmefen.util.logging.SilentLogger;

class ParserCompilerTest {
	@TempDir
	Path dir;

	@BeforeEach
	void options() {
		// Each test points the output directory into its own temp folder. Exits are disabled and
		// raised as exceptions, which is what lets the last test catch ZenmeFenStopException
		// instead of the JVM stopping.
		Options.setOutputDir(dir.resolve("out").toString());
		Options.setSystemExitAllowed(false);
		Options.setSystemExitException(true);
	}

	String write(String name, String text) throws Exception {
		// Returns the written file's path as a string, which is the form the parsers and the
		// Zenmefen compile methods take.
		return Files.writeString(dir.resolve(name), text).toString();
	}

	static ZenmefenParserTokenManager tokens(String file) throws Exception {
		// Begin line and column 1 make parser line numbers match the file's own lines, and the
		// line assertions below rely on that.
		return new ZenmefenParserTokenManager(new JavaCharStream(new FileInputStream(file), 1, 1));
	}

	static PConnector connector(String file) throws Exception {
		// start() must run first, since getParsedConnector only has a result after a full parse.
		// On bad input start() throws ZenmefenParseException instead.
		ConnectorParser p = new ConnectorParser(tokens(file), file);
		p.start();
		return p.getParsedConnector();
	}

	/**
	 * Builds the static connector Trace with two instances of one hook type: hook0 has no context,
	 * and hook1 has object context q.A plus one method signature. hook0 runs before and hook1
	 * after, and the strategy statement names q.MyStrategy.
	 */
	String trace() throws Exception {
		Hook h0 = new Hook("p.Logging.LogHook", 0);
		Hook h1 = new Hook("p.Logging.LogHook", 1);
		h1.addObjectContext("q.A");
		h1.addMethodContext(new Object[] { "void q.B.m(int,java.lang.String)" });
		Connector c = new Connector("Trace");
		c.setIsStatic(true);
		c.addHookInstances(new String[] { h0.toString(), h1.toString() });
		c.addBehavior(new Object[] { ZenmefenCodeGenerator.createInvocation("hook0", ZenmefenCodeGenerator.BEFORE),
				ZenmefenCodeGenerator.createInvocation("hook1", ZenmefenCodeGenerator.AFTER) });
		c.setCombinationStrategy("addCombinationStrategy(new q.MyStrategy(hook0, hook1));");
		return write("Trace.con", ZenmefenCodeGenerator.createConnector(c));
	}

	@Test
	void parsesWhatTheGeneratorWrites() throws Exception {
		PConnector c = connector(trace());
		assertEquals("Trace", c.name);
		assertTrue(c.isStatic);
		// Of the generated addCombinationStrategy statement, only the strategy class name is kept.
		assertEquals("q.MyStrategy", c.combinationStrategy);
		assertEquals(List.of("hook0.before", "hook1.after"), c.behaviours);
		PCutpointDeclaration d = c.getCutpointDeclarations().getCutpointDeclarations(1);
		assertEquals("hook1", d.getCutpointDeclarationName());
		assertEquals("p.Logging.LogHook", d.hookType);
		assertEquals(4, d.line);
		// An object context becomes the wildcard signature * q.A.*(*), placed ahead of the
		// explicit method signature.
		assertEquals("[* q.A.*(*), void q.B.m(int,java.lang.String)]", d.getCutpointDeclarationParameters().list.toString());

		Hook h = new Hook("p.Logging.LogHook", 0);
		h.addVisitingContext("q.Node");
		Connector t = new Connector("Walk");
		t.setParent("p");
		// The traversal text splits at the comma into from and to, and the visiting context
		// becomes the only cutpoint parameter, visiting q.Node.
		t.addTraversal("q.From, null");
		t.addHookInstances(new String[] { h.toString() });
		t.addBehavior(new Object[0]);
		c = connector(write("Walk.con", ZenmefenCodeGenerator.createConnector(t)));
		assertEquals("p q.From null visiting q.Node", c.packageName + " " + c.from + " " + c.to + " "
				+ c.getCutpointDeclarations().getCutpointDeclarations(0).getCutpointDeclarationParameters().getCutpointDeclarationParameter(0));

		Aspect a = new Aspect("Logging", "p", "LogHook");
		a.setIsBefore(true);
		a.setIsAround(true);
		AspectParser p = new AspectParser(tokens(write("Logging.asp", ZenmefenCodeGenerator.createAspect(a))), "Logging.asp");
		p.start();
		PAspect pa = p.getParsedAspect();
		assertEquals("p.Logging.LogHook", pa.packageName + "." + pa.name + "." + pa.hooks.get(0).name);
		// With before and around set, slot 1 holds the generated around body and slot 2 stays
		// null.
		assertEquals("return proceed();", pa.hooks.get(0).bodies[1].trim());
		assertNull(pa.hooks.get(0).bodies[2]);

		// Hand-written source checks that the parser skips the block comment and drops the spaces
		// in the parameter list, giving (int,String).
		c = connector(write("Hand.con", "connector Hand{p.A.H h=new p.A.H({void q.A.m( int , String ),visiting *});/* c */h.around();}"));
		assertEquals("[void q.A.m(int,String), visiting *]", c.getCutpointDeclaration("h").getCutpointDeclarationParameters().list.toString());
	}

	@Test
	void syntaxErrorGivesItsLine() throws Exception {
		for (String text : new String[] { "connector C {\n p.A.H h0 = new p.A.H(* *.*(*));\n h0.before()\n}", "connector C {\n\n h1.before();\n}" }) {
			String f = write("C.con", text);
			CompileError e = assertThrows(ZenmefenParseException.class, () -> connector(f)).getError();
			assertEquals(f + ":" + (text.contains("h1") ? 3 : 4), e.getSourceName() + ":" + e.getLineNumber());
		}
	}

	@Test
	void compiledConnectorAndStrategy() throws Exception {
		// compileConnector writes Connector/Trace.class under the output directory. A class loader
		// rooted there loads it, and its static getConnector yields the runtime connector.
		Zenmefen.compileConnector(trace());
		File cls = new File(Options.getOutputDir(), "Connector/Trace.class");
		URLClassLoader l = new URLClassLoader(new URL[] { new File(Options.getOutputDir()).toURI().toURL() });
		zenmefen.runtime.connector.Connector c = (zenmefen.runtime.connector.Connector) l.loadClass("Connector.Trace").getMethod("getConnector").invoke(null);
		assertEquals("Trace " + cls.getAbsolutePath(), c.getName() + " " + c.getFilename());
		List<String> names = new ArrayList<String>();
		// The for-update adds a | after each matcher's signatures. The expected list therefore
		// reads hook0's single wildcard, then hook1's q.A wildcard and m.
		for (Enumeration e = c.getMethods(); e.hasMoreElements(); names.add("|"))
			for (Iterator i = ((ISignatureMatcher) e.nextElement()).getSignatures(); i.hasNext();)
				names.add(((MethodSignature) i.next()).getMethodname());
		assertEquals("[*, |, *, m, |]", names.toString());

		// Files.writeString does not create parent folders, so q must exist before the strategy
		// source is written.
		Files.createDirectories(dir.resolve("q"));
		Zenmefen.compileRefinement(write("q/MyStrategy.java", ZenmefenCodeGenerator.createCombinationStrategy("q", "MyStrategy", 2)));
		assertTrue(new File(Options.getOutputDir(), "q/MyStrategy.class").exists());
	}

	@Test
	void javaErrorInHookBodyIsOnTheAspectLine() throws Exception {
		List<CompileError> errors = new ArrayList<CompileError>();
		// Swaps the shared Logger singleton for a SilentLogger that collects CompileErrors, and
		// puts the old one back afterwards.
		Logger old = Logger.getInstance();
		Logger.setInstance(new SilentLogger() {
			public void showError(CompileError e) { errors.add(e); }
		});
		String f = write("Bad.asp", "class Bad {\n hook H {\n  H(method(..args)) {\n   execution(method);\n  }\n  after() {\n   int i = 0;\n   i = \"x\";\n  }\n }\n}\n");
		assertThrows(ZenmeFenStopException.class, () -> Zenmefen.compileAspect(f));
		Logger.setInstance(old);
		assertEquals(f + ":8", errors.get(0).getSourceName() + ":" + errors.get(0).getLineNumber());
	}
}
