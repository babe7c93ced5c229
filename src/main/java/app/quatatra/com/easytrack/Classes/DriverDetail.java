/*
 * Serializable pair of a driver's display name and access key, where toString returns the name for
 * display.
 */
package app.quatatra.com.easytrack.Classes;

import java.io.Serializable;

public class DriverDetail implements Serializable {

    private String name;
    private  String Key;

    /**
     * The int argument r is not stored anywhere.
     */
    public DriverDetail(String name, String accessKey,int r) {
        this.name = name;
        this.Key = accessKey;
    }

    public String getKey() {
        return Key;
    }

    @Override
    public String toString() {
        return name;
    }

}
