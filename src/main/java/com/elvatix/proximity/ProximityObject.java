package com.elvatix.proximity;

/**
 * Represents closest objects to current location. Currently, supports bus stops
 * and subway stations.
 * 
 */
public class ProximityObject implements Comparable<ProximityObject> {

    /**
     * Indicates that the proximity object belongs to bus stops
     */
    public static int TYPE_BUS_STOP = 1;
    /**
     * Indicates that the proximity object belongs to subway stations
     */
    public static int TYPE_SUBWAY = 2;

    /**
     * -1 marks an unset field, but the constructor always overwrites all three.
     */
    private int objType = -1;
    private Object content = null;
    private double distance = -1;

    public ProximityObject(int type, Object o, double dist) {
        this.objType = type;
        this.content = o;
        this.distance = dist;
    }

    /**
     * Gets the type of proximity object (subway station or bus stop)
     * 
     * @return The type constant defined in {@link ProximityObject}
     */
    public int getType() {
        return this.objType;
    }

    /**
     * {@link SubwayProximity} or {@link BusStopProximity}, depending on the
     * type of the closest entity
     * 
     * @return The content of the proximity object
     */
    public Object getContent() {
        return this.content;
    }

    /**
     * Gets the distance of the closest entity
     * 
     * @return the distance
     */
    public double getDistance() {
        return this.distance;
    }

    /**
     * Sorting orders objects by ascending distance, so the closest object comes first.
     * Double.compareTo puts NaN after every value.
     */
    @Override
    public int compareTo(ProximityObject another) {
        return Double.valueOf(this.distance).compareTo(
                Double.valueOf(another.getDistance()));
    }

}
