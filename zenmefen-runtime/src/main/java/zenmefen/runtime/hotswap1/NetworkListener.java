/*
 * Callback that receives each message string an endpoint gets, with one call per message.
 */
package zenmefen.runtime.hotswap1;

public interface NetworkListener {

	void receive(String message);
}
