/*
 * Builds a status bar from an array of JStatusBarData entries. initStatus stores the entries, then
 * create makes a label, progress bar or custom slot for each one and writes the new component back
 * into its entry. The first label becomes the main label in the west region, and the first
 * progress bar becomes the main progress bar. The no-name methods act on these two, while the
 * name-taking methods scan the entries for the first matching name. Progress bars start hidden,
 * appear when startProgress sets their range, and are reset and hidden by removeProgress.
 */
package com.ixnodor.transform.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 *  Displays texts and progress.
 */
public class JStatusBar extends JPanel
{
  /**
   * Entries in caller order; lookups scan this list front to back, so a duplicated name always
   * resolves to its first entry.
   */
  private Vector entries = new Vector();

  /**
   * Null until create meets the first label or progress entry; the main-item methods do nothing
   * while these are null.
   */
  private HyperLinkLabel mainLabel = null;
  private JProgressBar mainProgress = null;
  Color lineColor = Color.darkGray;

  public JStatusBar()
  {
  }

  public JStatusBar(JStatusBarData[] data)
  {
    initStatus(data);
  }

  public void initStatus(JStatusBarData[] data)
  {
    init(data);
    create();
  }

  public void setStatusText(String txt)
  {
    if (mainLabel != null) {
      mainLabel.setText(txt);
    }
  }

  public void setStatusHyperLink(boolean flag, ActionListener syncListener) {
    if (mainLabel != null) {
      mainLabel.setHyperLink(flag);
      mainLabel.removeAllListeners();
      if (flag) {
        mainLabel.addActionListener(syncListener);
      }
    }
  }

  public void setVisible(String name, boolean visible) {
    JStatusBarData data = findStatusItem(name);
    if (data != null) {
      data.component.setVisible(visible);
    }
  }

  public void setStatusText(String name, String text)
  {
    Iterator i = entries.iterator();
    while (i.hasNext()) {
      JStatusBarData data = (JStatusBarData) i.next();
      if (data.name.equals(name)) {
        // A matching CUSTOM entry is passed over without a break, so the search continues to later
        // entries with the same name.
        if (data.type == JStatusBarData.LABEL_TYPE) {
          JLabel lb = (JLabel) data.component;
          lb.setText(text);
          break;
        }
        else if (data.type == JStatusBarData.PROGRESS_TYPE) {
          JProgressBar pb = (JProgressBar) data.component;
          pb.setString(text);
          break;
        }
      }
    }
  }

  public void setStatusIcon(Icon icon)
  {
    if (mainLabel != null) {
      mainLabel.setIcon(icon);
    }
  }

  public JComponent getStatusItem(String name)
  {
    JStatusBarData item = findStatusItem(name);
    if (item != null) {
      return item.component;
    }
    return null;
  }

  private JStatusBarData findStatusItem(String name)
  {
    Iterator i = entries.iterator();
    while (i.hasNext()) {
      JStatusBarData data = (JStatusBarData) i.next();
      if (data.name.equals(name)) {
        return data;
      }
    }
    return null;
  }

  public void setStatusIcon(String name, Icon icon)
  {
    Iterator i = entries.iterator();
    while (i.hasNext()) {
      JStatusBarData data = (JStatusBarData) i.next();
      if (data.name.equals(name) &&
          data.type == JStatusBarData.LABEL_TYPE) {
        JLabel lb = (JLabel) data.component;
        lb.setIcon(icon);
        break;
      }
    }
  }

  public void startProgress(int min, int max)
  {
    initProgress(mainProgress, min, max);
  }

  /**
   * Assumes the named entry holds a JProgressBar; a label or custom entry with that name throws
   * ClassCastException, as in the named increment and remove methods.
   */
  public void startProgress(String name, int min, int max)
  {
    Iterator i = entries.iterator();
    while (i.hasNext()) {
      JStatusBarData data = (JStatusBarData) i.next();
      if (data.name.equals(name)) {
        JProgressBar pb = (JProgressBar) data.component;
        initProgress(pb, min, max);
        break;
      }
    }
  }

  public void incrementProgress(int value)
  {
    if (mainProgress != null) {
      // The value is added to the current one, and the bar's model clamps the result to its range,
      // so overshooting stops at the maximum.
      mainProgress.setValue(mainProgress.getValue() + value);
    }
  }

  public void incrementProgress(String name, int value)
  {
    Iterator i = entries.iterator();
    while (i.hasNext()) {
      JStatusBarData data = (JStatusBarData) i.next();
      if (data.name.equals(name)) {
        JProgressBar pb = (JProgressBar) data.component;
        pb.setValue(pb.getValue() + value);
        break;
      }
    }

  }

  public void removeProgress()
  {
    hideProgress(mainProgress);
  }

  public void removeProgress(String name)
  {
    Iterator i = entries.iterator();
    while (i.hasNext()) {
      JStatusBarData data = (JStatusBarData) i.next();
      if (data.name.equals(name)) {
        JProgressBar pb = (JProgressBar) data.component;
        hideProgress(pb);
        break;
      }
    }
  }

  private void init(JStatusBarData[] data)
  {
    // A null array throws NullPointerException here; entries are kept as given, including their
    // component fields.
    for (int i = 0; i < data.length; i++) {
      entries.add(data[i]);
    }
    // Only a top line is drawn, separating the bar from the content above it.
    setBorder(new SimpleLineBorder(SimpleLineBorder.TOP, SwingUtils.getBorderLineColor()));
    
    setLayout(new BorderLayout(2,1));
  }

  public Insets getInsets() {
    // Fixed insets replace those the border would report: 8 px left, 5 px right, none above or
    // below.
    return new Insets(0, 8, 0, 5);
  }

  private void create()
  {
    JPanel labelsPanel = new JPanel();
    JPanel progressPanel = new JPanel();
    labelsPanel.setBackground(this.getBackground());
    progressPanel.setBackground(this.getBackground());
    labelsPanel.setOpaque(false);
    progressPanel.setOpaque(false);

    labelsPanel.setLayout(new BoxLayout(labelsPanel, BoxLayout.X_AXIS));
    progressPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

    // The first label is not added to labelsPanel because createLabel already placed it in the
    // west region; each later label or custom component gets a separator line in front of it.
    boolean FIRST_LABEl = true;
    boolean FIRST_PROGRESS = true;

    Iterator i = entries.iterator();
    while (i.hasNext()) {
      JStatusBarData data = (JStatusBarData) i.next();
      if (data.type == JStatusBarData.LABEL_TYPE) {
        JLabel lb = createLabel(FIRST_LABEl, data);
        if (!FIRST_LABEl) {
          addComponent(labelsPanel, lb);
        }
        else {
          FIRST_LABEl = false;
        }
      }
      else if (data.type == JStatusBarData.PROGRESS_TYPE) {
        JProgressBar pb = createProgress(FIRST_PROGRESS, data);
        progressPanel.add(pb);
        FIRST_PROGRESS = false;
      }
      else if (data.type == JStatusBarData.CUSTOM) {
        addComponent(labelsPanel, data.component);
      }
    }
    // Progress bars take the centre and are pushed to its right edge by the FlowLayout, next to
    // the labels panel in the east.
    add("Center", progressPanel);
    add("East", labelsPanel);
  }

  private void addComponent(JPanel labelsPanel, JComponent component) {
    SimpleLine lin = new SimpleLine(SwingUtils.getBorderLineColor(), 1);
    lin.setOpaque(false);
    // Padding of 3 px on each side around the separator's own border keeps it off the neighbouring
    // items.
    lin.setBorder(new CompoundBorder(new EmptyBorder(3,3,3,3), lin.getBorder()));
    labelsPanel.add(lin);
    labelsPanel.add(component);
  }

  private JLabel createLabel(boolean order, JStatusBarData data)
  {
    HyperLinkLabel lb = new HyperLinkLabel("");
    lb.setFont(UIManager.getFont("StatusBar.font"));
    lb.setBackground(this.getBackground());
    lb.setForeground(this.getForeground());
    // Width counts characters: the label starts as that many spaces to reserve room, so width 20
    // gives 20 spaces.
    lb.setText(prepareString(data.width));
    if (order) {
      mainLabel = lb;
      mainLabel.setHyperLink(false);
      add("West", mainLabel);
    }
    else {
      lb.setHyperLink(false);
    }
    data.component = lb;
    return lb;
  }

  public void setFont(Font fnt) {
    super.setFont(fnt);
  }

  private JProgressBar createProgress(boolean order, JStatusBarData data)
  {
    // The default range is 1 to 100 until startProgress sets another; the bar is hidden until
    // then.
    JProgressBar pb = new JProgressBar(1, 100);
    pb.setVisible(false);
    pb.setString(prepareString(data.width));
    pb.setStringPainted(true);
    pb.setBorder( BorderFactory.createLoweredBevelBorder());
    data.component = pb;
    if (order) {
      mainProgress = pb;
    }
    return pb;
  }

  private String prepareString(int size)
  {
    char[] letters = new char[size];
    for (int i = 0; i < letters.length; i++) {
      letters[i] = ' ';
    }
    String text = new String(letters);
    return text;
  }

  private void initProgress(JProgressBar pb, int min, int max)
  {
    if (pb != null) {
      pb.setMinimum(min);
      pb.setMaximum(max);
      pb.setVisible(true);
      Dimension size = pb.getSize();
      // Painting at once shows the bar before control returns to the event loop; before the first
      // layout its size may be zero, and nothing is drawn.
      pb.paintImmediately(0, 0, size.width, size.height);
    }
  }

  private void hideProgress(JProgressBar pb)
  {
    if (pb != null) {
      // Resetting the value means the next start counts from empty; with a minimum above 0, the
      // model clamps the value to that minimum.
      pb.setValue(0);
      pb.setVisible(false);
      updateUI();
    }
  }
}
