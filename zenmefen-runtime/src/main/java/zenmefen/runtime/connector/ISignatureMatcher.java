package zenmefen.runtime.connector;

import java.util.Iterator;

public interface ISignatureMatcher {

    /** The MethodSignatures of one hook instance. */
    Iterator getSignatures();
}
