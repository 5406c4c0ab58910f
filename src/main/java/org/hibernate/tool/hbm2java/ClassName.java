package org.hibernate.tool.hbm2java;

/**
 * A Java type named by a mapping file, such as java.util.Date or a mapped class.
 */
public class ClassName
{
	private final String fullyQualifiedName;

	public ClassName(String fullyQualifiedName)
	{
		this.fullyQualifiedName = fullyQualifiedName;
	}

	/**
	 * The short name, without the package: java.util.Date gives Date.
	 */
	public String getName()
	{
		return fullyQualifiedName.substring(fullyQualifiedName.lastIndexOf('.') + 1);
	}

	public String getFullyQualifiedName()
	{
		return fullyQualifiedName;
	}
}
