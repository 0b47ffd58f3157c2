/*
 * Default logger: output goes to standard out and errors to standard error, each line followed by
 * an optional tag given at construction.
 */
package zenmefen.util.logging;

public class OutputLogger extends Logger {

    /**
     * Appended after the message, not before it. With tag " [a]", showOutput("x") prints "x [a]".
     */
    String tag = "";

    public OutputLogger() {
    }

    public OutputLogger(String s) {
        tag = s;
    }

    private String getTag() {
        return tag;
    }

    @Override
    public void showError(String error) {
        System.err.println(error + getTag());
    }

    @Override
    public void showOutput(String error) {
        System.out.println(error + getTag());
    }

    @Override
    public void showFullError(Exception ex) {
        showError("!!!!! ZENMEFEN SYSTEM ERROR !!!!!!! ");
        showError(ex);
        ex.printStackTrace();
    }

    @Override
    public void showFullError(String ex) {
        // Both the banner and the message get the tag.
        showError("!!!!! ZENMEFEN SYSTEM ERROR !!!!!!! ");
        showError(ex);
    }

    @Override
    public void showError(Exception ex) {
        String s = ex.getMessage();
        if (s == null) {
            // A null exception message prints as "Null" plus the tag.
            s = "Null";
        }
        System.err.println(s + getTag());
        ex.printStackTrace();
    }

    @Override
    public void showOutputNoNewLine(String output) {
        // This method prints the text without the tag.
        System.out.print(output);
    }
}
