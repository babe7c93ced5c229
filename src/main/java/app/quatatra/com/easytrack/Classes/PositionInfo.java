/*
 * Parses a semicolon-separated position response into an array of vehicle readings: coordinates,
 * speeds, date, RPM, fuel, distance and ignition. The constructor converts every value except the
 * date with Double.parseDouble, so one bad number fails the whole record. The parser keeps the
 * text before the first '<', splits records on ']', drops each record's first character and then
 * splits the fields on ';'.
 */
package app.quatatra.com.easytrack.Classes;

import android.util.Log;

public class PositionInfo {
    public double Lat;
    public double Lon;
    public double Speed;
    public String Date;
    public double SpeedOBD;
    public double RPM;
    public double FuelPercentage;
    public double FuelLiters;
    public double Distance;
    public double Ignition;

    /**
     * Throws NumberFormatException for non-numeric text and NullPointerException for a null
     * argument; the parser relies on this to reject bad records.
     */
    public PositionInfo(String lat, String lon,String speed,String date,String speedOBD ,String rpm,String fuelPercentage,String fuelLiters, String distance,String ignition) {
        Lat = Double.parseDouble(lat);
        Lon= Double.parseDouble(lon);
        Speed = Double.parseDouble(speed);
        Date = date;
        SpeedOBD =Double.parseDouble(speedOBD);
        RPM = Double.parseDouble(rpm);
        FuelPercentage = Double.parseDouble(fuelPercentage);
        FuelLiters =Double.parseDouble(fuelLiters);
        Distance = Double.parseDouble(distance);
        Ignition = Double.parseDouble(ignition);

    }

    public static PositionInfo[] parseFromRespone(String resopnse) {
        try {
            // Text of two characters or fewer gives an empty array.
            if (resopnse.length() > 2) {
                resopnse = resopnse.split("<")[0];
                String remarks[] = resopnse.split("]");
                PositionInfo[] val = new PositionInfo[remarks.length];
                for (int i = 0; i < remarks.length; i++) {

                    String s = remarks[i].substring(1);
                    // Field order is lat, lon, speed, date, OBD speed, RPM, fuel percentage, fuel
                    // litres and distance at indexes 0 to 8; index 9 is skipped and index 10 is
                    // the ignition.
                    String data[] = s.split(";");
                    // When a record has only ten fields, data[10] throws, the inner catch keeps
                    // this default, and the ignition reads as 1.
                    String ignition = "1";
                    try {
                         ignition = data[10];
                    }
                    catch (Exception ex) {

                    }
                    // Trace: [1;2;3;d;4;5;6;7;8;9] gives Lat 1, Lon 2, Speed 3, Date d, SpeedOBD
                    // 4, RPM 5, FuelPercentage 6, FuelLiters 7, Distance 8 and Ignition 1. Fewer
                    // than nine fields or a non-numeric value throws, and the outer catch returns
                    // an empty array, discarding every record.
                    val[i] = new PositionInfo(data[0], data[1], data[2],data[3],data[4],data[5],data[6],data[7],data[8],ignition);
                }
                return val;
            } else
                return new PositionInfo[0];
        } catch (Exception ex) {
            Log.e("PostionInfo", "parseFromResponce", ex);
            return new PositionInfo[0];
        }
    }

    @Override
    public String toString() {
        return "PositionInfo{" +
                "Lat=" + Lat +
                ", Lon=" + Lon +
                ", Speed=" + Speed +
                ", Date='" + Date + '\'' +
                ", SpeedOBD=" + SpeedOBD +
                ", RPM=" + RPM +
                ", FuelPercentage=" + FuelPercentage +
                ", FuelLiters=" + FuelLiters +
                ", Distance=" + Distance +
                ", Ignition=" + Ignition +
                '}';
    }
}
