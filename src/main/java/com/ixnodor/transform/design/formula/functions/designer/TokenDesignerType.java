/*
 * A designer type for tokens, always named "Token". The TOKEN singleton carries no replacement and
 * equals only itself. Instances built with a replacement string compare and hash by that string,
 * so two instances with the same replacement are equal. Like the other designer types here, it
 * accepts no values, accepts every format, is assignable only from equal types and reports
 * category ANY.
 */
package com.ixnodor.transform.design.formula.functions.designer;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DesignerTypeCategory;

public class TokenDesignerType implements DesignerType {
    private String name = "Token";

    /**
     * Null for the TOKEN singleton; otherwise it is the string that decides equality and the hash
     * code.
     */
    private String replacement;

    /**
     * All modules should use the singleton {@link #TOKEN} instance.
     */
    protected TokenDesignerType() {
    }

    protected TokenDesignerType(String replacement) {
        this.replacement = replacement;
    }

    public String getReplacement() {
        return replacement;
    }


    public boolean isSectionType() {
        return false;
    }

    public boolean isMessageType() {
        return false;
    }

    public boolean isListType() {
        return false;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return getName();
    }

    public boolean equals(Object obj) {
        if (obj instanceof TokenDesignerType) {
            TokenDesignerType other = (TokenDesignerType) obj;
            // With a replacement set, any TokenDesignerType with an equal replacement matches; for
            // example, two instances built with "x" are equal.
            if (replacement != null){
                return replacement.equals(other.replacement);
            }
            // Without a replacement, only the same instance matches.
            if (other == this) return true;
            return false;
        } else if (obj instanceof DesignerType) {
            DesignerType other = (DesignerType) obj;
            if (other == this) return true;
            return false;
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Hashes by replacement to stay consistent with equals; the singleton uses identity.
        if (replacement != null) {
            return replacement.hashCode();
        }
        return super.hashCode();
    }

    public boolean isValidValue(String value, String format) {
        return false;
    }

    public boolean isAssignableFrom(DesignerType srcType) {
        if (this.equals(srcType)) return true;
        return false;
    }

    public boolean isValidFormat(String parsingFormat) throws IllegalArgumentException {
        return true;
    }

    /**
     * Tokens have no default or canonical format, so both getters throw IllegalArgumentException.
     */
    public String getDefaultFormat() {
        throw new IllegalArgumentException("Not a date type "+this);
    }

    public boolean isNumeric() {
        return false;
    }

    public DesignerTypeCategory getTypeCategory() {
        return DesignerTypeCategory.ANY;
    }

    public String getCanonicalFormat() {
        throw new IllegalArgumentException("Not a date type "+this);
    }

    /**
     * True for any TokenDesignerType, including instances with a replacement, not only the TOKEN
     * singleton.
     */
    public static boolean isTokenType(Object type){
        return type instanceof TokenDesignerType;
    }

    public static final DesignerType TOKEN = new TokenDesignerType();
}
