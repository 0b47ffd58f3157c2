/*
 * Runs the ZenmeFen compiler on an aspect, refinement, connector or traversal connector and
 * reports its problems as an iterator of errors. Each entry point first resets the compile
 * environment with a fresh ErrorLogger, then calls the matching Zenmefen method. On success the
 * logger's errors are returned, and any exception is turned into the same kind of list by
 * handleException.
 */
package ui.zenmefen.util;

import zenmefen.options.ZenmeFenStopException;
import zenmefen.tools.jascoparser.ZenmefenParseException;

import java.util.Iterator;
import java.util.Vector;

import ui.zenmefen.builders.ErrorLogger;

/**
 * Compiles ZenmeFen aspects, refinements and connectors and returns the errors
 * collected by an ErrorLogger.
 */
public class PluginInternalCompiler
{
  /**
   * ZenmeFen is told to throw instead of exiting, so a failed compile comes back here rather than
   * ending the workbench. Each call installs a new logger, so errors from earlier compiles are not
   * reported again.
   */
  private static ErrorLogger setupZenmeFenCompileEnvironment()
  {
    zenmefen.options.Options.setSystemExitAllowed(false);
    zenmefen.options.Options.setSystemExitException(true);
    ErrorLogger logger = new ErrorLogger();
    zenmefen.util.logging.Logger.setInstance(logger);
    return logger;
  }

  private static Iterator handleException(Exception exception,
		  ErrorLogger logger)
  {
    Iterator result = new Vector().iterator();
    if (exception instanceof ZenmeFenStopException)
    {
      result = logger.getZenmeFenErrors().iterator();
    }
    else if (exception instanceof ZenmefenParseException)
    {
      Vector temp = logger.getZenmeFenErrors();
      temp.add(((ZenmefenParseException) exception).getError());
      result = temp.iterator();
    }
    else
    {
      Vector temp = logger.getZenmeFenErrors();
      temp.add(new zenmefen.util.javacompiler.CompileError("", 1, exception.toString()));
      result = temp.iterator();
    }
    return result;
  }

  public static Iterator compileAspect(String aAspect)
  {
    Iterator result = new Vector().iterator();
    ErrorLogger logger = setupZenmeFenCompileEnvironment();
    // Only Exception is caught, so Errors thrown by the compiler pass through to the caller.
    try
    {
      zenmefen.Zenmefen.compileAspect(aAspect);
      result = logger.getZenmeFenErrors().iterator();
    }
    catch (Exception exception)
    {
      result = handleException(exception, logger);
    }
    return result;
  }

  public static Iterator compileRefiningClass(String location)
  {
    Iterator result = new Vector().iterator();
    ErrorLogger logger = setupZenmeFenCompileEnvironment();
    try
    {
      zenmefen.Zenmefen.compileRefinement(location);
      result = logger.getZenmeFenErrors().iterator();
    }
    catch (Exception e)
    {
      result = handleException(e, logger);
    }
    return result;
  }

  public static Iterator compileConnector(String aConnector)
  {
    Iterator result = new Vector().iterator();
    ErrorLogger logger = setupZenmeFenCompileEnvironment();
    try
    {
      zenmefen.Zenmefen.compileConnector(aConnector);
      result = logger.getZenmeFenErrors().iterator();
    }
    catch (Exception exception)
    {
      result = handleException(exception, logger);
    }
    return result;
  }
  public static Iterator compileTraversalConnector(String aTraversalConnector)
  {
    Iterator result = new Vector().iterator();
    ErrorLogger logger = setupZenmeFenCompileEnvironment();
    try
    {
      // Traversal connectors go through compileTraversal but share the same logger setup and
      // exception handling as the other entry points.
      zenmefen.Zenmefen.compileTraversal(aTraversalConnector);
      result = logger.getZenmeFenErrors().iterator();
    }
    catch (Exception exception)
    {
      result = handleException(exception, logger);
    }
    return result;
  }

}
