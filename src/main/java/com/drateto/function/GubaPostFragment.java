/*
 * Screen for writing and publishing a post. The send button in the custom action bar starts a
 * worker thread that sends the title and content, with a stored token, as a JSON add request.
 * callback_post reads the reply: an empty message shows a toast and leaves the screen, and a
 * message mentioning a token starts a login request. If that login succeeds, the new token is
 * saved and the post is sent again; any other message is shown in a dialog. Requests run on worker
 * threads, while toasts and dialogs are posted through handler, and err_msg carries the error text
 * between them.
 */
package com.drateto.function;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

public class GubaPostFragment extends BaseFragment {
    private final String TAG = "Guba_Login";
    /**
     * Preference key whose value is read as newline-separated lines; the third line is the token,
     * and a successful re-login rewrites only that line.
     */
    private final String SHAREPERFERENCES_NPT = "GUBA_id_pw_token";
    private final String TITLE_BAR = "發表文章";
    private final String BTN_SEND = "發表";
    private final String TITLE_TEXT = "標題";
    private final String CONTENT_TEXT = "內容";
    private final int TITLE_TEXTSIZE = 16;
    private final int EDIT_SIZE = 14;
    private final int BTN_TEXTSIZE = 18;
    private final int IMAGE_WIDTH = 30;
    private final int FUNCTION_IMG_HEIGHT = 30;
    private View layout_2;
    private EditText edit_post;
    private EditText edit_post_title;
    /**
     * Copied from the edit fields on the UI thread just before the worker thread starts, then read
     * by sendTelPost on that worker thread.
     */
    private String post_title = "";
    private String post_content = "";
    /**
     * Written by a callback right before showDialog is posted, which reads it into the dialog
     * text.
     */
    private String err_msg = "";
    /**
     * Sent as guba_id with every post; nothing in this class changes it.
     */
    private String id_2 = "stock_2330";
    /**
     * Bound to the looper of the thread that built the fragment, so runnables posted from
     * worker-thread callbacks run there instead.
     */
    private Handler handler = new Handler();
    /**
     * Started on a new Thread both by the send button and after a successful re-login, because
     * sendTelPost blocks until its request finishes.
     */
    final Runnable postTask = new Runnable() {
        @Override
        public void run() {
            sendTelPost();
        }
    };
    private Runnable showToast = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(activity, "發文完成！", Toast.LENGTH_SHORT).show();
            // Leaves the post screen once the post has gone through.
            getFragmentManager().popBackStack();
        }
    };
    private Runnable showDialog = new Runnable() {
        @Override
        public void run() {
            AlertDialog alertDialog = getAlertDialog("送出錯誤", "錯誤原因：" + err_msg);
            alertDialog.show();
        }
    };

    private AlertDialog getAlertDialog(String title, String msg) {

        AlertDialog.Builder alertDialog_builder = new AlertDialog.Builder(activity);
        alertDialog_builder.setTitle(title);
        alertDialog_builder.setMessage(msg);
        // The listener is empty, so the click only dismisses the dialog.
        alertDialog_builder.setPositiveButton("確認",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { // 按下確認鍵後的事件

                    }
                });
        return alertDialog_builder.create();

    }

    /**
     * Builds and sends the post request on the calling thread; the outcome arrives through
     * callback_post.
     */
    private void sendTelPost() {

        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
        sharePreferenceManager.loadPreference();
        String spuser = sharePreferenceManager.getString(SHAREPERFERENCES_NPT, "");
        // Expects at least three lines, since split[2] is the token; a value with fewer lines
        // throws here before any request is made.
        String[] split = spuser.split("\n");
        DratetoHttpParams params = new DratetoHttpParams();
        params.url = "http://127.0.0.1:18080/action/theme";
        params.header = new String[2][2];
        params.header[0][0] = "platform";
        params.header[0][1] = "android";
        params.header[1][0] = "drateto-token";
        params.header[1][1] = split[2];


        try {
            // Body shape is {action:add, param:{guba_id, title, content, type}}, serialized to
            // bytes for the request.
            JSONObject jDataAll = new JSONObject();
            jDataAll.put("action", "add");
            JSONObject jData_param = new JSONObject();
            jData_param.put("guba_id", id_2);
            jData_param.put("title", post_title);
            jData_param.put("content", post_content);
            jData_param.put("type", "1");
            Log.d(TAG, "XXXXXXXXX post_title " + post_title + " post_content " + post_content);

            jDataAll.put("param", jData_param);
            params.b = String.valueOf(jDataAll).getBytes();
            params.callback = callback_post;
            params.C2SDataType = 1;
            params.S2CDataType = 2;
            DratetoHttpPost httpPostTask = new DratetoHttpPost(params);
            // run is called directly rather than on a new thread, so this blocks until the request
            // and its callback complete.
            httpPostTask.run();

        } catch (JSONException e) {
            // On a JSON error nothing is sent and no dialog is posted.
            e.printStackTrace();
        }

    }

    /**
     * Routes the reply by its message text: empty means success, text containing token means the
     * token must be renewed, and anything else is shown to the user.
     */
    private IHttpCallback callback_post = new IHttpCallback() {
        @Override
        public void callback(HttpData httpData) {
            String httpBody = httpData.data;
            // Replies with a null or empty body, or an empty first header value, are dropped
            // without any message.
            if (httpBody != null && !"".equals(httpBody) && !"".equals(httpData.header[0][1])) {
                JSONObject obj;
                try {
                    obj = new JSONObject(httpData.data);
                    String result = obj.getString("message");
                    if ("".equals(result)) {
                        handler.post(showToast);
                    } else if ("".equals(result) == false && result.indexOf("token") >= 0) { // 訊息含 token 時重新登入後再發送
                        // The login request blocks, so it gets its own thread; its callback
                        // resends the post if login succeeds.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sendTellogin();
                            }
                        }).start();
                    } else {
                        // Set before posting so showDialog reads this reply's text.
                        err_msg = result;
                        handler.post(showDialog);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void exception(int i, String s) {
            Log.d("XXXXXXXXx", " exception code " + i + " message " + s);
            err_msg = s;
            handler.post(showDialog);
        }
    };


    /**
     * Sends the login request on the calling thread, and login_callback handles the reply; package
     * access lets GubaPostFragmentLoginTask call it.
     */
    final void sendTellogin() {

        DratetoHttpParams params = new DratetoHttpParams();
        params.url = "http://127.0.0.1:18080/action/user";
        params.header = new String[2][2];
        params.header[0][0] = "platform";
        params.header[0][1] = "android";
        params.header[1][0] = "device";
        params.header[1][1] = "phone";


        try {
            JSONObject jDataAll = new JSONObject();
            jDataAll.put("action", "login");
            JSONObject jData_param = new JSONObject();
            jData_param.put("ma", "10001");
            jData_param.put("mp", "XXXXX");
            jData_param.put("code", "YOUR_LOGIN_CODE");

            // Same envelope as the post request, with action login.
            jDataAll.put("param", jData_param);
            params.b = String.valueOf(jDataAll).getBytes();
            params.callback = login_callback;
            params.C2SDataType = 1;
            params.S2CDataType = 2;
            DratetoHttpPost httpPostTask = new DratetoHttpPost(params);
            httpPostTask.run();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the login reply: an empty message means success, and the new token comes from the
     * first response header value.
     */
    private IHttpCallback login_callback = new IHttpCallback() {
        @Override
        public void callback(HttpData httpData) {
            String httpBody = httpData.data;
            if (httpBody != null && !"".equals(httpBody) && !"".equals(httpData.header[0][1])) {
                Log.d(TAG, "XXXXXXXXXXXXXXX callback  httpData.data " + httpData.data);
                JSONObject obj;
                try {
                    obj = new JSONObject(httpData.data);
                    String result = obj.getString("message");
                    // A non-empty message means login failed, so control passes to the login
                    // function through functionCallback with an empty Config bundle.
                    if (!"".equals(result)) {
                        // 轉至登入功能
                        Bundle dataBundle = new Bundle();
                        dataBundle.putString("FunctionType", "EventManager");
                        dataBundle.putString("FunctionEvent", "Gubalogin");
                        Bundle configBundle = new Bundle();
                        dataBundle.putBundle("Config", configBundle);
                        functionCallback.doFunctionEvent(dataBundle);
                    } else {
                        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
                        sharePreferenceManager.loadPreference();
                        String spuser = sharePreferenceManager.getString("GUBA_id_pw_token", "");
                        // Only the third line is replaced, so a stored a\nb\nold becomes a\nb\n
                        // followed by this token.
                        String token = httpData.header[0][1];
                        String[] split = spuser.split("\n");
                        sharePreferenceManager.putString("GUBA_id_pw_token", split[0] + "\n" + split[1] + "\n" + token);
                        // Resends the post with the title and content captured when send was
                        // pressed.
                        new Thread(postTask).start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void exception(int i, String s) {
            Log.d("XXXXXXXXx", " exception code " + i + " message " + s);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // messageProperties supplies the back button label used in onCreateView.
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Button btn_back;
        Button btn_switch;
        Button btn_refresh;
        View action_bar_layout = inflater.inflate(R.layout.actionbar_guba, container, false);

        btn_back = (Button) action_bar_layout.findViewWithTag("BtnLeft");
        btn_back.setText(messageProperties.getProperty("BACK", ""));
        TextView text_title = (TextView) action_bar_layout.findViewWithTag("Text");
        text_title.setText(TITLE_BAR);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        btn_refresh = (Button) action_bar_layout.findViewWithTag("BtnRight_reflash");
        // The refresh button from the shared action bar layout is hidden on this screen.
        btn_refresh.setVisibility(View.GONE);

        btn_switch = (Button) action_bar_layout.findViewWithTag("BtnRight_setting");
        btn_switch.setText(BTN_SEND);
        int pad = (int) UICalculator.getRatioWidth(activity, 14);
        // The send button is four times the width-scaled unit for 14.
        btn_switch.getLayoutParams().width = pad * 4;
        btn_switch.setOnClickListener(new View.OnClickListener() { // 發表
            @Override
            public void onClick(View v) {
                post_content = edit_post.getText().toString();
                post_title = edit_post_title.getText().toString();
                // Both fields must be non-empty; whitespace-only text still passes this check.
                if ("".equals(post_content) || "".equals(post_title)) {
                    AlertDialog alertDialog = getAlertDialog("錯誤", "您尚未填入內容，請打入內容");
                    alertDialog.show();
                } else {
                    new Thread(postTask).start();
                }
            }
        });


        text_title.setTextColor(0xffffffff);

        getBaseActionBar().setDisplayShowCustomEnabled(true);
        getBaseActionBar().setDisplayShowHomeEnabled(false);
        getBaseActionBar().setBackgroundDrawable(null);
        getBaseActionBar().setCustomView(action_bar_layout);


        layout_2 = inflater.inflate(R.layout.guba_post_fragment, null);
        // Text sizes are scaled from screen width and applied in pixels; pad_bar is recomputed
        // below for the smaller content size.
        int pad_bar = (int) UICalculator.getRatioWidth(activity, TITLE_TEXTSIZE);
        TextView text_post_title = (TextView) layout_2.findViewById(R.id.text_post_title);
        text_post_title.setText(TITLE_TEXT);
        text_post_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, pad_bar);
        TextView text_post_content = (TextView) layout_2.findViewById(R.id.text_post_content);
        text_post_content.setText(CONTENT_TEXT);
        text_post_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, pad_bar);

        edit_post = (EditText) layout_2.findViewById(R.id.edit_post);
        edit_post_title = (EditText) layout_2.findViewById(R.id.edit_post_title);

        edit_post_title.setSingleLine();
        edit_post_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, pad_bar);

        pad_bar = (int) UICalculator.getRatioWidth(activity, EDIT_SIZE);
        edit_post.setTextSize(TypedValue.COMPLEX_UNIT_PX, pad_bar);

        LinearLayout fotion_layout = (LinearLayout) layout_2.findViewById(R.id.function_layout);
        pad = (int) UICalculator.getRatioWidth(activity, FUNCTION_IMG_HEIGHT);
        // The function bar's height follows the same width-based scaling.
        fotion_layout.getLayoutParams().height = pad;
        ImageButton btn_img_1 = (ImageButton) layout_2.findViewById(R.id.btn_img_1);
        ImageButton btn_img_2 = (ImageButton) layout_2.findViewById(R.id.btn_img_2);
        ImageButton btn_img_3 = (ImageButton) layout_2.findViewById(R.id.btn_img_3);
        ImageButton btn_img_4 = (ImageButton) layout_2.findViewById(R.id.btn_img_4);
        ImageButton btn_img_5 = (ImageButton) layout_2.findViewById(R.id.btn_img_5);

        return layout_2;

    }

}
