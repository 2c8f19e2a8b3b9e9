package com.ixnodor.transform.design;

import com.ixnodor.transform.design.formula.parser.FormulaTokenizer;

import java.util.ArrayList;
import java.util.List;

/**
 * An expression used to calculate a value of a field on the
 * destination document using  functions and the fields from the source 
 * document.
 * <p>
 * Formulas may contain variables and predefined functions.
 * Variables are used to represent fields from the source data format just as 
 * in DoubleField * 2 represents a field.
 * Variables prefixed with "self." refer to fields of the destination data format.
 * Variables suffixed with ".$index" or ".$size" refer to the index or size of a field.
 * </p>
 */
public class Formula implements Cloneable {
    private static final DataField[] EMPTY_FIELD_LIST = new DataField[0];
    final static String SELF_NAME = "self";
    final static String SELF_NAME_PREFIX = SELF_NAME + ".";
    final static String INDEX_FIELD_NAME = "$index";
    final static String INDEX_FIELD_NAME_SUFFIX = "." + INDEX_FIELD_NAME;
    final static String SIZE_FIELD_NAME = "$size";
    final static String SIZE_FIELD_NAME_SUFFIX = "." + SIZE_FIELD_NAME;

    private FormulaTokenizer.FormulaRepresentation representation;
    private DataField[] referencedFields;
    private AccessibleDataFormats accessibleDataFormats;
    /**
     * Transient, so it is not serialized; once it is null again, getPreprocessedFormula falls back
     * to getAsString.
     */
    transient String preprocessedFormula; 

    /**
     * Fields are resolved against a fresh AccessibleDataFormats that is not kept, so
     * getAccessibleDataFormats returns null for formulas built this way.
     */
    public Formula(String formula) {
        init(formula, new AccessibleDataFormats());    
    }

    public Formula(String formula, AccessibleDataFormats accessibleDataFormats) {
        this.accessibleDataFormats = accessibleDataFormats;
        init(formula, accessibleDataFormats);
    }

    /**
     * A null or blank formula leaves representation null, so such formulas are empty.
     */
    public boolean isEmpty() {
        if (null == representation) return true;
        return false;
    }

    /**
     * Shallow clone of the formula. Field replacement objects dont require cloning.
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        try {
            return super.clone();
        }
        catch(CloneNotSupportedException c) {
            throw new InternalError();
        }
    }

    /**
     * Returns the preprocessed formula if one was set, otherwise
     * the formula as a String.
     */
    public String getPreprocessedFormula() {
        if (preprocessedFormula == null)
            return getAsString();
        return preprocessedFormula;
    }

    public void setPreprocessedFormula(String preprocessedFormula) {
        this.preprocessedFormula = preprocessedFormula;
    }

    public AccessibleDataFormats getAccessibleDataFormats() {
        return accessibleDataFormats;
    }

    public FormulaTokenizer.FormulaRepresentation getRepresentation() {
        return representation;
    }

    /**
     * Built on first call and cached. Holds each resolved field once (List.contains, so equals
     * decides), in order of first appearance. Callers get the cached array itself.
     */
    public DataField[] getReferencedFields() {
        if (referencedFields == null) {
            if (representation != null) {
                List referencedFieldSet = new ArrayList();
                FormulaTokenizer.IdentifierToken[] tokens = representation.getIdentifierTokens();
                for (int i = 0; i < tokens.length; i++) {
                    FormulaTokenizer.IdentifierToken token = tokens[i]; 
                    Object rep = token.getReplacement();
                    if (rep instanceof FieldReplacement) {
                        DataField field = ((FieldReplacement)rep).getField();
                        if (!referencedFieldSet.contains(field))
                            referencedFieldSet.add(field);
                    }
                }
                referencedFields = (DataField[])referencedFieldSet.toArray(new DataField[referencedFieldSet.size()]);
            }
            else
                referencedFields = EMPTY_FIELD_LIST;
        }
        return referencedFields;
    }

    /**
     * Compares by identity, not equals, unlike the duplicate check in getReferencedFields.
     */
    public boolean uses(DataField fld) {
        DataField[] fields = getReferencedFields();
        for (int i = 0; i < fields.length; i++) {
            DataField refField = fields[i];
            if (refField == fld)
                return true;
        }
        return false;
    }

    /**
     * Blank input returns before tokenizing. Identifiers that resolve to no field get no
     * replacement and never count as referenced.
     */
    private void init(String formula, AccessibleDataFormats accessibleDataFormats) {
        if ( null == formula || formula.trim().length() == 0)  return;
        FormulaTokenizer tokenizer = new FormulaTokenizer();
        representation = tokenizer.tokenize(formula);
        FormulaTokenizer.IdentifierToken[] tokens = representation.getIdentifierTokens();
        for (int i = 0; i < tokens.length; i++) {
            FormulaTokenizer.IdentifierToken token = tokens[i]; 
            String identifier = token.getIdentifier();
            String name = identifier;
            String prefix = null;  // "self."
            String suffix = null;  // ".$index" or ".$size"
            boolean source = true;
            // The suffix is stripped first and the prefix tested on the original identifier. For
            // example, "self.Items.$size" gives suffix "$size", then name "self.Items", then
            // "Items" as a destination field.
            if (name.endsWith(INDEX_FIELD_NAME_SUFFIX)) {
                suffix = INDEX_FIELD_NAME;
                name = name.substring(0, name.length() - INDEX_FIELD_NAME_SUFFIX.length());
            } else if (name.endsWith(SIZE_FIELD_NAME_SUFFIX)) {
                suffix = SIZE_FIELD_NAME;
                name = name.substring(0, name.length() - SIZE_FIELD_NAME_SUFFIX.length());
            }
            if (identifier.startsWith(SELF_NAME_PREFIX)) {
                prefix = SELF_NAME;
                name = name.substring(SELF_NAME_PREFIX.length());
                source = false; // now it is a destination field
            }
            DataField field;
            if (source)
                field = accessibleDataFormats.getSourceField(name, true);
            else
                field = accessibleDataFormats.getDestinationField(name, true);

            if (null != field) {
                token.setReplacement(new FieldReplacement(field, prefix, suffix));
            }
        }
    }

    /**
     * Returns the formula as a String.
     * @return the formula
     */
    public String getAsString() {
        if (representation != null) return representation.toString();
        return "";
    }


    public String toString() {
        return getAsString();
    }




}
