/*
 * Eclipse application that starts a workbench and, from postStartup, runs the in-host tests on a
 * separate thread. run() finds every *InHost.class entry in the bundle, loads each class, and
 * invokes its public test* methods in name order on a fresh instance, counting passes and
 * failures. When run() finishes, the thread asks the UI thread to close the workbench. start then
 * returns 0 only if run reported no failures. create, runtimeJar and check are shared helpers that
 * the test classes use to set up projects and to assert.
 */
package ui.zenmefen.tests;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;

import org.eclipse.core.resources.*;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import zenmefen.runtime.connector.CombinationStrategy;

/**
 * Application zenmefen.tests: starts a workbench, then runs (off the UI thread) the public test* methods of
 * every *InHost class in this fragment (only Name*InHost with -Dzenmefen.test=Name); exit code 1 when one fails.
 */
public class HostTests implements IApplication {

	/**
	 * A failure surfaces as an AssertionError carrying what as its message. Method.invoke wraps it
	 * in InvocationTargetException, and run counts that as a FAIL.
	 */
	public static void check(boolean ok, Object what) {
		if (!ok)
			throw new AssertionError(what);
	}

	/** Makes p a Java project (src, the folders, bin; class path src, JRE and lib when given; the ZenmeFen builder when zf). */
	static void create(IProject p, boolean zf, boolean noAutoBuild, IClasspathEntry lib, String... folders) throws Exception {
		// This changes the workspace description, so auto-build stays off for every project
		// created afterwards, not only for p.
		if (noAutoBuild) {
			IWorkspaceDescription wd = p.getWorkspace().getDescription();
			wd.setAutoBuilding(false);
			p.getWorkspace().setDescription(wd);
		}
		p.create(null);
		p.open(null);
		IProjectDescription d = p.getDescription();
		d.setNatureIds(new String[] { JavaCore.NATURE_ID });
		ICommand java = d.newCommand(), z = d.newCommand();
		java.setBuilderName(JavaCore.BUILDER_ID);
		z.setBuilderName("zenmefen.builder");
		// The Java builder is listed first, so the ZenmeFen builder runs after it in each build.
		d.setBuildSpec(zf ? new ICommand[] { java, z } : new ICommand[] { java });
		p.setDescription(d, null);
		p.getFolder("src").create(true, true, null);
		for (String f : folders)
			p.getFolder(f).create(true, true, null);
		IClasspathEntry[] cp = { JavaCore.newSourceEntry(new Path("/" + p.getName() + "/src")),
				JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER")), lib };
		// When lib is null, copyOf keeps only the source and JRE entries, which drops the trailing
		// null from the class path. Output always goes to the project's bin folder.
		JavaCore.create(p).setRawClasspath(lib == null ? Arrays.copyOf(cp, 2) : cp, new Path("/" + p.getName() + "/bin"), null);
	}

	/** The runtime's jar, as a library entry. */
	static IClasspathEntry runtimeJar() throws Exception {
		// Locates the file of the bundle that contains CombinationStrategy, that is, the runtime,
		// and uses its path as the library entry.
		return JavaCore.newLibraryEntry(new Path(FileLocator.getBundleFile(FrameworkUtil.getBundle(CombinationStrategy.class)).getPath()), null, null);
	}

	/**
	 * Starts at -1, so if run throws or never assigns it, start returns exit code 1.
	 */
	private int failed = -1;

	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
			public String getInitialWindowPerspectiveId() {
				return "org.eclipse.jdt.ui.JavaPerspective";
			}

			public void postStartup() {
				// Tests run off the UI thread so that it stays free to serve their syncExec calls
				// and the dialogs they open.
				new Thread(() -> {
					try {
						failed = run();
					} catch (Throwable t) {
						t.printStackTrace(System.out);
					}
					// The workbench must be closed on the UI thread. Once it closes,
					// createAndRunWorkbench returns and start reads the result in failed.
					display.asyncExec(() -> PlatformUI.getWorkbench().close());
				}).start();
			}
		});
		return failed == 0 ? EXIT_OK : Integer.valueOf(1);
	}

	private int run() throws Exception {
		Bundle host = FrameworkUtil.getBundle(getClass());
		host.start();
		int passed = 0, failed = 0;
		// The default "*" matches every *InHost class; for example, -Dzenmefen.test=Views narrows
		// the match to ViewsInHost.class. findEntries may return null when nothing matches.
		Enumeration<URL> e = host.findEntries("/", System.getProperty("zenmefen.test", "*") + "InHost.class", true);
		while (e != null && e.hasMoreElements()) {
			String p = e.nextElement().getPath();
			// An entry path such as /ui/zenmefen/tests/ViewsInHost.class loses its leading slash
			// and the six characters of ".class", giving ui.zenmefen.tests.ViewsInHost.
			Class<?> k = host.loadClass(p.substring(1, p.length() - 6).replace('/', '.'));
			Method[] ms = k.getMethods();
			// getMethods has no fixed order. Sorting by name gives a repeatable sequence, which
			// matters because tests share project state.
			Arrays.sort(ms, Comparator.comparing(Method::getName));
			for (Method m : ms) {
				if (!m.getName().startsWith("test"))
					continue;
				String name = k.getSimpleName() + "." + m.getName();
				try {
					// Each test gets a new instance, which requires a public no-argument
					// constructor.
					m.invoke(k.getDeclaredConstructor().newInstance());
					passed++;
					System.out.println("PASS " + name);
				} catch (InvocationTargetException x) {
					failed++;
					System.out.println("FAIL " + name);
					x.getCause().printStackTrace(System.out);
				}
			}
		}
		System.out.println(passed + " passed, " + failed + " failed");
		// If nothing passed, for example because no class matched, the result is 1; otherwise it
		// is the number of failures.
		return passed > 0 ? failed : 1;
	}

	public void stop() {
	}
}
