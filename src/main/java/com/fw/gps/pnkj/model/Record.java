/*
 * Holds a record's display values: a name, a device name, power text, a battery level and a status
 * note. They are set only in the constructor and read through getters.
 */
package com.fw.gps.pnkj.model;

public class Record {
    private String name;
    private String statusNote;
    private String powerText;
    private String deviceName;
    private int batteryLevel;

    /**
     * Argument order differs from field order: device name comes second and status note comes
     * last.
     */
    public Record(String name, String deviceName, String powerText, int batteryLevel,String statusNote) {
        this.name = name;
        this.deviceName=deviceName;
        this.powerText = powerText;
        this.batteryLevel=batteryLevel;
        this.statusNote=statusNote;
    }

    public String getName() {
        return this.name;
    }

    public int getBatteryLevel()
    {
        return  this.batteryLevel;
    }
    public String getDeviceName(){return this.deviceName;}

    public String getPowerText(){return this.powerText;}

    public  String getStatusNote(){return this.statusNote;}
}
