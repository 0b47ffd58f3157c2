/*
 * Builds ZenmeFen and Java source text by string concatenation, through static methods that keep
 * no state between calls. Small builders emit single statements or blocks: package and import
 * lines, behavior methods, hook constructors, hook instances and pointcut-like contexts. The
 * composite builders createAspect, createConnector(Connector) and createCombinationStrategy nest
 * those results inside class, hook or connector blocks. Indentation comes only from addTab, so
 * each level of nesting adds one tab to every line. Line breaks use the platform line separator,
 * and each composite result passes through formatCode before it is returned.
 */
package ui.zenmefen.util;

import java.lang.reflect.Method;
import java.util.Vector;

/**
 * This class supports the generation of ZenmeFen code.
 */
public class ZenmefenCodeGenerator 
{
	private static String HOOK = "hook";
	private static String CLASS = "class";
	private static String CONN = "connector";
	private static String TCONN = "traversalconnector";
	private static String NEW = "new";
	private static String PKG = "package";
	private static String STATIC = "static";
	private static String METHOD = "method";
	private static String EXEC = "execution";
	private static String IMPORT = "import";
	private static String PUB = "public";
	
	/**
	 * BEFORE, AROUND and AFTER are indexes into behaviorMethods, so they must stay 0, 1 and 2 in
	 * that order.
	 */
	public static int BEFORE = 0;
	public static int AROUND = 1;
	public static int AFTER = 2;
	
	private static String[] behaviorMethods = new String[]
		{
		"before()", "around()", "after()"
		};
	
	private static String SC = ";";
	private static String NL = System.getProperty("line.separator");
	private static String TAB = "\t";
	private static String LB = "{";
	private static String RB = "}";
	private static String SP = " ";
	private static String IS = "=";
	private static String DOT = ".";
	private static String LC = "(";
	private static String RC = ")";
	private static String COM = ",";
	private static String ASS = "=";
	private static String VAR = "*";
	private static String SEP = "-";
	private static String VIS = "visiting";
	
	/**
	 * Wildcard argument used when a hook instance is created without any context.
	 */
	private static String ARG = "* *.*(*)";
	private static String CON_ARG = "method(..args)";
	private static String CON_BODY = "execution(method)";
	private static String RET = "return proceed()";
	
	public ZenmefenCodeGenerator() 
	{
	}
	
	public static String createPackage(String packageName)
	{
		String result = "";
		
		result += PKG + SP + packageName + SC;
		
		return result;
	}
	
	public static String createImport(String importName)
	{
		String result = "";
		
		result += IMPORT + SP + importName + SC;
		
		return result;
	}
	
	/**
	 * Expects BEFORE, AROUND or AFTER, since type indexes behaviorMethods directly. The around
	 * variant gets a "return proceed();" body; the others get one tab-only body line, e.g. BEFORE
	 * gives "before() {", a line holding a single tab, then "}".
	 */
	public static String createBehaviorMethod(int type)
	{
		String result = "";
		
		if (type == AROUND)
		{
			result += behaviorMethods[type] + SP + LB + NL;
			result += addTab(RET + SC) + NL;
			result += RB;
		}
		else
		{
			result += behaviorMethods[type] + SP + LB + NL;
			result += addTab("") + NL;
			result += RB;
		}
		
		return result;
	}
	
	public static String createHookConstructor(String hookConstructorName)
	{
		String result = "";
		
		// The constructor shares the hook's name and always takes the fixed "method(..args)"
		// parameter with an "execution(method);" body.
		result += hookConstructorName + LC + CON_ARG + RC + SP + LB + NL;
		result += addTab(CON_BODY + SC) + NL;		
		result += RB;
		
		return result;
	}
	
	public static String createHook(String hookName, String hookContent)
	{
		String result = "";
		
		result += HOOK + SP + hookName + SP + LB;
		result += NL;
		// Because NL comes before the constructor, addTab turns it into a tab-only line, then the
		// whole constructor is indented one level under the hook header.
		result += addTab(NL + createHookConstructor(hookName));
		
		if (!hookContent.equals(""))
		{
			result += NL + addTab(NL + hookContent);
		}
		
		result += NL + RB;
		
		return result;
	}
	
	public static String createClass(String className, String classContent)
	{
		String result = "";
		
		result += CLASS + SP + className + SP + LB;
		
		// With non-empty content the header is followed by a tab-only line and then the indented
		// content; with empty content the brace line instead ends with a stray tab before the
		// closing brace.
		if (!classContent.equals(""))
		{
			result += NL;
		}
		result += addTab(NL + classContent);
		result += NL + RB;
		
		return result;
	}
	
	public static String createHookInstance(String hookInstanceClass, String hookInstanceName)
	{
		String result = "";
		
		result += hookInstanceClass + SP + hookInstanceName + 
				  SP + IS + SP + NEW + SP + hookInstanceClass + 
				  LC + ARG + RC + SC;
		
		return result;		
	}

	public static String createHookInstance(String hookInstanceClass, String hookInstanceName, Vector context)
	{
		String result = "";
		
		result += hookInstanceClass + SP + hookInstanceName + 
				  SP + IS + SP + NEW + SP + hookInstanceClass + LC;
		
		// Zero entries use the wildcard ARG, one entry is inserted as is, and more are wrapped in
		// braces; e.g. class H, name h and entries "x", "y" give "H h = new H( { x, y } );". Each
		// entry is cast to String, so any other element type throws ClassCastException.
		switch (context.size())
		{
			case 0 : 		result += ARG;
							break;
			
			case 1 : 		result += (String) context.get(0);
							break;
			
			default:		result += SP + LB + SP;
							
							for (int i = 0; i < context.size()-1; i++)
							{
								result += (String) context.get(i) + COM + SP;
							}
							
							result += (String) context.get(context.size()-1) + SP + RB + SP;
		}
		
		result += RC + SC;
		
		return result;		
	}
	
	public static String createInvocation(String invocationInstance, int type)
	{
		String result = "";
		
		// behaviorMethods already carries the parentheses, so e.g. ("h", AFTER) yields
		// "h.after();".
		result += invocationInstance + DOT + behaviorMethods[type] + SC;
		
		return result;		
	}

	public static String createConnector(String connectorName, String connectorContent, boolean isStatic)
	{
		String result = "";
		
		// Only this plain connector form can be static; the traversal form has no such option.
		if (isStatic)
		{
			result += STATIC + SP;
		}
		
		result += CONN + SP + connectorName + SP + LB;
		
		if (!connectorContent.equals(""))
		{
			result += NL;
		}
		result += addTab(NL + connectorContent);		
		result += NL + RB;

		return result;
	}
	
	public static String createTraversalConnector
			(String connectorName, String connectorTraversal, String connectorContent, String connectorPackage)
	{
		String result = "";
		
		// A traversal connector carries its own package statement, followed by a blank line, ahead
		// of the header "traversalconnector Name(traversal) {".
		result += createPackage(connectorPackage) + NL + NL;
		result += TCONN + SP + connectorName + LC + connectorTraversal + RC + SP + LB;
		
		if (!connectorContent.equals(""))
		{
			result += NL;
		}
		result += addTab(NL + connectorContent);		
		result += NL + RB;

		return result;
	}
	
	/**
	 * Formatting step for generated code; currently returns the code unchanged.
	 * 
	 * @param code the code to be formatted
	 * @return the code
	 */
	public static String formatCode(String code)
	{
		return code;
	}
	
	public static String createDefaultHook(String name, String varName)
	{
		String result = "";
		
		result += name + SP + varName + SP + ASS + SP + NEW + SP + name + LC + ARG + RC + SC;
		
		return result;
	}
	
	public static String createReturnTypeContext(String returnType)
	{
		String result = "";
		
		// Builds a pattern with wildcard class, method and arguments, e.g. "int" gives "int
		// *.*(*)".
		result += returnType + SP + VAR + DOT + VAR + LC + VAR + RC; 
		
		return result;
	}

	public static String createObjectContext(String object)
	{
		String result = "";
		
		result += VAR + SP + object + DOT + VAR + LC + VAR + RC; 
		
		return result;
	}
	
	public static String createVisitingContext(String object)
	{
		String result = "";
		
		result += VIS + SP + object; 
		
		return result;
	}
	
	public static String createObjectContext(String object, String returnType)
	{
		String result = "";
		
		result += returnType + SP + object + DOT + VAR + LC + VAR + RC; 
		
		return result;
	}
	
	public static String createMethod(final Method method)
	{
		String result = "";
		
		String returnType = method.getReturnType().getTypeName();
		String name = method.getName();
		String declaringClass = method.getDeclaringClass().getName();
		Class[] args = method.getParameterTypes();

		result += returnType + SP + declaringClass + DOT + name + LC;

		// Parameter types are joined with commas and no spaces; the guard keeps
		// args[args.length-1] from being read when there are no parameters.
		if (args.length != 0)
		{
			for (int i = 0; i < args.length-1; i++)
			{
				result += args[i].getTypeName() + COM;
			}

			result += args[args.length-1].getTypeName();
		}
		
		result += RC;

		return result;
	}
	
	private static String getClass(String s)
	{
		// lastIndexOf returns -1 when there is no dot, so the whole string is kept;
		// "java.lang.String" gives "String".
		int i = s.lastIndexOf(".") + 1;
		
		return s.substring(i);
	}
	
	/**
	 * Produces a short display form using simple names: String foo(int, java.lang.String) declared
	 * in a.b.Foo gives "String  foo( int String )  - Foo", with each parameter followed by a
	 * space.
	 */
	public static String createMethodDeclaration(final Method method)
	{
		String result = "";
		
		result += getClass(method.getReturnType().getName()) + SP + SP;
		result += method.getName();
		result += LC + SP;
		
		Class[] parTypes = method.getParameterTypes();
		
		for (int i = 0; i < parTypes.length; i++)
		{
			result += getClass(parTypes[i].getName()) + SP;
		}
		
		result += RC + SP + SP + SEP + SP + getClass(method.getDeclaringClass().getName());
		
		return result;
	}
		
	public static String createAspect(Aspect aspect)
	{
		String result = "";
		
		result += createPackage(aspect.getParent()) + NL + NL;
		
		// Encodes the three flags as decimal digits (before 1, around 10, after 100) so each
		// combination maps to one switch case; with no flag set no case matches and the hook gets
		// no behavior methods.
		int val = 0;
		
		if (aspect.isBefore())
		{
			val++;
		}
		
		if (aspect.isAround())
		{
			val+=10;
		}
		
		if (aspect.isAfter())
		{
			val+=100;
		}
		
		String content = "";
		
		switch (val)
		{
			case 1:		content+= createBehaviorMethod(ZenmefenCodeGenerator.BEFORE);
						break;
			
			case 10:	content+= createBehaviorMethod(ZenmefenCodeGenerator.AROUND);
						break;
			
			// Selected behavior methods are always emitted in before, around, after order,
			// separated by a blank line.
			case 11: 	content+= createBehaviorMethod(ZenmefenCodeGenerator.BEFORE) + NL + NL
								+ createBehaviorMethod(ZenmefenCodeGenerator.AROUND);
						break;
			
			case 100:	content+= createBehaviorMethod(ZenmefenCodeGenerator.AFTER);
						break;
						
			case 101:	content+= createBehaviorMethod(ZenmefenCodeGenerator.BEFORE) + NL + NL
								+ createBehaviorMethod(ZenmefenCodeGenerator.AFTER);
						break;
								
			case 110:	content+= createBehaviorMethod(ZenmefenCodeGenerator.AROUND) + NL + NL
								+ createBehaviorMethod(ZenmefenCodeGenerator.AFTER);
						break;
								
			case 111:	content+= createBehaviorMethod(ZenmefenCodeGenerator.BEFORE) + NL + NL
								+ createBehaviorMethod(ZenmefenCodeGenerator.AROUND) + NL + NL
								+ createBehaviorMethod(ZenmefenCodeGenerator.AFTER);
						break;
		}
	
		// getParent supplies the package name, while the hook block holding the behavior methods
		// is nested inside a class named after the aspect.
		result += createClass(aspect.getName(), createHook(aspect.getHook(), content));
		
		result += NL;
		
		return formatCode(result);		
	}
	
	public static String createConnector(Connector connector)
	{
		String result = "";
	
		String content = "";
		
		String instancesCode = "";
		String[] instances = connector.getInstances();
		
		// Instance lines are joined with NL and none is added after the last one, so the content
		// never ends with a trailing break.
		for (int i = 0; i < instances.length; i++)
		{
			instancesCode += instances[i];
			
			if (i != instances.length - 1)
			{
				instancesCode += NL;
			}
		}
		
		content += instancesCode;
		
		String behaviorCode = "";
		Object[] behavior = connector.getBehavior();
		
		for (int i = 0; i < behavior.length; i++)
		{
			// Each behavior element is cast to String, so non-String entries throw
			// ClassCastException.
			behaviorCode += (String) behavior[i];
			
			if (i != behavior.length - 1)
			{
				behaviorCode += NL;
			}
		}

		// Behavior and combination strategy are each set off by a blank line, and are appended
		// only when present.
		if (!behaviorCode.equals(""))
		{
			content += NL + NL + behaviorCode;
		}
		
		if (connector.getCombinationStrategy() != null)
		{
			content += NL + NL + connector.getCombinationStrategy();
		}

		// A non-null traversal selects the traversal connector, which takes its package from
		// getParent and ignores isStatic; otherwise a plain connector is built without any package
		// line.
		if (connector.getTraversal() != null)
		{
			result = ZenmefenCodeGenerator.createTraversalConnector
				(connector.getName(), connector.getTraversal(), content, connector.getParent());
		}
		else
		{
			result = ZenmefenCodeGenerator.createConnector
				(connector.getName(), content, connector.isStatic());
		}

		result += NL;
		
		return formatCode(result);		
	}
	
	/**
	 * Emits a Java class implementing CombinationStrategy with one Object field per hook, a
	 * constructor assigning them and a validateCombinations stub that returns its input unchanged.
	 * For 2 hooks the fields are hook0 and hook1 and the constructor is "public Name(Object hook0,
	 * Object hook1) {"; for 0 or fewer hooks every loop is skipped, leaving a no-argument
	 * constructor.
	 */
	public static String createCombinationStrategy
			(String csPackage, String csName, int csNumberOfHooks)
	{
		String result = "";
	
		result = createPackage(csPackage) + NL + NL;
		result += createImport("zenmefen.runtime.connector.CombinationStrategy") + NL;
		result += createImport("zenmefen.runtime.connector.HookList") + NL + NL;
		result += PUB + SP + CLASS + SP + csName + SP 
			   + "implements CombinationStrategy" + SP + LB + NL;
		
		String content = "";
		
		content += NL;
		
		for (int i = 0; i < csNumberOfHooks; i++)
		{
			content += "Object hook" + i + SC + NL;
		}
		
		content += NL;
		content += PUB + SP + csName + LC;
		
		for (int i = 0; i < csNumberOfHooks; i++)
		{
			content += "Object hook" + i;
			
			// The comma is left off after the last parameter, and the matching check in the body
			// loop avoids a trailing line break.
			if (i < csNumberOfHooks - 1)
			{
				content += COM + SP;
			}
		}
		
		content += RC + SP + LB + NL;

		String constructorBody = "";

		for (int i = 0; i < csNumberOfHooks; i++)
		{
			constructorBody += "this.hook" + i + SP + IS + SP + "hook" + i + SC;
			
			if (i < csNumberOfHooks - 1)
			{
				constructorBody += NL;
			}
		}	
		
		content += addTab(constructorBody) + NL;
		
		content += RB + NL + NL;
		
		content += PUB + SP + "HookList validateCombinations(HookList hookList)" + SP + LB + NL;
		
		content += addTab("// TODO Implement concrete combination strategy" + NL + 
						  "return hookList;") + NL;
		
		content += RB;

		// The entire class body, constructor body included, is indented once more here, so the
		// constructor statements end up two tabs deep.
		result += addTab(content);
		
		result += NL + RB;
		result += NL;
		
		return formatCode(result);		
	}

	public static String addTab(String input)
	{
		// replaceAll treats NL as a regular expression; the usual separators "\n" and "\r\n"
		// contain no metacharacters, so they match literally. A tab is added at the start and
		// after every line break, so nested calls stack indentation.
		return TAB + input.replaceAll(NL, NL + TAB);
	}
	
}
