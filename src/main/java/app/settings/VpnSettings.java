/*
 * Process-wide settings store backed by the default SharedPreferences, plus a builder that turns
 * those settings into the remote, protocol, proxy and certificate lines of an OpenVPN
 * configuration. Callers reach it through defaultInstance and must call initPrefs before any
 * getter, setter or builder, because prefs stays null until then. Most members are one-key
 * wrappers over putStringPref/getStringPref and putBooleanPref/getBooleanPref. The builder reads
 * four mode flags on every call: buildProxyCommand chooses the remote line and buildHeaders
 * chooses the directives that follow it, each testing the flags in its own priority order.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.prefs.ProxyPrefs;
import util.CertFormatter;
import util.StringCodec;

public class VpnSettings {
    private static VpnSettings instance;
    private Context context;
    private SharedPreferences prefs;
    /**
     * Declared after instance, so getInstance creates the single object here during class
     * initialization. Its context and prefs fields stay null until initPrefs runs.
     */
    public static VpnSettings defaultInstance = getInstance();

    /**
     * Chains the builders: buildProxyCommand picks the host and port text for the remote line by
     * mode, then buildRemoteBlock appends the mode headers and the certificate.
     */
    public final String buildRemoteConfig(String serverAddress, int port) {
        return buildRemoteBlock(buildProxyCommand(serverAddress), port);
    }

    /**
     * Example: in UDP mode with HOST_SERVER "h" and OVPN_UDP "1194", proxyCommand is "h 1194" and
     * the first line is "remote h 1194 \n", with a space before the newline. Only the first
     * space-separated token is passed on to buildHeaders. The result is the remote line, then the
     * headers, then the certificate text.
     */
    public final String buildRemoteBlock(String proxyCommand, int port) {
        StringBuffer config = new StringBuffer()
                .append("remote " + proxyCommand + " \n");
        StringBuffer headers = new StringBuffer()
                .append(buildHeaders(proxyCommand.split(" ")[0], port))
                .append(ProxyPrefs.getBlank())
                .append(getCertBuffer());
        // Concatenating with "" calls toString on both buffers.
        return "" + config + headers;
    }

    /**
     * UDP and SSL/TLS use the stored HOST_SERVER. HTTP TCP and direct use the caller's address.
     * Any other case uses REMOTE_SERVER. Every branch except UDP and SSL/TLS uses the OVPN_TCP
     * value. When several flags are true, the earliest matching branch wins.
     */
    private final String buildProxyCommand(String serverAddress) {
        StringBuffer command = new StringBuffer();
        if (isUseUdpMethod()) {
            command.append(getHostServer() + " " + getOvpnUdp());
        } else if (isUseSslTls()) {
            command.append(getHostServer() + " " + getOvpnSsl());
        } else if (isUseHttpTcp() || isUseDirectMethod()) {
            command.append(serverAddress + " " + getOvpnTcp());
        } else {
            command.append(getRemoteServer() + " " + getOvpnTcp());
        }
        return command.toString();
    }

    /**
     * Java evaluates the arguments first, so getSquidProxyPort throws before any text is built if
     * SQUID_PROXY has no ':' or a non-numeric port.
     */
    public final String getRemoteConfig() {
        return buildRemoteConfig(getRemoteServer(), getSquidProxyPort());
    }

    /**
     * The branch order here differs from buildProxyCommand: direct is tested before SSL/TLS. With
     * both direct and SSL/TLS set, the remote line comes from the SSL/TLS branch there, while
     * these headers come from the direct branch.
     */
    private final StringBuffer buildHeaders(String serverAddress, int port) {
        StringBuffer headers = new StringBuffer();
        if (isUseUdpMethod()) {
            // UDP mode adds only the protocol line and no proxy directives.
            headers.append("proto udp\n");
        } else if (isUseDirectMethod()) {
            // Direct mode uses REMOTE_SERVER as an HTTP proxy on the SQUID_PROXY port, retrying
            // with a 5-second timeout. It also adds the free-form OVPN_ADD line and custom headers
            // that carry the direct host.
            headers.append("proto tcp\n");
            headers.append(getOvpnAdd() + "\n");
            headers.append("http-proxy " + getRemoteServer() + " " + getSquidProxyPort() + "\n");
            headers.append("http-proxy-retry\n");
            headers.append("http-proxy-timeout 5\n");
            // The header text is whatever StringCodec.decodeLiteral returns. The same literals
            // appear again in the default branch.
            headers.append("http-proxy-option CUSTOM-HEADER " + StringCodec.decodeLiteral("\u76bc\u76bc\u76bc\u76bc") + "\n");
            headers.append("http-proxy-option CUSTOM-HEADER " + StringCodec.decodeLiteral("\u76bc\u76bc") + getDirectHost() + StringCodec.decodeLiteral("\u76bc\u76bc") + "\n");
            // Host, X-Online-Host and X-Forward-Host all carry getDirectHost, which decodes the
            // stored DIRECT_HOST again on each call.
            headers.append("http-proxy-option CUSTOM-HEADER Host " + getDirectHost() + "\n");
            headers.append("http-proxy-option CUSTOM-HEADER X-Online-Host " + getDirectHost() + "\n");
            headers.append("http-proxy-option CUSTOM-HEADER X-Forward-Host " + getDirectHost() + "\n");
            headers.append("http-proxy-option CUSTOM-HEADER Connection Keep-Alive\n");
            headers.append("http-proxy-option CUSTOM-HEADER Proxy-Connection Keep-Alive\n");
        } else if (isUseSslTls() || isUseHttpTcp()) {
            // These modes connect through the local proxy
            headers.append("http-proxy 127.0.0.1 " + getPort() + "\n");
            // In this branch the proto line follows the proxy line, whereas the other TCP branches
            // put it first.
            headers.append("proto tcp\n");
        } else {
            // Reached when no mode flag is set. It emits the same lines, in the same order, as the
            // direct branch.
            headers.append("proto tcp\n");
            headers.append(getOvpnAdd() + "\n");
            headers.append("http-proxy " + getRemoteServer() + " " + getSquidProxyPort() + "\n");
            headers.append("http-proxy-retry\n");
            headers.append("http-proxy-timeout 5\n");
            headers.append("http-proxy-option CUSTOM-HEADER " + StringCodec.decodeLiteral("\u76bc\u76bc\u76bc\u76bc") + "\n");
            headers.append("http-proxy-option CUSTOM-HEADER " + StringCodec.decodeLiteral("\u76bc\u76bc") + getDirectHost() + StringCodec.decodeLiteral("\u76bc\u76bc") + "\n");
            headers.append("http-proxy-option CUSTOM-HEADER Host " + getDirectHost() + "\n");
            headers.append("http-proxy-option CUSTOM-HEADER X-Online-Host " + getDirectHost() + "\n");
            headers.append("http-proxy-option CUSTOM-HEADER X-Forward-Host " + getDirectHost() + "\n");
            headers.append("http-proxy-option CUSTOM-HEADER Connection Keep-Alive\n");
            headers.append("http-proxy-option CUSTOM-HEADER Proxy-Connection Keep-Alive\n");
        }
        return headers;
    }

    /**
     * Reads CertData through defaultInstance rather than this, so it relies on defaultInstance
     * having had initPrefs called, even when invoked on another instance. A missing value reaches
     * CertFormatter as an empty string.
     */
    public final StringBuffer getCertBuffer() {
        return new StringBuffer()
                .append(CertFormatter.format(VpnSettings.defaultInstance.getStringPref("CertData", "")));
    }

    /**
     * Returns the cached object and creates it on the first call. The method is private and only
     * called from the static initializer of defaultInstance.
     */
    private static VpnSettings getInstance() {
        if (instance == null) {
            instance = new VpnSettings();
        }

        return instance;
    }

    /**
     * Must run before any preference access. It fetches the default SharedPreferences for the
     * given context once and keeps them. Calling it again rebinds this object to that context's
     * preferences.
     */
    public void initPrefs(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * apply updates the in-memory map at once and persists in the background, so a getStringPref
     * right after sees the new value.
     */
    public void putStringPref(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Returns defValue when the key is absent. SharedPreferences throws ClassCastException if the
     * key holds a non-string value.
     */
    public String getStringPref(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putBooleanPref(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanPref(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * Each setter/getter pair below maps one field to a fixed preference key. Renaming a key
     * string leaves values already saved under the old key unread.
     */
    public void setXM(String mode) {
        putStringPref("X_M", mode);
    }

    public String getXM() {
        return getStringPref("X_M", "");
    }

    public void setHostServer(String hostServer) {
        putStringPref("HOST_SERVER", hostServer);
    }

    public String getHostServer() {
        return getStringPref("HOST_SERVER", "");
    }

    public void setAdmin(String admin) {
        putStringPref("ADMIN", admin);
    }

    public String getAdmin() {
        return getStringPref("ADMIN", "");
    }

    public void setDirectHost(String directHost) {
        putStringPref("DIRECT_HOST", directHost);
    }

    /**
     * Every read passes the stored value through StringCodec.decodeStored. setDirectHost stores
     * its argument unchanged, so the write and the read are not symmetric.
     */
    public String getDirectHost() {
        return StringCodec.decodeStored(getStringPref("DIRECT_HOST", ""));
    }

    public void setRemoteServer(String server) {
        putStringPref("REMOTE_SERVER", server);
    }

    public String getRemoteServer() {
        return getStringPref("REMOTE_SERVER", "");
    }

    public void setSquidProxy(String proxy) {
        putStringPref("SQUID_PROXY", proxy);
    }

    public String getSquidProxy() {
        return getStringPref("SQUID_PROXY", "");
    }

    public void setOvpnTcp(String tcp) {
        putStringPref("OVPN_TCP", tcp);
    }

    public String getOvpnTcp() {
        return getStringPref("OVPN_TCP", "");
    }

    public void setOvpnUdp(String udp) {
        putStringPref("OVPN_UDP", udp);
    }

    public String getOvpnUdp() {
        return getStringPref("OVPN_UDP", "");
    }

    public void setOvpnSsl(String ssl) {
        putStringPref("OVPN_SSL", ssl);
    }

    public String getOvpnSsl() {
        return getStringPref("OVPN_SSL", "");
    }

    public void setUseDirectMethod(boolean use) {
        putBooleanPref("use_direct_method", use);
    }

    public boolean isUseDirectMethod() {
        return getBooleanPref("use_direct_method", false);
    }

    public void setUseHttpTcp(boolean use) {
        putBooleanPref("use_http_tcp", use);
    }

    public boolean isUseHttpTcp() {
        return getBooleanPref("use_http_tcp", false);
    }

    public void setUseUdpMethod(boolean use) {
        putBooleanPref("use_udp_method", use);
    }

    public boolean isUseUdpMethod() {
        return getBooleanPref("use_udp_method", false);
    }

    public void setUseSslTls(boolean use) {
        putBooleanPref("use_ssl_tls", use);
    }

    public boolean isUseSslTls() {
        return getBooleanPref("use_ssl_tls", false);
    }

    public void setDefHost(String defHost) {
        putStringPref("DEF_HOST", defHost);
    }

    public void setMainServerValue(String serverValue) {
        putStringPref("MAIN_SERVER", serverValue);
    }

    public String getMainServerValue() {
        return getStringPref("MAIN_SERVER", "");
    }

    public void setMainServerName(String serverName) {
        putStringPref("MAIN_SERVER_NAME", serverName);
    }

    public String getMainServerName() {
        return getStringPref("MAIN_SERVER_NAME", "");
    }

    public void setOvpnCustom(String customOvpn) {
        putStringPref("OVPN_CUSTOM", customOvpn);
    }

    public String getOvpnCustom() {
        return getStringPref("OVPN_CUSTOM", "");
    }

    public void setSniHost(String sniHost) {
        putStringPref("SNI_HOST", sniHost);
    }

    public String getSniHost() {
        return getStringPref("SNI_HOST", "");
    }

    public void setPayload(String payload) {
        putStringPref("PAYLOAD", payload);
    }

    public String getPayload() {
        return getStringPref("PAYLOAD", "");
    }

    public void setGenPayload(String genPayload) {
        putStringPref("GEN_PAYLOAD", genPayload);
    }

    public String getGenPayload() {
        return getStringPref("GEN_PAYLOAD", "");
    }

    public void setSquid(String squid) {
        putStringPref("SQUID", squid);
    }

    public String getSquid() {
        return getStringPref("SQUID", "");
    }

    public void setOvpnAdd(String ovpnAdd) {
        putStringPref("OVPN_ADD", ovpnAdd);
    }

    public String getOvpnAdd() {
        return getStringPref("OVPN_ADD", "");
    }

    public void setDevMsg(String devMsg) {
        putStringPref("DEVMSG", devMsg);
    }

    public String getDevMsg() {
        return getStringPref("DEVMSG", "");
    }

    public void setCountdown(String countdown) {
        putStringPref("E_COUNTDOWN", countdown);
    }

    /**
     * When E_COUNTDOWN is unset, it falls back to the current timer value, which itself defaults
     * to "45".
     */
    public String getCountdown() {
        return getStringPref("E_COUNTDOWN", getTimer());
    }

    public void setTimer(String timer) {
        putStringPref("E_TIMER", timer);
    }

    public String getTimer() {
        return getStringPref("E_TIMER", "45");
    }

    /**
     * Appends three zeros to the text instead of multiplying: "45" becomes "45000". parseInt
     * throws NumberFormatException for a blank or non-integer timer such as "5.5", and for 2147484
     * or more, because "2147484000" exceeds int range.
     */
    public int getTimerMillis() {
        return Integer.parseInt(getTimer() + "000");
    }

    public void setFx(String fx) {
        putStringPref("E_FX", fx);
    }

    public String getFx() {
        return getStringPref("E_FX", "1024");
    }

    /**
     * Defaults to "1024". parseInt throws NumberFormatException for any stored value that is not
     * an integer.
     */
    public int getFxInt() {
        return Integer.parseInt(getFx());
    }

    public void setJxStc(boolean stc) {
        putBooleanPref("JX_STC", stc);
    }

    public boolean isJxStc() {
        return getBooleanPref("JX_STC", false);
    }

    public void setJxStats(boolean stats) {
        putBooleanPref("JX_STATS", stats);
    }

    public boolean isJxStats() {
        return getBooleanPref("JX_STATS", false);
    }

    public void setJxGuard(boolean guard) {
        putBooleanPref("JX_GUARD", guard);
    }

    public boolean isJxGuard() {
        return getBooleanPref("JX_GUARD", false);
    }

    public void setJxNotif(boolean notif) {
        putBooleanPref("JXNOTIF", notif);
    }

    public boolean isJxNotif() {
        return getBooleanPref("JXNOTIF", false);
    }

    public void setJxWss(boolean wss) {
        putBooleanPref("JX_WSS", wss);
    }

    public boolean isJxWss() {
        return getBooleanPref("JX_WSS", false);
    }

    public void setJxAuto(boolean auto) {
        putBooleanPref("JX_AUTO", auto);
    }

    public boolean isJxAuto() {
        return getBooleanPref("JX_AUTO", false);
    }

    public void setJxChange(boolean change) {
        putBooleanPref("JX_CHANGE", change);
    }

    public boolean isJxChange() {
        return getBooleanPref("JX_CHANGE", false);
    }

    public void setJxRoot(boolean root) {
        putBooleanPref("JXROOT", root);
    }

    public boolean isJxRoot() {
        return getBooleanPref("JXROOT", false);
    }

    public void setJxF(boolean f) {
        putBooleanPref("JX_F", f);
    }

    public boolean isJxF() {
        return getBooleanPref("JX_F", false);
    }

    public void setJxStopvpn(boolean stopvpn) {
        putBooleanPref("JX_STOPVPN", stopvpn);
    }

    public boolean isJxStopvpn() {
        return getBooleanPref("JX_STOPVPN", false);
    }

    public void setJxNew(boolean jxNew) {
        putBooleanPref("JXNEW", jxNew);
    }

    public boolean isJxNew() {
        return getBooleanPref("JXNEW", false);
    }

    public void setJxInter(boolean inter) {
        putBooleanPref("JX_INTER", inter);
    }

    /**
     * One of only two boolean preferences here that default to true; the other is JX_NATIVE.
     */
    public boolean isJxInter() {
        return getBooleanPref("JX_INTER", true);
    }

    public void setJxVirus(boolean virus) {
        putBooleanPref("JX_VIRUS", virus);
    }

    public boolean isJxVirus() {
        return getBooleanPref("JX_VIRUS", false);
    }

    public void setJxConState(boolean conState) {
        putBooleanPref("JX_CON_STATE", conState);
    }

    public void setJxNative(boolean nativeEnabled) {
        putBooleanPref("JX_NATIVE", nativeEnabled);
    }

    public boolean isJxNativeEnabled() {
        return getBooleanPref("JX_NATIVE", true);
    }

    public void setJxCustom(boolean custom) {
        putBooleanPref("JX_CUSTOM", custom);
    }

    public boolean isJxCustom() {
        return getBooleanPref("JX_CUSTOM", false);
    }

    public void setJxRew(boolean rew) {
        putBooleanPref("JX_REW", rew);
    }

    public void setEncPayload(String encPayload) {
        putStringPref("ENCPAYLOAD", encPayload);
    }

    public String getEncPayload() {
        return getStringPref("ENCPAYLOAD", "");
    }

    public void setInformation(String info) {
        putStringPref("INFORMATION", info);
    }

    public int getPort() {
        return 1697;
    }

    /**
     * Fixed 32768 bytes, twice the small buffer size, not read from preferences.
     */
    public int getLargeBufferSize() {
        return 32768;
    }

    public int getSmallBufferSize() {
        return 16384;
    }

    /**
     * Expects SQUID_PROXY as host:port. Without a colon the whole value is returned, and an empty
     * value gives an empty string.
     */
    public String getSquidProxyHost() {
        return getSquidProxy().split(":")[0];
    }

    /**
     * Example: "host:8080" gives 8080. With no colon, index 1 is out of bounds and
     * ArrayIndexOutOfBoundsException is thrown. With more than one colon, only the segment after
     * the first colon is parsed.
     */
    public int getSquidProxyPort() {
        return Integer.parseInt(getSquidProxy().split(":")[1]);
    }

    /**
     * Drops any :port suffix from SNI_HOST, so "sni.test:443" gives "sni.test".
     */
    public String getSniHostname() {
        return getSniHost().split(":")[0];
    }

    public void setReconnectMode(boolean mode) {
        putBooleanPref("reconnect_mode", mode);
    }

    public boolean isReconnectMode() {
        return getBooleanPref("reconnect_mode", false);
    }
}
