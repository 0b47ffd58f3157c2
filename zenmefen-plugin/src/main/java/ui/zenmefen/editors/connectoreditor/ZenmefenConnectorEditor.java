package ui.zenmefen.editors.connectoreditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.TextEditor;

// Text editor of .con files; its actions come from ZenmefenConnectorEditorActionBarContributor.
public class ZenmefenConnectorEditor extends TextEditor {

	public IFile getSelectedFile() {
		return ((IFileEditorInput) getEditorInput()).getFile();
	}
}
