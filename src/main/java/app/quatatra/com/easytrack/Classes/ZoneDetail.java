/*
 * Zone id and name filled by Gson; prints as its name alone.
 */
package app.quatatra.com.easytrack.Classes;

public class ZoneDetail {
    public int id;
    public String name;

    public ZoneDetail(){

    }

    public String toString(){
        return name;
    }
}
