/*
 * Copies ten packet fields from JSON as text via optString, so an absent key becomes an empty
 * string and a number becomes its text form.
 */
package io.valvaria.model;

import org.json.JSONObject;

/**
 * One point of a replay, read from a replay_report record's packet. Name and time are set by the caller.
 */
public class LatLngPacket {
    /**
     * name and time are never read from JSON and stay null until set; time has a setter but no
     * getter here.
     */
    private String lat, lng, speed, state, address, packet_time, fuel, ig, ac, door, name, time;

    public LatLngPacket(JSONObject jsonObject) {
        // A numeric value such as 12.5 and the string "12.5" both give "12.5".
        lat = jsonObject.optString("lat");
        lng = jsonObject.optString("lng");
        speed = jsonObject.optString("speed");
        state = jsonObject.optString("state");
        address = jsonObject.optString("address");
        packet_time = jsonObject.optString("packet_time");
        fuel = jsonObject.optString("fuel");
        ig = jsonObject.optString("ig");
        ac = jsonObject.optString("ac");
        door = jsonObject.optString("door");
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getSpeed() {
        return speed;
    }

    public String getState() {
        return state;
    }

    public String getAddress() {
        return address;
    }

    public String getPacket_time() {
        return packet_time;
    }

    public String getFuel() {
        return fuel;
    }

    public String getIg() {
        return ig;
    }

    public String getAc() {
        return ac;
    }

    public String getDoor() {
        return door;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
