/*
 * Supplies the connector editor's menu and toolbar with an Introspector action and a Joinpoint
 * Lookup action. Both actions are created once per contributor, placed in a ZenmeFen menu and on
 * the toolbar, and kept pointed at the active editor so their run methods can read it.
 */
package ui.zenmefen.actions;

import java.net.URL;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.texteditor.BasicTextEditorActionContributor;

import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.errorhandling.ErrorHandler;

public class ZenmefenConnectorEditorActionBarContributor extends
		BasicTextEditorActionContributor {

	private IntrospectorAction introspectorAction = null;
	private JoinpointLookupAction joinpointLookupAction = null;

	/**
	 * Constructor for ZenmefenConnectorEditorActionBarContributor.
	 */
	public ZenmefenConnectorEditorActionBarContributor() {
		super();
		
		introspectorAction = new IntrospectorAction("Introspector");
		introspectorAction.setToolTipText("Introspector");
		
		joinpointLookupAction = new JoinpointLookupAction("Joinpoint Lookup");
		joinpointLookupAction.setToolTipText("Joinpoint Lookup");
		
		// Icons are resolved against the plugin bundle's root entry. If building either URL fails,
		// the error is printed and any icon not yet set stays unset; the actions themselves
		// already exist.
		try {
			introspectorAction
					.setImageDescriptor(ImageDescriptor
							.createFromURL(new URL(ZenmefenPlugin.getPlugin()
									.getBundle().getEntry("/"),
									"icons/introspect.gif")));
			joinpointLookupAction
				.setImageDescriptor(ImageDescriptor
						.createFromURL(new URL(ZenmefenPlugin.getPlugin()
								.getBundle().getEntry("/"),
								"icons/search.gif")));
		}
		catch (Exception e) {
			ErrorHandler.printException(e.toString());
		}
	}


	/**
	 * @see IEditorActionBarContributor#contributeToMenu(IMenuManager)
	 */
	public void contributeToMenu(IMenuManager menuManager) {
		super.contributeToMenu(menuManager);
		MenuManager zenmefenmenu = new MenuManager("ZenmeFen");
		// The ZenmeFen menu goes after the menu's additions group, and the same action instances
		// appear both here and on the toolbar.
		menuManager.insertAfter("additions", zenmefenmenu);
		zenmefenmenu.add(introspectorAction);
		zenmefenmenu.add(joinpointLookupAction);
	}

	/**
	 * @see IEditorActionBarContributor#contributeToToolBar(IToolBarManager)
	 */
	public void contributeToToolBar(IToolBarManager toolBarManager) {
		super.contributeToToolBar(toolBarManager);
		toolBarManager.add(new Separator());
		toolBarManager.add(introspectorAction);
		toolBarManager.add(joinpointLookupAction);
	}

	/**
	 * @see IEditorActionBarContributor#init(IActionBars, IWorkbenchPage)
	 */
	public void init(IActionBars bars, IWorkbenchPage page) {
		super.init(bars, page);
	}

	public void setActiveEditor(IEditorPart targetEditor) {
		super.setActiveEditor(targetEditor);
		// Both actions cast this editor to the connector editor when run, so they must receive
		// every editor change.
		introspectorAction.setActiveEditor(targetEditor);
		joinpointLookupAction.setActiveEditor(targetEditor);
	}

}
