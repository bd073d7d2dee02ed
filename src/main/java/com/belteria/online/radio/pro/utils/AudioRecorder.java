/*
 * Records the currently playing radio stream into a new .mp3 file and reports the length of a
 * saved recording as "mm:ss". The constructor builds a file from PlayerManager's current station
 * name, track title and time, opens an output stream on it and hands the stream to a background
 * task. The task opens the current station's stream URL and copies it into the file until the
 * stream ends or AllStationActivity.playerState is emptied, which it then resets to "ready".
 * getFileDuration is static and separate, reading a saved file back through MediaPlayer.
 */
package com.belteria.online.radio.pro.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.Keep;

import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.player.PlayerManager;
import com.belteria.online.radio.pro.ui.activity.AllStationActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

@Keep
public class AudioRecorder {

    /**
     * Used by createFile for the folder name resource and, when external storage is not mounted,
     * the app's internal files dir.
     */
    private Context context;


    public AudioRecorder(String station, Context context) {
        // Must be set before createFile runs, since that method reads through it.
        this.context = context;
        File audioFile = createFile();

        if (audioFile != null) {
            try {
                FileOutputStream fos = new FileOutputStream(audioFile);

                // The task takes ownership of the stream and closes it on every exit path; the
                // constructor returns at once while copying continues in the background.
                new RecordTask().execute(fos, station);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    @SuppressLint("StaticFieldLeak")
    private class RecordTask extends AsyncTask {
        private FileOutputStream outputStream;

        @Override
        protected Object doInBackground(Object[] objects) {
            return downloadToStream(objects);
        }

        /**
         * Returns the same stream it was given, closed, whether copying finished, was stopped or
         * failed; the second parameter is not read.
         */
        protected FileOutputStream downloadToStream(Object... params) {
            outputStream = (FileOutputStream) params[0];

            URL url;
            try {
                // The brackets of the streams' string form are stripped, so a form like "[u]"
                // becomes "u" before it is parsed as a URL.
                String s = PlayerManager.getInstance().getCurrentStation().getStreams().toString().replace("[", "").replace("]","");
                url = new URL(s);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Closed here so a bad URL leaves an empty file but no open handle.
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
                return outputStream;
            }
            try (BufferedInputStream input = new BufferedInputStream(url.openStream())) {
                byte data[] = new byte[1024];
                while (true) {
                    int count = input.read(data);
                    // The stop signal is checked after each read, so the chunk read just before
                    // stopping is not written; setting "ready" tells the rest of the app the
                    // recording has finished.
                    if (AllStationActivity.playerState.isEmpty()) {
                        outputStream.flush();
                        outputStream.close();
                        System.out.print("Recording: FINISH");
                        AllStationActivity.playerState = "ready";
                        break;
                    }
                    // the stream has ended
                    if (count == -1) {
                        outputStream.close();
                        break;
                    }
                    // Only count bytes are written because a read may fill just part of the
                    // 1024-byte buffer.
                    outputStream.write(data, 0, count);
                    System.out.println();
                }
                return outputStream;
            } catch (IOException e) {
                e.printStackTrace();
                // On a network or write error the bytes already written stay in the file.
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
                return outputStream;
            }
        }
    }


    //Create file by station name
    private File createFile() {
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-hh:mm:ss");

        String stationName = PlayerManager.getInstance().getCurrentStation().getName();
        String songName;
        try {
            songName = PlayerManager.getInstance().getMetadata().getTitle();
        } catch (Exception e){
            e.printStackTrace();
            // If metadata cannot be read the title is empty, giving two underscores between
            // station name and time.
            songName = "";
        }
        String fileName = stationName + "_" + songName + "_" + df.format(date) + ".mp3";
        fileName = fileName.replaceAll("\\s", "_");
        fileName = fileName.replaceAll("[/\\\\]", "_");

        File audioFile;

        // Saves under the settings_dir folder on external storage when mounted, otherwise under
        // the same folder in internal storage.
        if (isSDPresent()) {
            File radioLover = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.settings_dir));
            if (!radioLover.exists()) {
                radioLover.mkdirs();
            }

            audioFile = new File(radioLover, fileName);
        } else {
            File radioLover = new File(context.getFilesDir(), context.getString(R.string.settings_dir));
            if (!radioLover.exists()) {
                radioLover.mkdirs();
            }
            audioFile = new File(radioLover, fileName);
        }
        // A same-named file is removed so the recording starts empty; a createNewFile failure is
        // only logged and the file is still returned.
        if (audioFile.exists()) {
            audioFile.delete();
        }

        try {
            audioFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return audioFile;
    }

    private static boolean isSDPresent() {
        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Example: a 125000 ms file gives second 125 % 60 = 5 and minute 2, padded to "02:05"; any
     * load failure leaves duration 0 and yields "00:00".
     */
    public static String getFileDuration(String path, Context context) {
        MediaPlayer player = new MediaPlayer();
        long duration = 0;

        try {
            player.reset();
            if (isSDPresent()) {
                player.setDataSource(path);
            } else {
                // Internal-storage files are handed over as an open descriptor instead of a path;
                // the stream closes once the data source is set.
                try (FileInputStream fis = new FileInputStream(path)) {
                    player.setDataSource(fis.getFD());
                }
            }

            player.prepare();
            duration = player.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            // Released in every case so the native player is freed even when prepare fails.
            player.release();
        }

        long second = (duration / 1000) % 60;
        long minute = duration / (1000 * 60);

        String sec = String.valueOf(second);
        String min = String.valueOf(minute);

        if (sec.length() == 1){
            sec = "0" + sec;
        }

        if (min.length() == 1){
            min = "0" + min;
        }

        System.out.println(min + ":" + sec);
        return min + ":" + sec;

    }

    private String generateFileName(String station) {
        return "";
    }
}
