package com.drateto.securities.accounts;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.model.AccountWebCommand;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.WebButtonHorizontalScrollView;
import java.util.Hashtable;
import java.util.Locale;

public class AccountWebView implements SurfaceHolder.Callback, WebButtonHorizontalScrollView.IWebButtonHorizontalScroll
{
    protected final String basePath;

    public AccountWebCommand accountWebCommand;

    Camera.AutoFocusCallback autoFocusCallback;

    private String mPid;
    private String mSN;
    private String mOS;
    private String mIMEI;
    private long mTimeMargin;
    private ACCInfo accInfo;
    private Activity mActivity;
    private Handler handler;
    private UserGroup group;
    private String mTpProdId;
    private void AlterGOSTOCK(final String[] strOrder)
    {
        final int nSTOCKVol = Integer.parseInt(strOrder[3]);
        View v_AlterDialog = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_alter, null);
        String strSTOCKData = strOrder[0] +   "\n可變更數量:" + nSTOCKVol + "股\n";
        boolean isKGIUnitNeeded = mTpProdId.toUpperCase(Locale.US).equals("KGI");
        if (isKGIUnitNeeded && strOrder.length > 7) strSTOCKData = strSTOCKData + ACCInfo.getMessage("GO_UNIT_SHOW") + strOrder[7] + "股\n";

        ((TextView)v_AlterDialog.findViewById(R.id.TV_Data)).setText(strSTOCKData);
        String alertText = "";
        if (TPParameters.getInstance().getGSUBVOL() == 0) { alertText = "欲減量"; }
        else                                              { alertText = "保留量"; }

        ((TextView)v_AlterDialog.findViewById(R.id.TV_AlterTitle)).setText(alertText);
        ((TextView)v_AlterDialog.findViewById(R.id.TV_Unit)).setText("股");

        final String strSQLiteKey = TPUtil.getSQLiteKey("TWPD", this.group.getMapUserInfo().getID());

        EditText et_temp;
        if (accInfo.isLongTouchShowPw)
        {
            v_AlterDialog.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
            v_AlterDialog.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
            et_temp = (EditText)v_AlterDialog.findViewById(R.id.et_show_mp);
            layoutShowPW(v_AlterDialog);
        }
        else
        {
            et_temp = (EditText)v_AlterDialog.findViewById(R.id.ET_TPWD);
        }

        final EditText ET_TPWD = et_temp;
        final CheckBox CB_TPWD = (CheckBox)v_AlterDialog.findViewById(R.id.CB_TPWD);

        if (mTpProdId.equals("ESUN")) ET_TPWD.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        checkPWDInput(v_AlterDialog, strSQLiteKey, true);

        AlertDialog.Builder Builder = getDialogStyle(mActivity);
        Builder.setTitle(ACCInfo.getMessage("DIALOG_ALTER_TITLE"))
               .setView(v_AlterDialog)
               .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
               {
                  public void onClick(DialogInterface dialog, int which)
                  {
                      boolean isHide = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());
                      if ((TPParameters.getInstance().getTPWD() != 0 && !isHide) || TPParameters.getInstance().getCAPWD() != 0)
                      {
                          if (ET_TPWD.getText().length() <= 0)
                          {
                              handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("A_TPPWD_W")));
                              return;
                          }
                      }

                      if (TPParameters.getInstance().getTPWD() != 0 && !isHide)
                      {
                          if (CB_TPWD != null && CB_TPWD.isChecked())
                          {
                              DB_Utility.setPreference(mActivity, strSQLiteKey, ET_TPWD.getText().toString().getBytes());
                          }
                          else
                          {
                              DB_Utility.deletePreference(mActivity, strSQLiteKey);
                          }
                      }
                      else if (TPParameters.getInstance().getCAPWD() != 0)
                      {
                          if (!ET_TPWD.getText().toString().equals(DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID())))
                          {
                              handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("A_CAPWD_W")));
                              return;
                          }

                          if (CB_TPWD != null && CB_TPWD.isChecked())
                          {
                              group.getMapUserInfo().setCAPWD(ET_TPWD.getText().toString());
                          }
                      }

                      String sNewSTOCKVol = ((EditText)v_AlterDialog.findViewById(R.id.ET_Alter)).getText().toString().trim();
                      if (!sNewSTOCKVol.equals("")
                      && Integer.parseInt(sNewSTOCKVol) > 0
                      && Integer.parseInt(sNewSTOCKVol) <= nSTOCKVol)
                      {
                          String rawgsStr = "";
                          TradeInfo series = new TradeInfo();
                          series.setStockID(strOrder[1]);
                          series.setOriginalVol(strOrder[2]);
                          series.setONO(strOrder[6]);
                          series.setORDERNO(strOrder[5]);

                          if (accountWebCommand != null) accountWebCommand.setupTradeInfoAccWebParam(mActivity, series);
                          if (ET_TPWD != null) series.setTPpwd(ET_TPWD.getText().toString().trim());

                          if (isHide)
                          {
                              String path = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
                              byte[] pwd = DB_Utility.getPreference(mActivity, path);
                              series.setTPpwd(IOUtility.readString(pwd));
                          }

                          series.setSubvol(String.valueOf(Integer.parseInt(sNewSTOCKVol)));
                          if (TPParameters.getInstance().isCERT64()) series.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
                          series.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                          if (group.getMapUserInfo().getSelectGCUserDetailInfo().isNeedCA() && TPParameters.getInstance().getRAWGS() != null)
                          {
                              Hashtable<String, String> ht_RAWDATA = TPParameters.getInstance().getRAWGS();
                              ht_RAWDATA = TPUtil.setupRAWDATA(mActivity, ht_RAWDATA, series, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);

                              try
                              {
                                  rawgsStr = TPParameters.getInstance().getRAWGS_String(ht_RAWDATA);
                              }
                              catch (Exception e)
                              {
                                  handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
                                  e.printStackTrace();
                              }

                              if (!formatSign(series, rawgsStr)) return;
                          }

                          String strResponse = TPTelegram.doGOTradeChange(group.getMapUserInfo(), series, mSN, mIMEI, mTimeMargin, mPid);
                          publishTpTradeCommand(filterTag(strResponse), null);
                      }
                      else
                      {
                          Toast.makeText(mActivity, ACCInfo.getMessage("A_FIX_Q_OUT_OF_RANGE"),0).show();
                      }
                  }
               });
        Builder.setNegativeButton(ACCInfo.getMessage("CANCEL"), null);

        Builder.show();
    }

    private View AlterSTOCK (final String[] strOrder)
    {
        final int nSTOCKVol = Integer.parseInt(strOrder[4]);
        final int nJunipVol = Integer.parseInt(strOrder[3]);
        final boolean isSTOCK = nJunipVol< nSTOCKVol;
        final int nOriginalDailogVol = getChangableVolume(nJunipVol, nSTOCKVol);

        View v_AlterDialog = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_alter, null);
        if (isSTOCK) ((TextView)v_AlterDialog.findViewById(R.id.TV_Unit)).setText("股");
        String strSTOCKData = "";
        if (isSTOCK) strSTOCKData = strOrder[0] +   "\n\n可變更數量:" + nOriginalDailogVol + "股\n";
        else         strSTOCKData = strOrder[0] +   "\n\n可變更數量:" + nOriginalDailogVol + "單位\n";

        ((TextView)v_AlterDialog.findViewById(R.id.TV_Data)).setText(strSTOCKData);
        ((TextView)v_AlterDialog.findViewById(R.id.TV_Data)).setVisibility(View.GONE);
        String alertText = "";

        if (TPParameters.getInstance().getSUBVOL() == 0)
        {
            alertText = "保留量";
        }
        else if (TPParameters.getInstance().getSUBVOL() == 1)
        {
            alertText = "欲減量";
        }
        else if (TPParameters.getInstance().getSUBVOL() == 2)
        {
            if (isSTOCK) alertText = "欲減量";
            else         alertText = "保留量";
        }
        else if (TPParameters.getInstance().getSUBVOL() == 3)
        {
            if (isSTOCK) alertText = "保留量";
            else         alertText = "欲減量";
        }

        ((TextView)v_AlterDialog.findViewById(R.id.TV_AlterTitle)).setText(alertText);

        final String strSQLiteKey = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());

        EditText et_temp;
        if (accInfo.isLongTouchShowPw)
        {
            v_AlterDialog.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
            v_AlterDialog.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
            et_temp = (EditText)v_AlterDialog.findViewById(R.id.et_show_mp);
            layoutShowPW(v_AlterDialog);
        }
        else
        {
            et_temp = (EditText)v_AlterDialog.findViewById(R.id.ET_TPWD);
        }

        final EditText ET_TPWD = et_temp;
        final CheckBox CB_TPWD = (CheckBox)v_AlterDialog.findViewById(R.id.CB_TPWD);

        if (mTpProdId.equals("ESUN")) ET_TPWD.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});


        checkPWDInput(v_AlterDialog, strSQLiteKey, true);


        TPLoginDialog.loginLastClickTime =0;

        return v_AlterDialog;
    }

    private void CAPWD_Dialog(final String mString)
    {
        View ET_TPWDView = LayoutInflater.from(mActivity).inflate(R.layout.order_tppwd, null);

        final UserInfo UI = group.getMapUserInfo();

        final EditText ET_TPWD;
        if (accInfo.isLongTouchShowPw)
        {
            View tempView = createLayoutShowPW();
            ET_TPWD = (EditText)tempView.findViewById(R.id.et_show_mp);
            ET_TPWD.setMinEms(6);
            ET_TPWDView.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
            ((LinearLayout)ET_TPWDView.findViewById(R.id.layout_et_tpwd_eye)).addView(tempView);
            ET_TPWDView.findViewById(R.id.layout_et_tpwd_eye).setVisibility(View.VISIBLE);
        }
        else
        {
            ET_TPWD = (EditText)ET_TPWDView.findViewById(R.id.ET_TPWD);
        }

        if (mTpProdId.equals("ESUN")) ET_TPWD.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        if (TPParameters.getInstance().getCAPWD() == 1)
        {
            ((TextView)ET_TPWDView.findViewById(R.id.TV_TPWD)).setText(ACCInfo.getMessage("CA_DIALOG_PW_TITLE"));
            ET_TPWD.setHint(ACCInfo.getMessage("CA_MP"));

            if (!UI.getCAPWD().equals(""))
            {
                ET_TPWD.setText(UI.getCAPWD());
                ((CheckBox)ET_TPWDView.findViewById(R.id.CB_TPWD)).setChecked(true);
            }
        }

        final CheckBox CB_TPWD = (CheckBox)ET_TPWDView.findViewById(R.id.CB_TPWD);

        AlertDialog.Builder Builder = getDialogStyle(mActivity).setTitle("輸入憑證密碼");
        Builder.setView(ET_TPWDView);

        Builder.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if (TPParameters.getInstance().getCAPWD() != 0)
                {
                    if (ET_TPWD.getText().length() <= 0)
                    {
                        handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("O_CAPWD_W")));
                        return;
                    }
                }

                if (!ET_TPWD.getText().toString().equals(DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID())))
                {
                    handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("O_CAPWD_W")));
                    return;
                }

                if (CB_TPWD != null && CB_TPWD.isChecked())
                {
                    group.getMapUserInfo().setCAPWD(ET_TPWD.getText().toString());
                }

                publishTPCommand(filterTag(mString), null);
            }
        });

        Builder.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface paramDialogInterface, int paramInt)
            {
            }
        });

        Builder.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                return false;
            }
        });
        Builder.show();
    }

    private void ChangeFOSTOCK (final String[] strOrder)
    {
        View v_AlterDialog = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_change, null);

        if (strOrder[7].equals("M"))
        {
            ((TextView)v_AlterDialog.findViewById(R.id.TV_Data)).setText("原委託價：市價");
        }
        else if (strOrder[7].equals("N"))
        {
            ((TextView)v_AlterDialog.findViewById(R.id.TV_Data)).setText("原委託價：範圍市價");

        }
        else
        {
            ((TextView)v_AlterDialog.findViewById(R.id.TV_Data)).setText("原委託價：" + strOrder[7]);
        }

        final String strSQLiteKey = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());

        final EditText ET_TPWD = getFOAlterPricePassword (v_AlterDialog) ;
        if (accInfo.isLongTouchShowPw)
        {
            v_AlterDialog.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
            v_AlterDialog.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
            layoutShowPW(v_AlterDialog);
        }

        if (mTpProdId.equals("ESUN")) ET_TPWD.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});


        checkPWDInput(v_AlterDialog, strSQLiteKey, true);

        final Spinner s = (Spinner) v_AlterDialog.findViewById(R.id.SP_MPrice);

        ArrayAdapter<String> adapter = null;
        if(TPParameters.getInstance().isNPRICEFLAG())
            adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, new String []{"限價","市價","範圍市價"});
        else
            adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, new String []{"限價","市價"});


        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        s.setAdapter(adapter);


        s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            int defaultTextColor = mActivity.getResources().getColor(android.R.color.transparent);

            public void onItemSelected(android.widget.AdapterView <?> adapterView, View view, int position, long id) {

                switch(position)
                {
                    case 0:
                        v_AlterDialog.findViewById(R.id.ET_AlterPrice).setEnabled(true);
                        ((EditText) v_AlterDialog.findViewById(R.id.ET_AlterPrice)).setText("");
                        if (defaultTextColor == mActivity.getResources().getColor(android.R.color.transparent))
                            defaultTextColor = ((EditText) v_AlterDialog.findViewById(R.id.ET_AlterPrice)).getCurrentTextColor();
                        ((EditText) v_AlterDialog.findViewById(R.id.ET_AlterPrice)).setTextColor(defaultTextColor);
                        v_AlterDialog.findViewById(R.id.RB_ROD).setEnabled(true);
                        v_AlterDialog.findViewById(R.id.RB_IOC).setEnabled(false);
                        v_AlterDialog.findViewById(R.id.RB_FOK).setEnabled(false);
                        ((RadioButton) v_AlterDialog.findViewById(R.id.RB_ROD)).setChecked(true);
                        break;
                    case 1:
                        ((EditText) v_AlterDialog.findViewById(R.id.ET_AlterPrice)).setText("市價");
                        ((EditText) v_AlterDialog.findViewById(R.id.ET_AlterPrice)).setTextColor(Color.MAGENTA);
                        v_AlterDialog.findViewById(R.id.ET_AlterPrice).setEnabled(false);
                        v_AlterDialog.findViewById(R.id.RB_ROD).setEnabled(false);
                        v_AlterDialog.findViewById(R.id.RB_IOC).setEnabled(true);
                        ((RadioButton) v_AlterDialog.findViewById(R.id.RB_IOC)).setChecked(true);
                        if(strOrder[8].equals("") || Integer.parseInt(strOrder[8])<= 0)
                            v_AlterDialog.findViewById(R.id.RB_FOK).setEnabled(true);
                        else
                            v_AlterDialog.findViewById(R.id.RB_FOK).setEnabled(false);
                        break;
                    case 2:
                        ((EditText) v_AlterDialog.findViewById(R.id.ET_AlterPrice)).setText("範圍市價");
                        ((EditText) v_AlterDialog.findViewById(R.id.ET_AlterPrice)).setTextColor(Color.MAGENTA);
                        v_AlterDialog.findViewById(R.id.ET_AlterPrice).setEnabled(false);
                        v_AlterDialog.findViewById(R.id.RB_ROD).setEnabled(false);
                        v_AlterDialog.findViewById(R.id.RB_IOC).setEnabled(true);
                        ((RadioButton) v_AlterDialog.findViewById(R.id.RB_IOC)).setChecked(true);
                        if(strOrder[8].equals("") || Integer.parseInt(strOrder[8])<= 0)
                            v_AlterDialog.findViewById(R.id.RB_FOK).setEnabled(true);
                        else
                            v_AlterDialog.findViewById(R.id.RB_FOK).setEnabled(false);
                        break;
                    default:
                        break;
                }
            }


            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        showChangeFOStockDialog(mActivity, v_AlterDialog, strOrder);
        EditText alterPrice=(EditText)v_AlterDialog.findViewById(R.id.ET_AlterPrice);
        if(alterPrice!=null && alterPrice.isShown())
            alterPrice.setFilters(new InputFilter[]{new InputFilter.LengthFilter(TradeInfo.foOrderPriceLength)});
    }
}
