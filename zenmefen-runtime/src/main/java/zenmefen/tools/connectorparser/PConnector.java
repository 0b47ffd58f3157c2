package zenmefen.tools.connectorparser;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed connector; a traversal connector has from and to set. Behaviours are the calls in
 * order, as "hook0.before".
 */
public class PConnector {
	public String name, packageName, from, to, combinationStrategy;
	public boolean isStatic;
	public int line;
	public final List<String> imports = new ArrayList<String>(), behaviours = new ArrayList<String>();
	private final PCutpointDeclarations declarations = new PCutpointDeclarations();

	public PCutpointDeclarations getCutpointDeclarations() { return declarations; }

	public PCutpointDeclaration getCutpointDeclaration(String name) {
		for (PCutpointDeclaration d : declarations.list) if (d.name.equals(name)) return d;
		return null;
	}
}
