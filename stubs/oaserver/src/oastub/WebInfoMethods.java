/*
 * Part of the OA stand-in server (see OaStubServer): the public-information methods worked out
 * from data/webinfo.xml: info lists with paging and title search (GetInfoList, GetXXgkInfoList),
 * details with downloadable attachments (GetInfoDetail, GetXXgkInfoDetailMobile), consult letters
 * (GetConsult, GetConsultDetail), the region overview (GetInfoFirstDetail), feedback per item
 * (GetFeedBackList, WebInfo_GetFeedBackView, FeedBackInfo, WebInfo_AddFeedBack) and the category
 * tree (WebInfo_GetCateGoryTree). Feedback added through the methods is kept until reset().
 */
package oastub;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class WebInfoMethods {

    static class Info {
        String id, title, date, content, attachXml;
        boolean xxgk;
        final List<String> feedback = new ArrayList<String>();
    }

    static class Consult {
        String guid, box, title, date, user, content, handleUser, handleDate, reply;
    }

    static final Map<String, Element> categories = new LinkedHashMap<String, Element>();
    static final Map<String, List<Info>> lists = new LinkedHashMap<String, List<Info>>();
    static final Map<String, Info> infos = new LinkedHashMap<String, Info>();
    static final Map<String, List<Consult>> boxes = new LinkedHashMap<String, List<Consult>>();
    static final Map<String, String> overviews = new LinkedHashMap<String, String>();

    static void register() {
        categories.clear();
        lists.clear();
        infos.clear();
        boxes.clear();
        overviews.clear();
        Element root = OaStubServer.data("webinfo.xml");
        for (Element c : OaStubServer.children(root, "category")) {
            List<Info> list = new ArrayList<Info>();
            categories.put(c.getAttribute("num"), c);
            lists.put(c.getAttribute("num"), list);
            for (Element e : OaStubServer.children(c, null)) {
                boolean series = "series".equals(e.getNodeName());
                for (int i = 1; i <= (series ? Integer.parseInt(e.getAttribute("count")) : 1); i++) {
                    Info info = new Info();
                    info.id = text(e.getAttribute("id"), series, i);
                    info.title = text(e.getAttribute("title"), series, i);
                    info.date = text(e.getAttribute("date"), series, i);
                    info.content = text(OaStubServer.children(e, "content").get(0).getTextContent(), series, i);
                    info.xxgk = "1".equals(c.getAttribute("xxgk"));
                    info.attachXml = attachments(e);
                    for (Element f : OaStubServer.children(e, "feedback")) {
                        info.feedback.add(feedback(f.getAttribute("user"), f.getAttribute("time"), ownText(f),
                                attachments(f)));
                    }
                    list.add(info);
                    infos.put(info.id, info);
                }
            }
        }
        for (Element b : OaStubServer.children(root, "box")) {
            List<Consult> list = new ArrayList<Consult>();
            for (Element e : OaStubServer.children(b, "consult")) {
                Consult c = new Consult();
                c.guid = e.getAttribute("guid");
                c.title = e.getAttribute("title");
                c.date = e.getAttribute("date");
                c.user = e.getAttribute("user");
                c.handleUser = e.getAttribute("handleuser");
                c.handleDate = e.getAttribute("handledate");
                c.content = OaStubServer.children(e, "content").get(0).getTextContent();
                c.reply = OaStubServer.children(e, "reply").get(0).getTextContent();
                list.add(c);
            }
            boxes.put(b.getAttribute("id"), list);
        }
        for (Element e : OaStubServer.children(root, "overview")) {
            overviews.put(e.getAttribute("num"), e.getTextContent());
        }
        OaStubServer.register("GetInfoList", p -> list(OaStubServer.paras(p), false));
        OaStubServer.register("GetXXgkInfoList", p -> list(OaStubServer.paras(p), true));
        OaStubServer.register("GetInfoDetail", p -> detail(OaStubServer.paras(p), false));
        OaStubServer.register("GetXXgkInfoDetailMobile", p -> detail(OaStubServer.paras(p), true));
        OaStubServer.register("GetInfoFirstDetail", p -> {
            String html = overviews.get(OaStubServer.paras(p).get("CateNum"));
            return html == null ? OaStubServer.fail("没有该栏目的概况") : OaStubServer.ok(infocontent(html));
        });
        OaStubServer.register("GetConsult", WebInfoMethods::consults);
        OaStubServer.register("GetConsultDetail", WebInfoMethods::consultDetail);
        OaStubServer.register("GetFeedBackList", WebInfoMethods::feedbackList);
        OaStubServer.register("WebInfo_GetFeedBackView", WebInfoMethods::feedbackList);
        OaStubServer.register("FeedBackInfo", WebInfoMethods::addFeedBack);
        OaStubServer.register("WebInfo_AddFeedBack", WebInfoMethods::addFeedBack);
        OaStubServer.register("WebInfo_GetCateGoryTree", p -> {
            if (Users.byGuid(OaStubServer.paras(p).get("UserGuid")) == null) {
                return OaStubServer.fail("用户不存在");
            }
            StringBuilder sb = new StringBuilder("<CateGoryList>");
            for (Element c : categories.values()) {
                sb.append("<CateGory>").append(OaStubServer.el("CategoryGuid", c.getAttribute("guid")))
                        .append(OaStubServer.el("CateNum", c.getAttribute("num")))
                        .append(OaStubServer.el("CategoryName", c.getAttribute("name")))
                        .append(OaStubServer.el("ParentGuid", c.getAttribute("parent"))).append("</CateGory>");
            }
            return OaStubServer.ok(sb.append("</CateGoryList>").toString());
        });
    }

    /** A seed text; for a series, formatted with the item's number. */
    private static String text(String s, boolean series, int i) {
        return series ? String.format(s, i) : s;
    }

    /** The AttachModel items of an element's attach children; each file is put up for download. */
    private static String attachments(Element e) {
        StringBuilder sb = new StringBuilder();
        for (Element a : OaStubServer.children(e, "attach")) {
            String url = OaStubServer.putFile(a.getAttribute("name"), a.getTextContent().getBytes(StandardCharsets.UTF_8));
            sb.append("<Attach>").append(OaStubServer.el("AttachGuid", UUID.randomUUID().toString()))
                    .append(OaStubServer.el("AttFileName", a.getAttribute("name")))
                    .append(OaStubServer.el("DownLoadUrl", url)).append(OaStubServer.el("isBigFile", "0")).append("</Attach>");
        }
        return sb.toString();
    }

    /** The element's own text, without the text of its child elements. */
    private static String ownText(Element e) {
        StringBuilder sb = new StringBuilder();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Text) {
                sb.append(n.getNodeValue());
            }
        }
        return sb.toString().trim();
    }

    private static String infocontent(String html) {
        return "<infocontent>" + OaStubServer.cdata(html) + "</infocontent>";
    }

    /** One page of the rows whose title contains the Title parameter, or a failure. */
    private static String page(Map<String, String> q, List<String[]> rows) {
        int index = Integer.parseInt(q.get("CurrentPageIndex"));
        int size = Integer.parseInt(q.get("PageSize"));
        if (index < 1 || size < 1) {
            return OaStubServer.fail("分页参数有误");
        }
        StringBuilder sb = new StringBuilder("<InfoList>");
        int n = 0;
        for (String[] row : rows) {
            if (row[0].contains(q.get("Title")) && n++ >= (index - 1) * size && n <= index * size) {
                sb.append(row[1]);
            }
        }
        return OaStubServer.ok(sb.append("</InfoList>").toString());
    }

    private static String list(Map<String, String> q, boolean xxgk) {
        Element c = categories.get(q.get("CateNum"));
        if (c == null || "1".equals(c.getAttribute("xxgk")) != xxgk) {
            return OaStubServer.fail("栏目不存在：" + q.get("CateNum"));
        }
        List<String[]> rows = new ArrayList<String[]>();
        for (Info i : lists.get(q.get("CateNum"))) {
            rows.add(new String[] { i.title, "<Info>" + OaStubServer.el("InfoID", i.id) + OaStubServer.el("Title", i.title)
                    + OaStubServer.el("InfoDate", i.date) + "</Info>" });
        }
        return page(q, rows);
    }

    private static String detail(Map<String, String> q, boolean xxgk) {
        Info i = infos.get(q.get("InfoID"));
        if (i == null || i.xxgk != xxgk) {
            return OaStubServer.fail("信息不存在：" + q.get("InfoID"));
        }
        return OaStubServer.ok(infocontent(i.content) + "<AttachFiles>" + i.attachXml + "</AttachFiles>");
    }

    private static String consults(Map<String, String> p) throws Exception {
        Map<String, String> q = OaStubServer.paras(p);
        List<Consult> box = boxes.get(q.get("BoxGroupID"));
        if (box == null) {
            return OaStubServer.fail("信箱不存在：" + q.get("BoxGroupID"));
        }
        List<String[]> rows = new ArrayList<String[]>();
        for (Consult c : box) {
            // puball "0" lists only the letters that have a reply (the selection of replies).
            if (!"0".equals(q.get("puball")) || !c.reply.isEmpty()) {
                rows.add(new String[] { c.title, "<Info>" + OaStubServer.el("HistoryGuid", c.guid) + OaStubServer.el("title", c.title)
                        + OaStubServer.el("PostDate", c.date) + OaStubServer.el("PostUserName", c.user) + "</Info>" });
            }
        }
        return page(q, rows);
    }

    private static String consultDetail(Map<String, String> p) throws Exception {
        Map<String, String> q = OaStubServer.paras(p);
        for (List<Consult> box : boxes.values()) {
            for (Consult c : box) {
                if (c.guid.equals(q.get("historyguid"))) {
                    // hfxb "1" comes from the selection of replies, which holds replied letters only.
                    if ("1".equals(q.get("hfxb")) && c.reply.isEmpty()) {
                        return OaStubServer.fail("该信件尚未答复");
                    }
                    return OaStubServer.ok("<title>" + OaStubServer.cdata(c.title) + "</title>" + OaStubServer.el("PostDate", c.date)
                            + infocontent(c.content) + OaStubServer.el("HandleUser", c.handleUser)
                            + OaStubServer.el("HandleDate", c.handleDate) + "<ReplyOpinion>" + OaStubServer.cdata(c.reply) + "</ReplyOpinion>");
                }
            }
        }
        return OaStubServer.fail("信件不存在：" + q.get("historyguid"));
    }

    /** A FeedBack item with its Attach items; a user guid that names no seed user is shown as a visitor. */
    private static String feedback(String userGuid, String time, String content, String attachXml) {
        Users.User u = Users.byGuid(userGuid);
        return "<FeedBack>" + OaStubServer.el("DispName", u == null ? "游客" : u.name) + OaStubServer.el("BackTime", time)
                + OaStubServer.el("FeedBackContent", content) + "<AttachFiles>" + attachXml + "</AttachFiles></FeedBack>";
    }

    private static String feedbackList(Map<String, String> p) throws Exception {
        Map<String, String> q = OaStubServer.paras(p);
        Info i = infos.get(q.get("InfoGuid"));
        if (i == null) {
            return OaStubServer.fail("信息不存在：" + q.get("InfoGuid"));
        }
        StringBuilder sb = new StringBuilder("<FeedBackList>");
        for (String f : i.feedback) {
            sb.append(f);
        }
        return OaStubServer.ok(sb.append("</FeedBackList>").toString());
    }

    private static String addFeedBack(Map<String, String> p) throws Exception {
        Map<String, String> q = OaStubServer.paras(p);
        Info i = infos.get(q.get("InfoGuid"));
        String content = q.getOrDefault("FeedBackContent", "").trim();
        if (i == null) {
            return OaStubServer.fail("信息不存在：" + q.get("InfoGuid"));
        }
        if (content.isEmpty()) {
            return OaStubServer.fail("反馈内容不能为空");
        }
        i.feedback.add(feedback(q.get("UserGuid"), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), content, ""));
        return OaStubServer.ok("");
    }
}
