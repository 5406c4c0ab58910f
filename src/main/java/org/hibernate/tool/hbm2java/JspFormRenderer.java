/*
 * Generates a JSP edit form for one mapped class, built from ww: form tags and fmt:message
 * captions. render writes a header toolbar, then hands each field to doFields, which picks a row
 * layout and asks doInputWidget for the input markup. doInputWidget chooses a widget from the
 * field's association kind, its type name and its "widget" meta value, delegating plain values to
 * the prepare* helpers. The instance fields objName and mselectList are shared state set up by
 * render, so render must run before the helpers produce names for that class. mselectList also
 * records multi-select inputs so render can emit an onSubmit script after the fields are done.
 */
package org.hibernate.tool.hbm2java;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JspFormRenderer extends AbstractRenderer {

	protected final static int ORDINARY = 0;
	protected final static int BOUND = 1;
	protected final static int CONSTRAINT = 3;

	public JspFormRenderer() {
		// The map is static but filled here, so every construction re-puts the same eight
		// primitive-to-wrapper pairs and leaves its contents unchanged.
		primitiveToObject.put("char", "Character");
		primitiveToObject.put("byte", "Byte");
		primitiveToObject.put("short", "Short");
		primitiveToObject.put("int", "Integer");
		primitiveToObject.put("long", "Long");
		primitiveToObject.put("boolean", "Boolean");
		primitiveToObject.put("float", "Float");
		primitiveToObject.put("double", "Double");
	}

	private static Log log = LogFactory.getLog(JspFormRenderer.class);
	JavaTool javaTool = new JavaTool();

	private String objName;
	private String className;
	private List mselectList = new ArrayList();
	static Map primitiveToObject = new HashMap();

	//----------------------------------------------------------------------------------
	/**
	 * render one single class
	 *
	 * @param cm ClassMapping
	 * @throws Exception
	 */
	public void render(String savedToPackage, String savedToClass, ClassMapping cm, Map class2classmap, PrintWriter mainwriter) throws Exception {
		// Reset per call so multi-select names collected for a previous class never leak into this
		// class's onSubmit script.
		mselectList = new ArrayList();
		// Output is buffered and copied to mainwriter only at the end, so mainwriter receives
		// nothing until the whole form and script are built.
		StringWriter strWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(strWriter);
		className = super.getSaveToClassName(cm);
		// Uses the base class's save-to name, not this class's override, which appends "Form";
		// objName is therefore the bare lowercased entity name that prefixes every bound property.
		objName = MyStringHelper.firstCharToLowerCase(super.getSaveToClassName(cm));
		// Same predicate as the upload branch of doInputWidget, so a form holding a file input is
		// always posted as multipart.
		String multipart = isContainUploadedFileField(cm.getFields())?" enctype=\"multipart/form-data\"": "";
		// Attaches onSubmit() only when some field asks for a two-list or select-many widget,
		// matching the condition that emits the script after the form.
		String onsubmit = requireOnSubmitFunction(cm.getFields()) ? " onsubmit=\"onSubmit()\"" : "";
		//-- EDIT FORM
		writer.println("<%@ include file=\"/common/taglibs.jsp\"%>");
		writer.println();
		writer.println("<ww:form name=\"" + this.getFormName(cm) + "\" action=\"" + this.getSaveActionName(cm) + "\" method=\"POST\"" + multipart + onsubmit + ">");
		// The identifier travels in this hidden field, which is why doFields writes no row for
		// identifier fields.
		writer.println("  <ww:hidden name=\"" + objName + ".id\" value=\"${" + objName + ".id}\"/>");
		writer.println("  <table border=\"0\" cellspacing=\"1\" class=\"cContentTable\">");
		writer.println("    <tr><td class=\"cContentTitle\" colspan=\"2\" ><fmt:message key=\"" + objName + ".form\"/></td></tr>");
		writer.println("    <tr class=\"cActionButtonLine\">");
		writer.println("      <td colspan=\"2\">");
		writer.println("        <input type=button onclick=\"javascript:history.back()\" class=\"cButton\" value=\"<fmt:message key=\"common.back\"/>\" >");
		// Save, reset and delete are enabled only while recordEditable evaluates true; otherwise
		// the same buttons are written with DISABLED. Delete appears only for a record that
		// already has an id.
		writer.println("        <ww:if test=\"recordEditable == true\">");
		writer.println("            <input type=\"submit\" value=\"<fmt:message key=\"common.save\"/>\" class=\"cButton\">&nbsp;");
		writer.println("            <input type=\"reset\" value=\"<fmt:message key=\"common.reset\"/>\" class=\"cButton\">&nbsp;");
		writer.println("            <ww:if test=\"" + objName + ".id != null\">");
		writer.println("              <input type=\"submit\" name=\"delete\" onClick=\"javascript:return confirm('<fmt:message key=\"common.confirmDelete\"/>')\" value=\"<fmt:message key=\"common.delete\"/>\" class=\"cButton\">");
		writer.println("            </ww:if>");
		writer.println("        </ww:if>");
		writer.println("        <ww:else>");
		writer.println("            <input type=\"submit\" value=\"<fmt:message key=\"common.save\"/>\" class=\"cButton\" DISABLED>&nbsp;");
		writer.println("            <input type=\"reset\" value=\"<fmt:message key=\"common.reset\"/>\" class=\"cButton\" DISABLED>&nbsp;");
		writer.println("            <ww:if test=\"" + objName + ".id != null\">");
		writer.println("              <input type=\"submit\" name=\"delete\" onClick=\"javascript:return confirm('<fmt:message key=\"common.confirmDelete\"/>')\" value=\"<fmt:message key=\"common.delete\"/>\"  class=\"cButton\" DISABLED>");
		writer.println("            </ww:if>");
		writer.println("        </ww:else>");
		writer.println("      </td>");
		writer.println("    </tr>");
		// Must run before the script below, because doInputWidget fills mselectList while writing
		// the multi-select widgets.
		doFields(cm.getFields(), null, class2classmap, writer, cm);
		// The bottom toolbar repeats the top one exactly, so any change to the buttons has to be
		// made in both blocks.
		writer.println("    <tr class=\"cActionButtonLine\">");
		writer.println("      <td colspan=\"2\">");
		writer.println("        <input type=button onclick=\"javascript:history.back()\" class=\"cButton\" value=\"<fmt:message key=\"common.back\"/>\" >");
		writer.println("        <ww:if test=\"recordEditable == true\">");
		writer.println("            <input type=\"submit\" value=\"<fmt:message key=\"common.save\"/>\" class=\"cButton\">&nbsp;");
		writer.println("            <input type=\"reset\" value=\"<fmt:message key=\"common.reset\"/>\" class=\"cButton\">&nbsp;");
		writer.println("            <ww:if test=\"" + objName + ".id != null\">");
		writer.println("              <input type=\"submit\" name=\"delete\" onClick=\"javascript:return confirm('<fmt:message key=\"common.confirmDelete\"/>')\" value=\"<fmt:message key=\"common.delete\"/>\" class=\"cButton\">");
		writer.println("            </ww:if>");
		writer.println("        </ww:if>");
		writer.println("        <ww:else>");
		writer.println("            <input type=\"submit\" value=\"<fmt:message key=\"common.save\"/>\" class=\"cButton\" DISABLED>&nbsp;");
		writer.println("            <input type=\"reset\" value=\"<fmt:message key=\"common.reset\"/>\" class=\"cButton\" DISABLED>&nbsp;");
		writer.println("            <ww:if test=\"" + objName + ".id != null\">");
		writer.println("              <input type=\"submit\" name=\"delete\" onClick=\"javascript:return confirm('<fmt:message key=\"common.confirmDelete\"/>')\" value=\"<fmt:message key=\"common.delete\"/>\"  class=\"cButton\" DISABLED>");
		writer.println("            </ww:if>");
		writer.println("        </ww:else>");
		writer.println("      </td>");
		writer.println("    </tr>");
		writer.println("  </table>");
		writer.println("</ww:form>");

		// Each name in mselectList gets a mySelectAll call on the matching form element, e.g.
		// "studentsIds" becomes document.courseForm.studentsIds when objName is course.
		if (requireOnSubmitFunction(cm.getFields())) {
			writer.println("<script>\nfunction onSubmit() {");
			for (int i = 0; i < mselectList.size(); i++) {
				writer.println("    mySelectAll(document." + this.getFormName(cm) + "." + mselectList.get(i) + ");");
			}
			writer.println("\n    return true;\n}\n</script>");
		}
		mainwriter.print(strWriter.toString());
	}

	/**
	 * Returns true on the first field whose type is the predefined uploaded-file class; an empty
	 * list gives false.
	 */
	private boolean isContainUploadedFileField(List fieldList){
	    for (Iterator fields = fieldList.iterator(); fields.hasNext();) {
	      FieldProperty field = (FieldProperty) fields.next();
	      if (field.isPredefinedUploadedFileClassType()) {
	        return true;
	      }
	    }
	    return false;
	}

	private boolean requireOnSubmitFunction(List fieldList) {
		for (Iterator fields = fieldList.iterator(); fields.hasNext();) {
			FieldProperty field = (FieldProperty) fields.next();
			// Only the "widget" meta value counts here, regardless of whether the field is a
			// collection.
			String widget = field.getMetaAsString("widget");
			if ((widget!=null) && (widget.equals("two-list") || widget.equals("select-many"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the request parameter name a field is bound to: String and wrapper types bind as
	 * objName.field, Date binds as the bare field name, list types as fieldIds, and anything else
	 * as objName.fieldId. For a field "owner" of a class with objName "course" the last case gives
	 * "course.ownerId".
	 */
	public String getObjectName(FieldProperty field) {
		String[] withObjectName = new String[] { "String", "Integer", "Long", "Character", "Boolean", "Double", "Float", "Short", "Byte" };
		String[] withoutObjectName = new String[] { "Date" };
		String typeName = field.getClassType().getName();
		for (int i = 0; i < withObjectName.length; i++) {
			if (withObjectName[i].equals(typeName)) {
				return objName + "." + field.getFieldName();
			}
		}
		for (int i = 0; i < withoutObjectName.length; i++) {
			if (withoutObjectName[i].equals(typeName)) {
				return field.getFieldName();
			}
		}
		// Substring match, so any type name containing "List" binds as fieldIds; it is reached
		// only after the exact wrapper and Date names failed.
		if (typeName.indexOf("List") >= 0) {
			return field.getFieldName() + "Ids";
		}
		return objName + "." + field.getFieldName() + "Id";
	}

	/**
	 * For an entity saved as Course this yields the action name saveCourse.
	 */
	private String getSaveActionName(ClassMapping classMapping) {
		return "save" + super.getSaveToClassName(classMapping);
	}

	private String getFormName(ClassMapping classMapping) {
		return MyStringHelper.firstCharToLowerCase(super.getSaveToClassName(classMapping)) + "Form";
	}

	private String getJspName(ClassMapping classMapping) {
		return MyStringHelper.firstCharToLowerCase(super.getSaveToClassName(classMapping)) + "Form";
	}

	@Override
	public String getSaveToClassName(ClassMapping classMapping) {
		return getJspName(classMapping);

	}

	private String getProperty(String key, String defaultValue) {
		// Reads the inherited properties, falling back to defaultValue when the key is absent.
		return properties.getProperty(key, defaultValue);
	}

	//	--------------------- get package name -------------------- //
	@Override
	public String getSaveToPackage(ClassMapping cm) {
		return "";
	}

	@Override
	public String getRootFolder() {
		return "jsp";
	}

	private void doFields(
		List fieldList,
		Set imports,
		Map class2classmap,
		PrintWriter writer,
		ClassMapping classMapping) {
		// A non-empty schoolYear meta value makes the form show the year as a read-only field plus
		// the year kind and type labels, replacing the year and yearType fields.
		String sy = classMapping.getMetaAsString("schoolYear");
		if (sy != null && sy.length() > 0) {
			writer.println("    <tr><td class=\"cInputCaption\"><ww:property value=\"yearKindName\"/></td>");
			writer.println("        <td class=\"cInputColumn\">");
			writer.println(
				"            <ww:textfield viewonly=\"true\" name=\""
					+ objName
					+ ".year\" value=\"%{"
					+ objName
					+ ".year}\" maxlength=\"4\" cssClass=\"cInputTextFieldTiny\" /><ww:property value=\"yearTypeName\"/>");
			writer.println("        </td>");
			writer.println("    </tr>");
		}
		for (Iterator fields = fieldList.iterator(); fields.hasNext();) {
			FieldProperty field = (FieldProperty) fields.next();
			// Skipped only when the year row above was written.
			if (sy != null && sy.length() > 0 && (field.getFieldName().equals("year") || field.getFieldName().equals("yearType"))) {
				continue;
			}
			// Identifiers are never rendered as rows; render already carries the id in a hidden
			// input.
			if (!field.isIdentifier()) {
				// Common fields are not editable: only common date fields appear, as read-only
				// labels captioned with common.* message keys, and any other common field yields
				// no row.
				if (field.isCommonField()) {
					if (field.isCommonDateField()) {
						writer.println("    <tr><td class=\"cInputCaption\"><fmt:message key=\"common." + field.getFieldName() + "\"/></td>");
						writer.println("        <td class=\"cInputColumn\">");
						writer.println("            <span class=\"cLabel\"><ww:property value=\"" + objName + "." + field.getFieldName() + "\" /></span>");
						writer.println("        </td>");
						writer.println("    </tr>");
					}
				} else {
					// The caption gets a required asterisk when the field is not nullable.
					writer.println("    <tr><td class=\"cInputCaption\"><fmt:message key=\"" + objName + "." + field.getFieldName() + "\"/>" + prepareHtmlRequiredCaption(field) + "</td>");
					writer.println("        <td class=\"cInputColumn\">");
					writer.println(doInputWidget(field, classMapping));
					writer.println("        </td>");
					writer.println("    </tr>");
				}
			}
			// Written for every field that was not skipped by continue, including identifiers and
			// hidden common fields, so the output keeps a blank line per field.
			writer.println();
		}
	}

	/**
	 * Passes a null ClassMapping, which the two-argument version uses only in the select-many
	 * branch for the form name.
	 */
	private String doInputWidget(FieldProperty field) {
		return doInputWidget(field, null);
	}

	/**
	 * Dispatch order matters: many-to-one wins over collection, and both win over the type-name
	 * checks. A field matching no branch, e.g. a Short or Byte property, gets null, which the
	 * caller prints as is.
	 */
	private String doInputWidget(FieldProperty field, ClassMapping classMapping) {
		String tmp = null;
		String typeName = field.getClassType().getName();
		String widget = field.getMetaAsString("widget");
		//		DropDown
		if (field.isManyToOne()) {
			// The match is case-sensitive here, unlike prepareNumberTextfield, which ignores case.
			if (widget!=null && widget.equals("radio")) {
				tmp = "";
				tmp += "            <ww:radio name=\"" + this.getObjectName(field) + "\" \n";
				tmp += "            " + "   list=\"" + field.getFieldName() + "List\"\n";
				tmp += "            " + "   listKey=\"id\"\n";
				tmp += "            " + "   listValue=\"caption_\"\n";
				tmp += "            " + "/>" + prepareHtmlRequiredField(field);
			}else if (field.isPredefinedUploadedFileClassType()){
				tmp = "";
				String ff= objName+"."+field.getFieldName();
			    // When a file is already stored, a delete checkbox toggles the display of the
			    // hidden replacement file input, a link shows the file name and size, and hidden
			    // fields keep the file's id and fileName bound on submit. Otherwise only a visible
			    // file input is written.
			    tmp += "        <ww:if test=\""+ff+" != null\">\n";
			    tmp += "            "+"<input type=\"checkbox\" name=\"remove"+MyStringHelper.firstCharToUpperCase(field.getFieldName())+"\" onclick=\"if (this.checked == true) document."+objName+"Form.file"+field.getAccessorName()+".style.display='inline'; else document."+objName+"Form.file"+field.getAccessorName()+".style.display='none';\" value=\"<ww:property value=\""+ff+".fileName\"/>\"><fmt:message key=\"common.delete\"/>\n";
			    tmp += "            "+"<a href=\"${ctx}/<fmt:message key=\""+objName+".upload"+field.getAccessorName()+".relativeUrl\"/>/<ww:property value=\""+objName+".id\"/>/<ww:property value=\""+ff+".fileName\"/>\"><ww:property value=\""+ff+".fileName\" /> (<ww:property value=\""+ff+".size\" /> bytes)</a><br>\n";
			    tmp += "            "+"<ww:file cssClass=\"cInputTextFieldLong\" cssStyle=\"height:20px;display:none\" name=\"file"+field.getAccessorName()+"\" accept=\"application/pdf,application/msword,application/vnd.ms-excel,application/vnd.ms-powerpoint,image/gif,image/jpeg,image/bmp,image/png,image/tiff\" />\n";
			    tmp += "            "+"<ww:hidden name=\""+objName+"."+field.getFieldName()+"Id\" value=\"${"+objName+"."+field.getFieldName()+".id}\"/>\n";
			    tmp += "            "+"<ww:hidden name=\""+objName+"."+field.getFieldName()+"FileName\" value=\"${"+objName+"."+field.getFieldName()+".fileName}\"/>\n";
			    tmp += "        "+"</ww:if>\n";
			    tmp += "        "+"<ww:else>\n";
			    tmp += "            "+"<ww:file cssClass=\"cInputTextFieldLong\" cssStyle=\"height:20px\" name=\"file"+MyStringHelper.firstCharToUpperCase(field.getFieldName())+"\" accept=\"application/pdf,application/msword,application/vnd.ms-excel,application/vnd.ms-powerpoint,image/gif,image/jpeg,image/bmp,image/png,image/tiff\" /><br>\n";
				tmp += "        "+"</ww:else>\n";
			}else {
				tmp = "";
				// Bound through getObjectName, so a field "owner" posts as objName.ownerId and the
				// options come from the action's ownerList.
				tmp += "            <ww:select name=\"" + this.getObjectName(field) + "\" \n";
				tmp += "            " + "   headerKey=\"\"\n";
				tmp += "            " + "   headerValue=\"%{getText('common.pleaseSelect')}...\"\n";
				tmp += "            " + "   list=\"" + field.getFieldName() + "List\"\n";
				tmp += "            " + "   listKey=\"id\"\n";
				tmp += "            " + "   listValue=\"caption_\"\n";
				tmp += "            " + "   cssClass=\"cInputListField\"\n";
				tmp += "            " + "/>" + prepareHtmlRequiredField(field);
			}
		}
		//		MSelect
		else if (field.isCollection()) {
			if (widget!=null && widget.equals("two-list")) {
				// Only the right-hand list is named fieldIds and submitted; its name is recorded
				// so the onSubmit script can call mySelectAll on it before posting.
				mselectList.add(field.getFieldName() + "Ids");
				tmp = "";
				tmp += "            <table>\n";
				tmp += "            <tr>\n";
				tmp += "                <th align=\"center\"><span style=\"font-size:10pt\"><fmt:message key=\"common.available\"/><fmt:message key=\"" + objName + "."+ field.getFieldName() + "\"/></span></th>\n";
				tmp += "            " + "    <th>&nbsp;</th>\n";
				tmp += "            " + "    <th align=\"center\"><span style=\"font-size:10pt\"><fmt:message key=\"common.selected\"/><fmt:message key=\"" + objName + "."+ field.getFieldName() + "\"/></span></th>\n";
				tmp += "            " + "</tr><tr>\n";
				tmp += "            " + "<td >\n";
				// The ids all<Accessor> and selected<Accessor> are what the four move buttons pass
				// to moveAll and moveOne.
				tmp += "            " + "    <ww:select id=\"all" + field.getAccessorName() + "\"\n";
				tmp += "            " + "    list=\"" + field.getFieldName() + "List\"\n";
				tmp += "            " + "    listKey=\"id\"\n";
				tmp += "            " + "    listValue=\"caption_\"\n";
				tmp += "            " + "    multiple=\"true\"\n";
				tmp += "            " + "    size=\"8\"\n";
				tmp += "            " + "    cssClass=\"cQueryFieldList\"\n";
				tmp += "            " + "    /></td><td>\n";
				tmp += "            " + "    <input type=\"button\" value=\">>\" class=\"cSelectButton\" onclick=\"moveAll(all" + field.getAccessorName() + ", selected" + field.getAccessorName() + ");\"><br>\n";
				tmp += "            " + "    <input type=\"button\" value=\">\"  class=\"cSelectButton\" onclick=\"moveOne(all" + field.getAccessorName() + ", selected" + field.getAccessorName() + ");\"><br>\n";
				tmp += "            " + "    <input type=\"button\" value=\"<\"  class=\"cSelectButton\" onclick=\"moveOne(selected" + field.getAccessorName() + ", all" + field.getAccessorName() + ");\"><br>\n";
				tmp += "            " + "    <input type=\"button\" value=\"<<\" class=\"cSelectButton\" onclick=\"moveAll(selected" + field.getAccessorName() + ", all" + field.getAccessorName() + ");\"><br>\n";
				tmp += "            " + "</td><td align=\"center\">\n";
				tmp += "            " + "    <ww:select name=\"" + field.getFieldName() + "Ids\" id=\"selected" + field.getAccessorName() + "\"\n";
				// The selected side is filled from object_<field>List, while the available side
				// uses <field>List.
				tmp += "            " + "    list=\"object_" + field.getFieldName() + "List\"\n";
				tmp += "            " + "    listKey=\"id\"\n";
				tmp += "            " + "    listValue=\"caption_\"\n";
				tmp += "            " + "    multiple=\"true\"\n";
				tmp += "            " + "    size=\"8\"\n";
				tmp += "            " + "    cssClass=\"cQueryFieldList\"\n";
				tmp += "            " + "    />\n";
				tmp += "            " + "</td>\n";
				tmp += "            " + "</tr>\n";
				tmp += "            " + "</table>" + prepareHtmlRequiredField(field);
			} else if (widget!=null && widget.equals("select-many")) {
				// Recorded for the onSubmit script, like the two-list case.
				mselectList.add(field.getFieldName() + "Ids");
				tmp = "";
				tmp += "            <table cellpadding=\"0\" cellspacing=\"1\">\n";
				tmp += "            <tr>\n";
				tmp += "              <td  align=left>\n";
				// Requires a non-null classMapping, since the form name is derived from it.
				tmp += "              <input class=\"cOpenWindowButton\" type=button value=\"<fmt:message key=\"common.delete\"/>\" onclick=\"myDeleteFromSelectMany(document." + this.getFormName(classMapping) + "." + field.getFieldName() + "Ids);\"></td><td></td><td></td>\n";
				tmp += "            " + "</tr>\n";
				tmp += "            " + "<tr>\n";
				tmp += "            " + "  <td colspan=\"2\" align=center>\n";
				tmp += "            " + "    <ww:select name=\"" + field.getFieldName() + "Ids\" id=\"" + field.getFieldName() + "Ids\"\n";
				tmp += "            " + "      list=\"" + field.getFieldName() + "List\"\n";
				tmp += "            " + "      listKey=\"id\"\n";
				tmp += "            " + "      listValue=\"caption_\"\n";
				tmp += "            " + "      multiple=\"true\"\n";
				tmp += "            " + "      size=\"8\"\n";
				tmp += "            " + "      cssClass=\"cInputListField\"\n";
				tmp += "            " + "    />\n";
				tmp += "            " + "  </td>\n";
				// The insert button opens a query page named from the foreign class, e.g.
				// queryTeacherListTop.html for a foreign class named Teacher, and targets the
				// fieldIds select.
				tmp += "            " + "  <td align=right valign=bottom><input class=\"cOpenWindowButton\" type=button value=\"<fmt:message key=\"common.insert\"/>\" onclick=\"myInsertFromNewWindow('query" + field.getForeignClass().getName() + "ListTop.html', '" + field.getFieldName() + "Ids');\"></td>\n";
				tmp += "            " + "</tr>\n";
				tmp += "            " + "</table><br>" + prepareHtmlRequiredField(field);
			} else {
				tmp = "";
				// Default for collections with no or an unknown widget value: a checkbox list
				// posted as fieldIds and pre-checked from the action's fieldIds value.
				tmp += "            <ww:checkboxlist name=\"" + field.getFieldName() + "Ids\" \n";
				tmp += "            " + "   list=\"" + field.getFieldName() + "List\"\n";
				tmp += "            " + "   listKey=\"id\"\n";
				tmp += "            " + "   listValue=\"caption_\"\n";
				tmp += "            " + "   value = \"%{" + field.getFieldName() + "Ids}\"\n";
				tmp += "            " + "/>" + prepareHtmlRequiredField(field);
			}
		}
		//		String
		else if ("String".equals(typeName)) {
			tmp = prepareStringTextfield(field);
		}
		//		numbers
		else if (
			"Integer".equals(typeName)
				|| "Long".equals(typeName)
				|| "Float".equals(typeName)
				|| "Double".equals(typeName)) {
			tmp = prepareNumberTextfield(field);
		}
		//		date
		else if ("Date".equals(typeName)) {
			tmp = prepareDatepicker(field);
		}
		//		boolean---------------------------------------------
		else if ("Boolean".equals(typeName)) {
			tmp = prepareCheckbox(field);
		}
		return tmp;
	}

	private String prepareHtmlRequiredCaption(FieldProperty field) {
		// Only non-nullable fields get the required marker.
		return field.isNullable() ? "" : "<span class=\"cRequired\">*</span>";
	}

	public String prepareHtmlRequiredField(FieldProperty field) {
		// The error span is keyed by the bound parameter name, so it uses the same naming rules as
		// the input itself.
		return field.isNullable()
			? ""
			: "<span class=\"cInputValidationError\"><ww:property value=\"showHtmlErrorMessage('" + this.getObjectName(field) + "')\"/></span>";
	}

	public String prepareNumericRequiredField(FieldProperty field) {
		// Unlike prepareHtmlRequiredField, this writes the error span whatever the nullability, so
		// plain number inputs always show their message.
		return "<span class=\"cInputValidationError\"><ww:property value=\"showHtmlErrorMessage('" + this.getObjectName(field) + "')\"/></span>";
	}

	private String prepareDatepicker(FieldProperty field) {
		// For a Date field getObjectName returns the bare field name, so name, id and value all
		// use it without the objName prefix. The picker is fixed to zh with a year/month/day
		// format.
		return "            <ww:datepicker cssClass=\"cInputTextFieldShort\" name=\""
			+ this.getObjectName(field)
			+ "\" id=\""
			+ this.getObjectName(field)
			+ "\" value=\"%{"
			+ this.getObjectName(field)
			+ "}\" language=\"zh\" format=\"%Y/%m/%d\"/>"
			+ prepareHtmlRequiredField(field);
	}

	private String prepareCheckbox(FieldProperty field) {
		return "            <ww:checkbox name=\"" + this.getObjectName(field) + "\" cssClass=\"cCheckboxField\" />" + prepareHtmlRequiredField(field);
	}

	private String prepareNumberTextfield(FieldProperty field) {
		String css = "cInputTextFieldTiny";
		String widget=field.getMetaAsString("widget");
		// equalsIgnoreCase returns false for a null widget, so a missing meta value falls through
		// to the plain text field.
		if ("select-one".equalsIgnoreCase(widget)) {
			String tmp = "";
			tmp += "            <ww:select name=\"" + this.getObjectName(field) + "\" \n";
			tmp += "            " + "   headerKey=\"\"\n";
			tmp += "            " + "   headerValue=\"%{getText('common.pleaseSelect')}...\"\n";
			tmp += "            " + "   list=\"" + field.getFieldName() + "List\"\n";
			tmp += "            " + "   listKey=\"id\"\n";
			tmp += "            " + "   listValue=\"caption_\"\n";
			tmp += "            " + "   cssClass=\"cInputListField\"\n";
			tmp += "            " + "/>" + prepareHtmlRequiredField(field);
			return tmp;
		}else if ("radio".equalsIgnoreCase(widget)) {
			String tmp = "";
			tmp += "            <ww:radio name=\"" + this.getObjectName(field) + "\" \n";
			tmp += "            " + "   list=\"" + field.getFieldName() + "List\"\n";
			tmp += "            " + "   listKey=\"id\"\n";
			tmp += "            " + "   listValue=\"caption_\"\n";
			tmp += "            " + "/>" + prepareHtmlRequiredField(field);
			return tmp;
		} else {
			return "            <ww:textfield name=\"" + this.getObjectName(field) + "\" value=\"%{" + this.getObjectName(field) + "}\" cssClass=\"" + css + "\" />" + this.prepareNumericRequiredField(field);
		}
	}

	private String prepareStringTextArea(FieldProperty field) {
		// Called only for lengths over 100, so the bands are 101 to 200 giving 4 rows, 201 to 500
		// giving 8, and above 500 giving 12; a length of 300 yields 8 rows.
		int rows = 4;
		if (field.getLength() > 100 && field.getLength() <= 200) {
			rows = 4;
		} else if (field.getLength() > 200 && field.getLength() <= 500) {
			rows = 8;
		} else {
			rows = 12;
		}
		return "            <ww:textarea name=\""
			+ this.getObjectName(field)
			+ "\" value=\"%{"
			+ this.getObjectName(field)
			+ "}\" cssClass=\"cInputTextArea\" cols=\"45\" rows=\""
			+ rows
			+ "\" />" + prepareHtmlRequiredField(field);
	}

	private String prepareStringTextfield(FieldProperty field) {
		String css = "cInputTextField";
		// The field length is also written as maxlength on the text input.
		String len = field.getLength() + "";
		//	1~30
		if (field.getLength() <= 30 && field.getLength() > 0) {
			css = "cInputTextFieldShort";
		}
		//	31~50
		else if (field.getLength() > 30 && field.getLength() <= 50) {
			css = "cInputTextField";
		}
		//	51~100
		else if (field.getLength() > 50 && field.getLength() <= 100) {
			css = "cInputTextFieldLong";
		}
		//	over 100: text area
		else if (field.getLength() > 100) {
			// Longer strings become a text area instead; e.g. length 150 gives a 4-row area, while
			// length 40 gives a cInputTextField input with maxlength 40.
			return prepareStringTextArea(field);
		}
		return "            <ww:textfield name=\"" + this.getObjectName(field) + "\" value=\"%{" + this.getObjectName(field) + "}\" maxlength=\"" + len + "\" cssClass=\"" + css + "\" />" + this.prepareHtmlRequiredField(field);
	}

}
