/*
 * In-host tests of the Introspector view, the Joinpoint Lookup view, advice markers and the ruler
 * context menu, on project zv (with the ZenmeFen builder) and project ze (without it). project()
 * creates and builds each project once. ui() runs a job on the UI thread through syncExec and
 * rethrows anything it threw. press opens Trace.con, sets the selection, and runs an action it
 * reads by reflection from the editor's action bar contributor. table and rows read the view's
 * private viewer field, so tests can compare sorted row texts and a sorted list of advice markers.
 */
package ui.zenmefen.tests;

import static ui.zenmefen.tests.HostTests.check;
import static ui.zenmefen.tests.BuilderInHost.write;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;

import org.eclipse.core.resources.*;
import org.eclipse.core.runtime.*;
import org.eclipse.jface.action.*;
import org.eclipse.jface.text.source.*;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.*;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

import ui.zenmefen.actions.AdviceActionDelegate;

/** Introspector, Joinpoint Lookup, advice markers and the ruler menu on project zv: q.A, q.B, aspect p.Logging, connectors Trace (hook0 matches, hook1 not) and Other. */
public class ViewsInHost {

	/**
	 * hook0's pattern matches the void methods named m in q.A and q.B. hook1 names q.C.x, which
	 * the project does not contain, so lookup for hook1 finds nothing.
	 */
	static final String TRACE = "static connector Trace {\n\tp.Logging.LogHook hook0 = new p.Logging.LogHook(void q.*.m(*));\n"
			+ "\tp.Logging.LogHook hook1 = new p.Logging.LogHook(void q.C.x());\n\thook0.before();\n}\n";

	interface Job { void run() throws Exception; }

	static void ui(Job j) {
		// A lambda cannot assign a local variable, so a one-element array carries the job's
		// throwable out of syncExec to be rethrown on the calling thread.
		Throwable[] t = { null };
		Display.getDefault().syncExec(() -> { try { j.run(); } catch (Throwable x) { t[0] = x; } });
		if (t[0] != null)
			throw new RuntimeException(t[0]);
	}

	static IProject project(String name, boolean zf) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (p.exists())
			return p;
		// For ze, zf is false, so no ZenmeFen builder is added and its connectors never produce
		// classes.
		HostTests.create(p, zf, true, null, "src/p", "src/q");
		write(p, "src/q/A.java", "package q;\npublic class A {\n\tpublic void m(int x) {}\n\tpublic int n() { return 1; }\n}\n");
		write(p, "src/q/B.java", "package q;\npublic class B {\n\tpublic void m(int x, String s) {}\n\tvoid k() {}\n}\n");
		write(p, "src/p/Logging.asp", BuilderInHost.GOOD_ASP);
		write(p, "src/Trace.con", TRACE);
		write(p, "src/Other.con", "connector Other {\n\tp.Logging.LogHook hook0 = new p.Logging.LogHook(int q.A.n());\n\thook0.before();\n}\n");
		p.build(IncrementalProjectBuilder.FULL_BUILD, null);
		return p;
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * getDeclaredField looks only at the object's own runtime class, so the field must be declared
	 * there and not in a superclass.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Opens the .con, selects the text (or nothing) and presses the contributor's action. */
	static void press(IProject p, String action, String selected) throws Exception {
		// The editor is always opened on src/Trace.con of p. The offset comes from TRACE, so the
		// file's text must equal TRACE; a null selection means an empty selection at offset 0.
		IEditorPart e = IDE.openEditor(page(), p.getFile("src/Trace.con"), true);
		((ITextEditor) e).selectAndReveal(selected == null ? 0 : TRACE.indexOf(selected), selected == null ? 0 : selected.length());
		((IAction) field(e.getEditorSite().getActionBarContributor(), action)).run();
	}

	static Table table(String view) throws Exception {
		return ((TableViewer) field(page().findView(view), "viewer")).getTable();
	}

	static List<String> rows(String view) throws Exception {
		List<String> r = new ArrayList<String>();
		for (TableItem i : table(view).getItems())
			r.add(i.getText() + (i.getChecked() ? " +" : ""));
		Collections.sort(r);
		return r;
	}

	public void testIntrospectorListsAndSavesChecks() throws Exception {
		IProject p = project("zv", true), e = project("ze", false);
		String bin = p.getLocation().toOSString() + "/bin";
		ui(() -> {
			press(p, "introspectorAction", null);
			// Each connector row shows name, "  ---  " and the class file path, and both rows
			// start checked.
			check(rows("zenmefen.introspectorview").equals(List.of("Other  ---  " + bin + "/Connector/Other.class +",
					"Trace  ---  " + bin + "/Connector/Trace.class +")), rows("zenmefen.introspectorview"));
			TableItem t = table("zenmefen.introspectorview").getItem(0);
			// rows() sorts its list but the table itself does not, so the Trace item is looked up
			// by its text.
			if (!t.getText().startsWith("Trace"))
				t = table("zenmefen.introspectorview").getItem(1);
			Event ev = new Event();
			ev.item = t;
			ev.detail = SWT.CHECK;
			t.setChecked(false);
			// setChecked fires no event, so a Selection event with detail CHECK is sent by hand,
			// as a real click would send it. The check below expects the view to save the state as
			// "false" in Trace.class.conf.
			t.getParent().notifyListeners(SWT.Selection, ev);
			check(Files.readAllLines(new java.io.File(bin, "Connector/Trace.class.conf").toPath()).get(0).equals("false"), "conf");
			press(p, "introspectorAction", null);
			// After the sort, index 1 is the Trace row, and reopening the view must show it
			// unchecked, as read back from the saved file.
			check(rows("zenmefen.introspectorview").get(1).endsWith(".class"), rows("zenmefen.introspectorview"));
			IStatus[] err = { null };
			// Captures any status logged while the view opens for ze. A project without connector
			// classes must give an empty table and log nothing.
			ILogListener l = (s, id) -> err[0] = s;
			Platform.addLogListener(l);
			press(e, "introspectorAction", null);
			Platform.removeLogListener(l);
			check(table("zenmefen.introspectorview").getItemCount() == 0 && err[0] == null, err[0]);
		});
	}

	public void testJoinpointViewListsMatches() throws Exception {
		IProject p = project("zv", true);
		ui(() -> {
			press(p, "joinpointLookupAction", "hook0");
			// Rows are method signatures with parameter types separated by commas and no spaces.
			check(rows("zenmefen.joinpointview").equals(List.of("void q.A.m(int)", "void q.B.m(int,java.lang.String)")),
					rows("zenmefen.joinpointview"));
			press(p, "joinpointLookupAction", "hook1");
			check(rows("zenmefen.joinpointview").isEmpty(), rows("zenmefen.joinpointview"));
		});
	}

	/**
	 * Each marker is rendered as file:line:connector:message; the list is sorted so its order is
	 * fixed.
	 */
	static String markers(IProject p) throws Exception {
		List<String> r = new ArrayList<String>();
		for (IMarker m : p.findMarkers("zenmefen.advicemarker", true, IResource.DEPTH_INFINITE))
			r.add(m.getResource().getName() + ":" + m.getAttribute(IMarker.LINE_NUMBER) + ":" + m.getAttribute("connectorName")
					+ ":" + m.getAttribute(IMarker.MESSAGE));
		Collections.sort(r);
		return r.toString();
	}

	public void testLookupMarksAdvisedMethods() throws Exception {
		IProject p = project("zv", true);
		String hook = ":Advised by hook: p.Logging.LogHook";
		ui(() -> {
			press(p, "joinpointLookupAction", null);
			check(markers(p).equals("[A.java:3:Trace" + hook + ", A.java:4:Other" + hook + ", B.java:3:Trace" + hook + "]"), markers(p));
			// The second lookup runs after Other.con is deleted and must leave no marker from
			// Other.
			p.getFile("src/Other.con").delete(true, null);
			press(p, "joinpointLookupAction", null);
			check(markers(p).equals("[A.java:3:Trace" + hook + ", B.java:3:Trace" + hook + "]"), markers(p));
		});
	}

	public void testRulerMenuOpensConnectorAndAspect() throws Exception {
		IProject p = project("zv", true);
		ui(() -> {
			press(p, "joinpointLookupAction", null);
			IEditorPart java = IDE.openEditor(page(), p.getFile("src/q/A.java"), true);
			AdviceActionDelegate d = new AdviceActionDelegate() {
				protected IAction createAction(ITextEditor t, IVerticalRulerInfo r) {
					return super.createAction(t, new CompositeRuler() {
						public int getLineOfLastMouseButtonActivity() { return 2; }
					});
				}
			};
			d.setActiveEditor(new Action() {}, java);
			MenuManager m = new MenuManager();
			d.menuAboutToShow(m);
			// Expected menu shape: one submenu for the advising connectors, holding one submenu
			// named Trace with three items. Item 0 opens the connector, and item 2, labelled with
			// the hook type, opens the aspect.
			MenuManager sub = (MenuManager) m.getItems()[0], con = (MenuManager) sub.getItems()[0];
			IContributionItem[] items = con.getItems();
			check(sub.getMenuText().equals("Advised by ZenmeFen connector(s):") && sub.getItems().length == 1
					&& con.getMenuText().equals("Trace") && items.length == 3, Arrays.toString(items));
			((ActionContributionItem) items[0]).getAction().run();
			check(page().getActiveEditor().getTitle().equals("Trace.con"), "Go to definition");
			IAction hook = ((ActionContributionItem) items[2]).getAction();
			hook.run();
			check(hook.getText().equals("p.Logging.LogHook") && page().getActiveEditor().getTitle().equals("Logging.asp"), hook.getText());
		});
	}
}
