package zenmefen.tools.connectorparser;

import java.util.ArrayList;
import java.util.List;

/** The contexts of a hook instance, in order. */
public class PCutpointDeclarationParameters {
	public final List<PCutpointDeclarationParameter> list = new ArrayList<PCutpointDeclarationParameter>();

	public PCutpointDeclarationParameter getCutpointDeclarationParameter(int i) { return list.get(i); }
}
