/*
 * Generates message-key lines for one mapped class: list and form titles, two menu entries, one
 * label per non-identifier field, and two extra keys for each uploaded-file field. Every class
 * targets the same file name, "messages", under WEB-INF/classes, and isAppendable returns true.
 * The static writerHasCreated flag is shared by all instances through its getter and setter. Lines
 * are buffered and printed to mainwriter in one call.
 */
package org.hibernate.tool.hbm2java;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Renders the message keys of the selected class, appended to the shared
 * messages properties file.
 */
public class MessageRenderer extends AbstractRenderer
{
	// Edit field types
	protected static final int ORDINARY = 0;

	protected static final int BOUND = 1;

	protected static final int CONSTRAINT = 3;

	private static Log log = LogFactory.getLog(MessageRenderer.class);

	JavaTool javaTool = new JavaTool();

	private String objName;
	
	/**
	 * Static, so a value set through one instance is seen by every MessageRenderer.
	 */
	private static boolean writerHasCreated = false;
	
	/**
	 * Writes the list, form and menu keys and one key per field of the
	 * selected class.
	 */
	public synchronized void render(String savedToPackage, String savedToClass, ClassMapping classMapping,
			Map class2classmap, PrintWriter mainwriter) throws Exception
	{
		StringWriter strWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(strWriter);

		// For example, "OrderItem" gives objName "orderItem", and the first line becomes
		// orderItem.list=OrderItem List.
		objName = MyStringHelper.firstCharToLowerCase(super.getSaveToClassName(classMapping));
		
		writer.println(objName+".list="+super.getSaveToClassName(classMapping) + " List");
		writer.println(objName+".form="+super.getSaveToClassName(classMapping) + " Form");
		
		writer.println("menu."+objName+"List="+super.getSaveToClassName(classMapping) + " List");
		writer.println("menu."+objName+"Form="+super.getSaveToClassName(classMapping) + " Form");
		
		doFields(classMapping.getFields(), null, class2classmap, writer);

		mainwriter.print(strWriter.toString());
	}

	/**
	 * Every class returns the same name, which is why render uses super.getSaveToClassName for the
	 * per-class prefix.
	 */
	public String getSaveToClassName(ClassMapping classMapping)
	{
		return "messages";
	}

	private String getProperty(String key, String defaultValue)
	{
		return properties.getProperty(key, defaultValue);
	}

	public String getSaveToPackage(ClassMapping classMapping)
	{
		// messages.properties is written without a package prefix
		return "";
	}

	public String getRootFolder()
	{
		return "WEB-INF/classes";
	}
	
	public boolean isAppendable(){
		return true;
	}
	
	public boolean isWriterHasCreated()
	{
		return writerHasCreated;
	}
	
	public void setWriterHasCreated(boolean created){
		writerHasCreated = created;
	}


	/**
	 * Identifier fields get no key. Each field's value is its own name, and audit fields go under
	 * common.<field>. For example, createdBy gives common.createdBy=createdBy, and the same line
	 * is written again for each class that has that field.
	 */
	private void doFields(List fieldList, Set imports, Map class2classmap, PrintWriter writer)
	{
		Iterator fields = fieldList.iterator();
		
		while (fields.hasNext())
		{
			FieldProperty field = (FieldProperty) fields.next();
			if (!field.isIdentifier()) {
				if (field.isPredefinedUploadedFileClassType()) {
					// The dir value keeps {0} as a message placeholder, and both keys are built
					// from the accessor name. For example, an accessor name Photo gives
					// orderItem.uploadPhoto.dir and orderItem.uploadPhoto.relativeUrl.
					writer.println("" + objName + ".upload" + field.getAccessorName() + ".dir={0}/upload/" + objName);
					writer.println("" + objName + ".upload" + field.getAccessorName() + ".relativeUrl=upload/" + objName);
				}
				if (field.isAuditField())
					writer.println("common."+ field.getFieldName() + "=" + field.getFieldName());
				else
					writer.println("" + objName + "." + field.getFieldName() + "=" + field.getFieldName());
			}
		}
	}
	
}
