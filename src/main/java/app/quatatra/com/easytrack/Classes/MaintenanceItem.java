/*
 * Describes a single vehicle maintenance task: its name, whether it is scheduled by date or by
 * hours, the previous, current and next dates and mileages, and working hours. parseFromRespone
 * builds a list of these from the VehicleService array of a JSON response, toString writes one
 * back as a JSON object, and Sortbyname orders them by name. itemID, itemType and itemIcon are set
 * only by the two-argument constructor or by direct assignment; the parser leaves them null and
 * toString never writes them.
 */
package app.quatatra.com.easytrack.Classes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaintenanceItem implements Serializable {
    public String itemID;
    public String itemName;
    public String itemType;
    public String itemIcon;
    public String previousDate;

    public boolean isCompleted;
    public boolean isByDate;
    public boolean isByHours;
    public boolean isActive;

    public String previousMileage;
    public String currentDate;
    public String currentMileage;
    public String nextDate;
    public String nextMileage;

    /**
     * Holds the WorkingHourse value as text; the parser reads it under that same key.
     */
    public String WorkingHourse;
    public String currentworking;

    /**
     * Sets only the id and name; every other field keeps its default, null or false.
     */
    public MaintenanceItem(String itemID, String itemName) {
        this.itemID = itemID;
        this.itemName = itemName;
    }

    public MaintenanceItem() {

    }

    /**
     * Returns one item per array element, an empty list for an empty array, and null if the text
     * is not JSON, the VehicleService key is missing, or any element lacks one of its thirteen
     * keys or holds a non-boolean where a flag is expected. Key case must match the response
     * exactly: IsByDate and IsActive are capitalised, while isByHours and currentworking are not.
     */
    public static ArrayList<MaintenanceItem> parseFromRespone(String res) {
        try {
            JSONObject jsonObject = new JSONObject(res);
            JSONArray arryObject = jsonObject.getJSONArray("VehicleService");
            if (arryObject != null) {
                ArrayList<MaintenanceItem> retList = new ArrayList<>();
                for (int i = 0; i < arryObject.length(); i++) {
                    JSONObject item = arryObject.getJSONObject(i);
                    // Each item is added only after all its keys are read, so a failure part way
                    // through never leaves a partial item in the list; the whole result becomes
                    // null instead.
                    MaintenanceItem maintenanceItem = new MaintenanceItem();
                // The JSON key is Name, but the value goes to itemName, and itemID stays null.
                maintenanceItem.itemName = item.getString("Name");
                    maintenanceItem.isByDate = item.getBoolean("IsByDate");
                    maintenanceItem.previousDate = item.getString("PreviousDate");
                    maintenanceItem.previousMileage = item.getString("PreviousMileage");
                    maintenanceItem.currentDate = item.getString("CurrentDate");
                    maintenanceItem.currentMileage = item.getString("CurrentMileage");
                    maintenanceItem.nextDate = item.getString("NextDate");
                    maintenanceItem.nextMileage = item.getString("NextMileage");
                    maintenanceItem.WorkingHourse = item.getString("WorkingHourse");
                    maintenanceItem.isActive = item.getBoolean("IsActive");
                    maintenanceItem.isCompleted = item.getBoolean("IsCompleted");
                    maintenanceItem.isByHours = item.getBoolean("isByHours");
                    maintenanceItem.currentworking = item.getString("currentworking");
                    retList.add(maintenanceItem);
                }

                return retList;
            }
        }catch (Exception ex){

        }
        return null;
    }

    @Override
    public String toString() {
        // The name and dates are quoted by quoteOrNull. Mileages, WorkingHourse and currentworking
        // are written raw, so they must hold number text or the literal null for the output to be
        // JSON.
        return "{ \"Name\":" +quoteOrNull(this.itemName) +
                ", \"IsByDate\":" +this.isByDate +
                ", \"PreviousDate\":" +quoteOrNull(this.previousDate) +
                ", \"PreviousMileage\":" +this.previousMileage +
                ", \"CurrentDate\":" +quoteOrNull(this.currentDate) +
                ", \"CurrentMileage\":" +this.currentMileage +
                ", \"NextDate\":" +quoteOrNull(this.nextDate) +
                ", \"NextMileage\":" +this.nextMileage +
                ", \"WorkingHourse\":" +this.WorkingHourse +
                ", \"IsActive\":" +this.isActive +
                ", \"isByHours\":" +this.isByHours +
                ", \"currentworking\":" +this.currentworking +
                ", \"IsCompleted\":" +this.isCompleted + "}";
    }
    /**
     * Returns a Java null for null or the text null, which concatenation then prints as a bare
     * null; any other value is wrapped in double quotes with no escaping.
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

    /**
     * Sorts by itemName with String.compareTo, which is case-sensitive and works on character
     * codes, so Tires sorts before brakes because uppercase letters have lower codes. An item with
     * a null name throws NullPointerException during the sort.
     */
    public static class Sortbyname implements Comparator<MaintenanceItem> {

        public int compare(MaintenanceItem a, MaintenanceItem b) {
            return a.itemName.compareTo(b.itemName);
        }
    }
}
