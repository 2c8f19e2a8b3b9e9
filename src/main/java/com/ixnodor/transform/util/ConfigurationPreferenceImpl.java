package com.ixnodor.transform.util;

import com.ixnodor.transform.util.io.FileUtil;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Configuration backed by the Java Preferences framework.
 */
public class ConfigurationPreferenceImpl implements IConfiguration
{
	Preferences appNode;
	
	/** Works with the default  user preferences node.
	 * 
	 */
	public ConfigurationPreferenceImpl(String applicationId)
	{
		appNode = Preferences.userRoot().node(applicationId);
	}
	
	/** Works with the user or the system preferences node.
	 */
	public ConfigurationPreferenceImpl(String applicationId, boolean isUserPrefs)
	{
		// if we have a user node, retrieve it from user space
		if (isUserPrefs)
		{
			appNode = Preferences.userRoot().node(applicationId);
		}
		else
		{
			appNode = Preferences.systemRoot().node(applicationId);
		}
	}

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.util.IConfiguration#getDefaultSection()
	 */
	public ISection getDefaultSection()
	{
		// there is no such thing as default section in Preferences framework
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.util.IConfiguration#getSection(java.lang.String)
	 */
	public ISection getSection(String secName)
	{
		// Preferences.node creates a missing node, so this never returns null. Use findSection to
		// test whether a section exists.
		return new SectionPrefImpl(appNode.node(secName));
	}

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.util.IConfiguration#findSection(java.lang.String)
	 */
	public ISection findSection(String secName)
	{
		try
		{
			// nodeExists does not create the node. A backing-store failure is reported as an
			// absent section.
			if (!appNode.nodeExists(secName))
			{
				return null;
			}
		}
		catch (BackingStoreException e)
		{
			return null;
		}
		
		return this.getSection(secName);
	}

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.util.IConfiguration#removeSection(java.lang.String)
	 */
	public boolean removeSection(String secName)
	{
		try
		{
			// node() creates the section if it is missing, so removing an unknown section still
			// returns true.
			appNode.node(secName).removeNode();
		}
		catch (BackingStoreException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.util.IConfiguration#save()
	 */
	public boolean save()
	{
		try
		{
			// This does the same as flush(), but it catches any exception, not only
			// BackingStoreException.
			appNode.flush();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public void writeToFile(String fileName) throws IOException, BackingStoreException
	{
		// exportSubtree writes this application node and all its sections as Preferences XML.
		try (BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(fileName)))
		{
			appNode.exportSubtree(stream);
		}
		finally
		{
			// Runs in finally, so the permissions are adjusted even when the export fails.
			FileUtil.elevateFileUserPermission(fileName);
		}
	}
	
	@Override
	public boolean flush()
	{
		try
		{
			appNode.flush();
		}
		catch (BackingStoreException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
