/*
 * Last wizard page, showing confirmation text passed to setFinishText. Its checks and save always
 * succeed, because the work happens elsewhere once Finish is clicked.
 */
package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JTextLabel;
import com.ixnodor.transform.swing.TableLayout;

public class FinishPanel extends BannerDialogPanel {
	
	JTextLabel textLabel = new JTextLabel(30, 30);
	
	public FinishPanel() {
		init();
	}
	
	void init() {
		double[][] tableLayoutInfo =
			{{12.0,TableLayout.FILL,12.0},
			{12.0,TableLayout.FILL,12.0}};
		TableLayout tableLayout = new TableLayout(tableLayoutInfo);
		
		this.setLayout(tableLayout);
		
		add(textLabel, "1,1");
		
		setBanner(ImageUtils.getImage("/images/xml.gif", this),
			"Confirm",
			"Click finish to create/update XML format based on the schema you chose.");
	}

	public void setFinishText(String text){
		textLabel.setText(text);
		// Revalidates the label so the layout adjusts to the new text.
		textLabel.validate();
	}

	@Override
	public boolean checkValid() {
		return true;
	}

	@Override
	public boolean save() {
		return true;
	}
	public String getDisplayName() {
		return "Finish";
	}

}
