/*
 * Holds one database connection's settings as string keys in a SequencedHashMap and derives from
 * them what a JDBC connection needs. Values come from the constructor, from read(), from the
 * setters, or from the connection XML loaded by getConnectionInfoFromPath. The URL, user name and
 * password getters fall back to encrypted variants and decrypt them, storing the plain result back
 * into the same map. getDriverProperties and the static getConnection turn the map into driver
 * properties and open a connection through DriverManager. The timeout getters parse integer
 * properties, falling back to defaults on missing, invalid or negative values.
 */
package com.ixnodor.transform.util.sql.connection;

import com.ixnodor.transform.io.SafeFile;
import com.ixnodor.transform.io.SecurityTool;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.sql.SchemaException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class ConnectionInfo implements Serializable
{
    public static final String NAME = "name";
    public static final String URL = "url";
    public static final String DRIVER = "connection-driver";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String DIALECT = "dialect";
    public static final String LOCATION = "location";
    public static final String SERVER_LOCATION = "server-location";
    public static final String CLASS = "class";
    /**
     * Prepended to a property name, as in encrypted-resource-password, to name a class path
     * resource that holds the encrypted value.
     */
    public static final String RESOURCE_ENCRYPTED_SUFFIX = "encrypted-resource-";
    /**
     * Prepended to a property name, as in encrypted-password, to hold the encrypted value inline.
     */
    public static final String ENCRYPTED_SUFFIX = "encrypted-";
    public static final String AUTO_COMMIT = "auto-commit";
    public static final String INACTIVITY_TIMEOUT = "inactivity-timeout";
    public static final String CONNECTION_CLOSE_TIMEOUT = "connection-close-timeout";
    public static final String CONNECTION_CLOSE_VALIDATION_INTERVAL = "connection-close-validation-interval";
    public static final String CONNECTION_CLOSE_INACTIVE_TIMEOUT = "connection-close-inactive-timeout";
    public static final String DB_TYPE = "dbType";
    public static final int CONNECTION_CLOSE_TIMEOUT_DEFAULT = 10000;
    public static final int CONNECTION_CLOSE_VALIDATION_INTERVAL_DEFAULT = 100;

    protected static Log log = LogFactory.getLog(ConnectionInfo.class);
    /**
     * Loader used to locate encrypted resources in getPropertyAllowEncrypted. It defaults to the
     * loader of this class and can be replaced through setClassLoader.
     */
    ClassLoader classLoader;

    public ConnectionInfo()
    {
          classLoader = getClass().getClassLoader();
    }

    /**
     * Instance field initializers run before any constructor body, so properties is already
     * non-null here even though it is declared further down. setName runs after setProperties, so
     * the name argument overrides any name key in the given properties.
     */
    public ConnectionInfo(String name, Properties properties)
    {
        classLoader = getClass().getClassLoader();
        setProperties(properties);
        setName(name);
    }

    public ClassLoader getClassLoader()
    {
        return classLoader;
    }

    public void setClassLoader(ClassLoader classLoader)
    {
        this.classLoader = classLoader;
    }

    /**
     * Loaded keys are merged into the existing ones, overwriting matches. Nothing is cleared
     * first.
     */
    public void read(String fileName)
        throws IOException
    {
        Properties props = new Properties();
        FileInputStream fis = new FileInputStream(fileName);
        props.load(fis);
        fis.close();
        setProperties(props);
    }

    /**
     * Lowercases the driver class name and returns the first entry of dialects found anywhere in
     * it. For example, org.hsqldb.jdbcDriver yields hsql. A name that matches several entries gets
     * the earliest one in array order. The result is null when there is no driver or no entry
     * matches.
     */
    public String guessDialect()
    {
        String driver = getDriver();
        String dialect = null;
        if (driver != null)
        {
            driver = driver.toLowerCase();
            for (int i=0; i<dialects.length; i++)
            {
                if (driver.indexOf(dialects[i]) != -1)
                {
                    return dialects[i];
                }
            }
        }
        return dialect;
    }

    /**
     * Merges rather than replaces, so keys absent from the argument keep their current values.
     */
    public void setProperties(Properties properties)
    {
        this.properties.putAll(properties);
    }

    public void setName(String name)
    {
        setProperty(NAME, name);
    }

    public void setURL(String url)
    {
        setProperty(URL, url);
    }

    public void setDriver(String driver)
    {
        setProperty(DRIVER, driver);
    }

    public void setUserName(String userName)
    {
        setProperty(USERNAME, userName);
    }

    public void setPassword(String password)
    {
        setProperty(PASSWORD, password);
    }

    public String getName()
    {
        return getProperty(NAME);
    }

    /**
     * The URL, user name and password go through the encrypted fallback, while the name and driver
     * are read only as plain values.
     */
    public String getURL()
    {
        return getPropertyAllowEncrypted(URL);
    }

    public String getDriver()
    {
        return getProperty(DRIVER);
    }

    public String getUserName()
    {
        return getPropertyAllowEncrypted(USERNAME);
    }

    public String getPassword()
    {
        return getPropertyAllowEncrypted(PASSWORD);
    }

    public String getDbType()
    {
        return getProperty(DB_TYPE);
    }

    public void setDbType(String dbType)
    {
        setProperty(DB_TYPE, dbType);
    }

    public boolean isAutoCommit()
    {
        String property = getProperty(AUTO_COMMIT);
        // Boolean.valueOf gives true only for the text true in any letter case. A missing or any
        // other value gives false.
        boolean autoCommit = Boolean.valueOf(property).booleanValue();
        return autoCommit;
    }

    public int getCloseTimeout() {
        // With nothing set this returns 10000. A negative or non-numeric value also falls back to
        // 10000, with a logged warning.
        return getPositiveIntProperty(CONNECTION_CLOSE_TIMEOUT, CONNECTION_CLOSE_TIMEOUT_DEFAULT);
    }

    public int getCloseRevalidateDelay() {
        return getPositiveIntProperty(CONNECTION_CLOSE_VALIDATION_INTERVAL, CONNECTION_CLOSE_VALIDATION_INTERVAL_DEFAULT);
    }

    /**
     * Negative value is ignored.
     * @return Maximum time allowed for inactive connection.
     */
    public int getCloseInactiveTimeout() {
        // The default here is the close timeout itself. For example, with connection-close-timeout
        // set to 5000 and this key unset, the result is 5000. With nothing set, it is 10000.
        return getPositiveIntProperty(CONNECTION_CLOSE_INACTIVE_TIMEOUT, getCloseTimeout());
    }

    /**
     * Returns the value of a property that may be stored encrypted.
     * If the plain property is not set, the value is decrypted from
     * encrypted-propertyName, or else from the class path resource named by
     * encrypted-resource-propertyName. A decrypted value is stored as the plain property.
     *
     * @param propertyName name of the plain property
     * @return the plain or decrypted value, or null if none is available
     */
    public String getPropertyAllowEncrypted(String propertyName) {
        String value = getProperty(propertyName);
        // The fallbacks run only when the plain value is missing. The inline encrypted- key is
        // checked first, and the resource key is consulted only when that inline key is absent.
        if (value==null)
        {
            //check for an encrypted value
            final String ENCRYPTED_PROPERTY_NAME = ENCRYPTED_SUFFIX + propertyName;
            String encryptedValue = getProperty(ENCRYPTED_PROPERTY_NAME);
            if (encryptedValue != null)
            {
                try
                {
                    value = SecurityTool.decrypt(encryptedValue);
                }
                catch (Exception e)
                {
                    // A failed decryption is logged and value stays null, so nothing is stored and
                    // the next call tries again.
                    log.error("Error decrypting "+ENCRYPTED_SUFFIX+propertyName+" attribute\n"+encryptedValue, e);
                }
            }
            else
            {
                final String RESOURCE_ENCRYPTED_PROPERTY_NAME = RESOURCE_ENCRYPTED_SUFFIX + propertyName;
                String resourceEncryptedValue = getProperty(RESOURCE_ENCRYPTED_PROPERTY_NAME);
                if (resourceEncryptedValue != null) {
                    try (InputStream is = classLoader.getResourceAsStream(resourceEncryptedValue))
                    {
                        if (is!=null)
                        {
                            String s = IOUtil.readStreamAsString(is);
                            // The resource text is trimmed before decrypting, so surrounding
                            // whitespace or a trailing newline in the file does not reach
                            // SecurityTool.decrypt.
                            s = s.trim();
                            value = SecurityTool.decrypt(s);
                        }
                        else {
                            log.error("Error locating resource " + resourceEncryptedValue + " for connection attribute\n" + RESOURCE_ENCRYPTED_PROPERTY_NAME);
                            // encrypted value is not set at this point
                        }
                    }
                    catch (Exception e)
                    {
                        log.error("Error decrypting "+ENCRYPTED_SUFFIX+propertyName+" attribute\n"+encryptedValue, e);
                    }
                }
            }
            // Once stored, the decrypted text is also returned by getProperty and copied by
            // getAllProperties, getDriverProperties and getVolanteProperties.
            if (value!=null) {
                //keep the decrypted value to avoid decrypting it again
                setProperty(propertyName, value);
            }
        }
        return value;
    }

    public void setProperty(String name, String value)
    {
        properties.put(name, value);
    }

    public void removeProperty(String name)
    {
        properties.remove(name);
    }

    public String getProperty(String name)
    {
        return (String)properties.get(name);
    }

    public String[] getProperties()
    {
        return (String[])properties.keySet().toArray(new String[properties.size()]);
    }

    /**
     * Returns a copy, so changes to the returned Properties do not reach this object.
     */
    public Properties getAllProperties()
    {
        Properties allProperties = new Properties();
        allProperties.putAll(properties);
        return allProperties;
    }

    /**
     * Starts from every stored key and removes the ones the framework uses itself. PASSWORD is
     * kept, and so are the encrypted keys and settings such as auto-commit, so those are passed on
     * to the driver too. The user name is looked up through getUserName, so an encrypted-only user
     * name is decrypted here and cached.
     */
    public Properties getDriverProperties()
    {
        Properties driverProperties = new Properties();
        driverProperties.putAll(properties);
        driverProperties.remove(NAME);
        driverProperties.remove(DRIVER);
        driverProperties.remove(URL);
        driverProperties.remove(DIALECT);
        driverProperties.remove(LOCATION);
        driverProperties.remove(CLASS);
        driverProperties.remove(USERNAME);
        driverProperties.remove(DB_TYPE);
        driverProperties.remove(CONNECTION_CLOSE_TIMEOUT);
        driverProperties.remove(CONNECTION_CLOSE_VALIDATION_INTERVAL);
        driverProperties.remove(CONNECTION_CLOSE_INACTIVE_TIMEOUT);

        //the user name is stored as 'username' but passed to the driver as 'user'
        if (getUserName()!=null) {
            driverProperties.put("user", getUserName());
        }
        return driverProperties;
    }

    /**
     * Keeps everything except the connection credentials and the three close-timeout settings.
     * Name, dialect, location, class, dbType and the encrypted keys remain in the result.
     */
    public Map getOtherProperties()
    {
        Map otherProperties = new SequencedHashMap();
        otherProperties.putAll(properties);
        otherProperties.remove(DRIVER);
        otherProperties.remove(URL);
        otherProperties.remove(USERNAME);
        otherProperties.remove(PASSWORD);

        otherProperties.remove(CONNECTION_CLOSE_TIMEOUT);
        otherProperties.remove(CONNECTION_CLOSE_VALIDATION_INTERVAL);
        otherProperties.remove(CONNECTION_CLOSE_INACTIVE_TIMEOUT);
        return otherProperties;
    }

    /**
     * First removes every key that getOtherProperties would return, then adds the new map.
     * Excluded keys survive untouched. For example, with url and dialect=oracle stored, passing
     * {location=x} leaves url and location=x, and dialect is gone.
     */
    public void setOtherProperties(Map otherProperties)
    {
        Map exitingOtherProps = getOtherProperties();
        Iterator it = exitingOtherProps.keySet().iterator();
        while (it.hasNext())
        {
            properties.remove(it.next());
        }
        properties.putAll(otherProperties);
    }

    public static Connection getConnection(ConnectionInfo connectionInfo) throws Exception {
                String driverClass = connectionInfo.getDriver();

                String connectionStr= connectionInfo.getURL();
                Properties props=connectionInfo.getDriverProperties();

                // The user and password are put again after getDriverProperties. This way a
                // password stored only as encrypted- or encrypted-resource- still reaches the
                // driver in decrypted form under the password key.
                String dbuserName = connectionInfo.getUserName();
                String dbpassword = connectionInfo.getPassword();
                if (dbuserName != null) {
                    props .put("user", dbuserName);
                }
                if (dbpassword != null) {
                    props .put("password", dbpassword);
                }
                // Class.forName uses the defining loader of this class, not the classLoader field.
                // It throws if the driver class cannot be found there.
                Class.forName(driverClass);
                Connection con=DriverManager.getConnection(connectionStr, props );

               return con;
    }

    Map properties = new SequencedHashMap();

    /**
     * Order matters to guessDialect, which returns the first entry contained in the driver name.
     */
    static String[] dialects =
    {
        "hsql",
        "oracle",
        "mysql",
        "sybase",
        "mssql",
        "db2",
        "interbase",
        "progress",
        "sapdb",
        "postgres",
        "saphana"
    };

    /**
     * Copies the supported attributes in a fixed order.
     * @return map of the supported attributes
     */
    public SequencedHashMap getVolanteProperties()
    {
        // Each of the 17 keys is put even when unset, with whatever get returns, and any other
        // stored key is left out. The two prefix constants are looked up as literal keys, so a
        // property such as encrypted-password is not copied.
        SequencedHashMap otherProperties = new SequencedHashMap();
        //specification of ordering
        otherProperties.put(NAME, properties.get(NAME));
        otherProperties.put(URL, properties.get(URL));
        otherProperties.put(DRIVER, properties.get(DRIVER));
        otherProperties.put(USERNAME, properties.get(USERNAME));
        otherProperties.put(PASSWORD, properties.get(PASSWORD));
        otherProperties.put(DIALECT, properties.get(DIALECT));
        otherProperties.put(LOCATION, properties.get(LOCATION));
        otherProperties.put(SERVER_LOCATION, properties.get(SERVER_LOCATION));
        otherProperties.put(CLASS, properties.get(CLASS));
        otherProperties.put(RESOURCE_ENCRYPTED_SUFFIX, properties.get(RESOURCE_ENCRYPTED_SUFFIX));
        otherProperties.put(ENCRYPTED_SUFFIX, properties.get(ENCRYPTED_SUFFIX));
        otherProperties.put(AUTO_COMMIT, properties.get(AUTO_COMMIT));
        otherProperties.put(INACTIVITY_TIMEOUT, properties.get(INACTIVITY_TIMEOUT));
        otherProperties.put(DB_TYPE, properties.get(DB_TYPE));
        otherProperties.put(CONNECTION_CLOSE_TIMEOUT, properties.get(CONNECTION_CLOSE_TIMEOUT));
        otherProperties.put(CONNECTION_CLOSE_VALIDATION_INTERVAL, properties.get(CONNECTION_CLOSE_VALIDATION_INTERVAL));
        otherProperties.put(CONNECTION_CLOSE_INACTIVE_TIMEOUT, properties.get(CONNECTION_CLOSE_INACTIVE_TIMEOUT));
        return otherProperties;
    }

    /**
     * Reads the connection from the file named by the db.xml system property (default db.xml),
     * using the data source named by db.datasource or else the default connection.
     *
     * @return ConnectionInfo
     * @throws SchemaException
     */
    public static ConnectionInfo getConnectionInfoFromPath() throws SchemaException {
        String xmlFile = System.getProperty("db.xml");
        if (xmlFile == null)
        {
            xmlFile = "db.xml";
        }
        // The path passes through StringUtils.replaceSystemPropertyInString before the existence
        // check, so the check applies to the expanded name.
        xmlFile = StringUtils.replaceSystemPropertyInString(xmlFile);
        SafeFile file = new SafeFile(xmlFile);
        if (!file.exists())
        {
            throw new IllegalArgumentException("File not found " + xmlFile);
        }
        String dataSource = System.getProperty("db.datasource");
        ConnectionXML connectionXML = new ConnectionXML();
        ConnectionInfoList connectionInfoList = connectionXML.read(xmlFile);
        ConnectionInfo info;
        // A blank or whitespace-only db.datasource is treated the same as an unset one.
        if (dataSource == null || dataSource.trim().length()==0)
        {
            info = connectionInfoList.getDefaultConnection();
        }
        else
        {
            info = connectionInfoList.getConnectionInfo(dataSource);
        }
        if (info == null)
        {
            // Both failure cases throw IllegalArgumentException rather than SchemaException. This
            // one covers an unknown data source name, or a list with no default.
            throw new IllegalArgumentException("Unable to get data source");
        }

        return info;
    }

    /**
     * Zero is accepted. For example, -5 logs a warning and returns the default, while 0 is
     * returned as is.
     */
    public int getPositiveIntProperty(String property, int defaultValue) {
        int value = getIntProperty(property, defaultValue);
        if (value < 0) {
            log.warn(property + " property should not be negative. Default value '" + defaultValue + "' will be used.");
            return defaultValue;
        }
        return value;
    }

    public int getIntProperty(String property, int defaultValue) {
        // A missing key returns the default silently. Text that Integer.parseInt rejects, such as
        // abc or " 5" with a space, logs a warning and returns the default.
        String timeoutValue = getProperty(property);
        try {
            return timeoutValue != null ? Integer.parseInt(timeoutValue) : defaultValue;
        } catch (NumberFormatException e) {
            log.warn(property + " property value is not valid. Default value '" + defaultValue + "' will be used.");
            return defaultValue;
        }
    }
}
