/*
 * Application subclass that holds values every activity reads by casting the application context.
 * These are the server base string, the default font path and one lazily built Volley queue.
 */
package id.jalsato.seeapp;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class GlobalVal extends Application {
    /**
     * Used as a raw prefix for API paths, so it must end with a separator.
     */
    private String ipserver ;
    private String huruf_defaul;
    private RequestQueue requestQueue;
    public String getIpserver(){
        return ipserver;
    }
    public void setIpserver(String servwr){
        ipserver =servwr;
    }
    public String getHuruf_defaul(){
        return huruf_defaul;
    }
    public void setHuruf_defaul(String h){
        huruf_defaul = h;
    }
    /** One request queue for the whole app, so screens don't each start dispatcher threads. */
    public RequestQueue getRequestQueue(){
        // Built on first call from the application context; every later call returns the same
        // instance.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        return requestQueue;
    }
}
