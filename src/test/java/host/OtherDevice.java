package host;

import appserverstub.AppServerStub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Another user's device, talking to the app-server stand-in over its HTTP protocol: the people,
 * posts and reactions a test needs besides its own user's. Each call fails the test on an error
 * code.
 */
public class OtherDevice {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final AppServerStub server;
    public final long id;
    public final String username;
    public final String password;
    private final String token;

    private OtherDevice(AppServerStub server, long id, String username, String password, String token) {
        this.server = server;
        this.id = id;
        this.username = username;
        this.password = password;
        this.token = token;
    }

    /**
     * Signs a new user up (email username@example.com) and in.
     */
    public static OtherDevice signUp(AppServerStub server, String username, String password) throws IOException {
        call(server, "/create/user", null, "username", username, "emailAddress", username + "@example.com",
                "password", password, "firstName", username, "lastName", "Tester");
        JsonNode auth = call(server, "/authenticate/user", null, "username", username, "password", password);
        return new OtherDevice(server, auth.path("user").path("id").asLong(), username, password, auth.path("accessToken").asText());
    }

    /**
     * A public photo post with the caption; its id.
     */
    public long post(String caption) throws IOException {
        String image = store("message-content/" + username + System.nanoTime() + ".jpg", "image/jpeg", Media.jpeg(0xFF3498DB));
        String thumb = store("message-content/" + username + System.nanoTime() + ".thumb.jpg", "image/jpeg", Media.jpeg(0xFF3498DB));
        long contentId = call(server, "/create/content", token, "path", image, "thumbPath", thumb, "typeId", "0",
                "publicFlag", "true", "caption", caption).path("id").asLong();
        return call(server, "/create/post", token, "contentId", "" + contentId, "supplement", caption).path("id").asLong();
    }

    /**
     * A public video reaction to the post; its id.
     */
    public long react(long elicitationId) throws IOException {
        String video = store("reaction-videos/" + username + System.nanoTime() + ".mp4", "video/mp4", Media.mp4());
        String thumb = store("reaction-videos/" + username + System.nanoTime() + "_thumb.jpg", "image/jpeg", Media.jpeg(0xFFE74C3C));
        return call(server, "/create/reaction", token, "elicitationId", "" + elicitationId, "path", video,
                "thumbPath", thumb, "publicFlag", "true").path("id").asLong();
    }

    public void follow(long userId) throws IOException {
        call(server, "/follow/user", token, "id", "" + userId, "follow", "true");
    }

    public void like(long reactionId) throws IOException {
        call(server, "/like/reaction", token, "id", "" + reactionId, "liked", "true");
    }

    /**
     * A private photo message to the user; its id.
     */
    public long message(long userId) throws IOException {
        String image = store("message-content/" + username + System.nanoTime() + ".jpg", "image/jpeg", Media.jpeg(0xFF27AE60));
        String thumb = store("message-content/" + username + System.nanoTime() + ".thumb.jpg", "image/jpeg", Media.jpeg(0xFF27AE60));
        long contentId = call(server, "/create/content", token, "path", image, "thumbPath", thumb, "typeId", "0",
                "publicFlag", "false").path("id").asLong();
        return call(server, "/create/message", token, "contentId", "" + contentId, "userId", "" + userId).get(0).path("id").asLong();
    }

    /**
     * Changes this user's account settings, e.g. update("messagesSetting", "0").
     */
    public void update(String... params) throws IOException {
        call(server, "/update/user", token, params);
    }

    /**
     * The ids of this user's notifications, newest first (what a push names).
     */
    public List<Long> notifications() throws IOException {
        List<Long> ids = new ArrayList<>();
        call(server, "/list/interactions/user/notification", token).path("ids").forEach(id -> ids.add(id.asLong()));
        return ids;
    }

    private String store(String name, String type, byte[] bytes) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getStorageUrl() + "/" + name).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(bytes);
        }
        if (c.getResponseCode() != 200) {
            throw new IOException("storage refused " + name + ": " + c.getResponseCode());
        }
        return name;
    }

    /**
     * A form POST to the app-server; the payload of a success.
     */
    static JsonNode call(AppServerStub server, String path, String token, String... params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(body.length() > 0 ? "&" : "").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        if (token != null) {
            body.append("&accessToken=").append(URLEncoder.encode(token, "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(bytes);
        }
        JsonNode reply = JSON.readTree(bytes.toByteArray());
        if (reply.path("code").asInt() < 0) {
            throw new IOException(path + " answered " + reply);
        }
        return reply.path("payload");
    }
}
