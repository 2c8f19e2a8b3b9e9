package com.ixnodor.transform.util;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.UIManager;

/**
 * Detects the operating system and JRE, and launches documents, URLs, folders and command lines
 * through the platform shell.
 */
public class ExecUtil {
    
    static final String[] windowNTOS = new String[] { "nt", "2000", "xp", "2003", "2005", "2006", "vista" };
    static final String[] window95OS = new String[] { "95", "98", "me" };
    protected static Log log = LogFactory.getLog(ExecUtil.class);
    private final static String WINDOWS = "windows";
    private final static String JAVA_VERSION = "java.version";
    private final static String START = "Start";
    private final static String CMD = "cmd";
    private final static String XDG_OPEN="xdg-open";
    /**
     * Evaluated once, when the class loads.
     */
    static boolean MAC_OS_X = System.getProperty("os.name").toLowerCase().startsWith("mac os x");
    public static boolean isMAC_OSX () {
        return MAC_OS_X;
    }
    /**
     * Is this on a window operating system.
     * @param nt if true check for Windows NT/2000/XP etc
     * @return
     */
    public static boolean isWindows(boolean nt) {
        if(nt) {
            return isWindowsNT();
        }
        return isWindows();
    }
    public static boolean isWindows() {
        String osName = getOSName();
        return (osName.indexOf(WINDOWS) >= 0);
    }
    public static boolean isLinux() {
        String osName = getOSName();
        return (osName.indexOf("linux") >= 0);
    }
    public static boolean isWindowsNT() {
        String osName = getOSName();
        // NT family means any Windows name that does not contain 95, 98 or me.
        return (osName.indexOf(WINDOWS) >= 0 && !matchIn(osName, window95OS));
    }
    static boolean matchIn(String str, String[] string) {
        for (int i = 0; i < string.length; i++) {
            String s = string[i];
            if (str.indexOf(s) != -1) {
                return true;
            }
        }
        return false;
    }
    private static String getOSName() {
        String osName = System.getProperty("os.name");
        osName = osName == null ? "" : osName;
        // Locale.US keeps the lowercase result independent of the default locale, for example the
        // Turkish dotless i.
        osName = osName.toLowerCase(Locale.US);
        return osName;
    }
    public static boolean isWindowsXP() {
        String osName = getOSName();
        if (osName.indexOf(WINDOWS) >= 0 && osName.indexOf("xp") >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Is system using new graphical look and feel for windows XP.
     * @return true if swing is using XP theme.
     */
    public static boolean isUsingWindowXPVisualStyles() {
        if (!isWindows()) {
            return false;
        }
        boolean xpthemeActive = Boolean.TRUE.equals(
            Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive"));
        if (!xpthemeActive) {
            return false;
        }
        try {
            // swing property swing.noxp to disable xp style rendering
            return System.getProperty("swing.noxp") == null;
        }
        catch (RuntimeException e) {
        }
        return true;
    }
    /**
     * Returns true if using native looks and feel.
     * @return true if using native looks and feel.
     */
    public static boolean isNativeLookAndFeel() { 
        if (UIManager.getLookAndFeel().isNativeLookAndFeel()) { 
            return true; 
        } 
        else { 
            return false; 
        } 
    }

    public static boolean isJRE(String version) {
        String jreVersion = System.getProperty(JAVA_VERSION);
        jreVersion = jreVersion == null ? "" : jreVersion;
        // This is a substring test, so "1.6" matches "1.6.0_45".
        return (jreVersion.indexOf(version) != -1);
    }
    public static boolean isJREGreaterThan(Version compareWith) {
        return getJREVersion().compareTo(compareWith) > 0;
    }
    /**
     * If given version is less than or equal to current version.
     * @param compareWith given version to compare.
     * @return true if given version is less than or equal to current version.
     */
    public static boolean isJREGreaterThanEqual(Version compareWith) {
        return getJREVersion().compareTo(compareWith) >= 0;
    }
    /**
     * A version string that is less than or equal to given string compareWith.
     * Version compare is done using {@link Version};
     * @param compareWith version string to compare.
     * @return true if compareWith less than or equal to current version.
     * @see Version
     */
    public static boolean isJREGreaterThanEqual(String compareWith) {
        Version jreVersion = getJREVersion();
        Version requiredVersion = new Version(compareWith);
        return  jreVersion.compareTo(requiredVersion) >=0;
    }
    public static boolean isJRELessThan(Version compareWith) {
        return getJREVersion().compareTo(compareWith) < 0;
    }
    private static Version getJREVersion() {
        String jreVersion = System.getProperty(JAVA_VERSION);
        jreVersion = jreVersion == null ? "" : jreVersion;
        // Only the part before '_' is kept, so "1.6.0_45" is compared as "1.6.0".
        jreVersion = StringUtils.leftStr(jreVersion, "_");
        return new Version(jreVersion);
    }

    public static String getVersion() {
        String jreVersion = System.getProperty(JAVA_VERSION);
        return jreVersion;
    }
    /**
     * Splits the given commmand line to String[]. Basically this is useful
     * while passing command line to {@link Runtime#exec(String)}.
     * @param cmdLine
     * @return the command line split by spaces taking care of quotes.
     */
    public static String[] splitCommandLine(String cmdLine) {
        // Spaces separate tokens. A quoted section is kept whole without its quotes, and an
        // unclosed quote takes the rest of the line. For example, notepad "C:\My File.txt" gives
        // [notepad, C:\My File.txt].
        List cmds = new ArrayList();
        StringBuffer lastCommand = new StringBuffer();
        for (int i = 0; i < cmdLine.length(); i++) {
            char c = cmdLine.charAt(i);
            if (c == '"') {
                // collect everything up to the closing quote
                for (i++; i < cmdLine.length(); i++) {
                    c = cmdLine.charAt(i);
                    if (c == '"') {
                        break;
                    }
                    lastCommand.append(c);
                }
            } else if (c == ' ') {
                String cmd = lastCommand.toString().trim();
                if (cmd.length() > 0) {
                    cmds.add(cmd);
                }
                lastCommand.setLength(0);
                // The space starts the next token, but trim drops it on flush. Leading and
                // trailing spaces inside quotes are lost the same way.
                lastCommand.append(c);
            } else {
                lastCommand.append(c);
            }
        }
        // flush the last command
        String cmd = lastCommand.toString().trim();
        if (cmd.length() > 0) {
            cmds.add(cmd);
        }
        return (String[]) cmds.toArray(new String[cmds.size()]);
    }
    public static boolean execute(String cmdLine) {
        return execute(cmdLine, null);
    }
    public static boolean execute(String cmdLine, String workingDir) {
        String[] cmdArray = splitCommandLine(cmdLine);
        File dir = workingDir == null ? null : new File(workingDir);
       
        // On NT, start is run through cmd /C. Linux uses xdg-open, and any other OS returns false
        // without running anything. A true result only means the process was launched.
        if(ExecUtil.isWindows()) {
            String[] command = new String[]{START};
            if(ExecUtil.isWindows(true)) {
                command = new String[]{CMD, "/C", START};
            }
            command = (String[]) ArrayUtils.add(command, cmdArray);
            try {
                Runtime.getRuntime().exec(command, null, dir);
                return true;
            } catch (IOException ex) {
                return false;
            }
        } else if(ExecUtil.isLinux()){
            String[] command = new String[]{XDG_OPEN};
            command = (String[]) ArrayUtils.add(command, cmdArray);
            try {
                Runtime.getRuntime().exec(command, null, dir);
                return true;
            } catch (IOException ex) {
                return false;
            }
        } 
        return false;
    }    
    /**
     * Open the given document using the default application associated e.g. a
     * .doc file should open in MS Word.
     * 
     * @param doc
     *            file to be opened.
     * @return true if open is success
     */
    public static boolean openDocument(String doc) {
        try {
            // Relative paths are made absolute. If that fails, the path is used as given.
            doc = new File(doc).getCanonicalPath(); // convert relative path to
            // absolute
        } catch (IOException ex) {
        }
        if (ExecUtil.isWindows()) {
            String[] command = new String[] { "Start", doc };
            if (ExecUtil.isWindowsNT()) {
                command = new String[] { "cmd", "/C", "Start", "\"\"", "\"" + doc + "\"" };
            }
            return runCommand(command);
        } 
        return false;
    }

    /**
     * Open the given URL in the default browser in the system.
     * 
     * @param url
     *            URL to be openned
     * @return true if opening the url is success. If there is an error running external command false will be returned.
     */
    public static boolean openURL(String url) {
        if(ExecUtil.isWindows()) {
            String[] command = new String[]{START, url};
            if(ExecUtil.isWindowsNT()) {
                // Only the NT branch escapes the URL, because cmd would otherwise treat characters
                // such as & as command separators.
                command = new String[]{CMD, "/C", START, escapeForCmd(url)};
            }
            return  runCommand(command);
        } else if(ExecUtil.isLinux()){
            String[] command = new String[]{XDG_OPEN, url};
            return runCommand(command);
        }
        return false;
    }
    
    /**
     * Open the folder in a file browser.
     * @param folder the folder to be opened.
     * @return true if successfully open the folder in the default explorer.
     */
    public static boolean openFolder(String folder) {
        if(ExecUtil.isWindows()) {
            String[] command = new String[]{START, folder};
            if(ExecUtil.isWindowsNT()) {
                String url = "file:///" + folder;
                // percent-encode spaces and characters cmd would interpret
                url = StringUtils.replace(url, " ", "%20"); 
                url = StringUtils.replace(url, "&", "%26"); 
                url = StringUtils.replace(url, "^", "%5E"); 
                command = new String[]{CMD, "/C", START, url};
            }
            return  runCommand(command);
        }
        return false;
    }
    /**
     * Prepares a URL to be passed on a cmd command line: whitespace and quotes
     * are percent-encoded and cmd special characters are escaped with a caret.
     */
    private static String escapeForCmd(String url) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == ' ') {
                sb.append("%20");
            } else if (c == '\t') {
                sb.append("%09");
            } else if (c == '\r') {
                sb.append("%0D");
            } else if (c == '\n') {
                sb.append("%0A");
            } else if (c == '"') {
                sb.append("%22");
            } else {
                // A caret makes cmd take the next character literally, so a?x=1&y=2 becomes
                // a?x=1^&y=2. The % character is left alone, so existing percent escapes survive.
                if ("&|<>^()".indexOf(c) >= 0) {
                    sb.append('^');
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }
    private static boolean runCommand(String[] command) {
        try {
            // Returns once the process has started. Its exit code and output are not read.
            Runtime.getRuntime().exec(command);
            return true;
        } catch (IOException ex) {
            log.error("Error running command " + prepareCommandLineDisplayString(command), ex);
            return false;
        }
    }
    /**
     * Prepare the given command to display in the log i.e. every element in the
     * array is enclosed in double quotes to escape spaces.
     * 
     * @param exec
     *            the command and parameters
     * @return a display version of the command passed
     */
    public static String prepareCommandLineDisplayString(String[] exec) {
        StringBuffer toRet = new StringBuffer();
        for (int i = 0; i < exec.length; i++) {
            // Embedded quotes are not escaped, so the result is only for display.
            toRet.append("\"" + exec[i] + "\" ");
        }
        return toRet.toString();
    }    
    public static boolean isMACLookAndFeel() {
        // Matches any look and feel whose name contains "quaqua", ignoring case.
        if(UIManager.getLookAndFeel().getName().toLowerCase().contains("quaqua")) { 
            return true; 
        } 
        else { 
            return false; 
        } 
    }
}
