/*
 * Unchecked exception with a message and, optionally, the exception that caused it.
 */
package zenmefen.util.logging;

public class ZenmeFenException extends RuntimeException {

    public ZenmeFenException(String message) {
        super(message);
    }

    public ZenmeFenException(String message, Exception cause) {
        super(message, cause);
    }
}
