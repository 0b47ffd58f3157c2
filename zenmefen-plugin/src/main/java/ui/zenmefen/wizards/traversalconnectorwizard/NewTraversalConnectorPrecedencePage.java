/*
 * Lets the user build an ordered list of advice invocation texts for the hook instances defined on
 * the instance page. That page pushes instance labels through updateInstances and from and to
 * types through updateFromType and updateToType. This page stores them and hands them back through
 * the getters, using the text "null" when a type is empty. Pressing Add turns the selected
 * instance and each checked behavior box into an invocation produced by ZenmefenCodeGenerator. The
 * page counts as complete from construction, so the wizard can finish without any entries here.
 */
package ui.zenmefen.wizards.traversalconnectorwizard;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import ui.zenmefen.util.ZenmefenCodeGenerator;

public class NewTraversalConnectorPrecedencePage extends WizardPage {

	private Button invokeBeforeMethod;
	private Button invokeReplaceMethod;
	private Button invokeAfterMethod;
	private Button setStatic;
	private Combo hookinstancescombo;
	private ListDialogField hookexecutionslist;
	private String[] hookexecutionslistbuttons = { "Add",null,"Remove","Up","Down" };
	private SelectionButtonDialogFieldGroup hookexecutionsbuttongroup;
	/**
	 * The four-character text "null", not a Java null; updateFromType and updateToType fall back
	 * to it when given empty text.
	 */
	private static String DEFAULT_FROM_TYPE="null";
	private static String DEFAULT_TO_TYPE="null";
	private String fromType = DEFAULT_FROM_TYPE;
	private String toType = DEFAULT_TO_TYPE;
	
	private static String TITLE = "New ZenmeFen Traversal Connector";
	private static String DESCR = "Specify advice executions";

	public NewTraversalConnectorPrecedencePage(String pageName) {
		super(pageName);
		setTitle(TITLE);
		setDescription(DESCR);
		setPageComplete(true);
	}

	public void createControl(Composite parent) {
		Composite composite= new Composite(parent, SWT.NONE);

		GridLayout layout= new GridLayout();
		layout.numColumns= 3;
		composite.setLayout(layout);
		Label label = new Label(composite,SWT.LEFT | SWT.WRAP);
		label.setText("Available hook Instances:");
		GridData labelgd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		labelgd.horizontalSpan = 1;
		label.setLayoutData(labelgd);

		hookinstancescombo = new Combo(composite,SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData combogd = new GridData();
		combogd.horizontalAlignment = GridData.FILL;
		combogd.grabExcessHorizontalSpace = false;
		combogd.horizontalSpan = 2;
		hookinstancescombo.setLayoutData(combogd);

		// Indexes 2, 3 and 4 are handed to the list field as its remove, up and down buttons; the
		// adapter's handler does not check the index it is given.
		hookexecutionslist = new ListDialogField(new HookFieldsAdapter(),hookexecutionslistbuttons,new HookExecutionsListLablelProvider());
		hookexecutionslist.setLabelText("Advice executions: ");
		hookexecutionslist.setRemoveButtonIndex(2);
		hookexecutionslist.setUpButtonIndex(3);
		hookexecutionslist.setDownButtonIndex(4);
		
		hookexecutionslist.doFillIntoGrid(composite,3);
		GridData hgd = (GridData)hookexecutionslist.getListControl(null).getLayoutData();
		hgd.grabExcessVerticalSpace =false;
		hgd.widthHint = 300;
		hgd.heightHint = 10;
		
		String[] hookexecutionsbuttonnames = new String[] {
				"Invoke before advice on instantiated hook","Invoke around advice on instantiated hook","Invoke after advice on instantiated hook" };
		
		// Check boxes in one column; the adapter reads them by index, with 0 for before, 1 for
		// around and 2 for after, so this order must match the names array.
		hookexecutionsbuttongroup =  new SelectionButtonDialogFieldGroup(SWT.CHECK,hookexecutionsbuttonnames,1);
		hookexecutionsbuttongroup.setLabelText("Select Hook Behavior method executions:");
		Control labelControl= hookexecutionsbuttongroup.getLabelControl(composite);
		LayoutUtil.setHorizontalSpan(labelControl, 3);
		DialogField.createEmptySpace(composite);
		Control buttonGroup= hookexecutionsbuttongroup.getSelectionButtonsGroup(composite);
		LayoutUtil.setHorizontalSpan(buttonGroup, 2);
	
		setControl(composite);	
	}
	
	public String[] getHookInstances() {
		return hookinstancescombo.getItems();
	}
	
	public Object[] getBehaviorExecutions() {
		return this.hookexecutionslist.getElements().toArray();
	}
		
	private class HookFieldsAdapter implements IStringButtonAdapter, IDialogFieldListener,IListAdapter {
		public void changeControlPressed(DialogField field) {}
		public void dialogFieldChanged(DialogField field) {}
		public void selectionChanged(ListDialogField field) {}
		public void doubleClicked(ListDialogField field) {}
		/**
		 * Expects the selected instance text to contain at least one space. For "Counter c0" the
		 * split gives ["Counter", "c0"], so the variable is c0. With before and after checked, two
		 * invocations are appended in that order. With no box checked nothing is added.
		 */
		public void customButtonPressed(ListDialogField field,int index) {
			if(field == hookexecutionslist && hookinstancescombo.getSelectionIndex() != -1) {
				String instance = hookinstancescombo.getItem(hookinstancescombo.getSelectionIndex());
				// the second word of the instance text is its variable name
				String[] instancevars = instance.split(" ");
				String variable = instancevars[1];
				if(hookexecutionsbuttongroup.getSelectionButton(0).getSelection()) {
					hookexecutionslist.addElement(ZenmefenCodeGenerator.createInvocation(variable,ZenmefenCodeGenerator.BEFORE));
				}
				if(hookexecutionsbuttongroup.getSelectionButton(1).getSelection()) {
					hookexecutionslist.addElement(ZenmefenCodeGenerator.createInvocation(variable,ZenmefenCodeGenerator.AROUND));
				}
				if(hookexecutionsbuttongroup.getSelectionButton(2).getSelection()) {
					hookexecutionslist.addElement(ZenmefenCodeGenerator.createInvocation(variable,ZenmefenCodeGenerator.AFTER));
				}
			}
		}
	}
		
	private class HookExecutionsListLablelProvider extends LabelProvider {
		HookExecutionsListLablelProvider() {}
		public String getText(Object element) {
			return element.toString();
		}
	}
	
	/**
	 * Replaces all combo items with the labels of the given objects, which are Hook objects from
	 * the instance page. select(0) picks the first label and is ignored when the array is empty.
	 */
	public void updateInstances(Object[] objects) {
		hookinstancescombo.removeAll();
		for (int i = 0; i < objects.length; i++) {
			hookinstancescombo.add(objects[i].toString());
		}
		hookinstancescombo.select(0);
	}
	
	/**
	 * Empty text resets the stored value to the "null" default instead of keeping an empty type
	 * name.
	 */
	public void updateFromType(String fromType) {
		if(fromType.equals("")){
			this.fromType = DEFAULT_FROM_TYPE;
		} else {
			this.fromType = fromType;
		}
	}

	public void updateToType(String toType) {
		if(toType.equals("")) {
			this.toType = DEFAULT_TO_TYPE;
		} else {
			this.toType = toType;
		}
	}

	public String getFromType() {
		return fromType;
	}

	public String getToType() {
		return toType;
	}

}
