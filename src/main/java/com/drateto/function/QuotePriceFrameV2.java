/*
 * Shows a single stock's simple detail-price and five-price views and an alert icon that signals
 * whether alert conditions exist for that stock. The host supplies the item through setSTKItem or
 * pushStock and asks for redraws through refreshData. Each update is posted to a Handler, so view
 * changes run on the thread that built the fragment. A refresh redraws the views and then queries
 * the server for alerts. The query callbacks post the result back through the same Handler, which
 * shows or hides the icon. Tapping the icon opens the alert-setting function and queries the
 * server again.
 */
package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drateto.function.util.Utility;
import com.drateto.loginflow.MobileAuth;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.SimpleDetailPriceView;
import com.drateto.widget.SimpleFivePriceView;

public class QuotePriceFrameV2 extends BaseFragment {

	private View layout_2;
	private View leftPanel;

	private SimpleDetailPriceView simpleDetailPriceView;
	private SimpleFivePriceView simpleFivePriceView;

	private ImageView imgAlert;

	/** Handler */
	private final int HANDLER_UPDATE_ALERT_STATUS = 0;
	private final int HANDLER_STOCK_CHANGE = 3;
	private final int HANDLER_PUSH_DATA = 4;
	private final int HANDLER_UPDATE_DATA = 6;
	private final int HANDLER_NETWORK_STATUS_CHANGE = 8;

	private STKItem mItemData;

	/** 記錄是否有警示條件存在 */
	private boolean imgAlertFlag;

	/**
	 * The Handler is bound to the Looper of the thread that creates the fragment. Network
	 * callbacks post here so that view changes stay on that thread. Returning false lets Handler's
	 * own no-op handleMessage run as well.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_UPDATE_ALERT_STATUS:
				// obj is the entry that the parsed response holds under the item's code, so a
				// non-null value means that stock has alerts.
				if (msg.obj != null) {
					imgAlert.setVisibility(View.VISIBLE);
					imgAlertFlag = true;
				} else {
					imgAlert.setVisibility(View.INVISIBLE);
					imgAlertFlag = false;
				}
				break;

			// A push reapplies the stored alert flag without asking the server again, then redraws
			// with the new item.
			case HANDLER_PUSH_DATA:
				updateImgAlertStatus();

				simpleDetailPriceView.setStkItem(mItemData);
				simpleDetailPriceView.invalidate();

				simpleFivePriceView.setStkItem(mItemData);
				simpleFivePriceView.invalidate();
				break;

			case HANDLER_UPDATE_DATA:
				simpleDetailPriceView.setStkItem(mItemData);
				simpleDetailPriceView.invalidate();

				simpleFivePriceView.setStkItem(mItemData);
				simpleFivePriceView.invalidate();

				// Skips the alert query when no item is set or the item carries an error; the
				// views are still redrawn.
				if (mItemData != null && mItemData.error == null)
					queryAlert();
				break;
			}
			return false;
		}
	});

	private ICallback queryAlertCallback = new ICallback() {

		@Override
		public void callback(TelegramData telegramData) {

			// Success requires both codes to be zero. RDX builds parse the JSON reply, and other
			// builds parse the raw content as text.
			if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
				Message msg = new Message();
				msg.what = HANDLER_UPDATE_ALERT_STATUS;
				if (CommonInfo.isRDX()) {
					Bundle data = ParserTelegram.parseAlertsV3(telegramData.json);
					// mItemData is read when the reply arrives, so the lookup uses whichever item
					// is current at that time.
					msg.obj = data.getSerializable(mItemData.code);
				} else {
					Bundle data = ParserTelegram.parseAlerts(Utility.readString(CommonUtility.copyByteArray(telegramData.content)));
					msg.obj = data.getSerializable(mItemData.code);
				}
				handler.sendMessage(msg);
			} else {
				ToastUtility.showMessage(context, telegramData.message);
				host.dismissProgressDialog();
			}
		}

		@Override
		public void callbackTimeout() {
			ToastUtility.showMessage(context, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			host.dismissProgressDialog();
		}
	};

	private void jumpToAlertSetting() {
		Bundle bundle = new Bundle();
		bundle.putString("FunctionType", "EventManager");
		bundle.putString("FunctionEvent", "AlertNotification");
		Bundle config = new Bundle();
		config.putParcelable("stkItem", mItemData);
		bundle.putBundle("Config", config);
		host.doFunctionEvent(bundle);
	}

	/**
	 * The three listed product IDs query one item with getAlert and parse it with parseAlert in an
	 * inline callback. Other builds use the shared queryAlertCallback, and RDX builds publish a
	 * D2Q request that also carries the unique phone identifier.
	 */
	private void queryAlert() {
		int code = 0;
		if (CommonInfo.prodID.equals("FEA") || CommonInfo.prodID.equals("FET") || CommonInfo.prodID.equals("FE1")) {
			code = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getAlert(mItemData.code), new ICallback() {

				@Override
				public void callback(TelegramData tt) {
					if (tt.gatewayCode == 0 && tt.peterCode == 0) {
						Message msg = new Message();
						msg.what = HANDLER_UPDATE_ALERT_STATUS;
						Bundle data = ParserTelegram.parseAlert(Utility.readString(CommonUtility.copyByteArray(tt.content)));
						msg.obj = data.getSerializable(mItemData.code);
						handler.sendMessage(msg);
					} else {
						ToastUtility.showMessage(context, tt.message);
						host.dismissProgressDialog();
					}
				}

				@Override
				public void callbackTimeout() {
					ToastUtility.showMessage(context, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					host.dismissProgressDialog();
				}
			});
		} else {
			
			if (CommonInfo.isRDX()) {
				code = PublishTelegram.getInstance().publishD2QTelegram(FunctionTelegram.getInstance().getAlertsV3(mItemData.code, MobileAuth.getUniquePhone()), queryAlertCallback);
			} else {
				code = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getAlerts(mItemData.code), queryAlertCallback);
			}
		}

		// A negative code means the request failed before it was sent, so no callback will follow
		// and the progress dialog is dismissed here.
		if (code < 0) {
			ToastUtility.showMessage(context, getErrorMessage(code));
			host.dismissProgressDialog();
		}

	}

	@Override
	public void setSTKItem(STKItem stkItem) {
		this.mItemData = stkItem;
	}

	/** 更新立即點的圖示外觀 */
	private void updateImgAlertStatus() {
		// imgAlertFlag defaults to false, so the icon starts hidden until a query reports alerts.
		if (imgAlertFlag != true) {
			imgAlert.setVisibility(View.INVISIBLE);
		} else {
			imgAlert.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout_2 = inflater.inflate(R.layout.fragment_quote_price_frame_v2, container, false);
		initLayout_2();
		return layout_2;
	}

	private void initLayout_2() {
		leftPanel = layout_2.findViewById(R.id.quote_price_left_panel);

		/*
		 * Initial Simple Detail Price View
		 */
		simpleDetailPriceView = (SimpleDetailPriceView) layout_2.findViewById(R.id.quote_price_simple_detail_price_view);
		simpleDetailPriceView.setTopTextSize(UICalculator.getRatioWidth(context, 40));
		simpleDetailPriceView.setBottomTextSize(UICalculator.getRatioWidth(context, 30));
		simpleDetailPriceView.setRadius(UICalculator.getRatioWidth(context, 8));

		/*
		 * Initial Five Price View
		 */
		simpleFivePriceView = (SimpleFivePriceView) layout_2.findViewById(R.id.quote_price_simple_five_price_view);
		simpleFivePriceView.setTextSize(UICalculator.getRatioWidth(context, 18));

		imgAlert = (ImageView) layout_2.findViewById(R.id.img_alert);
		imgAlert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the alert-setting function with the current item, then re-queries so the
				// icon reflects the server's state.
				jumpToAlertSetting();
				queryAlert();
			}
		});

		updateImgAlertStatus();
	}

	@Override
	public void refreshData() {
		handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
	}

	@Override
	public void pushStock(STKItem currentItem, STKItem lastItem) {
		mItemData = currentItem;
		handler.sendEmptyMessage(HANDLER_PUSH_DATA);
	}

	@Override
	public void changeStock() {
	}
}
