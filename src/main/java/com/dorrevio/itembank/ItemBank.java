/*
 * Application that on start publishes itself through a static field, stores the application
 * context in Constant.Global_Context and installs CrashHandler. It also owns one Volley request
 * queue, created on first use, whose HTTP stack passes every url through rewriteUrl, so all Volley
 * traffic can be pointed at another server.
 */
package com.dorrevio.itembank;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.dorrevio.itembank.constant.Constant;
import com.dorrevio.itembank.util.CrashHandler;

public class ItemBank extends Application {

    /**
     * The service host every ItemBankApi url starts with.
     */
    private static final String SERVER_PREFIX = "https://wxapi.quizapp.example/";

    private static ItemBank instance;

    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other step so getContext works; until onCreate runs, instance is null and
        // getContext throws NullPointerException.
        instance = this;
        Constant.Global_Context = getApplicationContext();
        CrashHandler.init(this);
    }

    public static ItemBank getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /**
     * With the system property itembank.server set (e.g. http://127.0.0.1:8080/), every url that
     * starts with SERVER_PREFIX is sent to that server instead. Volley's requests and Glide's
     * pictures (ServerGlideModule) both go through here.
     */
    public static String rewriteUrl(String originalUrl) {
        // The property is read on each call, so setting it later affects later requests; a null
        // url, or one without the prefix, comes back unchanged. For example, SERVER_PREFIX
        // followed by "api/list" becomes the property value followed by "api/list".
        String server = System.getProperty("itembank.server");
        if (server != null && originalUrl != null && originalUrl.startsWith(SERVER_PREFIX)) {
            return server + originalUrl.substring(SERVER_PREFIX.length());
        }
        return originalUrl;
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return ItemBank.rewriteUrl(originalUrl);
                }
            }));
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
