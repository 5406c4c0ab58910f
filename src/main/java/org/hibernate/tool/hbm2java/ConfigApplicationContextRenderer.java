/*
 * Builds the Spring service-layer context as one XML document of transactional manager beans. The
 * first render of a run writes the prolog, a property placeholder configurer, an abstract
 * transaction proxy template and two fixed managers. Every call then adds a manager for its class
 * that extends the template and wraps a ManagerImpl target. The ids chain across renderers: action
 * beans refer to xManager, and each manager refers to xDAO and to transactionManager, which
 * ConfigApplicationContextHibernateRenderer defines. The static count and the last writer link
 * render to finish, which closes the document and resets the count.
 */
package org.hibernate.tool.hbm2java;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Map;

public class ConfigApplicationContextRenderer extends AbstractRenderer {
	private String packagename = "";

	/**
	 * Render calls since the last finish; a zero value makes the next render write the header.
	 */
	static int count = 0;

	private static boolean writerHasCreated = false;

	PrintWriter mywriter;

	public synchronized void render(String savedToPackage,
			String savedToClass, ClassMapping classMapping,
			Map class2classmap, PrintWriter mainwriter) throws Exception {
		// Only the latest writer is kept; finish writes the closing tag to it.
		mywriter = mainwriter;
		packagename = computePackageName(classMapping, ".service.impl");

		StringWriter strWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(strWriter);
		String classname = classMapping.getName();
		String lowerClassname = MyStringHelper
				.firstCharToLowerCase(classname);

		classMapping.addImport(Serializable.class);

		// count is static, so the prolog, opening beans tag and shared beans are written on the
		// first call of the run only; finish sets it back.
		if (count < 1) {

			writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			writer
					.println("<!DOCTYPE beans PUBLIC \"-//SPRING//DTD BEAN//EN\"");
			writer
					.println("    \"http://www.springframework.org/dtd/spring-beans.dtd\">");
			writer.println();

			writer.println("<beans>");
			writer.println("    <bean id=\"propertyConfigurer\" class=\"org.springframework.beans.factory.config.PropertyPlaceholderConfigurer\">");
			writer.println("        <property name=\"location\" value=\"classpath:jdbc.properties\"/>");
			writer.println("    </bean>");
			writer.println();
			// Abstract template: each manager bean names it as parent and supplies only its
			// target, inheriting the transaction manager and the attributes.
			writer.println("    <bean id=\"txProxyTemplate\" abstract=\"true\"");
			writer.println("        class=\"org.springframework.transaction.interceptor.TransactionProxyFactoryBean\">");
			writer.println("        <property name=\"transactionManager\"><ref bean=\"transactionManager\"/></property>");
			writer.println("        <property name=\"transactionAttributes\">");
			writer.println("            <props>");
			// Methods whose names start with save, remove or update get a required read-write
			// transaction; the * entry makes every other method read-only.
			writer.println("                <prop key=\"save*\">PROPAGATION_REQUIRED</prop>");
			writer.println("                <prop key=\"remove*\">PROPAGATION_REQUIRED</prop>");
			writer.println("                <prop key=\"update*\">PROPAGATION_REQUIRED</prop>");
			writer.println("                <prop key=\"*\">PROPAGATION_REQUIRED,readOnly</prop>");
			writer.println("            </props>");
			writer.println("        </property>");
			writer.println("    </bean>");
			writer.println();
			writer.println("    <bean id=\"commonManager\" parent=\"txProxyTemplate\">");
			writer.println("        <property name=\"target\">");
			writer.println("            <bean class=\"com.common.service.impl.CommonManagerImpl\">");
			writer.println("                <property name=\"genericDAO\" ref=\"commonDAO\"/>");
			writer.println("            </bean>");
			writer.println("        </property>");
			writer.println("    </bean>");
			writer.println();

			writer.println("    <bean id=\"appPropertyManager\" parent=\"txProxyTemplate\">");
			writer.println("        <property name=\"target\">");
			writer.println("            <bean class=\"com.common.service.impl.AppPropertyManagerImpl\">");
			writer.println("                <property name=\"genericDAO\" ref=\"appPropertyDAO\"/>");
			writer.println("            </bean>");
			writer.println("        </property>");
			writer.println("    </bean>\n");
			writer.println("<!-- ********************************************* -->\n");
		}

		count++;
		// For a class named Order this writes bean orderManager, whose target is packagename plus
		// .OrderManagerImpl and whose genericDAO refers to orderDAO.
		writer.println("    <bean id=\"" + lowerClassname
				+ "Manager\" parent=\"txProxyTemplate\">");
		writer.println("        <property name=\"target\">");
		writer.println("            <bean class=\"" + packagename + "."
				+ classname + "ManagerImpl\">");
		writer
				.println("                <property name=\"genericDAO\" ref=\""
						+ lowerClassname + "DAO\"/>");
		writer.println("            </bean>");
		writer.println("        </property>");
		writer.println("    </bean>");
		writer.println();

		mainwriter.print(strWriter.toString());
	}

	public String getSaveToClassName(ClassMapping classMapping) {
		return "applicationContext";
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
		ConfigApplicationContextRenderer.writerHasCreated = writerHasCreated;
	}
	
	public String getRootFolder() {
		return "WEB-INF";
	}
	
	/**
	 * The closing beans tag is written here, to whichever writer render last received.
	 */
	public void finish() {
		if (mywriter != null)
			mywriter.println("</beans>");
		mywriter = null;
		count = 0;
	}

}
