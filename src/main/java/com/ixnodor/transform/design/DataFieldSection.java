package com.ixnodor.transform.design;

import com.ixnodor.transform.design.platform.DatabasePlatformSpecificTableInfo;
import com.ixnodor.transform.design.platform.PlatformSpecificInfo;
import com.ixnodor.transform.design.platform.XMLPlatformSpecificSectionInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/** Represents a section of a data object.
 */
public class DataFieldSection extends DataField
{
	/** Property name of the minimum occurrence property.
	 */
	public static final String MIN_OCCURS  = "Min Occurs";
	
	/** Property name of the maximum occurrence property.
	 */
	public static final String MAX_OCCURS  = "Max Occurs";


	/** Constant to use for maximum occurrence when the maximum number
	 * is unbounded. {@value}.
	 */
	public static final int UNBOUNDED      = -1;

	/** Construct a section with the specified name.
	 * @param name the name of the section being constructed. An empty section format is added to this
	 * section. This constructor also sets the field type as section.
	 */
	public DataFieldSection(String name)
	{
		super(name,DataTypeConstants.DESIGNER_SECTION_TYPE);
		sectionFormat = new DataFormat(name);
		// The format must point back to this section; clone relies on that link to decide whether
		// the copy's format is re-pointed.
		sectionFormat.setParentSection(this);
	}

	/** Construct a DataFieldSection with the specified name and sectionFormat.
	 * @param name the name of the section being constructed.
	 * @param sectionFormat section format associated with the section.
	 * This constructor also sets the field type as section.
	 */
	public DataFieldSection(String name, DataFormat sectionFormat)
	{
		super(name,DataTypeConstants.DESIGNER_SECTION_TYPE);
		this.sectionFormat = sectionFormat;
		sectionFormat.setParentSection(this);
		// The given format is renamed to the section name, and setName keeps the two names equal
		// afterwards.
		sectionFormat.setName(name);
	}

	/** Return true. It is a section anyway.
	 * @see com.ixnodor.transform.design.DataField#isSection()
	 */
	public boolean isSection()
	{
		return true;
	}

	/** Sets the section format associated with the field.
	 * @param sectionFormat section format to associate with the field.
	 * @see #getSectionFormat
	 */
	public void setSectionFormat(DataFormat sectionFormat)
	{
		this.sectionFormat = sectionFormat;
		sectionFormat.setParentSection(this);
		sectionFormat.setName(name);
	}

	/** Sets the section format associated with the field without setting
	 * its parent section or its name.
	 * @param sectionFormat section format to associate with the field.
	 * @see #getSectionFormat
	 */
	public void setSectionFormatFaked(DataFormat sectionFormat)
	{
		// Parent and name of the format stay as they were, so its parent may be another section;
		// clone then leaves that parent on the copy.
		this.sectionFormat = sectionFormat;
	}
	

	/** Count of parent data formats
	 * @return the depth of the parent format if there is one, else 1.
	 */
	public int getSectionDepth()
	{
		if (parentFormat == null)
		{
			return 1;
		}
		else
		{
			return parentFormat.getDepth();
		}
	}

	/** Sets the name of the section.
	 * Assigns the name to the section format as well.
	 * @param name name of the section.
	 */
	public void setName(String name)
	{
		// Both names are set so the section and its format never drift apart.
		super.setName(name);
		sectionFormat.setName(name);
	}

	/** Setting the field type of a section does nothing.
	 * @see com.ixnodor.transform.design.DataField#setType
	 */
	public void setType(DesignerType type)
	{
	}

	/** Validates the section.
	 * Validates minimum and maximum occurrence, the field name, the platform specific info and then the section format.
	 * @param listener used to report the validation messages.
	 * @see com.ixnodor.transform.design.DataField#validate
	 */
	public void validate(ValidationMessageListener listener)
	{
		validateMinMaxOccurs(listener);
		super.validateFieldName(listener);
		super.validatePlatformSpecificInfo(listener);
		sectionFormat.validate(listener);
	}

	protected void validateMinMaxOccurs(ValidationMessageListener listener)
	{
		// A positive maximum below the minimum is an error, e.g. min 3, max 2 gives DF1108.
		// UNBOUNDED (-1) skips both checks.
		if ((maxOccurs > 0) && (maxOccurs < minOccurs))
		{
			listener.validationError("DF1108","Maximum allowed occurrences for the section '"+getQualifiedName()+"' is less than minimum required occurences",this,MAX_OCCURS);
		}

		// A zero maximum is only reported when the minimum is above zero; min 0, max 0 passes. A
		// negative maximum other than -1 also passes both checks.
		if ((maxOccurs == 0) && (maxOccurs < minOccurs))
		{
			listener.validationError("DF1109","Maximum allowed occurrences for the section '"+getQualifiedName()+"' cannot be zero",this,MAX_OCCURS);
		}
	}     


	/** The nullable property is not supported for sections. isNullable() always returns the same value as isOptional().
	 * Trying to set the nullable property will result in an exception.
	 */
	public boolean isNullable()
	{
		// Nullability follows the minimum: a section with min 0 counts as nullable.
		return isOptional();
	}

	/** The nullable property is not supported for sections.
	 * @throws IllegalArgumentException regardless of the value passed in.
	 */
	public void setNullable(boolean nullable)
	{
		throw(new IllegalArgumentException());
	}


	/** Sections do not have a default value.
	 * Sets nothing.
	 * @param defaultValue ignored. 
	 */
	public void setDefaultValue(String defaultValue)
	{
	}

	/** Section does not have a format.
	 * @throws IllegalArgumentException regardless of the value passed in.
	 */
	public void setFormat(String format)
	{
		throw(new IllegalArgumentException());
	}

	/** Sections do not have a default value.
	 * @return null
	 */
	public String getDefaultValue()
	{
		return null;
	}

	/** A section does not have a format.
	 * @return null;
	 */
	public String getFormat()
	{
		return null;
	}



	/** Returns the section format associated with the field.
	 * @return the section format associated with the field.
	 * @see #setSectionFormat
	 */
	public DataFormat getSectionFormat()
	{
		return sectionFormat;
	}

	/** Returns the data cardinality of the aggregate DataField.
	 * @return true if maxOccurs is > 1 or is unbounded, otherwise false.
	 */
	public boolean isRepeating()
	{
		// A negative maximum other than -1 is neither UNBOUNDED nor above 1, so it counts as
		// non-repeating, although getOccursText shows it as "Unbounded".
		return (maxOccurs == UNBOUNDED || maxOccurs > 1);
	}

	/** Returns the data cardinality of the DataFieldSection.
	 * @return They are optional if minOccurs is 0.
	 */
	public boolean isOptional()
	{
		return (minOccurs == 0);
	}

	/** Returns the data cardinality of the DataFieldSection.
	 * @return They are required if minOccurs is not 0. This is the opposite of what isOptional() returns.
	 */
	public boolean isRequired()
	{
		return !(isOptional());
	}

	/** Sets the data cardinality of the DataFieldSection.
	 * @param bl true to create an unbounded section
	 */
	public void setRepeating(boolean bl)
	{
		// false sets the maximum to exactly 1, discarding any larger bound set earlier.
		maxOccurs = (bl) ? UNBOUNDED : 1;
	}

	/** Sets the data cardinality of the Section.
	 * @param bl true if the section is optional, otherwise it is not.
	 */
	public void setOptional(boolean bl)
	{
		setMinOccurs(bl ? 0 : 1);
	}

	/** Sets min occurrence. Negative values are treated as 0.
	 * @param minOccurs minimum allowed occurrence.
	 */
	public void setMinOccurs(int minOccurs)
	{
		// Only the minimum is clamped; setMaxOccurs stores any value as given.
		if (minOccurs < 0)
		{
			minOccurs = 0;
		}
		this.minOccurs = minOccurs;
	}

	/** Return min occurrence.
	 * @return the minimum occurrence.
	 */
	public int getMinOccurs()
	{
		return minOccurs;
	}

	/** Sets max occurrence.
	 * @param maxOccurs maximum allowed occurrence.
	 */
	public void setMaxOccurs(int maxOccurs)
	{
		this.maxOccurs = maxOccurs;
	}

	/** Return max occurrence.
	 * @return the maximum occurrence.
	 */
	public int getMaxOccurs()
	{
		return maxOccurs;
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone()
	{
		DataFieldSection newSec;
		// The format is cloned below so the copy does not share it with this section. The parent
		// format is cleared because the copy belongs to no format yet.
		newSec = (DataFieldSection)super.clone();
		DataFormat newSectionFormat;
		newSectionFormat = (DataFormat) sectionFormat.clone();
		newSec.sectionFormat = newSectionFormat;
		newSec.setParentFormat(null);

		// Re-point only when this section owned its format; a format attached through
		// setSectionFormatFaked keeps its other parent.
		if (sectionFormat.getParentSection() == this)
		{
			newSectionFormat.setParentSection(newSec);
		}

		return newSec;
	}

	/** Returns the text that corresponds to the int value passed in.
	 * E.g.
	 * <pre>
	 * getOccursText(DataFieldSection.UNBOUNDED)
	 * </pre>
	 * returns "Unbounded".
	 * @return If value is negative, "Unbounded" is returned, otherwise the string value of the int.
	 */
	public static String getOccursText(int value)
	{
		// Every negative value is shown as "Unbounded", not just UNBOUNDED.
		if (value < 0)
		{
			return "Unbounded";
		}
		else
		{
			return Integer.toString(value);
		}
	}

	/** Translate the text value to an int value.
	 * @return If the input is null, empty or non-numeric, defaultValue is returned. If the input string is "Unbounded", DataFieldSection.UNBOUNDED is returned.
	 */
	public static int getOccursInt(String text, int defaultValue)
	{
		int value = defaultValue;
		if (text != null && text.trim().length() != 0)
		{
			// "Unbounded" is matched exactly, case-sensitive and untrimmed, so " Unbounded " falls
			// through to parseInt and yields defaultValue. Numbers are trimmed: " 5 " gives 5.
			// getOccursText(-1) gives "Unbounded", which maps back to -1.
			if (text.equals("Unbounded"))
			{
				value = DataFieldSection.UNBOUNDED;
			}
			else
			{
				try
				{
					value = Integer.parseInt(text.trim());
				}
				catch (NumberFormatException nfe)
				{
				}
			}
		}
		return value;
	}

	/** Find the string in the field and in its section format.
	 *
	 * @param findProperties encapsulates the properties of the find including the text to find.
	 * @param listener callback used to report each instance of the text found.
	 */
	public void find(DesignElementFindProperties findProperties, FindMessageListener listener)
	{
		super.find(findProperties, listener);
		sectionFormat.find(findProperties, listener);
	}


	/** Compare this with another section. If section does not match, events
	 * are fired.
	 * @param that section to compare against.
	 * @see com.ixnodor.transform.design.DataField#diff
	 */
	public void diff(DataField that, DiffMessageListener listener)
	{
		super.diff(that, listener);
		// Assumes the other field is a section; any other type throws ClassCastException after
		// super.diff has already reported.
		DataFieldSection thatSection = (DataFieldSection) that;
		diffOccurrence(thatSection, listener);
		sectionFormat.diff(thatSection.sectionFormat, listener);
	}

	protected void diffOccurrence(DataFieldSection thatSection, DiffMessageListener listener)
	{
		// Compared as text, so maxima of -1 and -2 both read "Unbounded" and count as equal here,
		// while isIdentical compares the raw numbers.
		DiffHelper.diffString(getOccursText(getMinOccurs()), 
		getOccursText(thatSection.getMinOccurs()), this, thatSection, MIN_OCCURS, listener, false);
		DiffHelper.diffString(getOccursText(getMaxOccurs()), 
		getOccursText(thatSection.getMaxOccurs()), this, thatSection, MAX_OCCURS, listener, false);
	}

	/** Message in this section is non-repeating. 
	 * @return true if the type is a message type and the section is not repeating.
	 */
	public boolean isNonRepeatingMessage()
	{
		return (getType().isMessageType() && !isRepeating());
	}
	
	public void setNonRepeatingMessage(boolean nonRepeatingMessage)
	{
		if (nonRepeatingMessage)
		{
			// super.setType is used because this class's setType ignores changes. Switching also
			// changes the maximum: true gives 1, false gives UNBOUNDED.
			super.setType(DataTypeConstants.DESIGNER_DATAOBJECT_TYPE);
		}
		else
		{
			super.setType(DataTypeConstants.DESIGNER_SECTION_TYPE);
		}
		setRepeating(!nonRepeatingMessage);
	}
	

	/**
	 * @return true if this DataField references a TypeDefinition
	 */
	public boolean isTypeReference()
	{
		return typeReference;
	}

	/** Set to true if this DataField references a TypeDefinition
	 */
	public void setTypeReference(boolean typeReference)
	{
		this.typeReference = typeReference;
	}
	
	/**
	 * @see com.ixnodor.transform.design.DataField#getGenericName()
	 */
	public String getGenericName()
	{
		return "Section";
	}
	

	/**
	 * A new section is optional and unbounded until these are changed.
	 */
	int minOccurs = 0;
	int maxOccurs = UNBOUNDED;

	private DataFormat sectionFormat;

	private boolean typeReference;

	private static final long serialVersionUID = -8011139532712668774L;


	/** 
     * Check whether the given field is identical to this section. 
     */
	public boolean isIdentical(DataField fld)
	{
		if (this == fld)
		{
			return true;
		}
		if (!(fld instanceof DataFieldSection))
		{
			return false;
		}
		if (!super.isIdentical(fld))
		{
			return false;
		}
		DataFieldSection sec = (DataFieldSection)fld;
		if (sec.getMinOccurs() != getMinOccurs())
		{
			return false;
		}
		if (sec.getMaxOccurs() != getMaxOccurs())
		{
			return false;
		}
		return sectionFormat.isIdentical(sec.getSectionFormat());
	}

	public PlatformSpecificInfo createPlatformSpecificInfo(String platformName)
	{
		// Built-in platforms are checked first, so an extended platform named "Database" or "XML"
		// is never reached. An unknown name gives null.
		if (platformName.equals("Database"))
		{
			return new DatabasePlatformSpecificTableInfo();
		}
		else if (platformName.equals("XML"))
		{
			return new XMLPlatformSpecificSectionInfo();
		}
		for (Map.Entry<String, IExtendedPlatform> pair : this.getExtendedPlatforms().entrySet())
		{
			if (platformName.equals(pair.getKey()))
			{
				Object object = null;
				try 
				{
					IExtendedPlatform extendedPlatform = pair.getValue();
					// The extended class needs a public constructor taking a DataField. Reflection
					// failures are logged and null is returned; an instance that is not a
					// PlatformSpecificInfo fails at the cast below.
					Class<?> platformModelClass = Class.forName(
							extendedPlatform.getSecModelClassName());
					Constructor<?> constructor = 
							platformModelClass.getConstructor(DataField.class);
					object = constructor.newInstance(this);
				} 
				catch (ClassNotFoundException | NoSuchMethodException
						| IllegalAccessException | InstantiationException
						| InvocationTargetException e)
				{
					log.error(e);
				}
				return (PlatformSpecificInfo)object;
			}
		}
		return null;
	}


	public boolean isChoice()
	{
		return false;
	}


}
