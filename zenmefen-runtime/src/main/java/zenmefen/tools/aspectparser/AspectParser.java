/*
 * Runs ZenmefenParser on one aspect file. The constructor only stores the parser and the name,
 * start parses with the flag true and casts the result to PAspect, and getParsedAspect stays null
 * until start succeeds.
 */
package zenmefen.tools.aspectparser;

import zenmefen.tools.jascoparser.ZenmefenParseException;
import zenmefen.tools.jascoparser.ZenmefenParser;
import zenmefen.tools.jascoparser.ZenmefenParserTokenManager;

/** Parses an aspect file. */
public class AspectParser {
	private final ZenmefenParser parser;
	private final String filename;
	private PAspect aspect;

	public AspectParser(ZenmefenParserTokenManager tokenmanager, String filename) {
		parser = new ZenmefenParser(tokenmanager);
		this.filename = filename;
	}

	public void start() throws ZenmefenParseException {
		aspect = (PAspect) parser.parse(filename, true);
	}

	public PAspect getParsedAspect() { return aspect; }
}
