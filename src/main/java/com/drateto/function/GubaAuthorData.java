/*
 * Shows a user's profile screen. onCreate loads the message and config properties and a preference
 * store that holds a newline-separated id, pw and token. onCreateView builds a custom action bar
 * and a layout of labeled fields, then starts a worker thread that sends a token-authenticated
 * request for the user's details. The details callback parses the reply into userData and signals
 * the Handler, which fills the text fields and, when there is a photo URL, first starts an
 * AsyncTask image download. A reply whose message mentions a token triggers a login request built
 * from the stored id and pw; its callback saves the new token and retries, or opens the login
 * event. A nested singleton bitmap cache sizes itself from the heap.
 */
package com.drateto.function;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.HttpData;
import com.drateto.network.IHttpCallback;
import com.drateto.network.DratetoHttpParams;
import com.drateto.network.DratetoHttpPost;
import com.drateto.telegram.parser.GubaParser;
import com.drateto.variable.object.Guba_user_data;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GubaAuthorData extends BaseFragment{
	
	private final String TAG = GubaAuthorData.class.getSimpleName();
	/**
	 * Preference key whose value is read with split("\n") as id, pw and token entries in that
	 * order.
	 */
	private final String SHAREPERFERENCES_NPT = "GUBA_id_pw_token";

	/**
	 * Unscaled size of the square profile image; it goes through UICalculator.getRatioWidth before
	 * use.
	 */
	private final int USER_PICTURE = 80; 
	private final int TITLE_NAME_TEXTSIZE = 14; 
	
	/**
	 * These message codes are the what values the Handler switches on.
	 */
	private final int DOWNLOAD_PIC = 0; 
	private final int UPDATE_UI = 1; 
	private final int UPDATE_PIC = 2;; 

	/**
	 * Controls both the edit button's visibility and the visibility of isuser_layout in
	 * onCreateView.
	 */
	private boolean isuser = true;
	
	private SharePreferenceManager sharedPreferences;
	/**
	 * Written by the details callback on a worker thread and read by the Handler when it fills the
	 * views; it stays null until a reply parses.
	 */
	Guba_user_data userData = null;
	/**
	 * Kept as a field so the Handler can find the content views after the network reply arrives.
	 */
	private View layout_2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// These must load here, before onCreateView, which reads messageProperties for the back
		// label.
		messageProperties = CommonUtility.getMessageProperties(context);
		configProperties = CommonUtility.getConfigProperties(context);
		
		sharedPreferences = new SharePreferenceManager(context);
		// The preferences are loaded before any request thread starts, because both request
		// methods read the stored id/pw/token value.
		sharedPreferences.loadPreference();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//for title bar
		View layout_1 = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
		// Views in the action bar layout are looked up by tag rather than by id.
		Button BtnLeft = (Button)layout_1.findViewWithTag("BtnLeft");
		BtnLeft.setText(messageProperties.getProperty("BACK", ""));
		
		Button BtnRight = (Button)layout_1.findViewWithTag("BtnRight");
		BtnRight.setText("編輯");
		if(isuser == false){
			BtnRight.setVisibility(View.GONE);
		}
		BtnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		
		TextView Title = (TextView)layout_1.findViewWithTag("Text");
		
		BtnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		Title.setTextColor(Color.WHITE);
		Title.setText("使用者資料");
		// Custom view on, home area off and no bar background, so the inflated layout replaces the
		// standard bar.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(layout_1);
		
		//for content
		layout_2 = inflater.inflate(R.layout.guba_author_detial_data, null);
		ImageView user_img = (ImageView)layout_2.findViewById(R.id.user_img);
		user_img.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_head_m));
		// For example, the scaled value of 80 is cast to int once and used for both sides.
		int pic_size = (int) UICalculator.getRatioWidth(context, USER_PICTURE);
		user_img.getLayoutParams().height = pic_size;//need the same size
		user_img.getLayoutParams().width = pic_size;
		
		TextView text_tab_nickname = (TextView)layout_2.findViewById(R.id.text_tab_nickname);
		text_tab_nickname.setText("暱稱");
		text_tab_nickname.setTextColor(Color.WHITE);
		// The scaled size is truncated to whole pixels and passed with COMPLEX_UNIT_PX, so it is
		// not rescaled as sp.
		int textSize = (int) UICalculator.getRatioWidth(context, TITLE_NAME_TEXTSIZE);
		text_tab_nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		

		TextView text_nickname = (TextView)layout_2.findViewById(R.id.text_nickname);
		text_nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	
		TextView text_tab_addr = (TextView)layout_2.findViewById(R.id.text_tab_addr);
		text_tab_addr.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		text_tab_addr.setText("地址");
		
		TextView text_addr  = (TextView)layout_2.findViewById(R.id.text_addr);
		text_addr.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		TextView text_tab_sex = (TextView)layout_2.findViewById(R.id.text_tab_sex);
		text_tab_sex.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		text_tab_sex.setText("性別");

		TextView text_sex = (TextView)layout_2.findViewById(R.id.text_sex);
		text_sex.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		TextView text_tab_about = (TextView)layout_2.findViewById(R.id.text_tab_about);
		text_tab_about.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		text_tab_about.setText("個人簡介");
		
		LinearLayout isuser_layout = (LinearLayout)layout_2.findViewById(R.id.isuser_layout);
		if(isuser == false){
			isuser_layout.setVisibility(View.GONE);
		}else{
			isuser_layout.setVisibility(View.VISIBLE);
		}
		
		TextView text_about = (TextView)layout_2.findViewById(R.id.text_about);
		text_about.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		TextView text_tab_mobile = (TextView)layout_2.findViewById(R.id.text_tab_mobile);
		text_tab_mobile.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		text_tab_mobile.setText("電話號碼");
		
		TextView text_mobile = (TextView)layout_2.findViewById(R.id.text_mobile);
		text_mobile.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		TextView text_tab_birthday = (TextView)layout_2.findViewById(R.id.text_tab_birthday);
		text_tab_birthday.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		text_tab_birthday.setText("生日");
		
		TextView text_birthday = (TextView)layout_2.findViewById(R.id.text_birthday);
		text_birthday.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		TextView text_tab_qq = (TextView)layout_2.findViewById(R.id.text_tab_qq);
		text_tab_qq.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		text_tab_qq.setText("QQ號");
		
		TextView text_qq = (TextView)layout_2.findViewById(R.id.text_qq);
		text_qq.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		TextView text_tab_weibo = (TextView)layout_2.findViewById(R.id.text_tab_weibo);
		text_tab_weibo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		text_tab_weibo.setText("微博");
		
		TextView text_weibo = (TextView)layout_2.findViewById(R.id.text_weibo);
		text_weibo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		TextView text_tab_creationdate = (TextView)layout_2.findViewById(R.id.text_tab_creationdate);
		text_tab_creationdate.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		text_tab_creationdate.setText("創帳日期");
		
		TextView text_creationdate = (TextView)layout_2.findViewById(R.id.text_creationdate);
		text_creationdate.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		//load user detail
		new Thread(userDetailTask).start();
		
		// The layout is returned right away; the fields stay empty until the Handler's UPDATE_UI
		// runs.
		return layout_2;
	}
	
	/**
	 * Runs the details request; it is started on a new Thread from onCreateView and again after a
	 * successful login.
	 */
	final Runnable userDetailTask = new Runnable() {
		public void run(){
			sendTeluser_detial();
		}
	};
	
	/**
	 * Runs the login request on a new Thread when the details reply mentions a token.
	 */
	final Runnable loginTask = new Runnable() {
		public void run(){
			sendTellogin();
		}
	};
	
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that creates the fragment; the network callbacks post here instead of touching views
	 * themselves.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_PIC:{
				ImageView user_img = (ImageView)layout_2.findViewById(R.id.user_img);
				
				String url = userData.photo;
				// The URL comes from userData.photo, which the details callback has already
				// checked to be non-null and non-empty before sending DOWNLOAD_PIC.
				Downloadpicture downloadpicture = new Downloadpicture(url,user_img);
				downloadpicture.execute(new URL[] {});
			
				// UPDATE_UI is queued without waiting for the image, so the text fields fill while
				// the download runs.
				handler.sendEmptyMessage(UPDATE_UI);
			}
			break;
			case UPDATE_UI:{
				
			
				TextView text_nickname = (TextView)layout_2.findViewById(R.id.text_nickname);
				text_nickname.setText(userData.nick_name);
				
				TextView text_addr = (TextView)layout_2.findViewById(R.id.text_addr);
				// An address equal to this fixed string is shown as "--" instead.
				if("XXXXXX".equals(userData.address)){
					text_addr.setText("--");
				}else{
					text_addr.setText(userData.address);
				}
				
				TextView text_sex = (TextView)layout_2.findViewById(R.id.text_sex);
				// The "N" and "F" codes each map to their own label; any other value, including
				// null, falls through to the last label.
				if("N".equals(userData.sex)){
					text_sex.setText("保密");
				}else if("F".equals(userData.sex)){
					text_sex.setText("女");
				}else{
					text_sex.setText("男");
				}

				TextView text_about = (TextView)layout_2.findViewById(R.id.text_about);
				text_about.setText(userData.description);
				
				TextView text_creationdate = (TextView)layout_2.findViewById(R.id.text_creationdate);
				text_creationdate.setText(userData.creationDate);
				
				TextView text_weibo = (TextView)layout_2.findViewById(R.id.text_weibo);
				text_weibo.setText(userData.weibo);
				
				TextView text_qq = (TextView)layout_2.findViewById(R.id.text_qq);
				text_qq.setText(userData.qq);
				
				TextView text_birthday = (TextView)layout_2.findViewById(R.id.text_birthday);
				text_birthday.setText(userData.birthday);
				
				TextView text_mobile = (TextView)layout_2.findViewById(R.id.text_mobile);
				text_mobile.setText(userData.mobile);
			}
			break;
			case UPDATE_PIC:{
				
			}
			break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Handles the login reply: transport errors are only logged.
	 */
	private IHttpCallback login_callback = new IHttpCallback() {
		
		@Override
		public void exception(int exceptionId, String message) {
			Log.d(TAG, " exception code " + exceptionId + " message " +message);
			
		}
		
		@Override
		public void callback(HttpData httpData) {
			String token = "";
			// Nothing happens unless the body is non-empty and the first response header has a
			// non-empty value, because that value is taken as the new token.
			if (httpData.data != null && !"".equals(httpData.data) && !"".equals(httpData.header[0][1])) {
				Log.d(TAG," callback  httpData.data " + httpData.data);
				try {
					JSONObject respObj = new JSONObject(httpData.data);
					// If the reply has no "message" key, getString throws, and the catch below
					// opens the login screen.
					String message = respObj.getString("message");
					if("".equals(message)){
						String token_id = sharedPreferences.getString(SHAREPERFERENCES_NPT, "");
						token = httpData.header[0][1];
						//set token to sharePers
						String[] info_token = token_id.split("\n");
						// Keeps the stored id and pw and replaces the third entry with the new
						// token; for example, "a\nb\nold" becomes "a\nb\nNEW". The stored value
						// needs at least two entries, or the index 1 lookup throws.
						String new_token = info_token[0] + "\n" +
								info_token[1] + "\n" +
								token;
						// Once the token is saved, the retried details request passes its
						// three-entry check and sends the new token.
						sharedPreferences.putString(SHAREPERFERENCES_NPT, new_token);
						//conti get user personal data
						new Thread(userDetailTask).start();
					}else{
						//go to login window
						openGubaLogin();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					//go to login window
					openGubaLogin();
				}
			}
		}
	};
	
	/**
	 * Handles the details reply: transport errors are only logged.
	 */
	private IHttpCallback user_detial_callback = new IHttpCallback() {
		
		@Override
		public void exception(int exceptionId, String message) {
			Log.d(TAG, " exception code " + exceptionId + " message " +message);
			
		}
		
		@Override
		public void callback(HttpData httpData) {
			if (httpData.data != null && !"".equals(httpData.data)) {
				Log.d(TAG,"user_detial_callback  httpData.data " + httpData.data);
				try {
					JSONObject respObj = new JSONObject(httpData.data);
					String message = respObj.getString("message");
					// The reply counts as valid when message is empty or does not contain "token";
					// a message that mentions a token starts the login flow instead.
					if("".equals(message) || message.indexOf("token")<0){
						userData = GubaParser.parserGubaUserData(httpData.data);
						// The photo case goes through DOWNLOAD_PIC, which in turn queues
						// UPDATE_UI; a null parse result sends no message at all.
						if(userData != null && userData.photo != null && !"".equals(userData.photo)){
							handler.sendEmptyMessage(DOWNLOAD_PIC);
						}else if(userData != null){
							handler.sendEmptyMessage(UPDATE_UI);
						}
					}else{
						//conti get token
						new Thread(loginTask).start();
					}
				} catch (JSONException e) {
					// A missing "message" key also ends up here, and then no UI update happens.
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Builds a two-button dialog but does not show it, so the caller must call show(); the
	 * positive button opens the login event, and the negative button only closes the dialog.
	 */
	private AlertDialog getAlertDialog(String title ,String msg){    
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);    
	    builder.setTitle(title);    
	    builder.setMessage(msg);    
	    builder.setPositiveButton("馬上登入註冊", new DialogInterface.OnClickListener() {  
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {  
				openGubaLogin();
	        }  
	    });  
	    builder.setNegativeButton("先不要好了", new DialogInterface.OnClickListener() {  
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {    	      
	        }  
	    });  
	    return builder.create();    
	}  
	
	/**
	 * Asks the host, through functionCallback, to run the login event; the Config bundle is
	 * attached empty.
	 */
	private void openGubaLogin() {
		Bundle bundle = new Bundle();
		bundle.putString("FunctionType", "EventManager");
		bundle.putString("FunctionEvent", "Gubalogin");

		Bundle config = new Bundle();
		bundle.putBundle("Config", config);

		functionCallback.doFunctionEvent(bundle);
	}

	/**
	 * Posts a login request built from the first two stored entries; it runs on whatever thread
	 * calls it, and here that is the thread started from loginTask.
	 */
	private void sendTellogin() {
		DratetoHttpParams params = new DratetoHttpParams();
        params.url = "http://127.0.0.1:18080/action/user";
        
        params.header = new String[2][2];
        params.header[0][0] = "platform";
        params.header[0][1] = "android";
        params.header[1][0] = "device";
        params.header[1][1] = "phone";
        
        // An empty stored value splits into one entry, so it needs the id and pw entries to be
        // present before index 1 is read.
        String token_id = sharedPreferences.getString(SHAREPERFERENCES_NPT, "");
        JSONObject obj = null;
        //id pw token
    	String[] info_token = token_id.split("\n");
        try {
	        obj = new JSONObject();
			obj.put("action", "login");

			JSONObject req = new JSONObject();
			req.put("ma", info_token[0]);
			req.put("mp", info_token[1]);
			req.put("code", "YOUR_LOGIN_CODE");
			obj.put("param", req);

	        // The JSON body, with action "login" and the credentials under "param", is sent as
	        // bytes, and login_callback receives the result.
	        params.b = String.valueOf(obj).getBytes();
	        params.callback = login_callback;
	        params.C2SDataType = 1;
	        params.S2CDataType = 2;
	        DratetoHttpPost httpPost = new DratetoHttpPost(params);
	        httpPost.run();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts a request for the user's details, carrying the stored token in a request header.
	 */
	private void sendTeluser_detial() {
		
		 String token_id = sharedPreferences.getString(SHAREPERFERENCES_NPT, "");
	        //id pw token
	        String[] info_token = token_id.split("\n");
	        // If fewer than three entries are stored, no token is available, so no request is sent
	        // and no callback fires.
	        if (info_token.length < 3) {
	        	return;
	        }
		
		DratetoHttpParams params = new DratetoHttpParams();
		params.url = "http://127.0.0.1:18080/action/user";
       
       params.header = new String[2][2];
       params.header[0][0] = "platform";
       params.header[0][1] = "android";
      
       // The token goes in the header, and the JSON param object is left empty.
       params.header[1][0] = "drateto-token";
       params.header[1][1] = info_token[2];
       JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("action", "getUserInfoByToken");

			JSONObject req = new JSONObject();
			obj.put("param", req);

			params.b = String.valueOf(obj).getBytes();
			params.callback = user_detial_callback;
			params.C2SDataType = 1;
			params.S2CDataType = 2;
			DratetoHttpPost httpPost = new DratetoHttpPost(params);
			httpPost.run();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Downloads one image over GET and puts it into the given ImageView on the UI thread.
	 */
	private class Downloadpicture extends AsyncTask<URL, Integer, Long> {
		private String mUrl;
		private ImageView mImageView;
		private Bitmap bitmap;
		public Downloadpicture(String surl,ImageView ImageView){
			this.mUrl = surl;
			this.mImageView = ImageView;
		}
		@Override
		protected Long doInBackground(URL... params) {
			Bitmap bitmap = null;
			HttpURLConnection connection = null;
			InputStream input = null;
			try {
            	URL url = new URL(mUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                // The stream is decoded only on HTTP 200; any other status, or an exception,
                // leaves the bitmap null.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                	input = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(input);
                }
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					// The stream and the connection are released whether or not decoding
					// succeeded.
					if (input != null) input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (connection != null) connection.disconnect();
			}
			// The local result is copied to the field that onPostExecute reads.
			this.bitmap = bitmap;
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected void onPostExecute(Long result) {
			// A null bitmap here replaces the image the view was showing with no image.
			mImageView.setImageBitmap(bitmap);
			mImageView.invalidate();
		}
	}
	
	/**
	 * Holds one shared LRU cache of bitmaps, created lazily on the first getInstance call.
	 */
	public static class GubaCacheHandler {

		private static GubaCacheHandler instance = null;
		private LruCache<String, Bitmap> cache = null;
		
		private GubaCacheHandler(){
			// Sizes are counted in KB: the cache gets a quarter of the maximum heap, capped at
			// 1024*1024 KB. For example, a 256 MB heap is 262144 KB, which gives 65536 KB.
			int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	        int cacheSize = maxMemory / 4;
	        if (cacheSize > (1024*1024)) {
	        	cacheSize = 1024*1024;
	        }
			this.cache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// Each entry's weight is its byte count in KB, the same unit as the capacity.
					return value.getByteCount() / 1024;
				}
			};
		}
		
		public static GubaCacheHandler getInstance(){
			// The instance is created on first use, with no synchronization.
			if(GubaCacheHandler.instance == null){
				GubaCacheHandler.instance = new GubaCacheHandler();
			}
			return GubaCacheHandler.instance;
		}
		
		public void addToCache(String key,Bitmap image){
			// Only the first bitmap stored under a key is kept, and later adds for that key are
			// ignored.
			if(getFromCache(key) == null){
				this.cache.put(key, image);
			}
		}
		
		/**
		 * Returns null when the key is absent or has been evicted.
		 */
		public Bitmap getFromCache(String key){
			return this.cache.get(key);
		}
	}
    
}
