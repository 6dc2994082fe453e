package id.jalsato.seeapp;

import android.app.Application;

public class GlobalVal extends Application {
    private String ipserver ;
    private String huruf_defaul;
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
}
