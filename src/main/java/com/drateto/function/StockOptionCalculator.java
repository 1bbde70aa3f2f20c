/*
 * Runs a warrant calculator screen: the user looks up a warrant by code or name, edits the pricing
 * inputs filled from the reply, picks a valuation date, and submits them for calculation. The
 * search and submit buttons each set the shared flow field, then send a telegram with this
 * fragment as callback. Replies come back through callback, are posted to handler, and are
 * dispatched on flow to fill the form or to open the result screen. Fields such as endDate,
 * warrantId, isDataLoaded and mYear/mMonth/mDay carry state between the search, the date picker
 * and the submit step. Tapping the search box and every onResume reset that state.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.util.CheckEditText;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class StockOptionCalculator extends BaseFragment implements ICallback {

    /**
     * Key for the screen title, both in the fragment arguments and in the saved instance state.
     */
    public static final String TAG_TITLE = "title";
    private final int TITLE_FONT_SIZE = 16;
    private final int EDIT_FONT_SIZE = 16;
    private final int HINT_FONT_SIZE = 14;
    /**
     * Request-type codes held in flow; CLEAR_MENU is set when the search box is tapped, and the
     * other two select the branch the reply handler takes.
     */
    private final int CLEAR_MENU = 0;
    private final int GET_WARRANT_INFO = 1;
    private final int CALCULATE_WARRANT = 2;

    private View view;
    private DratetoEditText mSearchEdit;
    private ImageView mSearchButton;
    private ImageView datePickerButton;
    private View actionBar;
    private FunctionTelegram telegramContent;
    private PublishTelegram telegram;
    private DatePickerDialog datePicker = null;

    private TextView titleView;
    private TextView title1;
    private TextView title2;
    private TextView title3;
    private TextView title4;
    private TextView title5;
    private TextView title6;
    private TextView title7;
    private DratetoEditText value1;
    private TextView value2;
    private TextView value3;
    private DratetoEditText value4;
    private DratetoEditText value5;
    private DratetoEditText value6;
    private TextView value7;
    private TextView value5Hint;
    private TextView value6Hint;
    private Button submit;
    private String mainTitle;

    private int mYear;
    private int mMonth;
    private int mDay;
    private LinearLayout error_layout;

    /**
     * Sized to the eight labels in mBasicDataTitle; the calculation reply fills it in handler.
     */
    private String[] mBasicData = new String[8];
    private String[] mBasicDataTitle = {"權證名稱", "類型", "標的", "履約價", "行使比", "最後交易日", "到期日", "剩餘日"};
    /**
     * Sized to the eleven labels in mCalculateResultTitle; the calculation reply's fields 10
     * through 20 are copied into it.
     */
    private String[] mCalculateResult = new String[11];
    private String[] mCalculateResultTitle = {"理論價", "價內外", "Delta", "Gamma", "Theta", "Vega", "Rho", "有效槓桿", "隱含波動率", "內含價值", "時間價值"};

    private InputMethodManager inputMethodManager;
    /**
     * Matches a run of digits whose first digit is 1-9, so "12" passes but "012" and "0" do not;
     * validateIntegerFormat accepts "0" separately.
     */
    private static final String regularExp2 = "^[1-9]{1,}[0-9]*$";
    /**
     * One to five integer digits, optionally a dot and zero to four decimals: "12345.6789" and
     * "1." match, "123456" does not.
     */
    private static final String regularExp3 = "^(\\d{1,5})(\\.\\d{0,4})?$";
    /**
     * Type of the latest request sent; handler reads this field, not msg.what, when it decides how
     * to treat a reply.
     */
    private int flow = 0;
    /**
     * Set true as soon as a warrant query is sent, before any reply; submit refuses to run while
     * it is false.
     */
    private boolean isDataLoaded;
    private String inputString;
    private String[] warrantData;
    private String warrantId;
    /**
     * Due date from the warrant-info reply, parsed elsewhere by fixed substring offsets, so it
     * must be yyyy-MM-dd; null until a warrant is loaded.
     */
    private String endDate;
    private boolean setSearchText = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locale.setDefault changes the default locale for the whole process, not only for this
        // fragment.
        Locale.setDefault(Locale.TAIWAN);
        telegramContent = FunctionTelegram.getInstance();
        telegram = PublishTelegram.getInstance();
        messageProperties = CommonUtility.getMessageProperties(context);
        configProperties = CommonUtility.getConfigProperties(context);

        // On a fresh start the title comes from message properties in multiple-window mode,
        // otherwise from the arguments; on recreation it comes from the value written in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
                mainTitle = messageProperties.getProperty("STOCK_INFO_TITLE");
            else
                mainTitle = arguments.getString(TAG_TITLE);
        } else {
            mainTitle = savedInstanceState.getString(TAG_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // setupActionBar looks up child views inside actionBar, so the layout must be inflated
        // first.
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
            actionBar = inflater.inflate(R.layout.actionbar_normal_v2 , container,false);
        else
            actionBar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        setupActionBar();

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Must run before getCalculatorView, which formats mYear, mMonth and mDay into value7.
        initializeDate();

        view = inflater.inflate(R.layout.fragment_warrant_calculator, container, false);

        titleView = (TextView) view.findViewById(R.id.warrant_calculator_search_title_text);
        error_layout = (LinearLayout) view.findViewById(R.id.error_layout);
        mSearchEdit = (DratetoEditText) view.findViewById(R.id.warrant_calculator_search_title_edit);
        mSearchEdit.setContentDescription("EnterTheCode");
        // Any edit of the search text undoes the error state the search button sets, hiding
        // error_layout and restoring the normal text colour.
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(error_layout.getVisibility() == View.VISIBLE) {
                    error_layout.setVisibility(View.GONE);
                    mSearchEdit.setTextColor(SkinUtility.getColor(SkinKey.Z05));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mSearchButton = (ImageView) view.findViewById(R.id.warrant_calculator_search_button);
        mSearchButton.setContentDescription("權證查詢鈕");

        title1 = (TextView) view.findViewById(R.id.warrant_calculator_input_title1);
        title2 = (TextView) view.findViewById(R.id.warrant_calculator_input_title2);
        title3 = (TextView) view.findViewById(R.id.warrant_calculator_input_title3);
        title4 = (TextView) view.findViewById(R.id.warrant_calculator_input_title4);
        title5 = (TextView) view.findViewById(R.id.warrant_calculator_input_title5);
        title6 = (TextView) view.findViewById(R.id.warrant_calculator_input_title6);
        title7 = (TextView) view.findViewById(R.id.warrant_calculator_input_title7);
        value1 = (DratetoEditText) view.findViewById(R.id.warrant_calculator_input_edit1);
        value2 = (TextView) view.findViewById(R.id.warrant_calculator_input_edit2);
        value3 = (TextView) view.findViewById(R.id.warrant_calculator_input_edit3);
        value4 = (DratetoEditText) view.findViewById(R.id.warrant_calculator_input_edit4);
        value5 = (DratetoEditText) view.findViewById(R.id.warrant_calculator_input_edit5);
        value6 = (DratetoEditText) view.findViewById(R.id.warrant_calculator_input_edit6);
        value7 = (TextView) view.findViewById(R.id.warrant_calculator_input_edit7);
        value5Hint = (TextView) view.findViewById(R.id.warrant_calculator_input_title5_subhint);
        value6Hint = (TextView) view.findViewById(R.id.warrant_calculator_input_title6_subhint);
        datePickerButton = (ImageView) view.findViewById(R.id.warrant_calculator_input_title7_image);
        submit = (Button) view.findViewById(R.id.warrant_calculator_button_submit);
        submit.setContentDescription("查詢");

        // Clears the inputs, disables them and shows today's date in value7; onResume calls it
        // again.
        getCalculatorView();

        setUITextSize();
        setListener();
        return view;
    }

    private void setUITextSize() {
        // Font sizes are scaled to screen width by UICalculator and applied in pixels; the search
        // box uses the smaller hint size.
        int title_font_size = (int) UICalculator.getRatioWidth(context, TITLE_FONT_SIZE);
        int edit_font_size = (int) UICalculator.getRatioWidth(context, EDIT_FONT_SIZE);
        int hint_font_size = (int) UICalculator.getRatioWidth(context, HINT_FONT_SIZE);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_font_size);
        mSearchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, hint_font_size);
        title1.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_font_size);
        title2.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_font_size);
        title3.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_font_size);
        title4.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_font_size);
        title5.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_font_size);
        title6.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_font_size);
        title7.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_font_size);

        value1.setTextSize(TypedValue.COMPLEX_UNIT_PX, edit_font_size);
        value2.setTextSize(TypedValue.COMPLEX_UNIT_PX, edit_font_size);
        value3.setTextSize(TypedValue.COMPLEX_UNIT_PX, edit_font_size);
        value4.setTextSize(TypedValue.COMPLEX_UNIT_PX, edit_font_size);
        value5.setTextSize(TypedValue.COMPLEX_UNIT_PX, edit_font_size);
        value6.setTextSize(TypedValue.COMPLEX_UNIT_PX, edit_font_size);
        value7.setTextSize(TypedValue.COMPLEX_UNIT_PX, edit_font_size);

        value5Hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, hint_font_size);
        value6Hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, hint_font_size);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Utility.hiddenKeyboard(activity, view);
    }

    private final void showKeyboard(final View anchor) {
        // Waits 100 ms before focusing the anchor and asking for the soft keyboard; the Handler is
        // bound to the looper of the calling thread, here the UI thread of the click.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                anchor.requestFocusFromTouch();
                inputMethodManager.showSoftInput(anchor, InputMethodManager.SHOW_IMPLICIT);
            }
        };
        handler.sendEmptyMessageDelayed(0, 100);
    }

    private final void hiddenKeyboard(View view) {
        // Null guard because the view may be absent when this is called.
        if(view != null)
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Calendar months are zero-based, so every place that shows mMonth adds 1.
     */
    private void initializeDate() {
        Calendar c = Calendar.getInstance();

        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    private void getCalculatorView() {
        value1.setText(""); // 讓編輯框清空
        value2.setText("");
        value3.setText("");
        value4.setText(""); // 讓編輯框清空
        value5.setText(""); // 讓編輯框清空
        value6.setText(""); // 讓編輯框清空
        mSearchEdit.setText("");
        mSearchEdit.invalidate();
        value1.invalidate();
        value2.invalidate();
        value3.invalidate();
        value4.invalidate();
        value5.invalidate();
        value6.invalidate();
        enableEditText(false);
        // Zero-pads month and day into yyyy-MM-dd, e.g. month index 2 becomes "03" and day 5
        // becomes "05".
        value7.setText(mYear + "-"
                + (mMonth + 1 < 10 ? "0" + String.valueOf(mMonth + 1) : "" + String.valueOf(mMonth + 1)) + "-" + (mDay < 10 ? "0" + String.valueOf(mDay) : "" + String.valueOf(mDay)));
        // Dropping datePicker forces the next date-button tap to build a new dialog against the
        // current endDate.
        datePicker = null;
        isDataLoaded = false;
        endDate = null;
    }

    private void setListener() {
        // Tapping the search box starts over: it clears all inputs and warrant state, disables the
        // editable fields, sets flow to CLEAR_MENU and resets the date to today.
        mSearchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard(v);
                mSearchEdit.setText("");
                value1.setText(""); // 讓編輯框清空
                value2.setText("");
                value3.setText("");
                value4.setText(""); // 讓編輯框清空
                value5.setText(""); // 讓編輯框清空
                value6.setText(""); // 讓編輯框清空
                value1.setEnabled(false);
                value4.setEnabled(false);
                value5.setEnabled(false);
                value6.setEnabled(false);
                isDataLoaded = false;
                flow = CLEAR_MENU;
                endDate = null;
                datePicker = null;
                warrantId = null;
                warrantData = null;
                initializeDate();
                String showmMonth = (mMonth + 1 < 10) ? "0" + String.valueOf(mMonth + 1) : "" + String.valueOf(mMonth + 1);
                String showmDay = (mDay < 10) ? "0" + String.valueOf(mDay) : "" + String.valueOf(mDay);
                value7.setText(mYear + "-" + showmMonth + "-" + showmDay);
            }
        });

        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenKeyboard(mSearchEdit);
                // Blank or whitespace-only input shows a prompt and sends nothing.
                if(mSearchEdit.getText().toString().trim().equals("")) {
                    DialogUtility.showSimpleAlertDialog(context, "請輸入要查詢的權證代碼或名稱,並按下搜尋按鈕取得權證資訊").show();
                } else {
                    // The text is checked against rules read from configProperties; on failure the
                    // text turns the error colour and error_layout is shown until the next edit.
                    boolean isSafe = CheckEditText.isSafeWord(mSearchEdit.getText()
                            .toString(), configProperties
                            .getProperty("KEY_IN_RULE7"), configProperties
                            .getProperty("INPUT_RULE7"));
                    if (isSafe) {
                        host.showProgressDialog();
                        String axcontent = telegramContent.getWRNTINFO(mSearchEdit.getText().toString());
                        // flow and isDataLoaded are set before send so that the reply, whenever it
                        // arrives, is handled as warrant info.
                        flow = GET_WARRANT_INFO;
                        isDataLoaded = true;
                        telegram.send("S", axcontent, StockOptionCalculator.this);
                    } else {
                        mSearchEdit.setTextColor(SkinUtility.getColor(SkinKey.Z11));
                        error_layout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        datePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog is built once per loaded warrant and reused on later taps; building
                // it needs a search text and an endDate from a warrant-info reply.
                if(datePicker == null) {
                    if (mSearchEdit.getText().toString().trim().equals("")) {
                        DialogUtility.showSimpleAlertDialog(context, "未選擇試算商品，請先選擇商品。").show();
                        return;
                    } else if (endDate == null) {
                        DialogUtility.showSimpleAlertDialog(context, "未取得輸入商品權證資訊，請點選輸入框旁圖示取得權證資訊。").show();
                        return;
                    } else {
                        // onDateChanged only updates the dialog title while the user scrolls; a
                        // date later than endDate makes the title show endDate instead.
                        datePicker = new DatePickerDialog(context, datePickListener, mYear, mMonth, mDay) {
                            @Override
                            public void onDateChanged(DatePicker v, int newYear, int newMonth, int newDay) {
                                int newTitleYear = newYear;
                                int newTimeMonth = newMonth + 1 ;
                                String NEWNTITLEMONTH = (newTimeMonth < 10) ? "0" + String.valueOf(newTimeMonth)
                                        : String.valueOf(newTimeMonth);
                                int newTitleDay = newDay;
                                String NEWNTITLEDAY = (newTitleDay < 10) ? "0" + String.valueOf(newTitleDay)
                                        : String.valueOf(newTitleDay);
                                String newtitleStr = newTitleYear + "-" + NEWNTITLEMONTH + "-" + NEWNTITLEDAY;

                                // Calendar.compareTo returns 1 when the scrolled date is later
                                // than endDate; an earlier or equal date shows the scrolled date
                                // itself.
                                if (dateCompare(newtitleStr, endDate) != 1) {
                                    updateDateFormate(newYear, newMonth, newDay);
                                } else {
                                    // past the due date: the title shows the due date instead
                                    int YEAR = Integer.parseInt(endDate.substring(0, 4));
                                    // Offsets assume yyyy-MM-dd: characters 0-4 are the year, 5-7
                                    // the month, 8 onward the day; the month is reduced by 1 for
                                    // the zero-based picker.
                                    int MONTH = Integer.parseInt(endDate.substring(5, 7)) - 1;
                                    int DAY = Integer.parseInt(endDate.substring(8));
                                    updateDateFormate(YEAR, MONTH, DAY);
                                }
                            }
                        };

                        // DatePickerDialog is itself a click listener, so passing it as the
                        // positive listener makes that button deliver the date to
                        // datePickListener.onDateSet.
                        datePicker.setButton(DialogInterface.BUTTON_POSITIVE, "設定", datePicker);
                        // The cancel listener does nothing; the dialog dismisses itself and keeps
                        // the previous date.
                        datePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    }
                }
                // Runs on both the first build and on reuse, so the title always starts from the
                // last stored date.
                updateDateFormate(mYear, mMonth, mDay);
                datePicker.show();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit needs a warrant query to have been sent first; validation then checks
                // each field.
                if(!isDataLoaded)
                    DialogUtility.showSimpleAlertDialog(context, "請輸入要查詢的權證代碼或名稱,並按下搜尋按鈕取得權證資訊").show();
                else {
                    if(!validation()) {
                        DialogUtility.showSimpleAlertDialog(context, errorMsg).show();
                    }  else {
                        // Day count from value7 to endDate, e.g. a valuation date three days
                        // before endDate gives "3".
                        String remainTime = String.valueOf(DateDiffent(endDate, value7.getText().toString()));
                        host.showProgressDialog();
                        // Request fields are warrantId, the four edited inputs in order value1,
                        // value4, value5, value6, then the remaining days.
                        String calcwrntContent = telegramContent.getCALCWRNT(warrantId, value1.getText().toString(), value4.getText().toString(), value5.getText().toString(), value6.getText().toString(), remainTime);
                        flow = CALCULATE_WARRANT;
                        telegram.send("S", calcwrntContent,
                                StockOptionCalculator.this);
                    }
                }
            }
        });
    }

    /**
     * The picked date is stored in mYear/mMonth/mDay even when it is later than endDate, so the
     * dialog reopens there; value7 then shows endDate and a toast names the due date.
     */
    private DatePickerDialog.OnDateSetListener datePickListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            mYear = year;
            mMonth = month;
            mDay = dayOfMonth;
            String showMonth = (mMonth + 1 < 10) ? "0" + String.valueOf(mMonth + 1) : String.valueOf(mMonth + 1) ;
            String showDay = (mDay < 10) ? "0" + String.valueOf(mDay) : String.valueOf(mDay) ;
            String inputDate = String.valueOf(mYear) + "-" + showMonth + "-" + showDay;

            if (dateCompare(inputDate, endDate) != 1)
                value7.setText(mYear + "-" + showMonth + "-" + showDay);
            else {
                value7.setText(endDate);
                Toast.makeText(context, "設定日期超過到期日:" + endDate, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void callback(TelegramData data) {
        // The reply is posted to handler so that the UI work runs on the handler's looper thread,
        // whatever thread delivers the callback.
        handler.sendMessage(handler.obtainMessage(flow, data));
    }

    @Override
    public void callbackTimeout() {
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The progress dialog is dismissed first, for success and error replies alike.
            host.dismissProgressDialog();
            TelegramData telegramData = (TelegramData) msg.obj;
            // Both gatewayCode and peterCode must be 0; otherwise the reply's message is shown in
            // an alert.
            int gatewayCode = telegramData.gatewayCode;
            if (gatewayCode == 0) {
                int peterCode = telegramData.peterCode;
                if (peterCode == 0) {
                    String content = Utility.readString(telegramData.content);
                    if (content == null || content.equals("")) {
                        DialogUtility.showSimpleAlertDialog(context, messageProperties.getProperty("NO_MATCH_PRODUCT")).show();
                    } else {
                        // The reply is positional, fields separated by "_"; the indices below
                        // depend on that layout.
                        warrantData = content.split("_");
                        switch (flow) {
                            case GET_WARRANT_INFO:
                                // If CommonUtility.setnames returns null, code and name share one
                                // line with a space; otherwise they are split across two lines.
                                if (CommonUtility.setnames(warrantData[1]) == null)
                                    mSearchEdit.setText(warrantData[0] + " " + warrantData[1]);
                                else
                                    mSearchEdit.setText(warrantData[0] + "\n" + warrantData[1]);
                                value1.setEnabled(true);
                                value1.setText(warrantData[2]);
                                value2.setText(warrantData[3]);
                                value3.setText(warrantData[4]);
                                value4.setEnabled(true);
                                value4.setText(warrantData[5]);
                                value5.setEnabled(true);
                                value5.setText(warrantData[6]);
                                value6.setEnabled(true);
                                value6.setText(warrantData[7]);
                                // endDate (field 8) enables the date picker, and warrantId (field
                                // 0) is reused in the calculation request.
                                endDate = warrantData[8];
                                warrantId = warrantData[0];
                                enableEditText(true);
                                break;
                            case CALCULATE_WARRANT:
                                // The calculation reply joins fields 0 and 1 for the name and
                                // fields 3 and 4 for the underlying, and needs at least 21 fields,
                                // or arraycopy throws ArrayIndexOutOfBoundsException.
                                mBasicData[0] = warrantData[0] + warrantData[1];
                                mBasicData[1] = warrantData[2];
                                mBasicData[2] = warrantData[3] + warrantData[4];
                                mBasicData[3] = warrantData[5];
                                mBasicData[4] = warrantData[6];
                                mBasicData[5] = warrantData[7];
                                mBasicData[6] = warrantData[8];
                                mBasicData[7] = warrantData[9];
                                System.arraycopy(warrantData, 10, mCalculateResult, 0,
                                        mCalculateResult.length);
                                Bundle bundle = new Bundle();
                                bundle.putStringArray("BasicData", mBasicData);
                                bundle.putStringArray("CalculateResult", mCalculateResult);
                                // The result screen receives both arrays under the keys
                                // "BasicData" and "CalculateResult".
                                openFunction("StockOptonCalculateResult", bundle);
                                break;
                        }
                    }
                } else {
                    DialogUtility.showSimpleAlertDialog(context, telegramData.message).show();
                }
            } else {
                DialogUtility.showSimpleAlertDialog(context, telegramData.message).show();
            }
        }
    };

    private void updateDateFormate(int year, int month, int dayOfMonth) {
        // The title shows the month and day without zero padding, with the due date on a second
        // line; datePicker must be non-null here.
        datePicker.setTitle(year + "年" + (month + 1) + "月" + dayOfMonth + "日" + "\n到期日：" + endDate);
    }

    /**
     * Returns dateFrom minus dateTo in whole days, by subtracting the millisecond times of two
     * midnight calendars and dividing by 86,400,000; a dateFrom earlier than dateTo gives a
     * negative count.
     */
    private long DateDiffent(String dateFrom, String dateTo) {
        Calendar start, end;
        int from_year = Integer.parseInt(dateFrom.substring(0, 4));
        int from_month = Integer.parseInt(dateFrom.substring(5, 7));
        int from_day = Integer.parseInt(dateFrom.substring(8));

        int to_year = Integer.parseInt(dateTo.substring(0, 4));
        int to_month = Integer.parseInt(dateTo.substring(5, 7));
        int to_day = Integer.parseInt(dateTo.substring(8));

        start = new GregorianCalendar(from_year, from_month - 1, from_day);
        end = new GregorianCalendar(to_year, to_month - 1, to_day);
        return (start.getTime().getTime() - end.getTime().getTime()) / (1000 * 60 * 60 * 24);
    }

    /**
     * Both strings must be yyyy-MM-dd; the result is Calendar.compareTo of the two midnight dates,
     * negative, 0 or positive.
     */
    public static int dateCompare(String s, String e) {
        int from_year = Integer.parseInt(s.substring(0, 4));
        int from_month = Integer.parseInt(s.substring(5, 7));
        int from_day = Integer.parseInt(s.substring(8));

        int to_year = Integer.parseInt(e.substring(0, 4));
        int to_month = Integer.parseInt(e.substring(5, 7));
        int to_day = Integer.parseInt(e.substring(8));

        Calendar start = new GregorianCalendar(from_year, from_month - 1, from_day);
        Calendar end = new GregorianCalendar(to_year, to_month - 1, to_day);
        return start.compareTo(end);
    }

    /**
     * Enables or disables the four editable inputs together, including whether they can take focus
     * by touch.
     */
    private void enableEditText(boolean isEnable) {
        value1.setEnabled(isEnable);
        value1.setFocusableInTouchMode(isEnable);
        value4.setEnabled(isEnable);
        value4.setFocusableInTouchMode(isEnable);
        value5.setEnabled(isEnable);
        value5.setFocusableInTouchMode(isEnable);
        value6.setEnabled(isEnable);
        value6.setFocusableInTouchMode(isEnable);
    }

    /**
     * Set by validation and read by the submit handler to show why validation failed.
     */
    private String errorMsg = null;

    private boolean validation() {
        /*
        * 0.01 <= 權證價格 <= 99999.99
        * 0.01 <= 標的價格 <= 99999.99
        * 1 <= 標的波動率 <= 300
        * 0.1 <= 無風險利率 <= 20
        * */
        boolean result = false;
        // Checked first: after the search box was tapped and left empty, the user is told to
        // search again.
        if (flow == CLEAR_MENU && mSearchEdit.getText().toString().equals("")) {
            errorMsg = "請輸入要查詢的權證代碼或名稱,並按下搜尋按鈕取得權證資訊";
        } else if (mSearchEdit.getText().toString().equals("") ||
                value1.getText().toString().equals("") ||
                value4.getText().toString().equals("") ||
                value5.getText().toString().equals("") ||
                value6.getText().toString().equals("")) {
            // Any empty input fails before any number is parsed.
            errorMsg = "所有輸入欄位均不可為空白。";
        } else {
            // Each field is parsed only when it passes the format check; otherwise 0 is used and
            // the format check below rejects it.
            float numberValue1 = validateNumberFormatV3(value1.getText().toString()) ? Float.parseFloat(value1.getText().toString()) : 0F;
            float numberValue4 = validateNumberFormatV3(value4.getText().toString()) ? Float.parseFloat(value4.getText().toString()) : 0F;
            float numberValue5 = validateNumberFormatV3(value5.getText().toString()) ? Float.parseFloat(value5.getText().toString()) : 0F;
            float numberValue6 = validateNumberFormatV3(value6.getText().toString()) ? Float.parseFloat(value6.getText().toString()) : 0F;

            // Only lower bounds are compared for the two prices; their upper limit comes from
            // regularExp3's five integer digits. Volatility must be within 1-300 and the rate
            // within 0.1-20.
            if(!validateNumberFormatV3(value1.getText().toString()) || numberValue1 < 0.01F) {
                errorMsg = "權證價格欄位檢核錯誤，限輸入0.01~99999.99，兩位小數";
            } else if(!validateNumberFormatV3(value4.getText().toString()) || numberValue4 < 0.01F) {
                errorMsg = "標的價格欄位檢核錯誤，限輸入0.01~99999.99，兩位小數";
            } else if(!validateNumberFormatV3(value5.getText().toString()) || numberValue5 < 1F || numberValue5 > 300F) {
                errorMsg = "標的波動率欄位檢核錯誤，限輸入1~300，兩位小數";
            } else if(!validateNumberFormatV3(value6.getText().toString()) || numberValue6 < 0.1F || numberValue6 > 20F) {
                errorMsg = "無風險利率欄位檢核錯誤，限輸入0.1~20，兩位小數";
            } else {
                // errorMsg is cleared only when every check passes.
                errorMsg = null;
                result = true;
            }
        }
        return result;
    }

    /**
     * Accepts "0" or a digit run without a leading zero, so "0" and "10" pass while "05" fails.
     */
    private boolean validateIntegerFormat(String str) {
        if(str.equals("0"))
            return true;
        return str.matches(regularExp2) ? true : false;
    }

    /**
     * Needs regularExp3 to match, then checks the part before the dot: one digit is always allowed
     * ("0.5" passes), while longer parts must not start with 0 ("05.5" fails on "05").
     */
    private boolean validateNumberFormatV3(String str) {

        boolean result = str.matches(regularExp3);
        if(result) {
            String integerStr = str;
            if (integerStr.contains("."))
                integerStr = integerStr.substring(0, integerStr.indexOf("."));

            if(integerStr.length() == 1) {
                result = true;
            } else if(!validateIntegerFormat(integerStr)) {
                result = false;
            }
        }

        return result;
    }

    private String setNewname(String name) {
        // When CommonUtility.setnames splits the name, the first two parts are joined with a
        // newline; otherwise the name is returned unchanged.
        String[] names = CommonUtility.setnames(name);
        if (names != null)
            return names[0] + "\n" + names[1];
        else
            return name;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume clears the form and sets isDataLoaded false, so a new search is needed
        // before submitting.
        getCalculatorView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the fragment is recreated.
        outState.putString(TAG_TITLE, mainTitle);
    }

    /**
     * Installs the inflated layout as the custom action bar. In multiple-window mode a menu button
     * opens the left menu; otherwise a back button pops the fragment back stack.
     */
    private void setupActionBar() {
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBar);
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            TextView title = (TextView) actionBar
                    .findViewById(R.id.text);
            Button left = (Button) actionBar.findViewById(R.id.left);
            left.setBackgroundResource(R.drawable.btn_menu);
            left.setText("選單");
            ((ViewGroup.MarginLayoutParams)left.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(context, 5);
            ((ViewGroup.MarginLayoutParams)left.getLayoutParams()).width = (int) UICalculator.getRatioWidth(context, 30);
            ((ViewGroup.MarginLayoutParams)left.getLayoutParams()).height = (int) UICalculator.getRatioWidth(context, 30);
            left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    host.switchLeftMenu();
                }
            });
            title.setTextColor(Color.WHITE);
            title.setText(mainTitle);
        }
        else {
            DratetoTextView title = (DratetoTextView) actionBar.findViewById(R.id.actionbar_title);
            DratetoActionBarButton left = (DratetoActionBarButton) actionBar.findViewById(R.id.actionbar_left);

            left.setText(messageProperties.getProperty("BACK", ""));
            left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
            title.setText(mainTitle);
            // setTextSize without a unit treats the scaled value as sp, unlike the pixel sizes set
            // in setUITextSize.
            title.setTextSize(UICalculator.getRatioWidth(context, 20));
            title.setGravity(Gravity.CENTER);
        }
    }
}
