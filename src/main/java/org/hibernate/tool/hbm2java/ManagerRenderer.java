/*
 * Generates the Java source of a service interface extending CommonManager, with abstract save,
 * remove (by object and by id), getById and getList methods for one mapped class, plus per-field
 * list lookups and id/list conversions. The declarations match the business methods
 * ManagerImplRenderer writes for the same fields. The package line, the import lines and the
 * buffered body are written in that order.
 */
package org.hibernate.tool.hbm2java;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ManagerRenderer extends AbstractRenderer
{

	public void render(String savedToPackage, String savedToClass, ClassMapping classMapping,
			Map class2classmap, PrintWriter mainwriter)
			throws Exception
	{
		genPackageDeclaration(savedToPackage, classMapping, mainwriter);
		mainwriter.println();

		StringWriter strWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(strWriter);

		String classname = classMapping.getName();
		String localName = "val";
		
		writer.println(getClassComment());

		// savedToClass is the interface name, and the classname inside the method names comes from
		// classMapping.getName().
		writer.println("public interface " + savedToClass + " extends CommonManager \n{");

		writer.println("    public abstract void save" + classname + "(" + classname + " " + localName + ");");
		writer.println();

		writer.println("    public abstract void remove" + classname + "(" + classname + " " + localName + ");");
		writer.println();

		writer.println("    public abstract void remove" + classname + "(Long id);");
		writer.println();
		
		writer.println("    public abstract " + classname + " get" + classname + "ById(Long id);");
		writer.println();

		writer.println("    public abstract List<" + classname + "> get" + classname + "List();");

		doFields(classMapping.getFields(), null, class2classmap, writer);

		writer.println("}");
		
		writer.println();
		
		doImports(classMapping, mainwriter);

		mainwriter.print(strWriter.toString());

	}

	/**
	 * The selection tests here are the same as in ManagerImplRenderer.doFields. If one changes,
	 * the other must change the same way, or the generated implementation will not satisfy this
	 * interface.
	 */
	private void doFields(List fieldList, Set imports, Map class2classmap, PrintWriter writer)
	{
		Set foreignClasses = new HashSet();
		Iterator fields = fieldList.iterator();
		while (fields.hasNext())
		{
			FieldProperty field = (FieldProperty) fields.next();
			String typeName = field.getClassType().getName();

			if ((field.isManyToOne() || field.isCollection()) && field.isUserDefinedType()
					&& typeName.indexOf("AppProperty") < 0 && typeName.indexOf("MiscCode") < 0)
			{
				writer.println("    public abstract List<" + typeName + "> get"
						+ MyStringHelper.firstCharToUpperCase(field.getFieldName()) + "List();");
			}// end of if
			
			// once per foreign class, however many collections hold it
			if (field.isCollection() && field.getForeignClass() != null && foreignClasses.add(field.getForeignClass().getName()))
			{
				String fc = field.getForeignClass().getName();
				// The embedded newline plus println leaves a blank line after each declaration.
				writer.println("    public abstract Long[] getIdsFrom" + fc + "List(List<" + fc + "> lst);\n");
				writer.println("    public abstract List<" + fc + "> get" + fc + "ListByIds(Long[] ids);\n");
			}
			
		}// end of while
	}
	
	/**
	 * Only the mapped class, the field types, java.util and CommonManager are imported, because
	 * the interface does not refer to the DAO.
	 */
	private void doImports(ClassMapping classMapping, PrintWriter writer){
		writer.println("import " + classMapping.getFullyQualifiedName() + ";");
		genFieldImports(classMapping, writer);
		writer.println("import java.util.*;");
		writer.println("import com.common.service.CommonManager;");
		writer.println();
	}

	/**
	 * The interface is saved in the package computed with the ".service" suffix.
	 */
	public String getSaveToPackage(ClassMapping classMapping)
	{
		return computePackageName(classMapping, ".service");
	}

}
