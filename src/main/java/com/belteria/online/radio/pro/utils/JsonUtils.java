/*
 * Fetches HTTP response bodies as UTF-8 strings and offers small JSON helpers: a success check, a
 * sorted copy of a JSONArray, and a count joined to its Russian plural word. getJSONString,
 * isSuccess and getJSONCover all read through readUrl, which applies the timeouts from Constants
 * and disconnects after each read. getJSONString turns any IOException into null, and isSuccess
 * turns that null, or a reply that does not parse, into false. The helpers are static, and the
 * instance only holds the Context given to its constructor.
 */
package com.belteria.online.radio.pro.utils;

import android.content.Context;

import com.belteria.online.radio.pro.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP и JSON помощники для запросов к серверу.
 */
public class JsonUtils {

    private Context context;

    public JsonUtils(Context context) {
        this.context = context;
    }

    /**
     * Тело ответа на GET запрос, или null, если сервер недоступен: вызывающие задачи
     * показывают тогда "Нет интернет соединения".
     */
    public static String getJSONString(String url) {
        try {
            return readUrl(new URL(url));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * true, если сервер ответил на запрос объектом с "success": true.
     */
    public static boolean isSuccess(String url) {
        try {
            // A null body or one that does not parse lands in the catch and yields false;
            // optBoolean also gives false when the key is missing.
            return new JSONObject(getJSONString(url)).optBoolean("success");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Тело ответа поиска обложки.
     */
    public static String getJSONCover(Context context, URI uri) throws IOException {
        // toASCIIString percent-encodes non-ASCII characters, such as Cyrillic search words, so
        // that URL accepts them; unlike getJSONString, an IOException reaches the caller here.
        return readUrl(new URL(uri.toASCIIString()));
    }

    private static String readUrl(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(Constants.HTTP_CONNECT_TIMEOUT_MILLIS);
        connection.setReadTimeout(Constants.HTTP_READ_TIMEOUT_MILLIS);
        // The try-with-resources closes the stream and the finally disconnects even when
        // getInputStream throws, which HttpURLConnection does on an HTTP error status.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding happens only once the whole body is buffered, so a multi-byte UTF-8
            // character split across two 8192-byte reads stays intact.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Новый JSONArray с элементами array, упорядоченными comparator.
     */
    public static JSONArray sort(JSONArray array, Comparator<Object> comparator) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.get(i));
        }
        Collections.sort(list, comparator);
        // The input array keeps its original order; only the returned copy is sorted.
        return new JSONArray(list);
    }

    /**
     * Число вместе с русской формой слова: "1 станция", "3 станции", "5 станций".
     */
    public static String choosePluralMerge(long n, String one, String few, String many) {
        long mod10 = n % 10;
        long mod100 = n % 100;
        String form;
        // For 21, mod10 is 1 and mod100 is 21, giving the one form. For 11, mod100 is 11, giving
        // many. 22 gives few, while 12 falls in the excluded 12 to 14 range and gives many. A
        // negative n has negative remainders and so always gets the many form.
        if (mod10 == 1 && mod100 != 11) {
            form = one;
        } else if (mod10 >= 2 && mod10 <= 4 && (mod100 < 12 || mod100 > 14)) {
            form = few;
        } else {
            form = many;
        }
        return n + " " + form;
    }
}
