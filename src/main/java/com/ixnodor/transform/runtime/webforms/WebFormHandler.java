/*
 * Holds the per-form runtime state that web form rendering and updating share: the design element,
 * plus the format, options and page count taken from it, a registry of renderers keyed by id, and
 * per-field overrides. setWebFormUIDesignElement must run before field lookup by name or setPage,
 * because uiDataFormat is null and pageCount is zero until then. Each field property (label,
 * styles, visibility, enablement, default value, choice list) is read from the field's override
 * first and falls back to the design's own value when the override leaves it null. The write
 * methods are empty output hooks.
 */
package com.ixnodor.transform.runtime.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.webforms.UIDataField;
import com.ixnodor.transform.design.webforms.UIDataFormat;
import com.ixnodor.transform.design.webforms.UIDataSection;
import com.ixnodor.transform.design.webforms.UIFieldGroupBase;
import com.ixnodor.transform.design.webforms.WebFormDataField;
import com.ixnodor.transform.design.webforms.WebFormOptions;
import com.ixnodor.transform.design.webforms.WebFormUIDesignElement;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.webforms.renderer.ChoiceRenderer;
import com.ixnodor.transform.runtime.webforms.renderer.CustomFieldRenderer;
import com.ixnodor.transform.runtime.webforms.renderer.FieldRenderer;
import com.ixnodor.transform.runtime.webforms.renderer.HiddenFieldRenderer;
import com.ixnodor.transform.runtime.webforms.renderer.LabelRenderer;
import com.ixnodor.transform.runtime.webforms.renderer.LabelRendererWithRendererStyle;
import com.ixnodor.transform.runtime.webforms.renderer.TextAreaRenderer;
import com.ixnodor.transform.runtime.webforms.renderer.TextFieldRenderer;
import com.ixnodor.transform.util.log.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebFormHandler  implements WebFormContext, WebFormConstants
{
    /**
     * Set only through setWebFormUIDesignElement, which also derives uiDataFormat, webFormOptions
     * and pageCount from it.
     */
    protected WebFormUIDesignElement webFormUIDesignElement;
    protected UIDataFormat uiDataFormat;
    protected WebFormOptions webFormOptions;
    /**
     * Maps a renderer id to one FieldRenderer instance, filled once by the constructor, so each id
     * always yields the same shared object.
     */
    Map renderers;
    /**
     * Prepended to synthesized form field names; setFieldPrefix turns null into an empty string.
     */
    String fieldPrefix;
    boolean showGrid;
    protected String formatName = ""; 

    
    /**
     * Together with readOnly, makes every field use the plain label renderer instead of its
     * configured one.
     */
    private boolean useLabelForReadOnly;
    
    /**
     * Upper bound for setPage; stays zero until a design element is set.
     */
    protected int pageCount;        
    private int page;
    protected boolean readOnly;
    
    /**
     * Keyed by the field object; a second setFieldOverride for the same field merges into the
     * stored override through FieldOverride.add.
     */
    Map fieldOverrides;
    
    public static final String PLAIN_LABEL_RENDERER = "PlainLabel";
    static final String HIDDEN_RENDERER = "Hidden";

    protected static Log log = LogFactory.getRuntimeLog("webform");
    
    /**
     * Static, so one instance serves every handler and every field without an override; anything
     * set on it would show for all of them.
     */
    private static final FieldOverride NULL_FIELD_OVERRIDE=new FieldOverride();
    
    public WebFormHandler() {
        renderers = new HashMap();
        fieldOverrides = new HashMap();
        fieldPrefix = "";
        // Runs after the map exists, because initRenderers writes into it.
        initRenderers();
    }
    
    public UIDataFormat getUIDataFormat(){
        return uiDataFormat;
    }
    
    /**
     * Registers the fixed renderer ids that field definitions and getFieldRenderer refer to.
     */
    void initRenderers() {
        renderers.put("Choice", new ChoiceRenderer());
        renderers.put("TextArea", new TextAreaRenderer());
        renderers.put("TextField", new TextFieldRenderer());
        
        renderers.put("Label", new LabelRenderer());
        renderers.put(PLAIN_LABEL_RENDERER, new LabelRendererWithRendererStyle());
        
        renderers.put("Custom", new CustomFieldRenderer());
        renderers.put(HIDDEN_RENDERER, new HiddenFieldRenderer());
       
    }
    
    /**
     * Picks the renderer id in increasing priority: the field's own id, then PlainLabel when
     * read-only with label substitution, then Hidden when the form isn't live or the field is
     * invisible. For example, a read-only form with useLabelForReadOnly and an invisible field
     * gets Hidden, because that check comes last.
     */
    FieldRenderer getFieldRenderer(UIDataField field, boolean isLiveForm){
        String rendererId = field.getRenderer();
        
        if (readOnly && useLabelForReadOnly) {
            rendererId = PLAIN_LABEL_RENDERER;
        }
        if (!isLiveForm  || !field.isVisible()) {
            rendererId  = HIDDEN_RENDERER;
        }
        return getFieldRenderer(rendererId);
    }
    /**
     * An id that isn't registered but starts with "Custom", such as "CustomDate", falls back to
     * the "Custom" renderer. The context is set on every lookup because the instance is shared and
     * reads this handler's state when it runs.
     */
    private FieldRenderer getFieldRenderer(String rendererId) {
        FieldRenderer fieldRenderer = (FieldRenderer)renderers.get(rendererId);
        if (fieldRenderer == null && rendererId.startsWith("Custom")) {
            fieldRenderer = (FieldRenderer)renderers.get("Custom");
        }
        fieldRenderer.setWebFormContext(this);
        return fieldRenderer;
    }

    /**
     * Caches the design's format, options and page count so later calls don't go back to the
     * design element.
     */
    public void setWebFormUIDesignElement(WebFormUIDesignElement webFormUIDesignElement) {
        this.webFormUIDesignElement = webFormUIDesignElement;
        uiDataFormat = this.webFormUIDesignElement.getUIDataFormat();
        webFormOptions = this.webFormUIDesignElement.getWebFormOptions();
        pageCount = this.webFormUIDesignElement.getPageCount();
    }
    public String getFieldPrefix() {
        return fieldPrefix;
    }
    
    public void setFieldPrefix(String prefix){
        if (prefix == null)
            prefix = "";
        fieldPrefix = prefix;
    }


    public boolean isShowGrid() {
        return showGrid;
    }


    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public boolean isUseLabelForReadOnly() {
        return useLabelForReadOnly;
    }
    public void setUseLabelForReadOnly(boolean useLabelForReadOnly) {
        this.useLabelForReadOnly = useLabelForReadOnly;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Clamps to the range 1 to pageCount: with pageCount 3, setPage(5) gives 3 and setPage(0)
     * gives 1. If pageCount is 0, the max makes the result 1. Subclasses then recompute their
     * display state in initDisplayVariables.
     */
    public void setPage(int page) {
        this.page = page;
        this.page= Math.max(Math.min(page, pageCount), 1);
        initDisplayVariables();
    }
    /**
     * Empty hook that runs after every page change; subclasses override it.
     */
    protected void initDisplayVariables() { }

    public int getPage() {
        return page;
    }

    
    public void setFormatName(String struct) {
        formatName = struct;
    }    
 
    /**
     * Stores a new empty override on first use so the setOverriding methods can set one property
     * at a time.
     */
    private FieldOverride getOrCreateFieldOverride(UIDataField key) {
        FieldOverride val =  (FieldOverride)fieldOverrides.get(key);
        if (val == null) {
            val = new FieldOverride(); 
            fieldOverrides.put(key, val);
        }
        return val;
    }

    /**
     * Never returns null. Fields without an entry get the shared empty override, whose getters
     * give null and so defer to the design values.
     */
    public FieldOverride getFieldOverride(DataField key) {
        FieldOverride val =  (FieldOverride)fieldOverrides.get(key);
        if (val == null)
            val = NULL_FIELD_OVERRIDE;  // Avoids null check where used
        return val;
    }

    /**
     * The name is resolved through the prefixed lookup in getQualifiedFieldFromWebDataFormat. An
     * unknown name is logged and ignored. If no override exists yet, o itself is stored rather
     * than a copy.
     */
    public void setFieldOverride(String fieldName, FieldOverride o) {
        UIDataField key = getFieldByName(fieldName);
        if (key == null) {
            log.error( "Missing field "+fieldName);
            return;
        }
        FieldOverride fo = (FieldOverride)fieldOverrides.get(key);
        if (fo == null) {
            fieldOverrides.put(key, o);
        } else {
            fo.add(o);
        }
    
    }
    

    public List getOverridingChoiceList(UIDataField field) {
        return getFieldOverride(field).getChoiceList();
    }
    
    /**
     * Creates the field's override entry if it has none, then replaces only its choice list.
     */
    public void setOverridingChoiceList(String fieldName, List choiceList) {
        FieldOverride fo = getOrCreateFieldOverride(getFieldByName(fieldName));
        fo.setChoiceList(choiceList);
    }

    public Boolean getOverridingVisibility(UIDataField field) {
        return getFieldOverride(field).isVisible();
    }

    public Boolean getOverridingEnable(UIDataField field) {
        return getFieldOverride(field).isEnabled();
    }


    public String getOverridingDefaultValue(UIDataField field) {
        return getFieldOverride(field).getDefaultValue();
    }
    
    /**
     * Like setOverridingChoiceList, this touches only the default value of the field's override.
     */
    public void setOverridingDefaultValue(String fieldName, String value) {
        FieldOverride fo = getOrCreateFieldOverride(getFieldByName(fieldName));
        fo.setDefaultValue(value);
    }
    
  
    public boolean isReadOnly() {
        return readOnly;
    }
    public void setReadOnly(boolean readonly) {
        this.readOnly = readonly;
    }

    /**
     * A non-null override label wins; otherwise the field's own label is used.
     */
    protected String getLabel(UIDataField field){
    	String val =  getFieldOverride(field).getLabel();
    	if (val != null)
    		return val;
    	return field.getLabel();
    }

    /**
     * The fallback depends on the field's type: UIDataField, UIFieldGroupBase and UIDataSection
     * each supply their own label style, and any other DataField gives null.
     */
    protected String getLabelStyle(DataField field){
    	String val =  getFieldOverride(field).getLabelStyle();
    	if (val != null)
    		return val;
    	if (field instanceof UIDataField) 	
    		return ((UIDataField)field).getLabelStyle();
    	if (field instanceof UIFieldGroupBase) 	
    		return ((UIFieldGroupBase)field).getLabelStyle();
    	if (field instanceof UIDataSection) 	
    		return ((UIDataSection)field).getLabelStyle();
    	return null;
    }


    /**
     * For a section, the fallback is the section's background style, not a label column style.
     * Other types give null.
     */
    protected String getLabelColumnStyle(DataField field){
    	String val =  getFieldOverride(field).getLabelColumnStyle();
    	if (val != null)
    		return val;
    	if (field instanceof UIDataField) 	
    		return ((UIDataField)field).getLabelColumnStyle();
    	if (field instanceof UIDataSection) 	
    		return ((UIDataSection)field).getBackgroundStyle();
        return null;
    }
    
    
    /**
     * An override renderer style wins; otherwise the field's own style is used.
     * getRendererColumnStyle resolves the column style the same way.
     */
    protected String getRendererStyle(UIDataField field){
    	String val =  getFieldOverride(field).getRendererStyle();
    	if (val != null)
    		return val;
    	return field.getRendererStyle();
    	
    }

    protected String getRendererColumnStyle(UIDataField field){
    	String val =  getFieldOverride(field).getRendererColumnStyle();
    	if (val != null)
    		return val;
    	return field.getRendererColumnStyle();
    }
    
    /**
     * Determines whether the field should be rendered; only its visibility is checked.
     */
    protected boolean shouldDisplayField(WebFormDataField field, String unselect, String page){
        if (isVisible(field))
            return true;
        else
            return false;
    }
    /**
     * Determines whether the section should be rendered; only its visibility is checked.
     */
    protected boolean shouldDisplaySection(UIFieldGroupBase field, String unselect, Object page){
        if (isVisible(field))
            return true;
        else
            return false;
    }
   
    /**
     * An explicit override decides. Otherwise a UIDataField uses its own flag, and every other
     * kind of field, sections included, counts as visible.
     */
    private boolean isVisible(DataField field) {
    	Boolean val =  getFieldOverride(field).isVisible();
    	if (val != null) 
    		return val.booleanValue();
    	if (field instanceof UIDataField)
    		return ((UIDataField)field).isVisible();
    	if (field instanceof UIDataSection) 
    		return true;
    	return true;
    }
    
    /**
     * An override's enabled flag wins over the field's own setting.
     */
    public boolean isEnabled(UIDataField field){
        Boolean enabled = getFieldOverride(field).isEnabled();
        if (enabled != null)
            return enabled.booleanValue();
        return (field).isEnabled();
    }
    

    /**
     * Tries the reference as given, then with the prefixes Data, Header and Trailer in that order,
     * and returns the first match. For example, "Amount" is tried as "Amount", "Data.Amount",
     * "Header.Amount" and "Trailer.Amount". Gives null if none of them resolve.
     */
    protected DataField getQualifiedFieldFromWebDataFormat(String dataFieldRef) {
        DataField field = uiDataFormat.getQualifiedField(dataFieldRef, true);
        if (field == null) {
            field = uiDataFormat.getQualifiedField("Data."+dataFieldRef, true);
            if (field == null) {
                field = uiDataFormat.getQualifiedField("Header."+dataFieldRef, true);
                if (field == null) {
                    field = uiDataFormat.getQualifiedField("Trailer."+dataFieldRef, true);
                }
            }
        }
        return field;
    }

    /**
     * A match that isn't a UIDataField, such as a section, gives null, as does no match.
     */
    UIDataField getFieldByName(String dataFieldRef) {
        DataField field = getQualifiedFieldFromWebDataFormat(dataFieldRef);
        if (field instanceof UIDataField)
            return (UIDataField)field;
        return null;
    }

    // Output hooks; no-op by default
    public void write(String s) {
    }
    public void write(char c) {
    }
    public void writeLine(String s) {
    }
    
    public String[] getPageNames() {
        return webFormUIDesignElement.getPageNames();
    }
    public String getCurrentPageName() {
        // Maps the current page number to its name through the design element.
        return webFormUIDesignElement.getPageName(page);
    }
}
