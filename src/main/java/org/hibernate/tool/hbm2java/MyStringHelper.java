/*
 * Holds public string and character constants, among them indents made of runs of spaces, and two
 * helpers that change the case of only a string's first character, leaving the rest as it is.
 */
package org.hibernate.tool.hbm2java;

public class MyStringHelper
{
    public static final String EMPTY_STRING = "" ;
    public static final char DOT = '.' ;
    public static final char UNDERSCORE = '_' ;
    public static final String COMMA_SPACE = ", " ;
    public static final String COMMA = "," ;
    public static final String OPEN_PAREN = "(" ;
    public static final String CLOSE_PAREN = ")" ;
    @SuppressWarnings("unused")
	private static final char SINGLE_QUOTE = '\'' ;
    private static final String SEPERATOR = "." ;

    public static final String IDENT1 = "    " ; //4
    public static final String IDENT2 = "        " ; //8
    public static final String IDENT3 = "            " ; //12
    public static final String IDENT4 = "                " ; //16
	
    public static String firstCharToLowerCase(String pString_)
    {
    	String sRetVal = new String() ;
    	
    	// Null and empty input both yield a new empty string, so callers never get null back.
    	if (pString_ == null || pString_.length() == 0)
    	{
    		return sRetVal ;
    	}
    	
    	// Lowercases the first character with the default locale, then appends the unchanged tail:
    	// "FooBar" becomes "fooBar".
    	sRetVal = new StringBuffer().append(pString_.substring(0, 1).toLowerCase())
		                            .append(pString_.substring(1, pString_.length())).toString() ;
    	return sRetVal ;
    }
    
    public static String firstCharToUpperCase(String pString_)
    {
    	String sRetVal = new String() ;
    	
    	if (pString_ == null || pString_.length() == 0)
    	{
    		return sRetVal ;
    	}
    	
    	// Follows the same steps as the lowercase helper: "fooBar" becomes "FooBar".
    	sRetVal = new StringBuffer().append(pString_.substring(0, 1).toUpperCase())
		                            .append(pString_.substring(1, pString_.length())).toString() ;
    	return sRetVal ;
    }
}
