/*
 * Wraps mapping fragments in a hibernate-mapping document and parses them with
 * ClassMapping.readMappings. It also renders a class mapping into an in-memory writer and counts
 * literal substrings. The tests call read or readAll, pass the result to render, and inspect the
 * string with count.
 */
package org.hibernate.tool.hbm2java;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

/**
 * Test helper: reads mapping text and renders a class mapping to a string.
 */
class Mappings
{
	static List<ClassMapping> readAll(String classes) throws Exception
	{
		// The package attribute gives unqualified class names the com.acme.model package that the
		// tests expect in imports.
		String xml = "<?xml version=\"1.0\"?>\n"
				+ "<!DOCTYPE hibernate-mapping PUBLIC \"-//Hibernate/Hibernate Mapping DTD 3.0//EN\"\n"
				+ "    \"http://hibernate.sourceforge.net/hibernate-mapping-3.0.dtd\">\n"
				+ "<hibernate-mapping package=\"com.acme.model\">" + classes + "</hibernate-mapping>";
		return ClassMapping.readMappings(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	static ClassMapping read(String classBody) throws Exception
	{
		// Wraps the body in a Customer class with a long id and returns the single parsed mapping.
		return readAll("<class name=\"Customer\"><id name=\"id\" type=\"long\"/>" + classBody + "</class>").get(0);
	}

	static String render(Renderer renderer, ClassMapping classMapping, String suffix) throws Exception
	{
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		// Package and class name both come from the renderer, the suffix is appended, and an empty
		// map is passed.
		renderer.render(renderer.getSaveToPackage(classMapping), renderer.getSaveToClassName(classMapping) + suffix,
				classMapping, new HashMap(), writer);
		// Flushes so everything written reaches the StringWriter before it is read.
		writer.flush();
		return out.toString();
	}

	static int count(String text, String part)
	{
		// quote makes the part literal, and limit -1 keeps trailing empty pieces so a match at the
		// end still counts. For example, "a|b|" split on "|" gives 3 pieces, hence 2.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}
}
