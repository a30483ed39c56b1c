/*
 * Holds the two cross streets that a place lies between, as plain mutable strings with getters and
 * setters and no validation, so either one stays null until it is set.
 */
package py.com.personal.asteriscopdv.models;

/**
 * Calle entre
 */
public class BeetweenStreet {
    /**
     * Calle 1
     * */
    private String intersectionLeft;

    /**
     * Calle 2
     * */
    private String intersectionRight;

    /**
     * Getters and Setters
     * */

    public String getIntersectionLeft() {
        return intersectionLeft;
    }

    public void setIntersectionLeft(String intersectionLeft) {
        this.intersectionLeft = intersectionLeft;
    }

    public String getIntersectionRight() {
        return intersectionRight;
    }

    public void setIntersectionRight(String intersectionRight) {
        this.intersectionRight = intersectionRight;
    }
}
