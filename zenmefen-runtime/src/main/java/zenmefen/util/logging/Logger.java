/*
 * Base class for process-wide message reporting. A single static instance, an OutputLogger by
 * default, is read with getInstance and replaced with setInstance. Debug, warning and
 * compile-error reports are built here and routed through the abstract showOutput and showError,
 * so each subclass decides where they land.
 */
package zenmefen.util.logging;

import zenmefen.options.Options;
import zenmefen.util.javacompiler.CompileError;

/**
 * class Logger Providing methods for outputting critical path messages and
 * errors.
 */
public abstract class Logger {

    /**
     * Shared by every caller; after setInstance, later getInstance calls see the new logger.
     */
    private static Logger logger = new OutputLogger();

    protected Logger() {
    }

    public static Logger getInstance() {
        return logger;
    }

    public static void setInstance(Logger l) {
        Logger.logger = l;
    }

    public void showDebug(String s) {
        if (s == null) {
            s = "Null";
        }

        // Debug text is printed only when Options enables debug output. For example, "abc" becomes
        // "ZENMEFEN DEBUG:abc".
        if (Options.showDebugOutput()) {
            // Messages that already start with "ZENMEFEN" are not prefixed again.
            if (!s.startsWith("ZENMEFEN")) {
                s = "ZENMEFEN DEBUG:" + s;
            }
            showOutput(s);
        }
    }

    public void showDebug(Throwable ex) {
        // A null message becomes "Null". The stack trace below is printed even when debug output
        // is off.
        showDebug(ex.getMessage());
        ex.printStackTrace();
    }

    public abstract void showOutput(String error);

    public abstract void showOutputNoNewLine(String error);

    public abstract void showError(String error);

    public abstract void showError(Exception ex);

    public abstract void showFullError(Exception ex);

    public abstract void showFullError(String ex);

    public void showError(CompileError error) {
        showError(error.toString());
    }

    /**
     * Subclasses can override this to change or drop warnings.
     */
    public void showWarning(String error) {
        showOutput("ZENMEFEN WARNING:" + error);
    }
}
