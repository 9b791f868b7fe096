/*
 * Posts a form-encoded request string to one API endpoint on a background thread and turns the
 * JSON reply into a WebApiResult. The reply counts as a success only when its "status" field
 * equals "success". On success the delegate may preprocess it on the worker thread, then receives
 * getJsonResponse or onError on the UI thread, or onCancel if the task was cancelled. Any
 * exception, from networking to parsing, is stored in the result rather than thrown.
 */
package com.melvoto.mobbi;

import android.os.AsyncTask;

import com.melvoto.mobbi.containers.WebApiResult;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ConnectionTask extends AsyncTask<String, Void, WebApiResult> {
    private DownloadResponse drDelegate = null;
    private boolean mTimeOut;

    public ConnectionTask(DownloadResponse dr)
    {
        drDelegate = dr;
        mTimeOut = true;
    }

    public ConnectionTask(DownloadResponse dr, boolean timeout)
    {
        drDelegate = dr;
        mTimeOut = timeout;
    }

    @Override
    protected WebApiResult doInBackground(String... params) {
        return downloadUrl(params[0]);
    }

    @Override
    protected void onPostExecute(WebApiResult result) {
        if (drDelegate != null) {
            // downloadUrl always returns a result object, so result is never null here.
            if (result.success)
                drDelegate.getJsonResponse(result);
            else
                drDelegate.onError(result);
        }
    }

    @Override
    protected void onCancelled() {
        if (drDelegate != null)
            drDelegate.onCancel();
    }

    private WebApiResult downloadUrl(String postJson) {
        InputStream is;
        WebApiResult war = new WebApiResult();
        war.success = false;
        war.origPost = postJson;

        try {
            // The endpoint can be overridden through the mobbi.api.url system property; otherwise
            // the built-in default is used.
            URL url = new URL(System.getProperty("mobbi.api.url", "https://www.api-host.example/service/default.aspx"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // With the flag false no timeouts are set, so the request waits as long as the
            // platform default allows.
            if (mTimeOut) {
                conn.setReadTimeout(10000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /*milliseconds*/);
            }
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.writeBytes(postJson);
            wr.close();

            // Starts the query
            conn.connect();

            is = conn.getInputStream();
            // Convert the InputStream into a string
            StringBuilder myBuilder;
            try {
                myBuilder = this.readAllResponse(is);
            } finally {
                is.close();
            }

            war.root = new JSONObject(myBuilder.toString());
            // A reply without "status" throws JSONException, which the catch below records,
            // leaving success false.
            String status = war.root.getString("status");

            war.success = status.equals("success");
            war.status = status;
            // Runs on the worker thread, so preprocessing must not touch views.
            if (drDelegate != null) {
                if (war.success) {
                    drDelegate.preProcessJSON(war);
                }
            }
        }
        catch (Exception ex)
        {
            war.exception = ex;
        }

        return war;
    }

    public StringBuilder readAllResponse(InputStream stream) throws IOException{
        // Convert the InputStream into a string
        BufferedReader r = new BufferedReader(new InputStreamReader(stream));
        StringBuilder total = new StringBuilder();
        String line;
        while ((line = r.readLine()) != null) {
            total.append(line).append('\n');
        }
        // Drops the newline appended after the last line. An empty reply leaves length 0, so this
        // throws StringIndexOutOfBoundsException, which downloadUrl records as the failure.
        total.deleteCharAt(total.length() - 1);

        return total;
    }
}
