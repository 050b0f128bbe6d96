/*
 * Stand-in for the reseller backend that the app's requests go to (setting.apiUrl), which can't
 * be had here. It listens on a loopback port, decrypts requests with the app's own CryptoHelper
 * scheme, holds its members and banners in stubs/backend/data.json and the schedules in memory,
 * and answers the four requests the app sends: banners ("sldr2"), the schedule list ("jdwl"), a
 * schedule's save ("1001j") and a schedule's status change ("1001s"). It also serves the banner
 * images in stubs/backend/gambar/. signIn stands in for sign-in and push registration: it stores
 * the member row and the "regID" preference they would have left on the device.
 */
package backend;

import android.content.ContentValues;
import android.content.Context;

import androidx.preference.PreferenceManager;

import com.quasarix.otoreport.library.CryptoHelper;
import com.quasarix.otoreport.library.DatabaseHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendStandIn {
    static final Path HOME = Paths.get("stubs", "backend");
    static final int PAGE_SIZE = 20;
    static final String[] WEEKDAYS = {"Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu", "Minggu"};
    static final String[] MEMBER_FIELDS = {"level", "saldo", "komisi", "poin", "nama", "flashnews"};

    private final HttpServer server;
    private final int[] minimumVersion;
    private final JSONObject data;
    private final List<JSONObject> schedules = new ArrayList<>();
    private int lastScheduleId = 100;
    private final CryptoHelper crypto = new CryptoHelper();

    /**
     * Starts on port (0 for a free one). A client below minimumVersion ("10.16.1") gets the
     * update notice.
     */
    public static BackendStandIn start(int port, String minimumVersion) throws Exception {
        return new BackendStandIn(port, minimumVersion);
    }

    private BackendStandIn(int port, String minimumVersion) throws Exception {
        this.minimumVersion = version(minimumVersion.split("\\."));
        data = new JSONObject(new String(Files.readAllBytes(HOME.resolve("data.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The member as the data file holds it, or null.
     */
    public JSONObject member(String idmem) {
        JSONArray members = data.optJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.optJSONObject(i).optString("idmem").equals(idmem)) {
                return members.optJSONObject(i);
            }
        }
        return null;
    }

    /**
     * What sign-in and push registration leave on the device: the member row (id 1) and the
     * "regID" preference.
     */
    public void signIn(Context context, String idmem) throws JSONException {
        JSONObject member = member(idmem);
        ContentValues row = new ContentValues();
        row.put("id", 1);
        for (Iterator<String> keys = member.keys(); keys.hasNext(); ) {
            String key = keys.next();
            row.put(key, member.getString(key));
        }
        DatabaseHandler database = DatabaseHandler.getInstance(context);
        database.getWritableDatabase().delete("user", null, null);
        database.getWritableDatabase().insert("user", null, row);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("regID", "push-" + idmem).commit();
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/gambar/")) {
                body = Files.readAllBytes(HOME.resolve(path.substring(1)));
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            } else {
                body = reply(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            }
            exchange.sendResponseHeaders(200, body.length);
        } catch (Exception e) {
            e.printStackTrace();
            body = new byte[0];
            exchange.sendResponseHeaders(500, -1);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    synchronized JSONObject reply(Map<String, String> request) throws Exception {
        JSONObject reply = new JSONObject();
        if (compare(version(new String[]{request.get("V1001"), request.get("V1002"), request.get("V1003")}), minimumVersion) < 0) {
            return reply.put("0001", "03")
                    .put("0101", encrypt("Pembaruan tersedia"))
                    .put("0102", encrypt("Versi aplikasi ini sudah tidak didukung. Silakan perbarui aplikasi."))
                    .put("0103", encrypt("Perbarui"));
        }
        String kind = request.getOrDefault("D0001", "");
        JSONObject member = member(decrypt(request.get("1001"), ""));
        boolean signed = kind.equals("1001j") || kind.equals("1001s");
        if (member == null || (signed && !member.getString("idmem").equals(decrypt(request.get("1011"), member.getString("kunci"))))) {
            return reply.put("0001", "04")
                    .put("0101", encrypt("Sesi berakhir"))
                    .put("0102", encrypt("Akun tidak dikenali. Silakan masuk kembali."));
        }
        if (kind.equals("sldr2")) {
            return banners(reply, decrypt(request.get("q003"), ""));
        }
        for (String field : MEMBER_FIELDS) {
            reply.put(field, member.getString(field));
        }
        String key = member.getString("kunci");
        switch (kind) {
            case "jdwl":
                return scheduleList(reply, member.getString("idmem"), decrypt(request.get("q001"), ""), decrypt(request.get("q002"), ""));
            case "1001j":
                return saveSchedule(reply, member.getString("idmem"), request, key);
            case "1001s":
                return changeStatus(reply, member.getString("idmem"), decrypt(request.get("0101"), key), decrypt(request.get("k001"), key));
            default:
                return failure(reply, "Permintaan tidak dikenal.");
        }
    }

    private JSONObject banners(JSONObject reply, String kind) throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray banners = data.getJSONArray("banners");
        for (int i = 0; i < banners.length(); i++) {
            JSONObject banner = banners.getJSONObject(i);
            if (banner.getString("kind").equals(kind)) {
                found.put(new JSONObject().put("gambar", url() + banner.getString("gambar"))
                        .put("jenis", banner.getString("jenis")).put("linkweb", banner.getString("linkweb")));
            }
        }
        return reply.put("0001", "00").put("0101", found).put("1001", found.length());
    }

    private JSONObject scheduleList(JSONObject reply, String idmem, String page, String filter) throws JSONException {
        String tujuan = filter.startsWith("tujuan=") ? filter.substring("tujuan=".length()) : "";
        List<JSONObject> matching = new ArrayList<>();
        for (JSONObject schedule : schedules) {
            if (schedule.getString("kode_reseller").equals(idmem) && schedule.getString("tujuan").contains(tujuan)) {
                matching.add(schedule);
            }
        }
        reply.put("0001", "00");
        if (matching.isEmpty()) {
            return reply.put("0101", "Tidak ada jadwal.").put("1001", 0);
        }
        int offset = page.equals("") ? 0 : Integer.parseInt(page);
        int end = Math.min(offset + PAGE_SIZE, matching.size());
        JSONArray rows = new JSONArray();
        for (int i = offset; i < end; i++) {
            rows.put(matching.get(i));
        }
        return reply.put("0101", rows).put("1001", matching.size()).put("0110", Math.max(end, offset))
                .put("0111", "Jadwal transaksi " + idmem + ": " + matching.size());
    }

    private JSONObject saveSchedule(JSONObject reply, String idmem, Map<String, String> request, String key) throws Exception {
        String product = decrypt(request.get("1101"), key);
        String tujuan = decrypt(request.get("0101"), key);
        if (product.equals("") || tujuan.equals("")) {
            return failure(reply, "Produk dan nomor tujuan harus diisi.");
        }
        JSONObject schedule;
        if (request.getOrDefault("j101", "").equals("E")) {
            schedule = find(idmem, decrypt(request.get("k001"), key));
            if (schedule == null) {
                return failure(reply, "Jadwal tidak ditemukan.");
            }
        } else {
            schedule = new JSONObject().put("id", String.valueOf(++lastScheduleId)).put("kode_reseller", idmem).put("status", "1");
            schedules.add(schedule);
        }
        String mode = request.getOrDefault("3010", "1");
        String frequency = decrypt(request.get("3101"), key);
        String time = decrypt(request.get("3011"), key);
        String weekday = decrypt(request.get("3001"), key);
        String monthDay = decrypt(request.get("3111"), key);
        Date when;
        try {
            when = new SimpleDateFormat("d MMM yyyy H:m", Locale.US).parse(decrypt(request.get("3110"), key) + " " + time);
        } catch (ParseException e) {
            return failure(reply, "Tanggal atau jam tidak valid.");
        }
        String clock = new SimpleDateFormat("HH:mm", Locale.US).format(when);
        String infowaktu;
        if (mode.equals("1")) {
            infowaktu = new SimpleDateFormat("d MMM yyyy HH:mm", Locale.US).format(when);
        } else if (frequency.equals("1")) {
            infowaktu = "Setiap hari " + clock;
        } else if (frequency.equals("2")) {
            infowaktu = "Setiap " + WEEKDAYS[Integer.parseInt(weekday) - 1] + " " + clock;
        } else {
            infowaktu = "Setiap tanggal " + monthDay + " " + clock;
        }
        schedule.put("infotujuan", tujuan)
                .put("jenistxt", mode.equals("1") ? "Sekali" : "Berulang")
                .put("infowaktu", infowaktu)
                .put("jenis", mode)
                .put("frekuensi", mode.equals("1") ? "" : frequency)
                .put("tanggal", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(when))
                .put("tgl", monthDay)
                .put("hari", weekday)
                .put("kodeproduk", product)
                .put("tujuan", tujuan)
                .put("qty", decrypt(request.get("0100"), key))
                .put("enduser", decrypt(request.get("1010"), key))
                .put("namaproduk", product)
                .put("namaprovider", "")
                .put("descnotujuan", decrypt(request.get("4001"), key))
                .put("textnoenduser", decrypt(request.get("4010"), key))
                .put("textqty", decrypt(request.get("4110"), key));
        return success(reply, "Jadwal disimpan", product + " ke " + tujuan + ", " + infowaktu + ".");
    }

    private JSONObject changeStatus(JSONObject reply, String idmem, String action, String id) throws Exception {
        JSONObject schedule = find(idmem, id);
        if (schedule == null) {
            return failure(reply, "Jadwal tidak ditemukan.");
        }
        switch (action) {
            case "N":
                schedule.put("status", "0");
                return success(reply, "Jadwal dinonaktifkan", schedule.getString("infotujuan"));
            case "A":
                schedule.put("status", "1");
                return success(reply, "Jadwal diaktifkan", schedule.getString("infotujuan"));
            case "D":
                schedules.remove(schedule);
                return success(reply, "Jadwal dihapus", schedule.getString("infotujuan"));
            default:
                return failure(reply, "Tindakan tidak dikenal.");
        }
    }

    private JSONObject find(String idmem, String id) throws JSONException {
        for (JSONObject schedule : schedules) {
            if (schedule.getString("kode_reseller").equals(idmem) && schedule.getString("id").equals(id)) {
                return schedule;
            }
        }
        return null;
    }

    private JSONObject success(JSONObject reply, String title, String message) throws Exception {
        return reply.put("0001", "00").put("1001", encrypt(title)).put("0101", encrypt(message));
    }

    private JSONObject failure(JSONObject reply, String message) throws Exception {
        return reply.put("0001", "01").put("0101", encrypt(message));
    }

    private String encrypt(String text) throws Exception {
        return CryptoHelper.encodeBytes(crypto.encrypt(text, ""));
    }

    /**
     * The plain text of a sent value, "" for an empty or undecryptable one.
     */
    private String decrypt(String sent, String key) {
        if (sent == null || sent.equals("")) {
            return "";
        }
        try {
            return new String(crypto.decrypt(sent, key), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static int[] version(String[] parts) {
        int[] version = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            version[i] = parts[i] == null || parts[i].equals("") ? 0 : Integer.parseInt(parts[i]);
        }
        return version;
    }

    private static int compare(int[] a, int[] b) {
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? a[i] : 0;
            int y = i < b.length ? b[i] : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }
}
