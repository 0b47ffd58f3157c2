/*
 * Runs ZenmefenParser on one connector file. The constructor only stores the parser and the name,
 * start parses with the flag false and casts the result to PConnector, and getParsedConnector
 * returns null until start succeeds.
 */
package zenmefen.tools.connectorparser;

import zenmefen.tools.jascoparser.ZenmefenParseException;
import zenmefen.tools.jascoparser.ZenmefenParser;
import zenmefen.tools.jascoparser.ZenmefenParserTokenManager;

/** Parses a connector or traversal connector file. */
public class ConnectorParser {
	private final ZenmefenParser parser;
	private final String filename;
	private PConnector connector;

	public ConnectorParser(ZenmefenParserTokenManager tokenmanager, String filename) {
		parser = new ZenmefenParser(tokenmanager);
		this.filename = filename;
	}

	public void start() throws ZenmefenParseException {
		connector = (PConnector) parser.parse(filename, false);
	}

	public PConnector getParsedConnector() { return connector; }
}
