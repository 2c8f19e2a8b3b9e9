/*
 * Holds the configuration of one table column as plain bean properties: which row property to
 * read, how to title it, and how to obtain and render its value, given either as class names or as
 * ready instances. Visibility, wrapping, alignment, width, preferred length and style class tune
 * the layout. The only logic is getDisplayTitle, which derives a heading from the property when no
 * title was set; toString reuses it.
 */
package com.volante.util.html;

/**
 * One column of an HTMLTable: the row property it shows, its title, and how its value is found
 * (a ValueProvider) and rendered (a ColumnDecorator). Providers and decorators may be given as
 * class names, which the table loads when it is rendered.
 */
public class TableColumn {
    /** Preferred length of a column that gives none, used to share the width of a PDF page. */
    public static final int DEFAULT_PREFERRED_LENGTH = 20;

    /**
     * May be a dotted path; only its last segment feeds the derived title.
     */
    private String property;
    private String title;
    private String decorator;
    /**
     * Set independently of the decorator class name; nothing here keeps the two in step.
     */
    private ColumnDecorator decoratorInstance;
    private String valueProvider;
    private ValueProvider valueProviderInstance;
    private boolean ignoreIfNoExist;
    private boolean nulls;
    /**
     * Columns are visible unless switched off.
     */
    private boolean visible = true;
    private boolean nowrap;
    private String align;
    private String valign;
    private String width;
    private int preferredLength = DEFAULT_PREFERRED_LENGTH;
    private String styleClass;

    public TableColumn() {
    }

    public TableColumn(String property) {
        this.property = property;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    /**
     * @return the title as given, null when none was
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the title, or when none was given one made from the property: "displayType"
     *         gives "Display Type"
     */
    public String getDisplayTitle() {
        // A given title, even an empty one, is returned as is and never derived.
        if (title != null) {
            return title;
        }
        // With neither a title nor a property, the heading is empty.
        if (property == null) {
            return "";
        }
        // lastIndexOf gives -1 for an undotted property, so the +1 keeps the whole name;
        // "parentFormat.displayType" keeps "displayType".
        String name = property.substring(property.lastIndexOf('.') + 1);
        StringBuilder toRet = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (i == 0) {
                toRet.append(Character.toUpperCase(c));
            } else {
                // A space goes only before a capital that follows a non-capital, so acronyms stay
                // together: "htmlURL" gives "Html URL", and "URLName" stays "URLName".
                if (Character.isUpperCase(c) && !Character.isUpperCase(name.charAt(i - 1))) {
                    toRet.append(' ');
                }
                toRet.append(c);
            }
        }
        return toRet.toString();
    }

    public String getDecorator() {
        return decorator;
    }

    /**
     * @param decorator the class name of a ColumnDecorator
     */
    public void setDecorator(String decorator) {
        // Only the name is stored; the table loads it into an instance when it renders.
        this.decorator = decorator;
    }

    public ColumnDecorator getDecoratorInstance() {
        return decoratorInstance;
    }

    public void setDecoratorInstance(ColumnDecorator decoratorInstance) {
        this.decoratorInstance = decoratorInstance;
    }

    public String getValueProvider() {
        return valueProvider;
    }

    /**
     * @param valueProvider the class name of a ValueProvider
     */
    public void setValueProvider(String valueProvider) {
        // Stored as a name only; no instance is created here.
        this.valueProvider = valueProvider;
    }

    public ValueProvider getValueProviderInstance() {
        return valueProviderInstance;
    }

    public void setValueProviderInstance(ValueProvider valueProviderInstance) {
        this.valueProviderInstance = valueProviderInstance;
    }

    /**
     * @return true when a row object without the property shows nothing for it instead of
     *         failing
     */
    public boolean isIgnoreIfNoExist() {
        return ignoreIfNoExist;
    }

    public void setIgnoreIfNoExist(boolean ignoreIfNoExist) {
        this.ignoreIfNoExist = ignoreIfNoExist;
    }

    /**
     * @return true when a detail table shows the column even for an empty value
     */
    public boolean isNulls() {
        return nulls;
    }

    public void setNulls(boolean nulls) {
        this.nulls = nulls;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isNowrap() {
        return nowrap;
    }

    public void setNowrap(boolean nowrap) {
        this.nowrap = nowrap;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getValign() {
        return valign;
    }

    public void setValign(String valign) {
        this.valign = valign;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public int getPreferredLength() {
        return preferredLength;
    }

    /**
     * No range check is made: any int is stored, including zero or a negative.
     */
    public void setPreferredLength(int preferredLength) {
        this.preferredLength = preferredLength;
    }

    public String getStyleClass() {
        return styleClass;
    }

    public void setStyleClass(String styleClass) {
        this.styleClass = styleClass;
    }

    /**
     * A column prints as its heading, whether given or derived.
     */
    public String toString() {
        return getDisplayTitle();
    }
}
