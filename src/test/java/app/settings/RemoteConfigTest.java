/*
 * Checks how VpnSettings builds the OpenVPN remote config from its method flags: which server and
 * port go on the remote line, which http-proxy line and header follow, and whether the protocol is
 * tcp or udp.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dev.jx.rrvipvpn.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private VpnSettings settings;

    /**
     * Every test starts from the same servers and ports, and the CertData text ends up in the CA
     * block at the end of the config.
     */
    @Before
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        settings = VpnSettings.defaultInstance;
        settings.setRemoteServer("remote.example");
        settings.setHostServer("host.example");
        settings.setSquidProxy("squid.example:8080");
        settings.setOvpnTcp("1194");
        settings.setOvpnUdp("2294");
        settings.setOvpnSsl("443");
        settings.setDirectHost("direct.example");
        settings.putStringPref("CertData", "CERT");
    }

    /**
     * Takes only the first line of the config built for "given.example" with 0 as the second
     * argument; the tests below expect a trailing space on it.
     */
    private String remoteLine() {
        String config = settings.buildRemoteConfig("given.example", 0);
        return config.substring(0, config.indexOf('\n'));
    }

    @Test
    public void sslTlsConfig() {
        settings.setUseSslTls(true);

        assertEquals("remote host.example 443 \n"
                + "http-proxy 127.0.0.1 1697\n"
                + "proto tcp\n"
                + "<ca>\nCERT\n</ca>\n", settings.getRemoteConfig());
    }

    @Test
    public void remoteLinePrecedence() {
        // Each later flag overrides the earlier one: the default is the remote server on port
        // 1194, direct or HTTP TCP uses the given host, SSL/TLS switches to the host server on
        // 443, and UDP keeps that host on 2294.
        assertEquals("remote remote.example 1194 ", remoteLine());
        settings.setUseDirectMethod(true);
        assertEquals("remote given.example 1194 ", remoteLine());
        settings.setUseDirectMethod(false);
        settings.setUseHttpTcp(true);
        assertEquals("remote given.example 1194 ", remoteLine());
        settings.setUseSslTls(true);
        assertEquals("remote host.example 443 ", remoteLine());
        settings.setUseUdpMethod(true);
        assertEquals("remote host.example 2294 ", remoteLine());
    }

    @Test
    public void headerPrecedence() {
        String defaults = settings.getRemoteConfig();
        assertTrue(defaults.contains("\nproto tcp\n"));
        // The proxy host comes from the remote server, and the port 8080 comes from the part of
        // the squid proxy after the colon.
        assertTrue(defaults.contains("\nhttp-proxy remote.example 8080\n"));
        assertTrue(defaults.contains("\nhttp-proxy-option CUSTOM-HEADER Host direct.example\n"));

        settings.setUseSslTls(true);
        settings.setUseHttpTcp(true);
        settings.setUseDirectMethod(true);
        String direct = settings.getRemoteConfig();
        assertTrue(direct.contains("\nhttp-proxy remote.example 8080\n"));
        // Direct mode wins over SSL/TLS and HTTP TCP: it keeps the remote proxy and changes the
        // header name to X-Online-Host.
        assertTrue(direct.contains("\nhttp-proxy-option CUSTOM-HEADER X-Online-Host direct.example\n"));

        settings.setUseDirectMethod(false);
        assertTrue(settings.getRemoteConfig().contains(
                "\nhttp-proxy 127.0.0.1 " + settings.getPort() + "\nproto tcp\n"));

        settings.setUseUdpMethod(true);
        String udp = settings.getRemoteConfig();
        assertTrue(udp.contains("\nproto udp\n"));
        // The UDP method leaves out every http-proxy line.
        assertFalse(udp.contains("http-proxy"));
    }

    @Test
    public void remoteConfigNeedsSquidProxyWithPort() {
        settings.setSquidProxy("squid.example");
        // Without ":port" the split yields no port part, so building the config throws.
        assertThrows(ArrayIndexOutOfBoundsException.class, settings::getRemoteConfig);
    }
}
