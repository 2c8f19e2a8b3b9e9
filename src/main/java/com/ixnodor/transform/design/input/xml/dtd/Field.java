/*
 * Describes one field of a DTD element: its name, how often it may occur, its kind (element,
 * attribute or value), its parent element, its enumerated, default and fixed values, and a list of
 * fixed-type fields. The constructor turns the required and repeating flags into minOccurs and
 * maxOccurs, and isRequired and isRepeating read those bounds back. Any later setMinOccurs,
 * setMaxOccurs or setRepeating call therefore changes what the predicates report. The kind checks
 * compare fieldType by identity against the shared FieldType constants.
 */
package com.ixnodor.transform.design.input.xml.dtd;

import java.util.ArrayList;
import java.util.List;

public class Field{
    protected String name;
    /**
     * Both bounds default to exactly one occurrence, and the constructor always overwrites them.
     */
    int minOccurs = 1;
    int maxOccurs = 1;
    protected FieldType fieldType;
    /**
     * Stays null until setParentElement is called, since the constructor does not take it.
     */
    private Element parentElement;
    String [] allowedValues;
    /*
     * This list is used to store those values which has type fixed.
     */
    List fixedTypeFields= new ArrayList();
    String defaultValue;
    
    public static final String PCDATA = "Value";
    private boolean fixedValue;
    
    public Field(String name,
                 boolean required,
                 boolean repeating,
                 FieldType fieldType) 
    {
        this.name = name;

        // An optional field gets 0, so isRequired reports false for it.
        this.minOccurs = (required ? 1 : 0);
        // -1 stands for an unbounded number of occurrences
        this.maxOccurs = (repeating ? -1 : 1);
        this.fieldType = fieldType;
    }

    public String getName() {
        return name;
    }
    
    public void setMinOccurs(int minOccurs) {
        this.minOccurs = minOccurs;
    }
    
    public int getMinOccurs() {
        return this.minOccurs;
    }
    
    public void setMaxOccurs(int maxOccurs) {
        this.maxOccurs = maxOccurs;
    }
    
    public int getMaxOccurs() {
        return this.maxOccurs;
    }
    
    public boolean isRequired() {
        return (minOccurs > 0);
    }

    public boolean isRepeating() {
        // Example: a maxOccurs of 3 or -1 gives true, and 1 gives false.
        return (maxOccurs > 1 || maxOccurs == -1);
    }

    public void setRepeating(boolean repeating) {
        // Clears any explicit bound: after setMaxOccurs(3), setRepeating(false) sets it back to 1.
        this.maxOccurs = (repeating ? -1 : 1);
    }
    public boolean isAttribute(){
        // Identity comparison works because FieldType builds its instances only once, through a
        // private constructor.
        return (fieldType == FieldType.ATTRIBUTE);
    }
    public boolean isValue(){
        return (fieldType == FieldType.VALUE);
    }
    public boolean isElement(){
        return (fieldType == FieldType.ELEMENT);
    }

    public String toString() {
        return "name = " + name +
               ", required = " + isRequired() +
               ", attribute = " + isAttribute();
    }

    public void setParentElement(Element parentElement) {
        this.parentElement = parentElement;
    }

    public Element getParentElement() {
        return this.parentElement;
    }

    public String[] getAllowedValues() {
        return allowedValues;
    }

    public void setAllowedValues(String[] allowedValues) {
        this.allowedValues = allowedValues;
    }
    public void addFixedTypeFields(Field fld){
        this.fixedTypeFields.add(fld);
    }

    /**
     * Returns the live list, so anything a caller adds to it becomes part of this field's state.
     */
    public List getFixedTypeFields() {
        return fixedTypeFields;
    }

    public void setFixedTypeFields(List fixedTypeFields) {
        // Replaces the list reference, so later addFixedTypeFields calls append to the caller's
        // list.
        this.fixedTypeFields = fixedTypeFields;
    }
    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public FieldType getFieldType(){
        return fieldType;
    }

    public boolean isFixedValue() {
        return fixedValue;
    }

    public void setFixedValue(boolean fixedValue) {
        this.fixedValue = fixedValue;
    }
}
