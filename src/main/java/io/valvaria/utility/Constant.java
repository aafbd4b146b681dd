package io.valvaria.utility;

/**
 * Preference keys and the tracking server's endpoint paths, which are appended to the server URL.
 */
public class Constant {
    public static final String token = "token";
    public static final String isLogin = "isLogin";
    public static final String setting_sever_url = "setting_sever_url";
    public static final String setting_map_interval = "setting_map_interval";
    public static final String setting_main_interval = "setting_main_interval";
    public static final String setting_map_type = "setting_map_type";
    public static final String setting_map_traffic = "setting_map_traffic";

    // The tracking server on this machine; the server URL setting starts from this value.
    public static final String default_setting_sever_url = "http://127.0.0.1:8808";
    // Polling interval in seconds, for both interval settings until the user saves one.
    public static final String default_setting_interval = "10";

    public static final String login = "/api/login";
    public static final String vehicle_list = "/api/vehicles";
    public static final String replay_report = "/api/replay_report";
    public static final String logout = "/api/logout";
}
