package com.drateto.trade.order;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkStatus;
import com.drateto.securities.object.ACCInfo;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.widget.IBestQuote;
import com.drateto.trade.widget.PopMenuTen;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;
import java.util.ArrayList;

/**
 * Order screen for overseas futures and options; it reports account type 3 and takes quote pushes
 * through pushStockData.
 */
public class EoTrade extends BaseTrade implements ICallback {

	private static int STYLE;
	
	private ArrayList<STKItem> stk;

	private Spinner SP_PRICETYPE; //委託類別下拉
	private Spinner SP_EOTRADE; //委託模式
	private String[] pricetype_list = {"限價", "市價", "停損限價", "停損市價"}; //委託類別資料
	private String[] eotrade_list = {"自動", "新倉", "平倉"}; //委託模式

	private RadioGroup RG_BS;

	private EditText ET_PRICE; //委託價
	private EditText ET_PRICE_MEMBER;
	private EditText ET_TOUCH_PRICE; //觸價
	private EditText ET_TOUCH_PRICE_MEMBER;
	
	private SelectItem mSelectItem;
	private PopMenuTen popmenuten;
	
	private DratetoTextView TV_PRICE_BUY; //買價
	private DratetoTextView TV_PRICE_SELL; //賣價
	private DratetoTextView TV_PRICE_DEAL; //成交價
	
	ImageView marketButton, itemButton;
	private TextView TV_ITEM,TV_MONTH;
	
	
	private String SelectID="";
	private int INIT_STATE = 0;
	private IBestQuote bestTen = null;

	private TextView TV_DATE,TV_STPRICE,TV_CP,TV_BS;
	private String OptionSelectIdCode="";	
	private Spinner SP_KIND; //商品種類標籤
	private int selectMarket = 0;
	private int selectItem = 0;
	
	private String saveMonth="";
	
	private String selected_order_mode; //保存目前訂單型態 是期貨 還是接是選擇權
	private String OVERSEAS_FUTURES;   //另一個看狀態用
	private String OVERSEAS_OPTIONS;
	private String saveMode="";
	
	/**
	 * Set on pause and on view destruction and cleared on resume and create, so async work can
	 * tell that the screen is no longer shown.
	 */
	private boolean StopActionBecauseFragmentExit=false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		StopActionBecauseFragmentExit = false;
		

		super.onCreateView(inflater, container, savedInstanceState);
		initView();
		setBest5View();

		((TextView) actionBarView.findViewById(R.id.tv_function_title)).setText(ACCInfo.getMessage("EO_TRADE_TITLE"));
		marketButton = (ImageView)	orderView.findViewById(R.id.btn_market);
		marketButton.setOnClickListener(btn_market_select);
		itemButton = (ImageView)	orderView.findViewById(R.id.btn_item);
		itemButton.setOnClickListener(btn_item_select);
		TV_ITEM = (TextView)	orderView.findViewById(R.id.tv_item);
		TV_MONTH = (TextView)	orderView.findViewById(R.id.tv_month);
		TV_MONTH.setOnClickListener(btn_select_month);
		
		TV_PRICE_BUY = (DratetoTextView) orderView.findViewById(R.id.eo_tv_buy); 
		TV_PRICE_SELL = (DratetoTextView) orderView.findViewById(R.id.eo_tv_sell); 
		TV_PRICE_DEAL = (DratetoTextView) orderView.findViewById(R.id.eo_tv_deal);
		TV_PRICE_BUY.setTag("BUY");
		TV_PRICE_SELL.setTag("SELL");
		TV_PRICE_DEAL.setTag("DEAL");
		TV_PRICE_BUY.setTextSize(UICalculator.getRatioWidth(activity, 16));
		TV_PRICE_BUY.setGravity(Gravity.CENTER);
		TV_PRICE_SELL.setTextSize(UICalculator.getRatioWidth(activity, 16));
		TV_PRICE_SELL.setGravity(Gravity.CENTER);
		TV_PRICE_DEAL.setTextSize(UICalculator.getRatioWidth(activity, 16));
		TV_PRICE_DEAL.setGravity(Gravity.CENTER);
		

		
		TV_PRICE_BUY.setText("--");
		TV_PRICE_BUY.setTextColor(Color.WHITE);
		TV_PRICE_SELL.setText("--");
		TV_PRICE_SELL.setTextColor(Color.WHITE);
		TV_PRICE_DEAL.setText("--");
		TV_PRICE_DEAL.setTextColor(Color.WHITE);
		TV_PRICE_BUY.postInvalidate();
		TV_PRICE_SELL.postInvalidate();
		TV_PRICE_DEAL.postInvalidate();
		
		TV_PRICE_BUY.setOnClickListener(listenr_click);
		TV_PRICE_SELL.setOnClickListener(listenr_click); 
		TV_PRICE_DEAL.setOnClickListener(listenr_click); 
		
		RG_BS = (RadioGroup) orderView.findViewById(R.id.eo_rg_bs);
		RG_BS.setOnCheckedChangeListener(rg_BS);
		
		// Style 1 shows the layout with a second spinner for order mode, filled from the trade
		// parameters. Any other style shows the checkbox layout, and the price-type spinner comes
		// from a different view id. Both paths must set SP_PRICETYPE before it is used below.
		if(STYLE == 1){ //新制
			orderView.findViewById(R.id.eo_layout_trade_multi_type).setVisibility(View.VISIBLE);
			orderView.findViewById(R.id.eo_layout_trade_checkbox_type).setVisibility(View.GONE);
			
			 SP_PRICETYPE = (Spinner) orderView.findViewById(R.id.eo_sp_type2); 
			 SP_EOTRADE = (Spinner) orderView.findViewById(R.id.eo_sp_eotread); 
			 
			 eotrade_list = this.tpParameters.getEOOTRADE_SHOW(); //委託模式
			 
			 SP_EOTRADE.setAdapter(createStringAdapter(eotrade_list));
			 SP_EOTRADE.setOnItemSelectedListener(EoTradeItemSelect);
		}else{
			orderView.findViewById(R.id.eo_layout_trade_checkbox_type).setVisibility(View.VISIBLE);
			orderView.findViewById(R.id.eo_layout_trade_multi_type).setVisibility(View.GONE);
			SP_PRICETYPE = (Spinner) orderView.findViewById(R.id.eo_sp_type); 
			 
		}
		 
		
		SP_PRICETYPE.setAdapter(createStringAdapter(pricetype_list));
		SP_PRICETYPE.setOnItemSelectedListener(PriceTypeItemSelect);
 
		
		ET_PRICE = (EditText) orderView.findViewById(R.id.eo_et_price); 
		ET_PRICE_MEMBER = (EditText) orderView.findViewById(R.id.eo_et_price_member); 
		ET_PRICE_MEMBER.addTextChangedListener(new TextWatcher()
		{
			private boolean changeSelection=false;
			@Override
			public void afterTextChanged(Editable s)
			{
				// setText moves the cursor to the start, so the cursor is put back at the end 100
				// ms later. The flag clears inside the delayed task, so edits made in that window
				// do not post a second move.
				if(changeSelection){
					ET_PRICE_MEMBER.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							ET_PRICE_MEMBER.setSelection(ET_PRICE_MEMBER.length());
							changeSelection = false;
						}
					},100);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Drops a single leading zero once the field holds two or more characters, so "05"
				// becomes "5", while a lone "0" stays. setText fires this watcher again, so "007"
				// loses one zero per pass until only "7" is left.
				if(s.length()>1){
					if(s.toString().startsWith("0")){
						ET_PRICE_MEMBER.setText(s.subSequence(1,s.length()));
						changeSelection = true;
					}
				}
			}
		});
		ET_TOUCH_PRICE = (EditText) orderView.findViewById(R.id.eo_et_touch_price);
		ET_TOUCH_PRICE_MEMBER = (EditText) orderView.findViewById(R.id.eo_et_touch_price_member);

		// Tapping the price field clears it so a new price can be typed.
		ET_PRICE.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ET_PRICE.setText("");
			}
		});
		ET_PRICE.setImeOptions(EditorInfo.IME_ACTION_DONE);
	
		orderView.findViewById(R.id.eo_btn_price_dec).setOnClickListener(listen_decrease_price); 
		orderView.findViewById(R.id.eo_btn_price_add).setOnClickListener(listen_increase_price); 
		orderView.findViewById(R.id.eo_btn_touch_price_dec).setOnClickListener(listen_decrease_touchprice); 
		orderView.findViewById(R.id.eo_btn_touch_price_add).setOnClickListener(listen_increase_touchprice); 
		((TableRow) orderView.findViewById(R.id.eo_option_tr_item1)).setOnClickListener(btn_select_date);
		quantityInput = (EditText) orderView.findViewById(R.id.eo_et_vol); 
		quantityInput.setText("1");
		if(orderSetupEnabled) {
			quantityInput.setText(orderDefaults.getEODefaultVol());
		}
		quantityInput.addTextChangedListener(emptyWatcher);


		orderView.findViewById(R.id.eo_btn_vol_dec).setOnClickListener(btn_vol_dec);
		orderView.findViewById(R.id.eo_btn_vol_add).setOnClickListener(btn_vol_add);
 
		TV_DATE =(TextView) orderView.findViewById(R.id.tv_date); 
		TV_STPRICE = (TextView) orderView.findViewById(R.id.tv_stprice); 
		TV_CP = (TextView) orderView.findViewById(R.id.tv_cp); 
		TV_BS = (TextView) orderView.findViewById(R.id.tv_bs); 
		
		SP_KIND = (Spinner) orderView.findViewById(R.id.eo_sp_otrade); 
	
		// The default buy/sell side comes from order setup only when it is enabled and spareNames
		// is null. The stored default is 1-based and SetupDefBS takes it 0-based, so a stored 1
		// becomes "0". With spareNames set and stk already filled, no default is applied.
		if(orderSetupEnabled){

			if(spareNames==null){
				if(orderDefaults.isEnable(0)){
					SetupDefBS(String.valueOf(orderDefaults.getDefaultBS()-1));
				}else{
					SetupDefBS(accInfo.getBSMODE());
				}
			}else{
				if(stk==null){
					SetupDefBS(accInfo.getBSMODE());
				}
			}
		}else{
			SetupDefBS(accInfo.getBSMODE());
		}
		// When spareFlag1 is set, initialisation is held back until onNetworkStatusChanged2 sees
		// the matching server connect.
		if(!spareFlag1){
			init_handler.sendEmptyMessage(0);
		}
		return orderView;
	}

	/**
	 * INIT_STATE goes back to 0 so the next view creation starts the initial load again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		StopActionBecauseFragmentExit=true;
		INIT_STATE = 0;
		
	}
	
	@Override
    public void onPause() {
        super.onPause();
        StopActionBecauseFragmentExit = true;
    }
	@Override
    public void onResume() {
        super.onResume();
        StopActionBecauseFragmentExit = false;
        
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Only the fields of the current mode are saved: the month for futures, and date, strike,
		// call/put, side and id for options. An empty mode saves only the id, market and item.
		if(SelectID!=null){
			outState.putString("IDCODE", this.SelectID);
		}
		outState.putInt("MARKET", this.selectMarket);
		outState.putInt("ITEM", this.selectItem);

		outState.putString("MODE", this.selected_order_mode);
		if(!TextUtils.isEmpty(this.selected_order_mode)) {
			if (this.selected_order_mode.equals(this.OVERSEAS_FUTURES)) {
				outState.putString("MONTH", this.TV_MONTH.getText().toString());
			} else if (this.selected_order_mode.equals(this.OVERSEAS_OPTIONS)) {
				outState.putString("DATE", this.TV_DATE.getText().toString());
				outState.putString("STPRICE", this.TV_STPRICE.getText().toString());
				outState.putString("CP", this.TV_CP.getText().toString());
				outState.putString("BS", this.TV_BS.getText().toString());
				outState.putString("OPTIONID", this.OptionSelectIdCode);
			}
		}
		
	}

	/**
	 * Ignores pushes for any code other than the current item, and any push that arrives while no
	 * item is loaded. A matching push is merged into the current item, then a redraw is requested.
	 */
	@Override
	public void pushStockData(STKItem item)
	{
		STKItem current = this.stockItem;
		if (current != null && current.code.equals(item.code)) {
			STKItemUtility.updateItem(this.stockItem, item);
			stk_handler.sendEmptyMessage(8);
		}
	}

	@Override
	public void setBest5View() {
		// The best-quote popup is created after the click listener is set. This is fine because
		// the listener reads popmenuten only when clicked.
		bestFiveIcon = (ImageView) orderView.findViewById(R.id.btn_best);
		
		bestFiveIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popmenuten.showAsDropDown(v);
			}
		});

		popmenuten = new PopMenuTen(activity);
		bestTen = popmenuten.bestQuoteView;
		if (bestTen != null) {
			bestTen.setOrderBuyListener(price_orderB);
			bestTen.setOrderSellListener(price_orderS);
		}
	}
	
	/**
	 * Only a status of 0 from the server named for spareText4 resumes a held-back initialisation.
	 * spareFlag1 is cleared first, so this runs once per hold.
	 */
	@Override
	protected void onNetworkStatusChanged2(NetworkStatus status) {
		PublishTelegram pTelegram = PublishTelegram.getInstance();
		
		if(status.status==0){

			if(status.serverName.equals(pTelegram.getServerName(spareText4, true))){
				if(spareFlag1){
					spareFlag1 = false;
					init_handler.sendEmptyMessage(0);
					// Restores the month chosen before the reconnect when the saved mode is
					// futures. The text is set on the UI thread because this callback may arrive
					// off it.
					if(saveMode.equals(OVERSEAS_FUTURES)){  //已在選期貨
						if(!saveMonth.equals("")){

							activity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									TV_MONTH.setText(saveMonth);
								}
							});

						}
					}
				}
			}
		}
	}

	
	private void searchitem(String inputKy, String stype, String OptKy){
		
	}
	
	@Override
	public int getAccountType() {
		return 3;
	}

	private AdapterView.OnItemSelectedListener EoTradeItemSelect = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View view,
								   int position, long id) {

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};
	
	/**
	 * Any price-type choice re-runs SetPriceView, so the price fields always match the selected
	 * type.
	 */
	private AdapterView.OnItemSelectedListener PriceTypeItemSelect = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View view,
								   int position, long id) {
			SetPriceView();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	class CustomAdapter extends BaseAdapter{
		
		private final int NO_SELECTED_ITEM = -1;
		
		private int SaveBTNBUYPosition = -1;
		private int SaveBTNSELLPosition = -1;
		
		private int mSelectedPosition = 0;
		
		private LayoutInflater mInflater;
		

		private ArrayList<FutureListItem> fItem;
		
		private ArrayList<Button> BTN_GROUP1_BUY = new ArrayList<Button>();
		private ArrayList<Button> BTN_GROUP1_SELL = new ArrayList<Button>();
		
		private ArrayList<Button> BTN_GROUP2_BUY = new ArrayList<Button>();
		private ArrayList<Button> BTN_GROUP2_SELL = new ArrayList<Button>();
		

		public CustomAdapter(Activity activity , ArrayList<FutureListItem> fItem){
			this.fItem = fItem;
			this.mInflater = LayoutInflater.from(activity);
			
		}
		
		/**
		 * Clears only the group-1 lists. The group-2 lists are never filled here.
		 */
		private void clearAllButtonSelected(){
			for(int i=0;i<BTN_GROUP1_BUY.size();i++){
				BTN_GROUP1_BUY.get(i).setSelected(false);
			}
			
			for(int i=0;i<BTN_GROUP1_SELL.size();i++){
				BTN_GROUP1_SELL.get(i).setSelected(false);
			}
		}

		private void disableButtonGroup(ArrayList<Button> button_group){
			for(int i=0;i<button_group.size();i++){
				button_group.get(i).setSelected(false);
				button_group.get(i).setEnabled(false);
			}
		}
		
		private void enableButtonGroup(ArrayList<Button> button_group){
			for(int i=0;i<button_group.size();i++){
				button_group.get(i).setEnabled(true);
				button_group.get(i).setSelected(true);
			}
		}
		
		/**
		 * Leaves exactly the button at index enabled and selected and disables the rest. An index
		 * outside the list disables all of them.
		 */
		private void setSelectButtonEnable(ArrayList<Button> button_group,int index){
			for(int i=0;i<button_group.size();i++){
				if(index == i) {
					button_group.get(i).setEnabled(true);
					button_group.get(i).setSelected(true);
				}else{
					button_group.get(i).setSelected(false);
					button_group.get(i).setEnabled(false);
				}
			}
		}
		
		@Override
		public int getCount() {
			// A null list shows as empty, so no rows are built.
			return fItem==null?0:fItem.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.eo_date_item,parent, false);
				holder = new ViewHolder();
				
				holder.ViewMonth = (TextView) convertView.findViewById(R.id.fo_item_date);
			    holder.ViewDeal = (DratetoTextView) convertView.findViewById(R.id.fo_item_deal);
			    holder.Btn_Buy = (Button) convertView.findViewById(R.id.f_item_rb_buy);
			    holder.Btn_Sell = (Button) convertView.findViewById(R.id.f_item_rb_sell);
			    
			    convertView.setTag(holder);
			    String TargetMonth = TV_MONTH.getText().toString();
				String SelectIDCode = fItem.get(position).code;
				
				// The row whose date matches the month already shown is preselected, on the side
				// that the main buy/sell radio group has checked. This runs only on first
				// inflation, so a recycled row never redoes it.
				if(!TargetMonth.equals("") && fItem.get(position).date.equals(TargetMonth)) {
					RadioButton target_buy = (RadioButton)orderView.findViewById(R.id.eo_rb_buy);
					RadioButton target_sell = (RadioButton)orderView.findViewById(R.id.eo_rb_sell);

					if (target_buy.isChecked()) {
						holder.Btn_Buy.setEnabled(true);
						holder.Btn_Buy.setSelected(true);
						SaveBTNBUYPosition = position;

						setSelectItemData(mSelectItem,position,SelectIDCode,TargetMonth,"B");
					}else if (target_sell.isChecked()){
						holder.Btn_Sell.setEnabled(true);
						holder.Btn_Sell.setSelected(true);
						SaveBTNSELLPosition = position;

						setSelectItemData(mSelectItem,position,SelectIDCode,TargetMonth,"S");
					}
				}
				
				// A button is only registered when its row view is first inflated. Recycled rows
				// skip this, so the lists hold the buttons of the views that were created, keyed
				// by the position they were first built for. add(position, ...) throws if position
				// is greater than the current list size.
				if(BTN_GROUP1_BUY.size()<=fItem.size()){
					holder.Btn_Buy.setId(position);
					BTN_GROUP1_BUY.add(position, holder.Btn_Buy);
				}
							
				if(BTN_GROUP1_SELL.size()<=fItem.size()){
					holder.Btn_Sell.setId(position);
					BTN_GROUP1_SELL.add(position, holder.Btn_Sell);
				}
				
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Views are recycled, so the selected state is always rebuilt from the saved
			// positions; otherwise a reused view would keep the highlight of its earlier row. A
			// value of -1 matches no row.
			if(position == SaveBTNBUYPosition) {
				holder.Btn_Buy.setSelected(true);
			}else{
				holder.Btn_Buy.setSelected(false);
			}
			
			if(position == SaveBTNSELLPosition) {
				holder.Btn_Sell.setSelected(true);
			}else{
				holder.Btn_Sell.setSelected(false);
			}
			
			
			holder.ViewMonth.setText(fItem.get(position).date);

			String itemDeal = fItem.get(position).deal;
			String cBuy = fItem.get(position).cBuy;

			// A throwaway STKItem that carries only the fields this row's deal text view reads
			// (deal, cBuy, yClose, special tag, market type), so each row can draw its own price.
			STKItem dealStk =new STKItem();
			dealStk.deal = itemDeal;
			dealStk.cBuy = cBuy;
			dealStk.yClose=fItem.get(position).yclose;
			dealStk.specialTag= fItem.get(position).specTag;
			dealStk.marketType= fItem.get(position).marketType;

			holder.ViewDeal.setSTKItem(dealStk);
			holder.ViewDeal.setStkItemKey("DEAL");
			holder.ViewDeal.setTextSize(UICalculator.getRatioWidth(activity, 16));
			holder.ViewDeal.setGravity(Gravity.CENTER);
			holder.ViewDeal.postInvalidate();
			
			// Choosing buy clears every registered buy and sell button, then marks only this one.
			// The sell position is reset to -1, so at most one side stays selected across the
			// list.
			holder.Btn_Buy.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg) {
					clearAllButtonSelected();
					arg.setSelected(true);
					SaveBTNBUYPosition = position;
					SaveBTNSELLPosition = -1;

					if(mSelectItem == null) { mSelectItem = new SelectItem(); }

					setSelectItemData(mSelectItem,position,fItem.get(position).code,fItem.get(position).date,"B");
				}
			});
			
			holder.Btn_Sell.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg) {
					arg.getId();
					clearAllButtonSelected();
					arg.setSelected(true);
					SaveBTNSELLPosition = position;
					SaveBTNBUYPosition = -1;

					if(mSelectItem == null) { mSelectItem = new SelectItem(); }

					setSelectItemData(mSelectItem,position,fItem.get(position).code,fItem.get(position).date,"S");
				}
			});
			
			return convertView;
		}
		
		class ViewHolder {
	          private TextView ViewMonth;
	          private DratetoTextView ViewDeal;
		      private Button Btn_Buy,Btn_Buy2;
			  private Button Btn_Sell,Btn_Sell2;
	    }
	}
	
	private class FutureListItem {
		public String code = "";
		public String date = "";
		public String deal = "";
		public String yclose = "";
		public Bundle specTag;
		public boolean isBuy = false;
		public boolean isSell = false;
		public String cBuy = "";
		public String marketType = "";
		}
	
	private class SelectItem {

		private int index = 0;
		private String idcode = "";
		private String date = "";
		private String bsstr = "";
		
	}

}
