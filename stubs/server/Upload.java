// Stand-in for the app's backend server (the real one can't be had); not the real server.
package server;

import com.google.gson.JsonObject;

/** An uploaded file part, kept in memory; once stored it has an id and a download path. */
public final class Upload {
    final String part;
    final String fileName;
    final byte[] bytes;
    String id;

    Upload(String part, String fileName, byte[] bytes) {
        this.part = part;
        this.fileName = fileName;
        this.bytes = bytes;
    }

    public String id() {
        return id;
    }

    public String fileName() {
        return fileName;
    }

    /** The multipart part name it came under (file, attachFiles, contentAttachFiles ...). */
    public String part() {
        return part;
    }

    public byte[] bytes() {
        return bytes;
    }

    /** Server path handed to the app as fileActualUrl; served without a session. */
    public String url() {
        return "/uploadFile/" + id + "/" + fileName;
    }

    /** The AttachFile shape (and the look-alikes used by logs, mood logs, messages...). */
    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("fileName", fileName);
        o.addProperty("name", fileName);
        o.addProperty("fileActualUrl", url());
        o.addProperty("physicsFullFileName", url());
        return o;
    }
}
