/*
 * Compares two texts line by line, then character by character (or word by word) inside lines the
 * engine marks as modified, and can render the result as a side-by-side HTML table. A report is a
 * list of DiffResultSpan objects. diffFiles builds it with DiffEngine and attaches to each
 * Modified span a list of per-line sub-reports as its user object. When DiffOptions carry
 * settings, both texts are masked first and diffed in masked form, and applyMask then rewrites
 * every index back to the unmasked text so reports render against the originals. ReportGenerator
 * walks a report, and HTMLReportGenerator turns its callbacks into rows styled by the diff.css
 * resource.
 */
package com.ixnodor.transform.util.diff;

import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.XMLWriterUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DiffUtil
{
    private static final int MASK                                   = 0x08;

    /**
     * When false, which is the default for a static boolean, detailedLineReport compares modified
     * lines character by character. When true it compares the words that TextLine.getWordData
     * yields. The flag is static, so it is shared by every caller in the JVM.
     */
    static boolean useWords;

    /**
     * Stylesheet text placed in the style element of every HTML report. It is loaded once, as
     * ISO-8859-1, when the class initializes.
     */
    static String  style;

    static
    {
        try
        {
            // read style info
            style = IOUtil.readStreamAsString(DiffUtil.class.getResourceAsStream("diff.css"), "iso-8859-1");
        }
        catch (IOException e)
        {
            // A failed read leaves style at null, and class initialization still succeeds.
            e.printStackTrace();
        }

    }

    /**
     * Rewrites a report produced on masked text so its indices point into the unmasked text. Line
     * indices of each span go through mapNewLineToOld. For Modified spans, each character span in
     * sub-report j is remapped with mapNewColumnToOld on masked line index plus j. Both masks must
     * therefore come from the texts that were diffed, and the sub-reports must already be attached
     * by diffFiles.
     */
    static void applyMask(List diffReport, MaskedText srcMask, MaskedText destMask)
    {
        for (Object aDiffReport : diffReport)
        {
            DiffResultSpan span = (DiffResultSpan) aDiffReport;

            int status = span.getStatus();

            // These are read before the span is rewritten, because the column mapping below still
            // needs the masked-text line numbers, not the remapped ones.
            int newSrcLine = span.getSourceIndex();
            int newDestLine = span.getDestIndex();

            // An index of -1 marks a span with no line on that side, and it is kept unchanged.
            if (newSrcLine != -1)
            {
                int oldSourceIndex = srcMask.mapNewLineToOld(newSrcLine);
                span.setSourceIndex(oldSourceIndex);
            }
            if (newDestLine != -1)
            {
                int oldDestIndex = destMask.mapNewLineToOld(newDestLine);
                span.setDestIndex(oldDestIndex);
            }

            if (status == Differences.Modified)
            {
                // Holds one list per line of the span, in line order, as attached by
                // diffFiles(TextFile, TextFile).
                List linesReports = (List) span.getUserObject();

                for (int j = 0; j < linesReports.size(); j++)
                {
                    List lineReport = (List) linesReports.get(j);

                    for (Object aLineReport : lineReport)
                    {
                        DiffResultSpan subSpan = (DiffResultSpan) aLineReport;

                        int oldSourceColumnIndex = srcMask.mapNewColumnToOld(newSrcLine + j, subSpan.getSourceIndex());
                        int oldDestColumnIndex = destMask.mapNewColumnToOld(newDestLine + j, subSpan.getDestIndex());

                        subSpan.setSourceIndex(oldSourceColumnIndex);
                        subSpan.setDestIndex(oldDestColumnIndex);
                    }
                }

            }
        }
    }

    /**
     * Entry point that honours masking options. With null options, or options without a setting,
     * it runs a plain diff. Otherwise both contents are masked the same way and diffed as new
     * in-memory TextFiles. The report is then remapped so that it indexes textFile1 and textFile2
     * themselves.
     */
    public static List diffFiles(TextFile textFile1, TextFile textFile2, DiffOptions diffOptions)
    {
        List diffReport;
        if (diffOptions != null && diffOptions.hasSetting())
        {
            // use mask - strip off details
            MaskedText srcMaskedText = new MaskedText(textFile1.getContent());
            srcMaskedText.mask(diffOptions);

            MaskedText destMaskedText = new MaskedText(textFile2.getContent());
            destMaskedText.mask(diffOptions);

            TextFile maskedTextFile1 = new TextFile(srcMaskedText.getMaskedText(), true);
            TextFile maskedTextFile2 = new TextFile(destMaskedText.getMaskedText(), true);

            // Masking must come before this diff and remapping after it, because the sub-reports
            // that applyMask walks are created by this call.
            diffReport = diffFiles(maskedTextFile1, maskedTextFile2);

            // apply mask, so it can show proper diff report with masked data
            applyMask(diffReport, srcMaskedText, destMaskedText);
        }
        else
        {
            diffReport = diffFiles(textFile1, textFile2);
        }
        return diffReport;
    }

    public static List diffFiles(TextFile textFile1, TextFile textFile2)
    {
        DiffEngine diffEngine = new DiffEngine();

        TextLineElementComparator comparator = new TextLineElementComparator();
        comparator.setIgnoreWhitespace(false);

        diffEngine.processDiff(textFile1, textFile2, comparator);
        List diffReport = diffEngine.DiffReport();

        for (Object aDiffReport : diffReport)
        {
            DiffResultSpan span = (DiffResultSpan) aDiffReport;

            int sourceIndex = span.getSourceIndex();
            int destIndex = span.getDestIndex();
            int length = span.getLength();
            switch (span.getStatus())
            {
                case Differences.Modified:
                    List detailedReports = new ArrayList();

                    for (int j = 0; j < length; j++)
                    {
                        TextLine line1 = (TextLine) textFile1.get(sourceIndex + j);
                        TextLine line2 = (TextLine) textFile2.get(destIndex + j);

                        List detailedReport = detailedLineReport(line1, line2);
                        detailedReports.add(detailedReport);
                    }
                    span.setUserObject(detailedReports);

                    break; // modified lines

            }

        }

        return diffReport;
    }

    /**
     * Template that turns a report into calls of four rendering hooks. For whole lines it always
     * calls outputLine for the source side first, then for the destination side. For modified
     * lines it brackets the outputChars calls between startLine and finishLine. Subclasses rely on
     * this order to open and close rows.
     */
    abstract static class ReportGenerator
    {

        /**
         * The two texts that every index in the report refers to: source indices point into
         * textFile1 and destination indices into textFile2.
         */
        TextFile textFile1, textFile2;

        public ReportGenerator(TextFile textFile1, TextFile textFile2)
        {
            this.textFile1 = textFile1;
            this.textFile2 = textFile2;
        }

        /**
         * Walks the spans in report order. Deleted and Added lines emit the missing side with
         * index -1, so every row keeps both columns.
         */
        public void prepareReport(List diffReport)
        {
            boolean ignoreNoChangeLines = false;

            // When either file has more than 5000 lines, unchanged lines are dropped entirely and
            // only changes are shown. At exactly 5000 lines they are still shown.
            if (textFile1.size() > 5000 || textFile2.size() > 5000)
            {
                ignoreNoChangeLines = true;
            }

            for (Object aDiffReport : diffReport)
            {
                DiffResultSpan span = (DiffResultSpan) aDiffReport;

                int sourceIndex = span.getSourceIndex();
                int destIndex = span.getDestIndex();
                int length = span.getLength();
                switch (span.getStatus())
                {
                    case Differences.NoChange:

                        if (!ignoreNoChangeLines)
                        {
                            for (int j = 0; j < length; j++)
                            {
                                outputLine(true, sourceIndex + j, Differences.NoChange);
                                outputLine(false, destIndex + j, Differences.NoChange);
                            }
                        }
                        break;

                    case Differences.Modified:
                        // Requires a report from diffFiles, which stores one sub-report per line
                        // of each Modified span.
                        List detailedReports = (List) span.getUserObject();
                        for (int j = 0; j < length; j++)
                        {
                            List detailedReport = (List) detailedReports.get(j);

                            prepareLineReport(detailedReport, sourceIndex + j, destIndex + j);

                        }
                        break; // modified lines
                    case Differences.Deleted:
                        for (int j = 0; j < length; j++)
                        {
                            outputLine(true, sourceIndex + j, Differences.Deleted);
                            outputLine(false, -1, Differences.Deleted);
                        }
                        break;
                    case Differences.Added:
                        for (int j = 0; j < length; j++)
                        {
                            outputLine(true, -1, Differences.Added);
                            outputLine(false, destIndex + j, Differences.Added);
                        }
                        break;

                }

            }
        }

        /**
         * Renders one modified line pair from its character or word spans. NoChange and Modified
         * spans go to both sides, Deleted spans only to the source and Added spans only to the
         * destination, so each side receives only spans from its own text. finishLine then gets
         * the two line indices for the number columns.
         */
        private void prepareLineReport(List detailedReport, int srcLineNo, int destLineNo)
        {
            String sourceLine = ((TextLine) textFile1.get(srcLineNo)).getLine();
            String destLine = ((TextLine) textFile2.get(destLineNo)).getLine();

            startLine();
            for (Object aDetailedReport : detailedReport)
            {
                DiffResultSpan span = (DiffResultSpan) aDetailedReport;
                int sourceIndex = span.getSourceIndex();
                int destIndex = span.getDestIndex();
                int length = span.getLength();

                switch (span.getStatus())
                {
                    case Differences.NoChange:
                        outputChars(true, sourceLine, sourceIndex, length, Differences.NoChange);
                        outputChars(false, destLine, destIndex, length, Differences.NoChange);
                        break;

                    case Differences.Modified:
                        outputChars(true, sourceLine, sourceIndex, length, Differences.Modified);
                        outputChars(false, destLine, destIndex, length, Differences.Modified);
                        break;

                    case Differences.Deleted:
                        outputChars(true, sourceLine, sourceIndex, length, Differences.Deleted);
                        break;
                    case Differences.Added:
                        outputChars(false, destLine, destIndex, length, Differences.Added);
                        break;

                }

            }
            finishLine(srcLineNo, destLineNo);
        }

        /**
         * A true source selects textFile1, otherwise textFile2; index is zero-based.
         */
        protected TextLine getLine(boolean source, int index)
        {
            if (source)
                return (TextLine) textFile1.get(index);
            else
                return (TextLine) textFile2.get(index);
        }

        protected abstract void outputLine(boolean source, int index, int changeType);

        protected abstract void outputChars(boolean source, String text, int index, int length, int changeType);

        protected abstract void startLine();

        protected abstract void finishLine(int sourceLine, int destLine);
    }

    /**
     * Renders the report as a four-column HTML table, with a line number and a text column for
     * each side. Rows accumulate in tableBuffer, and prepareHTMLReportAsText wraps them in a full
     * document. The static helpers here build a new generator for each report.
     */
    static class HTMLReportGenerator extends ReportGenerator
    {

        StringBuffer tableBuffer = new StringBuffer();

        StringBuffer output      = new StringBuffer();

        /**
         * Maximum number of raw characters per visual row in a text cell, counted before HTML
         * escaping. Longer text wraps with a br.
         */
        private static final int MAX_LINE_LENGTH    = 70;

        public HTMLReportGenerator(TextFile textFile1, TextFile textFile2)
        {
            super(textFile1, textFile2);

        }

        public void prepareHTMLReport(List diffReport, String outputFile, String title)
                throws IOException
        {
            // Builds the whole document in memory and writes it in a single call.
            IOUtil.write(outputFile, prepareHTMLReportAsText(diffReport, title));
        }

        public String prepareHTMLReportAsText(List diffReport, String title)
        {
            // Fills tableBuffer through the hooks before the document shell is assembled around
            // it.
            super.prepareReport(diffReport);

            output.append("<html>");
            output.append("<head>");
            // A null title leaves out both the title element and the h1 heading.
            if (title != null)
            {
                output.append("<title>");
                output.append(title);
                output.append("</title>");
            }

            output.append("<style>");
            output.append(style);
            output.append("</style>");
            output.append("</head>");

            output.append("<body>\n");

            if (title != null)
            {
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
         * Per-side fragments of the current row. sourceLineLength and destLineLength hold how many
         * raw characters the current visual row of each cell already has, so wrapping continues
         * correctly across fragments.
         */
        StringBuffer destLineBuffer     = new StringBuffer();
        StringBuffer sourceLineBuffer   = new StringBuffer();
        int sourceLineLength;
        int destLineLength;

        @Override
        protected void startLine()
        {
            sourceLineBuffer = new StringBuffer();
            destLineBuffer = new StringBuffer();
        }

        @Override
        protected void finishLine(int sourceLine, int destLine)
        {
            StringBuffer buffer = tableBuffer;
            buffer.append("<tr>");

            // line number
            insertLineColumn(sourceLine, Differences.Modified, buffer);

            buffer.append("<td class='textcolumnstyle'>\n");
            buffer.append(sourceLineBuffer);
            buffer.append("</td>\n");

            // line number
            insertLineColumn(destLine, Differences.Modified, buffer);

            buffer.append("<td class='textcolumnstyle'>\n");
            buffer.append(destLineBuffer);
            buffer.append("</td>\n");

            buffer.append("</tr>");

            sourceLineBuffer.setLength(0);
            destLineBuffer.setLength(0);

            resetLine(true);
            resetLine(false);
        }

        @Override
        protected void outputLine(boolean source, int index, int changeType)
        {
            StringBuffer buffer = tableBuffer;

            if (source)
                buffer.append("<tr>");

            // line number
            insertLineColumn(index, changeType, buffer);

            buffer.append("<td>\n");

            if (index != -1)
            {
                TextLine line = getLine(source, index);
                String lineStr = line.getLine();

                appendText(lineStr, changeType, source);

                if (source)
                {
                    buffer.append(sourceLineBuffer);
                    sourceLineBuffer.setLength(0);
                }
                else
                {
                    buffer.append(destLineBuffer);
                    destLineBuffer.setLength(0);
                }
            }
            // The row length for this side restarts at zero before the next cell.
            resetLine(source);
            buffer.append("</td>\n");

            if (!source)
                buffer.append("</tr>\n");
        }

        private void resetLine(boolean source)
        {
            if (source)
                sourceLineLength = 0;
            else
                destLineLength = 0;

        }

        /**
         * Escaping runs first so the &nbsp; entities added afterwards are not escaped again. Each
         * tab becomes four non-breaking spaces so indentation survives in HTML.
         */
        private String toHTMLText(String lineStr)
        {
            String s = XMLWriterUtil.toValueString(lineStr);

            s = StringUtils.replace(s, " ", "&nbsp;");
            s = StringUtils.replace(s, "\t", "&nbsp;&nbsp;&nbsp;&nbsp;");

            return s;
        }

        /**
         * Line numbers are shown one-based, so index 0 prints 1, and index -1 prints an empty
         * cell. Any change type other than NoChange adds the linechange class.
         */
        private void insertLineColumn(int index, int changeType, StringBuffer buffer)
        {
            if (changeType == Differences.NoChange)
                buffer.append("<td class='linenumberstyle'>");
            else
                buffer.append("<td class='linenumberstyle linechange'>");

            if (index != -1)
                buffer.append(index + 1); // numbers start with 1

            buffer.append("</td>");
        }

        @Override
        protected void outputChars(boolean source, String text, int index, int length, int changeType)
        {
            // The span must lie inside text, so index plus length may not exceed its length.
            String subText = text.substring(index, index + length);
            appendText(subText, changeType, source);
        }

        private void appendLineText(String subText, int changeType, boolean source)
        {
            appendText(subText, changeType, source);
        }

        /**
         * Appends subText to one side's buffer, splitting it at the 70-character row limit.
         * Example: with 65 characters already on the row and a 12-character fragment, remain is 5.
         * The first 5 characters are written, then a wrap marker and a br. The other 7 characters
         * start a new row whose length becomes 7. A fragment longer than 70 goes through the loop
         * several times.
         */
        private void appendText(String subText, int changeType, boolean source)
        {
            StringBuffer buffer;
            int length;
            if (source)
            {
                buffer = sourceLineBuffer;
                length = sourceLineLength;
            }
            else
            {
                buffer = destLineBuffer;
                length = destLineLength;
            }

            // wrap text that would exceed the maximum line length
            while ((length + subText.length()) > MAX_LINE_LENGTH)
            {
                int remain = MAX_LINE_LENGTH - length;
                String front = subText.substring(0, remain);
                appendText(front, changeType, buffer, source);
                buffer.append("<!-- line wrap -->");

                buffer.append("<br>");

                subText = subText.substring(remain);

                length = 0;
            }

            if (subText.length() > 0)
            {
                appendText(subText, changeType, buffer, source);
                length += subText.length();
            }

            // Stores the row length back, so the next fragment on this side wraps at the right
            // column.
            if (source)
                sourceLineLength = length;
            else
                destLineLength = length;
        }

        /**
         * Wraps one fragment in an element chosen by change type: unchanged text in a nochange
         * span, deleted text in del, added text in ins. A Modified fragment is shown as deleted on
         * the source side and as added on the destination side. Each fragment ends with a newline.
         */
        private void appendText(String subText, int changeType, StringBuffer buffer, boolean source)
        {
            switch (changeType)
            {
                case Differences.NoChange:
                    buffer.append("<span class='nochange'>");
                    buffer.append(toHTMLText(subText));
                    buffer.append("</span>");
                    break;

                case Differences.Modified:
                    if (source)
                    {
                        buffer.append("<del class='deleted'>");
                        buffer.append(toHTMLText(subText));
                        buffer.append("</del>");
                    }
                    else
                    {
                        buffer.append("<ins class='added'>");
                        buffer.append(toHTMLText(subText));
                        buffer.append("</ins>");
                    }
                    break;

                case Differences.Deleted:
                    buffer.append("<del class='deleted'>");
                    buffer.append(toHTMLText(subText));
                    buffer.append("</del>");
                    break;

                case Differences.Added:
                    buffer.append("<ins class='added'>");
                    buffer.append(toHTMLText(subText));
                    buffer.append("</ins>");
                    break;
            }

            buffer.append("\n");
        }

    }

    /**
     * Diffs the contents of two lines by plain equals on their elements, using a fresh engine for
     * each pair. The result's indices are element positions within each line, which are character
     * offsets when useWords is false.
     */
    static List detailedLineReport(TextLine line1, TextLine line2)
    {
        DiffEngine diffEngine = new DiffEngine();

        // by word or character difference in line
        IDiffList source;
        IDiffList destination;
        if (useWords)
        {
            source = line1.getWordData();
            destination = line2.getWordData();
        }
        else
        {
            source = new CharData(line1.getLine());
            destination = new CharData(line2.getLine());

        }

        diffEngine.processDiff(source, destination, new EqualsElementComparator());
        List report = diffEngine.DiffReport();

        return report;
    }

    /**
     * Diffs two files without masking and writes the HTML report to outputFile.
     */
    public static void diffFiles(String file1, String file2, String outputFile)
            throws IOException
    {
        diffFiles(file1, file2, null, outputFile);
    }

    public static void diffFiles(String file1, String file2, DiffOptions diffOptions, String outputFile)
            throws IOException
    {
        TextFile textFile1 = new TextFile(file1);
        TextFile textFile2 = new TextFile(file2);

        // The report is rendered against these same unmasked TextFiles, which the remapping inside
        // diffFiles makes valid.
        List list = diffFiles(textFile1, textFile2, diffOptions);

        HTMLReportGenerator htmlReportGenerator = new HTMLReportGenerator(textFile1, textFile2);

        // A null output path writes next to the first file; for example, a.txt gives
        // a.txt-Diff.html.
        if (outputFile == null)
            outputFile = file1 + "-Diff.html";

        String title = computeTitle(file1, file2);
        htmlReportGenerator.prepareHTMLReport(list, outputFile, title);
    }

    /**
     * Builds a title from the last path components; for example, dir/a.txt and b.txt give "a.txt
     * vs b.txt". If either path is null, file1 itself is returned, and if that is null the report
     * has no title.
     */
    private static String computeTitle(String file1, String file2)
    {
        if (file1 != null && file2 != null)
            return new File(file1).getName() + " vs " + new File(file2).getName();
        else
            return file1;
    }

    /**
     * Always returns an HTML page, even when the strings are equal. It never masks, and the page
     * has no title.
     */
    public static String diffStringReport(String str1, String str2)
    {
        TextFile textFile1 = new TextFile(str1, true);
        TextFile textFile2 = new TextFile(str2, true);

        List diffReport = diffFiles(textFile1, textFile2);

        return prepareHTMLReport(textFile1, textFile2, diffReport, null);
    }

    public static boolean equalsFiles(String file1, String file2, DiffOptions diffOptions)
            throws IOException
    {
        // The encoding is detected from file1 alone and applied to both files. diffOptions must
        // not be null.
        String encoding = detectEncoding(file1, diffOptions.getDefaultEncoding(), diffOptions.getAutoDetectEncoding());
        return equalsFiles(file1, file2, diffOptions, encoding, encoding);
    }

    /**
     * Masks both files whether or not the options have a setting. Returns true only when every
     * span is NoChange.
     */
    public static boolean equalsFiles(String file1, String file2, DiffOptions diffOptions, String encoding1, String encoding2)
            throws IOException
    {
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

    /**
     * Thin wrapper over EncodingDetector.detectEncoding.
     */
    public static String detectEncoding(String file1, String defaultEncoding, Boolean autoDetectEncoding)
    {
        return EncodingDetector.detectEncoding(file1, defaultEncoding, autoDetectEncoding);
    }

    /**
     * Returns HTML only when at least one span differs, and null otherwise. The report is rendered
     * against new TextFiles of the unmasked strings, into which applyMask has remapped the
     * indices.
     */
    public static String diffString(String str1, String str2, DiffOptions diffOptions)
    {
        List diffReport = diffFiles(new TextFile(str1, true), new TextFile(str2, true), diffOptions);
        int diffCount = getDiffCount(diffReport);
        if (diffCount > 0)
        {
            TextFile textFile1 = new TextFile(str1, true);
            TextFile textFile2 = new TextFile(str2, true);

            return prepareHTMLReport(textFile1, textFile2, diffReport, null);
        }
        else
        {
            return null;
        }
    }

    /**
     * Unmasked variant: returns null when the strings match line for line, whitespace included,
     * and otherwise an untitled HTML report.
     */
    public static String diffString(String str1, String str2)
    {
        TextFile textFile1 = new TextFile(str1, true);
        TextFile textFile2 = new TextFile(str2, true);

        List diffReport = diffFiles(textFile1, textFile2);
        int diffCount = getDiffCount(diffReport);
        if (diffCount > 0)
        {
            return prepareHTMLReport(textFile1, textFile2, diffReport, null);
        }
        else
        {
            return null;
        }
    }

    /**
     * @param diffReport
     * @return int[]: {deleted, added, modified}
     */
    public static int[] getDiffChangesCount(List diffReport)
    {
        // Counts spans, not lines, so a Deleted span covering three lines adds 1. NoChange spans
        // are ignored.
        int modifiedCount = 0, deletedCount = 0, addedCount = 0;

        for (Object aDiffReport : diffReport)
        {
            DiffResultSpan span = (DiffResultSpan) aDiffReport;
            int status = span.getStatus();
            switch (status)
            {
                case Differences.Deleted:
                    deletedCount++;
                    break;
                case Differences.Added:
                    addedCount++;
                    break;
                case Differences.Modified:
                    modifiedCount++;
                    break;
            }
        }
        return new int[]
        { deletedCount, addedCount, modifiedCount };
    }

    /**
     * Counts the spans whose status is not NoChange, so 0 means the texts match. Like
     * getDiffChangesCount it counts spans, so three consecutive deleted lines in one span count
     * once.
     */
    public static int getDiffCount(List diffReport)
    {
        int count = 0;
        for (Object aDiffReport : diffReport)
        {
            DiffResultSpan span = (DiffResultSpan) aDiffReport;
            if (span.getStatus() != Differences.NoChange)
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Titles the page from the TextFiles' file names; computeTitle handles null names.
     */
    public static String prepareHTMLReport(TextFile textFile1, TextFile textFile2, List diffReport)
    {
        String title = computeTitle(textFile1.getFileName(), textFile2.getFileName());

        return prepareHTMLReport(textFile1, textFile2, diffReport, title);
    }

    public static String prepareHTMLReport(TextFile textFile1, TextFile textFile2, List diffReport, String title)
    {
        HTMLReportGenerator htmlReportGenerator = new HTMLReportGenerator(textFile1, textFile2);

        return htmlReportGenerator.prepareHTMLReportAsText(diffReport, title);
    }

    /**
     * Command-line entry. With fewer than two arguments it prints usage and exits with -1.
     * Otherwise it diffs the two files with a fixed mask expression and writes diff.html beside
     * the first file, but only if the files differ.
     */
    public static void main(String[] args)
            throws IOException
    {
        if (args.length < 2)
        {
            System.out.println("Syntax: diff file1 file2");
            System.exit(-1);
        }

        DiffOptions diffOptions = new DiffOptions();
        diffOptions.setIgnoreWhiteSpace(null);
        diffOptions.setIgnoreCharacterCase(false);
        diffOptions.addMaskExpression("ABCDEF", false);

        String s = diffString(IOUtil.readFileAsString(args[0]), IOUtil.readFileAsString(args[1]), diffOptions);

        if (s != null)
        {
            String reportFile = new File(new File(args[0]).getParentFile(), "diff.html").getAbsolutePath();
            IOUtil.write(reportFile, s);
        }

    }

    /**
     * Variant that returns quietly when arguments are missing and writes the report to the first
     * file's name plus -Diff.html.
     */
    public static void main2(String[] args)
            throws IOException
    {
        if (args.length < 2)
        {
            System.out.println("Syntax: diff file1 file2");
            return;
        }

        diffFiles(args[0], args[1], null);

    }

}
