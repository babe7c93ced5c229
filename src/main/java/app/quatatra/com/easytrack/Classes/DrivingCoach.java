/*
 * Holds one vehicle's driving score figures, parsed from a JSON object and written back out as
 * JSON text by toString. Every figure is kept as a string, exactly as getString returns it. The
 * parser fills all fields but value, and toString writes all fields but value, so that field only
 * carries what a caller puts there.
 */
package app.quatatra.com.easytrack.Classes;

import org.json.JSONObject;

public class DrivingCoach {
    public String Name;
    public String VehicleId;
    public String Total_Distance;
    public String Harsh_Acceleration_Count;
    public String Harsh_Acceleration_Score;
    public String Harsh_Braking_Count;
    public String Harsh_Braking_Score;
    public String Top_Speed;
    public String Speed_Over_100;
    public String Speed_80_to_100;
    public String Speed_Score;
    public String Total_Score;
    public String value;

    /**
     * Returns a filled object, or null when the text is not a JSON object or any of the eleven
     * keys is missing, because getString throws and the catch swallows the error.
     */
    public static DrivingCoach parseFromRespone(String responsString) {
        try {
            JSONObject jsonObject = new JSONObject(responsString);

            DrivingCoach d = new DrivingCoach();
            // Name is not read from the response; it is always the fixed label driving_score.
            d.Name = "driving_score";
            d.VehicleId = jsonObject.getString("VehicleId");
            d.Total_Distance = jsonObject.getString("Total_Distance");
            d.Harsh_Acceleration_Count = jsonObject.getString("Harsh_Acceleration_Count");
            d.Harsh_Acceleration_Score = jsonObject.getString("Harsh_Acceleration_Score");
            d.Harsh_Braking_Count = jsonObject.getString("Harsh_Braking_Count");
            d.Harsh_Braking_Score = jsonObject.getString("Harsh_Braking_Score");
            d.Top_Speed = jsonObject.getString("Top_Speed");
            d.Speed_Over_100 = jsonObject.getString("Speed_Over_100");
            d.Speed_80_to_100 = jsonObject.getString("Speed_80_to_100");
            d.Speed_Score = jsonObject.getString("Speed_Score");
            d.Total_Score = jsonObject.getString("Total_Score");
            return d;
        } catch (Exception ex) {

        }
        return null;
    }

    @Override
    public String toString() {
        // Only Name and VehicleId are quoted; the other fields are written raw, so they must hold
        // number text for the result to be JSON. With Total_Distance equal to 12.5 the output
        // reads "Total_Distance":12.5, but with text such as abc the output is no longer valid
        // JSON.
        return "{ \"Name\":\"" + this.Name + "\", \"VehicleId\":\"" + this.VehicleId + "\", \"Total_Distance\":" + this.Total_Distance +
                ", \"Harsh_Acceleration_Count\":" + this.Harsh_Acceleration_Count + ", \"Harsh_Acceleration_Score\":" + this.Harsh_Acceleration_Score +
                ", \"Harsh_Braking_Count\":" + this.Harsh_Braking_Count + ", \"Harsh_Braking_Score\":" + this.Harsh_Braking_Score + ", \"Top_Speed\":" +
                this.Top_Speed + ", \"Speed_Over_100\":" + this.Speed_Over_100 + ", \"Speed_80_to_100\":" + this.Speed_80_to_100 +
                ", \"Speed_Score\":" + this.Speed_Score + ", \"Total_Score\":" + this.Total_Score + "}";

    }
}
