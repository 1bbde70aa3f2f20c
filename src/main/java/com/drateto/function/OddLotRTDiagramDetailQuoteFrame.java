/*
 * Combines a real-time odd-lot chart (OddLotRTDiagram) and a DetailQuote panel as child fragments
 * in two stacked panes, and relays stock events to both. onCreateView inflates the two panes,
 * weights them 53 to 47, and may register for window-change and window-touch events.
 * onActivityCreated, which runs after the panes exist, builds one argument bundle and attaches or
 * looks up both children. changeStock, setSTKItem, refreshData and pushStock pass each call to
 * whichever children exist. Observer events go through updateChange into a Handler, and request
 * codes go up to the parent fragment through onActivityResult.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.Utility;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFragmentEvent;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;

/**
 * Implements IObserver so AppInfo.observer can deliver WINDOW_CHANGE and WINDOW_TOUCH events to
 * updateChange; onDestroyView removes the registration for composite children.
 */
public class OddLotRTDiagramDetailQuoteFrame extends BaseFragment implements IObserver {
    private final String TAG = "DetailQuoteFrame";
    /**
     * Message.what tags set by updateChange and matched in handleMessage; the two values must stay
     * distinct.
     */
    private final int HANDLER_WINDOW_CHANGE = 0;
    private final int HANDLER_LAYOUT_CHANGE = 1;
    private View layout_2;
    private View detailQuoteUp, detailQuoteDown;
    private Fragment mFragmentDetailQuote;
    private Fragment mFragmentDetailQuoteChart;
    /**
     * Chart style flag, taken from the arguments or from restored state in onCreateView, saved in
     * onSaveInstanceState, and passed to the children outside multiple-window mode.
     */
    private boolean isDrawClassical = false;
    /**
     * Read and saved the same way as isDrawClassical; the children instead get their own
     * VolumeTypeOut, chosen from the show mode in onActivityCreated.
     */
    private boolean VolumeTypeOut = false;
    /**
     * Last known window status: captured when observers register, set from AFTER_STATUS in
     * updateChange, then reread from AppInfo when the handler runs.
     */
    private int mWindowState;

    /**
     * Counts request code 1 results in multiple-window mode; the ready notification is forwarded
     * to the parent only once this reaches 2.
     */
    private int isReady;
    /** 嵌在組合頁內 (參數 CompositeChild) */
    private boolean isCompositeChild;

    /**
     * updateChange posts here instead of changing views directly; a Handler built without a Looper
     * binds to the constructing thread's looper, so the visibility changes run on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_WINDOW_CHANGE:
                    // Takes the status stored in AppInfo rather than the value carried in the
                    // message.
                    mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
                    int beforeStatus = msg.arg1;
                    int afterStatus = msg.arg2;
                    break;
                case HANDLER_LAYOUT_CHANGE:
                    // Touch events only change visibility when this frame's PAGE argument differs
                    // from the current composite page; when the two match, the layout is left as
                    // is.
                    if (args.getInt("PAGE ") != com.drateto.function.util.Utility.getCompositeCurrentPage(args)) {
                        // A TOUCH value of TOUCH_DOWN hides the whole frame, and any other value
                        // shows it again.
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            layout_2.setVisibility(View.GONE);
                        } else {
                            layout_2.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    // Returning false lets the Handler fall back to its own handleMessage for
                    // unknown codes.
                    return false;
            }
            return true;
        }

    });

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the base onCreateView call so the base setup already sees the flag;
        // handleNetworkStatus below is this class's network status callback.
        needsNetworkListener = true;
        super.onCreateView(inflater, container, savedInstanceState);
        // Only composite children can register for window events, and onDestroyView checks the
        // same flag before removing them.
        isCompositeChild = args.getBoolean("CompositeChild");
        //視窗切換通知
        if (isCompositeChild && ((CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW && CommonInfo.isNewOneMode)
                || CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW)) {
            // Registration needs a composite child in double-window mode, or in single-window mode
            // with isNewOneMode; the status is read first so mWindowState is set before any event
            // arrives.
            mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }

        // Saved state takes precedence over arguments, so the two flags survive recreation; the
        // keys match those written in onSaveInstanceState.
        if (savedInstanceState == null) {
            VolumeTypeOut = args.getBoolean("VolumeTypeOut");
            isDrawClassical = args.getBoolean("isDrawClassical");
        } else {
            VolumeTypeOut = savedInstanceState.getBoolean("VolumeTypeOut");
            isDrawClassical = savedInstanceState.getBoolean("isDrawClassical");
        }
        messageProperties = CommonUtility.getMessageProperties(hostActivity);
        layout_2 = inflater.inflate(R.layout.fragment_detail_quote_frame, container, false);
        if (CommonUtility.isLayoutResponseDebug(hostActivity)) {
            CommonUtility.showLayoutResponseTime(TAG, layout_2);
        }
        // A transparent background in multiple-window mode lets the parent container show through;
        // all other modes paint black.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            layout_2.setBackgroundColor(Color.TRANSPARENT);
        } else {
            layout_2.setBackgroundColor(Color.BLACK);
        }
        detailQuoteUp = layout_2.findViewById(R.id.detail_quote_up);
        detailQuoteDown = layout_2.findViewById(R.id.detail_quote_down);

        LinearLayout.LayoutParams upParam = (LinearLayout.LayoutParams) detailQuoteUp.getLayoutParams();

        // Both panes end up weighted 53 and 47, so of 1000 px of weighted space the up pane gets
        // 530 and the down pane 470.
        if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
            upParam.weight = 53f;
            detailQuoteUp.setLayoutParams(upParam);

            LinearLayout.LayoutParams downParam = (LinearLayout.LayoutParams) detailQuoteDown.getLayoutParams();
            downParam.weight = 47f;
            detailQuoteDown.setLayoutParams(downParam);
        } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            upParam.weight = 53f;
            detailQuoteUp.setLayoutParams(upParam);

            LinearLayout.LayoutParams downParam = (LinearLayout.LayoutParams) detailQuoteDown.getLayoutParams();
            downParam.weight = 47f;
            detailQuoteDown.setLayoutParams(downParam);
        }

        detailQuoteUp = layout_2.findViewById(R.id.detail_quote_up);
        detailQuoteDown = layout_2.findViewById(R.id.detail_quote_down);
        // Double taps reach GestureWindow through this touch listener; the listener returns the
        // detector's result, so only gestures the detector accepts are consumed.
        GestureDetector gestureDetector = new GestureDetector(hostActivity, new OddLotRTDiagramDetailQuoteFrame.GestureWindow());
        layout_2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touchedView, MotionEvent gestureEvent) {
                return gestureDetector.onTouchEvent(gestureEvent);
            }
        });

        // When the activity is already locked to landscape, only the up pane is shown, and the
        // action bar and bottom menu are hidden; onConfigurationChanged does the same on later
        // rotations in old-version mode.
        if (hostActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            detailQuoteDown.setVisibility(View.GONE);
            getActionBarView().hide();

            ShowBottomMenu(false);
        }
        return layout_2;
    }

    private class GestureWindow extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true for the down event keeps the rest of the gesture coming to this view,
         * which the detector needs to recognise a double tap.
         */
        public boolean onDown(MotionEvent ev) {
            return true;
        }

        public boolean onDoubleTapEvent(MotionEvent ev) {
            return true;
        }

        /**
         * In multiple-window mode, a double tap asks the parent fragment through request code 101.
         * Otherwise it broadcasts NOTIFICATION_WINDOW_CHANGE carrying FRAME, and a missing FRAME
         * swallows the tap with no effect.
         */
        public boolean onDoubleTap(MotionEvent ev) {
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                getParentFragment().onActivityResult(101, 0, null);
            } else {
                String cmdStr = args.getString("FRAME");
                if (cmdStr == null) {
                    return true;
                }

                Bundle bd = new Bundle();
                bd.putString("FRAME", cmdStr);

                AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bd, null);
            }
            return true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bottom menu is shown only in old-version mode.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION)
            ShowBottomMenu(true);
        else
            ShowBottomMenu(false);
        // Both children share this one bundle. Multiple-window mode passes Simple, Medium and an
        // optional Area. Other modes mark the view as odd-lot and pass FRAME and the
        // classical-drawing flag, with VolumeTypeOut true only in old-version mode.
        Bundle bd = new Bundle();
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            bd.putBoolean("Composite", true);
            bd.putBoolean("VolumeTypeOut", false);
            bd.putBoolean("CompositeChild", true);
            bd.putBoolean("Simple", args.getBoolean("Simple"));
            bd.putBoolean("Medium", args.getBoolean("Medium"));
            if (args.containsKey("Area"))
                bd.putInt("Area", args.getInt("Area"));
        } else {
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
                bd.putBoolean("VolumeTypeOut", true);
            } else {
                bd.putBoolean("VolumeTypeOut", false);
            }
            bd.putBoolean("Composite", true);
            bd.putBoolean("CompositeChild", true);
            bd.putBoolean("IsOddLotView", true);
            bd.putBoolean("isStockMainCome", args.getBoolean("isStockMainCome"));
            bd.putBoolean("IsFirst", true);
            bd.putBoolean("isDrawClassical", isDrawClassical);
            bd.putString("FRAME", args.getString("FRAME"));
        }

        // Children are tagged with their class name when added, so after recreation the child
        // fragment manager's restored instance is found here instead of adding a duplicate.
        mFragmentDetailQuoteChart = getChildFragmentManager().findFragmentByTag(OddLotRTDiagram.class.getName());
        if (mFragmentDetailQuoteChart == null) {
            mFragmentDetailQuoteChart = new OddLotRTDiagram();
            mFragmentDetailQuoteChart.setArguments(bd);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            int viewId;
            // In multiple-window mode the chart goes in the down pane and the quote in the up
            // pane; every other mode puts the chart in the larger up pane.
            viewId = CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW ? R.id.detail_quote_down : R.id.detail_quote_up;
            // commitAllowingStateLoss lets the add go ahead even if the host's state has already
            // been saved.
            transaction.add(viewId, mFragmentDetailQuoteChart, mFragmentDetailQuoteChart.getClass().getName()).commitAllowingStateLoss();

        } else {
            Fragment.instantiate(hostActivity, mFragmentDetailQuoteChart.getClass().getName(), bd);
        }
        mFragmentDetailQuote = getChildFragmentManager().findFragmentByTag(DetailQuote.class.getName());
        if (mFragmentDetailQuote == null) {
            mFragmentDetailQuote = new DetailQuote();
            mFragmentDetailQuote.setArguments(bd);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            int viewId;
            viewId = CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW ? R.id.detail_quote_up : R.id.detail_quote_down;
            transaction.add(viewId, mFragmentDetailQuote, mFragmentDetailQuote.getClass().getName()).commitAllowingStateLoss();
        } else {
            Fragment.instantiate(hostActivity, mFragmentDetailQuote.getClass().getName(), bd);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume notifies the parent fragment with request code 105.
        getParentFragment().onActivityResult(105, 0, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both observer types are removed together, matching the pair added in onCreateView.
        if (isCompositeChild) {
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void changeStock() {
        if (mFragmentDetailQuote != null) {
            ((IFragmentEvent) mFragmentDetailQuote).changeStock();
        }
        if (mFragmentDetailQuoteChart != null) {
            ((IFragmentEvent) mFragmentDetailQuoteChart).changeStock();
        }
    }

    @Override
    public void setSTKItem(STKItem item) {
        if (mFragmentDetailQuote != null) {
            ((IFragmentEvent) mFragmentDetailQuote).setSTKItem(item);
        }
        if (mFragmentDetailQuoteChart != null) {
            ((IFragmentEvent) mFragmentDetailQuoteChart).setSTKItem(item);
        }
    }

    @Override
    public void refreshData() {
        if (mFragmentDetailQuote != null) {
            ((IFragmentEvent) mFragmentDetailQuote).refreshData();
        }
        if (mFragmentDetailQuoteChart != null) {
            ((IFragmentEvent) mFragmentDetailQuoteChart).refreshData();
        }
    }

    @Override
    public void pushStock(STKItem center, STKItem focus) {
        if (mFragmentDetailQuote != null) {
            ((IFragmentEvent) mFragmentDetailQuote).pushStock(center, focus);
        }
        if (mFragmentDetailQuoteChart != null) {
            ((IFragmentEvent) mFragmentDetailQuoteChart).pushStock(center, focus);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in onCreateView when savedInstanceState is non-null.
        outState.putBoolean("VolumeTypeOut", VolumeTypeOut);
        outState.putBoolean("isDrawClassical", isDrawClassical);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In multiple-window mode, codes 1, 100 and 101 get special handling, and every other code
        // goes to the parent unchanged; code 100 sends the Area argument as the result code.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            switch (requestCode) {
                case 1:
                    // With Medium set and as a composite child, the first code 1 does nothing, the
                    // second brings isReady to 2 and sends FunctionCode to the parent, and every
                    // later one sends it again.
                    isReady++;
                    if (isReady >= 2 && isCompositeChild && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW &&
                            args.getBoolean("Medium")) {
                        Intent t_intent = new Intent();
                        t_intent.putExtra("FunctionCode",
                                args.getString("FunctionCode"));
                        getParentFragment().onActivityResult(1,
                                0, t_intent);
                    }
                    break;
                case 100:
                    getParentFragment().onActivityResult(100,
                            args.getInt("Area"), null);
                    break;
                case 101:
                    getParentFragment().onActivityResult(101,
                            0, null);
                    break;
                default:
                    getParentFragment().onActivityResult(requestCode,
                            resultCode, data);
                    break;
            }
        }

        // Code 200 goes to the parent in any mode; the catch logs any exception, including one
        // from a null parent, instead of letting it propagate.
        if (requestCode == 200) {
            try {
                getParentFragment().onActivityResult(
                        200, resultCode,
                        data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Results carrying BehaviorUtility's own request code are queued with this fragment's TAG.
        if (requestCode == BehaviorUtility.requestCode) {
            BehaviorUtility.getInstance().addToQueueWithRequestCode(hostActivity, TAG, requestCode);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only old-version mode reacts to rotation: landscape hides the down pane, action bar and
        // bottom menu, and portrait restores all three.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            // Checks the orientation of the screen
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                detailQuoteDown.setVisibility(View.GONE);
                getActionBarView().hide();
                ShowBottomMenu(false);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                detailQuoteDown.setVisibility(View.VISIBLE);
                getActionBarView().show();
                ShowBottomMenu(true);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in a landscape-locked activity switches to portrait and consumes the key; otherwise
        // the base class handles it.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (hostActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void updateChange(EnumSet.ObserverType observerType, Bundle bd, Bundle touchData) {
        // BEFORE_STATUS and AFTER_STATUS travel as arg1 and arg2, and mWindowState takes
        // AFTER_STATUS at once rather than waiting for the handler.
        if (observerType == EnumSet.ObserverType.WINDOW_CHANGE) {
            Message msg = new Message();
            msg.what = HANDLER_WINDOW_CHANGE;
            msg.arg1 = bd.getInt("BEFORE_STATUS");
            mWindowState = msg.arg2 = bd.getInt("AFTER_STATUS");
            handler.sendMessage(msg);
        } else if (observerType == EnumSet.ObserverType.WINDOW_TOUCH) {
            Message msg = new Message();
            msg.what = HANDLER_LAYOUT_CHANGE;
            // The touch bundle becomes the message data, from which the handler reads the TOUCH
            // string.
            msg.setData(touchData);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void handleNetworkStatus(NetworkStatus status) {
        // Status 0 refreshes both children except in old-version mode; every other status
        // dismisses the progress dialog.
        switch (status.status) {
            case 0:
                if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
                    refreshData();
                }
                break;

            default:
                callback.dismissProgressDialog();
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only loss of visibility is passed on, and only to the chart child; becoming visible is
        // not forwarded.
        if (!isVisibleToUser) {
            if (mFragmentDetailQuoteChart != null) {
                mFragmentDetailQuoteChart.setUserVisibleHint(false);
            }
        }
    }
}
