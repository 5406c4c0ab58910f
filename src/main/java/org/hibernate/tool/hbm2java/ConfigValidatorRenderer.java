/*
 * Writes a complete XWork validators document for one mapped class on each render call, with no
 * header count, unlike the Config renderers. render sets objName, writes the DOCTYPE and the
 * validators wrapper, and hands the class to doFields. doFields walks the fields and picks
 * validators from nullability and type, and getObjectName builds each field's name. objName is
 * instance state set by render and read by getObjectName, so names are prefixed correctly only
 * after render has run on the same instance.
 */
package org.hibernate.tool.hbm2java;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** ConfigValidatorRenderer writes an XWork validator configuration
 * for the fields of a mapped class. */
public class ConfigValidatorRenderer extends AbstractRenderer 
{

    protected static final int ORDINARY = 0;
    protected static final int BOUND = 1;
    protected static final int CONSTRAINT = 3;	

    private static Log log = LogFactory.getLog(ConfigValidatorRenderer.class);
    JavaTool javaTool = new JavaTool();
    private String objName;

 
    /**
     * Static, so all instances share it; every constructor call puts the same eight pairs back,
     * leaving the map unchanged after the first.
     */
    static Map primitiveToObject = new HashMap();

    /**
     * Constructs a ConfigValidatorRenderer.
     * 
     */
    public ConfigValidatorRenderer () {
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
     * @param classMapping The object to retrieve various fields from
     * @return the class's package name extended by <TT>.web.action</TT>
     */
	public String getSaveToPackage(ClassMapping classMapping) {
		return computePackageName(classMapping, ".web.action");
	}
	
    /** render is the main method.
     */
    public void render (String savedToPackage, String savedToClass, ClassMapping classMapping, Map class2classmap, PrintWriter mainwriter)
    throws Exception
    {
    	// Lowering the first character of the save-to class name gives the prefix that
    	// getObjectName puts in front of field paths, for example Order to order.
    	objName = MyStringHelper.firstCharToLowerCase(super.getSaveToClassName(classMapping));

		StringWriter strWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(strWriter);

		classMapping.addImport(Serializable.class);
		
		writer.println("<!DOCTYPE validators PUBLIC \"-//OpenSymphony Group//XWork Validator 1.0.2//EN\"");
		writer.println("\"http://www.opensymphony.com/xwork/xwork-validator-1.0.2.dtd\">");
		writer.println();
		writer.println("<validators>");
		doFields (classMapping, class2classmap, writer);
		writer.println("</validators>");

		mainwriter.print(strWriter.toString());
    }
    
    private String getProperty (String key, String defVal)
    {
        // Reads from the inherited properties and returns defVal when the key is absent.
        return properties.getProperty (key, defVal);
    }

    /** doFields iterates through the fields of a given class mapping 
     * and writes the validator entries for them.
     */
    public void doFields (ClassMapping classMapping, Map class2classmap, PrintWriter writer)
    {
        // Process the super-class fields if needed
        if (classMapping.isInterface() || !classMapping.isSuperInterface()) {
        } else {
            // Not an interface itself but extending one: include the super fields too.
            doFields (classMapping.getAllFields(), classMapping.getImports(), class2classmap, writer, classMapping);
        }
        List fieldList = classMapping.getFields();
        Set imports = classMapping.getImports();
        doFields (fieldList, imports, class2classmap, writer, classMapping);
    }

    /** Process the fields implied by the supplied list */
    private void doFields (List fieldList, Set imports, Map class2classmap, PrintWriter writer, ClassMapping classMapping) {
        Iterator fields = fieldList.iterator ();
        while (fields.hasNext ()) {
            FieldProperty field = (FieldProperty) fields.next ();
            // Fields named year or yearType, identifiers and audit fields get no validator.
            if (field.getFieldName().equals("year") || 
               field.getFieldName().equals("yearType") || 
               field.isIdentifier() || field.isAuditField()) {
               continue;
            }
            // A non-nullable numeric or user-defined-type field gets required, and a char or
            // datetime field gets requiredstring with trimming. A non-nullable field of any other
            // type gets nothing here.
            if (!field.isNullable()) {
	            if (field.isNumeric() || field.isUserDefinedType()) {
	                writer.println("    <field name=\""+getObjectName(field)+"\">");
	                writer.println("        <field-validator type=\"required\">");
	                writer.println("            <message key=\"errors.required\"></message>");
	                writer.println("        </field-validator>");
	                writer.println("    </field>");
	            } else if (field.isCharType() || field.isDatetimeType()) {
	                writer.println("    <field name=\""+getObjectName(field)+"\">");
	                writer.println("        <field-validator type=\"requiredstring\">");
	                writer.println("            <param name=\"trim\">true</param>");
	                writer.println("            <message key=\"errors.required\"></message>");
	                writer.println("        </field-validator>");
	                writer.println("    </field>");
	            }
            }
            // Numeric fields get the int check whether nullable or not, so a non-nullable numeric
            // field ends up in two separate field elements.
            if (field.isNumeric()) {
                writer.println("    <field name=\""+getObjectName(field)+"\">");
                writer.println("        <field-validator type=\"int\">");
                writer.println("            <message key=\"errors.numericRequired\"></message>");
                writer.println("        </field-validator>");
                writer.println("    </field>");
            }
         }
    }

    public String getObjectName(FieldProperty field) {
    	// The type name is compared with these simple names, so a type in the first list gets the
    	// objName prefix and Date gets the bare field name.
    	String[] withObjectName = {"String", "Integer", "Long", "Character", "Boolean", "Double", "Float", "Short", "Byte"};
    	String[] withoutObjectName = {"Date"};
    	String typeName = field.getClassType().getName();
    	for (int i = 0; i< withObjectName.length; i++) {
    		if (withObjectName[i].equals(typeName)) {
    			return objName+"."+field.getFieldName();
    		}
    	}
    	for (int i = 0; i< withoutObjectName.length; i++) {
    		if (withoutObjectName[i].equals(typeName)) {
    			return field.getFieldName();
    		}
    	}
    	// Any type whose name contains List anywhere gets the Ids suffix, and every other type
    	// becomes objName plus the field name plus Id. With objName order: a String name gives
    	// order.name, a Date shipDate gives shipDate, a Customer customer gives order.customerId,
    	// and a List items gives itemsIds.
    	if (typeName.indexOf("List")>=0) {
    		return field.getFieldName()+"Ids";
    	} else {
    		return objName+"."+field.getFieldName()+"Id";
    	}
    }

}
