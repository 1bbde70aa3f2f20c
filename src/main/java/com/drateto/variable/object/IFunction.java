/*
 * Contract for app-wide services that a host implementation supplies, covering security alerts,
 * login and exit, fragment navigation, bottom and left menus, progress dialogs, stored custom
 * stock data and string conversions of a path and code. Navigation runs through the
 * doFunctionEvent overloads, which differ in how much the caller fixes: the Bundle alone, or also
 * the FragmentManager, container id, enter animation and the fragment to remove. What is not
 * passed in is left to the implementation to choose.
 */
package com.drateto.variable.object;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public interface IFunction {

    /**
     * Both alert methods return a boolean and report the user's answer through the
     * OnSecurityCheckListener passed in, whose callbacks carry the Type of check.
     */
    boolean showUSBDebugAlert(OnSecurityCheckListener listener);

    boolean showRootAlert(OnSecurityCheckListener listener);

    /**
     * Progress of the login flow comes back through the ILoginFlowCallback, using its interrupt
     * and notification codes.
     */
    void doDratetoLogin(Activity act, ILoginFlowCallback loginFlowCallBack);

    void intoMenu(Activity activity);

    void doExitApp();

    void doFunctionEvent(Bundle bundle);

    /**
     * This overload has no FragmentManager parameter, so the implementation must obtain one itself
     * before placing content in containerId.
     */
    void doFunctionEvent(Bundle bundle, int containerId, Fragment removeFromFragment);

    void doFunctionEvent(Bundle bundle, FragmentManager fragmentManager, int containerId);

    /**
     * Fullest form of doFunctionEvent; each shorter overload leaves out some of these arguments.
     */
    void doFunctionEvent(Bundle bundle, FragmentManager fragmentManager, int containerId, int enterAnim, Fragment removeFromFragment);

    void startActivity(FragmentActivity fragmentActivity, Fragment fragment, Bundle bundle, int requestCode);

    boolean doMenuAction(String functionNum, String menuAction, Bundle bundle);

    void doAlertAction(Bundle alertData);

    Bundle getTempAlertData();

    boolean checkUrlToApp();

    boolean checkAppWidgetIntoAP();

    boolean checkOfficialAccount(Bundle bundle);

    boolean isNotificationIntoAP(boolean isValid);

    void setLoginView(LinearLayout linearLayout, String companyName);

    LinearLayout getButtonMenu();

    void setUseCustomLeftMenu(boolean useCustomLeftMenu);

    void getBottomLayout();

    RelativeLayout getNewPortalBottomBar();

    void setBottomMenu();

    void refreshBottomLayout();

    void refreshBottomLayoutOld();

    View getBottomView();

    void changeBottomOrderText(int position, String newText);

    void setBottomMenuIcon(int position, View image);

    void setBottomMenuEnable(boolean bool);

    void switchBottomLayoutByFragment(boolean bool);

    Fragment getCurrentFragment();

    String getCurrentBackStack();

    void setWaitForDeclaration(boolean bool);

    boolean isWaitForDeclaration();

    Intent getMainIntent();

    Drawable getLogo();

    Fragment getCustomMenu();

    boolean isFirstMobileAuthorize();

    void setFirstMobileAuthorize(boolean isFirstMobileAuthorize);

    void initLeftMenu();

    void setLeftMenuAccount();

    void setLeftMenuCode(String topCode);

    void switchLeftMenu();

    View getSimpleSideDrawer();

    String getDelStock(Context context, String paramString);

    String getCustomStockDataV3(Context context);

    /** 顯示自選群組清單 (gid 為目前群組)；清單還不能顯示時回傳 false，呼叫端稍後再試 */
    boolean showCustomGroupList(Handler handler, String gid);

    boolean isNewPortalStyle();

    void saveExceptionReportContent(String content);

    Fragment getCustomFragment(String className);

    void switchDelayHint(boolean b);

    EnumSet.EventType getCustomFragmentEventType(String className);

    void setBackData(int newDataType, Bundle bundle);

    void loginPermission();

    void openSearchPage(CommonSearchInterface csi, String keyWord, int type);

    void updateToPhoneDatabase(Context context, String aid, String code);

    void updateAndSaveData(Context context, String filename, String key, String value);

    /**
     * Each conversion takes a Context, a path and a code and returns a String; only the
     * 9907D-to-9903D group offers an overload with a boolean pushHis.
     */
    String MLSConvert9903Uto9907U(Context context, String path, String code);

    String Convert9903Uto9907U(Context context, String path, String code);

    String MLSConvert9907Dto9903D(Context context, String path, String code, boolean pushHis);

    String Convert9907Dto9903D(Context context, String path, String code);

    String Convert9907Dto9903D(Context context, String path, String code, boolean pushHis);

    void switchPrePrice(String code);

    /**
     * Two separate dialog groups follow: the progress dialog, with normal and immediate show,
     * dismiss and a showing check, and the no-progress dialog with its own show and dismiss, so a
     * show should be paired with the dismiss of the same group.
     */
    void showFullScreenProgress(CharSequence progressContext);

    void showProgressDialogImmediately();

    void showProgressDialog();

    void dismissProgressDialog();

    boolean isProgressDialogShowing();

    void showNoProgressDialog();

    void dismissNoProgressDialog();

    boolean checkInputWord(String oldStr, String newStr, String checkStr);

    void setPushMessage(Activity activity, String msg);

    /**
     * removeShareView takes no argument, so the implementation must keep track of the View that
     * addShareView returned.
     */
    View addShareView();

    void removeShareView();

    void showReloginDialog();

    /**
     * Listener shared by showUSBDebugAlert and showRootAlert; the Type argument tells which check
     * produced the confirm or cancel.
     */
    interface OnSecurityCheckListener {
        enum Type {
            rootCheck,
            usbDebugCheck
        }

        void onConfirm(Type type);

        void onCancel(Type type);
    }
}
