package app.quatatra.com.easytrack.Handlar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the venue search answer: {"response":{"venues":[{"name":...}, ...]}}, nearest first.
 */
public class JsonHandler {

    public static String[] getNamesFromJson(String json) {
        try {
            JSONArray venues = new JSONObject(json).getJSONObject("response").getJSONArray("venues");
            String[] names = new String[venues.length()];
            for (int i = 0; i < venues.length(); i++) {
                names[i] = venues.getJSONObject(i).getString("name");
            }
            return names;
        } catch (Exception e) {
            return new String[0];
        }
    }

    /**
     * The place name of a position is the name of the nearest venue, or "" when there is none.
     */
    public static String getLocationFromJson(String json) {
        String[] names = getNamesFromJson(json);
        return names.length == 0 ? "" : names[0];
    }
}
