/*
 * Describes one formula function through read-only accessors: text for lookup and help, the
 * argument names in signature order, an ArgumentConfig per argument name, the handler, and the
 * element the function is scoped to.
 */
package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.design.IDesignElement;

/**
 * Configuration of one formula function: its name, category, signature and description, the
 * class of its FormulaFunction handler, and the description of each argument.
 */
public interface FunctionConfig {

    /**
     * Name, type and description of one argument of a function.
     */
    public static class ArgumentConfig {
        /**
         * All three strings are fixed at construction.
         */
        private final String name;
        private final String type;
        private final String description;

        public ArgumentConfig(String name, String type, String description) {
            this.name = name;
            this.type = type;
            this.description = description;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Gives only the name, not the type or description.
         */
        public String toString() {
            return name;
        }
    }

    public String getName();

    /**
     * The name of the FormulaFunction handler's class, as text.
     */
    public String getClassName();

    public String getCategory();

    public String getSignature();

    /**
     * @return the argument names of the signature, in order
     */
    public String[] getArguments();

    /**
     * @return the text put between the parentheses when the function is inserted
     */
    public String getSignatureTemplate();

    public String getDescription();

    public String dump();

    /**
     * @return the handler of the function, created on first use
     */
    public FormulaFunction getFormulaFunction() throws FormulaException;

    /**
     * @return the configuration of the named argument, null when there is none
     */
    public ArgumentConfig getArgumentInfo(String argName);

    /**
     * @return the design element the function is defined in, null for a global function
     */
    public IDesignElement getScope();
}
