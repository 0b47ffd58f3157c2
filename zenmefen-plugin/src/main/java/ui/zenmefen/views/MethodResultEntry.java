package ui.zenmefen.views;

import org.eclipse.core.resources.IFile;

// A matched method: its declaration as createMethod writes it, its file and 1-based line.
public class MethodResultEntry {

	private String decl;
	private IFile file;
	private int line;

	public MethodResultEntry(String decl, IFile file, int line) {
		this.decl = decl;
		this.file = file;
		this.line = line;
	}

	public String getDecl() { return decl; }
	public IFile getFile() { return file; }
	public int getLine() { return line; }
}
