/*
 * Generates the Java source of a mapping class for a many-to-many rule set, then registers the
 * result for packaging. generateCode resolves names and paths, and generateCode0 writes a class
 * extending NormalizedObjectMappingRules with a constructor and a mapFields0 method. The body of
 * mapFields0 casts the two objects and creates missing top-level non-repeating destination
 * sections. generateMappingCode then walks the destination fields recursively, emitting one scoped
 * block per mapped section and one assignment per mapped field from one-to-one or formula rules,
 * followed by default values. The inherited fields currentMappingRules and sectionFieldsHandled,
 * and restrictMethodSize, carry state between these calls, so the walk must start through
 * generateMappingCode.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FormulaMappingRule;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ManyToManyMappingRules;
import com.ixnodor.transform.design.MappingRule;
import com.ixnodor.transform.design.NestedDataSection;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.OneToOneMappingRule;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.GeneratedClass;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.formula.transform.LocalVariables;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Generates code for ManyToManyMappingRules element
 *
 * @see ManyToManyMappingRules
 */
public class ManyToManyMappingRulesCG extends BaseMappingRulesCG {

  static Log log = LogFactory.getLog("com.ixnodor.transform.design.codegen.java");

  /**
   * If this flag is set, generated code methods size will be "short".
   */
  private boolean restrictMethodSize;

  /**
   * Reads the config and sets currentMappingRules before any code is emitted, writes the source,
   * then writes the mapping CSV and registers both the file and a jar command with the packager
   * context.
   */
  @Override
  public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException {
    ManyToManyMappingRules mappingRules = (ManyToManyMappingRules)elm;

    readConfig(ds);
    currentMappingRules = mappingRules;

    NormalizedFormat nfDest = mappingRules.getDestinationNormalizedFormat();
    NormalizedFormat nfSrc = mappingRules.getSourceNormalizedFormat();
    String ruleName = ds.getProperty("RULENAME");
    String className = getMappingRulesClassName(elm, ds);
    // Records the chosen class name under the "MappingRules" key of the design space before the
    // class body is generated.
    ds.setClassName("MappingRules", className);
    String fileName = className + ".java";

    String workingDir = ds.getWorkingDirectory();
    String packageName = ds.getPackageName(ruleName);
    fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);

    generateCode0(ruleName, mappingRules, nfSrc, nfDest, ds,
        fileName, className, packageName);

    prepareMappingCSV(ruleName, className, mappingRules, ds);

    ds.getPackagerContext().addGeneratedFile(fileName);
    // The pattern className + "*.class" matches the class file and also any nested class files
    // named className$..., so nested classes created while generating the class go into the jar.
    ds.getPackagerContext().addPackagingCommand(ruleName, 
        new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(),
            JavaCGHelper.getRelativePackagePath(packageName, className + "*.class")));
    return true;
  }

  /**
   * Builds the constructor and mapFields0 into buffers first. It prints them after the package and
   * import lines, then writes generatedClass last, because mapping generation adds members to
   * generatedClass while the buffers are being filled.
   */
  public void generateCode0(String ruleName, BaseMappingRules mappingRules, 
      NormalizedFormat nfSrc, NormalizedFormat nfDest,
      DesignSpace ds, String fileName, String className, String packageName) throws IOException, CGException {
    readConfig(ds);
    addMappingImportNamespaces(ruleName, nfSrc, nfDest, ds);

    JavaClass generatedClass = new JavaClass(ds);
    final PrintWriter out = createPrintWriter(fileName);

    out.println(JavaCGHelper.getPackageDirective(packageName));
    
    String nobjClassDest = ds.getPackageQualifiedClassName(nfDest);
    nobjClassDest = ds.getPackageQualifiedClassName(nfDest);

    StringBuffer imports = new StringBuffer();
    imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
    imports.append("import java.io.*;").append(lineSeparator);
    imports.append("import com.ixnodor.transform.runtime.handler.INormalizedObjectMapping;").append(lineSeparator);
    out.println(imports);

    // The generated class extends the runtime base NormalizedObjectMappingRules and gets its
    // runtime types from the wildcard runtime import above.
    out.println("public class " + className + " extends NormalizedObjectMappingRules {");

    StringBuffer consBuffer = new StringBuffer();
    String mappingClass = mappingRules.getMappingClass();
    consBuffer.append("public ").append(className).append("(AbstractServiceElement serviceElement) {")
        .append(lineSeparator);
    consBuffer.append("super(serviceElement);").append(lineSeparator);

    // customMappingClassName is emitted only when the rule set names a mapping class; otherwise
    // the generated constructor leaves the inherited value untouched.
    if (mappingClass != null) {
      consBuffer.append("super.customMappingClassName = " + getQuotedString(mappingClass, true) + ";")
          .append(lineSeparator);
    }

    {
      // The constructor hands the runtime base one array of argument names and one array of types
      // for the source format, and the same pair for the destination format.
      StringBuffer intypesArray = DataFormatCG.createTypesArray(nfSrc, ds);
      StringBuffer insrcArgs = DataFormatCG.createArgumentNamesArray(nfSrc, ds);      
      consBuffer.append("prepareMultiSourceInputMetaInfo(").append(insrcArgs + ", " + intypesArray)
          .append(");").append(lineSeparator);
      StringBuffer outtypesArray = DataFormatCG.createTypesArray(nfDest, ds);
      StringBuffer outsrcArgs = DataFormatCG.createArgumentNamesArray(nfDest, ds);
      consBuffer.append("prepareMultiSourceOutputMetaInfo(").append(outsrcArgs + ", " + outtypesArray)
          .append(");").append(lineSeparator);
    }
    consBuffer.append("}").append(lineSeparator);

    StringBuffer codeBuffer = new StringBuffer();  
    String nfObjName;

    LocalVariables instanceVariables = new LocalVariables();

    codeBuffer.append("protected void mapFields0(final NormalizedObject objSrc, final NormalizedObject objDest, TransformContext cxt").append(")")
        .append(" throws TransformException").append(" ").append("{")
        .append(lineSeparator);

    // The source object is cast to the generic DataObject, and the destination to its
    // package-qualified class. The variable names come from getDataFormatObjectName, so the
    // generated mapping code can refer to them by those names.
    nfObjName = ds.getDataFormatObjectName(nfSrc);
    codeBuffer.append("final ").append("DataObject ").append(" ").append(nfObjName).append(" = (")
        .append("DataObject").append(")objSrc;").append(lineSeparator);

    nfObjName = ds.getDataFormatObjectName(nfDest);
    codeBuffer.append("final ").append(nobjClassDest).append(" ").append(nfObjName)
        .append(" = (").append(nobjClassDest).append(")objDest;").append(lineSeparator);

    // Runs before the mapping code, so a destination section read into a final local later is
    // already created when it was null. Only top-level fields of nfDest are visited here.
    createDestinationFields(nfDest, nfObjName, codeBuffer, ds);

    StringBuffer mappingBuffer = generateMappingCode(mappingRules, nfDest, nfSrc,
        instanceVariables, generatedClass, ds, null);
    codeBuffer.append(mappingBuffer).append(lineSeparator);
    codeBuffer.append("}").append(lineSeparator);

    out.println(consBuffer);
    out.println(codeBuffer);
    generatedClass.write(out);

    out.println();
    out.println("}");

    out.flush();
    out.close();
  }

  /**
   * For each top-level destination section that is a non-repeating message, emits a null check
   * that assigns a new object. The object is built from the section's original format, with the
   * extra arguments "null" and true unless the original format is a top-level message.
   */
  public void createDestinationFields(NormalizedFormat nfDest, final String nfObjName,
      StringBuffer codeBuffer, DesignSpace ds) throws CGException {
    // destination
    final int fldCount2 = nfDest.getFieldCount();
    for (int i2 = 0; i2 < fldCount2; i2++) {
      DataField destField = nfDest.getField(i2);
      if (destField instanceof DataFieldSection) {
        NestedDataSection destSection = (NestedDataSection)destField;
        if (destSection.isNonRepeatingMessage()) {
          codeBuffer.append("if(").append(ds.getFieldIsNull(nfObjName, destField)).append(") {")
              .append(lineSeparator);
          DataFormat originalFormat = destSection.getOriginalFormat();
          if (isTopLevelMessageReference(destSection)) {
            codeBuffer.append(ds.getFieldSetString(nfObjName, destField, ds.getDataObjectNew(originalFormat)))
                .append(";").append(lineSeparator);
          } else {
            // For the undefined placeholder format no assignment is written, so the generated null
            // check is left with an empty body.
            if (originalFormat != UndefinedMessage.getUndefinedFormat()) {
              codeBuffer.append(
                  ds.getFieldSetString(nfObjName, destField, ds.getDataObjectNew(originalFormat, "null", true)))
                  .append(";").append(lineSeparator);
            }
          }
          codeBuffer.append("}").append(lineSeparator);
        }
      }
    }
  }

  /**
   * Returns true only for a nested section whose original format has no parent section, meaning it
   * refers to a message defined at top level; any other section returns false.
   */
  private static boolean isTopLevelMessageReference(DataFieldSection destSection) {
    if (destSection instanceof NestedDataSection) {
      NestedDataSection nestedDataSection = (NestedDataSection)destSection;
      DataFormat originalFormat = nestedDataSection.getOriginalFormat();
      if (originalFormat.getParentSection() == null) {
        return true;
      }
    }
    return false;
  }

  /**
   * Public entry for a mapping walk. It sets currentMappingRules and derives restrictMethodSize
   * from the destination format once, so the whole recursive walk shares one setting.
   * Default-value code is appended only after every mapping of the tree.
   */
  public StringBuffer generateMappingCode(BaseMappingRules mappingRules,
      DataFormat nfDest, DataFormat nfSrc, LocalVariables instanceVariables, GeneratedClass generatedClass, 
      DesignSpace ds, DataFieldSection currentMappedSection)
      throws CGException {
    this.currentMappingRules = mappingRules;
    this.restrictMethodSize = shouldRestrict(nfDest);
    StringBuffer stringBuffer = generateMappingCodeImpl(mappingRules, nfDest, nfSrc, instanceVariables, generatedClass, ds, currentMappedSection);
    appendDefaultValuesCode(nfDest, mappingRules, ds, stringBuffer);
    return stringBuffer;
  }  

  /**
   * Recursively emits mapping code for the enabled destination fields of nfDest. fieldsHandled
   * sums the weight of mapped code in the current block, and when method size is restricted the
   * code splits into inner classes once that weight reaches METHOD_BREAK_BLOCK. The weight is
   * handed back to the caller through sectionFieldsHandled.
   */
  public StringBuffer generateMappingCodeImpl(BaseMappingRules mappingRules,
      DataFormat nfDest, DataFormat nfSrc, LocalVariables instanceVariables, GeneratedClass generatedClass, 
      DesignSpace ds, DataFieldSection currentMappedSection)
      throws CGException {

    StringBuffer codeBuffer = new StringBuffer();
    int fldCount = nfDest.getFieldCountAvailable();
    String nfObjName = ds.getDataFormatObjectName(nfDest);
    int fieldsHandled = 0;
    int fieldsHandledResetAt = 0;
    boolean methodBreak = false;

    for (int i = 0; i < fldCount; i++) {
      DataField fld = nfDest.getField(i);
      // Disabled fields produce no code and add nothing to the weight.
      if (!fld.isEnabled()) {
        continue;
      }
      MappingRule mappingRule = mappingRules.getMappingRule(fld);

      // Only fields that carry their own rule can trigger a split. With a limit N, the mapped
      // field that finds fieldsHandled already at N or more starts a new inner class and resets
      // the count to 0; every later split first closes the inner class opened before it.
      if (restrictMethodSize && mappingRule != null) {
        if (fieldsHandled >= METHOD_BREAK_BLOCK) {
          if (methodBreak) {
            endInnerClass(codeBuffer);
          } else {
            // On the first split the value reported to the caller becomes N - 1 instead of the
            // weight of the last block, so a section that split internally weighs just under the
            // limit in its parent.
            fieldsHandledResetAt = METHOD_BREAK_BLOCK - 1;
          }
          methodBreak = true;
          startInnerClass(codeBuffer);
          fieldsHandled = 0;
        }
      }

      if (fld instanceof DataFieldSection) {
        DataFieldSection section = (DataFieldSection)fld;
        DataFormat secFmt = section.getSectionFormat();

        DataFieldSection sectionMapping = null;

        // A section mapped one-to-one exposes its source section; a non-null sectionMapping later
        // keeps an empty optional element from being removed.
        if (mappingRule instanceof OneToOneMappingRule) {
          OneToOneMappingRule sectionMappingRule = (OneToOneMappingRule)mappingRule;
          sectionMapping = (DataFieldSection)sectionMappingRule.getSourceField();
        }

        // The deepest mapping of this section replaces currentMappedSection only when the current
        // one is its parent; the result is passed down so nested loops iterate over the deeper
        // source section.
        DataFieldSection mappedSection = mappingRules.getDeepestMapping(section);
        DataFieldSection deeperSection = BaseMappingRules.isParent(currentMappedSection, mappedSection)?
            mappedSection : currentMappedSection;
        // Variables declared for this section live in their own scope chained to the outer one, so
        // formulas inside see outer locals without leaking their own.
        LocalVariables sectionVariables = new LocalVariables();
        sectionVariables.setParent(instanceVariables);

        /**
         * This is the section mapping
         * - check if section mapping exists (in this rule set) <br>
         * - or if corresponding deep child has a mapping; recursively create mapping entries for the specified sction
         */
        if (mappedSection != null
            || mappingRules.childHasMapping(section)
            || mappingRule != null) {
          String secDataFormatObjName = ds.getDataFormatObjectName(secFmt);
          String nfsecName = ds.getSectionObjectName(section);
          String sectionFormatClass = ds.getPackageQualifiedClassName(secFmt);

          boolean customMapping = false;

          StringBuffer innerMappingBuffer = new StringBuffer();
          StringBuffer customMappingBuffer = new StringBuffer();

          // A formula rule on the section may produce a custom mapping. When it does, that code
          // replaces the recursive mapping of the section's children.
          if (mappingRule instanceof FormulaMappingRule) {
            FormulaMappingRule fRule = (FormulaMappingRule)mappingRule;
            customMapping = generateSectionMappingFormula(section, nfDest, nfSrc, fRule, sectionVariables,
                generatedClass, ds, customMappingBuffer);
          }

          if (!customMapping) {
            // Recurses with the section's format as destination and the same source. This call
            // also overwrites sectionFieldsHandled with the children's weight.
            innerMappingBuffer = generateMappingCodeImpl(mappingRules, secFmt, nfSrc,
                sectionVariables, generatedClass, ds, deeperSection);
          }

          // The section weighs its children's weight plus its rule's complexity plus one. With a
          // custom mapping there is no recursion, so the value is whatever sectionFieldsHandled
          // held before.
          sectionFieldsHandled += getMappingComplexity(fld, mappingRule);
          sectionFieldsHandled++;
          
          boolean sectionBreak = false;
          // For example, with fieldsHandled at 10, a section weight of 15 and a limit of 20, 25
          // exceeds 20, so the section gets its own inner class and its weight is not added to
          // fieldsHandled.
          if (restrictMethodSize && fieldsHandled + sectionFieldsHandled > METHOD_BREAK_BLOCK) {
            sectionBreak = true;
          }
          if (sectionBreak) {
            startInnerClassNoBrace(codeBuffer);
          }

          // The opening brace scopes the section's locals; the generated comment names the section
          // by its qualified name.
          codeBuffer.append("{").append("   // **** Mapping for ").append(section.getQualifiedName())
          .append(lineSeparator);

          boolean nonRepeatingMessage = section.isNonRepeatingMessage();
          // A non-repeating section is bound once to a final local, while a repeating section gets
          // an access declaration and a loop driven by the mapped source sections.
          if (nonRepeatingMessage) {
            codeBuffer.append("final ").append(sectionFormatClass).append(" ")
            .append(secDataFormatObjName).append(" = ")
            .append(ds.getFieldAccessString(nfObjName, section)).append(";")
            .append(lineSeparator);
          } else {
            codeBuffer.append(ds.getSectionAccessDeclaration(nfObjName, section));
            codeBuffer.append(generateSectionLoop(currentMappedSection, mappedSection, ds));
          }

          if (mappingRule instanceof FormulaMappingRule) {
            FormulaMappingRule rule = (FormulaMappingRule)mappingRule;
            codeBuffer.append(customMappingBuffer);
          }

          if (!customMapping) {
            if (!nonRepeatingMessage) {
              // Inside the loop, each repeating element is created and added to the section before
              // its children are filled in. A top-level message reference is constructed from its
              // original format.
              if (isTopLevelMessageReference(section)) {
                codeBuffer.append("final ").append(ds.getDataObjectDeclaration(secFmt)).append(" = ")
                .append(ds.getDataObjectNew(((NestedDataSection)section).getOriginalFormat())).append(";")
                .append(lineSeparator);
              } else {
                codeBuffer.append("final ").append(ds.getDataObjectCreation(secFmt));
              }
              codeBuffer.append(ds.getAddElementCode(secFmt));
            }
            codeBuffer.append(innerMappingBuffer);
            // An optional repeating section without a direct section mapping drops the element it
            // just added if no child mapping filled it.
            if (section.isOptional() && sectionMapping == null && !nonRepeatingMessage) {
              codeBuffer.append("if(").append(secDataFormatObjName).append(".isEmpty())").append(lineSeparator);
              codeBuffer.append(nfsecName).append(".removeLastElement();").append(lineSeparator);
            }

            if (mappingRule instanceof FormulaMappingRule) {
              codeBuffer.append("}").append(lineSeparator);
            }
          }

          if (!nonRepeatingMessage) {
            codeBuffer.append(generateSectionLoopEnd(currentMappedSection, mappedSection, ds));
          }

          // Closes either the inner class opened for the section or the plain block; only the
          // plain case adds the section's weight to the current block.
          if (sectionBreak) {
            endInnerClass(codeBuffer);
          } else {
            codeBuffer.append("}").append(lineSeparator);
            fieldsHandled += sectionFieldsHandled;
          }
        }

      } else {
        /* Data field */
        ds.getLanguageType(fld);
        StringBuffer defValueCode = new StringBuffer();

        // A plain data field emits code only when it has a rule, weighing one plus the rule's
        // complexity. The current destination field status is emitted before its assignment.
        if (mappingRule != null) {
          fieldsHandled++;
          fieldsHandled += getMappingComplexity(fld, mappingRule);
          addCurrentDestinationFieldStatus(fld, codeBuffer, generatedClass, ds);
          generateMappingCode(fld, nfDest, nfSrc, mappingRule, instanceVariables, generatedClass, ds, codeBuffer, defValueCode);
        }
      }

      //mapping code generation ended for the current section/field
    }  //i field loop end

    // Closes the inner class opened by the last split of this level.
    if (methodBreak) {
      endInnerClass(codeBuffer);
    }

    this.sectionFieldsHandled = fieldsHandledResetAt > 0 ? fieldsHandledResetAt : fieldsHandled;

    return codeBuffer;
  }

  /**
   * Dispatches on the rule type. A formula rule is replaced by its preprocessed form when
   * toFormulaMappingRule returns one, and rules of other types emit nothing.
   */
  void generateMappingCode(DataField fld, DataFormat nfDest, DataFormat nfSrc, MappingRule rule,
      LocalVariables localVariables, GeneratedClass generatedClass, DesignSpace ds,
      StringBuffer code, StringBuffer defValueCode)
          throws CGException {

    if (rule instanceof OneToOneMappingRule) {
      generateOneToOneMapping(fld, nfSrc, (OneToOneMappingRule)rule, localVariables, generatedClass, ds, code, defValueCode);
    } else if (rule instanceof FormulaMappingRule) {
      FormulaMappingRule frule = (FormulaMappingRule)rule;
      FormulaMappingRule preProcRule = rule.toFormulaMappingRule();
      if (preProcRule != null) {
        frule = preProcRule;
      }
      generateFormulaMapping(fld, nfDest, nfSrc, frule, localVariables, generatedClass, ds, code, defValueCode);
    }
  }

  /**
   * Builds a formula context rooted at the section and delegates; the returned flag tells the
   * caller whether custom code replaced the child mapping.
   */
  boolean generateSectionMappingFormula(DataFieldSection section, DataFormat nf, DataFormat inputFormat, 
      FormulaMappingRule rule, LocalVariables instanceVariables, GeneratedClass generatedClass, 
      DesignSpace ds, StringBuffer code)
          throws CGException {

    DataFormatCGContext cxt = createFormulaContext(section, nf, inputFormat, instanceVariables, generatedClass, ds);

    return super.generateSectionMappingFormula(section, cxt, rule, instanceVariables, generatedClass, ds, code);
  }  

  /**
   * The resolver sees nfSrc as the only input format and nf's root format as output. It resolves
   * each field to the object name of its parent format, which matches the locals declared by the
   * surrounding generated code; fld becomes the context's default field.
   */
  DataFormatCGContext createFormulaContext(DataField fld, DataFormat nf,
      DataFormat nfSrc, LocalVariables instanceVariables, GeneratedClass generatedClass, DesignSpace ds) {
    DataFormat[] inputFormats = new DataFormat[] { nfSrc };

    DataFormatCGContext.AbstractDataFieldAccessResolver resolver = new DataFormatCGContext.AbstractDataFieldAccessResolver(
        currentMappingRules, inputFormats, nf.getRootFormat()) {
      @Override
      public String getFieldAccessName(DataField fld, DataFormatContext.FieldContext fieldContext, DesignSpace designSpace) {
        DataFormat parentFormat = fld.getParentFormat();
        return ds.getDataFormatObjectAccessName(parentFormat);
      }
    };
    DataFormatCGContext cxt = createFormulaContext(resolver, generatedClass, ds);
    cxt.setDefaultField(fld);
    cxt.setInstanceVariables(instanceVariables);
    initContext(cxt, ds);  
    return cxt;
  }  

  /**
   * Generates the formula based mapping code for the given destination field.
   */
  void generateFormulaMapping(DataField fld, DataFormat nfDest, 
      DataFormat nfSrc, FormulaMappingRule rule, 
      LocalVariables instanceVariables, GeneratedClass generatedClass, 
      DesignSpace ds, StringBuffer code, StringBuffer defValueCode)
          throws CGException {

    DataFormatCGContext cxt = createFormulaContext(fld, nfDest, nfSrc, 
        instanceVariables, generatedClass, ds);
    super.generateFormulaMapping(fld, cxt, rule, ds, code, defValueCode, false);
  }

  /**
   * A rule convertible to a formula is generated as one, with the field's root format as
   * destination. Otherwise an assignment from source to destination field is emitted.
   */
  void generateOneToOneMapping(DataField fld, DataFormat nfSrc,
      OneToOneMappingRule rule, LocalVariables localVariables, GeneratedClass generatedClass, DesignSpace ds, 
      StringBuffer code, StringBuffer defValueCode)
          throws CGException {

    if (rule.toFormulaMappingRule() != null) {
      StringBuffer formulaCode = new StringBuffer(); 
      generateFormulaMapping(fld, fld.getRootFormat(), nfSrc,
          rule.toFormulaMappingRule(), localVariables, generatedClass, ds, formulaCode, defValueCode);
      code.append(formulaCode.toString());
      return;
    }

    String nfObjName = ds.getParentDataFormatObjectName(fld);

    DataField inputField = rule.getSourceField();
    StringBuffer code1 = new StringBuffer();
    String fldAccessStr = null;

    String inputDataFormatObjectName = ds.getParentDataFormatObjectName(inputField);
    // The source accessor is built only when nfSrc contains the input field (the true argument is
    // passed through to contains); otherwise null is passed to getFieldSetString.
    if (nfSrc.contains(inputField, true)) {
      fldAccessStr = ds.getFieldAccessString(inputDataFormatObjectName, inputField);  
    }

    String fldSetStr = ds.getFieldSetString(nfObjName, fld, fldAccessStr);
    String fldIsNotNullStr = ds.getFieldIsNotNull(inputDataFormatObjectName, inputField);

    // An optional source field or a weak mapping guards the assignment with a not-null check,
    // adding an else branch only when default-value code was supplied; otherwise the assignment is
    // unconditional.
    if (inputField.isOptional() || isWeakMapping()) {
      code.append("if(").append(fldIsNotNullStr).append(") {").append(lineSeparator);
      code.append(fldSetStr).append(";").append(lineSeparator);
      code.append("}").append(lineSeparator);
      if (defValueCode.length() > 0) {
        code.append(" else {").append(lineSeparator);
        code.append(defValueCode.toString()).append(lineSeparator);
        code.append("}").append(lineSeparator);
      }
    } else {
      code.append(fldSetStr).append(";").append(lineSeparator);
    }
  }
}
