/*
 * For each non-derived .con file that parses, runs a full project scan with a JoinpointVisitor for
 * every parameter of every cutpoint declaration, and puts an advice marker on each matched method
 * line, labelled with the connector's name and the declaration's hook type.
 */
package ui.zenmefen.resourcevisitors;

import java.util.HashSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.internal.core.JavaProject;

import ui.zenmefen.util.AdviceSourceMarkerer;
import ui.zenmefen.util.PluginInternalParser;
import ui.zenmefen.views.MethodResultEntry;
import zenmefen.tools.connectorparser.PConnector;
import zenmefen.tools.connectorparser.PCutpointDeclaration;
import zenmefen.tools.connectorparser.PCutpointDeclarationParameter;

// Marks every method that a hook instance of a visited .con matches.
public class MarkerAddVisitor implements IResourceVisitor {

	public boolean visit(IResource resource) throws CoreException {
		if (resource.isDerived())
			return false;
		if (resource.getType() != IResource.FILE || !"con".equals(resource.getFileExtension()))
			return true;
		IProject project = resource.getProject();
		String path = resource.getLocation().toOSString();
		PConnector connector = PluginInternalParser.parseConnector(path, project);
		if (connector == null)
			return true;
		// Built once per connector file and given to each JoinpointVisitor.
		JavaProject jp = new JavaProject(project, null);
		for (PCutpointDeclaration d : connector.getCutpointDeclarations().list) {
			// Keyed by full path and line, e.g. "/P/src/A.java:12", so a line matched by two
			// parameters of one declaration gets one marker; another declaration can mark it
			// again.
			HashSet marked = new HashSet();
			for (PCutpointDeclarationParameter p : d.getCutpointDeclarationParameters().list) {
				JoinpointVisitor visitor = new JoinpointVisitor(p);
				visitor.init(jp);
				project.accept(visitor);
				for (Object o : visitor.getResults()) {
					MethodResultEntry e = (MethodResultEntry) o;
					if (marked.add(e.getFile().getFullPath() + ":" + e.getLine()))
						AdviceSourceMarkerer.markSourceWithAdvice(e.getFile(), e.getLine(), path,
								connector.name, "Advised by hook: " + d.hookType);
				}
			}
		}
		return true;
	}
}
