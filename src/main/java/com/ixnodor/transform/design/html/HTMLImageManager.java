package com.ixnodor.transform.design.html;

import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.DiffType;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps image entries unique by name. The Expand and Collapse entries are added on construction
 * and on clear.
 */
public class HTMLImageManager {

    /*
     * List of ImageInfo
     *
     */
    List images;

    public HTMLImageManager () {
        images = new ArrayList();
        // The default images are added here and again in clear(), so a new manager holds two
        // entries, not zero.
        initImages();
    }

    /**
     * Clears the image Manager
     *
     */
    public void clear() {
        this.images.clear();
        // Clearing leaves the two default images, not an empty list.
        initImages();
    }

    private void initImages() {
        addImage(new ImageInfo("Expand", "images/expandnode.gif"));
        addImage(new ImageInfo("Collapse", "images/collapsenode.gif"));
    }
    /**
     * Adds a new ImageInfo in the list of ImageInfo being maintained.
     */
    public void addImage (ImageInfo imageInfo) {
        // Removing first keeps names unique. Adding an image named "Expand" replaces the default
        // entry, and the new one goes to the end of the list.
        removeImage(imageInfo.getName());
        images.add(imageInfo);
    }

    /**
     * Create a new ImageInfo with the given image name in the list of ImageInfo being
     * maintained.  ImageInfo details can be set later using the getImageInfo() method.
     * @return the newly created ImageInfo
     */
    public ImageInfo addImage (String imageName) {
        removeImage(imageName);
        ImageInfo newImage = new ImageInfo(imageName);
        images.add(newImage);
        return newImage;
    }

    private void removeImage (String imageName) {
        // Stops at the first match, since the add methods keep at most one entry per name. Every
        // stored entry needs a non-null name, because equals is called on it.
        for (int c = 0; c < images.size(); c++) {
            ImageInfo imageInfo = (ImageInfo) images.get(c);
            if (imageInfo.getName().equals(imageName)) {
                images.remove(c);
                return;
            }
        }
    }

    /**
     * Returns the ImageInfo with the given name
     */

    public ImageInfo getImageInfo (String imageName) {

        // Lookup is by exact, case-sensitive name. It returns null when no entry matches,
        // including for a null name.
        for (int c = 0; c < images.size(); c++) {
            ImageInfo imageInfo = (ImageInfo) images.get(c);
            if (imageInfo.getName().equals(imageName))
                return imageInfo;
        }
        return null;
    }

    /**
     * returns a ImageInfo at the index
     */
    public ImageInfo getImage (int index) {

        // An index outside 0..size-1 throws, as List.get does.
        return (ImageInfo) images.get(index);
    }

    /**
     * Removes the ImageInfo at the index from the list
     */
    public void removeImage (int index) {

        images.remove(index);
    }

    /**
     * Replaces the object at index by the imageInfo
     */
    public void setImage (int index, ImageInfo imageInfo) {

        images.set(index, imageInfo);
    }

    /**
     * Getter for Property images.
     */
    public List getImages () {

        // Returns the live list, not a copy. Entries added through it skip the name check in
        // addImage.
        return images;
    }

    /**
     * Setter for Property images.
     */
    public void setImages (List images) {

        // The given list is used as is. Duplicate names in it are kept, and removeImage(String)
        // then removes only the first.
        this.images = images;
    }

    /**
     * Returns the list of all image names
     */
    public List getImageNames () {

        List imageNames = new ArrayList();

        // Names come out in list order. A list of two defaults gives ["Expand", "Collapse"].
        for (int c = 0; c < getImages().size(); c++) {
            imageNames.add(getImage(c).getName());
        }
        return imageNames;
    }

    /**
     * Compares two HTMLImageManager and send the differences to the listener.
     */
    public void diff (HTMLImageManager imageManager,
                      Object element1,
                      Object element2,
                      DiffMessageListener listener) {
        // Copies go to the matcher, so any change it makes to its lists leaves both managers'
        // lists untouched.
        List list1 = new ArrayList(this.getImages());
        List list2 = new ArrayList(imageManager.getImages());
        ListMatcher matcher = new ListMatcher(new HTMLImageComparator(listener, element1, element2));
        matcher.match(list1, list2);
    }

    protected class HTMLImageComparator extends AbstractElementComparator {

        Object element1;
        Object element2;
        private DiffMessageListener listener;

        public HTMLImageComparator (DiffMessageListener listener, Object element1, Object element2) {
            this.listener = listener;
            this.element1 = element1;
            this.element2 = element2;
        }

        public int getSimilarityIndex (Object object1, Object object2) {
            ImageInfo imageInfo1 = (ImageInfo) object1;
            ImageInfo imageInfo2 = (ImageInfo) object2;
            // Only equal names count as similar (0). Any other pair scores -1.
            if (imageInfo1.getName().equals(imageInfo2.getName())) {
                return 0;
            }else {
                return -1;
            }
        }

        public void applyMatch (ObjectMatch match) {
            ImageInfo imageInfo1 = (ImageInfo) match.getElement1();
            ImageInfo imageInfo2 = (ImageInfo) match.getElement2();
            // A matched pair is compared field by field. An entry found only in the second manager
            // is reported as NEW, and one found only in the first as DELETED.
            if (imageInfo1 != null && imageInfo2 != null) {
                imageInfo1.diff (imageInfo2, element1, element2, listener);
            }

            if (imageInfo1 == null && imageInfo2 != null) {
                listener.diffFound(DiffType.NEW, null, null, null, element2, "Style '" + imageInfo2.getName() + "'");
            }

           if (imageInfo1 != null && imageInfo2 == null) {
                listener.diffFound(DiffType.DELETED, null, null, element1, null, "Style '" + imageInfo1.getName() + "'");
            }
        }
    }

    /**
     * Inner class to hold information about the images
     */
    public static class ImageInfo {

        String imageFileName;
        String name;

        public ImageInfo () {

        }

        public ImageInfo (String name, String imageFileName) {
            this.imageFileName = imageFileName;
            this.name = name;
        }

        public ImageInfo (String name) {
            this.name = name;
        }

        public String getName () {

            return name;
        }

        /**
         * Setter for Property name.
         */
        public void setName (String name) {

            this.name = name;
        }

        /**
         * Getter for Property imageFileName.
         */
        public String getImageFileName () {

            return imageFileName;
        }

        /**
         * Setter for Property imageFileName.
         */
        public void setImageFileName (String imageFileName) {

            this.imageFileName = imageFileName;
        }

        /**
         * toString method: creates a String representation of the object
         */
        public String toString () {
            return name;
        }

        public void diff (ImageInfo another, Object element1, Object element2,
                DiffMessageListener listener) {
        }

    }
}
