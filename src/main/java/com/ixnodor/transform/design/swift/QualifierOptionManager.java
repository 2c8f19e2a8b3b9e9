/*
 * Tracks which qualifier options are disabled and keeps the enabled state of the sub fields in a
 * data format in step with them. An option is enabled unless it is in disabledOptions, which stays
 * null until the first disable. Every change to the disabled set recomputes enablement over the
 * whole data format. Static helpers rebuild a data format's field list to match a set of sub field
 * definitions and look up sub fields by name or by the format option flag.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class QualifierOptionManager implements Serializable
{
	static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");

	boolean generic;

	Vector disabledOptions; // options that are currently disabled

	public QualifierOptionManager(boolean generic)
	{
		this.generic = generic;
	}

	/**
	 * Reports a failed condition only to the error log and then carries on; it never throws.
	 */
	protected static void logassert(boolean condition, String message)
	{
		if (!condition)
			log.error("Assertion failed. " + message);
	}

	/**
	 * With no list yet, every option counts as enabled.
	 */
	public boolean isOptionEnabled(String option)
	{
		if (disabledOptions == null)
			return true;

		if (disabledOptions.contains(option))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Does nothing when the option is already in the requested state, so repeated calls neither
	 * add duplicates to the list nor rerun the field update.
	 */
	public void addOptionEnabled(DataFormat df, String option, boolean enable)
	{
		boolean currentStateEnabled = isOptionEnabled(option);

		if (currentStateEnabled != enable)
		{
			if (disabledOptions == null)
			{
				disabledOptions = new Vector();
			}

			if (enable)
			{
				disabledOptions.remove(option);
				optionEnabled(df, option);
			} else
			{
				disabledOptions.add(option);
				optionDisabled(df, option);
			}
		}
	}

	// Looks at the options and updates the enabled state of the field(s).
	private void updateDisabled(DataFormat dataFormat)
	{
		Set allEnabledOptions = new HashSet();

		SwiftSubField formatOptionField = null;

		fieldLoop: for (int i = 0; i < dataFormat.getFieldCount(); i++)
		{
			DataField fld = dataFormat.getField(i);
			if (fld instanceof SwiftSubField)
			{
				SwiftSubField subfld = (SwiftSubField) fld;
				SubFieldDef subFieldDef = subfld.getSubFieldDef();
				if (!subFieldDef.isFormatOptionField())
				{
					String[] options = subFieldDef.getOptionAsArray();

					// A field with several options stays enabled while any one of them is; e.g.
					// options A and B with only B disabled leaves the field enabled.
					boolean atleastOneEnabled = false;
					for (int j = 0; j < options.length; j++)
					{
						String option = options[j];
						if (isOptionEnabled(option))
						{
							allEnabledOptions.add(option);
							atleastOneEnabled = true;
						}
					}
					if (!atleastOneEnabled)
					{
						log.debug("Hidding field " + fld.getName());
					}
					fld.setEnabled(atleastOneEnabled);
				} else
				{
					// Format option fields are not judged by their own options; the last one found
					// is set after the loop.
					formatOptionField = subfld;
				}
			}
		}

		if (formatOptionField != null)
		{
			// Enabled only when more than one distinct option is enabled across the other fields,
			// since with one option or none there is nothing to choose.
			formatOptionField.setEnabled(allEnabledOptions.size() > 1);
		}
	}

	private void optionDisabled(DataFormat dataFormat, String option)
	{
		// All fields that have only disabled options get disabled.
		updateDisabled(dataFormat);
	}

	private void optionEnabled(DataFormat dataFormat, String option)
	{
		// All fields that have an enabled option get enabled.
		updateDisabled(dataFormat);
	}

	/**
	 * Drops disabled entries that the given qualifier definition does not have; field states are
	 * not recomputed here.
	 */
	public void updateOptionsAvailable(SwiftFieldQualifierDef qualifierDef)
	{
		if (disabledOptions != null)
		{
			for (Iterator it = disabledOptions.iterator(); it.hasNext();)
			{
				String option = (String) it.next();
				if (!qualifierDef.hasOption(option))
				{
					it.remove();
				}
			}
		}
	}

	public static void updateDataFormat(DataFormat dataFormat, SwiftFieldQualifierDef qualifierDef, boolean generic)
	{
		logassert(dataFormat != null, "Data format is null");
		SubFieldDef[] subFields = qualifierDef.getFields(generic);
		updateDataFormat(dataFormat, subFields);
	}

	/**
	 * First pass: removes every field that is not a sub field or whose name has no definition; the
	 * index only advances when nothing was removed, because removal shifts the later fields down.
	 */
	public static void updateDataFormat(DataFormat dataFormat, SubFieldDef[] subFields)
	{
		for (int i = 0; i < dataFormat.getFieldCount();)
		{
			DataField fld = dataFormat.getField(i);
			if (fld instanceof SwiftSubField)
			{
				SwiftSubField oldSwiftSubField = (SwiftSubField) fld;
				if (findField(oldSwiftSubField.getName(), subFields) == null)
				{
					dataFormat.removeField(i);
				} else
				{
					i++; // as it is not removed, then go for next field
				}
			} else
			{
				// fields that are not sub fields are removed
				dataFormat.removeField(i);
			}
		}

		// Second pass: puts each definition's field at the definition's index, so the final order
		// matches subFields; e.g. a field found at index 3 for definition 1 is swapped into place,
		// and an existing field keeps its object but gets the new definition.
		for (int subFieldIndex = 0; subFieldIndex < subFields.length; subFieldIndex++)
		{
			SubFieldDef subFieldDef = subFields[subFieldIndex];
			String name = subFieldDef.getFieldName();
			int index = dataFormat.findField(name);
			if (index == -1)
			{
				SwiftSubField subField = new SwiftSubField(subFieldDef);
				dataFormat.addField(subField, subFieldIndex);
			} else
			{
				SwiftSubField fld = (SwiftSubField) dataFormat.getField(index);
				fld.setSubField(subFieldDef);
				if (subFieldIndex != index)
				{
					dataFormat.swapField(index, subFieldIndex);
				}
			}
		}
	}

	private static SubFieldDef findField(String name, SubFieldDef[] subFields)
	{
		for (int i = 0; i < subFields.length; i++)
		{
			SubFieldDef subField = subFields[i];
			if (name.equals(subField.getFieldName()))
			{
				return subField;
			}
		}
		return null;
	}

	/**
	 * Compares against getSubFieldName rather than the field name and returns the first match, or
	 * null.
	 */
	public static SwiftSubField getSwiftSubField(DataFormat dataFormat, String name, boolean ignoreCase)
	{
		for (int i = 0; i < dataFormat.getFieldCount(); i++)
		{
			DataField fld = dataFormat.getField(i);
			if (fld instanceof SwiftSubField)
			{
				SwiftSubField subField = (SwiftSubField) fld;

				if (ignoreCase)
				{
					if (subField.getSubFieldName().equalsIgnoreCase(name))
						return subField;

				} else
				{
					if (subField.getSubFieldName().equals(name))
						return subField;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first field flagged as a format option field; with ignoreDisabled, disabled
	 * fields are passed over, so null can come back even when a disabled one exists.
	 */
	public static SwiftSubField getFormatOptionSubField(DataFormat dataFormat, boolean ignoreDisabled)
	{
		for (int i = 0; i < dataFormat.getFieldCount(); i++)
		{
			DataField fld = dataFormat.getField(i);
			if (ignoreDisabled)
			{
				if (!fld.isEnabled())
					continue;
			}
			if (fld instanceof SwiftSubField)
			{
				SwiftSubField subfld = (SwiftSubField) fld;
				SubFieldDef subFieldDef = subfld.getSubFieldDef();
				if (subFieldDef.isFormatOptionField())
				{
					return subfld;
				}
			}
		}
		return null;
	}

	public int getDisabledOptionsCount()
	{
		return disabledOptions == null ? 0 : disabledOptions.size();
	}

	/**
	 * Returns a new array, so changing it does not touch the stored list.
	 */
	public String[] getDisabledOptions()
	{
		if (disabledOptions == null)
			return new String[0];

		return (String[]) disabledOptions.toArray(new String[disabledOptions.size()]);
	}

	/**
	 * Replaces the whole set, keeping any duplicates as given, and recomputes field states once.
	 */
	public void setDisabledOptions(DataFormat df, String[] disabledOptionsArray)
	{
		disabledOptions = new Vector(Arrays.asList(disabledOptionsArray));
		updateDisabled(df);
	}

	private static final long serialVersionUID = -1742825885714994137L;
}
