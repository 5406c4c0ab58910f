/*
 * Holds two package-prefix string constants, each ending in a dot.
 */
package org.hibernate.tool.hbm2java;

public class Tools
{
	public static final String COMMON_PACKAGE = "com.common.";
	public static final String BASE_PACKAGE = "com.base.";
	
	public Tools()
	{
		super();
	}

}
