/*
 * Builds one Tiles definitions XML document, with a List and a Form page definition per mapped
 * class. The first render of a run writes the prolog, the opening tiles-definitions tag, a default
 * layout and definitions for the error, blank and application-property pages. Every call appends
 * its class's two definitions, all extending default. The static count decides when the header is
 * written, and finish resets it and closes the tag on the writer last passed to render.
 */
package org.hibernate.tool.hbm2java;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Map;

public class ConfigTilesRenderer extends AbstractRenderer {

	/**
	 * Render calls since the last finish; the header is written only while it is zero.
	 */
	static int count = 0;
	
	private static boolean writerHasCreated = false;
	
	PrintWriter mywriter;

	public synchronized void render(String savedToPackage,
			String savedToClass, ClassMapping classMapping,
			Map class2classmap, PrintWriter mainwriter) throws Exception {
		// Kept for finish, which appends the closing tiles-definitions tag here.
		mywriter = mainwriter;

		StringWriter strWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(strWriter);
		String classname = classMapping.getName();
		String lowerClassname = MyStringHelper.firstCharToLowerCase(classname);

		classMapping.addImport(Serializable.class);

		// The static count limits the XML prolog, opening tag and built-in definitions to the
		// first call of the run; finish sets it back.
		if (count < 1) {
			writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			writer.println();
			writer.println("<tiles-definitions>");
			// default is the base layout: every other definition extends it and overrides only
			// title or content.
			writer.println("    <definition name=\"default\" path=\"/layout/template.jsp\">");
			writer.println("        <put name=\"title\" value=\"Information System\"/>");
			writer.println("        <put name=\"menu\" value=\"/layout/menu.jsp\"/>");
			writer.println("    </definition>");
			writer.println();
			writer.println("    <definition name=\"dataAccessFailure\" extends=\"default\">");
			writer.println("        <put name=\"title\" value=\"Data Access Error\"/>");
			writer.println("        <put name=\"content\" value=\"/common/dataAccessFailure.jsp\"/>");
			writer.println("    </definition>");
			writer.println();
			writer.println("    <definition name=\"blank\" extends=\"default\">");
			writer.println("        <put name=\"title\" value=\"\"/>");
			writer.println("        <put name=\"content\" value=\"/common/blank.jsp\"/>");
			writer.println("    </definition>");
			writer.println();
			writer.println("    <!-- ");
			writer.println("    ************************ ");
			writer.println("    * AppProperty ");
			writer.println("    ************************");
			writer.println("    -->");
			writer.println("    <definition name=\"appPropertyList\" extends=\"default\">");
			writer.println("        <put name=\"content\" value=\"/common/appPropertyList.jsp\"/>");
			writer.println("    </definition>");
			writer.println();
			writer.println("    <definition name=\"appPropertyForm\" extends=\"default\">");
			writer.println("        <put name=\"content\" value=\"/common/appPropertyForm.jsp\"/>");
			writer.println("    </definition>\n");
			writer.println("<!-- ********************************************* -->\n");
		}

		count++;
		// For a class named Order this writes a banner naming Order, then orderList with content
		// /orderList.jsp and orderForm with content /orderForm.jsp. Unlike the built-in pages,
		// these paths sit at the root rather than under /common/.
		writer.println("    <!-- ");
		writer.println("    ************************ ");
		writer.println("    * "+classname+" ");
		writer.println("    ************************");
		writer.println("    -->");
		writer.println("    <definition name=\"" + lowerClassname
				+ "List\" extends=\"default\">");
		writer.println("        <put name=\"content\" value=\"/"
				+ lowerClassname + "List.jsp\"/>");
		writer.println("    </definition>");
		writer.println("");
		writer.println("    <definition name=\"" + lowerClassname
				+ "Form\" extends=\"default\">");
		writer.println("        <put name=\"content\" value=\"/"
				+ lowerClassname + "Form.jsp\"/>");
		writer.println("    </definition>");
		writer.println();

		mainwriter.print(strWriter.toString());
	}

	public String getSaveToClassName(ClassMapping classMapping) {
		return "tiles-config" ;
	}
	
	public String getSaveToPackage(ClassMapping classMapping) {
		return "";
	}

	public boolean isAppendable() {		
		return true;
	}
	
	public boolean isWriterHasCreated() {
		return writerHasCreated;
	}
	
	public void setWriterHasCreated(boolean writerHasCreated) {
		ConfigTilesRenderer.writerHasCreated = writerHasCreated;
	}
	
	public String getRootFolder() {
		return "WEB-INF";
	}
	
	/**
	 * The closing tiles-definitions tag is written here, to the writer from the last render call.
	 */
	public void finish() {
		if (mywriter != null)
			mywriter.println("</tiles-definitions>");
		mywriter = null;
		count = 0;
	}
	
}
