/*
 * Keeps one PlatformResourceReferences per EJB platform, created in the constructor for each
 * constant that EJBPlatformType.values returns, and routes reads and writes to the entry whose
 * platform matches. It also fans a shared master list out to every entry. It converts all entries
 * to and from a list of property maps, reading the platform name from each incoming map's platform
 * key.
 */
package com.ixnodor.transform.design.codegen.java.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EJBResourceReferences {

	public EJBResourceReferences() {	
		EJBPlatformType[] ejbPlatformTypes =  EJBPlatformType.values();
		for (int i = 0; i < ejbPlatformTypes.length; i++) {
			EJBPlatformType ejbPlatformType = ejbPlatformTypes[i];
			PlatformResourceReferences refs = new PlatformResourceReferences(ejbPlatformType  );
			platformResourceReferencesList.add(refs);
		}
	}

	/**
	 * Matching by identity works because each platform constant is a single instance; null comes
	 * back when no entry carries that platform.
	 */
	public PlatformResourceReferences getPlatformResourceReferences(
			EJBPlatformType ejbPlatformType) {
		for (int i = 0; i < platformResourceReferencesList.size(); i++) {
			PlatformResourceReferences platformResourceReferences = (PlatformResourceReferences) platformResourceReferencesList.get(i);			
			if (	platformResourceReferences.getEJBPlatformType() == ejbPlatformType) {
				return platformResourceReferences;
			}
		}
		return null;

	}

	/**
	 * Replaces every entry for the given platform in place, and an unknown platform changes
	 * nothing. Later lookups match on toSet's own platform, not on the argument passed here.
	 */
	public void setPlatformResourceReferences(
			EJBPlatformType ejbPlatformType,
			PlatformResourceReferences toSet) {
		for (int i = 0; i < platformResourceReferencesList.size(); i++) {
			PlatformResourceReferences platformResourceReferences = (PlatformResourceReferences) platformResourceReferencesList.get(i);			
			if (	platformResourceReferences.getEJBPlatformType() == ejbPlatformType) {
				platformResourceReferencesList.set(i, toSet);
			}
		}		

	}

	public void setMasterList(List resourceRefs) {
		for (int i = 0; i < platformResourceReferencesList.size(); i++) {
			PlatformResourceReferences platformResourceReferences = (PlatformResourceReferences) platformResourceReferencesList.get(i);			
			platformResourceReferences.setMasterList(resourceRefs);
		}
	}

	public List getAsProperties() {
		List toRet = new ArrayList();
		for (int i = 0; i < platformResourceReferencesList.size(); i++) {
			PlatformResourceReferences platformResourceReferences = (PlatformResourceReferences) platformResourceReferencesList.get(i);
			Map props = platformResourceReferences.getAsProperties();
			// Entries that produce no map are skipped, so the result can be shorter than the
			// number of platforms.
			if(props!=null) toRet.add(props);
		}
		return toRet;
	}

	public void setAsProperties(List resourceReferences) {
		for (int i = 0; i < resourceReferences.size(); i++) {
			Map map = (Map) resourceReferences.get(i);
			String platformName = (String) map.get("platform");
			// Maps without a platform name are ignored, as are maps whose platform has no entry
			// here.
			if(platformName!=null){
				EJBPlatformType ejbPlatformType = EJBPlatformType.valueOf(platformName);
				PlatformResourceReferences platformResourceReferences = getPlatformResourceReferences(ejbPlatformType);
				if (platformResourceReferences != null) {
					platformResourceReferences.setAsProperties(map);
				}
			}
		}
	}

	/**
	 * Instance field initializers run before the constructor body, so this list exists when the
	 * constructor fills it even though it is declared last.
	 */
	List platformResourceReferencesList = new ArrayList();

}
