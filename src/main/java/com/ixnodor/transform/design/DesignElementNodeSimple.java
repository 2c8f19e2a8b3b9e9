/*
 * Mirrors a tree of IDesignElement objects as a tree of nodes with parent links, so that questions
 * needing the path upward, such as read-only state and the nearest root element, can be answered.
 * createTree builds the whole mirror recursively from one element, and it is the only shown code
 * that fills a node's child list; the public constructor leaves children empty. The instance
 * methods delegate to the static helpers. Those helpers walk upward through getParentNode and
 * recurse through the parent's interface methods, so any DesignElementNode implementation can sit
 * in the chain.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

public class DesignElementNodeSimple implements DesignElementNode {

    protected static Log log = LogFactory.getLog(DesignElementNodeSimple.class);
    /**
     * Wrapped element; may be null, in which case isReadOnly answers false and the root lookups
     * answer null.
     */
    IDesignElement element;
    /**
     * Child nodes in the same order as the element's children, held raw as DesignElementNode
     * objects.
     */
    List children = new ArrayList();
    /**
     * Null for the top of the mirrored tree; the upward walks stop there.
     */
    DesignElementNode parentNode;

    public DesignElementNodeSimple(IDesignElement element,
        DesignElementNode parentNode) {
        this.element = element;
        this.parentNode = parentNode;
    }

    public String getName() {
        return element.getName();
    }

    public IDesignElement getDesignElement() {
        return element;
    }

    public DesignElementNode getParentNode() {
        return parentNode;
    }

    public boolean isReadOnly() {
        return isReadOnly(this);
    }

    public IDesignElement getRootAncestor() {
        return getRootAncestor(this);
    }

    public DesignElementNode getRootAncestorNode() {
        return getRootAncestorNode(this);
    }

    public int getChildCount() {
        return children.size();
    }

    public DesignElementNode getChild(int index) {
        return (DesignElementNode) children.get(index);
    }

    /**
     * Builds depth first. Each child subtree is complete before it is appended, and each child is
     * created with thisNode as its parent, so the returned subtree mirrors elm's child order index
     * for index.
     */
    public static DesignElementNode createTree(IDesignElement elm,
        DesignElementNode parentNode) {
        DesignElementNodeSimple thisNode = new DesignElementNodeSimple(elm,
            parentNode);
        for (int i = 0; i < elm.getChildCount(); i++) {
            IDesignElement child = elm.getChild(i);
            DesignElementNode childNode = createTree(child, thisNode);
            thisNode.children.add(childNode);
        }
        return thisNode;
    }


    /**
     * Returns a vector(Collection) of elements consisting this designElementNode and
     * all the children elements recursively
     * @param designElementNode
     * @return
     */
    public static List getAllElements(DesignElementNode designElementNode) {
        List allElements = new ArrayList();
        allElements.add(designElementNode);
        getAllElements(designElementNode, allElements);
        return allElements;
    }

    /**
     * Pre-order traversal: a child is added before its own descendants, so for A with children B
     * (holding C) and D the result is A, B, C, D.
     */
    private static void getAllElements(DesignElementNode elm, List allElements) {
        for (int i = 0; i < elm.getChildCount(); i++) {
            DesignElementNode child = elm.getChild(i);
            allElements.add(child);
            getAllElements(child, allElements);
        }
    }


    /**
     * READ yields true at once and INHERITED defers to the parent node's own answer, so a chain of
     * INHERITED nodes resolves at the nearest ancestor with another state; any other state yields
     * false.
     */
    public static boolean isReadOnly(DesignElementNode designElementNode) {

        IDesignElement elm = designElementNode.getDesignElement();
        if (elm == null) {
            return false;
        }
        ReadWriteEnum readWriteState = elm.getReadWriteState();
        if (readWriteState == ReadWriteEnum.READ) {
            return true;
        }
        if (readWriteState == ReadWriteEnum.INHERITED) {
            DesignElementNode parentNode = designElementNode.getParentNode();
            if (parentNode != null) {
                return parentNode.isReadOnly();
            }
            else {
                // An INHERITED element with no parent has nothing to inherit from, so it is logged
                // with a stack trace showing the caller and treated as writable.
                log.debug("Root element " + elm.getName() +
                    " has inherit attribute set", new Exception());
                return false;
            }
        }
        return false;

    }

    /**
     * Compares root with the nearest root ancestor first, then restarts from that root node's
     * parent, so enclosing roots are tried outward. Example: A(root) > B(root) > C; for root A and
     * node C the nearest root is B, which differs, so the search resumes at A and returns true.
     * Comparison is by object identity.
     */
    public static boolean isAncestor(IDesignElement root,
        DesignElementNode designElementNode) {

        if (designElementNode == null) {
            return false;
        }

        DesignElementNode rootAncestorNode =
            designElementNode.getRootAncestorNode();
        if (rootAncestorNode != null) {
            if (rootAncestorNode.getDesignElement() == root) {
                return true;
            }
            DesignElementNode parentNode = rootAncestorNode.getParentNode();
            if (parentNode != null) {
                return isAncestor(root, parentNode);
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Goes up the tree until it reaches the root element i.e the one that returns
     * isRoot true
     */
    public static IDesignElement getRootAncestor(
        DesignElementNode designElementNode) {
        DesignElementNode rootAncestorNode =
            designElementNode.getRootAncestorNode();
        if (rootAncestorNode != null) {
            return rootAncestorNode.getDesignElement();
        }
        else {
            return null;
        }

    }

    /**
     * Returns the node itself when its element reports isRoot, otherwise asks the parent. Null
     * comes back when the element is null or when no node up to the top reports isRoot.
     */
    public static DesignElementNode getRootAncestorNode(
        DesignElementNode designElementNode) {

        IDesignElement elm = designElementNode.getDesignElement();
        if (elm == null) {
            return null;
        }
        if (elm.isRoot()) {
            return designElementNode;
        }
        else {
            DesignElementNode parentNode = designElementNode.getParentNode();
            if (parentNode != null) {
                DesignElementNode rootAncestor = parentNode.
                    getRootAncestorNode();
                if (rootAncestor != null) {
                    return rootAncestor;
                }
            }
        }
        return null;
    }
}
