package net.sf.cb2xml.sablecc.node;

/*
 * Stand-in for cb2xml's copybook parser (not served by any registry here): what a parse tree is
 * applied to.
 */
public interface Switch {
    /**
     * SableCC's own Switch declares no methods; caseStart belongs to its Analysis interface.
     */
    void caseStart(Start node);
}
