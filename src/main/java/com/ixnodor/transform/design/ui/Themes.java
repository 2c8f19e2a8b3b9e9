/*
 * Sets up the Swing look and feel and the shared UIManager defaults from the user's "UI" settings.
 * initTheme reads fonts and flags into static fields, then picks a look and feel by theme name.
 * Only the Blue, Green and Gray branches fill the static palette and return true, which sends
 * control to initColorThemes and initBorders to copy that palette into UIManager. Every other
 * branch returns false and gets the smaller fixBasicColors fallback. Standard colors and fonts are
 * published on both paths. reinitialize repeats all of this and repaints the open frames.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.ColorFontSettings;
import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.swing.ButtonBorder;
import com.ixnodor.transform.swing.FieldBorder;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.ShadowedBorder;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.swing.plaf.RoundedBorder;
import com.ixnodor.transform.util.ConfigurationUtil;
import com.ixnodor.transform.util.ExecUtil;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.ISection;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.basic.BasicBorders;

public class Themes {
    /**
     * Created lazily by getLog and stays null until the first log call.
     */
    static Log log = null;

    /**
     * Creates the logger on first use and returns the same instance on every later call.
     */
    static Log getLog() {
        if (log == null) {
            log = LogFactory.getLog("com.ixnodor.transform.design.ui");
        }
        return log;
    }

    /**
     * Any component that already exists keeps its old UI delegates until updateComponentTreeUI
     * runs on its frame. This loop reaches every Frame that Frame.getFrames reports, so the new
     * theme shows on open windows and not only on ones created later.
     */
    public static void reinitialize() {
        initTheme();
        Frame[] frameArray = Frame.getFrames();
        for (int i = 0; i < frameArray.length; i++) {
            Frame f = frameArray[i];
            SwingUtilities.updateComponentTreeUI(f);
        }
    }

    /**
     * Maps a theme display name to a look-and-feel class name. initTheme(String) uses it only for
     * names that match none of its explicit branches, and passes the class name to
     * UIManager.setLookAndFeel.
     */
    static Map lookAndFeelMap = new HashMap();
    /**
     * Copied from settings in initTheme. initStandardColors uses it to choose which of two table
     * flags to publish.
     */
    private static boolean useZebraHighlight = false;
    /**
     * Copied from settings and published as "code.antialias" by initCodeFont.
     */
    private static boolean codeAntiAlias = false;
    static {
        // These puts refer to constants declared further down. That works because they are
        // compile-time String constants, so their values are known before this static block runs.
        lookAndFeelMap.put (Themes.OFFICE_LOOK_AND_FEEL, "org.fife.plaf.Office2003.Office2003LookAndFeel");
        lookAndFeelMap.put (Themes.VISUAL_STUDIO_LOOK_AND_FEEL, "org.fife.plaf.VisualStudio2005.VisualStudio2005LookAndFeel");
        lookAndFeelMap.put (Themes.QUAQUA_THEME, "ch.randelshofer.quaqua.QuaquaLookAndFeel");
        lookAndFeelMap.put (Themes.PLASTIC_LOOK_AND_FEEL, "com.jgoodies.looks.plastic.PlasticLookAndFeel");
    }

    public static final String BLUE_THEME = "Blue";
    public static final String GREEN_THEME = "Green";
    public static final String GRAY_THEME = "Gray";
    public static final String PLASTIC_LOOK_AND_FEEL = "Plastic Look & Feel";
    public static final String JAVA_THEME = "Cross Platform Look & Feel";
    public static final String PLATFORM_THEME = "Platform Look & Feel";
    public static final String Nimbus_THEME = "Nimbus Look & Feel";
    public static final String QUAQUA_THEME = "Quaqua Look & Feel";
    public static final String OFFICE_LOOK_AND_FEEL = "Office Look & Feel";
    public static final String VISUAL_STUDIO_LOOK_AND_FEEL = "Visual Studio Look & Feel";
    /**
     * Two lists of theme names. The second differs only by having QUAQUA_THEME in second place.
     * PLASTIC, OFFICE and VISUAL_STUDIO are reachable through lookAndFeelMap but appear in neither
     * list.
     */
    public static final String[] colorThemes = new String[]{PLATFORM_THEME, JAVA_THEME, Nimbus_THEME, BLUE_THEME, GREEN_THEME, GRAY_THEME};
    public static final String[] colorThemes_MAC = new String[]{PLATFORM_THEME, QUAQUA_THEME, JAVA_THEME, Nimbus_THEME, BLUE_THEME, GREEN_THEME, GRAY_THEME};

    /**
     * A fixed selection color that does not depend on the palette. initColorThemes uses it for the
     * final Table.selectionBackground, and the cross-platform and platform branches of initTheme
     * use it for their selection keys.
     */
    static Color preferredselectionColor = new Color(201, 224, 251);
    static Color preferredrowHighlightColor = new Color(255, 255, 228);

    /**
     * The palette fields stay null until a theme initializer assigns them. fixBasicColors tests
     * backColor for null to tell whether any palette has been set. Nothing sets these fields back
     * to null, so values from an earlier call survive a later reinitialize.
     */
    static Color backColor;
    /**
     * May still be null when initColorThemes runs, because initBlueTheme and initGreenTheme do not
     * assign it. initColorThemes then falls back to backColor.
     */
    private static Color compoundBackColor;
    static Color backHighlightColor;
    static Color backLightHighlightColor;

    static Color selectionColor;
    /**
     * Assigned only by initGrayTheme. Otherwise initColorThemes falls back to topColor.
     */
    private static Color menuColor;

    static Color darkTextColor, lightTextColor, selectionForeColor;
    static Color focusGradientStart;
    static Color focusGradientEnd;

    static Color topColor;

    /**
     * Line colors with class-level defaults. The Blue, Green and Gray initializers and the
     * cross-platform and platform branches overwrite them. initBorders and the "Line.color" key
     * read them.
     */
    static Color darkLineColor1 = new Color(182, 182, 224);
    static Color darkLineColor2 = new Color(61, 112, 214);
    static Color titleColor = new Color(0, 70, 213);

    /**
     * Default fonts, used when no designer home is found or when settings reading fails before the
     * font lines. initTheme replaces font, codeFont, fontbld and menuFont; splashFont is never
     * replaced.
     */
    static Font font = new Font("Dialog", Font.PLAIN, 11);
    /**
     * When false, initFonts publishes only the code-font keys and leaves the look and feel's own
     * component fonts alone.
     */
    static boolean overridePlatformFont = false;
    static Font codeFont = new Font(ColorFontSettings.defaultCodeFont, Font.PLAIN, 11);
    static Font fontbld = new Font("Dialog", Font.BOLD, 11);
    /**
     * A comma-separated list of font names, published unchanged as "linked.fontnames".
     */
    public static String linkedFontNames = "Arial Unicode MS,Dialog";
    /**
     * Nothing in this class changes it, so every call to initColorThemes also installs the custom
     * borders.
     */
    private static boolean initBorders = true;
    static Font  splashFont = new Font("Dialog", Font.BOLD, 11);
    /**
     * At class load this points to the same Font object as font. initTheme reassigns both from the
     * same settings call, so they keep matching.
     */
    static Font  menuFont = font;

    /**
     * Settings are read only when HomeUtils returns a home directory. An exception while reading
     * stops at that point: fields already assigned keep their new values, and the rest keep their
     * earlier ones. settings.getColorTheme is still consulted afterwards, whatever the read
     * produced.
     */
    static void initTheme() {
        ColorFontSettings settings = new ColorFontSettings();
        String home = HomeUtils.getHome("designer");
        getLog().info("designer.home = " + home);

        if (home != null) {
            try {
                IConfiguration config = ConfigurationUtil.getUserConfig();
                // Colors, fonts and flags all come from the section named "UI" of the user
                // configuration.
                ISection colorSection = config.getSection("UI");
                settings.read(colorSection);
                overridePlatformFont = settings.isOverridePlatformFont();
                font = new Font(settings.getFontName(), Font.PLAIN, settings.getFontSize());
                codeFont = new Font(settings.getCodeFontName(), Font.PLAIN, settings.getCodeFontSize());
                menuFont = font;
                fontbld = new Font(settings.getFontName(), Font.BOLD, settings.getFontSize());

                linkedFontNames = settings.getLinkedFontNames();
                codeAntiAlias = settings.isCodeAntiAlias();
                useZebraHighlight = settings.isUseZebraHighlight();

            } catch (Exception ex) {
            }
        }

        // Stays false unless initTheme(String) completes one of the Blue, Green or Gray branches.
        // If setLookAndFeel throws, the stack trace is printed and the false path is taken.
        boolean themeInitialized = false;
        try {
            themeInitialized = initTheme(settings.getColorTheme());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // For example, "Green" loads the cross-platform look and feel, fills the green palette,
        // returns true and gets the full UIManager override. "Nimbus Look & Feel" returns false,
        // so only fixBasicColors runs.
        if (themeInitialized) {
            initColorThemes();
        } else {
            fixBasicColors();
        }
        // These two calls sit outside the branch, so the table flags, "Line.color" and the fonts
        // are published for every theme, including native ones.
        initStandardColors();
        initFonts();
    }

    /**
     * Copies the static palette into many UIManager keys, so the palette fields must already be
     * set. UIManager.put writes to the developer defaults, which take precedence over the look and
     * feel's own values. They also stay in place if a later reinitialize switches to a theme that
     * skips this method.
     */
    private static void initColorThemes() {
        // Fallbacks for palettes that leave these fields unset. Blue and Green leave both null on
        // a first run, so here they become backColor and topColor.
        if (compoundBackColor == null){
            compoundBackColor = backColor;
        }
        if (menuColor == null){
            menuColor = topColor;
        }
        //Button gradients
        UIManager.put("Gradient.start", focusGradientStart);
        UIManager.put("Gradient.end", focusGradientEnd);

        UIManager.put("TabbedPane.background", compoundBackColor);
        UIManager.put("TabbedPane.selected", backHighlightColor);
        UIManager.put("TabbedPane.foreground", darkTextColor);

        // This is the only color in this method wrapped in ColorUIResource. Swing treats such a
        // value as a look-and-feel default, so a later updateUI may replace the installed button
        // background. The plain Color values elsewhere are kept.
        UIManager.put("Button.background", new ColorUIResource(backLightHighlightColor));

        UIManager.put("ToolTip.background", new Color(255, 255, 225));

        UIManager.put("OptionPane.background", backColor);

        UIManager.put("CheckBox.background", backColor);

        UIManager.put("RadioButton.background", backColor);

        // ComboBox.background and ComboBox.selectionBackground set here are put again further
        // down. Those later puts decide the final values: compoundBackColor and selectionColor.
        UIManager.put("ComboBox.background", backColor);
        UIManager.put("ComboBox.control", backColor);
        UIManager.put("ComboBox.disabledBackground", backColor);
        UIManager.put("ComboBox.listBackground", backColor);
        UIManager.put("ComboBox.selectionBackground", backColor);
        // Changes the defaults table entry that maps the "ScrollBarUI" class ID to a delegate
        // class name. Every JScrollBar created or updated afterwards is built with
        // CustomScrollBarUI instead of the look and feel's own delegate.
        UIManager.getDefaults().put("ScrollBarUI", "com.ixnodor.transform.swing.plaf.CustomScrollBarUI");

        UIManager.put("ScrollPane.background", compoundBackColor);

        UIManager.put("Panel.background", backColor);
        UIManager.put("ToolBar.background", backColor);

        UIManager.put("Table.background", compoundBackColor);
        UIManager.put("Tree.background", compoundBackColor);
        UIManager.put("Tree.textBackground", compoundBackColor);

        UIManager.put("Table.focusCellBackground", backColor);
        UIManager.put("Viewport.background", compoundBackColor);
        // The only header color derived from the palette rather than taken directly, computed from
        // backColor with the factor .97.
        UIManager.put("TableHeader.background", SwingUtils.darker(backColor, .97));

        UIManager.put("controlText", new Color(0,0,0));

        UIManager.put("Label.foreground", darkTextColor);
        UIManager.put("CheckBox.foreground", darkTextColor);
        UIManager.put("Button.foreground", darkTextColor);

        // ToolBar.background was put with backColor above. The topColor value put a few lines
        // below replaces it.
        UIManager.put("MenuBar.background", topColor);
        UIManager.put("Menu.background", menuColor);
        UIManager.put("MenuItem.background", menuColor);
        UIManager.put("PopupMenu.background", menuColor);
        // Zero-size EmptyIcon instances are put for the arrow and check icon keys, with menu item
        // margins of top 2, left 0, bottom 2, right 2.
        UIManager.put("MenuItem.margin", new Insets(2, 0, 2, 2));
        UIManager.put("MenuItem.arrowIcon", new EmptyIcon(0, 0));
        UIManager.put("Menu.checkIcon", new EmptyIcon(0, 0));
        UIManager.put("MenuItem.checkIcon", new EmptyIcon(0, 0));
        UIManager.put("CheckBoxMenuItem.background", menuColor);
        UIManager.put("ToolBar.background", topColor);
        UIManager.put("Separator.background", Color.white);
        UIManager.put("Separator.foreground", darkLineColor2);

        UIManager.put("Tree.textForeground", darkTextColor);
        UIManager.put("Tree.hash", darkTextColor);
        UIManager.put("UI.darkforeground", darkTextColor);
        UIManager.put("TableHeader.foreground", darkTextColor);
        UIManager.put("ToggleButton.select", backHighlightColor);

        UIManager.put("SplitPane.background", backColor);
        UIManager.put("SplitPane.highlight", backHighlightColor);
        UIManager.put("SplitPane.shadow", darkTextColor);
        // Sets the split pane divider to 4 pixels, independent of the palette.
        UIManager.put("SplitPane.dividerSize", new Integer(4));

        UIManager.put("Table.selectionBackground", selectionColor);
        UIManager.put("Table.foreground", darkTextColor);
        UIManager.put("Table.selectionForeground", selectionForeColor);
        UIManager.put("Tree.selectionBackground", selectionColor);
        UIManager.put("Tree.selectionForeground", selectionForeColor);
        UIManager.put("List.selectionBackground", selectionColor);
        UIManager.put("List.selectionForeground", selectionForeColor);
        UIManager.put("ComboBox.selectionBackground", selectionColor);
        UIManager.put("ComboBox.selectionForeground", selectionForeColor);
        UIManager.put("TextField.selectionBackground", selectionColor);
        UIManager.put("TextField.background", Color.white);
        UIManager.put("TextField.inactiveForeground", new Color(128,128,128));
        UIManager.put("TextArea.selectionBackground", selectionColor);

        UIManager.put("ComboBox.background", compoundBackColor);

        // Set bold here. When overridePlatformFont is on, initFonts later replaces it with the
        // plain font.
        UIManager.put("TitledBorder.font", fontbld);

        UIManager.put("TitledBorder.titleColor", titleColor);

        UIManager.put("Menu.selectionBackground", selectionColor);
        UIManager.put("MenuItem.selectionBackground", selectionColor);
        UIManager.put("CheckBoxMenuItem.selectionBackground", selectionColor);
        UIManager.put("Menu.selectionForeground", selectionForeColor);
        UIManager.put("MenuItem.selectionForeground", selectionForeColor);
        UIManager.put("CheckBoxMenuItem.selectionForeground", selectionForeColor);
        UIManager.put("ScrollBar.background", topColor);
        UIManager.put("ScrollBar.thumb", backHighlightColor);

        // Icons load as resources relative to the Themes class through ImageUtils. The Tree
        // expanded and collapsed icons put here are replaced by the system images a few lines
        // down.
        Class themesClass = Themes.class;
        UIManager.put("Tree.expandedIcon", ImageUtils.getImage("/images/nodeexpand.gif", themesClass));
        UIManager.put("Tree.collapsedIcon", ImageUtils.getImage("/images/nodecollapse.gif", themesClass));

        UIManager.put("OptionPane.errorIcon", ImageUtils.getImage("/images/system/Error.png", themesClass));
        UIManager.put("OptionPane.informationIcon", ImageUtils.getImage("/images/system/Inform.png", themesClass));
        UIManager.put("OptionPane.warningIcon", ImageUtils.getImage("/images/system/Error.png", themesClass));
        UIManager.put("OptionPane.questionIcon", ImageUtils.getImage("/images/system/Question.png", themesClass));

        UIManager.put("FileView.directoryIcon", ImageUtils.getImage("/images/system/Folder16.png", themesClass));
        UIManager.put("FileView.fileIcon", ImageUtils.getImage("/images/system/Page16.png", themesClass));
        UIManager.put("FileView.computerIcon", ImageUtils.getImage("/images/system/Computer16.png", themesClass));
        UIManager.put("FileView.hardDriveIcon", ImageUtils.getImage("/images/system/Harddisk16.png", themesClass));
        UIManager.put("FileView.floppyDriveIcon", ImageUtils.getImage("/images/system/Floppy16.png", themesClass));
        UIManager.put("FileChooser.detailsViewIcon", ImageUtils.getImage("/images/system/FileViewDetails18.png", themesClass));
        UIManager.put("FileChooser.homeFolderIcon", ImageUtils.getImage("/images/system/Home18.png", themesClass));
        UIManager.put("FileChooser.listViewIcon", ImageUtils.getImage("/images/system/FileViewList18.png", themesClass));
        UIManager.put("FileChooser.newFolderIcon", ImageUtils.getImage("/images/system/FolderNew18.png", themesClass));
        UIManager.put("FileChooser.upFolderIcon", ImageUtils.getImage("/images/system/FolderUp18.png", themesClass));
        UIManager.put("Tree.expandedIcon", ImageUtils.getImage("/images/system/TreeExpanded.png", themesClass));
        UIManager.put("Tree.collapsedIcon", ImageUtils.getImage("/images/system/TreeCollapsed.png", themesClass));
        UIManager.put("Tree.leafIcon", ImageUtils.getImage("/images/system/Page16.png", themesClass));

        // Replaces the palette's selectionColor put for tables above with the fixed
        // preferredselectionColor. The foreground copies whatever Table.foreground holds now,
        // which is the darkTextColor put earlier in this method.
        UIManager.put("Table.selectionBackground", preferredselectionColor);
        UIManager.put("Table.selectionForeground", UIManager.get("Table.foreground"));
        UIManager.put("StatusBar.background", backColor);
        UIManager.put("StatusBar.gradient1", backColor);
        UIManager.put("StatusBar.gradient2", backHighlightColor);
        UIManager.put("StatusBar.foreground", darkTextColor);

        // initBorders reads darkLineColor1 and darkLineColor2, so it has to run after a palette
        // initializer has set them.
        if (initBorders) {
            initBorders();
        }
    }

    /**
     * Installs line-based borders in darkLineColor2, except CheckBox and TitledBorder, which use
     * darkLineColor1. The Button and CheckBox borders pair a ButtonBorder with
     * BasicBorders.MarginBorder in a BorderUIResource, so each button's margin still applies
     * inside the line.
     */
    private static void initBorders() {
        UIManager.put("TextField.border", new FieldBorder(new LineBorder(darkLineColor2)));
        UIManager.put("Button.border",
                new BorderUIResource.CompoundBorderUIResource(new ButtonBorder(new LineBorder(darkLineColor2)), new BasicBorders.MarginBorder()));
        CompoundBorder tableHeaderCellBorder = new CompoundBorder(new EmptyBorder(1, 1, 1, 1), new LineBorder(darkLineColor2));
        UIManager.put("TableHeader.cellBorder", tableHeaderCellBorder);
        UIManager.put("PasswordField.border", new FieldBorder(new LineBorder(darkLineColor2)));
        UIManager.put("CheckBox.border", new BorderUIResource.CompoundBorderUIResource(new ButtonBorder(new LineBorder(darkLineColor1)), new BasicBorders.MarginBorder()));
        UIManager.put("TitledBorder.border", new RoundedBorder(darkLineColor1));
        UIManager.put("ScrollPane.border", new LineBorder(darkLineColor2));
        UIManager.put("Scroll.border", new LineBorder(darkLineColor2));
        // Button margin of top 1, left 8, bottom 1, right 8. It is wrapped as InsetsUIResource so
        // it is treated as a look-and-feel default.
        UIManager.put("Button.margin", new InsetsUIResource(1, 8, 1, 8));
        UIManager.put("PopupMenu.border", new ShadowedBorder());
    }

    /**
     * Publishes exactly one of two flags as Boolean.TRUE: zebra highlighting if the setting is on,
     * table lines otherwise. The other key is not removed, so a flag published by an earlier
     * reinitialize stays set.
     */
    private static void initStandardColors() {
        if (useZebraHighlight){
            UIManager.put("use.zebra-highlight", Boolean.TRUE);
        }else{
            UIManager.put("table.use.lines", Boolean.TRUE);
        }    
        UIManager.put("Line.color", darkLineColor2);
    }

    /**
     * Prints every look-and-feel default, not only fonts, to standard output as key=value. It
     * copies them into a TreeMap so they come out sorted by key.
     */
    static void dumpFonts() {
        UIDefaults def = UIManager.getLookAndFeelDefaults();
        Map treeMap = new TreeMap(def);
        for (Iterator i = treeMap.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            System.out.println(entry.getKey() + "=" + entry.getValue());
        }
    }

    /**
     * The code-font keys are always published. The component font keys are written only when the
     * user chose to override platform fonts; otherwise the look and feel's fonts stay.
     */
    private static void initFonts() {
        // Put fonts
        initCodeFont();
        if (overridePlatformFont) {
            UIManager.put("TabbedPane.font", fontbld);
            UIManager.put("Button.font", font);
            UIManager.put("ToggleButton.font", font);
            UIManager.put("ToolTip.font", font);
            UIManager.put("CheckBox.font", font);
            UIManager.put("ComboBox.font", font);
            UIManager.put("RadioButton.font", font);
            UIManager.put("ComboBox.font", font);
            UIManager.put("Label.font", font);
            // Replaces the bold TitledBorder.font that initColorThemes put, so with the override
            // on, titled borders use the plain font.
            UIManager.put("TitledBorder.font", font);

            UIManager.put("Menu.font", menuFont);
            UIManager.put("Menu.acceleratorFont", menuFont);
            UIManager.put("MenuItem.font", menuFont);
            UIManager.put("MenuItem.acceleratorFont", menuFont);
            UIManager.put("CheckBoxMenu.font", menuFont);
            UIManager.put("CheckBoxMenuItem.font", menuFont);

            UIManager.put("Tree.font", font);
            UIManager.put("List.font", font);
            UIManager.put("Table.font", font);
            // Table headers and tabbed panes are the only components given the bold variant here.
            UIManager.put("TableHeader.font", fontbld);

            UIManager.put("StatusBar.font", font);
            UIManager.put("Table.font", font);
            UIManager.put("TextArea.font", font);

            UIManager.put("TextArea.font", font);
            UIManager.put("TextField.font", font);
            UIManager.put("TextArea.font", font);

            UIManager.put("OptionPane.font", font);
            UIManager.put("OptionPane.messageFont", font);
            UIManager.put("OptionPane.buttonFont", font);

        }
    }

    /**
     * Publishes the code font, the antialias flag, the linked font names and the splash font under
     * custom UIManager keys. This runs for every theme, whatever overridePlatformFont is.
     */
    private static void initCodeFont() {
        // Put fonts
        UIManager.put("code.font", codeFont);
        // The boolean field goes through Wrapper.box before being stored, because UIManager values
        // are objects.
        UIManager.put("code.antialias", Wrapper.box(codeAntiAlias));
        UIManager.put("linked.fontnames", linkedFontNames);
        UIManager.put("Splash.font", splashFont);
    }

    /**
     * Runs only while backColor is null, that is, while no palette initializer has run in this
     * JVM. After a Blue, Green or Gray theme has been applied once, backColor stays set and later
     * non-palette themes skip this block.
     */
    private static void fixBasicColors() {
        if (backColor == null) {
            UIManager.put("TitledBorder.titleColor", titleColor);
            UIManager.put("ScrollPane.background", Color.white);
            UIManager.put("Viewport.background", Color.white);
            // These are the same gradient colors that the Blue and Gray palettes use.
            focusGradientStart = new Color(10, 36, 106);
            focusGradientEnd = new Color(166, 202, 240);
            UIManager.put("Gradient.start", focusGradientStart);
            UIManager.put("Gradient.end", focusGradientEnd);
        }
    }

    /**
     * Fills the palette fields only and writes nothing to UIManager. It sets compoundBackColor to
     * backColor but leaves menuColor alone, so initColorThemes supplies topColor for menus unless
     * an earlier Gray run left white there.
     */
    private static void initBlueTheme() {

        backColor = new Color(235, 235, 255);
        backHighlightColor = new Color(210, 210, 245);
        backLightHighlightColor = new Color(207, 219, 243);
        darkTextColor = new Color(64, 64, 128);
        compoundBackColor = backColor;

        lightTextColor = new Color(96, 96, 162);
        selectionColor = new Color(182, 202, 234);
        selectionForeColor = darkTextColor;

        focusGradientStart = new Color(10, 36, 106);
        focusGradientEnd = new Color(166, 202, 240);
        topColor = new Color(247, 243, 239);
        darkLineColor1 = new Color(182, 182, 224);
        darkLineColor2 = new Color(127, 157, 185);
    }

    /**
     * The only palette that sets menuColor, to white. It also makes compoundBackColor white, so
     * tables, trees and viewports differ from the backColor panels.
     */
    static void initGrayTheme() {
        menuColor = Color.white;
        backColor = new Color(236, 233, 216);
        backHighlightColor = new Color(202, 202, 202);
        backLightHighlightColor = new Color(247, 243, 239);
        selectionColor = new Color(182, 202, 234);
        compoundBackColor = Color.white;

        darkTextColor = new Color(0, 0, 0);
        lightTextColor = new Color(96, 96, 96);
        selectionForeColor = new Color(0,0,0);

        focusGradientStart = new Color(10, 36, 106);
        focusGradientEnd = new Color(166, 202, 240);
        topColor = new Color(240, 239, 227);
        darkLineColor1 = new Color(182, 182, 182);
        darkLineColor2 = new Color(127, 157, 185);
    }

    /**
     * Sets fewer fields than the other palettes. compoundBackColor, menuColor and both line colors
     * keep whatever values they already hold.
     */
    private static void initWebTheme() {
        backColor = new Color(235, 240, 254);
        backHighlightColor = new Color(207, 219, 243);
        backLightHighlightColor = new Color(207, 219, 243);
        selectionColor = new Color(255, 168, 0);
        darkTextColor = new Color(4, 4, 100);
        lightTextColor = new Color(96, 96, 96);
        selectionForeColor = new Color(255, 255, 255);

        focusGradientStart = new Color(52, 100, 204);
        focusGradientEnd = new Color(212, 212, 212);
        topColor = new Color(240, 239, 227);
    }

    /**
     * Leaves compoundBackColor and menuColor unassigned, so initColorThemes fills them from
     * backColor and topColor if they are still null.
     */
    private static void initGreenTheme() {
        backColor = new Color(240, 255, 240);
        backHighlightColor = new Color(220, 255, 220);
        backLightHighlightColor = new Color(220, 255, 220);
        darkTextColor = new Color(64, 128, 64);
        lightTextColor = new Color(96, 162, 96);
        selectionForeColor = darkTextColor;
        selectionColor = new Color(198, 235, 198);
        focusGradientStart = new Color(10, 106, 36);
        focusGradientEnd = new Color(166, 240, 202);
        topColor = new Color(240, 239, 227);
        darkLineColor1 = new Color(182, 224, 182);
        darkLineColor2 = new Color(61, 214, 112);
    }

    /**
     * Both highlight colors equal backColor, and selectionColor shares the preferredselectionColor
     * object, so the selection matches the fixed override applied to tables.
     */
    private static void initWindowsClassicTheme() {
        backColor = new Color(236, 233, 216);
        backHighlightColor = backColor;
        backLightHighlightColor = backColor;
        compoundBackColor = Color.white;

        darkTextColor = new Color(0, 0, 0);
        lightTextColor = darkTextColor;
        selectionColor = preferredselectionColor;
        selectionForeColor = darkTextColor;

        focusGradientStart = new Color(10, 36, 106);
        focusGradientEnd = new Color(166, 202, 240);
        topColor = new Color(240, 239, 227);
        darkLineColor1 = new Color(182, 182, 182);
        darkLineColor2 = new Color(127, 157, 185);
    }

    // Returns true only when one of the custom color themes has been set up
    private static boolean initTheme(String mainTheme) throws IllegalAccessException, UnsupportedLookAndFeelException, InstantiationException, ClassNotFoundException {
        // A null theme leaves the current look and feel in place and sets no palette.
        if (mainTheme == null) {
            return false;
        }
        // Blue, Green and Gray all load the cross-platform look and feel before filling their
        // palette. Loading it first means initColorThemes then overrides that look and feel's
        // defaults.
        if (mainTheme.equals(BLUE_THEME)) {
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            initBlueTheme();
            return true;
        }
        if (mainTheme.equals(GREEN_THEME)) {
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            initGreenTheme();
            return true;
        }
        if (mainTheme.equals(GRAY_THEME)) {
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            initGrayTheme();
            return true;
        }
        // Loads the cross-platform look and feel but keeps its colors, changing only the selection
        // keys. It returns false, so initColorThemes and initBorders are skipped and
        // fixBasicColors runs instead.
        if (mainTheme.equals(JAVA_THEME)) {
            String s = UIManager.getCrossPlatformLookAndFeelClassName();
            UIManager.setLookAndFeel(s);
            UIManager.put("textHighlight", preferredselectionColor);
            UIManager.put("Table.selectionBackground", preferredselectionColor);
            // These gets run after setLookAndFeel, so each selection foreground copies the current
            // foreground default for the same component.
            UIManager.put("Table.selectionForeground", UIManager.get("Table.foreground"));
            UIManager.put("TextArea.selectionBackground", preferredselectionColor);
            UIManager.put("TextArea.selectionForeground", UIManager.get("TextArea.foreground"));
            UIManager.put("Tree.selectionBackground", preferredselectionColor);
            UIManager.put("Tree.selectionForeground", UIManager.get("Tree.foreground"));
            // Line colors set on this path still reach the "Line.color" key through
            // initStandardColors, even though no custom borders are installed.
            darkLineColor2 = new Color(127, 157, 185);
            darkLineColor1 = new Color(127, 157, 185);
            return false;
        }
        if (mainTheme.equals(PLATFORM_THEME)) {
            try {
                String s = UIManager.getSystemLookAndFeelClassName();
                UIManager.setLookAndFeel(s);
                // The titled border color is forced only on Windows, and only when both ExecUtil
                // checks, visual styles and the "1.4" runtime test, report true.
                if (ExecUtil.isWindows()) {
                    boolean usingWindowXPVisualStyles = ExecUtil.isUsingWindowXPVisualStyles();
                    if (usingWindowXPVisualStyles && ExecUtil.isJRE("1.4")) {
                        UIManager.put("TitledBorder.titleColor", titleColor);
                    }
                }
                UIManager.put("textHighlight", preferredselectionColor);
                UIManager.put("Table.selectionBackground", preferredselectionColor);
                UIManager.put("Table.selectionForeground", UIManager.get("Table.foreground"));
                UIManager.put("Tree.selectionBackground", preferredselectionColor);
                UIManager.put("Tree.selectionForeground", UIManager.get("Tree.foreground"));
                // Put a second time in this branch, so Table.selectionForeground ends up with the
                // Tree foreground rather than the Table one.
                UIManager.put("Table.selectionForeground", UIManager.get("Tree.foreground"));
                darkLineColor2 = new Color(127, 157, 185);
                darkLineColor1 = new Color(127, 157, 185);
                return false;
            } catch (Exception e) {
                getLog().debug("Error loading Native LF", e);
                return false;
            }
        }
        // Searches the installed look and feels for one named "Nimbus", ignoring case, and loads
        // it. If none is installed, the look and feel is left unchanged. Every outcome returns
        // false.
        if (mainTheme.equals(Nimbus_THEME)) {
            try {
                UIManager.LookAndFeelInfo[] lookAndFeelInfos = UIManager.getInstalledLookAndFeels();
                for (int i = 0; i < lookAndFeelInfos.length; i++) {
                    UIManager.LookAndFeelInfo lookAndFeelInfo = lookAndFeelInfos[i];
                    if (lookAndFeelInfo.getName().equalsIgnoreCase("Nimbus")) {
                        UIManager.setLookAndFeel(lookAndFeelInfo.getClassName());
                    }
                }


            } catch (Exception e) {
                getLog().error("Error loading Nimbus LF", e);
            }
            return false;
        }
        // Names found in no branch above are looked up in lookAndFeelMap and loaded by class name.
        // A class that is not on the classpath fails inside setLookAndFeel and is logged. A name
        // absent from the map changes nothing, and this path always returns false.
        String clsName = (String) lookAndFeelMap.get(mainTheme);
        if (clsName != null) {
            try {
                UIManager.setLookAndFeel(clsName);
            } catch (Exception e) {
                getLog().error("Error loading " + mainTheme, e);
                return false;
            }
        }
        return false;
    }


}
