/*
 * Scans every non-derived Java source of a project and records each method, constructors aside,
 * that the parameter's context signature matches. resolve turns parameter and return types into
 * qualified source names before matching, and each hit is stored with its text, file and line.
 */
package ui.zenmefen.resourcevisitors;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.internal.core.JavaProject;

import ui.zenmefen.views.MethodResultEntry;
import zenmefen.runtime.connector.MethodSignature;
import zenmefen.tools.connectorparser.PCutpointDeclarationParameter;

// Collects the methods of the project's Java sources that one context matches.
public class JoinpointVisitor implements IResourceVisitor {

	private MethodSignature signature;
	private Vector results = new Vector();

	public JoinpointVisitor(PCutpointDeclarationParameter parameter) {
		signature = new MethodSignature(parameter.context);
	}

	/**
	 * Only starts a new empty result list; call it before each scan.
	 */
	public void init(JavaProject project) {
		results = new Vector();
	}

	public Vector getResults() {
		return results;
	}

	public boolean visit(IResource resource) throws CoreException {
		if (resource.isDerived())
			return false;
		if (resource.getType() != IResource.FILE || !"java".equals(resource.getFileExtension()))
			return true;
		IJavaElement element = JavaCore.create((IFile) resource);
		// Files that do not map to an existing compilation unit are passed over.
		if (!(element instanceof ICompilationUnit) || !element.exists())
			return true;
		ICompilationUnit unit = (ICompilationUnit) element;
		String source = unit.getSource();
		for (IType type : unit.getAllTypes()) {
			String cls = type.getFullyQualifiedName();
			for (IMethod m : type.getMethods()) {
				if (m.isConstructor())
					continue;
				// Cloned so resolving does not write into the array the method returned.
				String[] args = m.getParameterTypes().clone();
				for (int i = 0; i < args.length; i++)
					args[i] = resolve(type, args[i]);
				String ret = resolve(type, m.getReturnType());
				if (signature.matches(ret, cls, m.getElementName(), args)) {
					int line = 1, offset = m.getNameRange().getOffset();
					for (int i = 0; i < offset; i++)
						if (source.charAt(i) == '\n')
							line++;
					results.add(new MethodResultEntry(ret + " " + cls + "." + m.getElementName()
							+ "(" + String.join(",", args) + ")", (IFile) resource, line));
				}
			}
		}
		return true;
	}

	// A type signature as a Java source name, qualified where the type resolves.
	private static String resolve(IType type, String sig) throws JavaModelException {
		// Erasure drops type arguments and getElementType drops array dimensions, so
		// "[QList<QString;>;" becomes "QList;" named "List"; if that resolves to the pair
		// ("java.util", "List"), the first match gives "java.util.List", then "[]" is added back.
		sig = Signature.getTypeErasure(sig);
		String element = Signature.getElementType(sig), name = Signature.toString(element);
		if (Signature.getTypeSignatureKind(element) == Signature.CLASS_TYPE_SIGNATURE) {
			String[][] found = type.resolveType(name);
			if (found != null)
				name = found[0][0].length() == 0 ? found[0][1] : found[0][0] + "." + found[0][1];
		}
		for (int i = Signature.getArrayCount(sig); i > 0; i--)
			name += "[]";
		return name;
	}
}
