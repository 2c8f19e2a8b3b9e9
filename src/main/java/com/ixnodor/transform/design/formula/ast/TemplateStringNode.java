package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.util.Location;

import java.util.List;

/**
 * @tag templates.ignore
 */
public class TemplateStringNode extends ExpressionNode {
    String value;

    FormulaCode formulaCode;

    StatementListNode nodeList;

    private FunctionNode valueNode;

    public TemplateStringNode(String value) {
        value = value.intern();
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * @return For listing the variables
     */
    public StatementListNode getNodeList() {
        return nodeList;
    }

    /**
     * Does nothing, so visitors never reach the nodes generated from the template.
     */
    @Override
    public void visit(FormulaNodeVisitor visitor) {
    }

    /**
     * Parses the literal into formula code that fills a newly synthesized temporary variable, then
     * types that code. The context must be a DataFormatContext or the cast throws
     * ClassCastException. Each call parses again and names a new variable.
     */
    @Override
    public Object getReturnType(FormulaValidationContext cxt) throws FormulaException {
        DataFormatContext dcxt = (DataFormatContext) cxt;
        try {
            String localVarName = dcxt.synthesizeTemporaryVariableName();
            formulaCode = new FormulaCode(localVarName);
            formulaCode.parseLiteral(value);

            // Generate the nodes for code.
            // Fix up for the ending range location.
            try {
                LineMapper literalLineMapper = formulaCode.getLiteralLineMapper();
                // For example, a node starting on line 10 whose literal spans 3 lines, with a last
                // line of 5 characters, ends at line 12, column 5.
                int lineCount = literalLineMapper.getLineCount();
                int endColumn = literalLineMapper.getLastLineLength();
                if (lineCount == 1)
                    endColumn = getStartLocation().getColumn() + FormulaCode.LITERAL_START_LENGTH + endColumn - 1;
                this.setEndLocation(new Location(getStartLocation().getLine() + lineCount - 1, endColumn));
                nodeList = dcxt.getNodeList(formulaCode.getCode());
            } catch (FormulaException e) {
                // Errors from the generated code are mapped back to positions in the literal
                // before being rethrown.
                formulaCode.translateLocation(e);
                throw e;
            }

            // Set locations for substitution nodes so we can lookup variable
            // references.
            formulaCode.setLocations(nodeList);

            // Not a root statement list
            nodeList.setRootStatementList(false);

            // Convert all the nodes to string
            valueNode = new FunctionNode("ToText", new FieldAccessNode(formulaCode.getVarName()));

            // Compile the statements first so the intermediate variable is tracked for the destination.
            cxt.getReturnType(nodeList);
            // The expression's type is whatever ToText of the temporary variable returns.
            return valueNode.getReturnType(cxt);
        } catch (FormulaException e) {
            throw e;
        }
    }

    /**
     * Statements that fill the temporary variable are inserted before the enclosing statement. The
     * expression itself only reads that variable. Typing runs here first if it has not been done
     * yet.
     */
    @Override
    public String generate(FormulaContext cxt) throws FormulaException {
        // Check for preprocessing code.
        if(nodeList == null)
            getReturnType(cxt);
        // Generate statements
        StringBuffer prestatements = new StringBuffer();

        String strings =  nodeList.generate(cxt);
        prestatements.append(strings).append(cxt.getLineTerminator());

        // Add all the statements that we need to pre-run
        cxt.insertStatementBefore(prestatements.toString());

        // now convert to string
        return valueNode.generate(cxt);
    }

    @Override
    public String getPreprocessedFormula(FormulaValidationContext cxt) throws FormulaException {
        // Don't go after each element for preprocessing.
        return toString();
    }

    @Override
    public String toString() {
        // The two-character @" prefix is what LITERAL_START_LENGTH accounts for when mapping
        // columns on the literal's first line.
        return new StringBuffer().append("@\"").append(value).append("\"@").toString();
    }

    /**
     * Holds the formula code generated from a template literal, plus the spans that map offsets in
     * that code back to offsets in the literal.
     */
    class FormulaCode {
        String varName;

        List locations;

        String formulaCode;

        String literal;

        private static final int LITERAL_START_LENGTH = 2;

        LineMapper formulaLineMapper;

        LineMapper literalLineMapper;

        public FormulaCode(String localVarName) {
            varName = localVarName;
        }

        /**
         * Parses the literal. Stores the resulting result in instance variables.
         * @param value
         * @throws FormulaException
         */
        void parseLiteral(String value) throws FormulaException {
            this.literal = value;
            this.literalLineMapper = new LineMapper(value);
            try {
                FormulaCodeParser parser = new FormulaCodeParser(varName, value);
                formulaCode = parser.getFormulaCode();
                // Create a mapper for location lookup.
                formulaLineMapper = new LineMapper(formulaCode);
                locations = parser.getLocations();
            } catch (FormulaException e) {
                // translate location from formula column to 
                // literal line/col.
                e.setStartLocation(getLiteralLocation(e.getStartLocation().getColumn()));
                e.setEndLocation(getLiteralLocation(e.getEndLocation().getColumn()));
                throw e;
            }

        }

        /**
         * @return Returns the temporary variable name
         */
        public String getVarName() {
            return varName;
        }

        /**
         * @return Returns the generated formula code for templates.
         */
        String getCode() {
            return formulaCode;
        }

        /**
         * Translate the FormulaException location to match the literal offset.
         * @param e FormulaException
         */
        void translateLocation(FormulaException e) {
            // When no span matches, the exception keeps its original locations.
            Location[] locations = translateLocations(e.getStartLocation(), e.getEndLocation());
            if (locations != null) {
                e.setStartLocation(locations[0]);
                e.setEndLocation(locations[1]);
            }
        }

        /**
         * Translate the node location to match the literal offset.
         * @param e node to translate locations
         */
        void translateLocation(Node e) {
            Location[] locations = translateLocations(e.getStartLocation(), e.getEndLocation());
            if (locations != null) {
                e.setStartLocation(locations[0]);
                e.setEndLocation(locations[1]);
            }
        }

        /**
         * Convert Genererated formula code location to original literal source
         * code location.
         *
         */
        Location[] translateLocations(Location startLocation, Location endLocation) {
            // for target variable, startLocation & endLocation should be same.
            LocationMatch match = findLocationMatch(startLocation);
            // The end uses its own span when one is found, otherwise the start's span. Returns
            // null when the start is null or matches no span.
            if (match != null) {
                LocationMatch endMatch = findLocationMatch(endLocation);
                int startOffset = formulaLineMapper.getOffset(startLocation);
                int endOffset = formulaLineMapper.getOffset(endLocation);
                int literalStart = getLiteralOffsetInMatch(match, startOffset);
                int literalEnd = 0;
                if (endMatch != null)
                    literalEnd = getLiteralOffsetInMatch(endMatch, endOffset);
                else
                    literalEnd = getLiteralOffsetInMatch(match, endOffset);
                Location litLocStart = getLiteralLocation(literalStart);
                Location litLocEnd = getLiteralLocation(literalEnd);
                return new Location[] { litLocStart, litLocEnd };
            } else {
                System.out.println("NO match for location " + startLocation);
            }
            return null;
        }

        private int getLiteralOffsetInMatch(LocationMatch endMatch, int endOffset) {
            // Maps the offset linearly within the span and clamps it to the span's literal end.
            // For example, with formulaStart 40, literalStart 5 and literalEnd 12, offset 44 gives
            // 9, and offset 60 gives 12 instead of 25.
            return Math.min(endMatch.literalEnd, endMatch.literalStart + (endOffset - endMatch.formulaStart));
        }

        /**
         * Translates the locations of all nodes to literal locations.
         * @param nodeList
         */
        public void setLocations(StatementListNode nodeList) {
            // Rewrites every node's start and end location so that variable references point into
            // the literal.
            nodeList.visit(new FormulaNodeVisitor() {
                LocationMatch currentLocation;

                @Override
                public boolean visit(FormulaNode node) {
                    translateLocation(node);
                    return true;
                }

            });
        }

        /**
         * Literal line 1 maps to the node's start line. For example, with the node at line 4,
         * column 10, literal (1,3) becomes (4,14) and literal (3,7) becomes (6,7).
         */
        private Location getLiteralLocation(int literaloffset) {
            Location location = literalLineMapper.getLocation(literaloffset);
            Location offsetByLocation = getStartLocation();
            int newLine = offsetByLocation.getLine() + (location.getLine() - 1);
            int newColumn;
            if (location.getLine() == 1) {
                // Note : Literal column on the first line is shifted by the
                // length of the template start marker.
                newColumn = offsetByLocation.getColumn() + LITERAL_START_LENGTH + (location.getColumn() - 1);
            } else {
                newColumn = location.getColumn();
            }

            return new Location(newLine, newColumn);
        }

        /**
         * Returns the first span whose half-open range [formulaStart, formulaEnd) contains the
         * offset. Failing that, it returns the last span in list order ending at or before the
         * offset, or null if there is none.
         */
        private LocationMatch findLocationMatch(Location startLocation) {
            if (startLocation == null)
                return null;
            LocationMatch bestMatch = null;
            int offset = formulaLineMapper.getOffset(startLocation);
            for (int i = 0; i < locations.size(); i++) {
                LocationMatch locationMatch = (LocationMatch) locations.get(i);
                if ((locationMatch.formulaStart <= offset) && (offset < locationMatch.formulaEnd)) {
                    bestMatch = locationMatch;
                    break;
                } else if (offset >= locationMatch.formulaEnd) {
                    bestMatch = locationMatch;
                }
            }
            return bestMatch;
        }

        public LineMapper getLiteralLineMapper() {
            return literalLineMapper;
        }
    }

}
