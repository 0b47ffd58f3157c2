package zenmefen.tools.connectorparser;

/** A hook instance: its name (e.g. hook0), hook type (package.Aspect.Hook), line and contexts. */
public class PCutpointDeclaration {
	public final String name, hookType;
	public final int line;
	private final PCutpointDeclarationParameters parameters = new PCutpointDeclarationParameters();

	public PCutpointDeclaration(String name, String hookType, int line) {
		this.name = name;
		this.hookType = hookType;
		this.line = line;
	}

	public String getCutpointDeclarationName() { return name; }

	public PCutpointDeclarationParameters getCutpointDeclarationParameters() { return parameters; }
}
