/*
 * Stores UI settings as strings in an IConfiguration and converts them to and from fonts, colors,
 * key strokes, booleans, integers and classpath resource URLs. Each getter reads the default
 * section or a named section and falls back to the chained manager when the key is absent here.
 * Setters write to the chain only when the chain alone holds the key. Fonts and icons are cached
 * by key name, and save writes this configuration and then each chained one in turn.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.IConfigurationImpl;
import com.ixnodor.transform.util.ISection;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JWindow;
import javax.swing.KeyStroke;

/**
 * Reads and writes typed settings (fonts, colors, key strokes, booleans, integers and resource
 * URLs) as strings in an IConfiguration. A key missing here is looked up in the chained manager,
 * and writes go to the chained manager when only it holds the key.
 */
public class PropertiesManager {

    // ini configuration file.
    private IConfiguration config = null;
    // fileName that refers to ini configuration file
    private String fileName;

    // Keeps reference to secondary PropertiesManager consulted for keys
    // not found in this one.
    private PropertiesManager chainMan= null;

    // Keeps Font,ImageIcon.
    private Hashtable cacheList= new Hashtable();

    // Default section.
    private ISection defaultSection;


    /**
     * Uses an existing configuration, so fileName stays unset and there is no chain.
     */
    public PropertiesManager(IConfiguration configuration) throws IOException {
        this.config= configuration; // IConfiguration
        this.defaultSection= config.getDefaultSection(); // default section
        // call this method to load font manually, since no need a default file to save.
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();        
    }  
    
    /**
     * Loads from the named file, with no chain.
     */
    public PropertiesManager(String fileName) throws IOException {
        this.fileName= fileName;
        loadFile(); // load from file
        // Better call this method to load font.
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    }

    /**
     * Loads from the file and falls back to chainProp for missing keys; unlike the other
     * constructors, it does not trigger loading of font families.
     */
    public PropertiesManager(String fileName, PropertiesManager chainProp)
    throws IOException{
        this.fileName= fileName;
        chainMan= chainProp;
        loadFile();
    }

    /**
     * Sets config and the default section, which every getter and setter reads.
     */
    private void loadFile() throws IOException{
        this.config= new com.ixnodor.transform.util.IConfigurationImpl(fileName,false);
        this.defaultSection= config.getDefaultSection();
    }

    /**
     * Saves this configuration, then the chain, which in turn saves its own chain, down the whole
     * chain.
     */
    public void save () {
        if (config!=null)
            config.save();
        if (chainMan!=null)
            chainMan. save ();
    }

    // ------------------------- Font ---------------------
    public Font getFont(String section, String key) {
        // Caches under the key alone, without the section, so a later getFont(key) with the same
        // key returns this font.
        Font font= getFontFromString(getProperty(section, key));
        if (font!=null) {
            cacheList.put(key, font);
            return font;
        }
        return null;
    }

    public Font getFont (String key) {
        // Once a font is cached for the key, it is returned without reading the setting again.
        if(cacheList.get(key)!=null) return (Font) cacheList.get(key);
        Font font=getFontFromString(getProperty(key));
        if(font !=null){
            cacheList.put(key, font);
            return font;
        }
        return null;
    }
    // ---------------------------------------------------
    Font getFontFromString(String fontName) {

        // Expects "name;style;size" as written by getFontString; for example "Dialog;0;25" gives a
        // plain 25-point Dialog font. Missing parts, or a non-numeric style or size, give null.
        if(fontName==null) return null;
        try{
            StringTokenizer str=new StringTokenizer(fontName, ";");
            String name=str.nextToken();
            int style=Integer.parseInt(str.nextToken());
            int size=Integer.parseInt(str.nextToken());
            Font font=new Font(name,style,size);
            return font;
        }
        catch(Exception e){
            return null;
        }
    }

    // ---------------------------------------------------

    // ------------------------ Color --------------------
    public Color getColor(String section, String key){
        return getColorFromString (getProperty(section, key));
    }

    public Color getColor (String key) {
        return getColorFromString (getProperty(key));
    }
    /**
     * Expects the decimal form of Color.getRGB; for example, Color.blue is stored as "-16776961".
     * The Color(int) constructor takes the low 24 bits as red, green and blue, with full opacity.
     */
    private Color getColorFromString(String colorName){
        if(colorName !=null){
            try{
                Integer rgb=new Integer(colorName);
                return new Color(rgb.intValue());
            }
            catch(NumberFormatException e){
                return null;
            }
        }
        return null;
    }
    // ------------------- KeyStroke ---------------------
    public KeyStroke getKeyStroke(String section, String key){
        String code= getProperty(section, key);
        if(code !=null)
            return getKeyStrokeFromString(code);
        return null;
    }
    public KeyStroke getKeyStroke(String key){
        String code= getProperty(key);
        if(code !=null)
            return getKeyStrokeFromString(code);
        return null;
    }

    /**
     * Three formats, checked in order: one character, "keyCode;modifiers", or key text. The
     * one-character test comes first so ";" is read as the semicolon key rather than split; main
     * stores its ';' character stroke exactly that way. Non-numeric code or modifier parts throw
     * NumberFormatException to the caller.
     */
    private KeyStroke getKeyStrokeFromString(String code) {
        if(code.length()==1) // 1 char
            return KeyStroke.getKeyStroke(code.charAt(0));
        if(code.indexOf(';') !=-1){
            // key code and key modifier
            StringTokenizer str=new StringTokenizer(code,";");
            Integer cod=new Integer(str.nextToken());
            Integer mod=new Integer(str.nextToken());
            // For example, "90;2" gives key code 90, which is VK_Z, with modifier value 2.
            KeyStroke kstroke= KeyStroke.getKeyStroke(cod.intValue(), mod.intValue());
            return kstroke;
        }
        // code is the key text such as "Insert","Ctrl A",...
        return KeyStroke.getKeyStroke(code);
    }


    // ------------------------ Icon -----------------------
    public ImageIcon getIcon(String section, String key){
        // Unlike getIcon(key), this does not read the cache, but it still stores the icon under
        // the key alone.
        URL  url= getResource(section, key);
        if(url !=null){
            ImageIcon ico= new ImageIcon(url);
            cacheList.put(key, ico);
            return ico;
        }
        return null;
    }
    public ImageIcon getIcon(String section, String key, Class cls) {
        URL url= getResource(section, key, cls);
        if(url !=null){
            ImageIcon ico=new ImageIcon(url);
            cacheList.put(key, ico);
            return ico;
        }
        return null;
    }
    public ImageIcon getIcon(String key){
        // A cached icon is returned without reading the setting again.
        if(cacheList.get(key) !=null) return (ImageIcon) cacheList.get(key);
        URL url=getResource(key);
        if(url !=null){
            ImageIcon ico=new ImageIcon(url);
            cacheList.put(key,ico);
            return ico;
        }
        return null;
    }
    public ImageIcon getIcon(String key,Class cls){
        if(cacheList.get(key)!=null) return (ImageIcon) cacheList.get(key);
        URL url= getResource(key, cls);
        if(url !=null){
            ImageIcon ico=new ImageIcon(url);
            cacheList.put(key,ico);
            return ico;
        }
        return null;
    }
    // ------------------- Set Property -------------------
    public void setProperty(String key,String value){
        // A key only the chain resolves is written back to the chain, so the chained manager
        // keeps the keys it defines. New keys go into this manager's default section.
        if(chainMan !=null){
            if(defaultSection.getKeyValue(key,null) == null && chainMan.getProperty(key) != null)
                chainMan.setProperty(key,value);
            else
                defaultSection.addKeyValue (key, value);
        }
        else
            defaultSection.addKeyValue (key, value);
    }

    public void setProperty(String section, String key, String value){
        // findSection is used only to check for a local value; the write goes through getSection.
        ISection local= config.findSection(section);
        if( chainMan !=null && (local == null || local.getKeyValue(key,null) == null)
                && chainMan.getProperty(section,key) != null)
            chainMan.setProperty(section, key, value);
        else{
            ISection sec= config.getSection (section);
            sec.addKeyValue (key, value);
        }
    }

    // ---------------- Setting/Getting  Boolean ----------
    public void setBooleanProperty(String section, String key, boolean bl){
        // Stored as lowercase "true" or "false", which toBoolean reads back.
        setProperty(section, key, (bl)?"true":"false");
    }

    public Boolean getBooleanProperty(String section, String key){
        return toBoolean (getProperty(section, key));
    }

    public Boolean getBooleanProperty(String key) {
        return toBoolean (getProperty(key));
    }

    /**
     * Case-insensitive; any other text, or a missing key, gives null rather than false, so callers
     * can tell an unset flag from a false one.
     */
    Boolean toBoolean(String value){

        if(value!=null){
            if(value.equalsIgnoreCase("true"))
                return Boolean.TRUE;
            if(value.equalsIgnoreCase("false"))
                return Boolean.FALSE;
        }
        return null;
    }

    // ---------------- Getting Integer -----------
    public Integer getIntProperty (String key) {
        return toInteger (getProperty(key));
    }
    public Integer getIntProperty(String section, String key){
        return toInteger(getProperty(section, key));
    }

    /**
     * Decimal text only; a missing key or text that is not a number gives null.
     */
    Integer toInteger(String value) {
        if(value !=null){
            try{
                return new Integer(value);
            }
            catch(NumberFormatException e){
                return null;
            }
        }
        return null;
    }

    // ---------------------- Get Property ---------------
    public String getProperty(String key) {

        // The local default section is tried first, and only on a miss is the chain asked, which
        // repeats the same lookup through its own chain.
        String value=defaultSection.getKeyValue(key,null);
        if(value!=null) return value;
        if(chainMan!=null)
            return chainMan.getProperty(key);
        return null;
    }

    public String getProperty (String section, String key) {
        // A missing section counts as a miss, so the chain is still consulted.
        ISection sec= config.findSection(section);
        if(sec !=null){
            String value=sec.getKeyValue(key,null);
            if(value !=null) return value;
        }

        if( chainMan!=null)
            return chainMan.getProperty(section, key);
        return null;

    }

    // ---------------------- Color ---------------------
    public void setColor(String key,Color color){
        
        // Stored as the decimal getRGB value, the form getColorFromString reads.
        Integer rgb=new Integer(color.getRGB());
        String colorName=rgb.toString();
        if(colorName!=null){
            setProperty(key,colorName);
        }
    }
    public void setColor (String section, String key, Color color) {
        
        Integer rgb=new Integer(color.getRGB());
        String colorName=rgb.toString();
        if(colorName!=null){
            setProperty(section, key, colorName);
        }
    }

    // ---------------------- Font -----------------------
    public void setFont (String key, Font font) {
        setProperty(key, getFontString(font));
    }
    public void setFont(String section, String key, Font font){
        setProperty(section, key, getFontString(font));
    }

    /**
     * For example, Font("Dialog", Font.PLAIN, 25) becomes "Dialog;0;25".
     */
    private String getFontString (Font font) {
        String style= Integer.toString(font.getStyle());
        String size= Integer.toString(font.getSize());
        String fontName= font.getName()+";"+style+";"+size;
        return fontName;
    }
    // ---------------------- KeyStroke -----------------------
     public void setKeyStroke(String section, String key, KeyStroke stroke){
        setProperty(section, key, getKeyStokeString(stroke));
    }

    public void setKeyStroke(String key,KeyStroke stroke){
        setProperty(key,getKeyStokeString(stroke));
    }

    /**
     * A stroke with a key code is stored as "code;modifiers"; a typed-character stroke has
     * VK_UNDEFINED and is stored as its single character.
     */
    private String getKeyStokeString(KeyStroke stroke) {
        if(stroke.getKeyCode()!=KeyEvent.VK_UNDEFINED){
            Integer keyCode=new Integer(stroke.getKeyCode());
            Integer keyModifier=new Integer(stroke.getModifiers());
            String strokeName=keyCode.toString()+";"+keyModifier.toString();
            return strokeName;
        }
        // only keyCharacter
        Character ch=new Character(stroke.getKeyChar());
        return (ch).toString();
    }

    // ---------------------------------------------------
    public String[] tokenize(String input, String ch){
        String[] values;
        Vector v=new Vector();
        // ch is a set of delimiter characters, and empty tokens are skipped: "a;;b" with ";" gives
        // {"a","b"}, and empty input gives an empty array.
        StringTokenizer t=new StringTokenizer(input, ch);
        while(t.hasMoreTokens()){
            v.addElement(t.nextToken());
        }
        values=new String[v.size()];
        for(int i=0;i<values.length;i++)
            values[i]=(String) v.elementAt(i);
        return values;
    }

    //  Class Loader find to resource.
    // --------------------------------------------------------------------
    // Returns resource URL with the given key name
    public URL getResource (String key) {
        // Null when the key is missing, and also when no resource matches the name.
        String name= getProperty(key);
        if( name !=null){
            // Resolved against this class: a relative name is looked up under
            // com/ixnodor/transform/swing, and a name starting with '/' from the classpath root.
            URL url= com.ixnodor.transform.swing.PropertiesManager.class.getResource(name);
            return url;
        }
        return null;
    }
    // Returns resource URL in the given section and key name    
    public URL getResource(String section, String key) {
        String name= getProperty (section,key);
        if(name !=null){
            URL url = com.ixnodor.transform.swing.PropertiesManager.class.getResource(name);
            return url;
        }
        return null;
    }
    // Returns resource URL in the given section and key name and current class
    public URL getResource(String section, String key, Class cls) {        
        String name = getProperty(section,key);
        if(name !=null){
            // Resolved against cls, so a relative name is looked up in cls's package instead of
            // this one.
            URL url = cls.getResource(name);
            return url;
        }
        return null;
    }
    // Returns resouce URL using the given key name and current class
    public URL getResource(String key, Class cls){
        String name= getProperty (key);
        if(name !=null){
            URL url= cls.getResource(name);
            return url;
        }
        return null;
    }

    public static void main(String[] args)throws IOException {
        // Demo: writes colors, a font, a ';' key stroke and a path into the default section of the
        // file named by the first argument, shows a window whose button closes it on that stroke,
        // then saves.
        PropertiesManager man=new PropertiesManager(args.length > 0 ? args[0] : "d:\\temp\\WdkLite.properties");

        man.setColor("window_color", Color.blue);
        man.setColor("menu_color",Color.red);
        man.setColor("toolbar_color",Color.yellow);
        man.setFont ("plain_font",new Font("Dialog", Font.PLAIN, 25));
        man.setKeyStroke("space_stroke", KeyStroke.getKeyStroke (';'));
        man.setProperty("file0","d://temp");
        JWindow win=new JWindow();
        // Gives null, and so a button with no icon, unless the file defines "windowImage".
        JButton but=new JButton(man.getIcon("windowImage"));
        but.setSize(20,20);
        but.setFont(man.getFont("plain_font"));
        but.setBackground(man.getColor("menu_color"));
        but.setText("Close");
        but.setBorder(BorderFactory.createEtchedBorder());

        but.registerKeyboardAction(new ActionListener() {
                public void actionPerformed(ActionEvent ee) {
                    win.dispose();
                }
        },man.getKeyStroke("space_stroke"), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // Written after the button is wired, so only the file gets this stroke, through save.
        man.setKeyStroke("KeyCodeStroke",KeyStroke.getKeyStroke(KeyEvent.VK_Z, SwingUtils.CTRL_MASK));
        win.getContentPane().add(but);
        win.setSize(400,400);
        win.setBackground(man.getColor("window_color"));
        win.setVisible(true);

        man.save();
    }
}
