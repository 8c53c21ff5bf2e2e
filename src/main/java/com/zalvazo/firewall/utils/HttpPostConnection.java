/*
 * Sends one form-encoded POST with a fresh Apache HttpClient per call and reads the whole response
 * body into a string. The status code and cookie store of the latest call are kept in fields for
 * the getters. Callers post first and then read getStatusCode or getCookieStore; before any post
 * these return -1 and null.
 */
package com.zalvazo.firewall.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpPostConnection {

	private DefaultHttpClient httpclient;
	private HttpPost httppost;
	private ArrayList<BasicNameValuePair> pairs;
	private CookieStore cookies;
	private InputStream postResponseContent;
	private int statusCode;
	private String httpPostResponseContentString;
	
	public CookieStore getCookieStore(){
		
		if(httpclient!=null){
		return cookies;
		}
		
		return null;
		
	}
	
	public int getStatusCode(){
		if(httpclient!=null){
		return statusCode;
		}
		
		return -1;
	}
	
	public String httpPostWithParameters(String url, Map<String, String> variables){
		// A new client on every call means cookies from an earlier post are not sent again; read
		// them afterwards through getCookieStore.
		this.httpclient = new DefaultHttpClient();

		this.httppost = new HttpPost(url);
		
		this.pairs = new ArrayList<BasicNameValuePair>();
		// A failed post leaves -1 and null, as before any post.
		this.statusCode = -1;
		this.httpPostResponseContentString = null;
		
		if(variables!=null){
		   Set<String> keys = variables.keySet();
		   Iterator<String> i = keys.iterator();
		
		   while(i.hasNext()){
			  String key = i.next();
			  pairs.add(new BasicNameValuePair(key,
					                           variables.get(key)));
		   }
		}
		try {
			  // Parameters are URL-encoded as UTF-8, and the map's iteration order sets their
			  // order in the body.
			  UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(this.pairs, "UTF-8");
		
			  this.httppost.setEntity(p_entity);
		
			  HttpResponse response = this.httpclient.execute(this.httppost);
		
			  HttpEntity entity = response.getEntity();
		
			  // An answer without a body, such as 204, has no entity, and the body stays null.
			  if (entity != null) {
				  this.postResponseContent = entity.getContent();   //content
		
				  // The body is read before the status, so the status and cookies are stored only
				  // if reading the body succeeds.
				  this.httpPostResponseContentString = convertStreamToString(this.postResponseContent);
			  }
		
			  this.statusCode = response.getStatusLine().getStatusCode(); //status
		
			  this.cookies = this.httpclient.getCookieStore();   //cookies
		
		} catch (UnsupportedEncodingException e) {
		
		} catch (IOException e) {
		
		} catch (IllegalStateException e) {
		
		}
		
		this.httpclient.getConnectionManager().shutdown();
		// After a caught exception this returns null, and getStatusCode returns -1.
		return this.httpPostResponseContentString;
	}
	
	private String convertStreamToString(InputStream is) throws IOException {
		 
	        // Decodes with the platform default charset, not the charset the response declares.
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	 
	        StringBuilder sb = new StringBuilder();
	        
	 
	        String line = null;
	 
	        try {
	           
	 
	            while ((line = reader.readLine()) != null) {
	 
	            	 // Every line, the last one included, gets a "\n", so "a\r\nb" becomes
	            	 // "a\nb\n".
	            	 sb.append(line + "\n");
	            }
	 
	        } catch (IOException e) {
	            e.printStackTrace();
	            // A body cut off while reading fails the post, so no status is stored.
	            throw e;
	        } finally {
	 
	            try {
	                // Closes the entity stream even when reading fails.
	                is.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	 
	        return sb.toString();
	
	}
	
	/**
	 * Usage sample that posts three form fields and discards the response.
	 */
	public void Example(){
		
		Map<String, String> vars = new HashMap<String,String>();
		
		vars.put("login", "login");
		vars.put("password","password");
		vars.put("action","del");
		
		httpPostWithParameters("http://www.sample-host.example",vars);
		

	}
	
}
