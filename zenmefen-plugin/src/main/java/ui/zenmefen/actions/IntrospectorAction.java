/*
 * Loads every compiled connector from the project's output folder and lists it in the introspector
 * view. setActiveEditor must have supplied a connector editor before run, which uses it to find
 * the project, clears the view and derives the output directory. For each class file in the
 * Connector subfolder it loads Connector.<name>, calls its static getConnector, reads an optional
 * enable flag and adds an entry to the view.
 */
package ui.zenmefen.actions;

import zenmefen.runtime.connector.Connector;
import zenmefen.tools.aspectparser.PAspect;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;

import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.editors.connectoreditor.ZenmefenConnectorEditor;
import ui.zenmefen.errorhandling.ErrorHandler;
import ui.zenmefen.util.ConnectorLabel;
import ui.zenmefen.util.ProjectClassLoader;
import ui.zenmefen.views.IntrospectorView;

class IntrospectorAction extends Action {

	private PAspect aspect;
	private IEditorPart activeEditor;

	/**
	 * Constructor for IntrospectorAction.
	 */
	public IntrospectorAction(String name) {
		super(name);
	}

	public void setActiveEditor(IEditorPart part) {
		this.activeEditor = part;
	}

	public void run() {
		ZenmefenConnectorEditor editor = (ZenmefenConnectorEditor) activeEditor;
		IFile editedFile = editor.getSelectedFile();
		editedFile.getLocation().toOSString();

		IProject project = editedFile.getProject();
		JavaProject jp = new JavaProject(project,null);
		
		try {
			/* Initialize the IntrospectorView... */
			
			ZenmefenPlugin.getPlugin().getWorkbench().getActiveWorkbenchWindow()
					.getActivePage().showView("zenmefen.introspectorview");
			IntrospectorView view = (IntrospectorView) ZenmefenPlugin.getPlugin()
					.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.findView("zenmefen.introspectorview");
			view.removeConnectors();
		    
		    String outputdir = null;
            
		    // Output locations are workspace paths that begin with the project name. When the
		    // output is the project folder itself, the project location is used; otherwise the
		    // first segment is replaced by the project location, so /proj/bin becomes <project
		    // location>/bin.
		    if((ZenmefenPlugin.FILE_SEPARATOR+project.getLocation().lastSegment()).equals(jp.getOutputLocation().toOSString()))
            	outputdir = project.getLocation().toOSString();
            else
            	outputdir = project.getLocation().append(jp.getOutputLocation().removeFirstSegments(1)).toOSString();
                
			File connectorpath = new File(outputdir,"Connector");
			
			/* Find all the .class files of the compiled .con files */
			if (!connectorpath.exists() || !connectorpath.isDirectory()) {
				// With no compiled connectors, the view has already been cleared and stays empty.
				return;
			}
			
			String[] files = connectorpath.list();
			for (int i = 0; i < files.length; i++) {
				File tfile = new File(connectorpath, files[i]);
				String classname = tfile.getName();
				// Only class files count; the enable flag files end in .conf and are skipped here.
				if (classname.endsWith(".class")) {

					/* Strip everything from the first dot on */
					int j = classname.indexOf('.');
					// Foo.class gives Foo, and a name with an earlier dot is cut at that dot.
					if (j != -1) {
						classname = classname.substring(0,j);
						//N.B. classname should be without the .class suffix
						String cClass = "Connector."+classname;
						// A fresh loader extended with the project's classpath is built for each
						// class file.
						ProjectClassLoader loader = new ProjectClassLoader();
						loader.extendClassLoader(jp);
						Class connectorclass = loader.getClass(cClass);
						
						
						/* Instantiate the compiled .con file... */
						
						Method connectormethod = connectorclass.getMethod("getConnector", null);
						// getConnector must be public, static and take no arguments. If it is
						// missing, the exception ends the whole loop and the entries added so far
						// remain.
						Connector theconnector = (Connector) connectormethod.invoke(null, null);

						/* Determine whether the .con file is enabled or disabled */
						boolean enabled = true;
						File conffile = new File(connectorpath.getCanonicalPath() + 
								ZenmefenPlugin.FILE_SEPARATOR + classname + 
								".class.conf");
						// Without a Foo.class.conf file the connector counts as enabled.
						if (conffile.exists()) {
							try (BufferedReader reader = new BufferedReader(new FileReader(conffile))) {
								// Only a first line reading true, in any case, gives true; any
								// other text, or an empty file, disables the connector.
								Boolean b = new Boolean(reader.readLine());
								enabled = b.booleanValue();
							}
						}
						
						ConnectorLabel connectorlabel = new ConnectorLabel(
								classname, outputdir, theconnector);

						/* Add the connector to the views */

						view.addConnector(connectorlabel, enabled);
					}
				}
			}
		}
		catch (Exception e) {
			ErrorHandler.printException(e.toString());
		}
	}
}
