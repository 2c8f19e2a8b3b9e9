/*
 * Provides the shared base for code generators that describe design elements as Enterprise
 * JavaBeans: it writes ejb-jar descriptor fragments, records local EJB and resource references on
 * a bean entry, and registers the runtime classes each generated jar needs. Resource references
 * come from a recursive walk over the design element tree, in which each element's registered
 * generator is asked for its bean form. Descriptor text is built in StringBuffers using the
 * inherited lineSeparator. Most helpers read properties from a DesignSpace or write packaging and
 * jar commands into it, keyed by a rule or command name, so the same space ties the descriptor
 * work and the packaging work together.
 */
package com.ixnodor.transform.design.codegen.java.bean;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.NormalizedObjectMappingFormat;
import com.ixnodor.transform.design.OutputFormat;
import com.ixnodor.transform.design.References;
import com.ixnodor.transform.design.ServiceElement;
import com.ixnodor.transform.design.ServiceElementType;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.CGManager;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.DesignElementCG;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaPackagerContext;
import com.ixnodor.transform.design.codegen.java.bean.EJBJarXMLFile.EnterpriseBean;
import com.ixnodor.transform.design.persistence.PersistenceManager;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the per-element bean generation; the static helpers here are also called
 * without an instance, for example from getResourceReferences, which reaches subclasses through
 * createBeanCG.
 */
public abstract class DesignElementBeanCG extends DesignElementCG
{
	/**
	 * Groups the naming data for one bean variant; the home and remote class names are read
	 * directly by addExternalMessageEJBReference and addBatchMessageEJBReference through the
	 * ExternalMessageBeanCG constants, so the fields stay package-visible rather than private.
	 */
	static protected class BeanClassInfo
	{
		String beanSuffix;
		String localBeanSuffix;
		String homeClass;
		String remoteClass;
		public BeanClassInfo(String beanSuffix,
				String localBeanSuffix,
				String homeClass, String remoteClass) {
			super();
			this.beanSuffix = beanSuffix;
			this.localBeanSuffix = localBeanSuffix;
			this.homeClass = homeClass;
			this.remoteClass = remoteClass;
		}
	}
	/**
	 * Only the presence of the BEAN property counts; any non-null value, whatever its content,
	 * turns bean generation on.
	 */
	public static boolean isBeanEnabled( DesignSpace ds )
	{
		if( ds.getProperty( "BEAN" ) != null ) return true;
		return false;
	}	
	/**
	 * Reads the element's "Data Source" property as a comma-separated list. A missing or
	 * whitespace-only value yields an empty array rather than null, so the loops in
	 * computeResourceReferences and addDataSourceReferences simply run zero times.
	 */
	protected String[] getDataSourceNames( IDesignElement elm )
	{
		String dataSourceNames = getPropertyValue( elm, "Data Source" );
		if( dataSourceNames == null || dataSourceNames.trim().length() == 0 ) return new String[] {};
		List list = ListUtil.fromCSV( dataSourceNames );
		return (String[])list.toArray( new String[list.size()] );
	}
	/**
	 * Public entry point: it allocates the result list and lets the private recursive overload
	 * append to it. References appear in pre-order, so an element's own references precede those
	 * of its children.
	 */
	public static List getResourceReferences( IDesignElement elm, DesignSpace ds )
			throws CGException
	{
		List toRet = new ArrayList();
		getResourceReferences( elm, toRet, ds );
		return toRet;
	}
	
	private static void getResourceReferences( IDesignElement elm, List resourceRefs, DesignSpace ds  )
			throws CGException
	{
		// The early return also skips the whole subtree under a References element, because the
		// child loop further down is never reached.
		if( elm instanceof References )
			return; // referenced elements are skipped
		{
			CGManager cgmanager = ds.getCGManager();
			// A null generator means nothing is registered for this element; it contributes no
			// references, but its children are still visited.
			DesignElementCG cg = (DesignElementCG)cgmanager.getDesignElementCG( elm );
			if( cg != null )
			{
				// createBeanCG may return null for elements that have no bean form; such a node
				// adds nothing, yet the recursion below still descends into its children.
				DesignElementBeanCG cgbean = cg.createBeanCG();
				if( cgbean != null )
				{
					resourceRefs.addAll( cgbean.computeResourceReferences( elm ) );				
				}
			}
			// Children are walked by index, so the collected list follows the tree's child order
			// at every level.
			int count = elm.getChildCount();
			for( int i = 0; i < count; i++ )
			{
				IDesignElement childElm = elm.getChild( i );
				getResourceReferences( childElm, resourceRefs, ds );
			}
		}
	}
	/**
	 * Produces one DATA_SOURCE reference per configured name, for example two references for a
	 * property listing two sources. Each is owned by the bean named by getEJBName, so a subclass
	 * that overrides that method also changes the owner recorded here.
	 */
	public List computeResourceReferences(IDesignElement elm) 
	{
		String[] dsNames = getDataSourceNames( elm );
		List toRet = new ArrayList();
		for( int i = 0; i < dsNames.length; i++ )
		{
			String resName = dsNames[ i ];
			ResourceReference rr = new ResourceReference(
					getEJBName(elm),
					ResourceReferenceType.DATA_SOURCE,
					resName,
					null );
			toRet.add( rr );
		}
		return toRet;		
	}
	/**
	 * Finds the enclosing Cartridge to obtain its EJB resource references, then for each platform
	 * enabled in the design space wraps the generic ejb-jar file in that platform's own file,
	 * carrying that platform's references. Each wrapper is registered under commandName; a
	 * platform that is not enabled gets no file at all.
	 */
	protected void generatePlatformSpecificXML(IDesignElement elm,
			String commandName, EJBJarXMLFile file, DesignSpace ds)
	{
		Cartridge car = (Cartridge)elm.getAncestorElement( Cartridge.class );
		EJBResourceReferences resources = JavaCGHelper.getEJBResourceReferences( car );
		EJBPlatformType[] pfs = EJBPlatformType.values();
		for( int i = 0; i < pfs.length; i++ )
		{
			EJBPlatformType pf = pfs[ i ];
			if( JavaCGHelper.isPlatformEnabled( pf.getName(), ds ) )
			{
				PlatformResourceReferences pfrefs = resources.getPlatformResourceReferences(pf);
				PlatformSpecificEJBJarXMLFile pxml =pf.createEJBJarXMLFile(file, pfrefs );
				// The JNDI link setting comes from the design space and is copied onto each
				// platform file separately.
				pxml.setGenerateJNDILinks(JavaCGHelper.isGenerateJNDILinks(ds));
				JavaCGHelper.addGeneratableJarCommand( commandName, pxml, ds );
			}
		}
	}
	/**
	 * Short form with no local interfaces: the remote-interface argument also fills the
	 * display-name and description slots, the session type is fixed to Stateless and the
	 * transaction type to Container.
	 */
	protected static StringBuffer prepareSessionXML( String sessionBeanName, String sessionBeanHome, String sessionBeanRemote,
			String sessionBeanClass )
	{
		return prepareSessionXML( sessionBeanRemote, sessionBeanRemote, sessionBeanName, sessionBeanHome, sessionBeanRemote, null, null,
				sessionBeanClass , "Stateless", "Container");
	}
	/**
	 * Same as the short form but with local home and local interfaces; a non-null local home is
	 * what makes the full builder emit the local elements.
	 */
	protected static StringBuffer prepareSessionXML( String sessionBeanName, String sessionBeanHome, String sessionBeanRemote,
			String sessionBeanHomeLocal,String sessionBeanLocal, String sessionBeanClass )
	{
		return prepareSessionXML( sessionBeanRemote, sessionBeanRemote, sessionBeanName, sessionBeanHome, sessionBeanRemote, sessionBeanHomeLocal,
				sessionBeanLocal, sessionBeanClass , "Stateless", "Container");
	}
	/**
	 * Default bean name is the element's own name; computeResourceReferences relies on this
	 * method, so overriding it renames the owner of the data-source references as well.
	 */
	public String getEJBName( IDesignElement elm )
	{
		return elm.getName();
	}
	/**
	 * Registers each transformation runtime class from the redistributable directory under the
	 * given rule, so the jar built for that rule carries these types. Every command uses the same
	 * redistdir property value, read once. A new runtime dependency of generated beans needs
	 * another addPackagingCommand call in this list.
	 */
	protected void packageTransformException( String ruleName, DesignSpace ds )
	{
		String redistDir = ds.getProperty( "redistdir" );
		ds.getPackagerContext().addPackagingCommand( ruleName, new JavaPackagerContext.JarPackagingCommand( redistDir,
				JavaCGHelper.getRelativePackagePath( "com.ixnodor.transform.runtime",
						"TransformContext.class" ) ) );
		ds.getPackagerContext().addPackagingCommand( ruleName, new JavaPackagerContext.JarPackagingCommand( redistDir,
				JavaCGHelper.getRelativePackagePath( "com.ixnodor.transform.runtime",
						"DataObject.class" ) ) );
		ds.getPackagerContext().addPackagingCommand( ruleName, new JavaPackagerContext.JarPackagingCommand( redistDir,
				JavaCGHelper.getRelativePackagePath( "com.ixnodor.transform.runtime",
						"NormalizedObject.class" ) ) );
		ds.getPackagerContext().addPackagingCommand( ruleName, new JavaPackagerContext.JarPackagingCommand( redistDir,
				JavaCGHelper.getRelativePackagePath( "com.ixnodor.transform.runtime",
						"DataObjectSection.class" ) ) );
		ds.getPackagerContext().addPackagingCommand( ruleName, new JavaPackagerContext.JarPackagingCommand( redistDir,
				JavaCGHelper.getRelativePackagePath( "com.ixnodor.transform.runtime",
						"TransformException.class" ) ) );
		ds.getPackagerContext().addPackagingCommand( ruleName, new JavaPackagerContext.JarPackagingCommand( redistDir,
				JavaCGHelper.getRelativePackagePath( "com.ixnodor.transform.runtime",
						"TransformExceptionBase.class" ) ) );
		ds.getPackagerContext().addPackagingCommand( ruleName, new JavaPackagerContext.JarPackagingCommand( redistDir,
				JavaCGHelper.getRelativePackagePath( "com.ixnodor.transform.runtime",
						"ExceptionObject.class" ) ) );
		ds.getPackagerContext().addPackagingCommand( ruleName, new JavaPackagerContext.JarPackagingCommand( redistDir,
				JavaCGHelper.getRelativePackagePath( "com.ixnodor.transform.runtime",
						"TransformNestableException.class" ) ) );
		ds.getPackagerContext().addPackagingCommand( ruleName, new JavaPackagerContext.JarPackagingCommand( redistDir,
				JavaCGHelper.getRelativePackagePath( "com.ixnodor.transform.runtime",
						"TransformRuntimeException.class" ) ) );
		ds.getPackagerContext().addPackagingCommand( ruleName, new JavaPackagerContext.JarPackagingCommand( redistDir,
				JavaCGHelper.getRelativePackagePath( "com.ixnodor.transform.runtime",
						"DataObjectMetaInfo.class" ) ) );
		ds.getPackagerContext().addPackagingCommand( ruleName, new JavaPackagerContext.JarPackagingCommand( redistDir,
				JavaCGHelper.getRelativePackagePath( "com.ixnodor.transform.runtime",
						"FieldMetaInfo.class" ) ) );
		ds.getPackagerContext().addPackagingCommand( ruleName, new JavaPackagerContext.JarPackagingCommand( redistDir,
				JavaCGHelper.getRelativePackagePath( "com.ixnodor.transform.runtime",
						"SectionMetaInfo.class" ) ) );
		ds.getPackagerContext().addPackagingCommand( ruleName, new JavaPackagerContext.JarPackagingCommand( redistDir,
				JavaCGHelper.getRelativePackagePath( "com.ixnodor.transform.runtime",
						"DataObjectMetaInfoImpl.class" ) ) );
		ds.getPackagerContext().addPackagingCommand( ruleName, new JavaPackagerContext.JarPackagingCommand( redistDir,
				JavaCGHelper.getRelativePackagePath( "com.ixnodor.transform.runtime",
						"FieldMetaInfoImpl.class" ) ) );
		ds.getPackagerContext().addPackagingCommand( ruleName, new JavaPackagerContext.JarPackagingCommand( redistDir,
				JavaCGHelper.getRelativePackagePath( "com.ixnodor.transform.runtime",
						"SectionMetaInfoImpl.class" ) ) );
		ds.getPackagerContext().addPackagingCommand( ruleName, new JavaPackagerContext.JarPackagingCommand( redistDir,
				JavaCGHelper.getRelativePackagePath( "com.ixnodor.transform.runtime",
						"FieldNotFoundException.class" ) ) );
		ds.getPackagerContext().addPackagingCommand( ruleName, new JavaPackagerContext.JarPackagingCommand( redistDir,
				JavaCGHelper.getRelativePackagePath( "com.ixnodor.transform.runtime",
						"FieldTypeMismatchException.class" ) ) );
		ds.getPackagerContext().addPackagingCommand( ruleName, new JavaPackagerContext.JarPackagingCommand( redistDir,
				JavaCGHelper.getRelativePackagePath( "com.ixnodor.transform.runtime",
						"ExceptionConstants.class" ) ) );
		ds.getPackagerContext().addPackagingCommand( ruleName, new JavaPackagerContext.JarPackagingCommand( redistDir,
				JavaCGHelper.getRelativePackagePath( "com.ixnodor.transform.runtime",
						"DataObjectBase.class" ) ) );
		ds.getPackagerContext().addPackagingCommand( ruleName, new JavaPackagerContext.JarPackagingCommand( redistDir,
				JavaCGHelper.getRelativePackagePath( "com.ixnodor.transform.runtime",
						"OutputDevice.class" ) ) );
		ds.getPackagerContext().addPackagingCommand( ruleName, new JavaPackagerContext.JarPackagingCommand( redistDir,
				JavaCGHelper.getRelativePackagePath( "com.ixnodor.transform.runtime",
						"InputSource.class" ) ) );
		ds.getPackagerContext().addPackagingCommand( ruleName, new JavaPackagerContext.JarPackagingCommand( redistDir,
				JavaCGHelper.getRelativePackagePath( "com.ixnodor.transform.runtime",
						"MappingInfo.class" ) ) );
		ds.getPackagerContext().addPackagingCommand( ruleName, new JavaPackagerContext.JarPackagingCommand( redistDir,
				JavaCGHelper.getRelativePackagePath( "com.ixnodor.transform.runtime",
						"DataObjectCollection.class" ) ) );
	}
	/**
	 * Builds one session element as indented text: two tabs for the session tags and three for its
	 * children, so that it can sit inside an enclosing enterprise-beans block. Values are appended
	 * exactly as passed in.
	 */
	protected static StringBuffer prepareSessionXML(String displayName,
			String description, String sessionBeanName, String sessionHome,
			String sessionBeanRemote, String sessionHomeLocal, String sessionBeanLocal, String sessionBeanClass,
			String sessionType, String transactionType)
	{
		StringBuffer session = new StringBuffer();
		session.append( "\t\t" ).append( "<session>" ).append( lineSeparator );
		session.append( "\t\t\t" ).append( "<display-name>" ).append( displayName ).append( "</display-name>" ).append( lineSeparator );
		session.append( "\t\t\t" ).append( "<ejb-name>" ).append( sessionBeanName ).append( "</ejb-name>" ).append( lineSeparator );
		session.append( "\t\t\t" ).append( "<home>" ).append( sessionHome ).append( "</home>" ).append( lineSeparator );
		session.append( "\t\t\t" ).append( "<remote>" ).append( sessionBeanRemote ).append( "</remote>" ).append( lineSeparator );
		
		// Both the local-home and the local tags depend only on sessionHomeLocal; the
		// sessionBeanLocal argument is never checked on its own.
		if(sessionHomeLocal!=null)
		{
			session.append( "\t\t\t" ).append( "<local-home>" ).append( sessionHomeLocal ).append( "</local-home>" ).append( lineSeparator );
			session.append( "\t\t\t" ).append( "<local>" ).append( sessionBeanLocal ).append( "</local>" ).append( lineSeparator );
		}

		session.append( "\t\t\t" ).append( "<ejb-class>" ).append( sessionBeanClass ).append( "</ejb-class>" ).append( lineSeparator );
		session.append( "\t\t\t" ).append( "<session-type>" ).append( sessionType ).append( "</session-type>" ).append( lineSeparator );
		session.append( "\t\t\t" ).append( "<transaction-type>" ).append( transactionType ).append( "</transaction-type>" ).append( lineSeparator );		
		session.append( "\t\t" ).append( "</session>" ).append( lineSeparator );
		return session;
	}
	/**
	 * Emits a container-transaction that marks every remote-interface method of the named bean
	 * (the * method name) as Required, with placeholder descriptions.
	 */
	protected static StringBuffer prepareTransactionXML(String sessionBeanName) {
		StringBuffer trans = new StringBuffer();
		trans.append( "\t\t" ).append( "<container-transaction>" ).append( lineSeparator );
		trans.append( "\t\t\t" ).append( "<description>" ).append( "No Description" ).append( "</description>" ).append( lineSeparator );
		trans.append( "\t\t\t" ).append( "<method>" ).append( lineSeparator );
		trans.append( "\t\t\t\t" ).append( "<description>" ).append( "No Description" ).append( "</description>" ).append( lineSeparator );
		trans.append( "\t\t\t\t" ).append( "<ejb-name>" ).append( sessionBeanName ).append( "</ejb-name>" ).append( lineSeparator );
		trans.append( "\t\t\t\t" ).append( "<method-intf>" ).append( "Remote" ).append( "</method-intf>"
				).append( lineSeparator );
		trans.append( "\t\t\t\t" ).append( "<method-name>" ).append( "*" ).append( "</method-name>" ).append( lineSeparator );
		trans.append( "\t\t\t" ).append( "</method>" ).append( lineSeparator );
		trans.append( "\t\t\t" ).append( "<trans-attribute>" ).append( "Required" ).append( "</trans-attribute>" ).append( lineSeparator );
		trans.append( "\t\t" ).append( "</container-transaction>" ).append( lineSeparator );
		return trans;
	}
	/**
	 * Dispatches on the element's runtime type. The instanceof checks run in a fixed order, so an
	 * element matching several types takes the first branch that matches. Classes whose names end
	 * in Report or WebServiceClient fall through silently with no reference added.
	 */
	protected void addEJBReference( EnterpriseBean sessionBean,
			ServiceElement elm) throws CGException
	{
		if( elm instanceof PersistenceManager)
		{
			addEJBReference( sessionBean, (PersistenceManager)elm );
		}
		else if( elm instanceof ExternalMessage )
		{
			addEJBReference( sessionBean, (ExternalMessage)elm );
		}		
		else if( elm instanceof InternalMessage )
		{
			addEJBReference( sessionBean, (InternalMessage)elm );
		}		
		else if( elm instanceof MessageMapping )
		{
			addEJBReference( sessionBean, (MessageMapping)elm );
		}
		else if( !elm.getClass().getName().endsWith("Report") && !elm.getClass().getName().endsWith("WebServiceClient") )
		{
			// Any other service element type is rejected, which stops generation for this bean.
			throw new CGException( "Unexpected service element " + elm );
		}		
	}
	/**
	 * Convenience overload that passes localonly as false.
	 */
	protected void addEJBReference( EnterpriseBean sessionBean, PersistenceManager pm ) 
	{
		addEJBReference( sessionBean, pm, false );
	}
	/**
	 * Whatever the flag's value, the reference is built by the same private helper from the
	 * persistence manager's EJB name.
	 */
	protected void addEJBReference( EnterpriseBean sessionBean, PersistenceManager pm, boolean localonly ) 
	{
		String persistenceManagerEJBName = PersistenceManagerBeanCG.getEJBName( pm );
		addPeristenceManagerEJBReference(sessionBean,
				persistenceManagerEJBName);
	}
	/**
	 * Converts the persistence manager's home and remote interface names with the EJBJarXMLFile
	 * helpers and normalizes the bean name; the normalized name serves both as the reference name
	 * and as the link target.
	 */
	private void addPeristenceManagerEJBReference(
			EnterpriseBean sessionBean, String persistenceManagerEJBName) 
	{
		String persistenceManagerLocalHome = EJBJarXMLFile.getLocalHome( "com.ixnodor.transform.runtime.bean.PersistenceManagerHome" );
		String persistenceManagerLocal = EJBJarXMLFile.getLocal( "com.ixnodor.transform.runtime.bean.PersistenceManagerRemote" );
		String pmEJBName = EJBJarXMLFile.getLocalEJBName(persistenceManagerEJBName);
		sessionBean.addLocalRef( false, pmEJBName, persistenceManagerLocalHome, persistenceManagerLocal, pmEJBName );
	}
	/**
	 * Follows the same pattern as the other local references, using the normalized object mapping
	 * format's home and remote interfaces and the name produced by its generator.
	 */
	protected void addEJBReference( EnterpriseBean sessionBean, NormalizedObjectMappingFormat normalizedObjectMappingFormat ) 
	{
		String normalizedObjectMappingFormatEJBName = NormalizedObjectMappingFormatBeanCG.getEJBName( normalizedObjectMappingFormat );
		String normalizedObjectMappingFormatLocalHome = EJBJarXMLFile.getLocalHome( "com.ixnodor.transform.runtime.bean.NormalizedObjectMappingFormatHome" );
		String normalizedObjectMappingFormatLocal = EJBJarXMLFile.getLocal( "com.ixnodor.transform.runtime.bean.NormalizedObjectMappingFormatRemote" );
		String normalizedObjectMappingFormatName = EJBJarXMLFile.getLocalEJBName( normalizedObjectMappingFormatEJBName );
		sessionBean.addLocalRef( normalizedObjectMappingFormatName, normalizedObjectMappingFormatLocalHome, normalizedObjectMappingFormatLocal, normalizedObjectMappingFormatName );
	}
	/**
	 * Resolves the mapping's EJB name through MessageMappingBeanCG and then shares the helper used
	 * by the type-driven overload.
	 */
	protected void addEJBReference( EnterpriseBean sessionBean, MessageMapping messageMapping ) 
	{
		String messageMappingEJBName = MessageMappingBeanCG.getEJBName( messageMapping );
		addMessageMappingEJBReference(sessionBean, messageMappingEJBName);
	}
	/**
	 * Type-driven variant for callers that hold only a name and a ServiceElementType. For
	 * PERSISTENCE_MANAGER the name is first mapped through getPersistenceManagerEJBName; a type
	 * that matches no branch adds no reference.
	 */
	protected void addEJBReference( EnterpriseBean sessionBean, String messageMappingEJBName, ServiceElementType type ) 
	{
		if( type == ServiceElementType.EXTERNAL_MESSAGE)
		{
			addExternalMessageEJBReference(sessionBean, messageMappingEJBName);
		}
		else if( type == ServiceElementType.BATCH_MESSAGE)
		{
			addBatchMessageEJBReference(sessionBean, messageMappingEJBName);
		}
		else if( type == ServiceElementType.INTERNAL_MESSAGE)
		{
			addInternalMessageEJBReference(sessionBean, messageMappingEJBName);
		}
		else if( type == ServiceElementType.MAPPING)
		{
			addMessageMappingEJBReference(sessionBean, messageMappingEJBName);
		}
		else if( type == ServiceElementType.PERSISTENCE_MANAGER)
		{
			String persistenceManagerEJBName = PersistenceManagerBeanCG.getPersistenceManagerEJBName( messageMappingEJBName );
			addPeristenceManagerEJBReference(sessionBean, persistenceManagerEJBName);
		}
	}	
	/**
	 * Shared by the MessageMapping overload and the MAPPING case, so both produce identical local
	 * references.
	 */
	private void addMessageMappingEJBReference(
			EnterpriseBean sessionBean, String messageMappingEJBName) 
	{
		String messageMappingLocalHome = EJBJarXMLFile.getLocalHome( "com.ixnodor.transform.runtime.bean.MessageMappingHome" );
		String messageMappingLocal = EJBJarXMLFile.getLocal( "com.ixnodor.transform.runtime.bean.MessageMappingRemote" );		
		String mappingName = EJBJarXMLFile.getLocalEJBName( messageMappingEJBName );
		sessionBean.addLocalRef( mappingName, messageMappingLocalHome, messageMappingLocal, mappingName );
	}
	/**
	 * A batched external message refers to the batch bean variant; any other external message
	 * refers to the plain external message variant.
	 */
	protected void addEJBReference( EnterpriseBean sessionBean, ExternalMessage eif ) 
	{
		String externalFormatEJBName = ExternalMessageBeanCG.getEJBName( eif );
		if( eif.isBatchedMessage() )
		{
			addBatchMessageEJBReference(sessionBean, externalFormatEJBName);
		}
		else
		{
			addExternalMessageEJBReference(sessionBean, externalFormatEJBName);
		}
	}
	/**
	 * Differs from addBatchMessageEJBReference only in which BeanClassInfo constant supplies the
	 * home and remote interface names.
	 */
	private void addExternalMessageEJBReference(
			EnterpriseBean sessionBean, String externalFormatEJBName) 
	{
		String externalFormatLocalHome = EJBJarXMLFile.getLocalHome(ExternalMessageBeanCG.EXTERNAL_MESSAGE_BEAN_CLASS_INFO.homeClass );
		String externalFormatLocal = EJBJarXMLFile.getLocal(ExternalMessageBeanCG.EXTERNAL_MESSAGE_BEAN_CLASS_INFO.remoteClass );
		String externalFormatName = EJBJarXMLFile.getLocalEJBName( externalFormatEJBName );
		sessionBean.addLocalRef( externalFormatName, externalFormatLocalHome, externalFormatLocal, externalFormatName );
	}
	/**
	 * Uses BATCH_MESSAGE_BEAN_CLASS_INFO, so the reference points at the batch bean's interfaces
	 * while still using the same name normalization.
	 */
	private void addBatchMessageEJBReference(
			EnterpriseBean sessionBean, String externalFormatEJBName) 
	{
		String externalFormatLocalHome = EJBJarXMLFile.getLocalHome(ExternalMessageBeanCG.BATCH_MESSAGE_BEAN_CLASS_INFO.homeClass );
		String externalFormatLocal = EJBJarXMLFile.getLocal(ExternalMessageBeanCG.BATCH_MESSAGE_BEAN_CLASS_INFO.remoteClass );
		String externalFormatName = EJBJarXMLFile.getLocalEJBName( externalFormatEJBName );
		sessionBean.addLocalRef( externalFormatName, externalFormatLocalHome, externalFormatLocal, externalFormatName );
	}
	/**
	 * Builds an output format reference from the name given by OutputFormatBeanCG and the fixed
	 * OutputFormat home and remote interfaces.
	 */
	protected void addEJBReference( EnterpriseBean sessionBean, OutputFormat of ) 
	{
		String outputFormatEJBName = OutputFormatBeanCG.getEJBName( of );
		String outputFormatLocalHome = EJBJarXMLFile.getLocalHome( "com.ixnodor.transform.runtime.bean.OutputFormatHome" );
		String outputFormatLocal = EJBJarXMLFile.getLocal( "com.ixnodor.transform.runtime.bean.OutputFormatRemote" );
		String outputFormatName = EJBJarXMLFile.getLocalEJBName( outputFormatEJBName );
		sessionBean.addLocalRef( outputFormatName, outputFormatLocalHome, outputFormatLocal, outputFormatName );
	}
	
	protected void addEJBReference( EnterpriseBean sessionBean, String btEJBName ) 
	{
		// the built-in "rmi" and "queue" protocols are deployed under a "protocol" suffix
		if( btEJBName.equals( "rmi" ) || btEJBName.equals( "queue" ) ){
			// For example "rmi" becomes "rmiprotocol" and "queue" becomes "queueprotocol"; any
			// other name is kept unchanged before getLocalEJBName normalizes it.
			btEJBName = btEJBName + "protocol";
		}
		String btLocalHome = EJBJarXMLFile.getLocalHome( "com.ixnodor.transform.runtime.bean.OutputProtocolHome" );
		String btLocal = EJBJarXMLFile.getLocal( "com.ixnodor.transform.runtime.bean.OutputProtocolRemote" );
		String btName = EJBJarXMLFile.getLocalEJBName( btEJBName );
		sessionBean.addLocalRef( btName, btLocalHome, btLocal, btName );
	}
	/**
	 * Unlike the other overloads, the internal message's raw element name is used, with no
	 * generator-specific getEJBName step before normalization.
	 */
	protected void addEJBReference( EnterpriseBean sessionBean, InternalMessage internalMessage ) 
	{
		String btName = internalMessage.getName();
		addInternalMessageEJBReference(sessionBean, btName);
	}
	private void addInternalMessageEJBReference(
			EnterpriseBean sessionBean, String btName) 
	{
		String btLocalHome = EJBJarXMLFile.getLocalHome( "com.ixnodor.transform.runtime.bean.InternalMessageHome" );
		String btLocal = EJBJarXMLFile.getLocal( "com.ixnodor.transform.runtime.bean.InternalMessageRemote" );
		String btEJBName = EJBJarXMLFile.getLocalEJBName( btName );
		sessionBean.addLocalRef( btEJBName, btLocalHome, btLocal, btEJBName );
	}
	/**
	 * Reads the same Data Source list as computeResourceReferences, so the descriptor entries
	 * match the computed resource references name for name.
	 */
	protected void addDataSourceReferences(EnterpriseBean session, IDesignElement elm) 
	{
		String[] dsNames = getDataSourceNames( elm );
		for( int i = 0; i < dsNames.length; i++ )
		{
			String dsName = dsNames[ i ];
			session.addDataSourceRef( dsName );
		}
	}
	/**
	 * Returns the data-source name unchanged as the reference name.
	 */
	protected static String getDataSourceReferenceName( String dsName )
	{
		return dsName;
	}
	/**
	 * Example: a device named Orders gives jms/Orders.
	 */
	protected static String getQueueReferenceName( String deviceName )
	{
		return "jms/" + deviceName;
	}
	/**
	 * Example: a device named Orders gives jms/OrdersConnectionFactory, paired with the queue name
	 * from getQueueReferenceName.
	 */
	protected static String getQueueConnectionFactoryReferenceName( String deviceName )
	{
		return "jms/" + deviceName + "ConnectionFactory";
	}
	protected void addQueueReference(EnterpriseBean session,
			String jmsQueueName, String jmsQueueConnectionFactoryName, IDesignElement elm ) 
	{
		// The connection factory reference is added before the queue reference itself.
		session.addQueueConnectionFactoryRef( jmsQueueConnectionFactoryName );
		session.addQueueRef( jmsQueueName );
	}
	protected void addTopicReference(EnterpriseBean session,
			String topicName, String topicConnectionFactoryName, IDesignElement elm ) 
	{
		// The same order applies for topics: the factory reference first, then the topic.
		session.addTopicConnectionFactoryRef( topicConnectionFactoryName );
		session.addTopicRef( topicName );
	}
	/**
	 * Static name-based counterpart to the instance getEJBName: it turns a mapping name into an
	 * identifier with StringUtils.toIdentifier.
	 */
	public static String getEJBName(String mappingName) 
	{
		return StringUtils.toIdentifier(mappingName);
	}
	/**
	 * Packaging counterpart to the type-driven addEJBReference. External and batch messages share
	 * one packaging routine, and a type that matches no branch packages nothing.
	 */
	protected void addEJBReferenceClasses( String ruleName, ServiceElementType type, DesignSpace ds )
	{
		if( type == ServiceElementType.EXTERNAL_MESSAGE)
		{
			ExternalMessageBeanCG.packageExternalMessageClasses( ruleName, ds );
		}
		else if( type == ServiceElementType.BATCH_MESSAGE)
		{
			ExternalMessageBeanCG.packageExternalMessageClasses( ruleName, ds );
		}
		else if( type == ServiceElementType.INTERNAL_MESSAGE)
		{
			InternalMessageBeanCG.packageInternalMessageBeanClasses( ruleName, ds );
		}
		else if( type == ServiceElementType.MAPPING)
		{
			MessageMappingBeanCG.packageMessageMappingBeanClasses( ruleName, ds );
		}
		else if( type == ServiceElementType.PERSISTENCE_MANAGER)
		{
			PersistenceManagerBeanCG.packagePersistenceClasses( ruleName, ds );
		}
	}
	/**
	 * Element-driven packaging. The instanceof checks run in the same order as in the reference
	 * dispatcher. Report, WebServiceClient and MessageFlow classes, matched by name suffix, are
	 * accepted but package nothing, while any other element throws CGException.
	 */
	protected void addEJBReferenceClasses( String ruleName, ServiceElement elm, DesignSpace ds ) throws CGException
	{
		ds.getProperty( "redistdir" );
		if( elm instanceof PersistenceManager)
		{
			PersistenceManagerBeanCG.packagePersistenceClasses( ruleName, ds );
		}
		else if( elm instanceof ExternalMessage )
		{
			ExternalMessageBeanCG.packageExternalMessageClasses( ruleName, ds );
		}		
		else if( elm instanceof InternalMessage )
		{
			InternalMessageBeanCG.packageInternalMessageBeanClasses( ruleName, ds );
		}		
		else if( elm instanceof MessageMapping )
		{
			MessageMappingBeanCG.packageMessageMappingBeanClasses( ruleName, ds );
		}
		else if( elm.getClass().getName().endsWith("Report")){}
		else if( elm.getClass().getName().endsWith("WebServiceClient")){}
		else if( elm.getClass().getName().endsWith("MessageFlow")){}
		else
		{
			throw new CGException( "Unexpected service element " + elm );
		}		
	}
}
