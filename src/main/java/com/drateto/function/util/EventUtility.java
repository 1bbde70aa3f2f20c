/*
 * Routes navigation requests carried in a Bundle to screen changes. The string under
 * "FunctionType" selects a login screen or the general event path. On the event path, the string
 * under "FunctionEvent" picks a target EventType, which is handed to EventCenter.changeFragment
 * together with a config Bundle. A fragment supplied by the hosting activity through IFunction is
 * checked before any built-in ID, so the activity can override every name listed below. A few IDs
 * instead pop the back stack, tear down networking, or send a new request back through the
 * activity, and some branches write process-wide state in CommonInfo or record visits through
 * BehaviorUtility.
 */
package com.drateto.function.util;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.EventCenter;
import com.drateto.function.R;
import com.drateto.network.NetworkManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.EventType;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.utility.CommonUtility;

import java.util.ArrayList;

/**
 * Has no fields and a single static entry point. All state it reads or changes lives in
 * CommonInfo, BehaviorUtility, NetworkManager, the shared preferences and the FragmentManager
 * passed in.
 */
public class EventUtility {

    /**
     * activity must implement IFunction for the EventManager path, because it is cast without a
     * check. fm is the manager whose tags and back stack are inspected and popped. fragmentID is
     * the container for most event screens. requestEventListener and key are forwarded unchanged
     * to every EventCenter.changeFragment call. The result is a screen change, a back-stack pop or
     * nothing; no value is returned. data must not be null, since containsKey is called on it
     * before anything else.
     */
    public static void doFunction(FragmentActivity activity, FragmentManager fm, int fragmentID, Bundle data, Fragment requestEventListener, int key) {
        // Without a FunctionType key there is nothing to route, so the call ends silently, before
        // the log line below.
        if (!data.containsKey("FunctionType")) {
            return;
        }
        String type = data.getString("FunctionType");
        // getString still returns null when the key exists but holds null or a non-string value,
        // so this check is needed before equals is called on type.
        if (type == null) {
            return;
        }
        // Logged before dispatch, so every request with a non-null type appears in the log,
        // including types and IDs that match no branch below.
        DratetoLogger.log("FunctionType:" + type);
        // Both login targets ignore fragmentID and always go into R.id.content_frame. Each builds
        // a fresh config with Back set to false instead of reusing anything the caller sent;
        // LoginManager takes nothing from data beyond the type.
        if (type.equals("LoginManager")) {
            Bundle config = new Bundle();
            config.putBoolean("Back", false);
            EventCenter.changeFragment(activity, fm, EventType.LOGIN_MANAGER, config, requestEventListener, key, R.id.content_frame);
        } else if (type.equals("LoginWebView")) {
            Bundle config = new Bundle();
            config.putBoolean("Back", false);
            // ErrorMsg and WebContent are copied key by key. When data lacks either one, the
            // copied value is null; putString stores the null without failing.
            config.putString("ErrorMsg", data.getString("ErrorMsg"));
            config.putString("WebContent", data.getString("WebContent"));

            EventCenter.changeFragment(activity, fm, EventType.LOGIN_WEBVIEW, config, requestEventListener, key, R.id.content_frame);
        } else if (type.equals("EventManager")) {
            // EventManager is the general path, and the target is named by FunctionEvent. A
            // missing or null ID ends the call here. An empty string passes this check, but unless
            // the activity supplies a custom fragment for it, it is dropped by the non-empty test
            // that guards the long built-in list.
            String eventID = data.getString("FunctionEvent");
            if (eventID == null) {
                return;
            }

            // The caller's nested Config bundle is used when present, so its keys reach the target
            // screen; otherwise a new empty bundle is used. Either way, the keys added below
            // (FunctionEvent, and for some IDs isOrderPageV2 or MarketType) are written into this
            // same config object.
            Bundle config = null;
            if (data.containsKey("Config")) {
                config = data.getBundle("Config");
            } else {
                config = new Bundle();
            }
            // Copying the ID into config keeps it available to the target after several IDs are
            // folded into one EventType, as happens with the four settings IDs and the shared
            // web-view types further down.
            config.putString("FunctionEvent", eventID);

            // The activity is cast without a check, so a host that does not implement IFunction
            // throws ClassCastException here, before any built-in ID is examined. customEvent is
            // used again later for the Menu fragment and to send out a newly built request.
            IFunction customEvent = (IFunction) activity;
            // The activity gets first refusal on every event ID. When it returns a fragment, none
            // of the built-in branches run, not even Menu or RestartProgram. A null return falls
            // through to the fixed ID list.
            Fragment event = customEvent.getCustomFragment(eventID);
            if (event != null) {
                // The visit is recorded with the activity before navigation. Among the built-in
                // IDs, only RestartProgram and Menu are also recorded by this method; the plain
                // mappings are not.
                BehaviorUtility.getInstance().addToQueue(activity, eventID);
                // The activity's EventType is the default. The two checks below can replace it,
                // which changes the name handed to popBackStack or changeFragment.
                EventType eventType = customEvent.getCustomFragmentEventType(eventID);

                boolean goBack = false;

                // Internation is read from the top-level data, not from config, and defaults to
                // false. In multi-window mode the FinanceListManager and InternationalFrame
                // branches set it on the caller's data bundle, so a bundle that passed through
                // them and is sent again lands here as INTERNATIONAL. goBack stays false on this
                // path, so changeFragment always runs.
                if (data.getBoolean("Internation")) {// 如果是InternationalFrame,不管是由何處來，皆重新建立畫面
                    eventType = EventType.INTERNATIONAL;
                } else if (config.getBoolean("Custom")) {
                    if (!config.getBoolean("Reset", false)) {
                        // Reuse needs both a fragment tagged FINANCE_LIST_MANAGER in fm and a true
                        // result from EventCenter.CheckFragmentinBackstack. A tagged fragment that
                        // fails that check leads to a new changeFragment call.
                        if (fm.findFragmentByTag(EventType.FINANCE_LIST_MANAGER.name()) != null) {
                            goBack = EventCenter.CheckFragmentinBackstack(fm, EventType.FINANCE_LIST_MANAGER);
                        }
                    }
                    // Assigned even when goBack is false, so a freshly created Custom screen also
                    // goes under FINANCE_LIST_MANAGER rather than the activity's own EventType.
                    eventType = EventType.FINANCE_LIST_MANAGER;
                }

                if (goBack) {
                    // Flag 0 pops the entries above the named entry and keeps that entry, so the
                    // existing screen returns to the top with its old state. The pop is queued
                    // rather than run at once. The event fragment and config prepared above are
                    // not used in this case.
                    fm.popBackStack(eventType.name(), 0);
                } else {
                    // This overload also receives the activity's fragment instance, while the
                    // built-in branches pass only an EventType and let EventCenter supply the
                    // fragment.
                    EventCenter.changeFragment(activity, fm, eventType, event, config, requestEventListener, key, fragmentID);
                }
            } else if (eventID.equals("RestartProgram")) {
                BehaviorUtility.getInstance().addToQueue(activity, eventID);
                NetworkManager.getInstance().clearNetworkListener();
                NetworkManager.getInstance().removeAllSocket();
                NetworkManager.getInstance().disconnectAll();
                MainUtility.reStart(activity);
            } else if (eventID.equals("IndexQuoteFrame")) {
                // From here on most IDs map one-to-one to an EventType and are shown in fragmentID
                // with the shared config. A branch gets its own comment only when it adds keys,
                // merges several IDs or skips changeFragment.
                EventCenter.changeFragment(activity, fm, EventType.INDEX_QUOTE, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("TypeQuoteFrame")) {
                EventCenter.changeFragment(activity, fm, EventType.TYPE_QUOTE, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("TypeQuoteFrameStageThree")) {
                EventCenter.changeFragment(activity, fm, EventType.TYPE_QUOTE_STAGE_THREE, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("TypeQuoteListFrame")) {
                EventCenter.changeFragment(activity, fm, EventType.TYPE_QUOTE_LIST, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("TypeQuoteListFrameKind")) {
                EventCenter.changeFragment(activity, fm, EventType.TYPE_QUOTE_LIST_KIND, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("FinanceListManager")) {

                // In any other showMode the ID maps straight to FINANCE_LIST_MANAGERV2, and no
                // preference is read.
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {//一頁式，要依照之前halo設定的顯示來顯示
                    // A new SharePreferenceManager is created and loaded on every request. The
                    // mode is read from it after CommonUtility.switchFinanceModeBooleanToInt has
                    // run with the activity.
                    SharePreferenceManager spManager = new SharePreferenceManager(activity);
                    spManager.loadPreference();

                    CommonUtility.switchFinanceModeBooleanToInt(activity);

                    // FinanceListMode defaults to 0 when absent, which selects the multi-column
                    // layout below.
                    int mode = spManager.getInt("FinanceListMode", 0);

                    if (data == null) {
                        data = new Bundle();
                    }
                    // data is the caller's own Bundle object, so this flag stays set after the
                    // call returns. A later doFunction call with the same bundle therefore takes
                    // the INTERNATIONAL override in the custom-fragment path.
                    data.putBoolean("Internation", true);

                    //根據Mode顯示不同畫面
                    switch (mode) {
                        // The mode chooses both the screen and the process-wide
                        // CommonInfo.isMultipleColumn flag, which is assigned before
                        // changeFragment runs. Mode 0 gives true with FINANCE_LIST_MANAGER_V3;
                        // mode 1 gives false with FINANCE_LIST_MANAGER_SIMPLE_V3.
                        case 0:
                            CommonInfo.isMultipleColumn = true;
                            EventCenter.changeFragment(activity, fm, EventType.FINANCE_LIST_MANAGER_V3, config, requestEventListener, key, fragmentID);
                            break;
                        case 1:
                            CommonInfo.isMultipleColumn = false;
                            EventCenter.changeFragment(activity, fm, EventType.FINANCE_LIST_MANAGER_SIMPLE_V3, config, requestEventListener, key, fragmentID);
                            break;
                        // Any other stored value, for example 2 or a negative number, falls to the
                        // big-quote layout with isMultipleColumn set to false.
                        default:
                            CommonInfo.isMultipleColumn = false;
                            EventCenter.changeFragment(activity, fm, EventType.FINANCE_LIST_MANAGER_BIG_QUOTE_V3, config, requestEventListener, key, fragmentID);
                            break;
                    }
                } else {

                    EventCenter.changeFragment(activity, fm, EventType.FINANCE_LIST_MANAGERV2, config, requestEventListener, key, fragmentID);
                }
            } else if (eventID.equals("FinanceListEditManager")) {
                EventCenter.changeFragment(activity, fm, EventType.FINANCE_LIST_EDIT_MANAGER, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("SystemSettingCustom")) {
                EventCenter.changeFragment(activity, fm, EventType.SYSTEM_SETTING_CUSTOM, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("NewSystemSetting")) {
                EventCenter.changeFragment(activity, fm, EventType.NEW_SYSTEM_SETTING, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("OfflinePushSetting")
                    || eventID.equals("Screen")
                    || eventID.equals("FinanceInOut")
                    || eventID.equals("FinanceKBar")) {
                // Four settings IDs share one screen type. The exact ID still travels in config
                // under FunctionEvent, set above.
                EventCenter.changeFragment(activity, fm, EventType.SYSTEM_SETTING_OFFLINEPUSH_SCREEN_INOUT_KBAR, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("PushMessageSetting")) {
                EventCenter.changeFragment(activity, fm, EventType.SYSTEM_SETTING_PUSH_MESSAGE_SETTING, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("Phone")) {
                EventCenter.changeFragment(activity, fm, EventType.PHONE_INFO, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("Charge")) {
                EventCenter.changeFragment(activity, fm, EventType.CHARGE_SETTING, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("FinanceListColumn")) {
                EventCenter.changeFragment(activity, fm, EventType.QUOTE_COLUMN_SETTING, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("MobileAuthorize")) {
                EventCenter.changeFragment(activity, fm, EventType.MOBILE_AUTHORIZE_SETTING, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("MobileAuthorizeChangeNumber")) {
                EventCenter.changeFragment(activity, fm, EventType.MOBILE_AUTHORIZE_CHANGE_NUMBER, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("Precautions")) {
                EventCenter.changeFragment(activity, fm, EventType.MOBILE_AUTHORIZE_DELETE, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("WidgetUpdateSetting")) {
                EventCenter.changeFragment(activity, fm, EventType.APP_WIDGET_UPDATE_CYCLE, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("Menu")) {
                // The back-stack count comes from the activity's support FragmentManager, while
                // the tag lookup and the pops go through fm. The two are the same object only when
                // the caller passes the activity's own manager.
                int backStackCount = activity.getSupportFragmentManager().getBackStackEntryCount();

                // Menu acts as a toggle. With no MENU-tagged fragment in fm the menu is installed;
                // otherwise the whole back stack is popped.
                if (fm.findFragmentByTag(EventType.MENU.name()) == null) {
                    if (backStackCount > 0) {
                        // Popping inclusively with a null name removes every back-stack entry, so
                        // the menu starts from an empty history. The count check skips the call
                        // when there is nothing to pop.
                        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    // A direct transaction is used instead of EventCenter.changeFragment. It
                    // always targets R.id.content_frame regardless of fragmentID, and neither
                    // config nor requestEventListener reaches the menu fragment.
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    Fragment menu = customEvent.getCustomMenu();
                    // The MENU tag set here is what the findFragmentByTag check above finds on the
                    // next Menu request.
                    ft.replace(R.id.content_frame, menu, EventType.MENU.name());

                    // Behavior tracking is restarted around the menu: sendBegin, then
                    // checkBehaviorTempData, then the Menu entry is queued, all before the
                    // transaction commits. This addToQueue overload takes no activity, unlike the
                    // one used for custom fragments and RestartProgram.
                    BehaviorUtility.getInstance().sendBegin();
                    BehaviorUtility.getInstance().checkBehaviorTempData();
                    BehaviorUtility.getInstance().addToQueue("Menu");
                    // With this flag the replace is never recorded as a back-stack entry, so no
                    // later pop reverses this transaction itself.
                    ft.disallowAddToBackStack();
                    // commitAllowingStateLoss lets the commit go ahead after the activity has
                    // saved its state instead of throwing. The change can then be lost if the
                    // activity is recreated.
                    ft.commitAllowingStateLoss();
                } else {//menu已經存在，點選後移除menu
                    try {

                        // Popping after the state has been saved throws IllegalStateException. It
                        // is caught here, so a Menu tap in that window does not crash, and the
                        // request simply ends.
                        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } catch (IllegalStateException e) {
                        e.getStackTrace();
                    }
                }
            } else if (eventID.equals("SystemInfoFrame")) {
                EventCenter.changeFragment(activity, fm, EventType.SYSTEM_INFO, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("PATENT")) {
                EventCenter.changeFragment(activity, fm, EventType.PATENT, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("L_MB_MTK1")
                    || eventID.equals("L_MB_MTK2")
                    || eventID.equals("L_MB_" + CommonInfo.prodID.toUpperCase() + "1")
                    || eventID.equals("L_MB_" + CommonInfo.prodID.toUpperCase() + "2")) {
                // Four IDs reach L_MB_MTK: two fixed ones and two built from CommonInfo.prodID in
                // upper case. With prodID "abc", for example, L_MB_ABC1 and L_MB_ABC2 also match.
                // prodID is read for every request that gets this far down the chain.
                EventCenter.changeFragment(activity, fm, EventType.L_MB_MTK, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("L_MB_MTK_CONTENT")) {
                EventCenter.changeFragment(activity, fm, EventType.L_MB_MTK_CONTENT, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("SYSTEM_VERSION")) {
                EventCenter.changeFragment(activity, fm, EventType.SYSTEM_VERSION, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("SYSTEM_AGREEMENT")) {
                EventCenter.changeFragment(activity, fm, EventType.SYSTEM_AGREEMENT, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("OfflinePushDescription")) {
                EventCenter.changeFragment(activity, fm, EventType.OFFLINE_PUSH_DESCRIPTION, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("FutureFrame")) {
                // isOrderPageV2 is taken from the top-level data, not from config. It defaults to
                // false and overwrites any value the caller put in Config.
                config.putBoolean("isOrderPageV2", data.getBoolean("isOrderPageV2", false));
                EventCenter.changeFragment(activity, fm, EventType.FUTURE, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("FutureSearchFrame")) {
                // MarketType is forced to "03" here and to "04" for OptionSearchFrame, replacing
                // whatever the caller passed in Config under that key.
                config.putString("MarketType", "03");
                EventCenter.changeFragment(activity, fm, EventType.FUTURE_SEARCH, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("OptionSearchFrame")) {
                config.putString("MarketType", "04");
                EventCenter.changeFragment(activity, fm, EventType.OPTION_SEARCH, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("OptionFrameList")) {
                // Same isOrderPageV2 copy from data as in FutureFrame.
                config.putBoolean("isOrderPageV2", data.getBoolean("isOrderPageV2", false));
                EventCenter.changeFragment(activity, fm, EventType.OPTION, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("OptionTFrame")) {
                EventCenter.changeFragment(activity, fm, EventType.OPTION_T, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("InternationalFrame")) {

                // Uses the same multi-window routing as FinanceListManager. In that mode,
                // InternationalFrame opens one of the three V3 finance-list screens chosen by
                // FinanceListMode; only in other modes does it open INTERNATIONAL.
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {//一頁式，要依照之前halo設定的顯示來顯示
                    SharePreferenceManager spManager = new SharePreferenceManager(activity);
                    spManager.loadPreference();

                    CommonUtility.switchFinanceModeBooleanToInt(activity);

                    int mode = spManager.getInt("FinanceListMode", 0);

                    if (data == null) {
                        data = new Bundle();
                    }
                    // Written into the caller's data bundle, as in the FinanceListManager branch,
                    // with the same effect on later calls that reuse the bundle.
                    data.putBoolean("Internation", true);

                    //根據Mode顯示不同畫面
                    switch (mode) {
                        case 0:
                            CommonInfo.isMultipleColumn = true;
                            EventCenter.changeFragment(activity, fm, EventType.FINANCE_LIST_MANAGER_V3, config, requestEventListener, key, fragmentID);
                            break;
                        case 1:
                            CommonInfo.isMultipleColumn = false;
                            EventCenter.changeFragment(activity, fm, EventType.FINANCE_LIST_MANAGER_SIMPLE_V3, config, requestEventListener, key, fragmentID);
                            break;
                        default:
                            CommonInfo.isMultipleColumn = false;
                            EventCenter.changeFragment(activity, fm, EventType.FINANCE_LIST_MANAGER_BIG_QUOTE_V3, config, requestEventListener, key, fragmentID);
                            break;
                    }
                } else {
                    EventCenter.changeFragment(activity, fm, EventType.INTERNATIONAL, config, requestEventListener, key, fragmentID);
                }
            } else if (eventID.equals("NewsFrame")) {
                EventCenter.changeFragment(activity, fm, EventType.NEWS, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("StockNewsList")) {
                EventCenter.changeFragment(activity, fm, EventType.STOCK_NEWS_LIST, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("StockNewsDetail")) {
                EventCenter.changeFragment(activity, fm, EventType.STOCK_NEWS_DETAIL, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("AlertNotification")) {
                EventCenter.changeFragment(activity, fm, EventType.ALERT_NOTIFICATION, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("AfterMarketInfoFrame")) {
                EventCenter.changeFragment(activity, fm, EventType.MARKET_INFO, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("WebAfterViewV2")) {
                EventCenter.changeFragment(activity, fm, EventType.WEB_AFTER_VIEW_V2, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("NativeAfterViewV2")) {
                EventCenter.changeFragment(activity, fm, EventType.NATIVE_AFTER_VIEW_V2, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("NewStockDetail_NativeAfterViewV2")) {
                EventCenter.changeFragment(activity, fm, EventType.NEWSTOCKDETAIL_NATIVE_AFTER_VIEW_V2, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("DecisionFrame")) {
                EventCenter.changeFragment(activity, fm, EventType.DECISION, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("WebAfterView")) {
                EventCenter.changeFragment(activity, fm, EventType.WEB_AFTER_VIEW, config, requestEventListener, key, fragmentID);
            } else if (eventID.equals("FundationInfoFrame")) {
                EventCenter.changeFragment(activity, fm, EventType.FUNDATION_INFO, config, requestEventListener, key, fragmentID);
            } else if (!eventID.equals("")) {
                if (eventID.equals("StockDetail")) {
                    // The inner list is again a plain ID-to-EventType mapping into fragmentID with
                    // the shared config.
                    EventCenter.changeFragment(activity, fm, EventType.STOCK_DETAIL, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("ClassicTransactionDetailColumnSetting")) {// 經典版逐筆明細之多欄位設定
                    EventCenter.changeFragment(activity, fm, EventType.TRANSACTIONDETAIL_COLUMN_SETTING, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("IndexFundsFlowPortrait")) {// 大盤資金流向(直)
                    EventCenter.changeFragment(activity, fm, EventType.INDEX_FUNDS_FLOW_PORTRAIT, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("IndexFundsFlowLandscape")) {// 大盤資金流向(橫)
                    EventCenter.changeFragment(activity, fm, EventType.INDEX_FUNDS_FLOW_LANDSCAPE, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("JiangBoDiagram")) {// 將博圖型
                    EventCenter.changeFragment(activity, fm, EventType.JIANG_BO_DIAGRAM, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("SmartChooseStock")) {// 選股精靈
                    EventCenter.changeFragment(activity, fm, EventType.SMART_CHOOSE_STOCK, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("FundationInfoFrame")) {// 基本資料
                    EventCenter.changeFragment(activity, fm, EventType.FUNDATION_INFO, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("UnderwritingBallot")) {// 抽籤資訊
                    EventCenter.changeFragment(activity, fm, EventType.UNDERWRITING_BALLOT, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("AlertConditionSetting")) {//警報條件設定
                    EventCenter.changeFragment(activity, fm, EventType.ALERT_CONDITION_SETTING, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("AlertSetting")) {
                    EventCenter.changeFragment(activity, fm, EventType.ALERT_SETTING, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("FinanceNewsList")) {
                    EventCenter.changeFragment(activity, fm, EventType.FINANCE_NEWS_LIST, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("FinanceNewsDetail")) {
                    EventCenter.changeFragment(activity, fm, EventType.FINANCE_NEWS_DETAIL, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("PersonalMessageList")) {
                    EventCenter.changeFragment(activity, fm, EventType.PERSONAL_MESSAGE_LIST, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("WebAuction")) {
                    EventCenter.changeFragment(activity, fm, EventType.WEB_AUCTION, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("TrendAnalysis")) {
                    EventCenter.changeFragment(activity, fm, EventType.TREND_ANALYSIS, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("FinanceAnalysis")) {
                    EventCenter.changeFragment(activity, fm, EventType.FINANCE_ANALYSIS, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("TechniqueDiagram")) {
                    EventCenter.changeFragment(activity, fm, EventType.TECHNIQUE_DIAGRAM, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("ShowWebView")) {
                    EventCenter.changeFragment(activity, fm, EventType.SHOW_WEB_VIEW, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("ShowWebUrl")) {
                    // ShowWebView and ShowWebUrl open the same SHOW_WEB_VIEW type; ShowWebUrl2 is
                    // the ID that maps to SHOW_WEB_URL.
                    EventCenter.changeFragment(activity, fm, EventType.SHOW_WEB_VIEW, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("ShowWebUrl2")) {
                    EventCenter.changeFragment(activity, fm, EventType.SHOW_WEB_URL, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("StockOption")) {
                    EventCenter.changeFragment(activity, fm, EventType.STOCK_OPTION, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("StockOptionListV2")) {
                    EventCenter.changeFragment(activity, fm, EventType.STOCK_OPTION_LIST_V2, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("StockOptionTarget")) {
                    EventCenter.changeFragment(activity, fm, EventType.STOCK_OPTION_TARGET, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("WarrantFilter")) {
                    EventCenter.changeFragment(activity, fm, EventType.WARRANT_FILTER, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("WarrantPopularRank")) {
                    EventCenter.changeFragment(activity, fm, EventType.WARRANT_POPULAR_RANK, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("StockOptionCalculator")) {
                    EventCenter.changeFragment(activity, fm, EventType.STOCK_OPTION_CACULATOR, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("StockOptonCalculateResult")) {
                    EventCenter.changeFragment(activity, fm, EventType.STOCK_OPTION_CACULATOR_RESULT, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("RTDiagram")) {
                    EventCenter.changeFragment(activity, fm, EventType.RT_DIAGRAM, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("OverSeaMenu")) {
                    EventCenter.changeFragment(activity, fm, EventType.OVER_SEA_MENU, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("OverSeaSubMenu")) {
                    EventCenter.changeFragment(activity, fm, EventType.OVER_SEA_SUB_MENU, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("OverSeaOptionMenu")) {
                    // OverSeaOptionMenu shows nothing itself. It builds a fresh request and hands
                    // it to the activity's doFunctionEvent. The incoming config is not forwarded,
                    // so only the keys built here travel with the new request.
                    Bundle eventData = new Bundle();
                    eventData.putString("FunctionType", "EventManager");
                    Bundle eventConfig = new Bundle();
                    // functionIDs and functionNames are parallel lists with one entry each, and
                    // selected 0 points at that single entry.
                    ArrayList<String> IDs = new ArrayList<>();
                    IDs.add("FTXO");

                    ArrayList<String> names = new ArrayList<>();
                    names.add("歐台選");
                    eventConfig.putStringArrayList("functionIDs", IDs);
                    eventConfig.putStringArrayList("functionNames", names);
                    eventConfig.putInt("selected", 0);
                    // isOSF is set to true in this built config and nowhere else in this method.
                    eventConfig.putBoolean("isOSF", true);

                    //二層選單
                    eventData.putString("FunctionEvent", "OptionTFrame");
                    // The nested request names OptionTFrame. If it comes back through this method,
                    // it maps to OPTION_T unless the activity supplies a custom fragment for that
                    // ID, and the keys built here become its config.
                    eventData.putBundle("Config", eventConfig);
                    // Dispatch goes through IFunction, so the activity decides how the new request
                    // is handled. The requestEventListener and key of this call are not passed
                    // along.
                    customEvent.doFunctionEvent(eventData);
                } else if (eventID.equals("OverSeaOptionSubMenu")) {
                    EventCenter.changeFragment(activity, fm, EventType.OVER_SEA_OPTION_SUB_MENU, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("OverSeaOptionTFrame")) {
                    EventCenter.changeFragment(activity, fm, EventType.OVER_SEA_OPTION_T, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("FinanceInvestment")) {
                    EventCenter.changeFragment(activity, fm, EventType.FINANCE_INVESTMENT, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("ExcludeDRCalculator")) {
                    EventCenter.changeFragment(activity, fm, EventType.EXCLUDE_DR_CALCULATOR, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("InvestCalculating")) {
                    EventCenter.changeFragment(activity, fm, EventType.INVEST_CALCULATOR, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("InvestAddProduct")) {
                    EventCenter.changeFragment(activity, fm, EventType.INVEST_ADD_PRODUCT, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("InvestClosePosition")) {
                    EventCenter.changeFragment(activity, fm, EventType.INVEST_CLOSE_POSITION, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("InvestSearch")) {
                    EventCenter.changeFragment(activity, fm, EventType.INVEST_SEARCH, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("MinutePrice")) {
                    EventCenter.changeFragment(activity, fm, EventType.MINUTE_PRICE, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("StockInfoMenu")) {
                    EventCenter.changeFragment(activity, fm, EventType.STOCK_INFO_MENU, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("NewStockDetail_StockInfoMenu")) {
                    EventCenter.changeFragment(activity, fm, EventType.NEW_STOCKDETAIL_STOCK_INFO_MENU, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("AlertCondition")) {
                    EventCenter.changeFragment(activity, fm, EventType.ALERT_CONDITION, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("CrossExchangeV2")) {
                    EventCenter.changeFragment(activity, fm, EventType.CROSS_EXCHANGEV2, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("RuleConfirm")) {
                    EventCenter.changeFragment(activity, fm, EventType.RULE_CONFIRM, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("RuleConfirmV2")) {
                    EventCenter.changeFragment(activity, fm, EventType.RULE_CONFIRMV2, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("ChargeFragment")) {
                    EventCenter.changeFragment(activity, fm, EventType.CHARGE, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("AddCustomList")) {
                    EventCenter.changeFragment(activity, fm, EventType.ADD_CUSTOM_LIST, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("PersonalMessageDetail")) {
                    EventCenter.changeFragment(activity, fm, EventType.PERSONAL_MESSAGE_DETAIL, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("InternationalListEditManager")) {
                    EventCenter.changeFragment(activity, fm, EventType.INTERNATIONAL_LIST_EDIT_MANAGER, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("StockDetailLayoutEdit")) {// 個股底下詳細資訊排版設定
                    EventCenter.changeFragment(activity, fm, EventType.STOCK_DETAIL_LAYOUT_EDIT, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("InvestUnrealizeColumn")) {// 未實現多欄位設定
                    EventCenter.changeFragment(activity, fm, EventType.INVEST_UNREALIZE_COLUMN, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("InvestRealizeColumn")) {// 已實現多欄位設定
                    EventCenter.changeFragment(activity, fm, EventType.INVEST_REALIZE_COLUMN, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("SO_Order")) {
                    EventCenter.changeFragment(activity, fm, EventType.SO_ORDER, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("ODDLOT_Order")) {
                    EventCenter.changeFragment(activity, fm, EventType.ODDLOT_ORDER, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("FO_Order_Future")) {
                    EventCenter.changeFragment(activity, fm, EventType.FO_ORDER_FUTURE, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("FO_Order_Option")) {
                    EventCenter.changeFragment(activity, fm, EventType.FO_ORDER_OPTION, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("FO_Order_Stop")) {
                    EventCenter.changeFragment(activity, fm, EventType.FO_ORDER_STOP, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("FO_Order_Touch")) {
                    EventCenter.changeFragment(activity, fm, EventType.FO_ORDER_TOUCH, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("GO_Order")) {
                    EventCenter.changeFragment(activity, fm, EventType.GO_ORDER, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("EO_Order")) {
                    EventCenter.changeFragment(activity, fm, EventType.EO_ORDER, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("EO_Order_Future")) {
                    EventCenter.changeFragment(activity, fm, EventType.EO_ORDER_FUTURE, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("EO_Order_Option")) {
                    EventCenter.changeFragment(activity, fm, EventType.EO_ORDER_OPTION, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("ShortCutEditManager")) {
                    EventCenter.changeFragment(activity, fm, EventType.SHORT_CUT_EDIT_MANAGER, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("AppExcuteSetting")) {
                    EventCenter.changeFragment(activity, fm, EventType.APP_EXCUTE_SETTING, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("AppExcuteSettingSub")) {
                    EventCenter.changeFragment(activity, fm, EventType.APP_EXCUTE_SETTING_SUB, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("InvestCalculatingV3")) {// 投資試算v3
                    // The V3 calculator IDs here and on the next mapping reuse the same EventTypes
                    // as InvestCalculating and ExcludeDRCalculator, so each pair opens the same
                    // screen type.
                    EventCenter.changeFragment(activity, fm, EventType.INVEST_CALCULATOR, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("ExcludeDRCalculatorV3")) {// 除權息試算v3
                    EventCenter.changeFragment(activity, fm, EventType.EXCLUDE_DR_CALCULATOR, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("SubscriptionPrefecture")) {
                    EventCenter.changeFragment(activity, fm, EventType.SUBSCRIPTION_PREFECTURE, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("SubscriptionPrefectureDetail")) {
                    EventCenter.changeFragment(activity, fm, EventType.SUBSCRIPTION_PREFECTURE_DETAIL, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("SubscriptionPrefectureAlert")) {
                    EventCenter.changeFragment(activity, fm, EventType.SUBSCRIPTION_PREFECTURE_ALERT, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("PiecemealDeal")) {
                    EventCenter.changeFragment(activity, fm, EventType.PIECEMEAL_DEAL, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("AccountManager")) {
                    EventCenter.changeFragment(activity, fm, EventType.ACCOUNT_MANAGER, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("PersonalInfo")) {
                    EventCenter.changeFragment(activity, fm, EventType.PERSONAL_INFO, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("AccountEditor")) {
                    EventCenter.changeFragment(activity, fm, EventType.ACCOUNT_EDITOR, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("AccountSequence")) {
                    EventCenter.changeFragment(activity, fm, EventType.ACCOUNT_SEQUENCE, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("ShowHtmlPage")) {
                    EventCenter.changeFragment(activity, fm, EventType.SHOW_HTML_PAGE, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("Accounts")) {
                    // Accounts reuses an existing ACCOUNTS fragment. If one is tagged in fm, the
                    // back stack is popped to the entry named ACCOUNTS with flag 0, which keeps
                    // that entry, instead of opening a second copy. Unlike the Custom path above,
                    // no separate back-stack check is made.
                    boolean goBack = false;
                    if (fm.findFragmentByTag(EventType.ACCOUNTS.name()) != null) {
                        goBack = true;
                    }

                    if (goBack) {
                        fm.popBackStack(EventType.ACCOUNTS.name(), 0);
                    } else {
                        EventCenter.changeFragment(activity, fm, EventType.ACCOUNTS, config, requestEventListener, key, fragmentID);
                    }
                } else if (eventID.equals("AccountsDetail")) {
                    EventCenter.changeFragment(activity, fm, EventType.ACCOUNTS_DETAIL, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("ActiveBack")) {
                    EventCenter.changeFragment(activity, fm, EventType.ACTIVE_BACK_SETTING, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("BranchMapList")) {
                    EventCenter.changeFragment(activity, fm, EventType.BRANCH_MAP_LIST, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("WEB_GOOGLE_MAP")) {
                    EventCenter.changeFragment(activity, fm, EventType.WEB_GOOGLE_MAP, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("TypeQuoteUS")) {
                    EventCenter.changeFragment(activity, fm, EventType.TYPE_QUOTE_US, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("TypeQuoteHK")) {
                    EventCenter.changeFragment(activity, fm, EventType.TYPE_QUOTE_HK, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("TypeQuoteCN")) {
                    EventCenter.changeFragment(activity, fm, EventType.TYPE_QUOTE_CN, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("SECURITIES_NOTIFICATION")) {
                    EventCenter.changeFragment(activity, fm, EventType.SECURITIES_NOTIFICATION, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("SecretiesManage")) {
                    EventCenter.changeFragment(activity, fm, EventType.SECURITIES_MANAGE, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("ElecVote")) {
                    EventCenter.changeFragment(activity, fm, EventType.ELEC_VOTE, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("EmptyFram")) {
                    EventCenter.changeFragment(activity, fm, EventType.EMPTY_FRAME, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("TVMainMenu")) {
                    EventCenter.changeFragment(activity, fm, EventType.TVMAIN_MENU, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("LeftMain")) {
                    EventCenter.changeFragment(activity, fm, EventType.TV_LEFT_MAIN, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("LeftChild")) {
                    EventCenter.changeFragment(activity, fm, EventType.TV_LEFT_CHILD, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("TVFinanceList")) {
                    EventCenter.changeFragment(activity, fm, EventType.TV_FINANCE_LIST, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("TVStockOffers")) {
                    EventCenter.changeFragment(activity, fm, EventType.TV_STOCK_OFFERS, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("TVSelfChoose")) {
                    EventCenter.changeFragment(activity, fm, EventType.TV_SELF_CHOOSE, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("CenterMain")) {
                    EventCenter.changeFragment(activity, fm, EventType.TV_CENTER_MAIN, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("TVStockDetail")) {
                    EventCenter.changeFragment(activity, fm, EventType.TV_STOCK_DETAIL, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("TVTechDiagram")) {
                    EventCenter.changeFragment(activity, fm, EventType.TV_TECH_DIAGRAM, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("RightMain")) {
                    EventCenter.changeFragment(activity, fm, EventType.TV_RIGHT_MAIN, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("TVTransactionDetail")) {
                    EventCenter.changeFragment(activity, fm, EventType.TV_TRANSACTION_DERTAIL, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("TVComplexPrice")) {
                    EventCenter.changeFragment(activity, fm, EventType.TV_COMPLEX_PRICE, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("TVComplexChoose")) {
                    EventCenter.changeFragment(activity, fm, EventType.TV_COMPLEX_CHOOSE, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("TVFinanceNewsList")) {
                    EventCenter.changeFragment(activity, fm, EventType.TV_FINANCENEWS_LIST, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("TVNewsDetail")) {
                    EventCenter.changeFragment(activity, fm, EventType.TV_FINANCENEWS_DETAIL, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("TVBestFive")) {
                    EventCenter.changeFragment(activity, fm, EventType.TV_BEST_FIVE, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("TVMinutePrice")) {
                    EventCenter.changeFragment(activity, fm, EventType.TV_MINUTES_PRICE, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("TVStocksNews")) {
                    EventCenter.changeFragment(activity, fm, EventType.TV_STOCK_NEWS, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("TVStockNewsDetail")) {
                    EventCenter.changeFragment(activity, fm, EventType.TV_STOCK_NEWS_DETAIL, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("FinanceAnalysisV2")) {
                    EventCenter.changeFragment(activity, fm, EventType.FINANCE_ANALYSIS_V2, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("TrendAnalysisV2")) {
                    EventCenter.changeFragment(activity, fm, EventType.TREND_ANALYSIS_V2, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("TVAddStock")) {
                    EventCenter.changeFragment(activity, fm, EventType.TV_ADD_STOCKS, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("TVFinanceListEdit")) {
                    EventCenter.changeFragment(activity, fm, EventType.TV_FINANCE_LIST_EDIT, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("TVMobileAuthorize")) {
                    EventCenter.changeFragment(activity, fm, EventType.TV_SYSTEN_SETTINGS, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("ShowMode")) {
                    EventCenter.changeFragment(activity, fm, EventType.SYSTEM_SETTING_MODE_SWITCH, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("TVRuleConfirm")) {
                    EventCenter.changeFragment(activity, fm, EventType.TV_RULE_CONFIRM, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("TvMobileAuthorizeChangeNumber")) {
                    EventCenter.changeFragment(activity, fm, EventType.TV_MOBILEAUTHORIZECHANGENUMBER, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("FingerTouch")) {
                    EventCenter.changeFragment(activity, fm, EventType.FINGER_TOUCH, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("FingerTouchAccount")) {
                    EventCenter.changeFragment(activity, fm, EventType.FINGER_TOUCH_ACCOUNT, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("VideoPlatform")) {
                    // VideoPlatform opens SECURITIES_MANAGE, the same type as SecretiesManage.
                    EventCenter.changeFragment(activity, fm, EventType.SECURITIES_MANAGE, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("CooperationAreaMenu")) {
                    EventCenter.changeFragment(activity, fm, EventType.COOPERATION_AREA_MENU, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("CooperationAreaSubMenu")) {
                    EventCenter.changeFragment(activity, fm, EventType.COOPERATION_AREA_SUB_MENU, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("CooperationAreaDetail")) {
                    EventCenter.changeFragment(activity, fm, EventType.COOPERATION_AREA_DETAIL, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("Gubahome")) {
                    EventCenter.changeFragment(activity, fm, EventType.GUBA_HOME, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("Gubastock")) {
                    EventCenter.changeFragment(activity, fm, EventType.GUBA_STOCK, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("Gubacontent")) {
                    EventCenter.changeFragment(activity, fm, EventType.GUBA_CONTENT, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("Gubahot")) {
                    EventCenter.changeFragment(activity, fm, EventType.GUBA_HOT, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("Gubahotbar")) {
                    EventCenter.changeFragment(activity, fm, EventType.GUBA_HOT_BAR, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("Gubasearch")) {
                    EventCenter.changeFragment(activity, fm, EventType.GUBA_SEARCH, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("Gubalogin")) {
                    EventCenter.changeFragment(activity, fm, EventType.GUBA_SIGN, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("Gubaregister")) {
                    EventCenter.changeFragment(activity, fm, EventType.GUBA_REGISTER, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("Gubapost")) {
                    EventCenter.changeFragment(activity, fm, EventType.GUBA_POST, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("Gubarepost")) {
                    EventCenter.changeFragment(activity, fm, EventType.GUBA_REPOST, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("Gubauser_out")) {
                    EventCenter.changeFragment(activity, fm, EventType.GUBA_USER, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("Gubauser_detial")) {
                    EventCenter.changeFragment(activity, fm, EventType.GUBA_USER_DETIAL, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals(SharePreferenceKey.SECURITIES_DECLARATION)) {
                    EventCenter.changeFragment(activity, fm, EventType.DECLARATION, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("TradeRiskAgreement")) {
                    EventCenter.changeFragment(activity, fm, EventType.TRADERISKAGREEMENT, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("DratetoChannel")) {
                    EventCenter.changeFragment(activity, fm, EventType.DRATETO_CHANNEL, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("HomePage")) { // 進入主頁
                    EventCenter.changeFragment(activity, fm, EventType.EASY_HOMEPAGE, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("SelfChoose")) { // 進入自選股
                    EventCenter.changeFragment(activity, fm, EventType.EASY_SELFCHOOSE, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("EasyPrice")) { // 進入報價
                    EventCenter.changeFragment(activity, fm, EventType.EASY_PRICE, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("EasyInformation")) { // 進入資訊
                    EventCenter.changeFragment(activity, fm, EventType.EASY_INFORMATION, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("AboutMe")) { // 進入關於我
                    EventCenter.changeFragment(activity, fm, EventType.EASY_ABOUTME, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("DratetoChannel")) { // 進入麥頻道
                    EventCenter.changeFragment(activity, fm, EventType.DRATETO_CHANNEL, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("NewEasyMenu")) { // 新版報價 進入自選股
                    EventCenter.changeFragment(activity, fm, EventType.NEW_EASY_MENU, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("EditEasyManager")) { // 新版報價 進入自選編輯
                    EventCenter.changeFragment(activity, fm, EventType.NEW_EASY_EDIT, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("SelfEditEasyFram")) { // 新版報價 進入個人編輯
                    EventCenter.changeFragment(activity, fm, EventType.NEW_SELF_EDIT, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("Noticeinformation")) { // 公告資訊
                    EventCenter.changeFragment(activity, fm, EventType.NOTICEINFO, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("Promotion_area")) { // 推廣專區
                    EventCenter.changeFragment(activity, fm, EventType.PROMOTION_AREA, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("Promotion_area_detail")) { // 推廣專區
                    EventCenter.changeFragment(activity, fm, EventType.PROMOTION_AREA_DETAIL, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("CSCenter")) { // 聯絡我們
                    EventCenter.changeFragment(activity, fm, EventType.CS_CENTER, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("StockDog")) { // 股狗
                    // StockDog and, further down, NewStockDetail both open
                    // COOPERATION_AREA_SUB_MENU.
                    EventCenter.changeFragment(activity, fm, EventType.COOPERATION_AREA_SUB_MENU, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("OfficialAccount")) { // OA
                    // OfficialAccount bypasses changeFragment. When CommonInfo.officialAccount is
                    // set, that object opens its own main fragment into R.id.content_frame, not
                    // fragmentID, and the activity toolbar is hidden afterwards. When
                    // officialAccount is null, the request does nothing.
                    if (CommonInfo.officialAccount != null) {
                        CommonInfo.officialAccount.openMainFragmentByReplace(activity, R.id.content_frame, true, false);
                        ((Toolbar) activity.findViewById(R.id.activity_toolbar)).setVisibility(View.GONE);
                    }
                } else if (eventID.equals("SmartChooseEdit")) {// 群組名稱編輯+單一群組說明
                    EventCenter.changeFragment(activity, fm, EventType.SMART_EDIT_CONDITION_GROUP, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("SmartChooseAdd")) {// 新增群組說明
                    EventCenter.changeFragment(activity, fm, EventType.SMART_ADD_CONDITION_GROUP, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("SmartContentPage")) {// 條件選股內容界面
                    EventCenter.changeFragment(activity, fm, EventType.SMART_CONTENT_CHOOSE_PAGE, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("SmartHomePage")) {// 主頁面+交叉主頁面
                    EventCenter.changeFragment(activity, fm, EventType.SMART_HOME_PAGE, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("SmartAlreadyCorssDay")) {// 已交割註記+已刪除註記
                    EventCenter.changeFragment(activity, fm, EventType.SMART_ALREADY_CORSSDAY_DEL, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("SmartGroupHistoryFragment")) {// 修改歷史選股跳轉選股精靈
                    EventCenter.changeFragment(activity, fm, EventType.SMART_GROUP_HISTORY, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("SmartGroupChangeFram")) {// 群組切換+群組修改
                    EventCenter.changeFragment(activity, fm, EventType.SMART_GROUP_CHANGE_FRAM, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("NewStockDetail")) {// 股狗
                    EventCenter.changeFragment(activity, fm, EventType.COOPERATION_AREA_SUB_MENU, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("NewStockDetailSetting")) {
                    EventCenter.changeFragment(activity, fm, EventType.NEW_STOCK_DETAIL_SETTING, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("AutoLogout")) {
                    EventCenter.changeFragment(activity, fm, EventType.AUTO_LOGOUT_SETTING, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("CertificationNoticeMessage")) {// 法令遵循提示訊息設定
                    EventCenter.changeFragment(activity, fm, EventType.CERTIFICATION_NOTICE_MESSAGE_SETTING, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("NativeSpNewCorp")) {//企業資訊
                    EventCenter.changeFragment(activity, fm, EventType.NATIVE_SP_NEWCORP, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("NativeSpNewMDealer")) {//分點資訊
                    EventCenter.changeFragment(activity, fm, EventType.NATIVE_SP_NEW_MDEALER, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("NativeBrokerageBuySell")) {//操作內盤
                    EventCenter.changeFragment(activity, fm, EventType.NATIVE_BROKERAGE_BUYSELL, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("NewStockDetail_NativeStockInfo_V2")) {//股狗-native-個股資訊
                    EventCenter.changeFragment(activity, fm, EventType.NEWSTOCKDETAIL_NATIVESTOCKINFO_V2, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("NewStockDetail_NativeSpCorp")) {//公司基本資料
                    EventCenter.changeFragment(activity, fm, EventType.NEWSTOCKDETAIL_NATIVESPCORP, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("NewStockDetail_NativeSpBroker")) {//股狗-native-券商分點資訊
                    EventCenter.changeFragment(activity, fm, EventType.NEWSTOCKDETAIL_NATIVESPBROKER, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("StockWarrantRiskHedging")) {//認購認售股權風險對沖
                    EventCenter.changeFragment(activity, fm, EventType.RISK_HEDGING, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("StockWarrantRiskHedgingTable")) {//認購認售股權風險對沖表
                    EventCenter.changeFragment(activity, fm, EventType.RISK_HEDGING_TABLE, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("WatchTradeAccount")) {//自選網路交易項目
                    EventCenter.changeFragment(activity, fm, EventType.WATCH_TRADE_ACCOUNT, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("AddWatchTradeAccount")) {//新增自選網路交易項目
                    EventCenter.changeFragment(activity, fm, EventType.ADD_WATCH_TRADE_ACCOUNT, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("ShowTradeWebUrl")) {
                    EventCenter.changeFragment(activity, fm, EventType.SHOW_TRADE_WEBURL, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("ShowInternalWebUrl")) {
                    // ShowTradeWebUrl and ShowInternalWebUrl share the SHOW_TRADE_WEBURL type.
                    EventCenter.changeFragment(activity, fm, EventType.SHOW_TRADE_WEBURL, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("FO_Order_Touch_Futures")) {//停損停利委託(觸價-停損)期貨
                    EventCenter.changeFragment(activity, fm, EventType.FO_ORDER_TOUCH_FUTURES, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("FO_Order_Touch_Option")) {//停損停利委託(觸價-停損)選擇權
                    EventCenter.changeFragment(activity, fm, EventType.FO_ORDER_TOUCH_OPTION, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("SpeedOrder")) {//跳轉到快速下單
                    // SpeedOrder picks its screen from a SpeedOrderMarket stored in config under
                    // marketType. A missing key yields null, which matches none of the four
                    // values, so nothing is shown.
                    SpeedOrderMarket marketType = config.getParcelable("marketType");
                    if (marketType == SpeedOrderMarket.STOCK) {
                        EventCenter.changeFragment(activity, fm, EventType.SPEED_ORDER_STOCK, config, requestEventListener, key, fragmentID);
                    } else if (marketType == SpeedOrderMarket.TW_FUTURES) {
                        EventCenter.changeFragment(activity, fm, EventType.SPEED_ORDER_FUTURES, config, requestEventListener, key, fragmentID);
                    } else if (marketType == SpeedOrderMarket.TW_OPTIONS) {
                        EventCenter.changeFragment(activity, fm, EventType.SPEED_ORDER_OPTION, config, requestEventListener, key, fragmentID);
                    } else if (marketType == SpeedOrderMarket.OVERSEAS_FUTURES) {
                        EventCenter.changeFragment(activity, fm, EventType.SPEED_ORDER_OVERSEAS_FUTURES, config, requestEventListener, key, fragmentID);
                    }
                } else if (eventID.equals("StockSpeedOrder")) {
                    // These four direct IDs open the same speed-order screens as SpeedOrder, with
                    // the market fixed by the ID instead of read from config.
                    EventCenter.changeFragment(activity, fm, EventType.SPEED_ORDER_STOCK, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("FuturesSpeedOrder")) {
                    EventCenter.changeFragment(activity, fm, EventType.SPEED_ORDER_FUTURES, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("OptionSpeedOrder")) {
                    EventCenter.changeFragment(activity, fm, EventType.SPEED_ORDER_OPTION, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("OverSeasSpeedOrder")) {
                    EventCenter.changeFragment(activity, fm, EventType.SPEED_ORDER_OVERSEAS_FUTURES, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("SpeedOrderPreference")) {//快速下單名單
                    EventCenter.changeFragment(activity, fm, EventType.SPEED_ORDER_PREFERENCE, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("SpeedOrderFinanceListEdit")) {//設定快速下單之名單
                    EventCenter.changeFragment(activity, fm, EventType.SPEED_ORDER_FINANCE_LIST_EDIT, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("OddLotDetail")) {//跳轉盤中零股 - 個股詳細資料
                    EventCenter.changeFragment(activity, fm, EventType.ODD_LOT_DETAIL, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("OddQuoteTabPageFrame")) {//跳轉盤中零股 - 未成交與已成交
                    EventCenter.changeFragment(activity, fm, EventType.ODD_SECTION, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("OddFinanceListManager")) {//跳轉盤中零股  報價清單
                    EventCenter.changeFragment(activity, fm, EventType.ODD_FINANCE_LIST, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("RankingFrame")) {
                    EventCenter.changeFragment(activity, fm, EventType.RANKING_FRAME, config, requestEventListener, key, fragmentID);
                } else if (eventID.equals("SubBrokerageOrder")) {//現股下單(分點)
                    // Last mapping. An ID matched by no branch ends the call without navigation or
                    // error; only the FunctionType log line written at the start remains.
                    EventCenter.changeFragment(activity, fm, EventType.SUB_BROKERAGE_ORDER, config, requestEventListener, key, fragmentID);
                }
            }
        }
    }
}
