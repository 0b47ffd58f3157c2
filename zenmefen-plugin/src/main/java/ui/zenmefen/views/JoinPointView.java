/*
 * Lists join point lookup results in a single-selection table; createPartControl must run before
 * addInput, which needs the viewer.
 */
package ui.zenmefen.views;

import java.util.Vector;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

import ui.zenmefen.util.MethodInfoLabelProvider;

// Lists the MethodResultEntry results of a Joinpoint Lookup.
public class JoinPointView extends ViewPart {

	private TableViewer viewer;

	public void createPartControl(Composite parent) {
		viewer = new TableViewer(parent, SWT.SINGLE);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new MethodInfoLabelProvider());
	}

	public void addInput(Vector results) {
		// Replaces the whole table with the given list rather than appending to it.
		viewer.setInput(results);
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
