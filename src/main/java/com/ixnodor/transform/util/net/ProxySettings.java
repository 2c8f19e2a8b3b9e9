/*
 * Holds the proxy choices as plain fields and reads and writes them as keys of one configuration
 * section. It also keeps a list of AuthenticationSetting entries, one per proxy host and port that
 * has asked for credentials. ProxyManager reads the fields in initProxy, and its authenticator
 * adds entries through getAuthenticationSetting; load and save turn the list into numbered keys.
 * clone gives an independent copy, so changes to a clone, its list included, do not reach the
 * original.
 */
package com.ixnodor.transform.util.net;

import com.ixnodor.transform.util.Configuration;
import com.ixnodor.transform.util.ConfigurationManager;
import com.ixnodor.transform.util.ConfigurationUtil;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.ISection;

import java.util.ArrayList;
import java.util.List;

/**
 * How the program reaches the network: directly, through the proxies that the system names
 * (auto-detect), or through one configured proxy. Kept in the "Proxy" section of the user
 * configuration, together with the credentials given for proxies met during auto-detection.
 */
public class ProxySettings implements Configuration, Cloneable {

    /**
     * The name under which these settings are registered with ConfigurationManager, and the value
     * of getName and toString.
     */
    public static final String NAME = "Proxy Settings";

    /**
     * The section of the configuration that load reads and save rewrites.
     */
    static final String SECTION = "Proxy";

    /**
     * When set, ProxyManager ignores the host, port and ignore list and uses the environment's
     * proxies.
     */
    private boolean autoDetectProxySettings;

    /**
     * ProxyManager only logs pacURL when this is set.
     */
    private boolean usePAC;

    private String pacURL = "";

    private boolean useProxySettings;

    private String host = "";

    /**
     * Kept as text; empty means no port was given, and ProxyManager then sets no port property.
     */
    private String port = "";

    private String proxyUser = "";

    private String proxyPassword = "";

    /**
     * Hosts separated by commas, semicolons or white space; ProxyManager rewrites the list into
     * the '|' form of http.nonProxyHosts.
     */
    private String ignoreProxyList = "";

    /**
     * Null until set or loaded; save writes its key only when it is not null.
     */
    private String testSite;

    /**
     * One entry per proxy host and port, as a raw List of AuthenticationSetting, guarded by this
     * object's lock in getAuthenticationSetting and clearPACProxies.
     */
    private List authenticationSettings = new ArrayList();

    /**
     * Credentials for one proxy, known by its host and port.
     */
    public static class AuthenticationSetting implements Cloneable {

        private String host;

        /**
         * The port of the proxy; -1 when a stored entry had no port key.
         */
        private int requestingPort;

        private String userName = "";

        private String password = "";

        /**
         * Decides whether save writes the password; when false, the password lives only in memory
         * and loads back as empty.
         */
        private boolean savePassword;

        public AuthenticationSetting(String host, int requestingPort) {
            this.host = host;
            this.requestingPort = requestingPort;
        }

        public String getHost() {
            return host;
        }

        public int getRequestingPort() {
            return requestingPort;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public boolean isSavePassword() {
            return savePassword;
        }

        public void setSavePassword(boolean savePassword) {
            this.savePassword = savePassword;
        }

        /**
         * A shallow copy is enough, as every field is a primitive or a String.
         */
        protected Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                throw new InternalError();
            }
        }
    }

    /**
     * The settings registered with the ConfigurationManager, or new ones, loaded from the user
     * configuration where there is one.
     */
    public static ProxySettings loadProxySettings() {
        Configuration registered = ConfigurationManager.getInstance().getConfig(NAME);
        // A registered instance is reused and reloaded in place, so anything holding it sees the
        // loaded values; without a user configuration it keeps its current values.
        ProxySettings settings = registered instanceof ProxySettings ? (ProxySettings) registered : new ProxySettings();
        IConfiguration userConfig = ConfigurationUtil.getUserConfig();
        if (userConfig != null) {
            settings.load(userConfig);
        }
        return settings;
    }

    public String getName() {
        return NAME;
    }

    public String toString() {
        return getName();
    }

    public void load(IConfiguration iconfig) {
        ISection sec = iconfig.getSection(SECTION);
        // Every missing key falls back to a default, so loading an empty section gives both modes
        // off and empty strings.
        autoDetectProxySettings = sec.getKeyBoolValue("auto-detect", false);
        usePAC = sec.getKeyBoolValue("use-pac", false);
        pacURL = sec.getKeyValue("pac-url", "");
        useProxySettings = sec.getKeyBoolValue("use-proxy", false);
        host = sec.getKeyValue("host", "");
        port = sec.getKeyValue("port", "");
        proxyUser = sec.getKeyValue("user", "");
        proxyPassword = sec.getKeyValue("password", "");
        ignoreProxyList = sec.getKeyValue("ignore-list", "");
        testSite = sec.getKeyValue("test-site", null);
        // Entries are replaced, not merged, so an entry added at run time and never saved is lost
        // here.
        authenticationSettings.clear();
        int count = sec.getKeyIntValue("auth-count", 0);
        for (int i = 0; i < count; i++) {
            // Entry i is stored under keys such as "auth.0.host", "auth.0.port" and "auth.0.user".
            // auth-count tells how many indexes to read, and an index without keys loads as an
            // entry with an empty host and port -1.
            String prefix = "auth." + i + ".";
            AuthenticationSetting setting = new AuthenticationSetting(sec.getKeyValue(prefix + "host", ""),
                    sec.getKeyIntValue(prefix + "port", -1));
            setting.setUserName(sec.getKeyValue(prefix + "user", ""));
            setting.setPassword(sec.getKeyValue(prefix + "password", ""));
            setting.setSavePassword(sec.getKeyBoolValue(prefix + "save-password", false));
            authenticationSettings.add(setting);
        }
    }

    /**
     * A proxy's password is stored only where its entry says to save it.
     */
    public void save(IConfiguration iconfig) {
        ISection sec = iconfig.getSection(SECTION);
        // Removing all keys first drops entries left by an earlier save, for example the auth.2
        // keys after the list shrank from three entries to two.
        sec.removeAllKeys();
        sec.addKeyBoolValue("auto-detect", autoDetectProxySettings);
        sec.addKeyBoolValue("use-pac", usePAC);
        sec.addKeyValue("pac-url", pacURL);
        sec.addKeyBoolValue("use-proxy", useProxySettings);
        sec.addKeyValue("host", host);
        sec.addKeyValue("port", port);
        sec.addKeyValue("user", proxyUser);
        sec.addKeyValue("password", proxyPassword);
        sec.addKeyValue("ignore-list", ignoreProxyList);
        // Left out when null, so a later load reads null again.
        if (testSite != null) {
            sec.addKeyValue("test-site", testSite);
        }
        sec.addKeyIntValue("auth-count", authenticationSettings.size());
        for (int i = 0; i < authenticationSettings.size(); i++) {
            AuthenticationSetting setting = (AuthenticationSetting) authenticationSettings.get(i);
            String prefix = "auth." + i + ".";
            sec.addKeyValue(prefix + "host", setting.getHost());
            sec.addKeyIntValue(prefix + "port", setting.getRequestingPort());
            sec.addKeyValue(prefix + "user", setting.getUserName());
            sec.addKeyBoolValue(prefix + "save-password", setting.isSavePassword());
            // Without this key, load reads an empty password for the entry while keeping its user
            // name.
            if (setting.isSavePassword()) {
                sec.addKeyValue(prefix + "password", setting.getPassword());
            }
        }
    }

    /**
     * The credentials entry of the proxy, created empty when there is none yet.
     */
    public synchronized AuthenticationSetting getAuthenticationSetting(String proxyHost, int proxyPort) {
        // The host is matched without regard to case and the port exactly, so "Proxy.lan" port
        // 8080 finds an entry for "proxy.lan" 8080 but not one for 3128. A new entry is appended
        // and will be written by the next save.
        for (int i = 0; i < authenticationSettings.size(); i++) {
            AuthenticationSetting setting = (AuthenticationSetting) authenticationSettings.get(i);
            if (setting.getHost().equalsIgnoreCase(proxyHost) && setting.getRequestingPort() == proxyPort) {
                return setting;
            }
        }
        AuthenticationSetting setting = new AuthenticationSetting(proxyHost, proxyPort);
        authenticationSettings.add(setting);
        return setting;
    }

    public List getAuthenticationSettings() {
        // Returns the live list, not a copy, so changes to it change these settings; it is not
        // guarded by the lock of getAuthenticationSetting.
        return authenticationSettings;
    }

    /**
     * Forgets the credentials given for the proxies met during auto-detection.
     */
    public synchronized void clearPACProxies() {
        // Drops every entry, user names and kept passwords included, until the next load.
        authenticationSettings.clear();
    }

    public Object clone() {
        try {
            ProxySettings cloned = (ProxySettings) super.clone();
            // super.clone shares the list, so a new list of cloned entries is built; editing a
            // credential in the clone leaves the original's untouched.
            cloned.authenticationSettings = new ArrayList();
            for (int i = 0; i < authenticationSettings.size(); i++) {
                cloned.authenticationSettings.add(((AuthenticationSetting) authenticationSettings.get(i)).clone());
            }
            return cloned;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    public boolean isAutoDetectProxySettings() {
        return autoDetectProxySettings;
    }

    public void setAutoDetectProxySettings(boolean autoDetectProxySettings) {
        this.autoDetectProxySettings = autoDetectProxySettings;
    }

    public boolean isUsePAC() {
        return usePAC;
    }

    public void setUsePAC(boolean usePAC) {
        this.usePAC = usePAC;
    }

    public String getPacURL() {
        return pacURL;
    }

    public void setPacURL(String pacURL) {
        this.pacURL = pacURL;
    }

    /**
     * Besides choosing the configured proxy, this makes ProxyAuthenticator answer every proxy with
     * the configured user, even while auto-detect is on.
     */
    public boolean isUseProxySettings() {
        return useProxySettings;
    }

    public void setUseProxySettings(boolean useProxySettings) {
        this.useProxySettings = useProxySettings;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Text, not a number: initProxy trims it and passes it on as it is.
     */
    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public void setProxyUser(String proxyUser) {
        this.proxyUser = proxyUser;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    /**
     * Returned raw; its separators are normalized only in ProxyManager.toNonProxyHosts.
     */
    public String getIgnoreProxyList() {
        return ignoreProxyList;
    }

    public void setIgnoreProxyList(String ignoreProxyList) {
        this.ignoreProxyList = ignoreProxyList;
    }

    public String getTestSite() {
        return testSite;
    }

    public void setTestSite(String testSite) {
        this.testSite = testSite;
    }
}
