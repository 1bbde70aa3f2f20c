/*
 * Shows the watch trade-login accounts saved in the local database for the first user of the
 * group, in a list where each row can be deleted, changed or unlocked. onCreate caches the account
 * and group singletons. onCreateView then picks the IDs that could be added, builds the action
 * bar, and finally loads the list. setupHeader must run before setupContent, because the add
 * button it finds is what setTopRBtnStatus shows or hides. Adding, changing and unlocking are all
 * sent as an AddWatchTradeAccount event whose INFO text carries the action and the ID. Deleting is
 * done here: it re-reads Userlist and posts to NotifyAccountItemList to redraw.
 */
package com.drateto.trade.account;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;

public class WatchAccountManager extends BaseFragment {
    private ACCInfo accInfo;
    private UserGroup group;
    /**
     * Rows read from getWatchPINData: index 1 is the account ID that is shown and deleted, and
     * index 4 is compared with "0" to pick the row's button. After a delete the whole list is
     * replaced rather than edited.
     */
    private ArrayList<String[]> Userlist;
    private DratetoDatabase mDratetoDatabase;
    /**
     * IDs the user could link to a watch entry; only its length is used, against Userlist.size(),
     * to decide whether the add button shows.
     */
    private String[] userIDs;
    /**
     * Root view inflated in onCreateView; setupContent looks up the title views and the list
     * inside it.
     */
    private ViewGroup layout_2;
    private Button btnRight;

    /**
     * Created in setupContent, so it is null until the view has been built; NotifyAccountItemList
     * relies on it being set.
     */
    private CustomAdapter mAdapter;

    /**
     * Kept and reused by showTextToast, so a new message replaces the text of the one toast
     * instead of stacking another.
     */
    private Toast toast = null;

    /**
     * Refreshes the account list and the add button after the list has changed
     */
    public Handler NotifyAccountItemList = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            mAdapter.notifyDataSetChanged();
            setTopRBtnStatus();
        }
    };

    /**
     * Needs btnRight from setupHeader and userIDs from onCreateView, so it is only called after
     * both are set.
     */
    private void setTopRBtnStatus() {
        // Hides the add button once no ID from userIDs is left without a saved watch entry; for
        // example, 3 IDs with 3 saved gives 3 - 3 = 0, so the button is hidden. A null
        // Userlist always shows the button.
        if (Userlist != null && userIDs.length - Userlist.size() <= 0) {
            btnRight.setVisibility(View.INVISIBLE);
            btnRight.setText("");
        } else {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText("新增");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Called from onCreateView each time the view is built: sizes the three column titles, opens
     * the database, loads the saved entries and attaches a fresh adapter.
     */
    private void setupContent() {
        // set the column title text sizes
        ((TextView) layout_2.findViewById(R.id.title_delete))
                .setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (int) UICalculator.getRatioWidth(activity, 16));
        ((TextView) layout_2.findViewById(R.id.title_account))
                .setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (int) UICalculator.getRatioWidth(activity, 16));
        ((TextView) layout_2.findViewById(R.id.title_pw))
                .setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (int) UICalculator.getRatioWidth(activity, 16));


        // A new database helper per view creation; the delete callback later uses this same
        // instance.
        mDratetoDatabase = new DratetoDatabase(getActivity());
        // Keyed by the product ID and the first user's ID, the same pair the delete callback uses
        // when it reloads the list.
        Userlist = mDratetoDatabase.getWatchPINData(
                accInfo.getTPProdID(), group.getUser(0).getID());

        ((ListView) layout_2.findViewById(R.id.account_listview))
                .setAdapter(mAdapter = new CustomAdapter());

        // The button state depends on both Userlist and userIDs, so it is set only after the list
        // is loaded.
        setTopRBtnStatus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored for later callbacks such as the back button and the header inflater.
        activity = getActivity();
        // initial parameter
        group = UserGroup.getInstance();
        accInfo = ACCInfo.getInstance();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // inflate every view from xml
        inflater = activity.getLayoutInflater();
        // Inflated with no parent, so the root's layout params from XML are not applied; this view
        // is returned as the fragment's whole view.
        layout_2 = (ViewGroup) inflater.inflate(
                R.layout.watch_account_editor, null);

        // With isLogin_7005 the first user's ID string is split on commas, so "A,B" gives two IDs;
        // otherwise the IDs of every user in the group are used.
        if (accInfo.isLogin_7005()) {
            userIDs = group.getUser(0).getID().split(",");
        } else {
            userIDs = group.getAllUserInfoID();
        }

        // The header is built first because it assigns btnRight, which setupContent then shows or
        // hides through setTopRBtnStatus.
        setupHeader(inflater.inflate(R.layout.trade_actionbar_normal, container,
                false));
        setupContent();

        ShowBottomMenu(true);

        return layout_2;
    }

    private void setupHeader(View convertView) {
        // set the ActionBar view
        getActionBarCompat().setDisplayShowCustomEnabled(true);
        getActionBarCompat().setDisplayShowHomeEnabled(false);
        getActionBarCompat().setBackgroundDrawable(null);

        getActionBarCompat().setCustomView(convertView);

        ((TextView) convertView.findViewWithTag("Text"))
                .setText(messageProperties.getProperty(
                        "WATCH_ACCOUNT_MANAGER_TITLE", "交易登入清單"));

        ((Button) convertView.findViewWithTag("BtnLeft"))
                .setText(messageProperties.getProperty("BACK", "返回"));
        // In the old show mode the back button gets a transparent selector background instead of
        // the layout's default.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            convertView.findViewWithTag("BtnLeft")
                    .setBackgroundResource(R.drawable.phn_btn_selector_transparent);
        }

        convertView.findViewWithTag("BtnLeft").setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        activity.onBackPressed();
                    }
                });

        // Kept in a field so setTopRBtnStatus can change it whenever the list changes.
        btnRight = (Button) convertView
                .findViewWithTag("BtnRight");
        btnRight.setText(messageProperties.getProperty(
                "ALERT_NOTIFICATION_ADD", "新增"));

        // Opens the add flow through the shared function handler. INFO is the action text followed
        // by a comma and no ID, while the row buttons append the account ID after the comma.
        convertView.findViewWithTag("BtnRight").setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "AddWatchTradeAccount");

                        Bundle Configbundle = new Bundle();
                        Configbundle.putString("INFO", "新增交易登入帳號,");
                        bundle.putBundle("Config", Configbundle);
                        function.doFunctionEvent(bundle);
                    }
                });
    }

    private void showTextToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    /**
     * Binds each Userlist row to a row view. getCount reads the Userlist field at call time, so
     * replacing the list and notifying is enough to refresh.
     */
    private class CustomAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // Userlist is null until setupContent loads it; that case counts as an empty list.
            if (Userlist != null) {
                return Userlist.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // The item is just the position, not the row's string array.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            //Using a ViewHolder
            ViewHolder mViewHolder;

            // A row view is inflated only when there is none to recycle. Its child views and its
            // original button background are then cached in a ViewHolder stored as the tag.
            if (convertView == null) {
                mViewHolder = new ViewHolder();

                convertView = getActivity().getLayoutInflater()
                        .inflate(R.layout.watch_account_list_item, parent, false);
                mViewHolder.imageView = (ImageView) convertView.findViewById(R.id.imgView);
                mViewHolder.textView = (TextView) convertView.findViewById(R.id.txtView);
                mViewHolder.actionButton = (DratetoButton) convertView.findViewById(R.id.btnView);
                // Saved before any red is applied, so rows whose column 4 is "0" can put this
                // background back later.
                mViewHolder.defaultBackground = mViewHolder.actionButton.getBackground();
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            mViewHolder.position = position;

            // Column 1 is the account ID, passed through TPUtil.getShowUID for display.
            mViewHolder.textView.setText(TPUtil.getShowUID(Userlist.get(position)[1]));

            // Locked rows get a red background; unlocked rows get the button's original
            // background back, so a recycled view does not keep the red.
            if (Userlist.get(position)[4].equals("0")) {
                mViewHolder.actionButton.setText("變更");
                mViewHolder.actionButton.setBackgroundDrawable(mViewHolder.defaultBackground);
            } else {
                mViewHolder.actionButton.setText("解鎖");
                mViewHolder.actionButton.setBackgroundDrawable(new ColorDrawable(Color.RED));
            }

            // Listeners are set again on every bind, so a recycled view acts on the position it
            // now shows rather than the one it was first made for.
            mViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation text shows the raw ID from column 1, not the getShowUID
                    // form.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("確認視窗")
                            .setMessage(
                                    "確定刪除\""
                                            + Userlist.get(position)[1] + "\"的WATCH交易登入帳號?")
                            .setPositiveButton(
                                    accInfo.getMessage("OK"),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface arg0, int arg1) {
                                            // Deletes by product ID and the row's account ID. On
                                            // success it re-reads the list from the database
                                            // rather than removing the row, then posts to the
                                            // handler to refresh the adapter and the add button.
                                            if (mDratetoDatabase.deleteWatchPINData(accInfo.getTPProdID(),
                                                    Userlist.get(position)[1])) {

                                                Userlist = mDratetoDatabase.getWatchPINData(
                                                        accInfo.getTPProdID(), group.getUser(0).getID());
                                                NotifyAccountItemList.sendEmptyMessage(0);
                                                showTextToast("刪除成功！");
                                            } else {
                                                // On failure the list is left as it is and only the
                                                // message is shown.
                                                showTextToast("刪除失敗！");
                                            }
                                        }
                                    })
                            .setNegativeButton(
                                    accInfo.getMessage("CANCEL"),
                                    new DialogInterface.OnClickListener() {

                                        // Cancel only closes the dialog.
                                        @Override
                                        public void onClick(
                                                DialogInterface arg0, int arg1) {

                                        }
                                    }).show();
                }
            });

            mViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Column 4 is read again at click time, so the action follows the row's
                    // current state. Both branches send AddWatchTradeAccount and differ only in
                    // the INFO action text, each followed by a comma and the account ID.
                    if (Userlist.get(position)[4].equals("0")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "AddWatchTradeAccount");

                        Bundle Configbundle = new Bundle();
                        Configbundle.putString("INFO", "變更手錶密碼,"
                                + Userlist.get(position)[1]);
                        bundle.putBundle("Config", Configbundle);
                        function.doFunctionEvent(bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "AddWatchTradeAccount");

                        Bundle Configbundle = new Bundle();
                        Configbundle.putString("INFO", "解鎖交易登入帳號,"
                                + Userlist.get(position)[1]);
                        bundle.putBundle("Config", Configbundle);
                        function.doFunctionEvent(bundle);
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches one row's child views and the button's inflated background, so getView does not
         * look them up again on each bind.
         */
        private class ViewHolder {
            ImageView imageView;
            TextView textView;
            DratetoButton actionButton;
            Drawable defaultBackground;
            int position;
        }

    }


}
