/*
 * Shows read-only messages and turns lines of the form "location:message" into navigation. Opening
 * a line passes the text before the first colon to the DesignerUIComponent; if that succeeds, the
 * line is selected and the rest of the text is shown in the status bar. A double-click opens the
 * clicked line, a popup offers Clear and Copy, and goToNextMessage and goToPreviousMessage scan
 * for the next line that opens, wrapping around the text with a beep.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.MessageTextArea;
import com.ixnodor.transform.swing.SwingUtils;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.text.BadLocationException;

public class OutputTextArea extends MessageTextArea
{
    /**
     * May be null, in which case no line ever opens and no status text is set.
     */
    DesignerUIComponent component;
    public OutputTextArea(DesignerUIComponent component)
    {
        super.setEditable(false);
        this.component = component;
        attachMouseListener();
		setFlushImmediately(true);
    }

    JPopupMenu prepareContextMenu()
    {
        JPopupMenu menu = new JPopupMenu();

        menu.add( new ExtendedAction("Clear", null, (char) 0 ) {
			{
				setHelpId("Message Window");
			}
            public void actionPerformed(ActionEvent e)
            {
                setText("");
            }
        }.createMenuItem());

        menu.addSeparator();

        menu.add( new ExtendedAction("Copy", null, (char) 0 ) {
			{
				setHelpId("Message Window");
			}
            public void actionPerformed(ActionEvent e)
            {
                copy();
            }

        }.createMenuItem());
        return menu;
    }

    void attachMouseListener()
    {
        this.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e)
            {
                // Only double-clicks act, and the event is consumed only when the line actually
                // opened.
                if(e.getClickCount() == 2)
                {
                    int line = getCurrentLine();
                    if(line != -1 )
                    {
                        if(processLine(line))
                            e.consume();
                    }
                }
            }

            public void mouseReleased(MouseEvent e)
            {
                if (SwingUtils.isPopupTrigger(e))
                {
                    JPopupMenu menu = prepareContextMenu();
                    Point pt = e.getPoint();
                    menu.show((JComponent) e.getComponent(), pt.x, pt.y);
                }
            }
         });
    }

    /**
     * A line counts as a message only if it contains a colon and the component opens its location;
     * the line is selected before the open is tried.
     */
    boolean processLine(int line)
    {
        String lineText = getLineText(line);
        StringBuffer message = new StringBuffer();
        String location = getLocationAndMessage(lineText, message);
        if(location != null)
        {
            selectLine(line);
            if(openLocation(location))
            {
                String toDisp = message.toString();
                // Tabs become spaces before the message is shown as status text.
                toDisp = toDisp.replace('\t',' ');
                if(component != null)
                    component.setStatusText(toDisp);
                return true;
            }
        }
        return false;
    }

    boolean openLocation(String location)
    {
        if(component != null)
            return  component.openDesignElement(location);
        return false;
    }

    boolean isValidLine(int line)
    {
        if(line >= 0 && line < getLineCount())
            return true;
        return false;
    }
    boolean selectLine(int line)
    {
        if(isValidLine(line))
        {
            try
            {
                select(getLineStartOffset(line), getLineEndOffset(line));
                return true;
            }
            catch (BadLocationException e)
            {
                return false;
            }
        }
        return false;
    }

	public String getLineText(int line)
	{
		if(isValidLine(line))
        {
			try
			{
				int start = getLineStartOffset(line);
				int end   = getLineEndOffset(line);
				String txt = getText(start, end - start);
				return txt;
			}
			catch (BadLocationException e)			
			{
				return null;
			}
        }
		return null;
	}
    static boolean isFile(String name)
    {
        return new File(name).exists();
    }
    /**
     * Splits the trimmed line at its first colon: "Main.xsl:12 bad tag" gives the location
     * "Main.xsl" and appends "12 bad tag" to message. A line without a colon gives null and leaves
     * message untouched.
     */
    String getLocationAndMessage(String lineText, StringBuffer message)
    {
        if(lineText == null)
            return null;
        lineText = lineText.trim();
        int colonIndex = lineText.indexOf(':');
        if(colonIndex != -1)
        {
            String location = lineText.substring(0, colonIndex);
            message.append(lineText.substring(colonIndex + 1));
            return location;
        }
        else
            return null;
    }

    /**
     * Returns the line holding the offset one past the selection end, so after processLine has
     * selected a whole line, the search usually resumes below it; if that offset is out of range,
     * the current line plus one is used.
     */
    int getSelLine()
    {
        try
        {
            getSelectionStart();
            int end  = getSelectionEnd();
            int line = getLineOfOffset(end + 1);
            return line;
        }
        catch (BadLocationException e)
        {
           return getCurrentLine() + 1;
        }
    }
    /**
     * Searches from getSelLine to the end, then wraps to the top and searches up to that line; the
     * wrap beeps unless the search started on the last line.
     */
    public boolean goToNextMessage()
    {
        int count = getLineCount();
        int nextLine = getSelLine();
        for(int i=nextLine; i<count; i++)
        {
            if(processLine(i))
                return true;
        }
        for(int i=0; i<nextLine && i<count; i++)
        {
            if(processLine(i))
            {
                if(nextLine != getLineCount() -1)
                    Toolkit.getDefaultToolkit().beep();
                return true;
            }
        }
        return false;
    }

    /**
     * Searches upward from the line above the current one, then wraps to the bottom and searches
     * down to the current line, beeping whenever a message is found after wrapping.
     */
    public boolean goToPreviousMessage()
    {
        int count = getLineCount();
        int curLine = getCurrentLine();
        for(int i=(curLine - 1); i>=0 && i < count; i--)
        {
            if(processLine(i))
                return true;
        }
        for(int i=(count - 1); (i >= curLine) && (i < count) && (i >= 0); i--)
        {
            if(processLine(i))
            {
                Toolkit.getDefaultToolkit().beep();
                return true;
            }
        }
        return false;
    }
}
