package ui.zenmefen.util;

import zenmefen.Zenmefen;
import zenmefen.options.Options;
import zenmefen.tools.aspectparser.AspectParser;
import zenmefen.tools.aspectparser.PAspect;
import zenmefen.tools.connectorparser.PConnector;
import zenmefen.tools.jascoparser.ZenmefenParserTokenManager;
import zenmefen.tools.jascoparser.JavaCharStream;

import java.io.FileInputStream;
import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.internal.core.JavaProject;

/**
 * Use this class to parse ZenmeFen files and get the JavaModel representation Need
 * this because the java classloader is needed to load references used in ZenmeFen
 * files
 * 
 */
public class PluginInternalParser
{

	public PluginInternalParser()
	{
	
	}

	/**
	 * Returns null if anything fails, including a missing file.
	 */
	public static PConnector parseConnector(String connector, IProject project)
	{

		PConnector result = null;
		ClassLoader oldloader = Options.getClassLoader();
		try (FileInputStream file = new FileInputStream(connector))
		{
			ProjectClassLoader loader = new ProjectClassLoader();
			URL[] urls = loader.extendClassLoader(new JavaProject(project, null));
			// ZenmeFen resolves types named in the file through this loader, so it must point at the
			// project's classes while the parser runs.
			Options.setClassLoader(loader.getLoader());
			Zenmefen.addToClassPath(loader.makeClassPath(urls));

			// Starting at line 1, column 1 makes the reported positions match the file.
			JavaCharStream stream = new JavaCharStream(file, 1, 1);
			ZenmefenParserTokenManager tokenmanager = new ZenmefenParserTokenManager(
					stream);
			zenmefen.tools.connectorparser.ConnectorParser parser = new zenmefen.tools.connectorparser.ConnectorParser(
					tokenmanager, connector);
			parser.start();

			result = parser.getParsedConnector();

		}
		catch (Exception e)
		{
		}
		finally
		{
			Options.setClassLoader(oldloader);
		}
		return result;
	}

	public static PAspect parseAspect(String aspect, IProject project)
	{

		PAspect result = null;
		ClassLoader oldloader = Options.getClassLoader();
		try (FileInputStream thefile = new FileInputStream(aspect))
		{
			ProjectClassLoader loader = new ProjectClassLoader();
			URL[] urls = loader.extendClassLoader(new JavaProject(project, null));
			Options.setClassLoader(loader.getLoader());
			Zenmefen.addToClassPath(loader.makeClassPath(urls));

			JavaCharStream stream = new JavaCharStream(thefile, 1, 1);
			ZenmefenParserTokenManager tokenmanager = new ZenmefenParserTokenManager(
					stream);
			AspectParser parser = new AspectParser(tokenmanager, aspect);
			parser.start();

			result = parser.getParsedAspect();
		}
		catch (Exception e)
		{
		}
		finally
		{
			Options.setClassLoader(oldloader);
		}
		return result;
	}

}
