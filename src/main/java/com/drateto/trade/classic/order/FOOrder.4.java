package com.drateto.trade.classic.order;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.StrategyDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Order screen fragment. The strategy area holds two legs, and each leg has a buy/sell RadioGroup
 * (RG_BS1, RG_BS2) and a call/put RadioGroup (RG_CP1, RG_CP2). The listeners below keep the two
 * legs' choices linked.
 */
public class FOOrder extends BaseFragment implements ICallback, IObserver, OrderBidAskAdapter.OnPriceClickListener {
    /**
     * Root of the strategy area. Every listener looks its controls up through this view, so it
     * must be set before any of them fire.
     */
    private View strategyView;

    /**
     * Maps each Spinner_M1 item text to the list of choices that fills Spinner_M2 for that item. A
     * key read here must match the spinner's item text exactly.
     */
    private LinkedHashMap<String, ArrayList<String>> f_date2 = new LinkedHashMap<>();
    /**
     * Rules for linking the two legs. While it is null, listen_RG_BS and listen_RG_CP do nothing.
     */
    private StrategyDetailInfo strategyDI = null;

    /**
     * Pending Spinner_M2 positions. Each Spinner_M1 selection uses at most one, in the order they
     * were added.
     */
    private Queue<Integer> pick_M2 = new LinkedList<Integer>();

    private UserGroup group = null;

    /**
     * Fixed linkage that always puts the two legs on opposite sides, whatever strategyDI holds. It
     * assumes child 0 of each group is the buy button and child 1 is the sell button.
     */
    private RadioGroup.OnCheckedChangeListener listen_RG_F_BS = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Checking a button in the other group fires that group's change listener if one is
            // attached, which would check this group again. The loop stops because checking a
            // button that is already checked raises no change.
            if (group.getId() == R.id.RG_BS1) {
                // Buy on leg 1 selects child 1 (sell) on leg 2, and sell selects child 0 (buy).
                if (checkedId == R.id.RB_B1)
                    ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(1)).setChecked(true);
                else if (checkedId == R.id.RB_S1)
                    ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(0)).setChecked(true);
            } else if (group.getId() == R.id.RG_BS2) {
                // Mirror of the leg 1 case: buy on leg 2 selects sell on leg 1, and sell selects
                // buy.
                if (checkedId == R.id.RB_B2)
                    ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(1)).setChecked(true);
                else if (checkedId == R.id.RB_S2)
                    ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(0)).setChecked(true);
            }
        }
    };

    /**
     * Refills Spinner_M2 whenever Spinner_M1 changes, using the list that f_date2 holds for the
     * selected text. Only Spinner_M1 events do anything here.
     */
    private AdapterView.OnItemSelectedListener listen_Spinner_FM = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getId() == R.id.Spinner_M1) {
                // Assumes f_date2 has an entry for every Spinner_M1 item text.
                ArrayList<String> SC2 = f_date2.get(parent.getSelectedItem().toString());
                // A new adapter replaces the old Spinner_M2 list outright, so any earlier
                // Spinner_M2 selection is lost here.
                ArrayAdapter<Object> Adapter_SC2 = setupAdapter_Object_strategy(SC2.toArray());
                ((Spinner) strategyView.findViewById(R.id.Spinner_M2)).setAdapter(Adapter_SC2);
                // When a position is queued, it is applied right after the new adapter is set, so
                // a preset Spinner_M2 choice survives the refill. Each Spinner_M1 selection takes
                // only one queued value, and a position that is out of range for the new list is
                // not checked for here.
                if (!pick_M2.isEmpty())
                    ((Spinner) strategyView.findViewById(R.id.Spinner_M2)).setSelection(pick_M2.poll());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Links the two legs' buy/sell groups by the rule in strategyDI.getBS_REL(). With "00" the
     * legs are independent. With "01" the other leg takes the same side, and with "02" it takes
     * the opposite side. Any other code does nothing.
     */
    private RadioGroup.OnCheckedChangeListener listen_RG_BS = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // No strategy is loaded, so the legs stay unlinked.
            if (strategyDI != null) {
                String bs_Rel = strategyDI.getBS_REL();
                if (bs_Rel.equals("00")) {

                } else if (bs_Rel.equals("01")) {
                    // Same-side rule: buy on leg 1 checks buy (child 0) on leg 2, and sell checks
                    // sell (child 1).
                    if (group.getId() == R.id.RG_BS1) {
                        if (checkedId == R.id.RB_B1) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(0)).setChecked(true);
                            // When leg 2's own code is "01" or "02", leg 2 is locked to the linked
                            // side. The chosen button is shown, buy in red and sell in green (argb
                            // 255, 0, 200, 0). The other button is grayed and hidden, but it keeps
                            // its layout space.
                            if (strategyDI.getBS2().equals("01") || strategyDI.getBS2().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(0)).setTextColor(Color.RED);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(0)).setVisibility(View.VISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(1)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(1)).setVisibility(View.INVISIBLE);
                            }
                        } else if (checkedId == R.id.RB_S1) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(1)).setChecked(true);
                            // Sell version of the lock: leg 2 shows only its green sell button.
                            if (strategyDI.getBS2().equals("01") || strategyDI.getBS2().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(0)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(0)).setVisibility(View.INVISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(1)).setTextColor(Color.argb(255, 0, 200, 0));
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(1)).setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (group.getId() == R.id.RG_BS2) {
                        // Same-side rule driven from leg 2. Leg 1 is locked the same way when its
                        // own code is "01" or "02".
                        if (checkedId == R.id.RB_B2) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(0)).setChecked(true);
                            // Leg 1 is locked to buy.
                            if (strategyDI.getBS1().equals("01") || strategyDI.getBS1().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(0)).setTextColor(Color.RED);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(0)).setVisibility(View.VISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(1)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(1)).setVisibility(View.INVISIBLE);
                            }
                        } else if (checkedId == R.id.RB_S2) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(1)).setChecked(true);
                            // Leg 1 is locked to sell.
                            if (strategyDI.getBS1().equals("01") || strategyDI.getBS1().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(0)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(0)).setVisibility(View.INVISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(1)).setTextColor(Color.argb(255, 0, 200, 0));
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(1)).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else if (bs_Rel.equals("02")) {
                    // Opposite-side rule: buy on leg 1 checks sell (child 1) on leg 2, and sell
                    // checks buy (child 0).
                    if (group.getId() == R.id.RG_BS1) {
                        if (checkedId == R.id.RB_B1) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(1)).setChecked(true);
                            // Leg 2 is locked to sell, shown in green.
                            if (strategyDI.getBS2().equals("01") || strategyDI.getBS2().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(0)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(0)).setVisibility(View.INVISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(1)).setTextColor(Color.argb(255, 0, 200, 0));
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(1)).setVisibility(View.VISIBLE);
                            }
                        } else if (checkedId == R.id.RB_S1) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(0)).setChecked(true);
                            // Leg 2 is locked to buy, shown in red.
                            if (strategyDI.getBS2().equals("01") || strategyDI.getBS2().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(0)).setTextColor(Color.RED);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(0)).setVisibility(View.VISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(1)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(1)).setVisibility(View.INVISIBLE);
                            }
                        }
                    } else if (group.getId() == R.id.RG_BS2) {
                        // Opposite-side rule driven from leg 2.
                        if (checkedId == R.id.RB_B2) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(1)).setChecked(true);
                            // Leg 1 is locked to sell.
                            if (strategyDI.getBS1().equals("01") || strategyDI.getBS1().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(0)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(0)).setVisibility(View.INVISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(1)).setTextColor(Color.argb(255, 0, 200, 0));
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(1)).setVisibility(View.VISIBLE);
                            }
                        } else if (checkedId == R.id.RB_S2) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(0)).setChecked(true);
                            // Leg 1 is locked to buy.
                            if (strategyDI.getBS1().equals("01") || strategyDI.getBS1().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(0)).setTextColor(Color.RED);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(0)).setVisibility(View.VISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(1)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(1)).setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Links the two legs' call/put choices by strategyDI.getCP_REL(), using the same codes as
     * buy/sell: "00" independent, "01" same, "02" opposite. Child 0 is taken as call (red) and
     * child 1 as put (green).
     */
    private RadioGroup.OnCheckedChangeListener listen_RG_CP = new RadioGroup.OnCheckedChangeListener() {   //策略區call put選擇
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // No strategy is loaded, so the call/put choices stay unlinked.
            if (strategyDI != null) {
                String cp_Rel = strategyDI.getCP_REL();
                if (cp_Rel.equals("00")) {

                } else if (cp_Rel.equals("01")) {
                    // Same type: call on leg 1 checks call on leg 2, and put checks put.
                    if (group.getId() == R.id.RG_CP1) {
                        if (checkedId == R.id.RB_C1) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(0)).setChecked(true);
                            // When leg 2's CP code is "01" or "02", only the linked call button
                            // stays visible.
                            if (strategyDI.getCP2().equals("01") || strategyDI.getCP2().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(0)).setTextColor(Color.RED);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(0)).setVisibility(View.VISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(1)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(1)).setVisibility(View.INVISIBLE);
                            }
                        } else if (checkedId == R.id.RB_P1) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(1)).setChecked(true);
                            // Leg 2 is locked to put.
                            if (strategyDI.getCP2().equals("01") || strategyDI.getCP2().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(0)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(0)).setVisibility(View.INVISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(1)).setTextColor(Color.argb(255, 0, 200, 0));
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(1)).setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (group.getId() == R.id.RG_CP2) {
                        // Same type driven from leg 2. Leg 1 is locked when its own CP code is
                        // "01" or "02".
                        if (checkedId == R.id.RB_C2) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(0)).setChecked(true);
                            // Leg 1 is locked to call.
                            if (strategyDI.getCP1().equals("01") || strategyDI.getCP1().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(0)).setTextColor(Color.RED);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(0)).setVisibility(View.VISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(1)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(1)).setVisibility(View.INVISIBLE);
                            }
                        } else if (checkedId == R.id.RB_P2) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(1)).setChecked(true);
                            // Leg 1 is locked to put.
                            if (strategyDI.getCP1().equals("01") || strategyDI.getCP1().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(0)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(0)).setVisibility(View.INVISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(1)).setTextColor(Color.argb(255, 0, 200, 0));
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(1)).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else if (cp_Rel.equals("02")) {
                    // Opposite type: call on leg 1 checks put on leg 2, and put checks call.
                    if (group.getId() == R.id.RG_CP1) {
                        if (checkedId == R.id.RB_C1) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(1)).setChecked(true);
                            // Leg 2 is locked to put.
                            if (strategyDI.getCP2().equals("01") || strategyDI.getCP2().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(0)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(0)).setVisibility(View.INVISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(1)).setTextColor(Color.argb(255, 0, 200, 0));
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(1)).setVisibility(View.VISIBLE);
                            }
                        } else if (checkedId == R.id.RB_P1) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(0)).setChecked(true);
                            // Leg 2 is locked to call.
                            if (strategyDI.getCP2().equals("01") || strategyDI.getCP2().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(0)).setTextColor(Color.RED);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(0)).setVisibility(View.VISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(1)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(1)).setVisibility(View.INVISIBLE);
                            }
                        }
                    } else if (group.getId() == R.id.RG_CP2) {
                        // Opposite type driven from leg 2.
                        if (checkedId == R.id.RB_C2) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(1)).setChecked(true);
                            // Leg 1 is locked to put.
                            if (strategyDI.getCP1().equals("01") || strategyDI.getCP1().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(0)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(0)).setVisibility(View.INVISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(1)).setTextColor(Color.argb(255, 0, 200, 0));
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(1)).setVisibility(View.VISIBLE);
                            }
                        } else if (checkedId == R.id.RB_P2) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(0)).setChecked(true);
                            // Leg 1 is locked to call.
                            if (strategyDI.getCP1().equals("01") || strategyDI.getCP1().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(0)).setTextColor(Color.RED);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(0)).setVisibility(View.VISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(1)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(1)).setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }
        }
    };


}
