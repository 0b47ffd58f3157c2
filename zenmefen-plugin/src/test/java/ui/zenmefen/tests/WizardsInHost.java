/*
 * In-host tests that drive NewConnectorWizard and NewTraversalConnectorWizard through their pages
 * on project wz, which has the ZenmeFen builder and the runtime jar on its class path. The tests
 * reach private page fields by reflection and press buttons by their text, all inside ui(), which
 * runs on the UI thread and makes exceptions from listeners fail the test. After performFinish,
 * built compares the written .con with whitespace collapsed, then runs an incremental build and
 * expects no error markers and the connector class.
 */
package ui.zenmefen.tests;

import static ui.zenmefen.tests.HostTests.check;
import static ui.zenmefen.tests.BuilderInHost.write;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.eclipse.core.resources.*;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.*;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

import ui.zenmefen.wizards.connectorwizard.NewConnectorWizard;
import ui.zenmefen.wizards.traversalconnectorwizard.NewTraversalConnectorWizard;

/** Both wizards driven through their pages on project wz (src, bin, the runtime jar); the builder compiles what they write. */
public class WizardsInHost {

	static IProject project() throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("wz");
		if (p.exists())
			return p;
		// noAutoBuild is false, so the workspace's auto-build setting is left as it is. The
		// runtime jar is needed for the generated strategy class to compile.
		HostTests.create(p, true, false, HostTests.runtimeJar(), "src/p", "src/q");
		write(p, "src/p/Logging.asp", BuilderInHost.GOOD_ASP);
		write(p, "src/q/A.java", "package q;\npublic class A { public void m(int i) {} }\n");
		p.build(IncrementalProjectBuilder.FULL_BUILD, null);
		return p;
	}

	static Object get(Object o, String field) throws Exception {
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Depth-first over the control tree, sending an empty Selection event to every Button whose
	 * text equals text.
	 */
	static void press(Control c, String text) {
		if (c instanceof Button && ((Button) c).getText().equals(text))
			c.notifyListeners(SWT.Selection, new Event());
		else if (c instanceof Composite)
			for (Control k : ((Composite) c).getChildren())
				press(k, text);
	}

	static void ui(Callable<?> job) throws Exception {
		Exception[] e = { null };
		Display.getDefault().syncExec(() -> {
			// a listener's exception, which the workbench only logs, fails the test
			Consumer<RuntimeException> logs = Display.getCurrent().getRuntimeExceptionHandler();
			// Rethrowing makes the exception reach the catch below instead of the default handler.
			// The original handler is put back in the finally block, even when the job fails.
			Display.getCurrent().setRuntimeExceptionHandler(x -> { throw x; });
			try {
				job.call();
			} catch (Exception x) {
				e[0] = x;
			} finally {
				Display.getCurrent().setRuntimeExceptionHandler(logs);
			}
		});
		if (e[0] != null)
			throw e[0];
	}

	static WizardDialog open(Wizard w, IStructuredSelection s) {
		((INewWizard) w).init(PlatformUI.getWorkbench(), s);
		WizardDialog d = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), w);
		// Opening without blocking lets the test go on driving the pages; the caller closes the
		// dialog.
		d.setBlockOnOpen(false);
		d.open();
		return d;
	}

	/**
	 * Selects hook instance number instance, then turns on only button behaviour of the three: 0
	 * produces before() and 2 produces after() in the output checked below. Add then records the
	 * execution.
	 */
	static void execution(IWizardPage pp, int instance, int behaviour) throws Exception {
		((Combo) get(pp, "hookinstancescombo")).select(instance);
		for (int i = 0; i < 3; i++)
			((SelectionButtonDialogFieldGroup) get(pp, "hookexecutionsbuttongroup")).setSelection(i, i == behaviour);
		press(pp.getControl(), "Add");
	}

	static void built(IProject p, String file, String expected, String cls) throws Exception {
		// Whitespace runs collapse to single spaces, so layout differences do not matter; the file
		// must match exactly otherwise.
		check(new String(Files.readAllBytes(p.getFile(file).getLocation().toFile().toPath())).replaceAll("\\s+", " ").trim().equals(expected), file);
		p.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
		// Severity below ERROR still allows warnings.
		check(p.findMaxProblemSeverity(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE) < IMarker.SEVERITY_ERROR
				&& p.getFile("bin/Connector/" + cls + ".class").exists(), "built " + cls);
	}

	public void testConnectorWizard() throws Exception {
		IProject p = project();
		ui(() -> {
			NewConnectorWizard w = new NewConnectorWizard();
			WizardDialog d = open(w, new StructuredSelection(p));
			WizardNewFileCreationPage fp = (WizardNewFileCreationPage) w.getPage("file");
			fp.setContainerFullPath(p.getFullPath().append("src"));
			fp.setFileName("Trace.con");
			IWizardPage ip = w.getPage("instances");
			// The combo lists the hook types found in the project; only the one from Logging.asp
			// exists here.
			check(((Combo) get(ip, "hookscombo")).getText().equals("p.Logging.LogHook"), "hook types");
			// no hook instance yet: Remove Hook, Add Context and the precedence page's Add do nothing, the context stays
			((ListDialogField) get(ip, "classTypeDialogField")).addElement(JavaCore.create(p).findType("q.A"));
			press(ip.getControl(), "Remove Hook");
			press(ip.getControl(), "Add Context");
			execution(w.getPage("precedence"), 0, 0);
			// Pressing twice creates hook0 and hook1. hook1 never gets a context, so it keeps the
			// default pattern * *.*(*).
			press(ip.getControl(), "Add Hook");
			press(ip.getControl(), "Add Hook");
			ListDialogField hooks = (ListDialogField) get(ip, "hookDialogField");
			// With hook0 selected, the first Add Context adds the context from q.A, giving *
			// q.A.*(*). The second adds the method void q.A.m(int).
			hooks.selectElements(new StructuredSelection(hooks.getElement(0)));
			press(ip.getControl(), "Add Context");
			((ListDialogField) get(ip, "methodDialogField")).addElement("void q.A.m(int)");
			press(ip.getControl(), "Add Context");
			((StringButtonDialogField) get(ip, "returnTypeDialogField")).setText("in t");
			check(!((Button) get(ip, "addHookContext")).isEnabled()
					&& "The return type is not a valid return type.".equals(ip.getErrorMessage()), "invalid return type");
			((StringButtonDialogField) get(ip, "returnTypeDialogField")).setText("int[]");
			check(ip.getErrorMessage() == null, "valid return type");
			// The first call for instance 0 happened before any hook existed, and it had no
			// effect. Only these two calls produce hook0.before() and hook1.after().
			execution(w.getPage("precedence"), 0, 0);
			execution(w.getPage("precedence"), 1, 2);
			((StringDialogField) get(w.getPage("combination"), "strategyDialogField")).setText("q.MyStrategy");
			check(w.performFinish(), "finish");
			// close's result only gives the Callable something to return.
			return d.close();
		});
		check(new String(Files.readAllBytes(p.getFile("src/q/MyStrategy.java").getLocation().toFile().toPath()))
				.contains("public MyStrategy(Object hook0, Object hook1)"), "strategy");
		built(p, "src/Trace.con", "static connector Trace { p.Logging.LogHook hook0 = new p.Logging.LogHook( { * q.A.*(*), void q.A.m(int) } );"
				+ " p.Logging.LogHook hook1 = new p.Logging.LogHook(* *.*(*)); hook0.before(); hook1.after();"
				+ " addCombinationStrategy(new q.MyStrategy(hook0, hook1)); }", "Trace");
		check(p.getFile("bin/q/MyStrategy.class").exists(), "strategy built");
	}

	public void testTraversalConnectorWizard() throws Exception {
		IProject p = project();
		ui(() -> {
			// opened with nothing selected there are no hook types: Add Hook and Remove Hook do nothing
			NewTraversalConnectorWizard none = new NewTraversalConnectorWizard();
			WizardDialog nd = open(none, StructuredSelection.EMPTY);
			press(none.getPage("instances").getControl(), "Add Hook");
			press(none.getPage("instances").getControl(), "Remove Hook");
			check(((ListDialogField) get(none.getPage("instances"), "hookDialogField")).getSize() == 0, "no hook types");
			nd.close();
			NewTraversalConnectorWizard w = new NewTraversalConnectorWizard();
			WizardDialog d = open(w, new StructuredSelection(p));
			WizardNewFileCreationPage cp = (WizardNewFileCreationPage) w.getPage("creation");
			cp.setContainerFullPath(p.getFullPath().append("src"));
			cp.setFileName("Walk.con");
			((Text) get(cp, "packageText")).setText("p");
			check(cp.isPageComplete(), "creation page");
			IWizardPage ip = w.getPage("instances");
			((StringButtonDialogField) get(ip, "fromTypeDialogField")).setText("q.A");
			((StringButtonDialogField) get(ip, "visitingTypeDialogField")).setText("q.A");
			press(ip.getControl(), "Add Hook");
			execution(w.getPage("precedence"), 0, 0);
			check(w.performFinish(), "finish");
			return d.close();
		});
		built(p, "src/Walk.con", "package p; traversalconnector Walk(q.A, null) { p.Logging.LogHook hook0 = new p.Logging.LogHook(visiting q.A); hook0.before(); }", "Walk");
	}
}
