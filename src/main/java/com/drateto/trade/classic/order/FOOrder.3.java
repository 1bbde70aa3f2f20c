package com.drateto.trade.classic.order;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.StrategyDetailInfo;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.setup.TradeUtility;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FOOrder extends BaseFragment implements 
			ICallback,
			IObserver,
			OrderBidAskAdapter.OnPriceClickListener{

	private Button FO_SETUP;
	private Spinner FO_ORDERKIND;
	private Spinner FO_STRATEGY;
	
	private int PRICE = -1;
	private ACCInfo accInfo;
	
	private LayoutInflater localInflater;
	private TradeUtility tu;
	
	private String[] fo_data = new String[]{"期貨單式","期貨價差","選擇權單式","選擇權複式"};
	private String[] fo_o_list;
	private String[] fo_f_list;
	
	private LinkedHashMap<String, String> f_date1_code = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, ArrayList<String>> f_date2 = new LinkedHashMap<String, ArrayList<String>>();
	private LinkedHashMap<String, ArrayList<String>> f_date2_code = new LinkedHashMap<String, ArrayList<String>>();
	
	private View strategyView;
	private StrategyDetailInfo strategyDI = null;
	
	private AdapterView.OnItemSelectedListener listenr_strategy = new Spinner.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Changing the strategy clears the order fields for the current kind, and the price is
			// fetched again unless PRICE is already 0.
			cleanView(FO_ORDERKIND.getSelectedItemPosition());
			if(PRICE != 0){
				getPrice(0);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) { }
	};
	
	/** Builds and shows the product selection dialog for the chosen order kind. **/
	private View.OnClickListener listenr_setup2 = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if(checkPad()){
				strategyView = localInflater.inflate(R.layout.pad_order_o_strategy, null);
			}else{
				strategyView = localInflater.inflate(R.layout.order_o_strategy, null);
			}
			// Disabled while the dialog is open; only OK, Cancel or dismissing the dialog turns it
			// back on, which blocks opening two dialogs at once.
			FO_SETUP.setEnabled(false);
			
			int kindPosition = FO_ORDERKIND.getSelectedItemPosition();
			// Single kinds have one leg, so the second buy/sell row is hidden.
			if(fo_data[kindPosition].equals("期貨單式") || fo_data[kindPosition].equals("選擇權單式")){
				((LinearLayout)strategyView.findViewById(R.id.RG_BS2).getParent()).setVisibility(android.view.View.GONE);
			}else{
				((LinearLayout)strategyView.findViewById(R.id.RG_BS2).getParent()).setVisibility(android.view.View.VISIBLE);
			}
			
			// Futures have no call/put choice, so both call/put rows are hidden.
			if(fo_data[kindPosition].equals("期貨單式") || fo_data[kindPosition].equals("期貨價差")){
				((LinearLayout)strategyView.findViewById(R.id.RG_CP1).getParent()).setVisibility(android.view.View.GONE);
				((LinearLayout)strategyView.findViewById(R.id.RG_CP2).getParent()).setVisibility(android.view.View.GONE);
			}else{
				if(fo_data[kindPosition].equals("選擇權單式")){
					((LinearLayout)strategyView.findViewById(R.id.RG_CP1).getParent()).setVisibility(android.view.View.VISIBLE);
				}else{
					((LinearLayout)strategyView.findViewById(R.id.RG_CP1).getParent()).setVisibility(android.view.View.VISIBLE);
					((LinearLayout)strategyView.findViewById(R.id.RG_CP2).getParent()).setVisibility(android.view.View.VISIBLE);	
				}
			}
			// Selections are reset before new adapters and the default setting are applied.
			SetSelItem(0,0);
			// Reset first so a strategy from an earlier opening cannot leak into this dialog.
			strategyDI = null;
			// The strategy spinner picks the detail: a futures spread looks up a single strategy,
			// and every other kind looks up a double strategy.
			if(FO_STRATEGY != null){
				if(fo_data[kindPosition].equals("期貨價差")){
					strategyDI = StrategyInfo.getInstance().getSingleStraegyDetail(FO_STRATEGY.getSelectedItem().toString());
				}else{
					strategyDI = StrategyInfo.getInstance().getDoubleStraegyDetail(FO_STRATEGY.getSelectedItem().toString());
				}
			} 
			// With no strategy detail, futures kinds build their own default setting; this needs
			// the futures list to be loaded first.
			if(strategyDI == null && (fo_data[kindPosition].equals("期貨單式") || fo_data[kindPosition].equals("期貨價差"))){
				// Without the futures list there is nothing to offer, so the dialog is not built;
				// note that the setup button stays disabled.
				if(fo_f_list == null || fo_f_list.length < 1){
					showToast("商品資料尚未取回!! 請稍待後再次執行 ~");
					return;
				}
				if(fo_data[kindPosition].equals("期貨單式")){
					ArrayList<String> temp_m_list = new ArrayList<String>();
					for(int i=0; i<fo_f_list.length; i++){
						// Single futures use only codes without "/", since codes with a slash are
						// spreads.
						if(fo_f_list[i].indexOf("/") == -1){
							String s = tu.TransFutureShortDate(true, fo_f_list[i]);
							// Months whose short date comes back null or empty are dropped, so the
							// spinner and f_date1_code hold only the months that converted.
							if(s != null && !s.equals("")){
								temp_m_list.add(s);
								// Maps the display text back to the raw contract code; a repeated
								// display text overwrites the earlier code.
								f_date1_code.put(temp_m_list.get(temp_m_list.size() - 1), fo_f_list[i]);
							}
						}
					}
					ArrayAdapter<Object> adapter_M1 = setupAdapter_Object(temp_m_list.toArray());
					((Spinner)strategyView.findViewById(R.id.Spinner_M1)).setAdapter(adapter_M1);
					// This local setting shadows the field strategyDI, so the field stays null and
					// the dialog below uses the plain title with no strategy name.
					StrategyDetailInfo strategyDI = new StrategyDetailInfo();
					strategyDI.setBS1("00");
					strategyDI.setBS2("99");
					strategyDI.setDATE1("00");
					strategyDI.setDATE2("99");
					initSettingView(strategyDI);
				}else if(fo_data[kindPosition].equals("期貨價差")){
					ArrayList<String> temp_m_list = new ArrayList<String>();
					StringBuffer temp1 = new StringBuffer();
					StringBuffer temp2 = new StringBuffer();
					for(int i=0; i<fo_f_list.length; i++){
						// Only codes containing "/" are spread pairs; the part before the slash is
						// the near leg and the part after is the far leg.
						if(fo_f_list[i].indexOf("/") != -1){
							temp1.delete(0, temp1.length());
							temp2.delete(0, temp2.length());
							String[] temp_array =  fo_f_list[i].split("/");
							temp1.append(tu.TransFutureShortDate(true, temp_array[0]));
							temp2.append(tu.TransFutureShortDate(true, temp_array[1]));
							// Far legs are grouped under their near leg, so f_date2 and
							// f_date2_code stay index-aligned lists: display text in f_date2 and
							// the raw code at the same position in f_date2_code.
							if(temp_m_list.contains(temp1.toString())){
								// A far leg whose display text is already listed is skipped, so a
								// repeated pair adds no duplicate entry to either list.
								if(!f_date2.get(temp1.toString()).contains(temp2.toString())){
									f_date2.get(temp1.toString()).add(temp2.toString());
									f_date2_code.get(temp1.toString()).add(temp_array[1]);
								}
							}else{
								temp_m_list.add(temp1.toString());
								f_date1_code.put(temp_m_list.get(temp_m_list.size() - 1), temp_array[0]);
								ArrayList<String> temp_list_second = new ArrayList<String>();
								temp_list_second.add(temp2.toString());
								f_date2.put(temp1.toString(), temp_list_second);
								
								
								temp_list_second = new ArrayList<String>();
								temp_list_second.add(temp_array[1]);
								f_date2_code.put(temp1.toString(), temp_list_second);
							}
						}
					}
					// Spreads use the strategy-style adapter, while single futures use the plain
					// object adapter.
					ArrayAdapter<Object> adapter_M1 = setupAdapter_Object_strategy(temp_m_list.toArray());
					((Spinner)strategyView.findViewById(R.id.Spinner_M1)).setAdapter(adapter_M1);
					StrategyDetailInfo strategyDI = new StrategyDetailInfo();
					strategyDI.setBS1("03");
					strategyDI.setBS2("04");
					strategyDI.setDATE1("00");
					strategyDI.setDATE2("00");
					initSettingView(strategyDI);
					((RadioGroup)strategyView.findViewById(R.id.RG_BS1)).setOnCheckedChangeListener(listen_RG_F_BS);
					((RadioGroup)strategyView.findViewById(R.id.RG_BS2)).setOnCheckedChangeListener(listen_RG_F_BS);	
					((Spinner)strategyView.findViewById(R.id.Spinner_M1)).setOnItemSelectedListener(listen_Spinner_FM);
				}
			}else if(strategyDI == null && (fo_data[kindPosition].equals("選擇權單式") || fo_data[kindPosition].equals("選擇權複式"))){
				// Without the option month list no choices can be offered, so the dialog is not
				// built and the setup button stays disabled.
				if(fo_o_list == null || fo_o_list.length < 1){
					showToast("商品資料尚未取回!! 請稍待後再次執行 ~");
					return;
				}
				
				String[] temp_list_M1 = new String[fo_o_list.length];
				String[] temp_list_M2 = new String[fo_o_list.length];
				
				for(int i=0; i<fo_o_list.length; i++){
					// Each option month code is split after its fourth character, so "202406" is
					// shown as "2024/06"; a code shorter than four characters throws
					// StringIndexOutOfBoundsException.
					temp_list_M1[i] = fo_o_list[i].substring(0,4)+"/"+fo_o_list[i].substring(4);
					temp_list_M2[i] = fo_o_list[i].substring(0,4)+"/"+fo_o_list[i].substring(4);
				}
				ArrayAdapter<Object> adapter_M1 = setupAdapter_Object_strategy(temp_list_M1);
				((Spinner)strategyView.findViewById(R.id.Spinner_M1)).setAdapter(adapter_M1);
				ArrayAdapter<Object> adapter_M2 = setupAdapter_Object_strategy(temp_list_M2);
				((Spinner)strategyView.findViewById(R.id.Spinner_M2)).setAdapter(adapter_M2);
				
				StrategyDetailInfo strategyDI = new StrategyDetailInfo();
				strategyDI.setBS1("03");
				strategyDI.setBS2("03");
				strategyDI.setDATE1("03");
				strategyDI.setDATE2("03");
				strategyDI.setSTPR1("03");
				strategyDI.setSTPR2("03");
				strategyDI.setCP1("03");
				strategyDI.setCP2("03");
				initSettingView(strategyDI);
				
				((RadioGroup)strategyView.findViewById(R.id.RG_BS1)).setOnCheckedChangeListener(listen_RG_BS);
				((RadioGroup)strategyView.findViewById(R.id.RG_BS2)).setOnCheckedChangeListener(listen_RG_BS);	
				((RadioGroup)strategyView.findViewById(R.id.RG_CP1)).setOnCheckedChangeListener(listen_RG_CP);
				((RadioGroup)strategyView.findViewById(R.id.RG_CP2)).setOnCheckedChangeListener(listen_RG_CP);
				((Spinner)strategyView.findViewById(R.id.Spinner_M1)).setOnItemSelectedListener(listen_Spinner_M);
				((Spinner)strategyView.findViewById(R.id.Spinner_M2)).setOnItemSelectedListener(listen_Spinner_M);
				((Spinner)strategyView.findViewById(R.id.Spinner_P1)).setOnItemSelectedListener(listen_Spinner_P);
				((Spinner)strategyView.findViewById(R.id.Spinner_P2)).setOnItemSelectedListener(listen_Spinner_P);
			}else{
				// A strategy detail was found, so months are laid out by its date relation; this
				// needs the option month list to be loaded.
				if(fo_o_list == null || fo_o_list.length < 1){
					showToast("商品資料尚未取回!! 請稍待後再次執行 ~");
					return;
				}
				// For a date relation of "03", M1 gets every month but the first and M2 every
				// month but the last, so both arrays hold length - 1 entries; a list with only one
				// month leaves both arrays empty.
				if(strategyDI.getDATE_REL().equals("03")){
					String[] temp_list_M1 = new String[fo_o_list.length - 1];
					String[] temp_list_M2 = new String[fo_o_list.length - 1];
					for(int i=0; i<fo_o_list.length; i++){
						if(i == 0){
							temp_list_M2[i] = fo_o_list[i].substring(0,4)+"/"+fo_o_list[i].substring(4);
						}else if(i == fo_o_list.length - 1){
							temp_list_M1[i - 1] = fo_o_list[i].substring(0,4)+"/"+fo_o_list[i].substring(4);
						}else{
							temp_list_M1[i - 1] = fo_o_list[i].substring(0,4)+"/"+fo_o_list[i].substring(4);
							temp_list_M2[i] = fo_o_list[i].substring(0,4)+"/"+fo_o_list[i].substring(4);
						}
					}
					ArrayAdapter<Object> adapter_M1 = setupAdapter_Object_strategy(temp_list_M1);
					((Spinner)strategyView.findViewById(R.id.Spinner_M1)).setAdapter(adapter_M1);
					ArrayAdapter<Object> adapter_M2 = setupAdapter_Object_strategy(temp_list_M2);
					((Spinner)strategyView.findViewById(R.id.Spinner_M2)).setAdapter(adapter_M2);
				}else if(strategyDI.getDATE_REL().equals("04")){
					// For a date relation of "04" the split is reversed: M1 gets every month but
					// the last and M2 every month but the first, each holding length - 1 entries.
					String[] temp_list_M1 = new String[fo_o_list.length - 1];
					String[] temp_list_M2 = new String[fo_o_list.length - 1];
					for(int i=0; i<fo_o_list.length; i++){
						if(i == 0){
							temp_list_M1[i] = fo_o_list[i].substring(0,4)+"/"+fo_o_list[i].substring(4);
						}else if(i == fo_o_list.length - 1){
							temp_list_M2[i - 1] = fo_o_list[i].substring(0,4)+"/"+fo_o_list[i].substring(4);
						}else{
							temp_list_M1[i] = fo_o_list[i].substring(0,4)+"/"+fo_o_list[i].substring(4);
							temp_list_M2[i - 1] = fo_o_list[i].substring(0,4)+"/"+fo_o_list[i].substring(4);
						}
					}
					ArrayAdapter<Object> adapter_M1 = setupAdapter_Object_strategy(temp_list_M1);
					((Spinner)strategyView.findViewById(R.id.Spinner_M1)).setAdapter(adapter_M1);
					ArrayAdapter<Object> adapter_M2 = setupAdapter_Object_strategy(temp_list_M2);
					((Spinner)strategyView.findViewById(R.id.Spinner_M2)).setAdapter(adapter_M2);
				}else{
					String[] temp_list_M1 = new String[fo_o_list.length];
					String[] temp_list_M2 = new String[fo_o_list.length];
					for(int i=0; i<fo_o_list.length; i++){
						temp_list_M1[i] = fo_o_list[i].substring(0,4)+"/"+fo_o_list[i].substring(4);
						temp_list_M2[i] = fo_o_list[i].substring(0,4)+"/"+fo_o_list[i].substring(4);
					}
					ArrayAdapter<Object> adapter_M1 = setupAdapter_Object_strategy(temp_list_M1);
					((Spinner)strategyView.findViewById(R.id.Spinner_M1)).setAdapter(adapter_M1);
					ArrayAdapter<Object> adapter_M2 = setupAdapter_Object_strategy(temp_list_M2);
					((Spinner)strategyView.findViewById(R.id.Spinner_M2)).setAdapter(adapter_M2);
				}
				
				
				initSettingView(strategyDI);
				
				((RadioGroup)strategyView.findViewById(R.id.RG_BS1)).setOnCheckedChangeListener(listen_RG_BS);
				((RadioGroup)strategyView.findViewById(R.id.RG_BS2)).setOnCheckedChangeListener(listen_RG_BS);	
				((RadioGroup)strategyView.findViewById(R.id.RG_CP1)).setOnCheckedChangeListener(listen_RG_CP);
				((RadioGroup)strategyView.findViewById(R.id.RG_CP2)).setOnCheckedChangeListener(listen_RG_CP);
				((Spinner)strategyView.findViewById(R.id.Spinner_M1)).setOnItemSelectedListener(listen_Spinner_M);
				((Spinner)strategyView.findViewById(R.id.Spinner_M2)).setOnItemSelectedListener(listen_Spinner_M);
				((Spinner)strategyView.findViewById(R.id.Spinner_P1)).setOnItemSelectedListener(listen_Spinner_P);
				((Spinner)strategyView.findViewById(R.id.Spinner_P2)).setOnItemSelectedListener(listen_Spinner_P);
			}
			// putData runs after all the spinners and listeners are set up and before the dialog
			// is created.
			putData();
			StringBuffer temp = new StringBuffer("商品選擇");
			Dialog dialog;
			// Only a dialog built from a strategy detail gets the custom title with the strategy
			// name and a detail button.
			if(strategyDI != null){
				temp.append(" - ").append(strategyDI.getNAME());
				View dialogTitle = localInflater.inflate(R.layout.order_o_strategy_title, null);
				((TextView)dialogTitle.findViewById(R.id.TV_TITLE_NAME)).setText(temp);
				((Button)dialogTitle.findViewById(R.id.BTN_DETAIL)).setOnClickListener(listenr_strategyDetail);
				dialog = new AlertDialog.Builder(activity)
							.setCustomTitle(dialogTitle)
							.setView(strategyView)
					         .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
					             public void onClick(DialogInterface dialog, int whichButton) {
					            	 FO_SETUP.setEnabled(true);
					            	 checkOrder();
					             }
					         })
					         .setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
					             public void onClick(DialogInterface dialog, int whichButton) {
					            	 FO_SETUP.setEnabled(true);
					             }
					         }).
					         setOnCancelListener(new DialogInterface.OnCancelListener() {
								
								@Override
								public void onCancel(DialogInterface dialog) {
									FO_SETUP.setEnabled(true);
								}
							}).show();
			}else{
				dialog = new AlertDialog.Builder(activity)
							.setTitle(temp)
							.setView(strategyView)
					         .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
					             public void onClick(DialogInterface dialog, int whichButton) {
					            	 FO_SETUP.setEnabled(true);
					            	 checkOrder();
					             }
					         })
					         .setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
					             public void onClick(DialogInterface dialog, int whichButton) {
					            	 FO_SETUP.setEnabled(true);
					             }
					         }).
					         setOnCancelListener(new DialogInterface.OnCancelListener() {
								
								@Override
								public void onCancel(DialogInterface dialog) {
									FO_SETUP.setEnabled(true);
								}
							}).show();
			}
			// The builder's show() has already displayed the dialog, so this call shows the same
			// dialog again.
			dialog.show();
			Window window = dialog.getWindow();
			// The size is changed only after the dialog is shown, because the decor view's layout
			// params exist only once the window is attached; here it is made full width with
			// height fitting the content.
			window.getDecorView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			window.getDecorView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.getWindowManager().updateViewLayout(window.getDecorView(), window.getDecorView().getLayoutParams());
		}
	};
	

	
}
