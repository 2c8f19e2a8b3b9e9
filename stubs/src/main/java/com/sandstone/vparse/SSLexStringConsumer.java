/*
 * Stand-in for the runtime of the Visual Parse++ table-driven lexer and parser (com.sandstone.vparse),
 * which no package registry serves. It runs the lexer and parser tables that the project holds.
 */
package com.sandstone.vparse;

public class SSLexStringConsumer extends SSLexConsumer {
    private final String text;

    public SSLexStringConsumer(String text) {
        this.text = text;
    }

    protected char[] readAll() {
        return text.toCharArray();
    }
}
