// Stand-in for the upgrade library's UpdateManager (com.calvidor.commonupgrade, not rebuilt). It
// asks the upgrade server for newer packages (POST http://<checkUrl>/Upgrade/Check, JSON array of
// the businesses; reply JSON array of packages) and downloads one
// (GET http://<downloadUrl>/Upgrade/Download?Guid=<guid>) to <external files or cache dir>/<folder>/<Guid>.apk.
package com.calvidor.commonupgrade;

import android.content.Context;
import android.util.Log;

import com.calvidor.mhub.virtual.upgrade.bean.UpgradeData;
import com.calvidor.mhub.virtual.upgrade.bean.UpgradeEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UpdateManager {
    private static final String TAG = "UpdateManager";
    private static final int TIMEOUT = 30000;
    private static final HashMap<String, UpdateManager> sInstances = new HashMap<String, UpdateManager>();

    private final File mDir;
    private Download mDownload = null;

    private UpdateManager(Context context, String folder) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getCacheDir();
        }
        mDir = new File(base, folder);
    }

    /** One instance per folder name. */
    public static synchronized UpdateManager getInstance(Context context, String folder) {
        UpdateManager manager = sInstances.get(folder);
        if (manager == null) {
            manager = new UpdateManager(context, folder);
            sInstances.put(folder, manager);
        }
        return manager;
    }

    /**
     * Asks the upgrade server for packages newer than each business's current version; call it
     * off the main thread. Returns null when the server cannot be reached.
     */
    public List<UpgradeEntity> checkUpgradeInformation(ArrayList<UpgradeData> datas, String checkUrl,
                                                       String downloadUrl) throws UnsupportedEncodingException, JSONException {
        JSONArray request = new JSONArray();
        for (UpgradeData data : datas) {
            JSONObject item = new JSONObject();
            item.put("BusinessCode", data.getBusinessCode());
            item.put("BusinessType", data.getBusinessType());
            item.put("CurrentVersion", data.getCurrentVersion());
            item.put("Projectcode", data.getProjectcode());
            item.put("UpgradeClientType", data.getUpgradeClientType());
            request.put(item);
        }
        String reply;
        try {
            reply = post("http://" + checkUrl + "/Upgrade/Check", request.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "Upgrade check failed: " + checkUrl, e);
            return null;
        }
        JSONArray packages = new JSONArray(reply);
        List<UpgradeEntity> result = new ArrayList<UpgradeEntity>();
        for (int i = 0; i < packages.length(); i++) {
            JSONObject item = packages.getJSONObject(i);
            String guid = item.getString("Guid");
            result.add(new UpgradeEntity(guid, item.getString("Version"), item.getString("MD5"),
                    item.getString("Enforceupgrade"), new File(mDir, guid + ".apk").getAbsolutePath()));
        }
        return result;
    }

    /** Downloads the package to its FilePath on a background thread. */
    public synchronized void download(UpgradeEntity entity, DownloadProgressListener listener, String downloadUrl) {
        stopDownload();
        mDownload = new Download(entity, listener, downloadUrl);
        mDownload.start();
    }

    /** Stops a running download and deletes its partial file; no listener call follows. */
    public synchronized void stopDownload() {
        if (mDownload != null) {
            mDownload.stopped = true;
            mDownload = null;
        }
    }

    private static String post(String url, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                reply.write(buf, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static class Download extends Thread {
        private final UpgradeEntity entity;
        private final DownloadProgressListener listener;
        private final String downloadUrl;
        volatile boolean stopped = false;

        Download(UpgradeEntity entity, DownloadProgressListener listener, String downloadUrl) {
            super("UpgradeDownload");
            this.entity = entity;
            this.listener = listener;
            this.downloadUrl = downloadUrl;
        }

        @Override
        public void run() {
            File file = new File(entity.getFilePath());
            HttpURLConnection conn = null;
            try {
                file.getParentFile().mkdirs();
                conn = (HttpURLConnection) new URL("http://" + downloadUrl + "/Upgrade/Download?Guid="
                        + URLEncoder.encode(entity.getGuid(), "UTF-8")).openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                long total = conn.getContentLength();
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    long lastPercent = -1;
                    int n;
                    while (!stopped && (n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        // Reported once per whole percent.
                        if (total > 0 && done * 100 / total != lastPercent) {
                            lastPercent = done * 100 / total;
                            listener.getDownloadProgress(done * 100.0 / total);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (stopped) {
                    file.delete();
                } else {
                    listener.downloadSuccess(true);
                }
            } catch (IOException e) {
                Log.e(TAG, "Download failed: " + entity.getGuid(), e);
                file.delete();
                if (!stopped) {
                    listener.downloadError(true);
                }
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
