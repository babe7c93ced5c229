/*
 * Turns a delimited text response into an array of check-in history records, each holding check-in
 * and check-out times, place, company and a record id, all read back through getters. Parsing
 * keeps the text before the first '<', splits it into records on ']', drops each record's first
 * character and splits the rest on '*'.
 */
package app.quatatra.com.easytrack.Classes;

import android.util.Log;

import java.io.Serializable;

public class HistoryListData implements Serializable {
    private String checkinTime;
    private String checkoutTime;
    private String place;
    private String company;
    private String Id;

    /**
     * Package-private, so records with data are built only by the parser in this package.
     */
    HistoryListData(String company,String place,String checkinTime,String checkoutTime,String Id ){
        this.place =place;
        this.company = company;
        this.checkinTime=checkinTime;
        this.checkoutTime = checkoutTime;
        this.Id = Id;
    }

    public HistoryListData()
    {

    }

    public static HistoryListData[] parseFromResponse(String subString) {
        try {
            // A null argument throws on this call and goes to the catch, which returns an empty
            // array.
            if(subString.equals(null))
            {
                Log.e("HistoryListData", "parseFromResponse");
                return null;
            }
            // Text of two characters or fewer, such as [], gives an empty array.
            if (subString.length() > 2) {
                subString = subString.split("<")[0];
                String remarks[] = subString.split("]");

                HistoryListData[] resultList = new HistoryListData[remarks.length];

                for (int i = 0; i < remarks.length; i++) {

                    // Trace: [a*b*c*d*e] splits on ']' into the single record [a*b*c*d*e, because
                    // String.split drops trailing empty pieces; substring(1) leaves a*b*c*d*e, so
                    // the check-in is a, the check-out b, the place c, the company d and the id e.
                    String s = remarks[i].substring(1);
                    String data[] = s.split("\\*");//data[4] - ID, data[3] - company, data[2] - place, data[1] - checkoutTime, data[0] - chechinTime
                    // A record with fewer than five fields throws, and the catch returns an empty
                    // array, dropping records that had already parsed.
                    resultList[i] = new HistoryListData(data[3], data[2], data[0], data[1],data[4]);
                }
                return resultList;
            } else
                return new HistoryListData[0];

        } catch (Exception ex) {
            Log.e("HistoryListData", "parseFromResponse", ex);
            return new HistoryListData[0];
        }

    }

    public  String Getplace()
    {
        return this.place;
    }

    public  String GetCompany()
    {
        return this.company;
    }

    public String GetCheckIn()
    {
        return this.checkinTime;
    }

    public String GetCheckout()
    {
        return this.checkoutTime;
    }

    public  String  GetRecordId() {
        return this.Id;
    }



}
