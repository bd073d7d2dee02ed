/*
 * Static helpers: loading a URL into a RoundedImageView with Glide, probing the network on
 * background threads and reporting the result through a Handler, building an HTTP user-agent
 * string, normalising a station's current-track title, and copying a track title to the clipboard.
 * Only the network probe is asynchronous; the other helpers run on the caller's thread. copyTrack
 * shows toasts, so it needs a thread with a Looper.
 */
package com.belteria.online.radio.pro.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;
import com.belteria.online.radio.pro.Constants;

import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Tools {
    /**
     * Loads at high priority with fit-centre scaling and a 200 ms cross-fade. A failed load shows
     * a transparent colour and leaves the view blank.
     */
    public static Target<GlideDrawable> createRoundedImageView(Context context, String url, RoundedImageView imageView){
        return Glide.with(context).load(url)
                .priority(Priority.HIGH)
                .fitCenter()
                .crossFade(200)
                .error(android.R.color.transparent)
                .into(imageView);
    }

    /**
     * Returns at once. The result arrives later as exactly one handler message, what=1 or what=0,
     * handled on the handler's own thread.
     */
    public static void isNetworkAvailable(final Handler handler, final int timeout) {
        // sends message '0' (not connected) or '1' (connected) to 'handler'
        // once the server answers or the 'timeout' (in milliseconds) has passed

        new Thread() {
            // Written by the request threads and read by the polling loop below; volatile, so the
            // loop sees the answer.
            private volatile boolean responded = false;
            @Override
            public void run() {
                // set 'responded' to TRUE if the server answers with a JSON content type
                new Thread() {
                    @Override
                    public void run() {
                        // The probe counts as success only if the response carries a JSON
                        // Content-Type header. Any other response counts as no network.
                        HttpGet requestForTest = new HttpGet("http://station-player.example/files/timestamp.php");
                        try {
                            String contentType = "Content-Type";
                            String jsonContentType = "application/json";
                            DefaultHttpClient client = new DefaultHttpClient();
                            HttpResponse response = client.execute(requestForTest);
                            // The headers are already read; the connection is closed.
                            client.getConnectionManager().shutdown();
                            // Arrays.toString turns the header array into text such as
                            // "[Content-Type: application/json; charset=utf-8]", so contains also
                            // accepts parameters after the type. With no header the text is "[]"
                            // and the check fails.
                            String jsonResponse = Arrays.toString(response.getHeaders(contentType));
                            if(jsonResponse.contains(jsonContentType)){
                                responded = true;
                            }
                            else {
                                responded = false;
                            }
                        } catch (Exception e) {
                            // Try a fallback
                            new Thread() {
                                @Override
                                public void run() {
                                    HttpGet requestForTest = new HttpGet("http://station-player.example/files/timestamp.php");
                                    try {
                                        String contentType = "Content-Type";
                                        String jsonContentType = "application/json";
                                        DefaultHttpClient client = new DefaultHttpClient();
                                        HttpResponse response = client.execute(requestForTest);
                                        client.getConnectionManager().shutdown();
                                        String jsonResponse = Arrays.toString(response.getHeaders(contentType));
                                        if(jsonResponse.contains(jsonContentType)){
                                            responded = true;
                                        }
                                        else {
                                            responded = false;
                                        }
                                    } catch (Exception e) {
                                        Log.w("MainActivity: err: ", e.getMessage());
                                    }
                                }
                            }.start();
                        }
                    }
                }.start();

                try {
                    // Polls in 100 ms steps, so a timeout of 3000 allows 30 sleeps. A timeout of 0
                    // or less skips the loop and reports 0 unless a request has already set the
                    // flag.
                    int waited = 0;
                    // while not responded and not exceeded timeout then wait
                    while(!responded && (waited < timeout)) {
                        // The request threads are never stopped. An answer that arrives after the
                        // timeout only sets the flag, and nothing reads it again.
                        sleep(100);
                        if(!responded )
                            waited += 100;
                    }
                } catch(InterruptedException e) {

                } finally {
                    // if 'responded' is TRUE then network is available
                    if (responded) {
                        // Sent from finally, so an interrupt during the wait still produces one
                        // message.
                        handler.sendEmptyMessage(1);
                    }
                    // if 'responded' is FALSE then network is NOT available
                    else {
                        handler.sendEmptyMessage(0);
                    }
                }
            } // run()
        }.start();
    }

    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            String packageName = context.getPackageName();
            // Flags 0 request only basic package info, which is enough for versionName.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        // With versionName "1.0" and Android release "9", this yields "<applicationName>/1.0
        // (Linux;Android 9) ExoPlayerLib/2.9.6". The library part is a fixed literal and is not
        // read from the library.
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") " + "ExoPlayerLib/2.9.6";
    }

    /**
     * An empty title becomes a single space. Placeholder titles map to STATE_NON_CURRENT_TRACK.
     * The second switch runs after the first, so the listed station ids force that state whatever
     * the title. Null arguments throw NullPointerException.
     */
    public static String checkStationTrack(String trackName,String stationId){
        if (trackName.isEmpty()) {
            return " ";
        }
        String result = trackName;
        switch (trackName) {
            case "-":
            case "\\u":
            case " - ":
            case "empty stream title":
                result = Constants.STATE_NON_CURRENT_TRACK;
                break;
        }
        // Station ids use exact string equality, so "058" or " 58" does not match.
        switch (stationId) {
            case "299":
            case "58":
            case "604":
            case "761":
            case "409":
            case "195":
                result = Constants.STATE_NON_CURRENT_TRACK;
                break;
        }
        return result;
    }

    public static void copyTrack(Context context, String result){
        // An empty result and this one label are both treated as having no track to copy. A null
        // result throws NullPointerException.
        if(!result.isEmpty() && !result.equals("Эфир радиостанции")){
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("CopyTrack",  result);
            // If the clipboard service is unavailable, nothing is copied, but the copied toast
            // still shows.
            if (clipboard != null) clipboard.setPrimaryClip(clip);
            Toast.makeText(context, "Скопировано в буфер: "+ result,Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(context, "Нет информации о треке",Toast.LENGTH_SHORT).show();
        }
    }
}
