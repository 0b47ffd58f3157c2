package zenmefen.tools.connectorparser;

/** One context as text, e.g. "void q.B.m(int,java.lang.String)" or "visiting q.Node". */
public class PCutpointDeclarationParameter {
	public final String context;

	public PCutpointDeclarationParameter(String context) { this.context = context; }

	public String toString() { return context; }
}
