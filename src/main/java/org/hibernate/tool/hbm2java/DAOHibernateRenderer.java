/*
 * Generates the Hibernate implementation of a per-entity DAO. For mapped class X it writes a class
 * that extends CommonDAOHibernate and implements XDAO. That class has save, two removes, findXById
 * and findAllX, all built on getHibernateTemplate. render writes the package line straight to
 * mainwriter and buffers the class body. It then writes the imports and finally the buffered body,
 * so the imports land between the two. doFields adds per-field list finders and, once per foreign
 * class of a collection field, helpers that convert between ids and objects. The package is
 * computed from the mapping with the .dao.hibernate suffix.
 */
package org.hibernate.tool.hbm2java;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DAOHibernateRenderer extends AbstractRenderer
{    
    public void render(String savedToPackage, String savedToClass, ClassMapping classMapping, Map class2classmap, PrintWriter mainwriter) throws Exception
    {
       genPackageDeclaration(savedToPackage, classMapping, mainwriter);       
       mainwriter.println();
       
       // The body is buffered because the imports must come before it in the file, yet they are
       // written only after the body is complete.
       StringWriter strWriter = new StringWriter();
        
        PrintWriter writer = new PrintWriter(strWriter);
        String classname = classMapping.getName();
        // For example, Customer gives CustomerDAO. This is the interface the class implements, and
        // doImports imports it from the .dao subpackage.
        String daoName = classname + "DAO";
        // Parameter name used in the generated save and remove signatures and calls.
        String localName = "val";
        
        writer.println(getClassComment());
        writer.println( "public class " + savedToClass + 
                        " extends CommonDAOHibernate implements " + daoName + "\n{");
        writer.println();
        
        writer.println("    public " + savedToClass + "()\n    {");
        writer.println("    }");
        writer.println();
        writer.println("    public void save" + classname + "(" + classname + " " + localName + ")\n    {");
        // saveOrUpdate inserts a transient object or updates a detached one, so a single method
        // covers both create and edit.
        writer.println("        getHibernateTemplate().saveOrUpdate(" + localName + ");");
        writer.println("    }");
        writer.println();
        writer.println("    public void remove" + classname + "(" + classname + " " + localName + ")\n    {");
        writer.println("        getHibernateTemplate().delete(" + localName + ");");
        writer.println("    }");        
        writer.println();
        // The id is resolved through the generated finder first, so an unknown id raises
        // ObjectRetrievalFailureException before delete is reached.
        writer.println("    public void remove" + classname + "(Long id)\n    {");
        writer.println("        " + classname + " obj = find" + classname + "ById(id);");
        writer.println("        getHibernateTemplate().delete(obj);");
        writer.println("    }");        
        writer.println();
        writer.println("    public " + classname + " find" + classname + "ById(Long id)\n    {");
        // Generated lookup contract: a null id returns null without a query. An existing id
        // returns its object. An id with no row throws ObjectRetrievalFailureException instead of
        // returning null.
        writer.println("        if (id == null)");
        writer.println("            return null;");
        writer.println("        " + classname + " obj = (" + classname + 
                            ")getHibernateTemplate().get(" + getValueObjectFullClassName(classMapping) + ".class, id);");
        writer.println("        if (obj == null)");
        writer.println("            throw new ObjectRetrievalFailureException(" + getValueObjectFullClassName(classMapping) + ".class, id);");
        writer.println("        else");
        writer.println("            return obj;");
        writer.println("    }");     
        writer.println();
        writer.println("    public List<" + classname + "> findAll" + classname + "()\n    {");
        // The HQL "from X" selects every row of the entity, with no ordering.
        writer.println("        return getHibernateTemplate().find(\"from " + classname + "\");");
        writer.println("    }");          
                
        // Field-driven methods are written inside the class body before its closing brace; no
        // import set is collected.
        doFields(classMapping.getFields(), null, class2classmap, writer);

        writer.println("}");         
        writer.println();
        
        // Written to mainwriter after the package line and before the buffered body.
        doImports(classMapping, mainwriter);
        
        mainwriter.print(strWriter.toString());        
        
    }
    
    private void doImports(ClassMapping classMapping, PrintWriter writer) 
    {
        String classname = classMapping.getName();
        String daoName = classname + "DAO";
        writer.println("import " + classMapping.getFullyQualifiedName() + ";");
        genFieldImports(classMapping, writer);
        writer.println("import " + getPackagePrefix(classMapping) + ".dao." + daoName + ";");        
        writer.println("import java.util.*;");
        writer.println("import org.springframework.orm.ObjectRetrievalFailureException;");
        writer.println("import com.common.dao.hibernate.CommonDAOHibernate;");
        writer.println();
    }    
    
    /**
     * Each field goes through two independent checks, so one collection field can produce both a
     * list finder and a pair of conversion helpers.
     */
    private void doFields(List fieldList, Set imports, Map class2classmap, PrintWriter writer) 
    {
        Set foreignClasses = new HashSet();
        Iterator fields = fieldList.iterator();
        while(fields.hasNext()) 
        {
        	FieldProperty field = (FieldProperty) fields.next();
            String typeName = field.getClassType().getName();
            
            // Only many-to-one or collection fields of a user-defined type get a finder, and types
            // whose name contains AppProperty or MiscCode are skipped. For example, a field parent
            // of type Category yields findParentList().
            if ((field.isManyToOne() || field.isCollection()) && field.isUserDefinedType() &&
                (typeName.indexOf("AppProperty") < 0) &&
                (typeName.indexOf("MiscCode") < 0)) {
                String widget = field.getMetaAsString("widget");
                // The widget meta attribute "tree-like" selects the generated tree walk instead of
                // the plain list method.
                if ("tree-like".equals(widget)) {
                    // Generated code flattens the tree depth-first, starting from the node with id 1
                    writer.println("    public List<" + typeName + "> find" + MyStringHelper.firstCharToUpperCase(field.getFieldName()) + "List()\n    {");
                    writer.println("        " + typeName + " root = find" + typeName + "ById(new Long(1L));");
                    writer.println("        return findChildList(root);");
                    writer.println("    }\n");
                    writer.println("    private List<" + typeName + "> findChildList(" + typeName + " root)\n    {");
                    writer.println("        if (root == null)");
                    writer.println("            return new ArrayList<" + typeName + ">();");
                    // All rows are loaded ordered by level and then id descending. The loop walks
                    // them from last to first, sets each row's level to its parent's level plus
                    // one, and appends the row to its parent's list in chaList.
                    writer.println("        List<" + typeName + "> al =  getHibernateTemplate().find(\"from " + typeName + " order by level, id desc\");");
                    writer.println("        HashMap<" + typeName + ", List> chaList = new HashMap<" + typeName + ", List>();");
                    writer.println("        chaList.put(root, new ArrayList());");
                    writer.println("        for (int i=al.size()-1; i >=0; i--) {");
                    writer.println("            " + typeName + " cat = al.get(i);");
                    writer.println("            if (cat.get" + MyStringHelper.firstCharToUpperCase(field.getFieldName()) + "() != null) {");
                    writer.println("                cat.setLevel(new Integer(cat.get" + MyStringHelper.firstCharToUpperCase(field.getFieldName()) + "().getLevel().intValue() + 1));");
                    writer.println("                List<" + typeName + "> ll = (ArrayList) chaList.get(cat.get" + MyStringHelper.firstCharToUpperCase(field.getFieldName()) + "());");
                    writer.println("                if (ll == null) {");
                    writer.println("                    List l2 = new ArrayList();");
                    writer.println("                    l2.add(cat);");
                    writer.println("                    chaList.put(cat.get" + MyStringHelper.firstCharToUpperCase(field.getFieldName()) + "(), l2);");
                    writer.println("                } else {");
                    writer.println("                    ll.add(cat);");
                    writer.println("                    chaList.put(cat.get" + MyStringHelper.firstCharToUpperCase(field.getFieldName()) + "(), ll);");
                    writer.println("                }");
                    writer.println("            }");
                    writer.println("         }");
                    // Depth-first walk with a stack: the root is added first, then each popped
                    // node is added and its children pushed. For example, if the root's children
                    // are [A, B], B is pushed last, so B and its whole subtree come before A.
                    writer.println("        Stack<" + typeName + "> stk = new Stack<" + typeName + ">();");
                    writer.println();
                    writer.println("        List<" + typeName + "> result = new ArrayList<" + typeName + ">();");
                    writer.println("        result.add(root);");
                    writer.println("        List<" + typeName + "> child = chaList.get(root);");
                    writer.println("        for (" + typeName + " ch: child) {");
                    writer.println("            stk.push(ch);");
                    writer.println("        }");
                    writer.println();
                    writer.println("        while (! stk.isEmpty()) {");
                    writer.println("            " + typeName + " top = stk.pop();");
                    writer.println("            result.add(top);");
                    writer.println("            List<" + typeName + "> ccl = chaList.get(top);");
                    writer.println("            if (ccl != null) {");
                    writer.println("                for (" + typeName + " cc: ccl) {");
                    writer.println("                    stk.push(cc);");
                    writer.println("                }");
                    writer.println("            }");
                    writer.println("        }");
                    writer.println();
                    writer.println("        return result;");
                    writer.println("    }");
                } else {
                    writer.println("    public List<" + typeName + "> find" + MyStringHelper.firstCharToUpperCase(field.getFieldName()) + "List()\n    {");
                    writer.println("        return new ArrayList<" + typeName + ">(); // TODO");
                    writer.println("    }");
                }
                writer.println();
            }
            
            // Generates id/object conversion helpers once per foreign class, however many
            // collections hold it.
            if (field.isCollection() && (field.getForeignClass() != null) && foreignClasses.add(field.getForeignClass().getName())) {
                String fc = field.getForeignClass().getName();
                
                // Collects getId of each non-null element; a null list gives an empty array. For
                // example, [a(3), null, b(7)] becomes {3, 7}.
                writer.println("    public Long[] getIdsFrom" + fc + "List(List tlist)");
                writer.println("    {");
                writer.println("        ArrayList<Long> al = new ArrayList<Long>();");
                writer.println("        if (tlist != null) {");
                writer.println("            for (int i = 0; i < tlist.size(); i++) {");
                writer.println("                " + fc + " t = (" + fc + ") tlist.get(i);");
                writer.println("                if (t != null)");
                writer.println("                    al.add(t.getId());");
                writer.println("            }");
                writer.println("        }");
                writer.println("        Long lng[] = new Long[al.size()];");
                writer.println("        al.toArray(lng);");
                writer.println("        ");
                writer.println("        return lng;");
                writer.println("    }\n");
                // The inverse of the id helper: a null array gives an empty list, and a null
                // element is skipped without a query.
                writer.println("    public List get" + fc + "ListByIds(Long[] ids)");
                writer.println("    {");
                writer.println("        ArrayList<" + fc + "> al = new ArrayList<" + fc + ">();");
                writer.println("        if (ids != null) {");
                writer.println("            for (int i = 0; i < ids.length; i++) {");
                // The foreign class has no finder in this class, so it is read directly; a null
                // or unknown id is skipped.
                writer.println("                " + fc + " t = (ids[i] == null) ? null : (" + fc + ") getHibernateTemplate().get(" + fc + ".class, ids[i]);");
                writer.println("                if (t != null)");
                writer.println("                    al.add(t);");
                writer.println("            }");
                writer.println("        }");
                writer.println("        return al;");
                writer.println("    }");               
            }
        }
    }        
       
    public String getSaveToPackage(ClassMapping classMapping)
    {
        // Places the class in the .dao.hibernate subpackage that computePackageName derives from
        // the mapping.
        return computePackageName(classMapping, ".dao.hibernate");
    }
}
