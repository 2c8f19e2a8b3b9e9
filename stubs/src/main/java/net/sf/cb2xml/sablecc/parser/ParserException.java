package net.sf.cb2xml.sablecc.parser;

/*
 * Stand-in for cb2xml's copybook parser (not served by any registry here): a copybook that does not
 * follow the data description syntax.
 */
public class ParserException extends Exception {
    /**
     * SableCC's ParserException also takes the failing token, and getToken returns it.
     */
    public ParserException(String message) {
        super(message);
    }
}
