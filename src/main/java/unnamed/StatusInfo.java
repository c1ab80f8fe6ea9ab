/*
 * Holds one status record as plain mutable fields: an enabled flag, a level, a temperature, a
 * charging flag, a label, a list of string items, and descriptive strings with a timestamp and a
 * duration. Fields start at Java defaults (false, 0 or null), except items, which starts as an
 * empty list.
 */
package unnamed;

import java.util.ArrayList;

public class StatusInfo {

    private boolean enabled;
    private int level;
    private int temperature;
    /**
     * Created once per object and never replaced, since no setter exists. getItems hands out this
     * same list, so adding to the returned list changes this record.
     */
    private ArrayList<String> items = new ArrayList<String>();
    private boolean charging;
    private String label;

    /**
     * Like every setter here, this assigns the value as given without any check.
     */
    public void setName(String name) {
        this.name = name;
    }

    private String name;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    private long timestamp;
    private String version;
    private String brand;
    private String model;
    private String serial;
    private String path;
    private String kind;

    public void setNote(String note) {
        this.note = note;
    }

    private String note;
    private long duration;

    public boolean getEnabled() {
        return enabled;
    }

    public int getLevel() {
        return level;
    }

    public int getTemperature() {
        return temperature;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public boolean isCharging() {
        return charging;
    }

    public String getLabel() {
        return label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
