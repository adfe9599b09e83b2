/*
 * Part of the OA stand-in server (see OaStubServer): methods of the mobile-management service
 * (/mobile/...) used on the start path: the client update check (UpdateClient), answered from the
 * version record OaStubServer.CLIENT_VERSION, and crash reports (insertMobileOaLog), which are kept
 * in crashReports until reset().
 */
package oastub;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobileMethods {

    /** The SOAP properties of each insertMobileOaLog call. */
    public static final List<Map<String, String>> crashReports = new CopyOnWriteArrayList<Map<String, String>>();

    static void register() {
        crashReports.clear();
        // Versionflag is the app's apkType; "1" is the Android client.
        OaStubServer.register("UpdateClient", p -> "1".equals(p.get("Versionflag"))
                ? OaStubServer.ok(OaStubServer.el("ClientVersion", OaStubServer.CLIENT_VERSION))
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
