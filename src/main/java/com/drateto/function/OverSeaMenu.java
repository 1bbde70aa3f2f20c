/*
 * Shows two tabs of overseas futures catalog menus, ELIST and PLIST, in a ViewPager, each tab
 * being a ListView backed by an ItemAdapter. Selecting a tab runs switchTab and then query, which
 * either fetches the catalog file by telegram or reuses the data already parsed into the
 * EOCatalogHelper singleton. Either way a Message carrying the catalog names goes to the handler,
 * which fills the matching list. Tapping a row reads the product arrays for that row from the
 * helper and opens OverSeaSubMenu. The views list is built in onCreateView, so it must exist
 * before the first query in onActivityCreated.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EOCatalogHelper;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * 海外期貨功能
 */
public class OverSeaMenu extends BaseFragment {
    /**
     * Appended to a catalog name to build both the request and the local file name, so "ELIST"
     * becomes "ELIST.txt".
     */
    private static final String FILE_EXT = ".txt";
    /**
     * Server folder prefix, ending in one backslash, to which query appends CommonInfo.prodID.
     */
    private static final String GETFILE_PATH = "PCOMS\\";
    /**
     * Values of the parsed "STATUS" byte that query switches on.
     */
    private static final int NO_CHANGE = 0;
    private static final int NEW_FILE = 1;
    private static final int FILE_NOT_FOUND = 2;
    private ArrayList<String> titles;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private View actionbar, back, title, layout_2, btnRight;
    /**
     * Position 0 holds the ELIST list and position 1 the PLIST list; the handler, the click
     * listeners and switchTab all rely on this order.
     */
    private ArrayList<View> views;

    /**
     * Takes a Bundle whose "File" names the catalog and whose "MenuName" holds its names. "ELIST"
     * goes to list 0 and any other name to list 1. The size checks skip the update once
     * onDestroyView has cleared views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle data = msg.getData();

            if (data.getString("File").equals("ELIST")) {
                if (!views.isEmpty()) {
                    // The cast holds because every list built in onCreateView is given an
                    // ItemAdapter.
                    ItemAdapter adapter = (ItemAdapter) ((ListView) views.get(0)).getAdapter();
                    adapter.setItem(data.getStringArray("MenuName"));
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (views.size() > 1) {
                    ItemAdapter adapter = (ItemAdapter) ((ListView) views.get(1)).getAdapter();
                    adapter.setItem(data.getStringArray("MenuName"));
                    adapter.notifyDataSetChanged();
                }
            }
            // Returning true marks the message as handled.
            return true;
        }

    });

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Makes ELIST the helper's current catalog and loads the first tab explicitly, because the
        // page-change listener only fires when the page changes later.
        EOCatalogHelper.getInstance().setCurrentEOFile("ELIST");
        switchTab(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activityCallback.setBottomMenuEnable(true);

        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        // In multiple-window mode the left button opens the side menu; otherwise it acts as a back
        // button that pops the fragment back stack.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            actionbar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            back = actionbar.findViewById(R.id.left);
            back.setBackgroundResource(R.drawable.btn_menu);
            ((TextView) back).setText("選單");
            title = actionbar.findViewById(R.id.text);

            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activityCallback.switchLeftMenu();
                }
            });

            ((TextView) title).setTextColor(Color.WHITE);

            ((TextView) title).setText(messageProperties.getProperty("OVERSEAS_FUTURES", ""));
        } else {
            actionbar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
            back = actionbar.findViewById(R.id.actionbar_left);
            ((DratetoActionBarButton) back).setText(messageProperties.getProperty("BACK", ""));

            title = actionbar.findViewById(R.id.actionbar_title);

            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    OverSeaMenu.this.getFragmentManager().popBackStack();
                }
            });

            ((DratetoTextView) title).setText(messageProperties.getProperty("OVERSEAS_FUTURES", ""));
            ((DratetoTextView) title).setTextSize(UICalculator.getRatioWidth(activity, 20));
            ((DratetoTextView) title).setGravity(Gravity.CENTER);
        }

        // Replaces the action bar content with the custom view inflated above.
        getCustomActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getCustomActionBar().setCustomView(actionbar);

        layout_2 = inflater.inflate(R.layout.fragment_over_sea_frame, container, false);
        viewPager = (ViewPager) layout_2.findViewById(R.id.viewpager);

        views = new ArrayList<View>();

        // Builds exactly two lists. The loop index is copied into a final local so each click
        // listener knows which catalog it belongs to.
        for (int i = 0; i < 2; i++) {
            ListView list = new ListView(activity);
            // A cache color hint of 0 is transparent.
            list.setCacheColorHint(0);
            list.setAdapter(new ItemAdapter());

            final int index = i;
            list.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Sets the current catalog before reading by index, because the helper's
                    // index-based getters read whichever catalog was made current last, which may
                    // belong to the other tab.
                    EOCatalogHelper datas = EOCatalogHelper.getInstance();

                    if (index == 0) {
                        datas.setCurrentEOFile("ELIST");
                    } else {
                        datas.setCurrentEOFile("PLIST");
                    }

                    // arg2 is the tapped row position; the names, id codes and market types for
                    // that row are passed on to the sub menu.
                    String[] names = datas.getCatalogProductNameListByIndex(arg2);
                    String[] values = datas.getCatalogProductIdCodeListByIndex(arg2);
                    String[] markets = datas.getCatalogProductMarketTypeListByIndex(arg2);
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("Name", names);
                    bundle.putStringArray("Value", values);
                    bundle.putStringArray("Market", markets);

                    // A title is added only when the catalog name list exists and has an entry at
                    // that row.
                    if (datas.getCatalogNameList() != null && datas.getCatalogNameList().length > arg2) {
                        bundle.putString("TitleName", datas.getCatalogNameList()[arg2]);
                    }

                    openFunction("OverSeaSubMenu", bundle);
                }
            });

            views.add(list);
        }

        // Tab titles come from a comma-separated property. The pager's page count equals the
        // number of titles, so each title needs a matching entry in views.
        titles = new ArrayList<String>();
        String[] tmp = messageProperties.getProperty("OVER_SEA_TAB_BAR_TITLE").split(",");
        for (int i = 0; i < tmp.length; i++) {
            titles.add(tmp[i]);
        }

        pagerAdapter = new ViewPagerAdapter(views, titles);
        viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip pagerTab = (PagerSlidingTabStrip) layout_2.findViewById(R.id.tabs);
        pagerTab.setViewPager(viewPager);
        // Each newly selected page triggers a load of its catalog.
        pagerTab.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                switchTab(arg0);
            }
        });

        return layout_2;
    }

    /**
     * Hands out the prebuilt list views by position, using each view itself as the page object,
     * which is why isViewFromObject compares by identity.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> view;
        private ArrayList<String> title;

        public ViewPagerAdapter(ArrayList<View> view, ArrayList<String> title) {
            this.view = view;
            this.title = title;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(view.get(position));
        }

        @Override
        public int getCount() {
            // Returns 0 when there are no views; otherwise it returns the title count, not the
            // view count.
            if (view == null)
                return 0;
            else
                return title.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the view at child index 0 of the container and returns the same view as the
            // page key.
            container.addView(view.get(position), 0);
            return (view.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Position 0 maps to ELIST and position 1 to PLIST; any other position loads nothing.
     */
    private void switchTab(int index) {
        switch (index) {
            case 0:
                query("ELIST");
                break;
            case 1:
                query("PLIST");
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Emptying views makes later handler messages skip their adapter updates.
        if (views != null)
            views.clear();
    }

    /**
     * Shows an array of menu names as rows; a null array means an empty list.
     */
    private class ItemAdapter extends BaseAdapter {
        private String[] menuNames;

        @Override
        public int getCount() {
            return menuNames == null ? 0 : menuNames.length;
        }

        @Override
        public Object getItem(int position) {
            return menuNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is offered.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.item_menu_common, parent, false);
            }

            DratetoTextView item = (DratetoTextView) convertView.findViewById(R.id.item);
            // Row height and text size are scaled by screen width through UICalculator, starting
            // from 36 for the height and the list_font_size integer for the text.
            item.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 36);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
            item.setTextColor(Color.BLACK);
            item.setBackgroundColor(Color.LTGRAY);
            item.setText(menuNames[position]);
            item.invalidate();

            return convertView;
        }

        /**
         * Only swaps the array reference; the caller must then call notifyDataSetChanged, as the
         * handler does.
         */
        public void setItem(String menuNames[]) {
            this.menuNames = menuNames;
        }
    }

    /**
     * 查詢選單
     *
     * @param titleName 目錄檔案名稱 (ELIST 或 PLIST)
     */
    private void query(final String titleName) {
        // The downloaded flags are static on EOCatalogHelper, so after one successful load later
        // tab switches skip the network. A name other than ELIST or PLIST leaves both flags false
        // and takes the else branch.
        boolean needDownloadE = titleName.equals("ELIST") && !EOCatalogHelper.hasDownloadEList;
        boolean needDownloadP = titleName.equals("PLIST") && !EOCatalogHelper.hasDawnloadPList;

        if (needDownloadE || needDownloadP) {
            activityCallback.showProgressDialog();

            String fileFolder = GETFILE_PATH + CommonInfo.prodID;
            // The request name carries the locally stored file version, which lets the server
            // answer NO_CHANGE instead of resending the file.
            String fileName = FunctionTelegram.getInstance().getFile(titleName, EOCatalogHelper.getInstance().getFileVersion(titleName), fileFolder, FILE_EXT);

            // The return code covers only the attempt to send; its result arrives through callback
            // or callbackTimeout.
            int code = PublishTelegram.getInstance().send("E", fileName, new ICallback() {
                @Override
                public void callback(TelegramData data) {
                    // Only when both codes are zero is the content parsed; otherwise the
                    // telegram's own message is shown.
                    if (data.peterCode == 0 && data.gatewayCode == 0) {
                        Bundle tbundle = ParserTelegram.parseFile(CommonUtility.copyByteArray(data.content));

                        byte[] cache = null;
                        String fileName = titleName + FILE_EXT;
                        // 為 true 時不回存檔案與版本
                        boolean exception = false;
                        EOCatalogHelper datas = EOCatalogHelper.getInstance();

                        // NO_CHANGE and FILE_NOT_FOUND fall back to the local copy; NEW_FILE takes
                        // the downloaded DATA.
                        switch (tbundle.getByte("STATUS")) {
                            case NO_CHANGE:
                            case FILE_NOT_FOUND:
                                try {
                                    cache = CommonUtility.loadFile(activity, fileName);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                break;
                            case NEW_FILE:
                                try {
                                    cache = tbundle.getByteArray("DATA");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    cache = CommonUtility.loadFile(activity, fileName);
                                    break;
                                }

                                // With no data in a NEW_FILE reply, the local copy is used and
                                // exception is set, so that copy is not saved again under the new
                                // version.
                                if (cache == null) {
                                    exception = true;
                                    try {
                                        cache = CommonUtility.loadFile(activity, fileName);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                break;
                        }

                        try {
                            // Last fallback: if no bytes were obtained, the local file is tried
                            // once more. If that also fails, a no-match toast is shown and the
                            // method returns; the finally block still runs.
                            if (cache == null) {
                                cache = CommonUtility.loadFile(activity, fileName);
                                if (cache != null) {
                                } else {
                                    ToastUtility.showMessage(activity, messageProperties.getProperty("NO_MATCH_PRODUCT"));
                                    activityCallback.dismissProgressDialog();
                                    return;
                                }
                            }

                            // Parses the catalog text into the helper under this catalog's name,
                            // which replaces the name and product lists the helper returns.
                            datas.parseResponse(CommonUtility.readString(cache), titleName);

                            // The file and its version are stored only when the server sent a new
                            // file and its bytes were the ones parsed.
                            if (tbundle.getByte("STATUS") == NEW_FILE && !exception) {
                                CommonUtility.saveFile(activity, fileName, cache);
                                datas.setFileVersion(titleName, CommonUtility.readString(tbundle.getByteArray("VERSION")));
                            }

                            // Setting the flag here means the catalog is downloaded at most once
                            // per process until the flag is reset.
                            if (titleName.equals("ELIST"))
                                EOCatalogHelper.hasDownloadEList = true;
                            else if (titleName.equals("PLIST"))
                                EOCatalogHelper.hasDawnloadPList = true;

                            datas.setCurrentEOFile(titleName);

                            // Passes the catalog name and its menu names to the handler, which
                            // updates the matching list.
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("File", titleName);
                            bundle.putStringArray("MenuName", datas.getCatalogNameList());
                            msg.setData(bundle);

                            handler.sendMessage(msg);
                        } catch (Exception ex) {
                            ToastUtility.showMessage(activity, messageProperties.getProperty("NO_MATCH_PRODUCT"));
                            activityCallback.dismissProgressDialog();
                        } finally {
                            // Runs on every path out of the try, including the early return, so
                            // the progress dialog is always dismissed.
                            activityCallback.dismissProgressDialog();
                        }
                    } else {
                        ToastUtility.showMessage(activity, data.message);
                        activityCallback.dismissProgressDialog();
                    }
                }

                @Override
                public void callbackTimeout() {
                    ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    activityCallback.dismissProgressDialog();
                }
            });

            // A negative code means the request was not sent, so no callback will arrive and the
            // dialog must be dismissed here.
            if (code < 0) {
                ToastUtility.showMessage(activity, getErrorMessage(code));
                activityCallback.dismissProgressDialog();
            }
        } else {
            // The catalog is already parsed, so this branch only makes it current and posts its
            // names to the handler without any network call.
            EOCatalogHelper datas = EOCatalogHelper.getInstance();
            datas.setCurrentEOFile(titleName);

            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("File", titleName);
            bundle.putStringArray("MenuName", datas.getCatalogNameList());
            msg.setData(bundle);

            handler.sendMessage(msg);
        }
    }
}
