package app.quatatra.com.easytrack.Classes;

import java.io.Serializable;

/**
 * One name and value pair of a vehicle's status; Serializable so lists of it go in an Intent.
 */
public class Status implements Serializable {
    public String name;
    public String value;

    public Status(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
