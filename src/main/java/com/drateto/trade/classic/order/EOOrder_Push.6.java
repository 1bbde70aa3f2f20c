package com.drateto.trade.classic.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.EOItem;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.widget.FuturesNumberView;

public class EOOrder_Push extends BaseFragment implements ICallback, IObserver{
	private TradeInfo ti;
	private ACCInfo accInfo;
	private TPLibAdapter TPLib;
	private TradeUtility tu;
	private EOItem EItem;
	private static View OrderEOView;
	private String OVERSEAS_FUTURES, OVERSEAS_OPTIONS;
	private String[] StoreData = null;
	private String[] pricetype_list = {"限價","市價","停損限價","停損市價"};
	private String[] pricetype_list_source = {"限價","市價","停損限價","停損市價"};
	private String[] pricetype_o_list_source = {"限價","市價"};
	private Spinner EO_PRICETYPE;
	private EditText ETPRICE, ETPRICE_M, ET_TOUCH_PRICE, ET_TOUCH_PRICE_M;
	private STKItem[] stk;
	private String ITEMID = "";
	private boolean MCHECK = false;
	private String SelectID = "";
	private String StoreID = "";
	private String selected_order_mode;
	private OrderBoxV2 oss = null;
	private boolean isOSS = false;
	private EditText ET_TPWD = null;	//交易密碼
	private boolean isClearOrderParams = false;

	private void SetAddMPRICE(){
		String PriceType = "";

		if(pricetype_list!=null){
			int position = EO_PRICETYPE.getSelectedItemPosition();
			PriceType = pricetype_list[position];
		}

		if(EItem != null){
			if(CommonUtility.isShowFractionNumber(EItem.MPRICE)){	//分數
				MCHECK = true;

				String compared = getMPRICE(EItem.PRICE, EItem.MPRICE);

				if(PriceType.equals("限價")){
					ETPRICE.setEnabled(true);
					if(EItem.PRICE.indexOf(".")>-1){
						ETPRICE.setText(EItem.PRICE.substring(0, EItem.PRICE.indexOf(".")));
					}else{
						ETPRICE.setText(EItem.PRICE);
					}

					((LinearLayout)ETPRICE_M.getParent()).setVisibility(ViewGroup.VISIBLE);
					((TextView)OrderEOView.findViewById(R.id.TV_M1)).setText(EItem.MPRICE);
					ETPRICE_M.setText(compared);

					((LinearLayout)ET_TOUCH_PRICE.getParent()).setVisibility(ViewGroup.GONE);
					((LinearLayout)ET_TOUCH_PRICE_M.getParent()).setVisibility(ViewGroup.GONE);
				}else if(PriceType.equals("市價")){
					ETPRICE.setText("市價");
					ETPRICE.setEnabled(false);
					((LinearLayout)ETPRICE_M.getParent()).setVisibility(ViewGroup.GONE);

					((LinearLayout)ET_TOUCH_PRICE.getParent()).setVisibility(ViewGroup.GONE);
					((LinearLayout)ET_TOUCH_PRICE_M.getParent()).setVisibility(ViewGroup.GONE);
				}else if(PriceType.equals("停損限價")){
					ETPRICE.setEnabled(true);
					if(EItem.PRICE.indexOf(".")>-1){
						ETPRICE.setText(EItem.PRICE.substring(0, EItem.PRICE.indexOf(".")));
					}else{
						ETPRICE.setText(EItem.PRICE);
					}
					((LinearLayout)ETPRICE_M.getParent()).setVisibility(ViewGroup.VISIBLE);
					ETPRICE_M.setText(compared);

					((LinearLayout)ET_TOUCH_PRICE.getParent()).setVisibility(ViewGroup.VISIBLE);
					if(EItem.PRICE.indexOf(".")>-1){
						ET_TOUCH_PRICE.setText(EItem.PRICE.substring(0, EItem.PRICE.indexOf(".")));
					}else{
						ET_TOUCH_PRICE.setText(EItem.PRICE);
					}
					((LinearLayout)ET_TOUCH_PRICE_M.getParent()).setVisibility(ViewGroup.VISIBLE);
					ET_TOUCH_PRICE_M.setText("0");

					((TextView)OrderEOView.findViewById(R.id.TV_M2)).setText(EItem.MPRICE);

				}else if(PriceType.equals("停損市價")){
					ETPRICE.setText("市價");
					ETPRICE.setEnabled(false);
					((LinearLayout)ETPRICE_M.getParent()).setVisibility(ViewGroup.GONE);

					((LinearLayout)ET_TOUCH_PRICE.getParent()).setVisibility(ViewGroup.VISIBLE);
					if(EItem.PRICE.indexOf(".")>-1){
						ET_TOUCH_PRICE.setText(EItem.PRICE.substring(0, EItem.PRICE.indexOf(".")));
					}else{
						ET_TOUCH_PRICE.setText(EItem.PRICE);
					}
					((LinearLayout)ET_TOUCH_PRICE_M.getParent()).setVisibility(ViewGroup.VISIBLE);
					FuturesNumberView numberView = new FuturesNumberView(this.activity.getBaseContext());
					numberView.setText(FinanceFormat.formatOSFPrice(this.activity, EItem.PRICE, EItem.MPRICE));
					ET_TOUCH_PRICE_M.setText(numberView.getNumeratorString());

					((TextView)OrderEOView.findViewById(R.id.TV_M2)).setText(EItem.MPRICE);
				}
			}else{
				MCHECK = false;
				if(PriceType.equals("限價") || PriceType.equals("市價")){
					if(PriceType.equals("限價")){
						ETPRICE.setEnabled(true);
						if(!isClearOrderParams){
							ETPRICE.setText(EItem.PRICE);
						}
					}else{
						ETPRICE.setEnabled(false);
						ETPRICE.setText("市價");
					}
					((LinearLayout)ET_TOUCH_PRICE.getParent()).setVisibility(ViewGroup.GONE);
					((LinearLayout)ET_TOUCH_PRICE_M.getParent()).setVisibility(ViewGroup.GONE);

					((LinearLayout)ETPRICE_M.getParent()).setVisibility(ViewGroup.GONE);
				}else if(PriceType.equals("停損市價") || PriceType.equals("停損限價")) {
					if(PriceType.equals("停損限價")){
						ETPRICE.setEnabled(true);
						ETPRICE.setText(EItem.PRICE);
					}else{
						ETPRICE.setEnabled(false);
						ETPRICE.setText("市價");
					}
					((LinearLayout)ET_TOUCH_PRICE.getParent()).setVisibility(ViewGroup.VISIBLE);
					ET_TOUCH_PRICE.setText(EItem.PRICE);
					((LinearLayout)ET_TOUCH_PRICE_M.getParent()).setVisibility(ViewGroup.GONE);
					((LinearLayout)ETPRICE_M.getParent()).setVisibility(ViewGroup.GONE);
				}
			}
		}else{
			((LinearLayout)ETPRICE_M.getParent()).setVisibility(ViewGroup.GONE);
			((LinearLayout)ET_TOUCH_PRICE.getParent()).setVisibility(ViewGroup.GONE);
			((LinearLayout)ET_TOUCH_PRICE_M.getParent()).setVisibility(ViewGroup.GONE);
		}
	}

	private void SetPRICETYPE(){
		if(EItem != null && EItem.OTYPE != null){	//查出來的商品類別
			String[] otype = EItem.OTYPE.split(",");
			for(int i=0;i<otype.length;i++){
				if(otype[i].equals("LMT")){
					otype[i]="限價";
				}else if(otype[i].equals("MKT")){
					otype[i]="市價";
				}else if(otype[i].equals("STL")){
					otype[i]="停損限價";
				}else if(otype[i].equals("STP")){
					otype[i]="停損市價";
				}
			}
			pricetype_list = otype;
		}else{
			if(selected_order_mode.equals(OVERSEAS_FUTURES)){
				pricetype_list = pricetype_list_source;
			}else if(selected_order_mode.equals(OVERSEAS_OPTIONS)){
				pricetype_list = pricetype_o_list_source;
			}
		}


		if(selected_order_mode.equals(OVERSEAS_FUTURES)){
			EO_PRICETYPE = (Spinner)OrderEOView.findViewById(R.id.Spinner_PriceType);
			ArrayAdapter<String> AG_Adapter = setupAdapter(pricetype_list);
			EO_PRICETYPE.setAdapter(AG_Adapter);
			EO_PRICETYPE.setOnItemSelectedListener(listenr_pricetype);
		}else if(selected_order_mode.equals(OVERSEAS_OPTIONS)){
			EO_PRICETYPE = (Spinner)OrderEOView.findViewById(R.id.Spinner_O_PriceType);
			ArrayAdapter<String> AG_Adapter = setupAdapter(pricetype_list);
			EO_PRICETYPE.setAdapter(AG_Adapter);
			EO_PRICETYPE.setOnItemSelectedListener(listenr_pricetype);
		}

		if(EItem!=null && EItem.OTYPE != null){
			EO_PRICETYPE.setEnabled(true);
		}
	}

	private void SetPriceColor(FuturesNumberView view, int id){	//0.買進1.賣出2.現價
		if(stk==null)return;
		try{
			float yClose = Float.parseFloat(stk[0].yClose);
			float current = 0;
			if(id == 0){
				current = Float.parseFloat(stk[0].buy);
			}else if(id == 1) {
				current = Float.parseFloat(stk[0].sell);
			}else if(id == 2) {
				current = Float.parseFloat(stk[0].deal);
			}

			if(yClose < current) {
				view.setTextColor(Color.RED);
			}else if(yClose > current) {
				view.setTextColor(Color.rgb(0x00, 0x64, 0x00));
			}else {
				view.setTextColor(Color.rgb(0xDA, 0xA5, 0x20));
			}
		}catch(Exception ex) {
			view.setTextColor(Color.rgb(0xDA, 0xA5, 0x20));
		}
	}


	//交易密碼
	private void  TPPWD_Dialog(){
		LayoutInflater factor = LayoutInflater.from(activity);
		final View dialogView = factor.inflate(R.layout.order_tppwd, null);
		final String tpwdKey = TPUtil.getSQLiteKey("TWPD", getSelectedUser().getID());
		if(TPParameters.getInstance().getTPWD() == 1){
			if(TPParameters.getInstance().getKPTPWD() == 0){
				CheckBox CB_TPWD = (CheckBox) dialogView.findViewById(R.id.CB_TPWD);
				ViewGroup parent = (ViewGroup) CB_TPWD.getParent();
				parent.removeView(CB_TPWD);
			}else if(TPParameters.getInstance().getKPTPWD() == 1){
				byte[] oldpwd = DB_Utility.getPreference(activity, tpwdKey);
				if (oldpwd != null){
					((EditText) dialogView.findViewById(R.id.ET_TPWD)).setText(IOUtility.readString(oldpwd));
					((CheckBox) dialogView.findViewById(R.id.CB_TPWD)).setChecked(true);
				}
			}
		}

		AlertDialog.Builder ez_Dialog = new AlertDialog.Builder(activity)
				.setTitle("輸入交易密碼");
		ez_Dialog.setView(dialogView);
		ez_Dialog.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
		{   // order
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				EditText tppwd_et = (EditText)dialogView.findViewById(R.id.ET_TPWD);
				CheckBox CB_TPWD = (CheckBox) dialogView.findViewById(R.id.CB_TPWD);
				if (tppwd_et != null){
					ti.setTPpwd(tppwd_et.getText().toString().trim());
				}

				if(TPParameters.getInstance().getTPWD() != 0){
					if(CB_TPWD != null && CB_TPWD.isChecked()){
						DB_Utility.setPreference(activity, tpwdKey, tppwd_et.getText().toString().getBytes());
					}else{
						DB_Utility.deletePreference(activity, tpwdKey);
					}
				}
				SendOrder();
			}
		});
		ez_Dialog.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener()
		{   // cancel
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				clearflag();
			}
		});

		ez_Dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					clearflag();
				}
				return false;
			}
		});
		ez_Dialog.show();

	}

	private String TransDate(String P){
		String mm = P.substring(P.indexOf(".")-2,P.indexOf("."));
		String month = tu.getFutureDate(P.substring(P.indexOf(".")-3,P.indexOf(".")-2));
		String year = "";
		if(mm.contains("FF"))
			year = String.valueOf(PhoneUtility.getSystemDate("yyyy"));
		else
			year = tu.getEOYear(mm);

		String EODate = year+month;
		return EODate;
	}

	private void TransSTKDATA(STKItem stk){
		EItem = new EOItem();
		ITEMID = (String) stk.specialTag.get("I_1");
		if (ITEMID == null){
			if (SelectID != null && SelectID.length() > 6){
				ITEMID = SelectID.substring(0,SelectID.length() - 6);
			}
		}
		if(isOSS){
			if(this.stk[0] != null)
				EItem.PRICE = AccountUtility.SetupDefaulePrice(this.stk[0].deal, this.stk[0].buy,
						this.stk[0].sell, this.stk[0].yClose, oss);
			else
				EItem.PRICE = "";
		}else{
			EItem.PRICE = stk.deal;
		}

		if(StoreData != null && StoreData.length > 5 && (StoreData[5] != null && !StoreData[5].equals(""))){
			if(!isOSS){
				EItem.PRICE = StoreData[5];
			}
			StoreData = null;
		}
		EItem.JPOS = stk.cSell;
		EItem.MPRICE = stk.cBuy;
		if(CommonUtility.isShowFractionNumber(EItem.MPRICE)){	//分數
			EItem.JPOS = MathUtility.mul(stk.cSell, EItem.MPRICE);
			if(EItem.JPOS.matches("^\\d+\\.[0]+$")){	//為整數
				EItem.JPOS = EItem.JPOS.substring(0, EItem.JPOS.indexOf("."));
			}
		}
		EItem.OTYPE = (String) stk.specialTag.get("I_E0");
		EItem.DAYTRADE = (String) stk.specialTag.get("I_E1");
		EItem.TTYPE = (String) stk.specialTag.get("I_0");
	}

	private void Trans_StoreID(String P){
		StringBuffer strBuffer = new StringBuffer();
		int month = Integer.parseInt(P.substring(4, 6));
		String futureID = tu.revFutureDate(month);

		strBuffer.append(futureID);
		strBuffer.append(P.substring(2, 4));
		strBuffer.append(".IF");
		StoreID = strBuffer.toString();
	}

	private boolean checkInput() {
		String FTS_PRICE = ((EditText) OrderEOView.findViewById(R.id.ET_PRICE)).getText().toString().trim();
		String FTS_PRICE_M = ((EditText) OrderEOView.findViewById(R.id.ET_PRICE_M)).getText().toString().trim();

		if (FTS_PRICE.equals("") || (FTS_PRICE.equals("0") && !MCHECK)){
			showSimpleAlertDialog(ACCInfo.getMessage("O_P_EMPTY"));
			return false;
		}

		if(MCHECK){
			if(FTS_PRICE.equals("") || FTS_PRICE_M.equals("")){
				showSimpleAlertDialog(ACCInfo.getMessage("O_P_EMPTY"));
				return false;
			}
			if(FTS_PRICE.equals("0") && FTS_PRICE_M.equals("0")){
				showSimpleAlertDialog(ACCInfo.getMessage("O_P_EMPTY"));
				return false;
			}
		}

		String BuySell = "";
		if(selected_order_mode.equals(OVERSEAS_FUTURES)){
			BuySell = ((TextView)OrderEOView.findViewById(R.id.TV_BS)).getText().toString().trim();
		}else if(selected_order_mode.equals(OVERSEAS_OPTIONS)){
			BuySell = ((TextView)OrderEOView.findViewById(R.id.TV_O_BS)).getText().toString().trim();
		}
		if(BuySell.equals("") || BuySell.equals("--")){
			showSimpleAlertDialog("請選擇買賣別!!");
			return false;
		}

		String PriceType = pricetype_list[EO_PRICETYPE.getSelectedItemPosition()];
		if(PriceType.equals("停損限價") || PriceType.equals("停損市價")){
			String FTS_TPRICE = ((EditText) OrderEOView.findViewById(R.id.ET_TPRICE)).getText().toString().trim();
			if (FTS_TPRICE.equals("") || FTS_TPRICE.equals("0")){
				showSimpleAlertDialog(ACCInfo.getMessage("O_P_EMPTY"));
				return false;
			}
		}

		String FTS_UNIT = ((EditText) OrderEOView.findViewById(R.id.ET_UNIT)).getText().toString().trim();
		String orderLimit = ACCInfo.getMessage("EO_ORDER_LIMIT");
		if(FTS_UNIT.equals("") || FTS_UNIT.equals("0")){
			showSimpleAlertDialog(ACCInfo.getMessage("O_Q_EMPTY"));
			return false;
		} else if (Integer.parseInt(FTS_UNIT) > Integer.parseInt(orderLimit)) {
			showSimpleAlertDialog(ACCInfo.getMessage("EO_ORDER_OUT_OF_RANGE").replaceFirst("[0]", String.valueOf(orderLimit)));
			return false;
		}

		String FTS_DATE = "";
		if(selected_order_mode.equals(OVERSEAS_FUTURES)){
			FTS_DATE = ((TextView)OrderEOView.findViewById(R.id.TV_DATE)).getText().toString().trim();
		}else if(selected_order_mode.equals(OVERSEAS_OPTIONS)){
			FTS_DATE = ((TextView)OrderEOView.findViewById(R.id.TV_O_DATE)).getText().toString().trim();
		}
		if(FTS_DATE.equals("") || FTS_DATE.equals("--")){
			showSimpleAlertDialog(ACCInfo.getMessage("GO_DATESET_ERROR"));
			return false;
		}

		boolean result = true;
		UserInfo user = getSelectedUser();

		//CA驗證
		if(user.getSelectECUserDetailInfo().isNeedCA()){
			//若returnValue = true，則CA驗證完成，可繼續完成剛才對話框動作
			result = TradeUtility.checkAndRequestCA(getActivity(), user, TPLib);
		}

		//MLS
		if (result) {
			if (accInfo.getTPProdID().toUpperCase().equals("MLS")){
				if(PriceType.equals("停損限價") || PriceType.equals("停損市價")){
					if(BuySell.equals("B")){
						double touchPrice = Double.parseDouble(getTPRICE());
						double parameter;

						String deal = stk[0].deal;
						if (stk[0].deal == null || stk[0].deal.equals("") || stk[0].deal.equals("0")){
							deal = stk[0].yClose;
						}

						parameter = Double.parseDouble(deal);

						if(touchPrice < parameter){
							showSimpleAlertDialog(ACCInfo.getMessage("MLS_EO_ALERT_MSG1"));
							return false;
						}

						if(PriceType.equals("停損限價")){
							double orderPrice = Double.parseDouble(getPRICE());
							parameter = Double.parseDouble(getTPRICE());

							if(orderPrice <= parameter){
								showSimpleAlertDialog(ACCInfo.getMessage("MLS_EO_ALERT_MSG2"));
								return false;
							}
						}
					}else if(BuySell.equals("S")){
						double touchPrice = Double.parseDouble(getTPRICE());
						double parameter;

						String deal = stk[0].deal;
						if (stk[0].deal == null || stk[0].deal.equals("") || stk[0].deal.equals("0")){
							deal = stk[0].yClose;
						}

						parameter = Double.parseDouble(deal);

						if(touchPrice > parameter){
							showSimpleAlertDialog(ACCInfo.getMessage("MLS_EO_ALERT_MSG3"));
							return false;
						}

						if(PriceType.equals("停損限價")){
							double orderPrice = Double.parseDouble(getPRICE());
							parameter = Double.parseDouble(getTPRICE());

							if(orderPrice >= parameter){
								showSimpleAlertDialog(ACCInfo.getMessage("MLS_EO_ALERT_MSG4"));
								return false;
							}
						}
					}
				}
			}
		}

		return result;
	}
}
