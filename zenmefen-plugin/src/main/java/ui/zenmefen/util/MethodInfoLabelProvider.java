/*
 * Supplies the text and icon for each element in a JFace viewer of methods. Reflected Method
 * objects are rendered through ZenmefenCodeGenerator.createMethod, JDT IMethod elements by their
 * bare element name, MethodResultEntry objects by their declaration string, and anything else by
 * toString. Icons distinguish only public from non-public reflected methods.
 */
package ui.zenmefen.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import ui.zenmefen.views.MethodResultEntry;

public class MethodInfoLabelProvider extends LabelProvider
{
    private static final Image PUBLIC = JavaPluginImages.get("org.eclipse.jdt.ui.field_public_obj.gif");
    private static final Image PRIVATE = JavaPluginImages.get("org.eclipse.jdt.ui.field_private_obj.gif");

    public String getText(Object element)
    {
        if(element instanceof Method)
        {
            Method method = (Method) element;
            // Gives the return type, fully qualified method name and comma-separated parameter
            // types, e.g. "void a.B.m(int,java.lang.String)".
            return ZenmefenCodeGenerator.createMethod(method);
        }

        else if(element instanceof IMethod)
        {
        		IMethod method = (IMethod) element;
        		return method.getElementName();
        }
        
        else if(element instanceof MethodResultEntry)
        {
        		MethodResultEntry entry = (MethodResultEntry) element;
        		return entry.getDecl();
        }
        
        return element.toString();
    }

    public Image getImage(Object element)
    {
        if(element instanceof Method )
        {
            Method method = (Method) element;
            int m = method.getModifiers();

            // Protected and package-private methods also fall to the private icon; every
            // non-Method element gets the public icon below.
            if(Modifier.isPublic(m)) return PUBLIC;
            else return PRIVATE;
        }
        return PUBLIC;
    }
}
