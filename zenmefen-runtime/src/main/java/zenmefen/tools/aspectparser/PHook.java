package zenmefen.tools.aspectparser;

/** A hook: bodies[i] is the text inside the braces of BEHAVIOURS[i] (null if absent), lines[i] the line of its "{". */
public class PHook {
	public static final String[] BEHAVIOURS = { "before", "around", "after" };
	public final String name;
	public final int line;
	public final String[] bodies = new String[3];
	public final int[] lines = new int[3];

	public PHook(String name, int line) {
		this.name = name;
		this.line = line;
	}
}
