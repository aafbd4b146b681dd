/*
 * One blocking call sends a JSON object as a UTF-8 POST body and reads the whole response into one
 * string; callers run it inside AsyncTask.doInBackground.
 */
package io.valvaria.utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PostData {

    /**
     * Posts the JSON body to url and returns the response body. Must not run on the UI thread.
     */
    public String JSON_POST(URL url, JSONObject jsonObject) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            // The limits are separate: connecting may take up to 15 s, and so may each wait for
            // data while reading.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream os = connection.getOutputStream();
            os.write(jsonObject.toString().getBytes("UTF-8"));
            os.close();

            // For an error status such as 500, getInputStream throws IOException, so callers get
            // an exception rather than the error body.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so a multi-line reply is joined into one line; JSON
                // parses the same either way.
                result.append(line);
            }
            reader.close();
            return result.toString();
        } finally {
            // Runs on success and on every exception, releasing the connection.
            connection.disconnect();
        }
    }
}
