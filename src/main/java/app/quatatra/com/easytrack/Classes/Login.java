/*
 * Holds a logged-in user's id, status code and list of cars, plus a selected car. The selection is
 * a static field, so every Login instance shares one selected car, and building a Login with a
 * non-empty car list moves that selection to the first car. selectVehicleById looks a car up by id
 * in this instance's list and stores the match, or null, as the shared selection.
 */
package app.quatatra.com.easytrack.Classes;

import java.io.Serializable;
import java.util.ArrayList;

public class Login implements Serializable {
    private String userId;
    private ArrayList<CarDetail> carsDetail;
    private int status;
    /**
     * Static, so setSelectedVehicle on one instance changes what getSelectedVehicle returns on
     * every other.
     */
    private static CarDetail selectedVehicleDetail;


    public Login(String userId, ArrayList<CarDetail> carsDetails, int status) {
        this.userId = userId;
        this.carsDetail = carsDetails;
        this.status = status;
        // An empty car list leaves any earlier selection untouched.
        if (carsDetail.size() > 0) {
            selectedVehicleDetail = carsDetails.get(0);
        }
    }

    public Login() {
        userId = "";
        carsDetail = new ArrayList<>();
        status = 1;
    }

    /**
     * The int argument is ignored, and userId and carsDetail stay null, so getVehicleById on such
     * an object throws.
     */
    public Login(int value) {
        status = 1;
    }

    public CarDetail getSelectedVehicle() {
        return selectedVehicleDetail;
    }

    public void setSelectedVehicle(CarDetail vehicle) {
        selectedVehicleDetail = vehicle;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ArrayList<CarDetail> getCarsDetails() {
        return carsDetail;
    }

    public int getUserStatus() {
        return status;
    }

    public void setUserStatus(int status) {
        this.status = status;
    }


    /**
     * Linear scan that returns the first car whose id equals idToCheck, or null when none does; a
     * car whose id is null throws on equals.
     */
    public CarDetail getVehicleById(String idToCheck) {
        for (CarDetail vehicleDetail : carsDetail) {
            if (vehicleDetail.getCarId().equals(idToCheck))
                return vehicleDetail;
        }
        return null;
    }

    /**
     * An unknown id sets the shared selection to null rather than keeping the previous car.
     */
    public void selectVehicleById(String idToCheck) {
        selectedVehicleDetail = getVehicleById(idToCheck);
    }

}
