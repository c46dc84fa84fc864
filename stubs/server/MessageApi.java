// Stand-in for the app's backend server (the real one can't be had); not the real server.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/** Platform messages (inbox, outbox, send, reply, delete), and the unread / to-do counts. */
final class MessageApi extends Api {
    MessageApi(BackendServer b) {
        super(b);
    }

    @Override
    void register() {
        b.on("receivemsg_list", r -> list(r, true, new ArrayList<>()));
        b.on("sendmsg_list", r -> list(r, false, new ArrayList<>()));
        b.on("inmsg_search", r -> list(r, true, r.list("messageTypes")));
        b.on("inmsg_detail", r -> {
            JsonObject m = s.find(Store.MESSAGES, r.p("platformMessage.id", ""));
            if (m == null || !in(Js.a(m, "receiverIds"), r.user.id)) {
                return Reply.fail("消息不存在");
            }
            if (!in(Js.a(m, "readBy"), r.user.id)) {
                Js.a(m, "readBy").add(r.user.id);
            }
            return Reply.json(message(m, r.user));
        });
        b.on("outmsg_detail", r -> {
            JsonObject m = s.find(Store.MESSAGES, r.p("platformMessage.id", ""));
            return m == null || !r.user.id.equals(Js.s(m, "senderId")) ? Reply.fail("消息不存在") : Reply.json(message(m, r.user));
        });
        b.on("inmsg_delete", r -> {
            for (String id : r.list("ids")) {
                JsonObject m = s.find(Store.MESSAGES, id);
                if (m != null && !in(Js.a(m, "deletedBy"), r.user.id)) {
                    Js.a(m, "deletedBy").add(r.user.id);
                }
            }
            return Reply.ok();
        });
        b.on("outmsg_delete", r -> {
            for (String id : r.list("deleteIds")) {
                JsonObject m = s.find(Store.MESSAGES, id);
                if (m != null && r.user.id.equals(Js.s(m, "senderId"))) {
                    m.addProperty("senderDeleted", true);
                }
            }
            return Reply.ok();
        });
        b.on("inbox_sendmsg", r -> send(r, r.list("userReceivers")));
        b.on("inmsg_reply", r -> {
            List<String> to = new ArrayList<>();
            to.add(r.p("platformMessage.receiverId", ""));
            return send(r, to);
        });
        b.on("delete_msg", r -> Reply.ok());
        // The badge counts (Utils.requestMsgInfo).
        b.on("msg_info", r -> Reply.json(Js.obj("myNeedDoNum", IssueApi.select(s, "todo", r.user.orgId).size(),
                "personnelMessageNum", unread(r.user), "messages", new JsonArray())));
    }

    static boolean in(JsonArray a, String v) {
        return a.contains(new JsonPrimitive(v));
    }

    private int unread(User u) {
        int n = 0;
        for (JsonObject m : s.messages()) {
            n += inbox(m, u) && !in(Js.a(m, "readBy"), u.id) ? 1 : 0;
        }
        return n;
    }

    private static boolean inbox(JsonObject m, User u) {
        return in(Js.a(m, "receiverIds"), u.id) && !in(Js.a(m, "deletedBy"), u.id);
    }

    /** The inbox or outbox, of the given message types (all when none: only the search filters). */
    private Reply list(Req r, boolean inbox, List<String> types) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : Js.newestFirst(s.messages())) {
            boolean mine = inbox ? inbox(m, r.user) : r.user.id.equals(Js.s(m, "senderId")) && !"true".equals(Js.s(m, "senderDeleted"));
            if (mine && (types.isEmpty() || types.contains(Js.s(m, "messageType")))) {
                rows.add(message(m, r.user));
            }
        }
        return Reply.json(Js.page(rows, r, 20));
    }

    private JsonObject message(JsonObject m, User viewer) {
        User sender = s.user(Js.s(m, "senderId"));
        JsonObject from = sender == null ? Js.obj("id", Js.s(m, "senderId"), "name", "") : sender.ref();
        Org org = sender == null ? null : s.org(sender.orgId);
        from.add("organization", Js.obj("id", org == null ? "" : org.id, "orgName", org == null ? "" : org.orgName));
        JsonArray files = Js.a(m, "files");
        return Js.obj("id", Js.s(m, "id"), "title", Js.s(m, "title"), "content", Js.s(m, "content"),
                "sendDate", Js.s(m, "sendDate"), "senderName", Js.s(from, "name"), "sender", from,
                "receiverNames", Js.s(m, "receiverNames"), "receiverType", "user",
                "readState", in(Js.a(m, "readBy"), viewer.id) || !in(Js.a(m, "receiverIds"), viewer.id) ? 1 : 0,
                "hasAttachFiles", files.size() > 0, "sendType", Js.num(Js.s(m, "sendType")),
                "messageType", Js.num(Js.s(m, "messageType")), "replyMessageId", Js.s(m, "replyMessageId"),
                "pmAttachFiles", files);
    }

    private Reply send(Req r, List<String> to) {
        for (JsonObject g : s.groups()) {
            if (to.contains(Js.s(g, "id")) && r.user.id.equals(Js.s(g, "ownerId"))) {
                to.addAll(ContactApi.ids(g)); // a picked group of the sender goes to its members
            }
        }
        JsonArray ids = new JsonArray();
        StringBuilder names = new StringBuilder();
        for (String id : to) {
            User u = s.user(id);
            if (u != null && !in(ids, id)) {
                ids.add(id);
                names.append(names.length() == 0 ? "" : ",").append(u.name);
            }
        }
        if (ids.size() == 0) {
            return Reply.fail("请选择收件人");
        }
        String p = "platformMessage.";
        JsonObject m = Js.obj("id", s.newId(), "title", r.p(p + "title", ""), "content", r.p(p + "content", ""),
                "sendDate", Js.now(), "senderId", r.user.id, "receiverIds", ids, "receiverNames", names.toString(),
                "messageType", r.p(p + "messageType", "0"), "sendType", r.p(p + "sendType", "0"),
                "replyMessageId", r.p(p + "replyMessageId", ""), "files", keep(r.files("file")),
                "readBy", new JsonArray(), "deletedBy", new JsonArray(), "senderDeleted", false);
        s.messages().add(m);
        return Reply.ok();
    }
}
