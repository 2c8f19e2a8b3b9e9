/*
 * initProxy is the single entry point. It first wipes every proxy property and selector it may
 * have set before, then installs one of three modes from ProxySettings: environment proxies
 * through EnvironmentProxySelector, one configured proxy through system properties, or none.
 * Finally it installs ProxyAuthenticator. All of this is JVM-wide state, so the last call decides
 * for every connection in the process.
 */
package com.ixnodor.transform.util.net;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Applies ProxySettings to the connections that the program opens through java.net. A configured
 * proxy is set through the standard http and https proxy properties. Auto-detection uses the
 * proxies that the environment of the program names (http_proxy, https_proxy and no_proxy); a PAC
 * script is not run, as the platform holds no script engine for it. Proxies that ask for a user
 * are answered with the configured user, or with the credentials stored for that proxy.
 */
public class ProxyManager {

    static Log log = LogFactory.getLog("com.ixnodor.transform.util");

    /**
     * Whatever default selector is in force when this class is first initialized; initProxy
     * restores it before each change, and EnvironmentProxySelector falls back to it.
     */
    private static final ProxySelector SYSTEM_DEFAULT = ProxySelector.getDefault();

    private static final String[] PROXY_PROPERTIES = { "http.proxyHost", "http.proxyPort", "https.proxyHost",
            "https.proxyPort", "http.nonProxyHosts" };

    /**
     * Synchronized so that two calls cannot interleave their clearing and setting of the shared
     * properties; a null settings object leaves the current state unchanged.
     */
    public static synchronized void initProxy(ProxySettings settings) {
        if (settings == null) {
            return;
        }
        // Clearing first means that switching, say, from a configured proxy to auto-detect or to
        // no proxy leaves no old host, port or exception list behind.
        for (int i = 0; i < PROXY_PROPERTIES.length; i++) {
            System.clearProperty(PROXY_PROPERTIES[i]);
        }
        ProxySelector.setDefault(SYSTEM_DEFAULT);
        String host = trim(settings.getHost());
        // Auto-detect wins over a configured proxy: when both flags are set, the host and port are
        // ignored.
        if (settings.isAutoDetectProxySettings()) {
            if (settings.isUsePAC()) {
                log.info("PAC scripts are not run; the proxies of the environment are used instead of " + settings.getPacURL());
            }
            ProxySelector.setDefault(new EnvironmentProxySelector());
        } else if (settings.isUseProxySettings() && host.length() > 0) {
            // With use-proxy on but an empty host, nothing is set, so connections go direct unless
            // the restored default selector says otherwise.
            String port = trim(settings.getPort());
            System.setProperty("http.proxyHost", host);
            System.setProperty("https.proxyHost", host);
            // Without a port the platform uses its default for each scheme: 80 for http and 443
            // for https.
            if (port.length() > 0) {
                System.setProperty("http.proxyPort", port);
                System.setProperty("https.proxyPort", port);
            }
            String nonProxyHosts = toNonProxyHosts(settings.getIgnoreProxyList());
            if (nonProxyHosts.length() > 0) {
                System.setProperty("http.nonProxyHosts", nonProxyHosts);
            }
        }
        // Installed in every mode, even without a proxy, replacing any earlier authenticator, so
        // it always holds the settings of the latest call.
        Authenticator.setDefault(new ProxyAuthenticator(settings));
    }

    /**
     * The ignore list, separated by commas, semicolons or white space, in the '|' separated form of
     * http.nonProxyHosts.
     */
    static String toNonProxyHosts(String ignoreList) {
        StringBuilder buf = new StringBuilder();
        String[] hosts = trim(ignoreList).split("[,;\\s]+");
        for (int i = 0; i < hosts.length; i++) {
            if (hosts[i].length() > 0) {
                if (buf.length() > 0) {
                    buf.append('|');
                }
                buf.append(hosts[i]);
            }
        }
        return buf.toString();
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    /**
     * Answers proxies that ask for a user name and password.
     */
    static class ProxyAuthenticator extends Authenticator {

        private final ProxySettings settings;

        ProxyAuthenticator(ProxySettings settings) {
            this.settings = settings;
        }

        protected PasswordAuthentication getPasswordAuthentication() {
            // Servers that ask for credentials get none from here; only proxy challenges are
            // answered.
            if (getRequestorType() != RequestorType.PROXY) {
                return null;
            }
            // The configured user answers any proxy that asks whenever use-proxy is on,
            // auto-detect mode included. The check trims the name, but the name is passed on as
            // stored.
            if (settings.isUseProxySettings() && trim(settings.getProxyUser()).length() > 0) {
                return new PasswordAuthentication(settings.getProxyUser(), trim(settings.getProxyPassword()).toCharArray());
            }
            // Looking up the asking proxy creates an empty entry for it when there is none, so
            // each proxy that asks is recorded in the settings and can be given a user later. With
            // no user name yet, the challenge goes unanswered.
            ProxySettings.AuthenticationSetting setting = settings.getAuthenticationSetting(getRequestingHost(), getRequestingPort());
            if (trim(setting.getUserName()).length() > 0) {
                return new PasswordAuthentication(setting.getUserName(), trim(setting.getPassword()).toCharArray());
            }
            return null;
        }
    }

    /**
     * Picks the proxy that the environment names for the scheme of the address, unless no_proxy
     * lists its host.
     */
    static class EnvironmentProxySelector extends ProxySelector {

        public List select(URI uri) {
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ENGLISH);
            String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.ENGLISH);
            // A scheme-specific variable wins over all_proxy; each name is tried in lower case
            // first, then in upper case.
            String proxy = env(scheme + "_proxy");
            if (proxy == null) {
                proxy = env("all_proxy");
            }
            if (proxy == null || isExcluded(host)) {
                return SYSTEM_DEFAULT.select(uri);
            }
            try {
                URI proxyUri = URI.create(proxy.indexOf("://") == -1 ? "http://" + proxy : proxy);
                int port = proxyUri.getPort() == -1 ? 80 : proxyUri.getPort();
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(proxyUri.getHost(), port)));
            } catch (IllegalArgumentException e) {
                log.warn("Proxy of the environment is not a valid address: " + proxy);
                return SYSTEM_DEFAULT.select(uri);
            }
        }

        private static boolean isExcluded(String host) {
            String noProxy = env("no_proxy");
            if (noProxy == null) {
                return false;
            }
            String[] entries = noProxy.split("[,\\s]+");
            for (int i = 0; i < entries.length; i++) {
                String entry = entries[i].toLowerCase(Locale.ENGLISH);
                if (entry.equals("*") || (entry.length() > 0 && (host.equals(entry.startsWith(".") ? entry.substring(1) : entry)
                        || host.endsWith(entry.startsWith(".") ? entry : "." + entry)))) {
                    return true;
                }
            }
            return false;
        }

        private static String env(String name) {
            // Blank values count as unset, and values are returned trimmed.
            String value = System.getenv(name);
            if (value == null) {
                value = System.getenv(name.toUpperCase(Locale.ENGLISH));
            }
            return value == null || value.trim().length() == 0 ? null : value.trim();
        }

        public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            // Only logs the failure at DEBUG; the same proxy is still returned for later requests.
            log.debug("Connection to proxy " + sa + " failed for " + uri, ioe);
        }
    }
}
