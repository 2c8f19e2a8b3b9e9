/*
 * Renders a designed web form inside a JSP page and processes the events posted back from it.
 * doStartTag loads the designer format, builds a new generator from the tag attributes, resets
 * per-request state from hidden request fields, and passes any posted event to handleEvent. It
 * then gives the generator either the bound data model or a model rebuilt from request parameters,
 * and publishes page attributes. While the body is buffered, nested tags call displayForm,
 * displayErrors, addValidations and the overriding setters on that same generator, and doEndTag
 * writes the body out. readFormat must run before anything that touches webFormDesigner, and
 * validations, currentPage and otherPages carry state from event handling into rendering.
 */
package com.ixnodor.transform.runtime.webforms.tag;

import com.ixnodor.transform.design.webforms.WebFormDesigner;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.webforms.DataObjectWebFormDataModel;
import com.ixnodor.transform.runtime.webforms.ErrorDisplayLevel;
import com.ixnodor.transform.runtime.webforms.MapWebFormDataModel;
import com.ixnodor.transform.runtime.webforms.WebFormActionEvent;
import com.ixnodor.transform.runtime.webforms.WebFormConstants;
import com.ixnodor.transform.runtime.webforms.WebFormDataAdapter;
import com.ixnodor.transform.runtime.webforms.WebFormDataModel;
import com.ixnodor.transform.runtime.webforms.WebFormFlatModel;
import com.ixnodor.transform.runtime.webforms.WebFormGenerator;
import com.ixnodor.transform.runtime.webforms.WebFormResource;
import com.ixnodor.transform.runtime.webforms.WebFormUpdater;
import com.ixnodor.transform.runtime.webforms.core.PropertyConsumerTag;
import com.ixnodor.transform.runtime.webforms.core.WebFormCoreTagSupport;
import com.ixnodor.transform.util.log.Log;

import java.awt.Color;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;

public class WebFormTag extends TemplateTag implements WebFormConstants, PropertyConsumerTag {

    private static final Log log = LogFactory.getRuntimeLog("webform");


    /**
     * When set, this is the form's action URL; otherwise doStartTag uses the current request URI.
     */
    private String requestURI = null;
    private String format;

    /**
     * createWebFormGenerator replaces this on every doStartTag, and release sets it to null, so
     * delegating methods need a started tag.
     */
    private WebFormGenerator generator = new WebFormGenerator();
    private WebFormDesigner webFormDesigner;
    /**
     * Rebuilt lazily from request parameters and cleared in initVariables; it is rendered instead
     * of dataModel when showDataModel is false, so the user's posted input is shown again.
     */
    WebFormDataModel presentationModel;
    WebFormDataModel dataModel;
    /**
     * A model object set directly takes precedence over looking up modelRef in scope.
     */
    Object specifiedModel;
    String modelRef;
    String scope;
    String fieldPrefix;
    String errorStyle;
    Color errorBackground = WebFormGenerator.DEFAULT_ERROR_BACKGROUND;
    boolean hideNullFields;
    boolean collapseEmptySections;
    boolean readOnly;
    private boolean checkMandatoryFields = true;

    /**
     * page is the configured start page, used when the request carries no current-page field;
     * currentPage is the page actually rendered and moved by navigation events.
     */
    int page = 1;
    int currentPage = 1;
    boolean showDataModel;
    boolean formCompleted;
    boolean showGrid;
    boolean useLabelForReadOnly;
    /**
     * Holds the immutable empty list after initVariables; updateDataModel swaps in a fresh
     * ArrayList before handleEvent adds any errors to it.
     */
    List validations;
    boolean navigateToErrors = false;
    String name;
    private boolean formStarted;
    private boolean freshForm;
    /**
     * Extra page numbers rendered by displayForm in the previous response, read back from hidden
     * fields so those pages are populated as well.
     */
    private List otherPages = new ArrayList();
    /**
     * Numbers the hidden other-page fields written in this response, counting from 1;
     * initVariables resets it.
     */
    private int otherPagesDisplayed;
    private boolean mandatoryMarker = true;
    private boolean showDescription = false;
    /**
     * Null means unset: getEmitStyles reports that as true, but the generator receives the null as
     * it is.
     */
    private Boolean emitStyles = null;
    private String goToSectionId;

    /**
     * The hidden other-page fields are scanned with suffixes 1 through 20; higher suffixes are
     * never read.
     */
    private final static int MAX_ALLOWED_PAGES = 20;

    public WebFormTag() {
        reinitializeVariables();
    }

    public boolean isFormCompleted() {
        return formCompleted;
    }

    public String getRequestURI() {
        return requestURI;
    }

    public void setRequestURI(String requestURI) {
        this.requestURI = requestURI;
    }

    public void setModelRef(String ref) {
        modelRef = ref;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFieldPrefix() {
        return fieldPrefix;
    }

    public void setFieldPrefix(String prefix) {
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

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isHideNullFields() {
        return hideNullFields;
    }

    public void setHideNullFields(boolean hide) {
        hideNullFields = hide;
    }

    public boolean isCollapseEmptySections() {
        return collapseEmptySections;
    }

    public void setCollapseEmptySections(boolean collapse) {
        collapseEmptySections = collapse;
    }

    public boolean isMandatoryMarker() {
        return mandatoryMarker;
    }

    public void setMandatoryMarker(boolean mandatoryMarker) {
        this.mandatoryMarker = mandatoryMarker;
    }

    public boolean getEmitStyles() {
        return emitStyles == null ? true : emitStyles.booleanValue();
    }

    public void setEmitStyles(boolean emit) {
        emitStyles = emit ? Boolean.TRUE : Boolean.FALSE;
    }

    public boolean isShowDescription() {
        return showDescription;
    }

    public void setShowDescription(boolean show) {
        showDescription = show;
    }

    public void setErrorStyle(String errorStyle) {
        this.errorStyle = errorStyle;
    }

    public boolean isCheckMandatoryFields() {
        return checkMandatoryFields;
    }

    public void setCheckMandatoryFields(boolean checkMandatoryFields) {
        this.checkMandatoryFields = checkMandatoryFields;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPage() {
        return page;
    }

    public void setModel(Object model) {
        specifiedModel = model;
    }

    public String getActionString(String event, String param) {
        return generator.getActionString(event, param);
    }

    public WebFormGenerator getWebFormGenerator() {
        return generator;
    }

    /**
     * Raises WFM112 with the format name when no designer is found, which stops doStartTag before
     * any rendering.
     */
    void readFormat() throws JspException {
        webFormDesigner = WebFormTagHelper.readFormat(pageContext, format, name);
        if (webFormDesigner == null) {
            throw WebFormResource.createJspExceptionFormatted("WFM112", format);
        }
    }

    boolean hasValidationErrors() {
        if (validations.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Navigation and Submit events are handled only when webform_target is absent or "form". The
     * posted values are copied into dataModel first. Any validation error keeps the current page
     * and re-renders the presentation model; otherwise "Page3" sets page 3, a non-numeric suffix
     * such as "PageX" falls back to 1, and Next/PreviousPage step by one. Submit also drops
     * optional empty sections and, when enabled, adds mandatory-field errors; it marks the form
     * completed only if none remain.
     */
    void handleEvent(WebFormActionEvent evt) {
        String eventId = evt.getEventId();

        String webFormTarget = evt.getRequestParameter("webform_target");

        if (webFormTarget == null || webFormTarget.equals("form")) {
            if (eventId.startsWith("Page") || eventId.equals("NextPage") || eventId.equals("PreviousPage") || eventId.equals("Submit")) {
                updateDataModel();

                if (hasValidationErrors()) {
                    // there are validations errors...
                    setShowDataModel(false);
                } else {
                    if (eventId.startsWith("Page")) {
                        String pageNumStr = eventId.substring("Page".length());
                        try {
                            setCurrentPage(Integer.parseInt(pageNumStr));
                        } catch (NumberFormatException e) {
                            setCurrentPage(1);
                        }
                    } else if (eventId.equals("NextPage")) {
                        setCurrentPage(getCurrentPage() + 1);
                    } else if (eventId.equals("PreviousPage")) {
                        setCurrentPage(getCurrentPage() - 1);
                    } else if (eventId.equals("Submit")) {
                        WebFormDataAdapter.removeOptionalEmptySections(webFormDesigner.getUIDataFormat(), dataModel);
                        if (checkMandatoryFields) {
                            List/*<ValidationError>*/ errors = WebFormDataAdapter.checkMandatoryFields(fieldPrefix, webFormDesigner.getUIDataFormat(), dataModel);
                            validations.addAll(errors);
                        }
                        if (hasValidationErrors()) {
                            // there are validations errors...
                            navigateToErrors = true;
                        } else {
                            setFormCompleted(true);
                        }
                    }
                }
            }
        }
        // For section events webform_target carries the section id. Only the presentation model
        // changes, so the form re-renders with the posted values plus the added or removed
        // element, and the generator scrolls to that section.
        if (eventId.equals("AddSectionElement")) {
            String sectionId = webFormTarget;
            WebFormDataModel presentationModel = getPresentationModel();
            WebFormDataAdapter.addSectionElement(fieldPrefix, presentationModel, sectionId);
            setShowDataModel(false);
            setGoToSectionId(sectionId);
        } else if (eventId.equals("DeleteSectionElement")) {
            String sectionId = webFormTarget;
            WebFormDataModel presentationModel = getPresentationModel();
            WebFormDataAdapter.removeSectionElement(fieldPrefix, presentationModel, sectionId);
            setShowDataModel(false);
            setGoToSectionId(sectionId);
        }
    }


    void setShowDataModel(boolean showDataModel) {
        this.showDataModel = showDataModel;
    }

    void setFormCompleted(boolean formCompleted) {
        this.formCompleted = formCompleted;
    }

    void validate() {
    }


    /**
     * Cached until initVariables clears it, so both section edits and rendering in one request
     * work on the same instance.
     */
    WebFormDataModel getPresentationModel() {
        if (presentationModel == null) {
            HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();
            RequestModel requestModel = new RequestModel(req);

            WebFormDataAdapter facade = new WebFormDataAdapter(webFormDesigner.getUIDataFormat());
            presentationModel = facade.flatModelToDataModel(fieldPrefix, requestModel);
        }
        return presentationModel;
    }

    /**
     * A read-only hidden field of "true" (case ignored by Boolean.valueOf) skips populating, but
     * validations is still reset to a new mutable list.
     */
    void updateDataModel() {
        HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();
        RequestModel requestModel = new RequestModel(req);

        boolean readOnly = Boolean.valueOf(getFormFieldValue(req, generator.getReadOnlyField())).booleanValue();

        validations = new ArrayList();

        updatePageModel(readOnly, currentPage, requestModel);
        for (int i = 0; i < otherPages.size(); i++) {
            updatePageModel(readOnly, ((Integer) otherPages.get(i)).intValue(), requestModel);
        }
    }

    /**
     * readOnlyRequest decides whether anything is populated, while the updater's own read-only
     * flag comes from the tag's readOnly attribute.
     */
    private void updatePageModel(boolean readOnlyRequest, int page, RequestModel requestModel) {
        WebFormUpdater updater = new WebFormUpdater();
        updater.setFormatName(format);
        updater.setFieldPrefix(fieldPrefix);
        updater.setWebFormUIDesignElement(webFormDesigner.getWebFormUIDesignElement());
        updater.setReadOnly(readOnly);
        updater.setPage(page);

        if (!readOnlyRequest) {
            updater.populate(dataModel, requestModel, page, validations, checkMandatoryFields);
        }
    }

    /**
     * Order matters: request-derived page state is read first, then the data model is resolved,
     * and flags used by rendering are cleared last.
     */
    void initVariables() throws JspException {
        otherPagesDisplayed = 0;
        HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();

        presentationModel = null;
        validations = Collections.EMPTY_LIST;
        showDataModel = true;
        formCompleted = false;
        currentPage = page;

        // For example, a field value of "2" sets currentPage to 2, and a value such as "two" keeps
        // the configured page because NumberFormatException is an IllegalArgumentException.
        String pageStr = getFormFieldValue(req, generator.getCurrentPageField());
        if (pageStr != null) {
            try {
                currentPage = Integer.parseInt(pageStr);
            } catch (IllegalArgumentException e) {
                // keep the configured page
            }
        }

        otherPages = new ArrayList();

        // A missing suffix does not stop the scan, and non-numeric values are skipped, so fields 1
        // and 3 alone still yield two pages.
        for (int i = 0; i < MAX_ALLOWED_PAGES; i++) {
            String pageValue = getFormFieldValue(req, generator.getOtherPageField() + (i + 1));
            if (pageValue != null) {
                try {
                    int pageNumber = Integer.parseInt(pageValue);
                    otherPages.add(new Integer(pageNumber));
                } catch (NumberFormatException e) {
                    //ignore
                }
            }
        }

        // lookup data model - first try specified model then try model-ref
        Object model = specifiedModel;
        if (model == null) {
            model = WebFormCoreTagSupport.lookup(pageContext, modelRef, scope);
        }

        // check model data
        createDataModel(model);

        // initialize other variables
        navigateToErrors = false;
        formStarted = false;
        setGoToSectionId(null);
    }

    /**
     * Rebinds dataModel to the current value stored under modelRef; does nothing when a model
     * object was set directly or no reference is given.
     */
    void updateModelRef() throws JspException {
        if (specifiedModel == null && modelRef != null) {
            Object model = WebFormCoreTagSupport.lookup(pageContext, modelRef, scope);
            createDataModel(model);
        }
    }

    /**
     * Adapts the three supported model kinds; null or any other type is logged and replaced by an
     * empty map model so rendering continues.
     */
    private void createDataModel(Object model) {
        if (model instanceof WebFormDataModel) {
            dataModel = (WebFormDataModel) model;
        } else if (model instanceof DataObject) {
            dataModel = new DataObjectWebFormDataModel((DataObject) model);
        } else if (model instanceof Map) {
            dataModel = new MapWebFormDataModel((Map) model);
        } else {
            log.error("Model error in webform tag = " + model);
            // instead of breaking use empty model
            dataModel = new MapWebFormDataModel(new HashMap());
        }
    }


    public int doStartTag() throws JspException {
        try {
            readFormat();

            HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();
            String url = requestURI;
            if (url == null) {
                url = req.getRequestURI();
            }

            createWebFormGenerator(url);

            initVariables();

            JspWriter jspWriter = pageContext.getOut();
            PrintWriter pw = new PrintWriter(jspWriter);
            generator.setWriter(pw);
            generator.setWebFormUIDesignElement(webFormDesigner.getWebFormUIDesignElement());

            String event = getRequestParameter(req, "webform_event");
            freshForm = (event == null);

            String webformFormat = getFormFieldValue(req, generator.getWebformFormatField());
            // The second assignment decides: the form is fresh when the posted format field
            // differs from this tag's format and either that field or the event is missing. A
            // first GET with neither is fresh; a post carrying this format is not; a post carrying
            // another format but no event is fresh.
            freshForm = !format.equals(webformFormat) &&
                    (webformFormat == null || event == null);

            if (!freshForm) {
                // A post carrying the format field but no event parameter, such as a plain submit,
                // is handled as Submit.
                String eventId = (event == null) ? "Submit" : event;
                WebFormActionEvent evt = new WebFormActionEvent(this, eventId);
                evt.setRequestModel(new RequestModel(req));
                handleEvent(evt);
            }


            // After validation errors or section edits showDataModel is false, so the
            // request-built model is rendered.
            WebFormDataModel model = showDataModel ? dataModel : getPresentationModel();

            generator.setModel(model);
            generator.setPage(currentPage);
            generator.setReadOnly(readOnly);
            generator.setValidations(validations);
            generator.setGoToSectionId(goToSectionId);

            if (navigateToErrors) {
                generator.navigateToErrors();
            }

            // Published before the body runs so nested content can read the error, completion and
            // page attributes.
            bindPageAttributes(validations.size() > 0);
            // The body is buffered and doEndTag writes it out.
            return EVAL_BODY_BUFFERED;

        } catch (Exception e) {
            e.printStackTrace();
            throw new JspException(e);
        }
    }

    /**
     * Both helpers read the same request parameter; RequestModel exposes them under two separate
     * names.
     */
    static String getFormFieldValue(HttpServletRequest req, String param) {
        return req.getParameter(param);
    }

    static String getRequestParameter(HttpServletRequest req, String param) {
        return req.getParameter(param);
    }

    /**
     * errorStyle and errorBackground are passed only when non-null, leaving the generator's own
     * defaults otherwise.
     */
    private void createWebFormGenerator(String url) {
        generator = new WebFormGenerator();
        generator.setURL(url);
        generator.setFormatName(format);
        generator.setFieldPrefix(fieldPrefix);
        generator.setShowGrid(showGrid);
        generator.setUseLabelForReadOnly(useLabelForReadOnly);
        generator.setHideNullFields(hideNullFields);
        generator.setCollapseEmptySections(collapseEmptySections);
        generator.setShowMandatoryMarker(mandatoryMarker);
        generator.setEmitStylesAttr(emitStyles);
        generator.setShowDescription(showDescription);
        if (errorStyle != null) {
            generator.setErrorStyle(errorStyle);
        }
        if (errorBackground != null) {
            generator.setErrorBackground(errorBackground);
        }
    }

    /**
     * "completed" is true only when the form finished and there are no errors, so passing true for
     * error always clears it.
     */
    private void bindPageAttributes(boolean error) {
        pageContext.setAttribute("errors", error ? Boolean.TRUE : Boolean.FALSE);
        pageContext.setAttribute("completed", (formCompleted && !error) ? Boolean.TRUE : Boolean.FALSE);
        pageContext.setAttribute("formpages", new Integer(generator.getPageCount()));
        pageContext.setAttribute("formpage", new Integer(generator.getPage()));
        pageContext.setAttribute("pagenames", generator.getPageNames());
        pageContext.setAttribute("currentpage", generator.getCurrentPageName());
    }

    /**
     * On a fresh form or after a successful submit, added errors move the display to the errors
     * and rebind the page attributes with errors true, which also turns "completed" false.
     */
    public void addValidations(List validations) {
        if (validations != null && validations.size() > 0) {
            generator.addValidations(validations);
            if (formCompleted || freshForm) {
                generator.navigateToErrors();
                bindPageAttributes(true);
            }
        }
    }

    /**
     * Validation output goes to the writer passed in, which becomes the generator's writer for
     * later calls too.
     */
    public void displayErrors(JspWriter jspWriter, ErrorDisplayLevel level) {

        PrintWriter pw = new PrintWriter(jspWriter);
        generator.setWriter(pw);
        generator.displayValidations(level);
    }

    /**
     * The first call opens the form and page; -1 renders the current page. Any other number is
     * rendered once, and a numbered hidden field records it so the next request populates that
     * page. The finally block restores the generator's page even if rendering fails. completeForm
     * closes the form, so the next call opens a new one.
     */
    public void displayForm(JspWriter jspWriter, int pageNumber, boolean completeForm) {
        PrintWriter pw = new PrintWriter(jspWriter);
        generator.setWriter(pw);
        if (!formStarted) {
            generator.initPage();
            generator.startForm();
            formStarted = true;
        }
        int origPage = generator.getPage();
        try {
            if (pageNumber != -1) {
                generator.setPage(pageNumber);
                otherPagesDisplayed += 1;
                generator.addHiddenPageField(otherPagesDisplayed, pageNumber);
            }
            generator.formBody();
            if (completeForm) {
                generator.endForm();
                formStarted = false;
            }
        } finally {
            generator.setPage(origPage);
        }
    }

    /**
     * Copies the buffered body to the enclosing writer before delegating to the superclass.
     */
    public int doEndTag() throws JspException {
        BodyContent bodyContent = getBodyContent();
        try {
            if (bodyContent != null) {
                bodyContent.writeOut(bodyContent.getEnclosingWriter());
            }
        } catch (IOException e) {
            log.error("WebForm tag - unexpected IO exception", e);
            throw new JspException(e);
        }
        return super.doEndTag();
    }

    public void setOverridingChoiceList(String fieldId, List items) {
        generator.setOverridingChoiceList(fieldId, items);
    }

    public void setOverridingDefaultValue(String fieldId, String value) {
        generator.setOverridingDefaultValue(fieldId, value);
    }

    /** Resets the tag's fields */
    public void release() {
        reinitializeVariables();
    }

    /**
     * Resets attributes between tag uses; fields such as readOnly, hideNullFields, page and
     * requestURI are not touched here.
     */
    private void reinitializeVariables() {
        format = null;
        name = null;
        scope = null;
        checkMandatoryFields = true;
        generator = null;
        webFormDesigner = null;
        dataModel = null;
        showGrid = false;
        useLabelForReadOnly = false;
        mandatoryMarker = true;
        emitStyles = null;
        fieldPrefix = "";
    }

    public List getErrors(String param) {
        return generator.getErrors(param);
    }

    public String getErrorBackground() {
        return WebFormGenerator.toHTMLString(errorBackground);
    }

    /**
     * A null color is ignored, and an unparsable one is logged while the previous color is kept.
     */
    public void setErrorBackground(String color) {
        try {
            if (color != null) {
                errorBackground = WebFormGenerator.fromHTMLString(color);

            }
        } catch (NumberFormatException e) {
            log.error("Illegal background color value '" + color + "' Should be of form #XXXXXX");
        }
    }

    public void setGoToSectionId(String goToSectionId) {
        this.goToSectionId = goToSectionId;
    }

    /**
     * Forwards to the generator, so it needs the generator created by doStartTag.
     */
    public void setProperty(String name, String value) {
        generator.setProperty(name, value);
    }

    /**
     * Exposes the request parameters as the flat field model that WebFormDataAdapter and
     * WebFormUpdater read from.
     */
    static class RequestModel implements WebFormFlatModel {
        HttpServletRequest req;

        RequestModel(HttpServletRequest req) {
            this.req = req;
        }

        public String getFormFieldValue(String parameter) {
            return WebFormTag.getFormFieldValue(req, parameter);
        }

        public String getRequestParameter(String parameter) {
            return WebFormTag.getRequestParameter(req, parameter);
        }

        public Collection getNames() {

            Map map = req.getParameterMap();
            return map.keySet();
        }

        /**
         * Builds one "name=value" line per parameter; for multi-valued parameters getParameter
         * yields only the first value.
         */
        public String toString() {
            String str = "";
            for (Iterator i = getNames().iterator(); i.hasNext(); ) {
                String name = (String) i.next();
                String value = getRequestParameter(name);

                str += name + "=" + value + "\n";
            }
            return str;
        }
    }
}
