/*
 * Gives tests one shared HTTP server on a fixed port, plus helpers that talk to it the way a
 * client would. Form posts, multipart posts carrying a generated picture, and gets all end in
 * send. send appends v=1.2, adds the token header and parses the reply as a JSON envelope. data
 * unwraps that envelope and throws on any errcode other than 200, so register, login, postFeed and
 * passStudentCard stop at the first backend error. Every request calls ensureStarted first, so no
 * setup is needed, but accounts stay on the server across tests until reset is called.
 */
package com.evralin.shaihei.testsupport;

import com.evralin.stubs.backend.BackendServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Test support: the backend stand-in on 127.0.0.1:18090 (the app's api_base_url), and plain HTTP
 * calls to make data as "another user".
 */
public final class Backend {
    public static final int PORT = 18090;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/api/";

    private Backend() {
    }

    /** Starts the stand-in once per JVM; later calls return the running one. */
    public static BackendServer ensureStarted() {
        return BackendServer.start(PORT);
    }

    /** Starts it if needed and clears its state (schools and tags are seeded again). */
    public static BackendServer reset() {
        BackendServer server = ensureStarted();
        // The server is returned so a test can reach server-side hooks, such as lastCode or
        // passStudentCard, right after clearing it.
        server.reset();
        return server;
    }

    public static String lastCode(String phone) {
        // Reads the server's state directly instead of making an HTTP call; register uses it to
        // fetch the code that was just sent.
        return ensureStarted().lastCode(phone);
    }

    public static String pushToken(String phone) {
        // PushTest polls this and treats null as "no push id stored yet".
        return ensureStarted().pushToken(phone);
    }

    /** Registers a phone/password account (school 1) and returns its token. */
    public static String register(String phone, String password, String nickname, String sex) {
        // The code must be requested first, because the registration below submits the code the
        // server recorded for this phone.
        post(null, "verification/phone/", "phone", phone, "type", "register");
        // school_id 1 must exist, which reset guarantees by seeding the schools again.
        JsonObject r = post(null, "account/register/", "phone", phone, "code", lastCode(phone),
                "password", password, "nickname", nickname, "sex", sex, "school_id", 1);
        // The token is read from data.key; a reply whose data is null throws NullPointerException
        // here.
        return data(r).get("key").getAsString();
    }

    /** Logs in with phone and password and returns the token. */
    public static String login(String phone, String password) {
        // The phone is sent under the field name username, not phone.
        return data(post(null, "account/login/", "username", phone, "password", password)).get("key").getAsString();
    }

    /** POSTs form fields (key, value, key, value, ...) to an API path; returns the whole envelope. */
    public static JsonObject post(String token, String path, Object... keyValues) {
        StringBuilder body = new StringBuilder();
        try {
            // Arguments are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException
            // on the last key. Values go through String.valueOf: school_id 1 becomes "1", and a
            // null becomes "null".
            for (int i = 0; i < keyValues.length; i += 2) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(String.valueOf(keyValues[i]), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(keyValues[i + 1]), "UTF-8"));
            }
        } catch (IOException e) {
            // Naming the charset makes encode declare UnsupportedEncodingException, an
            // IOException; every JVM supports UTF-8, so this is only rethrown unchecked.
            throw new IllegalStateException(e);
        }
        // With no pairs the body is "" rather than null, so send still writes an empty body and
        // sets the form Content-Type.
        return call("POST", token, path, body.toString());
    }

    /** Creates a role of school 1 (nickname, sex "F"/"M") and posts a feed about it with a small picture; returns the feed. */
    public static JsonObject postFeed(String token, String nickname, String sex, String content) {
        // The member call returns the scene_id, which becomes the scene of the feed posted next.
        int scene = data(post(token, "scenes/members/", "nickname", nickname, "sex", sex, "school_id", 1)).get("scene_id").getAsInt();
        return postFeed(token, scene, content);
    }

    /** Posts a feed about a role (multipart: scene_id, content and one image in image_list); returns the feed. */
    public static JsonObject postFeed(String token, int sceneId, String content) {
        // Each inner array is a name and its value, written as one form part in order.
        return data(postImage(token, "feeds/", new String[][]{{"scene_id", String.valueOf(sceneId)}, {"content", content}}));
    }

    /** The account sends a student card and the stand-in's reviewer passes it. */
    public static void passStudentCard(String token, String phone) {
        // The card upload carries no fields, only the picture; data is called so that a non-200
        // reply fails before the server marks the card as passed.
        data(postImage(token, "verification/school/", new String[0][]));
        ensureStarted().passStudentCard(phone);
    }

    /** POSTs multipart form fields and one small picture in image_list; returns the whole envelope. */
    private static JsonObject postImage(String token, String path, String[][] fields) {
        // Adding nanoTime to the boundary makes it unlikely to occur inside the field values or
        // the PNG bytes.
        String b = "----testsupport" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // Each part is a boundary line, a Content-Disposition header, a blank line, then the
            // value and CRLF; values are written as raw UTF-8 without escaping.
            for (String[] f : fields)
                body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"image_list\"; filename=\"p.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            // An 8x8 black RGB image is encoded on the fly, so no file fixture is needed; it is
            // always the single file part, named image_list.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", body);
            // The closing boundary ends with an extra "--", which marks the end of the multipart
            // body.
            body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return send("POST", token, path, "multipart/form-data; boundary=" + b, body.toByteArray());
    }

    /** GETs an API path (query allowed); returns the whole envelope. */
    public static JsonObject get(String token, String path) {
        return call("GET", token, path, null);
    }

    /** The envelope's data object (null when it holds none); fails when errcode is not 200. */
    public static JsonObject data(JsonObject envelope) {
        // A missing errcode throws NullPointerException; an errcode of 400, for example, throws
        // with the whole envelope in the message.
        if (envelope.get("errcode").getAsInt() != 200)
            throw new IllegalStateException("backend error: " + envelope);
        // The data key must be present; a JSON null becomes a Java null, which callers that ignore
        // the result, such as passStudentCard, accept.
        return envelope.get("data").isJsonNull() ? null : envelope.getAsJsonObject("data");
    }

    private static JsonObject call(String method, String token, String path, String form) {
        // A null form, as get passes, means no body and no Content-Type header at all.
        return send(method, token, path, "application/x-www-form-urlencoded; charset=UTF-8",
                form == null ? null : form.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject send(String method, String token, String path, String type, byte[] body) {
        ensureStarted();
        try {
            // Every request carries v=1.2: "feeds/" becomes BASE + "feeds/?v=1.2", and
            // "feeds/?page=2" becomes BASE + "feeds/?page=2&v=1.2".
            URL url = new URL(BASE + path + (path.contains("?") ? "&" : "?") + "v=1.2");
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod(method);
            // The header value has the form "Token " followed by the key that register or login
            // returned.
            if (token != null) c.setRequestProperty("Authorization", "Token " + token);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type);
                OutputStream out = c.getOutputStream();
                out.write(body);
                out.close();
            }
            // HttpURLConnection throws here for a status of 400 or above, so such a reply becomes
            // an IllegalStateException and is never parsed; only other replies reach the errcode
            // check in data.
            InputStream in = c.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads in 4 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            in.close();
            // The reply must be a single JSON object; any other text throws from the parser or
            // from getAsJsonObject.
            return JsonParser.parseString(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
