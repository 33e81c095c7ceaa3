/*
 * Sends tracking data to remote servers from background threads: installs, events, crash traces,
 * module content, re-engagement settings and stored tracking-URL actions. The static entry points
 * each build an AsyncTask, and its doInBackground assembles a JSON object that carries device
 * parameters under "d". That object is encrypted with AppEncryption and posted as the single form
 * field "ref". Most tasks walk AppConstants.DOMAINS in order, retry a domain on non-200 replies
 * and stop at the first 200. onPostExecute then reports to an AppListener, to an AppReController,
 * or saves unsent actions through AppTracker.storeActions.
 */
package com.alrano.android.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import com.alrano.android.listener.AppListener;
import com.alrano.android.re.AppReController;
import com.alrano.android.track.AppTracker;
import com.alrano.android.util.AppConstants;
import com.alrano.android.util.AppDeviceParamaters;
import com.alrano.android.util.AppEncryption;
import com.alrano.android.util.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppRequest {

    /**
     * Maps the type to a path and an event label: INSTALL gives "install" for both, any other type
     * gives "event". OPEN and CLOSE also set the name "open" or "close". The value fields are sent
     * as zeros and empty strings. For example, TYPE.OPEN posts to path "event" with name "open".
     * The event label reaches AppRequestTask as its third parameter, where it only appears in a
     * log line.
     */
    public static void request(Context ctx, TYPE type, String apikey, String sid, long tso, long tsl){
        AppLog.d("AlraNo", "request, ctx, type, apikey called");
        String event = "event";
        if(type == TYPE.INSTALL){
            event = "install";
        }
        String url = "event";
        if(type == TYPE.INSTALL){
            url = "install";
        }
        String name = "";
        switch(type) {
            case OPEN:
                name = "open";
                break;
            case CLOSE:
                name = "close";
                break;
            // INSTALL, EVENT, MODULE and WACTION keep the empty name; since it is not null,
            // AppRequestTask still builds a one-event entry rather than sending a batch array.
            default:
                break;
        }
        makeRequest(ctx, url, apikey, sid, event, name, 0, "", 0, "", "", "", tso, tsl);
    }

    /**
     * Same type-to-path mapping as the short overload, but the caller supplies the name and every
     * value field. MODULE gets no special handling here.
     */
    public static void request(Context ctx, TYPE type, String apikey, String sid, String name, float floatval, String stringval, int intval,
                               String ref, String currencyCode, String currencyType, long tso, long tsl){
        String event = "event";
        if(type == TYPE.INSTALL){
            event = "install";
        }
        String url = "event";
        if(type == TYPE.INSTALL){
            url = "install";
        }
        makeRequest(ctx, url, apikey, sid, event, name, floatval, stringval, intval, ref, currencyCode, currencyType, tso, tsl);
    }

    /**
     * Posts a whole JSONArray of entries to the "install" path. Because the task is built with the
     * array and given only three parameters, name stays null in doInBackground, which puts the
     * array itself under "e".
     */
    public static void install(Context ctx, String apikey, JSONArray ins, AppListener lis){
        AppLog.d("AlraNo", "request, ctx, apikey, events, lis, install - called");
        AppRequestTask req = new AppRequestTask(ctx, ins);
        AppLog.d("AlraNo", "after AppRequestTask initialize");
        if(lis != null){
            req.setListener(lis);
        }
        AppLog.d("AlraNo", "AppRequest obj initialized - going to execute now!!");
        // With only three parameters, the read of params[3] in doInBackground throws inside its
        // try, so sid, name and the value fields all stay null.
        req.execute("install", apikey, "install");
    }

    /**
     * Convenience overload that sends the batch with no listener, so no result is reported.
     */
    public static void request(Context ctx, String apikey, JSONArray events){
        AppLog.d("AlraNo", "request, ctx, apikey, events called");
        request(ctx, apikey, events, null);
    }

    /**
     * Same as install, but the batch goes to the "event" path.
     */
    public static void request(Context ctx, String apikey, JSONArray events, AppListener lis){
        AppLog.d("AlraNo", "request, ctx, apikey, events, lis, request - called");
        AppRequestTask req = new AppRequestTask(ctx, events);
        if(lis != null){
            req.setListener(lis);
        }
        AppLog.d("AlraNo", "AppRequest obj initialized - going to execute now!!");
        req.execute("event", apikey, "event");
    }

    /**
     * Starts an AppModuleTask only for TYPE.MODULE. Any other type logs and returns false without
     * a request. A null name becomes "welcome". The returned boolean only says whether a task was
     * started, not whether the server answered.
     */
    public static boolean requestModule(Context ctx, TYPE type, String url, String apikey, String name, AppListener lis){
        boolean res = true;
        AppLog.d("AlraNo", "ctx, type, url, apikey called");
        String event = "m";
        if(type == TYPE.MODULE) {
            if(name == null || name == ""){
                name = "welcome";
            }
            AppModuleTask req = new AppModuleTask(ctx);
            if(lis != null){
                req.setListener(lis);
            }
            // AppModuleTask reads url as params[0] but only logs it; the post goes to the domain
            // plus apikey plus "/appmodule".
            req.execute(url, apikey, event, name);
        } else {
            AppLog.d("AlraNo", "requestWidget called, but type is not widget!!!");
            res = false;
        }
        return res;
    }

    /**
     * Returns true in every case; the result of the send is not reported here. The task keeps a
     * reference to actions and appends the new entry to that same list. A null curAction runs the
     * task with no parameters, so only the entries already in actions are sent.
     */
    public static boolean requestBatchAction(Context ctx, String curAction, ArrayList<String> actions, String apikey, boolean realtime, AppListener listener){
        boolean res = true;
        AppLog.d("AlraNo", "ctx, type, url, apikey called");
        AppActionTask req = new AppActionTask(ctx, actions, listener);
        req.setRealTime(realtime);
        if(curAction == null) {
            req.execute();
        } else {
            req.execute(curAction);
        }
        return res;
    }

    /**
     * Sends crash traces to the "crash" path on each domain in turn, reporting 0 or an error code
     * to the optional listener.
     */
    public static void crashReport(Context ctx, String apikey, JSONArray crashes, AppListener lis){
        AppCrashTask req = new AppCrashTask(ctx, crashes);
        if(lis != null){
            req.setAppListener(lis);
        }
        req.execute(apikey);
    }

    /**
     * Passes thirteen positional strings whose order must match the indices
     * AppRequestTask.doInBackground reads: params[3] is sid through params[12], which is tsl.
     * Numbers are turned into text here, so floatValue 0 becomes "0.0" and intValue 0 becomes "0".
     */
    private static void makeRequest(Context ctx, String url, String apikey, String sid, String event, String name, float floatValue, String stringValue,
                                    int intValue, String ref, String currencyCode, String currencyType, long tso, long tsl){
        AppRequestTask req = new AppRequestTask(ctx);
        req.execute(url, apikey, event, sid, name, floatValue+"", stringValue, intValue+"", ref, currencyCode, currencyType, tso+"", tsl+"");
    }

    public static String convertStreamToString(InputStream is) {
    /*
     * To convert the InputStream to String we use the
     * BufferedReader.readLine() method. We iterate until the BufferedReader
     * return null which means there's no more data to read. Each line will
     * appended to a StringBuilder and returned as String.
     */
        BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // readLine strips the line terminators, so "\r\n" comes back as "\n" and a "\n" is
                // added after the last line even if the source had none.
                sb.append(line + "\n");
            }
        } catch (IOException e) {
        } finally {
            try {
                // The stream is closed here, so callers get it back already closed. An IOException
                // during reading returns whatever text was collected before it.
                is.close();
            } catch (IOException e) {
            }
        }
        return sb.toString();
    }

    /**
     * Result 0 means one domain answered 200. Result 1 means there was no internet or every domain
     * failed.
     */
    private static class AppCrashTask extends AsyncTask<String, Integer, Integer> {
        private AppListener listener;
        private Context context;
        private JSONArray traces;

        public AppCrashTask(Context ctx, JSONArray tr){
            super();
            context = ctx;
            traces = tr;
        }

        public void setAppListener(AppListener lis){
            listener = lis;
        }

        @Override
        protected Integer doInBackground(String... params) {
            String apikey = params[0];
            if(AppTracker.isInternetAvailable(context)){
                // The payload is {"d": device parameters, "c": traces}. If the device lookup or
                // encryption throws, pair stays empty and the post still goes out with an empty
                // form body.
                JSONObject ref = new JSONObject();
                List<NameValuePair> pair = new ArrayList<NameValuePair>(2);
                try{
                    JSONObject d = AppDeviceParamaters.appDeviceParamaters(context);
                    AppLog.d("AlraNo", "Crash D = " + d);
                    AppLog.d("AlraNo", "Crash C = " + traces);
                    ref.put("d", d);
                    ref.put("c", traces);
                    pair.add(new BasicNameValuePair("ref", AppEncryption.encrypt(ref.toString())));
                } catch(Exception e){}

                HttpParams httpParams = new BasicHttpParams();
                httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
                HttpConnectionParams.setConnectionTimeout(httpParams, AppConstants.TIMEOUT_CONNECTION);
                HttpConnectionParams.setSoTimeout(httpParams, AppConstants.TIMEOUT_SOCKET);

                // ret only changes to 0 on a 200 reply, so any path that never gets one reports 1.
                int ret = 1;
                boolean success = false;
                for(int i = 0; i < AppConstants.DOMAINS.length; i++){
                    String domain = AppConstants.DOMAINS[i];
                    // For example, a domain entry followed by apikey "k" gives domain + "k/crash".
                    String url = domain+apikey+"/"+"crash";
                    HttpPost httppost = new HttpPost(url);
                    int connectionCount = 0;
                    try{
                        // The entity is built once per domain and reused by every attempt against
                        // that domain.
                        httppost.setEntity(new UrlEncodedFormEntity(pair));
                    } catch(Exception e){}

                    // A non-200 reply counts an attempt and retries the same domain. With MAX_TRY
                    // at 3, three non-200 replies move on to the next domain. An exception leaves
                    // the retry loop at once without counting, which also moves on to the next
                    // domain.
                    while(connectionCount < AppConstants.MAX_TRY){
                        try{
                            // Each attempt builds its own client from the shared httpParams.
                            HttpClient httpclient = new DefaultHttpClient(httpParams);
                            HttpResponse response = httpclient.execute(httppost);
                            AppLog.i("AlraNo", "Crash Report executed, URL - "+url+", Response - " + response.getStatusLine().getStatusCode());
                            if(response.getStatusLine().getStatusCode() != 200){
                                connectionCount++;
                            } else {
                                success = true;
                                ret = 0;
                                break;
                            }
                        } catch(Exception e){
                            AppLog.e("AlraNo", "Could not connect to server - " + e.getMessage());
                            break;
                        }
                    }
                    // The first 200 ends the walk, so later domains are not contacted.
                    if(success){
                        break;
                    }
                }
                return ret;
            } else {
                AppLog.d("AlraNo", "No Internet");
                // Offline returns the same code 1 as a total failure, without any connection
                // attempt.
                return 1;
            }
        }

        @Override
        protected void onPostExecute(Integer result){
            if(listener != null){
                if(result == 0){
                    listener.onServerSync(null);
                } else {
                    ArrayList<String> errorList = new ArrayList<String>();
                    String errorCode = ""+result;
                    errorList.add(errorCode);
                    listener.onServerSync(errorList);
                }
            }
            AppLog.d("AlraNo", "background Crash Report Task completed - "+result);
        }
    }

    /**
     * Fetches module content and yields the raw response body, or null when nothing was fetched.
     */
    private static class AppModuleTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private AppListener listener;
        /**
         * Holds the body of the successful reply. It is reset to null before the domain walk, so a
         * failed run returns null.
         */
        private String results;
        public AppModuleTask(Context ctx){
            context = ctx;
            results = null;
        }

        public void setListener(AppListener lis){
            listener = lis;
        }

        /**
         * Builds {"d": device parameters, event: {"p": name}}. With event "m" and name "welcome"
         * this gives {"d": ..., "m": {"p": "welcome"}}. If an exception occurs it is logged, and
         * whatever was filled in so far is returned.
         */
        private JSONObject getJsonForWidget(String event, String name){
            JSONObject ref = new JSONObject();
            try {
                ref.put("d", AppDeviceParamaters.appDeviceParamaters(context));
                JSONObject evt = new JSONObject();
                evt.put("p", name);
                ref.put(event, evt);
                AppLog.d("AlraNo", "App Module = " + evt.toString());
            } catch(Exception e){
                AppLog.printStackTrace("AlraNo", e);
            }
            return ref;
        }

        @Override
        protected String doInBackground(String... params){
            String postUrl = params[0];
            String apikey = params[1];
            String event = params[2];
            // The name is optional: if params[3] is missing, the exception is swallowed and name
            // stays null.
            String name = null;
            try{
                name = params[3];
            } catch(Exception e){}
            AppLog.d("AlraNo", "connecting to widget server - "+postUrl);
            if(AppTracker.isInternetAvailable(context)){
                HttpPost httppost = null;
                JSONObject ref = new JSONObject();

                HttpParams httpParams = new BasicHttpParams();
                httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
                HttpConnectionParams.setConnectionTimeout(httpParams, AppConstants.TIMEOUT_CONNECTION);
                HttpConnectionParams.setSoTimeout(httpParams, AppConstants.TIMEOUT_SOCKET);

                List<NameValuePair> pair = new ArrayList<NameValuePair>(2);
                try {
                    ref = getJsonForWidget(event,name);
                    AppLog.d("AlraNo", ref.toString());
                    // If building or encrypting the payload fails, pair stays empty and the posts
                    // carry no fields.
                    pair.add(new BasicNameValuePair("ref", AppEncryption.encrypt(ref.toString())));
                } catch(Exception e){
                    AppLog.printStackTrace("AlraNo", e);
                }
                AppLog.d("AlraNo", "Going to make request now");
                results = null;
                // Domains are tried in order, each at domain + apikey + "/appmodule".
                for(int i = 0; i < AppConstants.DOMAINS.length; i++){
                    String domain = AppConstants.DOMAINS[i];
                    String url = domain+apikey+"/"+"appmodule";
                    AppLog.d("AlraNo", "URL - "+url);
                    int connectionCount = 0;
                    try{
                        httppost = new HttpPost(url);
                        httppost.setEntity(new UrlEncodedFormEntity(pair));
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    // The count goes up before each attempt, so non-200 replies use up the MAX_TRY
                    // attempts for that domain. An exception leaves for the next domain right
                    // away.
                    while(connectionCount < AppConstants.MAX_TRY){
                        connectionCount++;
                        try{
                            HttpClient httpclient = new DefaultHttpClient(httpParams);
                            HttpResponse response = httpclient.execute(httppost);
                            AppLog.i("AlraNo", "Url executed ("+url+"), Response - " + response.getStatusLine().getStatusCode());
                            if(response.getStatusLine().getStatusCode() != 200){
                                // A non-200 response is dropped unread, and the next attempt uses
                                // a fresh client.
                                continue;
                            } else {
                                HttpEntity entity = response.getEntity();

                                // A 200 with no entity returns results while it is still null, so
                                // the listener sees the same outcome as a failure.
                                if (entity != null) {
                                    InputStream instream = entity.getContent();
                                    String body = AppRequest.convertStreamToString(instream);
                                    AppLog.d("AlraNo", "server response - "+body);
                                    results = body;
                                    instream.close();
                                }
                                // Returning here ends the whole task on the first 200, skipping
                                // the remaining domains.
                                return results;
                            }
                        } catch(Exception e){
                            AppLog.e("AlraNo", "Could not connect to server - "+e.getMessage());
                            break;
                        }
                    }
                }
            } else {
                AppLog.d("AlraNo", "No Internet");
            }
            // Reached when offline or when every domain and attempt failed; results is null in
            // both cases.
            return results;
        }

        @Override
        protected void onPostExecute(String curResult) {
            AppLog.d("AlraNo", "*** background Widget Task completed ***");
            if(listener != null){
                AppLog.d("AlraNo", "got listener");
                if(curResult == null){
                    listener.onServerSync(null);
                } else {
                    ArrayList<String> responseList = new ArrayList<String>();
                    responseList.add(curResult);
                    listener.onServerSync(responseList);
                }
            } else{
                AppLog.d("AlraNo", "onPostExecute, but no listener");
            }
        }
    }

    /**
     * Fetches re-engagement settings from the "rg" path and hands the parsed JSON object to the
     * AppReController on the main thread. The domain field keeps the domain most recently tried.
     */
    public static class AppReTask extends AsyncTask<String, Void, JSONObject> {

        private Context context;
        private JSONObject results;
        private AppReController reController;
        private String domain;
        private String apikey;

        public AppReTask(AppReController controller, Context ctx, String key) {
            context = ctx;
            apikey = key;
            reController = controller;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled(){
            AppLog.i("AlraNo", "AdTask cancelled");
            super.onCancelled();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // we check if there is connectivity
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null) {
                HttpParams params = new BasicHttpParams();
                params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
                // One client serves every domain and attempt in this run, unlike the other tasks,
                // which create a client per attempt.
                HttpClient httpclient = new DefaultHttpClient(params);
                HttpConnectionParams
                        .setConnectionTimeout(params, AppConstants.TIMEOUT_CONNECTION);
                HttpConnectionParams.setSoTimeout(params, AppConstants.TIMEOUT_SOCKET);
                String[] urlDomains = AppConstants.DOMAINS;
                // On devices at or above the API level in AppConstants.JELLY_BEAN_4_2, this sets
                // the process-wide http.keepAlive property to false, which also affects other HTTP
                // connections in the app.
                if (Build.VERSION.SDK_INT >= AppConstants.JELLY_BEAN_4_2) {
                    System.setProperty("http.keepAlive", "false");
                }

                AppLog.d("AlraNo", "Debug Line before adRefValues");
                List<NameValuePair> pair = new ArrayList<NameValuePair>(2);
                JSONObject ref = new JSONObject();
                try {

                    ref.put("d", AppDeviceParamaters.appDeviceParamaters(context));
                } catch (Exception e) {
                    AppLog.printStackTrace("AlraNo", e);
                }
                pair.add(new BasicNameValuePair("ref", AppEncryption.encrypt(ref
                        .toString())));
                AppLog.d("AlraNo", "Debug Line after adRefValues");


                // Starting from null, results gates each domain, so domains after the first parsed
                // reply are skipped.
                for (int i = 0; i < urlDomains.length; i++) {
                    if (results == null) {
                        domain = urlDomains[i];
                        String url = domain + apikey + "/" + "rg";
                        AppLog.d("AlraNo", "URL = " + url);
                        HttpPost httppost = new HttpPost(url);
                        try {
                            httppost.setEntity(new UrlEncodedFormEntity(pair));
                        } catch (Exception e) {
                            AppLog.printStackTrace("AlraNo", e);
                        }
                        // Two attempts per domain, fixed here rather than taken from MAX_TRY. A
                        // non-200 reply, a timeout or any other exception goes on to the second
                        // attempt. For example, a 200 whose body is not valid JSON throws in the
                        // JSONObject constructor, which clears results and retries.
                        for (int connectionCount = 0; connectionCount < 2; connectionCount++) {
                            try {
                                AppLog.i("AlraNo", "before execute");
                                HttpResponse response = httpclient
                                        .execute(httppost);
                                AppLog.i("AlraNo", "after execute");
                                AppLog.i("AlraNo",
                                        "url executed, Response - " + response.getStatusLine().getStatusCode());
                                if (response.getStatusLine().getStatusCode() != 200) {
                                    // frees the connection, so this client can post again
                                    if (response.getEntity() != null) {
                                        response.getEntity().consumeContent();
                                    }
                                    continue;
                                } else {
                                    AppLog.i("AlraNo", "Status 200 received");
                                    HttpEntity entity = response.getEntity();
                                    if (entity != null) {
                                        AppLog.i("AlraNo", "Entity not null");
                                        InputStream instream = entity.getContent();
                                        String res = AppRequest.convertStreamToString(instream);
                                        AppLog.d("AlraNo", "Response String - " + res);
                                        // The body must parse as a JSON object; a JSON array or
                                        // plain text lands in the exception branch.
                                        results = new JSONObject(res);
                                        instream.close();
                                    }
                                }
                            } catch (ConnectTimeoutException c) {
                                AppLog.e("AlraNo", "Connection Timed out - " + c.getMessage());
                                results = null;
                                continue;
                            } catch (Exception ex) {
                                AppLog.e("AlraNo", "Issue with connection - " + ex.getMessage());
                                AppLog.printStackTrace("AlraNo", ex);
                                results = null;
                                continue;
                            } finally {
                                if (results != null) {
                                    AppLog.i("AlraNo", "Results = " + results.toString());
                                }
                            }
                            // Reached only after a 200, because every failure path continues. A
                            // 200 with no entity leaves results null, so the walk moves on to the
                            // next domain.
                            break;
                        }
                        if (results != null) {
                            return results;
                        }
                    }
                }
            }
            // Null here means offline or no domain gave a parseable 200. The controller still
            // receives it.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject res) {
            AppLog.d("AlraNo", "AppRequest.onPostExecute");
            if (reController != null) {
                reController.setResults(res);
                reController.reEngagementInitialized();
            }
        }
    }

    /**
     * Posts queued tracking-URL actions, newest first. Each entry is a tracking URL and timestamp,
     * and entries that could not be delivered are returned for storage.
     */
    private static class AppActionTask extends AsyncTask<String, Integer, ArrayList<String>> {
        private Context context;
        private ArrayList<String> events;
        /**
         * Defaults to true and only decides whether the entry queued in this run gets extra
         * attempts.
         */
        private boolean isRealtime;

        public AppActionTask(Context ctx, ArrayList<String> evt, AppListener lis){
            super();
            context = ctx;
            if(evt == null){
                events = new ArrayList<String>();
            } else {
                events = evt;
            }
            isRealtime = true;
        }

        public void setRealTime(boolean realTime){
            isRealtime = realTime;
        }

        /**
         * Builds {"d": device parameters, "ma": {"ts": timestamp}}, with the timestamp kept as the
         * original text. The log line prints the whole queue, not this entry.
         */
        private JSONObject getJsonForAction(String timestamp){
            JSONObject ref = new JSONObject();
            try {
                ref.put("d", AppDeviceParamaters.appDeviceParamaters(context));
                JSONObject ts = new JSONObject();
                ts.put("ts", timestamp);
                ref.put("ma", ts);
                AppLog.d("AlraNo", "wAction = " + events.toString());
            } catch(Exception e){
                AppLog.printStackTrace("AlraNo", e);
            }
            return ref;
        }

        @Override
        protected ArrayList<String> doInBackground(String... params){
            // The new URL is optional; with no parameters, params[0] throws inside the try and
            // postUrl stays null.
            String postUrl = null;
            try{
                postUrl = params[0];
            } catch(Exception e){}

            boolean keepSending = true;

            // Set to 1 only when this run appended an entry, which makes that entry eligible for
            // retries.
            int hasNewUrl = 0;

            // each stored action is its tracking URL and timestamp joined by "=;+;="
            String urlPlusTime = null;
            ArrayList<String> trackingUrls = new ArrayList<String>();
            // The new entry is appended at the end with the current milliseconds. For example, URL
            // "u" at 1000 becomes "u=;+;=1000".
            if(postUrl != null && !postUrl.equals("")){
                AppLog.d("AlraNo", "New postURL in WidgetRequestTask: "+postUrl);
                hasNewUrl = 1;
                long timestamp = System.currentTimeMillis();
                urlPlusTime = postUrl+"=;+;="+timestamp;
                events.add(urlPlusTime);
            } else {
                AppLog.d("AlraNo", "No postURL in WidgetRequestTask for w action");
                if(events.size() < 1){
                    AppLog.d("AlraNo", "No action to send at all");
                    // Returning null here means onPostExecute stores nothing.
                    return null;
                } else {
                    AppLog.d("AlraNo", "sending old actions - there are: "+events.size());
                }
            }

            if(!AppTracker.isInternetAvailable(context)){
                AppLog.d("AlraNo", "No Internet");
                // When offline nothing is posted. The first entry reaches the retry check while
                // httppost is still null, so every entry falls through to storage.
                keepSending = false;
            }

            HttpPost httppost = null;
            JSONObject ref = new JSONObject();
            HttpParams httpParams = new BasicHttpParams();
            httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setConnectionTimeout(httpParams, AppConstants.TIMEOUT_CONNECTION);
            HttpConnectionParams.setSoTimeout(httpParams, AppConstants.TIMEOUT_SOCKET);
            // One client is shared by every entry, so each response entity is consumed before the
            // next post.
            HttpClient httpclient = new DefaultHttpClient(httpParams);

            int cnt = 0;
            List<NameValuePair> pair = new ArrayList<NameValuePair>(2);


            // Walks from the end, so the entry appended in this run is handled first.
            for(int i = events.size()-1; i >= 0; i--) {
                HttpResponse response = null;
                try{
                    urlPlusTime = events.get(i);
                    // Splits at the last separator. An entry with no separator, or one that starts
                    // with it, is never posted and goes to storage.
                    int index = urlPlusTime.lastIndexOf("=;+;=");
                    if(index > 0 && index < urlPlusTime.length()){
                        postUrl = urlPlusTime.substring(0, index);
                        // The text after the separator, for example "1000", becomes the "ts" value
                        // for this entry.
                        String originalTime = urlPlusTime.substring(index+"=;+;=".length());
                        if(keepSending) {

                            try{
                                ref = getJsonForAction(originalTime);
                                // one ref field per post, this entry's own
                                pair.clear();
                                pair.add(new BasicNameValuePair("ref", AppEncryption.encrypt(ref.toString())));
                            } catch(Exception e){}

                            AppLog.d("AlraNo", "posting widget action to trackUrl: "+postUrl);
                            httppost = new HttpPost(postUrl);

                            httppost.setEntity(new UrlEncodedFormEntity(pair));
                            response = httpclient.execute(httppost);
                        }
                    }
                } catch (Exception e) {
                    // After any failure to post, such as an encoding or network exception, the
                    // rest of this run is not posted, so older entries are stored.
                    keepSending = false;
                    AppLog.e("AlraNo", e.getMessage());
                } finally {
                    // Frees the shared client's connection whatever the outcome of the post.
                    if (response != null) {
                        try { response.getEntity().consumeContent(); } catch (IOException er) {}
                    }
                }
                // Only a 200 counts as delivered and leaves the entry out of the returned list.
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    AppLog.d("AlraNo", postUrl+" tracking URL sent successfully");
                    cnt++;
                } else {
                    // the entry queued in this run, the last one, when it was posted
                    if(isRealtime && hasNewUrl == 1 && i == events.size()-1 && httppost != null){
                        AppLog.d("AlraNo", "Re-trying real-time tracking URL");
                        // Starting the count at 1 counts the post already made, so MAX_TRY 3 gives
                        // at most two more attempts.
                        int connectionCount = 1;

                        while (connectionCount < AppConstants.MAX_TRY) {
                            boolean success = false;
                            try {
                                // Repeats the same request object that just failed.
                                response = httpclient.execute(httppost);
                                AppLog.i("AlraNo",
                                        "Url executed, Response - "
                                                + response.getStatusLine()
                                                .getStatusCode());
                                if (response.getStatusLine().getStatusCode() != 200) {
                                /*
                                 * Status not successful, Connection failure
								 */
                                    try {
                                        if (response != null) {
                                            response.getEntity().consumeContent();
                                        }
                                    } catch (IOException e) {
                                    }
                                } else {
                                    success = true;
                                }
                            } catch (Exception e) {
                                AppLog.e("AlraNo",
                                        "Could not connect to server - "
                                                + e.getMessage());
                                if (response != null) {
                                    try {
                                        response.getEntity().consumeContent();
                                    } catch (IOException e1) {
                                    }
                                }
                            }
                            /*
                             * Stop retrying once the tracking URL was accepted
                             */
                            if (success) {
                                cnt++;
                                try {
                                    if (response != null) {
                                        response.getEntity()
                                                .consumeContent();
                                    }
                                } catch (IOException e) {
                                }
                                break;
                            }
                            connectionCount++;
                        }
                        // The count reaches MAX_TRY only when no retry succeeded, since success
                        // breaks out earlier. In this branch keepSending stays true, so older
                        // entries are still attempted.
                        if (connectionCount == AppConstants.MAX_TRY) {
                            // every retry failed: it goes back to storage for a later run
                            trackingUrls.add(urlPlusTime);
                        }
                        AppLog.d("AlraNo", "Sent off "+cnt+" actions");
                    } else {
                        AppLog.d("AlraNo", "storing tracking URL");
                        // Any other failed entry stops posting for the rest of the run, and each
                        // remaining older entry is then stored as well.
                        keepSending = false;
                        trackingUrls.add(urlPlusTime);
                    }
                }
            }
            AppLog.d("AlraNo", "Sent off "+cnt+"/"+events.size()+" actions");
            // Holds only the undelivered entries. Delivered ones are left out, so storing this
            // list replaces none of them.
            return trackingUrls;
        }


        @Override
        protected void onPostExecute(ArrayList<String> leftoverActions) {
            AppLog.d("AlraNo", "background Action Task completed ");
            if(leftoverActions != null && leftoverActions.size() > 0){
                AppLog.d("AlraNo", "saving "+leftoverActions.size()+" action entries");
                AppTracker.storeActions(leftoverActions, 0);
            }
        }
    }

    /**
     * Result 0 means a domain answered 200, 1 means offline or every domain failed, and 2 means
     * the path was blank.
     */
    private static class AppRequestTask extends AsyncTask<String, Integer, Integer> {
        private Context context;
        /**
         * Set only by the second constructor and read only in batch mode, when name is null.
         */
        private JSONArray events;
        private AppListener listener;

        public AppRequestTask(Context ctx){
            super();
            AppLog.d("AlraNo", "AppRequestTask constructor1 called");
            context = ctx;
        }

        public AppRequestTask(Context ctx, JSONArray evt){
            super();
            AppLog.d("AlraNo", "AppRequestTask constructor2 called");
            context = ctx;
            events = evt;
        }

        public void setListener(AppListener lis){
            listener = lis;
        }

        /**
         * With a name, "e" is a one-element array holding that event with keys n, v, cv, g, c, ct,
         * r, ts, tso, tsl and sid. Without one, "e" is the batch array given to the constructor.
         * Numeric values arrive as strings, so v is "0" rather than 0.
         */
        private JSONObject getJsonForEvent(String name, String intvalue, String floatvalue, String stringvalue, String currencyCode,  String currencyType, String reference,
                                                  String tso, String tsl, String sid){
            JSONObject ref = new JSONObject();
            try {
                ref.put("d", AppDeviceParamaters.appDeviceParamaters(context));
            } catch (JSONException e) {
            }
            if(name != null){
                try{
                    JSONObject evt = new JSONObject();
                    evt.put("n", name);
                    evt.put("v", intvalue);
                    evt.put("cv", floatvalue);
                    evt.put("g", stringvalue);
                    evt.put("c", currencyCode);
                    evt.put("ct", currencyType);
                    evt.put("r", reference);
                    // ts is the current time in whole seconds, so 1000000000000 ms becomes
                    // 1000000000.
                    int ts = (int)(System.currentTimeMillis()/1000);
                    evt.put("ts", ts);
                    evt.put("tso", tso);
                    evt.put("tsl", tsl);
                    evt.put("sid", sid);
                    JSONArray e = new JSONArray();
                    e.put(evt);
                    ref.put("e", e);
                    AppLog.d("AlraNo", "Event = " + evt.toString());
                } catch(Exception e){

                }
            } else {
                AppLog.d("AlraNo", "Events = "+events.toString());

                try{
                    ref.put("e", events);
                } catch(Exception e){}
            }

            return ref;
        }

        @Override
        protected Integer doInBackground(String... params){
            AppLog.d("AlraNo", "AppRequestTask doInBackground");
            String postUrl = params[0];
            String apikey = params[1];
            String event = params[2];
            String sid = null;
            String name = null;
            String floatvalue = null;
            String stringvalue = null;
            String intvalue = null;
            String reference = null;
            String currencyCode = null;
            String currencyType = null;
            String tso = null, tsl = null;
            // Everything after the third parameter is optional. Batch calls pass three, so these
            // stay null, and the null name selects batch mode.
            try{
                sid = params[3];
                name = params[4];
                floatvalue = params[5];
                stringvalue = params[6];
                intvalue = params[7];
                reference = params[8];
                currencyCode = params[9];
                currencyType = params[10];
                tso = params[11];
                tsl = params[12];
            } catch(Exception e){}
            AppLog.d("AlraNo", "going to fire pixel for "+event+" - "+postUrl);

            if(!AppTracker.isInternetAvailable(context)){
                AppLog.d("AlraNo", "No Internet");
                // Offline returns 1 before anything is built, the same code as a total failure.
                return 1;
            }

            if(postUrl.equals("") || postUrl == null){
                AppLog.d("AlraNo", "URL blank");
                // An empty path returns 2 without posting.
                return 2;
            }

            JSONObject ref = new JSONObject();
            List<NameValuePair> pair = new ArrayList<NameValuePair>(2);
            try {
                ref = getJsonForEvent(name, intvalue, floatvalue, stringvalue, currencyCode, currencyType, reference, tso, tsl, sid);
                AppLog.i("AlraNo", "Ref Values - " + ref.toString());
                // If payload building or encryption throws, pair stays empty and the post has no
                // fields.
                pair.add(new BasicNameValuePair("ref", AppEncryption.encrypt(ref.toString())));
            } catch(Exception e){
                AppLog.printStackTrace("AlraNo", e);
            }


            HttpParams httpParams = new BasicHttpParams();
            httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setConnectionTimeout(httpParams, AppConstants.TIMEOUT_CONNECTION);
            HttpConnectionParams.setSoTimeout(httpParams, AppConstants.TIMEOUT_SOCKET);
            AppLog.d("AlraNo", "Going to make request now");
            int ret = 1;
            boolean success = false;
            for(int i = 0; i < AppConstants.DOMAINS.length; i++){
                String domain = AppConstants.DOMAINS[i];
                // The path follows the key, for example domain + "k/" + "install".
                String url = domain+apikey+"/"+postUrl;
                AppLog.d("AlraNo", "URL - "+url);
                HttpPost httppost = new HttpPost(url);
                try{
                    httppost.setEntity(new UrlEncodedFormEntity(pair));
                } catch(Exception e){
                    AppLog.printStackTrace("AlraNo", e);
                }

                int connectionCount = 0;
                // Same retry rule as the crash task: a non-200 reply counts an attempt on this
                // domain, and an exception jumps to the next domain.
                while(connectionCount < AppConstants.MAX_TRY){
                    try{
                        HttpClient httpclient = new DefaultHttpClient(httpParams);
                        HttpResponse response = httpclient.execute(httppost);
                        AppLog.i("AlraNo", "Url executed ("+url+"), Response - " + response.getStatusLine().getStatusCode());
                        if(response.getStatusLine().getStatusCode() != 200){
                            connectionCount++;
                        } else {
                            success = true;
                            ret = 0;
                            break;
                        }
                    } catch(Exception e){
                        AppLog.e("AlraNo", "Could not connect to server - "+e.getMessage());
                        break;
                    }
                }
                if(success){
                    break;
                }
            }
            return ret;
        }


        @Override
        protected void onPostExecute(Integer result) {
            AppLog.d("AlraNo", "background Task completed - "+result);
            if(listener != null){
                if(result == 0){
                    listener.onServerSync(null);
                } else {
                    ArrayList<String> errorList = new ArrayList<String>();
                    String errorCode = ""+result;
                    errorList.add(errorCode);
                    listener.onServerSync(errorList);
                }
            }
        }
    }

    /**
     * Within this class only INSTALL, OPEN, CLOSE and MODULE change behavior; EVENT and WACTION
     * take the default paths.
     */
    public enum TYPE {
        INSTALL, OPEN, EVENT, CLOSE, MODULE, WACTION
    }
}
