package com.ixnodor.transform.util;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.UIManager;

/**
 * Static queries about the operating system, the JRE version and the look and feel, plus
 * command-line splitting.
 */
public class ExecUtil {

    /**
     * Substrings matched against the lower-cased os.name value.
     */
    static final String [] windowNTOS = { "nt", "2000", "xp", "2003", "2005", "2006", "vista"};
    static final String [] window95OS = { "95", "98", "me"};


    protected static Log log = LogFactory.getLog(ExecUtil.class);

    private static final String WINDOWS = "windows";
    private static final String JAVA_VERSION = "java.version";

    public static final String START = "Start"; // NO17N
    public static final String CMD = "cmd";    // NO17N
    private static final String XDG_OPEN = "xdg-open"; // NO18N
    /**
     * Evaluated once at class load.
     */
    static boolean MAC_OS_X = System.getProperty("os.name").toLowerCase().startsWith("mac os x");


    public static boolean isMAC_OSX(){
        return MAC_OS_X;
    }

    /** Returns true if windows is NT/9X/2000/XP etc. */
    public static boolean isWindows(boolean nt) {
        if (nt) {
            return isWindowsNT();
        }
        else {
            return isWindows();
        }
    }

    /** Returns true if windows NT/9X/2000/XP etc. */
    public static boolean isWindows() {
        String osName = getOSName();
        return osName.contains(WINDOWS);
    }

    /** Returns true if the operating system is Linux. */
    public static boolean isLinux() {
        String osName = getOSName();
        return osName.contains("linux");
    }

    /** Returns true if it's any of Windows NT, 2K, XP etc but not 95, 98, Me */
    public static boolean isWindowsNT() {
        String osName = getOSName();
        // Any Windows name that contains none of "95", "98" or "me" counts as NT.
        return osName.contains(WINDOWS) && !matchIn(osName, window95OS);
    }

    /**
     * True if str contains any of the given substrings; false for an empty array.
     */
    static boolean matchIn(String str, String [] string) {

        for (String s : string) {
            if (str.contains(s)) {
                return true;
            }
        }
        return false;
    }

    private static String getOSName() {
        String osName = System.getProperty("os.name");    // NO17N
        // A missing property becomes empty, so every OS check returns false instead of throwing.
        osName = osName == null ? "" : osName;
        // Locale.US keeps the lower-casing independent of the default locale, for example the
        // Turkish dotted and dotless i.
        osName = osName.toLowerCase(Locale.US);
        return osName;
    }

    public static boolean isWindowsXP() {
        String osName = getOSName();
        return osName.indexOf(WINDOWS) >= 0 && osName.indexOf("xp") >= 0;
    }

    /** Returns true if using swing/java and the Windows XP theme is active.
     * Windows XP should automatically turn on the Windows XP theme but user
     * may turn it off (or that might not be supported in earlier versions)
     */
    public static boolean isUsingWindowXPVisualStyles() {
        if (!isWindows()) {
            return false;
        }
        // A missing or non-Boolean desktop property counts as inactive.
        boolean xpthemeActive = Boolean.TRUE.equals(Toolkit.getDefaultToolkit().
                getDesktopProperty("win.xpstyle.themeActive"));
        if (!xpthemeActive) {
            return false;
        }
        // we are on windows XP with themes support and they are active - are we using
        // them in our app? If user explicitly disables using them, i.e. by setting
        // -Dswing.noxp to command line, visual styles will not be used
        try {
            // A RuntimeException such as SecurityException while reading the property is treated
            // as styles being in use.
            return System.getProperty("swing.noxp") == null;
        }
        catch (RuntimeException e) {
            //ignore
            return true;
        }

    }

    /** @return true if the current look and feel is native e.g. Windows look and feel on Windows.
     */
    public static boolean isNativeLookAndFeel() {
        return UIManager.getLookAndFeel().isNativeLookAndFeel();
    }


    public static boolean isJRE(String version) {
        String jreVersion = System.getProperty(JAVA_VERSION);
        jreVersion = jreVersion == null ? "" : jreVersion;
        // Substring match, e.g. "1.6" matches "1.6.0_45".
        return jreVersion.contains(version);
    }

    public static boolean isJREGreaterThan(Version compareWith) {
        // Strictly greater, so an equal version gives false.
        return getJREVersion().compareTo(compareWith) > 0;
    }

    public static boolean isJREGreaterThanEqual(Version compareWith) {
        return getJREVersion().compareTo(compareWith) >= 0;
    }

    public static boolean isJREGreaterThanEqual(String compareWith) {
        Version jreVersion = getJREVersion();
        Version requiredVersion = new Version(compareWith);
        return jreVersion.compareTo(requiredVersion) >= 0;
    }

    public static boolean isJRELessThan(Version compareWith) {
        return getJREVersion().compareTo(compareWith) < 0;
    }

    private static Version getJREVersion() {
        String jreVersion = System.getProperty(JAVA_VERSION);
        jreVersion = jreVersion == null ? "" : jreVersion;
        jreVersion = StringUtils.leftStr(jreVersion, "_");
        return new Version(jreVersion);
    }

    public static String getVersion() {
        String jreVersion = System.getProperty(JAVA_VERSION);
        return jreVersion;
    }


    /**
     * Splits a command line with arguments.  Arguments with spaces
     * should be quoted with quotation marks around them.
     */
    public static String[] splitCommandLine(String cmdLine) {
        List cmds = new ArrayList();

        StringBuffer lastCommand = new StringBuffer(); // Buffer for each item
        for (int i = 0; i < cmdLine.length(); i++) {
            char c = cmdLine.charAt(i);
            // Quoted text is added without its quotes and joins adjacent unquoted text, e.g. pre"x
            // y" gives "prex y". An unclosed quote takes the rest of the line.
            if (c == '"') {
                // option string within double quotes
                for (i++; i < cmdLine.length(); i++) {
                    // collect characters
                    c = cmdLine.charAt(i);
                    if (c == '"') {
                        break;
                    }
                    else {
                        lastCommand.append(c);
                    }
                }
            }
            else {
                if (c == ' ') {
                    // next command
                    String cmd = lastCommand.toString().trim();
                    if (cmd.length() > 0) {
                        cmds.add(cmd);
                    }
                    lastCommand.setLength(0);
                } // end of if

                lastCommand.append(c);
            }
        } // end of for
        String cmd = lastCommand.toString().trim();
        if (cmd.length() > 0) {
            cmds.add(cmd);
        }

        // get the results
        return (String[]) cmds.toArray(new String[cmds.size()]);
    }

    public static String prepareCommandLineDisplayString(String[] exec) {
        StringBuffer toRet = new StringBuffer();
        for (String anExec : exec) {
            // Every argument is quoted and followed by a space, the last one included. Embedded
            // quotes are copied as they are.
            toRet.append("\"" + anExec + "\" ");
        }
        return toRet.toString();
    }

    public static boolean isMACLookAndFeel() {
        // Matches on the look and feel's name only, lower-cased with the default locale.
        return UIManager.getLookAndFeel().getName().toLowerCase().contains("quaqua");    // NO17N
    }

}
