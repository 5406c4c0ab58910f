/*
 * Generates the DAO interface for mapped class X, extending CommonDAO. It declares save, remove by
 * object and by id, findXById and findAllX. render writes the package line directly, buffers the
 * interface body, then writes the imports followed by the body. doFields declares the list finders
 * and id conversion helpers. It uses the same field conditions as DAOHibernateRenderer.doFields,
 * so the two must change together or declarations and implementations diverge.
 */
package org.hibernate.tool.hbm2java;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DAORenderer extends AbstractRenderer
{    
    public void render(String savedToPackage, String savedToClass, ClassMapping classMapping, Map class2classmap, PrintWriter mainwriter) throws Exception
    {
       genPackageDeclaration(savedToPackage, classMapping, mainwriter);       
       mainwriter.println();
       
       StringWriter strWriter = new StringWriter();
        
        PrintWriter writer = new PrintWriter(strWriter);
        String classname = classMapping.getName();
        String localName = "val";
        
        writer.println(getClassComment());
        writer.println( "public interface " + savedToClass + 
                        " extends CommonDAO \n{");
        // Parameter names and order must match the implementation methods that
        // DAOHibernateRenderer generates for the same class.
        writer.println("    public abstract void save" + classname + "(" + classname + " " + localName + ");");
        writer.println();
        writer.println("    public abstract void remove" + classname + "(" + classname + " " + localName + ");");
        writer.println();
        writer.println("    public abstract void remove" + classname + "(Long id);");
        writer.println();
        writer.println("    public abstract " + classname + " find" + classname + "ById(Long id);");        
        writer.println();
        writer.println("    public abstract List<" + classname + "> findAll" + classname + "();");
                        
        doFields(classMapping.getFields(), null, class2classmap, writer);

        writer.println("}");         
        writer.println();
        
        doImports(classMapping, mainwriter);
        
        mainwriter.print(strWriter.toString());        
        
    }
        
    private void doFields(List fieldList, Set imports, Map class2classmap, PrintWriter writer) 
    {
        Set foreignClasses = new HashSet();
        Iterator fields = fieldList.iterator();
        while(fields.hasNext()) 
        {
        	FieldProperty field = (FieldProperty) fields.next();
            String typeName = field.getClassType().getName();
            
            // Same filter as the implementation generator; the tree-like widget makes no
            // difference here, because only the signature is declared.
            if ((field.isManyToOne() || field.isCollection()) && field.isUserDefinedType() &&
                (typeName.indexOf("AppProperty") < 0) &&
                (typeName.indexOf("MiscCode") < 0)) {
                writer.println("    public abstract List<" + typeName + "> find" + MyStringHelper.firstCharToUpperCase(field.getFieldName()) + "List();");
            }
            
            // once per foreign class, however many collections hold it
            if (field.isCollection() && (field.getForeignClass() != null) && foreignClasses.add(field.getForeignClass().getName())) {
                
                String fc = field.getForeignClass().getName();
                
                // Each declaration ends with an embedded newline, so every helper is followed by a
                // blank line.
                writer.println("    public abstract Long[] getIdsFrom" + fc + "List(List<" + fc + "> lst);\n");
                writer.println("    public abstract List<" + fc + "> get" + fc + "ListByIds(Long[] ids);\n");                                
            }
        }
    }        
    
    private void doImports(ClassMapping classMapping, PrintWriter writer) 
    {
        // The entity import plus the field type imports make the generated signatures compile, and
        // java.util supplies List.
        writer.println("import " + classMapping.getFullyQualifiedName() + ";");
        genFieldImports(classMapping, writer);
        writer.println("import java.util.*;");
        writer.println("import com.common.dao.CommonDAO;");        
        writer.println();
    }    
    
    public String getSaveToPackage(ClassMapping classMapping)
    {
        // Places the interface in the .dao subpackage that computePackageName derives from the
        // mapping.
        return computePackageName(classMapping, ".dao");
    }
}
