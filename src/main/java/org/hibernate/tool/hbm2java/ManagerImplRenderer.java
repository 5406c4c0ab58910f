/*
 * Generates the Java source of a service implementation class that extends CommonManagerImpl and
 * implements <Name>Manager. Each save, remove and get method it writes forwards to the same-named
 * or find-prefixed method of the typed DAO. The package line goes to mainwriter first. The class
 * body is then built in a StringWriter, doImports writes the import lines straight to mainwriter,
 * and the buffered body is printed last, so the file reads package, imports, class. The business
 * methods match the declarations that ManagerRenderer writes from the same tests.
 */
package org.hibernate.tool.hbm2java;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ManagerImplRenderer	extends AbstractRenderer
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
		// For example, a class named "Order" gives "OrderManager" and "OrderDAO", while
		// savedToClass supplies the name of the generated class itself.
		String mgrName = classname + "Manager";
		String daoName = classname + "DAO";
		String localName = "val";
		
		writer.println(getClassComment());

		writer.println("public class " + savedToClass + " extends CommonManagerImpl implements " + mgrName + "\n{");
		writer.println();

		writer.println("    public " + savedToClass + "()\n    {");
		writer.println("    }"); // end constructor
		writer.println();

		// The generated getter casts the inherited DAO to the typed DAO, so the forwarding methods
		// below can call entity-specific DAO methods such as saveOrder.
		writer.println("    public " + daoName + " getGenericDAO()\n    {");
		writer.println("        return (" + daoName + ")super.getGenericDAO();");
		writer.println("    }");
		writer.println();

		writer.println("    public void setGenericDAO(" + daoName + " dao)\n    {");
		writer.println("        super.setGenericDAO(dao);");
		writer.println("    }");
		writer.println();

		writer.println("    public void save" + classname + "(" + classname + " " + localName + ")\n    {");
		writer.println("        getGenericDAO().save" + classname + "(" + localName + ");");
		writer.println("    }");
		writer.println();

		writer.println("    public void remove" + classname + "(" + classname + " " + localName + ")\n    {");
		writer.println("        getGenericDAO().remove" + classname + "(" + localName + ");");
		writer.println("    }");
		writer.println();

		writer.println("    public void remove" + classname + "(Long id)\n    {");
		writer.println("        getGenericDAO().remove" + classname + "(id);");
		writer.println("    }");
		writer.println();

		writer.println("    public " + classname + " get" + classname + "ById(Long id)\n    {");
		writer.println("         return getGenericDAO().find" + classname + "ById(id);");
		writer.println("    }");
		writer.println();

		writer.println("    public List<" + classname + "> get" + classname + "List()\n    {");
		writer.println("        return getGenericDAO().findAll" + classname + "();");
		writer.println("    }");

		// Per-field methods are added after getXxxList and before the closing brace.
		doFields(classMapping.getFields(), null, class2classmap, writer);

		writer.println("}"); // end class
		writer.println();
		
		doImports(classMapping, mainwriter);
		
		mainwriter.print(strWriter.toString());

	}

	private void doFields(List fieldList, Set imports, Map class2classmap, PrintWriter writer)
	{
		Set foreignClasses = new HashSet();
		Iterator fields = fieldList.iterator();
		while (fields.hasNext())
		{
			FieldProperty field = (FieldProperty) fields.next();
			String typeName = field.getClassType().getName();
			
			// This applies to many-to-one or collection fields of a user-defined type whose type
			// name contains neither "AppProperty" nor "MiscCode". Each such field gets
			// get<Field>List forwarding to find<Field>List. For example, a field customer gives
			// getCustomerList().
			if ((field.isManyToOne() || field.isCollection()) && field.isUserDefinedType()
					&& typeName.indexOf("AppProperty") < 0 && typeName.indexOf("MiscCode") < 0)
			{
				writer.println("    public List<" + typeName + "> get" + MyStringHelper.firstCharToUpperCase(field.getFieldName()) + "List()\n    {");
				writer.println("        return getGenericDAO().find" + MyStringHelper.firstCharToUpperCase(field.getFieldName()) + "List();");
				writer.println("    }");
				writer.println();
			}// end of if
			
			// Collections with a foreign class also get conversions between an entity list and an
			// id array, passed straight to the DAO, once per foreign class.
			if (field.isCollection() && field.getForeignClass() != null && foreignClasses.add(field.getForeignClass().getName()))
			{
				String fc = field.getForeignClass().getName();
				writer.println("    public Long[] getIdsFrom" + fc + "List(List<" + fc + "> lst)\n    {");
				writer.println("        return getGenericDAO().getIdsFrom" + fc + "List(lst);");
				writer.println("    }");
				writer.println();
				// getClassnameListByIds
				writer.println("    public List<" + fc + "> get" + fc+ "ListByIds(Long[] ids)\n    {");
				writer.println("        return getGenericDAO().get" + fc + "ListByIds(ids);");
				writer.println("    }");
				writer.println();				
			}
		}// end of while

	}
	
	/**
	 * Writes the manager and DAO imports, the mapped class, and the field imports. The java.util
	 * wildcard covers the List and Long[] signatures in the body.
	 */
	private void doImports(ClassMapping classMapping, PrintWriter writer){
		String classname = classMapping.getName();
		String mgrName = classname + "Manager";
		String daoName = classname + "DAO";
		
		writer.println("import " + getPackagePrefix(classMapping)+ ".service." + mgrName + ";");
		writer.println("import " + getPackagePrefix(classMapping)+ ".dao." + daoName + ";");
		
		writer.println("import " + classMapping.getFullyQualifiedName() + ";");
		genFieldImports(classMapping, writer);
		writer.println("import java.util.*;");
		
		writer.println("import com.common.service.impl.CommonManagerImpl;");
		writer.println();
	}
	
	/**
	 * The implementation is saved in the package computed with the ".service.impl" suffix.
	 */
	public String getSaveToPackage(ClassMapping classMapping)
	{
		return computePackageName(classMapping, ".service.impl");
	}

}
