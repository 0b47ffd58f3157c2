/*
 * Reports errors only: error strings and exception messages go to standard error, plain output and
 * warnings are dropped, and unterminated output still reaches standard out.
 */
package zenmefen.util.logging;

public class ErrorOutputLogger extends Logger {

    @Override
    public void showError(String error) {
        System.err.println(error);
    }

    /**
     * Left empty, so inherited showDebug text, which is routed through here, is dropped too.
     */
    @Override
    public void showOutput(String error) {
    }

    @Override
    public void showWarning(String warning) {
    }

    @Override
    public void showFullError(Exception ex) {
        showError("!!!!! ZENMEFEN SYSTEM ERROR !!!!!!! ");
        showError(ex);
        ex.printStackTrace();
    }

    @Override
    public void showFullError(String ex) {
        showError("!!!!! ZENMEFEN SYSTEM ERROR !!!!!!! ");
        showError(ex);
    }

    @Override
    public void showError(Exception ex) {
        String s = ex.getMessage();
        // A missing message is printed as "Null" before the stack trace.
        if (s == null) {
            s = "Null";
        }
        System.err.println(s);
        ex.printStackTrace();
    }

    @Override
    public void showOutputNoNewLine(String output) {
        System.out.print(output);
    }
}
