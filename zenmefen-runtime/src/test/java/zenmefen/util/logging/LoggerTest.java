/*
 * Checks where each Logger implementation sends output, warnings and errors, and how
 * ExceptionLogger turns errors into ZenmeFenException. It also checks that debug text appears only
 * while the zenmefen.debug property is true. run() swaps System.out and System.err for buffers, so
 * each call's text is compared exactly.
 */
package zenmefen.util.logging;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import zenmefen.util.javacompiler.CompileError;

class LoggerTest {

	/**
	 * The real streams are restored in finally, so a failing Runnable cannot leave them
	 * redirected. Returns stdout text first, then stderr text.
	 */
	static String[] run(Runnable r) {
		PrintStream o = System.out, e = System.err;
		ByteArrayOutputStream bo = new ByteArrayOutputStream(), be = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bo, true));
		System.setErr(new PrintStream(be, true));
		try {
			r.run();
		} finally {
			System.setOut(o);
			System.setErr(e);
		}
		return new String[] { bo.toString(), be.toString() };
	}

	@Test
	void loggersSendEachMessageWhereItBelongs() {
		// The constructor text is appended to every message. Output and prefixed warnings go to
		// stdout, and errors go to stderr.
		Logger tagged = new OutputLogger("@t");
		assertArrayEquals(new String[] { "o@t\nZENMEFEN WARNING:w@t\n", "e@t\n" },
				run(() -> { tagged.showOutput("o"); tagged.showWarning("w"); tagged.showError("e"); }));
		Logger err = new ErrorOutputLogger();
		// ErrorOutputLogger prints nothing for output or warnings and writes no-newline output as
		// is. It formats a CompileError as source:line: message.
		assertArrayEquals(new String[] { "x", "e\nf:3: m\n" }, run(() -> { err.showOutput("o"); err.showWarning("w");
				err.showOutputNoNewLine("x"); err.showError("e"); err.showError(new CompileError("f", 3, "m")); }));
		Logger silent = new SilentLogger();
		assertArrayEquals(new String[] { "", "" }, run(() -> { silent.showOutput("o"); silent.showError("e");
				silent.showFullError("f"); silent.showWarning("w"); }));
		Logger old = Logger.getInstance();
		Logger.setInstance(silent);
		assertSame(silent, Logger.getInstance());
		Logger.setInstance(old);
	}

	@Test
	void exceptionLoggerKeepsCauseAndDebugIsPrefixedOnlyWhenEnabled() {
		Exception cause = new Exception("boom");
		// showFullError keeps the cause, and its message ends with a newline plus the cause's
		// message.
		ZenmeFenException ex = assertThrows(ZenmeFenException.class, () -> new ExceptionLogger().showFullError(cause));
		assertSame(cause, ex.getCause());
		assertTrue(ex.getMessage().endsWith("\nboom"));
		assertEquals("e", assertThrows(ZenmeFenException.class, () -> new ExceptionLogger().showError("e")).getMessage());
		Logger l = new OutputLogger();
		assertEquals("", run(() -> l.showDebug("d"))[0]);
		System.setProperty("zenmefen.debug", "true");
		try {
			// When enabled, debug text gets the ZENMEFEN DEBUG: prefix unless it already starts
			// with ZENMEFEN.
			assertEquals("ZENMEFEN DEBUG:d\nZENMEFEN x\n", run(() -> { l.showDebug("d"); l.showDebug("ZENMEFEN x"); })[0]);
		} finally {
			// The property is JVM-wide, so it is cleared even if the assertion fails.
			System.clearProperty("zenmefen.debug");
		}
	}
}
