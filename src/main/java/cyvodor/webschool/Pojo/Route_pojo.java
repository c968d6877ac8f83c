/*
 * Holds one route's five values as strings set by a caller and read back unchanged. The bean does
 * no parsing, so pick_tym and contact keep whatever format the source gave, and each reads as null
 * until set.
 */
package cyvodor.webschool.Pojo;

/**
 * One transport route: vehicle number, route code, destination, pickup time and contact number.
 */
public class Route_pojo {
    /**
     * Package-private fields, reachable without the accessors from inside this package.
     */
    String veh_number, route_code, destination, pick_tym, contact;

    public String getContact() {
        return contact;
    }

    public String getDestination() {
        return destination;
    }

    public String getPick_tym() {
        return pick_tym;
    }

    public String getRoute_code() {
        return route_code;
    }

    public String getVeh_number() {
        return veh_number;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setPick_tym(String pick_tym) {
        this.pick_tym = pick_tym;
    }

    public void setRoute_code(String route_code) {
        this.route_code = route_code;
    }

    public void setVeh_number(String veh_number) {
        this.veh_number = veh_number;
    }
}
