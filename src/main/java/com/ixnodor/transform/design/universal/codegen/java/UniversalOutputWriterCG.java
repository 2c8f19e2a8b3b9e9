/*
 * Generates the Java source of an output writer class that serializes a universal record format,
 * with header, data and trailer parts, at runtime. generateCode names the class, stores that name
 * under the OutputWriter key and registers the file for packaging; generateCode0 prints the class
 * skeleton and asks generateWriteMethod for one public write method per root format. Each write
 * method walks its fields through generateDataFormatSequenceWriter, which sends each field to the
 * section, filler or data-field generator. Section methods collect in a shared buffer and static
 * method handles collect in a GeneratedClass. Instance fields such as managedFields and
 * sectionFieldsHandled are overwritten per call, so calls on one instance must not interleave.
 */
package com.ixnodor.transform.design.universal.codegen.java;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.GeneratedClass;
import com.ixnodor.transform.design.codegen.java.DesignElementCG;
import com.ixnodor.transform.design.codegen.java.FieldsFormatCG;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaClass;
import com.ixnodor.transform.design.codegen.java.JavaPackagerContext;
import com.ixnodor.transform.design.universal.DelimiterOption;
import com.ixnodor.transform.design.universal.FieldDelimiterOption;
import com.ixnodor.transform.design.universal.FieldTypeOption;
import com.ixnodor.transform.design.universal.FieldValueOption;
import com.ixnodor.transform.design.universal.SectionDelimiterOption;
import com.ixnodor.transform.design.universal.TagOption;
import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.UniversalDataFormat;
import com.ixnodor.transform.design.universal.UniversalDataSection;
import com.ixnodor.transform.design.universal.UniversalFieldsFormat;
import com.ixnodor.transform.design.universal.UniversalFillerField;
import com.ixnodor.transform.design.universal.UniversalRootFormat;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.EncodingType;
import com.ixnodor.transform.design.universal.encoding.binary.BinaryNumberEncodingOption;
import com.ixnodor.transform.design.universal.encoding.binary.BinaryRawEncodingOption;
import com.ixnodor.transform.design.universal.encoding.packeddecimal.PackedDecimalEncodingOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingBinaryOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingBooleanOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingDecimalOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingNumericOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingOption;
import com.ixnodor.transform.design.universal.encoding.text.PaddingOption;
import com.ixnodor.transform.design.universal.encoding.zoneddecimal.ZonedDecimalCharset;
import com.ixnodor.transform.design.universal.encoding.zoneddecimal.ZonedDecimalEncodingOption;
import com.ixnodor.transform.util.EscapedStringLiteral;
import com.ixnodor.transform.util.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * Helpers used without qualification, such as createPrintWriter, getQuotedString, logassert and
 * lineSeparator, are inherited. All generated Java is built by appending text to StringBuffers, so
 * the order of append calls is the order of statements in the emitted source.
 */
public class UniversalOutputWriterCG extends DesignElementCG {

    /**
     * Sentinel for "no fixed record length". generateDataFormatSequenceWriter pads only when the
     * length is above zero. The same value is the default trailing-field index, which never equals
     * a loop index of zero or more.
     */
    private static final int INVALID_RECORD_LENGTH = -1;

    /**
     * When true, long field lists are split into anonymous TransformRunnable blocks to keep a
     * generated method within the JVM's per-method bytecode limit. Nothing in this class ever sets
     * it to false.
     */
    private boolean restrictMethodSize = true;
    /**
     * Number of counted fields, nested section fields included, after which a new runnable block
     * is opened.
     */
    private static final int METHOD_BREAK_BLOCK  = 10000;
    /**
     * Acts as an out-parameter of generateDataFormatSequenceWriter, which sets it to its own field
     * count as its last step. The caller reads it right after generateSectionWriteCode returns, so
     * the size of a nested section counts toward the caller's break budget.
     */
    private int sectionFieldsHandled;
    /**
     * Copied from the format's batch support in generateCode. When true, every generated write
     * method carries ElementEntry bookkeeping plus switch and case labels. A call can then return
     * early on stopProcessing and later re-enter at the saved field index.
     */
    private boolean generatePhased = false;
    public static final boolean DEFAULT_NO = false;
    public static final boolean DEFAULT_YES = true;

    public UniversalOutputWriterCG() {
    }

    /**
     * The design element must be a UniversalFieldsFormat, or the cast fails. The class name is the
     * external message base name plus UniversalOutputWriter. It is stored under OutputWriter
     * before generation because getWriteMethodCall reads it back to emit reflective method
     * lookups. The jar command matches className*.class, which also picks up anonymous runnables
     * that compile to files such as className$1.class. Returns true whenever it returns; failures
     * surface as exceptions.
     */
    public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException {
        UniversalFieldsFormat fieldsFormat = (UniversalFieldsFormat) elm;
        String ruleName = ds.getProperty("RULENAME");
        String className = FieldsFormatCG.getExternalMessageClassBaseName(ds);
        className = className + "UniversalOutputWriter";
        ds.setClassName("OutputWriter", className);

        // Must be set before generateCode0 runs, because every generate method below reads this
        // field.
        generatePhased = fieldsFormat.isBatchSupport();

        String fileName = className + ".java";
        String workingDir = ds.getWorkingDirectory();
        String packageName = ds.getPackageName(ruleName);
        fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
        generateCode0(fileName, className, packageName, fieldsFormat, ds);
        ds.getPackagerContext().addGeneratedFile(fileName);

        ds.getPackagerContext().addPackagingCommand(ruleName,
                new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(),
                        JavaCGHelper.getRelativePackagePath(packageName, className + "*.class")));
        return true;
    }

    /**
     * Turns a raw design string, such as a tag or a filler default, into escaped Java string
     * literal source. getTagPrefix strips the first and last character of the result, so the
     * result must start and end with a quote.
     */
    static String getAsEscapedQuotedLiteral(String value) {
        return getQuotedString(EscapedStringLiteral.toStringLiteral(value, true),
                    false,
                    true);
    }

    /**
     * Name of the generated output record field. The generated bodies also write "out" literally,
     * so this value and those literals must match.
     */
    String outRecordName = "out";

    /**
     * Prints the class in a fixed order: package, imports, class header, named delimiters and
     * constructor, then the out field and its getter, the shared _fieldLengthTemp field, the
     * Header, Data and Trailer methods, the section methods and finally the static declarations in
     * generatedClass. The three write methods are generated before the constructor is printed,
     * because section methods and handles exist only after the formats have been walked.
     */
    boolean generateCode0(String fileName, String className, String packageName,
                    UniversalFieldsFormat fieldsFormat, DesignSpace ds)
                throws IOException, CGException {
        PrintWriter pw = createPrintWriter(fileName);
        pw.println(JavaCGHelper.getPackageDirective(packageName));
        StringBuffer imports = new StringBuffer();
        imports.append("import java.io.*;").append(lineSeparator);
        imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
        imports.append("import com.ixnodor.transform.runtime.universal.*;").append(lineSeparator);
        pw.println(imports);
        pw.println();

        // batchMode is passed as false here, so the default implementation always yields
        // UniversalOutputWriter. A subclass that overrides getBaseClass also receives false from
        // this call.
        String baseclass = getBaseClass(fieldsFormat, false, ds);
        pw.println("public class " + className  + " extends " + baseclass  + "{");

        StringBuffer cons = new StringBuffer();
        // Named delimiter declarations from the parser generator go into the same buffer ahead of
        // the constructor text.
        UniversalParserCG.generateNamedDelimiters(fieldsFormat, cons, ds);

        cons.append("public ").append(className).append("(AbstractServiceElement serviceElement) {").append(lineSeparator);
        cons.append("super(serviceElement);").append(lineSeparator);
        // A setEncoding call is generated only when the format declares a default text encoding;
        // otherwise no encoding call appears in the constructor.
        if (fieldsFormat.getDefaultTextEncoding() != null) {
            cons.append("setEncoding(").append(getQuotedString(fieldsFormat.getDefaultTextEncoding(), true)).append(");").append(lineSeparator);
        }
        cons.append("setMixedFormat(").append(fieldsFormat.isMixedFormat()).append(");").append(lineSeparator);
        cons.append("setPhasedSupport(").append(generatePhased).append(");").append(lineSeparator);
        cons.append("}").append(lineSeparator);

        JavaClass generatedClass = new JavaClass(ds);
        StringBuffer methods = new StringBuffer();
        // All three calls share methods and generatedClass, so the section methods and handle
        // fields of header, data and trailer end up in one class. Each section method name is
        // built from ds.getSectionUniqueSuffix.
        StringBuffer writeHeaderMethod = generateWriteMethod((UniversalDataFormat) fieldsFormat.getHeaderFormat(), "Header", methods, generatedClass, ds);
        StringBuffer writeDataMethod = generateWriteMethod((UniversalDataFormat) fieldsFormat.getDataFormat(), "Data", methods, generatedClass, ds);
        StringBuffer writeTrailerMethod = generateWriteMethod((UniversalDataFormat) fieldsFormat.getTrailerFormat(), "Trailer", methods, generatedClass, ds);

        pw.println(cons);
        pw.println("UniversalOutputRecord " + outRecordName + ";");
        pw.println("public UniversalOutputRecord getCurrentOutputRecord() { return " + outRecordName + "; }");
        // Scratch variable set by generateWriteCode when a variable-length field has length
        // bounds, and checked right after by the length assertion. One field per class is enough,
        // because each use assigns it and checks it immediately.
        pw.println("int _fieldLengthTemp;");

        pw.println(writeHeaderMethod);
        pw.println(writeDataMethod);
        pw.println(writeTrailerMethod);
        pw.println(methods);
        // Static Method handle fields added by generateMethodHandleField are printed here, after
        // all methods.
        generatedClass.write(pw);

        pw.println();
        pw.println();
        pw.println("}");

        pw.flush();
        pw.close();
        return true;
    }

    /**
     * Overridable hook that chooses the superclass name; batchMode true selects
     * UniversalBatchOutputWriter. The fieldsFormat and ds parameters are unused here but are
     * available to overrides.
     */
    protected String getBaseClass(UniversalFieldsFormat fieldsFormat, boolean batchMode, DesignSpace ds) {
        String baseclass = "UniversalOutputWriter";
        if (batchMode) {
            baseclass = "UniversalBatchOutputWriter";
        }
        return baseclass;
    }

    /**
     * Managed-field data of the root format being generated. It is replaced at the start of each
     * generateWriteMethod call, so isManagedField and getManagedFieldReferences answer only for
     * that root. Before the first call the field is null and both methods throw
     * NullPointerException.
     */
    UniversalDataFormat.ManagedFields managedFields;
    boolean isManagedField(DataField field) {
        return managedFields.isManagedField(field);
    }

    /**
     * Returns the raw List whose entries updateManagedField casts to
     * UniversalDataFormat.ManagedField.
     */
    public List getManagedFieldReferences(DataField field) {
        return managedFields.getManagedFieldReferences(field);
    }

    /**
     * Builds one public method, writeHeader, writeData or writeTrailer, and returns its text;
     * section methods go into methods. The generated body casts obj to the typed data object,
     * creates the output record, wraps it in a delimited record when the root is delimited, writes
     * all fields and returns out.getOutput(). In phased mode the record setup sits inside the
     * checkNewObject test. A resumed call therefore keeps its existing out and jumps into the
     * field switch at startFieldIndex.
     */
    private StringBuffer generateWriteMethod(UniversalDataFormat dataFormat, String nDataSuffix,
            StringBuffer methods, GeneratedClass generatedClass, DesignSpace ds) throws CGException {
        UniversalRootFormat rootFormat = (UniversalRootFormat) dataFormat;
        // Recomputed for each root, so updateManagedField sees only the length and count links of
        // this format.
        managedFields = rootFormat.computeManagedFields();
        ds.getPackageQualifiedClassName(dataFormat);
        StringBuffer writeMethod = new StringBuffer();
        String methodName = "write" + nDataSuffix;

        writeMethod.append("public Object ")
                    .append(methodName)
                    .append("(DataObject obj, final TransformContext cxt) throws TransformException {")
                    .append(lineSeparator);

        boolean ignoreTrailingFields = false;
        boolean excludeDelimiters = false;
        DelimiterOption delimiterOption = rootFormat.getDelimiterOption();

        String dataObjName = ds.getDataFormatObjectName(dataFormat);
        writeMethod.append(ds.getDataObjectCast(dataFormat, "obj"));
        if(generatePhased) {
            // For a root method the handle is built inline rather than as a static field. It takes
            // the writer class, the method name and DataObject.class, in the shape
            // getWriteMethod(FooUniversalOutputWriter.class, "writeData", DataObject.class).
            String methodNameHandle = getWriteMethodCall(methodName, "DataObject", ds);
            writeMethod.append("ElementEntry elementEntry = getOrCreateElementEntry(").append(dataObjName).append(", ").append(methodNameHandle).append(");").append(lineSeparator);
            writeMethod.append("int startFieldIndex = getFieldIndex(elementEntry);").append(lineSeparator);
            // This if is closed only after the delimited-record setup below. onSectionStart,
            // record creation and delimiter configuration therefore happen only on the first visit
            // of the object.
            writeMethod.append("if(checkNewObject(elementEntry)) {").append(lineSeparator);
            writeMethod.append("onSectionStart(").append(dataObjName).append(");").append(lineSeparator);
        }
        writeMethod.append("out = createOutputRecord();").append(lineSeparator);
        if (delimiterOption.isDelimited()) {
            ignoreTrailingFields = delimiterOption.isIgnoreTrailingFields();
            boolean retainDelimiterForNonNullFields = delimiterOption.isRetainDelimiterForNonNullFields();
            excludeDelimiters = delimiterOption.isExcludeDelimiter();

            // The flag passed to createDelimitedRecord is the negation of
            // retainDelimiterForNonNullFields.
            boolean ignoreTrailingDelimiter = true; //clear any delimiters if there are no non-null fields
            if (retainDelimiterForNonNullFields) {
                ignoreTrailingDelimiter = false;
            }
            writeMethod.append("out = createDelimitedRecord(out, ")
                    .append(UniversalParserCG.getDelimiterAsQuotedLiteral(delimiterOption, dataFormat, ds))
                    .append(",")
                    .append(ignoreTrailingFields)
                    .append(",")
                    .append(ignoreTrailingDelimiter)
                    .append(",")
                    .append(excludeDelimiters)
                    .append(");")
                    .append(lineSeparator);

            // The setter call is emitted only for a true flag, so otherwise the generated record
            // keeps its own setting.
            generateRetainDelimiter(writeMethod, retainDelimiterForNonNullFields);
        }
        if(generatePhased) {
            writeMethod.append("}").append(lineSeparator);
        }

        // Roots pass INVALID_RECORD_LENGTH, so they are never padded; only padded choice sections
        // pass a real length.
        generateDataFormatSequenceWriter(dataFormat, ignoreTrailingFields, INVALID_RECORD_LENGTH,
                writeMethod, methods, generatedClass, ds);
        if(generatePhased) {
            // popEntry follows the try block, whose catch calls handleException, so it is reached
            // whenever handleException returns normally.
            writeMethod.append("popEntry(elementEntry);").append(lineSeparator);
        }
        writeMethod.append("return out.getOutput();").append(lineSeparator);
        writeMethod.append("}").append(lineSeparator);
        return writeMethod;
    }

    /**
     * A false flag produces no code at all.
     */
    private void generateRetainDelimiter(StringBuffer writeMethod,
            boolean retainDelimiterForNonNullFields) {
        if (retainDelimiterForNonNullFields) {
            writeMethod.append("out.setRetainDelimiterForNonNullFields(").append(
                    retainDelimiterForNonNullFields).append(");")
                    .append(lineSeparator);

        }
    }

    /**
     * Emits the body for one format inside try/catch: the open call for the enclosing sequence,
     * choice or all group, one block per field in order, optional padding and the matching close
     * call. A TransformException from any generated statement goes to handleException with out and
     * the format's data object. In phased mode the body is a switch on startFieldIndex. Its case
     * -1 opens the group, and its per-field case labels let a resumed call fall through from the
     * saved field to the end.
     */
    private void generateDataFormatSequenceWriter(UniversalDataFormat dataFormat,
            boolean ignoreTrailingFields, int recordLength, StringBuffer writeMethod, StringBuffer methods,
            GeneratedClass generatedClass, DesignSpace ds) throws CGException {
        boolean methodBreak = false;
        int fieldsHandled = 0;
        // A positive length means a fixed-length choice section whose output is padded to that
        // length; -1 and 0 both skip padding.
        boolean requiresPadding = recordLength > 0; //for fixed length records

        String dataObjName = ds.getDataFormatObjectName(dataFormat);
        int trailingFieldIndex = INVALID_RECORD_LENGTH;
        // The trailing index is looked up only when trailing fields are ignored. Otherwise it
        // stays -1, and startTrailingFields is never emitted.
        if (ignoreTrailingFields) {
            trailingFieldIndex = dataFormat.findTrailingFieldIndex();
        }
        UniversalDataSection parentSection = (UniversalDataSection) dataFormat.getParentSection();
        writeMethod.append("try {").append(lineSeparator);
        if(generatePhased) {
            writeMethod.append("switch(startFieldIndex) {").append(lineSeparator);
        }
        if(generatePhased) {
            writeMethod.append("case -1:").append(lineSeparator);
        }

        // A format without a parent section is a root and is written as a sequence. A section that
        // is none of sequence, choice or all gets no open call and no close call.
        if ((parentSection == null) || (parentSection.isSequence())) {
            writeMethod.append("out.startSequence();").append(lineSeparator);
        } else if (parentSection.isChoice()) {
            writeMethod.append("out.startChoice();").append(lineSeparator);
        } else if (parentSection.isAll()) {
            writeMethod.append("out.startAll();").append(lineSeparator);
        }
        int fieldCount = dataFormat.getFieldCount();
        for (int j = 0; j < fieldCount; j++) {
            DataField fld = dataFormat.getField(j);
            // The counter includes this field before the break check. With plain fields only, the
            // first break is at field 10,000: fields 1 to 9,999 stay inline and field 10,000 opens
            // the first runnable. After the reset to 0 the next break is at field 20,000. Nested
            // section counts added below move these points earlier.
            fieldsHandled++;
            if (restrictMethodSize) {
                if (fieldsHandled >= METHOD_BREAK_BLOCK) {
                    // Each new block first closes the previous one with }.run();, so the blocks
                    // execute one after another in field order. The last block is closed after the
                    // loop.
                    if (methodBreak) {
                        writeMethod.append("}").append(lineSeparator);
                        writeMethod.append("}.run();").append(lineSeparator);
                    }
                    methodBreak = true;
                    writeMethod.append("// Method code size problem. Break into smaller method")
                            .append(lineSeparator);
                    writeMethod.append("new TransformRunnable() {")
                            .append(lineSeparator);
                    writeMethod
                            .append("public void run() throws TransformException { ")
                            .append(lineSeparator);
                    // Define tempStr for reuse.
                    writeMethod.append("String tempStr=null;").append(lineSeparator);
                    fieldsHandled = 0;
                }
            }
            // Case labels use the design-space field index, the same value generated section
            // methods record with setFieldIndex. A resumed call therefore jumps straight to the
            // saved field.
            int fieldIndex = ds.getFieldIndex(fld);
            if(generatePhased) {
                writeMethod.append("case ").append(fieldIndex).append(":").append(lineSeparator);
            }
            // startTrailingFields is emitted just before the field at the index
            // findTrailingFieldIndex returned, marking where the trailing run begins.
            if(j == trailingFieldIndex) {
                writeMethod.append("out.startTrailingFields();").append(lineSeparator);
            }
            // The filler test must come before the data-field test. Fillers reach
            // generateFillerWriteCode as UniversalDataField, and generateFieldWriteCode asserts
            // that it never receives one.
            if (fld instanceof UniversalDataSection) {
                UniversalDataSection section = (UniversalDataSection) fld;
                generateSectionWriteCode(section, writeMethod, methods, generatedClass, ds);
                // The nested count left in sectionFieldsHandled by the recursive generator call is
                // added here. A large nested section thus also pushes this method toward a break.
                fieldsHandled += sectionFieldsHandled;
            } else if (fld instanceof UniversalFillerField) {
                UniversalFillerField fillerField = (UniversalFillerField) fld;
                generateFillerWriteCode(fillerField, writeMethod, generatedClass, ds);
            } else if (fld instanceof UniversalDataField) {
                UniversalDataField fixedField = (UniversalDataField) fld;
                generateFieldWriteCode(fixedField, writeMethod, generatedClass, ds);
            } else {
                logassert(false, "unknown field type");
            }
        }
        // Padding comes after every field but before the group close, so the padded length covers
        // all written fields.
        if (requiresPadding) {
            writeMethod.append("out.padRecordToLength(").append(recordLength).append(");").append(lineSeparator);
        }

        if ((parentSection == null) || ((parentSection.isSequence()))) {
            writeMethod.append("out.endSequence();").append(lineSeparator);
        } else if (parentSection.isChoice()) {
            writeMethod.append("out.endChoice();").append(lineSeparator);
        } else if (parentSection.isAll()) {
            writeMethod.append("out.endAll();").append(lineSeparator);
        }

        // Closes the last open runnable and runs it.
        if (methodBreak) {
            writeMethod.append("}").append(lineSeparator);
            writeMethod.append("}.run();").append(lineSeparator);
        }
        if(generatePhased) {
            writeMethod.append("}").append(lineSeparator);
        }
        writeMethod.append("}").append(lineSeparator);
        writeMethod.append("catch(TransformException e) {").append(lineSeparator);
        // dataObjName is this format's own data object variable, so the handler receives the
        // object whose write failed.
        writeMethod.append(new StringBuilder("handleException(e, out, ").append(dataObjName).append(");").toString()).append(lineSeparator);
        writeMethod.append("}").append(lineSeparator);
        // Must stay the last statement. Recursive calls made in the loop set this field too, and
        // only this assignment leaves the caller this method's own count.
        sectionFieldsHandled = fieldsHandled;
    }

    /**
     * The write prefix plus the section's unique suffix. The same suffix names the loop variable
     * secIt and the filler flag shouldWriteFiller of the same section.
     */
    private String getMethodName(UniversalDataSection section, DesignSpace ds) {
        return "write" + ds.getSectionUniqueSuffix(section);
    }

    private String getMethodNameHandle(UniversalDataSection section, DesignSpace ds) {
            return getMethodName(section, ds) + "Handle";
    }

    /**
     * Emits into callerMethod an onWriteField notice and a call writeX(parentObject, cxt), and
     * builds the method writeX, which is added to methods once complete. The method loops over
     * every element of the section, optionally inside a section-delimited wrapper record. For each
     * element it writes a tag, opens a per-element record, checks the choice, writes the fields
     * recursively, restores the enclosing record and signals the section end. Nested section
     * methods are added to methods before this one, because recursion happens before the final
     * append.
     */
    private void generateSectionWriteCode(UniversalDataSection section, StringBuffer callerMethod,
                    StringBuffer methods, GeneratedClass generatedClass, DesignSpace ds)
                    throws CGException {
        StringBuffer writeMethod = new StringBuffer();

        DataFormat parentFormat  = section.getParentFormat();
        String objName = ds.getDataFormatObjectName(parentFormat);
        String methodName = getMethodName(section, ds);
        generateOnFieldCall(objName, section, callerMethod, ds);
        callerMethod.append(methodName)
                    .append("(").append(objName).append(", cxt);")
                    .append(lineSeparator);
        writeMethod.append("public void ")
                        .append(methodName)
                        .append("(")
                        .append(ds.getDataObjectDeclaration(parentFormat))
                        .append(", final TransformContext cxt) throws TransformException {")
                        .append(lineSeparator);
        if(generatePhased) {
            // After the call the caller must stop if the writer set stopProcessing. A root write
            // method returns Object and gets return null, while section methods are void and get a
            // bare return. A parent format with no parent section of its own marks the root
            // caller.
            String retVal = section.getParentFormat().getParentSection() == null ? " null": "";
            callerMethod.append(" if(stopProcessing) return" + retVal + ";").append(lineSeparator);
            // Records this section's field index on the parent's entry, so a resumed parent switch
            // jumps back to this section.
            writeMethod.append("ElementEntry parentElementEntry = getElementEntry(").append(objName).append(");").append(lineSeparator);
            writeMethod.append("setFieldIndex(parentElementEntry, ").append(ds.getFieldIndex(section)).append(");").append(lineSeparator);
        }
        String dataObjName = ds.getDataFormatObjectName(section.getParentFormat());

        DataFormat secFmt = section.getSectionFormat();
        String secName = ds.getSectionObjectName(section);
        ds.getDataFormatObjectName(secFmt);
        ds.getPackageQualifiedClassName(secFmt);
        String secAccessStr = ds.getFieldAccessString(dataObjName, section);

        boolean ignoreTrailingFields = false;
        boolean retainDelimiterForNonNullFields = false;
        boolean ignoreTrailingDelimiter = true;
        boolean excludeDelimiter = false;
        boolean hasSectionDelimiter = false;

        SectionDelimiterOption delimiterOption = null;
        if (section.isDelimited()) {
            delimiterOption = section.getSectionTypeOption().getActualDelimiterOption(section);
            ignoreTrailingFields = delimiterOption.isIgnoreTrailingFields();
            retainDelimiterForNonNullFields = delimiterOption.isRetainDelimiterForNonNullFields();
            excludeDelimiter = delimiterOption.isExcludeDelimiter();
            String sectionDelim = delimiterOption.getSectionDelimiter();
            hasSectionDelimiter = StringUtils.isNotEmpty(sectionDelim);
            // A non-empty section delimiter wraps all elements in one extra delimited record. The
            // sequence opened here is closed, and the enclosing record restored, after the element
            // loop.
            if (hasSectionDelimiter) {
                ignoreTrailingDelimiter = !retainDelimiterForNonNullFields;
                writeMethod.append("out = createDelimitedRecord(out, ")
                .append(UniversalParserCG.getSectionDelimiterAsQuotedLiteral(delimiterOption, section, ds))
                .append(", ").append(ignoreTrailingFields)
                .append(", ").append(ignoreTrailingDelimiter)
                .append(", ").append(excludeDelimiter).append(");").append(lineSeparator);
                generateRetainDelimiter(writeMethod, retainDelimiterForNonNullFields);
                writeMethod.append("out.startSequence();").append(lineSeparator);
            }
        }
        writeMethod.append("DataObjectSection ").append(secName).append(" = ").append(secAccessStr).append(";")
                .append(lineSeparator);
        // Constraints are checked once, on the whole section, before any element is written.
        writeMethod.append("assertConstraints(").append(secName).append(");").append(lineSeparator);
        // The loop variable name uses the section suffix, so it is distinct per section, for
        // example secIt followed by that suffix.
        String tempIt = "secIt" + ds.getSectionUniqueSuffix(section);
        writeMethod.append("for(int ").append(tempIt).append(" = 0; ")
                .append(tempIt).append(" < ").append(secName)
                .append(".getElementCount(); ").append("++").append(tempIt).append(") { ")
                .append(lineSeparator);
        writeMethod.append("final ").append(ds.getSectionElementAccessDeclaration(section, tempIt));

        String secObjName = ds.getDataFormatObjectName(section.getSectionFormat());
        // In phased mode each element gets its own ElementEntry. Elements already serialized in an
        // earlier pass are skipped with popEntry and continue, and the section start, tag and
        // per-element record are set up only for a new object. The elementEntry and
        // startFieldIndex declared here are the variables the recursive field switch reads.
        if(generatePhased) {
            // Adds one static Method field per generated section, which getOrCreateElementEntry
            // receives as the handle.
            generateMethodHandleField(section, ds, generatedClass);
            String methodNameHandle = getMethodNameHandle(section, ds);
            writeMethod.append("setElementIndex(parentElementEntry, ").append(tempIt).append(");").append(lineSeparator);
            writeMethod.append("ElementEntry elementEntry = getOrCreateElementEntry(").append(secObjName).append(", ").append(methodNameHandle).append(");").append(lineSeparator);
            writeMethod.append("int startFieldIndex = getFieldIndex(elementEntry);").append(lineSeparator);
            writeMethod.append("if(isObjectSerialized(elementEntry)) {").append(lineSeparator);
            writeMethod.append("popEntry(elementEntry);").append(lineSeparator);
            writeMethod.append("continue;").append(lineSeparator);
            writeMethod.append("}").append(lineSeparator);
            writeMethod.append("if(checkNewObject(elementEntry)) {").append(lineSeparator);
            writeMethod.append("onSectionStart(").append(secObjName).append(");").append(lineSeparator);
        } else {
            writeMethod.append("onSectionStart(").append(secObjName).append(");").append(lineSeparator);
        }
        // The tag is appended while out is still the enclosing record, before any per-element
        // record replaces it.
        if (section.isTagged()) {
            handleTaggedSection(section, writeMethod, ds);
        }
        // delimiterOption was set in the earlier isDelimited branch. Here the section's field
        // delimiter, not its section delimiter, opens a fresh delimited record for each element.
        if (section.isDelimited()) {
            String delimiterLiteral = UniversalParserCG.getDelimiterAsQuotedLiteral(delimiterOption, section, ds);
            ignoreTrailingDelimiter = !retainDelimiterForNonNullFields;
            writeMethod.append("out = createDelimitedRecord(out, ")
               .append(delimiterLiteral)
               .append(", ").append(ignoreTrailingFields)
               .append(", ").append(ignoreTrailingDelimiter)
               .append(", ").append(excludeDelimiter)
               .append(");").append(lineSeparator);
            generateRetainDelimiter(writeMethod, retainDelimiterForNonNullFields);
        } else if (section.isLengthPreceded()) {
            // Length-preceded sections take the trailing-field and retain flags from the
            // length-preceded option and open a fixed record per element. These values override
            // the defaults for the recursive call below.
            ignoreTrailingFields = section.getSectionTypeOption().getLengthPrecededOption().isIgnoreTrailingFields();
            retainDelimiterForNonNullFields = section.getSectionTypeOption().getLengthPrecededOption().isRetainDelimiterForNonNullFields();
            writeMethod.append("out = createFixedRecord(out, ")
                    .append(ignoreTrailingFields)
                    .append(");")
                    .append(lineSeparator);
            generateRetainDelimiter(writeMethod, retainDelimiterForNonNullFields);
        }
        if(generatePhased) {
            writeMethod.append("}").append(lineSeparator);
        }

        int recordLength = INVALID_RECORD_LENGTH;
        // Only a padded choice gets a positive length, the section's maximum length. The recursive
        // generator then pads each written alternative up to it.
        if (section.isChoice()) {
            if (section.isPaddingRequired()) {
                recordLength = section.getLengthInfo().getMaxLength();
            }
            //assert that record matches one of the choices
            writeMethod.append(generateOneChoiceValid(section, ds).toString());
        }

        StringBuffer secCodeBuffer = new StringBuffer();
        generateDataFormatSequenceWriter((UniversalDataFormat) secFmt, ignoreTrailingFields,
                recordLength, secCodeBuffer, methods, generatedClass, ds);
        writeMethod.append(secCodeBuffer.toString()).append(lineSeparator);

        // Undoes either kind of per-element record, so the next element and the code after the
        // loop write to the enclosing record again.
        if (section.isDelimited() || section.isLengthPreceded()){
            writeMethod.append("out = out.getEnclosingRecord();").append(lineSeparator);
        }

        if(generatePhased) {
            writeMethod.append("popEntry(elementEntry);").append(lineSeparator);
            writeMethod.append("onSectionEnd(").append(secObjName).append(");").append(lineSeparator);
        } else {
            writeMethod.append("onSectionEnd(").append(secObjName).append(");").append(lineSeparator);
        }

        writeMethod.append("}").append(lineSeparator);
        // With zero elements the loop writes nothing, so this branch emits
        // appendDelimitedNullSection with the section's field delimiter. Sections with a non-empty
        // section delimiter are excluded.
        if (section.isCompoundField() && section.isDelimited() && !hasSectionDelimiter) {
            writeMethod.append("if(")
                        .append(ds.getSectionElementCount(secName))
                        .append("== 0) {").append(lineSeparator);
            //null delimited, nillable section. add delimiter
            String delimiterLiteral = UniversalParserCG.getDelimiterAsQuotedLiteral(delimiterOption, section, ds);
            writeMethod.append("out.appendDelimitedNullSection(")
                        .append(delimiterLiteral).append(");")
                        .append(lineSeparator);
            writeMethod.append("}").append(lineSeparator);
        }
        if (hasSectionDelimiter) {
            writeMethod.append("out.endSequence();").append(lineSeparator);
            writeMethod.append("out = out.getEnclosingRecord();").append(lineSeparator);
        }
        writeMethod.append("}").append(lineSeparator);
        methods.append(writeMethod);
    }

    /**
     * Adds a static java.lang.reflect.Method field named after the section method plus Handle. It
     * is initialized through getWriteMethod with the writer class, the section method name and the
     * parent format's class, which is the parameter type of the section method.
     */
    private void generateMethodHandleField(UniversalDataSection section, DesignSpace ds,
            GeneratedClass generatedClass) {
        String methodNameHandle = getMethodNameHandle(section, ds);
        String methodName = getMethodName(section, ds);
        // Type variable type isn't required. Directly
        // specify expected parameter
        // class.
        String clsName = ds.getPackageQualifiedClassName(section.getParentFormat());
        String getMethodCall = getWriteMethodCall(methodName, clsName, ds);
        generatedClass.addGlobalDeclaration("static java.lang.reflect.Method "
                + methodNameHandle + " = " + getMethodCall + ";"
                + lineSeparator);
    }

    /**
     * Reads the class name that generateCode stored under OutputWriter, so it works only after
     * that registration.
     */
    private String getWriteMethodCall(String methodName, String paramClsName, DesignSpace ds) {
            String writerClassName = ds.getClassName("OutputWriter");
            return "getWriteMethod(" + writerClassName + ".class, "
                + getQuotedString(methodName) + ", " +paramClsName + ".class)";
    }

    /**
     * Emits super.ensureChoice(sectionObject, required), where required is false if the section is
     * optional or contains a filler. With a filler, the call's result is stored in
     * shouldWriteFiller plus the suffix. shouldWriteFillerCheck later tests that flag around each
     * filler of this choice.
     */
    StringBuffer generateOneChoiceValid(UniversalDataSection section, DesignSpace ds) {
        DataFormat secFmt = section.getSectionFormat();
        String secDataFormatObjName = ds.getDataFormatObjectName(secFmt);
        StringBuffer method = new StringBuffer();

        boolean hasFiller = section.hasFiller();
        boolean valueOptional = hasFiller || section.isOptional();

        if (hasFiller) {
            method.append("boolean ")
                    .append(getShouldWriteFillerVariableName(section, ds))
                    .append(" = ");
        }
        method.append("super.ensureChoice(").append(secDataFormatObjName)
                        .append(",").append(!valueOptional).append(");")
                        .append(lineSeparator);
        return method;
    }

    /**
     * Emits appendSectionTag with the escaped tag. The separator is added as a second argument
     * only when the tag option has one.
     */
    private static void handleTaggedSection(UniversalDataSection section,
            StringBuffer writeMethod, DesignSpace ds) {
        TagOption tagOption = section.getTagOption();
        String tag = tagOption.getTag();
        if (tagOption.hasSeparator()) {
            String separator = tagOption.getSeparator();
            String separatorLiteral = UniversalParserCG.getDelimiterAsQuotedLiteral(separator, section, ds);
            writeMethod.append("out.appendSectionTag(")
                .append(getAsEscapedQuotedLiteral(tag))
                .append(",").append(separatorLiteral)
                .append(");").append(lineSeparator);
        } else {
            writeMethod.append("out.appendSectionTag(")
                .append(getAsEscapedQuotedLiteral(tag))
                .append(");").append(lineSeparator);
        }
    }

    /**
     * For a field whose value is derived from another part of the record, emits a statement that
     * sets it just before it is written. Only a single reference is handled. A length-preceded
     * source field sets the value to the source's encoded length, computed by the ASCII or binary
     * length expression. A variable-instances section in the same parent format sets the value to
     * the section's element count. A non-sibling section gets only a comment, and more than one
     * reference produces no code.
     */
    void updateManagedField(UniversalDataField fixedField, StringBuffer writeMethod,
            GeneratedClass generatedClass, DesignSpace ds) throws CGException {
        if (isManagedField(fixedField)) {
            List fieldRefs = getManagedFieldReferences(fixedField);
            UniversalDataFormat.ManagedField mf;
            String dataObjName = ds.getDataFormatObjectName(fixedField.getParentFormat());
            fixedField.getEncoding();
            if (fieldRefs.size() == 1) {
                mf = (UniversalDataFormat.ManagedField) fieldRefs.get(0);
                DataField source = mf.getSource();
                if (source instanceof UniversalDataField) {
                    writeMethod.append("// update Length preceded field").append(lineSeparator);
                    UniversalDataField lengthPrecededField = (UniversalDataField) source;
                    FieldTypeOption fieldTypeOption = lengthPrecededField.getFieldTypeOption();
                    EncodingType lengthPrecededFieldEncodingType = lengthPrecededField.getEncoding();
                    if (fieldTypeOption.isLengthPreceded()) {
                        String sourceDataObjName = ds.getDataFormatObjectName(lengthPrecededField.getParentFormat());
                        String isNotNullCode = ds.getFieldIsNotNull(sourceDataObjName, lengthPrecededField);
                        String fldWithValueCode;
                        // computeLength is true, so the helper returns a bare expression such as
                        // out.getASCIIFieldLength(...), with no terminator setup and no semicolon,
                        // fit to be the value argument of getFieldSetString.
                        if (lengthPrecededFieldEncodingType.equals(EncodingOption.ASCII_ENCODING)) {
                            fldWithValueCode = getFieldASCIILengthPrecededWriteCode(lengthPrecededField,
                                    ds.getFieldAccessString(sourceDataObjName, lengthPrecededField), true,
                                    false, generatedClass, ds);
                        } else if (lengthPrecededFieldEncodingType.equals(EncodingOption.BINARY_ENCODING)) {
                            logassert(fixedField.isEnabled(), "length preceded field should always be enabled");
                            fldWithValueCode = getFieldBinaryLengthPrecededWriteCode(lengthPrecededField,
                                    ds.getFieldAccessString(sourceDataObjName, lengthPrecededField), true,
                                    generatedClass, ds);
                        } else {
                            throw new CGException("Unsupported encoding for length preceded");
                        }
                        // For a nullable source a null value leaves the managed field untouched,
                        // since the else block is empty. A non-nullable source reports
                        // requiredFieldMissing with the source's index in its own parent format.
                        if (lengthPrecededField.isNullable()) {
                            writeMethod.append("if(")
                                .append(isNotNullCode)
                                .append("){").append(lineSeparator);
                            writeMethod.append(ds.getFieldSetString(dataObjName, fixedField, fldWithValueCode)).append(";").append(lineSeparator);
                            // The bound check runs on the managed field after it is set, and only
                            // inside the not-null branch.
                            if (fieldTypeOption.hasLengthBounds()) {
                                writeMethod.append("assertLength(")
                                        .append("out, ").append(ds.getFieldAccessString(dataObjName, fixedField))
                                        .append(",").append(getMinLength(fieldTypeOption))
                                        .append(",").append(getMaxLength(fieldTypeOption))
                                        .append(");").append(lineSeparator);
                            }
                            writeMethod.append("}").append(lineSeparator);
                            writeMethod.append("else {").append(lineSeparator);
                            writeMethod.append("}").append(lineSeparator);
                        } else {
                            writeMethod.append("if(")
                                .append(isNotNullCode)
                                .append("){").append(lineSeparator);
                            writeMethod.append(ds.getFieldSetString(dataObjName, fixedField, fldWithValueCode)).append(";").append(lineSeparator);
                            if (fieldTypeOption.hasLengthBounds()) {
                                writeMethod.append("assertLength(")
                                        .append("out, ").append(ds.getFieldAccessString(dataObjName, fixedField))
                                        .append(",").append(getMinLength(fieldTypeOption))
                                        .append(",").append(getMaxLength(fieldTypeOption))
                                        .append(");").append(lineSeparator);
                            }
                            writeMethod.append("}").append(lineSeparator);
                            writeMethod.append("else {").append(lineSeparator);
                            writeMethod.append("requiredFieldMissing(out, ").append(sourceDataObjName).append(", ")
                                    .append(lengthPrecededField.getParentFormat().getFieldIndex(lengthPrecededField))
                                    .append(");").append(lineSeparator);
                            writeMethod.append("}").append(lineSeparator);
                        }
                    } else {
                        logassert(false, "Unable to handle managed field " + fixedField);
                    }
                } else if (source instanceof UniversalDataSection) {
                    writeMethod.append("// Variable instances field").append(lineSeparator);
                    UniversalDataSection variableInstancesSection = (UniversalDataSection) source;
                    if (variableInstancesSection.getRepeatingOption().isVariableInstances()) {
                        // Only a count field in the same parent format as the section can read the
                        // section from the same data object variable. Otherwise no update code is
                        // emitted.
                        if (variableInstancesSection.getParentFormat() == fixedField.getParentFormat()) {
                            String sourceDataObjName = ds.getDataFormatObjectName(variableInstancesSection.getParentFormat());
                            String sectionCountCode = ds.getFieldAccessString(sourceDataObjName, variableInstancesSection);
                            sectionCountCode += ".getElementCount()";
                            writeMethod.append(ds.getFieldSetString(dataObjName, fixedField, sectionCountCode)).append(";").append(lineSeparator);
                        } else {
                            //field count is not the sibling of this section
                            writeMethod.append("// Not a sibling - ignore automatic field update ").append(lineSeparator);
                        }
                    } else {
                        logassert(false, "Unable to handle managed field " + fixedField);
                    }
                }
            } //Fill in variable length here.. TODO
        }
    }

    /**
     * Emits the write of one data field. onWriteField and any managed-field update come first, so
     * a length or count field already holds its computed value when it is read. Delimited fields,
     * length-preceded fields and fixed-length ASCII fields go through
     * generateAllEncodingAppendField with up to three code strings: the value write, the default
     * write (only when a default is set) and the null write. Fixed-length binary, packed and zoned
     * fields get one write statement, guarded by a not-null check only when nullable.
     */
    private void generateFieldWriteCode(UniversalDataField fixedField, StringBuffer writeMethod,
            GeneratedClass generatedClass, DesignSpace ds) throws CGException {
        String dataObjName = ds.getDataFormatObjectName(fixedField.getParentFormat());
        generateOnFieldCall(dataObjName, fixedField, writeMethod, ds);

        EncodingType encoding = fixedField.getEncoding();
        logassert (false == (fixedField instanceof UniversalFillerField), "Unexpected filler field");
        String fldValueCode = ds.getFieldAccessString(dataObjName, fixedField);
        FieldTypeOption fieldTypeOption = fixedField.getActualFieldTypeOption();

        updateManagedField(fixedField, writeMethod, generatedClass, ds);
        String tagPrefix = getTagPrefix(fixedField, ds);

        // Delimited fields are written as ASCII text: the helper casts the encoding option to
        // ASCIIEncodingOption. The null form writes an empty delimited field and honors the
        // exclude-delimiter flag.
        if (fieldTypeOption.isDelimited()) {
            FieldDelimiterOption fieldDelimiter = fieldTypeOption.getDelimiterOption();
            String quotedDelimiterString = UniversalParserCG.getDelimiterAsQuotedLiteral(fieldDelimiter, fixedField, ds);
            String fldWithValueCode = getFieldASCIIDelimitedWriteCode(fixedField, fldValueCode,
                    false, generatedClass, ds); //for delimiter

            String fldDefaultValueCode = null;
            if(StringUtils.isNotEmpty(fixedField.getDefaultValue())){
                // The design default is parsed into a Java literal of the field's language type,
                // then formatted with isDefaultValue true, which skips any serialized-value
                // formula.
                String defValueCode = ds.getParsedString(fixedField.getDefaultValue(),
                        ds.getLanguageType(fixedField), fixedField.getFormat());
                fldDefaultValueCode = getFieldASCIIDelimitedWriteCode(fixedField, defValueCode,
                        true, generatedClass, ds); //for delimiter
            }

            String fldNullCode = new StringBuilder("out.appendDelimitedNullField(").append(quotedDelimiterString)
                    .append(", ").append(fieldDelimiter.isExcludeDelimiter())
                    .append(");").toString() + lineSeparator;
            generateAllEncodingAppendField(fixedField, dataObjName, fldWithValueCode, fldNullCode,
                    fldDefaultValueCode, tagPrefix, writeMethod, ds);
        } else if (fieldTypeOption.isLengthPreceded()) {

            if (encoding.equals(EncodingOption.ASCII_ENCODING)) {
                logassert(fixedField.isEnabled(), "length preceded field should always be enabled");
                String fldWithValueCode = getFieldASCIILengthPrecededWriteCode(fixedField, fldValueCode,
                        false, false, generatedClass, ds);
                // A null length-preceded ASCII field is written as a field of length 0; the binary
                // branch does the same with appendBinaryNullField(0).
                String fldNullCode = "out.appendASCIINullField(0);" + lineSeparator;

                String fldDefaultValueCode = null;
                if(StringUtils.isNotEmpty(fixedField.getDefaultValue())) {
                    String defValueCode = ds.getParsedString(fixedField.getDefaultValue(),
                            ds.getLanguageType(fixedField), fixedField.getFormat());
                    fldDefaultValueCode = getFieldASCIILengthPrecededWriteCode(fixedField,
                            defValueCode, false, true, generatedClass, ds);
                }

                generateAllEncodingAppendField(fixedField, dataObjName, fldWithValueCode, fldNullCode,
                        fldDefaultValueCode, tagPrefix, writeMethod, ds);
            } else if (encoding.equals(EncodingOption.BINARY_ENCODING)) {
                logassert(fixedField.isEnabled(), "length preceded field should always be enabled");
                String fldWithValueCode = getFieldBinaryLengthPrecededWriteCode(fixedField, fldValueCode,
                        false, generatedClass, ds);
                String fldNullCode = "out.appendBinaryNullField(0);" + lineSeparator;

                String fldDefaultValueCode = null;
                if(StringUtils.isNotEmpty(fixedField.getDefaultValue())) {
                    String defValueCode = ds.getParsedString(fixedField.getDefaultValue(),
                            ds.getLanguageType(fixedField), fixedField.getFormat());
                    fldDefaultValueCode = getFieldBinaryLengthPrecededWriteCode(fixedField, defValueCode,
                            false, generatedClass, ds);
                }

                generateAllEncodingAppendField(fixedField, dataObjName, fldWithValueCode, fldNullCode,
                        fldDefaultValueCode, tagPrefix, writeMethod, ds);
            } else {
                throw new CGException("Length preceded fields are not yet supported for Binary and Packed Decimal encodings");
            }
        } else if (fieldTypeOption.isFixedLength()) {
            int length = fieldTypeOption.getLength();
            if (encoding.equals(EncodingOption.ASCII_ENCODING)) {
                String fldWithValueCode = getFieldASCIIFixedWriteCode(fixedField, fldValueCode, false,
                        generatedClass, ds);

                String fldNullCode;
                ASCIIEncodingOption actualEncodingOption = (ASCIIEncodingOption) fixedField.getActualEncodingOption();
                PaddingOption padding = actualEncodingOption.getPadding();
                // Only zeros-with-null padding passes an explicit fill character for null. For a
                // length of 8 the result is out.appendASCIINullField(8,'0');, while every other
                // padding uses the one-argument form.
                if (padding == ASCIIEncodingOption.ZEROS_PADDING_WITH_NULL) {
                    String paddingChar = getPaddingChar(padding);
                    fldNullCode = new StringBuilder("out.appendASCIINullField(")
                    .append(length).append(",").append(paddingChar).append(");").toString() + lineSeparator;
                } else {
                    fldNullCode = new StringBuilder("out.appendASCIINullField(").append(length).append(");").toString() + lineSeparator;
                }

                String fldDefaultValueCode = null;
                if (StringUtils.isNotEmpty(fixedField.getDefaultValue())) {
                    String defValueCode = ds.getParsedString(fixedField.getDefaultValue(),
                                               ds.getLanguageType(fixedField),
                                               fixedField.getFormat());
                    fldDefaultValueCode = getFieldASCIIFixedWriteCode(fixedField, defValueCode, true,
                            generatedClass, ds);
                }

                generateAllEncodingAppendField(fixedField, dataObjName, fldWithValueCode, fldNullCode,
                        fldDefaultValueCode, tagPrefix, writeMethod, ds);
            } else if (encoding.equals(EncodingOption.BINARY_ENCODING)) {
                // These encodings have no null form here. A null value of a nullable field is
                // skipped, and a non-nullable field is written unconditionally, with no default or
                // missing-field report.
                String nextFieldWrite = generareBinaryEncodingWrite(fixedField, length, fldValueCode);
                writeMethod.append(encloseWriteExpressionInNullCheck(fixedField, nextFieldWrite, ds));
            } else if (encoding.equals(EncodingOption.PACKED_DECIMAL_ENCODING)) {
                String nextFieldWrite = generatePackedEncodingWrite(fixedField, fldValueCode);
                writeMethod.append(encloseWriteExpressionInNullCheck(fixedField, nextFieldWrite, ds));
            } else if (encoding.equals(EncodingOption.ZONED_DECIMAL_ENCODING)) {
                String nextFieldWrite = generateZonedEncodingWrite(fixedField, fldValueCode);
                writeMethod.append(encloseWriteExpressionInNullCheck(fixedField, nextFieldWrite, ds));
            }
        } else {
            logassert(false, "Unexpected length option for field " + fixedField.getQualifiedName());
        }
    }

    /**
     * Fillers carry no data value; they write their constant default, or use the declared length
     * when no default is set. Inside a choice parent the whole write is wrapped in the
     * shouldWriteFiller test, so a filler appears only when ensureChoice allowed it. The tag comes
     * first, as for data fields. Length types other than delimited and fixed write nothing but
     * still get the check braces.
     */
    private void generateFillerWriteCode(UniversalDataField fillerField, StringBuffer writeMethod,
            GeneratedClass generatedClass, DesignSpace ds) throws CGException {
        String dataObjName = ds.getDataFormatObjectName(fillerField.getParentFormat());
        generateOnFieldCall(dataObjName, fillerField, writeMethod, ds);
        logassert(fillerField.getEncoding().equals(EncodingOption.ASCII_ENCODING),
                "Unexpected encoding for Filler field " + fillerField.getEncoding());
        String defValue = fillerField.getDefaultValue(); //no dynamic defaults for filler
        FieldTypeOption fieldTypeOption = fillerField.getActualFieldTypeOption();
        writeMethod.append(shouldWriteFillerCheck(fillerField, ds).toString());
        String tagPrefix = getTagPrefix(fillerField, ds);
        if (tagPrefix != null) {
            writeMethod.append("out.appendTag(").append(tagPrefix).append(");").append(lineSeparator);
        }
        if (fieldTypeOption.isDelimited()) {
            FieldDelimiterOption fieldDelimiter = fieldTypeOption.getDelimiterOption();
            boolean excludeDelimiter = fieldDelimiter.isExcludeDelimiter();
            String quotedDelimiterString = UniversalParserCG.getDelimiterAsQuotedLiteral(fieldDelimiter, fillerField, ds);
            String fillerText = "";
            if ((null == defValue) || (defValue.length() == 0)) {
                // isDefaultValue true keeps getFieldASCIIWriteCode from evaluating a
                // serialized-value formula, so the filler text depends only on the constant.
                fillerText = getFieldASCIIWriteCode(fillerField, "\"\"",
                        true, writeMethod, generatedClass, ds); //for default
            } else {
                fillerText = getFieldASCIIWriteCode(fillerField, getAsEscapedQuotedLiteral(defValue),
                        true, writeMethod, generatedClass, ds); //for default
            }
            writeMethod.append("out.appendDelimitedFiller(").append(fillerText)
                .append(", ").append(quotedDelimiterString)
                .append(", ").append(excludeDelimiter)
                .append(");").append(lineSeparator);
        } else if (fieldTypeOption.isFixedLength()) {
            int length = fieldTypeOption.getLength();
            if ((null == defValue) || (defValue.length() == 0)) {
                writeMethod.append("out.appendFiller(").append(length).append(");").append(lineSeparator);
            } else {
                writeMethod.append("out.appendFiller(").append(getAsEscapedQuotedLiteral(defValue)).append(");").append(lineSeparator);
            }
        }
        writeMethod.append(shouldWriteFillerCheckEnd(fillerField, ds).toString());
    }

    /**
     * Used by generateOneChoiceValid to declare the flag and by shouldWriteFillerCheck to test it;
     * both derive the name from the same section suffix.
     */
    private static String getShouldWriteFillerVariableName(DataFieldSection section, DesignSpace ds) {
        return "shouldWriteFiller" + ds.getSectionUniqueSuffix(section);
    }

    /**
     * Opening half of a pair with shouldWriteFillerCheckEnd. Both test the same conditions, so
     * they emit either both braces or neither. The variable name comes from the section that owns
     * the filler's parent format.
     */
    private static StringBuffer shouldWriteFillerCheck(UniversalDataField fixedField, DesignSpace ds) {
        StringBuffer shouldWriteFillerCheck = new StringBuffer();
        if (UniversalDataSection.CHOICE_TYPE == fixedField.getParentRecordType()) {
            if (fixedField instanceof UniversalFillerField) {
                shouldWriteFillerCheck.append("if(")
                    .append(getShouldWriteFillerVariableName(fixedField.getParentFormat().getParentSection(), ds))
                    .append(") { ").append(lineSeparator);
            }
        }
        return shouldWriteFillerCheck;
    }

    private static StringBuffer shouldWriteFillerCheckEnd(UniversalDataField fixedField, DesignSpace ds) {
        StringBuffer shouldWriteFillerCheck = new StringBuffer();
        if (UniversalDataSection.CHOICE_TYPE == fixedField.getParentRecordType()) {
            if (fixedField instanceof UniversalFillerField) {
                shouldWriteFillerCheck.append("}").append(lineSeparator);
            }
        }
        return shouldWriteFillerCheck;
    }

    /**
     * Builds a write expression by appending a type suffix to out.writeBinary. A signed big-endian
     * int field of length 4 gives out.writeBinaryInt(4,value,true,true). Float and double pass
     * only the value and byte order, boolean passes only the value, and raw binary passes the
     * value and length to writeBinaryBinary. bigEndian is true only for the BIG_ENDIAN constant.
     */
    private String generareBinaryEncodingWrite(UniversalDataField fixedField, int length, String fldValueCode) {
        String nextFieldWrite = "out.writeBinary";
        EncodingOption actualEncodingOption = fixedField.getActualEncodingOption();
        String lengthStr = new StringBuilder().append(length).toString();
        if (actualEncodingOption instanceof BinaryNumberEncodingOption) {
            BinaryNumberEncodingOption binaryNumberEncodingOption =
                (BinaryNumberEncodingOption) actualEncodingOption;
            boolean bigEndian = (binaryNumberEncodingOption.getEndian() == BinaryNumberEncodingOption.BIG_ENDIAN);
            boolean signed = binaryNumberEncodingOption.isSigned();
            if (fixedField.getType().equals(DataTypeConstants.DESIGNER_INT_TYPE)) {
                nextFieldWrite += "Int(" + lengthStr + "," + fldValueCode + "," + signed + "," +
                    bigEndian + ")";
            } else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_LONG_TYPE)) {
                nextFieldWrite += "Long(" + lengthStr + "," + fldValueCode + "," + signed + "," +
                    bigEndian + ")";
            } else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_FLOAT_TYPE)) {
                nextFieldWrite += "Float(" + fldValueCode + "," + bigEndian + ")";
            } else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE)) {
                nextFieldWrite += "Double(" + fldValueCode + "," + bigEndian + ")";
            } else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_BOOLEAN_TYPE)) {
                nextFieldWrite += "Boolean(" + fldValueCode + ")";
            } else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_BIG_INT_TYPE)) {
                nextFieldWrite += "BigInteger(" + lengthStr + "," + fldValueCode + "," +
                    signed + "," + bigEndian + ")";
            } else {
                logassert(false, "Unexpected binary encoding for non-numeral type");
            }
        } else if (actualEncodingOption instanceof BinaryRawEncodingOption) {
            nextFieldWrite += "Binary(" + fldValueCode + "," + lengthStr + ")";
        }
        return nextFieldWrite;
    }

    /**
     * Picks the packed-decimal writer by field type. Int, long and big integer pass only the
     * integral digit count; float, double, big decimal and scaled decimal also pass the decimal
     * digits. A signed double with 7 integral and 2 decimal digits gives
     * out.writePackedDecimalDouble(value,7,2, false).
     */
    private String generatePackedEncodingWrite(UniversalDataField fixedField, String fldValueCode) {
            String nextFieldWrite = null;
            PackedDecimalEncodingOption packedEncodingOption = (PackedDecimalEncodingOption) fixedField.getActualEncodingOption();
            int integralDigits = packedEncodingOption.getIntegralDigits();
            int decimalDigits = packedEncodingOption.getDecimalDigits();
            boolean unsigned = packedEncodingOption.isUnsigned();

            if (fixedField.getType().equals(DataTypeConstants.DESIGNER_INT_TYPE)) {
                nextFieldWrite = "out.writePackedDecimalInt(" + fldValueCode + "," + integralDigits + ", " + unsigned + ")";
            } else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_LONG_TYPE)) {
                nextFieldWrite = "out.writePackedDecimalLong(" + fldValueCode + "," + integralDigits + ", " + unsigned + ")";
            } else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_FLOAT_TYPE)) {
                nextFieldWrite = "out.writePackedDecimalFloat(" + fldValueCode + "," + integralDigits + "," + decimalDigits + ", " + unsigned + ")";
            } else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE)) {
                nextFieldWrite = "out.writePackedDecimalDouble(" + fldValueCode + "," + integralDigits + "," + decimalDigits + ", " + unsigned + ")";
            } else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_BIG_INT_TYPE)) {
                nextFieldWrite = "out.writePackedDecimalBigInteger(" + fldValueCode + "," + integralDigits + ", " + unsigned + ")";
            } else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE)) {
                nextFieldWrite = "out.writePackedDecimalBigDecimal(" + fldValueCode + "," + integralDigits + "," + decimalDigits + ", " + unsigned + ")";
            } else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE)) {
                nextFieldWrite = "out.writePackedDecimalScaledDecimal(" + fldValueCode + "," + integralDigits + "," + decimalDigits + ", " + unsigned + ")";
            } else {
                logassert(false, "Unexpected packed decimal encoding for non-numeral type");
            }

            return nextFieldWrite;
    }

    /**
     * Same shape as the packed variant plus a charset argument. That argument is source text
     * naming a constant on UniversalInputRecord, made from ZONED_ and the charset's name.
     */
    private String generateZonedEncodingWrite(UniversalDataField fixedField, String fldValueCode) {
        String nextFieldWrite = null;
        ZonedDecimalEncodingOption zonedDecimalEncodingOption =
            (ZonedDecimalEncodingOption) fixedField.getActualEncodingOption();
        int integralDigits = zonedDecimalEncodingOption.getIntegralDigits();
        int decimalDigits = zonedDecimalEncodingOption.getDecimalDigits();
        boolean unsigned = zonedDecimalEncodingOption.isUnsigned();
        ZonedDecimalCharset zonedDecimalCharset = zonedDecimalEncodingOption.getZonedDecimalCharset();
        String charset = "UniversalInputRecord.ZONED_" + zonedDecimalCharset.getName();
        if (fixedField.getType().equals(DataTypeConstants.DESIGNER_INT_TYPE)) {
            nextFieldWrite = "out.writeZonedDecimalInt(" + fldValueCode + "," +
                integralDigits + ", " + unsigned + ", " + charset + ")";
        } else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_LONG_TYPE)) {
            nextFieldWrite = "out.writeZonedDecimalLong(" + fldValueCode + "," +
                integralDigits + ", " + unsigned + ", " + charset + ")";
        } else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_FLOAT_TYPE)) {
            nextFieldWrite = "out.writeZonedDecimalFloat(" + fldValueCode + "," + integralDigits +
                "," + decimalDigits + ", " + unsigned + ", " + charset + ")";
        } else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE)) {
            nextFieldWrite = "out.writeZonedDecimalDouble(" + fldValueCode + "," + integralDigits +
                "," + decimalDigits + ", " + unsigned + ", " + charset + ")";
        } else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_BIG_INT_TYPE)) {
            nextFieldWrite = "out.writeZonedDecimalBigInteger(" + fldValueCode + "," +
                integralDigits + ", " + unsigned + ", " + charset + ")";
        } else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE)) {
            nextFieldWrite = "out.writeZonedDecimalBigDecimal(" + fldValueCode + "," +
                integralDigits + "," + decimalDigits + ", " + unsigned + ", " + charset + ")";
        } else if (fixedField.getType().equals(DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE)) {
            nextFieldWrite = "out.writeZonedDecimalScaledDecimal(" + fldValueCode + "," + integralDigits +
                "," + decimalDigits + ", " + unsigned + ", " + charset + ")";
        } else {
            logassert(false, "Unexpected zoned decimal encoding for non-numeral type");
        }
        return nextFieldWrite;
    }

    /**
     * Returns a complete statement. For a nullable field it is wrapped as if(notNull){ expression;
     * }; otherwise it is the bare expression with a semicolon.
     */
    private String encloseWriteExpressionInNullCheck(UniversalDataField fixedField,
            String nextFieldWrite, DesignSpace ds) throws CGException {
        StringBuffer writeStatement = new StringBuffer();
        if (fixedField.isNullable()) {
            String dataObjName = ds.getDataFormatObjectName(fixedField.getParentFormat());
            String isNotNullCode = ds.getFieldIsNotNull(dataObjName, fixedField);
            writeStatement.append("if(").append(isNotNullCode).append("){")
                          .append(lineSeparator);
        }
        writeStatement.append(nextFieldWrite).append(";").append(lineSeparator);
        if (fixedField.isNullable()) {
            writeStatement.append("}").append(lineSeparator);
        }
        return writeStatement.toString();
    }

    /**
     * When the separator literal is a quoted string, tag and separator are merged at generation
     * time into one literal: tag ID with separator : gives "ID:". Otherwise the separator is some
     * other expression, and the code concatenates at runtime as "ID" + separator. Returns null for
     * untagged fields, and the callers treat null as "no tag".
     */
    private static String getTagPrefix(UniversalDataField fixedField, DesignSpace ds) {
        if (fixedField.isTagged()) {
            TagOption tagOption = fixedField.getTagOption();
            String tag = tagOption.getTag();
            String separator = tagOption.getSeparator();
            String separatorLiteral = UniversalParserCG.getDelimiterAsQuotedLiteral(separator, fixedField, ds);
            String tagPrefix;
            if (separatorLiteral.startsWith("\"")) {
                String literal = getAsEscapedQuotedLiteral(tag);
                tagPrefix = "\"" + literal.substring(1, literal.length() - 1) +
                        separatorLiteral.substring(1, separatorLiteral.length() - 1) + "\"";
            } else {
                tagPrefix = getAsEscapedQuotedLiteral(tag) + " + " +
                    separatorLiteral;
            }
            return tagPrefix;
        }
        return null;
    }

    /**
     * With computeLength true it returns the bare expression out.getBinaryFieldLength(value). With
     * false it returns the statement out.appendBinaryField(value); followed by a line separator.
     * Only binary-typed fields with raw encoding produce a call.
     */
    static String getFieldBinaryLengthPrecededWriteCode(UniversalDataField fld, String fldValueCode,
            boolean computeLength, GeneratedClass generatedClass, DesignSpace ds) throws CGException {
        StringBuffer writeMethod =  new StringBuffer();
        EncodingOption actualEncodingOption = fld.getActualEncodingOption();
        if (fld.getType().equals(DataTypeConstants.DESIGNER_BINARY_TYPE) && actualEncodingOption instanceof BinaryRawEncodingOption) {
            String methodName = (computeLength) ? "getBinaryFieldLength" : "appendBinaryField";
            writeMethod.append("out.").append(methodName)
                    .append("(").append(fldValueCode).append(")");
        }

        if (!computeLength) {
            writeMethod.append(";").append(lineSeparator);
        }
        return writeMethod.toString();
    }

    /**
     * Returns a statement block: the optional terminator setup, any helper statements a
     * serialized-value formula adds, then out.appendASCIIField with the formatted value.
     */
    static String getFieldASCIIFixedWriteCode(UniversalDataField fld, String fldValueCode,
            boolean isDefaultValue, GeneratedClass generatedClass, DesignSpace ds) throws CGException {
        StringBuffer writeMethod =  new StringBuffer();
        ASCIIEncodingOption asciiEncodingOption = (ASCIIEncodingOption) fld.getActualEncodingOption();
        setTerminatorCode(asciiEncodingOption, writeMethod);
        String formattedValueCode = getFieldASCIIWriteCode(fld, fldValueCode, isDefaultValue,
                    writeMethod, generatedClass, ds);
        writeMethod.append("out.appendASCIIField(").append(formattedValueCode)
                .append(");").append(lineSeparator);
        return writeMethod.toString();
    }

    /**
     * computeLength true yields a bare out.getASCIIFieldLength(...) expression for
     * updateManagedField, with no terminator statement in front. false yields a full append
     * statement preceded by the terminator setup.
     */
    static String getFieldASCIILengthPrecededWriteCode(UniversalDataField fld, String fldValueCode,
            boolean computeLength, boolean isDefaultValue, GeneratedClass generatedClass,
            DesignSpace ds) throws CGException {
        StringBuffer writeMethod =  new StringBuffer();
        if (!computeLength) {
            ASCIIEncodingOption asciiEncodingOption = (ASCIIEncodingOption) fld.getActualEncodingOption();
            setTerminatorCode(asciiEncodingOption, writeMethod);
        }
        String methodName = (computeLength) ? "getASCIIFieldLength" : "appendASCIIField";
        String formattedValueCode = getFieldASCIIWriteCode(fld, fldValueCode, isDefaultValue,
                writeMethod, generatedClass, ds);
        writeMethod.append("out.").append(methodName)
            .append("(").append(formattedValueCode).append(")");
        if (!computeLength) {
            writeMethod.append(";").append(lineSeparator);
        }
        return writeMethod.toString();
    }

    /**
     * The terminator is set on the shared formatter as a separate statement before the formatted
     * write. No statement is emitted when the encoding has no terminator.
     */
    private static void setTerminatorCode(ASCIIEncodingOption asciiEncodingOption,
            StringBuffer writeMethod) {
        String terminator = UniversalParserCG.getTerminatorString(asciiEncodingOption);
        if (terminator != null) {
            writeMethod.append(FORMATTER_CLASS).append(".setTerminator(").append(terminator)
                    .append(");").append(lineSeparator);
        }
    }

    /**
     * Emits the formatter setup and out.appendDelimitedField(value, delimiter). A third argument,
     * true, is added only when the delimiter is excluded, so otherwise the two-argument form is
     * used.
     */
    static String getFieldASCIIDelimitedWriteCode(UniversalDataField fld, String fldValueCode,
            boolean isDefaultValue, GeneratedClass generatedClass, DesignSpace ds) throws CGException {
        StringBuffer writeMethod =  new StringBuffer();
        FieldTypeOption fieldTypeOption = fld.getActualFieldTypeOption();
        ASCIIEncodingOption encodingOption = (ASCIIEncodingOption) fld.getActualEncodingOption();
        FieldDelimiterOption delimiterOption = fieldTypeOption.getDelimiterOption();
        String delimiterStr = UniversalParserCG.getDelimiterAsQuotedLiteral(delimiterOption, fld, ds);
        setTerminatorCode(encodingOption, writeMethod);
        String formattedValueCode = getFieldASCIIWriteCode(fld, fldValueCode, isDefaultValue,
                writeMethod, generatedClass, ds);
        writeMethod.append("out.appendDelimitedField(").append(formattedValueCode).append(", ").append(delimiterStr);
        if (delimiterOption.isExcludeDelimiter()) {
            writeMethod.append(", ").append(delimiterOption.isExcludeDelimiter());
        }
        writeMethod.append(");").append(lineSeparator);
        return writeMethod.toString();
    }

    /**
     * Prefix of every generated formatting call and terminator setting; all of them go through
     * this one name.
     */
    static String FORMATTER_CLASS = "formatter";

    /**
     * Returns an expression, not a statement, that turns the value into text with
     * formatter.xxxToString(out, value, ...). The converter is chosen in this order: a
     * serialized-value formula (unless writing a default), then decimal, integral, string, char,
     * date or time, boolean and binary types. Any other type throws CGException. Formula code may
     * append helper statements to parentMethod ahead of the expression. For a delimited field with
     * quote and release characters, the expression is wrapped in formatter.quoteReleaseDelimiter.
     */
    static String getFieldASCIIWriteCode(UniversalDataField fld, String fldValueCode,
                boolean isDefaultValue, StringBuffer parentMethod,
                GeneratedClass generatedClass, DesignSpace ds) throws CGException {
        ASCIIEncodingOption encodingOption = (ASCIIEncodingOption) fld.getActualEncodingOption();
        PaddingOption padding = encodingOption.getPadding();
        String paddingChar = getPaddingChar(padding);
        FieldDelimiterOption delimiterOption = fld.getActualFieldTypeOption().getDelimiterOption();

        StringBuffer writeMethod = new StringBuffer();
        FieldValueOption valueOption = fld.getFieldValueOption();
        writeMethod.append(FORMATTER_CLASS).append('.');
        if (!isDefaultValue && StringUtils.isNotEmpty(valueOption.getSerializedValue())) {
            FormulaCodeHelper codeHelper = new FormulaCodeHelper(fld, generatedClass, ds);
            String serializedFldValueCode =
                    codeHelper.appendCodeToMethod(valueOption.getSerializedValue(), parentMethod);
            writeMethod.append("stringToString(out, ")
                .append(serializedFldValueCode);
            // Padding parameters are added only when hasOptions reports a fixed length, length
            // bounds or encoding options; otherwise the short stringToString(out, value) form is
            // used.
            if (hasOptions(fld, encodingOption)) {
                insertPaddingParams(fld, encodingOption, writeMethod);
            }
        } else if (DataTypeConstants.isDecimalType(fld.getType())) {
            ASCIIEncodingDecimalOption dOption = (ASCIIEncodingDecimalOption) encodingOption;
            // With a format, decimalToStringFormatted gets the minimum and maximum integer and
            // decimal digits, the padding character, the decimal point and the sign. Without one,
            // decimalToString gets the standard padding parameters instead.
            if (dOption.hasFormat()) {
                ASCIIEncodingDecimalOption.FormatInfo decimalFormatInfo = dOption.getDecimalFormatInfo();
                writeMethod.append("decimalToStringFormatted(out, ").append(fldValueCode)
                .append(", ").append(decimalFormatInfo.getMinNumberDigits())
                .append(", ").append(decimalFormatInfo.getMaxNumberDigits())
                .append(", ").append(decimalFormatInfo.getMinDecimalDigits())
                .append(", ").append(decimalFormatInfo.getMaxDecimalDigits())
                .append(", ").append(paddingChar)
                .append(", ").append(UniversalParserCG.getDecimalPointCharString(dOption))
                .append(", ").append(UniversalParserCG.getSignString(dOption));
            } else {
                writeMethod.append("decimalToString(out, ").append(fldValueCode);
                insertPaddingParams(fld, encodingOption, writeMethod);
                writeMethod.append(", ").append(UniversalParserCG.getDecimalPointCharString(dOption))
                    .append(", ").append(UniversalParserCG.getSignString(dOption));
            }

        }else if (DataTypeConstants.isIntegralType(fld.getType())){
            ASCIIEncodingNumericOption numericOption = (ASCIIEncodingNumericOption) encodingOption;
            writeMethod.append("numberToString")
                .append("(out, ").append(fldValueCode);
            insertPaddingParams(fld, encodingOption, writeMethod);
            writeMethod.append(", ").append(UniversalParserCG.getSignString(numericOption));
        } else if (fld.getType().equals(DataTypeConstants.DESIGNER_STRING_TYPE)) {
            writeMethod.append("stringToString(out, ").append(fldValueCode);
            // Quote and release also force the padding parameters, so a string wrapped in
            // quoteReleaseDelimiter always uses the long stringToString form.
            if (hasOptions(fld, encodingOption) || hasQuoteRelease(fld, delimiterOption)) {
                insertPaddingParams(fld, encodingOption, writeMethod);
            }
        } else if (fld.getType().equals(DataTypeConstants.DESIGNER_CHAR_TYPE)) {
            writeMethod.append("charToString(out, ").append(fldValueCode);
            insertPaddingParams(fld, encodingOption, writeMethod);
        } else if(DataTypeConstants.isDateOrTimeType(fld.getType())) {
            // The design date format is converted to a Java date pattern and passed as a quoted
            // string.
            String javaDateFormat = DataTypeConstants.getDesignerDateFormat(fld.getFormat());
            writeMethod.append("dateToString(out, ").append(fldValueCode);
            writeMethod.append(", ").append(getQuotedString(javaDateFormat, true));
            insertPaddingParams(fld, encodingOption, writeMethod);
        } else if (fld.getType().equals(DataTypeConstants.DESIGNER_BOOLEAN_TYPE)) {
            ASCIIEncodingBooleanOption bOption = (ASCIIEncodingBooleanOption) encodingOption;
            writeMethod.append("booleanToString(out, ").append(fldValueCode);
            insertPaddingParams(fld, encodingOption, writeMethod);
            writeMethod.append(", ")
                    .append(getQuotedString(bOption.getTrueValue(), true))
                    .append(",").append(getQuotedString(bOption.getFalseValue(), true));
        } else if (fld.getType().equals(DataTypeConstants.DESIGNER_BINARY_TYPE)) {
            ASCIIEncodingBinaryOption binaryOption = (ASCIIEncodingBinaryOption) encodingOption;
            // The Hex or Base64 suffix from getBinaryMethodSuffix selects the converter.
            writeMethod.append("binaryToString")
                    .append(getBinaryMethodSuffix(binaryOption))
                    .append("(out, ").append(fldValueCode);
            insertPaddingParams(fld, encodingOption, writeMethod);
        } else {
            throw new CGException("Unrecognized type " + fld.getType());
        }
        writeMethod.append(")");
        //delimited format and Quote and Release. handle quote char and delimiters here
        if (hasQuoteRelease(fld, delimiterOption)) {
            // The call built so far is taken out as text and becomes the first argument of
            // quoteReleaseDelimiter. The buffer is cleared and refilled, so the method still
            // returns a single expression.
            String code = writeMethod.toString();
            writeMethod.setLength(0);
            String delimiterLiteral = UniversalParserCG.getDelimiterAsQuotedLiteral(delimiterOption, fld, ds);
            writeMethod.append(FORMATTER_CLASS).append(".quoteReleaseDelimiter(")
                    .append(code)
                    .append(", ").append(delimiterLiteral)
                    .append(", ").append(delimiterOption.getQuoteCharAsQuotedLiteral(true))
                    .append(", ").append(delimiterOption.getReleaseCharAsQuotedLiteral(true))
                    .append(", ")
                    .append(UniversalParserCG.getQuoteOptionString(delimiterOption.getQuoteOption()))
                    .append(")");
        }
        return writeMethod.toString();
    }

    /**
     * Only fields whose own type option is delimited can have quote and release handling.
     */
    private static boolean hasQuoteRelease(UniversalDataField fld,
            FieldDelimiterOption delimiterOption) {
        FieldTypeOption option = fld.getFieldTypeOption();
        if (option.isDelimited()) {
            return delimiterOption.hasQuoteRelease();
        }
        return false;
    }

    /**
     * Fixed length, length bounds or any encoding option each make the formatter call take padding
     * parameters.
     */
    static boolean hasOptions(UniversalDataField fld,
            ASCIIEncodingOption encodingOption) {
        FieldTypeOption option = fld.getFieldTypeOption();
        if (option.isFixedLength()) {
            return true; //always set fixed length fields
        }
        if (option.hasLengthBounds()) {
            return true;
        }
        if (encodingOption.hasOptions()) {
            return true;
        }
        return false;
    }

    /**
     * Returns Java char literal source: '0' for both zero-padding options, and ' ' for every other
     * padding.
     */
    private static String getPaddingChar(PaddingOption padding) {
        String paddingChar = "' '";
        if (padding == ASCIIEncodingOption.ZEROS_PADDING ||
                padding == ASCIIEncodingOption.ZEROS_PADDING_WITH_NULL) {
            paddingChar = "'0'";
        }
        return paddingChar;
    }

    /**
     * Appends four arguments: minimum length, maximum length, left-pad flag and pad character.
     * Fixed-length fields pass their length as both bounds, so a left-justified, space-padded
     * field of length 10 gets ", 10, 10, false, ' '". lpad is true when the encoding is
     * right-justified, which means padding goes on the left.
     */
    private static void insertPaddingParams(UniversalDataField fld, ASCIIEncodingOption encodingOption,
            StringBuffer writeMethod) {
        PaddingOption padding = encodingOption.getPadding();
        String paddingChar = getPaddingChar(padding);
        boolean lpad = encodingOption.isRightJustified();
        FieldTypeOption option = fld.getFieldTypeOption();
        if (option.isFixedLength()) {
            writeMethod.append(new StringBuilder().append(", ").append(option.getLength()).toString());
            writeMethod.append(new StringBuilder().append(", ").append(option.getLength()).toString());
            writeMethod.append(new StringBuilder().append(", ").append(lpad).toString());
            writeMethod.append(new StringBuilder().append(", ").append(paddingChar).toString());
        } else {
            writeMethod.append(new StringBuilder().append(", ").append(getMinLength(option)).toString());
            writeMethod.append(new StringBuilder().append(", ").append(getMaxLength(option)).toString());
            writeMethod.append(new StringBuilder().append(", ").append(lpad).toString());
            writeMethod.append(new StringBuilder().append(", ").append(paddingChar).toString());
        }
    }

    /**
     * A maximum of 0 becomes -1; any other value, including -1, passes through unchanged.
     */
    private static int getMaxLength(FieldTypeOption option) {
        int length = option.getMaxLength();
        if (length == 0) {
            length = -1;
        }
        return length;
    }

    /**
     * A minimum of -1 becomes 0; other values pass through. A field with minimum -1 and maximum 0
     * therefore yields 0 and -1 in the generated call.
     */
    private static int getMinLength(FieldTypeOption option) {
        int length;
        length = option.getMinLength();
        if (length == -1) {
            length = 0;
        }
        return length;
    }

    /**
     * Wraps the value write in if(notNull){...} and then chooses the else branch. A nullable field
     * with a default writes the default only under a sequence parent; under any other parent its
     * else block is empty. A nullable field without a default writes the null form only when it is
     * untagged and under a sequence parent, and otherwise gets no else branch. A non-nullable
     * field writes its default, or else reports requiredFieldMissing and, if untagged, also writes
     * the null form.
     */
    static void generateAllEncodingAppendField(UniversalDataField fixedField, String dataObjName,
            String fldWithValueCode, String fldNullCode, String fldDefaultValueCode,
            String prefixTag, StringBuffer writeMethod, DesignSpace ds) throws CGException {
        String isNotNullCode = ds.getFieldIsNotNull(dataObjName, fixedField);
        writeMethod.append("if(")
            .append(isNotNullCode)
            .append("){").append(lineSeparator);
        generateWriteCode(fixedField, fldWithValueCode, prefixTag, writeMethod);

        writeMethod.append("}").append(lineSeparator);

        if (fixedField.isNullable()) {
            if (fldDefaultValueCode != null) {
                writeMethod.append("else {").append(lineSeparator);

                //default values are not supported in aggregate fields.
                if (UniversalDataSection.getParentRecordType(fixedField) == UniversalDataSection.SEQUENCE_TYPE) {
                    generateWriteCode(fixedField, fldDefaultValueCode, prefixTag, writeMethod);
                }
                writeMethod.append("}").append(lineSeparator);
            } else {
                if ((UniversalDataSection.getParentRecordType(fixedField) == UniversalDataSection.SEQUENCE_TYPE)
                        && (prefixTag == null)) {
                    writeMethod.append("else {").append(lineSeparator);
                    writeMethod.append(fldNullCode);
                    writeMethod.append("}").append(lineSeparator);
                }
            }
        } else {
            writeMethod.append("else {").append(lineSeparator);
            if (fldDefaultValueCode != null) {
                generateWriteCode(fixedField, fldDefaultValueCode, prefixTag, writeMethod);
            } else {
                writeMethod.append("requiredFieldMissing(out, ").append(dataObjName).append(", ")
                        .append(fixedField.getParentFormat().getFieldIndex(fixedField))
                        .append(");").append(lineSeparator);
                if (prefixTag == null) {
                    writeMethod.append(fldNullCode);
                }
            }
            writeMethod.append("}").append(lineSeparator);
        }
    }

    /**
     * The tag is written first, then the field. A variable-length field with length bounds has its
     * final statement rewritten to assign its result to _fieldLengthTemp, and UniversalParserCG
     * then emits the bound check on that variable. Fixed-length fields are written unchanged.
     */
    private static void generateWriteCode(UniversalDataField fixedField, String fldWithValueCode,
            String prefixTag, StringBuffer writeMethod) {
        if(prefixTag != null) {
            writeMethod.append("out.appendTag(").append(prefixTag).append(");").append(lineSeparator);
        }
        FieldTypeOption fieldTypeOption = fixedField.getFieldTypeOption();
        if (!fieldTypeOption.isFixedLength() && fieldTypeOption.hasLengthBounds()) {
            writeMethod.append(insertAssignLength("_fieldLengthTemp = ", fldWithValueCode));
            String lengthReference = "_fieldLengthTemp";
            UniversalParserCG.assertLengthCode("out", fieldTypeOption, lengthReference,
                    writeMethod);
        } else {
            writeMethod.append(fldWithValueCode);
        }
    }

    /**
     * Inserts the assignment at the start of the last line, since the code ends with a line
     * separator. For "formatter.setTerminator(t);\nout.appendASCIIField(v);\n" the result is
     * "formatter.setTerminator(t);\n_fieldLengthTemp = out.appendASCIIField(v);\n". With fewer
     * than two newlines the prefix goes in front of the whole text.
     */
    private static String insertAssignLength(String lengthDecl, String fldWithValueCode) {
        int lastLineStart = fldWithValueCode.lastIndexOf("\n");
        if (lastLineStart != -1) {
            lastLineStart = fldWithValueCode.lastIndexOf("\n",lastLineStart-1);
            if (lastLineStart != -1) {
                return fldWithValueCode.substring(0, lastLineStart+1) +
                    lengthDecl +
                    fldWithValueCode.substring(lastLineStart+1);
            }
        }
        return lengthDecl + fldWithValueCode;
    }

    /**
     * Returns Hex or Base64 according to the binary option's format.
     */
    static String getBinaryMethodSuffix(ASCIIEncodingBinaryOption binaryOption) {
        if (binaryOption.isHexFormat()) {
            return "Hex";
        } else if (binaryOption.isBase64Format()) {
            return "Base64";
        }
        return null;
    }

    /**
     * Precedes each field or section write with a source comment naming the qualified field and an
     * out.onWriteField(object, index) call that uses the design-space field index.
     */
    private void generateOnFieldCall(String objName, DataField fixedField, StringBuffer method,
            DesignSpace ds) throws CGException {
        int fieldIndex = ds.getFieldIndex(fixedField);
        method.append("// ").append(fixedField.getQualifiedName()).append(lineSeparator);
        method.append("out.onWriteField(").append(objName).append(", ").append(fieldIndex).append(");").append(lineSeparator);
    }

}
