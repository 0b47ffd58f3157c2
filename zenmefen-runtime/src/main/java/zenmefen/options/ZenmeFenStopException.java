/*
 * Unchecked exception that carries only a message and adds no state.
 */
package zenmefen.options;

public class ZenmeFenStopException extends RuntimeException {

    public ZenmeFenStopException(String message) {
        super(message);
    }
}
