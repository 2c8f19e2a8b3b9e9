/*
 * Turns an XML input into nested maps with a SAX handler, and writes such maps back out as
 * indented XML. During parsing, each open element gets an XMLElement on a stack. Attributes and
 * text-only children become string fields of their parent, while children that have fields of
 * their own are collected as lists of maps under their tag name. getRootRecord returns the root's
 * field map. rootRecord is set only while null, so a second parse on the same instance still
 * reports the first root.
 */
package com.ixnodor.transform.util.xml;

import com.ixnodor.transform.io.SafeFile;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.SequencedHashMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLSimpleTableBuilder extends HandlerBase {
	
	
    /**
     * Text collected since the last start or end tag. It is cleared at both, so mixed content
     * keeps only the text after the last child.
     */
    private StringBuffer elementValue = new StringBuffer();

    private SAXParser parser;
	
    private XMLElement rootRecord;

    private XMLElement currentRecord;

    private String currentRecordQName;
	
    InputStream entityStream;

    String entityName;
	
    Stack recordStack = new Stack();

    static class XMLElement {
        String name;
        Map children;
	
        XMLElement(String name) {
            this.name = name;
        }
	
        /**
         * Keeps the first value for a name, so a repeated attribute or text-only child leaves the
         * earlier value in place. For example, <r><a>1</a><a>2</a></r> gives a=1.
         */
        void put(String fieldName, String value){
            if ( children == null ) {
                children = new SequencedHashMap();
            }
            Object existing = children.get(fieldName);
            if ( existing == null ) {
                children.put(fieldName,value);
            }
        }
	
        /**
         * Creates a list the first time a child with fields arrives under that name. A string
         * already stored there, from an attribute or a text-only child of the same name, becomes
         * the list's first item. Only the child's field map is stored, not its name.
         */
        public void addToSection(String fieldName, XMLElement toAdd) {
            if ( children == null ) {
                children = new SequencedHashMap();
            }
            Object o = children.get(fieldName);
            if ( o instanceof String) {
                List arrayList = new ArrayList();
                arrayList.add(o);
                o = arrayList;
                children.put(fieldName, arrayList);
            }
            List lst = (List)o;
            if ( lst == null ) {
                lst = new ArrayList();
                children.put(fieldName, lst);
            }
            lst.add(toAdd.children);
        }
	
        /**
         * True once any attribute or child field has been stored; an element with neither is
         * treated as text-only.
         */
        boolean hasChildElements(){
            if ( children != null) {
                return true;
            }
            return false;
        }
    }
	
    public XMLSimpleTableBuilder() throws SAXException, ParserConfigurationException{
        SAXParserFactory factory = SAXParserFactory.newInstance();
        parser = factory.newSAXParser();
    }

    public void startDocument() {
    }

    public Map getRootRecord(){
        return rootRecord.children;
    }
	
    /**
     * The first element seen becomes the root, and attributes become fields before any child
     * content.
     */
    public void startElement(String qName, AttributeList attributes) throws SAXException {
        currentRecord = new XMLElement(qName);
        recordStack.push( currentRecord);
        if ( rootRecord == null ) {
            rootRecord = currentRecord;
        }
		
        for(int i=0;i<attributes.getLength();i++){
            currentRecord.put(attributes.getName(i),attributes.getValue(i));
        }
        elementValue.setLength(0);
    }
	
    /**
     * After the pop, currentRecord still holds the closing element, and it is moved into the
     * parent that is now on top of the stack. An element with fields is added to a list as a map;
     * otherwise its collected text is stored as a string field. When the root closes the stack is
     * empty and currentRecord is cleared.
     */
    public void endElement(String qName) throws SAXException {
        try{
            recordStack.pop();
			
            if ( currentRecord.hasChildElements()){
                if ( recordStack.size() > 0 ) {
                    XMLElement toAdd = currentRecord;
                    currentRecord = (XMLElement)recordStack.peek();
                    currentRecord.addToSection(qName,toAdd);
                } else {
                    currentRecord = null;
                }
            } else{
                String val = elementValue.toString();
                if ( recordStack.size() > 0 ) {
                    currentRecord = (XMLElement )recordStack.peek();
                    currentRecord.put(qName,val);
                }  else {
                    currentRecord = null;
                }
            }
            elementValue.setLength(0);
        } catch(Exception e){
            throw new SAXException(e);
        }
    }
	
    public void characters(char ch[], int start, int length) throws SAXException {
        elementValue.append(ch,start,length);
    }
	
    /**
     * Recoverable errors are rethrown as well, so any parse error ends buildTable.
     */
    public void error(SAXParseException spe) throws SAXException {
        throw new SAXException("parsing error",spe);
    }
	
    public void fatalError(SAXParseException spe) throws SAXException {
        throw new SAXException("fatal parsing error",spe);
    }
	
    /**
     * A null stream is rejected before the parser is called.
     */
    public void buildTable(InputStream in) throws IllegalArgumentException, SAXException, IOException{
        if ( in == null ){
            throw new IllegalArgumentException("InputStream is null");
        }

        InputSource ins =  new InputSource(in);
        parser.parse( ins , this );
    }
	
    public void buildTable(Reader in) throws IllegalArgumentException, SAXException, IOException{
        if ( in == null ){
            throw new IllegalArgumentException("InputStream is null");
        }

        InputSource ins =  new InputSource(in);
        parser.parse( ins , this );
    }
	
    /**
     * Checks the path with SafeFile.doFileCheck before opening it; the single-argument overload
     * below opens the file without that check.
     */
    public void buildTable(File file, String dtdURL) throws SAXException,IllegalArgumentException, FileNotFoundException, IOException {
        SafeFile.doFileCheck(file.getAbsolutePath());
        FileInputStream fis = new FileInputStream(file);
        buildTable(fis);
    }

    public void buildTable(File file) throws SAXException,FileNotFoundException, IOException {
        FileInputStream fis = new FileInputStream(file);
        buildTable(fis);
    }
	
    ////////////////////////////////////////////////
    // helper Methods
    ////////////////////////////////////////////////
    public static void cmtmain(String[] args) throws Exception {
        XMLSimpleTableBuilder builder = new XMLSimpleTableBuilder();
        builder.buildTable(new SafeFile(args[0]));
        Map root = builder.getRootRecord();
        System.out.println(root);
    }
 
 
    /**
     * Wraps the map's output in a root tag at indent 0, with its fields one tab deeper. For
     * example, root "r" and {a=1} give "<r>", a tab plus "<a>1</a>", and "</r>", each followed by
     * the line separator.
     */
    public static String toXMLString(String rootName, Map data) {
        StringBuffer toRet = new StringBuffer();
		
        int indent = 1;
        toRet.append(indentStr(indent-1))
            .append("<").append(rootName).append(">");
        toRet.append(lineSeparator);
        toRet.append(toXMLString(data, 1));
        toRet.append(indentStr(indent-1))
            .append("</").append(rootName).append(">");
        toRet.append(lineSeparator);
        return toRet.toString();
    }
	
    /**
     * Writes one element per map in the list, named after the field, with its fields one tab
     * deeper. Items that are not maps, such as a string merged in by addToSection, are skipped.
     */
    public static String toXMLString(String name, List records, int indent) {
        StringBuffer toRet = new StringBuffer();
        int count = records.size();
        for ( int i = 0; i < count; i++) {
            Object o  = records.get(i);
            if ( o instanceof Map) {
                Map obj = (Map) o;
                toRet.append(indentStr(indent))
                    .append("<").append(name).append(">");
			
                toRet.append(lineSeparator);
                toRet.append(toXMLString(obj, indent+1));
                toRet.append(indentStr(indent));
                toRet.append("</").append(name).append(">");
                toRet.append(lineSeparator);
            }
        }
        return toRet.toString();
    }
	
    /**
     * Iterates in the map's own order, so maps built by XMLElement keep source order. Lists
     * recurse, null values are dropped, and any other value is written as escaped text on a single
     * line.
     */
    public static String toXMLString(Map data, int indent) {
        StringBuffer toRet = new StringBuffer();
        for(Iterator it = data.entrySet().iterator(); it.hasNext();){
            Map.Entry entry = (Map.Entry) it.next();
            String fieldName = (String) entry.getKey();
            Object obj = entry.getValue();
            if ( obj instanceof List ){
                toRet.append(toXMLString(fieldName, (List)obj, indent));
            } else if ( obj != null ) {
                toRet.append(indentStr(indent))
                    .append("<").append(fieldName).append(">");
                toRet.append(escapeText(String.valueOf(obj)));
                toRet.append("</").append(fieldName).append(">");
                toRet.append(lineSeparator);
            }
        }
        return toRet.toString();
    }
    /**
     * Tab characters sliced by indentStr. An indent larger than this string's length makes
     * substring throw StringIndexOutOfBoundsException.
     */
    protected static final String fullindent = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";
    public static String indentStr(int val){
        return XMLSimpleTableBuilder.fullindent.substring(0,val);
    }

    /**
     * Escapes only &, < and >, and leaves quotes as they are, since the output is only ever
     * element text.
     */
    private static String escapeText(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
	
    protected static final String lineSeparator = IOUtil.LINE_SEPARATOR;
}
