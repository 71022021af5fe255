// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Loads the seed catalogue (seed.json beside this class on the class path) and makes its images:
 * plain colour PNGs stored like uploads, served at {base}qiniu/seed/....
 */
public final class Seed {
    static final String RESOURCE = "seed.json";
    /** Where the seeds are read from when they are not on the class path. */
    static final String SOURCE_DIR = "stubs/server/src/main/resources/com/quanedex/stub/server/";

    private Seed() {
    }

    public static JsonObject load(String baseUrl) {
        return load(RESOURCE, System.getProperty("stub.seed", SOURCE_DIR + RESOURCE), baseUrl);
    }

    /** An area's seed (seed-<area>.json beside this class), with {base} replaced when baseUrl is given. */
    public static JsonObject load(String name, String baseUrl) {
        return load(name, SOURCE_DIR + name, baseUrl);
    }

    private static JsonObject load(String name, String fallback, String baseUrl) {
        String text;
        try (InputStream in = Seed.class.getResourceAsStream(name)) {
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                text = new String(out.toByteArray(), Reply.UTF8);
            } else {
                text = new String(Files.readAllBytes(new File(fallback).toPath()), Reply.UTF8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(name + " not loaded", e);
        }
        return JsonParser.parseString(baseUrl == null ? text : text.replace("{base}", baseUrl)).getAsJsonObject();
    }

    /** Draws the images of seed.json into the file store, and stores the package its upgrade links to (not an installable APK). */
    public static void makeImages(State state) {
        makeImages(state, state.seed.getAsJsonObject("images"));
        JsonObject up = state.seed.getAsJsonObject("upgrade");
        byte[] apk = ("xiaozhuo " + str(up, "version", "") + " (stand-in package)").getBytes(Reply.UTF8);
        state.putFile(str(up, "link_value", "").replace(state.fileUrl(""), ""), apk, "application/vnd.android.package-archive", UploadHandler.etag(apk));
    }

    /** Draws each entry of a seed's "images" ({"key": [width, height, "#rrggbb"]}) into the file store. */
    public static void makeImages(State state, JsonObject images) {
        if (images == null) return;
        for (Map.Entry<String, JsonElement> e : images.entrySet()) {
            JsonArray spec = e.getValue().getAsJsonArray();
            int w = spec.get(0).getAsInt(), h = spec.get(1).getAsInt();
            int rgb = Integer.parseInt(spec.get(2).getAsString().substring(1), 16);
            byte[] png;
            try {
                BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                png = out.toByteArray();
            } catch (Throwable t) {
                png = new byte[0];
            }
            state.putFile(e.getKey(), png, "image/png", UploadHandler.etag(png));
        }
    }

    /** Width and height of a stored image, or {0, 0} when it is not one. */
    public static int[] size(State.StoredFile f) {
        if (f == null) return new int[]{0, 0};
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(f.bytes));
            if (img != null) return new int[]{img.getWidth(), img.getHeight()};
        } catch (Throwable ignored) {
        }
        return new int[]{0, 0};
    }

    /** ImageInfo / ImageInfoX shape (all strings) for a stored image key. */
    public static Map<String, Object> imageInfo(State state, String key) {
        State.StoredFile f = state.file(key);
        int[] wh = size(f);
        String url = state.fileUrl(key);
        return Reply.obj("image_id", f == null ? key : f.hash, "image_original", url, "image_middle", url,
                "image_thumbnail", url, "image_width", String.valueOf(wh[0]), "image_height", String.valueOf(wh[1]));
    }

    public static String str(JsonObject o, String name, String def) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    public static int num(JsonObject o, String name, int def) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }
}
