/*
 * Part of the OA stand-in server (see OaStubServer): the mail methods of the mail screens. It keeps
 * the mails of data/mail.xml in memory and does the work on them: each user's boxes (收件箱
 * 100000, 发件箱 100001, 回收站 100003), paging and keyword search, read marks and sign lists,
 * sending with stored attachments, delete to the recycle bin, recall, task mails and their
 * feedback. It is not the real back-end.
 */
package oastub;

import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

public class MailMethods {

    static class Attach {
        String guid, name, url, big;
    }

    static class Mail {
        String guid, from, subject, content, time, state;
        List<String> to = new ArrayList<String>(), cc = new ArrayList<String>(), secret = new ArrayList<String>();
        /** Recipient guid -> sign date, "" while unread; a recalled recipient is removed. */
        Map<String, String> sign = new LinkedHashMap<String, String>();
        Set<String> deleted = new HashSet<String>();
        List<Attach> attachs = new ArrayList<Attach>();
        /** {user guid, time, content html} */
        List<String[]> feedback = new ArrayList<String[]>();
    }

    /** Newest first. */
    private static final List<Mail> mails = new ArrayList<Mail>();

    static synchronized void register() {
        mails.clear();
        for (Element e : OaStubServer.children(OaStubServer.data("mail.xml"), "mail")) {
            Mail m = new Mail();
            m.guid = e.getAttribute("guid");
            m.from = e.getAttribute("from");
            m.subject = e.getAttribute("subject");
            m.time = e.getAttribute("time");
            m.state = e.getAttribute("state");
            m.content = OaStubServer.children(e, "content").get(0).getTextContent();
            addressees(m, e.getAttribute("to"), e.getAttribute("cc"), "");
            for (String r : list(e.getAttribute("read"))) {
                m.sign.put(r.substring(0, r.indexOf('=')), r.substring(r.indexOf('=') + 1));
            }
            m.deleted.addAll(list(e.getAttribute("deleted")));
            for (Element a : OaStubServer.children(e, "attach")) {
                m.attachs.add(attach(a.getAttribute("guid"), a.getAttribute("name"), a.getAttribute("big"),
                        a.getTextContent().getBytes(StandardCharsets.UTF_8)));
            }
            for (Element f : OaStubServer.children(e, "feedback")) {
                m.feedback.add(new String[] { f.getAttribute("user"), f.getAttribute("time"),
                        OaStubServer.esc(f.getTextContent()) });
            }
            mails.add(m);
        }
        mails.sort((a, b) -> b.time.compareTo(a.time));
        OaStubServer.register("Mail_GetList", MailMethods::getList);
        OaStubServer.register("Mail_GetDetail", MailMethods::getDetail);
        OaStubServer.register("Mail_Send", MailMethods::send);
        OaStubServer.register("Mail_Delete", MailMethods::delete);
        OaStubServer.register("Mail_SignLst", MailMethods::signList);
        OaStubServer.register("Mail_ShouHui", MailMethods::recall);
        OaStubServer.register("Mail_Convert", MailMethods::convert);
        OaStubServer.register("Mail_TaskEnd", MailMethods::taskEnd);
        OaStubServer.register("Mail_GetFeedBackList", MailMethods::feedbackList);
        OaStubServer.register("Mail_AddFeedBack", MailMethods::addFeedback);
    }

    /** The number of unread mails in the user's 收件箱. */
    public static synchronized int unreadCount(String userGuid) {
        int n = 0;
        for (Mail m : mails) {
            if ("".equals(m.sign.get(userGuid)) && !m.deleted.contains(userGuid)) {
                n++;
            }
        }
        return n;
    }

    private static synchronized String getList(Map<String, String> props) throws Exception {
        Map<String, String> p = OaStubServer.paras(props);
        String user = p.get("UserGuid"), box = p.get("boxType"), key = p.getOrDefault("KeyWord", "");
        String task = p.getOrDefault("NeedTaskMonitor", "");
        List<Mail> found = new ArrayList<Mail>();
        for (Mail m : mails) {
            boolean in;
            if ("100000".equals(box)) {
                in = m.sign.containsKey(user) && !m.deleted.contains(user);
            } else if ("100001".equals(box)) {
                in = m.from.equals(user) && !m.deleted.contains(user);
            } else if ("100003".equals(box)) {
                in = m.deleted.contains(user);
            } else if ("100002".equals(box)) {
                in = false; // no drafts are kept
            } else {
                return OaStubServer.fail("邮箱类型有误：" + box);
            }
            if (in && m.subject.contains(key) && (task.isEmpty() || task.equals(m.state))) {
                found.add(m);
            }
        }
        int size = Integer.parseInt(p.get("PageSize"));
        int from = Math.min(found.size(), (Integer.parseInt(p.get("CurrentPageIndex")) - 1) * size);
        StringBuilder sb = new StringBuilder("<MailList>");
        for (Mail m : found.subList(from, Math.min(found.size(), from + size))) {
            sb.append("<Mail>").append(OaStubServer.el("MAILGUID", m.guid)).append(OaStubServer.el("Subject", m.subject))
                    .append(OaStubServer.el("FROMDISPNAME", name(m.from))).append(OaStubServer.el("SENDTIME", m.time))
                    .append(OaStubServer.el("haveread", "".equals(m.sign.get(user)) ? "0" : "1"))
                    .append(OaStubServer.el("IsAllSign", m.sign.containsValue("") ? "0" : "1")).append("</Mail>");
        }
        // The Java client drops the last record of these boxes: it gets one more, the box's count.
        if ("100002".equals(box) || "100003".equals(box)) {
            sb.append("<Mail>").append(OaStubServer.el("RowCount", "" + found.size())).append("</Mail>");
        }
        return OaStubServer.ok(sb + "</MailList>");
    }

    private static synchronized String getDetail(Map<String, String> props) throws Exception {
        Map<String, String> p = OaStubServer.paras(props);
        String user = p.get("UserGuid");
        Mail m = visible(p.get("MailGuid"), user);
        if (m == null) {
            return OaStubServer.fail("邮件不存在");
        }
        if ("".equals(m.sign.get(user))) {
            m.sign.put(user, now());
        }
        StringBuilder sb = new StringBuilder();
        // Read with a plain text search: the texts go as they are, the html content escaped.
        sb.append("<Subject>" + m.subject + "</Subject><SENDTIME>" + m.time + "</SENDTIME>")
                .append(OaStubServer.el("MailContent", m.content))
                .append("<FROMDISPNAME>" + name(m.from) + "</FROMDISPNAME><FromUserGuid>" + m.from + "</FromUserGuid>")
                .append("<NeedTaskMonitor>" + m.state + "</NeedTaskMonitor>")
                .append(names("ToUserDispNameList", "ToUserGuidList", m.to))
                .append(names("ChaoSongUserDispNameList", "ChaoSongUserGuidList", m.cc))
                .append(names("SecretUserDispNameList", "SecretUserGuidList",
                        m.from.equals(user) ? m.secret : new ArrayList<String>()))
                .append("<HasAttach>" + (m.attachs.isEmpty() ? "0" : "1") + "</HasAttach><ATTACHList>");
        for (Attach a : m.attachs) {
            sb.append("<ATTACH>").append(OaStubServer.el("AttachGuid", a.guid))
                    .append(OaStubServer.el("ATTACHFILENAME", a.name)).append(OaStubServer.el("DownLoadUrl", a.url))
                    .append(OaStubServer.el("isBigFile", a.big)).append("</ATTACH>");
        }
        return OaStubServer.ok(sb + "</ATTACHList>");
    }

    private static synchronized String send(Map<String, String> props) throws Exception {
        Map<String, String> p = OaStubServer.paras(props);
        Mail m = new Mail();
        m.guid = UUID.randomUUID().toString();
        m.from = p.get("UserGuid");
        m.subject = p.get("Subject");
        m.content = p.get("MailContent");
        m.time = now();
        m.state = "0";
        String bad = addressees(m, p.get("ToUserGuidList"), p.get("ChaoSongUserGuidList"), p.get("SecretUserGuidList"));
        if (bad != null || m.to.isEmpty()) {
            return OaStubServer.fail(bad == null ? "请添加收件人" : "收件人不存在：" + bad);
        }
        Element paras = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(props.get("ParasXml").replaceFirst("^<\\?xml[^>]*\\?>", "")
                        .getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        for (Element list : OaStubServer.children(paras, "ATTACHList")) {
            for (Element a : OaStubServer.children(list, "ATTACH")) {
                String name = text(a, "filename");
                if ("1".equals(text(a, "type"))) {
                    m.attachs.add(attach(UUID.randomUUID().toString(), name, "0",
                            Base64.getDecoder().decode(text(a, "content"))));
                } else {
                    Attach old = findAttach(text(a, "fileguid"));
                    if (old == null) {
                        return OaStubServer.fail("附件不存在：" + name);
                    }
                    Attach copy = attach(UUID.randomUUID().toString(), name, old.big, null);
                    copy.url = old.url;
                    m.attachs.add(copy);
                }
            }
        }
        mails.add(0, m);
        return OaStubServer.ok("");
    }

    private static synchronized String delete(Map<String, String> props) throws Exception {
        Map<String, String> p = OaStubServer.paras(props);
        String user = p.get("UserGuid");
        List<Mail> del = new ArrayList<Mail>();
        for (String g : list(p.get("MailGuidList"))) {
            Mail m = visible(g, user);
            if (m == null) {
                return OaStubServer.fail("邮件不存在");
            }
            del.add(m);
        }
        for (Mail m : del) {
            m.deleted.add(user);
        }
        return OaStubServer.ok("");
    }

    private static synchronized String signList(Map<String, String> props) throws Exception {
        Map<String, String> p = OaStubServer.paras(props);
        Mail m = sent(p);
        if (m == null) {
            return OaStubServer.fail("只能查看自己发出的邮件");
        }
        StringBuilder sb = new StringBuilder("<SignList>");
        for (Map.Entry<String, String> s : m.sign.entrySet()) {
            sb.append("<Sign>").append(OaStubServer.el("SignUserGuid", s.getKey()))
                    .append(OaStubServer.el("SignUserDispName", name(s.getKey())))
                    .append(OaStubServer.el("SignDate", s.getValue())).append("</Sign>");
        }
        return OaStubServer.ok(sb + "</SignList>");
    }

    private static synchronized String recall(Map<String, String> props) throws Exception {
        Map<String, String> p = OaStubServer.paras(props);
        Mail m = sent(p);
        if (m == null) {
            return OaStubServer.fail("只能收回自己发出的邮件");
        }
        List<String> users = list(p.get("ReceiveUserGuidList"));
        for (String u : users) {
            if (!"".equals(m.sign.get(u))) {
                return OaStubServer.fail(name(u) + "已签收或不是收件人，无法收回");
            }
        }
        for (String u : users) {
            m.sign.remove(u);
        }
        return OaStubServer.ok("");
    }

    private static synchronized String convert(Map<String, String> props) throws Exception {
        return state(OaStubServer.paras(props), "0", "1", "只有未转任务的邮件可以转任务邮件");
    }

    private static synchronized String taskEnd(Map<String, String> props) throws Exception {
        return state(OaStubServer.paras(props), "1", "2", "只有进行中的任务邮件可以结束");
    }

    private static synchronized String feedbackList(Map<String, String> props) throws Exception {
        Map<String, String> p = OaStubServer.paras(props);
        Mail m = visible(p.get("MailGuid"), p.get("UserGuid"));
        if (m == null) {
            return OaStubServer.fail("邮件不存在");
        }
        StringBuilder sb = new StringBuilder("<FeedBackList>");
        for (String[] f : m.feedback) {
            sb.append("<FeedBack>").append(OaStubServer.el("Content", f[2])).append(OaStubServer.el("DISPNAME", name(f[0])))
                    .append(OaStubServer.el("BackTime", f[1])).append("</FeedBack>");
        }
        return OaStubServer.ok(sb + "</FeedBackList>");
    }

    private static synchronized String addFeedback(Map<String, String> props) throws Exception {
        Map<String, String> p = OaStubServer.paras(props);
        Mail m = visible(p.get("MailGuid"), p.get("UserGuid"));
        String text = p.getOrDefault("FeedBackContent", "").trim();
        if (m == null || !"1".equals(m.state)) {
            return OaStubServer.fail("只有进行中的任务邮件可以反馈");
        }
        if (text.isEmpty()) {
            return OaStubServer.fail("反馈信息内容不能为空");
        }
        // NotcieOtherUser asks to notify the other recipients; the stand-in sends no notices.
        m.feedback.add(new String[] { p.get("UserGuid"), now(), OaStubServer.esc(text) });
        return OaStubServer.ok("");
    }

    // ---- helpers ----

    /** Moves a task mail of the sender from one state to the next. */
    private static String state(Map<String, String> p, String from, String to, String refused) {
        Mail m = sent(p);
        if (m == null) {
            return OaStubServer.fail("只有发件人可以操作任务邮件");
        }
        if (!from.equals(m.state)) {
            return OaStubServer.fail(refused);
        }
        m.state = to;
        return OaStubServer.ok("");
    }

    /** Fills the addressees; gives the first unknown user guid, or null. */
    private static String addressees(Mail m, String to, String cc, String secret) {
        m.to.addAll(list(to));
        m.cc.addAll(list(cc));
        m.secret.addAll(list(secret));
        for (List<String> l : List.of(m.to, m.cc, m.secret)) {
            for (String u : l) {
                if (Users.byGuid(u) == null) {
                    return u;
                }
                m.sign.putIfAbsent(u, "");
            }
        }
        return null;
    }

    private static Attach attach(String guid, String name, String big, byte[] content) {
        Attach a = new Attach();
        a.guid = guid;
        a.name = name;
        a.big = big;
        if (content != null) {
            a.url = OaStubServer.putFile(guid, content);
        }
        return a;
    }

    private static Attach findAttach(String guid) {
        for (Mail m : mails) {
            for (Attach a : m.attachs) {
                if (a.guid.equals(guid)) {
                    return a;
                }
            }
        }
        return null;
    }

    private static Mail find(String guid) {
        for (Mail m : mails) {
            if (m.guid.equals(guid)) {
                return m;
            }
        }
        return null;
    }

    /** The mail when the user sent it, still receives it or keeps it in the recycle bin. */
    private static Mail visible(String guid, String user) {
        Mail m = find(guid);
        return m != null && (m.from.equals(user) || m.sign.containsKey(user) || m.deleted.contains(user)) ? m : null;
    }

    /** The mail of MailGuid when UserGuid sent it. */
    private static Mail sent(Map<String, String> p) {
        Mail m = find(p.get("MailGuid"));
        return m != null && m.from.equals(p.get("UserGuid")) ? m : null;
    }

    private static String names(String nameTag, String guidTag, List<String> users) {
        StringBuilder n = new StringBuilder(), g = new StringBuilder();
        for (String u : users) {
            n.append(name(u)).append(';');
            g.append(u).append(';');
        }
        return "<" + nameTag + ">" + n + "</" + nameTag + "><" + guidTag + ">" + g + "</" + guidTag + ">";
    }

    private static String name(String guid) {
        Users.User u = Users.byGuid(guid);
        return u == null ? "" : u.name;
    }

    private static String text(Element e, String tag) {
        List<Element> l = OaStubServer.children(e, tag);
        return l.isEmpty() ? "" : l.get(0).getTextContent();
    }

    /** The entries of a "a;b;" list. */
    private static List<String> list(String s) {
        List<String> l = new ArrayList<String>();
        for (String x : (s == null ? "" : s).split(";")) {
            if (!x.trim().isEmpty()) {
                l.add(x.trim());
            }
        }
        return l;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
