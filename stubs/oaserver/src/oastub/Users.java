/*
 * Part of the OA stand-in server (see OaStubServer): the seed departments and users of
 * data/users.xml, which every area's methods look people up in.
 */
package oastub;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

public class Users {

    /** A seed user: the attributes of a user element of users.xml. */
    public static class User {
        public String guid, loginid, password, name, ou, sex, title, mobile, office, home, fax, email, handwrite;
    }

    public static class Ou {
        public String guid, name, parent;
    }

    public static final List<User> users = new ArrayList<User>();
    public static final List<Ou> ous = new ArrayList<Ou>();

    static void register() {
        users.clear();
        ous.clear();
        Element root = OaStubServer.data("users.xml");
        for (Element e : OaStubServer.children(root, "ou")) {
            Ou o = new Ou();
            o.guid = e.getAttribute("guid");
            o.name = e.getAttribute("name");
            o.parent = e.getAttribute("parent");
            ous.add(o);
        }
        for (Element e : OaStubServer.children(root, "user")) {
            User u = new User();
            u.guid = e.getAttribute("guid");
            u.loginid = e.getAttribute("loginid");
            u.password = e.getAttribute("password");
            u.name = e.getAttribute("name");
            u.ou = e.getAttribute("ou");
            u.sex = e.getAttribute("sex");
            u.title = e.getAttribute("title");
            u.mobile = e.getAttribute("mobile");
            u.office = e.getAttribute("office");
            u.home = e.getAttribute("home");
            u.fax = e.getAttribute("fax");
            u.email = e.getAttribute("email");
            u.handwrite = e.getAttribute("handwrite");
            users.add(u);
        }
    }

    public static User byGuid(String guid) {
        for (User u : users) {
            if (u.guid.equals(guid)) {
                return u;
            }
        }
        return null;
    }

    public static User byLoginId(String loginid) {
        for (User u : users) {
            if (u.loginid.equalsIgnoreCase(loginid)) {
                return u;
            }
        }
        return null;
    }
}
