/*
 * Builds a reply form from a layout, sizes its areas from the screen, and on send posts the typed
 * text as a JSON "add" action tied to the theme and parent codes read from the config Bundle. The
 * post runs on a new thread and its answer arrives in callback_post, which shows a toast, shows an
 * error dialog, or starts a login request when the message mentions a token. login_callback stores
 * the token from the response header and retries the post, or else asks the IFunction to fire a
 * login event. The Handler moves UI work back to the thread that built the view.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.network.HttpData;
import com.drateto.network.IHttpCallback;
import com.drateto.network.DratetoHttpParams;
import com.drateto.network.DratetoHttpPost;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.UICalculator;

import org.json.JSONException;
import org.json.JSONObject;

public class GubaRePostView extends View {
	/** log tag */
	private final String TAG = "GubaRePostView";
	/**
	 * Preference key of one string holding three newline-separated values: the first two are sent
	 * as "ma" and "mp" at login, the third as the drateto-token header.
	 */
	private final String SHAREPERFERENCES_NPT = "GUBA_id_pw_token";

	private final String TITLE_BAR = "發表文章";

	private final String BTN_SEND = "發表";
	/** 標題 */
	private final String TITLE_TEXT = "同事轉發到我的首頁";
	/** 內容 輸入評論 */
	private final String CONTENT_TEXT = "輸入評論";

	private final int EDIT_SIZE = 14;
	private final int BUTTOM_SIZE = 14;
	/** 發表 字體 大小 */
	private final int BTN_TEXTSIZE = 18;

	/** 功能圖片 寬度 */
	private final int IMAGE_WIDTH = 30;
	/** 功能圖片高度 */
	private final int FUNCTION_IMG_HEIGHT = 20;

	/** 發表 內容 */
	private String post_content = "";

	/**
	 * Set by background paths just before showDialog is posted, so the dialog shows whichever
	 * message was written last.
	 */
	private String err_msg = "";

	private String id_2 = "stock_2330";

	/** 表單編輯區 */
	private EditText edit_post;

	private CommonSearchInterface listener;
	private IFunction function;
	private Bundle config = null;

	private Activity activity;

	/** 文章展開view */
	private View layout_2;

	/** 文章 主題 代碼 */
	 private String Content_id;
	/** 回覆 上層 代碼 */
	 private String Report_id;

	 /**
	  * A Handler made with no Looper argument binds to the thread that constructs this view, so
	  * posted runnables run there.
	  */
	 private Handler handler = new Handler();

	public GubaRePostView(Context context) {
		super(context);
	}

	/**
	 * Run on a new Thread, both from the send button and from login_callback after a token
	 * refresh.
	 */
	final Runnable sendPostTask = new Runnable() {
		public void run() {
			sendTelPost();
		}
	};
	
	/**
	 * Started only by callback_post when the server message contains "token".
	 */
	final Runnable sendLoginTask = new Runnable() {
		public void run() {
			sendTellogin();
		}
	};
	
	/*************** 發文 成功 *****************/
	private Runnable showToast = new Runnable() {
		public void run() {
			// dismissPopup closes the popup that hosts this form once the post succeeds.
			Toast.makeText(activity, "發文完成！", Toast.LENGTH_SHORT).show();
			DratetoPopwindow.dismissPopup();
		}
	};

	/*************** 發生錯誤 ****************/
	private Runnable showDialog = new Runnable() {
		public void run() {
			// err_msg is read when this runs, not when it was posted.
			getAlertDialog("送出錯誤", "錯誤原因：" + err_msg).show();

		}
	};

	
	/**
	 * Reads both codes from the Bundle, then builds the layout. The Context-only constructor skips
	 * this, so getView returns null for such an instance.
	 */
	public GubaRePostView(Activity activity2, IFunction iFunction, Bundle config2) {
		super(activity2);
		this.activity = activity2;
		this.function = iFunction;
		this.config = config2;

		Content_id = config.getString("content_code");
		Report_id = config.getString("report_code");

		onCreate();
		onCreateView();
	}

	public void onCreate() {
	}

	/**
	 * Returns the inflated layout, not this View, so callers should place this result on screen.
	 */
	public View getView() {
		return layout_2;
	}

	public View onCreateView() {

		layout_2 = activity.getLayoutInflater().inflate(R.layout.guba_repost_view, null);

		View trans_view = layout_2.findViewById(R.id.transparent_view);
		/** 透明區 高度 */
		int real_height = (int) (2 * UICalculator.getHeight(activity) / 3.0f);
		// The transparent area takes two thirds of the screen height: for a height of 1920 it is
		// set to 1280.
		trans_view.getLayoutParams().height = real_height;

		RelativeLayout releative_post = (RelativeLayout) layout_2
				.findViewById(R.id.releative_post);

		/** 留言區 高度 */
		int post_height = (int) (UICalculator.getHeight(activity) / 3.0f);
		// The post area takes the remaining third; 1920 gives 640.
		releative_post.getLayoutParams().height = post_height;

		/** 字體大小 */
		int sp14 = (int) UICalculator.getRatioWidth(activity, BUTTOM_SIZE);

		/** 同事轉發到我的首頁 核取方塊 */
		CheckBox post_cbox = (CheckBox) layout_2
				.findViewById(R.id.check_box_trans_my_page);
		// The checkbox keeps no label; only its text size is set below.
		post_cbox.setText("");

		/** 發送按鈕 */
		Button btn_send = (Button) layout_2.findViewById(R.id.btn_send);
		btn_send.setText(BTN_SEND);

		post_cbox.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp14);
		btn_send.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp14);
		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// edit_post is assigned further down in this method, but the listener reads it
				// only on click, after that assignment has run.
				post_content = edit_post.getText().toString();
				// Only the exact empty string is rejected; text of only spaces is still sent.
				if ("".equals(post_content)) {
					getAlertDialog("錯誤", "您尚未填入內容，請打入內容")
							.show();

				} else {
					
					// The network work runs off the UI thread; any UI result comes back through
					// handler.
					new Thread(sendPostTask).start();
				}
			}
		});

		edit_post = (EditText) layout_2.findViewById(R.id.edit_repost);

		/** 編輯區字體大小 */
		int eidt_17 = (int) UICalculator.getRatioWidth(activity, EDIT_SIZE);
		// Sizes are scaled to the screen width by UICalculator and applied in raw pixels, so they
		// do not scale again with the font setting.
		edit_post.setTextSize(TypedValue.COMPLEX_UNIT_PX, eidt_17);

		LinearLayout function_layout = (LinearLayout) layout_2.findViewById(R.id.function_layout);

		int ratio_20 = (int) UICalculator.getRatioWidth(activity,
				FUNCTION_IMG_HEIGHT);
		// The strip of function buttons is as tall as the scaled FUNCTION_IMG_HEIGHT.
		function_layout.getLayoutParams().height = ratio_20;
		
		ImageButton btn_img_1 = (ImageButton) layout_2.findViewById(R.id.btn_img_1);
		ImageButton btn_img_2 = (ImageButton) layout_2.findViewById(R.id.btn_img_2);
		ImageButton btn_img_3 = (ImageButton) layout_2.findViewById(R.id.btn_img_3);
		ImageButton btn_img_4 = (ImageButton) layout_2.findViewById(R.id.btn_img_4);
		ImageButton btn_img_5 = (ImageButton) layout_2.findViewById(R.id.btn_img_5);

		return layout_2;
	}

	/***
	 * alert dialog 錯誤畫面
	 * 
	 * @param title
	 * @param msg
	 * @return
	 */
	private AlertDialog getAlertDialog(String title, String msg) {

		// The single confirm button has an empty handler; pressing it just closes the dialog.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setTitle(title).setMessage(msg);
		alertDialog.setPositiveButton("確認",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		return alertDialog.create();
	}

	/**
	 * Reads the stored credential string, stops with a "not logged in" dialog if it has fewer than
	 * three parts, and otherwise posts the reply with the stored token.
	 */
	private void sendTelPost() {
		/** 取回TOKEN */
		SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
		sharePreferenceManager.loadPreference();
		String id_pw_token_store = "";
		id_pw_token_store = sharePreferenceManager.getString(SHAREPERFERENCES_NPT,
				id_pw_token_store);

		// With no stored value the default "" splits into one element, which fails the length
		// check below.
		String[] id_pw_token_store_array = id_pw_token_store.split("\n");
		if (id_pw_token_store_array.length < 3) {
			err_msg = "尚未登入，請先登入";
			handler.post(showDialog);
			return;
		}
        DratetoHttpParams params = new DratetoHttpParams();
        params.url = "http://127.0.0.1:18080/action/reply";

        params.header = new String[2][2]; 
        params.header[0][0] = "platform";
        params.header[0][1] = "android";
        
        params.header[1][0] = "drateto-token";
        // The third stored part is the token that login_callback replaces after a fresh login.
        params.header[1][1] = id_pw_token_store_array[2];
        JSONObject json;
		try {
			json = new JSONObject();
		     json.put("action", "add");

		        JSONObject param2 = new JSONObject();
		        param2.put("theme_id", Content_id);
		        param2.put("parent_id", Report_id);
		        param2.put("content", post_content);
		        json.put("param",param2);  
		        
		        // The body is the JSON text {"action":"add","param":{theme_id, parent_id,
		        // content}} as bytes in the platform's default charset.
		        params.b = String.valueOf(json).getBytes(); 
		        Log.d(TAG, "sendTelPost  json "+json.toString());
		        //設定Callback
		        params.callback =  callback_post;
		        
		        // 1 is the client-to-server type; the 2 below marks the response as JSON.
		        params.C2SDataType = 1;
		        //S2C 為JSON格式
		        params.S2CDataType = 2;
		        DratetoHttpPost httpPost =new DratetoHttpPost(params);
		        httpPost.run();
		        
		      
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
       
		      
        
	}
	
	/**
	 * Logs in again with the first two stored parts and hands the answer to login_callback, which
	 * saves the new token and retries the post.
	 */
	private void sendTellogin() {
		/** 取回帳號 密碼 */
		SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
		sharePreferenceManager.loadPreference();
		String id_pw_token_store = "";
		id_pw_token_store = sharePreferenceManager.getString(SHAREPERFERENCES_NPT,
				id_pw_token_store);

		String[] id_pw_token_store_array = id_pw_token_store.split("\n");
        DratetoHttpParams params = new DratetoHttpParams();
        params.url = "http://127.0.0.1:18080/action/user";

        params.header = new String[2][2]; 
        params.header[0][0] = "platform";
        params.header[0][1] = "android";
        
        params.header[1][0] = "device";
        params.header[1][1] = "phone";
       
        JSONObject json;
		try {
			json = new JSONObject();
		     json.put("action", "login");

		        JSONObject param2 = new JSONObject();
		        // Indexes 0 and 1 come from the same stored string that sendTelPost checked for
		        // three parts.
		        param2.put("ma", id_pw_token_store_array[0]);
		        param2.put("mp", id_pw_token_store_array[1]);
		        param2.put("code","YOUR_LOGIN_CODE");
		        json.put("param",param2);  
		        
		        params.b = String.valueOf(json).getBytes(); 
		        //設定Callback
		        params.callback =  login_callback;
		        
		        params.C2SDataType = 1;
		        //S2C 為JSON格式
		        params.S2CDataType = 2;
		        DratetoHttpPost httpPost =new DratetoHttpPost(params);
		        httpPost.run();
		        
		      
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
       
		      
        
	}

	  // http callback
    private IHttpCallback callback_post = new IHttpCallback() {

        /**
         * 透過callback得到UI需要用到的資訊
         */
        @Override
        public void callback(HttpData httpData) { 
        	 // An empty or null body, or an empty first header value, is ignored with no toast or
        	 // dialog.
        	 if (httpData.data == null || "".equals(httpData.data) ||"".equals(httpData.header[0][1])){
        	 }else
        	 {
        		 Log.d(TAG, "callback_post httpData.data  "+httpData.data);
        		 try {
    				JSONObject msg = new JSONObject(httpData.data);
    				// An empty "message" means success, one containing "token" triggers a
    				// re-login, and any other text is shown as the error. A missing "message" key
    				// throws and lands in the catch below.
    				String token_msg =   msg.getString("message");
    				//代表沒有token message
					if ("".equals(token_msg)) {
						handler.post(showToast);	
					//有token message 無法正常登入
					} else if (!"".equals(token_msg)	&& token_msg.indexOf("token") >= 0) {
						/*************** 這邊採重新login取回*******************/
							new Thread(sendLoginTask).start();
					} else {
							err_msg = token_msg;
							handler.post(showDialog);
					
					}
                	

    				
    			} catch (JSONException e) {
    				e.printStackTrace();
    				err_msg = "伺服器回應格式錯誤";
    				handler.post(showDialog);
    			}  
        	
        	 }
        }

        @Override
        public void exception(int code, String message) {
            Log.d(TAG, " exception code " + code + " message " + message);
            // The dialog then reads, for example, "500 Internal Server Error" after the error
            // prefix.
            err_msg = code + " " + message;
            handler.post(showDialog);
        }
    };

    private IHttpCallback login_callback = new IHttpCallback() {

        /**
         * 透過callback得到UI需要用到的資訊
         */
        @Override
        public void callback(HttpData httpData) { 
        	 // The first header value is the new token, so an empty one is treated as no answer.
        	 if (httpData.data == null || "".equals(httpData.data) ||"".equals(httpData.header[0][1])){
        	 }else
        	 {
        		 Log.d(TAG, "login_callback  httpData.data "+httpData.data);
        		 try {
    				JSONObject msg = new JSONObject(httpData.data);
    				String token_msg =   msg.getString("message");
    				//代表沒有token message
					if ("".equals(token_msg)) {
                    	
                    	
                    	// Rebuilds the stored string from its first two parts and the token taken
                    	// from the response header, then saves it before the retry so sendTelPost
                    	// reads the new token.
                    	SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
                		sharePreferenceManager.loadPreference();
                		String id_pw_token_store = "";
                		id_pw_token_store = sharePreferenceManager.getString(SHAREPERFERENCES_NPT,
                				id_pw_token_store);
                		
                    	/** 更換TOKEN  */
						String change_token =httpData.header[0][1];
						
                		/** 原本的ID_PW */
						String[] id_pw_string  = id_pw_token_store.split("\n");
						
						/** 重新建立新的 ID_PW_TOKEN */
						id_pw_token_store = id_pw_string[0] +"\n"
								+ id_pw_string[1] +"\n"
								+ change_token;
						/** 寫入shareanperference */
						sharePreferenceManager.putString(SHAREPERFERENCES_NPT, id_pw_token_store);
					
						// Posts again; if that also answers with a token message, another login is
						// started, with no limit on retries.
						new Thread(sendPostTask).start();
                		
                    	
                        	
					//有token message 無法正常登入
					} else if (!"".equals(token_msg)) {
							/******請您登入GUBA********/
						 Bundle bundle = new Bundle();
		                    // With any non-empty message the host is asked to open the "Gubalogin"
		                    // event through IFunction instead of retrying.
		                    bundle.putString("FunctionType", "EventManager");
		                    bundle.putString("FunctionEvent", "Gubalogin");
		                    bundle.putBundle("Config", new Bundle());
		                    function.doFunctionEvent(bundle);
		                    
		                    
					
					}
                	

    				
    			} catch (JSONException e) {
    				// A malformed login answer is only printed; no dialog is shown.
    				e.printStackTrace();
    			}  
        	
        	 }
        }

        @Override
        public void exception(int code, String message) {
            // Login failures are only logged, so the user sees no message for them.
            Log.d(TAG, " exception code " + code + " message " + message);
        }
    };
}
