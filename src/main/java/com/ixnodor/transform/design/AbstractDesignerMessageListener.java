/*
 * Tracks a design tree while it is processed. It keeps the root element, writers for output and
 * errors, a list of collected messages and the application set on it. It also keeps a current
 * element that callers nest with paired set and unset calls. Parent lookups search downward from
 * the root by identity. Ancestor lookups repeat that search one level at a time, so each step
 * costs a walk of the tree.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.app.ext.IApplication;

import java.io.PrintWriter;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

public abstract class AbstractDesignerMessageListener
        implements DesignerMessageListener, ApplicationProvider {

    private PrintWriter out;
    private PrintWriter err;
    private IDesignElement root;

    /** Creates a AbstractDesignerMessageListener object. */
    public AbstractDesignerMessageListener(
            IDesignElement root,
            PrintWriter out,
            PrintWriter err) {
        this.root = root;
        this.out = out;
        this.err = err;
    }

    public IDesignElement getRootElement() {
        return root;
    }

    public void setCurrentElement(IDesignElement elm) {
        currentElmStack.setCurrentElement(elm);
    }

    public IDesignElement getCurrentElement() {
        return currentElmStack.getCurrentElement();
    }

    public void unsetCurrentElement(IDesignElement elm) {
        currentElmStack.unsetCurrentElement(elm);
    }

    protected String getQualifiedCurrentElementName() {
        return DesignerMessage.getQualifiedElementName(currentElmStack.getCurrentElement());
    }


    public IDesignElement getParentElement(IDesignElement elm) {
        return findParent(root, elm);
    }

    /**
     * Depth-first search by reference equality; returns null when elm is start itself or is not
     * below it. For root R with children A and B, and C under B, it checks A, descends into A,
     * checks B, descends into B, finds C and returns B.
     */
    IDesignElement findParent(IDesignElement start, IDesignElement elm) {
        int count = start.getChildCount();
        for (int i = 0; i < count; i++) {
            IDesignElement childElm = start.getChild(i);
            if (childElm == elm) {
                return start;
            }
            IDesignElement parent = findParent(childElm, elm);
            if (parent != null) {
                return parent;
            }
        }
        return null;
    }

    /**
     * Returns elm itself when it already is an instance of cls; otherwise climbs one parent at a
     * time until a match, or until the root, whose parent lookup gives null, ends the loop.
     */
    public IDesignElement getAncestorElement(IDesignElement elm, Class cls) {
        while(elm != null) {
            if (cls.isInstance(elm)) {
                return elm;
            }
            elm = getParentElement(elm);
        }
        return null;
    }

    protected void addMessage(DesignerMessage message) {
        messages.add(message);
    }

    /**
     * Returns the live message vector, so later addMessage calls are visible to anyone holding it.
     */
    protected List getMessages() {
        return messages;
    }

    protected int getMessageCount() {
        return messages.size();
    }

    protected PrintWriter getOutputStream() {
        return out;
    }

    protected PrintWriter getErrorStream() {
        return err;
    }

    private ElementStack currentElmStack = new ElementStack();
    private IApplication application;

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.ApplicationProvider#getApplication()
     */
    public IApplication getApplication() {
        return application;
    }

    public void setApplication(IApplication application) {
        this.application = application;
    }

    /**
     * setCurrentElement saves the previous current element on the stack and unsetCurrentElement
     * pops it back, so the calls must nest; unset restores whatever was saved last, whichever
     * element is passed. A null current element is not pushed, so unsetting after the first set
     * leaves no current element.
     */
    public static class ElementStack extends Stack {

        private IDesignElement currentElm;

        public void setCurrentElement(IDesignElement elm) {
            if (currentElm != null) {
                push(currentElm);
            }
            currentElm = elm;
        }

        protected IDesignElement getCurrentElement() {
            return currentElm;
        }

        public void unsetCurrentElement(IDesignElement elm) {
            currentElm = null;
            if (size() > 0) {
                currentElm = (IDesignElement) pop();
            }
        }
    }

    private Vector messages = new Vector();
}
