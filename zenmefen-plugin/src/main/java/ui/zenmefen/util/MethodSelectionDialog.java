/*
 * Lets the user pick one method from the declared methods of a set of types. open loads each
 * type's class through a shared ProjectClassLoader and keeps the methods that ZenmefenMethodFilter
 * accepts. It hands those methods to the two-pane selector, and an empty result cancels before the
 * dialog appears. The upper list is filtered by method name through TypeFilterMatcher and sorted
 * by StringComparator. computeResult returns the method picked in the lower pane as a one-element
 * result.
 */
package ui.zenmefen.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.internal.corext.util.Strings;
import org.eclipse.jdt.internal.ui.util.StringMatcher;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.FilteredList;
import org.eclipse.ui.dialogs.TwoPaneElementSelector;

/**
 * Dialog to select elements from a given list.
 */

public class MethodSelectionDialog extends TwoPaneElementSelector {

	private IRunnableContext fRunnableContext;
	private IJavaSearchScope fScope;
	private int fElementKinds;
	private IType[] objects;

	/**
	 * Filters the list by method name only; elements that are not Method objects never match.
	 */
	private static class TypeFilterMatcher implements FilteredList.FilterMatcher {

		private static final char END_SYMBOL = '<';
		private static final char ANY_STRING = '*';

		private StringMatcher fMatcher;
		private StringMatcher fQualifierMatcher;

		TypeFilterMatcher() {
		}

		/*
		 * @see org.eclipse.ui.dialogs.FilteredList.FilterMatcher#setFilter(java.lang.String,
		 *           boolean, boolean)
		 */
		public void setFilter(String pattern, boolean ignoreCase,
				boolean ignoreWildCards) {
			fQualifierMatcher = null;
			fMatcher = new StringMatcher(adjustPattern(pattern), ignoreCase,
					ignoreWildCards);
		}

		/*
		 * @see org.eclipse.ui.dialogs.FilteredList.FilterMatcher#match(java.lang.Object)
		 */
		public boolean match(Object element) {
			if (!(element instanceof Method))
				return false;

			Method m = (Method) element;
			if (!fMatcher.match(m.getName())) // method name does not match
				return false;

			if (fQualifierMatcher == null)
				return true;

			return true;

		}

		/**
		 * A pattern that ends in neither '<' nor '*' gets a '*' appended so it matches as a
		 * prefix: "get" becomes "get*". A trailing '<' is dropped instead, so "get<" needs the
		 * whole name to be "get". An empty pattern is returned unchanged.
		 */
		private String adjustPattern(String pattern) {
			int length = pattern.length();
			if (length > 0) {
				switch (pattern.charAt(length - 1)) {
				case END_SYMBOL:
					pattern = pattern.substring(0, length - 1);
					break;
				case ANY_STRING:
					break;
				default:
					pattern = pattern + ANY_STRING;
				}
			}
			return pattern;
		}
	}

	/*
	 * Comparator that sorts strings starting with upper case first.
	 */
	private static class StringComparator implements Comparator {
		StringComparator() {
		}

		/*
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(Object left, Object right) {
			String leftString = (String) left;
			String rightString = (String) right;

			if (Strings.isLowerCase(leftString.charAt(0))
					&& !Strings.isLowerCase(rightString.charAt(0)))
				return 1;

			if (Strings.isLowerCase(rightString.charAt(0))
					&& !Strings.isLowerCase(leftString.charAt(0)))
				return -1;

			int result = leftString.compareToIgnoreCase(rightString);
			if (result == 0)
				result = leftString.compareTo(rightString);
			return result;
		}
	}

	private String title = "search error";
	private String message = "a search error has occured";
	private String sep = System.getProperty("file.separator");
	private String MethodErrortitle = "Error";
	private String MethodErrormessage = "No methods could be displayed";
	private ProjectClassLoader cl;

	public MethodSelectionDialog(Shell parent, IRunnableContext context,
			int elementKinds, IType[] objects) {

		super(parent, new MethodInfoLabelProvider(),
				new MethodInfoLabelProvider());
		Assert.isNotNull(context);
		fRunnableContext = context;

		this.objects = objects;

		setUpperListLabel("upperlabel");
		setLowerListLabel("lowerlabel");
		// One loader lives as long as the dialog, so each project's classpath is added once and
		// reused on later calls to open.
		this.cl = new ProjectClassLoader();

	}

	protected FilteredList createFilteredList(Composite parent) {
		FilteredList list = super.createFilteredList(parent);
		// FilteredList compares the labels of its elements, which is why StringComparator casts
		// both arguments to String.
		fFilteredList.setComparator(new StringComparator());
		return list;
	}

	/*
	 * @see Window#open()
	 */
	public int open() {

		// Collects the declared methods of every given type that pass ZenmefenMethodFilter. Types
		// whose class cannot be loaded are skipped with a printed trace.
		ArrayList results = new ArrayList();
		for (int i = 0; i < objects.length; i++) {
			IType type = objects[i];
			Class c = null;
			try {
				IJavaProject jp = type.getJavaProject();
				cl.extendClassLoader(jp);
				// The class is initialized when loaded, so its static initializers run here. Any
				// failure leaves c null, and that type contributes no methods.
				c = cl.getClass(type.getFullyQualifiedName());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (c != null) {
				// Declared methods include non-public ones but not inherited ones.
				Method[] methods = c.getDeclaredMethods();
				for (int j = 0; j < methods.length; j++) {
					Method m = methods[j];
					if (ZenmefenMethodFilter.filter(m))
						results.add(m);
				}
			}
		}

		if (results.isEmpty()) {
			MessageDialog
					.openInformation(getShell(), MethodErrortitle, MethodErrormessage);
			return CANCEL;
		}
		Method[] resultingMethods = (Method[]) results
				.toArray(new Method[results.size()]);

		// Elements must be set before super.open creates the lists that show them.
		setElements(resultingMethods);
		return super.open();
	}

	protected void computeResult() {
		// With nothing selected in the lower pane, the result is left unchanged.
		Method method = ( Method) getLowerSelectedElement();
		if (method == null)
			return;

		List result = new ArrayList(1);
		result.add(method);
		setResult(result);
	}

	
}
