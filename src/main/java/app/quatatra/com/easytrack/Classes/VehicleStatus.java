/*
 * Collects a status reply into four name/value lists, one per JSON section: Doors, Errors, status
 * and Axle_Load. parseFromRespone fills the lists of the instance it is called on and returns that
 * same instance, or null if the text isn't JSON or any of the four sections is missing; lists
 * filled before the failure keep their entries. Calling it twice on one instance appends rather
 * than replaces.
 */
package app.quatatra.com.easytrack.Classes;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class VehicleStatus {

    public ArrayList<Status> Doors = new ArrayList<>();
    public ArrayList<Status> Errors = new ArrayList<>();
    public ArrayList<Status> Status = new ArrayList<>();
    public ArrayList<Status> Axle_load = new ArrayList<>();


    public VehicleStatus parseFromRespone(String respone) {
        try {
            JSONObject jObject = new JSONObject(respone);

            JSONObject jObject1 = jObject.getJSONObject("Doors");

            // Each key in the section becomes one Status with its value read as text, in whatever
            // order keys() yields them.
            Iterator<?> keys= jObject1.keys();

            while( keys.hasNext() ) {
                String key = keys.next().toString();

                Doors.add(new Status(key,jObject1.getString(key)));
            }

            jObject1 = jObject.getJSONObject("Errors");
            keys= jObject1.keys();

            while( keys.hasNext() ) {
                String key = keys.next().toString();

                Errors.add(new Status(key,jObject1.getString(key)));
            }

            // The reply uses lowercase "status" here, unlike the other three section names.
            jObject1 = jObject.getJSONObject("status");
            keys= jObject1.keys();
            while( keys.hasNext() ) {
                String key = keys.next().toString();

                Status.add(new Status(key,jObject1.getString(key)));
            }

            jObject1 = jObject.getJSONObject("Axle_Load");
            keys= jObject1.keys();

            while( keys.hasNext() ) {
                String key = keys.next().toString();

                Axle_load.add(new Status(key,jObject1.getString(key)));
            }

            return this;

        } catch (Exception e)
        {
            return null;
        }
    }
    /**
     * Any exception while building is swallowed, so the text gathered up to that point is
     * returned.
     */
    public String toString(){
        String debug = "This = \n";
        try {
            debug += "Doors :";
            for (Status st : Doors) {
                debug += st.name + " : " + st.value + ",";
            }
            debug += "\nErrors :";
            for (Status st : Errors) {
                debug += st.name + " : " + st.value + ",";
            }
            debug += "\nStatus :";
            for (Status st : Status) {
                debug += st.name + " : " + st.value + ",";
            }
            debug += "\nAxle_load :";
            for (Status st : Axle_load) {
                debug += st.name + " : " + st.value + ",";
            }
        }catch(Exception e ){

        }
        return debug;
    }
}
