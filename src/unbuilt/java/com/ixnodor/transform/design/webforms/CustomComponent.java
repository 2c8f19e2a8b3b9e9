/*
 * Holds a custom component's name, its init and finish scripts, and a list of ExternalScriptFile
 * entries. getVariables pulls the ${name} placeholders out of both scripts through the shared
 * pattern. diff compares components by name only.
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

    public CustomComponent(String customComponentName) {
        this.customComponentName = customComponentName;
        
    }

    public void setCustomComponentName(String customComponentName) {
        this.customComponentName = customComponentName;
    }

    public String getCustomComponentName() {
        return customComponentName;
    }
    
    /**
     * Returns the stored list that addScriptFile appends to and removeAllScripts clears.
     */
    public List getScriptFiles() {
    	return this.scriptFiles;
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
     * Names from the init script come first, then new ones from the finish script, with FormName
     * and FieldName removed; e.g. "${FormName} ${Format}" yields [Format].
     */
    public List getVariables(){
        List vars = new ArrayList();
        getVariables(pattern, this.initScript, vars);
        getVariables(pattern, this.finishScript, vars);
        vars.remove("FormName");
        vars.remove("FieldName");
        return vars;
    }
    
    /**
     * Captures the word characters between "${" and "}"; "${}" captures an empty name.
     */
    static Pattern pattern = Pattern.compile("\\$\\{(\\w*)\\}");
    
    /**
     * Prints the names found in a fixed sample string, [fld, fx].
     */
    public static void cmtmain(String [] arg){
        Pattern pat = Pattern.compile("\\$\\{(\\w*)\\}");
        List vars = new ArrayList();
        getVariables(pat, "${fld} to ${fx}", vars);
        System.out.println(vars);
        
    }
    
    /**
     * Each search resumes where the previous match ended, so matches never overlap; a null or
     * empty string adds nothing, and a name already in vars is not added again.
     */
    private static void getVariables(Pattern pat, String str, List vars){
        if(StringUtils.isNotEmpty(str)){
            Matcher mat = pat.matcher(str);
            int i = 0;
            while(mat.find(i)){
                int j = mat.groupCount();
                for(int k = 1; k <= j; k++){
                    String grp = mat.group(k);
                    if(!vars.contains(grp)){
                        vars.add(grp);
                    }
                }
                i = mat.end();
            }
        }
    }

    String customComponentName;
    String initScript;
    String finishScript;
    List scriptFiles = new ArrayList();
    
    private String getPropertySuffix() {
        return " - Custom Component '" + getCustomComponentName() + "'";
    }

    /**
     * Only the name is compared; scripts and script files are not.
     */
    public void diff(CustomComponent custCom, Object obj1, Object obj2, DiffMessageListener listener) {
        DiffHelper.diffString(getCustomComponentName(), custCom.getCustomComponentName(), obj1, obj2,
                "Name" + getPropertySuffix(), listener, false);
    }
    
    public void addScriptFile(String baseDir, String name) {
        this.scriptFiles.add(new ExternalScriptFile(baseDir, name));
    }
    
    public void removeAllScripts() {
        this.scriptFiles.clear();
    }

    public static final String CUSTOM_COMPONENT = "Custom Component";
}
