/*
 * Holds one vehicle's speed-limit setting parsed from a JSON object, and writes it back as JSON
 * text labelled SpeedLimit.
 */
package app.quatatra.com.easytrack.Classes;

import org.json.JSONObject;

public class SpeedLimit {
    public String VehicleId;
    public String SpeedLimit;
    public boolean enabled;
    public boolean result;

    /**
     * Returns null when the text is not JSON, a key is missing, or enabled or result is not a
     * boolean.
     */
    public static SpeedLimit parseFromRespone(String responsString) {
        try {
            JSONObject jsonObject = new JSONObject(responsString);
            SpeedLimit s= new SpeedLimit();
            s.VehicleId = jsonObject.getString("VehicleId");
            s.SpeedLimit = jsonObject.getString("SpeedLimit");
            s.enabled = jsonObject.getBoolean("enabled");
            s.result = jsonObject.getBoolean("result");
            return  s;
        }
        catch (Exception ex){

        }
        return null;
    }

    public String toString() {
        // VehicleId and SpeedLimit are quoted strings and the flags are raw booleans, so a limit
        // of 90 is written as "90" in quotes.
        return "{ \"Name\":\"SpeedLimit\", \"VehicleId\":\"" + this.VehicleId + "\", \"SpeedLimit\":\"" + this.SpeedLimit + "\", \"enabled\":" + this.enabled + ", \"result\":" + this.result + "}";

    }

}
