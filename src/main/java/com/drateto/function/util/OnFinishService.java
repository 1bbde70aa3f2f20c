/*
 * IntentService that uploads two sets of stored user-behaviour data and then deletes them. Each
 * request runs the worker Runnable. It first posts the MDS events and metrics to the stored MDS
 * address, then posts the BU last and end records to the stored BU address. The two blocks have
 * separate try blocks, so a failure in the first still lets the second run. Stored data is deleted
 * only after its post call returns without throwing.
 */
package com.drateto.function.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drateto.function.ads.AdsBehaviorUtility;
import com.drateto.variable.utility.DBUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnFinishService extends IntentService {
	
	private final String  TAG = "OnFinishService";
	
	private boolean DEBUG = false;
	
	/**
	 * Set in onCreate, which runs before any onHandleIntent, so the worker sees the application
	 * context.
	 */
	private Context mContext = null;
	
	Thread worker = new Thread(new Runnable(){

		@Override
		public void run() {
			
			/*---------------------------------
			 * MDS 客戶行為監控 service
			 *---------------------------------*/
			
			try {
				
				String mdsBehaviorList = DBUtility.loadData(mContext, "MdsBehaviorList");
				String mdsBehaviorMetrics = DBUtility.loadData(mContext, "MdsBehaviorMetrics");
				String mdsIp = DBUtility.loadData(mContext, "MdsBehaviorIP");
				
				if (mdsBehaviorList != null && mdsBehaviorList.length() > 0 && 
						mdsBehaviorMetrics != null && mdsBehaviorMetrics.length() > 0 &&
								mdsIp != null && mdsIp.length() > 0) {
					
					// The events array is inserted into the metrics object under "events", and the
					// whole object is posted as one JSON string.
					JSONArray jArray = new JSONArray(mdsBehaviorList);
					JSONObject jObject = new JSONObject(mdsBehaviorMetrics);
					jObject.put("events", jArray);
					
					AdsBehaviorUtility.excutePost(mdsIp, jObject.toString());
					
                    DBUtility.deleteData(mContext, "MdsBehaviorList");
                    DBUtility.deleteData(mContext, "MdsBehaviorMetrics");
                    DBUtility.deleteData(mContext, "MdsBehaviorIP");
				}
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
			/*---------------------------------
			 * BU 客戶行為監控 service
			 *---------------------------------*/
			
			try {
				
				if(DEBUG) { Log.d(TAG, "BU start:"); }
				
				String bihavoiourListAndIp = DBUtility.loadData(mContext, "BehaviorIP");
				String bihavoiurLastList = DBUtility.loadData(mContext, "BehaviorLastData");
				String bihavoiurEndList = DBUtility.loadData(mContext, "BehaviorEnd");
				
				// Needs an address and an end record. The last record is optional and is posted
				// first when present.
				if (bihavoiourListAndIp != null && bihavoiourListAndIp.length() > 0 && 
					bihavoiurEndList != null && bihavoiurEndList.length() > 0 ) {
					if (bihavoiurLastList != null && bihavoiurLastList.length() > 0) {
						if(DEBUG) { Log.d(TAG, "last : "+bihavoiurLastList); }
						String lastReturn = BehaviorUtility.excutePost(bihavoiourListAndIp, bihavoiurLastList);
						if(DEBUG) { Log.d(TAG, "last return: " + lastReturn); }
					}
					if(DEBUG) { Log.d(TAG, "end : "+bihavoiurEndList); }
					String endReturn = BehaviorUtility.excutePost(bihavoiourListAndIp, bihavoiurEndList);
					if(DEBUG) { Log.d(TAG, "end return: " + endReturn); }
					
                    // BehaviorList is deleted along with the three keys read above.
                    DBUtility.deleteData(mContext, "BehaviorList");
                    DBUtility.deleteData(mContext, "BehaviorIP");
                    DBUtility.deleteData(mContext, "BehaviorLastData");
                    DBUtility.deleteData(mContext, "BehaviorEnd");
				} else {
					if(DEBUG) { Log.d(TAG, "BU no data."); }
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
	});
	
	public OnFinishService() {
		super("OnFinishService");
	}

	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		
	}
	
	public void onDestroy() {
		super.onDestroy();
		
		
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
	}

	@Override
	public void onHandleIntent(Intent intent) {

		Log.d(TAG, "onHandleIntent");
		// run(), not start(), so the Runnable executes directly on the IntentService's worker
		// thread and the request finishes only after both uploads.
		worker.run();
		
	}

}
