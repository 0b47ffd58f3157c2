/*
 * Holds one aspect's name, parent and hook, plus three flags marking it as before, around or after
 * advice; the flags start false and are set independently, so more than one may be true.
 */
package ui.zenmefen.util;

/**
* Aspect information holder.
*/

public class Aspect {
	private boolean isBefore = false;
	private boolean isAround = false;
	private boolean isAfter = false;
	private String name;
	private String parent;
	private String hook;
	
	/**
	 * Name and hook are fixed here; only the parent can be replaced later, through setParent.
	 */
	public Aspect(String aName, String aParent, String aHook){
		name = aName;
		parent = aParent;
		hook = aHook;
	}
	
	public void setIsBefore(boolean val){ isBefore = val; }
	public void setIsAround(boolean val){ isAround = val; }
	public void setIsAfter(boolean val){ isAfter = val; }
	public String getHook(){ return hook; }
	public String getName(){ return name; }
	public String getParent(){ return parent; }
	public boolean isAfter(){ return isAfter; }
	public boolean isBefore(){ return isBefore; }
	public boolean isAround(){ return isAround; }
	public void setParent(String aParent){ parent = aParent; }
}
