// Stand-in for the app's web service, the video player host and the file host: a small HTTP server on
// this machine. It reads its data from stubs/server/data.json, keeps what is posted (APIE submissions,
// bookings with their order ids, payments) and computes each answer from that.
package stubserver;

import com.example.apielib.model.ApiePackageInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tormevex.oscedisability.Helper.ApieHelperKt;
import com.tormevex.oscedisability.webservice.RetrofitClientInstance;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MultipartReader;
import okio.ByteString;
import okio.Okio;
import vimeoextractor.VimeoExtractor;

public class StubServer {

    private static final Gson gson = new Gson();

    /** The data file's content; a test may change it. */
    public final JsonObject data;
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> apieSubmissions = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> bookings = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public StubServer() throws IOException {
        data = JsonParser.parseString(Files.readString(Path.of("stubs/server/data.json"))).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Points the app's server setting and the video player setting at this server. */
    public StubServer pointAppHere() {
        RetrofitClientInstance.BASE_URL = url() + "webservice/";
        VimeoExtractor.playerUrl = url();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().getPath());
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        byte[] body = exchange.getRequestBody().readAllBytes();
        int code = 200;
        byte[] answer;
        if (path[0].equals("files") && data.getAsJsonObject("files").has(path[1])) {
            answer = data.getAsJsonObject("files").get(path[1]).getAsString().getBytes(StandardCharsets.UTF_8);
        } else if (path[0].equals("video") && data.getAsJsonObject("videos").has(path[1])) {
            answer = gson.toJson(videoConfig(data.getAsJsonObject("videos").getAsJsonObject(path[1]))).getBytes(StandardCharsets.UTF_8);
        } else if (path[0].equals("webservice") && path.length == 2) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = type != null && type.startsWith("multipart/") ? multipart(body, type) : form(body);
            answer = gson.toJson(webservice(path[1], form)).getBytes(StandardCharsets.UTF_8);
        } else {
            code = 404;
            answer = "Not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private JsonObject webservice(String endpoint, Map<String, String> form) {
        JsonObject user = data.getAsJsonObject("users").getAsJsonObject(String.valueOf(form.get("user_id")));
        JsonObject answer = new JsonObject();
        switch (endpoint) {
            case "get_apie_packages":
                return apiePackages(user != null);
            case "submit_apie":
                return submitApie(user != null, form);
            case "get_tips":
                answer.addProperty("status", true);
                answer.add("result", data.get("tips"));
                return answer;
            case "get_premium_tips":
                answer.addProperty("status", user != null);
                answer.add("result", user == null ? new JsonArray() : user.get("premiumTips"));
                return answer;
            case "get_in_person_courses_live":
                answer.addProperty("status", user != null && data.getAsJsonArray("courses").size() > 0);
                answer.add("center_location", data.get("center_location"));
                answer.add("result", data.get("courses"));
                return answer;
            case "get_company_code":
                JsonElement code = data.getAsJsonObject("company_codes").get(String.valueOf(form.get("company_code")));
                answer = code == null ? new JsonObject() : code.getAsJsonObject().deepCopy();
                answer.addProperty("status", code != null);
                return answer;
            case "submit_in_person_course":
                if (user != null) {
                    form.put("order_id", String.valueOf(1001 + bookings.size()));
                    bookings.add(form);
                    answer.addProperty("order_id", form.get("order_id"));
                }
                answer.addProperty("status", user != null);
                return answer;
            case "in_person_course_payment":
                for (Map<String, String> booking : bookings) {
                    if (booking.get("order_id").equals(form.get("order_id")) && booking.get("user_id").equals(form.get("user_id"))) {
                        booking.put("paid", "1");
                        answer.addProperty("status", true);
                        answer.addProperty("message", "Payment received for order " + form.get("order_id"));
                        return answer;
                    }
                }
                answer.addProperty("status", false);
                answer.addProperty("message", "Unknown order " + form.get("order_id"));
                return answer;
            default:
                answer.addProperty("status", false);
                answer.addProperty("message", "Unknown endpoint " + endpoint);
                return answer;
        }
    }

    /** The sample packages of Helper/ApieHelper.kt, priced from the data, with their files on this server. */
    public JsonObject apiePackages(boolean knownUser) {
        JsonObject apie = data.getAsJsonObject("apie");
        JsonArray result = new JsonArray();
        for (ApiePackageInfo sample : knownUser ? ApieHelperKt.getDefaultApiePackages() : List.<ApiePackageInfo>of()) {
            JsonObject item = gson.toJsonTree(sample).getAsJsonObject();
            String admissionSheet = item.get("admissionSheet").getAsString();
            item.addProperty("admissionSheet", url() + "files/" + admissionSheet.substring(admissionSheet.lastIndexOf('/') + 1));
            item.addProperty("baseUrl", url());
            for (Map.Entry<String, JsonElement> price : apie.getAsJsonObject("prices").entrySet()) {
                item.add(price.getKey(), price.getValue());
            }
            result.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", knownUser);
        answer.add("result", result);
        answer.add("primium_discount", apie.get("primium_discount"));
        answer.add("tutorial_video", apie.get("tutorial_video"));
        return answer;
    }

    private JsonObject submitApie(boolean knownUser, Map<String, String> form) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", knownUser);
        if (!knownUser) {
            answer.addProperty("message", "Unknown user");
            return answer;
        }
        apieSubmissions.add(form);
        List<String> files = new ArrayList<>();
        for (String part : form.keySet()) {
            if (!part.startsWith("user_id") && !part.startsWith("apie_package_")) {
                files.add(part);
            }
        }
        files.sort(null);
        answer.addProperty("message", "APIE package " + form.get("apie_package_id") + " (" + form.get("apie_package_type")
                + ") received with " + (files.isEmpty() ? "no files" : String.join(", ", files)));
        return answer;
    }

    private JsonObject videoConfig(JsonObject streams) {
        JsonArray progressive = new JsonArray();
        for (Map.Entry<String, JsonElement> stream : streams.entrySet()) {
            JsonObject file = new JsonObject();
            file.addProperty("quality", stream.getKey());
            file.addProperty("url", url() + stream.getValue().getAsString());
            progressive.add(file);
        }
        JsonObject files = new JsonObject();
        files.add("progressive", progressive);
        JsonObject request = new JsonObject();
        request.add("files", files);
        JsonObject config = new JsonObject();
        config.add("request", request);
        return config;
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) {
                form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** A text part by its value, a file part as its file name and size. */
    private static Map<String, String> multipart(byte[] body, String type) throws IOException {
        Map<String, String> form = new HashMap<>();
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length());
        try (MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(new ByteArrayInputStream(body))), boundary)) {
            for (MultipartReader.Part part = reader.nextPart(); part != null; part = reader.nextPart()) {
                String disposition = part.headers().get("Content-Disposition");
                String name = disposition.replaceAll(".*; name=\"([^\"]*)\".*", "$1");
                ByteString content = part.body().readByteString();
                form.put(name, disposition.contains("filename=")
                        ? disposition.replaceAll(".*filename=\"([^\"]*)\".*", "$1") + " (" + content.size() + " bytes)" : content.utf8());
            }
        }
        return form;
    }
}
