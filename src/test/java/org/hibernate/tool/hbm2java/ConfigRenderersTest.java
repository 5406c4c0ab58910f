/*
 * Tests individual renderers called directly through Mappings.render rather than through the
 * command line. Each test checks the XML or properties text a renderer writes for mappings built
 * from snippets. A @Before method resets the shared renderers' static counters before each test,
 * and parse checks that the output is well-formed. The expected identifiers show that
 * Mappings.read("") yields a class named Customer in com.acme.
 */
package org.hibernate.tool.hbm2java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;

public class ConfigRenderersTest
{
	@Before
	public void firstRunOfTheJvm()
	{
		// These counters are static and survive between tests in the JVM; zeroing them makes the
		// first render in each test write the header again.
		ConfigActionServletRenderer.count = 0;
		ConfigApplicationContextRenderer.count = 0;
		ConfigApplicationContextHibernateRenderer.count = 0;
		ConfigTilesRenderer.count = 0;
		ConfigXworkRenderer.count = 0;
	}

	/**
	 * Throws on malformed XML; the external DTD is not loaded and nothing is validated.
	 */
	static void parse(String xml) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/** name:type of each validator written, in order. */
	private static String validators(ClassMapping classMapping) throws Exception
	{
		String out = Mappings.render(new ConfigValidatorRenderer(), classMapping, "Action-validation");
		parse(out);
		// Captures each field element's name and only the first validator that follows it, so a
		// field with two validators must appear as two field elements to show up twice.
		Matcher m = Pattern.compile("<field name=\"([^\"]+)\">\\s*<field-validator type=\"([^\"]+)\"").matcher(out);
		String found = "";
		while (m.find())
			found += m.group(1) + ":" + m.group(2) + " ";
		return found;
	}

	@Test
	public void validatorsByNullabilityAndType() throws Exception
	{
		ClassMapping customer = Mappings.read(
				"<property name=\"name\" type=\"string\" not-null=\"true\"/>"
				+ "<property name=\"age\" type=\"integer\" not-null=\"true\"/>"
				+ "<property name=\"score\" type=\"short\"/>"
				+ "<property name=\"born\" type=\"date\" not-null=\"true\"/>"
				+ "<property name=\"note\" type=\"string\"/>"
				+ "<many-to-one name=\"category\" class=\"Category\" not-null=\"true\"/>"
				+ "<property name=\"createdBy\" type=\"string\" not-null=\"true\"/>"
				+ "<property name=\"year\" type=\"integer\" not-null=\"true\"/>"
				+ "<property name=\"yearType\" type=\"string\" not-null=\"true\"/>"
				+ "<property name=\"visits\" type=\"long\" not-null=\"true\"/>"
				+ "<property name=\"grade\" type=\"character\" not-null=\"true\"/>");
		assertEquals("com.acme.web.action", new ConfigValidatorRenderer().getSaveToPackage(customer));
		// A non-null string or character gives requiredstring. A non-null integer or long gives
		// required plus int, while the nullable short gets only int. A non-null many-to-one gives
		// required on its Id. born is listed without the customer prefix. note, createdBy, year
		// and yearType produce no entries.
		assertEquals("customer.name:requiredstring customer.age:required customer.age:int customer.score:int "
				+ "born:requiredstring customer.categoryId:required customer.visits:required customer.visits:int "
				+ "customer.grade:requiredstring ", validators(customer));
	}

	@Test
	public void validatorsOfAClassUnderAnInterfaceTakeInTheInheritedFieldsOnce() throws Exception
	{
		List<ClassMapping> mappings = Mappings.readAll(
				"<class name=\"Party\"><meta attribute=\"interface\">true</meta><id name=\"id\" type=\"long\"/>"
				+ "<property name=\"name\" type=\"string\" not-null=\"true\"/>"
				+ "<subclass name=\"Person\"><property name=\"age\" type=\"integer\"/></subclass></class>");
		// Party's own name appears with the party prefix. Person gets the inherited name exactly
		// once, before its own age, both with the person prefix.
		assertEquals("party.name:requiredstring ", validators(mappings.get(0)));
		assertEquals("person.name:requiredstring person.age:int ", validators(mappings.get(1)));
	}

	@Test
	public void actionServletBean() throws Exception
	{
		String out = Mappings.render(new ConfigActionServletRenderer(), Mappings.read(""), "");
		assertTrue(out.contains("    <bean id=\"customerAction\" class=\"com.acme.web.action.CustomerAction\" singleton=\"false\">\n"
				+ "        <property name=\"genericManager\" ref=\"customerManager\"/>"));
	}

	@Test
	public void applicationContextManagerBean() throws Exception
	{
		String out = Mappings.render(new ConfigApplicationContextRenderer(), Mappings.read(""), "");
		assertTrue(out.contains("    <bean id=\"customerManager\" parent=\"txProxyTemplate\">\n        <property name=\"target\">\n"
				+ "            <bean class=\"com.acme.service.impl.CustomerManagerImpl\">\n"
				+ "                <property name=\"genericDAO\" ref=\"customerDAO\"/>"));
	}

	@Test
	public void applicationContextHibernateDaoBean() throws Exception
	{
		String out = Mappings.render(new ConfigApplicationContextHibernateRenderer(), Mappings.read(""), "");
		// The Hibernate context file carries the dataSource bean besides each class's DAO bean.
		assertTrue(out.contains("<bean id=\"dataSource\""));
		assertTrue(out.contains("    <bean id=\"customerDAO\" class=\"com.acme.dao.hibernate.CustomerDAOHibernate\">"));
	}

	@Test
	public void tilesDefinitions() throws Exception
	{
		String out = Mappings.render(new ConfigTilesRenderer(), Mappings.read(""), "");
		assertTrue(out.contains("    <definition name=\"customerList\" extends=\"default\">\n"
				+ "        <put name=\"content\" value=\"/customerList.jsp\"/>"));
		assertTrue(out.contains("    <definition name=\"customerForm\" extends=\"default\">"));
	}

	@Test
	public void xworkActions() throws Exception
	{
		String out = Mappings.render(new ConfigXworkRenderer(), Mappings.read(""), "");
		for (String action : new String[] { "customerList\" class=\"customerAction\" method=\"list\"",
				"editCustomer\" class=\"customerAction\" method=\"edit\"", "copyCustomer\" class=\"customerAction\" method=\"copy\"",
				"saveCustomer\" class=\"customerAction\">", "saveCustomerWithValidation\" class=\"customerAction\" method=\"save\"" })
			assertTrue(action, out.contains("<action name=\"" + action));
	}

	@Test
	public void sharedFilesHoldTheHeaderOnce() throws Exception
	{
		// Two classes are rendered into one writer to check that the header and the closing text
		// are not repeated.
		List<ClassMapping> mappings = Mappings.readAll("<class name=\"Customer\"/><class name=\"Order\"/>");
		AbstractRenderer[] renderers = { new ConfigActionServletRenderer(), new ConfigApplicationContextRenderer(),
				new ConfigApplicationContextHibernateRenderer(), new ConfigTilesRenderer(), new ConfigXworkRenderer() };
		String[] headers = { "<beans>", "<beans>", "<beans>", "<tiles-definitions>", "<xwork>" };
		// The xwork file closes its package element before the root.
		String[] ends = { "</beans>", "</beans>", "</beans>", "</tiles-definitions>", "</package>\n</xwork>" };
		for (int i = 0; i < renderers.length; i++)
		{
			StringWriter out = new StringWriter();
			PrintWriter writer = new PrintWriter(out);
			for (ClassMapping classMapping : mappings)
				renderers[i].render("", "", classMapping, new HashMap(), writer);
			renderers[i].finish();
			// Calling finish a second time must add nothing, as the single closing text asserted
			// below shows.
			renderers[i].finish();
			writer.flush();
			String text = out.toString();
			parse(text);
			assertEquals(text, 1, Mappings.count(text, headers[i]));
			assertTrue(text, text.endsWith(ends[i] + "\n") && Mappings.count(text, ends[i]) == 1);
			assertTrue(text.contains("customer") && text.contains("order"));
		}
	}

	@Test
	public void messageKeys() throws Exception
	{
		ClassMapping customer = Mappings.read("<property name=\"name\" type=\"string\"/>"
				+ "<property name=\"createdDate\" type=\"date\"/>"
				+ "<many-to-one name=\"photo\" class=\"com.common.model.UploadedFile\"/>");
		// Keys come in this order: list and form titles, menu entries, then fields. A common field
		// is written under "common.", and an uploaded-file field gets its two upload keys before
		// its own key.
		assertEquals("customer.list=Customer List\ncustomer.form=Customer Form\n"
				+ "menu.customerList=Customer List\nmenu.customerForm=Customer Form\n"
				+ "customer.name=name\ncommon.createdDate=createdDate\n"
				+ "customer.uploadPhoto.dir={0}/upload/customer\ncustomer.uploadPhoto.relativeUrl=upload/customer\n"
				+ "customer.photo=photo\n", Mappings.render(new MessageRenderer(), customer, ""));
	}
}
