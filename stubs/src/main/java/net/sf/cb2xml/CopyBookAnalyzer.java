package net.sf.cb2xml;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.sf.cb2xml.sablecc.node.Start;
import net.sf.cb2xml.sablecc.node.Switch;
import net.sf.cb2xml.sablecc.node.Token;
import net.sf.cb2xml.sablecc.parser.Parser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
 * Stand-in for cb2xml's copybook analyzer (not served by any registry here). Turns the parsed data
 * description entries into a DOM: a "copybook" root holding nested "item" elements (levels 88 and
 * 66 left out), each with its level, name, 1-based position, storage-length and display-length,
 * and where written its picture, numeric/signed/scale, usage (a group's usage passes to its
 * items), occurs (occurs-min and depending-on for a variable count), redefines, value and
 * sign-separate/sign-position. The comments above an entry come as comment nodes just before its
 * item.
 */
public class CopyBookAnalyzer implements Switch {
    private final String copyBookName;
    private Document document;

    public CopyBookAnalyzer(String copyBookName, Parser parser) {
        this.copyBookName = copyBookName;
    }

    public Document getDocument() {
        return document;
    }

    public void caseStart(Start node) {
        Item root = new Item(null);
        List<Item> open = new ArrayList<Item>();
        open.add(root);
        for (Start.Entry entry : node.getEntries()) {
            // Level 88 entries leave no trace in the DOM here, unlike cb2xml, which writes each of
            // them as a condition element.
            if (entry.level == 88 || entry.level == 66) {
                continue;
            }
            int level = entry.level == 77 ? 1 : entry.level;
            while (open.size() > 1 && open.get(open.size() - 1).level >= level) {
                open.remove(open.size() - 1);
            }
            Item parent = open.get(open.size() - 1);
            Item item = new Item(entry);
            item.level = level;
            if (item.usage == null) {
                item.usage = parent.usage;
            }
            parent.children.add(item);
            open.add(item);
        }
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        Element copybook = document.createElement("copybook");
        copybook.setAttribute("filename", copyBookName);
        document.appendChild(copybook);
        for (Item item : root.children) {
            item.measure();
        }
        place(root.children, 1, copybook);
    }

    private void place(List<Item> items, int position, Node parentElm) {
        for (Item item : items) {
            int start = position;
            if (item.redefines != null) {
                for (Item other : items) {
                    if (other.entry.name.equalsIgnoreCase(item.redefines)) {
                        start = other.position;
                        break;
                    }
                }
            } else {
                position += item.storageLength * item.occurs;
            }
            item.position = start;
            for (String comment : item.entry.comments) {
                parentElm.appendChild(document.createComment(comment));
            }
            Element elm = item.toElement();
            parentElm.appendChild(elm);
            place(item.children, start, elm);
        }
    }

    private class Item {
        final Start.Entry entry;
        final List<Item> children = new ArrayList<Item>();
        int level;
        String picture;
        String usage;
        String redefines;
        String value;
        String dependingOn;
        int occurs = 1;
        int occursMin = -1;
        boolean signSeparate;
        String signPosition;
        int storageLength;
        int displayLength;
        int scale;
        boolean numeric;
        boolean signed;
        int position;

        Item(Start.Entry entry) {
            this.entry = entry;
            if (entry != null) {
                readClauses(entry.clauses);
            }
        }

        private void readClauses(List<Token> clauses) {
            for (int i = 0; i < clauses.size(); i++) {
                String word = clauses.get(i).getText().toUpperCase(Locale.ROOT);
                if (word.equals("PIC") || word.equals("PICTURE")) {
                    i = skip(clauses, i + 1, "IS");
                    picture = text(clauses, i);
                } else if (word.equals("REDEFINES")) {
                    redefines = text(clauses, ++i);
                } else if (word.equals("OCCURS")) {
                    occurs = Integer.parseInt(text(clauses, ++i));
                    if ("TO".equalsIgnoreCase(text(clauses, i + 1))) {
                        occursMin = occurs;
                        occurs = Integer.parseInt(text(clauses, i + 2));
                        i += 2;
                    }
                } else if (word.equals("DEPENDING")) {
                    i = skip(clauses, i + 1, "ON");
                    dependingOn = text(clauses, i);
                } else if (word.equals("USAGE")) {
                    i = skip(clauses, i + 1, "IS");
                    usage = usageName(text(clauses, i));
                } else if (usageName(word) != null) {
                    usage = usageName(word);
                } else if (word.equals("VALUE") || word.equals("VALUES")) {
                    i = skip(clauses, skip(clauses, i + 1, "IS"), "ARE");
                    value = text(clauses, i);
                } else if (word.equals("LEADING") || word.equals("TRAILING")) {
                    signPosition = word.toLowerCase(Locale.ROOT);
                } else if (word.equals("SEPARATE")) {
                    signSeparate = true;
                    if (signPosition == null) {
                        signPosition = "trailing";
                    }
                }
            }
        }

        /** Storage and display lengths, bottom up; a group is as long as its items, redefinitions left out. */
        void measure() {
            if (picture != null) {
                readPicture();
            } else if ("computational-1".equals(usage)) {
                storageLength = displayLength = 4;
            } else if ("computational-2".equals(usage)) {
                storageLength = displayLength = 8;
            }
            if (children.isEmpty()) {
                return;
            }
            int length = 0;
            for (Item child : children) {
                child.measure();
                if (child.redefines == null) {
                    length += child.storageLength * child.occurs;
                }
            }
            storageLength = displayLength = length;
        }

        private void readPicture() {
            String pic = expand(picture.toUpperCase(Locale.ROOT));
            int digits = 0;
            boolean afterV = false;
            numeric = pic.indexOf('9') != -1;
            for (int i = 0; i < pic.length(); i++) {
                char c = pic.charAt(i);
                if (c == '9') {
                    digits++;
                    if (afterV) {
                        scale++;
                    }
                } else if (c == 'V') {
                    afterV = true;
                } else if (c == 'S') {
                    signed = true;
                } else if (c != 'P') {
                    numeric = false;
                }
            }
            displayLength = 0;
            for (int i = 0; i < pic.length(); i++) {
                char c = pic.charAt(i);
                if (c != 'V' && c != 'S' && c != 'P') {
                    displayLength++;
                }
            }
            if (!numeric) {
                scale = 0;
                storageLength = displayLength;
            } else if ("computational-3".equals(usage) || "packed-decimal".equals(usage)) {
                storageLength = digits / 2 + 1;
            } else if (usage != null && (usage.equals("binary") || usage.equals("computational")
                    || usage.equals("computational-4") || usage.equals("computational-5"))) {
                storageLength = digits <= 4 ? 2 : digits <= 9 ? 4 : 8;
            } else {
                storageLength = displayLength + (signSeparate ? 1 : 0);
            }
        }

        Element toElement() {
            Element elm = document.createElement("item");
            elm.setAttribute("level", (level < 10 ? "0" : "") + level);
            elm.setAttribute("name", entry.name);
            elm.setAttribute("position", String.valueOf(position));
            elm.setAttribute("storage-length", String.valueOf(storageLength));
            elm.setAttribute("display-length", String.valueOf(displayLength));
            set(elm, "picture", picture);
            set(elm, "usage", picture != null || children.isEmpty() ? usage : null);
            set(elm, "redefines", redefines);
            set(elm, "value", value);
            if (numeric) {
                elm.setAttribute("numeric", "true");
                if (scale > 0) {
                    elm.setAttribute("scale", String.valueOf(scale));
                }
                if (signed) {
                    elm.setAttribute("signed", "true");
                }
            }
            if (occurs > 1 || occursMin >= 0) {
                elm.setAttribute("occurs", String.valueOf(occurs));
            }
            if (occursMin >= 0) {
                elm.setAttribute("occurs-min", String.valueOf(occursMin));
            }
            set(elm, "depending-on", dependingOn);
            if (signSeparate) {
                elm.setAttribute("sign-separate", "true");
            }
            set(elm, "sign-position", signSeparate ? signPosition : null);
            return elm;
        }
    }

    private static void set(Element elm, String name, String value) {
        if (value != null) {
            elm.setAttribute(name, value);
        }
    }

    private static String text(List<Token> tokens, int index) {
        return index < tokens.size() ? tokens.get(index).getText() : "";
    }

    private static int skip(List<Token> tokens, int index, String optionalWord) {
        return optionalWord.equalsIgnoreCase(text(tokens, index)) ? index + 1 : index;
    }

    private static String usageName(String word) {
        String w = word.toUpperCase(Locale.ROOT);
        if (w.equals("COMP") || w.equals("COMPUTATIONAL")) {
            return "computational";
        }
        if (w.startsWith("COMP-") || w.startsWith("COMPUTATIONAL-")) {
            return "computational-" + w.substring(w.indexOf('-') + 1);
        }
        if (w.equals("BINARY") || w.equals("PACKED-DECIMAL") || w.equals("DISPLAY")) {
            return w.toLowerCase(Locale.ROOT);
        }
        return null;
    }

    /** "S9(3)V99" gives "S999V99". */
    static String expand(String pic) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < pic.length(); i++) {
            char c = pic.charAt(i);
            int close = pic.indexOf(')', i);
            if (i + 1 < pic.length() && pic.charAt(i + 1) == '(' && close > i) {
                int count = Integer.parseInt(pic.substring(i + 2, close).trim());
                for (int k = 0; k < count; k++) {
                    out.append(c);
                }
                i = close;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
