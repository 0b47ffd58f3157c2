package zenmefen.runtime.connector;

import java.util.ArrayList;

/** The hooks that apply at a joinpoint, in order. */
public class HookList extends ArrayList<Object> {
}
