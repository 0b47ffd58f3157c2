/*
 * The combination strategy page with the traversal connector title; all behaviour is inherited.
 */
package ui.zenmefen.wizards.traversalconnectorwizard;

import ui.zenmefen.wizards.connectorwizard.NewConnectorCombinationStrategyPage;

public class NewTraversalConnectorCombinationStrategyPage extends NewConnectorCombinationStrategyPage {

	public NewTraversalConnectorCombinationStrategyPage(String pageName) {
		super(pageName, "New ZenmeFen Traversal Connector");
	}
}
