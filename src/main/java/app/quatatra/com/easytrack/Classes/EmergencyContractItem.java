/*
 * Parses emergency contact data, two contacts per vehicle, from a JSON object holding an
 * Emergency_Contact_Data array, and writes each entry back out as a JSON object. The parser fills
 * VehicleId and the six contact fields; VehicleId2 is never set by it and never written by
 * toString. toString runs each value through quoteOrNull, so missing values become JSON null
 * rather than quoted text.
 */
package app.quatatra.com.easytrack.Classes;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmergencyContractItem implements Serializable{
    public String VehicleId;
    public String VehicleId2;
    public String FirstName1;
    public String LastName1;
    public String PhoneNumber1;
    public String FirstName2;
    public String LastName2;
    public String PhoneNumber2;

    /**
     * Returns one item per array element in array order, an empty list for an empty array, and
     * null when the text is not JSON or any element lacks one of the seven keys, since getString
     * or getJSONArray throws and the catch returns null.
     */
    public static ArrayList<EmergencyContractItem> parseFromRespone(String res) {
        try {
            JSONObject jsonObject = new JSONObject(res);
            // A missing Emergency_Contact_Data key throws here and ends in the catch, so the
            // method returns null rather than an empty list.
            JSONArray arryObject = jsonObject.getJSONArray("Emergency_Contact_Data");
            if (arryObject != null) {
                ArrayList<EmergencyContractItem> retList = new ArrayList<>();
                for (int i = 0; i < arryObject.length(); i++) {
                    JSONObject item = arryObject.getJSONObject(i);
                EmergencyContractItem emergencyContractItem = new EmergencyContractItem();
                    emergencyContractItem.VehicleId = item.getString("VehicleId");
                    emergencyContractItem.FirstName1 = item.getString("FirstName1");
                    emergencyContractItem.LastName1 = item.getString("LastName1");
                    emergencyContractItem.PhoneNumber1 = item.getString("PhoneNumber1");
                    emergencyContractItem.FirstName2 = item.getString("FirstName2");
                    emergencyContractItem.LastName2 = item.getString("LastName2");
                    emergencyContractItem.PhoneNumber2 = item.getString("PhoneNumber2");
                    // Items are added only after all seven keys are read, so the list never holds
                    // a partly filled item.
                    retList.add(emergencyContractItem);
                }

                return retList;
            }
        }catch (Exception ex){

        }
        return null;
    }

    @Override
    public String toString() {
        // Each value goes through quoteOrNull, so both null and the text "null" come out as an
        // unquoted JSON null.
        return "{ \"VehicleId\":" +quoteOrNull(this.VehicleId) +
                ", \"FirstName1\":" +quoteOrNull(this.FirstName1) +
                ", \"LastName1\":" +quoteOrNull(this.LastName1) +
                ", \"PhoneNumber1\":" +quoteOrNull(this.PhoneNumber1) +
                ", \"FirstName2\":" +quoteOrNull(this.FirstName2) +
                ", \"LastName2\":" +quoteOrNull(this.LastName2) +
                ", \"PhoneNumber2\":" +quoteOrNull(this.PhoneNumber2) + "}";
    }
    /**
     * Returns a Java null that string concatenation prints as null. For example Ann becomes "Ann"
     * in quotes, while null or the text null prints as a bare null.
     */
    private String quoteOrNull(String s)
    {
        if(s ==null)
            return null;
        if(s.equals("null"))
            return null;
        else
            return "\"" + s + "\"";
    }
}
