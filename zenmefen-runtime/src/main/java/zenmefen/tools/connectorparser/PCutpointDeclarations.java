package zenmefen.tools.connectorparser;

import java.util.ArrayList;
import java.util.List;

/** The hook instances of a connector, in order. */
public class PCutpointDeclarations {
	public final List<PCutpointDeclaration> list = new ArrayList<PCutpointDeclaration>();

	public int getCutpointDeclarationsSize() { return list.size(); }

	public PCutpointDeclaration getCutpointDeclarations(int i) { return list.get(i); }
}
