/*
 * Wizard page where the user sets the order of the hook instances' advice calls and picks
 * connector generation options. The hook instance combo is filled only by updateInstances, which
 * the instance creation page calls when its hook list changes; createControl must have run first.
 * Add turns the selected instance and the checked before/around/after boxes into invocation
 * entries. Up and Down reorder those entries, and getBehaviorExecutions returns them in their
 * final order. isStaticConnector reports the single generation option, which starts checked.
 */
package ui.zenmefen.wizards.connectorwizard;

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

public class NewConnectorPrecendencePage extends WizardPage {

	private Button invokeBeforeMethod;
	private Button invokeReplaceMethod;
	private Button invokeAfterMethod;
	private Button setStatic;
	private Combo hookinstancescombo;
	private ListDialogField hookexecutionslist;
	/**
	 * Indexes 2, 3 and 4 are registered below as Remove, Up and Down. Add at index 0 is handled in
	 * HookFieldsAdapter, and the null is no button.
	 */
	private String[] hookexecutionslistbuttons={"Add", null, "Remove", "Up", "Down"};
	private SelectionButtonDialogFieldGroup connectorgenerationoptionsbuttongroup;
	private SelectionButtonDialogFieldGroup hookexecutionsbuttongroup;
	private static String TITLE="New ZenmeFen Connector";
	private static String DESCR="Specify Precendence Strategy";

	public NewConnectorPrecendencePage(String pageName) {
		super(pageName);
		setTitle(TITLE);
		setDescription(DESCR);
		setPageComplete(true);
		}

	/**
	 * A three-column grid. Each check box group's label spans the full row, and its boxes are
	 * indented by one empty cell and span the other two columns.
	 */
	public void createControl(Composite parent) {
		Composite composite= new Composite(parent, SWT.NONE);
		GridLayout layout= new GridLayout();
		layout.numColumns=3;
		composite.setLayout(layout);
		Label label=new Label(composite, SWT.LEFT | SWT.WRAP);
		label.setText("Available hook Instances:");
		GridData labelgd=new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		labelgd.horizontalSpan=1;
		label.setLayoutData(labelgd);
		hookinstancescombo=new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData combogd=new GridData();
		combogd.horizontalAlignment=GridData.FILL;
		combogd.grabExcessHorizontalSpace=false;
		combogd.horizontalSpan=2;
		hookinstancescombo.setLayoutData(combogd);
		
		hookexecutionslist=new ListDialogField(new HookFieldsAdapter(), hookexecutionslistbuttons, new HookExecutionsListLablelProvider());
		hookexecutionslist.setLabelText("Hook Advice Precedence: ");
		hookexecutionslist.setRemoveButtonIndex(2);
		hookexecutionslist.setUpButtonIndex(3);
		hookexecutionslist.setDownButtonIndex(4);
		hookexecutionslist.doFillIntoGrid(composite, 3);
		GridData hgd=(GridData)hookexecutionslist.getListControl(null).getLayoutData();
		hgd.grabExcessVerticalSpace=false;
		hgd.widthHint=300;
		hgd.heightHint=10;
		String[] hookexecutionsbuttonnames={"Invoke before advice on instantiated hook", "Invoke around advice on instantiated hook", "Invoke after advice on instantiated hook"};
		// A single column of boxes; indexes 0, 1 and 2 stand for before, around and after in
		// customButtonPressed.
		hookexecutionsbuttongroup=new SelectionButtonDialogFieldGroup(SWT.CHECK, hookexecutionsbuttonnames, 1);
		hookexecutionsbuttongroup.setLabelText("Select Hook Behavior method executions:");
		Control labelControl= hookexecutionsbuttongroup.getLabelControl(composite);
		LayoutUtil.setHorizontalSpan(labelControl, 3);
		DialogField.createEmptySpace(composite);
		Control buttonGroup= hookexecutionsbuttongroup.getSelectionButtonsGroup(composite);
		LayoutUtil.setHorizontalSpan(buttonGroup, 2);
		
		String[] connectorgenerationoptionsbuttonnames={"Static connector"};
		connectorgenerationoptionsbuttongroup=
			new SelectionButtonDialogFieldGroup(SWT.CHECK, connectorgenerationoptionsbuttonnames, 1);
		connectorgenerationoptionsbuttongroup.setLabelText("Connector generation options:");
		labelControl= connectorgenerationoptionsbuttongroup.getLabelControl(composite);
		LayoutUtil.setHorizontalSpan(labelControl, 3);
		DialogField.createEmptySpace(composite);
		buttonGroup= connectorgenerationoptionsbuttongroup.getSelectionButtonsGroup(composite);
		LayoutUtil.setHorizontalSpan(buttonGroup, 2);
		// Static connector is checked by default.
		connectorgenerationoptionsbuttongroup.getSelectionButton(0).setSelection(true);
		setControl(composite);
		
		}

	/**
	 * Returns the combo entries: the toString of each object last passed to updateInstances, in
	 * that order.
	 */
	public String[] getHookInstances(){
		return hookinstancescombo.getItems();
		}
	
	public Object[] getBehaviorExecutions(){
		return hookexecutionslist.getElements().toArray();
	}
	
	/**
	 * Reads the check box directly, so it is only valid after createControl.
	 */
	public boolean isStaticConnector(){
		return connectorgenerationoptionsbuttongroup.getSelectionButton(0).getSelection();
	}
	
	private class HookFieldsAdapter implements IStringButtonAdapter, IDialogFieldListener, IListAdapter{
		
		HookFieldsAdapter(){}

		public void changeControlPressed(DialogField field){
			}
		public void dialogFieldChanged(DialogField field){
			}
		
		public void selectionChanged(ListDialogField field){
			
			}
		
		public void customButtonPressed(ListDialogField field, int index){
			// Does nothing unless an instance is selected. Example: with entry "Log h0" and before
			// and after checked, two invocations for h0 are appended, the before one first. With
			// no box checked nothing is added. Each entry must contain a space, since split needs
			// a second token.
			if(field==hookexecutionslist && hookinstancescombo.getSelectionIndex()!=-1){
				// the hook instance entry is "<type> <variable>"; the variable name is used for the invocation
				String instance=hookinstancescombo.getItem(hookinstancescombo.getSelectionIndex());
				String variable=instance.split(" ")[1];
				if(hookexecutionsbuttongroup.getSelectionButton(0).getSelection()){
					hookexecutionslist.addElement(ZenmefenCodeGenerator.createInvocation(variable, ZenmefenCodeGenerator.BEFORE));
					}
				if(hookexecutionsbuttongroup.getSelectionButton(1).getSelection()){
					hookexecutionslist.addElement(ZenmefenCodeGenerator.createInvocation(variable, ZenmefenCodeGenerator.AROUND));
					}
				if(hookexecutionsbuttongroup.getSelectionButton(2).getSelection()){
					hookexecutionslist.addElement(ZenmefenCodeGenerator.createInvocation(variable, ZenmefenCodeGenerator.AFTER));
					}
				}
			}
		
		public void doubleClicked(ListDialogField field){
			}

		}

	private class HookExecutionsListLablelProvider extends LabelProvider{
		HookExecutionsListLablelProvider(){
			}
		/**
		 * Elements are whatever createInvocation returns, shown by toString.
		 */
		public String getText(Object element){
			return element.toString();
			}
		}

	/**
	 * Replaces every entry with the toString of each object, keeping their order, and selects the
	 * first. With an empty array nothing is selected, so Add does nothing. Invocations already in
	 * the precedence list are left as they are.
	 */
	public void updateInstances(Object[] objects){
		hookinstancescombo.removeAll();
		for(int i=0; i<objects.length; i++){
			hookinstancescombo.add(objects[i].toString());		
		}
		hookinstancescombo.select(0);
	}	
}
