/*
 * Shows connector labels in a check list whose input is the connectors vector; ticking or clearing
 * a row calls setEnabled on that label's connector. createPartControl must run before the other
 * methods, which use the viewer.
 */
package ui.zenmefen.views;

import java.util.Vector;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

import ui.zenmefen.util.ConnectorLabel;
import ui.zenmefen.util.IntrospectorViewLabelProvider;

// The compiled connectors of a project, checked when enabled; a check change is saved.
public class IntrospectorView extends ViewPart {

	private Vector connectors = new Vector();
	private CheckboxTableViewer viewer;

	public void createPartControl(Composite parent) {
		viewer = CheckboxTableViewer.newCheckList(parent, SWT.SINGLE);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new IntrospectorViewLabelProvider());
		viewer.setInput(connectors);
		viewer.addCheckStateListener(event -> {
			((ConnectorLabel) event.getElement()).getConnector().setEnabled(event.getChecked());
		});
	}

	public void removeConnectors() {
		// Clears the shared input list first, so the refresh finds nothing to show.
		connectors.clear();
		viewer.refresh();
	}

	public void addConnector(ConnectorLabel label, boolean enabled) {
		connectors.add(label);
		// Added to both the list and the viewer, so no full refresh is needed.
		viewer.add(label);
		viewer.setChecked(label, enabled);
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
