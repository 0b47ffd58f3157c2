/*
 * Parses each context of one hook instance into a MethodSignature at construction and returns them
 * in the given order.
 */
package zenmefen.runtime.connector;

import java.util.Iterator;
import java.util.Vector;

public class SignatureMatcher implements ISignatureMatcher {

    private Vector signatures = new Vector();

    public SignatureMatcher(String[] contexts) {
        for (int i = 0; i < contexts.length; i++)
            signatures.add(new MethodSignature(contexts[i]));
    }

    public Iterator getSignatures() {
        return signatures.iterator();
    }
}
