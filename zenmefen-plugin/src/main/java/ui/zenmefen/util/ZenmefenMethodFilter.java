/*
 * Decides whether a reflected method may be offered for selection: it returns true only for public
 * methods whose names start with neither ZenmeFen marker prefix.
 */
package ui.zenmefen.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Filter ZenmeFen method from being selected
 */
public class ZenmefenMethodFilter 
{
	/**
	 * startsWith is case-sensitive, which is why both capitalizations of the marker are listed.
	 */
	private static String zenmefenMethodMatch1 = "_ZenmeFen_";
	private static String zenmefenMethodMatch2 = "_Zenmefen_";
	
	public static boolean filter(Method m)

	{
	
		if (m.getName().startsWith(zenmefenMethodMatch1))
		{
			return false;
		}
		
		if (m.getName().startsWith(zenmefenMethodMatch2))
		{
			return false;
		}
		
		// check private / public / protected etc.
		int modifiers = m.getModifiers();
	
		if (Modifier.isPrivate(modifiers))
		{
			return false;
		}
	
		// This rejects protected and package-private methods too, so only public ones pass.
		if (!Modifier.isPublic(modifiers))
		{
			return false;
		}
				
		return true;
	
	}

}
