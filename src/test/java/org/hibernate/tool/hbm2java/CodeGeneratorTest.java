/*
 * Runs the whole command-line path against a real mapping file in a temporary folder and reads the
 * written files back. The first test uses the default configuration and checks that the per-class
 * sources, pages, messages and shared configuration files exist and name each other consistently.
 * The second supplies its own configuration with a test renderer. The third checks the error
 * messages and that nothing is written on failure.
 */
package org.hibernate.tool.hbm2java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the generator as the command line does. The shared-file renderers count their headers in
 * static fields, so only one test here runs them.
 */
public class CodeGeneratorTest
{
	/**
	 * The DOCTYPE checks that reading does not depend on fetching the DTD. Customer and Group
	 * refer to each other, and createdDate is a common field.
	 */
	private static final String MAPPING = "<?xml version=\"1.0\"?>\n"
			+ "<!DOCTYPE hibernate-mapping PUBLIC \"-//Hibernate/Hibernate Mapping DTD 3.0//EN\"\n"
			+ "    \"http://hibernate.sourceforge.net/hibernate-mapping-3.0.dtd\">\n"
			+ "<hibernate-mapping package=\"com.acme.model\">\n"
			+ "  <class name=\"Customer\"><id name=\"id\" type=\"long\"/>\n"
			+ "    <property name=\"name\" type=\"string\" length=\"40\" not-null=\"true\"/>\n"
			+ "    <many-to-one name=\"group\" class=\"Group\"/>\n"
			+ "    <property name=\"createdDate\" type=\"timestamp\"/></class>\n"
			+ "  <class name=\"Group\"><id name=\"id\" type=\"long\"/>\n"
			+ "    <set name=\"members\"><meta attribute=\"widget\">two-list</meta><key column=\"G\"/><one-to-many class=\"Customer\"/></set></class>\n"
			+ "</hibernate-mapping>\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File mappingFile() throws Exception
	{
		// Named Shop.hbm.xml because the generator records this base name, and a later assertion
		// looks for it.
		File file = folder.newFile("Shop.hbm.xml");
		Files.write(file.toPath(), MAPPING.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File out, String path) throws Exception
	{
		return new String(Files.readAllBytes(new File(out, path).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void writesEveryFileForEveryClassAndTheFilesAgree() throws Exception
	{
		File out = folder.newFolder("out");
		CodeGenerator.generate(new String[] { "--output", out.getPath(), mappingFile().getPath() });

		for (String c : new String[] { "Customer", "Group" })
		{
			String lower = MyStringHelper.firstCharToLowerCase(c);
			// The package is checked against the path: "dao/hibernate/CustomerDAOHibernate.java"
			// must begin with "package com.acme.dao.hibernate;".
			String[] files = { "dao/" + c + "DAO.java", "dao/hibernate/" + c + "DAOHibernate.java", "service/" + c + "Manager.java",
					"service/impl/" + c + "ManagerImpl.java", "web/action/" + c + "Action-validation.xml" };
			for (String file : files)
			{
				String text = read(out, "src/com/acme/" + file);
				// XML files are only checked for being well-formed.
				if (file.endsWith(".xml"))
					ConfigRenderersTest.parse(text);
				else
					assertTrue(file, text.startsWith("package com.acme." + file.substring(0, file.lastIndexOf('/')).replace('/', '.') + ";"));
				// each import of the project's own classes names a generated class
				Matcher imports = Pattern.compile("import com\\.acme\\.(dao|service)\\.(\\S+);").matcher(text);
				while (imports.find())
					assertTrue(imports.group(), new File(out, "src/com/acme/" + imports.group(1) + "/" + imports.group(2) + ".java").isFile());
			}
			// The leading newline makes every key, including the first line's, match only at the
			// start of a line, so "customer.name" cannot match inside "x.customer.name=".
			String messages = "\n" + read(out, "WEB-INF/classes/messages.properties");
			for (String page : new String[] { "jsp/" + lower + "List.jsp", "jsp/" + lower + "Form.jsp" })
			{
				// Keys starting with "common." are excluded by the negative lookahead.
				Matcher keys = Pattern.compile("<fmt:message key=\"(?!common\\.)([^\"]+)\"").matcher(read(out, page));
				while (keys.find())
					assertTrue(page + " " + keys.group(1), messages.contains("\n" + keys.group(1) + "="));
			}
			assertTrue(read(out, "jsp/" + lower + "List.jsp").contains("copy" + c + ".html"));
		}

		String[] shared = { "WEB-INF/action-servlet.xml", "WEB-INF/applicationContext.xml", "WEB-INF/applicationContext-hibernate.xml",
				"WEB-INF/tiles-config.xml", "WEB-INF/classes/xwork.xml" };
		String[] roots = { "beans", "beans", "beans", "tiles-definitions", "xwork" };
		for (int i = 0; i < shared.length; i++)
		{
			String text = read(out, shared[i]);
			ConfigRenderersTest.parse(text);
			// Both classes were written into each shared file, yet the root element must open only
			// once.
			assertEquals(shared[i], 1, Mappings.count(text, "<" + roots[i] + ">"));
			assertTrue(shared[i], text.endsWith("</" + roots[i] + ">\n"));
			assertTrue(shared[i], text.contains("customer") && text.contains("group"));
			// each bean class of the project's own names a generated class
			Matcher beans = Pattern.compile("class=\"com\\.acme\\.((?:dao|service)\\S*)\"").matcher(text);
			while (beans.find())
				assertTrue(beans.group(), new File(out, "src/com/acme/" + beans.group(1).replace('.', '/') + ".java").isFile());
		}
		// Only Customer has createdDate, and its common key must appear exactly once.
		assertEquals(1, Mappings.count(read(out, "WEB-INF/classes/messages.properties"), "common.createdDate="));
		assertTrue(read(out, "WEB-INF/applicationContext-hibernate.xml").contains(
				"<value>Common.hbm.xml</value>\n                <value>Shop.hbm.xml</value>\n            </list>"));
	}

	@Test
	public void aConfigurationNamesTheRenderersSuffixesAndExtensions() throws Exception
	{
		File config = folder.newFile("codegen.xml");
		// The JSP entry has no suffix; the test renderer's extra greeting attribute must arrive in
		// its properties.
		Files.write(config.toPath(), ("<codegen><renderer class=\"org.hibernate.tool.hbm2java.JspListRenderer\" extension=\"jsp\"/>"
				+ "<renderer class=\"" + SettingsRenderer.class.getName() + "\" suffix=\"Settings\" extension=\"txt\" greeting=\"hello\"/>"
				+ "</codegen>").getBytes(StandardCharsets.UTF_8));
		File out = folder.newFolder("out");
		// Options may come after the mapping file, since arguments are scanned in a single pass.
		CodeGenerator.generate(new String[] { mappingFile().getPath(), "--config", config.getPath(), "--output", out.getPath() });
		assertFalse(read(out, "jsp/customerList.jsp").contains("copyCustomer"));
		assertEquals("com.acme.model CustomerSettings hello\n", read(out, "src/com/acme/model/CustomerSettings.txt"));
		assertEquals("com.acme.model GroupSettings hello\n", read(out, "src/com/acme/model/GroupSettings.txt"));
		// Without any shared-file renderer in the configuration, no WEB-INF folder is created.
		assertFalse(new File(out, "WEB-INF").exists());
	}

	/** A user's own renderer, named by a configuration. */
	public static class SettingsRenderer extends AbstractRenderer
	{
		public void render(String savedToPackage, String savedToClass, ClassMapping classMapping, java.util.Map class2classmap,
				java.io.PrintWriter writer)
		{
			// savedToClass already includes the suffix, so Customer prints CustomerSettings.
			writer.println(savedToPackage + " " + savedToClass + " " + properties.getProperty("greeting"));
		}

		public String getSaveToPackage(ClassMapping classMapping)
		{
			return "com.acme.model";
		}
	}

	/**
	 * Returns the message of the exception that generate throws, and fails the test if generate
	 * returns normally.
	 */
	private static String failure(String... args)
	{
		try
		{
			CodeGenerator.generate(args);
		}
		catch (Exception e)
		{
			return e.getMessage();
		}
		throw new AssertionError("no failure");
	}

	@Test
	public void stopsWithAMessageWhenAMappingFileIsMissingOrNoneIsGiven() throws Exception
	{
		String missing = new File(folder.getRoot(), "Missing.hbm.xml").getPath();
		assertTrue(failure("--output", folder.getRoot().getPath()).startsWith("no mapping file given; usage:"));
		// The first file is valid and the second is missing; the message must name the missing
		// path.
		assertTrue(failure(mappingFile().getPath(), missing).startsWith("cannot read mapping file " + missing + ":"));
		// Both failures happen before rendering, so no src folder appears.
		assertFalse(new File(folder.getRoot(), "src").exists());
	}
}
