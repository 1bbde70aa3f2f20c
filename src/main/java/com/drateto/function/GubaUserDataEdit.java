/*
 * Lets a signed-in user edit their profile fields and submit them as JSON to a remote user
 * endpoint. onCreateView builds the action bar and the form. The send button validates the form
 * and starts userEditTask on a new thread, which calls sendTeluser_edit. user_edit_callback either
 * parses the reply into userData or, when the reply mentions token or uid, starts loginTask;
 * login_callback then saves a fresh token and starts the edit again, or hands off to the login
 * function. All of these steps share one newline-separated preference string stored under
 * SHAREPERFERENCES_NPT, while GubaCacheHandler and Downloadpicture provide a process-wide bitmap
 * cache and a one-shot image download.
 */
package com.drateto.function;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class GubaUserDataEdit extends BaseFragment {
	private final String TAG = "GubaUserDataEdit";
	/**
	 * Preference key for one string of newline-separated parts: part 0 is sent as ma, part 1 is
	 * sent as mp and compared with the old-password box, part 2 is sent as the drateto-token
	 * header, and part 3 is sent as uid. login_callback keeps parts 0 and 1 and rewrites parts 2
	 * and 3.
	 */
	private final String SHAREPERFERENCES_NPT = "GUBA_id_pw_token";
	/**
	 * Labels for the empty-field warning, parallel to EDIT_TAB: entry i names the box EDIT_TAB[i],
	 * so both arrays must keep the same order and the same length of 21.
	 */
	private final String[] TAG_TAB = { "暱稱", "舊密碼", "新密碼", "再次輸入新密碼",
			"姓名", "姓別", "地址", "信箱", "生日", "電話號碼", "保密問題", "保密回答", "隱私設置",
			"評論提醒", "提到我提醒", "新增粉絲提醒", "個人訊息", "QQ號碼", "微博", "工作", "大頭貼" };
	/**
	 * Form box ids in a fixed order that the send button and sendTeluser_edit read by index: 1 is
	 * the old password, 2 and 3 are the new password and its repeat, and 20 is the photo URL.
	 */
	private final int[] EDIT_TAB = {R.id.edit_nickname,R.id.edit_old_password,R.id.edit_password,
			R.id.edit_password2,R.id.edit_name,R.id.edit_sex,R.id.edit_address,R.id.edit_mail,R.id.edit_birthday,
			R.id.edit_mobile,R.id.edit_question,R.id.edit_answer,R.id.edit_privacy,R.id.edit_remind_comment,
			R.id.edit_remind_talk_me,R.id.edit_remind_add_fans,R.id.edit_description,R.id.edit_qq,R.id.edit_weibo,
			R.id.edit_job,R.id.edit_photo
	};
	private final int USER_PICTURE = 80;
	/**
	 * Base text size and label width, scaled per device through UICalculator.getRatioWidth and
	 * then applied as pixel values.
	 */
	private final int TITLE_NAME_TEXTSIZE = 14;
	private final int TITLE_NAME_WIDTH = 80;
	private final int DOWNLOAD_PIC = 0;
	private final int UPDATE_UI = 1;
	private final int UPDATE_PIC = 2;
	private boolean isuser = true;
	private View layout_2;
	/**
	 * Profile parsed from the last successful edit reply; it is assigned only in
	 * user_edit_callback.
	 */
	Guba_user_data userData;

	public GubaUserDataEdit() {
		// Both callbacks are built in the constructor because they capture this fragment's fields
		// and tasks, so they exist before any request is sent.
		this.login_callback = new IHttpCallback() {

			@Override
			public void callback(HttpData httpData) {
				// Acts only when the body is non-empty and the first response header value, which
				// is saved below as the token, is also non-empty; any other reply is ignored.
				if (httpData.data != null && !"".equals(httpData.data)
						&& !"".equals(httpData.header[0][1])) {
					Log.d(TAG, "login_callback  httpData.data " + httpData.data);
					try {
						JSONObject obj = new JSONObject(httpData.data);
						// A non-empty message is treated as a failed login, so control passes to
						// the login function and nothing is saved.
						if (!"".equals(obj.getString("message"))) {
							// The event bundle names the target function and carries an empty
							// Config bundle.
							final Bundle bd = new Bundle();
							bd.putString("FunctionType", "EventManager");
							bd.putString("FunctionEvent", "Gubalogin");
							final Bundle copybd = new Bundle();
							bd.putBundle("Config", copybd);
							functionCallback.doFunctionEvent(bd);// 跳到登入功能
						} else {
							SharePreferenceManager spe = new SharePreferenceManager(
									activity);
							spe.loadPreference();
							String value = spe.getString(SHAREPERFERENCES_NPT,
									"");
							String token = httpData.header[0][1];
							// Expects the stored string to hold at least the account and password
							// parts. Only those two are carried over, and the new token and second
							// header value become parts 2 and 3. For example, stored parts a, b,
							// old, 7 with headers t1 and 9 become a, b, t1, 9.
							String[] array = value.split("\n");
							spe.putString(SHAREPERFERENCES_NPT, array[0] + "\n"
									+ array[1] + "\n" + token + "\n"
									+ httpData.header[1][1]);
							// Retries the edit with the saved token. A rejected edit starts a
							// login and a successful login starts another edit, so the two
							// requests alternate until the server stops naming token or uid.
							Thread thread2 = new Thread(userEditTask);
							thread2.start();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// The fragment may be detached by the time the reply arrives, and the
						// dialog has to be built and shown on the UI thread.
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									getAlertDialog("小提醒",
											"資料讀取失敗，請稍後再試").show();
								}
							});
						}
					}
				}
			}

			@Override
			public void exception(int arg0, String arg1) {
				Log.d(TAG, " exception code " + arg0 + " message " + arg1);
			}

		};

		this.user_edit_callback = new IHttpCallback() {

			@Override
			public void callback(HttpData httpData) {
				if (httpData.data != null && !"".equals(httpData.data)) {
					Log.d(TAG, "user_edit_callback  httpData.data "
							+ httpData.data);
					try {
						JSONObject jsonData = new JSONObject(httpData.data);
						// getString throws JSONException when the key is absent, which sends the
						// reply to the catch below.
						String message = jsonData.getString("message");
						// && binds tighter than ||, so this reads as (non-empty and contains
						// token) or contains uid. An empty message contains neither word, so any
						// message naming token or uid, such as "invalid token", starts a fresh
						// login.
						if (!"".equals(message) && message.indexOf("token") >= 0
								|| message.indexOf("uid") >= 0) {
							Thread thread = new Thread(loginTask);
							thread.start();
						} else {
							// Any other message, including an empty one, counts as success and the
							// whole body is parsed.
							userData = GubaParser
									.parserGubaUserData(httpData.data);
						}
					} catch (JSONException e) {
						// A body that is not JSON or lacks a message key is only logged; no retry
						// and no dialog follow.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void exception(int arg0, String arg1) {
				Log.d(TAG, " exception code " + arg0 + " message " + arg1);
			}

		};
	}

	/**
	 * Builds a dialog but does not show it; callers call show(). Both buttons have empty handlers,
	 * so either one simply closes the dialog.
	 */
	private AlertDialog getAlertDialog(String title, String message) {
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setTitle(title);
		ad.setMessage(message);
		ad.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		ad.setNegativeButton("先不要好了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return ad.create();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded here because onCreateView reads messageProperties for the back label, and
		// onCreate runs before onCreateView.
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
	}

	/**
	 * Process-wide store of bitmaps keyed by URL, held in a singleton that is created on first
	 * use.
	 */
	public static class GubaCacheHandler {
		private static GubaCacheHandler instance = null;
		private LruCache<String, Bitmap> cache;

		private GubaCacheHandler() {
			// LruCache counts each entry as 1 unless sizeOf is overridden, and it is not
			// overridden here, so cacheSize caps the number of bitmaps, not kilobytes. With a 256
			// MB heap: 262144 KB / 4 = 65536, which is below the floor, so the cap becomes
			// 1048576.
			final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			int cacheSize = maxMemory / 4;// 给LruCache分配1/4
			if (cacheSize < 1024 * 1024) {
				cacheSize = 1024 * 1024;
			}
			cache = new LruCache<String, Bitmap>(cacheSize);
		}

		public static GubaCacheHandler getInstance() {
			// Created on the first call and returned unchanged on later calls.
			if (instance == null)
				instance = new GubaCacheHandler();
			return instance;
		}

		/**
		 * Keeps the first bitmap stored for a URL; a later bitmap for the same URL is dropped, not
		 * swapped in.
		 */
		public void addToCache(String url, Bitmap bmp) {
			Bitmap tempbmp = getFromCache(url);
			if (tempbmp == null) {
				cache.put(url, bmp);
			}
		}

		public Bitmap getFromCache(String url) {
			return cache.get(url);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The action bar comes from its own layout, and its buttons and title are found by view
		// tag rather than by id.
		View customNav = inflater.inflate(R.layout.actionbar_normal_v3, container, false);

		Button back = (Button) customNav.findViewWithTag("BtnLeft");
		back.setText(messageProperties.getProperty("BACK", ""));
		Button send = (Button) customNav.findViewWithTag("BtnRight");
		send.setText("送出");
		send.setVisibility(View.VISIBLE);
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SharePreferenceManager spe = new SharePreferenceManager(activity);
				spe.loadPreference();
				// Checks only the first 18 boxes (21 - 3), nickname through QQ, so weibo, job and
				// photo may be left empty. For example, an empty name box at index 4 shows
				// 您姓名的欄位未填 and stops the submit.
				for (int i = 0; i < TAG_TAB.length-3; i++) {
					if ("".equals(((EditText) layout_2
							.findViewById(EDIT_TAB[i])).getText().toString())) {
						getAlertDialog("小提醒",
								"您" + TAG_TAB[i] + "的欄位未填").show();
						return;
					}
				}
				String value = spe.getString(SHAREPERFERENCES_NPT, "");
				// Part 1 of the stored string is the saved password, so at least two parts must
				// already be stored at this point.
				String[] array = value.split("\n");
				String regOldValue = ((EditText) layout_2
						.findViewById(EDIT_TAB[1])).getText().toString();
				// The checks run in order and stop at the first failure: stored password match
				// first, then new password equal to its repeat. Only after both pass does the edit
				// start, on a separate thread.
				if (!array[1].equals(regOldValue)) {
					getAlertDialog("小提醒",
							"您舊密碼輸入錯誤").show();
					return;
				} else if (!((EditText) layout_2
						.findViewById(EDIT_TAB[2])).getText().toString().equals(((EditText) layout_2
								.findViewById(EDIT_TAB[3])).getText().toString())) {
					getAlertDialog("小提醒",
							"您第二次密碼輸入錯誤，請再確認密碼！！").show();
					return;
				}else{
					Thread thread = new Thread(userEditTask);
					thread.start();
				}
			}
		});

		final TextView title = (TextView) customNav.findViewWithTag("Text");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to the previous screen without sending anything.
				getFragmentManager().popBackStack();
			}
		});
		title.setTextColor(Color.WHITE);
		title.setText("編輯資料");
		// Hides the home area and background so that only the custom view inflated above shows in
		// the action bar.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(customNav);

		// Each label below gets the same pixel text size and, for most labels, the same pixel
		// width, so the label column lines up on any screen.
		layout_2 = inflater.inflate(R.layout.guba_userdata_edit, null);

		TextView data = (TextView) layout_2.findViewById(R.id.text_nickname);
		data.setText("暱稱");
		data.setTextColor(Color.WHITE);
		// The scaled value is cast to int, so any fraction of a pixel is dropped.
		int size = (int) UICalculator
				.getRatioWidth(activity, TITLE_NAME_TEXTSIZE);
		int w = (int) UICalculator.getRatioWidth(activity, TITLE_NAME_WIDTH);
		data.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		data.getLayoutParams().width = w;
		
		TextView regDataOld = (TextView) layout_2
				.findViewById(R.id.text_old_password);
		regDataOld.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		regDataOld.setText("舊密碼");
		regDataOld.getLayoutParams().width = w;
		
		TextView regData2 = (TextView) layout_2
				.findViewById(R.id.text_password);
		regData2.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		regData2.setText("新密碼");
		regData2.getLayoutParams().width = w;
		
		TextView regData2_2 = (TextView) layout_2
				.findViewById(R.id.text_password2);
		regData2_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		regData2_2.setText("再次輸入新密碼");
		regData2_2.getLayoutParams().width = w;
		
		TextView regData3 = (TextView) layout_2.findViewById(R.id.text_name);
		regData3.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		regData3.setText("姓名");
		regData3.getLayoutParams().width = w;
		
		TextView regData7 = (TextView) layout_2
				.findViewById(R.id.text_photo);
		regData7.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		regData7.setText("個人大頭帖");
		regData7.getLayoutParams().width = w;
		
		TextView regData7_2 = (TextView) layout_2
				.findViewById(R.id.text_photo_ex);
		regData7_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		regData7_2.setText("可以輸入大頭貼的URL");
		
		TextView regData6 = (TextView) layout_2
				.findViewById(R.id.text_addr);
		regData6.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		regData6.setText("地址");
		regData6.getLayoutParams().width = w;
		
		TextView regData5 = (TextView) layout_2.findViewById(R.id.text_sex);
		regData5.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		regData5.setText("性別");
		regData5.getLayoutParams().width = w;
		
		TextView regData15 = (TextView) layout_2
				.findViewById(R.id.text_about);
		regData15.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		regData15.setText("個人簡介");
		regData15.getLayoutParams().width = w;
		
		TextView regData17 = (TextView) layout_2
				.findViewById(R.id.text_mobile);
		regData17.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		regData17.setText("電話號碼");
		regData17.getLayoutParams().width = w;
		
		TextView regData18 = (TextView) layout_2
				.findViewById(R.id.text_birthday);
		regData18.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		regData18.setText("生日");
		regData18.getLayoutParams().width = w;
		
		TextView regData18_1 = (TextView) layout_2
				.findViewById(R.id.text_birthday_ex);
		regData18_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		regData18_1.setText("例如1911/11/11");
		regData18_1.getLayoutParams().width = w;
		
		TextView regData16 = (TextView) layout_2.findViewById(R.id.text_qq);
		regData16.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		regData16.setText("QQ號");
		regData16.getLayoutParams().width = w;

		TextView regData16_2 = (TextView) layout_2
				.findViewById(R.id.text_weibo);
		regData16_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		regData16_2.setText("微博");
		regData16_2.getLayoutParams().width = w;
		
		TextView regData10 = (TextView) layout_2
				.findViewById(R.id.text_mail);
		regData10.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		regData10.setText("信箱");
		regData10.getLayoutParams().width = w;
		
		TextView regData11 = (TextView) layout_2.findViewById(R.id.text_job);
		regData11.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		regData11.setText("職業");
		regData11.getLayoutParams().width = w;
		
		TextView regData12 = (TextView) layout_2
				.findViewById(R.id.text_question);
		regData12.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		regData12.setText("保密問題");
		
		TextView regData13 = (TextView) layout_2
				.findViewById(R.id.text_answer);
		regData13.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		regData13.setText("保密答案");
		regData13.getLayoutParams().width = w;
		
		TextView regData14 = (TextView) layout_2
				.findViewById(R.id.text_privacy);
		regData14.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		regData14.setText("隱私設置");
		regData14.getLayoutParams().width = w;
		
		TextView regData14_1 = (TextView) layout_2
				.findViewById(R.id.text_privacy_ex);
		regData14_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		// The hint texts list the values the privacy and reminder boxes accept: 0, 1 or 2, and 0
		// or 1 for new followers. sendTeluser_edit sends whatever is typed, as typed.
		regData14_1.setText("隱私設置 "
				+ "0:允許所有人查看," + " 1:允許我關注的人查看,"
				+ " 2:不允許任何人查看");
		
		TextView regData19 = (TextView) layout_2
				.findViewById(R.id.text_remind_comment);
		regData19.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		regData19.setText("評論提醒");
		regData19.getLayoutParams().width = w;
		
		TextView regData19_1 = (TextView) layout_2
				.findViewById(R.id.text_remind_comment_ex);
		regData19_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		regData19_1.setText("評論提醒" + "(0:所有人," + " 1:我關注的人,"
				+ " 2:不接受)");
		
		TextView regData20 = (TextView) layout_2
				.findViewById(R.id.text_remind_talk_me);
		regData20.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		regData20.setText("提到我提醒");
		regData20.getLayoutParams().width = w;
		
		TextView regData20_1 = (TextView) layout_2
				.findViewById(R.id.text_remind_talk_me_ex);
		regData20_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		regData20_1.setText("提到我提醒" + "(0:所有人," + " 1:我關注的人,"
				+ " 2:不接受)");
		
		TextView regData21 = (TextView) layout_2
				.findViewById(R.id.text_remind_add_fans);
		regData21.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		regData21.setText("新增粉絲 提醒");
		regData21.getLayoutParams().width = w;
		
		TextView regData21_1 = (TextView) layout_2
				.findViewById(R.id.text_remind_add_fans_ex);
		regData21_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		regData21_1.setText("新增粉絲提醒" + "(0:接受," + " 1:不接受)");
		
		// Only the text size is set on the input boxes; their contents are read later through
		// EDIT_TAB.
		EditText user = (EditText) layout_2.findViewById(R.id.edit_nickname);// 暱稱
		user.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		EditText regData2_edit = (EditText) layout_2
				.findViewById(R.id.edit_old_password);// 密碼
		regData2_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		EditText regData2_edit_2 = (EditText) layout_2
				.findViewById(R.id.edit_password);// 密碼
		regData2_edit_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		EditText regData2_edit_2_2 = (EditText) layout_2
				.findViewById(R.id.edit_password2);// 密碼
		regData2_edit_2_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		EditText regData3_edit = (EditText) layout_2.findViewById(R.id.edit_name);// 姓名
		regData3_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		EditText regData18_1_edit = (EditText) layout_2
				.findViewById(R.id.edit_birthday);// 生日
		regData18_1_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		EditText regData7_edit = (EditText) layout_2
				.findViewById(R.id.edit_photo);// 大頭貼
		regData7_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		EditText regData5_edit = (EditText) layout_2.findViewById(R.id.edit_sex);// 性別
		regData5_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		EditText regData6_edit = (EditText) layout_2
				.findViewById(R.id.edit_address);// 地址
		regData6_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		EditText regData10_edit = (EditText) layout_2.findViewById(R.id.edit_mail);// 信箱
		regData10_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		EditText regData16_edit = (EditText) layout_2.findViewById(R.id.edit_qq);// QQ
		regData16_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		EditText regData17_edit = (EditText) layout_2.findViewById(R.id.edit_mobile);// 電話號碼
		regData17_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		EditText regData16_2_edit = (EditText) layout_2.findViewById(R.id.edit_weibo);// 微博
		regData16_2_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		EditText regData11_edit = (EditText) layout_2.findViewById(R.id.edit_job);// 工作
		regData11_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		EditText regData12_edit = (EditText) layout_2.findViewById(R.id.edit_question);// 保密問題
		regData12_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		EditText regData13_edit = (EditText) layout_2.findViewById(R.id.edit_answer);// 保密答案
		regData13_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		EditText regData14_edit = (EditText) layout_2
				.findViewById(R.id.edit_privacy);// 隱私設置
		regData14_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		EditText regData19_edit = (EditText) layout_2
				.findViewById(R.id.edit_remind_comment);// 評論提醒
		regData19_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		EditText regData20_edit = (EditText) layout_2
				.findViewById(R.id.edit_remind_talk_me);// 提到我的提醒
		regData20_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

		EditText regData21_edit = (EditText) layout_2
				.findViewById(R.id.edit_remind_add_fans);// 增加粉絲的提醒
		regData21_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

		EditText regData15_edit = (EditText) layout_2
				.findViewById(R.id.edit_description);// 個人描述
		regData15_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

		return layout_2;
	}
	
	/**
	 * Wrappers that let the send button and the callbacks run the edit and login requests on new
	 * threads.
	 */
	final Runnable userEditTask = new Runnable() {
		public void run() {
			sendTeluser_edit();
		}
	};
	final Runnable loginTask = new Runnable() {
		public void run() {
			sendTellogin();
		}
	};
	/**
	 * Posts a login request with the stored account and password (parts 0 and 1) and fixed
	 * platform and device headers; the reply goes to login_callback.
	 */
	private void sendTellogin() {

		SharePreferenceManager spe = new SharePreferenceManager(activity);
		spe.loadPreference();

		DratetoHttpParams data = new DratetoHttpParams();
		data.url = "https://api.example/action/user";
		data.header = new String[2][2];
		data.header[0][0] = "platform";
		data.header[0][1] = "android";
		data.header[1][0] = "device";
		data.header[1][1] = "phone";
		String value = spe.getString(SHAREPERFERENCES_NPT, "");
		String[] array = value.split("\n");
		try {
			JSONObject obj = new JSONObject();
			obj.put("action", "login");
			JSONObject param = new JSONObject();
			param.put("ma", array[0]);
			param.put("mp", array[1]);
			param.put("code", "YOUR_APP_CODE");
			obj.put("param", param);
			Log.d(TAG, " login tele sent");
			// The JSON text goes out as raw bytes in the platform default charset.
			data.b = String.valueOf(obj).getBytes();
			data.callback = this.login_callback;
			data.C2SDataType = 1;
			data.S2CDataType = 2;
			// run() is called directly here rather than started on a new thread; loginTask
			// supplies the worker thread.
			new DratetoHttpPost(data).run();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	private IHttpCallback login_callback;

	/**
	 * Sends the form with action getUserInfoByToken, carrying the stored token in the
	 * drateto-token header and the stored ma, mp and uid. The reply goes to user_edit_callback. It
	 * reads layout_2, so onCreateView must have run first.
	 */
	private void sendTeluser_edit() {

		SharePreferenceManager spe = new SharePreferenceManager(activity);
		spe.loadPreference();
		String value = spe.getString(SHAREPERFERENCES_NPT, "");
		// Needs all four stored parts: part 2 becomes the token header and part 3 becomes the uid.
		String[] array = value.split("\n");
		DratetoHttpParams data = new DratetoHttpParams();
		data.url = "https://api.example/action/user";
		data.header = new String[2][2];
		data.header[0][0] = "platform";
		data.header[0][1] = "android";
		data.header[1][0] = "drateto-token";
		data.header[1][1] = array[2];
		try {
			JSONObject obj = new JSONObject();
			obj.put("action", "getUserInfoByToken");
			JSONObject param = new JSONObject();
			param.put("ma", array[0]);
			param.put("mp", array[1]);
			// Each value is read by EDIT_TAB index, so reordering that array changes which box
			// feeds which key. role, province and city are sent as fixed strings.
			param.put("nick_name", ((EditText) layout_2.findViewById(EDIT_TAB[0]))
					.getText().toString());
			param.put("role", "2");
			param.put("photo", ((EditText) layout_2.findViewById(EDIT_TAB[20]))
					.getText().toString());
			param.put("sex", ((EditText) layout_2.findViewById(EDIT_TAB[5]))
					.getText().toString());
			param.put("birthday", ((EditText) layout_2.findViewById(EDIT_TAB[8]))
					.getText().toString());
			param.put("mobile", ((EditText) layout_2.findViewById(EDIT_TAB[9]))
					.getText().toString());
			param.put("email", ((EditText) layout_2.findViewById(EDIT_TAB[7]))
					.getText().toString());
			param.put("qq", ((EditText) layout_2.findViewById(EDIT_TAB[17]))
					.getText().toString());
			param.put("weibo", ((EditText) layout_2.findViewById(EDIT_TAB[18]))
					.getText().toString());
			param.put("province", "0");
			param.put("city", "0");
			param.put("address", ((EditText) layout_2.findViewById(EDIT_TAB[6]))
					.getText().toString());
			param.put("job", ((EditText) layout_2.findViewById(EDIT_TAB[19]))
					.getText().toString());
			param.put("question", ((EditText) layout_2.findViewById(EDIT_TAB[10]))
					.getText().toString());
			param.put("answer", ((EditText) layout_2.findViewById(EDIT_TAB[11]))
					.getText().toString());
			param.put("privacy", ((EditText) layout_2.findViewById(EDIT_TAB[12]))
					.getText().toString());
			param.put("remind_comment", ((EditText) layout_2.findViewById(EDIT_TAB[13]))
					.getText().toString());
			param.put("remind_talk_me", ((EditText) layout_2.findViewById(EDIT_TAB[14]))
					.getText().toString());
			param.put("remind_add_fans", ((EditText) layout_2.findViewById(EDIT_TAB[15]))
					.getText().toString());
			param.put("uid", array[3]);
			obj.put("param", param);
			Log.d(TAG, " edit tele sent");
			data.b = String.valueOf(obj).getBytes();
			data.callback = this.user_edit_callback;
			data.C2SDataType = 1;
			data.S2CDataType = 2;
			new DratetoHttpPost(data).run();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private IHttpCallback user_edit_callback;

	/**
	 * Downloads one image from mUrl and shows it in mImageView. The URL argument to execute is not
	 * read, and the Long result is always null.
	 */
	private class Downloadpicture extends
			AsyncTask<URL, Integer, Long> {
		private String mUrl;
		private ImageView mImageView;
		private Bitmap bitmap;

		public Downloadpicture(String url, ImageView imageView) {
			this.mUrl = url;
			this.mImageView = imageView;
		}

		@Override
		protected Long doInBackground(URL... params) {
			HttpURLConnection httpconn = null;
			try {
				URL url = new URL(mUrl);
				httpconn = (HttpURLConnection) url
						.openConnection();
				httpconn.setRequestMethod("GET");
				httpconn.connect();
				// Only a 200 reply is decoded; any other code, a malformed URL or an I/O error
				// leaves bitmap null.
				int resCode = httpconn.getResponseCode();
				if (resCode == 200) {
					InputStream is = httpconn.getInputStream();
					// The stream is closed even if decoding throws, and the connection is
					// disconnected in the outer finally.
					try {
						bitmap = BitmapFactory.decodeStream(is);
					} finally {
						is.close();
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (httpconn != null) {
					httpconn.disconnect();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}

		/**
		 * Runs on the UI thread after the download; a null bitmap clears the image.
		 */
		@Override
		protected void onPostExecute(Long result) {
			// 下載成功後載入圖片
			mImageView.setImageBitmap(bitmap);
			mImageView.invalidate();
		}

	}
}
