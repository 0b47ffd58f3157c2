/*
 * Labels each tree element, which must be a ConnectorLabel, with its name and class-file path;
 * e.g. name Foo at path /x gives "Foo  ---  /x/Connector/Foo.class" with a slash separator.
 */
package ui.zenmefen.util;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * IntrospectorViewLabelProvider
 */
public class IntrospectorViewLabelProvider extends LabelProvider {
	public String getText(Object x) {

		return ((ConnectorLabel)x).getConnectorname() + "  ---  " + ((ConnectorLabel)x).getConnectorpath() + System.getProperty("file.separator") + "Connector" + System.getProperty("file.separator") + ((ConnectorLabel)x).getConnectorname()  + ".class";
	}
}
