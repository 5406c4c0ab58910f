/*
 * Generates a JSP list page for one mapped class. render builds the whole page in a StringWriter
 * and then prints it to the given writer in one call. The page holds a title row, a New-button row
 * above and below a display:table, one column per field chosen by doFields, an action column with
 * edit, delete or view links, and a hidden form1 that the delete link submits. render sets clsName
 * and objName first, and doFields reads them, so doFields must only run inside render after those
 * assignments.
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

public class JspListRenderer extends AbstractRenderer {

	protected static final int ORDINARY = 0;

	protected static final int BOUND = 1;

	protected static final int CONSTRAINT = 3;

	private static Log log = LogFactory.getLog(JspListRenderer.class);

	JavaTool javaTool = new JavaTool();

	/**
	 * Instance state that each render call overwrites and doFields reads for its objName-prefixed
	 * title keys.
	 */
	private String objName;
	private String clsName;

	public String getSaveToPackage(ClassMapping classMapping) {
		return "";
	}

	public String getRootFolder() {
		return "jsp";
	}

	public void render(String pkg, String cls, ClassMapping classMapping, Map class2classmap,
			PrintWriter mainwriter) throws Exception {

		// Buffering means mainwriter receives nothing if an exception is thrown before the final
		// print.
		StringWriter strWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(strWriter);
		
		// Calls the superclass name on purpose, because this class's own getSaveToClassName
		// returns the List form. If super returns Student, clsName is Student, objName is student
		// and the title key is student.list.
		clsName = super.getSaveToClassName(classMapping);
		objName = MyStringHelper.firstCharToLowerCase(clsName);
		
		writer.println("<%@ include file=\"/common/taglibs.jsp\"%>");
		writer.println();
		writer.println("<table border=\"0\" cellspacing=\"1\" class=\"cContentTable\">");
		writer.println("      <tr>");
		writer.println("        <td class=\"cContentTitle\" ><fmt:message key=\"" + objName
				+ ".list\"/></td>");
		writer.println("      </tr>");
		writer.println("      <tr class=\"cActionButtonLine\">");
		writer.println("        <td>");
		// The New button is live only when recordEditable is true. Otherwise it is written
		// DISABLED with the period-exceeded note beside it.
		writer.println("        <ww:if test=\"recordEditable == true\">");
		writer
				.println("            <button onclick=\"location.href='edit"
						+ super.getSaveToClassName(classMapping)
						+ ".html'\" class=\"cButton\"><fmt:message key=\"common.new\"/></button>");
		writer.println("            <ww:if test=\"functionOpenPeriodMessage != null\">");
		writer.println("                <span class=\"cLabel2\">(<fmt:message key=\"common.function.openPeriod\"/>: <ww:property value=\"functionOpenPeriodMessage\"/>)</span>");
		writer.println("            </ww:if>");
		writer.println("        </ww:if>");
		writer.println("        <ww:else>");
		writer
				.println("            <button onclick=\"location.href='edit"
						+ super.getSaveToClassName(classMapping)
						+ ".html'\" DISABLED class=\"cButton\"><fmt:message key=\"common.new\"/></button><span class=\"cLabel2\">(<fmt:message key=\"common.function.openPeriodExceed\"/> )</span>");
		writer.println("        </ww:else>");
		writer.println("        </td>");
		writer.println("      </tr>");
	
		writer.println("      <tr>");
		writer.println("        <td>");
		// The table reads the collection named objName plus List and exposes each item as row,
		// which the ${row.id} and ${row.caption_} expressions below depend on. It shows 10 rows
		// per page, and sort="list" sorts the whole list rather than only the visible page.
		writer.println("<display:table name=\"" + objName + "List\" class=\"list\" cellspacing=\"1\" requestURI=\"\" id=\"row\" export=\"false\" pagesize=\"10\" sort=\"list\">");
		writer.println("    <display:setProperty name=\"paging.banner.placement\" value=\"bottom\" />");
		
		// The imports argument is passed as null, and doFields never reads it.
		doFields(classMapping.getFields(), null, class2classmap, writer, classMapping);
	
		writer.println("    <display:column titleKey=\"common.action\">");
		writer.println("        <ww:if test=\"recordEditable == true\">");
		writer.println("            <a href=\"edit"
				+ clsName
				+ ".html?"
				+ objName+".id=<c:out value=\"${row.id}\"/>\"><fmt:message key=\"common.edit\"/></a>&nbsp;&nbsp;");
		// The delete link hands myConfirm the form name form1 and the field name objName.id. These
		// must match the form and hidden input written at the bottom of the page.
		writer.println("            <a href=\"#\" onClick=\"javascript:return myConfirm('<fmt:message key=\"common.confirmDelete1\"/><c:out value=\"${row.caption_}\" /><fmt:message key=\"common.confirmDelete2\"/>', 'form1', '"
				+ objName + ".id', '${row.id}')\"><fmt:message key=\"common.delete\"/></a>");
		writer.println("        </ww:if>");
		writer.println("        <ww:else>");
		writer
				.println("           <a href=\"edit"
						+ clsName
						+ ".html?"
						+ objName+".id=<c:out value=\"${row.id}\"/>\"><fmt:message key=\"common.view\"/></a>&nbsp;&nbsp;");
		writer.println("        </ww:else>");
		writer.println("    </display:column>");
		
		
		writer.println("</display:table>");
		writer.println("        </td>");
		writer.println("    </tr>");
		// Repeats the top button row below the table, so any change to one block should be made to
		// both.
		writer.println("      <tr class=\"cActionButtonLine\">");
		writer.println("        <td>");
		writer.println("        <ww:if test=\"recordEditable == true\">");
		writer
				.println("            <button onclick=\"location.href='edit"
						+ super.getSaveToClassName(classMapping)
						+ ".html'\" class=\"cButton\"><fmt:message key=\"common.new\"/></button>");
		writer.println("            <ww:if test=\"functionOpenPeriodMessage != null\">");
		writer.println("                <span class=\"cLabel2\">(<fmt:message key=\"common.function.openPeriod\"/>: <ww:property value=\"functionOpenPeriodMessage\"/>)</span>");
		writer.println("            </ww:if>");
		writer.println("        </ww:if>");
		writer.println("        <ww:else>");
		writer
				.println("            <button onclick=\"location.href='edit"
						+ super.getSaveToClassName(classMapping)
						+ ".html'\" DISABLED class=\"cButton\"><fmt:message key=\"common.new\"/></button><span class=\"cLabel2\">(<fmt:message key=\"common.function.openPeriodExceed\"/> )</span>");
		writer.println("        </ww:else>");
		writer.println("        </td>");
		writer.println("      </tr>");
		writer.println("</table>");
		// The form posts to save plus the class name, with delete=yes and an id field that starts
		// empty.
		writer.println("<form name=\"form1\" action=\"save"
				+ super.getSaveToClassName(classMapping)+".html\">");
		writer.println("    <input type=\"hidden\" name=\"delete\" value=\"yes\">");
		writer.println("    <input type=\"hidden\" name=\"" + objName + ".id\" value=\"\">");
		writer.println("</form>");
		mainwriter.print(strWriter.toString());
	}

	private String getSaveActionName(ClassMapping classMapping) {
		return "save" + super.getSaveToClassName(classMapping);
	}

	private String getFormName(ClassMapping classMapping) {
		return MyStringHelper.firstCharToLowerCase(super.getSaveToClassName(classMapping)) + "List";
	}

	/**
	 * Yields the class name with its first character lowercased plus List, for example Student
	 * becomes studentList.
	 */
	private String getJspName(ClassMapping classMapping) {
		return MyStringHelper.firstCharToLowerCase(super.getSaveToClassName(classMapping)) + "List";
	}

	/**
	 * Overrides the inherited name with the List form. render still reads the super version, so
	 * clsName stays the plain class name.
	 */
	public String getSaveToClassName(ClassMapping classMapping) {
		return getJspName(classMapping);
	}

	/**
	 * Reads the inherited properties and falls back to defaultValue when the key is absent.
	 */
	private String getProperty(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}


	private void doFields(List fieldList, Set imports, Map class2classmap, PrintWriter writer,ClassMapping classMapping) {

		// emit each field
		String sy = classMapping.getMetaAsString("schoolYear");
		// For a schoolYear meta value such as Foo.SCHOOL_YEAR, the text after the last dot is
		// lowercased and underscores become dots, giving the title key common.school.year. With no
		// dot, lastIndexOf returns -1 and the whole string is used.
		if (sy != null && sy.length() >0) {
			int idx = sy.lastIndexOf(".");
			String ss = sy.substring(idx+1).toLowerCase().replace('_','.');
			writer.println("    <display:column property=\"year\" sortable=\"true\" titleKey=\"common."+ss+"\" />");
			writer.println("    <display:column property=\"yearType\" title=\"\" decorator=\"com.common.web.displaytag.SchoolYearTypeDecorator\" />");
		}
		
		Iterator fields = fieldList.iterator();
		while (fields.hasNext()) {
			FieldProperty field = (FieldProperty) fields.next();
			
			String widget = field.getMetaAsString("widget");
			// Many-to-one fields whose widget meta is "none" get no column. When the schoolYear
			// columns were written above, fields named year and yearType are skipped, so they are
			// never listed twice.
			if ((field.isManyToOne() && widget !=null && widget.equals("none")) || 
					(sy != null && sy.length() > 0 && (field.getFieldName().equals("year") || field.getFieldName().equals("yearType")))) 
				continue; 
			
			// The branches are tested in order and the first match wins. Identifier and common
			// fields share common.* title keys across classes, while every later branch uses keys
			// prefixed with objName.
			if (field.isIdentifier() ) {
				writer.println("    <display:column property=\""+ field.getFieldName() 
						+"\" sortable=\"true\" titleKey=\"common."+ field.getFieldName() +"\"/>");
			} else if (field.isCommonField()) {
				writer.println("    <display:column property=\""+ field.getFieldName() 
						+"\" sortable=\"true\" titleKey=\"common."+ field.getFieldName() +"\" style=\"text-align:left\"/>");
			} else if (field.isDatetimeType()) {
				// Datetime fields are formatted as yyyy/MM/dd through a MessageFormat pattern.
				writer.println("    <display:column property=\"" + field.getFieldName()
						+ "\" sortable=\"true\" titleKey=\"" + objName + "." + field.getFieldName()
						+ "\" format=\"{0,date,yyyy/MM/dd}\" style=\"text-align:left\" />");				
			} else if (field.isUserDefinedType()) {
				// User-defined types show the nested caption_ property of the referenced object
				// instead of the object itself.
				writer.println("    <display:column property=\"" +field.getFieldName()
						+".caption_\" sortable=\"true\" titleKey=\""+ objName +"."+ field.getFieldName() 
						+"\" style=\"text-align:left\"/>");
			} else if (field.isNumeric()) {
				// Numeric columns omit the left-align style, so they keep the table's default
				// alignment.
				writer.println("    <display:column property=\""+ field.getFieldName() 
						+"\" sortable=\"true\" titleKey=\""+ objName +"."+ field.getFieldName() +"\" />");			
			} else {
				writer.println("    <display:column property=\""+ field.getFieldName() 
						+"\" sortable=\"true\" titleKey=\""+ objName +"."+ field.getFieldName() +"\" style=\"text-align:left\" />");
			}
		}
	}
	
	/**
	 * Maps primitive type names to wrapper class names. The map is static but filled by the
	 * instance initializer below, so it stays empty until the first instance is created. Each
	 * later instance puts the same eight pairs again, which leaves the contents unchanged.
	 */
	static Map primitiveToObject = new HashMap();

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

}
