package zenmefen.util.javacompiler;

/**
* Representation of a compile error in ZENMEFEN / Java code.
*/

public class CompileError {

	private String sourcename = null;
	private int linenumber;
	private String errorstring = null;
	
	/**
	 * Create a new Compileerror.
	 * 
	 * @param aSourceName
	 * @param aLineNumber
	 * @param aErrorString
	 */
	
	public CompileError(String aSourceName, int aLineNumber, String aErrorString){
		sourcename = aSourceName;
		linenumber = aLineNumber;
		errorstring = aErrorString;
	}
	
	public String getSourceName(){ return sourcename; }
	public int getLineNumber(){ return linenumber; }
	public String getErrorString(){ return errorstring; }
	
	public String toString(){ return sourcename + ":" + linenumber + ": " + errorstring; }
}
