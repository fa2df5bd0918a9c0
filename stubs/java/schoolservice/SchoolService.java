/*
 * A small working replacement of the school-survey web service (its one service.php), for running
 * and testing the app on this machine. It serves both paths that the app posts to,
 * /mbseed/webservice/service.php (Retrofit) and /webservice/service.php (AsyncHttpClient), on one
 * local port, keeps its state in memory, seeded from a JSON file (stubs/seed.json), and picks the
 * action by which form field is posted. It prints one line per request: the action and its outcome.
 * A login's one-time code goes to the employee's mobile, not into the answer: here, the SMS gateway's
 * stand-in prints it and keeps the last one per mobile in TEXTED.
 *
 * Run: mvn -q compile exec:java -Dexec.mainClass=schoolservice.SchoolService -Dexec.args="PORT [SEED]"
 */
package schoolservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each request goes to handle, then to action to name it from the posted fields, then to answer to
 * dispatch. Logging in takes requestotp and then verifyotp with the same auth_key. After that,
 * every other action must post that auth_key with the session_key that verifyotp gave. One
 * instance serves both paths and holds all the state, so clients on either path share logins and
 * visits.
 */
public class SchoolService implements HttpHandler {

    /** mobile -> the last one-time code texted to it. */
    public static final Map<String, String> TEXTED = new ConcurrentHashMap<>();
    static final String INVALID_KEY = "Invalid Authentication Key";
    /** The actions after login, each named by the form field that asks for it. */
    static final String[] ACTIONS = {"getallschools", "getalleventschools", "createschool", "createschoolevent",
            "getallquestions", "submitsurvey", "submitevent", "dailytaskfinished", "getedistbyemployid",
            "addnewschool", "updateSchoolDetails"};
    /** The school fields as addnewschool and updateSchoolDetails post them, and the keys they are kept under. */
    static final String[][] SCHOOL_FIELDS = {{"School_name", "sch_name"}, {"School_type", "sch_type"},
            {"School_address", "address"}, {"School_email", "email"}, {"school_contact_number", "phone"},
            {"Teacher_name", "teacher"}, {"Teacher_email", "teacher_email"}, {"Teacher_contact_no", "teacher_phone"},
            {"Latitude", "lat"}, {"Longitude", "lng"}};

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    /**
     * The parsed seed, read for api_key, employees, edistricts and questions. addnewschool and
     * updateSchoolDetails change its schools in place, so later school lists show them until the
     * process ends.
     */
    private final JsonObject data;
    /** auth_key -> {Emp_id, otp} for OTPs issued and not yet verified. */
    private final Map<String, String[]> otps = new HashMap<>();
    /** auth_key -> session_key for verified logins. */
    private final Map<String, String> sessions = new HashMap<>();
    /** created_id -> the visit: its action, school_details, and the survey or event sent for it. */
    private final Map<String, JsonObject> visits = new HashMap<>();
    private final Set<String> daysSent = new HashSet<>();
    /**
     * The last created_id given out; starting at 0, the first visit gets "1" and the next "2".
     */
    private int lastCreatedId;

    public SchoolService(JsonObject seed) {
        data = seed;
    }

    public static HttpServer start(int port, String seedFile) throws IOException {
        String seed = new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8);
        // Bound to the loopback address only; port 0 lets the system pick a port, which main
        // prints from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        SchoolService service = new SchoolService(new Gson().fromJson(seed, JsonObject.class));
        server.createContext("/mbseed/webservice/service.php", service);
        server.createContext("/webservice/service.php", service);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/seed.json");
        System.out.println("school service on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // The body is read whole and taken as a url-encoded form, whatever the method or content
        // type.
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String action = action(form);
        JsonObject answer;
        // answer touches HashMaps and the created_id counter, so requests run it one at a time on
        // this instance's lock; parsing and writing stay outside the lock.
        synchronized (this) {
            answer = answer(action, form);
        }
        String outcome = answer.has("error") ? "error: " + answer.get("error").getAsString()
                : answer.has("status") ? "status " + answer.get("status").getAsString() : "ok";
        System.out.println(action + ": " + outcome);
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The status is 200 even for errors, so a refusal shows only as an error field in the
        // JSON.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String action(Map<String, String> form) {
        // The login steps are told apart by their own fields and checked first, so a login form is
        // never taken for another action.
        if (form.containsKey("api_key")) return "requestotp";
        if (form.containsKey("otp_password")) return "verifyotp";
        // ACTIONS is tried in order and the first field present wins, so a form with both
        // createschool and getallquestions counts as createschool.
        for (String action : ACTIONS) {
            if (form.containsKey(action)) return action;
        }
        // An unknown action still meets the session check in answer, so without a valid session it
        // gets the key error rather than Unknown action.
        return "unknown";
    }

    JsonObject answer(String action, Map<String, String> form) {
        if (action.equals("requestotp")) return requestOtp(form);
        if (action.equals("verifyotp")) return verifyOtp(form);
        // verifyotp only stores auth keys it issued, never null, so a form lacking auth_key fails
        // here too.
        String session = sessions.get(form.get("auth_key"));
        if (session == null || !session.equals(form.get("session_key"))) return error(INVALID_KEY);
        switch (action) {
            case "getallschools":
            case "getalleventschools":
                // Both school actions give the employee's districts with their id and schools. The
                // schools array is the seed's own, so schools added later appear.
                return districts(form.get("eid"), "uhead_id", "schools");
            case "createschool":
            case "createschoolevent":
                return createVisit(action, form.get("school_details"));
            case "getallquestions":
                JsonObject questions = new JsonObject();
                questions.add("questions", data.get("questions"));
                return questions;
            case "submitsurvey":
                return storeOnVisit(form.get("created_id"), "survey", form.get("survey_data"));
            case "submitevent":
                return storeOnVisit(form.get("created_id"), "event", form.get("event_data"));
            case "dailytaskfinished":
                daysSent.add(form.get("eid"));
                JsonObject sent = new JsonObject();
                // The session string always came from an int, so it parses back to the number sent
                // as session_key.
                sent.addProperty("session_key", Integer.parseInt(session));
                return sent;
            case "getedistbyemployid":
                return districts(form.get("Employee_id"), "edid", "edname");
            case "addnewschool":
                return addSchool(form);
            case "updateSchoolDetails":
                return updateSchool(form);
            default:
                return error("Unknown action");
        }
    }

    private JsonObject requestOtp(Map<String, String> form) {
        // The api_key must equal the seed's value exactly before the mobile is looked up.
        if (!data.get("api_key").getAsString().equals(form.get("api_key"))) return error("Invalid api key");
        JsonObject employee = find(data.getAsJsonArray("employees"), "mobile", form.get("mobile"));
        if (employee == null) return error("Mobile number is not registered");
        // A random UUID less its four hyphens, which leaves 32 hex characters.
        String authKey = UUID.randomUUID().toString().replace("-", "");
        // nextInt(9000) gives 0 to 8999, so the code is always four digits, 1000 to 9999.
        int otp = 1000 + random.nextInt(9000);
        otps.put(authKey, new String[]{employee.get("Emp_id").getAsString(), String.valueOf(otp)});
        // A repeated request overwrites TEXTED for that mobile but leaves the earlier auth_key and
        // its code in otps, still usable.
        TEXTED.put(form.get("mobile"), String.valueOf(otp));
        System.out.println("text to " + form.get("mobile") + ": your code is " + otp);
        JsonObject answer = new JsonObject();
        answer.addProperty("auth_key", authKey);
        return answer;
    }

    private JsonObject verifyOtp(Map<String, String> form) {
        String[] issued = otps.get(form.get("auth_key"));
        // A wrong code keeps the entry for another try; the right one removes it, so each code
        // verifies once.
        if (issued == null || !issued[1].equals(form.get("otp_password"))) return error("Invalid otp");
        otps.remove(form.get("auth_key"));
        // nextInt gives 0 to Integer.MAX_VALUE - 2, so the key runs from 1 to Integer.MAX_VALUE -
        // 1 and is never 0.
        int sessionKey = 1 + random.nextInt(Integer.MAX_VALUE - 1);
        sessions.put(form.get("auth_key"), String.valueOf(sessionKey));
        JsonObject answer = new JsonObject();
        answer.addProperty("session_key", sessionKey);
        answer.addProperty("Emp_id", issued[0]);
        return answer;
    }

    /** The e-districts of the employee, each with the given keys. */
    private JsonObject districts(String empId, String... keys) {
        // An unknown employee gives an empty edistricts array, not an error.
        JsonArray districts = new JsonArray();
        JsonObject employee = find(data.getAsJsonArray("employees"), "Emp_id", empId);
        if (employee != null) {
            for (JsonElement edid : employee.getAsJsonArray("edistricts")) {
                JsonObject district = find(data.getAsJsonArray("edistricts"), "edid", edid.getAsString());
                JsonObject shown = new JsonObject();
                for (String key : keys) {
                    // Only the named keys are copied; a key the district lacks comes out as JSON
                    // null.
                    shown.add(key, district.get(key));
                }
                districts.add(shown);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("edistricts", districts);
        return answer;
    }

    /** Records a visit to a known school at the device's position and gives it a new created_id. */
    private JsonObject createVisit(String action, String schoolDetails) {
        // Gson gives null for a missing or empty school_details, so such a post ends as Unknown
        // school.
        JsonObject details = gson.fromJson(schoolDetails, JsonObject.class);
        String schoolId = details == null || !details.has("school_id") ? null : details.get("school_id").getAsString();
        boolean known = false;
        for (JsonElement district : data.getAsJsonArray("edistricts")) {
            // Every district is searched, and a match in any one makes the school known; a null
            // school id matches none.
            known |= find(district.getAsJsonObject().getAsJsonArray("schools"), "schid", schoolId) != null;
        }
        if (!known) return error("Unknown school");
        // Pre-increment, so the first id is "1"; the visit is kept only in memory.
        String createdId = String.valueOf(++lastCreatedId);
        JsonObject visit = new JsonObject();
        visit.addProperty("action", action);
        visit.add("school_details", details);
        visits.put(createdId, visit);
        JsonObject answer = new JsonObject();
        answer.addProperty("created_id", createdId);
        return answer;
    }

    private JsonObject storeOnVisit(String createdId, String key, String json) {
        JsonObject visit = visits.get(createdId);
        if (visit == null) return error("Unknown created_id");
        // A later post under the same key replaces the earlier one, while survey and event are
        // kept side by side on the visit.
        visit.add(key, gson.fromJson(json, JsonElement.class));
        JsonObject answer = new JsonObject();
        answer.addProperty("created_id", createdId);
        return answer;
    }

    private JsonObject addSchool(Map<String, String> form) {
        JsonObject district = find(data.getAsJsonArray("edistricts"), "edid", form.get("edistric_id"));
        // Failures here give status "false" rather than an error field.
        if (district == null) return status(false);
        // The new schid is one past the highest across all districts, compared as numbers: with
        // schids "2", "9" and "10" it is "11".
        int lastId = 0;
        for (JsonElement each : data.getAsJsonArray("edistricts")) {
            for (JsonElement school : each.getAsJsonObject().getAsJsonArray("schools")) {
                lastId = Math.max(lastId, school.getAsJsonObject().get("schid").getAsInt());
            }
        }
        JsonObject school = new JsonObject();
        school.addProperty("schid", String.valueOf(lastId + 1));
        school.addProperty("edid", form.get("edistric_id"));
        setSchoolFields(school, form);
        district.getAsJsonArray("schools").add(school);
        return status(true);
    }

    private JsonObject updateSchool(Map<String, String> form) {
        JsonObject district = find(data.getAsJsonArray("edistricts"), "edid", form.get("edistric_id"));
        // The school must sit in the posted district; a match in another district still gives
        // status false.
        JsonObject school = district == null ? null : find(district.getAsJsonArray("schools"), "schid", form.get("school_id"));
        if (school == null) return status(false);
        setSchoolFields(school, form);
        return status(true);
    }

    /**
     * Every field is written each time, so one that is not posted is stored as JSON null,
     * replacing any earlier value on update.
     */
    private static void setSchoolFields(JsonObject school, Map<String, String> form) {
        for (String[] field : SCHOOL_FIELDS) {
            school.addProperty(field[1], form.get(field[0]));
        }
    }

    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            // Values are compared as strings, so a numeric 1 in the seed matches "1"; the first
            // match is returned.
            if (object.has(key) && object.get(key).getAsString().equals(value)) return object;
        }
        return null;
    }

    static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", message);
        return answer;
    }

    static JsonObject status(boolean done) {
        JsonObject answer = new JsonObject();
        // The flag goes out as the string "true" or "false".
        answer.addProperty("status", String.valueOf(done));
        return answer;
    }

    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        // Empty pieces, as from an empty body or "&&", are skipped. A key with no = gets "", a
        // repeated key keeps its last value, and URLDecoder turns + into a space.
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }
}
