/*
 * Shows a message dialog with a type icon, a wrapped message, a Close button and, when detail is
 * given, a Show Detail button that toggles a scrollable text pane holding the detail. The static
 * show methods build the pane inside SwingUtils.invokeAndWait. They wrap it in a dialog owned by
 * the caller's root window, bring an owning frame to front, centre the dialog on its owner and
 * make it visible. The private constructor runs initUI, which builds the message panel, then the
 * detail panel, then applies the initial detail visibility.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.swing.text.JTextAreaExt;
import com.ixnodor.transform.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class DetailMessagePane extends JPanel{

    /**
     * Values match the JOptionPane message type constants and select the icon in getImage.
     */
    public static final int ERROR_MESSAGE = 0;
    public static final int INFORMATION_MESSAGE = 1;
    public static final int WARNING_MESSAGE = 2;
    public static final int QUESTION_MESSAGE = 3;
    public static final int PLAIN_MESSAGE = -1;
    /**
     * Bounds for the message label's column count; see prepareMessagePanel.
     */
    public static final int MIN_CHAR_WIDTH=30;
    public static final int MAX_CHAR_WIDTH=65;

    private String message="";
    private String title="Message";
    private Object detail = null;
    private int type=0;

    private JButton detailButton=new JButton("Show Detail");
    private JTextLabel messageLabel=new JTextLabel();
    private JTextArea detailTextLabel = new JTextAreaExt();

    private boolean detailVisible=false;
    private JButton closeButton=new JButton("Close");
    boolean showDetails = false;
    private JPanel detailPanel;

    /**
     * All fields are set before initUI, which reads message, detail, type and showDetails while
     * building the panels.
     */
    private DetailMessagePane(String message, String title,Object detail, int type, boolean showDetails){

      this.showDetails = showDetails;
      this.message=message;
      this.title=title;
      this.detail=detail;
      this.type=type;
      initUI();
    }

    public void setMessage(String message){
        this.message=message;
    }

    public void setTitle(String title){
        this.title=title;
    }

    public void setDetail(Throwable detail) {
        this.detail = detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    private void initUI(){

      setLayout(new BorderLayout(0,5));
      setBorder(new EmptyBorder(12,8,12,8));

      JPanel messagePanel=prepareMessagePanel();
      prepareDetailPanel();

      add(messagePanel,BorderLayout.NORTH);
      add(detailPanel,BorderLayout.CENTER);

      showDetail(showDetails);


    }

    /**
     * The label width follows the longest message line, clamped to 30..65 columns: a longest line
     * of 80 characters gives 65, one of 12 gives 30.
     */
    private JPanel prepareMessagePanel(){

      int cols=getMaximumLineLength(message);
      cols=Math.max(MIN_CHAR_WIDTH,Math.min(cols,MAX_CHAR_WIDTH));

      messageLabel.setColumns(cols);
      messageLabel.setText(message);

      messageLabel.getPreferredSize();

      JPanel messagePanel=new JPanel(new BorderLayout(10,15));
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new EqualsLayout(SwingConstants.HORIZONTAL,4,10));
      buttonPanel.add(closeButton);
      buttonPanel.add(detailButton);

      // The detail button appears only when a detail object was supplied.
      detailButton.setVisible(detail!=null);

      closeButton.addActionListener(new ActionListenerProxy(this,"onClose"));

      messagePanel.add(new JLabel(getImage(type)),BorderLayout.WEST);
      messagePanel.add(messageLabel,BorderLayout.CENTER);
      messagePanel.add(buttonPanel,BorderLayout.SOUTH);

      return messagePanel;


    }

    /**
     * The detail area is read-only and its panel is fixed at 375 by 225 pixels; it starts hidden
     * and showDetail decides its visibility.
     */
    private void prepareDetailPanel(){
  	  detailTextLabel.setEditable(false);
      detailPanel=new JPanel(new BorderLayout(0,10));
      String detailText = getDetailText();
      if(detailText!=null && !(detail instanceof Throwable)){
      }

      detailTextLabel.setText(detailText);
      // Puts the caret back at the start so the view opens on the first line of the text.
      detailTextLabel.select(0,0);

      detailButton.addActionListener(new ActionListener(){

        public void actionPerformed(ActionEvent e) {
          showDetail(!detailVisible);
        }

      });

      JScrollPane detailScroller=new JScrollPane(detailTextLabel);

      detailPanel.add(new SeparatorUtil().createSeparator(""),BorderLayout.NORTH);
      detailPanel.add(detailScroller,BorderLayout.CENTER);

      detailPanel.setMinimumSize(new Dimension(375,225));
      detailPanel.setPreferredSize(new Dimension(375,225));

      detailPanel.setVisible(false);

    }

    /**
     * No detail yields an empty string, a Throwable yields its full printed stack trace, and
     * anything else its toString.
     */
    private String getDetailText(){
      if(detail==null) return "";

      if(detail instanceof Throwable){
		StringWriter writer=new StringWriter();
		PrintWriter pw=new PrintWriter(writer);
		Throwable e=(Throwable)detail;
		e.printStackTrace(pw);

		pw.flush();
		String detailText=writer.toString();
		return detailText;
      } else {
		return detail.toString();
	  }
    }

    public void onClose(){
        getParentDialog().dispose();
    }

    /**
     * During initUI the pane is not yet inside a dialog, so only visibility and button text
     * change. Once the pane is in a dialog, the dialog is revalidated and packed so it grows or
     * shrinks around the detail panel.
     */
    private void showDetail(boolean show){

      if(show){
        detailPanel.setVisible(true);
        detailButton.setText("Hide Detail");
        detailVisible=true;
      } else {
        detailPanel.setVisible(false);
        detailButton.setText("Show Detail");
        detailVisible=false;
      }
      JDialog parent=getParentDialog();
      if(parent!=null){
        invalidate();
        validate();
        repaint();
        parent.validate();
        parent.pack();
      }
      detailTextLabel.select(0,0);
      detailTextLabel.repaint();


    }

    /**
     * Maps a message type to an image resource path under images/, loaded relative to this class.
     */
    public static ImageIcon getImage(int type){
      String name="";
      switch(type){
          case ERROR_MESSAGE :
              name="images/error.png";
          break;
          case INFORMATION_MESSAGE:
              name="images/information.png";
          break;
          case WARNING_MESSAGE:
              name="images/warning.png";
          break;
          case QUESTION_MESSAGE:
              name="images/question.png";
          break;
      }
      return ImageUtils.getImage(name, DetailMessagePane.class);
    }

    /**
     * Walks up the parent chain to the nearest JDialog, returning null when the pane has none.
     */
    private JDialog getParentDialog(){
        Component parent=this;
        while(parent!=null && !(parent instanceof JDialog)){
            parent=parent.getParent();
        }
        return (JDialog)parent;
    }


    /**
     * The dialog is owned by the root parent found for the given component and is packed after the
     * pane is added.
     */
    private JDialog createDialog(Component parentComponent,String title){
	    JDialog dialog= new JDialogBase(JVDialog.getRootParent(parentComponent), title, true);
	    getPreferredSize();
	    dialog.getContentPane().add(this);
	    dialog.pack();
	    dialog.pack();
	    return dialog;
    }

    /**
     * Shows a standard JOptionPane message dialog; no user choice is read back.
     */
    public static void showConfirmMessage(Component cmp, String message, String title,int messageType){

        JOptionPane.showMessageDialog(cmp,message,title,messageType);

    }

    public static void showMessage(Component cmp, String message){
        JOptionPane.showMessageDialog(cmp,message,"Information",JOptionPane.INFORMATION_MESSAGE);
    }

  public static void showDetailErrorMessage(Component cmp, String message, String title) {
    showDetailErrorMessage(cmp, message, title, (Object) null);
  }
  public static void showDetailErrorMessage(Component cmp, String message) {
    showDetailErrorMessage(cmp, message, "Error", (Object) null);
  }


  /**
   * Builds the message from the class name and message, so an IOException with message disk full
   * shows java.io.IOException: disk full; the detail keeps the whole stack trace.
   */
  public static void showDetailErrorMessage(Component cmp, Throwable detail) {
  	showDetailErrorMessage(cmp, detail.getClass().getName() + ": " + detail.getMessage(), detail);
  }

  public static void showDetailErrorMessage(Component cmp, String message, Throwable detail) {
    showDetailErrorMessage(cmp, message, "Error", detail);
  }


  /**
   * Defaults showDetails to false so the detail pane starts hidden.
   */
  public static void showDetailErrorMessage(
    final Component cmp, final String message,
    final String title, final Object detail){
    showDetailErrorMessage(cmp, message, title, detail, false);
  }

  /**
   * Every error overload ends here with type ERROR_MESSAGE, and the message passes through
   * StringUtils.fixNull first.
   */
  public static void showDetailErrorMessage(
    final Component cmp, final String message,
    final String title, final Object detail, final boolean showDetails){
    SwingUtils.invokeAndWait(new Runnable(){
      public void run() {

        DetailMessagePane pane = new DetailMessagePane(StringUtils.fixNull(message),title,detail,ERROR_MESSAGE, showDetails);
        JDialog dlg=pane.createDialog(cmp,title);

        Window window=dlg.getOwner();
        activateWindow(window);

      SwingUtils.enableEscapeClose(dlg, pane.closeButton);

        dlg.setLocationRelativeTo(dlg.getParent());
        dlg.setVisible(true);
      }
    });
  }

    /**
     * Builds the pane without detail, so no Show Detail button appears.
     */
    public static void showMessageDialog(
                final Component cmp,
                final String message,
                final String title,
                final int messageType,
                final Icon icon
    ){
        SwingUtils.invokeAndWait(new Runnable(){
            public void run() {

                DetailMessagePane pane = new DetailMessagePane(message,title,null,messageType, false);
                JDialog dlg=pane.createDialog(cmp,title);

                Window window=dlg.getOwner();
                activateWindow(window);

              SwingUtils.enableEscapeClose(dlg, pane.closeButton); 

                dlg.setLocationRelativeTo(dlg.getParent());
                dlg.setVisible(true);
            }
        });
    }

    public static void showMessageDialog(Component cmp,String message,String title,int messageType){
        showMessageDialog(cmp,message,title,messageType,null);

    }

    public static void showMessageDialog(Component cmp,String message,String title){
        showMessageDialog(cmp,message,title,INFORMATION_MESSAGE);
    }

    /**
     * Defaults to title Info with the information icon; the three-argument form keeps the caller's
     * title.
     */
    public static void showMessageDialog(Component cmp,String message){
        showMessageDialog(cmp,message,"Info",INFORMATION_MESSAGE);
    }


    /**
     * Only Frame owners are brought to front; other windows are left as they are.
     */
    private static void activateWindow(Window window){
  	  if(window instanceof Frame){
  		Frame frame=(Frame)window;
  		SwingUtils.bringToFront(frame);
  	  }
    }

    /**
     * Splits on newline and returns the longest line's length, so ab\ncdef gives 4.
     */
    public static int getMaximumLineLength(String message) {
      String lines[] = StringUtils.split(message, "\n");
      int maxLength = 0;
      for (int i = 0; i < lines.length; i++) {
        String line = lines[i];
        maxLength = Math.max(maxLength, line.length());
      }
      return maxLength;
    }

}
