/*
 * Parses one context string of a hook instance into return type, class, method name and argument
 * types, and tests methods against them. Any part the context leaves out stays '*', and a null
 * argTypes matches any argument list.
 */
package zenmefen.runtime.connector;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.bytecode.Descriptor;

/**
 * One context of a hook instance: "R C.m(A1,A2)" with '*' wildcards, "(*)" for any arguments,
 * or "visiting T".
 */
public class MethodSignature {

    private String returnType = "*";
    private String className = "*";
    private String methodName = "*";
    private String[] argTypes = null;

    public MethodSignature(String context) {
        String s = context.trim();
        // 'visiting T' sets only the class, so every method of a class matching T matches.
        if (s.startsWith("visiting ")) {
            className = s.substring(9).trim();
            return;
        }
        int open = s.indexOf('(');
        // '()' gives an empty array that matches only methods without parameters, and '(*)' leaves
        // argTypes null. Other contexts need both '(' and ')', or substring throws.
        String args = s.substring(open + 1, s.lastIndexOf(')')).trim();
        if (!args.equals("*")) {
            argTypes = args.length() == 0 ? new String[0] : args.split(",");
            for (int i = 0; i < argTypes.length; i++)
                argTypes[i] = argTypes[i].trim();
        }
        String head = s.substring(0, open).trim();
        // E.g. 'void q.B.m(int, java.lang.String)': head 'void q.B.m' yields return type 'void',
        // class 'q.B' and method 'm'; a bare 'm' keeps return type and class at '*'.
        int space = head.lastIndexOf(' ');
        if (space >= 0) {
            returnType = head.substring(0, space).trim();
            head = head.substring(space + 1);
        }
        int dot = head.lastIndexOf('.');
        methodName = head.substring(dot + 1);
        if (dot >= 0)
            className = head.substring(0, dot);
    }

    public String getMethodname() {
        return methodName;
    }

    public boolean matchesClass(String aClassName, ClassPool pool) {
        if (!typeMatches(className, aClassName))
            return false;
        // Only declared methods are checked. Any failure, such as a class missing from the pool,
        // gives false.
        try {
            CtMethod[] ms = pool.get(aClassName).getDeclaredMethods();
            for (int i = 0; i < ms.length; i++) {
                // For descriptor '(ILjava/lang/String;)V', Descriptor.toString gives
                // '(int,java.lang.String)', which is trimmed to 'int,java.lang.String', and the
                // return type becomes 'void'.
                String desc = ms[i].getMethodInfo().getDescriptor();
                String params = Descriptor.toString(desc);
                params = params.substring(1, params.length() - 1);
                String[] types = params.length() == 0 ? new String[0] : params.split(",");
                String ret = Descriptor.toClassName(desc.substring(desc.indexOf(')') + 1));
                if (matches(ret, aClassName, ms[i].getName(), types))
                    return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    public boolean matches(String aReturnType, String aClassName, String aMethodName, String[] aArgTypes) {
        if (!typeMatches(returnType, aReturnType) || !typeMatches(className, aClassName)
                || !wildcard(methodName, aMethodName))
            return false;
        if (argTypes == null)
            return true;
        if (argTypes.length != aArgTypes.length)
            return false;
        for (int i = 0; i < argTypes.length; i++)
            if (!typeMatches(argTypes[i], aArgTypes[i]))
                return false;
        return true;
    }

    private static boolean typeMatches(String pattern, String type) {
        // A pattern without a dot is also tried on the simple name, so 'String' matches
        // 'java.lang.String', but 'q.String' does not match 'p.q.String'.
        return wildcard(pattern, type) || (pattern.indexOf('.') < 0
                && wildcard(pattern, type.substring(type.lastIndexOf('.') + 1)));
    }

    /** Whether text matches pattern, where '*' stands for any characters. */
    public static boolean wildcard(String pattern, String text) {
        StringBuffer re = new StringBuffer();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            // Other characters are quoted, so '.' and '$' match only themselves. String.matches
            // needs the whole text to match, so 'get*' fits 'getX' but not 'agetX'.
            re.append(c == '*' ? ".*" : java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        return text.matches(re.toString());
    }
}
