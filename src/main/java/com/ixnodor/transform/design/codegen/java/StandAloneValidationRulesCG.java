/*
 * Generates a standalone validator class for a set of validation rules. The class is named from
 * the business transaction property, the parent rule name and the rules' own name, and the file
 * and a jar command keyed by the parent name are registered.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;

import java.io.IOException;

public class StandAloneValidationRulesCG extends ValidationRulesCG {

    @Override
    public boolean generateCode(IDesignElement elm, DesignSpace ds) throws
        IOException, CGException {
        ValidationRules valRules = (ValidationRules) elm;
        String className = getValidatorClassName2(valRules, ds);
        String ruleName = valRules.getParent().getName();
        // Registered under the ValidationRules key so later lookups by that key find this class
        // name.
        ds.setClassName("ValidationRules", className);
        String fileName = className + ".java";
        String workingDir = ds.getWorkingDirectory();
        String packageName = ds.getPackageName(ruleName);
        fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
        generateCode0(valRules, ds, fileName, className, packageName);
        ds.getPackagerContext().addGeneratedFile(fileName);
        ds.getPackagerContext().addPackagingCommand(ruleName,
                new JavaPackagerContext.JarPackagingCommand(ds.
                getObjectDirectory(),
                JavaCGHelper.getRelativePackagePath(packageName, className + "*.class")));

        return true;
    }

    private String getValidatorClassName2(ValidationRules valRules, DesignSpace ds) {
        String internalMessageName = ds.getProperty("BUSINESSTRANSACTION");
        String ruleName = valRules.getParent().getName();
        // With BUSINESSTRANSACTION Pay, parent Check and rules named Default, the class is
        // PayCheckValidationRules. Any other rules name is converted by toFieldName and inserted
        // after an underscore.
        String className = internalMessageName + ruleName;

        String name = valRules.getName();
        if (!name.equals("Default")) {
            className += "_" + ds.toFieldName(name);
        }
        className += "ValidationRules";

        return className;
    }

}
