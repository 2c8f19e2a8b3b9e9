/*
 * Finds text across the text components inside a panel. find collects those components
 * depth-first, reads the search text and criteria from FindProperties, and starts at the enclosing
 * frame's focus owner. searchComponents scans forward from that component's caret to the last
 * component, then wraps around from the first component back to the caret, selecting and focusing
 * the first hit. Matching is a literal substring search or a whole-text equality test, optionally
 * ignoring case.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.swing.JTextLabel;
import com.ixnodor.transform.swing.text.JEditTextArea;
import com.ixnodor.transform.swing.text.TextEditComponent;
import com.ixnodor.transform.swing.text.TextEditComponentWrapper;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class SearchHelper
{
  protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");

  /**
   * Searches the text components contained in the given panel,
   * starting at the focused component's caret.
   * @return true if found, false if not found
   */
  public static boolean find(JPanel searchPanel, FindProperties propertiesMap) {
    Component focusComponent = null;
    // The Frame class is looked up by name once and cached in the static field; a
    // ClassNotFoundException is rethrown as NoClassDefFoundError.
    if (frameClass == null) {
        try {
            frameClass = Class.forName("java.awt.Frame");
        } catch (java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }
    // When the panel has no Frame ancestor, focusComponent stays null and the search begins at the
    // first component.
    Frame f = (Frame)SwingUtilities.getAncestorOfClass(frameClass, searchPanel);
    if (f != null)
      focusComponent = f.getFocusOwner();

    boolean matchCase = false, matchWord = false;

    List componentList = new Vector();
    populateComponentVector(searchPanel, componentList);
    String searchText = propertiesMap.getProperty("Search.Text");
    // Match case defaults to true and match word to false when absent.
    matchCase = FindProperties.toBooleanValue(propertiesMap.get("Search.Criteria.MatchCase"), true);
    matchWord = FindProperties.toBooleanValue(propertiesMap.get("Search.Criteria.MatchWord"), false);

    return searchComponents(componentList, focusComponent, searchText, matchCase, matchWord);
  }


  private static UIStateManager getUIStateManager() {
    return UIStateManager.getUIStateManager();
  }

  private static boolean searchComponents(List componentList,
        Component focusComponent, String searchText, boolean matchCase,
        boolean exact)
  {
    // The start is the focus owner's position in the list, or 0 when there is no focus owner or it
    // is not one of the collected components.
    int startIndex = 0;
    if (focusComponent != null)
    {
      startIndex = componentList.indexOf(focusComponent);
      if (startIndex == -1)
        startIndex = 0;
    }


    // First pass: from the caret of the start component to the end of its document, then every
    // later component in full; for example, with focus on index 1 and the caret at 10, it searches
    // component 1 from 10 to its end, then component 2.
    for (int i=startIndex; i<componentList.size(); i++) {
      TextEditComponent textComponent = getTextEditComponent(componentList.get(i));
      int start = 0;
      int end = textComponent.getDocument().getLength();

      if (i == startIndex) {
        start = textComponent.getCaretPosition();
      }

      try {
        if (searchComponent(textComponent, searchText, start, end, matchCase, exact))
        {
          return true;
        }
      } catch (BadLocationException e) {
        // A bad offset in one component is logged at debug level and the search moves on to the
        // next component.
        log.debug("BadLocationException", e);
      }
    }

    // Wrap around: search from the first component up to the caret.
    for (int i=0; i<=startIndex && i<componentList.size(); i++) {
      TextEditComponent textComponent = getTextEditComponent(componentList.get(i));
      int start = 0;
      int end = textComponent.getDocument().getLength();

      if (i == startIndex) {
        // On the start component the wrap pass stops at the caret; continuing the example, it
        // searches component 0 in full, then component 1 from 0 to 10.
        end = textComponent.getCaretPosition();
      }

      try {
        if (searchComponent(textComponent, searchText, start, end, matchCase, exact))
        {
          return true;
        }
      } catch (BadLocationException e) {
        log.debug("BadLocationException", e);
      }
    }

    // Reached when neither pass finds a match, which includes an empty component list.
    return false;
  }

  private static boolean searchComponent(TextEditComponent textComponent,
          String regex, int start, int end, boolean matchCase, boolean matchWord)
          throws BadLocationException
  {

    // The slice covers start to end, so a match index is relative to the slice and start is added
    // back; for example, start 10, slice index 4 and a 3-character search text select 14 to 17.
    String findIn = textComponent.getText(start, end-start);
    int index = getMatch(findIn, regex, matchCase, matchWord);
    if (index != -1)
    {
      // Focus moves to the component that holds the match before the match is selected.
      textComponent.requestFocus();
      textComponent.select(start + index, start + index + regex.length());
      return true;
    }
    return false;
  }

  /**
   * The comparison is case insensitive if matchCase is false.
   * If matchWord is true the whole text must equal the searched string.
   * @param findIn text to search in
   * @param regex string to find
   * @param matchCase
   * @param matchWord
   * @returns the index where regex is found in findIn, otherwise -1
   */
  private static int getMatch(String findIn,
        String regex, boolean matchCase, boolean matchWord)
  {
    if (!matchCase) {
        regex = regex.toLowerCase();
        findIn = findIn.toLowerCase();
    }
    // Example: searching "ab" in the slice "ab" gives 0, while in the slice "abc" it gives -1.
    if (matchWord) {
        if (findIn.equals(regex)) {
            return 0;
        } else {
            return -1;
        }
    }

    // Returns the first occurrence; the search text is matched literally and is not treated as a
    // regular expression.
    return findIn.indexOf(regex);
  }

  /**
   * A TextEditComponent is returned as is, a JTextComponent is wrapped in an adapter, and anything
   * else gives null.
   */
  public static TextEditComponent getTextEditComponent(Object obj) {
    if (obj instanceof TextEditComponent)
      return (TextEditComponent)obj;
    if (obj instanceof JTextComponent) {
      return new TextEditComponentWrapper((JTextComponent)obj);
    }
    return null;
  }

  /**
   * The walk is depth-first in child order, and that order is the search order. JTextComponents
   * other than JTextLabel, and JEditTextAreas, are collected without descending into them, while
   * other containers are searched recursively.
   */
  private static void populateComponentVector(Container searchComp, List componentVector)
  {
    int componentCount = searchComp.getComponentCount();
    for (int i=0; i<componentCount; i++)
    {
      Component comp = searchComp.getComponent(i);
      if (comp instanceof JTextComponent)
      {
        if (!(comp instanceof JTextLabel))
        {
          componentVector.add(comp);
        }
      }
      else
      if (comp instanceof JEditTextArea) {
        componentVector.add(comp);
      } else
      {
        if (comp instanceof Container)
        {
          populateComponentVector((Container)comp, componentVector);
        }
      }
    }
  }

/**
 * Holds the cached Frame class, filled on the first call to find.
 */
static Class frameClass;

}
