/*
 * Mutable holder for a connector's name, hook instances, behavior objects, traversal, combination
 * strategy, parent and static flag. Only the name is set at construction; every other field stays
 * null or false until its setter runs.
 */
package ui.zenmefen.util;

/**
 * ZENMEFEN AJO Model class for Connectors.
 */

public class Connector {

	private String name;
	private String[] instances;
	private Object[] behavior;
	private String traversal = null;
	private String combinationstrategy = null;
	private String parent = null;
	private boolean isStatic = false;
	
	public Connector(String name){
		this.name = name;
	}
	
	public void setParent(String aParent){ parent = aParent; }
	public String getParent(){ return parent; }

	/**
	 * Despite the add prefix, this replaces the stored array rather than appending to it, as do
	 * addBehavior and addTraversal.
	 */
	public void addHookInstances(String[] instances){ this.instances = instances; }
	public void addTraversal(String aTraversal){ traversal = aTraversal; }
	public String getTraversal(){ return traversal; }
	public void addBehavior(Object[] objects){ behavior = objects; }
	public void setIsStatic(boolean val){ isStatic = val; }
	public Object[] getBehavior(){ return behavior; }
	public String[] getInstances(){ return instances; }
	public boolean isStatic(){ return isStatic; }
	
	public String getName(){ return name; }
	public String getCombinationStrategy(){ return combinationstrategy; }
	public void setCombinationStrategy(String theCombinationStrategy){ combinationstrategy = theCombinationStrategy; }	
}
