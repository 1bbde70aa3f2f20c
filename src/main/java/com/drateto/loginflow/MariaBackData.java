/*
 * Parses a JSON reply, keeping the raw text, a new empty Bundle and a map of quote server
 * addresses taken from quote_server.ip. The fields are replaced only when parsing succeeds; on
 * failure or empty input the previous values stay and false is returned.
 */
package com.drateto.loginflow;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class MariaBackData {
	
	private String mBackData;
	private Hashtable<String, ArrayList<String>> mServerIP;
	private Bundle mBundle;
	
	public Bundle getBundle() {
		return mBundle;
	}
	
	public Hashtable<String, ArrayList<String>> getServerIP() {
		return mServerIP;
	}

	public String getString() {
		return mBackData;
	}

	public boolean parseData(FlowSettings settings, String backData) {
		boolean result = false;
		
		if( backData != null && backData.length() > 0 ){
			FlowAssist.Logger.debug( "MariaBackData.parseData=" + backData) ;
			try {
				JSONObject o = new JSONObject( backData );
				Hashtable<String, ArrayList<String>> serverIP = new Hashtable<String, ArrayList<String>>();
				// A missing quote_server object or ip array throws JSONException, which the catch
				// below turns into a false result. An empty array still succeeds with an empty
				// map.
				JSONArray ips = o.getJSONObject("quote_server").getJSONArray("ip");
				if( ips != null && ips.length() > 0 ){
					for( int i = 0;i < ips.length() ; i++ ){
						String rdx = "rdx"+ i;
						String ip = ips.getString( i );
						// Each index gets a distinct key, so every list holds one address:
						// ["a","b"] becomes rdx0=[a] and rdx1=[b].
						if( serverIP.containsKey( rdx ) == false ){
							serverIP.put(rdx, new ArrayList<String>());
						}
						serverIP.get( rdx ).add( ip );
					}
				}
				mBackData = backData;
				mBundle = new Bundle();
				mServerIP = serverIP;
				result = true;
			} catch (Exception e) {
				FlowAssist.Logger.debug( "MariaBackData.parseData failed: " + e );
			}
		}
		
		return result;
	}
}
