/*
 * Builds a data-entry HTML page for one internal message loaded from a cartridge and writes it to
 * a file named after the message in the working directory. main loads the message through
 * FormatLoader. generateHTML then writes the page frame and calls generateHTMLForm, which walks
 * the normalized format recursively and returns one table row per leaf field. Inputs inside
 * sections get names of the form section$INDX$row$field, while top-level fields keep their plain
 * names.
 */
package com.ixnodor.transform.design.utils;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.composer.FormatLoader;
import com.ixnodor.transform.design.ui.ConsoleCartridge;
import com.ixnodor.transform.util.IOUtil;

import java.io.FileWriter;
import java.io.PrintWriter;

public class HTMLGenerator extends ConsoleCartridge {

	public static final String HTML_SPACE_CHAR="&nbsp;";
	
	public static final String lineSeparator = IOUtil.LINE_SEPARATOR;
	
	/**
	 * Writes a complete page to sw: a POST form aimed at ProcessDataEntryForm.jsp holding the
	 * field table, a hidden InternalMessage input carrying the message name, and Submit/Reset
	 * buttons. It does not close sw.
	 */
	void generateHTML(NormalizedFormat tempFormat,String internalMessageName,PrintWriter sw)
	{
		String title = "Sender";
		String action = "ProcessDataEntryForm.jsp";
		sw.println("<html>");
		sw.println("<head>");
		sw.println("<meta name=\"GENERATOR\" content=\"Volante Technologies\">");
		sw.println("<LINK REL=\"STYLESHEET\" TYPE=\"text/css\" HREF=\"volante.css\">");
		sw.println("<title>" + title + "</title>");
		sw.println("</head>");
		sw.println("<body leftmargin=\"15\" topmargin=\"0\">");
		sw.println("<P CLASS=\"BannerBase\">" + internalMessageName +" - Data Entry" + "</P>" + lineSeparator);
		sw.println("<form name=\"dataEntryForm\" method=\"POST\" action=\"" + action + "\">");
		// Rows are built first with no parent name and row 0, so top-level fields keep plain
		// names; the table tags are wrapped around the rows afterwards.
		StringBuffer fields = generateHTMLForm(tempFormat, null, 0);
		fields.insert(0,"<table border=\"0\">").append(lineSeparator);
		// The hidden input sits inside the table, after the last row.
		fields.append("<input type=\"hidden\" name=\"InternalMessage\" value=\"").append(internalMessageName).append("\">");
		fields.append("</table>").append(lineSeparator);
		sw.println(fields);
		sw.println("<p align=\"center\">");
		sw.println("<input type=\"submit\" value=\"Submit\" name=\"SubmitButton\">&nbsp;&nbsp;&nbsp;");
		sw.println("<input type=\"reset\" value=\"Reset\" name=\"ResetButton\"></p>");
		sw.println("</form>");
		sw.println("</body>");
		sw.println("</html>");	
	}
	/**
	 * Longest length that is shown as a single-line text box; longer fields become textareas with
	 * this many columns.
	 */
	int MAXLEN=50;
    /**
     * Returns table rows for every field in tempFormat and recurses into sections. strParName and
     * rowNum describe the enclosing section, and rowNum 0 means top level.
     */
    StringBuffer generateHTMLForm(NormalizedFormat tempFormat, String strParName, int rowNum) 
    {
		StringBuffer fields = new StringBuffer();
		for (int i=0; i<tempFormat.getFieldCount(); i++) 
		{
			DataField dataField =tempFormat.getField(i);
			if (dataField instanceof DataFieldSection) 
			{
				DataFieldSection section = (DataFieldSection)dataField;
				NormalizedFormat tempSection = (NormalizedFormat)section.getSectionFormat();
				// Even a non-repeating section recurses with rowNum 1, so its fields are named
				// Section$INDX$0$Field. A nested section restarts with its own name and row count
				// and does not carry the outer index.
				String strRepeatingFieldName=tempSection.getName();
				// fields in a repeating section are emitted twice for web data entry
		        int irepeat=(section.isRepeating()? 2: 1);
		        StringBuffer sb = new StringBuffer();
		        for(int k=1;k<=irepeat;k++)
		        	sb.append(generateHTMLForm(tempSection,strRepeatingFieldName,k).toString());
		        fields.append(sb.toString());
			} 
			else {
				String strHeader = dataField.getName();
				String strDataName = strHeader;
				String name = strHeader;
				// Example: field Qty in repeating section Items, second copy (rowNum 2), gets the
				// label Qty2 and the input name Items$INDX$1$Qty, because the index in the name is
				// zero-based.
				if (rowNum > 0) {
					strDataName = strDataName + rowNum;
					name = strParName + "$INDX$" + (rowNum - 1) + "$" + name;
				}
				int len = dataField.getMaximumLength();
				// A zero maximum length is treated as 12 characters.
				if (len == 0) {
					len = 12;
				}
				int numRows = 0;
				// if the length is greater than MAXLEN then it is shown in a
				// textarea with enough rows of MAXLEN columns.
				if (len > MAXLEN) {
					// Rounds up: length 120 gives (120 + 49) / 50 = 3 rows of 50 columns.
					numRows = (len + MAXLEN - 1) / MAXLEN;
					len = MAXLEN;
				}
				// Widths under 5 are raised to 5, so a length of 3 shows as size 5.
				int size = Math.max(Math.min(len, 60), 5);
				StringBuffer sb = new StringBuffer();
				sb.append("<tr>");
				sb.append("<td align=\"right\">");
				sb.append(strDataName);
				// Required fields get a red asterisk after the label.
				if(!dataField.isOptional()){
					sb.append("<font color=\"red\">&nbsp;*</font>");
				}
				sb.append("&nbsp;:").append("&nbsp;");				
				sb.append("</td>");
				sb.append("<td>");
				if (numRows==0)
				{
					sb.append("<input type=\"text\"");
					sb.append(" size=\"").append(size).append("\"");
				}
				else
				{
					sb.append("<textarea rows=\"").append(numRows).append("\" cols=\"").append(size).append("\"");
				}
				sb.append(" ").append("name=\"");
				sb.append(name).append("\"").append(" >");
				// Only the textarea needs a closing tag; the text input stays a single open tag.
				if (numRows!=0)
				{
					sb.append("</textarea>");
				}
				sb.append("</td>");
				sb.append("</tr>");
				fields.append(sb.toString());
				fields.append(lineSeparator);				
			}
		}
		return fields;
    }

	static void showOptions() {
		System.out.println("Syntax :");
		System.out.println("  htmlgen cartridge!internalmessage");
		System.out.println("Examples :");
		System.out.println(" htmlgen My304.car!MyNo");
	}

	/**
	 * The main method.
	 * @param args the system arguments.
	 */
	public int main(String args[]) throws Exception {
		if (args.length == 0) {
			showOptions();
			return -1;
		}
		// Sets up config and logging before any cartridge is loaded.
		TestBench.initTestBench();
		String strInternalMessageName= args[0];
		FormatLoader loader = new FormatLoader(getComposer());
		// args[0] has the form cartridge!message, as in the usage text.
		InternalMessage intMsg =loader.loadInternalMessage(strInternalMessageName);
		MessageNormalizedFormat tempFormat = intMsg.getNormalizedFormat();
		String strFileName = intMsg.getName()+".html";
		// The file name is relative, so the page lands in the current working directory and
		// replaces any file of that name.
		PrintWriter sw = new PrintWriter(new FileWriter(strFileName));
		generateHTML(tempFormat, intMsg.getName(),sw);
		sw.close();
		System.out.println(strFileName+" generated in current directory");
		return 0;
	}

}
