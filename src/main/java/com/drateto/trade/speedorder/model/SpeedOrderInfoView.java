package com.drateto.trade.speedorder.model;

import com.drateto.securities.tpparser.speedorder.ActiveReport;
import com.drateto.trade.speedorder.helper.SpeedOrderHelper;
import com.drateto.variable.object.STKItem;

/**
 * 類別說明:快速委託主功能視圖介面;
 */
public interface SpeedOrderInfoView  {

	
	/**
	 * 買賣 Enum;
	 */
	public enum BSMode{
		/**
		 * getMode returns the same text as the constant's name, "BID" or "ASK".
		 */
		BID("BID"),
		ASK("ASK");
		
		private String mode;
		
		private BSMode(String mode){
			this.mode = mode;
		}
		
		public String getMode(){
			return mode;
		}
	}
	/**
	 * display mode 1;
	 */
	public static final int DISPLAY_MODE1 = 0;
	
	/**
	 * display mode 2;
	 */
	public static final int DISPLAY_MODE2 = 1;
	
	/**
	 * display mode 3;
	 */
	public static final int DISPLAY_MODE3 = 2;
	
	/**
	 * 初始化功能視圖;
	 */
	public void initial();
	
	/**
	 * 更新視圖;
	 */
	public void updateView();
	
	/**
	 * 設置presenter;
	 * @param presentor
	 */
	public void setPresenter(SpeedOrderHelper presentor);
	
	/**
	 * 換顯示模式;
	 * @param mode
	 */
	public void changeOrderInfoDisplayMode(int mode);
	
	/**
	 * 設置五檔資訊接收後的資料更新;
	 * @param item
	 * @param report
	 */
	public void updateData(STKItem item ,  ActiveReport report);
	
	
	/**
	 * 取得當前委買或委賣的委託量;
	 * @param mode
	 * @return
	 */
	public int getCurrentOrderVol(BSMode mode);
	
	
	/**
	 * 取得當前委買或委賣的成交量;
	 * @param mode
	 * @return
	 */
	public int getCurrentDealVol(BSMode mode);
	
	/**
	 * 取得當前委買或委賣是否全成交;
	 * @param mode
	 */
	public boolean isAllDeal(BSMode mode);
	
	/**
	 * 設置點選中間區域的callback;
	 * @param callBack
	 */
	public void setOnCenterClickListener(OnCenterClick callBack);
	
	/**
	 * 取得點選中間區域的callback;
	 * @return
	 */
	public OnCenterClick getOnCenterClickListener();
	
	/**
	 * 點選中間區域的callback;
	 */
	public interface OnCenterClick{
		/**
		 * 執行;
		 */
		public void onClick();
	}
	
}
