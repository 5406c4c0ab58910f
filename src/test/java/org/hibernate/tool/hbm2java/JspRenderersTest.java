/*
 * Checks the JSP pages produced by the list, list-with-copy and form renderers. Mapping fragments
 * are chosen to drive one choice each: column keys, widget per type or widget meta, text size per
 * length, multi-select and upload handling, and the school-year meta. The find helper turns all
 * regex matches into one ordered, space-separated string. That lets one assertEquals check both
 * which elements appear and their order.
 */
package org.hibernate.tool.hbm2java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class JspRenderersTest
{
	/**
	 * Class-level meta that switches on the combined school-year handling. The tests compare it
	 * against an empty meta of the same name.
	 */
	private static final String SCHOOL_YEAR = "<meta attribute=\"schoolYear\">com.x.SCHOOL_YEAR</meta>";

	/**
	 * Appends group 1 of each match followed by a space. With matches "a" and "b" the result is "a
	 * b ", and with no match it is "". The regex therefore needs at least one capturing group.
	 */
	private static String find(String regex, String text)
	{
		Matcher m = Pattern.compile(regex).matcher(text);
		String found = "";
		while (m.find())
			found += m.group(1) + " ";
		return found;
	}

	private static String columns(Renderer renderer, ClassMapping classMapping) throws Exception
	{
		// Captures from property= through titleKey= of each display:column. It then strips the
		// sortable and style attributes, so only property and titleKey pairs are compared.
		return find("<display:column (property=\"[^\"]+\"[^>]*titleKey=\"[^\"]+\")", Mappings.render(renderer, classMapping, ""))
				.replace(" sortable=\"true\"", "").replace(" style=\"text-align:left\"", "");
	}

	@Test
	public void listPageColumns() throws Exception
	{
		// Covers a string, a date, an integer, a plain many-to-one, one whose widget is none, and
		// createdBy.
		ClassMapping customer = Mappings.read("<property name=\"name\" type=\"string\"/>"
				+ "<property name=\"born\" type=\"date\"/><property name=\"age\" type=\"integer\"/>"
				+ "<many-to-one name=\"category\" class=\"Category\"/>"
				+ "<many-to-one name=\"region\" class=\"Region\"><meta attribute=\"widget\">none</meta></many-to-one>"
				+ "<property name=\"createdBy\" type=\"string\"/>");
		assertEquals("customerList", new JspListRenderer().getSaveToClassName(customer));
		// The id column comes first with a common key. The many-to-one is shown through its
		// caption_ property, region is dropped because its widget is none, and createdBy takes a
		// common key, not a customer one.
		assertEquals("property=\"id\" titleKey=\"common.id\" property=\"name\" titleKey=\"customer.name\" "
				+ "property=\"born\" titleKey=\"customer.born\" property=\"age\" titleKey=\"customer.age\" "
				+ "property=\"category.caption_\" titleKey=\"customer.category\" property=\"createdBy\" titleKey=\"common.createdBy\" ",
				columns(new JspListRenderer(), customer));
		String out = Mappings.render(new JspListRenderer(), customer, "");
		// Date columns get a year/month/day format pattern.
		assertTrue(out.contains("format=\"{0,date,yyyy/MM/dd}\""));
		assertTrue(out.contains("<fmt:message key=\"customer.list\"/>"));
		assertTrue(out.contains("<form name=\"form1\" action=\"saveCustomer.html\">"));
		// The plain list page has no copy action.
		assertFalse(out.contains("copyCustomer"));
	}

	@Test
	public void listPagesCombineTheSchoolYearColumns() throws Exception
	{
		ClassMapping customer = Mappings.readAll("<class name=\"Customer\">" + SCHOOL_YEAR + "<id name=\"id\" type=\"long\"/>"
				+ "<property name=\"year\" type=\"integer\"/><property name=\"yearType\" type=\"string\"/></class>").get(0);
		// Both list renderers must handle the school-year meta the same way.
		for (Renderer renderer : new Renderer[] { new JspListRenderer(), new JspListWithCopyRenderer() })
		{
			// The year column is listed before id under a common key, and yearType gets no column
			// of its own.
			assertEquals("property=\"year\" titleKey=\"common.school.year\" property=\"id\" titleKey=\"common.id\" ", columns(renderer, customer));
			assertTrue(Mappings.render(renderer, customer, "").contains("decorator=\"com.common.web.displaytag.SchoolYearTypeDecorator\""));
		}
		// an empty schoolYear writes no combined columns, so year and yearType are listed as fields
		ClassMapping plain = Mappings.readAll("<class name=\"Customer\"><meta attribute=\"schoolYear\"></meta><id name=\"id\" type=\"long\"/>"
				+ "<property name=\"year\" type=\"integer\"/><property name=\"yearType\" type=\"string\"/></class>").get(0);
		assertEquals("property=\"id\" titleKey=\"common.id\" property=\"year\" titleKey=\"customer.year\" "
				+ "property=\"yearType\" titleKey=\"customer.yearType\" ", columns(new JspListWithCopyRenderer(), plain));
	}

	@Test
	public void listPageWithCopy() throws Exception
	{
		ClassMapping customer = Mappings.read("<property name=\"name\" type=\"string\"/>");
		String out = Mappings.render(new JspListWithCopyRenderer(), customer, "");
		assertEquals("customerList", new JspListWithCopyRenderer().getSaveToClassName(customer));
		assertEquals("property=\"id\" titleKey=\"common.id\" property=\"name\" titleKey=\"customer.name\" ",
				columns(new JspListWithCopyRenderer(), customer));
		// The copy call appears twice and passes the list size, the selected-id field and the copy
		// page.
		assertEquals(2, Mappings.count(out, "myCheckSubmitCopy('form1', <ww:property value=\"customerList.size()\"/>, 'selectedCustomerId', 'copyCustomer.html'"));
		// Each row carries its id as the value of the selectedCustomerId input.
		assertTrue(out.contains("name=\"selectedCustomerId\" value=\"<c:out value=\"${row.id}\"/>\">"));
	}

	@Test
	public void formPageWidgetsByType() throws Exception
	{
		// Mixes plain types, widget metas on properties and on a many-to-one, a required field, a
		// one-to-many set and the created fields.
		ClassMapping customer = Mappings.read("<property name=\"name\" type=\"string\" length=\"40\" not-null=\"true\"/>"
				+ "<property name=\"age\" type=\"integer\"/>"
				+ "<property name=\"rank\" type=\"long\"><meta attribute=\"widget\">select-one</meta></property>"
				+ "<property name=\"level\" type=\"integer\"><meta attribute=\"widget\">radio</meta></property>"
				+ "<property name=\"born\" type=\"date\"/><property name=\"vip\" type=\"boolean\"/>"
				+ "<many-to-one name=\"category\" class=\"Category\" not-null=\"true\"/>"
				+ "<many-to-one name=\"region\" class=\"Region\"><meta attribute=\"widget\">radio</meta></many-to-one>"
				+ "<set name=\"orders\"><key column=\"C\"/><one-to-many class=\"Order\"/></set>"
				+ "<property name=\"createdBy\" type=\"string\"/><property name=\"createdDate\" type=\"date\"/>");
		String out = Mappings.render(new JspFormRenderer(), customer, "");
		assertEquals("customerForm", new JspFormRenderer().getSaveToClassName(customer));
		assertTrue(out.contains("<ww:form name=\"customerForm\" action=\"saveCustomer\" method=\"POST\">"));
		// Expected widgets: string and integer become text fields; the select-one and radio metas
		// are honoured; the date picker is named born, not customer.born; the boolean becomes a
		// checkbox. Many-to-ones bind to their Id property, the set becomes a checkbox list on
		// ordersIds, and the created fields get no input.
		assertEquals("ww:textfield name=\"customer.name\" ww:textfield name=\"customer.age\" ww:select name=\"customer.rank\" "
				+ "ww:radio name=\"customer.level\" ww:datepicker cssClass=\"cInputTextFieldShort\" name=\"born\" "
				+ "ww:checkbox name=\"customer.vip\" ww:select name=\"customer.categoryId\" ww:radio name=\"customer.regionId\" "
				+ "ww:checkboxlist name=\"ordersIds\" ",
				find("<(ww:(?:textfield|select|radio|datepicker|checkbox|checkboxlist) (?:cssClass=\"[^\"]+\" )?name=\"[^\"]+\")", out));
		// Label keys, skipping button keys through the negative lookahead. createdBy has no label
		// while createdDate shows one under a common key.
		assertEquals("customer.form customer.name customer.age customer.rank customer.level customer.born customer.vip "
				+ "customer.category customer.region customer.orders common.createdDate ",
				find("<fmt:message key=\"((?!common\\.(?:back|save|reset|confirmDelete|delete))[^\"]+)\"", out));
		// required marks and error spans: name and category are required; the number text field always has its span
		assertEquals(2, Mappings.count(out, "<span class=\"cRequired\">*</span>"));
		// Error message calls appear in field order: name, then age, then categoryId.
		assertEquals("customer.name customer.age customer.categoryId ", find("showHtmlErrorMessage\\('([^']+)'\\)", out));
		// createdDate is displayed as a read-only label.
		assertTrue(out.contains("<span class=\"cLabel\"><ww:property value=\"customer.createdDate\" /></span>"));
		// Without multi-selects or an upload, the form has neither an onsubmit handler nor an
		// enctype; compare formPageMultiSelectsAndUpload.
		assertFalse(out.contains("onsubmit") || out.contains("enctype"));
	}

	@Test
	public void formPageStringWidgetsByLength() throws Exception
	{
		// Lengths around the size thresholds. Fields are named s0 to s6 in the same order.
		String[] lengths = { "0", "30", "50", "100", "200", "500", "501" };
		String body = "";
		for (int i = 0; i < lengths.length; i++)
			body += "<property name=\"s" + i + "\" type=\"string\" length=\"" + lengths[i] + "\"/>";
		String out = Mappings.render(new JspFormRenderer(), Mappings.read(body), "");
		// Lengths 0 and 50 give the normal text field, 30 the short one and 100 the long one, each
		// with its maxlength. Lengths 200, 500 and 501 give a text area of 45 columns with 4, 8
		// and 12 rows, and no maxlength.
		assertEquals("maxlength=\"0\" cssClass=\"cInputTextField\" maxlength=\"30\" cssClass=\"cInputTextFieldShort\" "
				+ "maxlength=\"50\" cssClass=\"cInputTextField\" maxlength=\"100\" cssClass=\"cInputTextFieldLong\" "
				+ "cssClass=\"cInputTextArea\" cols=\"45\" rows=\"4\" cssClass=\"cInputTextArea\" cols=\"45\" rows=\"8\" "
				+ "cssClass=\"cInputTextArea\" cols=\"45\" rows=\"12\" ",
				find("((?:maxlength=\"\\d+\" )?cssClass=\"[^\"]+\"(?: cols=\"45\" rows=\"\\d+\")?) />", out));
	}

	@Test
	public void formPageMultiSelectsAndUpload() throws Exception
	{
		// Covers a two-list set, a select-many bag, and a many-to-one to the uploaded-file class.
		ClassMapping customer = Mappings.read(
				"<set name=\"orders\"><meta attribute=\"widget\">two-list</meta><key column=\"C\"/><one-to-many class=\"Order\"/></set>"
				+ "<bag name=\"rooms\"><meta attribute=\"widget\">select-many</meta><key column=\"C\"/><many-to-many class=\"Room\"/></bag>"
				+ "<many-to-one name=\"photo\" class=\"com.common.model.UploadedFile\"/>");
		String out = Mappings.render(new JspFormRenderer(), customer, "");
		// An upload or multi-select turns the form multipart and adds the onsubmit hook.
		assertTrue(out.contains("method=\"POST\" enctype=\"multipart/form-data\" onsubmit=\"onSubmit()\">"));
		assertTrue(out.contains("<ww:select name=\"ordersIds\" id=\"selectedOrders\""));
		assertTrue(out.contains("onclick=\"moveOne(allOrders, selectedOrders);\""));
		// The select-many field is filled from a popup query page for the target class.
		assertTrue(out.contains("myInsertFromNewWindow('queryRoomListTop.html', 'roomsIds');"));
		// Before submit, every option of each multi-select is selected, in field order, so all
		// chosen ids are posted.
		assertTrue(out.contains("function onSubmit() {\n    mySelectAll(document.customerForm.ordersIds);\n"
				+ "    mySelectAll(document.customerForm.roomsIds);\n\n    return true;\n}"));
		assertTrue(out.contains("<fmt:message key=\"customer.uploadPhoto.relativeUrl\"/>"));
		// The file input named after the photo field appears twice.
		assertEquals(2, Mappings.count(out, "name=\"filePhoto\""));
		assertTrue(out.contains("<ww:hidden name=\"customer.photoId\" value=\"${customer.photo.id}\"/>"));
	}

	@Test
	public void formPageShowsTheSchoolYearOnce() throws Exception
	{
		ClassMapping customer = Mappings.readAll("<class name=\"Customer\">" + SCHOOL_YEAR + "<id name=\"id\" type=\"long\"/>"
				+ "<property name=\"year\" type=\"integer\"/><property name=\"yearType\" type=\"string\"/></class>").get(0);
		String out = Mappings.render(new JspFormRenderer(), customer, "");
		// With the meta set, year is rendered once, as a view-only field of at most 4 characters,
		// and yearType gets no field.
		assertEquals(1, Mappings.count(out, "name=\"customer.year\""));
		assertTrue(out.contains("<ww:textfield viewonly=\"true\" name=\"customer.year\" value=\"%{customer.year}\" maxlength=\"4\""));
		assertFalse(out.contains("yearType\""));
	}
}
