/*
 * Holds a person's name with check-in and check-out times as strings; the fields are
 * package-visible and have no getters.
 */
package app.quatatra.com.easytrack.Classes;

public class CheckInOut {
    String name;
    String checkInTime;
    String checkOutTime;

    public CheckInOut(String name, String checkInTime, String checkOutTime) {
        this.name = name;
        this.checkInTime = checkInTime;
        this.checkOutTime = checkOutTime;
    }
}
