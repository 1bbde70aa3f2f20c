package com.drateto.trade.classic.order;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.StrategyDetailInfo;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;

public class FOOrder extends BaseFragment implements ICallback, IObserver, OrderBidAskAdapter.OnPriceClickListener {
    private View strategyView;

    // Sets up the strategy order views from the codes in a StrategyDetailInfo:
    // "00" free choice, "01"/"02" fixed and locked, "03"/"04" preselected, "99" hidden.
    @SuppressLint("ResourceAsColor")
    private void initSettingView(StrategyDetailInfo detailInfo) {
        // Both the inflated strategy layout and the detail record are needed. Without either,
        // nothing is touched and the views keep whatever state they had.
        if (strategyView == null || detailInfo == null) return;
        // Each code is tested with tmp.equals, so a null code from detailInfo throws here. A code
        // outside "00"–"04" and "99" leaves that pair or spinner as it was.
        String tmp = detailInfo.getBS1();
        if (tmp.equals("00")) {
            ((RadioButton) strategyView.findViewById(R.id.RB_B1)).setChecked(true);
            ((RadioButton) strategyView.findViewById(R.id.RB_B1)).setTextColor(Color.RED);
            ((RadioButton) strategyView.findViewById(R.id.RB_S1)).setTextColor(Color.argb(255, 0, 200, 0));
        } else if (tmp.equals("01") || tmp.equals("03")) {
            ((RadioButton) strategyView.findViewById(R.id.RB_B1)).setChecked(true);
            ((RadioButton) strategyView.findViewById(R.id.RB_B1)).setTextColor(Color.RED);
            // "01" locks the buy side: both buttons are disabled and sell is hidden. "03" keeps
            // both enabled and only preselects buy. No branch in this method ever re-enables a
            // radio button or makes one visible again, so a lock persists if the method is called
            // again with a different strategy.
            if (tmp.equals("01")) {
                strategyView.findViewById(R.id.RB_B1).setEnabled(false);
                strategyView.findViewById(R.id.RB_S1).setEnabled(false);
                ((RadioButton) strategyView.findViewById(R.id.RB_S1)).setTextColor(Color.GRAY);
                ((RadioButton) strategyView.findViewById(R.id.RB_S1)).setVisibility(View.INVISIBLE);
            } else {
                ((RadioButton) strategyView.findViewById(R.id.RB_S1)).setTextColor(Color.argb(255, 0, 200, 0));
            }
        } else if (tmp.equals("02") || tmp.equals("04")) {
            ((RadioButton) strategyView.findViewById(R.id.RB_S1)).setChecked(true);
            ((RadioButton) strategyView.findViewById(R.id.RB_S1)).setTextColor(Color.argb(255, 0, 200, 0));
            // "02" mirrors "01" for the sell side: sell stays checked and buy is disabled and
            // hidden.
            if (tmp.equals("02")) {
                strategyView.findViewById(R.id.RB_B1).setEnabled(false);
                strategyView.findViewById(R.id.RB_S1).setEnabled(false);
                ((RadioButton) strategyView.findViewById(R.id.RB_B1)).setTextColor(Color.GRAY);
                ((RadioButton) strategyView.findViewById(R.id.RB_B1)).setVisibility(View.INVISIBLE);
            } else {
                ((RadioButton) strategyView.findViewById(R.id.RB_B1)).setTextColor(Color.RED);
            }
        } else if (tmp.equals("99")) {
            // Both buttons are hidden rather than removed, so the layout keeps their space.
            strategyView.findViewById(R.id.RB_B1).setEnabled(false);
            strategyView.findViewById(R.id.RB_S1).setEnabled(false);
            ((RadioButton) strategyView.findViewById(R.id.RB_B1)).setTextColor(Color.GRAY);
            ((RadioButton) strategyView.findViewById(R.id.RB_S1)).setTextColor(Color.GRAY);
            ((RadioButton) strategyView.findViewById(R.id.RB_B1)).setVisibility(View.INVISIBLE);
            ((RadioButton) strategyView.findViewById(R.id.RB_S1)).setVisibility(View.INVISIBLE);
        }

        // The second leg follows the same code table as the first, applied to RB_B2/RB_S2.
        tmp = detailInfo.getBS2();
        if (tmp.equals("00")) {
            ((RadioButton) strategyView.findViewById(R.id.RB_B2)).setChecked(true);
            ((RadioButton) strategyView.findViewById(R.id.RB_B2)).setTextColor(Color.RED);
            ((RadioButton) strategyView.findViewById(R.id.RB_S2)).setTextColor(Color.argb(255, 0, 200, 0));
        } else if (tmp.equals("01") || tmp.equals("03")) {
            ((RadioButton) strategyView.findViewById(R.id.RB_B2)).setChecked(true);
            ((RadioButton) strategyView.findViewById(R.id.RB_B2)).setTextColor(Color.RED);
            // Same lock rule as the first leg: only "01" disables and hides, while "03" just
            // preselects.
            if (tmp.equals("01")) {
                strategyView.findViewById(R.id.RB_B2).setEnabled(false);
                strategyView.findViewById(R.id.RB_S2).setEnabled(false);
                ((RadioButton) strategyView.findViewById(R.id.RB_S2)).setTextColor(Color.GRAY);
                ((RadioButton) strategyView.findViewById(R.id.RB_S2)).setVisibility(View.INVISIBLE);
            } else {
                ((RadioButton) strategyView.findViewById(R.id.RB_S2)).setTextColor(Color.argb(255, 0, 200, 0));
            }
        } else if (tmp.equals("02") || tmp.equals("04")) {
            ((RadioButton) strategyView.findViewById(R.id.RB_S2)).setChecked(true);
            ((RadioButton) strategyView.findViewById(R.id.RB_S2)).setTextColor(Color.argb(255, 0, 200, 0));
            if (tmp.equals("02")) {
                strategyView.findViewById(R.id.RB_B2).setEnabled(false);
                strategyView.findViewById(R.id.RB_S2).setEnabled(false);
                ((RadioButton) strategyView.findViewById(R.id.RB_B2)).setTextColor(Color.GRAY);
                ((RadioButton) strategyView.findViewById(R.id.RB_B2)).setVisibility(View.INVISIBLE);
            } else {
                ((RadioButton) strategyView.findViewById(R.id.RB_B2)).setTextColor(Color.RED);
            }
        } else if (tmp.equals("99")) {
            strategyView.findViewById(R.id.RB_B2).setEnabled(false);
            strategyView.findViewById(R.id.RB_S2).setEnabled(false);
            ((RadioButton) strategyView.findViewById(R.id.RB_B2)).setTextColor(Color.GRAY);
            ((RadioButton) strategyView.findViewById(R.id.RB_S2)).setTextColor(Color.GRAY);
            ((RadioButton) strategyView.findViewById(R.id.RB_B2)).setVisibility(View.INVISIBLE);
            ((RadioButton) strategyView.findViewById(R.id.RB_S2)).setVisibility(View.INVISIBLE);
        }

        // Call/put uses the same table. Call takes the buy role (checked for "01"/"03", red), and
        // put takes the sell role (green).
        tmp = detailInfo.getCP1();
        if (tmp.equals("00")) {
            ((RadioButton) strategyView.findViewById(R.id.RB_C1)).setChecked(true);
            ((RadioButton) strategyView.findViewById(R.id.RB_C1)).setTextColor(Color.RED);
            ((RadioButton) strategyView.findViewById(R.id.RB_P1)).setTextColor(Color.argb(255, 0, 200, 0));
        } else if (tmp.equals("01") || tmp.equals("03")) {
            ((RadioButton) strategyView.findViewById(R.id.RB_C1)).setChecked(true);
            ((RadioButton) strategyView.findViewById(R.id.RB_C1)).setTextColor(Color.RED);
            // For "01" the put button is hidden and both are disabled, fixing the leg to a call.
            if (tmp.equals("01")) {
                strategyView.findViewById(R.id.RB_C1).setEnabled(false);
                strategyView.findViewById(R.id.RB_P1).setEnabled(false);
                ((RadioButton) strategyView.findViewById(R.id.RB_P1)).setTextColor(Color.GRAY);
                ((RadioButton) strategyView.findViewById(R.id.RB_P1)).setVisibility(View.INVISIBLE);
            } else {
                ((RadioButton) strategyView.findViewById(R.id.RB_P1)).setTextColor(Color.argb(255, 0, 200, 0));
            }
        } else if (tmp.equals("02") || tmp.equals("04")) {
            ((RadioButton) strategyView.findViewById(R.id.RB_P1)).setChecked(true);
            ((RadioButton) strategyView.findViewById(R.id.RB_P1)).setTextColor(Color.argb(255, 0, 200, 0));
            // For "02" the call button is hidden and both are disabled, fixing the leg to a put.
            if (tmp.equals("02")) {
                strategyView.findViewById(R.id.RB_C1).setEnabled(false);
                strategyView.findViewById(R.id.RB_P1).setEnabled(false);
                ((RadioButton) strategyView.findViewById(R.id.RB_C1)).setTextColor(Color.GRAY);
                ((RadioButton) strategyView.findViewById(R.id.RB_C1)).setVisibility(View.INVISIBLE);
            } else {
                ((RadioButton) strategyView.findViewById(R.id.RB_C1)).setTextColor(Color.RED);
            }
        } else if (tmp.equals("99")) {
            strategyView.findViewById(R.id.RB_C1).setEnabled(false);
            strategyView.findViewById(R.id.RB_P1).setEnabled(false);
            ((RadioButton) strategyView.findViewById(R.id.RB_P1)).setTextColor(Color.GRAY);
            ((RadioButton) strategyView.findViewById(R.id.RB_C1)).setTextColor(Color.GRAY);
            ((RadioButton) strategyView.findViewById(R.id.RB_C1)).setVisibility(View.INVISIBLE);
            ((RadioButton) strategyView.findViewById(R.id.RB_P1)).setVisibility(View.INVISIBLE);
        }

        // Second-leg call/put, identical rules to CP1.
        tmp = detailInfo.getCP2();
        if (tmp.equals("00")) {
            ((RadioButton) strategyView.findViewById(R.id.RB_C2)).setChecked(true);
            ((RadioButton) strategyView.findViewById(R.id.RB_C2)).setTextColor(Color.RED);
            ((RadioButton) strategyView.findViewById(R.id.RB_P2)).setTextColor(Color.argb(255, 0, 200, 0));
        } else if (tmp.equals("01") || tmp.equals("03")) {
            ((RadioButton) strategyView.findViewById(R.id.RB_C2)).setChecked(true);
            ((RadioButton) strategyView.findViewById(R.id.RB_C2)).setTextColor(Color.RED);
            if (tmp.equals("01")) {
                strategyView.findViewById(R.id.RB_C2).setEnabled(false);
                strategyView.findViewById(R.id.RB_P2).setEnabled(false);
                ((RadioButton) strategyView.findViewById(R.id.RB_P2)).setTextColor(Color.GRAY);
                ((RadioButton) strategyView.findViewById(R.id.RB_P2)).setVisibility(View.INVISIBLE);
            } else {
                ((RadioButton) strategyView.findViewById(R.id.RB_P2)).setTextColor(Color.argb(255, 0, 200, 0));
            }
        } else if (tmp.equals("02") || tmp.equals("04")) {
            ((RadioButton) strategyView.findViewById(R.id.RB_P2)).setChecked(true);
            ((RadioButton) strategyView.findViewById(R.id.RB_P2)).setTextColor(Color.argb(255, 0, 200, 0));
            if (tmp.equals("02")) {
                strategyView.findViewById(R.id.RB_C2).setEnabled(false);
                strategyView.findViewById(R.id.RB_P2).setEnabled(false);
                ((RadioButton) strategyView.findViewById(R.id.RB_C2)).setTextColor(Color.GRAY);
                ((RadioButton) strategyView.findViewById(R.id.RB_C2)).setVisibility(View.INVISIBLE);
            } else {
                ((RadioButton) strategyView.findViewById(R.id.RB_C2)).setTextColor(Color.RED);
            }
        } else if (tmp.equals("99")) {
            strategyView.findViewById(R.id.RB_C2).setEnabled(false);
            strategyView.findViewById(R.id.RB_P2).setEnabled(false);
            ((RadioButton) strategyView.findViewById(R.id.RB_C2)).setTextColor(Color.GRAY);
            ((RadioButton) strategyView.findViewById(R.id.RB_P2)).setTextColor(Color.GRAY);
            ((RadioButton) strategyView.findViewById(R.id.RB_C2)).setVisibility(View.INVISIBLE);
            ((RadioButton) strategyView.findViewById(R.id.RB_P2)).setVisibility(View.INVISIBLE);
        }

        // The spinner codes reuse the table. "01"/"02" fix the selection and disable the spinner,
        // "03"/"04" only preset it, "00" leaves it free, and "99" disables it.
        tmp = detailInfo.getDATE1();
        if (tmp.equals("00")) {
            strategyView.findViewById(R.id.Spinner_M1).setEnabled(true);
        } else if (tmp.equals("01") || tmp.equals("03")) {
            Spinner s1 = (Spinner) strategyView.findViewById(R.id.Spinner_M1);
            // For DATE1 only "01" forces index 0, and "03" keeps the current choice. setSelection
            // is skipped when no adapter is set, so the preset applies only if the spinner was
            // filled before this call.
            if (tmp.equals("01") && s1.getAdapter() != null) {
                s1.setSelection(0);
            }
            if (tmp.equals("01")) {
                s1.setEnabled(false);
                // The spinner is disabled and darkened together. Later "00"/"03"/"04" calls
                // re-enable it but do not restore the background.
                s1.setBackgroundColor(android.R.color.background_dark);
            } else {
                s1.setEnabled(true);
            }
        } else if (tmp.equals("02") || tmp.equals("04")) {
            Spinner s1 = (Spinner) strategyView.findViewById(R.id.Spinner_M1);
            // Unlike line 172, this sets index 1 for both "02" and "04", whenever an adapter is
            // present.
            if (s1.getAdapter() != null) {
                s1.setSelection(1);
            }
            String tmpForDate = detailInfo.getDATE1();
            // The two tests are the same, so this is true only for code "02".
            if (tmpForDate.equals("02") && tmpForDate.equals("02")) {
                s1.setEnabled(false);
                s1.setBackgroundColor(android.R.color.background_dark);
            } else {
                s1.setEnabled(true);
            }
        } else if (tmp.equals("99")) {
            // "99" disables and darkens the spinner but leaves its current selection untouched.
            strategyView.findViewById(R.id.Spinner_M1).setEnabled(false);
            strategyView.findViewById(R.id.Spinner_M1).setBackgroundColor(android.R.color.background_dark);
        }

        // DATE2 checks the code before presetting, so only "01" selects index 0 and only "02"
        // selects index 1. "03"/"04" keep the user's current month.
        tmp = detailInfo.getDATE2();
        if (tmp.equals("00")) {
            strategyView.findViewById(R.id.Spinner_M2).setEnabled(true);
        } else if (tmp.equals("01") || tmp.equals("03")) {
            Spinner s2 = (Spinner) strategyView.findViewById(R.id.Spinner_M2);
            if (tmp.equals("01") && s2.getAdapter() != null) {
                s2.setSelection(0);
            }
            if (tmp.equals("01")) {
                s2.setEnabled(false);
                s2.setBackgroundColor(android.R.color.background_dark);
            } else {
                s2.setEnabled(true);
            }
        } else if (tmp.equals("02") || tmp.equals("04")) {
            Spinner s2 = (Spinner) strategyView.findViewById(R.id.Spinner_M2);
            // Index 1 is the second adapter entry. It is selected only for the locked code "02".
            if (tmp.equals("02") && s2.getAdapter() != null) {
                s2.setSelection(1);
            }
            if (tmp.equals("02")) {
                s2.setEnabled(false);
                s2.setBackgroundColor(android.R.color.background_dark);
            } else {
                s2.setEnabled(true);
            }
        } else if (tmp.equals("99")) {
            strategyView.findViewById(R.id.Spinner_M2).setEnabled(false);
            strategyView.findViewById(R.id.Spinner_M2).setBackgroundColor(android.R.color.background_dark);
        }

        // The STPR spinners preset the index for both the locked and the unlocked code. "01"/"03"
        // select index 0 and "02"/"04" select index 1, overwriting any earlier choice.
        tmp = detailInfo.getSTPR1();
        if (tmp.equals("00")) {
            strategyView.findViewById(R.id.Spinner_P1).setEnabled(true);
        } else if (tmp.equals("01") || tmp.equals("03")) {
            Spinner s3 = (Spinner) strategyView.findViewById(R.id.Spinner_P1);
            if (s3.getAdapter() != null) {
                s3.setSelection(0);
            }
            // Only "01" locks. With "03" the preset index 0 stays but the user may change it.
            if (tmp.equals("01")) {
                s3.setEnabled(false);
                s3.setBackgroundColor(android.R.color.background_dark);
            } else {
                s3.setEnabled(true);
            }
        } else if (tmp.equals("02") || tmp.equals("04")) {
            Spinner s3 = (Spinner) strategyView.findViewById(R.id.Spinner_P1);
            if (s3.getAdapter() != null) {
                s3.setSelection(1);
            }
            // Only "02" locks. With "04" the preset index 1 stays editable.
            if (tmp.equals("02")) {
                s3.setEnabled(false);
                s3.setBackgroundColor(android.R.color.background_dark);
            } else {
                s3.setEnabled(true);
            }
        } else if (tmp.equals("99")) {
            strategyView.findViewById(R.id.Spinner_P1).setEnabled(false);
            strategyView.findViewById(R.id.Spinner_P1).setBackgroundColor(android.R.color.background_dark);
        }

        // Same preset-then-lock rules as STPR1, for the second leg's spinner.
        tmp = detailInfo.getSTPR2();
        if (tmp.equals("00")) {
            strategyView.findViewById(R.id.Spinner_P2).setEnabled(true);
        } else if (tmp.equals("01") || tmp.equals("03")) {
            Spinner s4 = (Spinner) strategyView.findViewById(R.id.Spinner_P2);
            if (s4.getAdapter() != null) {
                s4.setSelection(0);
            }
            if (tmp.equals("01")) {
                s4.setEnabled(false);
                s4.setBackgroundColor(android.R.color.background_dark);
            } else {
                s4.setEnabled(true);
            }
        } else if (tmp.equals("02") || tmp.equals("04")) {
            Spinner s4 = (Spinner) strategyView.findViewById(R.id.Spinner_P2);
            if (s4.getAdapter() != null) {
                s4.setSelection(1);
            }
            if (tmp.equals("02")) {
                s4.setEnabled(false);
                s4.setBackgroundColor(android.R.color.background_dark);
            } else {
                s4.setEnabled(true);
            }
        } else if (tmp.equals("99")) {
            strategyView.findViewById(R.id.Spinner_P2).setEnabled(false);
            strategyView.findViewById(R.id.Spinner_P2).setBackgroundColor(android.R.color.background_dark);
        }
    }

    /**
     * Returns true when every character is a digit or '.', so "12.5" passes, but so do "", "." and
     * "1.2.3". A sign such as '-' fails. A null str throws NullPointerException. Character.isDigit
     * also accepts non-ASCII Unicode digits.
     */
    private boolean isNumeric(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                if (!(str.charAt(i) == '.')) {
                    return false;
                }
            }
        }
        // An empty string never enters the loop and lands here as numeric.
        return true;
    }
}
