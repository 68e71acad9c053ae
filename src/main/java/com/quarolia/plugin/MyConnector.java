/*
 * Builds the HttpPost used for one plugin request. The constructor reads telephony identifiers,
 * the Android release, screen size and model, and attaches each one as a header passed through
 * Base64.encode, together with a gzip accept-encoding header. Callers take the request from
 * getHttpPost, set its body and execute it. checkNet classifies the active network so callers can
 * choose a proxy.
 */
package com.quarolia.plugin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import org.apache.http.client.methods.HttpPost;

public class MyConnector {
	private String imei = "" ;
	private String imsi = "" ;
	private String telNum = "" ;
	private String version = "" ;
	private String screen_Pix="";
	private String version_Project="";
	private String telType="";
	public static int COMMENTS_MAX_NUM=3;
	HttpPost httpRequest;
	public String comments=null;
	
	/**
	 * A null device ID or line number becomes an empty string. A null subscriber ID instead
	 * becomes the text "null" through string concatenation.
	 */
	public MyConnector(Context cx,String url){
		
		TelephonyManager tm = (TelephonyManager)cx.getSystemService(Context.TELEPHONY_SERVICE);
        imei = tm.getDeviceId() ;
        if(imei==null){
        	imei="";
        }
        imsi =tm.getSubscriberId() +"";
        telNum = tm.getLine1Number();
        if(telNum==null){
        	telNum="";
        }
        version = getSDKVersion();
        screen_Pix=getDisplayMetrics(cx);
        version_Project="1.0.0";
        telType=android.os.Build.MODEL;
		
        httpRequest=new HttpPost(url);
        //添加Header数据
        httpRequest.addHeader("YP-IMEI",Base64.encode(imei.getBytes()));
        httpRequest.addHeader("YP-IMSI",Base64.encode(imsi.getBytes()));
        httpRequest.addHeader("YP-PN",Base64.encode(telNum.getBytes()));
        httpRequest.addHeader("YP-PF-VER",Base64.encode(version.getBytes()));
        httpRequest.addHeader("YP-PF",Base64.encode("ANDROID".getBytes()));
        httpRequest.addHeader("YP-FR",Base64.encode("".getBytes()));
        httpRequest.addHeader("YP-PIX",Base64.encode(screen_Pix.getBytes()));
        httpRequest.addHeader("YP-VER",Base64.encode(version_Project.getBytes()));
        httpRequest.addHeader("YP-MODEL",Base64.encode(telType.getBytes()));
        // ConnectServer unwraps every 200 reply as gzip, matching this header.
        httpRequest.addHeader("accept-encoding","gzip");
	}
	/**
	 * Formats the application's display metrics as width, "x", height; for example, 480 by 800
	 * pixels gives "480x800".
	 */
	public String getDisplayMetrics(Context cx) {
    	String str = "";
        DisplayMetrics dm = new DisplayMetrics();
        dm = cx.getApplicationContext().getResources().getDisplayMetrics();			
        int screenWidth = dm.widthPixels;		// 屏幕宽（像素，如：480px）
        int screenHeight = dm.heightPixels;		// 屏幕高（像素，如：800px）
        str+=String.valueOf(screenWidth);
        str+="x";
        str+=String.valueOf(screenHeight);
        return str;
    }
	
	/**
	 * Maps the Build.VERSION.SDK string for API levels 1 to 11 to a release name; for example, "8"
	 * gives "ANDROID2.2". Any later level returns an empty string, so the YP-PF-VER header then
	 * carries the encoding of an empty value.
	 */
	private String getSDKVersion(){
    	String version="";
    	if(android.os.Build.VERSION.SDK.equals("1")){
    		version="ANDROID1.0";
    	}else if(android.os.Build.VERSION.SDK.equals("2")){
    		version="ANDROID1.1";
    	}else if(android.os.Build.VERSION.SDK.equals("3")){
    		version="ANDROID1.5";
    	}else if(android.os.Build.VERSION.SDK.equals("4")){
    		version="ANDROID1.6";
    	}else if(android.os.Build.VERSION.SDK.equals("5")){
    		version="ANDROID2.0";
    	}else if(android.os.Build.VERSION.SDK.equals("6")){
    		version="ANDROID2.0.1";
    	}else if(android.os.Build.VERSION.SDK.equals("7")){
    		version="ANDROID2.1";
    	}else if(android.os.Build.VERSION.SDK.equals("8")){
    		version="ANDROID2.2";
    	}else if(android.os.Build.VERSION.SDK.equals("9")){
    		version="ANDROID2.3.1";
    	}else if(android.os.Build.VERSION.SDK.equals("10")){
    		version="ANDROID2.3.3";
    	}else if(android.os.Build.VERSION.SDK.equals("11")){
    		version="ANDROID3.0";
    	}
    	return version;
    }
	
	public HttpPost getHttpPost(){
		return httpRequest;
	}
	/**
	 * Returns 0 when there is no active or available network, 1 when the type name is WIFI, and 2
	 * when the extra info lowercases to cmwap. Any other network gives 3.
	 */
	public int checkNet(Context context){
	    int re=0;
	    //1为WIFI，2为cmwap，3为cmnet
		ConnectivityManager conManager =  
			(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo netWrokInfo =  conManager.getActiveNetworkInfo();  
		if (netWrokInfo != null && netWrokInfo.isAvailable()) {  
	          //判断WIFI网络  
	       if(netWrokInfo.getTypeName().equals("WIFI")){  
	    	   re= 1;  
	       }else{ 
	    	   if (netWrokInfo.getExtraInfo().toLowerCase().equals("cmwap")){
	    		   re=2;
	    	   }else{
	    		   re=3;
	    	   }
	       } 
	    }    
		return re;
	}
	
	
}
