/*
 * Builds the keyword table for CTokenMarker and passes it from the constructor, with true as the
 * first argument. The table is created on the first getKeywords call and cached in a static field.
 * Every instance then shares that one table.
 */
package com.ixnodor.transform.swing.text.marker;

/**
 * C++ token marker.
 * 
 */
public class CPPTokenMarker extends CTokenMarker {

    /**
     * Null until the first getKeywords call; after that the same map is returned each time.
     */
    private static KeywordMap cppKeywords;

    public CPPTokenMarker() {
        // getKeywords is static, so it can build the table before the superclass constructor runs.
        super(true, getKeywords());
    }

    public static KeywordMap getKeywords() {
        if (cppKeywords == null) {
            cppKeywords = new KeywordMap(false);
            // The byte is the id each word is marked with. Id 8 goes to the built-in type names
            // and to struct, union, enum and typedef. Id 6 goes to storage and control-flow words.
            // Id 7 goes to asm, asmlinkage, far, huge, inline, near and pascal, and id 4 to true,
            // false and NULL.
            cppKeywords.add("char", (byte) 8);
            cppKeywords.add("double", (byte) 8);
            cppKeywords.add("enum", (byte) 8);
            cppKeywords.add("float", (byte) 8);
            cppKeywords.add("int", (byte) 8);
            cppKeywords.add("long", (byte) 8);
            cppKeywords.add("short", (byte) 8);
            cppKeywords.add("signed", (byte) 8);
            cppKeywords.add("struct", (byte) 8);
            cppKeywords.add("typedef", (byte) 8);
            cppKeywords.add("union", (byte) 8);
            cppKeywords.add("unsigned", (byte) 8);
            cppKeywords.add("void", (byte) 8);

            cppKeywords.add("auto", (byte) 6);
            cppKeywords.add("const", (byte) 6);
            cppKeywords.add("extern", (byte) 6);
            cppKeywords.add("register", (byte) 6);
            cppKeywords.add("static", (byte) 6);
            cppKeywords.add("volatile", (byte) 6);

            cppKeywords.add("break", (byte) 6);
            cppKeywords.add("case", (byte) 6);
            cppKeywords.add("continue", (byte) 6);
            cppKeywords.add("default", (byte) 6);
            cppKeywords.add("do", (byte) 6);
            cppKeywords.add("else", (byte) 6);
            cppKeywords.add("for", (byte) 6);
            cppKeywords.add("goto", (byte) 6);
            cppKeywords.add("if", (byte) 6);
            cppKeywords.add("return", (byte) 6);
            cppKeywords.add("sizeof", (byte) 6);
            cppKeywords.add("switch", (byte) 6);
            cppKeywords.add("while", (byte) 6);

            cppKeywords.add("asm", (byte) 7);
            cppKeywords.add("asmlinkage", (byte) 7);
            cppKeywords.add("far", (byte) 7);
            cppKeywords.add("huge", (byte) 7);
            cppKeywords.add("inline", (byte) 7);
            cppKeywords.add("near", (byte) 7);
            cppKeywords.add("pascal", (byte) 7);

            cppKeywords.add("true", (byte) 4);
            cppKeywords.add("false", (byte) 4);
            cppKeywords.add("NULL", (byte) 4);

            // Entries added last: public and private take 6, while class, bool, try, catch, new
            // and delete take 8 like the type names.
            cppKeywords.add("public", (byte) 6);
            cppKeywords.add("private", (byte) 6);
            cppKeywords.add("class", (byte) 8);
            cppKeywords.add("bool", (byte) 8);
            cppKeywords.add("try", (byte) 8);
            cppKeywords.add("catch", (byte) 8);
            cppKeywords.add("new", (byte) 8);
            cppKeywords.add("delete", (byte) 8);
        }
        // The shared instance is returned, so any word added to it later shows up in every C++
        // marker.
        return cppKeywords;
    }
}
