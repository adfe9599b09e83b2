/*
 * Part of the OA stand-in server (see OaStubServer): the to-do workflow behind both to-do flows
 * of the app, worked on one set of to-do items built from data/todo.xml. The simple flow reads
 * an item's next steps (Handle_GetArchive) and posts an opinion (Handle_PostAuditOpinion); the
 * standard flow reads the operations of the item's step (Handle_GetWaitHandleDetail, ..._Done),
 * deals it (Handle_DealWaitHandle, keeping a handwritten PDF sent with it) and marks read copies read (Handle_ReadWaitHandle). Both
 * share the pending and done lists (Handle_GetUnHandleList, Handle_GetHandleList_YiBan). Handing
 * an item on records the step in the document's flow and gives the next handlers new items.
 * Also registers a device for handwriting (insertMobileDevice, mobile-management service).
 */
package oastub;

import static oastub.OaStubServer.el;

import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class TodoMethods {

    static class Op {
        String guid, name, type, songpy, pyneed, showpage, opinion;
        List<String> to;
    }

    static class Act {
        String guid, name, disp, split, editable;
        List<String> users, filter;
        final List<Op> ops = new ArrayList<Op>();
    }

    static class Doc {
        String guid, title, type, from, canHandle, formUrl, pdf = "";
        /** name, address, isBigFile */
        final List<String[]> materials = new ArrayList<String[]>();
        /** activity, handler, operation, received, handled, opinion */
        final List<String[]> flow = new ArrayList<String[]>();
    }

    static class Item {
        String guid, user, date;
        Doc doc;
        Act act;
        boolean done, read;
    }

    /** An answer with Status False and this description. */
    static class Refusal extends RuntimeException {
        Refusal(String description) {
            super(description);
        }
    }

    private static final Map<String, Act> acts = new LinkedHashMap<String, Act>();
    private static final List<Item> items = new ArrayList<Item>();
    private static int seq;

    static void register() {
        acts.clear();
        items.clear();
        seq = 0;
        Element root = OaStubServer.data("todo.xml");
        for (Element e : OaStubServer.children(root, "activity")) {
            Act a = new Act();
            a.guid = e.getAttribute("guid");
            a.name = e.getAttribute("name");
            a.disp = e.getAttribute("disp");
            a.split = e.getAttribute("split");
            a.editable = e.getAttribute("editable");
            a.users = split(e.getAttribute("users"));
            a.filter = split(e.getAttribute("filter"));
            for (Element o : OaStubServer.children(e, "op")) {
                Op op = new Op();
                op.guid = o.getAttribute("guid");
                op.name = o.getAttribute("name");
                op.type = o.getAttribute("type");
                op.to = split(o.getAttribute("to"));
                op.songpy = o.getAttribute("songpy");
                op.pyneed = o.getAttribute("pyneed");
                op.showpage = o.getAttribute("showpage");
                op.opinion = o.getAttribute("opinion");
                a.ops.add(op);
            }
            acts.put(a.guid, a);
        }
        for (Element e : OaStubServer.children(root, "doc")) {
            int copies = e.hasAttribute("copies") ? Integer.parseInt(e.getAttribute("copies")) : 0;
            for (int i = copies == 0 ? 0 : 1; i <= copies; i++) {
                load(e, i == 0 ? "" : "-" + i, "" + i);
            }
        }
        reg("Handle_GetUnHandleList", p -> list(p, false));
        reg("Handle_GetHandleList_YiBan", p -> list(p, true));
        reg("Handle_GetArchive", TodoMethods::archive);
        reg("Handle_PostAuditOpinion", TodoMethods::postOpinion);
        reg("Handle_GetWaitHandleDetail", p -> detail(pending(p), true));
        reg("Handle_GetWaitHandleDetail_Done", p -> {
            Item it = item(p);
            if (!it.done) {
                throw new Refusal("该事宜尚未办理");
            }
            return detail(it, false);
        });
        reg("Handle_ReadWaitHandle", p -> {
            Item it = pending(p);
            if (!it.read) {
                throw new Refusal("该事宜不是待阅事宜");
            }
            hand(it, "阅读", "", new ArrayList<Item>());
            return OaStubServer.ok("");
        });
        reg("Handle_DealWaitHandle", TodoMethods::deal);
        // Takes any device id, as the login's device check (getUserMessage) does.
        OaStubServer.register("insertMobileDevice", p -> {
            Users.User u = Users.byLoginId(p.getOrDefault("loginid", ""));
            if (u == null) {
                return OaStubServer.fail("用户不存在");
            }
            LoginMethods.devices.put(u.loginid, p.getOrDefault("deviceid", ""));
            return OaStubServer.ok("");
        });
    }

    /** The waiting to-do items of a user (for UserLogin's NewWaitHandleCount). */
    public static synchronized int pendingCount(String userGuid) {
        int n = 0;
        for (Item it : items) {
            n += it.user.equals(userGuid) && !it.done ? 1 : 0;
        }
        return n;
    }

    private static void load(Element e, String suffix, String number) {
        Doc d = new Doc();
        d.guid = e.getAttribute("guid") + suffix;
        d.title = e.getAttribute("title").replace("#", number);
        d.type = e.getAttribute("type");
        d.from = e.getAttribute("from");
        d.canHandle = e.getAttribute("canhandle");
        String body = OaStubServer.children(e, "body").get(0).getTextContent();
        d.formUrl = OaStubServer.putFile(d.guid + ".html", ("<html><head><meta charset=\"utf-8\"><title>"
                + OaStubServer.esc(d.title) + "</title></head><body><h3>" + OaStubServer.esc(d.title)
                + "</h3><p>拟稿人：" + name(d.from) + "　日期：" + e.getAttribute("date") + "</p><p>"
                + OaStubServer.esc(body) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        if ("1".equals(e.getAttribute("pdf"))) {
            d.pdf = Base64.getEncoder().encodeToString(pdf(d.guid));
        }
        for (Element m : OaStubServer.children(e, "material")) {
            d.materials.add(new String[] { m.getAttribute("name"), OaStubServer.putFile(d.guid + "-"
                    + (d.materials.size() + 1), m.getTextContent().getBytes(StandardCharsets.UTF_8)),
                    m.getAttribute("big") });
        }
        for (Element f : OaStubServer.children(e, "flow")) {
            Item it = newItem(d, act(f.getAttribute("activity")), f.getAttribute("user"), false,
                    f.getAttribute("received"));
            it.guid = d.guid + "-f" + (d.flow.size() + 1);
            hand(it, f.getAttribute("op"), f.getTextContent(), new ArrayList<Item>());
            items.add(it);
            d.flow.get(d.flow.size() - 1)[4] = f.getAttribute("handled");
        }
        for (Element i : OaStubServer.children(e, "item")) {
            Item it = newItem(d, act(i.getAttribute("activity")), i.getAttribute("user"),
                    "1".equals(i.getAttribute("read")), i.getAttribute("date"));
            it.guid = i.getAttribute("guid") + suffix;
            items.add(it);
        }
    }

    /** A one-page A4 PDF with the text, for the handwriting view. */
    private static byte[] pdf(String text) {
        String stream = "BT /F1 24 Tf 72 760 Td (" + text + ") Tj ET";
        String[] obj = { "<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + stream.length() + ">>\nstream\n" + stream + "\nendstream",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>" };
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < obj.length; i++) {
            xref.append(String.format("%010d 00000 n \n", sb.length()));
            sb.append(i + 1).append(" 0 obj\n").append(obj[i]).append("\nendobj\n");
        }
        return (sb.toString() + xref + "trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n" + sb.length()
                + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- methods ----

    /** The user's pending (or done) items with the key word in the title, newest first, one page. */
    private static String list(Map<String, String> p, boolean done) {
        List<Item> mine = new ArrayList<Item>();
        for (Item it : items) {
            if (it.user.equals(p.get("UserGuid")) && it.done == done
                    && it.doc.title.contains(p.get("KeyWord"))) {
                mine.add(0, it);
            }
        }
        mine.sort((a, b) -> b.date.compareTo(a.date));
        int size = Integer.parseInt(p.get("PageSize"));
        int from = Math.min(mine.size(), (Integer.parseInt(p.get("CurrentPageIndex")) - 1) * size);
        StringBuilder sb = new StringBuilder("<HandleList>");
        for (Item it : mine.subList(from, Math.min(mine.size(), from + size))) {
            sb.append("<HandleInfo>").append(el("MessageItemGuid", it.guid))
                    .append(el("Title", it.doc.title)).append(el("FromDispName", name(it.doc.from)))
                    .append(el("GenerateDate", it.date)).append(el("CanHanle", it.doc.canHandle))
                    .append(el("FileType", it.doc.type)).append("</HandleInfo>");
        }
        return OaStubServer.ok(sb.append("</HandleList>").toString());
    }

    /** Simple flow: the form, the flow, the attachments, and the steps to send on or back to. */
    private static String archive(Map<String, String> p) {
        Item it = pending(p);
        StringBuilder sb = new StringBuilder(el("FormShowUrl", it.doc.formUrl)).append(flow(it.doc))
                .append("<AttFileInfoLst>");
        for (String[] m : it.doc.materials) {
            sb.append("<AttFileInfo>").append(el("AttFileName", m[0]))
                    .append(el("DownLoadUrl", m[1])).append(el("isBigFile", m[2]))
                    .append("</AttFileInfo>");
        }
        sb.append("</AttFileInfoLst><NextStepList>");
        for (Op op : it.act.ops) {
            for (String to : simple(op) ? op.to : Collections.<String>emptyList()) {
                Act a = acts.get(to);
                sb.append("<NextStepInfo>").append(el("StepGuid", a.guid))
                        .append(el("StepName", a.name))
                        .append(el("CanEditUser", "20".equals(a.editable) ? "0" : "1"))
                        .append(people("DefaultHandleUserList", "UserInfo", "UserName", a.users))
                        .append(people("FilterHandleUserList", "UserInfo", "UserName", a.filter))
                        .append("</NextStepInfo>");
            }
        }
        sb.append("</NextStepList><PreStepList>");
        for (Op op : it.act.ops) {
            for (String to : "back".equals(op.type) ? op.to : Collections.<String>emptyList()) {
                sb.append("<PreStepInfo>").append(el("StepName", acts.get(to).name)).append("</PreStepInfo>");
            }
        }
        return OaStubServer.ok(sb.append("</PreStepList>")
                .append(el("CanPDFSign", it.doc.pdf.isEmpty() ? "0" : "1"))
                .append(el("PDFFileContent", it.doc.pdf)).toString());
    }

    /** Simple flow: sends the item to the chosen handlers (or the step's own) of the next step. */
    private static String postOpinion(Map<String, String> p) {
        Item it = pending(p);
        for (Op op : it.act.ops) {
            if (simple(op) && op.to.contains(p.get("NextStepGuid"))) {
                List<Item> next = new ArrayList<Item>();
                add(next, it.doc, act(p.get("NextStepGuid")), split(p.get("NextPersonGuid")), false);
                hand(it, op.name, p.get("Opinion"), next);
                return OaStubServer.ok("");
            }
        }
        throw new Refusal("下一步骤不存在");
    }

    /** Standard flow: the materials, the form, the flow, the PDF, the step and its operations. */
    private static String detail(Item it, boolean pending) {
        StringBuilder sb = new StringBuilder("<MaterialList>").append(material("表单", it.doc.formUrl, "0", "Form"));
        for (String[] m : it.doc.materials) {
            sb.append(material(m[0], m[1], m[2], "Att"));
        }
        sb.append("</MaterialList>").append(el("FormShowUrl", it.doc.formUrl)).append(flow(it.doc))
                .append(el("WaitRead", pending && it.read ? "1" : "0")).append("<OperationList>");
        for (Op op : pending && !it.read ? it.act.ops : Collections.<Op>emptyList()) {
            sb.append("<OperationInfo>").append(el("OperationGuid", op.guid))
                    .append(el("OperationName", op.name)).append(el("OperationType", op.type))
                    .append(el("IsSongPY", op.songpy)).append(el("PYNeedUsers", op.pyneed))
                    .append(el("Is_ShowOperationPage", op.showpage))
                    .append(el("Is_RequireOpinion", op.opinion)).append("<TargetActivityList>");
            for (String to : op.to) {
                Act a = acts.get(to);
                sb.append("<TargetActivityInfo>").append(el("ActivityGuid", a.guid))
                        .append(el("ActivityName", a.name))
                        .append(el("Is_TargetTransactor_Editable", a.editable))
                        .append(people("DefaultTransactorList", "Transactor", "DisplayName", a.users))
                        .append(people("TransactorFilterList", "Transactor", "DisplayName", a.filter))
                        .append("</TargetActivityInfo>");
            }
            sb.append("</TargetActivityList></OperationInfo>");
        }
        return OaStubServer.ok(sb.append("</OperationList>").append(el("PDFFileContent", it.doc.pdf))
                .append("<ActivityInfo>").append(el("ActivityGuid", it.act.guid))
                .append(el("ActivityName", it.act.name)).append(el("ActivityDispName", it.act.disp))
                .append(el("SplitType", it.act.split)).append("<ApplicationConfig></ApplicationConfig><Note></Note>")
                .append("</ActivityInfo>").toString());
    }

    /**
     * Standard flow: deals the item by one operation of its step. 送批阅 sends handling copies to
     * the PiBan people and read copies to the YueDu people; otherwise each target activity sent
     * (an empty ActivityGuid: the operation's first target, or this step for a 转办) gets its
     * chosen handlers. A target with nobody chosen gets its own handlers, and one without
     * handlers ends the flow there.
     */
    private static String deal(Map<String, String> p) throws Exception {
        Item it = pending(p);
        Op op = null;
        for (Op o : it.act.ops) {
            op = o.guid.equals(p.get("OperationGuid")) ? o : op;
        }
        if (op == null) {
            throw new Refusal("操作不存在");
        }
        List<Item> next = new ArrayList<Item>();
        if ("1".equals(op.songpy)) {
            add(next, it.doc, act(op.to.get(0)), split(p.get("PiBanUserGuidLst")), false);
            add(next, it.doc, act(op.to.get(0)), split(p.get("YueDuUserGuidLst")), true);
        } else {
            Element list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                    new ByteArrayInputStream(p.get("TargetActivityList").getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement();
            for (Element t : OaStubServer.children(list, "TargetActivityInfo")) {
                String guid = OaStubServer.children(t, "ActivityGuid").get(0).getTextContent();
                List<String> users = new ArrayList<String>();
                Element persons = OaStubServer.children(t, "HandlePersonList").get(0);
                for (Element h : OaStubServer.children(persons, "HandlePerson")) {
                    users.addAll(split(h.getTextContent()));
                }
                Act a = guid.isEmpty() ? op.to.isEmpty() ? it.act : act(op.to.get(0)) : act(guid);
                add(next, it.doc, a, users, false);
            }
        }
        // A handwritten PDF sent with the deal becomes the document's PDF.
        if (!p.getOrDefault("PDFFileContent", "").isEmpty()) {
            it.doc.pdf = p.get("PDFFileContent");
        }
        hand(it, op.name, p.get("Opinion"), next);
        return OaStubServer.ok("");
    }

    // ---- workflow ----

    private static void reg(String name, OaStubServer.Method m) {
        OaStubServer.register(name, props -> {
            synchronized (TodoMethods.class) {
                try {
                    return m.call(OaStubServer.paras(props));
                } catch (Refusal r) {
                    return OaStubServer.fail(r.getMessage());
                }
            }
        });
    }

    /** The user's item of the request, not yet handled. */
    private static Item pending(Map<String, String> p) {
        Item it = item(p);
        if (it.done) {
            throw new Refusal("当前的待办事宜已经办理过了");
        }
        return it;
    }

    private static Item item(Map<String, String> p) {
        for (Item it : items) {
            if (it.guid.equals(p.get("MessageItemGuid")) && it.user.equals(p.get("UserGuid"))) {
                return it;
            }
        }
        throw new Refusal("待办事宜不存在");
    }

    private static boolean simple(Op op) {
        return op.type.startsWith("pass") && !"1".equals(op.songpy);
    }

    /** New items at the activity for the users, or for its own handlers when none is chosen. */
    private static void add(List<Item> next, Doc d, Act a, List<String> users, boolean read) {
        for (String u : users.isEmpty() && !read ? a.users : users) {
            next.add(newItem(d, a, u, read, now()));
        }
    }

    /** Marks the item done, records the step in the flow and hands the document to the next items. */
    private static void hand(Item it, String operation, String opinion, List<Item> next) {
        it.done = true;
        it.doc.flow.add(new String[] { it.act.name, name(it.user), operation, it.date, now(), opinion });
        items.addAll(next);
    }

    private static Item newItem(Doc d, Act a, String user, boolean read, String date) {
        if (Users.byGuid(user) == null) {
            throw new Refusal("处理人不存在：" + user);
        }
        Item it = new Item();
        it.guid = "mi-n" + ++seq;
        it.doc = d;
        it.act = a;
        it.user = user;
        it.read = read;
        it.date = date;
        return it;
    }

    private static Act act(String guid) {
        Act a = acts.get(guid);
        if (a == null) {
            throw new Refusal("活动不存在：" + guid);
        }
        return a;
    }

    private static String flow(Doc d) {
        StringBuilder sb = new StringBuilder("<FlowInfoLst>");
        String[] tags = { "ActivityName", "HandleUserName", "OperationName", "ReceiveDateTime", "HandleDateTime",
                "Opinion" };
        for (String[] f : d.flow) {
            sb.append("<FlowInfo>");
            for (int i = 0; i < tags.length; i++) {
                sb.append(el(tags[i], f[i]));
            }
            sb.append("</FlowInfo>");
        }
        return sb.append("</FlowInfoLst>").toString();
    }

    private static String material(String name, String url, String big, String type) {
        return "<MaterialInfo>" + el("MaterialInstanceName", name) + el("DownLoadUrl", url)
                + el("isBigFile", big) + el("MaterialType", type) + "</MaterialInfo>";
    }

    private static String people(String list, String row, String nameTag, List<String> guids) {
        StringBuilder sb = new StringBuilder("<" + list + ">");
        for (String g : guids) {
            sb.append("<" + row + ">").append(el("UserGuid", g)).append(el(nameTag, name(g)))
                    .append("</" + row + ">");
        }
        return sb.append("</" + list + ">").toString();
    }

    private static String name(String guid) {
        return Users.byGuid(guid).name;
    }

    private static List<String> split(String s) {
        List<String> list = new ArrayList<String>(Arrays.asList(s.split(";")));
        list.removeIf(String::isEmpty);
        return list;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }
}
