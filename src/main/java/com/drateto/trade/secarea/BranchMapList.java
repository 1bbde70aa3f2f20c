/*
 * Shows a searchable list of branch locations read from a local text file, and lets the user phone
 * a branch or open it on a map. onCreate parses the launch bundle and loads the file into
 * allVector. onCreateView builds the action bar and calls getMainView, which either lays out one
 * button per area class or posts message 1 to fill the list. Area buttons, the search box and the
 * back handling all rebuild displayList, the rows that Adapter draws, and viewMode decides whether
 * the buttons or the list is shown. Tapping a row opens a menu whose choice goes to callBranch or
 * showMap, and both index displayList by the tapped row's position.
 */
package com.drateto.trade.secarea;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.utility.DialogUtility;

import java.util.Vector;

public class BranchMapList extends BaseFragment {
    /**
     * Mode that shows one button per area class; it is only set as the starting mode when isClass
     * is true.
     */
    public static final int AREA_CLASS = 1;
    /**
     * Mode that shows branch rows in listView, for the chosen area or for all areas.
     */
    public static final int ITEM_LIST = 2;
    /**
     * Screen height in inches divided by three, set in onCreate and used to scale the text sizes
     * and paddings.
     */
    protected float displayScale;
    private ACCInfo accInfo;
    private View actionBarTitle, mainLayout;
    /**
     * Base name of the data file, taken from the part of the "Code" entry before the first '|'.
     */
    private String filename = "";
    /**
     * When true, the first line of the data file lists the area classes and the screen starts on
     * the area buttons.
     */
    private boolean isClass;
    /**
     * Type code after the '|' in the "Code" entry, empty when there is none; branchTypeIndex is
     * its position in the Sec_Map_Branch_Type list and stays 0 when there is no code or no match.
     */
    protected String branchTypeCode = "";
    protected int branchTypeIndex = 0;
    protected ListView listView;
    protected LinearLayout buttonLayout;
    protected DratetoEditText searchEdit;
    protected String title;
    /**
     * Index into classItems of the chosen area, copied from the id of the pressed button.
     */
    protected int selectedIndex;
    /**
     * Area class entries of the form "code;name", read from the first data line in class mode;
     * stays null otherwise.
     */
    protected String[] classItems;
    /**
     * Parsed branch records currently shown; each array is one ';'-split record read by position
     * as number, name, phone, address and two coordinates.
     */
    protected Vector<String[]> displayList = new Vector<String[]>();
    /**
     * One entry per data line split on '$': element 0 is the area code, and each later element is
     * a ';'-joined branch record.
     */
    private Vector<String[]> allVector = new Vector<String[]>();
    protected Adapter adapter = new Adapter();
    /**
     * Base sizes in sp for names, addresses and extra text, multiplied by displayScale in
     * onCreate.
     */
    protected int nameTextSize = 18;
    protected int addressTextSize = 16;
    protected int extendTextSize = 12;
    protected int viewMode = AREA_CLASS;
    /**
     * Message 0 opens the area picked by a button; message 1 fills the list whenever getMainView
     * does not show the area buttons.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Finds the allVector line whose area code equals the selected class code and
                    // replaces displayList with its records; if no line matches, displayList keeps
                    // its old rows. For example, class item "A1;North" looks for a line beginning
                    // "A1$".
                    String[] temp = classItems[selectedIndex].split(";");
                    for (int i = 0; i < allVector.size(); i++) {
                        String[] t = allVector.get(i);
                        if (t[0].equals(temp[0])) {
                            displayList.clear();
                            for (int j = 1; j < t.length; j++) {
                                displayList.add(t[j].split(";"));
                            }
                            break;
                        }
                    }
                    // The class display name becomes the title, shown both in the action bar and
                    // in the search hint.
                    title = temp[1];
                    ((TextView) actionBarTitle.findViewWithTag("Text")).setText(title);
                    updateSearchHint(title);
                    // Hides the buttons, then hides the list while the adapter is told to refresh,
                    // and shows it again.
                    buttonLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    listView.setVisibility(View.VISIBLE);
                }
                break;
                case 1: {
                    // Without classes, calling the watcher with empty text in ITEM_LIST mode fills
                    // displayList with every branch of every line.
                    if (!isClass) {
                        searchWatcher.onTextChanged("", 0, 0, 0);
                        buttonLayout.setVisibility(View.GONE);
                        break;
                    }
                    // With classes, reloads the selected area just as message 0 does, but leaves
                    // the title and the hint unchanged.
                    String[] temp = classItems[selectedIndex].split(";");
                    for (int i = 0; i < allVector.size(); i++) {
                        String[] t = allVector.get(i);
                        if (t[0].equals(temp[0])) {
                            displayList.clear();
                            for (int j = 1; j < t.length; j++) {
                                displayList.add(t[j].split(";"));
                            }
                            break;
                        }
                    }
                    buttonLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    listView.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    };
    /**
     * Area button click: switches to ITEM_LIST before posting message 0, so later search text
     * filters only within the chosen area.
     */
    private View.OnClickListener btnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            viewMode = ITEM_LIST;
            selectedIndex = v.getId();
            handler.sendEmptyMessage(0);
            updateSearchVisibility();
        }
    };

    /**
     * Row click: builds a small action menu from configuration and runs the chosen action for the
     * tapped row.
     */
    private AdapterView.OnItemClickListener viewFunction =
            new AdapterView.OnItemClickListener() {
                Dialog menuDialog;

                @Override
                public void onItemClick(
                        AdapterView<?> parent, View view, final int position, long id) {
                    // Sec_Map_Fun_Code and Sec_Map_Fun_Name are comma lists paired by index;
                    // without the code key, the built-in Phone and Map entries are used. The menu
                    // shows names, and the code is looked up by menu position, so the code list
                    // needs at least as many entries as the name list.
                    boolean isCustom =
                            configProperties.getProperty("Sec_Map_Fun_Code") != null;
                    final String codes[] = isCustom ? configProperties.getProperty("Sec_Map_Fun_Code")
                            .split(",") :
                            new String[]{"Phone", "Map"};
                    final String names[] = isCustom ? configProperties.getProperty("Sec_Map_Fun_Name")
                            .split(",") :
                            new String[]{"撥打電話", "看地圖"};
                    // The dialog is kept in a field so the inner listener can dismiss it after it
                    // is created.
                    menuDialog = DialogUtility.showMenuAlertDialog(
                            activity,
                            names,
                            messageProperties.getProperty("MSG_NOTIFICATION"),
                            true,
                            new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(
                                        AdapterView<?> menuParent,
                                        View itemView,
                                        int which,
                                        long itemId) {
                                    menuDialog.dismiss();

                                    // position is the tapped row of the outer list; any code other
                                    // than Phone or Map only closes the menu.
                                    if (codes[which].equals("Phone")) {
                                        callBranch(position);
                                    } else if (codes[which].equals("Map")) {
                                        showMap(position);
                                    }
                                }
                            });
                    menuDialog.show();
                }
            };
    /**
     * Rebuilds displayList on each text change. A record matches when its name, phone or address
     * (fields 1 to 3) contains the text, case-sensitively, so each record needs at least four
     * fields; the break adds a record at most once.
     */
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            displayList.clear();
            if (viewMode == AREA_CLASS) {
                // In area mode, empty text returns to the buttons and leaves displayList empty.
                if (String.valueOf(s).equals("")) {
                    listView.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.VISIBLE);
                } else {
                    // Non-empty text in area mode searches every area; for example, "Road" lists
                    // any branch whose address contains it, whatever its area.
                    for (int i = 0; i < allVector.size(); i++) {
                        String[] t = allVector.get(i);
                        for (int j = 1; j < t.length; j++) {
                            String[] temp = t[j].split(";");
                            for (int k = 1; k <= 3; k++) {
                                if (temp[k].contains(s)) {
                                    displayList.add(temp);
                                    break;
                                }
                            }
                        }
                    }
                    buttonLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    listView.setVisibility(View.VISIBLE);
                }
            } else if (viewMode == ITEM_LIST) {
                // In list mode, empty text restores the selected area's records with classes, or
                // all records without them.
                if (String.valueOf(s).equals("")) {
                    if (isClass) {
                        // getSelectedArea returns an empty array when the code is not found, so
                        // this loop then adds nothing.
                        String[] t = getSelectedArea();
                        for (int i = 1; i < t.length; i++) {
                            displayList.add(t[i].split(";"));
                        }
                    } else {
                        for (int i = 0; i < allVector.size(); i++) {
                            String[] t = allVector.get(i);
                            for (int j = 1; j < t.length; j++) {
                                displayList.add(t[j].split(";"));
                            }
                        }
                    }
                } else {
                    if (isClass) {
                        String[] t = getSelectedArea();
                        for (int i = 1; i < t.length; i++) {
                            String[] temp = t[i].split(";");
                            for (int j = 1; j <= 3; j++) {
                                if (temp[j].contains(s)) {
                                    displayList.add(temp);
                                    break;
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < allVector.size(); i++) {
                            String[] t = allVector.get(i);
                            for (int j = 1; j < t.length; j++) {
                                String[] temp = t[j].split(";");
                                for (int k = 1; k <= 3; k++) {
                                    if (temp[k].contains(s)) {
                                        displayList.add(temp);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // In list mode the buttons are not touched; only the list is refreshed.
                listView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Tries the name prefixed with the TP product id and '_' first, then the plain filename; if
     * neither loads, classItems stays null and allVector stays empty. Lines are split on CRLF.
     */
    private void getBranchData() {
        byte[] file =
                CommonUtility.loadFile(activity, accInfo.getTPProdID() + "_" + filename);
        if (file == null) {
            file = CommonUtility.loadFile(activity, filename);
        }

        if (file != null) {
            int i = 0;
            String[] data = CommonUtility.readString(file).split("\r\n");
            // In class mode the first line lists the area classes
            if (isClass) {
                // The '$' sits in a character class because split takes a regex, where a bare $
                // means end of input.
                classItems = data[0].split("[$]");
                i = 1;
            }
            // In class mode i starts at 1, so the class line is not added as a branch line.
            for (; i < data.length; i++) {
                allVector.add(data[i].split("[$]"));
            }
        }
    }

    /**
     * Binds the views and shows the current mode; it is called from onCreateView and from back, so
     * viewMode and title must already be set.
     */
    private void getMainView() {
        buttonLayout = (LinearLayout) mainLayout.findViewById(R.id.layout_button);
        listView = (ListView) mainLayout.findViewById(R.id.showData);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(viewFunction);

        searchEdit = (DratetoEditText) mainLayout.findViewById(R.id.search_branch);
        searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, addressTextSize);
        // The hint names the chosen area in list mode, and otherwise uses the fixed word for all
        // areas.
        if (viewMode == ITEM_LIST) {
            updateSearchHint(title);
        } else {
            updateSearchHint("全部");
        }
        searchEdit.setTextColor(SkinUtility.getColor(SkinKey.Z05));
        searchEdit.addTextChangedListener(searchWatcher);
        ((TextView) actionBarTitle.findViewWithTag("Text")).setText(title);
        updateSearchVisibility();
        // Each button's id is its class index, which btnListener copies into selectedIndex; every
        // class item needs a ';' and a name part, or data[1] is out of range.
        if (isClass && viewMode == AREA_CLASS) {
            // Clearing first keeps back() from adding a second set of buttons.
            buttonLayout.removeAllViews();
            int marginsEdge = UICalculator.getDimensionPixelSize(activity, 2);
            for (int i = 0; i < classItems.length; i++) {
                Button button = new DratetoButton(activity);
                button.setSingleLine();
                String data[] = classItems[i].split(";");
                button.setId(i);
                button.setSingleLine();
                button.setTextColor(Color.BLACK);
                button.setBackgroundColor(Color.LTGRAY);
                button.setGravity(Gravity.CENTER);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, nameTextSize);
                button.setText(data[1]);
                button.setOnClickListener(btnListener);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(marginsEdge, marginsEdge, marginsEdge, marginsEdge);
                buttonLayout.addView(button, params);
            }
            buttonLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            // Posting message 1 fills the list later on the handler's thread, after this method
            // returns.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Builds the hint from a fixed prefix and suffix around the area name.
     */
    protected void updateSearchHint(String title) {
        searchEdit.setHint("請輸入關鍵字搜尋" + title + "據點");
    }

    /**
     * Returns the allVector line whose first element matches the selected class code, or an empty
     * array when none does.
     */
    private String[] getSelectedArea() {
        String code = classItems[selectedIndex].split(";")[0];
        for (int i = 0; i < allVector.size(); i++) {
            if (allVector.get(i)[0].equals(code)) {
                return allVector.get(i);
            }
        }
        return new String[0];
    }

    /**
     * Uses the native map screen when Google Map support is flagged, and otherwise asks for a web
     * map page. Both paths need records with at least six fields.
     */
    protected void showMap(int position) {
        String sec[] = displayList.get(position);
        if (true == CommonInfo.isSupportGoogleMap) {
            Intent intent = new Intent(activity, ShowBranchMapV2.class);
            ShowBranchMapV2.Branch branch = new ShowBranchMapV2.Branch();
            branch.mNumber = sec[0];
            branch.mName = sec[1];
            branch.mAddress = sec[3];
            branch.mTelephone = sec[2];
            // When Sec_Map_Location_Reverse is "Y", field 4 is the latitude and field 5 the
            // longitude; otherwise field 4 is the longitude and field 5 the latitude.
            if (configProperties.containsKey("Sec_Map_Location_Reverse")) {
                if (configProperties.getProperty("Sec_Map_Location_Reverse")
                        .equals("Y")) {
                    branch.mLongitude = sec[5];
                    branch.mLatitude = sec[4];
                } else {
                    branch.mLongitude = sec[4];
                    branch.mLatitude = sec[5];
                }
            } else {
                branch.mLongitude = sec[4];
                branch.mLatitude = sec[5];
            }

            intent.putExtra(
                ShowBranchMapV2.Branch.class.getName(), branch);
            activity.startActivity(intent);
        } else {
            // The web path passes a Data array of the branch name and a map page address, whose
            // query carries the coordinates and app and device identifiers, as the WEB_GOOGLE_MAP
            // event.
            String[] data = null;

            if (configProperties.containsKey("Sec_Map_Location_Reverse")) {
                if (configProperties.getProperty("Sec_Map_Location_Reverse")
                        .equals("Y")) {
                    // Reversed order: lat comes from field 4, matching the native branch above.
                    data =
                            new String[]{
                                    sec[1],
                                    "http://branchmap.example/V/googlemap.asp?lat="
                                            + sec[4]
                                            + "&lon="
                                            + sec[5]
                                            + "&p="
                                            + CommonInfo.prodID
                                            + "&a="
                                            + CommonInfo.uniqueID
                                            + "&j="
                                            + CommonInfo.getVersionName()
                                            + "&s="
                                            + CommonInfo.getSN()
                                            + "&c="
                                            + CommonInfo.getVersionCode()
                                            + "&i="
                                            + PhoneInfo.imei};
                } else {
                    data =
                            new String[]{
                                    sec[1],
                                    "http://branchmap.example/V/googlemap.asp?lat="
                                            + sec[5]
                                            + "&lon="
                                            + sec[4]
                                            + "&p="
                                            + CommonInfo.prodID
                                            + "&a="
                                            + CommonInfo.uniqueID
                                            + "&j="
                                            + CommonInfo.getVersionName()
                                            + "&s="
                                            + CommonInfo.getSN()
                                            + "&c="
                                            + CommonInfo.getVersionCode()
                                            + "&i="
                                            + PhoneInfo.imei};
                }
            } else {
                // With the key absent the address is built exactly as for a value other than "Y".
                data =
                        new String[]{
                                sec[1],
                                "http://branchmap.example/V/googlemap.asp?lat="
                                        + sec[5]
                                        + "&lon="
                                        + sec[4]
                                        + "&p="
                                        + CommonInfo.prodID
                                        + "&a="
                                        + CommonInfo.uniqueID
                                        + "&j="
                                        + CommonInfo.getVersionName()
                                        + "&s="
                                        + CommonInfo.getSN()
                                        + "&c="
                                        + CommonInfo.getVersionCode()
                                        + "&i="
                                        + PhoneInfo.imei};
            }

            Bundle bundle = new Bundle();
            bundle.putStringArray("Data", data);
            sendEventToManager("WEB_GOOGLE_MAP", bundle);
        }
    }

    /**
     * On a device whose phone type is "NONE" an alert is shown on the UI thread; otherwise the
     * branch's phone field is dialled.
     */
    protected void callBranch(int position) {
        if (PhoneInfo.phoneType.equals("NONE")) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Dialog dialog =
                            DialogUtility.showSimpleAlertDialog(
                                    activity,
                                    messageProperties.getProperty("NO_SUPPORT_TEL_MESSAGE"));
                    dialog.show();
                }
            });
        } else {
            // Field 2 of the record is the phone number; ACTION_CALL places the call directly and
            // needs the call-phone permission.
            String secData[] = displayList.get(position);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + secData[2]));
            activity.startActivity(intent);
        }
    }

    /**
     * Only ever shows the search box and never hides it, so it stays as the layout set it unless
     * Sec_Map_Search is "Y".
     */
    protected void updateSearchVisibility() {
        if (configProperties.containsKey("Sec_Map_Search") &&
                configProperties.getProperty("Sec_Map_Search")
                        .equals("Y")) {
            searchEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns from an area's list to the area buttons; mode and title are reset first because
     * getMainView picks its branch from viewMode and writes title to the action bar.
     */
    public void back() {
        viewMode = AREA_CLASS;
        title = configBundle.getString("Name");
        getMainView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // "Code" has the form "file|typeCode"; for example, "branch.txt|B" with
        // Sec_Map_Branch_Type "A,B,C" gives filename "branch.txt", branchTypeCode "B" and
        // branchTypeIndex 1.
        String temp[] = configBundle.getString("Code").split("\\|");
        if (temp.length > 1) {
            branchTypeCode = temp[1];
            String branchCode[] =
                    configProperties.getProperty("Sec_Map_Branch_Type").split(",");
            for (int i = 0; i < branchCode.length; i++) {
                if (branchCode[i].equals(branchTypeCode)) {
                    branchTypeIndex = i;
                    break;
                }
            }
        }
        filename = temp[0];
        title = configBundle.getString("Name");
        isClass = configBundle.getBoolean("isClass");
        accInfo = ACCInfo.getInstance();

        // Example: heightPixels 1920 and density 3.0 give 1920 / 480 = 4.0 inches, so displayScale
        // is about 1.333 and the sizes become 24, 21 and 16 after truncation.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        displayScale = (dm.heightPixels / (dm.density * 160)) / 3;
        nameTextSize = (int) (nameTextSize * displayScale);
        addressTextSize = (int) (addressTextSize * displayScale);
        extendTextSize = (int) (extendTextSize * displayScale);

        // Class data starts on the area buttons; plain data starts on the full list.
        if (isClass) {
            viewMode = AREA_CLASS;
        } else {
            viewMode = ITEM_LIST;
        }

        // The data must be loaded here, before onCreateView calls getMainView, which reads
        // classItems and allVector.
        getBranchData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the action bar contents with a custom title view; its Text, BtnLeft and
        // BtnRight children are found by tag.
        actionBarTitle = inflater.inflate(R.layout.trade_actionbar_normal, container, false);
        getActionBarCompat().setDisplayShowCustomEnabled(true);
        getActionBarCompat().setDisplayShowHomeEnabled(false);
        getActionBarCompat().setBackgroundDrawable(null);
        getActionBarCompat().setCustomView(actionBarTitle);
        ((TextView) actionBarTitle.findViewWithTag("Text")).setText(title);
        ((Button) actionBarTitle.findViewWithTag("BtnLeft")).setText(messageProperties.getProperty("BACK"));
        // Left button: in class mode with a list open it goes back to the area buttons; otherwise
        // it leaves the screen.
        actionBarTitle.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isClass && viewMode == ITEM_LIST) {
                    back();
                } else {
                    activity.onBackPressed();
                }
            }
        });
        actionBarTitle.findViewWithTag("BtnRight").setVisibility(View.INVISIBLE);
        mainLayout = LayoutInflater.from(activity).inflate(R.layout.ui_branchmap_list, null);
        getMainView();
        // The bottom menu is enabled only when a TP unique id is present.
        if (accInfo.getTPUniqueID() != null) {
            function.setBottomMenuEnable(true);
        }
        return mainLayout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key only while an area's list is open in class mode; returning false
        // leaves every other key unhandled here.
        if (keyCode == KeyEvent.KEYCODE_BACK && isClass && viewMode == ITEM_LIST) {
            back();
            return true;
        }
        return false;
    }

    /**
     * Draws displayList rows; the row layout is styled from the Sec_Map_* configuration keys.
     */
    protected class Adapter extends BaseAdapter {

        public Adapter() {
        }

        @Override
        public int getCount() {
            return displayList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated on every call; convertView is not reused.
            String sec[] = displayList.get(position);
            View adapterView =
                    LayoutInflater
                            .from(activity)
                            .inflate(R.layout.ui_branchmap_adapter, null);
            TextView branchType = (TextView) adapterView.findViewById(R.id.branch_type);
            TextView branchName = (TextView) adapterView.findViewById(R.id.branch_name);
            TextView extendText = (TextView) adapterView.findViewById(R.id.extend_text);
            TextView branchAddress = (TextView) adapterView.findViewById(R.id.branch_address);
            TextView branchPhone = (TextView) adapterView.findViewById(R.id.branch_phone);
            ImageView iconView = (ImageView) adapterView.findViewById(R.id.image);

            // Sec_Map_Branch_Name is a comma list indexed by branchTypeIndex, each entry
            // "label|hexColor" with the color optional.
            if (configProperties.containsKey("Sec_Map_Branch_Name")) {
                String path[] =
                        configProperties.getProperty("Sec_Map_Branch_Name").split(",")[branchTypeIndex]
                                .split("\\|");
                if (path.length > 1) {
                    // The hex value gets full alpha added; for example, "FF0000" gives 0xFFFF0000,
                    // opaque red.
                    branchType.setTextColor(Integer.parseInt(path[1], 16) + 0xff000000);
                }
                branchType.setText(path[0]);
                branchType.setTextSize(nameTextSize);
                branchType.setPadding((int) (10 * displayScale), 0, 0, 0);
                branchType.setVisibility(View.VISIBLE);
            } else {
                branchType.setVisibility(View.GONE);
            }

            // Sec_Map_Extend_Text is a comma list of "typeCode|text|hexColor"; only the first
            // entry whose code equals branchTypeCode is used.
            if (configProperties.containsKey("Sec_Map_Extend_Text")) {
                String data[] =
                        configProperties.getProperty("Sec_Map_Extend_Text").split(",");
                for (int k = 0; k < data.length; k++) {
                    String path[] = data[k].split("\\|");
                    if (path[0].equals(branchTypeCode)) {
                        if (path.length > 1) {
                            extendText.setText(path[1]);
                        }
                        if (path.length > 2) {
                            extendText.setTextColor(Integer.parseInt(path[2], 16) + 0xff000000);
                        }
                        extendText.setTextSize(extendTextSize);
                        extendText.setPadding((int) (10 * displayScale), 0, 0, 0);
                        break;
                    }
                }
            }

            // With Sec_Map_Show_ExtendText "Y", the extra text is always shown and the full name
            // is displayed.
            if (configProperties.containsKey("Sec_Map_Show_ExtendText")) {
                if (configProperties.getProperty("Sec_Map_Show_ExtendText")
                        .equals("Y")) {
                    extendText.setVisibility(View.VISIBLE);
                    branchName.setText(sec[1]);
                } else {
                    // Otherwise the name is cut at the first comma; for example, "Main,Night"
                    // shows "Main" and makes the extra text visible, while a name without a comma
                    // hides it.
                    String s[] = sec[1].split(",");
                    if (s.length > 1) {
                        extendText.setVisibility(View.VISIBLE);
                    } else {
                        extendText.setVisibility(View.GONE);
                    }
                    branchName.setText(s[0]);
                }
            } else {
                String s[] = sec[1].split(",");
                if (s.length > 1) {
                    extendText.setVisibility(View.VISIBLE);
                } else {
                    extendText.setVisibility(View.GONE);
                }
                branchName.setText(s[0]);
            }

            // Cyan is the default name color, replaced when Sec_Map_Color_BranchName is set.
            branchName.setTextSize(nameTextSize);
            branchName.setTextColor(Color.CYAN);
            branchName.setPadding((int) (10 * displayScale), 0, 0, 0);
            if (configProperties.containsKey("Sec_Map_Color_BranchName")) {
                branchName.setTextColor(
                        Integer.parseInt(
                                configProperties.getProperty("Sec_Map_Color_BranchName"), 16)
                                + 0xff000000);
            }

            branchAddress.setText(sec[3]);
            // Address and phone sizes are given in sp explicitly; the name and type sizes use
            // setTextSize's default unit, which is also sp.
            branchAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, addressTextSize);
            branchAddress.setPadding((int) (10 * displayScale), 0, 0, 0);
            if (configProperties.containsKey("Sec_Map_Color_BranchAddress")) {
                branchAddress.setTextColor(
                        Integer.parseInt(
                                configProperties.getProperty("Sec_Map_Color_BranchAddress"), 16)
                                + 0xff000000);
            }

            branchPhone.setText(sec[2]);
            branchPhone.setTextSize(TypedValue.COMPLEX_UNIT_SP, addressTextSize);
            branchPhone.setPadding((int) (10 * displayScale), 0, 0,
                    (int) (10 * displayScale));
            if (configProperties.containsKey("Sec_Map_Color_BranchPhone")) {
                branchPhone.setTextColor(
                        Integer.parseInt(
                                configProperties.getProperty("Sec_Map_Color_BranchPhone"), 16)
                                + 0xff000000);
            }
            iconView.setPadding(0, 0, (int) (8 * displayScale), 0);
            return adapterView;
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id; getItem returns null, so rows are read from
            // displayList directly.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }
    }
}
