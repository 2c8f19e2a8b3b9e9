/*
 * Models the XML Schema built-in simple types as a fixed set of singletons. Each type is a nested
 * subclass held in its own VALUE field, republished as a constant on XMLType, and linked to its
 * parent type through baseType. Each type turns a lexical string into a runtime object with parse,
 * and turns it back with format, mostly by delegating to XMLConverter. Several types return the
 * raw string when DESIGNER_STRING_TYPE is asked for. Range facets are attached to the numeric
 * singletons in the static block and are enforced later by applyChecks, while name and ordinal
 * lookups go through the shared EnumClassObjectInfo.
 */
package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.DesignerTypes;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.util.EnumObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.List;

/**
 * Represents the XML Schema data type.
 */
public abstract class XMLType extends EnumObject
{
    /**
     * Parent type in the derivation chain; for example, Int's parent is Long and Long's is
     * Integer. It stays null for the anyType root, which is built with the one-argument
     * constructor. applyChecks does not walk this chain, so a base type's facets are not applied
     * to the types derived from it.
     */
    XMLType        baseType;
    /**
     * Created per instance, so a constraint added to one singleton, such as Long, is not seen
     * through another, such as Int. Because each type is a shared singleton, a facet added later
     * affects every user of that type.
     */
    Facets         facets = new Facets();

    /**
     * All three constructors are private, so direct subclasses of XMLType can be declared only
     * inside this class. This one passes an explicit ordinal to EnumObject; the other two pass
     * only the name.
     */
    private XMLType(String name, int ordinal)
    {
        super(name, ordinal);
    }

    /**
     * Leaves baseType null. AnyTypeType's no-argument constructor uses it to build the root of the
     * hierarchy.
     */
    private XMLType(String name)
    {
        super(name);
    }

    /**
     * Used by every type that has a parent. The caller passes the parent's singleton, which must
     * already be assigned when this runs, or baseType is stored as null.
     */
    private XMLType(String name, XMLType baseType)
    {
        super(name);
        this.baseType = baseType;
    }

    /**
     * Delegates to the shared objInfo and casts the result to XMLType[].
     */
    public static XMLType[] values()
    {
        return (XMLType[])objInfo.values();
    }

    /**
     * Subclass contract: convert the lexical form str into the runtime object that designerType
     * calls for. It may throw TransformException.
     */
    public abstract Object parse(String str, DesignerType designerType) throws TransformException;

    /**
     * Default three-argument parse, which goes straight to XMLConverter.toRuntimeObject. Types
     * that override only the two-argument parse, such as GYearType, StringType and
     * NormalizedStringType, do not override this one. On this path their special handling,
     * including the string short-cut, is not applied.
     */
    public Object parse(String str, DesignerType designerType, boolean allowEndOfDay) throws TransformException
    {
        return XMLConverter.toRuntimeObject(str,designerType,allowEndOfDay);
    }

    /**
     * Subclass contract: render a runtime value back to its lexical string for the given
     * designerType.
     */
    public abstract String format(Object value, DesignerType designerType);
    /**
     * Default pattern-based formatting through XMLConverter. The five g types and the two binary
     * types override it and StringType overrides it too. StringType falls back here for non-string
     * designer types, and every other type inherits it unchanged.
     */
    public String format(Object value, DesignerType designerType, String format)
    {
        return XMLConverter.runtimeObjectToString(value,designerType,format);
    }

    /**
     * Designer type that a field of this XML type maps to by default. Each concrete type overrides
     * it; for example, LongType gives DESIGNER_LONG_TYPE and IntType gives DESIGNER_INT_TYPE.
     */
    public abstract DesignerType getDefaultDesignerType();

    /**
     * The overloads differ only in the Java type of the bound, and overload resolution picks the
     * Facet class. For example, addMinInclusiveFacet(0) creates an IntMinInclusiveFacet, while
     * addMinInclusiveFacet(0L) creates a LongMinInclusiveFacet.
     */
    public void addMinInclusiveFacet(int minIncVal)
    {
        facets.addFacet(new Facet.IntMinInclusiveFacet(minIncVal));
    }

    public void addMinInclusiveFacet(long minIncVal)
    {
        facets.addFacet(new Facet.LongMinInclusiveFacet(minIncVal));
    }

    public void addMinInclusiveFacet(float minIncVal)
    {
        facets.addFacet(new Facet.FloatMinInclusiveFacet(minIncVal));
    }

    public void addMinInclusiveFacet(double minIncVal)
    {
        facets.addFacet(new Facet.DoubleMinInclusiveFacet(minIncVal));
    }

    public void addMinInclusiveFacet(BigInteger minIncVal)
    {
        facets.addFacet(new Facet.BigIntegerMinInclusiveFacet(minIncVal));
    }

    public void addMinInclusiveFacet(BigDecimal minIncVal)
    {
        facets.addFacet(new Facet.BigDecimalMinInclusiveFacet(minIncVal));
    }


    /**
     * Inclusive upper bounds, chosen by the same overload rule. A short or byte argument widens to
     * the int version, and a long literal selects the long version.
     */
    public void addMaxInclusiveFacet(int maxIncVal)
    {
        facets.addFacet(new Facet.IntMaxInclusiveFacet(maxIncVal));
    }

    public void addMaxInclusiveFacet(long maxIncVal)
    {
        facets.addFacet(new Facet.LongMaxInclusiveFacet(maxIncVal));
    }

    public void addMaxInclusiveFacet(float maxIncVal)
    {
        facets.addFacet(new Facet.FloatMaxInclusiveFacet(maxIncVal));
    }

    public void addMaxInclusiveFacet(double maxIncVal)
    {
        facets.addFacet(new Facet.DoubleMaxInclusiveFacet(maxIncVal));
    }

    public void addMaxInclusiveFacet(BigInteger maxIncVal)
    {
        facets.addFacet(new Facet.BigIntegerMaxInclusiveFacet(maxIncVal));
    }

    public void addMaxInclusiveFacet(BigDecimal maxIncVal)
    {
        facets.addFacet(new Facet.BigDecimalMaxInclusiveFacet(maxIncVal));
    }


    /**
     * Exclusive lower bounds. The static block at the end registers none of these, only inclusive
     * ones.
     */
    public void addMinExclusiveFacet(int minExcVal)
    {
        facets.addFacet(new Facet.IntMinExclusiveFacet(minExcVal));
    }

    public void addMinExclusiveFacet(long minExcVal)
    {
        facets.addFacet(new Facet.LongMinExclusiveFacet(minExcVal));
    }

    public void addMinExclusiveFacet(float minExcVal)
    {
        facets.addFacet(new Facet.FloatMinExclusiveFacet(minExcVal));
    }

    public void addMinExclusiveFacet(double minExcVal)
    {
        facets.addFacet(new Facet.DoubleMinExclusiveFacet(minExcVal));
    }

    public void addMinExclusiveFacet(BigInteger minExcVal)
    {
        facets.addFacet(new Facet.BigIntegerMinExclusiveFacet(minExcVal));
    }

    public void addMinExclusiveFacet(BigDecimal minExcVal)
    {
        facets.addFacet(new Facet.BigDecimalMinExclusiveFacet(minExcVal));
    }


    /**
     * Exclusive upper bounds, with one Facet subclass per numeric Java type, mirroring the three
     * groups above.
     */
    public void addMaxExclusiveFacet(int maxExcVal)
    {
        facets.addFacet(new Facet.IntMaxExclusiveFacet(maxExcVal));
    }

    public void addMaxExclusiveFacet(long maxExcVal)
    {
        facets.addFacet(new Facet.LongMaxExclusiveFacet(maxExcVal));
    }

    public void addMaxExclusiveFacet(float maxExcVal)
    {
        facets.addFacet(new Facet.FloatMaxExclusiveFacet(maxExcVal));
    }

    public void addMaxExclusiveFacet(double maxExcVal)
    {
        facets.addFacet(new Facet.DoubleMaxExclusiveFacet(maxExcVal));
    }

    public void addMaxExclusiveFacet(BigInteger maxExcVal)
    {
        facets.addFacet(new Facet.BigIntegerMaxExclusiveFacet(maxExcVal));
    }

    public void addMaxExclusiveFacet(BigDecimal maxExcVal)
    {
        facets.addFacet(new Facet.BigDecimalMaxExclusiveFacet(maxExcVal));
    }

    /**
     * Reports only this instance's facets, not those of baseType; Int, for example, reports just
     * its own two int bounds.
     */
    public boolean hasFacets()
    {
        return facets.hasFacets();
    }

    /**
     * Runs the facets of this type against one value, giving each the converted value, the
     * original string, the data object, the field metadata and the error handler. With no facets
     * it does nothing.
     */
    public void applyChecks(Object value, String strValue, DataObject dataObject, XMLFieldMetaInfo fieldInfo, ErrorHandler errorHandler) throws TransformException
    {
        if(facets.hasFacets() )
        {
            // Facets run in list order. An exception from one check ends the loop before the later
            // facets run.
            List facetList = facets.getFacets();
            for(int i=0; i<facetList.size(); i++)
            {
                Facet facet = (Facet)facetList.get(i);
                facet.check(value, strValue, dataObject, fieldInfo, errorHandler);
            }
        }
    }


    /**
     * Everything following below is wrapper for
     * EnumObject methods
     */


    private static final EnumClassObjectInfo objInfo =new EnumClassObjectInfo(XMLType.class);
    /**
     * Names as recorded by the shared objInfo.
     */
    public static String[] names()
    {
        return objInfo.names();
    }

    /**
     * Looks a type up by name through objInfo; the names given to the constructors are the schema
     * names, for example "int" for IntType. The result is cast to XMLType.
     */
    public static XMLType valueOf(String name)
    {
        return (XMLType)objInfo.valueOf(name);
    }

    /**
     * Ordinal lookup through the same objInfo, cast to XMLType.
     */
    public static XMLType valueOf(int ordinal)
    {
        return (XMLType)objInfo.valueOf(ordinal);
    }

    /**
     * No nested type overrides this method, so every XMLType instance reports the same objInfo.
     */
    protected EnumClassObjectInfo getEnumClassObjectInfo()
    {
        return objInfo;
    }

    /**
     * The primitive simple XML type 'anyType'
     */
    public static class AnyTypeType extends XMLType
    {
        /**
         * Builds the root singleton through the one-argument XMLType constructor, so its baseType
         * is null.
         */
        public AnyTypeType()
        {
            super("anyType");
        }

        /**
         * Public, unlike the protected constructors of the other nested types, so code outside
         * XMLType can create a named type with a chosen base.
         */
        public AnyTypeType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        /**
         * Generic conversion through XMLConverter. Any type that does not override parse ends up
         * here, for example DurationType, BooleanType or IntegerType.
         */
        public Object parse(String str, DesignerType designerType) throws TransformException
        {
            return XMLConverter.toRuntimeObject(str,designerType);
        }
        /**
         * Same conversion as XMLType's default three-argument parse. It does not route through any
         * subclass's two-argument parse.
         */
        public Object parse(String str, DesignerType designerType, boolean allowEndOfDay) throws TransformException
        {
            return XMLConverter.toRuntimeObject(str,designerType,allowEndOfDay);
        }
        /**
         * Generic, pattern-free rendering through XMLConverter, inherited by every type that does
         * not override the two-argument format.
         */
        public String format(Object value, DesignerType designerType)
        {
            return XMLConverter.runtimeObjectToString(value,designerType);
        }
        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_STRING_TYPE;
        }
        /**
         * xs:anyType
         */
        public static final AnyTypeType VALUE = new AnyTypeType();
    }


    /**
     * The primitive simple XML type 'anySimpleType'
     */
    public static class AnySimpleTypeType extends AnyTypeType
    {
        /**
         * Reads AnyTypeType.VALUE directly. AnyTypeType is the superclass, so it is initialized
         * before this class and its VALUE is already set here.
         */
        private AnySimpleTypeType()
        {
            super("anySimpleType", AnyTypeType.VALUE);
        }

        /**
         * Protected, so each primitive type below can name anySimpleType as its base.
         */
        protected AnySimpleTypeType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_STRING_TYPE;
        }
        /**
         * xs:anySimpleType
         */
        public static final AnySimpleTypeType VALUE = new AnySimpleTypeType();
    }


    /**
     * The primitive simple XML type 'duration'
     */
    public static class DurationType extends AnySimpleTypeType
    {
        /**
         * AnySimpleType is the XMLType constant, which is assigned before Duration in the constant
         * list. Parse and format are inherited from AnyTypeType, so durations go through the
         * generic XMLConverter conversion.
         */
        private DurationType()
        {
            super("duration", AnySimpleType);
        }

        protected DurationType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_STRING_TYPE;
        }
        /**
         * xs:duration
         */
        public static final DurationType VALUE = new DurationType();
    }


    /**
     * The primitive simple XML type 'dateTime'
     */
    public static class DateTimeType extends AnySimpleTypeType
    {
        /**
         * Inherits the generic parse and format; its default designer type is the ISO date-time
         * one.
         */
        private DateTimeType()
        {
            super("dateTime", AnySimpleType);
        }

        protected DateTimeType(String name, XMLType baseType)
        {
            super(name, baseType);
        }
        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_ISO_DATE_TIME_TYPE;
        }
        /**
         * xs:dateTime
         */
        public static final DateTimeType VALUE = new DateTimeType();
    }


    /**
     * The primitive simple XML type 'time'
     */
    public static class TimeType extends AnySimpleTypeType
    {
        /**
         * Derives from anySimpleType, uses the generic conversion and defaults to the ISO time
         * designer type.
         */
        private TimeType()
        {
            super("time", AnySimpleType);
        }

        protected TimeType(String name, XMLType baseType)
        {
            super(name, baseType);
        }
        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_ISO_TIME_TYPE;
        }
        /**
         * xs:time
         */
        public static final TimeType VALUE = new TimeType();
    }


    /**
     * The primitive simple XML type 'date'
     */
    public static class DateType extends AnySimpleTypeType
    {
        /**
         * Derives from anySimpleType, uses the generic conversion and defaults to the ISO date
         * designer type.
         */
        private DateType()
        {
            super("date", AnySimpleType);
        }

        protected DateType(String name, XMLType baseType)
        {
            super(name, baseType);
        }
        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_ISO_DATE_TYPE;
        }
        /**
         * xs:date
         */
        public static final DateType VALUE = new DateType();
    }


    /**
     * The primitive simple XML type 'gYearMonth'
     */
    public static class GYearMonthType extends AnySimpleTypeType
    {
        /**
         * Unlike date and time, this type and the other four g types parse and print through their
         * own methods on XMLConverter.theInstance.
         */
        private GYearMonthType()
        {
            super("gYearMonth", AnySimpleType);
        }

        protected GYearMonthType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        /**
         * With DESIGNER_STRING_TYPE the same String object is returned without conversion; any
         * other designer type is passed to parseGYearMonth.
         */
        public Object parse(String str, DesignerType designerType) throws TransformException
        {
            if(designerType == DesignerType.DESIGNER_STRING_TYPE)
                return str;
            return XMLConverter.theInstance.parseGYearMonth(str);
        }

        /**
         * Passes a null pattern to the three-argument form.
         */
        public String format(Object value, DesignerType designerType)
        {
            return format(value, designerType, null);
        }

        /**
         * Precondition: value must be a String for the string designer type and a Calendar
         * otherwise, or the cast throws ClassCastException. The pattern is handed on to
         * printGYearMonth.
         */
        public String format(Object value, DesignerType designerType, String format)
        {
            if(designerType == DesignerType.DESIGNER_STRING_TYPE)
                return (String)value;
            return XMLConverter.theInstance.printGYearMonth((Calendar)value,format);
        }

        /**
         * The ISO date designer type is not the string one, so parse and format convert rather
         * than pass the text through.
         */
        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_ISO_DATE_TYPE;
        }
        /**
         * xs:gYearMonth
         */
        public static final GYearMonthType VALUE = new GYearMonthType();
    }


    /**
     * The primitive simple XML type 'gYear'
     */
    public static class GYearType extends AnySimpleTypeType
    {
        private GYearType()
        {
            super("gYear", AnySimpleType);
        }

        protected GYearType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        /**
         * Same split as GYearMonthType: parse(s, DESIGNER_STRING_TYPE) returns s itself, while
         * parse(s, DESIGNER_ISO_DATE_TYPE) returns parseGYear(s).
         */
        public Object parse(String str, DesignerType designerType) throws TransformException
        {
            if(designerType == DesignerType.DESIGNER_STRING_TYPE)
                return str;
            return XMLConverter.theInstance.parseGYear(str);
        }

        public String format(Object value, DesignerType designerType)
        {
            return format(value, designerType, null);
        }

        /**
         * Casts value to Calendar unless the designer type is the string one, then prints it with
         * the given pattern.
         */
        public String format(Object value, DesignerType designerType, String format)
        {
            if(designerType == DesignerType.DESIGNER_STRING_TYPE)
                return (String)value;
            return XMLConverter.theInstance.printGYear((Calendar)value,format);
        }

        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_ISO_DATE_TYPE;
        }
        /**
         * xs:gYear
         */
        public static final GYearType VALUE = new GYearType();
    }


    /**
     * The primitive simple XML type 'gMonthDay'
     */
    public static class GMonthDayType extends AnySimpleTypeType
    {
        private GMonthDayType()
        {
            super("gMonthDay", AnySimpleType);
        }

        protected GMonthDayType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        /**
         * Returns str untouched for the string designer type; otherwise it is converted by
         * parseGMonthDay.
         */
        public Object parse(String str, DesignerType designerType) throws TransformException
        {
            if(designerType == DesignerType.DESIGNER_STRING_TYPE)
                return str;
            return XMLConverter.theInstance.parseGMonthDay(str);
        }

        public String format(Object value, DesignerType designerType)
        {
            return format(value, designerType, null);
        }

        /**
         * A String value is returned as is for the string designer type; otherwise a Calendar is
         * printed with printGMonthDay.
         */
        public String format(Object value, DesignerType designerType, String format)
        {
            if(designerType == DesignerType.DESIGNER_STRING_TYPE)
                return (String)value;
            return XMLConverter.theInstance.printGMonthDay((Calendar)value,format);
        }

        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_ISO_DATE_TYPE;
        }
        /**
         * xs:gMonthDay
         */
        public static final GMonthDayType VALUE = new GMonthDayType();
    }


    /**
     * The primitive simple XML type 'gDay'
     */
    public static class GDayType extends AnySimpleTypeType
    {
        private GDayType()
        {
            super("gDay", AnySimpleType);
        }

        protected GDayType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        /**
         * Returns str untouched for the string designer type; otherwise it is converted by
         * parseGDay.
         */
        public Object parse(String str, DesignerType designerType) throws TransformException
        {
            if(designerType == DesignerType.DESIGNER_STRING_TYPE)
                return str;
            return XMLConverter.theInstance.parseGDay(str);
        }

        public String format(Object value, DesignerType designerType)
        {
            return format(value, designerType, null);
        }

        /**
         * Same cast rule as the other g types: a String for the string designer type, a Calendar
         * otherwise.
         */
        public String format(Object value, DesignerType designerType, String format)
        {
            if(designerType == DesignerType.DESIGNER_STRING_TYPE)
                return (String)value;
            return XMLConverter.theInstance.printGDay((Calendar)value,format);
        }

        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_ISO_DATE_TYPE;
        }
        /**
         * xs:gDay
         */
        public static final GDayType VALUE = new GDayType();
    }


    /**
     * The primitive simple XML type 'gMonth'
     */
    public static class GMonthType extends AnySimpleTypeType
    {
        private GMonthType()
        {
            super("gMonth", AnySimpleType);
        }

        protected GMonthType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        /**
         * Returns str untouched for the string designer type; otherwise it is converted by
         * parseGMonth.
         */
        public Object parse(String str, DesignerType designerType) throws TransformException
        {
            if(designerType == DesignerType.DESIGNER_STRING_TYPE)
                return str;
            return XMLConverter.theInstance.parseGMonth(str);
        }

        public String format(Object value, DesignerType designerType)
        {
            return format(value, designerType, null);
        }

        /**
         * A String value is returned as is for the string designer type; otherwise a Calendar is
         * printed with printGMonth and the pattern.
         */
        public String format(Object value, DesignerType designerType, String format)
        {
            if(designerType == DesignerType.DESIGNER_STRING_TYPE)
                return (String)value;
            return XMLConverter.theInstance.printGMonth((Calendar)value,format);
        }

        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_ISO_DATE_TYPE;
        }
        /**
         * xs:gMonth
         */
        public static final GMonthType VALUE = new GMonthType();
    }


    /**
     * The primitive simple XML type 'string'
     */
    public static class StringType extends AnySimpleTypeType
    {
        private StringType()
        {
            super("string", AnySimpleType);
        }

        protected StringType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        /**
         * Returns the input string for DESIGNER_STRING_TYPE. For any other designer type, for
         * example a numeric one, super.parse converts the text through
         * XMLConverter.toRuntimeObject.
         */
        public Object parse(String str, DesignerType designerType) throws TransformException
        {
            if(designerType == DesignerType.DESIGNER_STRING_TYPE)
                return str;
            return super.parse(str, designerType);
        }

        /**
         * Passes a null pattern to the three-argument form.
         */
        public String format(Object value, DesignerType designerType)
        {
           return format(value, designerType, null);
        }

        /**
         * Non-string designer types fall back to XMLType's pattern-based format through super,
         * because neither AnySimpleTypeType nor AnyTypeType overrides the three-argument form.
         */
        public String format(Object value, DesignerType designerType, String format)
        {
            if(designerType == DesignerType.DESIGNER_STRING_TYPE)
                return (String)value;
            return super.format(value, designerType, format);
        }

        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_STRING_TYPE;
        }

        /**
         * xs:string
         */
        public static final StringType VALUE = new StringType();
    }


    /**
     * The primitive simple XML type 'boolean'
     */
    public static class BooleanType extends AnySimpleTypeType
    {
        /**
         * Inherits the generic conversion; the boolean designer type is the default.
         */
        private BooleanType()
        {
            super("boolean", AnySimpleType);
        }

        protected BooleanType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_BOOLEAN_TYPE;
        }
        /**
         * xs:boolean
         */
        public static final BooleanType VALUE = new BooleanType();
    }


    /**
     * The primitive simple XML type 'base64Binary'
     */
    public static class Base64BinaryType extends AnySimpleTypeType
    {
        private Base64BinaryType()
        {
            super("base64Binary", AnySimpleType);
        }

        protected Base64BinaryType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        /**
         * Returns str for the string designer type; otherwise it is decoded by parseBase64Binary.
         */
        public Object parse(String str, DesignerType designerType) throws TransformException
        {
            if(designerType == DesignerType.DESIGNER_STRING_TYPE)
                return str;
            return XMLConverter.theInstance.parseBase64Binary(str);
        }

        public String format(Object value, DesignerType designerType)
        {
            return format(value, designerType, null);
        }

        /**
         * The pattern argument is not used. The value must be a String for the string designer
         * type and a byte[] otherwise, or the cast throws ClassCastException.
         */
        public String format(Object value, DesignerType designerType, String format)
        {
            if(designerType == DesignerType.DESIGNER_STRING_TYPE)
                return (String)value;
            return XMLConverter.theInstance.printBase64Binary((byte[])value);
        }

        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_BINARY_TYPE;
        }
        /**
         * xs:base64Binary
         */
        public static final Base64BinaryType VALUE = new Base64BinaryType();
    }


    /**
     * The primitive simple XML type 'hexBinary'
     */
    public static class HexBinaryType extends AnySimpleTypeType
    {
        private HexBinaryType()
        {
            super("hexBinary", AnySimpleType);
        }

        protected HexBinaryType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        /**
         * Returns str for the string designer type; otherwise it is decoded by parseHexBinary.
         */
        public Object parse(String str, DesignerType designerType) throws TransformException
        {
            if(designerType == DesignerType.DESIGNER_STRING_TYPE)
                return str;
            return XMLConverter.theInstance.parseHexBinary(str);
        }

        public String format(Object value, DesignerType designerType)
        {
            return format(value, designerType, null);
        }

        /**
         * The pattern is not used here either; a non-string value is cast to byte[] and printed as
         * hex.
         */
        public String format(Object value, DesignerType designerType, String format)
        {
            if(designerType == DesignerType.DESIGNER_STRING_TYPE)
                return (String)value;
            return XMLConverter.theInstance.printHexBinary((byte[])value);
        }

        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_BINARY_TYPE;
        }
        /**
         * xs:hexBinary
         */
        public static final HexBinaryType VALUE = new HexBinaryType();
    }


    /**
     * The primitive simple XML type 'float'
     */
    public static class FloatType extends AnySimpleTypeType
    {
        /**
         * Float, decimal and double add nothing beyond their default designer types, so their text
         * goes through the generic XMLConverter conversion.
         */
        private FloatType()
        {
            super("float", AnySimpleType);
        }

        protected FloatType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_FLOAT_TYPE;
        }
        /**
         * xs:float
         */
        public static final FloatType VALUE = new FloatType();
    }


    /**
     * The primitive simple XML type 'decimal'
     */
    public static class DecimalType extends AnySimpleTypeType
    {
        /**
         * Decimal is the base of the whole integer family below, which reaches it through
         * IntegerType.
         */
        private DecimalType()
        {
            super("decimal", AnySimpleType);
        }

        protected DecimalType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_BIG_DECIMAL_TYPE;
        }
        /**
         * xs:decimal
         */
        public static final DecimalType VALUE = new DecimalType();
    }


    /**
     * The primitive simple XML type 'double'
     */
    public static class DoubleType extends AnySimpleTypeType
    {
        /**
         * Uses the generic conversion and defaults to the double designer type.
         */
        private DoubleType()
        {
            super("double", AnySimpleType);
        }

        protected DoubleType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_DOUBLE_TYPE;
        }
        /**
         * xs:double
         */
        public static final DoubleType VALUE = new DoubleType();
    }


    /**
     * The primitive simple XML type 'anyURI'
     */
    public static class AnyURIType extends AnySimpleTypeType
    {
        /**
         * Handled as a plain string designer type by default, with the generic conversion.
         */
        private AnyURIType()
        {
            super("anyURI", AnySimpleType);
        }

        protected AnyURIType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_STRING_TYPE;
        }
        /**
         * xs:anyURI
         */
        public static final AnyURIType VALUE = new AnyURIType();
    }


    /**
     * The primitive simple XML type 'QName'
     */
    public static class QNameType extends AnySimpleTypeType
    {
        private QNameType()
        {
            super("QName", AnySimpleType);
        }

        protected QNameType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        /**
         * Repeats the toRuntimeObject call that AnyTypeType already makes, so QName text has no
         * string short-cut.
         */
        public Object parse(String str, DesignerType designerType) throws TransformException
        {
            return XMLConverter.toRuntimeObject(str,designerType);
        }

        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_STRING_TYPE;
        }
        /**
         * xs:QName
         */
        public static final QNameType VALUE = new QNameType();
    }


    /**
     * The primitive simple XML type 'NOTATION'
     */
    public static class NOTATIONType extends AnySimpleTypeType
    {
        /**
         * Uses the generic conversion and defaults to the string designer type.
         */
        private NOTATIONType()
        {
            super("NOTATION", AnySimpleType);
        }

        protected NOTATIONType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_STRING_TYPE;
        }
        /**
         * xs:NOTATION
         */
        public static final NOTATIONType VALUE = new NOTATIONType();
    }


    /**
     * The restricted simple XML type 'normalizedString'
     */
    public static class NormalizedStringType extends StringType
    {
        /**
         * Here String is the XMLType.String constant, not java.lang.String, because in an
         * expression the field name obscures the class name.
         */
        private NormalizedStringType()
        {
            super("normalizedString", String);
        }

        protected NormalizedStringType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        /**
         * Ignores designerType and always returns parseNormalizedString(str), so unlike StringType
         * there is no string short-cut. TokenType and every type derived from it inherit this
         * parse, while formatting still comes from StringType.
         */
        public Object parse(String str, DesignerType designerType) throws TransformException
        {
            return XMLConverter.theInstance.parseNormalizedString(str);
        }
        /**
         * xs:normalizedString
         */
        public static final NormalizedStringType VALUE = new NormalizedStringType();
    }


    /**
     * The restricted simple XML type 'integer'
     */
    public static class IntegerType extends DecimalType
    {
        /**
         * Decimal is the XMLType.Decimal constant, which is assigned earlier in the constant list.
         */
        private IntegerType()
        {
            super("integer", Decimal);
        }

        protected IntegerType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        /**
         * Defaults to the BigInteger designer type, whereas its base Decimal defaults to
         * BigDecimal.
         */
        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_BIG_INT_TYPE;
        }
        /**
         * xs:integer
         */
        public static final IntegerType VALUE = new IntegerType();
    }


    /**
     * The restricted simple XML type 'token'
     */
    public static class TokenType extends NormalizedStringType
    {
        /**
         * Adds no members of its own, so it parses like normalizedString and formats like string.
         */
        private TokenType()
        {
            super("token", NormalizedString);
        }

        protected TokenType(String name, XMLType baseType)
        {
            super(name, baseType);
        }
        /**
         * xs:token
         */
        public static final TokenType VALUE = new TokenType();
    }


    /**
     * The restricted simple XML type 'nonPositiveInteger'
     */
    public static class NonPositiveIntegerType extends IntegerType
    {
        /**
         * Its only facet, an inclusive maximum of BigInteger.ZERO, is added in the static block.
         */
        private NonPositiveIntegerType()
        {
            super("nonPositiveInteger", Integer);
        }

        protected NonPositiveIntegerType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_BIG_INT_TYPE;
        }
        /**
         * xs:nonPositiveInteger
         */
        public static final NonPositiveIntegerType VALUE = new NonPositiveIntegerType();
    }


    /**
     * The restricted simple XML type 'long'
     */
    public static class LongType extends IntegerType
    {
        /**
         * Its base, Integer, is the XMLType constant, not java.lang.Integer.
         */
        private LongType()
        {
            super("long", Integer);
        }

        protected LongType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        /**
         * Defaults to the long designer type; its range is pinned by the long minimum and maximum
         * facets in the static block.
         */
        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_LONG_TYPE;
        }
        /**
         * xs:long
         */
        public static final LongType VALUE = new LongType();
    }


    /**
     * The restricted simple XML type 'nonNegativeInteger'
     */
    public static class NonNegativeIntegerType extends IntegerType
    {
        /**
         * Its only facet is an inclusive minimum of BigInteger.ZERO.
         */
        private NonNegativeIntegerType()
        {
            super("nonNegativeInteger", Integer);
        }

        protected NonNegativeIntegerType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_BIG_INT_TYPE;
        }
        /**
         * xs:nonNegativeInteger
         */
        public static final NonNegativeIntegerType VALUE = new NonNegativeIntegerType();
    }


    /**
     * The restricted simple XML type 'negativeInteger'
     */
    public static class NegativeIntegerType extends NonPositiveIntegerType
    {
        /**
         * Its base is NonPositiveInteger, but it gets its own maximum of -1 rather than inheriting
         * the zero bound.
         */
        private NegativeIntegerType()
        {
            super("negativeInteger", NonPositiveInteger);
        }

        protected NegativeIntegerType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_BIG_INT_TYPE;
        }
        /**
         * xs:negativeInteger
         */
        public static final NegativeIntegerType VALUE = new NegativeIntegerType();
    }


    /**
     * The restricted simple XML type 'int'
     */
    public static class IntType extends LongType
    {
        /**
         * Its base, Long, is the LongType singleton. Int gets its own int facets rather than
         * inheriting Long's.
         */
        private IntType()
        {
            super("int", Long);
        }

        protected IntType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_INT_TYPE;
        }
        /**
         * xs:int
         */
        public static final IntType VALUE = new IntType();
    }


    /**
     * The restricted simple XML type 'unsignedLong'
     */
    public static class UnsignedLongType extends NonNegativeIntegerType
    {
        /**
         * Its bounds are BigInteger facets, 0 and the 64-bit unsigned maximum, since that maximum
         * does not fit in a long.
         */
        private UnsignedLongType()
        {
            super("unsignedLong", NonNegativeInteger);
        }

        protected UnsignedLongType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_BIG_INT_TYPE;
        }
        /**
         * xs:unsignedLong
         */
        public static final UnsignedLongType VALUE = new UnsignedLongType();
    }


    /**
     * The restricted simple XML type 'positiveInteger'
     */
    public static class PositiveIntegerType extends NonNegativeIntegerType
    {
        /**
         * Its only facet is an inclusive minimum of BigInteger.ONE.
         */
        private PositiveIntegerType()
        {
            super("positiveInteger", NonNegativeInteger);
        }

        protected PositiveIntegerType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_BIG_DECIMAL_TYPE;
        }
        /**
         * xs:positiveInteger
         */
        public static final PositiveIntegerType VALUE = new PositiveIntegerType();
    }


    /**
     * The restricted simple XML type 'short'
     */
    public static class ShortType extends IntType
    {
        /**
         * Its base is Int, and it defaults to the int designer type with its own short-range
         * facets.
         */
        private ShortType()
        {
            super("short", Int);
        }

        protected ShortType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_INT_TYPE;
        }
        /**
         * xs:short
         */
        public static final ShortType VALUE = new ShortType();
    }


    /**
     * The restricted simple XML type 'unsignedInt'
     */
    public static class UnsignedIntType extends UnsignedLongType
    {
        /**
         * Its base is UnsignedLong; its bounds are 0 and 4294967295, both passed as long.
         */
        private UnsignedIntType()
        {
            super("unsignedInt", UnsignedLong);
        }

        protected UnsignedIntType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        /**
         * Its upper facet, 4294967295, is above Integer.MAX_VALUE (2147483647), so an int designer
         * type could not hold the full range.
         */
        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_LONG_TYPE;
        }
        /**
         * xs:unsignedInt
         */
        public static final UnsignedIntType VALUE = new UnsignedIntType();
    }


    /**
     * The restricted simple XML type 'byte'
     */
    public static class ByteType extends ShortType
    {
        /**
         * Its base is Short; its bounds are -128 and 127.
         */
        private ByteType()
        {
            super("byte", Short);
        }

        protected ByteType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_INT_TYPE;
        }
        /**
         * xs:byte
         */
        public static final ByteType VALUE = new ByteType();
    }


    /**
     * The restricted simple XML type 'unsignedShort'
     */
    public static class UnsignedShortType extends UnsignedIntType
    {
        /**
         * Its base is UnsignedInt; its bounds are 0 and 65535.
         */
        private UnsignedShortType()
        {
            super("unsignedShort", UnsignedInt);
        }

        protected UnsignedShortType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_INT_TYPE;
        }
        /**
         * xs:unsignedShort
         */
        public static final UnsignedShortType VALUE = new UnsignedShortType();
    }


    /**
     * The restricted simple XML type 'unsignedByte'
     */
    public static class UnsignedByteType extends UnsignedShortType
    {
        /**
         * Its base is UnsignedShort; its bounds are 0 and 255.
         */
        private UnsignedByteType()
        {
            super("unsignedByte", UnsignedShort);
        }

        protected UnsignedByteType(String name, XMLType baseType)
        {
            super(name, baseType);
        }

        public DesignerType getDefaultDesignerType()
        {
            return DesignerType.DESIGNER_INT_TYPE;
        }
        /**
         * xs:unsignedByte
         */
        public static final UnsignedByteType VALUE = new UnsignedByteType();
    }


    /**
     * The restricted simple XML type 'language'
     */
    public static class LanguageType extends TokenType
    {
        /**
         * Like the other token-derived types, it has no members beyond its constructors and
         * inherits normalized-string parsing and StringType formatting.
         */
        private LanguageType()
        {
            super("language", Token);
        }

        protected LanguageType(String name, XMLType baseType)
        {
            super(name, baseType);
        }
        /**
         * xs:language
         */
        public static final LanguageType VALUE = new LanguageType();
    }


    /**
     * The restricted simple XML type 'Name'
     */
    public static class NameType extends TokenType
    {
        /**
         * Name is the base for NCName and, through it, for ID, IDREF and ENTITY.
         */
        private NameType()
        {
            super("Name", Token);
        }

        protected NameType(String name, XMLType baseType)
        {
            super(name, baseType);
        }
        /**
         * xs:Name
         */
        public static final NameType VALUE = new NameType();
    }


    /**
     * The restricted simple XML type 'NMTOKEN'
     */
    public static class NMTOKENType extends TokenType
    {
        /**
         * Base of NMTOKENS; it only adds its own name.
         */
        private NMTOKENType()
        {
            super("NMTOKEN", Token);
        }

        protected NMTOKENType(String name, XMLType baseType)
        {
            super(name, baseType);
        }
        /**
         * xs:NMTOKEN
         */
        public static final NMTOKENType VALUE = new NMTOKENType();
    }


    /**
     * The restricted simple XML type 'NCName'
     */
    public static class NCNameType extends NameType
    {
        /**
         * Name here is the XMLType.Name constant, which is assigned before NCName in the list
         * below.
         */
        private NCNameType()
        {
            super("NCName", Name);
        }

        protected NCNameType(String name, XMLType baseType)
        {
            super(name, baseType);
        }
        /**
         * xs:NCName
         */
        public static final NCNameType VALUE = new NCNameType();
    }


    /**
     * The restricted simple XML type 'NMTOKENS'
     */
    public static class NMTOKENSType extends NMTOKENType
    {
        /**
         * A list type modelled as a subclass of NMTOKEN. Parse still runs parseNormalizedString on
         * the whole string, with no splitting into items here.
         */
        private NMTOKENSType()
        {
            super("NMTOKENS", NMTOKEN);
        }

        protected NMTOKENSType(String name, XMLType baseType)
        {
            super(name, baseType);
        }
        /**
         * xs:NMTOKENS
         */
        public static final NMTOKENSType VALUE = new NMTOKENSType();
    }


    /**
     * The restricted simple XML type 'ID'
     */
    public static class IDType extends NCNameType
    {
        /**
         * Derives from NCName and changes no behaviour.
         */
        private IDType()
        {
            super("ID", NCName);
        }

        protected IDType(String name, XMLType baseType)
        {
            super(name, baseType);
        }
        /**
         * xs:ID
         */
        public static final IDType VALUE = new IDType();
    }


    /**
     * The restricted simple XML type 'IDREF'
     */
    public static class IDREFType extends NCNameType
    {
        /**
         * Derives from NCName and shares its parsing and formatting.
         */
        private IDREFType()
        {
            super("IDREF", NCName);
        }

        protected IDREFType(String name, XMLType baseType)
        {
            super(name, baseType);
        }
        /**
         * xs:IDREF
         */
        public static final IDREFType VALUE = new IDREFType();
    }


    /**
     * The restricted simple XML type 'IDREFS'
     */
    public static class IDREFSType extends IDREFType
    {
        /**
         * Modelled as a subclass of IDREF and parsed as a single normalized string.
         */
        private IDREFSType()
        {
            super("IDREFS", IDREF);
        }

        protected IDREFSType(String name, XMLType baseType)
        {
            super(name, baseType);
        }
        /**
         * xs:IDREFS
         */
        public static final IDREFSType VALUE = new IDREFSType();
    }


    /**
     * The restricted simple XML type 'ENTITY'
     */
    public static class ENTITYType extends NCNameType
    {
        /**
         * Derives from NCName and changes no behaviour.
         */
        private ENTITYType()
        {
            super("ENTITY", NCName);
        }

        protected ENTITYType(String name, XMLType baseType)
        {
            super(name, baseType);
        }
        /**
         * xs:ENTITY
         */
        public static final ENTITYType VALUE = new ENTITYType();
    }


    /**
     * The restricted simple XML type 'ENTITIES'
     */
    public static class ENTITIESType extends ENTITYType
    {
        /**
         * Modelled as a subclass of ENTITY and parsed as a single normalized string.
         */
        private ENTITIESType()
        {
            super("ENTITIES", ENTITY);
        }

        protected ENTITIESType(String name, XMLType baseType)
        {
            super(name, baseType);
        }
        /**
         * xs:ENTITIES
         */
        public static final ENTITIESType VALUE = new ENTITIESType();
    }


    /**
     * The declaration order matters. Each private constructor reads its base from one of these
     * fields, so a base must appear above every type derived from it. Reading AnyTypeType.VALUE
     * here initializes that nested class, which builds its singleton. Moving, say, Integer below
     * Long would leave Long's baseType null.
     */
    public static final AnyTypeType AnyType = AnyTypeType.VALUE;
    public static final AnySimpleTypeType AnySimpleType = AnySimpleTypeType.VALUE;
    public static final DurationType Duration = DurationType.VALUE;
    public static final DateTimeType DateTime = DateTimeType.VALUE;
    public static final TimeType Time = TimeType.VALUE;
    public static final DateType Date = DateType.VALUE;
    public static final GYearMonthType GYearMonth = GYearMonthType.VALUE;
    public static final GYearType GYear = GYearType.VALUE;
    public static final GMonthDayType GMonthDay = GMonthDayType.VALUE;
    public static final GDayType GDay = GDayType.VALUE;
    public static final GMonthType GMonth = GMonthType.VALUE;
    /**
     * The constant names String, Boolean, Float, Double, Integer, Long, Short and Byte obscure the
     * java.lang class names in expressions inside XMLType, which is why the static block writes
     * java.lang.Long.MAX_VALUE in full.
     */
    public static final StringType String = StringType.VALUE;
    public static final BooleanType Boolean = BooleanType.VALUE;
    public static final Base64BinaryType Base64Binary = Base64BinaryType.VALUE;
    public static final HexBinaryType HexBinary = HexBinaryType.VALUE;
    public static final FloatType Float = FloatType.VALUE;
    public static final DecimalType Decimal = DecimalType.VALUE;
    public static final DoubleType Double = DoubleType.VALUE;
    public static final AnyURIType AnyURI = AnyURIType.VALUE;
    public static final QNameType QName = QNameType.VALUE;
    public static final NOTATIONType NOTATION = NOTATIONType.VALUE;
    public static final NormalizedStringType NormalizedString = NormalizedStringType.VALUE;
    public static final IntegerType Integer = IntegerType.VALUE;
    public static final TokenType Token = TokenType.VALUE;
    public static final NonPositiveIntegerType NonPositiveInteger = NonPositiveIntegerType.VALUE;
    public static final LongType Long = LongType.VALUE;
    public static final NonNegativeIntegerType NonNegativeInteger = NonNegativeIntegerType.VALUE;
    public static final NegativeIntegerType NegativeInteger = NegativeIntegerType.VALUE;
    public static final IntType Int = IntType.VALUE;
    public static final UnsignedLongType UnsignedLong = UnsignedLongType.VALUE;
    public static final PositiveIntegerType PositiveInteger = PositiveIntegerType.VALUE;
    public static final ShortType Short = ShortType.VALUE;
    public static final UnsignedIntType UnsignedInt = UnsignedIntType.VALUE;
    public static final ByteType Byte = ByteType.VALUE;
    public static final UnsignedShortType UnsignedShort = UnsignedShortType.VALUE;
    public static final UnsignedByteType UnsignedByte = UnsignedByteType.VALUE;
    public static final LanguageType Language = LanguageType.VALUE;
    public static final NameType Name = NameType.VALUE;
    public static final NMTOKENType NMTOKEN = NMTOKENType.VALUE;
    public static final NCNameType NCName = NCNameType.VALUE;
    public static final NMTOKENSType NMTOKENS = NMTOKENSType.VALUE;
    public static final IDType ID = IDType.VALUE;
    public static final IDREFType IDREF = IDREFType.VALUE;
    public static final IDREFSType IDREFS = IDREFSType.VALUE;
    public static final ENTITYType ENTITY = ENTITYType.VALUE;
    public static final ENTITIESType ENTITIES = ENTITIESType.VALUE;

    /**
     * Runs after every constant above, so each singleton exists before facets are attached. Only
     * inclusive bounds are registered, each for that one type; NegativeInteger, for example, gets
     * a maximum of -1 but not NonPositiveInteger's maximum of 0.
     */
    static
    {
        NonPositiveInteger.addMaxInclusiveFacet(BigInteger.ZERO);
        // Fully qualified because a bare Long here means the XMLType.Long field. The long
        // arguments select the Long facet overloads.
        Long.addMaxInclusiveFacet(java.lang.Long.MAX_VALUE);
        Long.addMinInclusiveFacet(java.lang.Long.MIN_VALUE);
        NonNegativeInteger.addMinInclusiveFacet(BigInteger.ZERO);
        NegativeInteger.addMaxInclusiveFacet(BigInteger.valueOf(-1L));
        // Integer.MAX_VALUE is an int, so Int gets the Int facet classes.
        Int.addMaxInclusiveFacet(java.lang.Integer.MAX_VALUE);
        Int.addMinInclusiveFacet(java.lang.Integer.MIN_VALUE);
        UnsignedLong.addMinInclusiveFacet(BigInteger.ZERO);
        // 18446744073709551615 is 2^64 - 1, above Long.MAX_VALUE (9223372036854775807), so the
        // bound must be a BigInteger and is parsed from a string.
        UnsignedLong.addMaxInclusiveFacet(new BigInteger("18446744073709551615"));
        // A minimum of 1, so zero is rejected even though the base NonNegativeInteger accepts it.
        PositiveInteger.addMinInclusiveFacet(BigInteger.ONE);
        // Short.MAX_VALUE has type short, which widens to int, the most specific applicable
        // overload.
        Short.addMaxInclusiveFacet(java.lang.Short.MAX_VALUE);
        Short.addMinInclusiveFacet(java.lang.Short.MIN_VALUE);
        // 4294967295 is 2^32 - 1. It needs the L suffix because it exceeds Integer.MAX_VALUE, so
        // both UnsignedInt bounds use the long overload.
        UnsignedInt.addMaxInclusiveFacet(4294967295L);
        UnsignedInt.addMinInclusiveFacet(0L);
        // The L suffix selects the long overload, so Byte gets Long facets. Short and
        // UnsignedShort pass int values and get Int facets. The overload chosen decides
        // which Facet class does the comparison.
        Byte.addMaxInclusiveFacet(127L);
        Byte.addMinInclusiveFacet(-128L);
        UnsignedShort.addMaxInclusiveFacet(65535);
        UnsignedShort.addMinInclusiveFacet(0);
        // UnsignedByte is bounded by 0 and 255 with int facets.
        UnsignedByte.addMaxInclusiveFacet(255);
        UnsignedByte.addMinInclusiveFacet(0);
    }

    /**
     * Unlike the instance getDefaultDesignerType, this static helper recognizes only Decimal and
     * Integer, compared by identity with the singletons. For example, XMLType.Int returns
     * DesignerTypes.STRING_TYPE, although Int.getDefaultDesignerType() gives DESIGNER_INT_TYPE.
     */
    public static DesignerType getDefaultDesignerType(XMLType xst)
    {
        if(xst == XMLType.Decimal)
            return DesignerType.DESIGNER_BIG_DECIMAL_TYPE;
        if(xst == XMLType.Integer)
            return DesignerType.DESIGNER_BIG_INT_TYPE;
        if(xst == XMLType.Integer)
            return DesignerType.DESIGNER_BIG_INT_TYPE;
        // Every other type, and null, ends here with DesignerTypes.STRING_TYPE.
        return DesignerTypes.STRING_TYPE;
    }

}
