/*
 * Compares the Java code generation settings of two cartridges and reports each difference to a
 * DiffMessageListener. onDiff works through the setting groups in a fixed order: general settings,
 * per-element code generation properties, external classes, language bindings, external sources,
 * target platform flags and per-platform-type options, resource references for each EJB platform
 * type, and additional modules. Single values go through DiffHelper or direct diffFound calls.
 * Lists are paired by a ListMatcher driven by one of the inner comparators, which judges
 * similarity on a key and then reports added, deleted or changed entries in applyMatch. Every
 * report carries the same location label, held in diffLocation.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.DiffType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.PropertiesDef;
import com.ixnodor.transform.design.codegen.ExternalFileDef;
import com.ixnodor.transform.design.codegen.java.bean.EJBPlatformType;
import com.ixnodor.transform.design.codegen.java.bean.EJBResourceReferences;
import com.ixnodor.transform.design.codegen.java.bean.Module;
import com.ixnodor.transform.design.codegen.java.bean.PlatformResourceReferences;
import com.ixnodor.transform.design.codegen.java.bean.ResourceReference;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Its only field is a final constant, so one instance keeps no state between onDiff calls and can
 * be reused for any number of cartridge pairs.
 */
class JavaDiffHelper {
	/**
	 * Passed as both location arguments of every report this class makes, including those made by
	 * the inner comparators, which read it from the enclosing instance.
	 */
	private final String diffLocation = "Java Code Generations Settings";
	
	/**
	 * Compares the java code generation settings of two cartridges.
	 * @param listener the {@link DiffMessageListener} that will be notified of the diff.
	 */
	public void onDiff(Cartridge cart1,
														Cartridge cart2, 
														DiffMessageListener listener) {
	
		//
		//compare properties
		//there can be external sources, classes, library jars, libraries etc
		//at general level
		//
		Map cart1PropMap = cart1.getProperties();
		// These raw property maps are read again later for the external classes and external
		// sources lists, which sit under their own codegen.java keys.
		Map cart2PropMap = cart2.getProperties();


		// general settings
		GeneralSettingsOptions cart1JavaCodeSettings = JavaCGHelper.getJavaCodeGeneratorGeneralSettings(cart1);
		// The general settings are fetched per cartridge; only the additional class path and the
		// debug info flag are compared.
		GeneralSettingsOptions cart2JavaCodeSettings = JavaCGHelper.getJavaCodeGeneratorGeneralSettings(cart2);
		// The class path is compared with equals and reported as MODIFIED, with the first
		// cartridge's value as the old value and the second's as the new.
		if (!cart1JavaCodeSettings.getAdditionalClasspath().equals(cart2JavaCodeSettings.getAdditionalClasspath())) {
			listener.diffFound(DiffType.MODIFIED,
                  				 cart1JavaCodeSettings.getAdditionalClasspath(),
                  				 cart2JavaCodeSettings.getAdditionalClasspath(),
                  				 diffLocation,
                  				 diffLocation,
                  				 "General > Additional Class Path");
		}
		
		// Two booleans can only differ one way, so a mismatch is always MODIFIED, and each side is
		// boxed into a Boolean before it is passed to the listener.
		if (cart1JavaCodeSettings.isGenerateDebugInfo() != cart2JavaCodeSettings.isGenerateDebugInfo()) {
			listener.diffFound(DiffType.MODIFIED,
                  				 cart1JavaCodeSettings.isGenerateDebugInfo() ? Boolean.TRUE : Boolean.FALSE,
                  				 new Boolean(cart2JavaCodeSettings.isGenerateDebugInfo()),
                  				 diffLocation,
                  				 diffLocation,
                  				 "General > Debug Info");
		}

		// now handle code generations elements
		ListMatcher cartElementListMatcher = new ListMatcher(new CartridgeElementComparator(listener));
		// Elements of both cartridges are paired by display name, and CartridgeElementComparator
		// compares the codegen.java.properties of each pair.
		cartElementListMatcher.match(cart1.getAllElements(true), cart2.getAllElements(true));


		// external classes
		List externalClassesOrRSources1 = (List)cart1PropMap.get("codegen.java.externalclasses");
    // The same pair of variables is reused below for external sources, so the external classes
    // must be fully matched before they are overwritten.
    List externalClassesOrRSources2 = (List)cart2PropMap.get("codegen.java.externalclasses");

    // if not both are null
    if((externalClassesOrRSources1 != null) || (externalClassesOrRSources2 != null)) {
    	
    	// A list missing on one side becomes an empty list, so every entry on the other side is
    	// reported as added or deleted; when both are missing nothing is reported.
    	if(externalClassesOrRSources1 == null) {
    		externalClassesOrRSources1 = new ArrayList();
    	}
    	if(externalClassesOrRSources2 == null) {
    		externalClassesOrRSources2 = new ArrayList();
    	}
    	
    	// Entries are cast to ClassDef in ExternalClassesComparator, so these lists must hold
    	// ClassDef objects.
    	ListMatcher externalClassesListMatcher = new ListMatcher(new ExternalClassesComparator(listener));
    	externalClassesListMatcher.match(externalClassesOrRSources1, externalClassesOrRSources2);
    }
    
    
    
    // language binding
		
		// get the language binding options
		Map cart1BindingProp = JavaCGHelper.getLanguageBinding(cart1).getAsProperties();
		// Both bindings are turned into key-to-string maps, so language bindings are compared as
		// name and value pairs.
		Map cart2BindingProp = JavaCGHelper.getLanguageBinding(cart2).getAsProperties();
    
		// iterate over the bindings of the first cartridge
		Iterator itr = cart1BindingProp.keySet().iterator();
    String key = null;
		String cart1Binding = null;
		String cart2Binding = null;
		
		// Trace: with first bindings {a, b} and second {b, c}, keys a and b are compared (a
		// against null), and b is then removed from the second map. That leaves only c for the
		// loop that follows.
		while(itr.hasNext()) {
			
			// get the binding from each cartridge
			key = (String)itr.next();
			cart1Binding = (String)cart1BindingProp.get(key);
			cart2Binding = (String)cart2BindingProp.get(key);
			
			// compare the bindings
			DiffHelper.diffString(cart1Binding, cart2Binding, diffLocation, diffLocation, "Language Bindings", listener, false);
			
			// remove the binding from the other cartridge once it has been compared
			cart2BindingProp.remove(key);
		}
		
		// however this does not take care of bindings that are 
		// present in cart2 but not present in cart1 hence iterate again through the remaining keys
		itr = cart2BindingProp.keySet().iterator();
		// Only keys missing from the first cartridge are left here, so each is reported as NEW,
		// with a null old value.
		while(itr.hasNext()) {
			
			// get the binding from each cartridge
			key = (String)itr.next();
			cart2Binding = (String)cart2BindingProp.get(key);
			listener.diffFound(DiffType.NEW, null, cart2Binding, diffLocation, diffLocation, "Language Bindings");
		}


    // external sources
    externalClassesOrRSources1 = (List)cart1PropMap.get("codegen.java.externalsources");
    // The same null-to-empty rule as for external classes, but these entries are raw Maps, which
    // ExternalSourcesComparator wraps in ExternalFileDef to read them.
    externalClassesOrRSources2 = (List)cart2PropMap.get("codegen.java.externalsources");

    // if not both are null
    if ((externalClassesOrRSources1 != null) || (externalClassesOrRSources2 != null)) {

      if (externalClassesOrRSources1 == null) {
        externalClassesOrRSources1 = new ArrayList();
      }
      if (externalClassesOrRSources2 == null) {
        externalClassesOrRSources2 = new ArrayList();
      }

      ListMatcher externalSourcesListMatcher = new ListMatcher(new ExternalSourcesComparator(listener));
      externalSourcesListMatcher.match(externalClassesOrRSources1, externalClassesOrRSources2);
    }
		
		
		// get the java code options
		JavaCodeGeneratorOptions cart1JavaCodeOptions = JavaCGHelper.getJavaCodeGeneratorOptions(cart1);
		// The target platform flags below are read partly through getters and partly straight from
		// public fields (generateEAR, generateJNDILinks, ejbResourceReferences).
		JavaCodeGeneratorOptions cart2JavaCodeOptions = JavaCGHelper.getJavaCodeGeneratorOptions(cart2);
		
		// generate service bus
		DiffHelper.diffBoolean(cart1JavaCodeOptions.isGenerateServiceBus(), 
												cart2JavaCodeOptions.isGenerateServiceBus(),
												diffLocation,
												diffLocation,
												"Target Platform > Generate Jar for Service Bus",
												listener);
		
		// generate code for oracle cep
		DiffHelper.diffBoolean(cart1JavaCodeOptions.isWLEVS(),
												cart2JavaCodeOptions.isWLEVS(),
												diffLocation,
												diffLocation,
												"Target Platform > Oracle CEP",
												listener);
		
		// generate code for ejb's
		DiffHelper.diffBoolean(cart1JavaCodeOptions.isEJB(),
												cart2JavaCodeOptions.isEJB(),
												diffLocation,
												diffLocation,
												"Target Platform > Enterprise Java Beans",
												listener);
		
		// generate the prefix for the jndi entry for ejb's
		DiffHelper.diffString(cart1JavaCodeOptions.getEJBPrefix(),
												cart2JavaCodeOptions.getEJBPrefix(),
												diffLocation,
												diffLocation,
												"Target Platform > EJB JNDI Prefix",
												listener,
												false);
		
		// generate the ejb application (ear)
		DiffHelper.diffBoolean(cart1JavaCodeOptions.generateEAR,
												cart2JavaCodeOptions.generateEAR,
												diffLocation,
												diffLocation,
												"Target Platform > Generate EJB Application (EAR)",
												listener);
		
		// generate jndi links
		DiffHelper.diffBoolean(cart1JavaCodeOptions.generateJNDILinks,
												cart2JavaCodeOptions.generateJNDILinks,
												diffLocation,
												diffLocation,
												"Target Platform > Generate JNDI Links",
												listener);
		
		// compare the settings of each ejb platform type
		EJBPlatformType[] platTypes = EJBPlatformType.values();
		// These property maps are used only for the per-platform-type flags in the next loop.
		Map map1 = cart1JavaCodeOptions.getAsProperties();
		Map map2 = cart2JavaCodeOptions.getAsProperties();
		
		String prop1 = null;
		String prop2 = null;
		String propKey = null;
		
		// One comparison per EJBPlatformType value, each read from the options maps as a string
		// rather than through a typed getter.
		for (int i = 0; i < platTypes.length; i++) {
			
			// The key is "is" followed by the platform type's string form; a type whose string
			// form is X is looked up as "isX".
			propKey = new StringBuilder("is").append(platTypes[i]).toString();
			
			prop1 = (String)map1.get(propKey);
			prop2 = (String)map2.get(propKey);
			
				// A key missing from one map reaches diffString as null on that side.
				DiffHelper.diffString(prop1,
														prop2,
														diffLocation,
														diffLocation,
														new StringBuilder("Target Platform > ").append(platTypes[i]).toString(),
														listener,
														false);
		}
		
		
		//
		//The Resource References for the various Platform Types
		//
		EJBResourceReferences ejbResRef1 = cart1JavaCodeOptions.ejbResourceReferences;
		// Both cartridges' resource references are handed on whole; diffEJBResourceRef picks out
		// one platform type's share on each call.
		EJBResourceReferences ejbResRef2 = cart2JavaCodeOptions.ejbResourceReferences;
		
		// Each platform type gets its own ListMatcher pass, so a reference is only ever paired
		// with one of the same platform type.
		for(int i=0; i<platTypes.length; i++) {
			
			diffEJBResourceRef(platTypes[i], 
														ejbResRef1,
														ejbResRef2,
														listener,
														cart1,
														cart2);
		}
		
		// Unlike the external lists, these module lists are passed to the matcher as returned,
		// with no null-to-empty substitution.
		List addnModules1 = cart1JavaCodeOptions.getAdditionalModules();
		List addnModules2 = cart2JavaCodeOptions.getAdditionalModules();
		
		// Modules are paired by relative file name; paired modules are then compared on type and
		// property.
		ListMatcher additionalModulesMatcher = new ListMatcher(new AdditionalModulesComparator(listener,
                                                                                           cart1,
                                                                                           cart2));
		
		additionalModulesMatcher.match(addnModules1, addnModules2);
	}
	
	
	/**
	 * Compares the jndi binding for the entity based on the platform type
	 * @param platType the platform type based on which these settings are compared
	 * @param resRef1 the set of resource references of the first cartridge
	 * @param resRef2 the set of resource references of the second cartridge
	 * @param listener the listener which is notified of diff state
	 */
	protected void diffEJBResourceRef(EJBPlatformType platType, 
																			EJBResourceReferences resRef1,
																			EJBResourceReferences resRef2,
																			DiffMessageListener listener,
                                      Cartridge cart1,
                                      Cartridge cart2) {

    // Selects the part of each cartridge's references that belongs to platType; both sides must
    // return a non-null PlatformResourceReferences, since it is dereferenced straight away.
    PlatformResourceReferences platResRef1 = resRef1.getPlatformResourceReferences(platType);
    PlatformResourceReferences platResRef2 = resRef2.getPlatformResourceReferences(platType);
    
    List resRefPlat1 = platResRef1.getResourceReferences();
    List resRefPlat2 = platResRef2.getResourceReferences();
    
    // platType is kept in the comparator so that every report names the platform its reference
    // belongs to.
    ListMatcher resourceRefMatcher = new ListMatcher(new ResourceRefComparator(listener,
                                                                               platType,
                                                                               cart1,
                                                                               cart2));
    resourceRefMatcher.match(resRefPlat1, resRefPlat2);
	}
	
	/**
	 * Pairs ClassDef entries by file name and reports external classes that were added, removed or
	 * renamed.
	 */
	protected class ExternalClassesComparator extends AbstractElementComparator {

		private DiffMessageListener listener;
		
		public ExternalClassesComparator(DiffMessageListener listener) {
			this.listener = listener;
		}
	
		/**
		 * Returns 0 only when both entries are present and have equal file names, and -1
		 * otherwise, including when either side is null.
		 */
		public int getSimilarityIndex(Object obj1, Object obj2) {
			
			// get the paths and compare them
			ClassDef fileDef1 = (ClassDef)obj1;
      ClassDef fileDef2 = (ClassDef)obj2;
			
			if(fileDef1 != null && fileDef2 != null) {
				if(fileDef1.getFileName().equals(fileDef2.getFileName())) {
					return 0;
				}
			}
			return -1;
		}
	
		public void applyMatch(ObjectMatch match) {
			
			ClassDef fileDef1 = (ClassDef)match.getElement1();
      ClassDef fileDef2 = (ClassDef)match.getElement2();
			
			// matchLocations is called for every match, including one-sided ones, before any diff
			// is reported.
			listener.matchLocations(fileDef1, fileDef2);
			
			// A null first element means the class exists only in the second cartridge (NEW); a
			// null second element means it exists only in the first (DELETED).
			if ((fileDef1 == null) && (fileDef2 != null)) {
				//added
				listener.diffFound(DiffType.NEW, null,
													 fileDef2.getFileName(), diffLocation, diffLocation, "Code Generation > External Classes");

			} else if ((fileDef1 != null) && (fileDef2 == null)) {
        //deleted
				listener.diffFound(DiffType.DELETED, fileDef1.getFileName(),
													 null, diffLocation, diffLocation, "Code Generation > External Classes");
			} else {
        //modified
				DiffHelper.diffString(fileDef1.getFileName(),
                              fileDef2.getFileName(),
                              diffLocation,
                              diffLocation,
                              "Code Generation > External Classes",
                              listener,
                              false);
			}
		}
	}

  /**
   * Pairs external source entries, which are raw Maps, by the file name read through
   * ExternalFileDef.
   */
  protected class ExternalSourcesComparator extends AbstractElementComparator {

    private DiffMessageListener listener;

    public ExternalSourcesComparator(DiffMessageListener listener) {
      this.listener = listener;
    }

    /**
     * Each Map is wrapped in a new ExternalFileDef on every call just to read its file name; 0
     * marks equal names and -1 different ones.
     */
    public int getSimilarityIndex(Object obj1, Object obj2) {

      // get the paths and compare them
      ExternalFileDef fileDef1 = new ExternalFileDef((Map)obj1);
      ExternalFileDef fileDef2 = new ExternalFileDef((Map)obj2);

      if(fileDef1.getFileName().equals(fileDef2.getFileName())) {
        return 0;
      }
      return -1;
    }

    public void applyMatch(ObjectMatch match) {

      Object obj1 = match.getElement1();
      Object obj2 = match.getElement2();

      // Both sides are passed as the raw Maps rather than as ExternalFileDef wrappers.
      listener.matchLocations(obj1, obj2);

      if((obj1 == null) && (obj2 != null)) {
        //added
        listener.diffFound(DiffType.NEW,
                           null,
                           (new ExternalFileDef((Map)obj2)).getFileName(),
                           diffLocation,
                           diffLocation,
                           "External Sources");
      }
      else if((obj1 != null) && (obj2 == null)) {
        //deleted
        listener.diffFound(DiffType.DELETED,
                           (new ExternalFileDef((Map)obj1)).getFileName(),
                           null,
                           diffLocation,
                           diffLocation,
                           "External Sources");
      } else if (obj1 != null && obj2 != null) {
        
        // otherwise compare the content of the element.
        ExternalFileDef fileDef1 = new ExternalFileDef((Map)match.getElement1());
        // For a paired source, only the main-file flag is compared.
        ExternalFileDef fileDef2 = new ExternalFileDef((Map)match.getElement2());
        
        // The report path joins the file name and a suffix; for a file named Foo.java it reads
        // "External Sources > Foo.java : Main".
        DiffHelper.diffBoolean(fileDef1.isMainFile(),
                               fileDef2.isMainFile(),
                               diffLocation,
                               diffLocation,
                               new StringBuilder("External Sources > ").append(fileDef1.getFileName()).append(" : Main").toString(),
                               listener);
      }
    }
  }

	
	/**
	 * This class is used to compare 2 cartridge elements and find if they are equal.
	 * The comparison is done based on the display name of the element. 
	 */
	protected class CartridgeElementComparator extends AbstractElementComparator {
	
		private DiffMessageListener listener;
		
		public CartridgeElementComparator(DiffMessageListener listener) {
			
			this.listener = listener;
		}
		
		/**
		 * Elements are treated as the same when their display names are equal; both arguments are
		 * dereferenced, so neither may be null here.
		 */
		public int getSimilarityIndex(Object obj1, Object obj2) {
			
			IDesignElement elem1 = (IDesignElement)obj1;
			IDesignElement elem2 = (IDesignElement)obj2;
			
			if(elem1.getDisplayName().equals(elem2.getDisplayName()))
				return 0;
			return -1;
		}
	
		/**
		 * Only pairs present in both cartridges are compared. An element found on one side only
		 * produces no report, and matchLocations is not called.
		 */
		public void applyMatch(ObjectMatch match) {
			
			IDesignElement elem1 = (IDesignElement)match.getElement1();
			IDesignElement elem2 = (IDesignElement)match.getElement2();
			
			if ((elem1 != null) && (elem2 != null)) {
				
				// An element without codegen.java.properties on either side is skipped entirely.
				PropertiesDef propsDef1 = (PropertiesDef)elem1.getProperties().get("codegen.java.properties");
				PropertiesDef propsDef2 = (PropertiesDef)elem2.getProperties().get("codegen.java.properties");
			
				if ((propsDef1 != null) && (propsDef2 != null)) {
				
					// Property names come only from the first element's PropertiesDef, and each is
					// looked up by the same name in the second.
					Map propsMap = propsDef1.getAsProperties();
					Iterator propsItr = propsMap.keySet().iterator();
					String propertyName = null;
					while(propsItr.hasNext()) {
						
						propertyName = (String)propsItr.next();
						// The report path nests the element under Code Generation; for an element
						// shown as Order with a property p it reads "Code Generation > Order > p".
						DiffHelper.diffString(propsDef1.getProperty(propertyName).getValue(), 
																	propsDef2.getProperty(propertyName).getValue(),
																	diffLocation,
																	diffLocation,
																	new StringBuilder("Code Generation > ").append(elem1.getDisplayName())
																		  .append(" > ").append(propertyName).toString(),
																	listener,
																	false);
					}
				}
			}
		}
	}

	/**
	 * Pairs EJB resource references of one platform type and reports binding changes. The
	 * cartridges are stored, but this class never reads them.
	 */
	protected class ResourceRefComparator extends AbstractElementComparator {
	
		private DiffMessageListener listener;
		private EJBPlatformType platType;
		private Cartridge cart1;
		private Cartridge cart2;
		
		public ResourceRefComparator(DiffMessageListener listener,
																				EJBPlatformType platType,
                                        Cartridge cart1,
                                        Cartridge cart2) {
			this.listener = listener;
			this.platType = platType;
			this.cart1 = cart1;
			this.cart2 = cart2;
		}
	
		/**
		 * A reference matches only when entity name, reference type name and reference are all
		 * equal, so paired references can differ only in their binding.
		 */
		public int getSimilarityIndex(Object obj1, Object obj2) {
			
			ResourceReference ref1 = (ResourceReference)obj1;
			ResourceReference ref2 = (ResourceReference)obj2;
			
			if (ref1 != null && ref2 != null &&
					ref1.getEntityName().equals(ref2.getEntityName()) &&
					ref1.getReferenceType().getName().equals(ref2.getReferenceType().getName()) &&
					ref1.getReference().equals(ref2.getReference())) {
				return 0;
			}
			
			return -1;
		}
	
		public void applyMatch(ObjectMatch match) {
			
			ResourceReference ref1 = (ResourceReference)match.getElement1();
			ResourceReference ref2 = (ResourceReference)match.getElement2();
			
			listener.matchLocations(ref1, ref2);
			
			// An unpaired reference is reported only when it has a binding. References that exist
			// on one side with no binding produce no report.
			if(ref1 == null && ref2 != null) { //see if Binding is not null
				
				if(ref2.getBinding() != null) {
					//added
					listener.diffFound(DiffType.NEW, null,
														 new StringBuilder(String.valueOf(ref2.getEntityName()))
                                    .append(" > ")
                                    .append(ref2.getReferenceType())
                                    .append(" - ")
                                    .append(ref2.getReference())
                                    .append(" - ")
                                    .append(ref2.getBinding())
														 .toString(),
														 diffLocation,
														 diffLocation,
														 new StringBuilder("Target Platform > Resource References > ").append(platType.getName()).toString());
				}
			}else if(ref1 != null && ref1.getBinding() != null && ref2 == null) {
				//deleted
				listener.diffFound(DiffType.DELETED,
													 new StringBuilder(String.valueOf(ref1.getEntityName()))
                                   .append(" > ")
                                   .append(ref1.getReferenceType())
                                   .append(" - ")
                                   .append(ref1.getReference())
                                   .append(" - ")
                                   .append(ref1.getBinding())
                           .toString(), 
                           null,
													 diffLocation,
													 diffLocation,
													 new StringBuilder("Target Platform > Resource References > ").append(platType.getName()).toString());
			} else if (ref1 != null && ref2 != null) { //both reference are present
				
				// Both sides are present and share identity, so the binding is the one field left
				// to compare.
				DiffHelper.diffString(ref1.getBinding(), ref2.getBinding(), 
															diffLocation, diffLocation, 
															new StringBuilder("Target Platform > Resource References > ")
																	.append(platType.getName()).append(" ").append(ref1.getEntityName())
																	.append(": Binding").toString(), listener, false);
			}
		}
	}
	
  /**
   * Pairs additional modules by relative file name and reports added, removed and changed modules.
   * The cartridges are stored, but this class never reads them.
   */
  protected class AdditionalModulesComparator extends AbstractElementComparator {

    private DiffMessageListener listener;
    private Cartridge cart1;
    private Cartridge cart2;

    public AdditionalModulesComparator(DiffMessageListener listener, Cartridge cart1, Cartridge cart2) {
      this.listener = listener;
      this.cart1 = cart1;
      this.cart2 = cart2;
    }

    /**
     * Returns 0 only when both modules are present and their relative file names are equal, and -1
     * otherwise.
     */
    public int getSimilarityIndex(Object obj1, Object obj2) {

      Module mod1 = (Module)obj1;
      Module mod2 = (Module)obj2;

      if (mod1 != null && mod2 != null) {
        
        if (mod1.getRelativeFileName().equals(mod2.getRelativeFileName())) {
          return 0;
        }
      }
      return -1;
    }

    public void applyMatch(ObjectMatch match) {

      Module mod1 = (Module)match.getElement1();
      Module mod2 = (Module)match.getElement2();

      listener.matchLocations(mod1, mod2);

      if ((mod1 == null) && (mod2 != null)) {

        //added
        listener.diffFound(DiffType.NEW,
                           null,
                           mod2.getRelativeFileName(),
                           diffLocation,
                           diffLocation,
                           "Target Platform > Additional Modules");
      }
      else if((mod1 != null) && (mod2 == null)) {

        //deleted
        listener.diffFound(DiffType.DELETED,
                           mod1.getRelativeFileName(),
                           null,
                           diffLocation,
                           diffLocation,
                           "Target Platform > Additional Modules");
      } else if ((mod1 != null) && (mod2 != null)) { // both are there

        // Type and property are compared with diffObject because they are objects, not strings or
        // booleans.
        DiffHelper.diffObject(mod1.getType(),
                              mod2.getType(),
                              diffLocation,
                              diffLocation,
                              new StringBuilder("Target Platform > Additional Modules - ")
                                  .append(mod1.getRelativeFileName())
                                  .append(" - Type")
                                  .toString(),
                              listener,
                              false);

        DiffHelper.diffObject(mod1.getProperty(),
                              mod2.getProperty(),
                              diffLocation,
                              diffLocation,
                              new StringBuilder("Target Platform > Additional Modules - ")
                                  .append(mod1.getRelativeFileName())
                                  .append(" - Property")
                                  .toString(),
                              listener,
                              false);
      }
    }
  }
}
