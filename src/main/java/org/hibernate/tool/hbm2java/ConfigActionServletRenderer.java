/*
 * Builds one Spring beans XML document of web action beans, fed one mapped class per render call
 * with the same writer. The first render call of a run writes the XML prolog, the opening beans
 * tag and two fixed action beans. Every call then adds a bean whose genericManager points at that
 * class's manager bean, which ConfigApplicationContextRenderer defines. The static count and the
 * remembered writer tie render to finish, so finish must follow the last render of a run and come
 * before the next run begins.
 */
package org.hibernate.tool.hbm2java;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Map;

public class ConfigActionServletRenderer extends AbstractRenderer {
	private String packagename = "";

	/**
	 * Counts render calls since the last finish; zero means the next call still owes the document
	 * header.
	 */
	static int count = 0;

	/**
	 * Static, so one flag is shared by every instance; it is read and changed only through the two
	 * accessors below.
	 */
	private static boolean writerHasCreated = false;

	PrintWriter mywriter;

	/**
	 * The fragment is built in a local StringWriter and copied to mainwriter in one print. For a
	 * class named Order the bean gets id orderAction, class packagename plus .OrderAction, and a
	 * genericManager reference to orderManager.
	 */
	public synchronized void render(String savedToPackage,
			String savedToClass, ClassMapping classMapping,
			Map class2classmap, PrintWriter mainwriter) throws Exception {
		// Remembered only so that finish can write the closing tag; each call replaces the writer
		// held before.
		mywriter = mainwriter;
		packagename = computePackageName(classMapping, ".web.action");

		StringWriter strWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(strWriter);
		String classname = classMapping.getName();
		String lowerClassname = MyStringHelper
				.firstCharToLowerCase(classname);

		classMapping.addImport(Serializable.class);

		// count is static, so the XML prolog and opening beans tag appear only once per run
		// across all instances; finish sets it back for the next run.
		if (count < 1) {

			writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			writer
					.println("<!DOCTYPE beans PUBLIC \"-//SPRING//DTD BEAN//EN\"");
			writer
					.println("    \"http://www.springframework.org/dtd/spring-beans.dtd\">");
			writer.println();
			writer.println("<beans>");
			writer
					.println("    <bean id=\"loginAction\" class=\"com.common.web.action.LoginAction\" singleton=\"false\">");
			writer
					.println("        <property name=\"genericManager\" ref=\"commonManager\"/>");
			writer.println("    </bean>");
			writer.println();

			writer
					.println("    <bean id=\"appPropertyAction\" class=\"com.common.web.action.AppPropertyAction\" singleton=\"false\">");
			writer
					.println("        <property name=\"genericManager\" ref=\"appPropertyManager\"/>");
			writer.println("    </bean>\n");
			writer
					.println("<!-- ********************************************* -->\n");
		}

		count++;
		writer.println("    <bean id=\"" + lowerClassname + "Action\" class=\""
				+ packagename + "." + classname + "Action\" singleton=\"false\">");
		writer
				.println("        <property name=\"genericManager\" ref=\"" + lowerClassname + "Manager\"/>");
		writer.println("    </bean>");
		writer.println();

		mainwriter.print(strWriter.toString());
	}

	public String getSaveToClassName(ClassMapping classMapping) {
		return "action-servlet";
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
		ConfigActionServletRenderer.writerHasCreated = writerHasCreated;
	}
	
	public String getRootFolder() {
		return "WEB-INF";
	}

	/**
	 * Writes the closing beans tag to the last writer passed to render, if render was called.
	 */
	public void finish() {
		if (mywriter != null)
			mywriter.println("</beans>");
		mywriter = null;
		count = 0;
	}

}
