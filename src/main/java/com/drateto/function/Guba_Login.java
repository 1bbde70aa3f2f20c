/*
 * Shows a login screen with a custom action bar, account and password fields, a login button and a
 * quick-register row. A tap on login copies the two fields into mtk_n and mtk_p and starts a
 * worker thread that runs sendTel. sendTel posts a JSON login request whose response arrives in
 * callback. If the body and the token header are both non-empty and the body carries no "message",
 * callback joins account, password and token and saves them in shared preferences. A non-empty
 * message goes to exception(), which posts a failure toast onto the view's thread.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.HttpData;
import com.drateto.network.IHttpCallback;
import com.drateto.network.DratetoHttpParams;
import com.drateto.network.DratetoHttpPost;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

import org.json.JSONException;
import org.json.JSONObject;

public class Guba_Login extends BaseFragment {
	
	private final String TAG = "Guba_Login";
	private View layout_2;
	private EditText edit_name;
	private EditText edit_pw;
	/**
	 * Preference key for the saved "account\npassword\ntoken" string; Guba_Register writes the
	 * same key after a successful registration.
	 */
	private final String SHAREPERFERENCES_NPT = "GUBA_id_pw_token"; //偏好設定
	private final String TITLE_BAR = "登入"; //TitleBar
	private final String FORGET_PW = "忘記密碼"; //忘記密碼
	private final String CHOOSE_REG = "——————    選擇註冊方式    ——————"; //選擇註冊方式
	private final String SOON_REG = "快速註冊"; //快速註冊
	private String user_name_hint = "請輸入帳號"; //請輸入帳號
	private String user_pw_hint = "請輸入密碼"; //請輸入密碼
	
	private final int EDIT_TEXTSIZE = 16; //EDIT輸入字型大小
	private final int FORGET_PW_SIZE = 12; //忘記密碼字型大小
	private final int BTN_TEXTSIZE = 18; //BTN 字型
	
	private final int IMAGE_WIDTH = 30;
	
	/**
	 * mtk_n and mtk_p are set on the UI thread when login is tapped. They are read later by
	 * sendTel on the worker thread and again by callback to build the saved string.
	 */
	private String mtk_n = ""; //帳號
	private String mtk_p = ""; //密碼
	
	//登入動作
	final Runnable sendTelTask = new Runnable() {  
        public void run() {  
              
            // 在這使用send方法  
            sendTel();  
        }  
    };
	
	/**
	 * Builds the request: two header pairs, then a JSON body of the form
	 * {"action":"login","param":{"ma":account,"mp":password,"code":fixed string}}. It hands the
	 * body bytes and callback to DratetoHttpPost and runs it.
	 */
	private void sendTel(){
		final DratetoHttpParams params = new DratetoHttpParams();  
		params.url = "http://127.0.0.1:18080/action/user";  
		params.header = new String[2][2];  
		params.header[0][0] = "platform"; //header內容
		params.header[0][1] = "android";  
		params.header[1][0] = "device";  
		params.header[1][1] = "phone";
		try {  
			JSONObject obj = new JSONObject();  
			obj.put("action", "login");
			JSONObject browseObj = new JSONObject();  
			  
			browseObj.put("ma", mtk_n);  
			browseObj.put("mp", mtk_p);  
			browseObj.put("code", "VERIFICATION_CODE");  //驗證碼
			  
			obj.put("param", browseObj);  
			  
			// String.getBytes() with no argument uses the platform default charset, which is UTF-8
			// on Android.
			params.b = obj.toString().getBytes(); //body內容
			  
			params.callback = callback;  
			params.C2SDataType = 1;
			params.S2CDataType = 2;
			  
			final DratetoHttpPost post = new DratetoHttpPost(params);  
			  
			// run() is called directly rather than through a new thread, so the post executes on
			// the thread that called sendTel, here the worker started by the login button.
			post.run();  
			  
			}  
			catch(final JSONException e) {  
				e.printStackTrace();  
			}      
	}
	
	/**
	 * Fragment lifecycle calls onCreate before onCreateView, so messageProperties is loaded by the
	 * time onCreateView reads the "BACK" label from it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
	}	

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		/******************************************************************
		 * Custom ActionBar 客製化標題
		 *****************************************************************/
		final View v = inflater.inflate(R.layout.actionbar_normal, container, false);
		
		/******************************************************************
		 * Include ActionBar Layout v3.0
		 *****************************************************************/	
		View m_actionBar_v3 = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
		
		//LeftBtn
		Button btnLeft = (Button) m_actionBar_v3.findViewWithTag("BtnLeft");
        // If the properties have no "BACK" entry, the back button gets an empty label.
        btnLeft.setText(messageProperties.getProperty("BACK", ""));
        
        //RightBtn Hide
        m_actionBar_v3.findViewWithTag("BtnRight").setVisibility(View.GONE);
		//Text        
        TextView m_actionBar_title = (TextView) m_actionBar_v3.findViewWithTag("Text");
        //Button
        btnLeft.setOnClickListener(new View.OnClickListener() {
            
            // Removes only the top back-stack entry, returning to whatever screen opened this one.
            public void onClick(View v){
            	getFragmentManager().popBackStack();
            }
    	});
        m_actionBar_title.setTextColor(Color.WHITE);
        m_actionBar_title.setText(TITLE_BAR);
        
        // Replaces the standard action bar content with the inflated custom view: the home icon
        // and background are cleared and the custom view is shown.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(m_actionBar_v3);
		/******************************************************************
		 * 需要連動的UI
		 *****************************************************************/
        layout_2 = inflater.inflate(R.layout.guba_login, null);
		ImageView for_v ;
		TextView text_v ;
		
		/******************************************************************
		 * UI 設定 
		 *****************************************************************/
		for_v = (ImageView)layout_2.findViewById(R.id.image_name);
		for_v.setImageDrawable(activity.getResources().getDrawable(R.drawable.guba_login_name));
		for_v = (ImageView)layout_2.findViewById(R.id.image_pw);
		for_v.setImageDrawable(activity.getResources().getDrawable(R.drawable.guba_login_pw));
		
		// At this point for_v is image_pw, so it is sized first, then image_name is fetched again
		// and given the same size. The (int) cast drops any fraction, so a scaled value of 30.7
		// becomes 30 pixels.
		int image_width = (int)UICalculator.getRatioWidth(activity, IMAGE_WIDTH);
		for_v.getLayoutParams().width          = image_width;
		for_v.getLayoutParams().height          = image_width;
		for_v = (ImageView)layout_2.findViewById(R.id.image_name);
		for_v.getLayoutParams().height          = image_width;
		for_v.getLayoutParams().width          = image_width;
		
		edit_name = (EditText)layout_2.findViewById(R.id.edit_name);
		edit_name.setHint(user_name_hint);
		edit_name.setHintTextColor(Color.GRAY);
		edit_name.setTextColor(Color.GRAY);
		
		edit_pw = (EditText)layout_2.findViewById(R.id.edit_pw);
		edit_pw.setHint(user_pw_hint);
		edit_pw.setHintTextColor(Color.GRAY);
		edit_pw.setTextColor(Color.GRAY);
		
		// Masks the typed password with dots.
		edit_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
        
		int edit_textsize = (int) UICalculator.getRatioWidth(activity, EDIT_TEXTSIZE);
        // The scaled size is applied as raw pixels (COMPLEX_UNIT_PX), not as sp, so the system
        // font-size setting does not enlarge it further.
        edit_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, edit_textsize);
        edit_name.setSingleLine();
        
        edit_pw.setSingleLine();
        edit_pw.setTextSize(TypedValue.COMPLEX_UNIT_PX, edit_textsize);
        
        //按鈕
        Button btn_v = (Button)layout_2.findViewById(R.id.btn_login);
        btn_v.setText("登入");
        
        int btn_textsize = (int) UICalculator.getRatioWidth(activity, BTN_TEXTSIZE);
        btn_v.setTextSize(TypedValue.COMPLEX_UNIT_PX, btn_textsize);

        btn_v.setOnClickListener(new View.OnClickListener() {
            
            // The fields are read here on the UI thread, before the worker starts, so the request
            // uses the text as it was at tap time. Each tap starts a separate thread and request,
            // even while an earlier one is still pending.
            public void onClick(View v){
            	mtk_n = edit_name.getText().toString();
            	mtk_p = edit_pw.getText().toString();
            	
            	Thread thread =  new Thread(sendTelTask);
                thread.start();
            }
    	});
        
        //忘記密碼
        text_v = (TextView)layout_2.findViewById(R.id.text_forget_pw);
        text_v.setText(FORGET_PW);
        
      	int forget_pw_size = (int) UICalculator.getRatioWidth(activity, FORGET_PW_SIZE);
        text_v.setTextSize(TypedValue.COMPLEX_UNIT_PX, forget_pw_size);
        
        text_v = (TextView)layout_2.findViewById(R.id.choose_item);
        text_v.setText(CHOOSE_REG);
        
        // The registration heading reuses the forget-password size rather than computing its own.
        text_v.setTextSize(TypedValue.COMPLEX_UNIT_PX, forget_pw_size);
        
        //item1
        RelativeLayout rela_v = (RelativeLayout) layout_2.findViewById(R.id.layout_item1);
        rela_v.setOnClickListener(new View.OnClickListener() {
				
			// Opening registration is delegated to the host through functionCallback: the bundle
			// names an "EventManager" function, the "Gubaregister" event and an empty Config
			// bundle.
			public void onClick(View v) {
				Bundle b = new Bundle();  
				b.putString("FunctionType", "EventManager");  
				b.putString("FunctionEvent", "Gubaregister");  
				b.putBundle("Config", new Bundle());  
				functionCallback.doFunctionEvent(b); 
			}
		});
		
		for_v = (ImageView)layout_2.findViewById(R.id.image_reg_icon1);
		for_v.setImageDrawable(activity.getResources().getDrawable(R.drawable.guba_reg_icon1));
		// Computes the same value as image_width above, because the input is the same IMAGE_WIDTH.
		image_width = (int)UICalculator.getRatioWidth(activity, IMAGE_WIDTH);
		for_v.getLayoutParams().height          = image_width;
		for_v.getLayoutParams().width          = image_width;
		
		text_v = (TextView)layout_2.findViewById(R.id.text_reg_dec1);
		text_v.setText(SOON_REG);
		// The quick-register caption uses the edit-field text size.
		text_v.setTextSize(TypedValue.COMPLEX_UNIT_PX, edit_textsize);
		
		return layout_2;
	}
	
	private IHttpCallback callback = new IHttpCallback() {  
        // The token is read as the value of the first response header pair, httpData.header[0][1].
        public void callback(HttpData httpData) {  
        	//token 為 httpData.header[0][1]
            
        	String content = httpData.data ;
        	
        	// A null or empty body, or an empty token, falls into this empty branch: nothing is
        	// saved and no toast is shown.
        	if((content == null || "".equals(content)) || 
        			("".equals(httpData.header[0][1]))){
        		
        	}else{
        		Log.d(TAG , "XXXXXXXXXXXXXXX callback  httpData.data "+httpData.data);
        		// For example, account "abc", password "pw12" and token "t9" give "abc\npw12\nt9".
        		String user_info_token = mtk_n + "\n"+ mtk_p + "\n"+ httpData.header[0][1];
        		
        		String message = "";
        		try {
        			// optString returns "" when the key is absent, and message also stays "" if
        			// parsing fails. Either way the response is treated as a success.
        			message = new JSONObject(content).optString("message");
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
        		//錯誤 (如帳號或密碼錯誤)
        		if(!"".equals(message)){
        			// A server error message is routed to the same exception() path as transport
        			// errors, with code 0.
        			exception(0, message);
        		}else{
        			// Stores the joined account, password and token string under
        			// SHAREPERFERENCES_NPT after loadPreference has been called on a fresh
        			// manager.
        			SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
        			sharePreferenceManager.loadPreference();
        			sharePreferenceManager.putString(SHAREPERFERENCES_NPT, user_info_token);
        		}
        	}
        }  
              
        // The code and message are only logged; the user always sees the same generic failure
        // toast. Posting to layout_2 runs the toast on that view's UI thread, whichever thread
        // calls exception().
        public void exception(int errorCode, String errorMsg) {  
            
        	Log.d("XXXXXXXXx"," exception code "+errorCode + " message "+errorMsg);
        	layout_2.post(new Runnable() {
        		public void run() {
        			Toast.makeText(layout_2.getContext(), "登入失敗", Toast.LENGTH_SHORT).show();
        		}
        	});
        }  
          
};
}
