package org.hibernate.tool.hbm2java;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ConfigApplicationContextHibernateRenderer extends AbstractRenderer {
	private String packagename = "";

	/**
	 * Number of render calls since finish last ran; while it is zero, the next render writes the
	 * header and the shared beans.
	 */
	static int count = 0;
	
	private static boolean writerHasCreated = false;

	PrintWriter mywriter;
	
	public synchronized void render(String savedToPackage,
			String savedToClass, ClassMapping classMapping,
			Map class2classmap, PrintWriter mainwriter) throws Exception {
		// Held for finish, which closes the document on this writer; a later render call
		// overwrites it.
		mywriter = mainwriter;
		packagename = computePackageName(classMapping, ".dao.hibernate");
		
		StringWriter strWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(strWriter);
		String classname = classMapping.getName();
		String lowerClassname = MyStringHelper
				.firstCharToLowerCase(classname);

		classMapping.addImport(Serializable.class);
		

		// Guarded by the static count, so the header and infrastructure beans are emitted once per
		// run, not once per instance; finish sets it back.
		if (count < 1) {
			writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			writer
					.println("<!DOCTYPE beans PUBLIC \"-//SPRING//DTD BEAN//EN\"");
			writer
					.println("    \"http://www.springframework.org/dtd/spring-beans.dtd\">");
			writer.println();
			writer.println("<beans>");
			writer.println("    <bean id=\"dataSource\" class=\"org.springframework.jdbc.datasource.DriverManagerDataSource\">");
			// These ${...} placeholders are filled by the propertyConfigurer bean that
			// ConfigApplicationContextRenderer writes, which reads classpath:jdbc.properties.
			writer.println("        <property name=\"driverClassName\" value=\"${jdbc.driverClassName}\"/>");
			writer.println("        <property name=\"url\" value=\"${jdbc.url}\"/>");
			writer.println("        <property name=\"username\" value=\"${jdbc.username}\"/>");
			writer.println("        <property name=\"password\" value=\"${jdbc.password}\"/>");
			writer.println("    </bean>");
			writer.println();
			writer.println("    <bean id=\"sessionFactory\" class=\"org.springframework.orm.hibernate3.LocalSessionFactoryBean\">");
			writer.println("        <property name=\"dataSource\" ref=\"dataSource\"/>");
			writer.println("        <property name=\"mappingResources\">");
			writer.println("            <list>");
			// Common.hbm.xml, then the mapping files of every class of the run
			writer.println("                <value>Common.hbm.xml</value>");
			// A TreeSet sorts the names and drops duplicates, so several classes mapped in one
			// file give a single value element. It is filled from class2classmap on the first call
			// only, so classes added to the map after that call are not listed.
			Set mappingFiles = new TreeSet();
			for (Iterator classes = class2classmap.values().iterator(); classes.hasNext();)
				mappingFiles.add(((ClassMapping) classes.next()).getMappingFile());
			for (Iterator files = mappingFiles.iterator(); files.hasNext();)
				writer.println("                <value>" + files.next() + "</value>");
			writer.println("            </list>");
			writer.println("        </property>");
			writer.println("        <property name=\"hibernateProperties\">");
			writer.println("            <props>");
			writer.println("                <!-- prop key=\"hibernate.dialect\">org.hibernate.dialect.MySQLDialect</prop -->");
			// The SQL Server dialect is the active one; the MySQL line above is inside an XML
			// comment and has no effect.
			writer.println("                <prop key=\"hibernate.dialect\">org.hibernate.dialect.SQLServerDialect</prop>");
			// With update, Hibernate changes the schema to match the mappings when the session
			// factory starts.
			writer.println("                <prop key=\"hibernate.hbm2ddl.auto\">update</prop>");
			writer.println("                <prop key=\"hibernate.connection.charSet\">UTF-8</prop>");
			writer.println("                <prop key=\"hibernate.show_sql\">true</prop>");
			writer.println("            </props>");
			writer.println("        </property>");
			writer.println("    </bean>");
			writer.println();
			
			writer.println("    <bean id=\"transactionManager\" class=\"org.springframework.orm.hibernate3.HibernateTransactionManager\">");
			writer.println("        <property name=\"sessionFactory\" ref=\"sessionFactory\"/>");
			writer.println("    </bean>");
			writer.println();
			writer.println("    <bean id=\"commonDAO\" class=\"com.common.dao.hibernate.CommonDAOHibernate\">");
			writer.println("        <property name=\"sessionFactory\" ref=\"sessionFactory\"/>");
			writer.println("    </bean>");
			writer.println();
			writer.println("    <bean id=\"appPropertyDAO\" class=\"com.common.dao.hibernate.AppPropertyDAOHibernate\">");
			writer.println("        <property name=\"sessionFactory\" ref=\"sessionFactory\"/>");
			writer.println("    </bean>\n");
			writer.println("<!-- ********************************************* -->\n");
		}			
		
		count++;
		// For a class named Order this gives id orderDAO and class packagename plus
		// .OrderDAOHibernate, where packagename carries the .dao.hibernate suffix.
		writer.println("    <bean id=\"" + lowerClassname + "DAO\" class=\""
				+ packagename + "." + classname + "DAOHibernate\">");
		writer.println("        <property name=\"sessionFactory\" ref=\"sessionFactory\"/>");
		writer.println("    </bean>");
		writer.println();

		mainwriter.print(strWriter.toString());
	}

	public String getSaveToClassName(ClassMapping classMapping) {
		return "applicationContext-hibernate";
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
		ConfigApplicationContextHibernateRenderer.writerHasCreated = writerHasCreated;
	}
	
	public String getRootFolder() {
		return "WEB-INF";
	}

	/**
	 * Writes the closing beans tag to the writer from the most recent render call, if any.
	 */
	public void finish() {
		if (mywriter != null)
			mywriter.println("</beans>");
		mywriter = null;
		count = 0;
	}

}
