/*
 * Gives generated code the platform line separator kept by Options.
 */
package zenmefen.util.generators;

import zenmefen.options.Options;

public class JavaGenerator {

    public static final String NEWLINE = Options.NEWLINE;
}
