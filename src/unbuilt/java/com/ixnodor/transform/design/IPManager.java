/*
 * Keeps a list of ownership records, each holding an owner, an id and signature bytes, added
 * through addIP; hasIP reports whether any record has been added.
 */
package com.ixnodor.transform.design;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IPManager implements Serializable
{
	public void addIP( String owner, String id, byte[] signature )
	{
		ipInfos.add( new IPInfo( owner, id, signature ) );		
	}
	
	public boolean hasIP()
	{
		return ipInfos.size() > 0;	
	}
		
	public static class IPInfo implements Serializable 
	{
		String ownerURL;
		String owner;
		String id;
		byte[]signature;
		
		IPInfo( String owner, String id, byte[]signature )
		{
			this.owner = owner;
			this.id = id;
			this.signature = signature;
		}		
			
		public String getOwner() 
		{
			return owner;
		}

		public String getId() 
		{
			return id;
		}
			
		public byte[] getSignature() 
		{
			return signature;
		}			
	}			
		
	/**
	 * Returns the manager's own list rather than a copy, so changes the caller makes to it also
	 * change what hasIP reports.
	 */
	public List getIpInfos() 
	{
		return ipInfos;
	}
			
	List ipInfos = new ArrayList();
}
