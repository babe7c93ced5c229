/*
 * Gson target for the zones reply: its locations array becomes this list.
 */
package app.quatatra.com.easytrack.Classes;

import java.util.List;

public class ZoneList {
    public List<ZoneDetail> locations;
    public ZoneList(){

    }
}
