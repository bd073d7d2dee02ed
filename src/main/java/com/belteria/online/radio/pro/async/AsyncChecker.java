/*
 * Fetches a status text from a fixed server address in the background and stores it in
 * Constants.SERVER_LAST_STATIONS_TRACKS_REFRESH when done, using "No info.." when the request or
 * the read fails. Arguments passed to execute are not used.
 */
package com.belteria.online.radio.pro.async;

import android.os.AsyncTask;

import com.belteria.online.radio.pro.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncChecker extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... args) {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet("http://station-host.example:8085/");
        try {
            HttpResponse response = httpclient.execute(httpget);
            InputStream instream = response.getEntity().getContent();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(
                        new InputStreamReader(instream, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                // Only the first line of the body is kept, followed by two line breaks; an empty
                // body yields an empty string, which is stored as is rather than as the fallback.
                String line = reader.readLine();
                if (line != null) {
                    sb.append(line).append("\n\n");
                }
                instream.close();
                return sb.toString();
            } catch (IOException e) {
                return "err";
            }
        } catch (IOException e) {
            return "err";
        } finally {
            // Runs on every path, returns included, so the client's connections are shut down
            // after each check.
            httpclient.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(String s) {
        if (!s.equals("err")) {
            Constants.SERVER_LAST_STATIONS_TRACKS_REFRESH = s;
        } else {
            Constants.SERVER_LAST_STATIONS_TRACKS_REFRESH = "No info..";
        }
        super.onPostExecute(s);
    }
}
