package com.drateto.trade.classic.order;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

public class FOOrder extends BaseFragment implements ICallback ,IObserver,OrderBidAskAdapter.OnPriceClickListener {
	private UserGroup group;
	private ACCInfo accInfo;
	private TPLibAdapter TPLib;
	private TradeUtility tu;
	private String[] data;
	private STKItem[] stk;

	/** 期權 */
	private View FOView = null,SubFOView=null;
	/** 期權_期貨 */
	private View FView = null;
	/** 期權_選擇權 */
	private View OView = null;
	private Spinner FO_PRODUCTS;
	private String[] fo_f_list,fo_o_list;
	private TextView TV_B_PRICE, TV_S_PRICE,TV_N_PRICE,TV_EXCHANGE;
	private LinkedHashMap<String,BigDecimal[]> fo_o_price=new LinkedHashMap<String,BigDecimal[]>();
	/** LinkedHashMap<Spinner選項(ex:台指期近月,相對應的商商品代碼選單)，相對應的代碼> */
	private LinkedHashMap<String, String[]> fo_o_price_code=new LinkedHashMap<String, String[]>();
	private Bundle TransData = new Bundle();
	private boolean cancelflag = true;
	private boolean isComfirm = false;
	/** 商品列表 */
	private String[] fo_products_code;
	private String[] fo_price_PLUS,fo_price,fo_price_COLD
						;
	private LayoutInflater localInflater;
	private ScrollView SV_FO;
	private String[] FODATA = null;
	private boolean isFODEF = false;
	/** 期權熱門 */
	private String[] POPULAR_FDATA = null, POPULAR_ODATA = null;
	private LinkedHashMap<String, String> POPU_MAP = new LinkedHashMap<String, String>();
	private boolean isPOPU = false;
	private ViewGroup exchange_parent;
	
	private OrderBoxV2 oss = null;
	private boolean isOSS = false;
	private ProgressDialog pd = null;
	private boolean isAccounts = false;
	private String EventTypeName = "";
	
	@Override
	public void callback(TelegramData data) {
		
		TPTelegramData ttd=null;
		TPParse parse=new TPParse();
		ttd = parse.parseTelegram(activity, data);
		// Message 10 is queued 1.5 s after every reply, including replies with gateway or server
		// errors, before any of the branches below run.
		handler.sendEmptyMessageDelayed(10,1500);
		if(ttd.gatewayCode==0)
		{
			if(ttd.peterCode==0){

				if(ttd.funcID.toUpperCase(Locale.US).endsWith("RANGE"))
				{
					STKItemArray sia=ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content));
					fo_f_list = new String[sia.list.size()];
					for (int i = 0; i < sia.list.size(); i++) {
						// Codes longer than 10 characters that contain '/' have every copy of the
						// selected product prefix removed. Other codes have only the first copy
						// removed, so a prefix that also appears later in the code keeps that
						// later part.
						if(sia.list.get(i).code.contains("/") && sia.list.get(i).code.length()>10){
							// The prefix is used as a regular expression, so any regex
							// metacharacters in a product code are treated as pattern syntax, not
							// plain text.
							fo_f_list[i] = sia.list.get(i).code.replaceAll(fo_products_code[FO_PRODUCTS.getSelectedItemPosition()] ,"");
						}
						else{
							fo_f_list[i] = sia.list.get(i).code.replaceFirst(fo_products_code[FO_PRODUCTS.getSelectedItemPosition()] ,"");
						}
					}

					// A pending "TARGET" request takes priority over the default product load. The
					// bundle is cloned so that later changes to TransData do not reach the queued
					// message.
					if(TransData.containsKey("TARGET")){
						Message m = new Message();
						Bundle t=(Bundle)TransData.clone();
						m.setData(t);
						stk_handler.sendMessage(m);
					}else if (isFODEF){
						handler.sendEmptyMessage(4);
					}
				}	
				else if(ttd.funcID.startsWith("GETFILE") && accInfo.isFO_POPULAR() && isPOPU){
					isPOPU = false;
					String[] NvalueArray = IOUtility.readString(ttd.data).split("\r\n");
					if(stk!=null && stk[0].marketType.equals("03")){
						POPULAR_FDATA = NvalueArray;
						
						for(int i = 0; i < POPULAR_FDATA.length; i++) {
							// A line without '=' makes tempAry[1] throw. Keys that repeat
							// overwrite earlier entries in POPU_MAP, and entries from earlier
							// loads are never removed.
							String[] tempAry = POPULAR_FDATA[i].split("=");	// tempAry[0] = 編號	tempAry[1] = 商品名
							String key = tempAry[0];
							String value = tempAry[1];
							POPU_MAP.put(key, value);
						}
					}else{
						POPULAR_ODATA = NvalueArray;
						
						for(int i = 0; i < POPULAR_ODATA.length; i++) {
							String[] tempAry = POPULAR_ODATA[i].split("=");	// tempAry[0] = 編號	tempAry[1] = 商品名
							String key = tempAry[0];
							String value = tempAry[1];
							POPU_MAP.put(key, value);
						}
					}
					
					handler.sendEmptyMessage(8);
				}
				else if(ttd.funcID.toUpperCase(Locale.US).startsWith("GETFILE") && accInfo.getTPProdID().equals("CSC") && stk!=null && stk[0].marketType.equals("03")){
					FODATA = IOUtility.readString(ttd.data).split("\r\n");
				}
				else if(ttd.funcID.toUpperCase(Locale.US).endsWith("FILE"))
				{
					String[] NvalueArray = IOUtility.readString(ttd.data).split("\r\n");
					fo_o_list = new String[NvalueArray.length];
					String[] stk_price_code,nvalueList;
					BigDecimal[] stk_price;
					StringBuffer sb;
					
					for(int i=0;i<NvalueArray.length;i++)
					{
						// Each line reads "name=decimals,count,code1,code2,...". A line with no
						// '=' throws ArrayIndexOutOfBoundsException here, as does a count larger
						// than the number of codes that follow.
						nvalueList = NvalueArray[i].split("=");
						fo_o_list[i]=nvalueList[0];
						stk_price_code=nvalueList[1].split(",");

						// Field 1 of the value is the entry count, so both arrays are sized to
						// hold exactly that many strike codes, which start at field 2.
						stk_price = new BigDecimal[Integer.parseInt(stk_price_code[1])];
						stk_price_code = new String[Integer.parseInt(stk_price_code[1])];
						//value的格式為BigDecimal,但是server直接送來的沒有.值，所以必須加上去
						if(nvalueList[1].split(",")[0].equals("0")){
							for(int j = 0; j < stk_price.length; j++) {
								stk_price_code[j] = new String(nvalueList[1].split(",")[j + 2]);
								stk_price[j] = new BigDecimal(nvalueList[1].split(",")[j + 2]);
							}
						}else{
							for(int j = 0; j < stk_price.length; j++) {
								stk_price_code[j] = new String(nvalueList[1].split(",")[j + 2]);
								sb = new StringBuffer(nvalueList[1].split(",")[j + 2]);
								// Field 0 gives the number of implied decimal places, so a point
								// is inserted that many digits from the right. For example, with
								// field 0 = 2, "12345" becomes "123.45".
								sb.insert(sb.length() - Integer.parseInt(nvalueList[1].split(",")[0]), ".");
								stk_price[j] = new BigDecimal(sb.toString());
							}
						}
						fo_o_price.put(fo_o_list[i], stk_price);
						fo_o_price_code.put(fo_o_list[i], stk_price_code);
					}

					
					if(TransData.containsKey("TARGET")){
						Message m = new Message();
						Bundle t=(Bundle)TransData.clone();
						m.setData(t);
						stk_handler.sendMessage(m);
					}else if (isFODEF){
						handler.sendEmptyMessage(4);
					}
					
				}
				else if (ttd.funcID.toUpperCase(Locale.US).endsWith("GETSTK"))
				{
					STKItemArray sia = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content));
					// An empty or null result and an item that carries an error are handled
					// differently. Only the error case sends message 13; the "not found" case only
					// shows an alert.
					if(sia!=null && sia.list.size()>0){
						if(sia.list.get(0).error==null){
							stk = sia.list.toArray(new STKItem[sia.list.size()]);

							handler.sendEmptyMessage(0);
							cancelflag = true;
						}
						else{
							showSimpleAlertDialog(sia.list.get(0).error);
							handler.sendEmptyMessage(13);
						}
					}
					else{
						showSimpleAlertDialog("查無此商品!");
					}
				}
				else if (ttd.funcID.toUpperCase(Locale.US).endsWith("W1011"))
				{
					// The confirm flag is cleared before the result is shown. A server message
					// takes priority over HTML content, and the default done text is shown only
					// when neither is present. The screen is reset in every case.
					isComfirm = false;
					AccountsObject tp = (AccountsObject)ttd.tp;
					if(tp.getMSG() != null ){
						showSimpleAlertDialog(tp.getMSG());
						resetScreen();
					}else if (!TextUtils.isEmpty(tp.getHTML())) {
						handler.sendMessage(handler.obtainMessage(11, tp.getHTML()));
					    resetScreen();
					} 
					else{
						showSimpleAlertDialog(ACCInfo.getMessage("FO_DONE"));
						resetScreen();}
				}
				// cancelflag is set back to true after any reply with a zero server code,
				// whichever funcID branch ran.
				cancelflag = true;
			}
			else{
				showSimpleAlertDialog(ttd.message);
			}
		}
		else{
			showSimpleAlertDialog(ttd.message);
		}
	}

	@Override
	public void callbackTimeout() {
		stopProgressDialog();
		showSimpleAlertDialog("伺服器回應逾時,請重新確認您設定的股票。");
		
	}

	public View createLayoutShowPW() {

		View view = localInflater.inflate(R.layout.et_show_mp_eye, null);
		ImageView show_pw = (ImageView) view.findViewById(R.id.imv_show_mp);
		final EditText pw = (EditText) view.findViewById(R.id.et_show_mp);
		show_pw.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
				// The caret position is saved before the input type changes and restored
				// afterwards, because setting the input type moves the cursor. Returning true
				// consumes the touch, so the eye icon gets no click events.
				int start=pw.getSelectionStart();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
					pw.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
				pw.setSelection(start);
                return true;

            }
        });
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = UserGroup.getInstance();
		accInfo = ACCInfo.getInstance();
		TPLib = TPLibAdapter.getInstance(activity);
        tu = TradeUtility.getInstance();
		String limit = ACCInfo.getMessage("LIMIT_PRICE");
		String market =ACCInfo.getMessage("MARKET_PRICE") ;
		
		fo_price_PLUS=new String[]{limit,market,ACCInfo.getMessage("RANGE_MARKET")};
		fo_price_COLD=new String[]{limit};
		fo_price=new String[]{limit,market};
		// The trade theme is applied only when more than one display mode exists. Otherwise the
		// activity's own inflater is used.
		if(CommonInfo.showMultiMode.length>1){
            Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.DratetoClassicTradeTheme);
            localInflater = LayoutInflater.from(activity).cloneInContext(contextThemeWrapper);
        }else{
            localInflater = LayoutInflater.from(activity);
        }
		
		// Strategy data is cleared and then loaded again from the local files on every create.
		// Each file is applied only if it loads.
		StrategyInfo.clear();
        byte[] result=IOUtility.loadFile(activity, "strategy_classic.txt");
        if(result!=null)
            TPUtil.setupStrategy(IOUtility.readString(result).split("\r\n"),StrategyInfo.getInstance());

        result=IOUtility.loadFile(activity, "strat_detail_classic.txt");
        if(result!=null)
            TPUtil.setupStrategyDetail(IOUtility.readString(result).split("\r\n"),StrategyInfo.getInstance());
		
		// Any earlier registration of this fragment as an observer is removed, so it is not
		// registered twice.
		if(NetworkManager.getInstance().hasObserver(this)){
			NetworkManager.getInstance().removeObserver(this);
		}
		
		if (getArguments() != null) {
			data = getArguments().getStringArray("FODATA");
			EventTypeName = getArguments().getString("EventTypeName");
			// The ACCOUNTS flag is read only when FODATA was supplied, and otherwise stays false.
			if(data != null)
				isAccounts = getArguments().getBoolean("ACCOUNTS", false);
	    }
		
    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActionBarCompat().hide();
		ShowBottomMenu(false);
		// Account index 1 must exist before the order screen is built. Without it the fragment
		// pops itself and returns a null view.
		if(group.getUserAccount(1) != null){
			if(checkPad()){
				FOView = localInflater.inflate(R.layout.pad_order_fo,
						container, false);
			}else{
				FOView = localInflater.inflate(R.layout.order_fo,
						container, false);
			}
			
				((TextView)FOView.findViewById(R.id.order_Title)).setText("期　權　下　單");	
				
				((TextView)FOView.findViewById(R.id.order_Title)).setVisibility(View.VISIBLE);			
			
			SV_FO = (ScrollView)FOView.findViewById(R.id.ScrollView_FO);
			
			
			
			if(checkPad()){
				FView = localInflater.inflate(R.layout.pad_order_f_cell2, container, false);
			}else{
				FView = localInflater.inflate(R.layout.order_f_cell2, container, false);
			}

			if(checkPad()){
				OView = localInflater.inflate(R.layout.pad_order_o_cell2, container, false);
			}else{
				OView = localInflater.inflate(R.layout.order_o_cell2, container, false);
			}
			
			// The futures cell is the first sub-view. The price labels below are bound to this
			// futures cell only.
			SubFOView = FView;


			TV_B_PRICE=(TextView)SubFOView.findViewById(R.id.TV_FB_PRICE);
			TV_S_PRICE=(TextView)SubFOView.findViewById(R.id.TV_FS_PRICE);
			TV_N_PRICE=(TextView)SubFOView.findViewById(R.id.TV_FN_PRICE);
			TV_EXCHANGE=(TextView)SubFOView.findViewById(R.id.TV_EXCHANGE);
			
			exchange_parent = (ViewGroup) TV_EXCHANGE.getParent();
			exchange_parent.setVisibility(View.GONE);
						
			
			
			if (accInfo.getTPProdID().equals("GCSC"))
				isFODEF = true;
			
			// The order box is used only when the account enables it and the
			// FORCE_DISABLE_ORDERBOX property is not set to "Y".
			if(accInfo.getORDER_SETUP_FLAG() && !configProperties.getProperty("FORCE_DISABLE_ORDERBOX", "N").equals("Y")){
				isOSS = true;
				oss = new OrderBoxV2(activity, accInfo.getTPProdID());
			}

							
			showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));
			setCommonData();
		}else{
			showSimpleAlertDialog(ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
			getFragmentManager().popBackStack();
		}
		return FOView;
	}
	
	@Override
	public void onItemClick(View v, int position, OrderBidAskAdapter.BestFiveItem data, BidAskAdapter.Type type) {
		if(type == BidAskAdapter.Type.Bid){
			doOrderBid(v);
		}else if(type == BidAskAdapter.Type.Ask){
			doOrderAsk(v);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode){
			case KeyEvent.KEYCODE_BACK:
				handler.sendEmptyMessage(13);
				activity.onBackPressed();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void pushAlarm(String ip, String version, byte[] data) {
		
		ArrayList<STKItem> al=ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, data).list;
		STKItem[] tmp=al.toArray(new STKItem[al.size()]);
		// Push updates are applied only when the pushed code matches the current item. tmp[0] and
		// stk[0] throw if the push list is empty or no item has been loaded yet.
		if(tmp!= null &&(tmp[0].code.equals(stk[0].code))){	
			STKItemUtility.updateItem(stk[0], tmp[0]);			
			handler.sendEmptyMessage(1);
			
		}
	}
	
	public void setData(Object obj){
		data=(String[])obj;
	}

	public void showProgressDialog(String msg) {
		// Any dialog already showing is dismissed first, so only one progress dialog is referenced
		// at a time.
		stopProgressDialog();
		pd = new ProgressDialog(activity);
		pd.setMessage(msg);
		pd.setIndeterminate(true);
		pd.setCancelable(true);
		pd.show();
	}

	public void stopProgressDialog() {
		if (pd != null) {
			if (pd.isShowing())
				pd.dismiss();
			pd = null;
		}
	}
}
