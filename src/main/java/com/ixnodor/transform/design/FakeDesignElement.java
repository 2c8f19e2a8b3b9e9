/*
 * Builds a detached copy of a design element tree that keeps each element's name, content name,
 * display name, file name and original class. The copying constructor walks the source children
 * recursively, so a whole subtree is copied in one call, and each copy points back to its new
 * parent. Reference children and excluded children are left out. replace lets a copied child be
 * exchanged for another fake in the same position.
 */
package com.ixnodor.transform.design;

import java.util.ArrayList;
import java.util.List;

public class FakeDesignElement extends DesignElement {

    String contentName;
    String fileName;
    String displayName;

    Class cls;
    List children = new ArrayList();

    public static final String REFERENCE_PARENT = "reference-parent";

    public FakeDesignElement(String name) {
        super(name);
    }

    public FakeDesignElement(IDesignElement basedOn) {
        super(basedOn.getName());
        this.contentName = basedOn.getContentName();
        this.displayName = basedOn.getDisplayName();

        // Only file elements carry a file name; for any other element it stays null.
        if (basedOn instanceof FileElement) {
            this.fileName = ((FileElement) basedOn).getFileName();
        }
        // Keeps the runtime class of the source, which getCls returns.
        this.cls = basedOn.getClass();

        for (int i = 0; i < basedOn.getChildCount(); i++) {
            IDesignElement child = basedOn.getChild(i);
            // Children carrying the reference-parent transient property are skipped, as are
            // excluded ones, so neither appears in the copy or below it.
            if (child.getTransientProperty(REFERENCE_PARENT) != null) {
                continue;
            }
            if (child.isExcluded()) {
                continue;
            }
            FakeDesignElement fakeChild = new FakeDesignElement(child);
            children.add(fakeChild);
            fakeChild.setParent(this);
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getContentName() {
        // Falls back to the inherited content name when none was copied, as with the name-only
        // constructor.
        if (contentName != null) {
            return contentName;
        }
        return super.getContentName();
    }

    public String getFileName() {
        return fileName;
    }


    public Class getCls() {
        return cls;
    }

    public List getChildren() {
        return children;
    }

    public int getChildCount() {
        return children.size();
    }

    public IDesignElement getChild(int index) {
        return (IDesignElement) children.get(index);
    }

    /**
     * Copies are not validated; this does nothing.
     */
    public void validate(ValidationMessageListener listener) {
    }

    public void replace(IDesignElement child, FakeDesignElement cartridgeFake) {
        // indexOf compares with equals; when the child is not found nothing is replaced and only a
        // console line is printed.
        int index = children.indexOf(child);
        if (index != -1) {
            children.set(index, cartridgeFake);
            cartridgeFake.setParent(this);
        } else {
            System.out.println("Missing fake");
        }
    }
}
