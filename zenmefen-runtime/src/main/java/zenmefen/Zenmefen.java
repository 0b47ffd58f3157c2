/*
 * Compiler that parses .asp and .con files with ZenmefenParser and builds the Java source for them
 * in memory as Source units. Those units are compiled with the system javac into
 * Options.getOutputDir(). Each javac error is mapped back to a line of the original file and
 * reported through the Logger as a CompileError. After failed compilation, the Options decide
 * between exiting the JVM, throwing ZenmeFenStopException, or simply returning. Entries added
 * through addToClassPath stay in a static set for the lifetime of the JVM and go into every
 * compile after the built-in entries.
 */
package zenmefen;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import zenmefen.options.Options;
import zenmefen.options.ZenmeFenStopException;
import zenmefen.tools.aspectparser.PAspect;
import zenmefen.tools.aspectparser.PHook;
import zenmefen.tools.connectorparser.PConnector;
import zenmefen.tools.connectorparser.PCutpointDeclaration;
import zenmefen.tools.jascoparser.JavaCharStream;
import zenmefen.tools.jascoparser.ZenmefenParseException;
import zenmefen.tools.jascoparser.ZenmefenParser;
import zenmefen.tools.jascoparser.ZenmefenParserTokenManager;
import zenmefen.util.javacompiler.CompileError;
import zenmefen.util.logging.Logger;
import zenmefen.util.logging.ZenmeFenException;

/**
 * The ZenmeFen compiler: writes Java for aspects and connectors and compiles it with javax.tools
 * into Options.getOutputDir(). Stand-in: the proceed() of a compiled hook calls no advised method,
 * it returns null.
 */
public class Zenmefen {
	/**
	 * Keeps insertion order and drops duplicates; entries are never removed.
	 */
	private static final Set<String> classPath = new LinkedHashSet<String>();

	/** Generated source; lines outside the hook bodies map to line, body lines to their own. */
	private static class Source extends SimpleJavaFileObject {
		/**
		 * Each entry of bodies holds three numbers: the first generated line, the last generated
		 * line and the line in the source file. line is used for any generated line outside a
		 * body.
		 */
		final StringBuilder text = new StringBuilder();
		final List<int[]> bodies = new ArrayList<int[]>();
		final int line;

		Source(String name, int line) {
			super(URI.create("string:///" + name.replace('.', '/') + ".java"), Kind.SOURCE);
			this.line = line;
		}

		Source add(String s) {
			text.append(s).append('\n');
			return this;
		}

		/**
		 * Because text always ends in a newline, the split with limit -1 keeps one trailing empty
		 * piece. The count is therefore the 1-based number of the next line to be written: after
		 * "a\n", it is 2.
		 */
		int lines() { return text.toString().split("\n", -1).length; }

		void body(String head, String body, int srcLine) {
			int start = lines();
			add(head + body + "}");
			bodies.add(new int[] { start, lines() - 1, srcLine });
		}

		int map(long l) {
			for (int[] b : bodies) if (l >= b[0] && l <= b[1]) return (int) (b[2] + l - b[0]);
			return line;
		}

		public CharSequence getCharContent(boolean ignoreEncodingErrors) { return text; }
	}

	public static void addToClassPath(String path) {
		add(classPath, path);
	}

	private static void add(Set<String> set, String path) {
		// Splits a path list on the platform separator, skipping empty pieces and ignoring a null
		// list.
		if (path != null) for (String p : path.split(File.pathSeparator)) if (p.length() > 0) set.add(p);
	}

	private static Object parse(String file, boolean aspect) throws IOException, ZenmefenParseException {
		try (InputStream in = new FileInputStream(file)) {
			// The char stream counts lines and columns from 1. try-with-resources closes the file
			// even when parsing throws.
			return new ZenmefenParser(new ZenmefenParserTokenManager(new JavaCharStream(in, 1, 1))).parse(file, aspect);
		}
	}

	private static String quote(String s) {
		// Backslashes are escaped before quotes; the reverse order would double the backslash
		// added in front of each quote. Example: C:\out becomes "C:\\out".
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static void compileConnector(String file) throws IOException, ZenmefenParseException {
		PConnector c = (PConnector) parse(file, false);
		String cls = new File(Options.getOutputDir(), "Connector" + File.separator + c.name + ".class").getAbsolutePath();
		// The generated class builds its runtime Connector lazily, once, inside a synchronized
		// getter, passing the connector's name and the absolute path of its own class file.
		Source s = new Source("Connector." + c.name, c.line).add("package Connector;").add("public class " + c.name + " {")
				.add("private static zenmefen.runtime.connector.Connector connector;")
				.add("public static synchronized zenmefen.runtime.connector.Connector getConnector() {")
				.add("if (connector == null) {")
				.add("connector = new zenmefen.runtime.connector.Connector(" + quote(c.name) + ", " + quote(cls) + ");");
		for (PCutpointDeclaration d : c.getCutpointDeclarations().list) {
			StringBuilder b = new StringBuilder();
			// Each parameter is quoted, with ", " placed only between them.
			for (Object p : d.getCutpointDeclarationParameters().list) b.append(b.length() > 0 ? ", " : "").append(quote(p.toString()));
			s.add("connector.addSignatureMatcher(new zenmefen.runtime.connector.SignatureMatcher(new String[] {" + b + "}));");
		}
		// The four closing lines end, in order, the if block, the getter and the class.
		compile(file, Arrays.asList(s.add("}").add("return connector;").add("}").add("}")));
	}

	public static void compileTraversal(String file) throws IOException, ZenmefenParseException {
		// Traversal connectors are compiled exactly like plain connectors.
		compileConnector(file);
	}

	public static void compileAspect(String file) throws IOException, ZenmefenParseException {
		PAspect a = (PAspect) parse(file, true);
		String pkg = a.packageName == null ? "" : a.packageName + ".";
		List<Source> units = new ArrayList<Source>();
		// The aspect's own class is empty; each hook gets a class of its own named aspect_hook,
		// such as p.Logging_LogHook.
		units.add(header(new Source(pkg + a.name, a.line), a).add("public class " + a.name + " {").add("}"));
		for (PHook h : a.hooks) {
			Source s = header(new Source(pkg + a.name + "_" + h.name, h.line), a)
					.add("// Stand-in: proceed() calls no advised method, it returns null.")
					.add("public class " + a.name + "_" + h.name + " {")
					.add("protected Object proceed() { return null; }");
			for (int i = 0; i < 3; i++)
				if (h.bodies[i] != null) s.body("public " + (i == 1 ? "Object " : "void ") + PHook.BEHAVIOURS[i] + "() {", h.bodies[i], h.lines[i]);
			units.add(s.add("}"));
		}
		// All units go to javac in one task, and every error is reported against the .asp file.
		compile(file, units);
	}

	private static Source header(Source s, PAspect a) {
		if (a.packageName != null) s.add("package " + a.packageName + ";");
		for (String i : a.imports) s.add("import " + i + ";");
		return s;
	}

	public static void compileRefinement(String file) {
		JavaCompiler javac = compiler();
		// A plain Java file is compiled from disk, so its diagnostics do not come from a Source
		// and keep their own line numbers.
		compile(file, javac.getStandardFileManager(null, null, null).getJavaFileObjects(file));
	}

	private static JavaCompiler compiler() {
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		if (javac == null) throw new ZenmeFenException("No Java compiler: ZenmeFen needs a JDK");
		return javac;
	}

	private static void compile(String file, Iterable<? extends JavaFileObject> units) {
		Set<String> cp = new LinkedHashSet<String>();
		try {
			// The class path order is: the location this class was loaded from, then the output
			// directory (so classes compiled earlier resolve), then the addToClassPath entries,
			// then the JVM's own class path. The linked set keeps the first position of each
			// duplicate.
			cp.add(new File(Zenmefen.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		} catch (Exception e) {
			// If the location cannot be resolved, compilation still goes ahead without it.
			Logger.getInstance().showDebug("ZENMEFEN: runtime location unknown: " + e);
		}
		cp.add(Options.getOutputDir());
		cp.addAll(classPath);
		add(cp, System.getProperty("java.class.path"));
		// Creates the output directory first, so that javac's -d option has a directory to write
		// into.
		new File(Options.getOutputDir()).mkdirs();
		DiagnosticCollector<JavaFileObject> dc = new DiagnosticCollector<JavaFileObject>();
		// -proc:none turns off annotation processing, and -nowarn suppresses warnings.
		List<String> options = Arrays.asList("-d", Options.getOutputDir(), "-cp", String.join(File.pathSeparator, cp), "-nowarn", "-proc:none");
		boolean ok = compiler().getTask(null, null, dc, options, null, units).call();
		for (Diagnostic<? extends JavaFileObject> d : dc.getDiagnostics()) {
			// Only errors are reported; warnings and notes are skipped.
			if (d.getKind() != Diagnostic.Kind.ERROR) continue;
			long l = d.getLineNumber();
			// A diagnostic without a position reports a negative line number, so lines outside a
			// Source are raised to at least 1.
			int line = d.getSource() instanceof Source ? ((Source) d.getSource()).map(l) : (int) Math.max(l, 1);
			Logger.getInstance().showError(new CompileError(file, line, d.getMessage(null)));
		}
		if (ok) return;
		// Errors are already logged at this point. If neither option is set, the method returns
		// and the caller learns of the failure only from the log.
		if (Options.isSystemExitAllowed()) System.exit(1);
		if (Options.isSystemExitException()) throw new ZenmeFenStopException("ZenmeFen: errors in " + file);
	}

	/** Compiles each .asp, .con or .java file given into Options.getOutputDir() (-Dzenmefen.outputdir). */
	public static void main(String[] args) throws IOException {
		// The file extension selects the compile path; any file that is not .asp or .con is
		// compiled as plain Java.
		for (String a : args) {
			try {
				if (a.endsWith(".asp")) compileAspect(a);
				else if (a.endsWith(".con")) compileConnector(a);
				else compileRefinement(a);
			} catch (ZenmefenParseException e) {
				// A parse error stops the JVM whatever the Options say, while an IOException
				// propagates out of main.
				Logger.getInstance().showError(e.getError());
				System.exit(1);
			}
		}
	}
}
