package com.drateto.function;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ICloudGroupAssistant;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceListExpanableListView;
import java.util.ArrayList;

public class FinanceListManagerV3 extends BaseFragment implements ICloudGroupAssistant
{
    private TextView mTitleName;
    private View title;
    private String[] mOriginalInternational, mShowInternational;

    private View layout_2;

    private String[] originalPositionList;
    private ArrayList<STKItem> mItemData;
    private String[] mPositionList;
    private Bundle mCustomItemData, mPosition, mCustomGroupName;

    private boolean mFgroup, isEditButtomCanClick, isItemClicked, isGlobal, isAmerica;
    private boolean comeFromeInternational, useCrossExchange;

    private String gid;
    private boolean enablePullDown;
    private FinanceListExpanableListView expandableListView;
    private int customIndex;
    private String internationalGroupCode;

    /**
     * Builds the custom action bar view for one of three modes: the custom group list ("Custom"),
     * the hot group list ("Hot"), or a market or international list. Each mode is chosen from
     * functionArgs. For the Custom mode, mCustomGroupName and gid must already be set, and
     * layout_2 must already be inflated before this runs.
     */
    private void setActionBar(LayoutInflater inflater, ViewGroup container)
    {
        supportActionBar().show();
        supportActionBar().setDisplayShowCustomEnabled(true);
        supportActionBar().setDisplayShowHomeEnabled(false);
        supportActionBar().setBackgroundDrawable(null);

        if (functionArgs.getBoolean("Custom", false))
        {
        	//自選股
            title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            title.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
            mTitleName = (TextView) title.findViewById(R.id.text);
            mTitleName.setText(mCustomGroupName.getString(gid));
            Drawable drawable = context.getResources().getDrawable(R.drawable.btn_more_down_v3);
            drawable.setBounds(0, 0, (int)UICalculator.getRatioWidth(context, 16), (int)UICalculator.getRatioWidth(context, 16));
            mTitleName.setCompoundDrawablePadding((int)UICalculator.getRatioWidth(context, 5));
            mTitleName.setCompoundDrawables(null, null, drawable, null);
            mTitleName.setTextColor(Color.WHITE);

            title.findViewById(R.id.right_two).setBackgroundResource(R.drawable.icon_mutiple_quote);
            title.findViewById(R.id.right_two).setVisibility(View.VISIBLE);
            // The action buttons start disabled. Elsewhere they are expected to be enabled once
            // data arrives, so a tap cannot act on an empty list.
            title.findViewById(R.id.right_two).setEnabled(false);
            title.findViewById(R.id.right_two).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    switchFinanceListMode();
                }
            });

            Button button = (Button) title.findViewById(R.id.right);
            button.setBackgroundResource(R.drawable.btn_actionbar_setting);
            button.setVisibility(View.VISIBLE);
            button.setEnabled(false);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // isEditButtomCanClick is cleared before the event is sent, so repeated taps
                    // open the editor only once until something sets it back.
                    if (isEditButtomCanClick)
                    {
                        isEditButtomCanClick = false;
                        Bundle eventParam = new Bundle();
                        eventParam.putString("FunctionType", "EventManager");
                        eventParam.putString("FunctionEvent", "FinanceListEditManager");
                        Bundle configParam = new Bundle();

                        configParam.putString("Gid", gid);
                        configParam.putString("GroupName", mCustomGroupName.getString(gid));
                        // mPositionList may be null here when the group has no stored list.
                        configParam.putStringArray("GroupItemCode", mPositionList);
                        configParam.putParcelable("GroupItemData", mCustomItemData);
                        eventParam.putBundle("Config", configParam);
                        eventListener.doFunctionEvent(eventParam);
                    }
                }
            });

            mTitleName.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    closeCurrentDrawer();
                    // mFgroup tracks whether the group header panel is open. The arrow icon, the
                    // title colour and the header visibility all follow it, so they must stay in
                    // step.
                    mFgroup = !mFgroup;
                    if (mFgroup)
                    {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.btn_more_up_v3);
                        drawable.setBounds(0, 0, (int)UICalculator.getRatioWidth(context, 16), (int)UICalculator.getRatioWidth(context, 16));
                        mTitleName.setCompoundDrawables(null, null, drawable, null);
                        mTitleName.setTextColor(0xFF00AEFF);
                        layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.btn_more_down_v3);
                        drawable.setBounds(0, 0, (int)UICalculator.getRatioWidth(context, 16), (int)UICalculator.getRatioWidth(context, 16));
                        mTitleName.setCompoundDrawables(null, null, drawable, null);
                        mTitleName.setTextColor(Color.WHITE);
                        layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });
            mTitleName.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // The text colour is flipped on press to give touch feedback. The listener
                    // returns false so the click listener still receives the event.
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        if (mFgroup)
                        {
                            ((TextView)v).setTextColor(Color.WHITE);
                        }
                        else
                        {
                            ((TextView)v).setTextColor(0xFF00AEFF);
                        }
                    }
                    return false;
                }
            });
        }
        else if (functionArgs.getBoolean("Hot", false))
        {
        	//熱門族群
            title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            title.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
            mTitleName = (TextView) title.findViewById(R.id.text);
            mTitleName.setText(functionArgs.getString("FunctionName"));
            mTitleName.setTextColor(Color.WHITE);
            Drawable drawable = context.getResources().getDrawable(R.drawable.btn_more_down_v3);
            drawable.setBounds(0, 0, (int)UICalculator.getRatioWidth(context, 16), (int)UICalculator.getRatioWidth(context, 16));
            mTitleName.setCompoundDrawablePadding((int)UICalculator.getRatioWidth(context, 5));
            mTitleName.setCompoundDrawables(null, null, drawable, null);

            title.findViewById(R.id.right_two).setBackgroundResource(R.drawable.icon_mutiple_quote);
            title.findViewById(R.id.right_two).setVisibility(View.VISIBLE);
            title.findViewById(R.id.right_two).setEnabled(false);
            title.findViewById(R.id.right_two).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    switchFinanceListMode();
                }
            });

            Button button = (Button) title.findViewById(R.id.right);
            button.setBackgroundResource(R.drawable.btn_actionbar_setting);
            // In Hot mode the settings button is wired but hidden, so it cannot be tapped. Its
            // handler still reads mCustomGroupName.
            button.setVisibility(View.INVISIBLE);
            button.setEnabled(false);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (isEditButtomCanClick)
                    {
                        isEditButtomCanClick = false;
                        Bundle eventParam = new Bundle();
                        eventParam.putString("FunctionType", "EventManager");
                        eventParam.putString("FunctionEvent", "FinanceListEditManager");
                        Bundle configParam = new Bundle();

                        configParam.putString("Gid", gid);
                        configParam.putString("GroupName", mCustomGroupName.getString(gid));
                        configParam.putStringArray("GroupItemCode", mPositionList);
                        configParam.putParcelable("GroupItemData", mCustomItemData);
                        eventParam.putBundle("Config", configParam);
                        eventListener.doFunctionEvent(eventParam);
                    }
                }
            });

            mTitleName.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    closeCurrentDrawer();
                    mFgroup = !mFgroup;
                    if (mFgroup)
                    {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.btn_more_up_v3);
                        drawable.setBounds(0, 0, (int)UICalculator.getRatioWidth(context, 16), (int)UICalculator.getRatioWidth(context, 16));
                        mTitleName.setCompoundDrawables(null, null, drawable, null);
                        mTitleName.setTextColor(0xFF00AEFF);
                        layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.btn_more_down_v3);
                        drawable.setBounds(0, 0, (int)UICalculator.getRatioWidth(context, 16), (int)UICalculator.getRatioWidth(context, 16));
                        mTitleName.setCompoundDrawables(null, null, drawable, null);
                        mTitleName.setTextColor(Color.WHITE);
                        layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });
            mTitleName.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        if (mFgroup)
                        {
                            ((TextView)v).setTextColor(Color.WHITE);
                        }
                        else
                        {
                            ((TextView)v).setTextColor(0xFF00AEFF);
                        }
                    }

                    return false;
                }
            });
        }
        else
        {
            // The long-button layout is used only when cross exchange is offered from the
            // international entry. The other two branches inflate the same layout.
            if(comeFromeInternational && useCrossExchange)
            {
                title = inflater.inflate(R.layout.actionbar_normal_v2_long_button, container, false);
            }
            else if(isGlobal || isAmerica)
            {
                title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            }
            else
                title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            mTitleName = (TextView) title.findViewById(R.id.text);
            // Outside Custom and Hot modes the group header is always shown, and the title does
            // not toggle it.
            layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.VISIBLE);
            if (functionArgs.getBoolean("Internation", false))
            {
                mTitleName.setText(properties.getProperty("INTERNATIONAL_TITLE"));
            }
            else
            {
                mTitleName.setText(functionArgs.getString("FunctionName"));
            }

            Button button = (Button) title.findViewById(R.id.right);
            // For international lists the "right" button becomes the cross exchange button. The
            // settings action is moved to right_two, and the multi-quote action goes to
            // right_three.
            if (comeFromeInternational)
            {
                button.setVisibility(View.GONE);
                button = (Button) title.findViewById(R.id.right_two);
                button.setVisibility(View.VISIBLE);
            }

            if (comeFromeInternational)
            {
                if(useCrossExchange)
                {
                    Button btnCrossExchange = (Button) title.findViewById(R.id.right);
                    btnCrossExchange.setVisibility(View.VISIBLE);
                    btnCrossExchange.setEnabled(false);
                    // The colour value from the skin is passed as a resource id, not as a colour.
                    btnCrossExchange.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
                    btnCrossExchange.setText(properties.getProperty("CrossExchangeFragment", "交叉匯率"));

                    btnCrossExchange.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            isItemClicked = false;

                            Bundle _bundle = new Bundle();
                            _bundle.putString("FunctionType", "EventManager");
                            _bundle.putString("FunctionEvent", "CrossExchangeV2");

                            Bundle _Config = new Bundle();
                            _Config.putParcelableArrayList("ItemSet", mItemData);
                            _Config.putString("MarketType", functionArgs.getString("MarketType"));
                            _Config.putString("FunctionName", functionArgs.getString("FunctionName"));
                            _Config.putString("InternationalGroupCode", internationalGroupCode);
                            _bundle.putBundle("Config", _Config);

                            eventListener.doFunctionEvent(_bundle);
                        }
                    });
                }

                button.setBackgroundResource(R.drawable.btn_actionbar_setting);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener()
                                          {
                                              @Override
                                              public void onClick(View v)
                                              {
                                                  isItemClicked = false;
                                                  String inputString;

                                                  // The saved international lists are stored as
                                                  // comma-separated strings. Each key suffix selects a
                                                  // separate saved list for that market: the 0501 keys
                                                  // here, the unsuffixed keys for global, and the 0504
                                                  // keys for America. Calling split on an empty string
                                                  // yields one empty element.
                                                  inputString = DBUtility.loadData(context, "CUSTOMERINTERNATIONLIST0501");
                                                  mOriginalInternational = inputString.split(",");
                                                  inputString = DBUtility.loadData(context, "SHOWINTERNATIONLIST0501");
                                                  mShowInternational = inputString.split(",");

                                                  Bundle eventParam = new Bundle();
                                                  eventParam.putString("FunctionType", "EventManager");
                                                  eventParam.putString("FunctionEvent", "InternationalListEditManager");

                                                  Bundle configParam = new Bundle();
                                                  configParam.putStringArray("OrignalInternationalName", mOriginalInternational);
                                                  configParam.putStringArray("ShowInternationalName", mShowInternational);
                                                  configParam.putString("InternationalGroupCode", internationalGroupCode);
                                                  eventParam.putBundle("Config", configParam);
                                                  eventListener.doFunctionEvent(eventParam);
                                              }
                                });

                title.findViewById(R.id.right_three).setBackgroundResource(R.drawable.icon_mutiple_quote);
                title.findViewById(R.id.right_three).setVisibility(View.VISIBLE);
                title.findViewById(R.id.right_three).setEnabled(false);
                title.findViewById(R.id.right_three).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        switchFinanceListMode();
                    }
                });
            }
            else if(isGlobal)
            {
                button.setBackgroundResource(R.drawable.btn_actionbar_setting);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener()
                                          {
                                              @Override
                                              public void onClick(View v)
                                              {
                                                  isItemClicked = false;
                                                  String inputString;

                                                  inputString = DBUtility.loadData(context, "CUSTOMERINTERNATIONLIST");
                                                  mOriginalInternational = inputString.split(",");
                                                  inputString = DBUtility.loadData(context, "SHOWINTERNATIONLIST");
                                                  mShowInternational = inputString.split(",");

                                                  Bundle eventParam = new Bundle();
                                                  eventParam.putString("FunctionType", "EventManager");
                                                  eventParam.putString("FunctionEvent", "InternationalListEditManager");

                                                  Bundle configParam = new Bundle();
                                                  configParam.putStringArray("OrignalInternationalName", mOriginalInternational);
                                                  configParam.putStringArray("ShowInternationalName", mShowInternational);
                                                  configParam.putString("InternationalGroupCode", internationalGroupCode);
                                                  eventParam.putBundle("Config", configParam);
                                                  eventListener.doFunctionEvent(eventParam);
                                              }
                                        });


                title.findViewById(R.id.right_two).setBackgroundResource(R.drawable.icon_mutiple_quote);
                title.findViewById(R.id.right_two).setVisibility(View.VISIBLE);
                title.findViewById(R.id.right_two).setEnabled(false);
                title.findViewById(R.id.right_two).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        switchFinanceListMode();
                    }
                });
            }
            else if(isAmerica)
            {
                button.setBackgroundResource(R.drawable.btn_actionbar_setting);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        isItemClicked = false;
                        String inputString;

                        inputString = DBUtility.loadData(context, "CUSTOMERINTERNATIONLIST0504");
                        mOriginalInternational = inputString.split(",");
                        inputString = DBUtility.loadData(context, "SHOWINTERNATIONLIST0504");
                        mShowInternational = inputString.split(",");

                        Bundle eventParam = new Bundle();
                        eventParam.putString("FunctionType", "EventManager");
                        eventParam.putString("FunctionEvent", "InternationalListEditManager");

                        Bundle configParam = new Bundle();
                        configParam.putStringArray("OrignalInternationalName", mOriginalInternational);
                        configParam.putStringArray("ShowInternationalName", mShowInternational);
                        configParam.putString("InternationalGroupCode", internationalGroupCode);
                        eventParam.putBundle("Config", configParam);
                        eventListener.doFunctionEvent(eventParam);
                    }
                });

                title.findViewById(R.id.right_two).setBackgroundResource(R.drawable.icon_mutiple_quote);
                title.findViewById(R.id.right_two).setVisibility(View.VISIBLE);
                title.findViewById(R.id.right_two).setEnabled(false);
                title.findViewById(R.id.right_two).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        switchFinanceListMode();
                    }
                });
            }
            else
            {
                // In the plain market case, the single right button is given the multi-quote
                // action instead of settings.
                button.setBackgroundResource(R.drawable.icon_mutiple_quote);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        switchFinanceListMode();
                    }
                });
            }
        }
        // The view is installed only after every branch has assigned title, and each branch always
        // does.
        supportActionBar().setCustomView(title);
    }
    
    /**
     * Loads the current custom group id and that group's stock codes, then rebuilds
     * mCustomItemData (code to STKItem) and mPosition (code to row index). When no custom data is
     * stored, both positions lists are null and no items are built.
     */
    private void setDefaultData()
    {
        gid = DBUtility.loadData(context, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
        BehaviorUtility.getInstance().addToQueueWithInfo("FinanceListManagerB", "grp_id", gid);
        // gid must be a decimal integer string; customIndex is zero-based, so a stored gid of "3"
        // gives index 2. A missing or non-numeric value makes parseInt throw before any list is
        // loaded.
        customIndex = Integer.parseInt(gid) - 1;

        // 需先確認自定義字串是否存在
        if (CustomStockUtilityV3.getCustomStockData(context) != null)
        {
            mPositionList = CustomStockUtilityV3.getCustomList(context).getStringArray(gid);
            // Both fields refer to the same array object, so changing an element through one is
            // seen through the other; only reassigning mPositionList separates them.
            originalPositionList = mPositionList;
        }
        else
        {
            mPositionList = null;
            originalPositionList = null;
        }
        // An existing bundle is reused and emptied only when there is no list. When a list exists,
        // or no bundle has been made yet, a new Bundle replaces the reference. Anything still
        // holding the old bundle, such as an edit event config built earlier, keeps the old
        // entries.
        if (mPositionList == null && mCustomItemData != null)
        {
            mCustomItemData.clear();
        }
        else
        {
            mCustomItemData = new Bundle();
        }

        // mPosition is always reused once created. It is cleared so codes from a previously loaded
        // group do not keep stale indexes.
        if (mPosition != null)
        {
            mPosition.clear();
        }
        else
        {
            mPosition = new Bundle();
        }

        if (mPositionList != null)
        {
        	//自選股有資料
            STKItem item = null;

            String[] nameArray = CustomStockUtilityV2.getStockNameArray(context, gid);
            String[] marketTypeArray = CustomStockUtilityV2.getStockMarketTypeArray(context, gid);
            for (int i = 0; i < mPositionList.length; i++)
            {
                item = new STKItem();
                item.code = mPositionList[i];
                // enablePullDown only ever turns on inside this loop, never off. Once any item in
                // any load qualifies, it stays true for later loads of other groups.
                if (!enablePullDown && CommonInfo.pullRefreshOn(item))
                {
                    enablePullDown = true;
                }
                // The flag is pushed to the list view on every iteration, so the view ends in the
                // same state as if it were set once after the loop. A null view is skipped,
                // because the list may not exist yet when this runs.
                if (null != expandableListView)
                {
                    expandableListView.setPullDownEnable(enablePullDown);
                }

                // 需確認名稱對照文字有無正確提供
                if (nameArray == null)
                {
                    // 手動補齊代號
                    item.name = mPositionList[i];
                }
                else
                {	// 自定義股票名稱對照正確
                    // nameArray and marketTypeArray can be shorter than mPositionList. Indexing
                    // past the end throws, and the catch drops nameArray. All later items then
                    // fall back to their code as name, and the failing item keeps its code as
                    // well, since name is only set if the read succeeds.
                    try {
                        item.name = nameArray[i];
                        if(marketTypeArray != null)
                        {
                            // marketTypeArray is indexed with the same i as nameArray. If it is
                            // shorter, the same exception path runs. In that case item.name has
                            // already been set from nameArray before name2 is cleared.
                            item.name2 = CommonUtility.getStkName2(nameArray[i], marketTypeArray[i], item);
                        }
                    }
                    catch (IndexOutOfBoundsException ex) {
                        item.name2 = null;
                        nameArray = null;
                    }
                }

                // Entries are keyed by stock code, so a duplicate code in the list keeps only its
                // last item and its last index.
                mCustomItemData.putParcelable(mPositionList[i], item);
                // mPosition maps each code to its zero-based row. For the list ["A","B"], this
                // gives A→0 and B→1.
                mPosition.putInt(mPositionList[i], i);
            }
        }
    }
}
