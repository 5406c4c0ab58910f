/*
 * Generates the JSP list page for one mapped class and prints it to the main writer. The page has
 * a title row, a toolbar with New and Copy buttons, a display:table with a checkbox column, one
 * column per mapped field and an Edit/Delete or View column, a second copy of the toolbar, and a
 * hidden form1 used by the delete and copy scripts. render sets clsName and objName before it
 * calls doFields, and doFields reads objName for its title keys, so that order must be kept. The
 * whole page is built in a StringWriter and written to the main writer with a single print at the
 * end.
 */
package org.hibernate.tool.hbm2java;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Renders the list JSP page of the selected class, with new, copy, edit and
 * delete actions.
 */
public class JspListWithCopyRenderer extends AbstractRenderer
{
	// Edit field types
	protected static final int ORDINARY = 0;

	protected static final int BOUND = 1;

	protected static final int CONSTRAINT = 3;

	private static Log log = LogFactory.getLog(JspListWithCopyRenderer.class);

	JavaTool javaTool = new JavaTool();

	/**
	 * Set at the start of each render and read by doFields. For example, if the base save-to name
	 * is "OrderItem", clsName is "OrderItem" and objName is "orderItem".
	 */
	private String objName;
	private String clsName;

	/**
	 * Static map from primitive type names to wrapper class simple names. Every constructor call
	 * puts the same eight keys again, so the map always holds exactly eight entries.
	 */
	static Map primitiveToObject = new HashMap();

	public JspListWithCopyRenderer()
	{
		primitiveToObject.put("char", "Character");
		primitiveToObject.put("byte", "Byte");
		primitiveToObject.put("short", "Short");
		primitiveToObject.put("int", "Integer");
		primitiveToObject.put("long", "Long");
		primitiveToObject.put("boolean", "Boolean");
		primitiveToObject.put("float", "Float");
		primitiveToObject.put("double", "Double");
	}

	/**
	 * An empty package name, paired with the "jsp" root folder from getRootFolder.
	 */
	public String getSaveToPackage(ClassMapping classMapping)
	{
		return "";
	}

	public String getRootFolder()
	{
		return "jsp";
	}

	/**
	 * Writes the list page of the selected class.
	 */
	public void render(String savedToPackage, String savedToClass, ClassMapping classMapping,
			Map class2classmap, PrintWriter mainwriter) throws Exception
	{

		// Because the page is buffered here, nothing reaches mainwriter until the print at the end
		// of render. An exception thrown partway through therefore leaves the main writer
		// untouched.
		StringWriter strWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(strWriter);

		// Calls super.getSaveToClassName on purpose, because this class's override returns the
		// "...List" JSP name. With the base name, the generated links point to pages such as
		// editOrderItem.html rather than editorderItemList.html.
		clsName = super.getSaveToClassName(classMapping);
		objName = MyStringHelper.firstCharToLowerCase(clsName);

		writer.println("<%@ include file=\"/common/taglibs.jsp\"%>");
		writer.println();

		writer.println("<table border=\"0\" cellspacing=\"1\" class=\"cContentTable\">");
		writer.println("      <tr>");
		writer.println("        <td class=\"cContentTitle\" ><fmt:message key=\"" + objName + ".list\"/></td>");
		writer.println("      </tr>");
		writer.println("      <tr class=\"cActionButtonLine\">");
		writer.println("        <td>");
		// When recordEditable is true, the New and Copy buttons are enabled and the open-period
		// message is shown if present. Otherwise only a disabled New button is shown, with the
		// openPeriodExceed note.
		writer.println("        <ww:if test=\"recordEditable == true\">");
		writer.println("            <button onclick=\"location.href='edit" + super.getSaveToClassName(classMapping) + ".html'\" class=\"cButton\"><fmt:message key=\"common.new\"/></button>");
		writer.println("            <ww:if test=\"functionOpenPeriodMessage != null\">");
		writer.println("                <span class=\"cLabel2\">(<fmt:message key=\"common.function.openPeriod\"/>: <ww:property value=\"functionOpenPeriodMessage\"/>)</span>");
		writer.println("            </ww:if>");
		// Arguments to myCheckSubmitCopy, in order: the form name (which must match form1 below),
		// the list size, the checkbox name shared by every row, the copy action page, and the two
		// messages for selecting none or more than one.
		writer.println("            &nbsp;&nbsp;&nbsp;&nbsp;<button onclick=\"myCheckSubmitCopy('form1', <ww:property value=\"" + objName + "List.size()\"/>, 'selected" + clsName + "Id', 'copy" + clsName + ".html', '<fmt:message key=\"common.mustSelectOne\"/>', '<fmt:message key=\"common.mustSelectOnlyOne\"/>')\" class=\"cButton\"><fmt:message key=\"common.copy\"/></button>");
		writer.println("        </ww:if>");
		writer.println("        <ww:else>");
		writer.println("            <button onclick=\"location.href='edit" + super.getSaveToClassName(classMapping) + ".html'\" DISABLED class=\"cButton\"><fmt:message key=\"common.new\"/></button><span class=\"cLabel2\">(<fmt:message key=\"common.function.openPeriodExceed\"/> )</span>");
		writer.println("        </ww:else>");
		writer.println("        </td>");
		writer.println("      </tr>");

		writer.println("      <tr>");
		writer.println("        <td>");
		// count is reset to 0 before the table and incremented at the end of each row body, so
		// each checkbox gets a distinct id. For example, the third row on a page gets
		// selectedOrderItemId_2.
		writer.println("<c:set var=\"count\" value=\"0\" />");
		writer.println("<display:table name=\"" + objName + "List\" class=\"list\" cellspacing=\"1\" requestURI=\"\" id=\"row\" export=\"false\" pagesize=\"${GLOBAL_pagesize}\" sort=\"list\">");
		writer.println("    <display:setProperty name=\"paging.banner.placement\" value=\"bottom\" />");
		writer.println("    <display:column titleKey=\"common.select\">");
		writer.println("        <input type=\"checkbox\" id=\"selected" + clsName + "Id_<c:out value=\"${count}\"/>\" name=\"selected" + clsName + "Id\" value=\"<c:out value=\"${row.id}\"/>\">");
		writer.println("    </display:column>");
	
		// The field columns go between the checkbox column and the action column. The imports
		// argument is passed as null because doFields does not use it.
		doFields(classMapping.getFields(), null, class2classmap, writer, classMapping);

		writer.println("    <display:column titleKey=\"common.action\">");
		writer.println("        <ww:if test=\"recordEditable == true\">");
		writer.println("            <a href=\"edit" + clsName + ".html?" + objName + ".id=<c:out value=\"${row.id}\"/>\"><fmt:message key=\"common.edit\"/></a>&nbsp;&nbsp;");
		// The delete link passes myConfirm the row's caption_ (shown between the two confirmation
		// messages), the form name form1, the id input name objName.id, and the row id. These
		// names must match the hidden inputs of form1 below.
		writer.println("            <a href=\"#\" onClick=\"javascript:return myConfirm('<fmt:message key=\"common.confirmDelete1\"/><c:out value=\"${row.caption_}\" /><fmt:message key=\"common.confirmDelete2\"/>', 'form1', '" + objName + ".id', '${row.id}')\"><fmt:message key=\"common.delete\"/></a>");
		writer.println("        </ww:if>");
		writer.println("        <ww:else>");
		writer.println("           <a href=\"edit" + clsName + ".html?" + objName + ".id=<c:out value=\"${row.id}\"/>\"><fmt:message key=\"common.view\"/></a>&nbsp;&nbsp;");
		writer.println("        </ww:else>");
		writer.println("    </display:column>");

		writer.println("    <c:set var=\"count\" value=\"${count+1}\" />");
		writer.println("</display:table>");

		writer.println("        </td>");
		writer.println("    </tr>");
		
		// The bottom toolbar repeats the top toolbar exactly, so a change to one should be made to
		// both.
		writer.println("      <tr class=\"cActionButtonLine\">");
		writer.println("        <td>");
		writer.println("        <ww:if test=\"recordEditable == true\">");
		writer.println("            <button onclick=\"location.href='edit" + super.getSaveToClassName(classMapping) + ".html'\" class=\"cButton\"><fmt:message key=\"common.new\"/></button>");
		writer.println("            <ww:if test=\"functionOpenPeriodMessage != null\">");
		writer.println("                <span class=\"cLabel2\">(<fmt:message key=\"common.function.openPeriod\"/>: <ww:property value=\"functionOpenPeriodMessage\"/>)</span>");
		writer.println("            </ww:if>");
		writer.println("            &nbsp;&nbsp;&nbsp;&nbsp;<button onclick=\"myCheckSubmitCopy('form1', <ww:property value=\"" + objName + "List.size()\"/>, 'selected" + clsName + "Id', 'copy" + clsName + ".html', '<fmt:message key=\"common.mustSelectOne\"/>', '<fmt:message key=\"common.mustSelectOnlyOne\"/>')\" class=\"cButton\"><fmt:message key=\"common.copy\"/></button>");
		writer.println("        </ww:if>");
		writer.println("        <ww:else>");
		writer.println("            <button onclick=\"location.href='edit" + super.getSaveToClassName(classMapping) + ".html'\" DISABLED class=\"cButton\"><fmt:message key=\"common.new\"/></button><span class=\"cLabel2\">(<fmt:message key=\"common.function.openPeriodExceed\"/> )</span>");
		writer.println("        </ww:else>");
		writer.println("        </td>");
		writer.println("      </tr>");
		
		writer.println("</table>");

		// form1 posts to the save action with delete=yes. Its id input starts empty, and the
		// scripts named in the links and buttons above refer to this form by the name form1.
		writer.println("<form name=\"form1\" action=\"save" + super.getSaveToClassName(classMapping) + ".html\">");
		writer.println("    <input type=\"hidden\" name=\"delete\" value=\"yes\">");
		writer.println("    <input type=\"hidden\" name=\"" + objName + ".id\" value=\"\">");
		writer.println("    <select name=\"selected" + clsName + "Ids\""
				+ " multiple=\"true\" style=\"display:none\"></select>");
		writer.println("</form>");

		mainwriter.print(strWriter.toString());
	}

	private String getSaveActionName(ClassMapping classMapping)
	{
		return "save" + super.getSaveToClassName(classMapping);
	}

	private String getFormName(ClassMapping classMapping)
	{
		return MyStringHelper.firstCharToLowerCase(super.getSaveToClassName(classMapping)) + "List";
	}

	/**
	 * For example, a base name of "OrderItem" gives "orderItemList".
	 */
	private String getJspName(ClassMapping classMapping)
	{
		return MyStringHelper.firstCharToLowerCase(super.getSaveToClassName(classMapping)) + "List";
	}

	/**
	 * Used as the saved file name, so the page is written as, for example, orderItemList.
	 */
	public String getSaveToClassName(ClassMapping classMapping)
	{
		return getJspName(classMapping);
	}

	private String getProperty(String key, String defaultValue)
	{
		return properties.getProperty(key, defaultValue);
	}

	private void doFields(List fieldList, Set imports, Map class2classmap, PrintWriter writer, ClassMapping classMapping)
	{
		// If the class has a non-empty schoolYear meta value, one year column and one yearType
		// column are emitted first. The title key is taken from the text after the last dot,
		// lowercased, with underscores turned into dots. For example, "a.SCHOOL_YEAR" gives
		// titleKey common.school.year. With no dot, lastIndexOf returns -1 and the whole value is
		// used.
		String sy = classMapping.getMetaAsString("schoolYear");
		if (sy != null && sy.length() > 0) {
			int idx = sy.lastIndexOf(".");
			String ss = sy.substring(idx + 1).toLowerCase().replace('_', '.');
			writer.println("    <display:column property=\"year\" sortable=\"true\" titleKey=\"common." + ss + "\" />");
			writer.println("    <display:column property=\"yearType\" title=\"\" decorator=\"com.common.web.displaytag.SchoolYearTypeDecorator\" />");
		}

		Iterator fields = fieldList.iterator();
		while (fields.hasNext())
		{
			FieldProperty field = (FieldProperty) fields.next();
			String fieldWidget = field.getMetaAsString("widget");
			// Only the first matching branch applies to each field. Many-to-one fields with widget
			// "none" get no column, and year and yearType are skipped when the schoolYear columns
			// were already written. After that, the order is: identifier, common field, datetime,
			// user-defined type, numeric, and then everything else.
			if (field.isManyToOne() && fieldWidget != null && fieldWidget.equals("none"))
				; // not to display
			else if (sy != null && sy.length() > 0 && (field.getFieldName().equals("year") || field.getFieldName().equals("yearType")))
				;  // not to display because we have combined them already
			else if (field.isIdentifier())
			{
				// Identifier and common fields use a shared common.<field> title key, while the
				// other branches use objName.<field>.
				writer.println("    <display:column property=\"" + field.getFieldName()
						+ "\" sortable=\"true\" titleKey=\"common." + field.getFieldName() + "\"/>");
			} else if (field.isCommonField())
			{
				writer.println("    <display:column property=\"" + field.getFieldName()
						+ "\" sortable=\"true\" titleKey=\"common." + field.getFieldName() + "\" style=\"text-align:left\"/>");
			} else if (field.isDatetimeType())
			{
				// Dates are shown as yyyy/MM/dd. For example, a field dueDate gets titleKey
				// orderItem.dueDate.
				writer.println("    <display:column property=\"" + field.getFieldName()
						+ "\" sortable=\"true\" titleKey=\"" + objName + "." + field.getFieldName() + "\" format=\"{0,date,yyyy/MM/dd}\" style=\"text-align:left\" />");
			} else if (field.isUserDefinedType())
			{
				// For a reference to another mapped class, the column shows the referenced
				// object's caption_ property instead of the object itself.
				writer.println("    <display:column property=\"" + field.getFieldName()
						+ ".caption_\" sortable=\"true\" titleKey=\"" + objName + "." + field.getFieldName() + "\" style=\"text-align:left\"/>");
			}
			else if (field.isNumeric()) {
				// Numeric columns omit the left-align style that the remaining branches add.
				writer.println("    <display:column property=\"" + field.getFieldName()
						+ "\" sortable=\"true\" titleKey=\"" + objName + "." + field.getFieldName() + "\" />");
			}
			else
			{
				writer.println("    <display:column property=\"" + field.getFieldName()
						+ "\" sortable=\"true\" titleKey=\"" + objName + "." + field.getFieldName() + "\" style=\"text-align:left\" />");
			}
		}
	}
}
