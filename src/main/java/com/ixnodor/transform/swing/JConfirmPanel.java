package com.ixnodor.transform.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Dialog panel that shows a message with an icon matching the message type
 * and asks the user to confirm it.
 */
public class JConfirmPanel extends DialogPanel {
    public static final int MIN_CHAR_WIDTH = 40;
    public static final int MAX_CHAR_WIDTH = 65;

  private String message = "";
  /**
   * Picks the icon shown beside the message through DetailMessagePane.getImage.
   */
  private int type = 0;
  private JHTMLTextLabel messageLabel = new JHTMLTextLabel();

  public JConfirmPanel(String message, int type) {
    this.message = message;
    this.type = type;
    initUI();
  }

  private void initUI() {
    setLayout(new BorderLayout(0, 5));
    setBorder(new EmptyBorder(12, 8, 12, 8));
    JPanel messagePanel = prepareMessagePanel();
    add(messagePanel, BorderLayout.CENTER);
  }

  private JPanel prepareMessagePanel() {
    // Text not starting with "<html>" gets a non-HTML content type before it is set.
    if (!message.startsWith("<html>")) {
      messageLabel.setContentType("text/text");
    }
    messageLabel.setText(message);

    //calculate preferred size
    messageLabel.setSize(500, 400);
    Dimension d = messageLabel.getPreferredSize();
    messageLabel.setSize(100, 400);
    messageLabel.getPreferredSize();

    // Puts the caret at the start so the scroll pane opens at the top.
    messageLabel.select(0, 0);
    final JPanel messagePanel = new JPanel(new BorderLayout(10, 15));
    final JLabel label = new JLabel(DetailMessagePane.getImage(type));
    messagePanel.add(label, BorderLayout.WEST);
    final JScrollPane scrollPane = new JScrollPane(messageLabel);
    scrollPane.getViewport().setBackground(getBackground());
    scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
    messagePanel.add(scrollPane, BorderLayout.CENTER);



    //if width and height are < max, then this pre-calculation helps to
    //reduce scroll bar amount. The constants 75 and 20 add room around the text
    messagePanel.setPreferredSize(new Dimension(Math.min(600, (int) d.getWidth() + 75), Math.min(500, (int) d.getHeight() + 20)));
    return messagePanel;
  }

  public static boolean showConfirmDialog(JComponent component, String message
                      , String titlePattern, int type){

      JConfirmPanel panel = new JConfirmPanel(message, type);
      return panel.showDialog(component, titlePattern);

  }

    /**
     * Nothing to store or validate, so confirmation always succeeds.
     */
    public boolean save() {
        return true;
    }

    public boolean checkValid() throws IllegalStateException {
        return true;
    }

}
