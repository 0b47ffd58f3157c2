package zenmefen.util.logging;

import zenmefen.options.Options;

/**
 * Turns every error report into a thrown ZenmeFenException. That exception must be unchecked, because
 * the overridden Logger methods declare no throws clause. Output is still printed.
 */
public class ExceptionLogger extends Logger {

    @Override
    public void showError(String error) throws ZenmeFenException {
        throw new ZenmeFenException(error);
    }

    public void showError(String error, Exception ex) throws ZenmeFenException {
        throw new ZenmeFenException(error, ex);
    }

    @Override
    public void showOutput(String error) throws ZenmeFenException {
        System.out.println(error);
    }

    @Override
    public void showFullError(Exception ex) throws ZenmeFenException {
        // The header and the message become one exception text, split by the platform line break,
        // and the cause is kept.
        showError("!!!!! ZENMEFEN SYSTEM ERROR !!!!!!! " + Options.NEWLINE
                + ex.getMessage(), ex);
    }

    @Override
    public void showFullError(String message) throws ZenmeFenException {
        showError("!!!!! ZENMEFEN SYSTEM ERROR !!!!!!! " + Options.NEWLINE + message);
    }

    @Override
    public void showError(Exception ex) throws ZenmeFenException {
        showError(ex.getMessage(), ex);
    }

    @Override
    public void showOutputNoNewLine(String output) {
        System.out.print(output);
    }
}
