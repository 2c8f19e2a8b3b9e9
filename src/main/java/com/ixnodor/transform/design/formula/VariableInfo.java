package com.ixnodor.transform.design.formula;

/**
 * Represents the information that the designer GUI needs to display to
 * the user about a variable.
 *
 */
public interface VariableInfo {
    /**
     * Returns the name of the variable available to the user in the formula.
     */
    public String getFormulaName();

    /**
     * Returns the type of the variable. One of the Formula type.
     */
    public Object getFormulaType();

    /**
     * Returns an location-indicator of the variable. The further interpretation depends on isLocal().
     */
    public Object getLocation();

    /**
     * Returns whether the variable is an argument or a local variable
     * @return whether the variable is an argument or a local variable
     */
    public boolean isLocal();

    /**
     * Returns the value of the variable if the value is a single value.
     * @return the value of the variable if the value is a single value.
     */
    public String getValue();

    /**
     * Returns a description of the variable in free formed text.
     * @return a description of the variable in free formed text.
     */
    public String getDescription();
}
