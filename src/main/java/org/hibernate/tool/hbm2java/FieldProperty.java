/*
 * Reads one field element of a class mapping and answers the type and column questions that
 * renderers ask. The constructor fixes the Java type once. A many-to-one takes its class
 * attribute, qualified with the mapping package. A set becomes java.util.Set, a list or bag
 * becomes java.util.List, and a one-to-many or many-to-many child supplies the collection's
 * element class. Any other element maps its type attribute through the table of Hibernate type
 * names. The predicates re-read the element or the resolved type on every call, and they reuse
 * ClassMapping's children, qualify and getMeta helpers.
 */
package org.hibernate.tool.hbm2java;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * One property of a mapped class: its id, a property, a many-to-one or a set, list or bag.
 */
public class FieldProperty
{
	/**
	 * The fields that the application stamps on every record itself.
	 */
	private static final List<String> COMMON_FIELDS = Arrays.asList("createdBy", "createdDate", "updatedBy", "updatedDate");

	/**
	 * Matched by fully qualified name; Boolean, Character and primitive names are not numeric.
	 */
	private static final List<String> NUMERIC_TYPES = Arrays.asList("java.lang.Long", "java.lang.Integer",
			"java.lang.Short", "java.lang.Byte", "java.lang.Float", "java.lang.Double", "java.math.BigDecimal");

	/**
	 * Keys missing from the table pass through unchanged: "java.lang.String" stays as it is, and
	 * "text" stays "text".
	 */
	private static final Map<String, String> HIBERNATE_TYPES = new HashMap<String, String>();

	static
	{
		HIBERNATE_TYPES.put("string", "java.lang.String");
		HIBERNATE_TYPES.put("long", "java.lang.Long");
		HIBERNATE_TYPES.put("integer", "java.lang.Integer");
		HIBERNATE_TYPES.put("int", "java.lang.Integer");
		HIBERNATE_TYPES.put("short", "java.lang.Short");
		HIBERNATE_TYPES.put("byte", "java.lang.Byte");
		HIBERNATE_TYPES.put("float", "java.lang.Float");
		HIBERNATE_TYPES.put("double", "java.lang.Double");
		HIBERNATE_TYPES.put("big_decimal", "java.math.BigDecimal");
		HIBERNATE_TYPES.put("boolean", "java.lang.Boolean");
		HIBERNATE_TYPES.put("character", "java.lang.Character");
		HIBERNATE_TYPES.put("date", "java.util.Date");
		HIBERNATE_TYPES.put("time", "java.util.Date");
		HIBERNATE_TYPES.put("timestamp", "java.util.Date");
	}

	private final Element element;
	private final ClassName classType;
	private ClassName foreignClass;

	FieldProperty(Element element, String packageName)
	{
		this.element = element;
		if (isManyToOne())
		{
			// "Category" in package com.acme.model gives com.acme.model.Category; a dotted name
			// such as org.tags.Tag is kept as written.
			classType = new ClassName(ClassMapping.qualify(packageName, element.getAttribute("class")));
		}
		else if (isCollection())
		{
			classType = new ClassName(element.getTagName().equals("set") ? "java.util.Set" : "java.util.List");
			// If several one-to-many or many-to-many children exist, the last one wins; a list of
			// plain element values leaves foreignClass null.
			for (Element child : ClassMapping.children(element))
			{
				if (child.getTagName().equals("one-to-many") || child.getTagName().equals("many-to-many"))
				{
					foreignClass = new ClassName(ClassMapping.qualify(packageName, child.getAttribute("class")));
				}
			}
		}
		else
		{
			String type = element.getAttribute("type");
			classType = new ClassName(HIBERNATE_TYPES.getOrDefault(type, type));
		}
	}

	static boolean isFieldElement(Element element)
	{
		// Elements outside this list, such as version, are never turned into fields.
		return Arrays.asList("id", "property", "many-to-one", "set", "list", "bag").contains(element.getTagName());
	}

	/**
	 * An attribute of the field's element, or else of its column child; "" when neither has it.
	 */
	private String getColumnAttribute(String name)
	{
		// An attribute on the element itself takes precedence over the column child. Only the
		// first column child is consulted, and if it lacks the attribute, getAttribute yields "".
		if (element.hasAttribute(name))
		{
			return element.getAttribute(name);
		}
		for (Element child : ClassMapping.children(element))
		{
			if (child.getTagName().equals("column"))
			{
				return child.getAttribute(name);
			}
		}
		return "";
	}

	public String getFieldName()
	{
		return element.getAttribute("name");
	}

	public String getAccessorName()
	{
		return MyStringHelper.firstCharToUpperCase(getFieldName());
	}

	public ClassName getClassType()
	{
		return classType;
	}

	/**
	 * The element class of a collection; null for other fields.
	 */
	public ClassName getForeignClass()
	{
		return foreignClass;
	}

	/**
	 * The column length, 0 when the mapping gives none.
	 */
	public int getLength()
	{
		String length = getColumnAttribute("length");
		// "" gives 0; a value that is not a number throws NumberFormatException.
		return length.length() == 0 ? 0 : Integer.parseInt(length);
	}

	public String getMetaAsString(String attribute)
	{
		return ClassMapping.getMeta(element, attribute);
	}

	public boolean isIdentifier()
	{
		return element.getTagName().equals("id");
	}

	public boolean isNullable()
	{
		// An id is never nullable; any other field is not nullable only when not-null is exactly
		// "true", so "false" or a missing attribute means nullable.
		return !isIdentifier() && !"true".equals(getColumnAttribute("not-null"));
	}

	public boolean isManyToOne()
	{
		return element.getTagName().equals("many-to-one");
	}

	public boolean isCollection()
	{
		return Arrays.asList("set", "list", "bag").contains(element.getTagName());
	}

	/**
	 * True for a type that is neither primitive nor in java.*, such as a mapped class.
	 */
	public boolean isUserDefinedType()
	{
		String name = classType.getFullyQualifiedName();
		// The dot must not be the first character. "com.acme.model.Category" counts as
		// user-defined, while "text", "" and "java.util.Set" do not.
		return name.indexOf('.') > 0 && !name.startsWith("java.");
	}

	public boolean isNumeric()
	{
		return NUMERIC_TYPES.contains(classType.getFullyQualifiedName());
	}

	public boolean isCharType()
	{
		return "java.lang.String".equals(classType.getFullyQualifiedName())
				|| "java.lang.Character".equals(classType.getFullyQualifiedName());
	}

	public boolean isDatetimeType()
	{
		return "java.util.Date".equals(classType.getFullyQualifiedName())
				|| "java.util.Calendar".equals(classType.getFullyQualifiedName());
	}

	public boolean isAuditField()
	{
		// Same answer as isCommonField.
		return isCommonField();
	}

	public boolean isCommonField()
	{
		// Decided by the field name alone, whatever the type.
		return COMMON_FIELDS.contains(getFieldName());
	}

	public boolean isCommonDateField()
	{
		// createdDate of type timestamp (java.util.Date) is true; createdBy of type string is
		// false.
		return isCommonField() && isDatetimeType();
	}

	/**
	 * A many-to-one to the common library's uploaded-file class.
	 */
	public boolean isPredefinedUploadedFileClassType()
	{
		// Needs the exact qualified name under Tools.COMMON_PACKAGE, so class="UploadedFile"
		// qualified into the mapping's own package does not match.
		return isManyToOne() && (Tools.COMMON_PACKAGE + "model.UploadedFile").equals(classType.getFullyQualifiedName());
	}
}
