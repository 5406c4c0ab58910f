/*
 * Builds an XWork action configuration by appending, for each mapped class, a block of list, edit,
 * copy, save and validated-save actions to one shared output. render is called once per class. It
 * assembles its text in a StringWriter and then copies it to the supplied writer. The static count
 * decides whether the fixed preamble (interceptors, global results, login and property actions)
 * comes first. finish has to run after the last class to close the open elements and reset count
 * for the next run. The save-target methods return fixed values that do not depend on the mapping.
 */
package org.hibernate.tool.hbm2java;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Map;

/**
 * Renders one xwork configuration shared by every mapped class. Each call appends that class's
 * actions to the same "xwork" file, and only the first call of a run writes the header.
 */
public class ConfigXworkRenderer extends AbstractRenderer
{    
    /**
     * Counts render calls across all instances since the start of the run; finish resets it, so
     * the next run gets its header.
     */
    static int count = 0;
    /**
     * Static, so it is shared by every instance; this class only reads and writes it through the
     * accessor pair and never sets it during rendering.
     */
    private static boolean writerHasCreated = false;
    /**
     * Keeps the last writer passed to render so finish can close the document. It stays null if
     * render was never called.
     */
    PrintWriter mywriter; 
    
    /**
     * Synchronized on the instance, so two calls on the same renderer cannot interleave the check
     * of count, its increment and their writes.
     */
    public synchronized void render(String savedToPackage, 
                                    String savedToClass, 
                                    ClassMapping classMapping, 
                                    Map class2classmap, 
                                    PrintWriter mainwriter) 
        throws Exception
    {
        // Must be set before anything else, because finish writes the closing tags through this
        // writer.
        mywriter = mainwriter;
        // The block is built in a buffer and reaches mainwriter in a single print at the end, so
        // an exception partway through leaves none of this class's text in the output.
        StringWriter strWriter = new StringWriter();
        
        PrintWriter writer = new PrintWriter(strWriter);
        
        String classname = classMapping.getName(); 
        // For example, "Customer" becomes "customer", which forms action names such as
        // customerList and the bean reference customerAction.
        String lowerClassname = MyStringHelper.firstCharToLowerCase(classname);
        
        classMapping.addImport(Serializable.class);
        
        // The file header and the shared actions are written only once, before the first class
        if (count < 1) {
            writer.println("<!DOCTYPE xwork PUBLIC");
            writer.println("    \"-//OpenSymphony Group//XWork 1.1.1//EN\"");
            writer.println("    \"http://www.opensymphony.com/xwork/xwork-1.1.1.dtd\">");
            writer.println("");
            // The xwork and package elements are opened here and left open for all later class
            // blocks; only finish writes their closing tags.
            writer.println("<xwork>");
            writer.println("    <include file=\"webwork-default.xml\" />");
            writer.println("");
            writer.println("    <package name=\"default\" extends=\"webwork-default\">");
            writer.println("        <interceptors>");
            writer.println("            <interceptor-stack name=\"defaultStack\">");
            writer.println("                <interceptor-ref name=\"exception\" />");
            writer.println("                <interceptor-ref name=\"alias\" />");
            writer.println("                <interceptor-ref name=\"servlet-config\" />");
            writer.println("                <interceptor-ref name=\"prepare\" />");
            writer.println("                <interceptor-ref name=\"i18n\" />");
            writer.println("                <interceptor-ref name=\"chain\" />");
            writer.println("                <interceptor-ref name=\"model-driven\" />");
            writer.println("                <interceptor-ref name=\"fileUpload\" />");
            writer.println("                <interceptor-ref name=\"static-params\" />");
            writer.println("                <interceptor-ref name=\"params\" />");
            writer.println("                <interceptor-ref name=\"conversionError\" />");
            // Validation skips the listed method names, so list, edit, copy and delete run
            // unvalidated, while save (not listed) is validated; the save action chains into the
            // validated one for this reason.
            writer.println("                <interceptor-ref name=\"validation\">");
            writer.println("                    <param name=\"excludeMethods\">execute,delete,edit,list,copy</param>");
            writer.println("                </interceptor-ref>");
            // Workflow skips input and back, so these methods are not sent back to the input
            // result when there are errors.
            writer.println("                <interceptor-ref name=\"workflow\">");
            writer.println("                    <param name=\"excludeMethods\">input,back</param>");
            writer.println("                </interceptor-ref>");
            writer.println("            </interceptor-stack>");
            writer.println("        </interceptors>");
            writer.println();
            writer.println("        <global-results>");
            writer.println("            <result name=\"dataAccessFailure\" type=\"tiles\">dataAccessFailure</result>");
            writer.println("        </global-results>");
            writer.println();
            writer.println("        <global-exception-mappings>");
            // Any DataAccessException escaping an action is mapped to the global dataAccessFailure
            // result, which renders the dataAccessFailure tile.
            writer.println("            <exception-mapping exception=\"org.springframework.dao.DataAccessException\"");
            writer.println("                result=\"dataAccessFailure\"/>");
            writer.println("        </global-exception-mappings>");
            writer.println();
            writer.println("        <!-- Login -->");
            writer.println("        <action name=\"login\" class=\"loginAction\">");
            writer.println("            <result name=\"input\">index.jsp</result>");
            writer.println("            <result name=\"success\" type=\"tiles\">blank</result>");
            writer.println("        </action>");
            writer.println();
            writer.println("        <action name=\"logout\" class=\"loginAction\" method=\"logout\">");
            writer.println("            <result name=\"success\">index.jsp</result>");
            writer.println("            <result name=\"input\">index.jsp</result>");
            writer.println("        </action>");
            writer.println();
            writer.println("    <!-- AppProperty -->");
            writer.println("        <action name=\"appPropertyList\" class=\"appPropertyAction\" method=\"list\">");
            writer.println("            <result name=\"success\" type=\"tiles\">appPropertyList</result>");
            writer.println("            <result name=\"input\" type=\"tiles\">appPropertyList</result>");
            writer.println("        </action>");
            writer.println();
            writer.println("        <action name=\"editAppProperty\" class=\"appPropertyAction\" method=\"edit\">");
            writer.println("            <result name=\"success\" type=\"tiles\">appPropertyForm</result>");
            writer.println("            <result name=\"input\" type=\"tiles\">appPropertyList</result>");
            writer.println("        </action>");
            writer.println();
            writer.println("        <action name=\"saveAppProperty\" class=\"appPropertyAction\">");
            writer.println("            <result name=\"delete\" type=\"redirect\">appPropertyList.html</result>");
            writer.println("            <result name=\"input\" type=\"tiles\">appPropertyForm</result>");
            writer.println("            <result name=\"success\" type=\"chain\">saveAppPropertyWithValidation</result>");
            writer.println("        </action>");
            writer.println();
            writer.println("        <action name=\"saveAppPropertyWithValidation\" class=\"appPropertyAction\" method=\"save\">");
            writer.println("            <result name=\"input\" type=\"tiles\">appPropertyForm</result>");
            writer.println("            <result name=\"success\">/common/backback.jsp</result>");
            writer.println("        </action>\n");      
            // The embedded newline plus println leaves a blank line after the separator that ends
            // the fixed preamble.
            writer.println("<!-- ********************************************* -->\n");                
        }
        
        // The increment comes after the header check, so only the call that sees 0 writes the
        // preamble. For example, the first call sees 0, writes the header and leaves count at 1;
        // the second call skips straight to its class block.
        count++;
       
        // For class Customer this writes the actions customerList, editCustomer, copyCustomer,
        // saveCustomer and saveCustomerWithValidation, all on the bean customerAction.
        writer.println("    <!-- " + classname + " -->");                
        writer.println("        <action name=\"" + lowerClassname + "List\" class=\"" + 
                                   lowerClassname + "Action\" method=\"list\">");
        writer.println("            <result name=\"success\" type=\"tiles\">" + lowerClassname + "List</result>");
        writer.println("            <result name=\"input\" type=\"tiles\">" + lowerClassname + "List</result>");
        writer.println("        </action>");
        writer.println();
        writer.println("        <action name=\"edit" + classname + "\" class=\"" + lowerClassname + "Action\" method=\"edit\">");
        writer.println("            <result name=\"success\" type=\"tiles\">" + lowerClassname + "Form</result>");
        writer.println("            <result name=\"input\" type=\"tiles\">" + lowerClassname + "List</result>");
        writer.println("        </action>");
        writer.println();
        writer.println("        <action name=\"copy" + classname + "\" class=\"" + lowerClassname + "Action\" method=\"copy\">");
        writer.println("            <result name=\"success\" type=\"tiles\">" + lowerClassname + "Form</result>");
        writer.println("            <result name=\"input\" type=\"tiles\">" + lowerClassname + "List</result>");
        writer.println("        </action>");
        writer.println();
        // With no method attribute the action's default method runs. A "delete" result redirects
        // to customerList.html, and "success" chains into the validated save action.
        writer.println("        <action name=\"save" + classname + "\" class=\"" + lowerClassname + "Action\">");
        writer.println("            <result name=\"delete\" type=\"redirect\">" + lowerClassname + "List.html</result>");
        writer.println("            <result name=\"input\" type=\"tiles\">" + lowerClassname + "Form</result>");
        writer.println("            <result name=\"success\" type=\"chain\">save" + classname + "WithValidation</result>");
        writer.println("        </action>");
        writer.println();
        writer.println("        <action name=\"save" + classname + "WithValidation\" class=\"" + lowerClassname + 
                                   "Action\" method=\"save\">");
        writer.println("            <result name=\"input\" type=\"tiles\">" + lowerClassname + "Form</result>");
        // After a validated save, every class returns to the same shared page,
        // /common/backback.jsp.
        writer.println("            <result name=\"success\">/common/backback.jsp</result>");
        writer.println("        </action>");
        writer.println();

        // The whole class block is written at once, after the header if this was the first call.
        mainwriter.print(strWriter.toString());              
    }    

    public String getSaveToClassName(ClassMapping classMapping)
    {
        // A constant that ignores classMapping, so every class gets the same output name.
        return "xwork";
    }
    
    public String getSaveToPackage(ClassMapping classMapping)
    {
        // An empty package, so the output is not placed under any package directory.
        return "";
    }

    public boolean isAppendable()
    {
        return true;
    }    

    public boolean isWriterHasCreated()
    {
        return writerHasCreated;
    }    

    public void setWriterHasCreated(boolean hasCreated)
    {
        writerHasCreated = hasCreated;
    }    

    public String getRootFolder() 
    {
        // The web application's class directory, where the XWork configuration is read from the
        // classpath.
        return "WEB-INF/classes";
    }

    // Closes the package and root elements opened by the first render call
    public void finish() {
        // If render never ran, there is no writer and no open document, so nothing is written.
        if (mywriter != null) {
            mywriter.println("    </package>");
            mywriter.println("</xwork>");
        }
        // Clearing both fields means that the next render writes a fresh header, and that a second
        // finish without render writes nothing.
        mywriter = null;
        count = 0;
    }
    
}
