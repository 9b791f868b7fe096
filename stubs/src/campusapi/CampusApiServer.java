// Stand-in for the campus web API (and the walking-directions service), for tests and the local
// start. A small HTTP server on 127.0.0.1 that keeps its state in memory, loaded from a JSON data
// file (see stubs/sample-data.json).
package campusapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampusApiServer {
    private static final String API_PATH = "/service/default.aspx";
    private static final String DIRECTIONS_PATH = "/maps/api/directions/json";
    private static final String SEMESTER_A = "\u05d0";
    private static final String SEMESTER_B = "\u05d1";
    private static final String WHOLE_YEAR = "\u05e9\u05e0\u05ea\u05d9";
    private static final double WALKING_SPEED = 1.4; // metres per second
    private static final double EARTH_RADIUS = 6371000; // metres

    /** Methods that need a known session guid. */
    private static final List<String> SESSION_METHODS = Arrays.asList(
            "getAvg", "getGradesSheetAndCourses", "getTimeTable", "getExamsDates", "getExamDetails",
            "getMessage", "getShuttlesLocation", "getRestaurants", "getRestMenu",
            "getCourseTimeFromDb", "modifyCourse", "getBLEDevices", "sendBLEInfo",
            "refreshFcmToken", "setRestStatRecord", "privacyApproved");

    private final HttpServer server;
    private final JSONObject data;
    /** guid -> student id; a guest session maps to null. */
    private final Map<String, String> sessions = new HashMap<>();
    /** One {methods, parameters} entry per parsed call, in order. */
    private final List<JSONObject> callLog = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    /** The session the current call runs for. */
    private String callGuid;

    private CampusApiServer(HttpServer server, JSONObject data) {
        this.server = server;
        this.data = data;
    }

    public static CampusApiServer start(int port, JSONObject data) throws IOException {
        HttpServer httpServer = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        final CampusApiServer api = new CampusApiServer(httpServer, data);
        httpServer.createContext("/", exchange -> api.handle(exchange));
        httpServer.start();
        return api;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: CampusApiServer dataFile [port]");
            System.exit(2);
        }
        String text = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        CampusApiServer api = start(port, new JSONObject(text));
        System.out.println("http://127.0.0.1:" + api.getPort());
        Thread.currentThread().join();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getApiUrl() {
        return "http://127.0.0.1:" + getPort() + API_PATH;
    }

    public String getDirectionsUrl() {
        return "http://127.0.0.1:" + getPort() + DIRECTIONS_PATH;
    }

    public JSONObject getData() {
        return data;
    }

    public synchronized List<JSONObject> calls(String method) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject call : callLog) {
            if (names(call.optJSONArray("methods")).contains(method)) {
                result.add(call.optJSONObject("parameters"));
            }
        }
        return result;
    }

    public synchronized void setPassword(String studentId, String password) {
        JSONObject student = findStudent(studentId);
        if (student == null) {
            return;
        }
        try {
            student.put("password", password);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        sessions.values().removeIf(id -> studentId.equals(id));
    }

    public void stop() {
        server.stop(0);
    }

    // Request handling -------------------------------------------------------------------------

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            if (exchange.getRequestURI().getPath().equals(DIRECTIONS_PATH)) {
                reply = directions(exchange.getRequestURI().getRawQuery());
            } else {
                reply = apiCall(new String(readAll(exchange.getRequestBody()),
                        StandardCharsets.ISO_8859_1));
            }
        } catch (JSONException | RuntimeException e) {
            System.out.println("api: failed: " + e);
            reply = status("error");
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Parses a body "methods=[...]&parameters={...}" and runs its methods in order. */
    private JSONObject apiCall(String body) throws JSONException {
        int split = body.indexOf("&parameters=");
        if (split < 0 || !body.startsWith("methods=")) {
            System.out.println("api: malformed request -> error");
            return status("error");
        }
        JSONArray methods;
        JSONObject params;
        try {
            methods = new JSONArray(formValue(body.substring("methods=".length(), split)));
            params = new JSONObject(formValue(body.substring(split + "&parameters=".length())));
        } catch (JSONException e) {
            System.out.println("api: malformed request -> error");
            return status("error");
        }
        callLog.add(new JSONObject().put("methods", methods).put("parameters", params));

        List<String> names = names(methods);
        callGuid = params.optString("guid", null);
        JSONObject reply = new JSONObject();
        String error = null;
        for (String name : names) {
            error = runMethod(name, params, reply);
            if (error != null) {
                break;
            }
        }
        System.out.println("api: " + names + " guid=" + callGuid + " -> "
                + (error == null ? "success" : error));
        if (error != null) {
            return status(error);
        }
        return reply.put("status", "success");
    }

    /** Runs one method, adding its keys to reply. Returns null on success, else the error word. */
    private String runMethod(String name, JSONObject params, JSONObject reply) throws JSONException {
        switch (name) {
            case "checkLogin2":
                return checkLogin(params.optJSONObject("uLogin"), reply);
            case "registerGuest":
                callGuid = newSession(null);
                reply.put("guid", callGuid).put("cookie", newCookie());
                return null;
            case "getVacationDays":
                reply.put("vacationDates", array(data, "vacationDates"));
                return null;
            case "getAllBuildingsDetails":
                reply.put("buildings", array(data, "buildings"));
                return null;
            case "getCurrentSemester":
                reply.put("semester", data.optString("semester"))
                        .put("year", data.optString("year"))
                        .put("isVacation", data.optBoolean("isVacation"))
                        .put("showRest", data.optBoolean("showRest"));
                return null;
        }
        if (!SESSION_METHODS.contains(name)) {
            return "error";
        }
        if (callGuid == null || !sessions.containsKey(callGuid)) {
            return "unknownUser";
        }
        String studentId = sessions.get(callGuid);
        JSONObject student = studentId == null ? null : findStudent(studentId);
        if (studentId != null && student == null) {
            return "unknownUser";
        }
        switch (name) {
            case "getAvg":
                reply.put("average", average(student));
                return null;
            case "getGradesSheetAndCourses":
                reply.put("courses", array(student, "courses"))
                        .put("studentName", student == null ? "" : student.optString("name"))
                        .put("years", array(student, "years"));
                return null;
            case "getTimeTable": {
                String year = yearOf(params);
                reply.put("timeTable", timeTable(student, year)).put("sYear", year);
                return null;
            }
            case "getExamsDates": {
                String year = yearOf(params);
                reply.put("courses", exams(student, year)).put("outYear", year);
                return null;
            }
            case "getExamDetails":
                examDetails(student, params, reply);
                return null;
            case "getMessage":
                if (data.optJSONObject("message") != null) {
                    reply.put("notif", data.optJSONObject("message"));
                }
                if (data.optBoolean("adv")) {
                    reply.put("adv", 1);
                }
                return null;
            case "getShuttlesLocation":
                reply.put("shuttles", moveShuttles());
                return null;
            case "getRestaurants":
                reply.put("rests", restaurants()).put("restTypes", array(data, "restTypes"));
                return null;
            case "getRestMenu": {
                JSONObject rest = findRestaurant(params.opt("restID"));
                reply.put("menu", array(rest, "menu"));
                return null;
            }
            case "getCourseTimeFromDb":
                return searchCourseTimes(params.optString("courseStr"), reply);
            case "modifyCourse":
                return modifyCourse(student, params);
            case "getBLEDevices":
                reply.put("devices", array(data, "bleDevices"));
                return null;
            default: // sendBLEInfo, refreshFcmToken, setRestStatRecord, privacyApproved: recorded
                return null;
        }
    }

    // Methods ----------------------------------------------------------------------------------

    private String checkLogin(JSONObject uLogin, JSONObject reply) throws JSONException {
        if (uLogin == null) {
            return "error";
        }
        String studentId = uLogin.optString("studentID");
        JSONObject student = findStudent(studentId);
        if (student == null || !student.optString("password").equals(uLogin.optString("password"))) {
            return "wrongCredentials";
        }
        if (student.optBoolean("inBarNeeded")) {
            return "registerToInBarNeeded";
        }
        student.put("fcmToken", uLogin.optString("fcmToken"));
        callGuid = newSession(studentId);
        reply.put("cookie", newCookie()).put("guid", callGuid).put("average", average(student));
        return null;
    }

    private JSONObject average(JSONObject student) throws JSONException {
        JSONObject average = new JSONObject();
        average.put("studentName", student == null ? "" : student.optString("name"));
        average.put("lastUpdateAverage", student == null ? "" : student.optString("lastUpdateAverage"));
        average.put("finalAverage", student == null ? "" : student.optString("average"));
        return average;
    }

    /** One {semester, table} per semester the student has classes in that year; table has 6 days. */
    private JSONArray timeTable(JSONObject student, String year) throws JSONException {
        JSONArray stored = array(student, "timeTable");
        List<String> semesters = new ArrayList<>();
        for (int i = 0; i < stored.length(); i++) {
            JSONObject courseTime = stored.getJSONObject(i);
            String semester = courseTime.optString("semester");
            if (same(courseTime.opt("year"), year) && !semesters.contains(semester)) {
                semesters.add(semester);
            }
        }
        JSONArray result = new JSONArray();
        for (String semester : semesters) {
            List<List<JSONObject>> days = new ArrayList<>();
            for (int day = 0; day < 6; day++) {
                days.add(new ArrayList<JSONObject>());
            }
            for (int i = 0; i < stored.length(); i++) {
                JSONObject courseTime = stored.getJSONObject(i);
                int day = toInt(courseTime.opt("day"), -1);
                if (same(courseTime.opt("year"), year) && same(courseTime.opt("semester"), semester)
                        && day >= 0 && day < 6) {
                    days.get(day).add(courseTime);
                }
            }
            JSONArray table = new JSONArray();
            for (List<JSONObject> day : days) {
                day.sort((a, b) -> toInt(a.opt("startHour"), 0) - toInt(b.opt("startHour"), 0));
                table.put(new JSONArray(day));
            }
            result.put(new JSONObject().put("semester", semester).put("table", table));
        }
        return result;
    }

    /** The student's exam courses of that year, without building and room. */
    private JSONArray exams(JSONObject student, String year) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray stored = array(student, "exams");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject exam = stored.getJSONObject(i);
            if (!same(exam.opt("year"), year)) {
                continue;
            }
            JSONArray details = new JSONArray();
            JSONArray storedDetails = array(exam, "examDetails");
            for (int j = 0; j < storedDetails.length(); j++) {
                JSONObject detail = copy(storedDetails.getJSONObject(j));
                detail.remove("building");
                detail.remove("room");
                details.put(detail);
            }
            result.put(courseWithExams(exam, details));
        }
        return result;
    }

    private void examDetails(JSONObject student, JSONObject params, JSONObject reply) throws JSONException {
        String year = yearOf(params);
        String semester = params.optString("semester").trim();
        JSONArray stored = array(student, "exams");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject exam = stored.getJSONObject(i);
            String number = exam.optString("group1") + "-" + exam.optString("group2") + "-"
                    + exam.optString("group3");
            if (!same(number, params.optString("courseNumber")) || !same(exam.opt("year"), year)
                    || (!semester.isEmpty() && !same(exam.opt("semester"), semester))) {
                continue;
            }
            JSONArray storedDetails = array(exam, "examDetails");
            for (int j = 0; j < storedDetails.length(); j++) {
                JSONObject detail = storedDetails.getJSONObject(j);
                if (same(detail.opt("moed"), params.opt("moed"))
                        && !detail.optString("building").trim().isEmpty()) {
                    JSONArray details = new JSONArray().put(detail);
                    reply.put("detailsExist", true).put("courseResult", courseWithExams(exam, details));
                    return;
                }
            }
        }
        reply.put("detailsExist", false);
    }

    /** A copy of the exam course with the given examDetails and both grade arrays present. */
    private JSONObject courseWithExams(JSONObject exam, JSONArray details) throws JSONException {
        JSONObject course = copy(exam);
        course.put("finalGrades", array(exam, "finalGrades"));
        course.put("midGrades", array(exam, "midGrades"));
        course.put("examDetails", details);
        return course;
    }

    /** Moves every shuttle one point along its path (wrapping) and answers the positions. */
    private JSONArray moveShuttles() throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray shuttles = array(data, "shuttles");
        for (int i = 0; i < shuttles.length(); i++) {
            JSONObject shuttle = shuttles.getJSONObject(i);
            JSONArray path = array(shuttle, "path");
            if (path.length() == 0) {
                continue;
            }
            int at = (shuttle.optInt("at", -1) + 1) % path.length();
            shuttle.put("at", at);
            JSONArray point = path.getJSONArray(at);
            result.put(new JSONObject()
                    .put("shuttleNumber", shuttle.opt("shuttleNumber"))
                    .put("lat", point.getDouble(0))
                    .put("lon", point.getDouble(1)));
        }
        return result;
    }

    private JSONArray restaurants() throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray rests = array(data, "restaurants");
        for (int i = 0; i < rests.length(); i++) {
            JSONObject rest = copy(rests.getJSONObject(i));
            rest.remove("menu");
            result.put(rest);
        }
        return result;
    }

    private JSONObject findRestaurant(Object restId) throws JSONException {
        JSONArray rests = array(data, "restaurants");
        for (int i = 0; i < rests.length(); i++) {
            if (same(rests.getJSONObject(i).opt("ID"), restId)) {
                return rests.getJSONObject(i);
            }
        }
        return null;
    }

    private String searchCourseTimes(String courseStr, JSONObject reply) throws JSONException {
        String query = courseStr.trim();
        String numberQuery = query.replace("-", "");
        JSONArray found = new JSONArray();
        JSONArray catalogue = array(data, "courseCatalogue");
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject courseTime = catalogue.getJSONObject(i);
            if (courseTime.optString("number").replace("-", "").startsWith(numberQuery)
                    || courseTime.optString("name").contains(query)) {
                found.put(courseTime);
            }
        }
        if (found.length() == 0) {
            return "noResultFound";
        }
        reply.put("courses", found);
        return null;
    }

    /** Deletes, adds (newCourse {}) or replaces a course time in the student's time table. */
    private String modifyCourse(JSONObject student, JSONObject params) throws JSONException {
        JSONObject oldCourse = params.optJSONObject("oldCourse");
        JSONObject newCourse = params.optJSONObject("newCourse");
        if (oldCourse == null) {
            return "error";
        }
        if (student == null) {
            return null; // a guest has no stored time table
        }
        if (student.optJSONArray("timeTable") == null) {
            student.put("timeTable", new JSONArray());
        }
        JSONArray table = student.getJSONArray("timeTable");
        boolean delete = params.optBoolean("delete");
        if (!delete && (newCourse == null || newCourse.length() == 0)) {
            addCourseTime(table, oldCourse);
            return null;
        }
        JSONObject stored = removeMatching(table, oldCourse);
        if (delete || stored == null) {
            return null;
        }
        JSONObject merged = copy(stored);
        if (WHOLE_YEAR.equals(oldCourse.optString("semester").trim())) {
            merged.put("semester", WHOLE_YEAR);
        }
        Iterator<String> keys = newCourse.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = newCourse.optString(key).trim();
            if (!value.isEmpty() && !(key.equals("day") && value.equals("-1"))) {
                merged.put(key, value);
            }
        }
        addCourseTime(table, merged);
        return null;
    }

    /** Adds a copy with an int day; a whole-year course is stored under both semesters. */
    private void addCourseTime(JSONArray table, JSONObject courseTime) throws JSONException {
        JSONObject stored = copy(courseTime);
        stored.put("day", toInt(stored.opt("day"), -1));
        if (WHOLE_YEAR.equals(stored.optString("semester").trim())) {
            table.put(copy(stored).put("semester", SEMESTER_A));
            table.put(copy(stored).put("semester", SEMESTER_B));
        } else {
            table.put(stored);
        }
    }

    /** Removes every course time matching oldCourse; returns the first one removed, or null. */
    private JSONObject removeMatching(JSONArray table, JSONObject oldCourse) throws JSONException {
        JSONObject first = null;
        for (int i = 0; i < table.length(); i++) {
            JSONObject courseTime = table.getJSONObject(i);
            if (matches(courseTime, oldCourse)) {
                if (first == null) {
                    first = courseTime;
                }
                table.remove(i);
                i--;
            }
        }
        return first;
    }

    private static boolean matches(JSONObject stored, JSONObject course) {
        String semester = course.optString("semester").trim();
        boolean sameSemester = same(stored.opt("semester"), semester)
                || (semester.equals(WHOLE_YEAR) && (same(stored.opt("semester"), SEMESTER_A)
                        || same(stored.opt("semester"), SEMESTER_B)));
        return sameSemester
                && same(stored.opt("number"), course.opt("number"))
                && same(stored.opt("day"), course.opt("day"))
                && same(stored.opt("startHour"), course.opt("startHour"))
                && same(stored.opt("year"), course.opt("year"));
    }

    // Walking directions -----------------------------------------------------------------------

    /** An L-shaped walk: first along latitude to the corner, then along longitude. */
    private JSONObject directions(String rawQuery) throws JSONException {
        // Only origin and destination are read, each as a lat,lng pair. Place names, travel mode
        // and any key are ignored. The route is two straight legs sized by great-circle distance
        // and timed at a fixed 1.4 m/s, unlike the real directions service, which accepts
        // addresses and follows actual paths.
        Map<String, String> query = parseQuery(rawQuery);
        double[] from = parsePoint(query.get("origin"));
        double[] to = parsePoint(query.get("destination"));
        if (from == null || to == null) {
            System.out.println("directions: origin=" + query.get("origin") + " destination="
                    + query.get("destination") + " -> INVALID_REQUEST");
            return new JSONObject().put("status", "INVALID_REQUEST").put("routes", new JSONArray());
        }
        double[] corner = {to[0], from[1]};
        double first = haversine(from, corner);
        double second = haversine(corner, to);
        JSONArray steps = new JSONArray()
                .put(step(from, corner, first))
                .put(step(corner, to, second));
        JSONObject leg = step(from, to, first + second).put("steps", steps);
        JSONObject route = new JSONObject()
                .put("legs", new JSONArray().put(leg))
                .put("overview_polyline", new JSONObject().put("points", ""));
        System.out.println("directions: " + query.get("origin") + " -> " + query.get("destination")
                + " = " + Math.round(first + second) + " m");
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(route));
    }

    private static JSONObject step(double[] start, double[] end, double metres) throws JSONException {
        int distance = (int) Math.round(metres);
        int duration = (int) Math.round(metres / WALKING_SPEED);
        long minutes = Math.max(1, Math.round(duration / 60.0));
        String distanceText = distance < 1000 ? distance + " m"
                : String.format(Locale.US, "%.1f km", distance / 1000.0);
        return new JSONObject()
                .put("start_location", location(start))
                .put("end_location", location(end))
                .put("distance", new JSONObject().put("text", distanceText).put("value", distance))
                .put("duration", new JSONObject()
                        .put("text", minutes + (minutes == 1 ? " min" : " mins"))
                        .put("value", duration));
    }

    private static JSONObject location(double[] point) throws JSONException {
        return new JSONObject().put("lat", point[0]).put("lng", point[1]);
    }

    private static double haversine(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0]))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }

    /** "lat,lng" -> {lat, lng}; null when missing or invalid. */
    private static double[] parsePoint(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180 || Double.isNaN(lat) || Double.isNaN(lng)) {
                return null;
            }
            return new double[] {lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                    // a badly encoded pair is skipped
                }
            }
        }
        return query;
    }

    // Helpers ----------------------------------------------------------------------------------

    private JSONObject findStudent(String studentId) {
        JSONArray students = data.optJSONArray("students");
        for (int i = 0; students != null && i < students.length(); i++) {
            JSONObject student = students.optJSONObject(i);
            if (student != null && student.optString("id").equals(studentId)) {
                return student;
            }
        }
        return null;
    }

    private String newSession(String studentId) {
        String guid = UUID.randomUUID().toString();
        sessions.put(guid, studentId);
        return guid;
    }

    private String newCookie() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    /** The requested year; "-1" or none means the current one. */
    private String yearOf(JSONObject params) {
        String year = params.optString("year").trim();
        return year.isEmpty() || year.equals("-1") ? data.optString("year") : year;
    }

    /** A form value URL-decoded as UTF-8, or the raw text when it cannot be decoded. */
    private static String formValue(String raw) {
        try {
            return URLDecoder.decode(raw, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return raw;
        }
    }

    private static List<String> names(JSONArray methods) {
        List<String> names = new ArrayList<>();
        for (int i = 0; methods != null && i < methods.length(); i++) {
            names.add(methods.optString(i));
        }
        return names;
    }

    /** The array under key, or a new empty one when obj or the key is missing. */
    private static JSONArray array(JSONObject obj, String key) {
        JSONArray array = obj == null ? null : obj.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    private static JSONObject copy(JSONObject obj) throws JSONException {
        return new JSONObject(obj.toString());
    }

    /** Compares two values as trimmed strings; null matches nothing. */
    private static boolean same(Object a, Object b) {
        return a != null && b != null && a != JSONObject.NULL && b != JSONObject.NULL
                && String.valueOf(a).trim().equals(String.valueOf(b).trim());
    }

    private static int toInt(Object value, int fallback) {
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JSONObject status(String word) {
        try {
            return new JSONObject().put("status", word);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
