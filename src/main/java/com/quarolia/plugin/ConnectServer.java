/*
 * Talks to a remote game-comment service over HTTP POST. Each call builds a MyConnector for its
 * endpoint and adds form fields, then picks a client by network type, unzips the reply and
 * inspects it. The base address comes from the quarolia.server system property, with a built-in
 * default. sendCommentsInfo reduces the reply to a small status code, while isLegal turns it into
 * a UserInfo.
 */
package com.quarolia.plugin;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class ConnectServer {
	/**
	 * Read once in the constructor; changing it later redirects every call that follows.
	 */
	public String URL;   
	private Context context;  
	public ConnectServer(Context cx){
		URL=System.getProperty("quarolia.server", "http://api.example/weibo-api");
		context=cx;
	}
	
	
	
	
	/**
	 * Returns 0 when there is no network, when the status is not 200, when the reply matches no
	 * known prefix, or when anything throws (including a body that is not gzip). Otherwise it
	 * returns 1, 2, 3 or 4 for replies whose text, from the second character on, starts with
	 * 500101, 400401, 400402 or SUCCESS.
	 */
	public  int sendCommentsInfo(String cpId,String gameId,int quality,String comments){
		int re=0;
		MyConnector httpConnect=null;
		try{
			String theURL=URL+"/app/game_comment_commit.json";
			// A fresh connector per call carries the device headers and the target URL; its
			// HttpPost is filled in and executed here.
			httpConnect=new MyConnector(context,theURL);
			HttpPost httpRequest=httpConnect.getHttpPost();
     		
     		//添加数据
			List <NameValuePair> params=new ArrayList<NameValuePair>(); 
	    	
			params.add(new BasicNameValuePair("cpId",cpId));//cpId
			params.add(new BasicNameValuePair("gameId",gameId));//gameId
			params.add(new BasicNameValuePair("quality",quality+""));
			//评论内容
			params.add(new BasicNameValuePair("comment",comments));
			System.out.println("aaaaaaaaaaaaaaaaa="+comments);
			httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			
			HttpResponse httpResponse;
			int netType=httpConnect.checkNet(context);
			// A checkNet result of 0 means there is no usable network, so nothing is sent.
			if(netType==0){
				return 0;
			}
			else if (netType==2){//cmwap
            	 // Type 2 routes through a fixed proxy host on port 80, with a 30 s connect
            	 // timeout and a 45 s read timeout. Wi-Fi (1) and other mobile networks (3) use a
            	 // default client.
            	 HttpParams httpParams = new BasicHttpParams(); 
            	 httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("10.0.0.172", 80)); 
            	 HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
            	 HttpConnectionParams.setSoTimeout(httpParams, 45000);
            	 HttpClient httpClient = new DefaultHttpClient(httpParams); 
            	 httpResponse =httpClient.execute(httpRequest); 
            }else{
            	httpResponse =new DefaultHttpClient().execute(httpRequest); 
            }
			
     		//若请求成功
     		
     		if(httpResponse.getStatusLine().getStatusCode()==200) { 
     			InputStream in = httpResponse.getEntity().getContent();
     			GZIPInputStream gzin =new GZIPInputStream(in); 
     			// The request asks for gzip, and the body is always unwrapped as gzip. Lines are
     			// joined without separators.
     			BufferedReader bin=new BufferedReader(new InputStreamReader(gzin, "UTF-8")); 
     			StringBuffer sb = new StringBuffer(); 
     			String tline;
     			while((tline = bin .readLine()) != null){
     				sb.append(tline);
     			}
     			bin.close();
     			String strResult=sb.toString();
    	    	System.out.println("asdfasdfasdfsdaf===="+strResult);
    	    	// Matching starts at index 1, skipping the first character. For example, a body of
    	    	// "SUCCESS" with its quote at index 0 yields 4.
    	    	if (strResult.startsWith("500101",1)){
    				re=1;
    			}else if (strResult.startsWith("400401",1)){
    				re=2;
    			}else if (strResult.startsWith("400402",1)){
    				re=3;
    			}else if (strResult.startsWith("SUCCESS",1)){
    				re=4;
    			}
    			
    	    	
     			
     		} 
			
		}catch(Exception e){
			e.printStackTrace();
			return re;
		}
		return re;
	}
	
	//验证是否是合法用户
	public  UserInfo isLegal(String cpId,String gameId){
		// Returns null when there is no network or when anything throws before the response
		// arrives. After that point a UserInfo is always returned.
		MyConnector httpConnect=null;
		UserInfo userInfo=null;
		
		try{
			String theURL=URL+"/app/if_download_from_yp_check.json";
			httpConnect=new MyConnector(context,theURL);
			HttpPost httpRequest=httpConnect.getHttpPost();
     		
     		//添加数据
			List <NameValuePair> params=new ArrayList<NameValuePair>(); 
	    	
			params.add(new BasicNameValuePair("cpId",cpId));//cpId
			params.add(new BasicNameValuePair("gameId",gameId));//gameId
			System.out.println("aaaaaaaaaaaaaaaaa=");
			httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			
			HttpResponse httpResponse;
			int netType=httpConnect.checkNet(context);
			if(netType==0){
				return userInfo;
			}
			else if (netType==2){//cmwap
            	 HttpParams httpParams = new BasicHttpParams(); 
            	 httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("10.0.0.172", 80)); 
            	 HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
            	 HttpConnectionParams.setSoTimeout(httpParams, 45000);
            	 HttpClient httpClient = new DefaultHttpClient(httpParams); 
            	 httpResponse =httpClient.execute(httpRequest); 
            }else{
            	 httpResponse =new DefaultHttpClient().execute(httpRequest); 
            }
			
			// Created only after execute succeeds, which is what separates a null result from a
			// filled one.
			userInfo=new UserInfo();
			System.out.println("bbbbbbbbbbbbbbbb========="+httpResponse.getStatusLine().getStatusCode());
     		//若请求成功
     		if(httpResponse.getStatusLine().getStatusCode()==200) { 
     			InputStream in = httpResponse.getEntity().getContent();
     			GZIPInputStream gzin =new GZIPInputStream(in); 
     			BufferedReader bin=new BufferedReader(new InputStreamReader(gzin, "UTF-8")); 
     			StringBuffer sb = new StringBuffer(); 
     			String tline;
     			while((tline = bin .readLine()) != null){
     				sb.append(tline);
     			}
     			bin.close();
     			String strResult=sb.toString();
    	    	System.out.println("asdfasdfasdfsdaf===="+strResult);
    	    	// A 200 reply with the 500101 prefix gives result 0. Any other 200 body is parsed
    	    	// as JSON, where result "1" maps to 1 and any other value maps to 2, and userId
    	    	// and nickName are copied.
    	    	if (strResult.startsWith("500101",1)){
    	    		userInfo.setResult(0);
    				return userInfo;
    			}else{
    				JSONObject jsonObject =new JSONObject(strResult);
    	    		if(jsonObject.getString("result").equals("1")){
    	    			userInfo.setResult(1);
    	    		}else{
    	    			userInfo.setResult(2);
    	    		}
    	    		// A missing key throws JSONException, and the catch returns this UserInfo with
    	    		// only the fields set so far.
    	    		userInfo.setUserId(jsonObject.getString("userId"));
    	    		userInfo.setNickName(jsonObject.getString("nickName"));
    	    		return userInfo;
    			}
     		} 
			// Reached only for non-200 replies.
			userInfo.setResult(0);
		}catch(Exception e){
			e.printStackTrace();
			return userInfo;
		}
		return userInfo;
	}
}
