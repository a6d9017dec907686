package com.peltetix.syxme.eatgood;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/**
 * Sends one request off the main thread: execute(url, method, body, "", headers), where body is a
 * form ("q=…" or empty) and headers is lenient JSON such as {locale:en,androidID:abc}. The reply's
 * body reaches processFinish on the main thread as result[0], or the literal "ERROR" on any failure.
 */
public class http extends AsyncTask<String, Void, String[]> {
    private final res delegate;

    public http(res delegate) {
        this.delegate = delegate;
    }

    @Override
    protected String[] doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setRequestMethod(params[1]);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            JSONObject headers = new JSONObject(params[4]);
            for (Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
                String key = keys.next();
                connection.setRequestProperty(key, headers.getString(key));
            }
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(params[2].getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new String[]{"ERROR"};
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new String[]{body.toString("UTF-8")};
        } catch (Exception e) {
            e.printStackTrace();
            return new String[]{"ERROR"};
        }
    }

    @Override
    protected void onPostExecute(String[] result) {
        delegate.processFinish(result);
    }
}
