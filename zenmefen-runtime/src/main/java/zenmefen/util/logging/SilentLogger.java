/*
 * Every override does nothing, so messages routed through them are dropped. The inherited
 * showDebug(Throwable) still prints a stack trace.
 */
package zenmefen.util.logging;

public class SilentLogger extends Logger {

    @Override
    public void showError(String error) {
    }

    @Override
    public void showOutput(String error) {
    }

    @Override
    public void showWarning(String warning) {
    }

    @Override
    public void showFullError(Exception ex) {
    }

    @Override
    public void showFullError(String ex) {
    }

    @Override
    public void showError(Exception ex) {
    }

    @Override
    public void showOutputNoNewLine(String output) {
    }
}
