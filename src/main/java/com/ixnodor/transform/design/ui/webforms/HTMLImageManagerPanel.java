/*
 * Manages a list of image entries in a master-detail view. The list holds ImageInfo values, and a
 * nested detail panel edits the name and file name of the selected entry. The constructor
 * initialises the base panel, renames its add and remove actions, loads the given list and sets
 * the preferred size. New entries start as "New Image" with an empty file name, and the edited
 * list is read back through getImages.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.html.HTMLImageManager;
import com.ixnodor.transform.swing.MasterDetailPanel;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.list.JListExt;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;

class HTMLImageManagerPanel extends MasterDetailPanel {
    public HTMLImageManagerPanel(List images) {
        // Base initialisation has to come first, because the list and the actions used below come
        // from it.
        super.init();
        setHelpId("HTML Image Manager");
        JListExt uiList = (JListExt)getUIList();
        uiList.setMinimumWidth(200);
        this.addValueAction.setName("Add Image");
        this.removeValueAction.setName("Remove Selected Image(s)");
        setImages(images);

        setPreferredSize(new Dimension(450, 290));
    }

    protected DetailPanel createDetailPanel() {
        // Resolves to the nested no-argument class below, not to the top-level style panel of the
        // same name in this package.
        return new HTMLStylePropertiesPanel();
    }

    protected Object onCreateNewValue() {
        // The default name contains a space, so the detail panel's checkValid throws until the
        // entry is renamed.
        return new HTMLImageManager.ImageInfo("New Image", "");
    }


    public void setImages(List timeZones) {
        setValues(timeZones);
    }

    public List getImages() {
        return getValues();
    }

    /**
     * Returns the same result as getImages.
     */
    public List getUpdatedImages() {
        return getImages();
    }

    public class HTMLStylePropertiesPanel extends DetailPanel {
        JLabel imageNameLabel = new JLabel("Image Name");
        JTextField imageNameTextField = new JTextField(10);
        JLabel imageFileNameLabel = new JLabel("File Name");
        JTextField imageFileNameTextField = new JTextField(10);
        private HTMLImageManager.ImageInfo imageInfo;
        public HTMLStylePropertiesPanel() {
            init();
        }

        void init() {
            double[][] tableLayoutInfo =
                {
                    {
                        12.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED,
                        12.0
                    },
                    {
                        12.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED,
                        12.0
                    }
                };

            setLayout(new TableLayout(tableLayoutInfo));
            add(imageNameLabel, "1,1");
            add(imageNameTextField, "3,1");
            add(imageFileNameLabel, "1,3");
            add(imageFileNameTextField, "3,3");
        }

        void setDefaultValues(String imageName, String fileName, boolean isModify) {
            imageNameTextField.setText(imageName);
            imageFileNameTextField.setText(fileName);
        }

        /**
         * Rejects a name by throwing IllegalStateException rather than returning false. The text
         * is not trimmed first, so a leading or trailing space also fails.
         */
        public boolean checkValid() {
            if (imageNameTextField.getText().indexOf(" ") != -1)
                throw new IllegalStateException("Image name cannot have spaces in between");
            return true;
        }

        /**
         * Writes the untrimmed field texts into the entry last given to setValue. When no entry is
         * held, nothing is written; true is returned in both cases.
         */
        private boolean updateImageInfo() {
            if(imageInfo != null) {
                imageInfo.setName(imageNameTextField.getText());
                imageInfo.setImageFileName(imageFileNameTextField.getText());
            }
            return true;
        }

        public boolean save() {
            return updateImageInfo();
            
        }


        public String getImageName() {
            return imageNameTextField.getText().trim();
        }

        public String getImageFile() {
            return imageFileNameTextField.getText();
        }

        public void setValue(Object value) {
            // A null value is replaced by a new entry built from an empty name, so the fields show
            // that entry's defaults.
            imageInfo = (HTMLImageManager.ImageInfo)value;
            if(imageInfo == null) {
                imageInfo = new HTMLImageManager.ImageInfo("");
            }
            imageNameTextField.setText(imageInfo.getName());
            imageFileNameTextField.setText(imageInfo.getImageFileName());
        }

        /**
         * Builds a fresh entry from the trimmed name and the raw file name instead of returning
         * the instance held from setValue.
         */
        public Object getValue() {
            return new HTMLImageManager.ImageInfo(getImageName(), getImageFile());
        }
    }
}
