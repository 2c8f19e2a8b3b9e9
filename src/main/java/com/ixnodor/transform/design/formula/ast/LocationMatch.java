package com.ixnodor.transform.design.formula.ast;

/**
 * Start and end positions in formula and the generated literal code
 * for an AbstractFormulaNode 
 *
 */
class LocationMatch {

    /**
     * Offsets into the formula text. The literal pair below gives the span of the same node in the
     * generated code.
     */
    int formulaStart;

    int formulaEnd;

    int literalStart;

    int literalEnd;

    public LocationMatch(int formulaStart, int formulaEnd, int literalStart, int literalEnd){
        this.formulaStart = formulaStart;
        this.formulaEnd = formulaEnd;
        this.literalStart = literalStart;
        this.literalEnd = literalEnd;
    }
}
