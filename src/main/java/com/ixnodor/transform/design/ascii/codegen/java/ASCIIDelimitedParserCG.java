/*
 * Generates the Java source of an input parser class that extends the runtime
 * ASCIIDelimitedInputParser for one ASCII delimited fields format. generateCode works out the
 * class name, file path and package, then calls generateCode0 to write the file, and afterwards
 * registers the file and a jar packaging command. generateCode0 writes a constructor that
 * configures the runtime parser from the format's flags, and then emits create and parse methods
 * for the data, header and trailer records. Each parse method's body comes from the private
 * generateCode and parseField methods. The emitted code shares two locals, tempStr and
 * currentFieldIndex, which carry the current raw value and the position of the field being read.
 */
package com.ixnodor.transform.design.ascii.codegen.java;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ascii.ASCIIDelimitedFieldsFormat;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.LanguageType;
import com.ixnodor.transform.design.codegen.java.FieldsFormatCG;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaPackagerContext;
import com.ixnodor.transform.design.codegen.java.ParserCG;

import java.io.IOException;
import java.io.PrintWriter;

public class ASCIIDelimitedParserCG extends ParserCG
{
  /**
   * This must match the local declared in every generated parse method ("String tempStr=null;"),
   * because the emitted parser expressions and onFieldValueError calls refer to it by this name.
   */
  public static final String TEMP_STR = "tempStr";
  /**
   * Version passed with the runtime ascii namespace when it is registered through
   * addImportNamespace.
   */
  private static final String ASCII_DELIMITED_VERSION              = "5.1.2";

  public ASCIIDelimitedParserCG()
  {
  }

  /**
   * Builds the names from the external message class base name, so a base of "Order" gives class
   * OrderInputParser in OrderInputParser.java under the package path of the working directory. The
   * element must be an ASCIIDelimitedFieldsFormat or the cast fails, and the method returns true
   * whenever no exception is thrown.
   */
  public boolean generateCode(IDesignElement de, DesignSpace s) throws IOException, CGException
  {
    String ruleName = s.getProperty("RULENAME");
    String baseName = FieldsFormatCG.getExternalMessageClassBaseName(s);
    ASCIIDelimitedFieldsFormat fieldsFormat = (ASCIIDelimitedFieldsFormat)de;
    String className = baseName + "InputParser";
    String fileName = className + ".java";
    String destinationDir = s.getWorkingDirectory();
    String packageName = s.getPackageName(ruleName);
    String filePath = JavaCGHelper.getFilePath(destinationDir, packageName, fileName);

    s.setClassName("InputParser", className);

    generateCode0(filePath, className, packageName, baseName, fieldsFormat, s);

    // Registration happens only after the file has been written, and the jar command points at the
    // compiled .class path relative to the object directory.
    s.getPackagerContext().addGeneratedFile(filePath);
    s.getPackagerContext().addPackagingCommand(ruleName, new JavaPackagerContext.JarPackagingCommand(
        s.getObjectDirectory(),
        JavaCGHelper.getRelativePackagePath(packageName, className + ".class")));

    return true;
  }

  /**
   * Writes the whole source file in this order: package, imports, class header, constructor,
   * create object method, data record methods, header and trailer parse methods, and the closing
   * brace.
   */
  boolean generateCode0(String filePath, String className, String packageName, String baseName, ASCIIDelimitedFieldsFormat fieldsFormat, DesignSpace s)  throws IOException, CGException
  {
    PrintWriter pw;

    s.getPackageQualifiedClassName(fieldsFormat.getHeaderFormat());
    s.getPackageQualifiedClassName(fieldsFormat.getDataFormat());
    s.getPackageQualifiedClassName(fieldsFormat.getTrailerFormat());

    pw = createPrintWriter(filePath);

    pw.println(JavaCGHelper.getPackageDirective(packageName));

    StringBuffer sb = new StringBuffer();
    sb.append("import java.io.*;").append(lineSeparator);
    sb.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
    sb.append("import com.ixnodor.transform.runtime.ascii.*;").append(lineSeparator);
    // Records the runtime namespace and its version with the design space, separately from the
    // import text written to the file.
    addImportNamespace(null,"com.ixnodor.transform.runtime.ascii",ASCII_DELIMITED_VERSION,s);
    pw.println(sb);
    pw.println();
    pw.println("public class " + className + " extends com.ixnodor.transform.runtime.ascii.ASCIIDelimitedInputParser {");
    sb = new StringBuffer();
    sb.append("public ").append(className).append("(AbstractServiceElement serviceElement) {").append(lineSeparator);
    sb.append("super(serviceElement);").append(lineSeparator);
    boolean recordGroupEnabled = fieldsFormat.isRecordGroupEnabled();
    boolean multiRecordMode = fieldsFormat.isMultiRecordMode();
    // The delimiter is emitted as a quoted Java string literal so it compiles inside the generated
    // setDelimiter call.
    sb.append("super.setDelimiter(").append(getQuotedStringLiteral(fieldsFormat.getDelimiter(), true)).append(");").append(lineSeparator);
    // Batch mode is on only for multi-record formats without record groups: multi=true,
    // group=false gives true, and multi=true, group=true gives false.
    sb.append("super.setBatchMode(" + (multiRecordMode && !(recordGroupEnabled)) + ");").append(lineSeparator);
    sb.append("super.setSingleRecordMode(" + fieldsFormat.isSingleRecordMode() + ");").append(lineSeparator);
    sb.append("super.setContainsHeader(" + fieldsFormat.isContainsHeader() + ");").append(lineSeparator);
    sb.append("super.setContainsTrailer(" + fieldsFormat.isContainsTrailer() + ");").append(lineSeparator);
    sb.append("}").append(lineSeparator);
    pw.println(sb);
    generateCreateObjectMethod(fieldsFormat, pw, s);

    StringBuffer headerString = generateRecordObjectCreator("Header", fieldsFormat.getHeaderFormat(), s);
    StringBuffer trailerString = generateRecordObjectCreator("Trailer", fieldsFormat.getTrailerFormat(), s);
    StringBuffer dataString = null;
    // Three data shapes are possible: multi-record without groups emits only parseRecordData over
    // the data format; multi-record with groups emits createRecordData plus parseRecordData over
    // the first field's section format; single record emits createRecordData plus parseRecordData
    // over the data format itself.
    if(multiRecordMode) {
      if(recordGroupEnabled) {
        dataString = generateRecordObjectSingleCreator("RecordData", fieldsFormat.getDataFormat(), false,s);
      } else {
        dataString = generateRecordObjectCreator("RecordData", fieldsFormat.getDataFormat(), s);
      }
    } else {
      dataString = generateRecordObjectSingleCreator("RecordData", fieldsFormat.getDataFormat(), true,s);
    }
    // Data methods are printed before the header and trailer methods even though they are built
    // after them.
    pw.println(dataString);

    pw.println(headerString);
    pw.println(trailerString);

    pw.println();
    pw.println();
    pw.println();

    pw.println("}");
    pw.flush();
    pw.close();
    return true;
  }

  /**
   * Emits createX(), which constructs and returns the format's data object, followed by a parse
   * method that is always named parseRecordData. When singleFormat is false, field 0 of the format
   * must be a DataFieldSection or the cast throws ClassCastException.
   */
  StringBuffer generateRecordObjectSingleCreator(String recordName, DataFormat dataFormat, boolean singleFormat, DesignSpace s) throws CGException
  {
    StringBuffer sb = new StringBuffer();

    s.getPackageQualifiedClassName(dataFormat);

    sb.append("protected DataObject create").append(recordName).append("() throws TransformException { ").append(lineSeparator);

    String formatObjectName = s.getDataFormatObjectName(dataFormat);
    sb.append(s.getDataObjectCreation(dataFormat));
    sb.append("return ").append(formatObjectName).append(";").append(lineSeparator);
    sb.append("}").append(lineSeparator);

    if(singleFormat) {
      sb.append(generateRecordObjectCreator("RecordData", dataFormat, s).toString());
    } else {
      sb.append(generateRecordObjectCreator("RecordData", ((DataFieldSection)dataFormat.getField(0)).getSectionFormat(), s).toString());
    }

    return sb;
  }

  /**
   * Emits parseX(CSVRecord record [, DataObjectSection sec]), which creates the data object, links
   * it to its parent section if there is one, checks the field count and parses every field inside
   * a try. Any exception is tagged with the name of the field at currentFieldIndex and rethrown.
   */
  StringBuffer generateRecordObjectCreator(String recordName, DataFormat dataFormat, DesignSpace s) throws CGException
  {
    StringBuffer sb = new StringBuffer();

    s.getPackageQualifiedClassName(dataFormat);
    DataFieldSection parentSection = dataFormat.getParentSection();
    String sectionObjectName = "nosec";
    if(parentSection != null) {
      sectionObjectName = s.getSectionObjectName(parentSection);
    }
    String appendString = "";
    if(recordName.equals("RecordData")) {
      appendString = ", DataObjectSection " + sectionObjectName;
    }

    // For example, "Header" yields parseHeader(CSVRecord record ) and "RecordData" yields
    // parseRecordData(CSVRecord record , DataObjectSection <sectionName>).
    sb.append("protected DataObject parse").append(recordName).append("(CSVRecord record " + appendString + ") throws TransformException { ").append(lineSeparator);

    String formatObjectName = s.getDataFormatObjectName(dataFormat);
    sb.append(s.getDataObjectCreation(dataFormat));
    if(parentSection != null) {
      sb.append(s.getSectionElementAdd(parentSection));
    }


    // Starting at -1 lets the first ++currentFieldIndex read field 0.
    sb.append("int currentFieldIndex = -1;").append(lineSeparator);
    sb.append("String tempStr=null;").append(lineSeparator);
    int fieldCount = dataFormat.getFieldCount();

    // This check sits outside the try, so a failure here is not tagged with a field name. The
    // count passed includes section fields.
    sb.append("ensureFieldCount(").append("\"").append(recordName).append("\",").append(fieldCount).append(",").append("record").append(");").append(lineSeparator);
    // With no fields the generated method only creates and returns the object, so no try block is
    // needed.
    if(fieldCount > 0) {
      sb.append("try {").append(lineSeparator);
      generateCode(dataFormat, sb, s);
      sb.append("}").append(lineSeparator);
      sb.append("catch(ASCIIDelimitedException csvex) {").append(lineSeparator);
      sb.append("csvex.setFieldName(").append(formatObjectName).append(".getFieldName(currentFieldIndex));").append(lineSeparator);
      sb.append("throw csvex;").append(lineSeparator);
      sb.append("}").append(lineSeparator);
      sb.append("catch(TransformException e) {").append(lineSeparator);
      sb.append("e.setFieldName(").append(formatObjectName).append(".getFieldName(currentFieldIndex));").append(lineSeparator);
      sb.append("throw e;").append(lineSeparator);
      sb.append("}").append(lineSeparator);
    }

    sb.append("return ").append(formatObjectName).append(";").append(lineSeparator);
    sb.append("}").append(lineSeparator);

    return sb;
  }

  /**
   * Emits one block per non-section field. Each block reads the next CSV column by
   * pre-incrementing currentFieldIndex, while fieldIndex is the field's position i in the format,
   * and the parsed value is then passed through a null check.
   */
  private void generateCode(DataFormat dataFormat, StringBuffer sb, DesignSpace s) throws CGException
  {
    String formatObjectName = s.getDataFormatObjectName(dataFormat);
    int fieldCount = dataFormat.getFieldCount();

    for(int i = 0; i < fieldCount; i++) {
        DataField dataField = dataFormat.getField(i);
        if(dataField instanceof DataFieldSection) {
          // section fields are skipped
        } else {
          dataField.getName();
          int fieldIndex = i;
          LanguageType fieldLanguageType = s.getLanguageType(dataField);
          sb.append("// " + dataField.getName()).append(lineSeparator);
          sb.append("tempStr = record.getField(++currentFieldIndex);").append(lineSeparator);
          // Builds the Java expression that converts tempStr to the field's language type using
          // the field's format.
          String parserInputString = s.generateParserString(TEMP_STR, fieldLanguageType, dataField.getFormat());

          // For a mandatory field, the parse runs only when ensureValueNotNull returns true. For a
          // nullable field, a null value is skipped, or the field gets its default when one is
          // set: a default of "0" on an int field emits else followed by a setter with the parsed
          // "0".
          if(!dataField.isNullable()) {
            sb.append("if(super.ensureValueNotNull(tempStr, ").append(formatObjectName).append(", " + fieldIndex + ")) {").append(lineSeparator);
            parseField(dataField, parserInputString, formatObjectName, fieldIndex, s, sb);
            sb.append("}").append(lineSeparator);
          } else {
            sb.append("if(!super.isNull(tempStr)) {").append(lineSeparator);
            parseField(dataField, parserInputString, formatObjectName, fieldIndex, s, sb);
            sb.append("}").append(lineSeparator);
            String defaultValue = dataField.getDefaultValue();
            if(defaultValue != null && defaultValue.length() > 0) {
              // The "else" must come straight after the closing brace emitted above so it binds to
              // the isNull check.
              sb.append("else ").append(lineSeparator);
              sb.append(s.getFieldSetString(formatObjectName, dataField, s.getParsedString(defaultValue, fieldLanguageType, dataField.getFormat()))).append(";").append(lineSeparator);
            }
          }
        }
    }
  }

  /**
   * String fields are assigned directly. Other types are wrapped so that a conversion
   * TransformException goes to onFieldValueError along with the format object, the field index and
   * the raw tempStr, instead of reaching the method's outer catch.
   */
  private void parseField(DataField field, String inputString, String formatObjectName, int fieldIndex, DesignSpace s, StringBuffer sb) throws CGException
  {
    if(field.getType() == DataTypeConstants.DESIGNER_STRING_TYPE) {
      sb.append(s.getFieldSetString(formatObjectName, field, inputString)).append(";").append(lineSeparator);
    } else {
      sb.append("try {").append(lineSeparator);
      sb.append(s.getFieldSetString(formatObjectName, field, inputString)).append(";").append(lineSeparator);
      sb.append("}").append(lineSeparator);
      sb.append("catch(TransformException e) {").append(lineSeparator);
      sb.append("onFieldValueError(e, ").append(formatObjectName).append(", ").append(fieldIndex).append(", ").append(TEMP_STR).append(");").append(lineSeparator);
      sb.append("}").append(lineSeparator);
    }
  }

  /**
   * Returns Java expression text, so "s" gives "s == null || s.length() == 0".
   */
  String generateIsNullInputString(String inputStr)
  {
    return inputStr + " == null || " + inputStr + ".length() == 0";
  }
}
