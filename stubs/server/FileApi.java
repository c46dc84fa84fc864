// Stand-in for the app's backend server (the real one can't be had); not the real server.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads (action_upload_img / action_upload_file), the attachment URL look-up, the file
 * downloads (served without a session: the app downloads with a fresh client), and plain HTML
 * pages for the web views of people and houses.
 */
final class FileApi extends Api {
    FileApi(BackendServer b) {
        super(b);
    }

    @Override
    void register() {
        b.on("upload_img", r -> {
            List<Upload> f = r.files.isEmpty() ? new ArrayList<>() : r.files.subList(0, 1);
            return f.isEmpty() ? Reply.fail("没有收到文件") : Reply.text(s.keep(f.get(0)).url());
        });
        b.on("upload_file", r -> {
            StringBuilder sb = new StringBuilder();
            for (Upload u : r.files) {
                sb.append(sb.length() == 0 ? "" : ",").append(s.keep(u).url());
            }
            return r.files.isEmpty() ? Reply.fail("没有收到文件") : Reply.text(sb.toString());
        });
        b.onPath("/attach/getAttachUrl.json", r -> {
            String url = r.p("url", "").replace('\\', '/');
            return Reply.text(url.startsWith("http") ? url : r.base + (url.startsWith("/") ? "" : "/") + url);
        });
        b.onPath("/uploadFile/", this::download);
        b.onPath("/population/", this::page);
        b.onPath("/baseInfo/", this::modulePage);
    }

    /**
     * /baseInfo/{type}/list[?orgId=]: the web module page of a basic-data module (module XML
     * path). It lists the records of that type under the org, and calls the app's bridge
     * "aldelin": without orgId it reads the org from the bridge and loads itself for it; it has a
     * photo upload (showPhotoPickDialog, then setImgUrl), a file upload (showFileBrowerDialog,
     * then setFileUrl) and a date field (showDatePicker, then getDate).
     */
    private Reply modulePage(Req r) {
        String[] parts = r.path.split("/");
        String type = parts.length > 2 ? parts[2] : "";
        String org = r.p("orgId", "");
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(type))
                .append("</title><script>\n")
                .append("function orgSelect(){var o=aldelin.getOrg().split(',');aldelin.load('/baseInfo/")
                .append(esc(type)).append("/list?orgId='+o[0]);}\n")
                .append("function setImgUrl(){document.getElementById('photo').value=aldelin.getPicPath();}\n")
                .append("function setFileUrl(){document.getElementById('file').value=aldelin.getSelectedFilePath();}\n")
                .append("function getDate(){var d=aldelin.getDateString().split(',');document.getElementById(d[0]).value=d[1];}\n")
                .append(org.isEmpty() ? "window.onload=orgSelect;\n" : "")
                .append("</script></head><body><ul>");
        if (!org.isEmpty()) {
            for (JsonObject o : s.baseInfo()) {
                if (type.equals(Js.s(o, "type")) && s.isUnder(Js.s(o, "orgId"), org)) {
                    html.append("<li>").append(esc(Js.s(o, "name"))).append("</li>");
                }
            }
        }
        html.append("</ul><input id=\"photo\" readonly><button onclick=\"aldelin.showPhotoPickDialog()\">照片</button>")
                .append("<input id=\"file\" readonly><button onclick=\"aldelin.showFileBrowerDialog()\">附件</button>")
                .append("<input id=\"date\" readonly onclick=\"aldelin.showDatePicker('date')\"></body></html>");
        return new Reply(200, Reply.text(html.toString()).body, "text/html;charset=UTF-8");
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    /** /uploadFile/<id>/<name>; a thumbnail name with "(slImg)" gets the file itself. */
    private Reply download(Req r) {
        String[] parts = r.path.replace("(slImg)", "").split("/");
        Upload u = parts.length > 2 ? s.file(parts[2]) : null;
        if (u == null) {
            return Reply.text(404, "文件不存在");
        }
        return new Reply(200, u.bytes, guess(u.fileName));
    }

    private static String guess(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.matches(".*\\.jpe?g$") ? "image/jpeg"
                : n.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
    }

    /** /population/{type}/{id}/view and /houseManage/{type}/{id}/view: the record as a small page. */
    private Reply page(Req r) {
        String[] parts = r.path.split("/");
        JsonObject o = parts.length > 3 ? s.find(Store.BASE_INFO, parts[3]) : null;
        if (o == null) {
            return Reply.text(404, "记录不存在");
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(Js.s(o, "name")).append("</title></head><body><h3>").append(Js.s(o, "name")).append("</h3><table>");
        for (String k : new String[]{"idCardNo", "gender", "address", "mobile", "createDate"}) {
            if (!Js.s(o, k).isEmpty()) {
                html.append("<tr><td>").append(k).append("</td><td>").append(Js.s(o, k)).append("</td></tr>");
            }
        }
        html.append("</table></body></html>");
        Reply reply = Reply.text(html.toString());
        return new Reply(200, reply.body, "text/html;charset=UTF-8");
    }
}
