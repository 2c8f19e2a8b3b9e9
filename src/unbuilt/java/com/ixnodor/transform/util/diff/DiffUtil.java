/*
 * Computes a line-level diff of two texts with DiffEngine, then refines each changed line pair
 * into a character- or word-level sub-report stored as the span's user object, and renders the
 * result as a two-column HTML table. When DiffOptions carry settings, both texts are masked first
 * and diffed in masked form, and applyMask then maps the line and column indexes back to the
 * unmasked text. ReportGenerator walks the span list and dispatches to abstract output hooks.
 * HTMLReportGenerator implements those hooks with per-side line buffers that wrap at 70 characters
 * and collect rows in tableBuffer. Static state is shared by every call: useWords selects word or
 * character refinement, and style holds CSS loaded once when the class initialises. Public entry
 * points accept file names, TextFile objects or strings, and return HTML, a report list, a boolean
 * or change counts.
 */
package com.ixnodor.transform.util.diff;

import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.XMLWriterUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DiffUtil {  // Multiline document comparison
// Compares two text files, and generates a difference report
// with detailed character-level differentiation on a per-line basis.
//
// Span status values: 0 = no change, 1 = different, 2 = deleted, 3 = added.

    private final static int MASK = 8;

	/**
	 * When true, detailedLineReport compares line pairs by their word data instead of by
	 * characters. Because the field is static, setting it affects every later diff in the same
	 * JVM.
	 */
	static boolean useWords;

	/**
	 * CSS text read once from the diff.css resource beside this class, decoded as ISO-8859-1, and
	 * copied into every report's style element. If reading fails, the stack trace is printed and
	 * style stays null.
	 */
	static String style;
	static {
		try {
			style = IOUtil.readStreamAsString(DiffUtil.class.getResourceAsStream("diff.css"), "iso-8859-1");
		} catch (IOException e) {
			e.printStackTrace();
			// Should not occur
		}
	}

    /**
     * Rewrites the indexes of a report produced on masked text so they refer to the unmasked text.
     * Top-level span indexes are line numbers, mapped through mapNewLineToOld. A value of -1 marks
     * an absent side, as in added or deleted spans, and is left as it is. For a different span,
     * each sub-span's indexes are columns within the masked line newSrcLine+j or newDestLine+j.
     */
    static void applyMask(List diffReport, MaskedText srcMask, MaskedText destMask) {
    	for (int i = 0; i < diffReport.size(); i++) {
    		DiffResultSpan span = (DiffResultSpan)diffReport.get(i);
    		int status = span.getStatus();
    		int newSrcLine = span.getSourceIndex();
    		int newDestLine = span.getDestIndex();
    		if (newSrcLine != -1) {
    			int oldSourceIndex = srcMask.mapNewLineToOld(newSrcLine);
    			span.setSourceIndex(oldSourceIndex);
    		}
    		if (newDestLine != -1) {
    			int oldDestIndex = destMask.mapNewLineToOld(newDestLine);
    			span.setDestIndex(oldDestIndex);
    		}
    		if (status == 1) {  // different
    			List linesReports = (List)span.getUserObject();
    			for (int j = 0; j < linesReports.size(); j++) { // for each line
    				List lineReport = (List)linesReports.get(j);
    				for (int k = 0; k < lineReport.size(); k++) {  // for each line report object
    					DiffResultSpan subSpan = (DiffResultSpan)lineReport.get(k);
    					// The line passed here is the masked line number read before the span was
    					// remapped, so it matches the coordinates the sub-span was computed in.
    					int oldSourceColumnIndex = srcMask.mapNewColumnToOld(newSrcLine+j, subSpan.getSourceIndex());
    					int oldDestColumnIndex = destMask.mapNewColumnToOld(newDestLine+j, subSpan.getDestIndex());
    	    			subSpan.setSourceIndex(oldSourceColumnIndex);
    	    			subSpan.setDestIndex(oldDestColumnIndex);
    				}
    			}
    		}
    	}

    }

    /**
     * Without options, or with options that report no setting, the texts are diffed as they are.
     * Otherwise each file's content is masked with the same options and wrapped in new TextFiles,
     * which are then diffed. The indexes are mapped back via applyMask, so callers can render the
     * report against the original TextFiles.
     */
    public static List diffFiles(TextFile textFile1, TextFile textFile2, DiffOptions diffOptions) {
    	List diffReport;
    	if (diffOptions == null || !diffOptions.hasSetting()) {
    		diffReport = diffFiles(textFile1, textFile2);
    	} else {
        	MaskedText srcMaskedText = new MaskedText(textFile1.getContent());
    		srcMaskedText.mask(diffOptions);
        	MaskedText destMaskedText = new MaskedText(textFile2.getContent());
        	destMaskedText.mask(diffOptions);
        	TextFile maskedTextFile1 = new TextFile(srcMaskedText.getMaskedText(), true);
        	TextFile maskedTextFile2 = new TextFile(destMaskedText.getMaskedText(), true);
        	diffReport = diffFiles(maskedTextFile1, maskedTextFile2);
        	applyMask(diffReport, srcMaskedText, destMaskedText);
    	}
    	return diffReport;
    }


    /**
     * Runs a line diff, then for each different span pairs line sourceIndex+j with line
     * destIndex+j for every j below the span length. One detailed sub-report per pair is stored,
     * in order, as the span's user object. ReportGenerator and applyMask read that list using the
     * same offset j. Spans with other statuses are left untouched.
     */
    public static List diffFiles(TextFile textFile1, TextFile textFile2) {
        DiffEngine diffEngine = new DiffEngine();
        TextLineElementComparator comparator = new TextLineElementComparator();
        // Whitespace is compared exactly, so two lines that differ only in spacing fall into a
        // different span.
        comparator.setIgnoreWhitespace(false);
        diffEngine.processDiff(textFile1, textFile2, comparator);
        List diffReport = diffEngine.DiffReport();  // Get the results
    
        // For each changed line there is a more detailed report
        // of the changes within the lines.
    
        for (int i = 0; i < diffReport.size(); i++) {
            DiffResultSpan span = (DiffResultSpan) diffReport.get(i);
            int sourceIndex = span.getSourceIndex();
            int destIndex = span.getDestIndex();
            int length = span.getLength();
    			
            switch (span.getStatus()) {
            	case 1 :  // different
            		List detailedReports = new ArrayList();
            		for (int j = 0; j < length; j++) {
            			// Process the text at the same time, looking for character differences
            			TextLine line1 = (TextLine)textFile1.get(sourceIndex+j);
            			TextLine line2 = (TextLine)textFile2.get(destIndex+j);
            			// Compare the lines in detail
            			List detailedReport = detailedLineReport(line1, line2);
            			detailedReports.add(detailedReport);
            		}
            		span.setUserObject(detailedReports);
            	break;
            	default:
            }
        }
        return diffReport;
    }

    // Prepare a difference report with detailed character-level
    // differentiation per line.

    static abstract class ReportGenerator {
    	/**
    	 * The two files the span indexes refer to: textFile1 is the source side and textFile2 the
    	 * destination side.
    	 */
    	TextFile textFile1;
        TextFile textFile2;
        public ReportGenerator(TextFile textFile1, TextFile textFile2) {
        	this.textFile1 = textFile1;
        	this.textFile2 = textFile2;
        }

        /**
         * Emits the report in span order through the abstract hooks. Unchanged lines and whole
         * added or deleted lines go line by line through outputLine, first for the source side and
         * then for the destination side. Different lines go through prepareLineReport for
         * character-level output.
         */
        public void prepareReport(List diffReport) {
        	boolean ignoreNoChangeLines = false;
        	// Unchanged lines are left out when either file has more than 5000 lines, so large
        	// reports show only changes. A file of 5001 lines triggers this; one of 5000 does not.
        	if (textFile1.size() > 5000 || textFile2.size() > 5000) {
        		ignoreNoChangeLines = true;
        	}
        	for (int i = 0; i < diffReport.size(); i++) {
        		DiffResultSpan span = (DiffResultSpan)diffReport.get(i);
        		int sourceIndex = span.getSourceIndex();
        		int destIndex = span.getDestIndex();
        		int length = span.getLength();

        		switch (span.getStatus()) {
        			case 0:  // no change
        				if (!ignoreNoChangeLines) {
            				for (int j = 0; j < length; j++) { // for each line in the span
    	    					outputLine(true, sourceIndex+j, 0);
    	    					outputLine(false, destIndex+j, 0);
            				}
        				}
        				break;

        			case 1 :  // different
            			List detailedReports = (List)span.getUserObject();
    	    			for (int j = 0; j < length; j++) { // for each line in the span
    	    				List detailedReport = (List)detailedReports.get(j);
    	    				prepareLineReport(detailedReport, sourceIndex+j, destIndex+j);
    	    			}
    	    			break;
	    			
        			case 2 :  // deleted
        				for (int j = 0; j < length; j++) { // for each line in the span
        					outputLine(true, sourceIndex+j, 2);
        					// An index of -1 tells the generator that this side has no line, so
        					// only an empty cell stands opposite the deleted line; added lines
        					// below mirror this on the source side.
        					outputLine(false, -1, 2);
        				}
        				break;
        			case 3 :  // added
        				for (int j = 0; j < length; j++) {
        					outputLine(true, -1, 3);
        					outputLine(false, destIndex+j, 3);
        				}
        				break;
        		}
        	}
        }

        /**
         * Brackets one changed line pair between startLine and finishLine. Each sub-span's index
         * and length are passed straight to outputChars as offsets into that line's string.
         * Unchanged and different sub-spans write to both sides, deleted ones only to the source,
         * and added ones only to the destination.
         */
        private void prepareLineReport(List detailedReport, int srcLineNo, int destLineNo) {
        	String sourceLine = getLine(true, srcLineNo).getLine();
        	String destLine = getLine(false, destLineNo).getLine();
        	startLine();
            for (int k = 0; k < detailedReport.size(); k++) {
                DiffResultSpan span = (DiffResultSpan)detailedReport.get(k);
                int sourceIndex = span.getSourceIndex();
                int destIndex = span.getDestIndex();
                int length = span.getLength();

                switch (span.getStatus()) {

                    case 0 :  // no change
                	    outputChars(true, sourceLine, sourceIndex, length, 0);
                	    outputChars(false, destLine, destIndex, length, 0);
                        break;

                    case 1 :  // different
                	    outputChars(true, sourceLine, sourceIndex, length, 1);
                	    outputChars(false, destLine, destIndex, length, 1);
                        break;

                    case 2 :  // deleted
                	    outputChars(true, sourceLine, sourceIndex, length, 2);
                        break;

                    case 3 :  // added
                    	outputChars(false, destLine, destIndex, length, 3);
                        break;
                }
            }
            
            finishLine(srcLineNo, destLineNo);
        }
        
        protected TextLine getLine(boolean source, int index) {
        	if (source) {
        		return (TextLine)textFile1.get(index);
        	}
        	return (TextLine)textFile2.get(index);
        }

        /**
         * outputLine receives -1 as the index when that side has no line. Every changeType uses
         * the status values 0 to 3.
         */
        protected abstract void outputLine(boolean source, int index, int changeType);
        protected abstract void outputChars(boolean source, String text, int index, int length, int changeType);
        protected abstract void startLine();
        protected abstract void finishLine(int start, int end);

    }


    /**
     * Builds table rows into tableBuffer while prepareReport runs, then wraps them in head, style
     * and title markup. tableBuffer and output keep their contents between calls, so each report
     * needs a new instance, as every caller here creates one.
     */
    static class HTMLReportGenerator extends ReportGenerator {

    	StringBuffer tableBuffer = new StringBuffer();

    	StringBuffer output = new StringBuffer();

    	private static final int MAX_LINE_LENGTH = 70;

        public HTMLReportGenerator(TextFile textFile1, TextFile textFile2) {
        	super(textFile1, textFile2);
        }

        public void prepareHTMLReport(List diffReport, String outputFile, String title) throws IOException {
        	IOUtil.write(outputFile, prepareHTMLReportAsText(diffReport, title));
        }

        /**
         * prepareReport must run first because it fills tableBuffer, which is copied into the
         * table element below. A null title leaves out both the title element and the h1 header.
         */
        public String prepareHTMLReportAsText(List diffReport, String title) {
        	super.prepareReport(diffReport);
        	
        	output.append("<html>");
        	output.append("<head>");
        	if (title != null) {
        		// The HTML title appears. It actually is the name of the window or tab in the browser.
	        	output.append("<title>");
        		output.append(title);
	        	output.append("</title>");
        	}
        	
        	output.append("<style>");
        	output.append(style);
        	output.append("</style>");

        	output.append("</head>");
        	output.append("<body>\n");

        	if (title != null) {
        		// The HTML header appears at the top of the page
        		output.append("<h1>").append(title).append("</h1>");
        	}
        	
        	output.append("<table class='tablestyle'>");
            
        	output.append(tableBuffer);
            
            output.append("</table>\n");
            output.append("</body>");
            output.append("</html>");
            return output.toString();
        }
        
        /**
         * The per-side buffers collect one line's HTML. sourceLineLength and destLineLength count
         * the characters already placed on the current visual row, and drive the wrap at
         * MAX_LINE_LENGTH.
         */
        StringBuffer destLineBuffer = new StringBuffer();
        StringBuffer sourceLineBuffer = new StringBuffer();
        int sourceLineLength, destLineLength;
    	
        protected void startLine() {
        	sourceLineBuffer = new StringBuffer();
        	destLineBuffer = new StringBuffer();
        }
        
        /**
         * Writes one table row for a changed line pair. Both number cells are always marked as a
         * change (type 1), and each is followed by that side's accumulated text. The buffers and
         * column counters are then cleared, so the next line starts at column zero.
         */
        protected void finishLine(int sourceLine, int destLine) {
            StringBuffer buffer = tableBuffer;
            buffer.append("<tr>");
            insertLineColumn(sourceLine, 1, buffer);
            buffer.append("<td class='textcolumnstyle'>\n");
            buffer.append(sourceLineBuffer);
            buffer.append("</td>\n");
            insertLineColumn(destLine, 1, buffer);
            buffer.append("<td class='textcolumnstyle'>\n");
            buffer.append(destLineBuffer);
            buffer.append("</td>\n");
            buffer.append("</tr>");
            
           	sourceLineBuffer.setLength(0);
           	destLineBuffer.setLength(0);
           	
           	resetLine(true);
           	resetLine(false);
        }

        /**
         * Calls come in source/destination pairs: the source call opens the row and the
         * destination call closes it, and each call adds one number cell and one text cell. The
         * whole line passes through appendText, which may wrap it; the side's buffer is then moved
         * into the row and emptied.
         */
        protected void outputLine(boolean source, int index, int changeType) {
        	StringBuffer buffer = tableBuffer;
        	if (source) {
        		buffer.append("<tr>");
        	}
    	    insertLineColumn(index, changeType, buffer);
            buffer.append("<td>\n");
            if (index != -1) {  // -1 marks a missing line
            	TextLine line = getLine(source, index);
                String lineStr = line.getLine();
                appendText(lineStr, changeType, source);
                if (source) {
                	buffer.append(sourceLineBuffer);
                	sourceLineBuffer.setLength(0);
                } else {
                	buffer.append(destLineBuffer);
                	destLineBuffer.setLength(0);
                }
            }
            // The column counter is cleared even when there is no line, so the next line on this
            // side starts wrapping from zero.
            resetLine(source);
            buffer.append("</td>\n");
            if (!source) {
            	buffer.append("</tr>\n");
            }
        }
        
        private void resetLine(boolean source) {
        	if (source) {
        		sourceLineLength = 0;
        	} else {
        		destLineLength = 0;
        	}
        }
        
        /**
         * Escaping comes before the &nbsp; replacement; in the other order the ampersands of the
         * inserted entities would be escaped too. A tab becomes four non-breaking spaces but
         * counts as one character when wrapping.
         */
        private String toHTMLText(String lineStr) {
			String s = XMLWriterUtil.toValueString(lineStr);
			s = StringUtils.replace(s, " ", "&nbsp;");
			s = StringUtils.replace(s, "\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
			return s;
		}

	
        /**
         * Line numbers are shown 1-based, so index 5 prints 6, and -1 leaves the cell empty. Any
         * nonzero change type adds the linechange class.
         */
        private void insertLineColumn(int index, int changeType, StringBuffer buffer) {
        	// Output the line number
	        if (changeType == 0) {
	            buffer.append("<td class='linenumberstyle'>");
	        } else {
	            buffer.append("<td class='linenumberstyle linechange'>");
	        }
	        if (index != -1)
	            buffer.append(index+1);
	        buffer.append("</td>");
		}

		/**
		 * Takes length characters starting at index. For example, index 4 and length 3 on
		 * "abcdefgh" gives "efg". If index+length exceeds the line's length, substring throws.
		 */
		protected void outputChars(boolean source, String text, int index, int length, int changeType) {
        	String subText = text.substring(index, index+length);
            appendText(subText, changeType, source);
        }
    
        private void appendLineText(String subText, int changeType, boolean source) {
            appendText(subText, changeType, source);
        }

        /**
         * Splits text so that no visual row holds more than MAX_LINE_LENGTH characters, counting
         * the columns this side has already used. Example: with 65 used, a 12-character piece puts
         * 5 characters on this row, then a wrap comment and a br, and the remaining 7 start a new
         * row, leaving the length at 7. Counts are in raw characters before HTML escaping.
         */
        private void appendText(String subText, int changeType, boolean source) {
            StringBuffer buffer;
            int length;
            if (source) {
            	buffer = sourceLineBuffer;
            	length = sourceLineLength;
            } else {
            	buffer = destLineBuffer;
            	length = destLineLength;
            }

            while (length + subText.length() > MAX_LINE_LENGTH) {
                int remain = MAX_LINE_LENGTH-length;
                String front = subText.substring(0, remain);        	// Split the line
            	appendText(front, changeType, buffer, source);
            	buffer.append("<!-- line wrap -->");
                buffer.append("<br>");
                subText = subText.substring(remain);
                length = 0;
            }
            if (subText.length() > 0) {
            	appendText(subText, changeType, buffer, source);
            	length += subText.length();
            }
            // The column is stored back per side, so later pieces of the same line continue from
            // it.
            if (source) {
            	sourceLineLength = length;
            } else {
            	destLineLength = length;
            }
        }

        /**
         * Maps the change type to markup: unchanged text goes in a nochange span, added text in
         * ins, and deleted text in del. Different text goes in del on the source side and in ins
         * on the destination side. Each piece ends with a newline, and any other type writes only
         * that newline.
         */
        private void appendText(String subText, int changeType, StringBuffer buffer, boolean source) {
        	if (changeType == 0) {  // no change
                buffer.append("<span class='nochange'>");
                buffer.append(toHTMLText(subText));
                buffer.append("</span>");
        	} else if (changeType == 3) {  // added
                buffer.append("<ins class='added'>");
                buffer.append(toHTMLText(subText));
                buffer.append("</ins>");
        	} else if (changeType == 2) {  // deleted
                buffer.append("<del class='deleted'>");
                buffer.append(toHTMLText(subText));
                buffer.append("</del>");
        	} else if (changeType == 1) {  // different
        		if (source) {
                    buffer.append("<del class='deleted'>");
                    buffer.append(toHTMLText(subText));
                    buffer.append("</del>");
        		} else {
                    buffer.append("<ins class='added'>");
                    buffer.append(toHTMLText(subText));
                    buffer.append("</ins>");
        		}
        	}
        	buffer.append("\n");
        }
    
    }

    
    /**
     * Runs a second DiffEngine pass over one line pair with plain equality comparison. The sides
     * are word lists when useWords is set and character data otherwise. prepareLineReport reads
     * the returned spans with the same status codes as the line report.
     */
    static List detailedLineReport(TextLine line1, TextLine line2) {
    	DiffEngine diffEngine = new DiffEngine();
    	IDiffList source, destination;
    	if (useWords) {
			source = line1.getWordData();
			destination = line2.getWordData();
    	} else {
        	source = new CharData(line1.getLine());
        	destination = new CharData(line2.getLine());
    	}
    	
    	diffEngine.processDiff(source, destination, new EqualsElementComparator());
    	List report =  diffEngine.DiffReport();
    	return report;
    }
    
    /**
     * Compares two text files and sends the differences to an HTML file
     * @param file1 : first file
     * @param file2 : second file
     * @param outputFile : HTML file with differences (may be null)
     * @throws IOException 
     */
    public static void diffFiles(String file1, String file2, String outputFile) throws IOException {
    	// Passing null options makes diffFiles skip masking.
    	diffFiles(file1, file2, null, outputFile);
    }

    /**
     * Compares two text files and sends the differences to an HTML file
     * @param file1 : first file
     * @param file2 : second file
     * @param outputFile : HTML file with differences (may be null)
     * @throws IOException 
     */
    public static void diffFiles(String file1, String file2, DiffOptions diffOptions, String outputFile) throws IOException {
        TextFile textFile1 = new TextFile(file1);
    	TextFile textFile2 = new TextFile(file2);
        List list = diffFiles(textFile1, textFile2, diffOptions);
        HTMLReportGenerator htmlReportGenerator = new HTMLReportGenerator(textFile1, textFile2);
        // Without an output name, the report goes next to the first file: a.txt gives
        // a.txt-Diff.html.
        if (outputFile == null) {
            outputFile = file1 + "-Diff.html";
        }
    	String title = computeTitle(file1, file2);
        htmlReportGenerator.prepareHTMLReport(list, outputFile, title);
    }
    
    /**
     * Uses only the final path segments, so /x/a.txt and /y/b.txt give "a.txt vs b.txt". If either
     * name is null, the first name, which may itself be null, becomes the title.
     */
    private static String computeTitle(String file1, String file2) {
    	String title = null;
    	if (file1 != null && file2 != null) {
    		title = new File(file1).getName() + " vs " + new File(file2).getName();
    	} else {
    		title = file1;
    	}
    	return title;
	}

	// Compare two strings.
    // Returns the HTML output.

    public static String diffStringReport(String str1, String str2) {
    	TextFile textFile1 = new TextFile(str1, true);
        TextFile textFile2 = new TextFile(str2, true);
        List diffReport = diffFiles(textFile1, textFile2);
        return prepareHTMLReport(textFile1, textFile2, diffReport, null);
    }
    
    /**
     * Both files are read with the encoding detected for the first file.
     */
    public static boolean equalsFiles(String file1, String file2, DiffOptions diffOptions) throws IOException {
        String encoding = detectEncoding(file1, diffOptions.getDefaultEncoding(), diffOptions.getAutoDetectEncoding());
        return equalsFiles(file1, file2, diffOptions, encoding, encoding);
    }

    /**
     * Always masks, even when the options hold no settings, then diffs the masked texts. The files
     * count as equal when no span has a status other than 0.
     */
    public static boolean equalsFiles(String file1, String file2, DiffOptions diffOptions, 
    								String encoding1, String encoding2) throws IOException {
    	MaskedText srcMaskedText = new MaskedText(IOUtil.readFileAsString(file1, encoding1));
		srcMaskedText.mask(diffOptions);
    	MaskedText destMaskedText = new MaskedText(IOUtil.readFileAsString(file2, encoding2));
    	destMaskedText.mask(diffOptions);
    	TextFile textFile1 = new TextFile(srcMaskedText.getMaskedText(), true);
    	TextFile textFile2 = new TextFile(destMaskedText.getMaskedText(), true);
    	List diffReport = diffFiles(textFile1, textFile2);
    	applyMask(diffReport, srcMaskedText, destMaskedText);
    	int diffCount = getDiffCount(diffReport);
    	return diffCount == 0;
    }

    public static String detectEncoding(String file1, String defaultEncoding, Boolean autoDetectEncoding) {
    	return EncodingDetector.detectEncoding(file1, defaultEncoding, autoDetectEncoding);
    }
    

    // Returns the HTML output or null (if strings are the same).
    public static String diffString(String str1, String str2, DiffOptions diffOptions) {
    	// The report is rendered against TextFiles built from the unmasked strings, which the
    	// indexes refer to once applyMask has run.
    	List diffReport = diffFiles(new TextFile(str1, true), new TextFile(str2, true), diffOptions);
    	int diffCount = getDiffCount(diffReport);
		if (diffCount > 0) {
	        TextFile textFile1 = new TextFile(str1, true);
	        TextFile textFile2 = new TextFile(str2, true);
	        return prepareHTMLReport(textFile1, textFile2, diffReport, null);
		}
		return null;
    }

    public static String diffString(String str1, String str2) {
        TextFile textFile1 = new TextFile(str1, true);
        TextFile textFile2 = new TextFile(str2, true);
    	List diffReport = diffFiles(textFile1, textFile2);
    	int diffCount = getDiffCount(diffReport);
		if (diffCount > 0) {
	        return prepareHTMLReport(textFile1, textFile2, diffReport, null);
		}
		return null;
    }
    
    /**
     * Counts spans, not lines, so a deleted span of 10 lines adds 1. The returned array is ordered
     * deleted, added, modified.
     */
    public static int[] getDiffChangesCount(List diffReport) {
    	int modifiedCount = 0;
    	int deletedCount = 0;
    	int addedCount = 0;
    	
    	for (int i = 0; i < diffReport.size(); i++) {
    		DiffResultSpan span = (DiffResultSpan)diffReport.get(i);
    		int status = span.getStatus();
    		if (status == 2) {
    			deletedCount++;
    		} else if (status == 1) {
    			modifiedCount++;
    		} else if (status == 3) {
    			addedCount++;
    		} 
    			
    	}
    	return new int[]{deletedCount, addedCount, modifiedCount};
    }

    /**
     * Counts every span whose status is not 0, so zero means the texts matched under the
     * comparison used.
     */
    public static int getDiffCount(List diffReport) {
    	int count = 0;
    	for (int i = 0; i < diffReport.size(); i++) {
    		DiffResultSpan span = (DiffResultSpan)diffReport.get(i);
    		if (span.getStatus() != 0) {
    			count++;
    		}
    	}
    	return count;
    }
    
    public static String prepareHTMLReport(TextFile textFile1, TextFile textFile2, List diffReport) {
		// The title is built from the two TextFiles' file names.
		String title = computeTitle(textFile1.getFileName(), textFile2.getFileName());
    	return prepareHTMLReport(textFile1, textFile2, diffReport, title);
    }
    
    public static String prepareHTMLReport(TextFile textFile1, TextFile textFile2, List diffReport, String title) {
        HTMLReportGenerator htmlReportGenerator = new HTMLReportGenerator(textFile1, textFile2);
        String s = htmlReportGenerator.prepareHTMLReportAsText(diffReport, title);
        return s;
    }
    
	/**
	 * Builds options with one mask expression and diffs the two files' contents. diff.html is
	 * written into the first file's directory only when differences exist.
	 */
	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.out.println("Syntax: diff file1 file2");
			System.exit(-1);
		}
		DiffOptions diffOptions = new DiffOptions();
		diffOptions.setIgnoreWhiteSpace(null);
		diffOptions.setIgnoreCharacterCase(false);
		diffOptions.addMaskExpression("ABCDEF", false);
		String s = diffString(IOUtil.readFileAsString(args[0]), IOUtil.readFileAsString(args[1]), diffOptions);
		if (s != null) {
			String reportFile = new File(new File(args[0]).getParentFile(), "diff.html").getAbsolutePath();
			IOUtil.write(reportFile, s);
		}
	}

	/**
	 * Runs the plain file diff without options, so the report goes to the first file name plus
	 * -Diff.html.
	 */
	public static void main2(String[] args) throws IOException {
		if (args.length < 2) {
			System.out.println("Syntax: diff file1 file2");
			System.exit(-1);
		}
		diffFiles(args[0], args[1], null);
	}


}
