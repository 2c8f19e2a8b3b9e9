/*
 * Holds the appearance settings: color theme, UI font and size, code font, size and antialiasing,
 * linked fonts, zebra highlighting and preferred screen. It loads and stores them as keys of the
 * "UI" configuration section. Platform defaults are computed once when the class loads: Windows
 * gets Verdana with the font override on, other systems get Dialog. The code font is the first
 * installed name from a per-platform preference list. read falls back to those defaults for
 * missing keys, and write stores every field back.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.ui.Themes;
import com.ixnodor.transform.util.Configuration;
import com.ixnodor.transform.util.ExecUtil;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.ISection;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ColorFontSettings implements Configuration {

	public static final String COLOR_THEME      = "theme";
    public static final String FONT_OVERRIDE    = "font-override";
    public static final String FONT             = "font";
    public static final String FONT_SIZE        = "fontsize";
    public static final String CODE_FONT        = "codefont";
    public static final String CODE_FONT_SIZE        = "codefontsize";
    public static final String LINKED_FONTS     = "linkedfonts";
    public static final String ZEBRA_HIGHLIGHT  = "table.zebra.highlight";
    private static final String CODEANTIALIAS = "codeantialias";
    public static final String UI_SECTION = "UI";
    
    /**
     * The theme list is chosen once per run from the operating system, with macOS getting its own
     * list.
     */
    public static final String[] colorThemes = ExecUtil.isMAC_OSX()? Themes.colorThemes_MAC : Themes.colorThemes;  
    
    public static final String defaultTheme;
    
    public static final String defaultFont;     
    public static final String defaultCodeFont; 

     // Unlike other fonts, this one is the same for all platforms.
     public static final String defaultLinkedFontNames   = "Arial Unicode MS,Tahoma,Dialog";
     
     public static final String PREFERRED_SCREEN = "preferred-screen";

     /**
      * This initializer runs before the static block below, which may then switch it to true on
      * Windows; placing it after the block would reset it to false.
      */
     private static boolean defaultOverride=false;
     
     

    private static final String DEFAULT_WINDOWS_FONT = "Verdana";
    public static final String DEFAULT_OS_FONT = "Dialog";
    /**
     * The static block reads this once into defaultFont, so later changes to this non-final field
     * do not change defaultFont.
     */
    static String DEFAULT_FONT_NAME =  ExecUtil.isWindows() ? DEFAULT_WINDOWS_FONT :  DEFAULT_OS_FONT ; 
    private static final String MONOSPACED_FONT ="Monospaced";

    // use java's virtual Monospaced font as last fallback.
    static String[] PREFERRED_CODE_FONT_NAMES={
            "Consolas","Courier New","Courier",MONOSPACED_FONT
    };
    static String[] PREFERRED_CODE_FONT_NAMES_OSX={
         "Menlo" , "Courier New","Courier",MONOSPACED_FONT
    };
    
    static{
    	
    	defaultTheme ="Platform Look & Feel"; 
    	if ( ExecUtil.isWindows())
    		defaultOverride=true;

        // Installed family names go into a set so each preference check is a single lookup.
        String[] fonts=GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        Set allFonts= new HashSet( Arrays.asList(fonts));

        defaultFont = DEFAULT_FONT_NAME;

        String preferredCodeFontName= MONOSPACED_FONT;
        String[] prefFonts= ExecUtil.isMAC_OSX()? PREFERRED_CODE_FONT_NAMES_OSX : PREFERRED_CODE_FONT_NAMES;
        // The first installed candidate wins. For example, on macOS without Menlo but with Courier
        // New the code font becomes Courier New, and with none installed it stays Monospaced,
        // Java's logical font.
        for (int i = 0; i < prefFonts.length; i++) {
            String s = prefFonts[i];
            if (allFonts.contains(s)) {
                preferredCodeFontName= s;
                break;
            }
        }
        
        defaultCodeFont = preferredCodeFontName;
    }
    

    /**
     * These field defaults match the ones read applies, except that codeFontName starts null and
     * overridePlatformFont starts false even on Windows until read or load runs.
     */
    String colorTheme=defaultTheme;
    boolean overridePlatformFont;
    String fontName =defaultFont;
    int fontSize=11;
    String preferredScreen;


    private String codeFontName;
    private String linkedFontNames=defaultLinkedFontNames;
    int codeFontSize=12;
    private boolean useZebraHighlight;
    private boolean codeAntiAlias=true;

    public ColorFontSettings() {
    }

    /**
     * Field initializers run first, then every key of the UI section replaces them or falls back
     * to its default.
     */
    public ColorFontSettings(IConfiguration config) {
        read(config.getSection(UI_SECTION));
    }

    public String getColorTheme() {
        return colorTheme;
    }

    public void setColorTheme(String colorTheme) {
        this.colorTheme = colorTheme;
    }

    public boolean isOverridePlatformFont() {
        return overridePlatformFont;
    }

    public void setOverridePlatformFont(boolean overridePlatformFont) {
        this.overridePlatformFont = overridePlatformFont;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }


    public boolean isCodeAntiAlias() {
        return codeAntiAlias;
    }

    public void setCodeAntiAlias(boolean codeAntiAlias) {
        this.codeAntiAlias = codeAntiAlias;
    }

    public String getCodeFontName() {
        return codeFontName;
    }

    public void setCodeFontName(String codeFontName) {
        this.codeFontName = codeFontName;
    }

    public int getCodeFontSize() {
        return codeFontSize;
    }

    public void setCodeFontSize(int codeFontSize) {
        this.codeFontSize = codeFontSize;
    }

    public String getLinkedFontNames() {
        return linkedFontNames;
    }

    public void setLinkedFontNames(String linkedFontNames) {
        this.linkedFontNames = linkedFontNames;
    }

    public boolean isUseZebraHighlight() {
        return useZebraHighlight;
    }

    public void setUseZebraHighlight(boolean useZebraHighlight) {
        this.useZebraHighlight = useZebraHighlight;
    }

    public String getPreferredScreen() {
        return preferredScreen;
    }

    public void setPreferredScreen(String preferredScreen) {
        this.preferredScreen = preferredScreen;
    }

    /**
     * toString returns this same name.
     */
    public String getName() {
        return "Appearance";
    }

    public String toString() {
        return getName();
    }

    public void load(IConfiguration config) {
        read(config.getSection(UI_SECTION));
    }


    /**
     * Each key falls back to the class default when absent. The font sizes fall back to 11 and 12,
     * antialiasing to on, zebra highlighting to off and the preferred screen to null.
     */
    public void read(ISection uiSection){

        colorTheme = uiSection.getKeyValue(COLOR_THEME, defaultTheme);
        overridePlatformFont = uiSection.getKeyBoolValue(FONT_OVERRIDE, defaultOverride);
        fontName = uiSection.getKeyValue(FONT, defaultFont);
        fontSize =uiSection.getKeyIntValue(FONT_SIZE, 11);
        
        codeFontName      = uiSection.getKeyValue(CODE_FONT, defaultCodeFont);
        codeFontSize = uiSection.getKeyIntValue(CODE_FONT_SIZE, 12);
        codeAntiAlias    = uiSection.getKeyBoolValue(CODEANTIALIAS, true);

        linkedFontNames    = uiSection.getKeyValue(LINKED_FONTS, defaultLinkedFontNames);
        useZebraHighlight = uiSection.getKeyBoolValue(ZEBRA_HIGHLIGHT, false);
        preferredScreen = uiSection.getKeyValue(PREFERRED_SCREEN,null );
    }

    public void save(IConfiguration config) {
        write(config.getSection(UI_SECTION));
    }

    /**
     * Same effect as save: writes into the UI section of the given configuration.
     */
    public void write(IConfiguration config) {
        write(config.getSection(UI_SECTION));
    }

    /**
     * Writes all ten keys that read reads, in a different order, passing codeFontName and
     * preferredScreen even when they are null.
     */
    public void write(ISection uiSection){
        uiSection.addKeyValue(COLOR_THEME,getColorTheme());

            uiSection.addKeyBoolValue(FONT_OVERRIDE,overridePlatformFont );
            uiSection.addKeyValue( FONT,getFontName() );
            uiSection.addKeyIntValue(FONT_SIZE,getFontSize());
            uiSection.addKeyValue(CODE_FONT,getCodeFontName());
            uiSection.addKeyBoolValue(CODEANTIALIAS, isCodeAntiAlias() );
            uiSection.addKeyValue(LINKED_FONTS, getLinkedFontNames());
            uiSection.addKeyIntValue(CODE_FONT_SIZE, getCodeFontSize());
            uiSection.addKeyBoolValue(ZEBRA_HIGHLIGHT, useZebraHighlight);
            uiSection.addKeyValue(PREFERRED_SCREEN, preferredScreen);
    }

}
