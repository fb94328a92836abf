package com.project.tiseno.oasisdomain.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.project.tiseno.oasisdomain.functions.FileUtils;
import com.project.tiseno.oasisdomain.functions.Global;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts one request to Global.DOMAIN_NAME + action and hands the parsed JSON object of the reply
 * to the listener, or null on any failure (no network, timeout, non-2xx status, body that is not a
 * JSON object). Its own progress dialog is shown while the request runs.
 * execute(action, json, imagePath, videoPath): the JSON text is sent as the form field "json";
 * the two paths are not used, every caller passes null.
 */
public class WebServiceAccess extends AsyncTask<String, Void, JSONObject> {

    protected int connectTimeout = 15000;
    protected int readTimeout = 60000;
    protected boolean showDialog = true;

    private Context context;
    private AsyncTaskCompleteListener<JSONObject> listener;
    private ProgressDialog progressDialog;
    private String action;

    public WebServiceAccess(Context ctx, AsyncTaskCompleteListener<JSONObject> listener) {
        this.context = ctx;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (!showDialog) {
            return;
        }
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        } catch (Exception e) {
            // No window to show it in (not an Activity, or the Activity is gone): run without it.
            e.printStackTrace();
            progressDialog = null;
        }
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        action = params[0];
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            byte[] body = ("json=" + URLEncoder.encode(params[1], "UTF-8")).getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(Global.DOMAIN_NAME + action).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);

            out = conn.getOutputStream();
            out.write(body);
            out.flush();

            int status = conn.getResponseCode();
            if (status < 200 || status > 299) {
                return null;
            }

            in = conn.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                response.write(buffer, 0, count);
            }
            return new JSONObject(response.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            FileUtils.close(out);
            FileUtils.close(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // The Activity that owned the dialog may already be gone.
                e.printStackTrace();
            }
        }
        if (listener != null) {
            listener.onTaskComplete(action, result);
        }
    }
}
