package com.drateto.trade.classic.order;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.setup.TradeUtility;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Queue;

// Futures and options order screen: fills in the selected order kind, account and
// price/month pickers from the incoming order data.
public class FOOrder extends BaseFragment implements ICallback,
													 IObserver,
													 OrderBidAskAdapter.OnPriceClickListener {

	private View FOView     = null;
	private View SubFOView  = null;
	private View FView  	= null;// 期貨
	private View OView	  	= null;// 選擇權

	private String[] fo_data       = { "期貨單式", "期貨價差", "選擇權單式","選擇權複式" };
	private LinkedHashMap<String, String[]> fo_o_price_code = new LinkedHashMap<String, String[]>();
	private LinkedHashMap<String, ArrayList<String>> f_date2_code = new LinkedHashMap<String, ArrayList<String>>();
	private Queue<Integer> pick_M1 = new LinkedList<Integer>();
	private Queue<Integer> pick_M2 = new LinkedList<Integer>();
	private Queue<Integer> pick_P1 = new LinkedList<Integer>();
	private Queue<Integer> pick_P2 = new LinkedList<Integer>();

	private ACCInfo accInfo;
	private View strategyView;
	private int FOflag=0;
	private Spinner FO_ACCOUNT;
	private Spinner FO_ORDERKIND;
	private boolean isAccounts = false;
	private String Target_idCode;
	private String[] data;
	private String EventTypeName = "";
	private UserGroup group;
	private TradeUtility tu;

	private AdapterView.OnItemSelectedListener listenr_faccount 	= new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Copies buy/sell, call/put, months and strikes from SubFOView's hints and texts into
	 * strategyView's controls for the selected kind. It returns at once if no strategy view
	 * exists.
	 */
	private void putData() {

			if ( strategyView==null ) return;

			StringBuffer data1 = new StringBuffer();
			StringBuffer data2 = new StringBuffer();
			StringBuffer data3 = new StringBuffer();
			StringBuffer data4 = new StringBuffer();
			int kind = FO_ORDERKIND.getSelectedItemPosition();
			if( fo_data[kind].equals("期貨單式") ){
				if( ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getHint().toString().equals("B") ){
					((RadioButton) strategyView.findViewById(R.id.RB_B1)).setChecked(true);
				}else if( ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getHint().toString().equals("S") ){
					((RadioButton)strategyView.findViewById(R.id.RB_S1)).setChecked(true);
				}
				// The futures branches read the month from the hint, while the option branches
				// read it from the visible text.
				data1 = data1.append(((TextView)SubFOView.findViewById(R.id.TV_DATE1)).getHint().toString());
				SetupPick_M1_F( data1.toString().trim() );
				// poll consumes the queued index, so each queue holds at most the pending
				// selection for its spinner.
				if( !pick_M1.isEmpty() ){
					 ((Spinner)strategyView.findViewById(R.id.Spinner_M1)).setSelection(pick_M1.poll());
				}
			}else if( fo_data[kind].equals("期貨價差") ){
				if( ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getHint().toString().equals("B") ){
					((RadioButton) strategyView.findViewById(R.id.RB_B1)).setChecked(true);
				}else if( ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getHint().toString().equals("S") ){
					((RadioButton)strategyView.findViewById(R.id.RB_S1)).setChecked(true);
				}
				if( ((TextView)SubFOView.findViewById(R.id.TV_BS2)).getHint().toString().equals("B") ){
					((RadioButton) strategyView.findViewById(R.id.RB_B2)).setChecked(true);
				}else if( ((TextView)SubFOView.findViewById(R.id.TV_BS2)).getHint().toString().equals("S") ){
					((RadioButton)strategyView.findViewById(R.id.RB_S2)).setChecked(true);
				}
				data1 = data1.append(((TextView)SubFOView.findViewById(R.id.TV_DATE1)).getHint().toString());
				SetupPick_M1_F( data1.toString().trim() );
				if( !pick_M1.isEmpty() ){
					((Spinner)strategyView.findViewById(R.id.Spinner_M1)).setSelection(pick_M1.poll());
				}
				// The spread's second month list is keyed by the first leg's displayed text. When
				// that key is missing, no second-month index is queued.
				ArrayList<String> months = f_date2_code.get(((TextView)SubFOView.findViewById(R.id.TV_DATE1)).getText().toString());
				data2.append(((TextView)SubFOView.findViewById(R.id.TV_DATE2)).getHint().toString());
				if( months != null ){
					if( months.indexOf(data2.toString().trim())!= -1 ){
						// The second-month index is only queued here and never applied to
						// Spinner_M2 in this method.
						pick_M2.offer(months.indexOf(data2.toString().trim()));
					}
				}
			}else if( fo_data[kind].equals("選擇權單式") ){
				if( ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getHint().toString().equals("B") ){
					((RadioButton) strategyView.findViewById(R.id.RB_B1)).setChecked(true);
				}else if( ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getHint().toString().equals("S") ){
					((RadioButton)strategyView.findViewById(R.id.RB_S1)).setChecked(true);
				}
				if( ((TextView)SubFOView.findViewById(R.id.TV_CP1)).getHint().toString().equals("C") ){
					((RadioButton) strategyView.findViewById(R.id.RB_C1)).setChecked(true);
				}else if( ((TextView)SubFOView.findViewById(R.id.TV_CP1)).getHint().toString().equals("P") ){
					((RadioButton)strategyView.findViewById(R.id.RB_P1)).setChecked(true);
				}
				data1.append(((TextView)SubFOView.findViewById(R.id.TV_DATE1)).getText().toString());
				ArrayAdapter<String> M1Adapter = (ArrayAdapter<String>) ((Spinner)strategyView.findViewById(R.id.Spinner_M1)).getAdapter();
				for( int i=0 ; i< M1Adapter.getCount() ; i++ ){
					if( M1Adapter.getItem(i).equals(data1.toString().trim()) ){
						pick_M1.offer(i);
						break;
					}
				}
				if( !pick_M1.isEmpty() ){
					((Spinner)strategyView.findViewById(R.id.Spinner_M1)).setSelection(pick_M1.poll());
				}
				data2.append(((TextView)SubFOView.findViewById(R.id.TV_MONEY1)).getHint().toString());
				// "--" marks no month chosen. For any other month, the "/" is stripped to form the
				// price-table key. A missing key makes prices null and the loop throws.
				if( !data1.toString().equals("--") ){
					String[] prices = fo_o_price_code.get(data1.toString().replace("/", ""));
					for( int i = 0 ; i< prices.length; i++ ){
						if(prices[i].equals(data2.toString().trim())){
							// Strike indexes are queued in pick_P1 and pick_P2 but never polled in
							// this method.
							pick_P1.offer(i);
							break;
						}
					}
				}
			}else if( fo_data[kind].equals("選擇權複式") ){
				if( ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getHint().toString().equals("B") ){
					((RadioButton) strategyView.findViewById(R.id.RB_B1)).setChecked(true);
				}else if( ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getHint().toString().equals("S") ){
					((RadioButton)strategyView.findViewById(R.id.RB_S1)).setChecked(true);
				}
				if( ((TextView)SubFOView.findViewById(R.id.TV_BS2)).getHint().toString().equals("B") ){
					((RadioButton) strategyView.findViewById(R.id.RB_B2)).setChecked(true);
				}else if( ((TextView)SubFOView.findViewById(R.id.TV_BS2)).getHint().toString().equals("S") ){
					((RadioButton)strategyView.findViewById(R.id.RB_S2)).setChecked(true);
				}
				if( ((TextView)SubFOView.findViewById(R.id.TV_CP1)).getHint().toString().equals("C") ){
					((RadioButton) strategyView.findViewById(R.id.RB_C1)).setChecked(true);
				}else if( ((TextView)SubFOView.findViewById(R.id.TV_CP1)).getHint().toString().equals("P") ){
					((RadioButton)strategyView.findViewById(R.id.RB_P1)).setChecked(true);
				}
				if( ((TextView)SubFOView.findViewById(R.id.TV_CP2)).getHint().toString().equals("C") ){
					((RadioButton) strategyView.findViewById(R.id.RB_C2)).setChecked(true);
				}else if( ((TextView)SubFOView.findViewById(R.id.TV_CP2)).getHint().toString().equals("P") ){
					((RadioButton)strategyView.findViewById(R.id.RB_P2)).setChecked(true);
				}
				data1.append(((TextView)SubFOView.findViewById(R.id.TV_DATE1)).getText().toString());
				ArrayAdapter<String> M1Adapter = (ArrayAdapter<String>) ((Spinner)strategyView.findViewById(R.id.Spinner_M1)).getAdapter();
				for( int i=0 ; i< M1Adapter.getCount() ; i++ ){
					// Unlike the single-leg branch, the multi-leg matches compare untrimmed text,
					// so surrounding spaces prevent a match.
					if( M1Adapter.getItem(i).equals(data1.toString()) ){
						pick_M1.offer(i);
						break;
					}
				}
				if( !pick_M1.isEmpty() ){
					((Spinner)strategyView.findViewById(R.id.Spinner_M1)).setSelection(pick_M1.poll());
				}
				data2.append(((TextView)SubFOView.findViewById(R.id.TV_DATE2)).getText().toString());
				ArrayAdapter<String> M2Adapter = (ArrayAdapter<String>) ((Spinner)strategyView.findViewById(R.id.Spinner_M2)).getAdapter();
				for( int i=0 ; i< M2Adapter.getCount() ; i++ ){
					if( M2Adapter.getItem(i).equals(data2.toString()) ){
						pick_M2.offer(i);
						break;
					}
				}
				if( !pick_M2.isEmpty() ){
					((Spinner)strategyView.findViewById(R.id.Spinner_M2)).setSelection(pick_M2.poll());
				}
				data3.append(((TextView)SubFOView.findViewById(R.id.TV_MONEY1)).getHint().toString());
				if( !data1.toString().equals("--") ){
					String[] prices = fo_o_price_code.get(data1.toString().replace("/", ""));
					for( int i = 0 ; i< prices.length; i++ ){
						if(prices[i].equals(data3.toString())){
							pick_P1.offer(i);
							break;
						}
					}
				}
				data4.append(((TextView)SubFOView.findViewById(R.id.TV_MONEY2)).getHint().toString());
				if( !data2.toString().equals("--") ){
					String[] prices = fo_o_price_code.get(data2.toString().replace("/", ""));
					for( int i = 0 ; i< prices.length; i++ ){
						if(prices[i].equals(data4.toString())){
							pick_P2.offer(i);
							break;
						}
					}
				}
			}

	}

	private void refreshView() {
		// Detaching and reattaching the same fragment re-runs its view creation, rebuilding the
		// screen in place.
		getFragmentManager().beginTransaction()
				.detach(fragment)
				.attach(fragment)
				.commit();
	}

	/** 委託完或者其它通知完，回復初始畫面 */
	private void resetScreen() {
		// With KEEP_ORDER the screen stays open and message 9 is sent to the handler; otherwise
		// the page is closed.
		if ( accInfo.isKEEP_ORDER() ) {
			handler.sendEmptyMessage(9);
		} else {
			activity.onBackPressed();
		}
	}


	/**
	 * 顯示最佳五檔畫面
	 *
	 * @param enable 是否顯示
	 */
	private void setBestFiveSataus(boolean enable) {
		// Only SubFOView's bid/ask panel is toggled. GONE also removes its layout space, unlike
		// INVISIBLE.
		OrderBestBidAskView view = (OrderBestBidAskView) SubFOView
				.findViewById(R.id.order_best_bid_ask_layout);
		if (enable) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * 帳號設定初始化
	 */
	private void setCommonData() {
		FO_ORDERKIND = (Spinner) FOView.findViewById(R.id.Spinner_FOKind);
		FOflag = TPParameters.getInstance().getFO();
		// FOflag 1 restricts the kinds to single-leg futures and options. Every setSelection index
		// below depends on this array's order.
		if (FOflag == 1) {
			fo_data     = new String[] { "期貨單式","選擇權單式" };
		}

		ArrayAdapter<String> kAdapter = setupAdapter(fo_data);
		FO_ORDERKIND.setAdapter(kAdapter);
		FO_ORDERKIND.setOnItemSelectedListener(listenr_fokind);
		// Index 2 assumes the four-kind list; with FOflag 1 it would be out of range for the
		// two-item adapter.
		if(EventTypeName.equals("FO_ORDER_OPTION")){
			FO_ORDERKIND.setSelection(2);
		}

		FO_ACCOUNT = (Spinner) FOView.findViewById(R.id.Spinner_FAccount);
		// Account type 1 is used both for the names and for the initially selected index, so the
		// two stay aligned.
		ArrayAdapter<String> aAdapter = setupAdapter(group.getUserAccountName(activity, 1));
		FO_ACCOUNT.setAdapter(aAdapter);
		FO_ACCOUNT.setSelection(group.getSelectedAccountIndex(activity, 1));
		FO_ACCOUNT.setOnItemSelectedListener(listenr_faccount);

		OrderBestBidAskView fview = (OrderBestBidAskView) FView.findViewById(R.id.order_best_bid_ask_layout);
		// Both the futures and option panels get empty adapters whose price clicks call back into
		// this fragment.
		fview.setAdapter(new OrderBidAskAdapter(activity, null));
		fview.getAdapter().setOnPriceClickListener(this);

		OrderBestBidAskView oview = (OrderBestBidAskView) OView.findViewById(R.id.order_best_bid_ask_layout);
		oview.setAdapter(new OrderBidAskAdapter(activity, null));
		oview.getAdapter().setOnPriceClickListener(this);

		if (data != null) {
			if (!isAccounts) {
				Target_idCode = data[1];
				// A ten-character id is treated as an option. An id with no "/" is a single
				// future, and otherwise it is a futures spread.
				if (Target_idCode.length() == 10) { //選擇權
					// Index 2 is "選擇權單式" in the full four-kind list. When FOflag is 1 the list is
					// shortened to two entries, so the same kind sits at index 1.
					if (FOflag == 0) {
						FO_ORDERKIND.setSelection(2);
					} else {
						FO_ORDERKIND.setSelection(1);
					}
				} else if (Target_idCode.indexOf("/") == -1) {
					// Without the short futures format, six-character single futures and spreads
					// over ten characters are rejected. The selection below still runs after
					// onBackPressed.
					if (!accInfo.isFuture_Short() && Target_idCode.length() == 6) {
						showSimpleAlertDialog(ACCInfo.getMessage("FO_STOCK_UNAVAILBLE"));
						activity.onBackPressed();
					}
					FO_ORDERKIND.setSelection(0);
				} else {
					if (!accInfo.isFuture_Short() && Target_idCode.length() > 10) {
						showSimpleAlertDialog(ACCInfo.getMessage("FO_STOCK_UNAVAILBLE"));
						activity.onBackPressed();
					}
					FO_ORDERKIND.setSelection(1);
				}
			} else {
				// Rebuilds the target id from account-order fields: data[1] is the commodity,
				// data[2]/data[3] the leg months, data[4]/data[5] the leg strikes. An empty
				// data[4] means a futures order, and an empty data[3] or data[5] means a single
				// leg.
				StringBuffer tmp = new StringBuffer();
				if (data[4].equals("")) {
					if (data[3].equals("")) {
						FO_ORDERKIND.setSelection(0);
						tmp.append(data[1]);
						if(accInfo.isFuture_Short()){
							tmp.append(tu.ReplaceFuture(data[2]));
						}else{
							// Month digits 4..6 of data[2] become a month code and character 3 is
							// appended after it. Both the substring and parseInt throw if data[2]
							// is shorter or non-numeric there.
							tmp.append(tu.revFutureDate(Integer.parseInt(data[2].substring(4, 6))) + data[2].substring(3, 4));
						}

					} else {
						FO_ORDERKIND.setSelection(1);
						// When "W" appears in either leg month, that spread is built with
						// ReplaceFuture on both legs, each prefixed with the commodity and joined
						// by "/".
						if(accInfo.isFuture_Short() && (data[2].contains("W")||data[3].contains("W"))){
							tmp.append(data[1]);
							tmp.append(tu.ReplaceFuture(data[2]));
							tmp.append("/");
							tmp.append(data[1]);
							tmp.append(tu.ReplaceFuture(data[3]));
						}else {
							tmp.append(data[1]);
							tmp.append(tu.revFutureDate(Integer.parseInt(data[2].substring(4, 6))) + data[2].substring(3, 4));
							tmp.append("/");
							tmp.append(tu.revFutureDate(Integer.parseInt(data[3].substring(4, 6))) + data[3].substring(3, 4));
						}
					}
				} else {
					if (data[5].equals("")) {
						if (FOflag == 0) {
							FO_ORDERKIND.setSelection(2);
						} else {
							FO_ORDERKIND.setSelection(1);
						}
						tmp.append(tu.ReplaceOption(data[1] , data[2]));
						//去掉小數點並補零至五位
						StringBuffer xx = new StringBuffer(data[4]);
						if(xx.indexOf(".") != -1){
							int xPoint = xx.indexOf(".");
							xx.delete(xPoint, xPoint+1);
						}
						while(xx.length() < 5){
							xx.insert(0, "0");
						}
						tmp.append(xx.toString());
						// The month-code letter depends on call or put, so data[8] ("C" or
						// anything else) must be set for option orders. data[2] must be at least
						// six characters long or substring throws.
						tmp.append(TradeUtility.getOptionDate(data[2].substring(4, 6) , data[8].equals("C")));
						tmp.append(data[2].substring(3, 4));
					} else {
						FO_ORDERKIND.setSelection(3);
						tmp.append(tu.ReplaceOption(data[1] , data[2]));
						//去掉小數點並補零至五位
						StringBuffer xx = new StringBuffer(data[4]);
						if(xx.indexOf(".") != -1){
							int xPoint = xx.indexOf(".");
							xx.delete(xPoint, xPoint+1);
						}
						while(xx.length() < 5){
							xx.insert(0, "0");
						}
						tmp.append(xx.toString());
						tmp.append(TradeUtility.getOptionDate(data[2].substring(4, 6), data[8].equals("C")));
						tmp.append(data[2].substring(3, 4));
						tmp.append(",");
						tmp.append(tu.ReplaceOption(data[1] , data[3]));
						//去掉小數點並補零至五位
						xx = new StringBuffer(data[5]);
						if(xx.indexOf(".") != -1){
							int xPoint = xx.indexOf(".");
							xx.delete(xPoint, xPoint+1);
						}
						while(xx.length() < 5){
							xx.insert(0, "0");
						}
						tmp.append(xx.toString());
						// The second leg uses data[9] for its call/put flag and data[3] for its
						// month, mirroring the first leg.
						tmp.append(TradeUtility.getOptionDate(data[3].substring(4, 6), data[9].equals("C")));
						tmp.append(data[3].substring(3, 4));
					}
				}
				// Target_idCode is overwritten only when a code was built. All branches above
				// append something, so in practice it is always replaced here.
				if (tmp.length() > 0) {
					Target_idCode = tmp.toString();
				}
			}
		}
	}

}
