/*
 * Builds a growing chain of URL class loaders over Eclipse Java projects, rooted at the plugin
 * bundle's class loader. For each new project, extendClassLoader creates a loader that repeats the
 * earlier URLs and adds the project's output folder and classpath entries. That loader takes the
 * previous one as its parent, and the URLs are cached per project. getClass loads through the
 * newest loader.
 */
package ui.zenmefen.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;

import ui.zenmefen.core.ZenmefenPlugin;

public class ProjectClassLoader
{

	/**
	 * Parallel to urls: the URL array at an index belongs to the project at the same index.
	 */
	private Vector projects;
	private Vector urls;
	private URLClassLoader cl;

	public ProjectClassLoader(IJavaProject project)
	{
		this.projects = new Vector();
		this.urls = new Vector();
		Class aclass;
		try
		{
			aclass = ZenmefenPlugin.getPlugin().getBundle().loadClass(
					"ui.zenmefen.core.ZenmefenPlugin");
			cl = new URLClassLoader(new URL[0], aclass.getClassLoader());
		}
		catch (Exception e)
		{
			System.out.println(e);

		}

		extendClassLoader(project);
	}

	public URLClassLoader getLoader()
	{
		return cl;
	}
	public ProjectClassLoader()
	{
		this.projects = new Vector();
		this.urls = new Vector();
		Class aclass;
		try
		{
			aclass = ZenmefenPlugin.getPlugin().getBundle().loadClass(
					"ui.zenmefen.core.ZenmefenPlugin");
			cl = new URLClassLoader(new URL[0], aclass.getClassLoader());
		}
		catch (Exception e)
		{
			System.out.println(e);

		}

	}

	public URL[] extendClassLoader(IJavaProject project)
	{
		if (projects.contains(project))
		{
			System.out.println("Project found");
			return (URL[]) urls.elementAt(projects.indexOf(project));
		}

		URL[] newClasses = new URL[0];
		try
		{
			// The output location is workspace-relative and starts with the project name, so that
			// segment is dropped: a project at /ws/p with output /p/bin gives /ws/p/bin.
			String output = project.getCorrespondingResource().getLocation()
					.append(project.getOutputLocation().removeFirstSegments(1))
					.toOSString();
			String[] classpaths = ZenmefenPlugin.getProjectClasspath(project);
			URL[] classes = cl.getURLs();
			newClasses = new URL[classes.length + 1 + classpaths.length];
			System.arraycopy(classes, 0, newClasses, 0, classes.length);
			int idx = classes.length;
			// The trailing slash makes URLClassLoader treat the entry as a directory; jar paths
			// below get none.
			newClasses[idx] = new URL("file:" + output + "/");
			for (int i = 0; i < classpaths.length; i++)
			{
				idx++;
				// Recognize jar files!
				String path = classpaths[i];
				if (path.endsWith(".jar"))
				{
					newClasses[idx] = new URL("file:" + classpaths[i]);
				}
				else
				{
					newClasses[idx] = new URL("file:" + classpaths[i] + "/");
				}
			}
			cl = URLClassLoader.newInstance(newClasses, this.getLoader());
		}
		catch (MalformedURLException ex)
		{
			ex.printStackTrace();
		}
		catch (JavaModelException ex)
		{
			ex.printStackTrace();
		}

		// The project is recorded even if building its URLs failed, so a later call returns the
		// cached array instead of retrying.
		projects.add(project);
		urls.add(newClasses);
		return newClasses;
	}

	public String makeClassPath(URL[] urls)
	{
		String result = "";
		// Separators go only between entries: file:/a/bin/ and file:/b.jar give "/a/bin/:/b.jar"
		// where the path separator is ':'.
		for (int i = 0; i < urls.length; i++)
		{
			result += urls[i].getPath();
			if (i < urls.length - 1)
				result += System.getProperty("path.separator");
		}
		return result;
	}

	public Class getClass(String name) throws ClassNotFoundException
	{
		return Class.forName(name, true, this.cl);
	}

}
