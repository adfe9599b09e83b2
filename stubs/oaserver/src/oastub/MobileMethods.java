/*
 * Part of the OA stand-in server (see OaStubServer): methods of the mobile-management service
 * (/mobile/...) used on the start path: the client update check (UpdateClient), answered with the
 * version of the client release in data/client.xml and the address its file is served at, and
 * crash reports (insertMobileOaLog), which are kept in crashReports until reset().
 */
package oastub;

import org.w3c.dom.Element;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobileMethods {

    /** The SOAP properties of each insertMobileOaLog call. */
    public static final List<Map<String, String>> crashReports = new CopyOnWriteArrayList<Map<String, String>>();

    static void register() {
        crashReports.clear();
        Element client = OaStubServer.data("client.xml");
        String url = OaStubServer.putFile(client.getAttribute("name"),
                client.getTextContent().getBytes(StandardCharsets.UTF_8));
        // Versionflag is the app's apkType; "1" is the Android client.
        OaStubServer.register("UpdateClient", p -> "1".equals(p.get("Versionflag"))
                ? OaStubServer.ok(OaStubServer.el("ClientVersion", client.getAttribute("version"))
                        + OaStubServer.el("DownLoadUrl", url))
                : OaStubServer.fail("未知的客户端类型：" + p.get("Versionflag")));
        OaStubServer.register("insertMobileOaLog", p -> {
            if (p.getOrDefault("errorlog", "").isEmpty()) {
                return OaStubServer.fail("错误日志为空");
            }
            crashReports.add(p);
            return OaStubServer.ok("");
        });
    }
}
