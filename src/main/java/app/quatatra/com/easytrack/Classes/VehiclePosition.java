/*
 * Turns a JSON position reply into an array of VehiclePosition records, one per element.
 * parseFromRespone reads the vehicle array name first and falls back to the driver array name; the
 * flag it sets picks which constructor fills each record, so only driver replies set Driver. Any
 * parse failure returns null for the whole reply, never a partial array.
 */
package app.quatatra.com.easytrack.Classes;

import org.json.JSONArray;
import org.json.JSONObject;

public class VehiclePosition {
    public String VehcileID;
    public double Lat;
    public double Lon;
    public double Speed;
    public String Date;
    public String Obd;
    public String heading;
    /**
     * True only when the ignition text is exactly "1"; "0", "true" or any other text gives false.
     */
    public Boolean Ignition;
    /**
     * Stays null for records made by the eight-argument constructor, which vehicle replies use.
     */
    public String Driver;

    public VehiclePosition(String vehcileID, double lat, double lng, double speed, String date, String obd,String _heading,String _ignition) {
        this.VehcileID = vehcileID;
        this.Lat = lat;
        this.Lon = lng;
        this.Speed = speed;
        this.Date = date;
        this.Obd = obd;
        this.heading = _heading;

        this.Ignition = _ignition.equals("1");
    }

    public VehiclePosition(String vehcileID, double lat, double lng, double speed, String date, String obd,String _heading,String _ignition,String _driver) {
        this.VehcileID = vehcileID;
        this.Lat = lat;
        this.Lon = lng;
        this.Speed = speed;
        this.Date = date;
        this.Obd = obd;
        this.heading = _heading;

        this.Ignition = _ignition.equals("1");

        this.Driver =_driver;
    }

    public static VehiclePosition[] parseFromRespone(String respone) {
        try {
            JSONObject jObject = new JSONObject(respone);
            JSONArray aArray = new JSONArray();
            Boolean driverData = false;

            // Vehicle responses and driver responses use different array names
            try{
                // getJSONArray throws when the key is absent, so the catch below acts as the
                // switch to the driver format; if that key is missing too, the outer catch returns
                // null.
                aArray = jObject.getJSONArray("VehiclePositions");
            }
            catch (Exception ex){
                aArray = jObject.getJSONArray("DriversPositions");
                driverData = true;
            }

            if(aArray != null){
                // An empty array gives a zero-length result, not null, so callers can tell no
                // positions from a failed parse.
                VehiclePosition[] result = new VehiclePosition[aArray.length()];
                for(int i = 0 ; i < aArray.length(); i++) {
                    // One element missing any read key, or with a coordinate or speed that can't
                    // be read as a number, throws and discards the whole result.
                    JSONObject jsonObject = aArray.getJSONObject(i);
                    if(driverData){
                        result[i] = new VehiclePosition(jsonObject.getString("Vehcile"),
                                jsonObject.getDouble("latitiude"),
                                jsonObject.getDouble("longitude"),
                                jsonObject.getDouble("speed"),
                                jsonObject.getString("time"),
                                jsonObject.getString("obd"),
                                jsonObject.getString("heading"),
                                jsonObject.getString("Ignition"),
                                jsonObject.getString("Driver"));
                    }
                    else{
                        result[i] = new VehiclePosition(jsonObject.getString("Vehcile"),
                                jsonObject.getDouble("latitiude"),
                                jsonObject.getDouble("longitude"),
                                jsonObject.getDouble("speed"),
                                jsonObject.getString("time"),
                                jsonObject.getString("obd"),
                                jsonObject.getString("heading"),
                                jsonObject.getString("Ignition"));
                    }
                }
                return result;
            }
        } catch (Exception e)
        {
            return null;
        }
        return null;
    }

    public String toString(){
        // Driver is left out of this text.
        return "VehiclePosition {" + ", VehcileID=" + VehcileID
                + "Lat=" + Lat + ", Lon=" + Lon + ", Speed=" + Speed
                + ", Date='" + Date + '\''
                + ", Obd=" + Obd+ ", heading=" + heading + ", Ignition=" + Ignition + '}';
    }

}
