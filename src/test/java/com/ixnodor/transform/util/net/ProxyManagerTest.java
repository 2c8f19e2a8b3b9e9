/*
 * Round-trips proxy settings through a user configuration file and checks how ProxyManager turns
 * them into proxy system properties. Because initProxy changes properties for the whole JVM, the
 * @After step applies empty settings so that later tests start with no proxy.
 */
package com.ixnodor.transform.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixnodor.transform.util.ConfigurationUtil;
import com.ixnodor.transform.util.IConfiguration;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProxyManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void noProxy() {
        ProxyManager.initProxy(new ProxySettings());
    }

    /**
     * Settings saved to the user config come back through loadProxySettings, a configured proxy
     * is applied to the http and https properties, and going back to no proxy clears them. A
     * proxy password is kept only where the user asked to save it.
     */
    @Test
    public void savedConfiguredProxyIsAppliedAndCleared() throws Exception {
        // loadProxySettings below takes no config argument, yet the assertions expect it to return
        // what save writes through this one.
        IConfiguration config = ConfigurationUtil.createUserConfig("Company", "designer",
                new File(tmp.getRoot(), "designer.cfg").getPath());
        ProxySettings settings = new ProxySettings();
        settings.setUseProxySettings(true);
        settings.setHost("proxy.example.test");
        settings.setPort("3128");
        // The assertion below expects semicolons and newlines as separators, surrounding spaces
        // dropped, and the entries joined with "|" in the nonProxyHosts property.
        settings.setIgnoreProxyList("localhost; *.example.test\nintranet");
        // This password has no save flag and is expected to come back empty after loading, while
        // the one with the flag set survives.
        settings.getAuthenticationSetting("pac1.example.test", 8080).setPassword("kept");
        ProxySettings.AuthenticationSetting saved = settings.getAuthenticationSetting("pac2.example.test", 8080);
        saved.setPassword("secret");
        saved.setSavePassword(true);
        settings.save(config);

        ProxySettings loaded = ProxySettings.loadProxySettings();
        ProxyManager.initProxy(loaded);
        // The one host set is expected on the https property as well as on http.
        assertEquals("proxy.example.test", System.getProperty("https.proxyHost"));
        assertEquals("3128", System.getProperty("http.proxyPort"));
        assertEquals("localhost|*.example.test|intranet", System.getProperty("http.nonProxyHosts"));
        assertEquals("", loaded.getAuthenticationSetting("pac1.example.test", 8080).getPassword());
        assertEquals("secret", loaded.getAuthenticationSetting("pac2.example.test", 8080).getPassword());

        // Empty settings mean no proxy, so the host property must be cleared rather than left over
        // from the previous call.
        ProxyManager.initProxy(new ProxySettings());
        assertNull(System.getProperty("http.proxyHost"));
    }
}
