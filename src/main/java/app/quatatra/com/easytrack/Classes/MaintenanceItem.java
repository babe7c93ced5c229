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

    public String WorkingHourse;
    public String currentworking;

    /**
     * Only the id and name are set. The flags start false and the other strings null.
     */
    public MaintenanceItem(String itemID, String itemName) {
        this.itemID = itemID;
        this.itemName = itemName;
    }

    public MaintenanceItem() {

    }

    /**
     * Reads the VehicleService array. Key case matters: "isByHours" and "currentworking" are
     * lowercase, unlike the rest. Any missing key or non-boolean flag gives null for the whole
     * list. itemID, itemType and itemIcon are not read from the response.
     */
    public static ArrayList<MaintenanceItem> parseFromRespone(String res) {
        try {
            JSONObject jsonObject = new JSONObject(res);
            JSONArray arryObject = jsonObject.getJSONArray("VehicleService");
            if (arryObject != null) {
                ArrayList<MaintenanceItem> retList = new ArrayList<>();
                for (int i = 0; i < arryObject.length(); i++) {
                    JSONObject Object = arryObject.getJSONObject(i);
                    MaintenanceItem maintenanceItem = new MaintenanceItem();
                maintenanceItem.itemName = Object.getString("Name");
                    maintenanceItem.isByDate = Object.getBoolean("IsByDate");
                    maintenanceItem.previousDate = Object.getString("PreviousDate");
                    maintenanceItem.previousMileage = Object.getString("PreviousMileage");
                    maintenanceItem.currentDate = Object.getString("CurrentDate");
                    maintenanceItem.currentMileage = Object.getString("CurrentMileage");
                    maintenanceItem.nextDate = Object.getString("NextDate");
                    maintenanceItem.nextMileage = Object.getString("NextMileage");
                    maintenanceItem.WorkingHourse = Object.getString("WorkingHourse");
                    maintenanceItem.isActive = Object.getBoolean("IsActive");
                    maintenanceItem.isCompleted = Object.getBoolean("IsCompleted");
                    maintenanceItem.isByHours = Object.getBoolean("isByHours");
                    maintenanceItem.currentworking = Object.getString("currentworking");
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
        // The name and dates are quoted by get_GString. Mileages, WorkingHourse and currentworking
        // are written raw, so they must hold number text or the literal null for the output to be
        // JSON.
        return "{ \"Name\":" +get_GString(this.itemName) +
                ", \"IsByDate\":" +this.isByDate +
                ", \"PreviousDate\":" +get_GString(this.previousDate) +
                ", \"PreviousMileage\":" +this.previousMileage +
                ", \"CurrentDate\":" +get_GString(this.currentDate) +
                ", \"CurrentMileage\":" +this.currentMileage +
                ", \"NextDate\":" +get_GString(this.nextDate) +
                ", \"NextMileage\":" +this.nextMileage +
                ", \"WorkingHourse\":" +this.WorkingHourse +
                ", \"IsActive\":" +this.isActive +
                ", \"isByHours\":" +this.isByHours +
                ", \"currentworking\":" +this.currentworking +
                ", \"IsCompleted\":" +this.isCompleted + "}";
    }
    /**
     * Null and the text "null" both give null, which concatenation prints as null.
     */
    private String get_GString(String s)
    {
        if(s ==null)
            return null;
        if(s.equals("null"))
            return null;
        else
            return "\"" + s + "\"";
    }

    /**
     * Ascending, case-sensitive order by String.compareTo, so "Z" sorts before "a". A null
     * itemName throws NullPointerException.
     */
    public static class Sortbyname implements Comparator<MaintenanceItem> {

        public int compare(MaintenanceItem a, MaintenanceItem b) {
            return a.itemName.compareTo(b.itemName);
        }
    }
}
