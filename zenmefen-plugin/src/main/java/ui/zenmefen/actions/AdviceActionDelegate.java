/*
 * Fills the editor ruler's context menu with the connectors and hooks that advise the clicked
 * line. The workbench calls setActiveEditor to record the editor and createAction to record the
 * ruler, and both must have run before menuAboutToShow uses them. menuAboutToShow reads the file's
 * advice markers and groups those on the clicked line into one submenu per connector name. Each
 * submenu holds a jump-to-connector action and one jump-to-aspect action per hook, and
 * connectorsubmenus is the scratch state for a single menu fill.
 */
package ui.zenmefen.actions;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

import ui.zenmefen.errorhandling.ErrorHandler;

public class AdviceActionDelegate extends AbstractRulerActionDelegate {

	private IEditorPart editor = null;
	private IVerticalRulerInfo rulerInfo = null;
	/**
	 * Connector submenus created during the current menuAboutToShow call, searched by
	 * submenuExists so each connector name gets one submenu.
	 */
	private Vector connectorsubmenus = new Vector();

	public void setActiveEditor(IAction callerAction, IEditorPart targetEditor) {
		editor = targetEditor;
		super.setActiveEditor(callerAction, targetEditor);
	}

	protected IAction createAction(ITextEditor editor,
			IVerticalRulerInfo rulerInfo) {
		this.rulerInfo = rulerInfo;
		// Only the ruler info is kept here; the menu entries themselves are built in
		// menuAboutToShow.
		return null;
	}

	/**
	 * Check to see if a MenuManager with the given text exists.
	 */
	private MenuManager submenuExists(String text) {
		// Linear search by menu text that returns the first match, or null when the list is empty
		// or nothing matches.
		MenuManager result = null;
		for (int i = 0; i < connectorsubmenus.size(); i++) {
			MenuManager menu = (MenuManager) connectorsubmenus.elementAt(i);
			if (menu.getMenuText().equals(text)) {
				result = menu;
				break;
			}
		}
		return result;
	}
	

	/**
	 * Fills the "advice contributions" sub menu.
	 */
	public void menuAboutToShow(IMenuManager manager) {
		try {
			/* Find a marker on the current line of the ruler... */
			IFileEditorInput ifep = (IFileEditorInput) editor.getEditorInput();
			IFile file = ifep.getFile();

			// Ruler lines are zero-based while marker line numbers are one-based, hence the +1
			// below: a click on the fifth line yields 4 and matches markers whose lineNumber is 5.
			int linenumber = rulerInfo.getLineOfLastMouseButtonActivity();
			IMarker[] markers = file.findMarkers("zenmefen.advicemarker", true,
					IResource.DEPTH_ONE);

			// The header submenu is added whenever the file has any advice marker, but only
			// markers on the clicked line add entries to it.
			if (markers != null && markers.length != 0) {
				MenuManager submenu = new MenuManager("Advised by ZenmeFen connector(s):");
				manager.add(submenu);

				Integer clickedline = new Integer(linenumber + 1);
				for (int j = 0; j < markers.length; j++) {
					IMarker m = markers[j];
					/* Now check if this is an advice marker... */

					if (m.getAttribute("lineNumber").equals(clickedline)) {
						/* ... if so, create the menu entries and proceed */
						String connectorname = (String) m.getAttribute("connectorName");
						String hookname = (String) m
								.getAttribute("message");
						// The first 17 characters of the marker message are dropped, and the rest
						// serves as both the hook's label and its lookup key.
						hookname = hookname.substring(17);

						// Reusing an existing submenu groups hooks by connector: two markers on
						// the line from connector A give one A submenu holding Go to definition, a
						// separator and two hook entries.
						MenuManager consubmenu = submenuExists(connectorname);
						if (consubmenu == null) {
							consubmenu = new MenuManager(connectorname);
							connectorsubmenus.add(consubmenu);
							AdviceMenuConnectorAction conaction = new AdviceMenuConnectorAction(
									"Go to definition", connectorname, file
											.getProject());
							consubmenu.add(conaction);
							consubmenu.add(new Separator());
							submenu.add(consubmenu);
						}

						AdviceMenuAspectAction hookaction = new AdviceMenuAspectAction(
								hookname, file.getProject());
						consubmenu.add(hookaction);
					}
				}
				// Clearing the list keeps submenus from one menu fill from being matched again the
				// next time the menu opens.
				connectorsubmenus = new Vector();
			}
		} catch (Exception e) {
			// Any failure, such as a non-file editor input or a missing attribute, is only printed
			// and leaves the menu as built so far.
			ErrorHandler.printException(e.toString());
		}
	}
}
