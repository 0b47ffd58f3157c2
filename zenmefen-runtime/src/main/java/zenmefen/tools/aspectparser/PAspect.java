package zenmefen.tools.aspectparser;

import java.util.ArrayList;
import java.util.List;

/** A parsed aspect: package (null if none), imports, class name and line, hooks. */
public class PAspect {
	public String name, packageName;
	public int line;
	public final List<String> imports = new ArrayList<String>();
	public final List<PHook> hooks = new ArrayList<PHook>();

	/** The hook's type name, package.Aspect.Hook. */
	public String getHookTypeName(PHook hook) {
		return (packageName == null ? "" : packageName + ".") + name + "." + hook.name;
	}
}
