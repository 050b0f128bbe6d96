package home;

import org.json.JSONObject;

/**
 * Receives a list reply with the three filters of the request that asked for it.
 */
public interface ListResponseListener {
    void onListResponse(JSONObject response, String filterOne, String filterTwo, String filterThree);
}
