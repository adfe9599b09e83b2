/*
 * Part of the OA stand-in server (see OaStubServer): login (UserLogin), the device check of the
 * mobile-management service (getUserMessage), the address book (Address_GetAllOUList,
 * Address_GetAllUserList) and the connection test (ConnectionTest), all worked out from the seed
 * users of Users.
 */
package oastub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoginMethods {

    /** The devices that passed getUserMessage: login id to DeviceId. */
    public static final Map<String, String> devices = new ConcurrentHashMap<String, String>();

    static void register() {
        devices.clear();
        OaStubServer.register("UserLogin", p -> {
            Map<String, String> paras = OaStubServer.paras(p);
            if (!paras.containsKey("LoginID") || !paras.containsKey("Password")) {
                return OaStubServer.fail("缺少登录名或密码");
            }
            Users.User u = Users.byLoginId(paras.get("LoginID"));
            if (u == null || !u.password.equals(paras.get("Password"))) {
                return OaStubServer.ok("<UserLogin>false</UserLogin>");
            }
            return OaStubServer.ok("<UserLogin>true</UserLogin>" + OaStubServer.el("UserGuid", u.guid)
                    + OaStubServer.el("UserDisplayName", u.name) + OaStubServer.el("BaseOuGuid", u.ou)
                    + OaStubServer.el("NewMailsCount", "" + MailMethods.unreadCount(u.guid))
                    + OaStubServer.el("NewWaitHandleCount", "" + TodoMethods.pendingCount(u.guid)));
        });
        // Mobile management: lower-case true/false, as the app compares them exactly.
        OaStubServer.register("getUserMessage", p -> {
            Users.User u = Users.byLoginId(p.getOrDefault("LoginId", ""));
            if (u == null) {
                return "<ReturnInfo><Status>false</Status>"
                        + OaStubServer.el("Msg", "用户" + p.getOrDefault("LoginId", "") + "未登记，本设备不能使用") + "</ReturnInfo>";
            }
            devices.put(u.loginid, p.get("DeviceId"));
            return "<ReturnInfo><Status>true</Status><Msg></Msg></ReturnInfo><UserArea>"
                    + OaStubServer.el("needHandwrite", "true".equals(u.handwrite) ? "true" : "false")
                    + OaStubServer.el("Url", OaStubServer.BASE + "/oa/services/OAWebService") + "</UserArea>";
        });
        OaStubServer.register("Address_GetAllOUList", p -> {
            if (Users.byGuid(OaStubServer.paras(p).get("UserGuid")) == null) {
                return OaStubServer.fail("用户不存在");
            }
            StringBuilder sb = new StringBuilder("<OuList>");
            for (Users.Ou o : Users.ous) {
                sb.append("<Ou>").append(OaStubServer.el("OUGuid", o.guid)).append(OaStubServer.el("OUName", o.name))
                        .append(OaStubServer.el("ParentOUGuid", o.parent)).append("</Ou>");
            }
            return OaStubServer.ok(sb.append("</OuList>").toString());
        });
        OaStubServer.register("Address_GetAllUserList", p -> {
            if (Users.byGuid(OaStubServer.paras(p).get("UserGuid")) == null) {
                return OaStubServer.fail("用户不存在");
            }
            StringBuilder sb = new StringBuilder("<UserList>");
            int order = 0;
            for (Users.User u : Users.users) {
                sb.append("<User>").append(OaStubServer.el("UserGuid", u.guid)).append(OaStubServer.el("OUGuid", u.ou))
                        .append(OaStubServer.el("DisplayName", u.name)).append(OaStubServer.el("Mobile", u.mobile))
                        .append(OaStubServer.el("TelephoneOffice", u.office)).append(OaStubServer.el("Title", u.title))
                        .append(OaStubServer.el("Fax", u.fax)).append(OaStubServer.el("Sex", u.sex))
                        .append(OaStubServer.el("Email", u.email)).append(OaStubServer.el("TelephoneHome", u.home))
                        .append(OaStubServer.el("OrderNumber", "" + ++order)).append("</User>");
            }
            return OaStubServer.ok(sb.append("</UserList>").toString());
        });
        OaStubServer.register("ConnectionTest", p -> OaStubServer.ok(""));
    }
}
