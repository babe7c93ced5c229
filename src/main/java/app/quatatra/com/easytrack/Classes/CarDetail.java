/*
 * Serializable record of one car: its id, name, an int carId_wheel and a type string. Three
 * constructors fill progressively more fields; whatever is not passed keeps the Java default, so
 * carId_wheel is 0 and type is null after the shorter ones. Getters are read-only, and toString
 * yields just the name, so anything that renders the object as text shows the car name.
 */
package app.quatatra.com.easytrack.Classes;

import java.io.Serializable;

public class CarDetail implements Serializable{
    private String carId;
    private String carName;
    private int carId_wheel;
    private String type;

    //Constractor for car detail
    public CarDetail(String carId, String carName) {
        this.carId = carId;
        this.carName = carName;
    }

    /**
     * Leaves type null.
     */
    public CarDetail(String carId, String carName, int carId_wheel) {
        this.carId = carId;
        this.carName = carName;
        this.carId_wheel = carId_wheel;
    }

    public CarDetail(String carId, String carName, int carId_wheel, String type) {
        this.carId = carId;
        this.carName = carName;
        this.carId_wheel = carId_wheel;
        this.type = type;
    }

    @Override
    public String toString() {
        return carName;
    }


    public String getCarId() {
        return carId;
    }

    public String getCarName() {
        return carName;
    }

    public int getCarId_wheel() {
        return carId_wheel;
    }

    public String getType() {
        return type;
    }
}
