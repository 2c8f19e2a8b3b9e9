package com.ixnodor.transform.design;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.HashSet;
import java.util.Set;

/**
* This class updates a DataFormat so that its fields match
* those of another DataFormat.
*/

public class DataFormatUpdater
{
	protected static Log log = LogFactory.getLog("com.ixnodor.transform.design");


	boolean maintainOrder;
	
	public DataFormatUpdater()  {
		this( true );
	}

	public DataFormatUpdater( boolean maintainOrder )  {
		this.maintainOrder = maintainOrder;
	}


	/**
	* Imports the fields of the src data format into the destination.
	* Existing fields are moved into the src order and updated, missing
	* fields are created and fields not present in the src are deleted.
	*/
	public void importFrom( DataFormat destination, DataFormat src )
	{

		// Holds the destination fields kept by this pass; cleanupFields removes every other field
		// at the end.
		Set approvedFields = new HashSet();

		// Index in the destination data format after the last
		// field handled; the next field is placed there.
		int toAddIndex = 0;

		for( int i = 0; i < src.getFieldCountAvailable(); i++ ) 
		{
			DataField fld = src.getField(i);
			if( fld instanceof DataFieldSection )
			{
				DataFieldSection sec = (DataFieldSection)fld;

				// See if this section already exists in the dest.
				// If it already exists, check if it is the right one and if not generate a new one
				// that is for same section.
				DataFieldSection destSection = destination.getSection(sec.getName(), toAddIndex);
				// When copiedFrom is false, a fresh section is inserted. The old one is never
				// approved, so cleanup deletes it.
				if( destSection == null || ! copiedFrom(destSection, sec) )
				{
					destSection = createDestinationSection(destination, sec);
					destination.addSection(destSection, toAddIndex );
				}
				else
				{
					// Section already exists, so make
					// sure it is in the correct location.
					fixLocation( destSection, toAddIndex);
					// this section already exists. update it to new values.
					updateDestinationSection(destSection, sec);
				}

				// The index is read back from the destination rather than incremented, because
				// adding or moving a field can shift positions.
				toAddIndex = destination.getFieldIndex( destSection ) + 1;
				approvedFields.add( destSection );

				// Nested formats are handled recursively, each with its own approved set and
				// cleanup.
				importFrom( destSection.getSectionFormat(), sec.getSectionFormat() );
			}
			else
			{
				// See if this field already exists in the dest.
				DataField destField = destination.getField(fld.getName(), toAddIndex);
				if( destField == null )
				{
					// Field does not already exist, so create a new field
					// in dest from the src field.
					destField = createDestinationField(destination, fld);
					destination.addField(destField, toAddIndex);
				}
				else
				{
					// Field already exists, so make
					// sure it is in the correct location.
					fixLocation( destField, toAddIndex);
					// this field already exists. update it to new values.
					updateDestinationField(destField, fld);
				}
				
				toAddIndex = destination.getFieldIndex( destField ) + 1;
				approvedFields.add( destField );
			}
		}

		// Runs last so that lookups during the loop can still find and reuse existing fields
		// before the unmatched ones are removed.
		cleanupFields( destination, approvedFields );
	}


	/**
	 * 
	 * This function returns true if the first section copied from the second
	 * 
	 */
	protected boolean copiedFrom( DataFieldSection destSection, DataFieldSection sec )
	{
		// default implementation is just to return true
		return true;
	}


	// This moves the specified field to the given location.
	private void fixLocation( DataField fld, int toAddIndex )
	{
		DataFormat.moveField( fld, toAddIndex );
	}


	private void cleanupFields( DataFormat destination, Set approvedFields )
	{
		int i = 0;
		while( i < destination.getFieldCountAvailable() )
		{
			DataField fld = destination.getField( i );
			// If this is not on the approved list, then we should delete it.
			if( ! approvedFields.contains( fld ) )
			{
				// The index is not advanced, because removal shifts the next field into position
				// i.
				destination.removeField(i);
				log.debug( "Deleting field " + fld.getQualifiedName() );
				continue;
			}
			i++;
		}
	}




	protected DataField createDestinationField( DataFormat destination, DataField fld )
	{
		DataField toRet = destination.createField(fld.getName(), fld.getType());
		updateDestinationField(toRet,fld);
		return toRet;
	}


	protected void updateDestinationField( DataField destField, DataField fld )
	{
		destField.setType(fld.getType());
		destField.setOptional( fld.isOptional() );
		destField.setDefaultValue( fld.getDefaultValue() );
		destField.setEnabled( fld.isEnabled() );
		destField.setHidden( fld.isHidden() );
		destField.setDescription( fld.getDescription() );
	}


	/**
	 * Neither the name nor the section format is copied here; nested fields come from the
	 * recursive importFrom call.
	 */
	protected void updateDestinationSection( DataFieldSection destSection, DataFieldSection sec )
	{
		destSection.setMinOccurs( sec.getMinOccurs() );
		destSection.setMaxOccurs( sec.getMaxOccurs() );
		destSection.setEnabled( sec.isEnabled() );
		destSection.setHidden( sec.isHidden() );
		destSection.setDescription( sec.getDescription() );
	}


	protected DataFieldSection createDestinationSection( DataFormat destination, DataFieldSection sec )
	{
		DataFieldSection toRet = destination.createSection(sec.getName());
		updateDestinationSection(toRet, sec);
		return toRet;
	}

}
