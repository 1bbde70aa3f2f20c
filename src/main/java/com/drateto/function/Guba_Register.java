/*
 * Shows a quick-registration form with account, nickname, password and repeated-password fields.
 * The register button sends a request only when both password fields match; otherwise it shows a
 * reminder dialog. A worker thread runs sendTel, which posts an "add" request combining the three
 * form values with fixed profile defaults. callback reads the response "message": a non-empty
 * message is shown in an error dialog and the fields are cleared, while an empty one saves
 * account, password and token under the same preference key Guba_Login uses. After a success, a
 * delayed toast closes two back-stack entries. UI work from the callback goes through a Handler.
 */
package com.drateto.function;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

public class Guba_Register extends BaseFragment {
	
	private final String TAG = "Guba_Register";
	private View layout_2;
	private EditText edit_name;
	private EditText edit_pw;
	private EditText edit_pw2;
	private EditText edit_id;

	/**
	 * Same key as in Guba_Login, so a successful registration stores credentials exactly as a
	 * login would.
	 */
	private final String SHAREPERFERENCES_NPT = "GUBA_id_pw_token"; //偏好設定
	private final String TITLE_BAR = "快速註冊"; //TitleBar
	private final String MTK_N = "帳號";
	private final String MTK_P = "密碼";
	private final String MTK_P2 = "密碼";
	private final String USER_NAME = "暱稱";
	/**
	 * These hints only describe the expected lengths; onClick enforces no length or character
	 * rule.
	 */
	private String user_account_hint = "請輸入英文4~8個字元"; //請輸入帳號
	private String user_pw_hint =  "請輸入英文6~10個字元"; //請輸入密碼
	private String user_pw2_hint = "請再次輸入密碼"; //請再次輸入密碼
	private String user_name_hint = "請輸入您的暱稱"; //請輸入暱稱
	private final int EDIT_TEXTSIZE = 16; //EDIT輸入字型大小
	private final int FORGET_PW_SIZE = 12; //忘記密碼字型大小
	private final int BTN_TEXTSIZE = 18; //BTN 字型
	private final int BTN_WIDTH = 200;
	/**
	 * new Handler() binds to the Looper of the thread that constructs the fragment. Callback work
	 * posted through it therefore runs on that thread rather than on the network thread.
	 */
	private Handler handler = new Handler();
//	通訊定義
	private String mtk_n  	 		= ""; //1.account 
	private String mtk_nick_n  	 	= ""; //2.nick_name
	private String mtk_p  	 		= ""; //3.password
	private String mtk_role  	 	= "user"; //4.role
	private String mtk_photo  	 	= ""; //5.photo
	private String mtk_sex  	 	= "N"; //6.sex
	private String mtk_birthday  	= "1978/03/15"; //7.birthday
	private String mtk_mobile  	 	= "1300000000"; //8.mobile
	private String mtk_email  	 	= "service@mail.example"; //9.email
	private String mtk_qq  	 		= "";
	private String mtk_weibo  	 	= "";
	private String mtk_province  	= "0";
	private String mtk_city  	 	= "01";
	private String mtk_address  	= "XXXXXX";
	private String mtk_job  	 	= "12";
	private String mtk_question  	= "XXXXXX";
	private String mtk_answer  	 	= "XXXXXX";
	private String mtk_privacy  	= "0";
	private String mtk_remind_comment  	= "0";
	private String mtk_remind_talk_me  	= "0";
	private String mtk_remind_add_fans  	= "0";
	
	/**
	 * Written by callback just before showDialog is posted; showDialog then reads it to build the
	 * dialog text.
	 */
	private String err_msg="";
	
	private AlertDialog Register_error_dialog;
	/**
	 * Builds, but does not show, a dialog with a single confirm button. Pressing it clears both
	 * password fields. It is used for the mismatch reminder and for the server-error dialog.
	 */
	private AlertDialog getAlertDialog(String tile_str , String msg_str){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);  
		builder.setTitle(tile_str);  
        builder.setMessage(msg_str);  
          
        builder.setPositiveButton("確定",new android.content.DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {  

            	  edit_pw.setText("");
            	  edit_pw2.setText("");
              }
          });
        
		return builder.create();
	}
	
	/**
	 * Runs 3000 ms after a successful registration. It pops two back-stack entries, so the screen
	 * below this one is also closed.
	 */
	private Runnable showToast = new Runnable() {  
        public void run() {
        	Toast.makeText(activity, "註冊完成！", Toast.LENGTH_SHORT).show();
    		getFragmentManager().popBackStack();
    		getFragmentManager().popBackStack();
        }  
    };
    
    /**
     * Shows the error dialog with the server message followed by a retry prompt. It then empties
     * all four fields, so the user re-enters everything and not only the passwords.
     */
    private Runnable showDialog =new Runnable() {
    	public void run() {
    		Register_error_dialog = getAlertDialog("註冊失敗",err_msg+"請重新註冊！");
    		Register_error_dialog.show();
    		//初始化註冊user
    		edit_name.setText("");
    		edit_pw.setText("");
    		edit_id.setText("");
    		edit_pw2.setText("");
    	}
    };
	
	
	//註冊動作
	final Runnable sendTelTask = new Runnable() {  
        public void run() {  
              
            // 在這使用send方法 
        	sendTel();  
        }  
    };
	
	/**
	 * Builds a body of the form {"action":"add","param":{...}} with 21 keys: account, password and
	 * nickname from the form plus the fixed defaults. It then posts the body the same way
	 * Guba_Login does, to the same endpoint and with the same headers.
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
			obj.put("action", "add");
			JSONObject browseObj = new JSONObject();  
			//1	
			  browseObj.put("ma", mtk_n);  
			//2
			  browseObj.put("mp", mtk_p);  
			//3
			  browseObj.put("nick_name", mtk_nick_n);
			//4
			  browseObj.put("role", mtk_role);
			//5
			  browseObj.put("photo", mtk_photo);
			//6
			  browseObj.put("sex", mtk_sex);
			//7
			  browseObj.put("birthday", mtk_birthday);
			  //8
			  browseObj.put("mobile", mtk_mobile);
			  //9
			  browseObj.put("email", mtk_email);
			  
			  browseObj.put("qq", mtk_qq);
			  
			  browseObj.put("weibo", mtk_weibo);
			  
			  browseObj.put("province", mtk_province);
			  
			  browseObj.put("city", mtk_city);
			  
			  browseObj.put("address", mtk_address);
			  
			  browseObj.put("job", mtk_job);
			  
			  browseObj.put("question", mtk_question);
			  
			  browseObj.put("answer", mtk_answer);
			  
			  browseObj.put("privacy", mtk_privacy);
			  
			  browseObj.put("remind_comment", mtk_remind_comment);
			  
			  browseObj.put("remind_talk_me", mtk_remind_talk_me);
			  
			  browseObj.put("remind_add_fans", mtk_remind_add_fans);
			  
			obj.put("param", browseObj);  
			  
			params.b = obj.toString().getBytes(); //body內容
			  
			params.callback = callback;  
			params.C2SDataType = 1;
			params.S2CDataType = 2;
			  
			final DratetoHttpPost post = new DratetoHttpPost(params);  
			  
			// run() is called directly, so the request executes on the worker thread started by
			// the register button.
			post.run();  
			  
			}  
			catch(final JSONException e) {  
				e.printStackTrace();  
			}      
	}
	
	/**
	 * Loads messageProperties before onCreateView reads the "BACK" label from it.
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
        // Falls back to an empty label if "BACK" is missing.
        btnLeft.setText(messageProperties.getProperty("BACK", ""));
        
        //RightBtn Hide
        m_actionBar_v3.findViewWithTag("BtnRight").setVisibility(View.GONE);
		//Text        
        TextView m_actionBar_title = (TextView) m_actionBar_v3.findViewWithTag("Text");
        //Button
        btnLeft.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v){
            	getFragmentManager().popBackStack();
            }
    	});
        m_actionBar_title.setTextColor(Color.WHITE);
        m_actionBar_title.setText(TITLE_BAR);
        
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(m_actionBar_v3);
		/******************************************************************
		 * 需要連動的UI
		 *****************************************************************/
        layout_2 = inflater.inflate(R.layout.guba_register, null);
		
		/******************************************************************
		 * UI 設定
		 *****************************************************************/
		TextView text_v= (TextView)layout_2.findViewById(R.id.text_name);
		text_v.setText(MTK_N);
		text_v.setTextColor(Color.WHITE);
		
		text_v= (TextView)layout_2.findViewById(R.id.text_pw);
		text_v.setText(MTK_P);
		text_v.setTextColor(Color.WHITE);
		
		text_v= (TextView)layout_2.findViewById(R.id.text_pw2);
		text_v.setText(MTK_P2);
		text_v.setTextColor(Color.GRAY);
		
		text_v= (TextView)layout_2.findViewById(R.id.text_id);
		text_v.setText(USER_NAME);
		text_v.setTextColor(Color.WHITE);
		
        edit_name = (EditText)layout_2.findViewById(R.id.edit_name);
        edit_name.setHint(user_account_hint);
        edit_name.setHintTextColor(Color.GRAY);
        edit_name.setTextColor(Color.GRAY);
        
        edit_id = (EditText)layout_2.findViewById(R.id.edit_id);
        edit_id.setHint(user_name_hint);
        edit_id.setHintTextColor(Color.GRAY);
        edit_id.setTextColor(Color.GRAY);
        
        edit_pw = (EditText)layout_2.findViewById(R.id.edit_pw);
        edit_pw.setHint(user_pw_hint);
        edit_pw.setHintTextColor(Color.GRAY);
        edit_pw.setTextColor(Color.GRAY);
        
        edit_pw2 = (EditText)layout_2.findViewById(R.id.edit_pw2);
        edit_pw2.setHint(user_pw2_hint);
        edit_pw2.setHintTextColor(Color.GRAY);
        edit_pw2.setTextColor(Color.GRAY);
        
        int edit_textsize = (int) UICalculator.getRatioWidth(activity, EDIT_TEXTSIZE);
        edit_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, edit_textsize);
        edit_id.setTextSize(TypedValue.COMPLEX_UNIT_PX, edit_textsize);
        edit_pw.setTextSize(TypedValue.COMPLEX_UNIT_PX, edit_textsize);
        edit_pw2.setTextSize(TypedValue.COMPLEX_UNIT_PX, edit_textsize);
        
        edit_name.setSingleLine();
        edit_id.setSingleLine();
        edit_pw.setSingleLine();
        edit_pw2.setSingleLine();
        // Both password fields are masked.
        edit_pw2.setTransformationMethod(PasswordTransformationMethod.getInstance());
        edit_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
        
        //按鈕
        Button btn_v = (Button)layout_2.findViewById(R.id.btn_reg);
        int btn_textsize = (int) UICalculator.getRatioWidth(activity, BTN_TEXTSIZE);
        btn_v.setTextSize(TypedValue.COMPLEX_UNIT_PX, btn_textsize);
        
        // The scaled width is cast to whole pixels and written into the button's existing layout
        // params.
        int btn_width = (int) UICalculator.getRatioWidth(activity, BTN_WIDTH);
        btn_v.getLayoutParams().width = btn_width;
     
        btn_v.setOnClickListener(new View.OnClickListener() {
            
            // The form values are copied into the request fields here on the UI thread, so sendTel
            // sends what was typed at tap time.
            public void onClick(View v){
            	
            	String mtk_p2_tmp = edit_pw2.getText().toString();;
            	mtk_n = edit_name.getText().toString();
            	mtk_p = edit_pw.getText().toString();
            	mtk_nick_n = edit_id.getText().toString();
            	
            	// toString() does not return null here, so the test is simply equality. "abc123"
            	// twice sends the request; "abc123" and "abc124" shows the reminder. Two empty
            	// fields also count as a match.
            	if(mtk_p2_tmp == null || mtk_p2_tmp.equals(mtk_p)){
            		Thread thread =  new Thread(sendTelTask);
            		Log.d(TAG , " btn_reg 註冊鈕 mtk_nick_n "+mtk_nick_n);
                    thread.start();
            	}else{
            		AlertDialog dialog = getAlertDialog("小提醒","您第二次密碼輸入錯誤，請再確認密碼！！");
                    dialog.show();
            	}
            }
    	});
        
		return layout_2;
	}
	
	private IHttpCallback callback = new IHttpCallback() {  
        // As in login, the token is the value of the first response header pair. A null or empty
        // body, or an empty token, leaves the empty branch and nothing happens.
        public void callback(HttpData httpData) {  
        	//token 為 httpData.header[0][1]
            
        	String content = httpData.data ;
        	
        	if((content == null || "".equals(content)) || 
        			("".equals(httpData.header[0][1]))){
        		
        	}else{
        		Log.d(TAG , " callback  httpData.data "+httpData.data);
        		// For example, account "user1", password "pass99" and token "t9" give
        		// "user1\npass99\nt9".
        		String user_info_token = mtk_n + "\n"+ mtk_p + "\n"+ httpData.header[0][1];
        		
				try {
					JSONObject jsonObject = new JSONObject(httpData.data);
					// Unlike login's optString, getString throws when "message" is missing. The
					// catch only prints the stack trace, so neither the dialog nor the save
					// happens.
					String error_msg_json = jsonObject.getString("message");
	        		//錯誤
					if(!"".equals(error_msg_json)){
						err_msg = error_msg_json;
	        			// The callback thread may not be the UI thread, so the dialog is shown
	        			// through handler.
	        			handler.post(showDialog);
	        			
					}else{
						//正確
						SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
		        		sharePreferenceManager.loadPreference();
		                sharePreferenceManager.putString(SHAREPERFERENCES_NPT, user_info_token);
		                
		                /** 3秒後顯示註冊完成並返回*/
		                handler.postDelayed(showToast, 3000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		        
        	}
        }  
              
        // Transport errors are only logged: no dialog or toast is shown, and the form stays as it
        // was.
        public void exception(int errorCode, String errorMsg) {  
        	Log.d(TAG , " exception code "+errorCode + " message "+errorMsg);
        }  
          
};
}
