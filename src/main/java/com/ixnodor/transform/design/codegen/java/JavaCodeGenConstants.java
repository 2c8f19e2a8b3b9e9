/*
 * Keys of design space properties that switch Java code generation features. The helper treats the
 * bean, local, remote, JNDI link and TPlus flags as enabled when the property is present, whatever
 * its value.
 */
package com.ixnodor.transform.design.codegen.java;

public interface JavaCodeGenConstants {
	
    /**
     * Also serves as the prefix of per-platform keys: a platform named "web" gives "BEAN.WEB".
     */
    public static final String GENERATE_BEAN = "BEAN";
    public static final String GENERATE_WLEVS = "WLEVS";
    public static final String GENERATE_OSGI = "OSGI";

    public static final String GENERATE_WAR = "WAR";
    public static final String SERVICE_BUS = "ServiceBus";
    
    public static final String GENERATE_TPLUS = "TPLUS";
    public static final String GENERATE_LOCAL = "BEAN.LOCAL";
    public static final String GENERATE_JNDI_LINKS = "BEAN.JNDI_LINKS";
    public static final String GENERATE_REMOTE = "BEAN.REMOTE";
    public static final String EJB_PREFIX = "EJB.PREFIX";
    
    
	public static final String INTERNAL_MESSAGE = "BUSINESSTRANSACTION";
    public static final String RULENAME = "RULENAME";
    
}
