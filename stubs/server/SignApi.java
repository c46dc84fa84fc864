// Stand-in for the app's backend server (the real one can't be had); not the real server.
package server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Attendance: punch in / out (old and 2020 screens), the month list, counts and the day's hours. */
final class SignApi extends Api {
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    SignApi(BackendServer b) {
        super(b);
    }

    @Override
    void register() {
        b.on("sign_in", this::oldPunch);
        b.on("sign_in_2020", r -> {
            JsonObject d = today(r.user, true);
            if (!Js.s(d, "firstTime").isEmpty()) {
                return Reply.text("今天已经签到过了");
            }
            punch(d, "first", r.p("position", ""), r.p("address", ""));
            return Reply.ok();
        });
        b.on("sign_out_2020", r -> {
            JsonObject d = today(r.user, false);
            if (d == null || Js.s(d, "firstTime").isEmpty()) {
                return Reply.text("请先签到");
            }
            punch(d, "last", r.p("position", ""), r.p("address", ""));
            return Reply.ok();
        });
        b.on("sign_list", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject d : month(r)) {
                rows.add(row(d));
            }
            return Reply.json(Js.page(rows, r, 20));
        });
        b.on("sign_count", r -> {
            double hours = 0;
            List<JsonObject> days = month(r);
            for (JsonObject d : days) {
                hours += hours(d);
            }
            return Reply.json(Js.obj("days", String.valueOf(days.size()), "hours", String.format("%.1f", hours)));
        });
        b.on("sign_day_config", r -> {
            String day = r.p("statisticsParamVo.day", Js.fmt("yyyyMMdd", new Date()));
            JsonObject c = s.config.getAsJsonObject("dayConfig").deepCopy();
            c.addProperty("daySeq", day);
            c.addProperty("weekDay", week(parse("yyyyMMdd", day)));
            c.addProperty("yyyyMm", day.length() >= 6 ? day.substring(0, 6) : "");
            c.addProperty("createDate", Js.today());
            c.addProperty("createUser", "admin");
            return Reply.json(c);
        });
    }

    /** Today's record of the user (created when asked to). */
    private JsonObject today(User u, boolean create) {
        for (JsonObject d : s.signs()) {
            if (u.id.equals(Js.s(d, "userId")) && Js.today().equals(Js.s(d, "day"))) {
                return d;
            }
        }
        if (!create) {
            return null;
        }
        JsonObject d = Js.obj("id", s.newId(), "userId", u.id, "day", Js.today());
        s.signs().add(d);
        return d;
    }

    private static void punch(JsonObject d, String which, String position, String address) {
        d.addProperty(which + "Time", Js.now());
        d.addProperty(which + "Position", position);
        d.addProperty(which + "Address", address);
    }

    /** The old screen: with userPunch.checkType it asks whether this punch is still open (true). */
    private Reply oldPunch(Req r) {
        String which = "2".equals(r.p("cardType", "1")) ? "last" : "first";
        JsonObject d = today(r.user, r.p("userPunch.checkType") == null);
        if (r.p("userPunch.checkType") != null) {
            return d == null || Js.s(d, which + "Time").isEmpty() ? Reply.ok() : Reply.text("今天已经打过卡了");
        }
        String p = "first".equals(which) ? "userPunch.clockIn" : "userPunch.clockOut";
        punch(d, which, r.p(p + "Lat", "") + "," + r.p(p + "Lon", ""), "");
        d.addProperty(which + "Img", r.p(p + "TimeImg", ""));
        return Reply.ok();
    }

    /** The user's records of statisticsParamVo.month (yyyyMM), newest day first. */
    private List<JsonObject> month(Req r) {
        String uid = s.user(r.p("statisticsParamVo.userId", "")) != null ? r.p("statisticsParamVo.userId") : r.user.id;
        String m = r.p("statisticsParamVo.month", Js.fmt("yyyyMM", new Date()));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : s.signs()) {
            if (uid.equals(Js.s(d, "userId")) && Js.s(d, "day").replace("-", "").startsWith(m)) {
                out.add(d);
            }
        }
        out.sort((x, y) -> Js.s(y, "day").compareTo(Js.s(x, "day")));
        return out;
    }

    private static Date parse(String pattern, String v) {
        try {
            return new SimpleDateFormat(pattern).parse(v);
        } catch (Exception e) {
            return new Date();
        }
    }

    private static String week(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    private static double hours(JsonObject d) {
        if (Js.s(d, "firstTime").isEmpty() || Js.s(d, "lastTime").isEmpty()) {
            return 0;
        }
        long ms = parse("yyyy-MM-dd HH:mm:ss", Js.s(d, "lastTime")).getTime() - parse("yyyy-MM-dd HH:mm:ss", Js.s(d, "firstTime")).getTime();
        return Math.max(0, ms / 3600000.0);
    }

    /** The MobileUserSign JSON. */
    private JsonObject row(JsonObject d) {
        JsonObject cfg = s.config.getAsJsonObject("dayConfig");
        Date day = parse("yyyy-MM-dd", Js.s(d, "day"));
        String first = Js.s(d, "firstTime"), last = Js.s(d, "lastTime");
        boolean late = !first.isEmpty() && first.substring(11, 16).compareTo(Js.s(cfg, "workStart")) > 0;
        boolean early = !last.isEmpty() && last.substring(11, 16).compareTo(Js.s(cfg, "workEnd2")) < 0;
        int state = late ? 2 : early ? 3 : 1;
        JsonObject o = Js.obj("id", Js.s(d, "id"), "dayseq", Js.fmt("M月d日", day), "weekDay", week(day),
                "workStart", Js.s(cfg, "workStart"), "workEnd", Js.s(cfg, "workEnd2"),
                "firstTimeString", first.isEmpty() ? "" : first.substring(11, 16),
                "lastTimeString", last.isEmpty() ? "" : last.substring(11, 16),
                "firstAddress", Js.s(d, "firstAddress"), "lastAddress", Js.s(d, "lastAddress"),
                "firstPosition", Js.s(d, "firstPosition"), "lastPosition", Js.s(d, "lastPosition"),
                "workHours", String.format("%.1f", hours(d)), "signState", state,
                "signStateName", state == 2 ? "迟到" : state == 3 ? "早退" : "正常");
        if (!first.isEmpty()) {
            o.addProperty("firstTime", first);
        }
        if (!last.isEmpty()) {
            o.addProperty("lastTime", last);
        }
        return o;
    }
}
