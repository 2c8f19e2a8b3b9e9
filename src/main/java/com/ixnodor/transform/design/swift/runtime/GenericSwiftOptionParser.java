/*
 * tokenize walks a FieldFormat tree recursively and acts on each node by its kind. Separators are
 * consumed, simple and sign specs are read and appended to a value slot, and compounds recurse
 * into their members. Optional nodes are first tested by isPresent, which looks ahead to decide
 * whether to read them. parseOption drives this against a live field, marking and resetting the
 * tokenizer to try several formats. verifySpec, parseSpec and matchSpec run the same walk over a
 * plain string with a tokenizer of their own. Per-spec hints such as separators, the next spec and
 * the qualifier layout come from GenericSwiftHelper.
 */
package com.ixnodor.transform.design.swift.runtime;

import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftParsingFormat;
import com.ixnodor.transform.design.swift.fieldformat.CompoundFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.FieldFormat;
import com.ixnodor.transform.design.swift.fieldformat.FormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SeparatorFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SignFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SimpleFormatSpec;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.FieldParsingException;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.swift.CharSet;
import com.ixnodor.transform.runtime.swift.SwiftException;
import com.ixnodor.transform.runtime.swift.SwiftFieldTokenizer;
import com.ixnodor.transform.runtime.swift.SwiftTokenizer;

import java.util.List;

/**
 * Parses a field's content by walking its parsed format at run time, making the same tokenizer
 * calls that the generated parser of a message makes for that format: a separator is skipped, a
 * simple spec is read with its character set and length, an optional part is read only when its
 * first characters are there, and a leading ":4!c/" or ":4!c//" is read as a qualifier. Each
 * value goes to the slot that its spec's index names, slot 0 being unused.
 */
public class GenericSwiftOptionParser {

    /**
     * Reads the field content the tokenizer holds with the option's formats into value. With
     * several formats each is tried in turn from the same place; a format that fails before any
     * literal matched gives way to the next, and when all fail the failure of the last is
     * reported, or that of the first when a literal had matched.
     */
    public void parseOption(DataObject fieldObject, SwiftFieldOptionDef optionDef, SwiftFieldTokenizer tokenizer,
                            String[] value) throws SwiftException, FieldParsingException {
        List formats = optionDef.getSwiftParsingFormatList();
        int nFormats = formats.size();
        // A single format is parsed without any mark, reset or change to cascading, so its
        // exceptions reach the caller directly.
        if (nFormats == 1) {
            parseFormat(fieldObject, optionDef, (SwiftParsingFormat) formats.get(0), tokenizer, value);
            return;
        }
        SwiftException firstEx = null;
        for (int k = 0; k < nFormats; k++) {
            boolean last = k == nFormats - 1;
            // Cascading of exceptions is turned on only for the last attempt.
            tokenizer.setCascadeExceptions(last);
            // The mark lets a failed attempt rewind the tokenizer, so that the next format starts
            // at the same place.
            int marker = tokenizer.mark();
            try {
                parseFormat(fieldObject, optionDef, (SwiftParsingFormat) formats.get(k), tokenizer, value);
                return;
            } catch (SwiftException e) {
                // A format that fails after a positive match ends the attempts. For example, if
                // format 1 fails without a match and format 2 fails after one, the exception of
                // format 1 is the one reported.
                if (tokenizer.isPositiveFormatMatch()) {
                    tokenizer.onException(firstEx != null ? firstEx : e);
                    return;
                }
                if (firstEx == null) {
                    firstEx = e;
                }
                if (last) {
                    tokenizer.onException(e);
                    return;
                }
                tokenizer.reset(marker);
            }
        }
    }

    void parseFormat(DataObject fieldObject, SwiftFieldOptionDef optionDef, SwiftParsingFormat parsingFormat,
                     SwiftFieldTokenizer tokenizer, String[] value) throws SwiftException {
        GenericSwiftHelper.OptionFormatData formatData = GenericSwiftHelper.getOptionFormatData(optionDef, parsingFormat);
        FieldFormat fieldFormat = formatData.getFieldFormats();
        int nFields = GenericSwiftHelper.getOptionData(optionDef).getFieldNameList().size();
        // Clears slots 1 to nFields, bounded by the array length. This matters because put appends
        // to a slot that is not null, so values left from an earlier field or attempt would be
        // joined to the new ones.
        for (int i = 1; i <= nFields && i < value.length; i++) {
            value[i] = null;
        }
        CompoundFormatSpec rootSpec = fieldFormat.getCompoundFormatSpec();
        // The root goes in both as the root and as the spec, with -1 as the parent slot, so
        // top-level members write to their own indexes.
        tokenize(fieldObject, rootSpec, rootSpec, -1, tokenizer, value);
        tokenizer.assertEmpty(fieldObject);
    }

    /**
     * Checks that value has the format; a value that breaks it throws.
     */
    public static void verifySpec(FieldFormat spec, String value) throws SwiftException, FieldParsingException {
        // The subfield count is used as nFormats so that the slot array covers it. The values read
        // are thrown away, and only a thrown exception signals a mismatch.
        parseSpec(spec, value, spec.getFormats().size());
    }

    /**
     * Splits value by the format into its nFormats subfields, in format order; an absent
     * optional subfield is null.
     */
    public static StringList parseSpec(FieldFormat spec, String value, int nFormats)
    throws SwiftException, FieldParsingException {
        String[] values = parse(spec, value, nFormats);
        StringList toRet = new StringList(nFormats);
        for (int i = 1; i <= nFormats; i++) {
            toRet.add(values[i]);
        }
        return toRet;
    }

    /**
     * The number of subfields that value fills when it has the format.
     */
    public static int matchSpec(FieldFormat spec, String value, int nFormats)
    throws SwiftException, FieldParsingException {
        // A subfield counts only when its slot is not null, so absent optional parts are not
        // counted. A value that does not fit throws instead of returning 0.
        String[] values = parse(spec, value, nFormats);
        int matched = 0;
        for (int i = 1; i <= nFormats; i++) {
            if (values[i] != null) {
                matched++;
            }
        }
        return matched;
    }

    private static String[] parse(FieldFormat spec, String value, int nFormats) throws SwiftException {
        // A new tokenizer over the whole string, built with a null argument. Every tokenizer call
        // is made with a null data object.
        SwiftFieldTokenizer tokenizer = new SwiftFieldTokenizer(null);
        char[] chars = value.toCharArray();
        tokenizer.setContent(chars, value, 0, chars.length);
        // Sized nFormats + 1 so that indexes 1 to nFormats fit; put drops any index outside that
        // range.
        String[] values = new String[nFormats + 1];
        CompoundFormatSpec rootSpec = spec.getCompoundFormatSpec();
        tokenize(null, rootSpec, rootSpec, -1, tokenizer, values);
        tokenizer.assertEmpty(null);
        return values;
    }

    /**
     * Reads spec. parentIndex is the slot of an enclosing spec that stands for one subfield, or -1;
     * a value is appended to that slot, else to the spec's own one.
     */
    static void tokenize(DataObject obj, CompoundFormatSpec rootSpec, FormatSpec spec, int parentIndex,
                         SwiftTokenizer tokenizer, String[] value) throws SwiftException {
        // An absent optional spec consumes nothing, and its slots keep their earlier values.
        if (spec.isOptional() && !isPresent(rootSpec, spec, tokenizer)) {
            return;
        }
        // Inside a compound that is one subfield, every member appends to that compound's slot. A
        // merged "(4!a2!a)" read from "ABCDEF" therefore fills one slot with "ABCD" + "EF" =
        // "ABCDEF".
        int index = parentIndex != -1 ? parentIndex : spec.getIndex();
        String fieldName = spec.getFieldName();
        GenericSwiftHelper.SpecAdditionalData data = GenericSwiftHelper.getSpecAdditionalData(rootSpec, spec);

        // Separators only move the cursor and produce no value; an unknown separator type does
        // nothing.
        if (spec instanceof SeparatorFormatSpec) {
            switch (((SeparatorFormatSpec) spec).getSeparatorType()) {
            case SeparatorFormatSpec.COLON_SEPARATOR:
                tokenizer.skipColon(obj);
                break;
            case SeparatorFormatSpec.SLASH_SEPARATOR:
                tokenizer.skipSlash(obj);
                break;
            case SeparatorFormatSpec.DOUBLE_SLASH_SEPARATOR:
                tokenizer.skipDoubleSlash(obj);
                break;
            case SeparatorFormatSpec.CRLF_SEPARATOR:
                tokenizer.skipCRLF(obj);
                break;
            default:
                break;
            }
        } else if (spec instanceof SimpleFormatSpec) {
            put(value, index, parseSimple(obj, (SimpleFormatSpec) spec, data, fieldName, tokenizer));
        } else if (spec instanceof SignFormatSpec) {
            put(value, index, tokenizer.parseSign(obj, fieldName));
        } else if (spec instanceof CompoundFormatSpec) {
            CompoundFormatSpec cmpSpec = (CompoundFormatSpec) spec;
            // Passes down the enclosing slot when there is one, or the compound's own slot when it
            // is a field. Otherwise it passes -1, and its members use their own indexes.
            int childIndex = parentIndex != -1 ? parentIndex : (cmpSpec.isField() ? cmpSpec.getIndex() : -1);
            int start = 0;
            // Type 1 reads the single-slash qualifier and any other nonzero type reads the
            // double-slash one, in one call. That call stands for the members up to
            // getEndOfQualifierSpecIndex, so the loop resumes after them. The qualifier goes to
            // the enclosing slot, or else to the index of member 1.
            if (data.getQualifierType() != 0) {
                FormatSpec qualifierSpec = cmpSpec.getFormatSpec(1);
                String qualifier = data.getQualifierType() == 1 ? tokenizer.parseQualifierSlash(obj)
                                                                : tokenizer.parseQualifierDoubleSlash(obj);
                put(value, childIndex != -1 ? childIndex : qualifierSpec.getIndex(), qualifier);
                start = data.getEndOfQualifierSpecIndex() + 1;
            }
            for (int i = start; i < cmpSpec.getFormatSpecCount(); i++) {
                tokenize(obj, rootSpec, cmpSpec.getFormatSpec(i), childIndex, tokenizer, value);
            }
        }
    }

    /**
     * The tokenizer call is chosen by type. Spaces are read exactly or up to the length, and a
     * literal is matched as written. Lines other than zero use multi-line reading, except for
     * exact x, y or z text. Variable x, y or z text whose additional data lists separators is read
     * up to them, and everything else uses plain length reading. lastSpec, true when no spec
     * follows, is passed only to multi-line reading.
     */
    private static String parseSimple(DataObject obj, SimpleFormatSpec simple, GenericSwiftHelper.SpecAdditionalData data,
                                      String fieldName, SwiftTokenizer tokenizer) throws SwiftException {
        boolean exact = simple.isExact();
        int length = simple.getLength();
        int lines = simple.getLines();
        char type = simple.getType();
        boolean lastSpec = data.getNextSpec() == null;
        switch (type) {
        case SimpleFormatSpec.SPACE:
            return exact ? tokenizer.parseSpaceExact(length, obj) : tokenizer.parseSpaceMax(length, obj);
        case SimpleFormatSpec.ALPHABETIC_LITERAL:
            return tokenizer.parseLiteral(simple.getLiteral(), obj);
        default:
            CharSet charSet = GenericSwiftHelper.getCharSet(type);
            // Exact x, y or z text with lines skips this branch and also the separator branch,
            // which needs variable length, so parseSubField reads it.
            if (lines != 0 && !(exact && isText(type))) {
                return tokenizer.parseMultiLineSubField(charSet, lines, length, lastSpec, obj, fieldName);
            }
            String[] separators = data.getSeparators();
            if (isText(type) && !exact && separators.length > 0) {
                return tokenizer.parseSubFieldWithSeparators(charSet, length, exact, data.isSpecTerminated(), separators,
                                                             obj, fieldName);
            }
            return tokenizer.parseSubField(charSet, length, exact, data.isSpecTerminated(), obj, fieldName);
        }
    }

    private static boolean isText(char type) {
        return type == SimpleFormatSpec.XCHARSET || type == SimpleFormatSpec.YCHARSET || type == SimpleFormatSpec.ZCHARSET;
    }

    /**
     * Whether the optional spec starts at the cursor: the test that the generated parser puts
     * around it.
     */
    static boolean isPresent(CompoundFormatSpec rootSpec, FormatSpec spec, SwiftTokenizer tokenizer) throws SwiftException {
        if (spec instanceof SeparatorFormatSpec) {
            switch (((SeparatorFormatSpec) spec).getSeparatorType()) {
            case SeparatorFormatSpec.COLON_SEPARATOR:
                return tokenizer.canSkipColon();
            case SeparatorFormatSpec.SLASH_SEPARATOR:
                // A slash tests with the variant that also accepts "//" when doubleSlashAllowed
                // holds, and with the plain test otherwise.
                return doubleSlashAllowed(rootSpec, spec) ? tokenizer.canSkipSlashAllowDoubleSlash() : tokenizer.canSkipSlash();
            case SeparatorFormatSpec.DOUBLE_SLASH_SEPARATOR:
                return tokenizer.canSkipDoubleSlash();
            case SeparatorFormatSpec.CRLF_SEPARATOR:
                return tokenizer.canSkipCRLF();
            default:
                return false;
            }
        }
        if (spec instanceof SimpleFormatSpec) {
            SimpleFormatSpec simple = (SimpleFormatSpec) spec;
            char type = simple.getType();
            if (type == SimpleFormatSpec.SPACE) {
                return tokenizer.isSpace();
            }
            if (type == SimpleFormatSpec.ALPHABETIC_LITERAL) {
                return tokenizer.isLiteral(simple.getLiteral());
            }
            CharSet charSet = GenericSwiftHelper.getCharSet(type);
            // Variable single-line text is tested together with the separators that would end it,
            // as parseSimple reads it.
            if (isText(type) && !simple.isExact() && simple.getLines() == 0) {
                String[] separators = GenericSwiftHelper.getSpecAdditionalData(rootSpec, spec).getSeparators();
                if (separators.length > 0) {
                    return tokenizer.isCharSetValue(charSet, separators);
                }
            }
            return tokenizer.isCharSetValue(charSet);
        }
        if (spec instanceof SignFormatSpec) {
            if (!tokenizer.isSign()) {
                return false;
            }
            FormatSpec nextSpec = rootSpec.getNextSpec(spec);
            // When a mandatory exact alphabetic spec follows the sign, isAlphabetic is asked with
            // its length plus one; a sign before "3!a" asks with 4.
            if (nextSpec instanceof SimpleFormatSpec && !nextSpec.isOptional()) {
                SimpleFormatSpec simpleSpec = (SimpleFormatSpec) nextSpec;
                if (simpleSpec.isExact() && simpleSpec.getType() == SimpleFormatSpec.ALPHABETIC) {
                    return tokenizer.isAlphabetic(simpleSpec.getLength() + 1);
                }
            }
            return true;
        }
        if (spec instanceof CompoundFormatSpec) {
            // Present when a member up to the first mandatory one is present.
            CompoundFormatSpec cmpSpec = (CompoundFormatSpec) spec;
            // For members [x], [y], z, w the compound is present when x, y or z is present, and w
            // is never looked at. All-optional members that are all absent give false.
            for (int i = 0; i < cmpSpec.getFormatSpecCount(); i++) {
                FormatSpec nextSpec = cmpSpec.getFormatSpec(i);
                if (isPresent(rootSpec, nextSpec, tokenizer)) {
                    return true;
                }
                if (!nextSpec.isOptional()) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * A slash may open a "//" when text of set x, y or z follows it, or, before anything else,
     * when a single slash is among the separators that follow.
     */
    private static boolean doubleSlashAllowed(CompoundFormatSpec rootSpec, FormatSpec spec) {
        // The next spec is looked up from the root, so it may lie outside the slash's own
        // compound. When it is a simple spec of another type, the answer is false without looking
        // at separators.
        FormatSpec nextSpec = rootSpec.getNextSpec(spec);
        if (nextSpec instanceof SimpleFormatSpec) {
            return isText(((SimpleFormatSpec) nextSpec).getType());
        }
        List nextSeparators = rootSpec.getNextSeparators(spec);
        for (int i = 0; i < nextSeparators.size(); i++) {
            if (((SeparatorFormatSpec) nextSeparators.get(i)).getSeparatorType() == SeparatorFormatSpec.SLASH_SEPARATOR) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appending is what joins the members of one subfield. Indexes of 0, -1 or past the array end
     * are dropped without error.
     */
    private static void put(String[] value, int index, String parsed) {
        if (index > 0 && index < value.length) {
            value[index] = value[index] == null ? parsed : value[index] + parsed;
        }
    }
}
