/*
 * Searches a rectangular range of one worksheet for the first cell whose text matches a search
 * string. It returns that cell, or a cell placed at row -1, column -1 when nothing matches.
 * findFirst gets row counts, column counts and cell text through an ExcelFunctions backend, and
 * walks rows top to bottom and columns left to right. The option bit mask is used in two ways:
 * createMatcher turns the EXACT, TRIM, CASE_INSENSITIVE and REGEX bits into a Matcher, while
 * SEARCH_AFTER only changes the column where each row's scan begins.
 */
package com.ixnodor.transform.runtime.excel;

import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.util.StringUtils;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ExcelFindHelper {
    
    /**
     * Option bits are meant to be ORed together; for example EXACT | CASE_INSENSITIVE is 0x05 and
     * asks for a whole-string match that ignores case.
     */
    public static final int EXACT = 0x01;
    public static final int TRIM = 0x02;
    public static final int CASE_INSENSITIVE = 0x04;
    public static final int REGEX = 0x08;
        
    /**
     * Does not affect matching; findFirst uses it only to pick the first column of rows after the
     * first one.
     */
    public static final int SEARCH_AFTER = 0x80;
    
    /**
     * Rows and columns are 1-based. An endRow or endCol of -1 means the end of the sheet or of
     * each row.
     */
    public static ExcelCell findFirst(ExcelFunctions excelFunctions, ExcelRawMessage excelRawMessage, 
            int sheetIndex, int startRow, int startCol, int endRow, int endCol, String text, int option) throws ExcelException {
                
        // true when SEARCH_AFTER is not set: every row is searched from the start column only
        boolean searchAfter = (option & SEARCH_AFTER) == 0;
        
        Matcher matcher = createMatcher(text, option);
        // A single cell object is moved through the range and returned on a match, so the caller
        // receives this same instance at the matching position.
        ExcelCell excelCell = new ExcelCell(excelRawMessage, sheetIndex, 1, 1);
        
        int latestRowCount = excelFunctions.getRowCount(excelRawMessage, sheetIndex);
        // An endRow past the data is clamped: with endRow 50 and 20 rows, the scan stops at row
        // 20.
        if (endRow == -1) {
            endRow = latestRowCount;
        }
        else {
            endRow = Math.min(endRow, latestRowCount);
        }
        
        int firstRow = startRow;
        int firstRowCol = startCol;
        for (int row = firstRow; row <= endRow; row++) {
            // The per-row column count is queried with row - 1, while the cell itself is addressed
            // with row.
            int maxRowCol = excelFunctions.getColumnCount(excelRawMessage, sheetIndex, row - 1);
            // maxRowCol becomes an exclusive bound. For a row with 5 columns, endCol 3 gives a
            // bound of 4 and scans up to column 3. endCol 9 or -1 gives a bound of 6 and scans up
            // to column 5.
            if (endCol != -1 && endCol <= maxRowCol) {
                maxRowCol = endCol + 1;
            }
            else {
                maxRowCol++;
            }
            int firstColumn;
            if (searchAfter) {
                firstColumn = firstRowCol;
            }
            else {
                // With SEARCH_AFTER set, only the first row starts at startCol; every later row
                // starts again at column 1, so the search reads on like text after the start cell.
                firstColumn = row == firstRow ? firstRowCol : 1;
            }
            for (int column = firstColumn; column < maxRowCol; column++) {
                excelCell.setRowCol(row, column);
                String val = excelFunctions.getCellText(excelCell);
                if (matcher.match(val)) {
                    return excelCell;
                }
            }
        }
        return new ExcelCell(excelRawMessage, sheetIndex, -1, -1);
    }
    
    private static Matcher createMatcher(String text, int option) {
        boolean regex = (option & REGEX) != 0;
        boolean exact = (option & EXACT) != 0;
        boolean trim = (option & TRIM) != 0;
        boolean caseInSensitive = (option & CASE_INSENSITIVE) != 0;
        
        // The REGEX bit chooses between a compiled pattern and plain string comparison; the other
        // three bits are passed to either kind.
        return regex ? new RegexComparator(text, exact, trim, caseInSensitive) 
            : new TextComparator(text, exact, trim, caseInSensitive);
    }
    
    public interface Matcher {
        public boolean match(String value);
    }
    
    abstract static class AbstractComparator implements Matcher {
        boolean exact;
        private boolean trim;
        boolean caseInsensitive;
        String toMatch;
        
        protected AbstractComparator(String toMatch, boolean exact, boolean trim, boolean caseInSensitive) {
            this.exact = exact;
            this.trim = trim;
            this.caseInsensitive = caseInSensitive;
            this.toMatch = toMatch;
        }

        /**
         * Trimming applies to the cell value only, never to the search text.
         */
        protected String fixString(String value) {
            value = StringUtils.fixNull(value);
            if (trim) {
                value = value.trim();
            }
            return value;
        }
    }
    
    static class TextComparator extends AbstractComparator {

        TextComparator(String toMatch, boolean exact, boolean trim, boolean caseInSensitive) {
            super(toMatch, exact, trim, caseInSensitive);
            // The search text is lowercased once here, so match only needs to lowercase each cell
            // value.
            if (caseInSensitive) {
                this.toMatch = toMatch.toLowerCase();
            }
        }

        public boolean match(String value) {
            value = fixString(value);
            if (caseInsensitive) {
                value = value.toLowerCase();
            }
            // Exact compares the whole string; otherwise a substring is enough. For example,
            // search "ab" with case ignored matches the cell "xABy" because "xaby" contains "ab".
            if (exact) {
                return toMatch.equals(value);
            }
            return value.indexOf(toMatch) != -1;
        }
        
    };
    
    static class RegexComparator extends AbstractComparator {
        
        Pattern p;
        RegexComparator(String toMatch, boolean exact, boolean trim, boolean caseInSensitive) {
            super(toMatch, exact, trim, caseInSensitive);
            // Case is handled by the pattern flag here, so the pattern text is not lowercased.
            int flags = caseInSensitive ? Pattern.CASE_INSENSITIVE : 0;
            try {
                // The pattern is compiled once per search. An invalid pattern ends the search with
                // an SRT572 runtime exception that carries the syntax error as its detail.
                p = Pattern.compile(toMatch, flags);
            }
            catch (PatternSyntaxException e) {
                TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT572", toMatch);
                tre.setDetail(e);
                throw tre;
            }
        }
        
        public boolean match(String value) {
            value = fixString(value);
            // Exact requires the pattern to cover the whole value, while find accepts any match
            // inside it. For example, the pattern a\d does not match "xa1" exactly, but it is
            // found in it.
            if (exact) {
                java.util.regex.Matcher m = p.matcher(value);
                return m.matches();
            }
            else {
                java.util.regex.Matcher m = p.matcher(value);
                return m.find();
            }
        }
    };
    
}
