// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Qiniu-style form upload at uploadUrl() (also at the root path, where the Qiniu SDK posts when the
 * upload host is given without a path): multipart fields token, key, file (optional crc32) answer
 * {"key", "hash"} with Qiniu's etag as hash (and "persistentId" when the token's policy has
 * persistentOps); errors are {"error"} with Qiniu's status codes. Stored
 * bytes are served back by GET uploadUrl() + key. Only upload tokens issued by {@link #issueToken} pass.
 */
public final class UploadHandler {
    private final State state;

    public UploadHandler(State state) {
        this.state = state;
    }

    public void register(Router r) {
        r.open("POST", "qiniu", false, this::upload);
        r.open("POST", "", false, this::upload);
        r.open("GET", "qiniu", true, this::download);
    }

    /** A Qiniu-shaped upload token (access key : signature : base64url(put policy)) valid for seconds. */
    public static String issueToken(State state, String bucket, int seconds) {
        return issueToken(state, bucket, seconds, null);
    }

    /** The same with persistentOps (processing run on each upload): its uploads answer a persistentId too, as Qiniu's do. */
    public static String issueToken(State state, String bucket, int seconds, String persistentOps) {
        long deadline = state.now() / 1000 + seconds;
        String policy = Reply.GSON.toJson(Reply.obj("scope", bucket, "deadline", deadline, "persistentOps", persistentOps));
        String encoded = Base64.getUrlEncoder().encodeToString(policy.getBytes(Reply.UTF8));
        String sign = Base64.getUrlEncoder().encodeToString(hmac(state.secretKey, encoded));
        String token = "stub-ak:" + sign + ":" + encoded;
        state.addUploadToken(token, deadline);
        return token;
    }

    Reply upload(Req req) {
        if (req.contentType == null || !req.contentType.startsWith("multipart/form-data")) {
            return Reply.json(400, Reply.obj("error", "multipart/form-data expected"));
        }
        Map<String, Part> parts = parse(req.body, boundary(req.contentType));
        Part token = parts.get("token"), file = parts.get("file"), key = parts.get("key"), crc = parts.get("crc32");
        // Only tokens issued here and still before their deadline pass, and neither the signature
        // nor the scope is checked, unlike Qiniu, which verifies the token's HMAC against the
        // access key's secret key and checks the bucket in scope.
        if (token == null || !state.uploadTokenValid(token.text())) return Reply.json(401, Reply.obj("error", "bad token"));
        if (file == null) return Reply.json(400, Reply.obj("error", "file is missing"));
        if (crc != null) {
            CRC32 c = new CRC32();
            c.update(file.data);
            if (!String.valueOf(c.getValue()).equals(crc.text())) return Reply.json(406, Reply.obj("error", "crc32 not match"));
        }
        String hash = etag(file.data);
        String k = key == null ? hash : key.text();
        State.StoredFile old = state.file(k);
        if (old != null && !old.hash.equals(hash)) return Reply.json(614, Reply.obj("error", "file exists"));
        String type = file.contentType == null || file.contentType.equals("application/octet-stream")
                ? guessType(k) : file.contentType;
        state.putFile(k, file.data, type, hash);
        String[] t = token.text().split(":");
        boolean ops = t.length == 3 && new String(Base64.getUrlDecoder().decode(t[2]), Reply.UTF8).contains("\"persistentOps\"");
        // No processing is run, and the persistentId is only z0. plus the file's hash, unlike
        // Qiniu, which queues the persistentOps job and returns that job's id.
        return Reply.json(200, Reply.obj("key", k, "hash", hash, "persistentId", ops ? "z0." + hash : null));
    }

    Reply download(Req req) {
        String key = req.path.length() > 6 ? Signer.decode(req.path.substring(6).replace("+", "%2B")) : "";
        State.StoredFile f = key.isEmpty() ? null : state.file(key);
        if (f == null) return Reply.json(404, Reply.obj("error", "no such file or directory"));
        return Reply.bytes(f.contentType, f.bytes);
    }

    static String guessType(String key) {
        String k = key.toLowerCase();
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
        if (k.endsWith(".gif")) return "image/gif";
        if (k.endsWith(".webp")) return "image/webp";
        if (k.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    /** Qiniu etag: urlsafe base64 of 0x16 + SHA-1 (one 4 MB block) or 0x96 + SHA-1 of the blocks' SHA-1s. */
    public static String etag(byte[] data) {
        try {
            int block = 4 * 1024 * 1024;
            byte[] out;
            if (data.length <= block) {
                byte[] d = MessageDigest.getInstance("SHA-1").digest(data);
                out = new byte[21];
                out[0] = 0x16;
                System.arraycopy(d, 0, out, 1, 20);
            } else {
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (int off = 0; off < data.length; off += block) {
                    MessageDigest md = MessageDigest.getInstance("SHA-1");
                    md.update(data, off, Math.min(block, data.length - off));
                    all.write(md.digest());
                }
                byte[] d = MessageDigest.getInstance("SHA-1").digest(all.toByteArray());
                out = new byte[21];
                out[0] = (byte) 0x96;
                System.arraycopy(d, 0, out, 1, 20);
            }
            return Base64.getUrlEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(String key, String text) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            mac.init(new javax.crypto.spec.SecretKeySpec(key.getBytes(Reply.UTF8), "HmacSHA1"));
            return mac.doFinal(text.getBytes(Reply.UTF8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- multipart/form-data ----

    static final class Part {
        String name, filename, contentType;
        byte[] data;

        String text() {
            return new String(data, Reply.UTF8);
        }
    }

    static String boundary(String contentType) {
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) {
                String b = p.substring(9);
                return b.startsWith("\"") && b.endsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        throw new ApiError(Reply.BAD_PARAM, "multipart boundary missing");
    }

    static Map<String, Part> parse(byte[] body, String boundary) {
        Map<String, Part> parts = new LinkedHashMap<>();
        byte[] delim = ("--" + boundary).getBytes(Reply.UTF8);
        byte[] headEnd = "\r\n\r\n".getBytes(Reply.UTF8);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int h = indexOf(body, headEnd, start);
            if (h < 0 || h > next) break;
            Part part = new Part();
            for (String line : new String(body, start, h - start, Reply.UTF8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attr(line, "name");
                    part.filename = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            int dataStart = h + 4, dataEnd = next - 2; // CRLF before the next delimiter
            part.data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, part.data, 0, part.data.length);
            if (part.name != null) parts.put(part.name, part);
            at = next;
        }
        return parts;
    }

    private static String attr(String header, String name) {
        for (String p : header.split(";")) {
            p = p.trim();
            if (p.startsWith(name + "=")) {
                String v = p.substring(name.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
