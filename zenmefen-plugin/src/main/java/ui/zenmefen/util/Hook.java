/*
 * Collects context entries for one hook and renders them as generated source: toString hands the
 * name, variable and context to ZenmefenCodeGenerator, and equals compares those strings, so hooks
 * that generate the same text are equal.
 */
package ui.zenmefen.util;

import java.util.Vector;

public class Hook {
	private String name = null;
	private String var = "hook";
	private Vector context = new Vector();
	private boolean IS_DEFAULT = true;
	
	public Hook(String name, int idx){
		this.name = name;
		// The variable is "hook" plus the index, e.g. idx 3 gives hook3.
		var += idx;
	}
	
	public boolean equals(Object o){
		return o.toString().equals(toString());
	}
	
	public String toString(){
		return ZenmefenCodeGenerator.createHookInstance(name, var, context);
	}
	
	public void addReturnTypeContext(String returnType){
		context.add(ZenmefenCodeGenerator.createReturnTypeContext(returnType));		
	}

	public void addObjectContext(String object){
		context.add(ZenmefenCodeGenerator.createObjectContext(object));
	}

	public void addVisitingContext(String object){
		context.add(ZenmefenCodeGenerator.createVisitingContext(object));
	}
	
	public void addObjectContext(String object, String returnType){
		context.add(ZenmefenCodeGenerator.createObjectContext(object, returnType));
	}
	
	public void addObjectContext(Object[] objects){
		for(int i=0; i < objects.length; i++) addObjectContext((String)objects[i]);		
	}
	
	/**
	 * Method entries are stored as given, not passed through the code generator; each element must
	 * be a String.
	 */
	public void addMethodContext(Object[] methods){
		for(int i=0; i < methods.length; i++) addMethodContext((String)methods[i]);
	}
	
	private void addMethodContext(String method){
		context.add(method);
	}

}
