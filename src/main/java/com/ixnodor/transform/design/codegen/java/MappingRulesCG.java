/*
 * Abstract base for mapping rule sets built from one normalized format and one input fields
 * format. generateCode resolves the class name and file path and registers the class name. It then
 * delegates the writing of the source file to the subclass's generateCode0, and afterwards writes
 * the mapping CSV and registers the file and a jar command with the packager context.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MappingRules;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;

import java.io.IOException;

public abstract class MappingRulesCG extends BaseMappingRulesCG {

  public MappingRulesCG() {
  }

  @Override
  public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException {
    MappingRules mappingRules = (MappingRules)elm;
    NormalizedFormat nf = mappingRules.getNormalizedFormat();
    FieldsFormat inFieldsFormat = mappingRules.getFieldsFormat();
    String ruleName = ds.getProperty("RULENAME");
    String className = getMappingRulesClassName(elm, ds);
    ds.setClassName("MappingRules", className);
    String fileName = className + ".java";

    String workingDir = ds.getWorkingDirectory();
    String packageName = ds.getPackageName(ruleName);
    fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);

    generateCode0(ruleName, mappingRules, nf, inFieldsFormat, ds,
        fileName, className, packageName);

    prepareMappingCSV(ruleName, className, mappingRules, ds);

    ds.getPackagerContext().addGeneratedFile(fileName);
    ds.getPackagerContext().addPackagingCommand(ruleName, 
        new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(),
            JavaCGHelper.getRelativePackagePath(packageName, className + "*.class")));
    return true;
  }

  /**
   * Subclasses write the complete class source to fileName. It is called after the class name has
   * been registered under the "MappingRules" key, and before the CSV and packaging steps.
   */
  public abstract void generateCode0(String ruleName, MappingRules mappingRules, NormalizedFormat nf, 
      FieldsFormat inFieldsFormat, DesignSpace ds, String fileName, String className, String packageName) throws IOException, CGException;   

}
