package com.drateto.finance.chart;

/**
 * 繪圖資訊
 */
public class Layout {
	/**
	 * 整個繪圖區域之寬度
	 */
	public int width = 0;
	/**
	 * 整個繪圖區域之高度
	 */
	public int height = 0;
	/**
	 * 整個繪圖區域之左邊
	 */
	public int left = 0;
	/**
	 * 整個繪圖區域之頂端
	 */
	public int top = 0;
	/**
	 * 整個繪圖區域之寬度
	 */
	public int frameWidth = 0;
	/**
	 * 整個繪圖區域之高度
	 */
	public int frameHeight = 0;
	/**
	 * 整個繪圖區域之左邊
	 */
	public int frameLeft = 0;
	/**
	 * 整個繪圖區域之頂端
	 */
	public int frameTop = 0;
	/**
	 * 上邊距
	 */
	public int paddingTop = 0;
	/**
	 * 下邊距
	 */
	public int paddingBottom = 0;
	/**
	 * 左邊距
	 */
	public int paddingLeft = 0;
	/**
	 * 右邊距
	 */
	public int paddingRight = 0;
	/**
	 * 區域是否顯示
	 */
	public boolean isShow = false;
}
