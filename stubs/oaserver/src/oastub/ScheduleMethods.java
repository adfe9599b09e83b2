/*
 * Part of the OA stand-in server (see OaStubServer): the schedule (日程安排) methods
 * Schedule_GetList, Schedule_Add, Schedule_Edit and Schedule_Delete, on the entries of the seed
 * users loaded from data/schedule.xml, whose days count from the first of the current month.
 */
package oastub;

import org.w3c.dom.Element;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ScheduleMethods {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /** The reply elements of an entry, in reply order. */
    private static final String[] FIELDS = { "ActivityID", "Subject", "Location", "FromDateTime", "ToDateTime",
            "ActivityDescription", "Importance" };
    /** Each entry: its FIELDS plus the owner's UserGuid. */
    private static final List<Map<String, String>> entries = new ArrayList<Map<String, String>>();

    static synchronized void register() {
        entries.clear();
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        for (Element e : OaStubServer.children(OaStubServer.data("schedule.xml"), "schedule")) {
            Map<String, String> s = new LinkedHashMap<String, String>();
            s.put("UserGuid", e.getAttribute("user"));
            s.put("ActivityID", e.getAttribute("id"));
            s.put("Subject", e.getAttribute("subject"));
            s.put("Location", e.getAttribute("location"));
            s.put("FromDateTime", at(first, e.getAttribute("from")));
            s.put("ToDateTime", at(first, e.getAttribute("to")));
            s.put("ActivityDescription", e.getTextContent().trim());
            s.put("Importance", e.getAttribute("importance"));
            entries.add(s);
        }
        OaStubServer.register("Schedule_GetList", p -> list(OaStubServer.paras(p)));
        OaStubServer.register("Schedule_Add", p -> save(OaStubServer.paras(p), false));
        OaStubServer.register("Schedule_Edit", p -> save(OaStubServer.paras(p), true));
        OaStubServer.register("Schedule_Delete", p -> delete(OaStubServer.paras(p)));
    }

    /** "n HH:mm" of the seed: n days after first, at that time. */
    private static String at(LocalDate first, String dayTime) {
        String[] s = dayTime.split(" ");
        return first.plusDays(Integer.parseInt(s[0])) + " " + s[1];
    }

    /** The user's entries that touch a day of FromDateTime..ToDateTime ("yyyy-MM-dd"), by start. */
    private static synchronized String list(Map<String, String> q) {
        if (Users.byGuid(q.get("UserGuid")) == null) {
            return OaStubServer.fail("用户不存在");
        }
        String from = LocalDate.parse(q.get("FromDateTime")).toString();
        String to = LocalDate.parse(q.get("ToDateTime")).toString();
        String key = q.getOrDefault("KeyWord", "");
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, String> s : entries) {
            if (s.get("UserGuid").equals(q.get("UserGuid")) && s.get("FromDateTime").substring(0, 10).compareTo(to) <= 0
                    && s.get("ToDateTime").substring(0, 10).compareTo(from) >= 0 && s.get("Subject").contains(key)) {
                found.add(s);
            }
        }
        found.sort(Comparator.comparing(s -> s.get("FromDateTime")));
        StringBuilder sb = new StringBuilder("<ScheduleList>");
        for (Map<String, String> s : found) {
            sb.append("<Schedule>");
            for (String f : FIELDS) {
                sb.append(OaStubServer.el(f, s.get(f)));
            }
            sb.append("</Schedule>");
        }
        return OaStubServer.ok(sb.append("</ScheduleList>").toString());
    }

    /** Adds an entry, or with edit replaces the fields of the user's entry ActivityID. */
    private static synchronized String save(Map<String, String> q, boolean edit) {
        if (Users.byGuid(q.get("UserGuid")) == null) {
            return OaStubServer.fail("用户不存在");
        }
        if (LocalDateTime.parse(q.get("FromDateTime"), TIME).isAfter(LocalDateTime.parse(q.get("ToDateTime"), TIME))) {
            return OaStubServer.fail("开始时间需要在结束时间之前");
        }
        Map<String, String> s = edit ? find(q) : new LinkedHashMap<String, String>();
        if (s == null) {
            return OaStubServer.fail("日程不存在");
        }
        if (!edit) {
            s.put("UserGuid", q.get("UserGuid"));
            s.put("ActivityID", UUID.randomUUID().toString());
            entries.add(s);
        }
        for (String f : FIELDS) {
            if (!f.equals("ActivityID")) {
                s.put(f, q.getOrDefault(f, ""));
            }
        }
        return OaStubServer.ok("");
    }

    private static synchronized String delete(Map<String, String> q) {
        Map<String, String> s = find(q);
        if (s == null) {
            return OaStubServer.fail("日程不存在");
        }
        entries.remove(s);
        return OaStubServer.ok("");
    }

    /** The entry ActivityID when it belongs to UserGuid. */
    private static Map<String, String> find(Map<String, String> q) {
        for (Map<String, String> s : entries) {
            if (s.get("ActivityID").equals(q.get("ActivityID")) && s.get("UserGuid").equals(q.get("UserGuid"))) {
                return s;
            }
        }
        return null;
    }
}
