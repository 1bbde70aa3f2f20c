/*
 * Lets the user pick one of three connection or charge options (index 0, 1 or 2), stored through
 * DBUtility under the key "charge", before the login flow continues. onAttach loads the saved
 * index (default "0"), the message and config properties and the scaled padding and text size that
 * onCreateView needs. If TeleCharge.isShowTele is false, onCreateView applies the saved index at
 * once, fires the LoginManager GetServer event and returns no view. Otherwise the spinner updates
 * the shared selected field and the description texts, and the OK button saves the choice and
 * fires the same event. The cancel button and the back key both offer a dialog that ends the
 * process.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.function.network.ManualIPSettingDialog;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.NetworkManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.SpinnerArrayAdapter;
import com.drateto.widget.utility.DialogUtility;

public class ChargeFragment extends BaseFragment {

    /**
     * Index of the chosen option as a string, "0", "1" or "2"; the spinner listener and the OK
     * handler both read and write it.
     */
    private String selected;

    private View actionbar = null;
    private View layout_2 = null;
    private Spinner spinner = null;

    /**
     * Both are in pixels, set in onAttach from 5 and 18 scaled by screen width ratio.
     */
    private int padding, textSize;
    private TextView title, choice_title, description_title, chargeMethod, description;

    /**
     * Hands control to the login flow by sending a FunctionType/FunctionEvent bundle to
     * functionEventHandler, with a nested Config bundle whose Back flag is false.
     */
    private void changeView() {
        Bundle bundle = new Bundle();
        Bundle config = new Bundle();
        config.putBoolean("Back", false);
        bundle.putBundle("Config", config);
        bundle.putString("FunctionType", "LoginManager");
        bundle.putString("FunctionEvent", "GetServer");

        functionEventHandler.doFunctionEvent(bundle);
    }

    /**
     * Looks up and styles the three text views on every call, then fills them by option. "0" hides
     * the method line, "1" and "2" show their own method text, and all three set the same offline
     * push description. Any other string leaves the texts as they were.
     */
    private void showContent(final String s) {
        description_title = (TextView)layout_2.findViewById(R.id.textView2);
        description_title.setTextColor(Color.WHITE);
        description_title.setPadding(padding, padding, padding, padding);

        description_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        chargeMethod = (TextView)layout_2.findViewById(R.id.textView3);
        chargeMethod.setTextColor(Color.WHITE);
        chargeMethod.setPadding(padding, padding, padding, padding);

        chargeMethod.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        description = (TextView)layout_2.findViewById(R.id.textView4);
        description.setTextColor(Color.WHITE);
        description.setPadding(padding, padding, padding, padding);

        description.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        if (s.equals("0")) {
            description_title.setText(messageProperties.getProperty("INTERNET_DESCRIPTION"));

            chargeMethod.setVisibility(View.GONE);

            description.setText(messageProperties.getProperty("OFFLINE_PUSH_SERVICE_DESCRIPTION"));
        } else if (s.equals("1")) {
            description_title.setText(messageProperties.getProperty("CHT_DESCRIPTION"));

            chargeMethod.setVisibility(View.VISIBLE);
            chargeMethod.setText(messageProperties.getProperty("CHT_METHOD"));

            description.setText(messageProperties.getProperty("OFFLINE_PUSH_SERVICE_DESCRIPTION"));
        } else if (s.equals("2")) {
            description_title.setText(messageProperties.getProperty("FET_DESCRIPTION"));

            chargeMethod.setVisibility(View.VISIBLE);
            chargeMethod.setText(messageProperties.getProperty("FET_METHOD"));

            description.setText(messageProperties.getProperty("OFFLINE_PUSH_SERVICE_DESCRIPTION"));
        }

        // Requests a redraw of the changed views; postInvalidate can be called from any thread.
        chargeMethod.postInvalidate();
        description_title.postInvalidate();
        description.postInvalidate();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The assignment inside the condition loads the saved value; a missing entry (null) falls
        // back to "0".
        if ((selected = DBUtility.loadData(activity, "charge")) == null) {
            selected = "0";
        }

        this.messageProperties = CommonUtility.getMessageProperties(activity);
        this.configProperties = CommonUtility.getConfigProperties(activity);

        this.padding = (int)UICalculator.getRatioWidth(activity, 5);
        this.textSize = (int)UICalculator.getRatioWidth(activity, 18);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // When the selection screen is not shown, the saved index is used directly and no layout
        // is built, so the fragment returns a null view.
        if (!TeleCharge.isShowTele(activity)) {
            TeleCharge.setCharge(Integer.parseInt(selected));
            changeView();

            return null;
        } else {
            actionbar = inflater.inflate(R.layout.actionbar_normal, container, false);
            // In multiple-window mode, the first inflated bar is replaced by the v3 layout.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                actionbar = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
            }
            actionbar.setBackgroundResource(R.drawable.bg_title_charge);

            // The action bar views are found by tag, not by id, so both layouts must carry the
            // "Text", "BtnLeft" and "BtnRight" tags.
            title = (TextView)actionbar.findViewWithTag("Text");
            title.setTextColor(Color.WHITE);
            title.setText(messageProperties.getProperty("CHARGE_TITLE", ""));
            // A long press on the title is handled by a ManualIPSettingDialog instance.
            title.setOnLongClickListener(new ManualIPSettingDialog(activity));

            Button btnLeft = (Button)actionbar.findViewWithTag("BtnLeft");
            btnLeft.setVisibility(View.INVISIBLE);

            Button btnRight = (Button)actionbar.findViewWithTag("BtnRight");
            btnRight.setVisibility(View.INVISIBLE);

            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setBackgroundDrawable(null);
            getSupportActionBar().setCustomView(actionbar);

            layout_2 = inflater.inflate(R.layout.fragment_charge, container, false);
            layout_2.setBackgroundColor(Color.BLACK);

            spinner = (Spinner)layout_2.findViewById(R.id.spinner1);
            String[] items = {messageProperties.getProperty("INTERNET"), messageProperties.getProperty("CHT_INTERNET"), messageProperties.getProperty("FET_INTERNET")};
            SpinnerArrayAdapter adapter = new SpinnerArrayAdapter(activity, items);
            adapter.setTextSize(textSize);
            adapter.setTextColor(Color.WHITE);
            adapter.setTextGravity(Gravity.CENTER);
            spinner.setAdapter(adapter);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // The choice is only kept in memory here; it is saved to DBUtility only when
                    // OK is pressed.
                    selected = Integer.toString(position);

                    showContent(Integer.toString(position));
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Selects the saved option, for example a saved "2" opens the spinner on the third
            // item.
            spinner.setSelection(Integer.valueOf(selected).intValue());

            choice_title = (TextView)layout_2.findViewById(R.id.textView1);
            choice_title.setTextColor(Color.WHITE);
            choice_title.setPadding(padding, padding, padding, padding);

            UICalculator.setAutoText(choice_title, messageProperties.getProperty("PLEASE_CHOICE_CHARGE"), (int) UICalculator.getWidth(activity), textSize);

            // Fills the texts straight away instead of waiting for the spinner's first selection
            // callback.
            showContent(selected);

            ((LinearLayout)layout_2.findViewById(R.id.buttonGroup)).setVisibility(View.VISIBLE);

            Button btnOK = (Button)layout_2.findViewById(R.id.ok);
            btnOK.setText(messageProperties.getProperty("CHARGE_CONNECT", "Connect"));
            // Fixed accessibility text that is not taken from messageProperties.
            btnOK.setContentDescription("確定連線");
            btnOK.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetworkManager nm = NetworkManager.getInstance();
                    int id;

                    // The charge and the NetworkManager telecom ID get the same index; if selected
                    // is not numeric, both fall back to 0.
                    try {
                        id = Integer.parseInt(selected);
                        TeleCharge.setCharge(id);
                        nm.setTelecomID(id);
                    } catch (NumberFormatException e) {
                        TeleCharge.setCharge(0);
                        nm.setTelecomID(0);
                    }

                    // Saves what TeleCharge reports after the call above, so the next onAttach
                    // restores this choice.
                    DBUtility.saveData(activity, "charge", Integer.toString(TeleCharge.getCharge()));

                    changeView();
                }
            });

            Button btnCancel = (Button)layout_2.findViewById(R.id.cancel);
            btnCancel.setText(messageProperties.getProperty("EXIT_PROGRAM", "Exit"));
            btnCancel.setContentDescription("離開系統");
            btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog's single button finishes the activity and then calls
                    // System.exit(0), which ends the whole process.
                    DialogUtility.showOneButtonAlertDialog(activity, -999,
                        messageProperties.getProperty("MSG_NOTIFICATION"),
                        messageProperties.getProperty("THANK_USE_SYSTEM"),
                        messageProperties.getProperty("EXIT_PROGRAM"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                                System.exit(0);
                            }
                        },
                        false).show();
                }
            });

            return layout_2;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogUtility.showOneButtonAlertDialog(activity, -999,
                    messageProperties.getProperty("MSG_NOTIFICATION"),
                    messageProperties.getProperty("THANK_USE_SYSTEM"),
                    messageProperties.getProperty("EXIT_PROGRAM"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                            System.exit(0);
                        }
                    },
                    false).show();
        }

        // Returns true for every key code, not only for back.
        return true;
    }
}
