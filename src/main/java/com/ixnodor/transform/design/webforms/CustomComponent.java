/*
 * Holds a named custom component with an init script, a finish script and a list of external
 * script files, and finds the ${name} placeholders used in those scripts. getVariables scans the
 * init script and then the finish script with the shared static pattern, keeps each name once in
 * the order it was first seen, and then drops FormName and FieldName. diff compares only the names
 * of two components and reports through DiffHelper under a label that ends with this component's
 * name.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomComponent {
    public static final String CUSTOM_COMPONENT = "Custom Component";
    String initScript;
    String finishScript;
    String customComponentName;

    /**
     * Filled by addScriptFile with ExternalScriptFile entries and emptied by removeAllScripts;
     * getScriptFiles hands out this same list, so changes a caller makes to it change the
     * component.
     */
    List scriptFiles = new ArrayList();

    public CustomComponent(String customComponentName) {

        this.customComponentName = customComponentName;
    }

    public void setCustomComponentName(String customComponentName) {
        this.customComponentName = customComponentName;
    }

    public String getCustomComponentName() {
        return customComponentName;
    }

    public List getScriptFiles() {
        return scriptFiles;
    }

    public void setInitScript(String initScript) {
        this.initScript = initScript;
    }

    public String getInitScript() {
        return initScript;
    }

    public String getFinishScript() {
        return finishScript;
    }

    public void setFinishScript(String finishScript) {
        this.finishScript = finishScript;
    }

    /**
     * Example: init "${FormName} ${Total}" and finish "${Total} ${Rate}" collect [FormName, Total,
     * Rate], and removing FormName leaves [Total, Rate]; each name is stored once, so one remove
     * call is enough.
     */
    public List getVariables() {
        List toRet = new ArrayList();
        getVariables(pattern, initScript, toRet);
        getVariables(pattern, finishScript, toRet);
        toRet.remove("FormName");
        toRet.remove("FieldName");
        return toRet;
    }

    /**
     * Returns without adding anything when StringUtils.isNotEmpty rejects the script; find(start)
     * resets the matcher and searches from start, and start moves to the end of each match so the
     * next search begins after it.
     */
    private static void getVariables(Pattern pattern, String script, List toRet) {
        if (!StringUtils.isNotEmpty(script)) {
            return;
        }
        final Matcher matcher = pattern.matcher(script);
        int start = 0;
        while (matcher.find(start)) {
            int count = matcher.groupCount();
            // The pattern has one capture group, so this loop adds just the placeholder name,
            // skipping names already in the list.
            for (int i = 1; i <= count; i++) {
                String s = matcher.group(i);
                if (!toRet.contains(s)) {
                    toRet.add(s);
                }
            }
            start = matcher.end();
        }
    }

    /**
     * For a component named Grid this gives " - Custom Component 'Grid'".
     */
    private String getPropertySuffix() {
        return " - " + CUSTOM_COMPONENT + " '" + getCustomComponentName() + "'";
    }


    /**
     * Only the names are compared; the scripts and script files of the two components are not part
     * of the diff.
     */
    public void diff(CustomComponent other, Object location1, Object location2, DiffMessageListener listener) {
        DiffHelper.diffString(getCustomComponentName(), other.getCustomComponentName(), location1, location2, "Name" + getPropertySuffix(), listener, false);
    }

    /**
     * Captures the word characters (letters, digits, underscore) between "${" and "}"; being
     * static, it is initialised when the class loads and so is ready before getVariables runs.
     */
    static Pattern pattern = Pattern.compile("\\$\\{(\\w*)\\}");

    public static void cmtmain(String[] args) {
        Pattern pattern = Pattern.compile("\\$\\{(\\w*)\\}");
        ArrayList ret = new ArrayList();
        getVariables(pattern, "${fld} to ${fx}", ret);
        System.out.println(ret);
    }

    /**
     * Appends without checking for an entry with the same directory and file name.
     */
    public void addScriptFile(String dir, String fileName) {
        scriptFiles.add(new ExternalScriptFile(dir, fileName));
    }

    public void removeAllScripts() {
        scriptFiles.clear();

    }
}
