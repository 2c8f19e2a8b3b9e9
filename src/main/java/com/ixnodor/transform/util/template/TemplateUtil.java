/*
 * Fills Velocity templates with the entries of a Map and writes the result to a String, a file or
 * a Writer. Every entry point goes through one static VelocityEngine, created on first use, whose
 * only loader is PathResourceLoader. Template text is therefore passed as a name with the
 * "template=" prefix, and template files as plain paths. Load or parse failures are logged and
 * leave the output empty instead of throwing. getVariables scans a template file for the names it
 * references, and main runs a template from the command line.
 */
package com.ixnodor.transform.util.template;

import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.MirrorFileWriter;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

public class TemplateUtil
{
    protected static Log log = LogFactory.getLog("com.ixnodor.transform.util.template");
    /**
     * This must match the prefix that PathResourceLoader recognizes as inline text.
     */
    private static final String TEMPLATE = "template=";
    
    
    /**
     * templateString is the template text itself, not a file name. For example, "Hello ${name}"
     * with name mapped to "World" returns "Hello World", while unparseable text returns "".
     */
    public static String applyTemplate(String templateString, Map  map)
        throws Exception
    {       
        StringWriter writer = new StringWriter();
        TemplateUtil.mergeTemplate(templateString, writer, map);
        return writer.toString();        
    }
    
    public static void applyTemplate(String templateFileName, String outputFileName, Map  map)
    throws Exception 
    {
        applyTemplate(templateFileName, outputFileName, map, true);
    }
    
    /**
     * The caller's map gains a "SEPARATOR" entry set to the platform file separator, such as "/"
     * or "\". The writer is closed even when merging throws. mirrorFile chooses between
     * MirrorFileWriter and a plain FileWriter.
     */
    public static void applyTemplate(String templateFileName, String outputFileName, Map  map, boolean mirrorFile)
    throws Exception 
    {
        templateFileName = StringUtils.replaceSystemPropertyInString(templateFileName);        
        map.put("SEPARATOR", Character.toString(File.separatorChar));
        
        BufferedWriter writer = new BufferedWriter( mirrorFile ? (Writer)new MirrorFileWriter(outputFileName) : new FileWriter(outputFileName) );
        try {
            TemplateUtil.merge( templateFileName, writer, map );
        } finally {
            writer.close() ;
        }
    }
    
    /**
     * Maps each referenced name to "String", or to the default value given on a "##!" line. Lines
     * are processed in file order.
     */
    public static Map getVariables(String templateFileName)
    throws Exception 
    {                
            Map map = new SequencedHashMap();
            List lines = IOUtil.readLines( templateFileName ) ;
            for (int i=0; i<lines.size(); i++)
            {
                String line = (String)lines.get(i);
                getStringVariables( line,  map );
            }
            return map;        
    }
    
    private static void getStringVariables(String val, Map  map)
    {
        int i = 0 ;
        // For example, "##! port = 8080" stores port mapped to "8080". The line is consumed, so no
        // ${} references on it are scanned.
        if(val.startsWith("##!"))
        {
            val=val.substring(3).trim();
            String param = StringUtils.leftStr(val,"=").trim();
            map.put(param, StringUtils.rightStr(val,"=").trim());
            return;
        }
        
        
        int lastIndex;
        // Each "${" is searched for after the previous closing brace. Only names accepted by
        // StringUtils.isIdentifier are recorded, and an existing entry, such as a "##!" default,
        // is never overwritten.
        for ( i = val.indexOf("${") ; i != -1 ; i = val.indexOf("${",lastIndex+1))
        {
            lastIndex = val.indexOf( "}", i ) ;
            // An unclosed "${" ends the scan for the rest of the line.
            if ( lastIndex == -1)
                break ;
            
            String var = val.substring(i+2,lastIndex);
            //so now we have the variable name..
            if(StringUtils.isIdentifier(var)){
                if(!map.containsKey(var)) {
                    map.put(var, "String");
                }
            }
        }        
    }    
   
        
        
    
    /**
     * templateName is resolved by Class.getResourceAsStream, so it is relative to this class's
     * package unless it starts with "/". The writer and the stream are both closed in finally.
     */
    public static void mergeResourceTemplate(String templateName, String outFileName, Map map) throws Exception
    {
        BufferedWriter writer = null;
        InputStream in = null;
        try
        {
            writer = new BufferedWriter(new FileWriter(outFileName));
            // The looked-up Class is kept in cachedClass for later calls.
            Class clazz = cachedClass ;
            if(clazz==null)
            {
                try { clazz= Class.forName("com.ixnodor.transform.util.template.TemplateUtil");}
                catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
                cachedClass =   clazz ;           
            }   
            in = clazz.getResourceAsStream(templateName) ;
            mergeTemplate(in,writer,map);         
            
        }
        finally
        {
            if(writer!=null) writer.close();
            if(in!=null) in.close();
        }
    } 
    
	/**
	 * Reads the whole stream as text and merges it as an inline template. The stream is not closed
	 * here, and the writer is flushed but left open.
	 */
	public static void mergeTemplate(InputStream is, Writer writer, Map map) throws Exception
    {
        String templateString= IOUtil.readStreamAsString(is);        
        Template template = createTemplateFromString(templateString);            
        VelocityContext context = prepareContext(map);
        
         // template is null when loading or parsing failed. The failure has already been logged,
         // and the writer still gets flushed.
         if (template != null)
        {
            template.merge(context, writer);
        }

        // flush and cleanup
        writer.flush();
        
        return;
    }
    
    private static void mergeTemplate(String templateString, Writer writer, Map map)
         throws Exception
    {
        Template template = createTemplateFromString(templateString);            
        VelocityContext context = prepareContext(map);
        
         if (template != null)
        {
            template.merge(context, writer);
        }

        // flush and cleanup
        writer.flush();
        
        return;        
    }
     
    /**
     * templateFileName reaches PathResourceLoader as a file path.
     */
    private static void merge(String templateFileName, Writer writer, Map params)
    throws Exception
    {
        Template template = createTemplate(templateFileName);            
        VelocityContext context = prepareContext(params);
        
         if (template != null)
        {
            template.merge(context, writer);
        }

        // flush and cleanup
        writer.flush();
        
        return;
    }
   
    /**
     * Only ResourceNotFoundException and ParseErrorException are logged and turned into null; any
     * other exception propagates.
     */
    private static Template createTemplate(String templateFileName)
    throws Exception
    {
        VelocityEngine engine = getVelocityEngine();    
        Template template = null;
    
        try
        {
            template = engine.getTemplate(templateFileName);
        }
        catch (ResourceNotFoundException rnfe)
        {
            log.error("Error : cannot find template " + templateFileName);
        }
        catch (ParseErrorException pee)
        {
            log.error(": Syntax error in template " + templateFileName + ":" + pee);
        }
        return template;
    }
    
    private static Template createTemplateFromString(String templateText)
    throws Exception
    {
        VelocityEngine engine = getVelocityEngine();    
        Template template = null;
    
        try
        {
            // The prefix makes PathResourceLoader return the text itself instead of opening a
            // file.
            template = engine.getTemplate(TEMPLATE+templateText);
        }
        catch (ResourceNotFoundException rnfe)
        {
            log.error("Error : cannot find template " + templateText);
        }
        catch (ParseErrorException pee)
        {
            log.error(": Syntax error in template " + templateText + ":" + pee);
        }
        return template;
    }
    
    /**
     * Each key is cast to String, so a non-String key throws ClassCastException. Values are put
     * into the context as given.
     */
    private static VelocityContext prepareContext(Map map)
    {
        VelocityContext context = new VelocityContext();
        Set keys = map.entrySet();
       
    
         for (Iterator it = keys.iterator();it.hasNext();)
        {
             Map.Entry entry= (Map.Entry)it.next();
         
          context.put((String)entry.getKey(),entry.getValue());
        }
         return context;   
    }
    
    static  Class cachedClass ;
    static VelocityEngine engine;


    /**
     * Every merge passes through here, so the first call of any entry point creates the engine.
     */
    static VelocityEngine getVelocityEngine()
    {
        initVelocity();
        return engine ;
    }
    
    /**
     * Being synchronized ensures that concurrent first calls create only one engine. Exceptions
     * from engine setup are printed, not thrown.
     */
    private static synchronized void initVelocity()
    {
        if(engine==null)
        {
            try 
            { 
                 HomeUtils.getUserHome("designer"); 
                 
                 engine = new VelocityEngine();
                 // Velocity reads the loader's class from the property
                 // "<name>.resource.loader.class", so the name "path" must match the next key.
                 engine.setProperty("resource.loader", "path");
                 engine.setProperty("path.resource.loader.class", "com.ixnodor.transform.util.template.PathResourceLoader");
                 engine.setProperty("velocimacro.library.autoreload", "true");
                // Velocity's own logging is discarded; problems surface only through log in
                // createTemplate and createTemplateFromString.
                engine.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogSystem");
                 engine.init();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
       }
    
        
    }

    private static void showSyntax()
    {
        System.out.println("Syntax:");
        System.out.println("   template templateFileName outputFileName [inputparam1 inputparam2 ....] ");
        System.out.println();
        System.out.println("templateFileName                   - Name of the Template File");
        System.out.println("outputFileName                     - Name of the output file to be generated");
        System.out.println("inputparam1..                      - Parameters to the Template File.");
        System.out.println();
        System.out.println("Examples :");
        System.out.println("  template jndi.properties jndi.properties  \"APPNAME=Transform\" ");
        System.out.println("  template run.bat execute.bat ");
    }
    
    /**
     * args[0] is the template file, args[1] the output file, and each later argument has the form
     * "NAME=value". For example, "APPNAME=Transform" maps APPNAME to "Transform". The output goes
     * through MirrorFileWriter.
     */
    public static  void main2(String args[]) throws Exception
    {
        if (args.length==0)
        {
            TemplateUtil.showSyntax();
            return ;
        }
        String fileName1 = args[0] ;
        String fileName2 = args[1] ;

        Map map = new HashMap();

        for (int i = 2; i < args.length; i++)
        {
            String[] tokens = StringUtils.split(args[i],'=');
            String param = tokens[0];
            String value = tokens[1];
            map.put(param, value);
        }            
        TemplateUtil.applyTemplate(fileName1, fileName2, map);        
     }       
     /**
      * With arguments, main2 does the work. Without arguments, a fixed inline template is merged
      * and printed.
      */
     public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            main2(args);
            return;
        }
        String template = "Hello ${name}";
        Map map  = new HashMap();
        map.put("name","volante");
        System.out.println(TemplateUtil.applyTemplate(template, map));
    }

    
}
