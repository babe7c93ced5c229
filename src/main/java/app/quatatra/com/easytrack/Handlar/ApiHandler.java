/*
 * Static client for the fleet server's HTTP API and a venue search service. Most calls build a GET
 * query on /mobrequest.aspx by string concatenation, fetch it through getResponse, and then trim
 * the body or hand it to a model class's parser; JSON commands go through Post_JSON as a POST body
 * to either the json action or /api_es.aspx. getResponse never throws and yields an empty string
 * on failure, while Post_JSON returns null, so each caller's own checks decide how a failure
 * surfaces. The base address comes from the easytrack.api_url system property.
 */
package app.quatatra.com.easytrack.Handlar;

import android.net.Uri;
import android.util.Log;

import app.quatatra.com.easytrack.Classes.CheckInOut;
import app.quatatra.com.easytrack.Classes.DriverDetail;
import app.quatatra.com.easytrack.Classes.DriverList;
import app.quatatra.com.easytrack.Classes.DrivingCoach;
import app.quatatra.com.easytrack.Classes.EmergencyContractItem;
import app.quatatra.com.easytrack.Classes.HistoryListData;
import app.quatatra.com.easytrack.Classes.MaintenanceItem;
import app.quatatra.com.easytrack.Classes.PositionInfo;
import app.quatatra.com.easytrack.Classes.SpeedLimit;
import app.quatatra.com.easytrack.Classes.VehiclePosition;
import app.quatatra.com.easytrack.Classes.VehicleStatus;
import app.quatatra.com.easytrack.Classes.ZoneDetail;
import app.quatatra.com.easytrack.Classes.ZoneList;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class ApiHandler {
    /**
     * Both values go out in the query of every venue search URL; getOutlets logs only the path so
     * they stay out of the log.
     */
    static String client_secret = "YOUR_FOURSQUARE_CLIENT_SECRET";
    static String client_id = "YOUR_FOURSQUARE_CLIENT_ID";
    /**
     * Read once at class load; setting the property later doesn't change it.
     */
    static String API_URL = System.getProperty("easytrack.api_url", "http://www.fleet-portal.example");

    /**
     * Current local date as yyyyMMdd with Locale.US, so digits are ASCII whatever the device
     * language.
     */
    public static String getDateString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat
                ("yyyyMMdd", Locale.US);
        return (dateFormat.format(new Date()));
    }

    /**
     * Success is a plain substring test: any reply containing "true" passes, and the empty string
     * a failed request yields fails. The two following reset steps use the same rule.
     */
    public static boolean resetpassword(String mail) {
        String url = API_URL + "/mobrequest.aspx?action=resetpas&param=" + mail;
        String result = getResponse(url);
        return result.contains("true");
    }

    public static boolean resetpasswordConfirm(String id) {
        String url = API_URL + "/mobrequest.aspx?action=resetpas2&param=" + id;
        String result = getResponse(url);
        return result.contains("true");
    }

    public static boolean resetpasswordaction(String param) {
        String url = API_URL + "/mobrequest.aspx?action=resetpas3&param=" + param;
        String result = getResponse(url);
        return result.contains("true");
    }

    /**
     * No locale is given here, so the device default applies, unlike getDateString and the format
     * overload, which fix Locale.US.
     */
    public static String getDateTimeString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat
                ("yyyyMMdd HH:mm:ss");
        return (dateFormat.format(new Date()));
    }

    public static String getDateTimeString(String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat
                (format, Locale.US);
        return (dateFormat.format(new Date()));
    }

    /**
     * Whole-hour offset from GMT as text, adding the daylight saving amount only if it applies
     * right now. TimeUnit conversion truncates toward zero, so a +5:30 zone gives "5" and a -3:30
     * zone gives "-3"; a raw offset of 3,600,000 ms plus one hour of daylight saving gives "2".
     */
    public static String getGmtByHours(){
        TimeZone t = Calendar.getInstance().getTimeZone();
        long offsetperiod = TimeUnit.HOURS.convert(t.getRawOffset(), TimeUnit.MILLISECONDS);

        if (t.inDaylightTime(new Date())) {
            offsetperiod += TimeUnit.HOURS.convert(t.getDSTSavings(), TimeUnit.MILLISECONDS);
        }

        return String.valueOf(offsetperiod);
    }

    /**
     * Pads each field below 10 with one zero, e.g. hour 9, min 5, sec 0 give "09:05:00". Month
     * goes in as given, so a zero-based Calendar month needs +1 from the caller first. The space
     * in the result becomes %20 in getResponse when it ends up in a URL.
     */
    public static String  getDateTimeByFormat(int year,int month,int day,int hour,int min,int sec){
        String result = String.valueOf(year);
        result += (month < 10) ? "0" + String.valueOf(month) : String.valueOf(month);
        result += (day < 10) ? "0" + String.valueOf(day) : String.valueOf(day);
        result += " ";
        result += (hour < 10) ? "0" + String.valueOf(hour) : String.valueOf(hour);
        result += ":";
        result += (min < 10) ? "0" + String.valueOf(min) : String.valueOf(min);
        result += ":";
        result += (sec < 10) ? "0" + String.valueOf(sec) : String.valueOf(sec);

        return result;
    }

    /**
     * Formatting then parsing the current time drops the milliseconds, so the Calendar holds now
     * at whole-second precision; on a parse failure it keeps the unrounded time from getInstance.
     */
    public static Calendar getCalendar(){
        SimpleDateFormat dateFormat = new SimpleDateFormat
                ("yyyyMMdd HH:mm:ss");
        Calendar c1 = Calendar.getInstance(); // today
        try {
            Date date = dateFormat.parse(dateFormat.format(new Date()));
            c1.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return c1;
    }

    /**
     * The endpoint can be overridden through the easytrack.venue_url property, read on each call.
     * gps goes in unencoded as the ll value.
     */
    private static String getFourSquareUrl(String gps) {
        String url = System.getProperty("easytrack.venue_url", "https://api.foursquare.com/v2/venues/search");
        url += "?client_id=" + client_id;
        url += "&client_secret=" + client_secret;
        url += "&v=20130815";
        url += "&ll=" + gps;
        return url;
    }

    /**
     * key carries the driver name; the query asks for ign=1 like the vehicle form below, and gmt
     * is the hour offset text from getGmtByHours.
     */
    private static String getDriverLastPostionUrl(String driverName, String gmt) {
        String url = API_URL +"/mobrequest.aspx?action=drvpos";
        url += "&key=" + driverName;
        url += "&gmt=" + gmt;
        url += "&ign=1";
        return url;
    }

    private static String getLastPostionUrl(String vehicleId, String gmt) {
        String url = API_URL +"/mobrequest.aspx?action=pos";
        url += "&vehicleid=" + vehicleId;
        url += "&gmt=" + gmt;
        url += "&ign=1";
        return url;
    }

    private static String getDeleteHistoryUrl(String id) {
        String url = API_URL +"/mobrequest.aspx?action=deletecheckin";
        url += "&id=" + id;
        return url;
    }

    /**
     * fromDate and toDate pass through unchanged; a value in getDateTimeByFormat's form carries a
     * space that getResponse sends as %20.
     */
    private static String getDriverTrackHistoryUrl(String driver, String gmt, String fromDate, String toDate) {
        String url = API_URL + "/mobrequest.aspx?action=drvtracking";
        url += "&key=" + driver;
        url += "&gmt=" + gmt;
        url += "&fromdate=" + fromDate;
        url += "&todate=" + toDate;
        return url;
    }

    private static String getTrackHistoryUrl(String vehicleId, String gmt, String fromDate, String toDate) {
        String url = API_URL + "/mobrequest.aspx?action=tracking";
        url += "&vehicleid=" + vehicleId;
        url += "&gmt=" + gmt;
        url += "&fromdate=" + fromDate;
        url += "&todate=" + toDate;
        return url;
    }

    private static String getDriverUrl(String userId) {
        String url = API_URL+"/mobrequest.aspx?action=drvlst";
        url += "&uid=" + userId;
        return url;
    }

    /**
     * Values go in as given; sendCheckin escapes the & in place before calling, and nothing else
     * is encoded here.
     */
    private static String getCheckInUrl(String vehicleId, String checkinDate, String checkoutDate, String place,String valetCompany) {
        String url = API_URL+"/mobrequest.aspx?action=checkin";
        url += "&checkindatetime=" + checkinDate;
        url += "&checkoutdatetime=" + checkoutDate;
        url += "&vehicleid=" + vehicleId;
        url += "&place=" + place;
        url += "&valetcompany=" + valetCompany;
        return url;
    }

    private static String getCheckedListUrl(String vehicleId) {

        String url = API_URL + "/mobrequest.aspx?action=getcheckins&vehicleid=" + vehicleId;


        return url;
    }

    /**
     * The offset is computed per call, so the URL reflects whether daylight saving applies at the
     * moment of the request.
     */
    private static String getActivePositionsUrl(String userId) {
        String gmt = getGmtByHours();

        String url = API_URL+"/mobrequest.aspx?action=allpos";
        url += "&gmt=" + gmt;
        url += "&heading=1";
        url += "&&uid=" + userId;
        return url;
    }

    private static String getDriverActivePositionsUrl(String userId) {
        String gmt = getGmtByHours();
        String url = API_URL + "/mobrequest.aspx?action=alldrv";
        url += "&gmt=" + gmt;
        url += "&heading=1";
        url += "&&uid=" + userId;
        return url;
    }


    /**
     * This action names its range parameters from and to, not fromdate and todate as the tracking
     * URLs do.
     */
    private static String getDistanceTravelledUrl(String vehicleId, String fromDate, String toDate) {
        String gmt = getGmtByHours();
        String url = API_URL+"/mobrequest.aspx?action=distance";
        url += "&vehicleid=" + vehicleId;
        url += "&gmt=" + gmt;
        url += "&from=" + fromDate;
        url += "&to=" + toDate;
        return url;
    }


    /**
     * Sends the same query getCheckedListUrl builds; HistoryListData does the parsing.
     */
    public static HistoryListData[] getHistoryList(String vehicleId){
        String temp = (getResponse(API_URL + "/mobrequest.aspx?action=getcheckins&vehicleid="
                + vehicleId));
        return HistoryListData.parseFromResponse(temp);
    }

    /**
     * Keeps the text before the first '<', then before the first ']', so "1]" or "1<br/>" yields
     * "1". A reply with neither comes back whole, and an empty reply stays empty. The other write
     * calls below trim the same way.
     */
    public static String sendAutoBlock(String vehicleId,String state){
        String temp = (getResponse(API_URL +"/mobrequest.aspx?action=sab"
                + "&vehicleid=" + vehicleId + "&state=" + state ));
        temp = temp.split("<")[0];
        temp = temp.split("]")[0];
        return temp;
    }

    public static String getAutoBlock(String vehicleId){
        String temp = (getResponse(API_URL +"/mobrequest.aspx?action=gab"
                + "&vehicleid=" + vehicleId));
        temp = temp.split("<")[0];
        temp = temp.split("]")[0];
        return temp;
    }

    public static String GetUserInfo(String id) {
        String url = API_URL + "/mobrequest.aspx?action=aut2&param=" + id;
        return getResponse(url);
    }

    /**
     * Splits the trimmed reply on '-' into zone entries; an empty reply gives a one-element array
     * holding an empty string, not an empty array.
     */
    public static String[] getZonesForCar(String vehicleId) {

        String result = (getResponse(API_URL +"/mobrequest.aspx?action=excludedzones&vehicleid=" + vehicleId));
        result = result.split("<")[0];
        result = result.split("]")[0];
        String[] items = null;

        if (result != null) {
            items =  result.split("-");
        }

        return items;
    }

    public static String SendZonesForCar(String vehicleId,String areas) {

        String result = (getResponse(API_URL + "/mobrequest.aspx?action=setexcludedzones&vehicleid="
                + vehicleId + "&areas=" + areas ));

        result = result.split("<")[0];
        result = result.split("]")[0];

        return result;
    }

    public static String DeleteToken(String token){
       String  result = (getResponse(API_URL + "/mobrequest.aspx?action=deltoken&token=" + token));
        result = result.split("<")[0];
        result = result.split("]")[0];
    return result;}

    public static String SendToken(String id,String token){
        String result = (getResponse(API_URL + "/mobrequest.aspx?action=settoken&id=" + id + "&token=" + token + "&app=androidfcm"));
        result = result.split("<")[0];
        result = result.split("]")[0];
        return result;
    }

    /**
     * Returns the body untrimmed, so any trailing markup reaches the caller.
     */
    public static String ControlCarEngine(String vehicleId){
        String url = API_URL + "/mobrequest.aspx?action=block&vehicleid="+vehicleId;
        return getResponse(url);
    }

    public static String GetNot(String token){
        // lastid is sent as the literal word null on every call.
        String url = API_URL + "/mobrequest.aspx?action=getnot&token="+token+"&lastid=null";
        return getResponse(url);
    }



    /**
     * Sends a GET and returns the body as one string, or whatever was read before a failure,
     * usually nothing. Status codes of 400 and above make getInputStream throw, so their bodies
     * are never read. Only spaces are escaped; &, +, # and other reserved characters in parameter
     * values go through as written.
     */
    public static String getResponse(String urlString) {
        StringBuilder builder = new StringBuilder();

        try {
            String url = urlString.replace(" ", "%20");
            URL urlObj = new URL(url);
            HttpURLConnection client = (HttpURLConnection) urlObj.openConnection();

            int responseCode = client.getResponseCode();
            // The query string may carry passwords or keys, so only the path is logged
            Log.w("ApiHanler", responseCode + " For " + urlString.split("\\?")[0]);

            InputStream is = new BufferedInputStream(client.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            String line;
            // readLine drops line breaks, so a body of "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            is.close();
            client.disconnect();
        } catch (Exception ex) {
            Log.e("ApiHanler", "getResponse:", ex);
        }

        return builder.toString();
    }

    /**
     * Cut at the first '<', then split on commas; an empty reply gives a single empty name.
     */
    public static String[] getValetCompanies() {

        String temp_url = API_URL + "/mobrequest.aspx?action=getvaletcompanies";

        String temp = (getResponse(temp_url));
        temp = temp.split("<")[0];
        return temp.split(",");
    }

    public static PositionInfo getLastPosition(String vehicleId) throws Exception {
        String gmt = getGmtByHours();

        String url = getLastPostionUrl(vehicleId, gmt);

        return processLastPosition(url);
    }

    public static PositionInfo getDriverLastPosition(String driverId) throws Exception {
        String gmt = getGmtByHours();

        String url = getDriverLastPostionUrl(driverId, gmt);

        return processLastPosition(url);
    }

    /**
     * Returns null when NODATA appears anywhere in the body and the first parsed record otherwise;
     * a body of two characters or fewer, such as the empty string from a failed request or "[]",
     * or one that parses to no records, ends in a plain Exception. Both last-position methods
     * share this.
     */
    private static PositionInfo processLastPosition(String url) throws Exception {
        String temp = getResponse(url);

        Log.w("ApiHandler","url:" + url);
        Log.w("ApiHandler","respone:" + temp);

        if (temp.contains("NODATA")) {
            return null;
        }

        if (temp.length() > 2) {
            PositionInfo[] result = PositionInfo.parseFromRespone(temp);
            if (result.length > 0) {
                return result[0];
            }
        }


        throw new Exception();
    }

    /**
     * The raw body is returned, empty on failure; parsing is left to the caller.
     */
    public static String getDriverTrackHistory(String driver,final String fromDate,final String toDate) {

        String gmt = getGmtByHours();

        String url = getDriverTrackHistoryUrl(driver, gmt, fromDate, toDate);

        String temp = getResponse(url);

        Log.w("ApiHandler","getDriverTrackHistory:" + temp);

        return temp;
    }

    public static String getTrackHistory(String vehicleId,final String fromDate,final String toDate) {

        String gmt = getGmtByHours();

        String url = getTrackHistoryUrl(vehicleId, gmt, fromDate, toDate);

        String temp = getResponse(url);

        Log.w("ApiHandler","GetTrackHistory:" + url);
        Log.w("ApiHandler","GetTrackHistory:" + temp);

        return temp;
    }

    /**
     * Only the path is logged so the client credentials in the query stay out of the log.
     */
    public static String[] getOutlets(String gps) {
        String url = getFourSquareUrl(gps);
        Log.w("ApiHandler","getFourSquareUrl=" + url.split("\\?")[0]);
        String result = getResponse(url);
        return JsonHandler.getNamesFromJson(result);
    }

    public static String getPlaceName(String gps) {
        String url = getFourSquareUrl(gps);
        String temp = getResponse(url);

        Log.w("ApiHandler","getPlaceName((gps)):" + temp);

        return JsonHandler.getLocationFromJson(temp);
    }


    /**
     * Both reply kinds go to one parser, which tells them apart by their array name, so isDriver
     * only picks the query.
     */
    public static VehiclePosition[] getActivePositions(String userId,boolean isDriver) {
        String temp;

        if (isDriver){
            temp = getResponse(getDriverActivePositionsUrl(userId));
        }
        else{
            temp = getResponse(getActivePositionsUrl(userId));
        }

        return VehiclePosition.parseFromRespone(temp);
    }

    /**
     * Returns null when the text before '<' isn't a JSON object holding Distance, which covers an
     * empty reply from a failed request.
     */
    public static String getDistanceTravelled(String vehicleId,String fromDate,String toDate) {
        String url = getDistanceTravelledUrl(vehicleId, fromDate, toDate);
        String temp = (getResponse(url)).split("<")[0];

        try{
            JSONObject jObject = new JSONObject(temp);
            temp = jObject.getString("Distance");
        }
        catch(Exception e){
            return null;
        }
        return temp;
    }


    /**
     * The body is built by concatenation, so the id and dates must contain no double quotes or
     * backslashes for it to stay valid JSON. A null from Post_JSON is handed on to the parser as
     * is.
     */
    public static DrivingCoach getDrivingScorecard(String vehicleId,String FromDate,String ToDate){
        String requestJson = "{\"Name\":\"driving_score\",\"VehicleId\":\"" + vehicleId + "\",\"FromDate\":\"" + FromDate + "\", \"ToDate\":\"" + ToDate + "\"}";
        String response = Post_JSON(requestJson,API_URL + "/mobrequest.aspx?action=json");

        return DrivingCoach.parseFromRespone(response);
    }

    public static VehicleStatus getVehicleStatus(String vehicleId) {

       String requestJson = "{\"Name\":\"obd2\",\"VehicleId\":\"" + vehicleId + "\"}";

       String response = Post_JSON(requestJson,API_URL + "/mobrequest.aspx?action=json");
       // A fresh instance is used per call, as parseFromRespone appends to its lists.
       return new VehicleStatus().parseFromRespone(response);
    }

    public static ArrayList<EmergencyContractItem> getEmergencyContract(String vehicleId) {

        // vehicleId is inserted without quotes, so it must already be a valid JSON value such as a
        // number.
        String requestJson = " {\"Name\":\"get_emergency_contact\",\"Emergency_Contact_Data\":" + vehicleId + "}";

        String response = Post_JSON(requestJson,API_URL + "/api_es.aspx");
        return new EmergencyContractItem().parseFromRespone(response);
    }

    public static boolean setEmergencyContract(EmergencyContractItem inItem) {

        // inItem's toString is placed inside the array brackets, so it must produce one JSON
        // object.
        String requestJson = "{\"Name\":\"set_emergency_contact\",\"Emergency_Contact_Data\":[" + inItem.toString() + "]}";

        String response = Post_JSON(requestJson,API_URL + "/api_es.aspx");
        // Success needs the exact text "result":true, with no space after the colon, somewhere in
        // the reply.
        return response.contains("\"result\":true");
    }

    public static SpeedLimit getSpeedLimit(String vehicleId) {

        String requestJson = "{\"Name\":\"get_speed_alert\",\"VehicleId\":\"" + vehicleId + "\"}";

        String response = Post_JSON(requestJson,API_URL + "/api_es.aspx");
        return SpeedLimit.parseFromRespone(response);
    }

    public static boolean setSpeedLimit(String vehicleId,String speedLimit) {

        String requestJson = "{\"Name\":\"set_speed_alert\",\"VehicleId\":\"" + vehicleId + "\",\"SpeedLimit\":\""  + speedLimit + "\"}";

        String response = Post_JSON(requestJson,API_URL + "/api_es.aspx");

        return response.contains("\"result\":true");
    }

    public static boolean setSpeedLimit_off(String vehicleId) {

        String requestJson = "{\"Name\":\"set_speed_alert_off\",\"VehicleId\":\"" + vehicleId + "\"}";

        String response = Post_JSON(requestJson,API_URL + "/api_es.aspx");

        return response.contains("\"result\":true");
    }

    public static ArrayList<MaintenanceItem> getMaintenance(String vehicleId) {

        String requestJson = "{\"Name\":\"get_maintenance\",\"VehicleId\":\"" + vehicleId + "\"}";

        String response = Post_JSON(requestJson,API_URL + "/mobrequest.aspx?action=json");
        return new MaintenanceItem().parseFromRespone(response);
    }

    public static boolean setMaintenanceItem(MaintenanceItem mI,String vehicleId){

        // mI is inserted through its toString, which must produce one JSON object for the array to
        // be valid.
        String requestJson = "{\"Name\":\"set_maintenance\",\"VehicleId\":\"" + vehicleId + "\",\"VehicleService\":[" + mI + "]}";

        String response = Post_JSON(requestJson,API_URL + "/mobrequest.aspx?action=json");

        return response.contains("\"result\":true");
    }

    public static boolean sendCheckin(String vehicleId, String checkinDate, String checkoutDate, String place,String valetCompany) {

        try {
            // Escaping & as %26 keeps it inside the place value instead of starting a new
            // parameter; other characters are left as they are.
            place = place.replace("&", "%26");
            String url = getCheckInUrl(vehicleId, checkinDate, checkoutDate, place, valetCompany);

            String temp = (getResponse(url)).split("<")[0];
            // Only a reply whose text before '<' is exactly the integer 1 counts; an empty reply
            // or any other text fails to parse or compare and gives false.
            int result = Integer.parseInt(temp);

            return result == 1;

        } catch (Exception e) {
            return false;
        }
    }

    public static CheckInOut[] getCheckedList(String vehicleId) {
        String url = getCheckedListUrl(vehicleId);

        String temp = getResponse(url);

       CheckInOut[] result = {new CheckInOut("","","")};

        return result;
    }

    public static boolean sendDeleteHistoryRecord(String id) {
        String url = getDeleteHistoryUrl(id);
        String temp = getResponse(url);
        try {
            temp = temp.split("<")[0];
            // Same rule as sendCheckin: only 1 means the record was deleted; anything else,
            // including an empty reply, gives false.
            int result = Integer.parseInt(temp);

            if (result == 1) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static List<ZoneDetail> getZones() {
        String temp = getResponse(API_URL + "/mobrequest.aspx?action=zones");
        // An empty body, as from a failed request, makes Gson return null, and this method then
        // returns null instead of a list.
        ZoneList list = parseGsonWithLenient(temp, ZoneList.class);
        return list == null ? null : list.locations;
    }

    public static ArrayList<DriverDetail> getDrivers(String userID) {

        String temp = getResponse(getDriverUrl(userID));
        DriverList list = parseGsonWithLenient(temp, DriverList.class);
        return list == null ? null : list.Drivers;
    }

    /**
     * Lenient mode lets Gson take unquoted names and single-quoted strings; fromJson reads one
     * top-level value, so text after it, such as trailing markup, is not read.
     */
    private static <T> T parseGsonWithLenient(String json, final Class<T> typeOfT) {

        final Gson gson = new Gson();
        final JsonReader reader = new JsonReader(new StringReader(json));
        reader.setLenient(true);
        return gson.fromJson(reader, typeOfT);
    }

    public static Boolean sendNewUser(String userName, String password) {
        // Both values are encoded, so a password with & # + or % reaches the server whole.
        String temp = getResponse(API_URL + "/mobrequest.aspx?action=reg&username=" + Uri.encode(userName) + "&password="
                + Uri.encode(password));
        temp = temp.split("<")[0];
        int result;
        try {
            result = Integer.parseInt(temp);
        } catch (NumberFormatException e) {
            // No connection, or a reply that is not a number: no account was made.
            return false;
        }
        // Any non-zero number counts as success, negatives included.
        return result != 0;
    }

    /**
     * POSTs message as UTF-8 JSON and returns the whole body decoded as UTF-8, line breaks kept,
     * unlike getResponse. Any exception, including the one getInputStream throws for status codes
     * of 400 and above, gives null. Only connecting is limited, to 5 seconds; no read timeout is
     * set.
     */
    public static String Post_JSON( String message , String which_url ){
        String res;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(which_url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            // The body must be written and closed before getInputStream, which completes the
            // request and reads the reply.
            OutputStream os = connection.getOutputStream();
            os.write(message.getBytes("UTF-8"));
            os.close();

            InputStream is = new BufferedInputStream(connection.getInputStream());
            res = IOUtils.toString(is, "UTF-8");
            is.close();
            connection.disconnect();
            return res;

        } catch (Exception e) {
            return null;
        }

    }
}
