/*
 * Holds one place row as final values set once in the constructor, so a row's distance text stays
 * whatever it was when the item was built. position records which cursor row the values came from.
 */
package util;

/** One row of a place list, with the cursor row it came from. */
public class StoreItem {
    private final String name, address, distance, description, type;
    private final int position;

    public StoreItem(String name, String address, String distance, String description, String type, int position) {
        this.name = name;
        this.address = address;
        this.distance = distance;
        this.description = description;
        this.type = type;
        this.position = position;
    }

    public String getName() { return name; }

    public String getAddress() { return address; }

    public String getDistance() { return distance; }

    public String getDescription() { return description; }

    public String getType() { return type; }

    public int getPosition() { return position; }
}
