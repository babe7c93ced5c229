/*
 * Wraps a public list of DriverDetail entries in a single Drivers field.
 */
package app.quatatra.com.easytrack.Classes;

import java.util.ArrayList;

public class DriverList {
    public ArrayList<DriverDetail> Drivers;
}
