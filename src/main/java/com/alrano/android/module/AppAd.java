/*
 * Holds one ad's layout, tracking and HTML data, and builds that data from a server JSON object.
 * createWithJsonData reads geometry and tracking flags from a nested "config" object and reads the
 * HTML and cache expiry from the top level. It then copies every value through the setters into a
 * new instance. A required key that is missing or of the wrong type makes it log an error and
 * return null rather than a partly filled ad. The other methods are plain accessors, and the class
 * is Serializable so an instance can be stored whole.
 */
package com.alrano.android.module;

import com.alrano.android.util.AppLog;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppAd implements Serializable {

    private static final long serialVersionUID = 6143504164927898177L;
    
    private static final String JSON_KEY_FULLSCREEN = "fullScreen";
    private static final String JSON_KEY_HTML = "html";
    private static final String JSON_KEY_CACHEEXPIRE = "cacheExpiry";
    
    private static final String JSON_KEY_MASKALPHA = "maskAlpha";
    
    private static final String JSON_KEY_SHOULDCLICKTRACK = "shouldClickTrack";
    private static final String JSON_KEY_REALTIMECLOSETRACKING = "realTimeCloseTracking";
    private static final String JSON_KEY_REALTIMECLICKTRACKING = "realTimeClickTracking";
    private static final String JSON_KEY_CLOSETRACKINGURL = "closeTrackingUrl";
    
    private static final String JSON_KEY_POSITIONX = "positionX";
    private static final String JSON_KEY_POSITIONY = "positionY";
    private static final String JSON_KEY_W = "w";
    private static final String JSON_KEY_H = "h";
    private static final String JSON_KEY_URLS = "urls";
    private static final String JSON_KEY_CLICKTRACKINGURL = "clickTrackingUrl";
    private static final String JSON_KEY_LANDINGURL = "landingUrl";
    
    /**
     * Default cache expiry of 21 days counted in seconds, 21 * 24 * 3600 = 1,814,400, used when
     * cacheExpiry is absent or unreadable.
     */
    private static final long AD_CACHE_EXPIRE_TIME = 21 * 24 * 3600L;
    
    private int width;
    private int height;
    private boolean fullScreen;
    private int positionX;
    private int positionY;
    
    private float maskAlpha;
    private boolean shouldClickTrack;
    private boolean realTimeCloseTracking;
    private boolean realTimeClickTracking;
    /**
     * Maps each landing URL to its click tracking URL; unlike the other fields it is
     * package-private.
     */
    HashMap<String, String> clickTrackUrls;
    private String closeTrackingUrl;
    
    private String html;
    private long cacheExpiry;
    /**
     * createWithJsonData always starts this at 0; only setTimeStamp changes it.
     */
    private long timeStamp;
    
    /**
     * Returns null when json is null, when "config" is missing, or when any required config key,
     * any url entry or the top-level "html" string cannot be read; only w, h, maskAlpha and
     * cacheExpiry fall back to defaults.
     */
    public static AppAd createWithJsonData(JSONObject json){
        if (json == null){
            AppLog.e("AlraNo", "createWithJsonData got null input");
            return null;
        }
        JSONObject jsonData;
        try{
            // Geometry and tracking settings live under "config", while html and cacheExpiry are
            // read from the outer object.
            jsonData = json.getJSONObject("config");
        }catch (JSONException jsone){
            AppLog.e("AlraNo", "createWithJsonData config part JSONException="+jsone);
            return null;
        }
        int width;
        int height;
        boolean fullScreen;
        int positionX;
        int positionY;
        boolean shouldClickTrack;
        boolean realTimeCloseTracking;
        boolean realTimeClickTracking;
        String closeTrackingUrl;
        float maskAlpha;
        String html;
        long cacheExpiry;
        
        HashMap<String, String> clickTrackUrls;
        try{
            // Width and height are optional and default to 0. positionX, positionY, the three
            // tracking flags, closeTrackingUrl, fullScreen and urls must all be present, or the
            // whole parse fails.
            if (jsonData.has(JSON_KEY_H))
                height = jsonData.getInt(JSON_KEY_H);
            else 
                height = 0;
            if (jsonData.has(JSON_KEY_W))
                width = jsonData.getInt(JSON_KEY_W);
            else 
                width = 0;
            positionX = jsonData.getInt(JSON_KEY_POSITIONX);
            positionY = jsonData.getInt(JSON_KEY_POSITIONY);
            // Flags arrive as integers and only the value 1 counts as true, so 0, 2 or -1 all give
            // false.
            shouldClickTrack = (jsonData.getInt(JSON_KEY_SHOULDCLICKTRACK) == 1);
            realTimeCloseTracking = (jsonData.getInt(JSON_KEY_REALTIMECLOSETRACKING) == 1);
            realTimeClickTracking = (jsonData.getInt(JSON_KEY_REALTIMECLICKTRACKING) == 1);
            
            closeTrackingUrl = jsonData.getString(JSON_KEY_CLOSETRACKINGURL);
            
            fullScreen = (jsonData.getInt(JSON_KEY_FULLSCREEN) == 1);
            // Caught on its own so that a missing or non-numeric maskAlpha yields 0.5 instead of
            // failing the parse.
            try{
                maskAlpha = (float)jsonData.getDouble(JSON_KEY_MASKALPHA);
            }catch (Exception e){
                maskAlpha = 0.5f;
            }
            clickTrackUrls = new HashMap<String,String>();
            JSONArray urlsArray = jsonData.getJSONArray(JSON_KEY_URLS);
            // Each array entry must hold both clickTrackingUrl and landingUrl; one bad entry
            // aborts the whole ad.
            for (int i=0; i<urlsArray.length(); i++){
                JSONObject tempJson = urlsArray.getJSONObject(i);
                String clickTrackingUrl = tempJson.getString(JSON_KEY_CLICKTRACKINGURL);
                String landingUrl = tempJson.getString(JSON_KEY_LANDINGURL);
                
                // Entries whose tracking URL has one character or fewer, such as "" or "x", are
                // left out. A repeated landing URL keeps the last tracking URL seen.
                if (clickTrackingUrl != null && clickTrackingUrl.length()>1)
                    clickTrackUrls.put(landingUrl, clickTrackingUrl);
            }
        }catch(JSONException jsonException){
            AppLog.e("AlraNo","createWithJsonData config part got JSONException="+jsonException);
            return null;
        }
        
        try{
            // The HTML is mandatory and is logged in full at debug level.
            html = json.getString(JSON_KEY_HTML);
            AppLog.d("AlraNo", "createWithJsonData html data="+html);
        }catch (Exception e){
            AppLog.e("AlraNo", "createWithJsonData html part Exception="+e);
            return null;
        }
        
        // A cacheExpiry that is present but unreadable, for example the string "soon", is logged
        // and replaced by the default, the same as an absent one.
        if (json.has(JSON_KEY_CACHEEXPIRE)){
            try{
                cacheExpiry = json.getLong(JSON_KEY_CACHEEXPIRE);
            }catch(JSONException jsonException){
                AppLog.e("AlraNo","createWithJsonData cacheExpire part Exception="+jsonException);
                cacheExpiry = AD_CACHE_EXPIRE_TIME;
            }
        }else 
            cacheExpiry = AD_CACHE_EXPIRE_TIME;
        
        // The instance is built only after every read has succeeded, so callers never receive one
        // with unset config values.
        AppAd ad = new AppAd();
        ad.setWidth(width);
        ad.setHeight(height);
        ad.setFullScreen(fullScreen);
        ad.setPositionX(positionX);
        ad.setPositionY(positionY);
        ad.setMaskAlpha(maskAlpha);
        ad.setShouldClickTrack(shouldClickTrack);
        ad.setClickTrackUrls(clickTrackUrls);
        ad.setCloseTrackingUrl(closeTrackingUrl);
        ad.setRealTimeCloseTracking(realTimeCloseTracking);
        ad.setRealTimeClickTracking(realTimeClickTracking);
        
        ad.setHtml(html);
        ad.setCacheExpiry(cacheExpiry);
        ad.setTimeStamp(0);
        return ad;
    }
    
    public int getWidth() {
        return width;
    }
    public void setWidth(int width) {
        this.width = width;
    }
    public int getHeight() {
        return height;
    }
    public void setHeight(int height) {
        this.height = height;
    }
    public boolean isFullScreen() {
        return fullScreen;
    }
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }
    public int getPositionX() {
        return positionX;
    }
    public void setPositionX(int positionX) {
        this.positionX = positionX;
    }
    public int getPositionY() {
        return positionY;
    }
    public void setPositionY(int positionY) {
        this.positionY = positionY;
    }
    
    public float getMaskAlpha() {
        return maskAlpha;
    }
    public void setMaskAlpha(float maskAlpha) {
        this.maskAlpha = maskAlpha;
    }
    public boolean isShouldClickTrack() {
        return shouldClickTrack;
    }
    public void setShouldClickTrack(boolean shouldClickTrack) {
        this.shouldClickTrack = shouldClickTrack;
    }
    /**
     * Returns the stored map itself, so changes a caller makes to it are seen by this ad.
     */
    public HashMap<String, String> getClickTrackUrls() {
        return clickTrackUrls;
    }
    public void setClickTrackUrls(HashMap<String, String> clickTrackUrls) {
        this.clickTrackUrls = clickTrackUrls;
    }
   
    public String getCloseTrackingUrl() {
        return closeTrackingUrl;
    }
    public void setCloseTrackingUrl(String closeTrackingUrl) {
        this.closeTrackingUrl = closeTrackingUrl;
    }
    public boolean isRealTimeCloseTracking() {
        return realTimeCloseTracking;
    }
    public void setRealTimeCloseTracking(boolean realTimeCloseTracking) {
        this.realTimeCloseTracking = realTimeCloseTracking;
    }
    public boolean isRealTimeClickTracking() {
        return realTimeClickTracking;
    }
    public void setRealTimeClickTracking(boolean realTimeClickTracking) {
        this.realTimeClickTracking = realTimeClickTracking;
    }
    public String getHtml() {
        return html;
    }
    public void setHtml(String html) {
        this.html = html;
    }
    public long getCacheExpiry() {
        return cacheExpiry;
    }
    public void setCacheExpiry(long cacheExpiry) {
        this.cacheExpiry = cacheExpiry;
    }
    public long getTimeStamp() {
        return timeStamp;
    }
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
    
    /**
     * Lists every field for logging; html goes last and is appended whole.
     */
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("width=").append(width);
        sb.append(", height=").append(height);
        sb.append(", positionX=").append(positionX);
        sb.append(", positionY=").append(positionY);
        sb.append(", fullScreen=").append(fullScreen);
        sb.append(", maskAlpha=").append(maskAlpha);
        sb.append(", shouldClickTrack=").append(shouldClickTrack);
        sb.append(", realTimeCloseTracking=").append(realTimeCloseTracking);
        sb.append(", realTimeClickTracking=").append(realTimeClickTracking);
        sb.append(", closeTrackingUrl=").append(closeTrackingUrl);
        sb.append(", clickTrackUrls=").append(clickTrackUrls);
        sb.append(", cacheExpiry=").append(cacheExpiry);
        sb.append(", timeStamp=").append(timeStamp);
        sb.append(", html=").append(html);
        return sb.toString();
    }
}
