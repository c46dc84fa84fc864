// Stand-in for the app's backend server (the real one can't be had); not the real server.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Shared helpers: JSON building, form-to-object mapping, paging, dates and simple filters. */
final class Js {
    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();

    private Js() {
    }

    /** Builds an object from key/value pairs; values may be JsonElements, strings, numbers or booleans. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], el(kv[i + 1]));
        }
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) {
                a.add(el(x));
            }
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    static JsonArray arr(Collection<?> items) {
        return (JsonArray) el(items);
    }

    /**
     * Every parameter whose name starts with prefix becomes a (nested) property: with prefix
     * "peopleLog." the field peopleLog.organization.id becomes {"organization":{"id":..}}.
     * This keeps the form fields that come from view-config files nobody has, whatever they are.
     */
    static JsonObject form(Req r, String prefix) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
            String k = e.getKey();
            if (!k.startsWith(prefix) || k.length() == prefix.length() || k.contains("[")) {
                continue;
            }
            String[] parts = k.substring(prefix.length()).split("\\.");
            JsonObject at = o;
            for (int i = 0; i < parts.length - 1; i++) {
                JsonElement next = at.get(parts[i]);
                if (next == null || !next.isJsonObject()) {
                    next = new JsonObject();
                    at.add(parts[i], next);
                }
                at = next.getAsJsonObject();
            }
            at.addProperty(parts[parts.length - 1], e.getValue().get(0));
        }
        return o;
    }

    /** Copies the properties of src over dst (used for edits). */
    static void merge(JsonObject dst, JsonObject src) {
        for (Map.Entry<String, JsonElement> e : src.entrySet()) {
            dst.add(e.getKey(), e.getValue());
        }
    }

    /** String property, "" when absent; a.b paths reach into nested objects. */
    static String s(JsonObject o, String path) {
        JsonElement at = o;
        for (String p : path.split("\\.")) {
            if (at == null || !at.isJsonObject()) {
                return "";
            }
            at = at.getAsJsonObject().get(p);
        }
        return at == null || at.isJsonNull() || !at.isJsonPrimitive() ? "" : at.getAsString();
    }

    static JsonArray a(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            o.add(key, a);
            return a;
        }
        return e.getAsJsonArray();
    }

    /** Removes every element of an array whose "id" equals id; true when one was removed. */
    static boolean removeById(JsonArray a, String id) {
        boolean removed = false;
        for (int i = a.size() - 1; i >= 0; i--) {
            if (a.get(i).isJsonObject() && id.equals(s(a.get(i).getAsJsonObject(), "id"))) {
                a.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    /**
     * jqGrid paging: {page,total,records,rows}, total = page count. Pages past the end give an
     * empty rows array; rows is never null.
     */
    static JsonObject page(List<? extends JsonElement> all, Req r, int defaultRows) {
        int rows = Math.max(1, r.i("rows", defaultRows));
        int page = Math.max(1, r.i("page", 1));
        int records = all.size();
        int total = (records + rows - 1) / rows;
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * rows; i < Math.min(records, page * rows); i++) {
            out.add(all.get(i));
        }
        return obj("page", page, "total", total, "records", records, "rows", out);
    }

    /** Sorts newest first by the numeric id (all ids this server hands out are numeric). */
    static <T extends JsonElement> List<T> newestFirst(List<T> in) {
        List<T> out = new ArrayList<>(in);
        out.sort((x, y) -> Long.compare(num(s(y.getAsJsonObject(), "id")), num(s(x.getAsJsonObject(), "id"))));
        return out;
    }

    static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** True when the needle is blank or the haystack contains it. */
    static boolean has(String hay, String needle) {
        return needle == null || needle.trim().isEmpty() || (hay != null && hay.contains(needle.trim()));
    }

    static String fmt(String pattern, Date d) {
        return new SimpleDateFormat(pattern).format(d);
    }

    static String today() {
        return fmt("yyyy-MM-dd", new Date());
    }

    static String now() {
        return fmt("yyyy-MM-dd HH:mm:ss", new Date());
    }

    /** The yyyy-MM part of a date string (or "" when shorter). */
    static String month(String date) {
        return date != null && date.length() >= 7 ? date.substring(0, 7) : "";
    }

    /** True when date (yyyy-MM-dd...) lies within [from, to]; blank bounds are open. */
    static boolean between(String date, String from, String to) {
        String d = date == null ? "" : date.length() > 10 ? date.substring(0, 10) : date;
        if (from != null && !from.trim().isEmpty() && d.compareTo(from.trim()) < 0) {
            return false;
        }
        return to == null || to.trim().isEmpty() || d.compareTo(to.trim().length() > 10 ? to.trim().substring(0, 10) : to.trim()) <= 0;
    }
}
