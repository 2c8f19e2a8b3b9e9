/*
 * Keeps a registry from design element class names to ordered lists of serializer definitions and
 * answers which types an element can import or export. Lookups start at the element's runtime
 * class and walk up its superclasses, so a serializer registered for a base class also covers
 * subclasses, with the nearest class taking precedence. Each SerializerDef keeps a serializer
 * class name, resolves the class through the designer lazily unless eager loading is on, and
 * creates a fresh instance carrying the registered properties for each request. addSerializer must
 * fill the mapping before any query can find anything.
 */
package com.ixnodor.transform.design.serial;

import com.ixnodor.transform.design.DesignElementImportExportPermission;
import com.ixnodor.transform.design.DesignerAccessController;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DesignElementSerialManager {
	
	static Log log = LogFactory.getLog("com.ixnodor.transform.design.app");
	
	/**
	 * Only the exact runtime class name is looked up, not superclasses, and any registered
	 * definition counts regardless of its import support.
	 */
	public boolean canImport(IDesignElement elm) {
		List serializers = (List) serializerMapping.get(elm.getClass().getName());
		if (serializers != null && serializers.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Same test as canImport: true when at least one definition is registered under the exact
	 * class name.
	 */
	public boolean canExport(IDesignElement elm) {
		List serializers = (List) serializerMapping.get(elm.getClass().getName());
		if (serializers != null && serializers.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Pairs one definition's primary type with all of its permitted types; the one-argument
	 * constructor leaves extensions empty.
	 */
	public static class ExportInfo {
		String type;
		public ExportInfo(String type) {
			this.type = type;
		}
		public ExportInfo(String type, List extensions) {
			this.type = type;
			this.extensions = extensions;
		}
		public String getType() {
			return type;
		}
		
		public List getExtensions() {
			// Returns a copy, so callers cannot change the stored list.
			return new ArrayList(extensions);
		}
		List extensions = new ArrayList();
	}
	
	Designer designer;
	
	/**
	 * When true, serializer classes are resolved at registration, so a missing class fails
	 * addSerializer instead of failing quietly later.
	 */
	private static boolean eagerLoading = false;

    
	public DesignElementSerialManager(Designer designer){
		this.designer = designer;
	}

	/**
	 * Get a list of types that can be exported as infos.
	 */
	public ExportInfo[] getExportTypes(IDesignElement elm) {
		return getImportExportTypes(elm, true);
	}
	
	/**
	 * Collects infos from the runtime class upward, keeping the first info seen for each primary
	 * type. Example: if B extends A and both register "xml", B's info is kept and A's is skipped.
	 */
	public ExportInfo[] getImportExportTypes(IDesignElement elm, boolean export) {
		List infos = new ArrayList();
		Class cls = elm.getClass();
		while (cls != null) {
			ExportInfo [] exportInfos = getImportExportTypesImpl(elm,cls, export);
			for (int i = 0; i < exportInfos.length; i++) {
				ExportInfo exportInfo = exportInfos[i];
				// When exporting, only the element's canExport check applies; when importing, only
				// canImport applies.
				if (!export || elm.canExport(exportInfo.getType())) {
					if (export || elm.canImport(exportInfo.getType())) {
						String type = exportInfo.getType();
						boolean found = containsType(infos, type);
						if (!found) {
							infos.add(exportInfo);
						}
					}
				}				
			}
			 cls = cls.getSuperclass();
		}
		return (ExportInfo[]) infos.toArray(new ExportInfo[infos.size()]);
	}

	/**
	 * Exact, case-sensitive comparison of primary types.
	 */
	private boolean containsType(List infos, String type) {
		for (int j = 0; j < infos.size(); j++) {
			ExportInfo existingInfo = (ExportInfo) infos.get(j);
			if (type.equals(existingInfo.getType())) {
				return true;					
			}
		}
		return false;
	}
	
	/**
	 * Builds one info per definition that supports the requested direction. The first permitted
	 * non-"tplus" type becomes the primary type, and all permitted types become the extensions.
	 * Example: types {"tplus","xml","xsd"}, both permitted, gives primary "xml" with extensions
	 * [xml, xsd]. A definition with no permitted type adds nothing.
	 */
	private ExportInfo[] getImportExportTypesImpl(IDesignElement elm, Class cls, boolean export) {
		List serializers = (List) serializerMapping.get(cls.getName());
		List exportInfos = new ArrayList();
		if (serializers != null) {
			for (int i = 0; i < serializers.size(); i++) {
				SerializerDef def = (SerializerDef) serializers.get(i);
				// On the first call this may instantiate the serializer, loading its class, to
				// learn the answer.
				boolean isExportSupported = export ? def.isExportSupported() : def.isImportSupported();
				if (isExportSupported) {
					String types [] = def.getTypes();
					List extensions = new ArrayList();
					String primaryType = null;
					for (int j = 0; j < types.length; j++) {
						String type = types[j];
						if (!isTPlusType(type)) {
							// A type the access controller denies for this element is neither
							// primary nor an extension.
							if (DesignerAccessController.hasPermission(new DesignElementImportExportPermission(elm, type, false, true))) {
								if (primaryType == null) {
									primaryType = type;
								}
								extensions.add(type);
							}
						}
					}
					if (primaryType != null) {
						ExportInfo exportInfo = new ExportInfo(primaryType, extensions);
						exportInfos.add(exportInfo);
					}
				}
			}
		}

		return (ExportInfo[]) exportInfos.toArray(new ExportInfo[exportInfos.size()]);
	}

	private boolean isTPlusType(String type) {
		return type.equals("tplus");
		
	}

	/**
	 * Get a list of types that can be imported as infos.
	 */
	public ExportInfo[] getImportTypes(IDesignElement elm) {
		return getImportExportTypes(elm, false);
	}

    public DesignElementSerial getDesignElementSerializer(
        IDesignElement elm,
        String type) {
    	return getDesignElementSerializer(elm.getClass(), type);
    }
    
    /**
     * Scans definitions for every registered class and returns a new instance for each one that
     * matches the type. The order follows Hashtable iteration, and definitions whose instance
     * cannot be created are left out.
     */
    public List getSerializers(String type) {
        List serializerList = new ArrayList();
        Iterator iterator = serializerMapping.values().iterator();
        while(iterator.hasNext()) {
            List serializers = (List)iterator.next();
            if (serializers == null) {
                continue;
            }
            for (int i = 0; i < serializers.size(); i++) {
                SerializerDef def = (SerializerDef) serializers.get(i);
                if (def.supportsType(type)) {
                    DesignElementSerial designElementSerial = def.createInstance();
                    if (designElementSerial != null) {
                        serializerList.add(designElementSerial);
                    }
                }
            }
        }
        return serializerList;
    }

    /**
     * Find a serializer for the given design element class or its superclasses.
     */
	public DesignElementSerial getDesignElementSerializer(Class cls, String type) {
        DesignElementSerial designElementSerial;
		// At each class level only the first definition supporting the type is tried. If its
		// instance cannot be created, the result is null and the search moves on to the superclass
		// rather than to later definitions of the same class.
		while (cls != null) {
			designElementSerial = getDesignElementSerializerImpl(cls.getName(), type);
			if (designElementSerial != null) {
				return designElementSerial;
			}
			cls = cls.getSuperclass();
		}
		return null;
	}

	private DesignElementSerial getDesignElementSerializerImpl(String string, String type) {
		List serializers = (List) serializerMapping.get(string);
		if (serializers == null) {
			return null;
		}
		for (int i = 0; i < serializers.size(); i++) {
			SerializerDef def = (SerializerDef) serializers.get(i);				
			// Type matching is case-insensitive here, unlike containsType.
			if (def.supportsType(type)) {
				return def.createInstance();
			}
		}
		return null;
	}
    
    /**
     * Definitions are appended in registration order, which sets their precedence. Registering the
     * same class and type again adds another entry instead of replacing the first.
     */
    public void addSerializer(
    	String designElementClass,
    	String serializerClass,
    	String[] types,
    	Map props) throws ClassNotFoundException {
            SerializerDef serializerDef = new SerializerDef(types, serializerClass);
			serializerDef.setProperties(props);
			List serializers = (List) serializerMapping.get(designElementClass);
            if (serializers == null) {
                serializers = new Vector();
                serializerMapping.put(designElementClass, serializers);
            }
            serializers.add(serializerDef);
    }
        
	/**
	 * Non-static so that it can use the enclosing manager's designer to resolve the class.
	 */
	public class SerializerDef {
		String[] types;
		String serializerClassName;
		/**
		 * Null means not yet determined; it stays null while no instance can be created.
		 */
		Boolean exportSupported; // Lazy initialized
		Boolean importSupported; // Lazy initialized 
		Class serializerClass;
		Map properties;
		
		SerializerDef(String[] types, String serializerClassName) throws ClassNotFoundException {
			this.types = types;
			this.serializerClassName = serializerClassName;
			if(DesignElementSerialManager.eagerLoading){
				loadSerializerClass();
			}
		}
		
		private void loadSerializerClass() throws ClassNotFoundException {
			// Resolves the class at most once and caches it; a failed lookup leaves it null so the
			// next call tries again.
			if (serializerClass == null && serializerClassName != null){
				serializerClass = designer.findClass(serializerClassName);
			}
		}
									
		String[] getTypes(){
			return types;
		}
		
        public boolean supportsType(String type) {
        	String[] strings = getTypes();
        	for (int i = 0; i < strings.length; i++) {
				String string = strings[i];
				if (string.equalsIgnoreCase(type)) {
					return true;
				}
			}
            return false;
        }
		
		String getClassName() {
			return serializerClassName;
		}
		
		Class getSerializerClass() throws ClassNotFoundException {
			// Lazy loading
			loadSerializerClass();
			return serializerClass;
		}
		
		void setProperties(Map properties){
			this.properties = properties;
		}
		
		Map getProperties(){
			return properties;
		}
		
        /**
         * Returns a new instance on every call, or null on failure. Instantiation and access
         * failures are logged, while a missing class or a linkage Error is ignored silently.
         */
        DesignElementSerial createInstance(){
            try {
                DesignElementSerial serializer = 
                    (DesignElementSerial)getSerializerClass().newInstance();
                serializer.setProperties(getProperties());
                return serializer;
            } catch (InstantiationException e) {
                logError("The class " + getClassName() + " could not be instantiated"); //NLS-MESSAGEFORMAT-NONE
            } catch (IllegalAccessException e) {
                logError("The class " + getClassName() + " could not be instantiated"); //NLS-MESSAGEFORMAT-NONE
            } catch (ClassNotFoundException e) {
                // no problem
            } catch (Error e) {
                // Serializer class could not be loaded; ignore it
            }
            return null;
        }

        public boolean isExportSupported() {
			// Only a successful answer is cached; while instantiation fails this returns false and
			// retries on the next call.
			if (exportSupported == null) {				
				DesignElementSerial designElementSerial = createInstance();
				if (designElementSerial != null) {
					exportSupported = Boolean.valueOf(designElementSerial.isExportSupported());
				}
			}
			if(exportSupported != null) {
				return exportSupported.booleanValue();
			}
			return false;
        }

        public boolean isImportSupported() {
            if (importSupported == null) {
                DesignElementSerial designElementSerial = createInstance();
                if (designElementSerial != null) {
                    importSupported = Boolean.valueOf(designElementSerial
                            .isImportSupported());
                }
            }
            if (importSupported != null) {
                return importSupported.booleanValue();
            }
            return false;
        }
	}
    
    void logError(String str){
                log.error(str);
    }

	/**
	 * Keyed by design element class name; each value is a Vector of SerializerDef.
	 */
	private Map serializerMapping = new Hashtable();

}
