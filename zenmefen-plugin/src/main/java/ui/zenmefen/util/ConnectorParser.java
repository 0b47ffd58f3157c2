package ui.zenmefen.util;

import zenmefen.tools.connectorparser.PConnector;
import zenmefen.tools.jascoparser.ZenmefenParserTokenManager;
import zenmefen.tools.jascoparser.JavaCharStream;

import java.io.FileInputStream;

/**
 * Launches the connector parser.
 */

public class ConnectorParser {
	
	/**
	 * Parses the connector file at the given path.
	 * @param aConnector path of the connector file
	 * @return the parsed connector, or null if parsing failed
	 */
	public static PConnector parseConnector(String aConnector){
		// Stays null if opening, tokenizing or parsing throws; the exception is only printed.
		PConnector result = null;
		
		try (FileInputStream file = new FileInputStream(aConnector)) {

			// Line and column counting start at 1, 1, so positions the parser reports are 1-based.
			JavaCharStream stream = new JavaCharStream(file  , 1,1);

			ZenmefenParserTokenManager tokenmanager = new ZenmefenParserTokenManager(stream);
			
			zenmefen.tools.connectorparser.ConnectorParser parser = 
				new zenmefen.tools.connectorparser.ConnectorParser(tokenmanager, aConnector);
			
			parser.start();
			result = parser.getParsedConnector();
			
		} catch (Exception e) {
			System.out.println(e);
		}
			
		return result;
	}
}
