/*
 * Built either from one element of the server's vehicle list or from that same JSON text as stored
 * in the database. It copies 22 fields through optString, so absent keys become empty strings and
 * numbers or booleans become their text. There are only getters, so a Truck does not change after
 * construction.
 */
package io.valvaria.model;

import org.json.JSONObject;

/**
 * One vehicle's latest state as the tracking server reports it. Every value is kept as text.
 */
public class Truck {
    /**
     * imei keys the truck table and is what the map poll matches on; packet_time is compared as
     * text to decide whether a packet is new.
     */
    private String imei, name, icon, lat, lng, orientation, speed, time, packet_time, address, state, ig, ac, door, ps, fuel, temperature, mileage, mileage_yesterday, moving, idle, stopped;

    public Truck(JSONObject jsonObject) {
        // A vehicle object without "fuel" gives getFuel() an empty string rather than null; a
        // numeric speed 40 gives "40".
        imei = jsonObject.optString("imei");
        name = jsonObject.optString("name");
        icon = jsonObject.optString("icon");
        lat = jsonObject.optString("lat");
        lng = jsonObject.optString("lng");
        orientation = jsonObject.optString("orientation");
        speed = jsonObject.optString("speed");
        time = jsonObject.optString("time");
        packet_time = jsonObject.optString("packet_time");
        address = jsonObject.optString("address");
        state = jsonObject.optString("state");
        ig = jsonObject.optString("ig");
        ac = jsonObject.optString("ac");
        door = jsonObject.optString("door");
        ps = jsonObject.optString("ps");
        fuel = jsonObject.optString("fuel");
        temperature = jsonObject.optString("temperature");
        mileage = jsonObject.optString("mileage");
        mileage_yesterday = jsonObject.optString("mileage_yesterday");
        moving = jsonObject.optString("moving");
        idle = jsonObject.optString("idle");
        stopped = jsonObject.optString("stopped");
    }

    public String getImei() {
        return imei;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getSpeed() {
        return speed;
    }

    public String getTime() {
        return time;
    }

    public String getPacket_time() {
        return packet_time;
    }

    public String getAddress() {
        return address;
    }

    public String getState() {
        return state;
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

    public String getPs() {
        return ps;
    }

    public String getFuel() {
        return fuel;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getMileage() {
        return mileage;
    }

    public String getMileage_yesterday() {
        return mileage_yesterday;
    }

    public String getMoving() {
        return moving;
    }

    public String getIdle() {
        return idle;
    }

    public String getStopped() {
        return stopped;
    }
}
