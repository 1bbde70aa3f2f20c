/*
 * Hosts one fragment container (content_frame) and implements the IFunction and IVariableFunction
 * services that fragments call on it. Fragments ask it to open functions, which all end in
 * EventUtility on the UI thread, and to show or hide progress overlays, which are passed as
 * messages to functionHandler. It also builds the classic, new-portal and V2 bottom menus from
 * config properties and saved shortcuts, and keeps a floating share button that captures the
 * screen. onCreate registers the activity in CommonInfo.function and adds a back-stack listener
 * that records behavior whenever the stack shrinks. The back key ends in an exit dialog that saves
 * behavior data and exits the process.
 */
package com.drateto.function.kernal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.BaseFragment;
import com.drateto.function.Menu;
import com.drateto.function.R;
import com.drateto.function.ads.AdsBehaviorUtility;
import com.drateto.function.exception.CustomSimpleException;
import com.drateto.function.object.ActivityResultCallBack;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.CheckEditText;
import com.drateto.function.util.EventUtility;
import com.drateto.function.util.FinanceListUtility;
import com.drateto.function.util.MainUtility;
import com.drateto.function.util.OnFinishService;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.FlowManager;
import com.drateto.network.DratetoSocket;
import com.drateto.network.NetworkManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.IVariableFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ITradeFragmentEvent;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ScreenCaptureUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.CellToolBar;
import com.drateto.widget.CellToolBarV2;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoFloatView;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SimpleSideDrawer;
import com.drateto.widget.utility.DialogUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Abstract base for activities whose layout provides content_frame, the progress views, the delay
 * hint, short_cut_title and content_bottom_menu_v2, all of which are looked up by id here.
 */
public abstract class BaseActivity extends AppCompatActivity implements IFunction, IVariableFunction {

    /**
     * Filled only by setupSingleDoubleDetailFrameBottomMenu, one entry per child group of the
     * new-portal bar. changeBottomOrderText indexes this array, so it needs that setup to have run
     * first.
     */
    private DratetoTextView[] bottomTextArray;
    private ImageView[] bottomImageArray;
    private String[] bottomCodeArray;
    private String[] bottomNameArray;
    /**
     * Looked up lazily by switchDelayHint or switchPrePrice, whichever runs first, then reused by
     * both.
     */
    private TextView delayHint;
    /**
     * The classic bottom bar, handed in through setBottomMenuLayout. Several methods return early
     * or skip work while it is null.
     */
    private LinearLayout BottomMenu;
    protected RelativeLayout newPortalBottomBar;
    /**
     * Created lazily by getSimpleSideDrawer, so the left menu, switchLeftMenu and onKeyDown all
     * share one drawer.
     */
    private SimpleSideDrawer simpleSideDrawer;
    /**
     * Static, so one listener is shared by every BaseActivity instance and stays set until
     * replaced. It receives every result except request code 9901.
     */
    private static ActivityResultCallBack mListener;
    /**
     * What values for functionHandler; a code outside 0..4 is left unhandled.
     */
    private final int HANDLER_EVENT = 0;
    private final int HANDLER_PROGRESS_ON = 1;
    private final int HANDLER_PROGRESS_OFF = 2;
    private final int HANDLER_NO_PROGRESS_ON = 3;
    private final int HANDLER_NO_PROGRESS_OFF = 4;
    /**
     * Read only in onStop, where it decides isOpenBottom together with BottomMenu.
     */
    private CellToolBar main;
    /**
     * The V2 cell toolbar found in setBottomMenuLayout and rebuilt by refreshBottomLayout.
     */
    private CellToolBarV2 main2;
    private CellToolBar second;
    /**
     * Set in onStop from the bottom bars' visibility and written to the saved state under
     * "IsOpenBottom".
     */
    private boolean isOpenBottom;
    public ImageView[] classicBottomImageViewArray;
    /**
     * The floating share button. The object is kept between removeShareView and addShareView
     * calls, so it is attached again with the same layout params.
     */
    private DratetoFloatView mImageView;
    /**
     * Whether the V2 toolbar is expanded to two rows. It is toggled by the "More" cell and decides
     * which "More" icon is shown.
     */
    private boolean isClickMore;
    private boolean isOpenByFragment;
    private DratetoDialog mdialog;
    private View noProgressBar;
    /**
     * Cached after the first lookup. isProgressDialogShowing reads it, so it reports false until
     * the bar has been looked up once.
     */
    private View progressBar;
    /**
     * One-shot target for the next activity result. While it is set, that result goes to this
     * fragment instead of super, and the field is cleared afterward.
     */
    private Fragment resultFragment;

    /**
     * Built on the thread that creates the activity, normally the main thread. Posting here lets
     * callers on any thread show or hide the progress views, which are then changed on that
     * thread.
     */
    private Handler functionHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_EVENT:
                    // msg.obj must be a Bundle; it is opened in content_frame with stack type 0
                    // and no controller.
                    EventUtility.doFunction(BaseActivity.this, getSupportFragmentManager(), R.id.content_frame, (Bundle) msg.obj, null, 0);
                    return true;
                case HANDLER_PROGRESS_ON:
                    showProgressBar();
                    return true;
                case HANDLER_PROGRESS_OFF:
                    // The bar is looked up here too, so hiding works even when it was never shown.
                    if (progressBar == null) {
                        progressBar = findViewById(R.id.activity_progress_bar);
                    }
                    if (progressBar != null) {
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                    return true;
                case HANDLER_NO_PROGRESS_ON:
                    // The no-progress view is looked up again on each message and must exist in
                    // the layout; unlike progressBar it is not null-checked.
                    noProgressBar = findViewById(R.id.no_progress_bar);
                    noProgressBar.setVisibility(View.VISIBLE);
                    noProgressBar.bringToFront();
                    return true;
                case HANDLER_NO_PROGRESS_OFF:
                    noProgressBar = findViewById(R.id.no_progress_bar);
                    noProgressBar.setVisibility(View.GONE);
                    return true;
            }
            // Returning false lets the Handler fall through to its own handleMessage for unknown
            // codes.
            return false;
        }
    });
    /**
     * Back-stack entry count seen at the previous change. A later, smaller count means an entry
     * was popped.
     */
    private int stackCounter = 0;

    /**
     * 收到 1 時顯示離開程式的對話框
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showExitAppDialog();
            }
        }
    };

    /**
     * Replaces any earlier listener. Because the field is static, the listener stays in place
     * after the activity that set it is gone.
     */
    public static void setActivityResultListener(ActivityResultCallBack listener) {
        mListener = listener;
    }

    /**
     * Rebuilds the classic bottom bar as image buttons read from the BUTTON_Code property. If
     * reading or splitting that property throws, for example because the property is missing, it
     * falls back to BUTTON_CODE_DEFAULT and reports the exception.
     */
    private void setupOldDetailFrameBottomMenu() {
        /* 設定底部按鈕 */
        BottomMenu.removeAllViews();
        // This local array shadows the field of the same name; the field is not touched by this
        // method.
        String[] bottomCodeArray;
        //底部 button
        int bgc = Color.rgb(41, 47, 50);
        this.BottomMenu.setBackgroundColor(bgc);
        // The bar height is fixed to the toolbar_height dimension, in pixels.
        this.BottomMenu.getLayoutParams().height = (int) getResources().getDimension(R.dimen.toolbar_height);
        try {
            bottomCodeArray = CommonUtility.getConfigProperties(this).getProperty("BUTTON_Code").split(",");
        } catch (Exception ex) {
            bottomCodeArray = CommonUtility.getConfigProperties(this).getProperty("BUTTON_CODE_DEFAULT").split(",");

            // The report names each socket's server with the last two numbers of its address,
            // joined by "=" and separated by "=====".
            StringBuffer logMessage = new StringBuffer();

            NetworkManager networkManager = NetworkManager.getInstance();
            DratetoSocket[] dratetoSocket = networkManager.getAllDratetoSocket();
            if (dratetoSocket != null) {
                for (DratetoSocket socket : dratetoSocket) {
                    logMessage.append(socket.serverName);
                    logMessage.append("=");
                    // The private address is used when it is known, otherwise the current one.
                    String ip = socket.currentPrivateIP != null ? socket.currentPrivateIP : socket.currentIP;
                    logMessage.append(networkManager.getURLLastTwoNumber(ip));
                    logMessage.append("=====");
                }

            }
            CustomSimpleException.uncaughtException(ex, logMessage.toString());
        }

        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        Drawable[] buttonIcon = new Drawable[bottomCodeArray.length];
        boolean isChannel = false;

        // These three product types place the code at index 5 in the fifth slot; this is the
        // "channel" layout.
        if ((CommonInfo.productType == CommonInfo.VERSION_CHINA ||
                CommonInfo.productType == CommonInfo.VERSION_TELECOM || CommonInfo.productType == CommonInfo.VERSION_MTK)) {
            isChannel = true;
        }

        // On the channel layout there is one image fewer than codes. Otherwise there are always 5,
        // so the code list needs at least 5 entries, and at least 6 on the channel layout because
        // index 5 is read. For example, 6 codes on the channel layout give 5 images, and image 4
        // uses code 5.
        ImageView[] buttonImage = null;
        if (isChannel) {
            buttonImage = new ImageView[bottomCodeArray.length - 1];
        } else {
            buttonImage = new ImageView[5];
        }
        classicBottomImageViewArray = new ImageView[buttonImage.length];

        for (int i = 0; i < bottomCodeArray.length; i++) {
            // Icons are read from the app's private files as "<code>.png". A missing file throws
            // FileNotFoundException, an IOException, and leaves a black placeholder.
            try (FileInputStream in = this.openFileInput(bottomCodeArray[i] + ".png")) {
                buttonIcon[i] = Drawable.createFromStream(in, bottomCodeArray[i] + ".png");
            } catch (IOException e) {
                buttonIcon[i] = new ColorDrawable(Color.BLACK);
            }
        }
        for (int i = 0; i < buttonImage.length; i++) {
            buttonImage[i] = new ImageView(this);
            buttonImage[i].setScaleType(ImageView.ScaleType.FIT_XY);
            // Slot 4 on the channel layout takes the icon and tag of code 5, while its content
            // description still comes from code 4.
            if (isChannel && i == 4) {
                buttonImage[i].setImageDrawable(buttonIcon[5]);
                buttonImage[i].setTag(bottomCodeArray[5]);
                buttonImage[i].setContentDescription(bottomCodeArray[i]);
            } else {
                buttonImage[i].setImageDrawable(buttonIcon[i]);
                buttonImage[i].setTag(bottomCodeArray[i]);
                buttonImage[i].setContentDescription(bottomCodeArray[i]);
            }
            final int finalI = i;
            // The code is fixed per button here, so each listener keeps its own code and index.
            final String code = isChannel&&finalI==4 ? bottomCodeArray[5] : bottomCodeArray[finalI];
            buttonImage[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The click is recorded before the menu action runs.
                    BehaviorUtility.getInstance().addToQueueWithBottomMenuClicked(BaseActivity.this, code, finalI);
                    MainUtility.doMenuAction(BaseActivity.this, code, null, BaseActivity.this, null);
                }
            });
            classicBottomImageViewArray[i] = buttonImage[i];
            // All buttons share one set of params with weight 1, so they split the bar's width
            // equally.
            this.BottomMenu.addView(buttonImage[i], lllp);
        }
    }

    /**
     * DetailFrameBottomMenu
     *
     */
    private void setupSingleDoubleDetailFrameBottomMenu(View detailFrameView) {
        // Builds the new-portal bottom bar inside detailFrameView. It picks the trade or non-trade
        // button lists, passes them to the current fragment, and then fills each child group with
        // an icon, a label and a click action.
        String[] code;
        String[] name;
        newPortalBottomBar = (RelativeLayout) detailFrameView.findViewById(R.id.stock_detail_frame_bottom);

        // 因為其他介面也會取得newPortalBottomBar, 所以在這邊再把他show
        newPortalBottomBar.findViewById(R.id.stock_detail_frame_bottom).setVisibility(View.VISIBLE);

        // Translation Z and elevation get the same ratio width, 10 units, so the bar casts a
        // shadow over the content.
        ViewCompat.setTranslationZ(newPortalBottomBar, UICalculator.getRatioWidth(BaseActivity.this, 10));
        ViewCompat.setElevation(newPortalBottomBar, UICalculator.getRatioWidth(BaseActivity.this, 10));

        // The trade lists are used when trading is on, unless this is the telecom product and the
        // user is not logged in there.
        if (CommonInfo.isTrade && !(CommonInfo.productType == CommonInfo.VERSION_TELECOM && !CommonInfo.isLoginInTelecom)) {
            code = CommonUtility.getConfigProperties(BaseActivity.this).getProperty("BUTTON_CODE_V1_DEFAULT_TRADE").split(",");
            name = CommonUtility.getConfigProperties(BaseActivity.this).getProperty("BUTTON_NAME_V1_DEFAULT_TRADE").split(",");
        } else {
            code = CommonUtility.getConfigProperties(BaseActivity.this).getProperty("BUTTON_CODE_V1_DEFAULT").split(",");
            name = CommonUtility.getConfigProperties(BaseActivity.this).getProperty("BUTTON_NAME_V1_DEFAULT").split(",");
        }

        bottomImageArray = new ImageView[code.length];
        bottomTextArray = new DratetoTextView[code.length];
        bottomCodeArray = code;
        bottomNameArray = name;

        // The current fragment receives the lists through onActivityResult with request code 1011.
        // This needs a fragment in content_frame at call time.
        Bundle b = new Bundle();
        b.putStringArray("bottomCodeArray", this.bottomCodeArray);
        b.putStringArray("bottomNameArray", this.bottomNameArray);
        Intent data = new Intent();
        data.putExtras(b);
        // 將底部跟右側圖示資訊存下來
        getCurrentFragment().onActivityResult(1011, 0, data);

        // The loop runs over the layout's children, not over the codes. The code and name lists
        // must have at least as many entries as the bar has child groups. Each group must hold an
        // ImageView at index 0 and a DratetoTextView at index 1.
        for (int jCount = 0; jCount < newPortalBottomBar.getChildCount(); jCount++) {
            // The index is copied to a final local so that each click listener keeps its own
            // position.
            final int i = jCount;

            ViewGroup viewGroup = (ViewGroup) newPortalBottomBar.getChildAt(jCount);
            ImageView newPortalImageIcon = (ImageView) viewGroup.getChildAt(0);
            // Icon height is 24 ratio-width units, and the label is 8 units high.
            newPortalImageIcon.getLayoutParams().height = (int) UICalculator.getRatioWidth(BaseActivity.this, 24);
            newPortalImageIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            DratetoTextView newPortalDetailLabel = (DratetoTextView) viewGroup.getChildAt(1);
            newPortalDetailLabel.setGravity(Gravity.CENTER);
            newPortalDetailLabel.setTextSize(UICalculator.getRatioWidth(BaseActivity.this, 8));
            newPortalDetailLabel.setTextColor(Color.WHITE);
            newPortalDetailLabel.setText(name[i]);

            viewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A failure while recording the click is caught, so the menu action still
                        // runs.
                        BehaviorUtility.getInstance().addToQueueWithBottomMenuClicked(BaseActivity.this, code[i], i);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    MainUtility.doMenuAction(BaseActivity.this, code[i], null, BaseActivity.this, null);
                }
            });

            // Known codes use bundled drawables, and BUTTOM_B51 and BUTTOM_B52 share the voice-buy
            // icon. Any other code loads "<code>.png" from private files, with a black fallback.
            if (code[i].equals("BUTTOM_B1")) {
                newPortalImageIcon.setImageResource(R.drawable.btn_short_home);
            } else if (code[i].equals("BUTTOM_B2")) {
                newPortalImageIcon.setImageResource(R.drawable.btn_short_chooseprice2);
            } else if (code[i].equals("BUTTOM_B3")) {
                newPortalImageIcon.setImageResource(R.drawable.btn_short_intfinance);
            } else if (code[i].equals("BUTTOM_B4")) {
                newPortalImageIcon.setImageResource(R.drawable.btn_short_addchoose);
            } else if (code[i].equals("BUTTOM_B51")) {
                newPortalImageIcon.setImageResource(R.drawable.btn_short_voicebuy);
            } else if (code[i].equals("BUTTOM_B52")) {
                newPortalImageIcon.setImageResource(R.drawable.btn_short_voicebuy);
            } else if (code[i].equals("BUTTOM_B11")) {
                newPortalImageIcon.setImageResource(R.drawable.btn_short_tradecheck);
            } else if (code[i].equals("BUTTOM_CHANNEL_SMARTORDER")) {
                newPortalImageIcon.setImageResource(R.drawable.btn_short_smartorder);
            } else if (code[i].equals("BUTTOM_I1")) {
                newPortalImageIcon.setImageResource(R.drawable.btn_short_index);
            } else {
                Drawable icon;
                try (FileInputStream in = this.openFileInput(code[i] + ".png")) {
                    icon = Drawable.createFromStream(in, code[i] + ".png");
                } catch (IOException e) {
                    icon = new ColorDrawable(Color.BLACK);
                }
                newPortalImageIcon.setImageDrawable(icon);
            }

            // Both arrays are indexed by child position, so changeBottomOrderText(order, …)
            // changes the label of child group number order.
            bottomImageArray[jCount] = newPortalImageIcon;
            bottomTextArray[jCount] = newPortalDetailLabel;
        }
    }

    /**
     * Asks whether to leave the app. When OPEN_RELOGIN is set and is not "N", it shows three
     * buttons: confirm, relogin and cancel. Otherwise it shows two: confirm and cancel. Confirm
     * always calls closeApplication.
     */
    private void showExitAppDialog() {
        Properties p = CommonUtility.getMessageProperties(BaseActivity.this);
        if (CommonUtility.getConfigProperties(BaseActivity.this).getProperty("OPEN_RELOGIN") != null
                && !CommonUtility.getConfigProperties(BaseActivity.this)
                .getProperty("OPEN_RELOGIN").equals("N")) {

            DialogUtility.showThreeButtonDialog(BaseActivity.this, p.getProperty("EXIT_APP_ASK"),
                    p.getProperty("CONFIRM"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closeApplication();
                }
            }, p.getProperty("RELOGIN"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // The relogin steps run in a fixed order. The status is set, every connection
                    // except TW is closed, the account data is cleared, and the start flow is set
                    // before the login flow starts again. Each account step is skipped when there
                    // is no account.
                    CommonInfo.setStatus(1);
                    NetworkManager.getInstance()
                            .disconnectAllConnetionExceptTW();
                    if (TradeImpl.account != null) {
                        TradeImpl.account.ClearAllUserAndTPParametersData();
                    }
                    FlowManager.getInstance().setStartFlow(6);
                    if (TradeImpl.account != null) {
                        TradeImpl.account.runTPLoginFlow(1, null);
                    }
                }
            }, p.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
                    .show();
        } else {
            DialogUtility.showTwoButtonAlertDialog(BaseActivity.this, p.getProperty("EXIT_APP_ASK"),
                    p.getProperty("CONFIRM"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            closeApplication();
                        }
                    }, p.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();// 關閉 alertDialog
                        }
                    }, new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Posts the dialog to the given activity's UI thread, so callers on any thread may use it.
     */
    private void showSimpleAlertDialog(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtility.showSimpleAlertDialog(activity, message).show();
            }
        });
    }

    /**
     * Shows the floating share button. The first call builds the view and its window params and
     * attaches them. Later calls only attach the existing view again, if it is detached.
     */
    @Override
    public View addShareView() {
        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (mImageView == null) {
            // These layout params are shared and static in DratetoFloatView. Changes here also
            // apply to the params used when the view is re-added.
            WindowManager.LayoutParams wmParams = DratetoFloatView.wmParams;
            // An application window type, so the button lives in this activity's window stack.
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            // The format is set as a raw number; it is not named here.
            wmParams.format = 1;
            // NOT_TOUCH_MODAL passes touches outside the button to the windows behind it, and
            // NOT_FOCUSABLE leaves key events, such as back, to the activity.
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // 调整悬浮窗口至左上角
            wmParams.gravity = Gravity.LEFT | Gravity.TOP;  //调整悬浮窗口至左上角
            // 以屏幕左上角为原点，设置x、y初始值
            wmParams.x = (int) (UICalculator.getWidth(this) - (int) UICalculator.getRatioWidth(this, 40) * 3 / 2);
            wmParams.y = (int) (UICalculator.getHeight(this) / 2.0f);
            // 设置悬浮窗口长宽数据
            wmParams.width = (int) UICalculator.getRatioWidth(this, 40);
            wmParams.height = (int) UICalculator.getRatioWidth(this, 40);


            mImageView = new DratetoFloatView(this);
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageView.setBackgroundResource(R.drawable.btn_share_view_normal);
            mImageView.setIconOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is removed before the capture so it does not appear in the
                    // screenshot. It is put back in onActivityResult by request code 9901, or in
                    // the catch below when sharing fails.
                    wm.removeViewImmediate(mImageView);
                    Bitmap bmp = ScreenCaptureUtility.takeScreenshotBitmap(BaseActivity.this);
                    File pictureFile;
                    // On Android 10 and later with scoped storage, the image goes to the app's
                    // external cache; otherwise it goes to the external storage root. Either way
                    // the file name is prodID + "share.png".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
                        pictureFile = new File(getExternalCacheDir(), CommonInfo.prodID + "share.png");
                    } else {
                        pictureFile = new File(Environment.getExternalStorageDirectory(), CommonInfo.prodID + "share.png");
                    }

                    try {
                        try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
                            // PNG is lossless, so the quality argument of 100 has no effect on the
                            // output.
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        }

                        // The authority must match a FileProvider declared under this package name
                        // plus ".share.provider"; otherwise getUriForFile throws, and the catch
                        // below handles it.
                        Uri uri = FileProvider.getUriForFile(BaseActivity.this, getPackageName() + ".share.provider", pictureFile);

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.setType("image/*");

                        // The chooser title comes from COMMUNITY_SHARE, with a built-in default.
                        // Request code 9901 makes onActivityResult attach the button again.
                        startActivityForResult(Intent.createChooser(
                                intent,
                                CommonUtility.getMessageProperties(BaseActivity.this)
                                        .getProperty("COMMUNITY_SHARE", "社群分享")
                        ), 9901);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // No result comes back for a failed share, so the button is attached again
                        // here.
                        ToastUtility.showMessage(BaseActivity.this, "分享失敗");
                        addShareView();
                    }
                }
            });
            wm.addView(mImageView, wmParams);
        } else {
            // The existing view is added only when detached, because adding a view that already
            // has a parent throws.
            if (mImageView.getParent() == null)
                wm.addView(mImageView, DratetoFloatView.wmParams);
        }
        return mImageView;
    }

    @Override
    public void changeBottomOrderText(int order, String name) {
        // order must be a valid index into bottomTextArray, which the new-portal setup fills.
        bottomTextArray[order].setText(name);
    }

    @Override
    public boolean checkInputWord(String orginalString, String orginalFilter, String myFilters) {

        // The check is done by CheckEditText.isSafeWord, and its result is returned unchanged.
        return CheckEditText.isSafeWord(orginalString, orginalFilter, myFilters);
    }

    @Override
    public void dismissNoProgressDialog() {
        // Passed to the handler, so the view changes run on the handler's thread whatever thread
        // calls this.
        functionHandler.sendEmptyMessage(HANDLER_NO_PROGRESS_OFF);
    }

    @Override
    public void dismissProgressDialog() {
        functionHandler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
    }

    @Override
    public void doExitApp() {
        // Only posts the request; the dialog appears when mHandler handles message 1.
        mHandler.sendEmptyMessage(1);
    }

    @Override
    public void doFunctionEvent(Bundle bundle) {
        // Opens the event in content_frame with stack type 0 and no controller fragment.
        doFunctionEvent(bundle, 0, null);
    }

    @Override
    public void fileSave_Error(Exception e, String path) {
        // The path is added to the report message after "FileSave_Error :".
        CustomSimpleException.uncaughtException(e, "FileSave_Error :" + path);
    }

    @Override
    public View getBottomView() {
        return BottomMenu;
    }

    @Override
    public LinearLayout getButtonMenu() {
        return this.BottomMenu;
    }

    @Override
    public String getCurrentBackStack() {
        // Returns the name of the top back-stack entry, or "" when the stack is empty or the top
        // entry has no name.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
            return "";
        else {
            String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            return tag != null ? tag : "";
        }
    }

    @Override
    public Fragment getCurrentFragment() {
        // Returns whatever fragment currently sits in content_frame, or null when it is empty.
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Returns the tag of the last fragment the manager lists, or "" when it lists none.
     */
    public String getFragmentsTag() {
        String tag = "";

        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            tag = fragment.getTag();
            if (fragment != null)
                break;
        }

        return tag;
    }

    @Override
    public Drawable getLogo() {

        return this.getResources().getDrawable(R.drawable.logo);
    }

    @Override
    public RelativeLayout getNewPortalBottomBar() {
        return newPortalBottomBar;
    }

    /**
     * The same drawer instance is returned on every call after the first.
     */
    @Override
    public View getSimpleSideDrawer() {
        if (simpleSideDrawer == null) {
            simpleSideDrawer = new SimpleSideDrawer(this);
        }
        return simpleSideDrawer;
    }

    /**
     * Posted to the UI thread. It does nothing when the layout has no full-screen progress view.
     */
    public void hideFullScreenProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = findViewById(R.id.activity_full_screen_progress_bar);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean isProgressDialogShowing() {
        // Only the standard progress bar is checked; the no-progress and full-screen views are
        // not.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    public void ShowOldMenu(STKItem item) {
    }

    @Override
    public void getBottomLayout() {
    }

    /**
     * A new adapter is set on each call, so the list follows the current MENU_Code value.
     * switchLeftMenu calls this before opening the drawer.
     */
    @Override
    public void initLeftMenu() {
        // 一頁式的左側選單：主選單的項目 (MENU_Code)，點了如同在選單點該項
        final String[] codes = CommonUtility.getConfigProperties(this).getProperty("MENU_Code").split(",");
        ListView list = (ListView) ((SimpleSideDrawer) getSimpleSideDrawer()).setLeftBehindContentView(R.layout.left_menu);
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.left_menu_item, R.id.text, codes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super inflates left_menu_item and puts the raw code in the text view. The icon
                // and the display name then replace it.
                View row = super.getView(position, convertView, parent);
                ((ImageView) row.findViewById(R.id.image)).setImageResource(Utility.getMainLeftMenuIconResource(codes[position]));
                ((TextView) row.findViewById(R.id.text)).setText(Utility.getShortCutName(BaseActivity.this, codes[position]));
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((SimpleSideDrawer) getSimpleSideDrawer()).closeLeftSide();
                MainUtility.doMenuAction(BaseActivity.this, codes[position], Utility.getShortCutName(BaseActivity.this, codes[position]), BaseActivity.this, null);
            }
        });
    }

    @Override
    public boolean isNewPortalStyle() {
        // Returns false; a subclass may override this to report the new-portal style.
        return false;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The share chooser's result only attaches the button again and is not passed on to
        // anyone.
        if (requestCode == 9901) {
            addShareView();
            return;
        }

        // The static listener sees every other result first, whichever fragment started the
        // request.
        if (mListener != null)
            mListener.onActivityResult(requestCode, resultCode, data);

        // A pending resultFragment takes the result in place of super and is used once.
        if (resultFragment != null) {
            resultFragment.onActivityResult(requestCode, resultCode, data);
            resultFragment = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // Results for request codes 998 and 111 are also passed straight to the fragment in
        // content_frame. runOnUiThread runs this at once, since results arrive on the UI thread.
        if (requestCode == 998 || requestCode == 111) {
            final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                });
            }
        }
    }

    /**
     * Optional hook that lets a screen record its own behavior when the back stack changes,
     * instead of the default logging.
     */
    private CustomOnBackStackChangedBehaviorInterface mCustomOnBackStackChangedBehaviorInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this activity as the global function service, so a newer activity replaces an
        // older one.
        CommonInfo.function = this;

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The count is read after the change, so it is compared below with the count from
                // the previous change.
                int currentStackCounter = getSupportFragmentManager().getBackStackEntryCount();
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

                // 如果有對自定客製化事件的Behavior做紀錄，需要在這裡判斷，如有且有被處理則不需另外紀錄
                if (mCustomOnBackStackChangedBehaviorInterface == null
                        || !mCustomOnBackStackChangedBehaviorInterface.checkCustomBehaviorExist(fragment, null, null)) {
                    if (fragment instanceof Menu) {
                        // The count went down, meaning an entry was popped. Returning to Menu
                        // records "Menu"; returning to a BaseFragment records it with its config.
                        if (stackCounter > currentStackCounter) {
                            BehaviorUtility.getInstance().addToQueue("Menu");
                        }
                    } else if (fragment instanceof BaseFragment) {
                        if (stackCounter > currentStackCounter) {
                            Bundle config = ((BaseFragment) fragment).getConfig();
                            BehaviorUtility.getInstance();
                            BehaviorUtility.addBehavior(BaseActivity.this, null, fragment, config);
                        }
                    }
                }
                // Updated after the comparison, so the next change is measured against this count.
                stackCounter = getSupportFragmentManager().getBackStackEntryCount();

                // An empty content_frame after a back-stack change has no fragment and no tag.
                String EventTypeAndFuncIDTag = fragment == null ? null : fragment.getTag();
                if (EventTypeAndFuncIDTag != null && !fragment.getTag().equals("MENU")
                        && !EventTypeAndFuncIDTag.equals(EnumSet.EventType.FINANCE_LIST_MANAGERV2.name())
                        && !EventTypeAndFuncIDTag.equals(EnumSet.EventType.FINANCE_LIST_MANAGER_V3.name())
                        && !EventTypeAndFuncIDTag.equals(EnumSet.EventType.FINANCE_LIST_MANAGER_SIMPLE_V3.name())) {
                    EventTypeAndFuncIDTag.equals(EnumSet.EventType.FINANCE_LIST_MANAGER_BIG_QUOTE_V3.name());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeShareView();
    }

    /**
     * Back closes the open left drawer first. With an empty stack, the fragment may consume the
     * key, and otherwise the exit dialog is shown. A lone MENU entry shows the exit dialog, unless
     * a Menu in full-screen ad mode consumes the key first. A lone entry named after the official
     * account's register fragment goes to the menu. Any other stack lets the fragment consume the
     * key before super handles it. Keys other than back are only offered to the fragment.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        Fragment fragment = getCurrentFragment();

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (((SimpleSideDrawer) getSimpleSideDrawer()).isLeftSideOpened()) {
                ((SimpleSideDrawer) getSimpleSideDrawer()).closeLeftSide();
                return true;
            } else {
                // With nothing to pop, back never falls through to super; it asks to exit instead.
                if (count == 0) {
                    if (fragment != null) {
                        if (fragment instanceof BaseFragment) {
                            if (((BaseFragment) fragment).onKeyDown(keyCode, event)) {
                                return true;
                            }
                        }
                        if (fragment instanceof ITradeFragmentEvent) {
                            if (((ITradeFragmentEvent) fragment).onKeyDown(keyCode, event)) {
                                return true;
                            }
                        }
                        doExitApp();
                        return true;
                    } else {
                        doExitApp();
                        return true;
                    }
                } else if (count == 1 && getSupportFragmentManager().getBackStackEntryAt(0).getName().equals(EnumSet.EventType.MENU.name())) {
                    if (fragment instanceof Menu) {
                        if (((Menu) fragment).adsFullScreenMode) {
                            if (fragment instanceof BaseFragment) {
                                if (((BaseFragment) fragment).onKeyDown(keyCode, event)) {
                                    return true;
                                }
                            }
                        }
                    }
                    doExitApp();
                    return true;

                } else if (count == 1 && CommonInfo.officialAccount != null && getSupportFragmentManager().getBackStackEntryAt(0).getName().toString().trim().equals(CommonInfo.officialAccount.getRegisterFragmentClassName().trim())) {
                    // Leaving the register screen opens the Menu event through the normal function
                    // path instead of popping the stack.
                    Bundle newBundle = new Bundle();
                    newBundle.putBoolean("Back", false);
                    newBundle.putString("FunctionType", "EventManager");
                    newBundle.putString("FunctionEvent", "Menu");
                    newBundle.putBundle("Config", newBundle);
                    doFunctionEvent(newBundle);
                    return true;
                } else {
                    if (fragment != null) {
                        if (fragment instanceof BaseFragment) {
                            if (((BaseFragment) fragment).onKeyDown(keyCode, event)) {
                                return true;
                            }
                        }
                        if (fragment instanceof ITradeFragmentEvent) {
                            if (((ITradeFragmentEvent) fragment).onKeyDown(keyCode, event)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } else {
            if (fragment != null) {
                if (fragment instanceof BaseFragment) {
                    if (((BaseFragment) fragment).onKeyDown(keyCode, event)) {
                        return true;
                    }
                }
                if (fragment instanceof ITradeFragmentEvent) {
                    if (((ITradeFragmentEvent) fragment).onKeyDown(keyCode, event)) {
                        return true;
                    }
                }
            }
        }
        // Falls through to the default handling, which pops the back stack for the back key.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The network layer is told the app is in the foreground; onPause sends the matching
        // background notice.
        NetworkManager.getInstance().notifyAppLifecycle(true, true, false);
        // The share button is attached or removed on each resume, so a change to the share setting
        // takes effect when the screen returns.
        if (CommonUtility.checkShareEnable(this)) {
            addShareView();
        } else {
            removeShareView();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the bottom-bar state that onStop last computed.
        outState.putBoolean("IsOpenBottom", isOpenBottom);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NetworkManager.getInstance().notifyAppLifecycle(false, false, false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isOpenBottom is true when either bar is visible. When BottomMenu or main is null, the
        // previous value stays.
        if (BottomMenu != null && main != null) {
            if (BottomMenu.getVisibility() == View.VISIBLE
                    || main.getVisibility() == View.VISIBLE) {
                isOpenBottom = true;
            } else {
                isOpenBottom = false;
            }
        }
    }


    /**
     * Save the behavior records and kill this process
     */
    protected void closeApplication() {
        // Behavior records are saved before exiting, because System.exit ends the process and
        // nothing after it runs.
        BehaviorUtility.getInstance().saveEnd();
        BehaviorUtility.getInstance().saveBehaviorToDB();
        AdsBehaviorUtility.getInstance().saveBehaviorToDB();

        // The finish service is started only when after-service is enabled.
        if (CommonInfo.enableAfterService) {
            Intent stopIntent = new Intent(getApplicationContext(), OnFinishService.class);
            startService(stopIntent);
        }

        finish();
        // Ends the whole process, not just this activity, so every other activity and service in
        // it stops too.
        System.exit(0);
    }

    @Override
    public void refreshBottomLayout() {
        // Rebuilds the V2 toolbar from the saved SHORT_CUT_LIST_2: at most its first 10 entries.
        // An empty list gives 10 blank cells.
        if (main2 != null) {
            SharePreferenceManager sm = new SharePreferenceManager(this);
            sm.loadPreference();
            String shortCutStr = sm.getString("SHORT_CUT_LIST_2", "");//順序變更 2的話從Utility取得新的圖形名稱的陣列
            String[] tempArray = null;
            ArrayList<CellToolBar.CellToolBarInfo> newList = new ArrayList<CellToolBar.CellToolBarInfo>();

            // For example, "A,More,Empty" gives three cells: A with its icon and name, More (which
            // cannot be moved), and a blank cell. Blank cells have a null code, so tapping one
            // opens the shortcut editor.
            if (shortCutStr.length() > 0) {
                tempArray = shortCutStr.split(",");
                for (int i = 0; i < Math.min(tempArray.length, 10); i++) {
                    CellToolBar.CellToolBarInfo cellToolBarInfo = new CellToolBar.CellToolBarInfo();
                    if (tempArray[i].equals("More")) {
                        cellToolBarInfo.code = tempArray[i];
                        // The expanded state shows the pressed "More_Up" icon, and the collapsed
                        // state shows "More_Down".
                        if (this.isClickMore) {
                            cellToolBarInfo.drawable =
                                    this.getResources().getDrawable(Utility.getMainLeftMenuIconPressedResource(tempArray[i] + "_" + "Up"));// 有張左右圖是up 有張左右圖是down 需要知道目前的狀態 再給圖片
                        } else {
                            cellToolBarInfo.drawable =
                                    this.getResources().getDrawable(Utility.getMainLeftMenuIconResource(tempArray[i] + "_" + "Down"));// 有張左右圖是up 有張左右圖是down 需要知道目前的狀態 再給圖片
                        }
                        cellToolBarInfo.name = Utility.getShortCutName(this, tempArray[i]);
                        cellToolBarInfo.canMove = false;
                    } else if (tempArray[i].equals("Empty")) {
                    } else {
                        cellToolBarInfo.code = tempArray[i];
                        int shortIcon = Utility.getMainLeftMenuIconResource(tempArray[i]);
                        // A resource value of -1 is treated as no icon, and the cell gets a null
                        // drawable.
                        if (shortIcon == -1) {
                            cellToolBarInfo.drawable = null;
                        } else {
                            cellToolBarInfo.drawable = this.getResources().getDrawable(shortIcon);
                        }
                        cellToolBarInfo.name = Utility.getShortCutName(this, tempArray[i]);
                    }
                    newList.add(cellToolBarInfo);
                }
            } else {
                newList = new ArrayList<CellToolBar.CellToolBarInfo>();
                for (int i = 0; i < 10; i++) {
                    newList.add(new CellToolBar.CellToolBarInfo());
                }
            }

            // The new list is set before refreshLayout, so the redraw uses it.
            main2.setCellList(newList);
            main2.refreshLayout();
        }
    }

    /**
     * Reloads icons, tags and click actions for the classic bar built earlier, using the
     * BUTTON_Code property again. Each child is assumed to be an ImageView. Slot 4 on the channel
     * product types uses code 5, as in the initial setup.
     */
    @Override
    public void refreshBottomLayoutOld() {
        if (BottomMenu != null && BottomMenu.getChildCount() > 0) {
            String[] tempArray = CommonUtility.getConfigProperties(this).getProperty("BUTTON_Code").split(",");

            for (int i = 0; i < BottomMenu.getChildCount(); i++) {
                boolean isChannel = false;
                final ImageView buttonImage = (ImageView) BottomMenu.getChildAt(i);
                final String code;
                if ((CommonInfo.productType == CommonInfo.VERSION_CHINA ||
                        CommonInfo.productType == CommonInfo.VERSION_TELECOM || CommonInfo.productType == CommonInfo.VERSION_MTK)
                        && i == 4) {
                    isChannel = true;

                }

                if (isChannel) {
                    Drawable icon;
                    // A missing "<code>.png" file gives a black placeholder, as in the initial
                    // setup.
                    try (FileInputStream in = this.openFileInput(tempArray[5] + ".png")) {
                        icon = Drawable.createFromStream(in, tempArray[5] + ".png");
                    } catch (IOException e) {
                        icon = new ColorDrawable(Color.BLACK);
                    }
                    buttonImage.setImageDrawable(icon);
                    buttonImage.setTag(tempArray[5]);
                    code = tempArray[5];
                } else {
                    Drawable icon;
                    try (FileInputStream in = this.openFileInput(tempArray[i] + ".png")) {
                        icon = Drawable.createFromStream(in, tempArray[i] + ".png");
                    } catch (IOException e) {
                        icon = new ColorDrawable(Color.BLACK);
                    }
                    buttonImage.setImageDrawable(icon);
                    buttonImage.setTag(tempArray[i]);
                    code = tempArray[i];
                }
                // The new listener replaces the old one and only runs the menu action; it does not
                // record the click.
                buttonImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MainUtility.doMenuAction(BaseActivity.this, code, null, BaseActivity.this, null);
                    }
                });
            }
        }
    }

    @Override
    public void removeShareView() {
        // Removes the button only while it is attached. The view object is kept, so addShareView
        // can attach it again.
        if (mImageView != null) {
            if (mImageView.getParent() != null) {
                WindowManager wm = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(mImageView);
            }
        }
    }

    @Override
    public void setBackData(int newDataType, Bundle data) {
        // The second-to-last fragment in the manager's list receives the data. This needs at least
        // two fragments, and the target must be a BaseFragment.
        List<Fragment> usedFragments = getSupportFragmentManager().getFragments();
        if (usedFragments != null && usedFragments.size() > 1) {
            Fragment previousFragment = usedFragments.get(usedFragments.size() - 2);
            if (previousFragment instanceof BaseFragment) {
                ((BaseFragment) previousFragment).setBackData(newDataType, data);
            }
        }
    }

    @Override
    public void setBottomMenu() {
        // Layout mode 2 selects the classic bottom menu.
        setBottomMenu(2);
    }

    @Override
    public void setBottomMenuEnable(boolean isShow) {
        // In multiple-window mode the content sits above short_cut_title, the classic bar is
        // hidden, and main2 is toggled. The title shows only when main2 is shown and expanded.
        // This branch uses main2 without a null check.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) findViewById(R.id.content_frame).getLayoutParams();
            rlp.addRule(RelativeLayout.ABOVE, R.id.short_cut_title);
            findViewById(R.id.content_frame).setLayoutParams(rlp);
            if (BottomMenu != null && BottomMenu.getVisibility() == View.VISIBLE) {
                BottomMenu.setVisibility(View.GONE);
            }
            if (isShow) {
                main2.setVisibility(View.VISIBLE);
                findViewById(R.id.short_cut_title).setVisibility(isClickMore ? View.VISIBLE : View.GONE);
            } else {
                main2.setVisibility(View.GONE);
                findViewById(R.id.short_cut_title).setVisibility(View.GONE);
            }
        } else {
            // Outside multiple-window mode, without a classic bar nothing changes, including the
            // content layout rule.
            if (BottomMenu == null) {
                return;
            }
            // The content sits above the classic bar, main2 and the title are hidden, and only the
            // classic bar is toggled.
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) findViewById(R.id.content_frame).getLayoutParams();
            rlp.addRule(RelativeLayout.ABOVE, R.id.content_bottom_menu);
            findViewById(R.id.content_frame).setLayoutParams(rlp);
            if (main2 != null && main2.getVisibility() == View.VISIBLE) {
                main2.setVisibility(View.GONE);
                findViewById(R.id.short_cut_title).setVisibility(View.GONE);
            }

            if (isShow) {
                BottomMenu.setVisibility(View.VISIBLE);
            } else {
                BottomMenu.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setBottomMenuIcon(int layoutMode, View detailFrameView) {
        // Mode 2 builds the classic bar and ignores detailFrameView. Any other mode builds the
        // new-portal bar inside detailFrameView, which must not be null.
        if (layoutMode == 2) {
            setupOldDetailFrameBottomMenu();
        } else {
            setupSingleDoubleDetailFrameBottomMenu(detailFrameView);
        }
    }

    @Override
    public void setLeftMenuAccount() {
    }

    @Override
    public void setPushMessage(Activity context, final String msg) {
    }

    @Override
    public void setLeftMenuCode(final String topCode) {
    }


    @Override
    public void startActivity(FragmentActivity activity, Fragment fragment, Bundle bundle, int requestCode) {

    }

    private void setBottomMenu(int layoutMode) {
        // Builds only when the bar exists and is still empty, so repeated calls do not add a
        // second row of buttons.
        if (BottomMenu != null && BottomMenu.getChildCount() == 0) {
            setBottomMenuIcon(layoutMode, null);
        }
    }

    public void progressbarClick(View v) {
    }

    /**
     * Must run on the UI thread. bringToFront puts the bar above views added later, and an already
     * visible bar is left as it is.
     */
    protected void showProgressBar() {
        if (progressBar == null) {
            progressBar = findViewById(R.id.activity_progress_bar);
        }

        if (progressBar != null) {
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.bringToFront();
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the classic bar and wires the V2 toolbar, which must exist in the layout, then fills
     * it from the saved shortcuts.
     */
    public void setBottomMenuLayout(LinearLayout view) {
        BottomMenu = view;
        // 一頁式 (showMode 3) 的底部工具列
        main2 = (CellToolBarV2) findViewById(R.id.content_bottom_menu_v2);
        main2.setTextSize(UICalculator.getRatioWidth(this, 12)); // 格子名稱的字高 (同快捷列編輯的這條工具列；預設只有 10 像素)
        // 空格開啟快捷列編輯，「更多」展開或收起上面一列，其他格開啟它的功能 (如同在選單點它)
        main2.setClickListener(new CellToolBarV2.onCellToolBarListener() {
            @Override
            public void onChange(ArrayList<CellToolBar.CellToolBarInfo> cellList) {
            }

            @Override
            public void onClick(View view, int index, CellToolBar.CellToolBarInfo cellToolBarInfo) {
                // A null code marks a blank cell, and tapping it opens the shortcut editor through
                // the normal function path.
                if (cellToolBarInfo.code == null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "ShortCutEditManager");
                    bundle.putBundle("Config", new Bundle());
                    doFunctionEvent(bundle);
                } else if (cellToolBarInfo.code.equals("More")) {
                    isClickMore = !isClickMore;
                    main2.setViewMode(isClickMore ? CellToolBarV2.ViewMode.EXPAND : CellToolBarV2.ViewMode.COLLAPSE);
                    // For example, a 48 px toolbar_height gives 96 px when expanded and 48 px when
                    // collapsed.
                    main2.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.toolbar_height) * (isClickMore ? 2 : 1); // 展開時兩列各有一列的高
                    // Rebuilt so that the "More" cell swaps between its up and down icons.
                    refreshBottomLayout();
                } else {
                    MainUtility.doMenuAction(BaseActivity.this, cellToolBarInfo.code, cellToolBarInfo.name, BaseActivity.this, null);
                }
            }
        });
        refreshBottomLayout();
    }

    public void setCustomOnBackStackChangedBehaviorInterface(CustomOnBackStackChangedBehaviorInterface customInterface) {
        mCustomOnBackStackChangedBehaviorInterface = customInterface;
    }

    @Override
    public void showFullScreenProgress(final CharSequence message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The full-screen progress view and its text view must both exist in the layout.
                ViewGroup viewGroup = (ViewGroup) findViewById(R.id.activity_full_screen_progress_bar);
                TextView textView = (TextView) viewGroup.findViewById(R.id.full_screen_progress_text);

                // An empty or null message keeps the text already shown.
                if (!TextUtils.isEmpty(message)) {
                    textView.setText(message);
                }

                viewGroup.setVisibility(View.VISIBLE);
                // Consuming every touch blocks the views beneath until hideFullScreenProgressBar
                // sets the view to GONE.
                viewGroup.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
        });
    }

    @Override
    public void showNoProgressDialog() {
        // Shown through the handler, like the other progress calls.
        functionHandler.sendEmptyMessage(HANDLER_NO_PROGRESS_ON);
    }

    @Override
    public void showProgressDialog() {
        functionHandler.sendEmptyMessage(HANDLER_PROGRESS_ON);
    }

    @Override
    public void showProgressDialogImmediately() {
        // Skips the handler and changes the view at once, so the caller must already be on the UI
        // thread.
        showProgressBar();
    }

    @Override
    public void switchBottomLayoutByFragment(boolean isOpen) {
        // Stored, but not read anywhere in this class.
        isOpenByFragment = isOpen;
        if (main2 != null) {
            main2.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        }
        if (second != null) {
            second.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        }
        // short_cut_title must exist in the layout, because it is changed without a null check.
        findViewById(R.id.short_cut_title).setVisibility(isOpen ? View.VISIBLE : View.GONE);
    }

    @Override
    public void switchDelayHint(final boolean isShow) {
        if (delayHint == null) {
            delayHint = (TextView) findViewById(R.id.activity_delay_hint);
        }

        // Text and icon are set on the calling thread, and only the visibility change is posted to
        // the UI thread.
        UICalculator.setAutoText(delayHint,
                CommonUtility.getMessageProperties(this).getProperty("FINANCE_LIST_DELAY_HINT", ""),
                (int) UICalculator.getWidth(this),
                UICalculator.getRatioWidth(this, 12),
                Color.parseColor("#FF5500"));

        Drawable ic_delay = getResources().getDrawable(R.drawable.ic_delay);
        // setCompoundDrawables uses the drawable's own bounds, so they are set here to a square of
        // 12 ratio-width units.
        ic_delay.setBounds(0, 0, (int) UICalculator.getRatioWidth(this, 12), (int) UICalculator.getRatioWidth(this, 12));
        delayHint.setCompoundDrawables(ic_delay, null, null, null);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                delayHint.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void switchLeftMenu() {
        // The list is rebuilt only when the drawer is about to open, not when it closes.
        if (!((SimpleSideDrawer) getSimpleSideDrawer()).isLeftSideOpened()) {
            initLeftMenu();
        }
        ((SimpleSideDrawer) getSimpleSideDrawer()).toggleLeftDrawer();
    }

    @Override
    public void switchPrePrice(final String msg) {
        if (delayHint == null) {
            delayHint = (TextView) findViewById(R.id.activity_delay_hint);
        }
        delayHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(this, 12));

        // FinanceListUtility writes the state text into the hint and returns whether it should be
        // shown. The delay icon is cleared because this view is shared with switchDelayHint.
        final boolean isPre = FinanceListUtility.setProductState(this, msg, delayHint);
        delayHint.setCompoundDrawables(null, null, null, null);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                delayHint.setVisibility(isPre ? View.VISIBLE : View.GONE);
            }
        });
    }

    public interface CustomOnBackStackChangedBehaviorInterface {
        /**
         * Returns true when the implementer has already recorded the change, and then the default
         * back-stack logging is skipped. The call shown here passes null for both the stock code
         * and name.
         */
        boolean checkCustomBehaviorExist(Fragment fragment, String mStockCode, String mStockName);
    }

    @Override
    public void doFunctionEvent(Bundle bundle, FragmentManager manager,
                                int containerViewId) {
        // Uses stack type 0 and no controller fragment.
        doFunctionEvent(bundle, manager, containerViewId, 0, null);
    }

    @Override
    public void doFunctionEvent(Bundle bundle, int type, Fragment fragment) {
        doFunctionEvent(bundle, getSupportFragmentManager(), R.id.content_frame,
                type, fragment);
    }

    @Override
    public void doFunctionEvent(final Bundle bundle, final FragmentManager manager, final int containerViewId, final int stackType,
                                final Fragment controller) {
        // runOnUiThread runs at once on the UI thread and queues the work from any other thread,
        // so EventUtility always runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventUtility.doFunction(BaseActivity.this, manager, containerViewId, bundle, controller, stackType);
            }
        });
    }
}
