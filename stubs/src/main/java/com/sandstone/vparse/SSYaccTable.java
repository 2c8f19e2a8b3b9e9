/*
 * Stand-in for the runtime of the Visual Parse++ table-driven lexer and parser (com.sandstone.vparse),
 * which no package registry serves. It runs the lexer and parser tables that the project holds.
 */
package com.sandstone.vparse;

/**
 * The parser tables of a grammar: a row for each state and the productions.
 */
public class SSYaccTable {
    protected SSYaccTableRow[] m_rows;
    protected SSYaccTableProd[] m_prods;
}
