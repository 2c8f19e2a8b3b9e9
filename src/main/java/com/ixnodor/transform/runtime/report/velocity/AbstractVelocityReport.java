package com.ixnodor.transform.runtime.report.velocity;

import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.report.Report;
import com.ixnodor.transform.util.StringUtils;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

/**
 * Service element for a Velocity template.
 */
public abstract class AbstractVelocityReport extends AbstractServiceElement implements Report
{
  /**
   * Constructor.
   */
  protected AbstractVelocityReport(String name)
  {
    super(name, "Report");
  }


  /**
   * Get the file name of the template, relative to the package of the class.
   * @return the template file name
   */
  abstract public String getFileName();
  
  /**
   * Execute the report and return a generated result.
   */
  public RawMessage run(DataObject reportArgs, TransformContext cxt)
    throws TransformException, RemoteException 
  {
    // The template name comes from the subclass and is resolved against this class's package.
    String fileName = getFileName();

    // The template is stored in the same package as the class
    String className = getClass().getName();
    
    // For a class a.b.MyReport and file name "t.vm", the resulting resource name is "a/b/t.vm".
    String packageName = StringUtils.lastLeftStr(className, ".");
    packageName = packageName.replace('.', '/');
    String name = packageName + "/" + fileName;
    // Backslashes in the file name, as in "sub\t.vm", become "/" so the classpath loader finds
    // "a/b/sub/t.vm".
    name = name.replace('\\', '/');

    // The fields of the report arguments are put as context names
    Map args = new HashMap();
    // Each field becomes a template variable under its field name; if two fields share a name, the
    // later one wins.
    for (int i = 0; i < reportArgs.getFieldCount(); i++) {
      String fieldName = reportArgs.getFieldName(i);
      Object field = reportArgs.getField(i);
      args.put(fieldName, field);
    }
    // The template is read and the result encoded as UTF-8.
    byte[] bytes = TemplateFunctions.mergeTemplate(name, args, TemplateFunctions.DEFAULT_ENCODING);
    return new ByteArrayInputSource(bytes);
  }

}
