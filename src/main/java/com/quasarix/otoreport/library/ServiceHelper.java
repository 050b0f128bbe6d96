package com.quasarix.otoreport.library;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List requests to the backend, and which menus each member level may not use.
 */
public class ServiceHelper {
    /**
     * Menu code to the member levels it is hidden from, each level between pipes.
     */
    private static final HashMap<String, String> HIDDEN_MENUS = new HashMap<>();

    static {
        // Topup Deposit through Alfamart: not for levels 3 and 4
        HIDDEN_MENUS.put("368379", "|3|4|");
        // Voucher Fisik: not for level 4
        HIDDEN_MENUS.put("406418", "|4|");
    }

    /**
     * True when the menu is hidden from level, given between pipes ("|3|").
     */
    public static boolean containsCode(String menuCode, String level) {
        String levels = HIDDEN_MENUS.get(menuCode);
        return levels != null && levels.contains(level);
    }

    /**
     * True when text is a JSON object or array.
     */
    public boolean isValidJson(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException notObject) {
            try {
                new JSONArray(text);
                return true;
            } catch (JSONException notArray) {
                return false;
            }
        }
    }

    /**
     * Asks the backend for a list of the given kind ("jdwl" schedules, "sldr2" banners). a to d
     * are the kind's arguments: for schedules the page and three filters, for banners the kind
     * of banner in c. Every value goes out encrypted with the app-wide key, or empty.
     */
    public JSONObject fetchList(String memberId, String regId, String kind, String a, String b, String c, String d, String cellId, String lac, String mcc, String mnc) {
        HashMap params = new HashMap();
        params.put("D0001", kind);
        params.put("1001", encrypted(memberId));
        params.put("1111", encrypted(regId));
        params.put("q001", encrypted(a));
        params.put("q002", encrypted(b));
        params.put("q003", encrypted(c));
        params.put("q004", encrypted(d));
        params.put("2020", encrypted(cellId));
        params.put("2121", encrypted(lac));
        params.put("2222", encrypted(mcc));
        params.put("1212", encrypted(mnc));
        params.put("K0101", setting.clientKey);
        params.put("N0101", setting.clientName);
        params.put("N0111", setting.clientCode);
        params.put("V1001", "10");
        params.put("V1002", "16");
        params.put("V1003", "1");
        return new RequestSender().send(setting.apiUrl, params);
    }

    private static String encrypted(String value) {
        if (value == null || value.equals("")) {
            return "";
        }
        try {
            return CryptoHelper.encodeBytes(new CryptoHelper().encrypt(value, ""));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
