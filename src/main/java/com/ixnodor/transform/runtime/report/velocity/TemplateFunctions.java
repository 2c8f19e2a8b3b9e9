package com.ixnodor.transform.runtime.report.velocity;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.formula.DateFunctions;
import com.ixnodor.transform.runtime.formula.FormatFunctions;
import com.ixnodor.transform.runtime.formula.TextFunctions;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * Merges Velocity templates loaded from the classpath.
 */
public class TemplateFunctions
{
  /**
   * Used both to decode the template and to encode the merged result.
   */
  public static final String DEFAULT_ENCODING = "utf-8";
  static VelocityEngine ve;
  
  /**
   * Merges the arguments with the named classpath template.
   * @param templateName classpath name of the template
   * @param args values bound by name in the template context
   * @param enc encoding of the template and of the result
   * @return the merged result
   * @throws TransformException on error
   */
  public static byte[] mergeTemplate(String templateName, Map args, String enc) 
    throws TransformException
  {
    try {
    
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // An unsupported encoding name fails here and is reported as SRT651 like any other failure.
      OutputStreamWriter writer = new OutputStreamWriter(out, enc);
      
      VelocityContext context = new VelocityContext();
      // The function libraries are bound first, so an argument named "TextFunctions",
      // "DateFunctions" or "FormatFunctions" replaces them.
      bindContextFunctions(context);
      
      // Bind the args to the context
      for (Iterator iterator = args.entrySet().iterator(); iterator.hasNext();) {
        Map.Entry entry = (Map.Entry) iterator.next();
        // Argument keys must be Strings or the cast throws ClassCastException.
        String key = (String)entry.getKey();
        Object value = entry.getValue();
        context.put(key, value);
      }
      
      // Get the engine and merge
      VelocityEngine velocityEngine = getVelocityEngine();
      Template template = velocityEngine.getTemplate(templateName, enc);
      
      template.merge(context, writer);
      
      // Flushing before toByteArray is required; otherwise characters still held in the writer's
      // buffer would be missing.
      writer.flush();
      writer.close();

      return out.toByteArray();

    } 
    catch (Exception e) {
      Log runtimeLog = LogFactory.getRuntimeLog("formula");
      runtimeLog.error("Error merging object with template " + templateName, e);
      TransformException te = TransformException.createFormatted("SRT651", new Object[] {templateName, e.getMessage()});
      te.setDetail(e);
      throw te;
    }
  }
    
  
  /**
   * Binds the formula function libraries into the context.
   * @param context
   */
  private static void bindContextFunctions(VelocityContext context)
  {
    context.put("TextFunctions", new TextFunctions());
    context.put("DateFunctions", new DateFunctions());
    context.put("FormatFunctions", new FormatFunctions());
  }


  /**
   * @return the velocity engine
   * @throws Exception on error
   */
  private static synchronized VelocityEngine getVelocityEngine() 
    throws Exception
  {
    // The engine is created on first use and shared by all later merges.
    if (ve == null) {
      // Switch off verbose Velocity logging
      System.setProperty("org.slf4j.simpleLogger.log.org.apache.velocity", "off");
      VelocityEngine engine = new VelocityEngine();
      
      // Templates are loaded only from the classpath, which is why callers pass package-relative
      // paths.
      engine.setProperty("resource.loader", "class");
      engine.setProperty("class.resource.loader.class",  "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
      engine.init();
      ve = engine;
    }
    return ve;
  }

}
