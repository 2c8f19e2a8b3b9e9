package net.sf.cb2xml.sablecc.node;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for cb2xml's copybook parser (not served by any registry here): the parsed copybook,
 * its data description entries in the order written.
 */
public class Start {
    private final List<Entry> entries;

    public Start(List<Entry> entries) {
        this.entries = entries;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public void apply(Switch sw) {
        sw.caseStart(this);
    }

    /** One entry: level number, name (FILLER when none is written), clauses, and the comments above it. */
    public static class Entry {
        public final int level;
        public final String name;
        public final List<Token> clauses;
        public final List<String> comments = new ArrayList<String>();

        public Entry(int level, String name, List<Token> clauses) {
            this.level = level;
            this.name = name;
            this.clauses = clauses;
        }
    }
}
