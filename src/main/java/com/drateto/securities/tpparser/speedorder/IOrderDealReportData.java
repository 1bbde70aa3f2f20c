package com.drateto.securities.tpparser.speedorder;

import java.util.LinkedList;

/**
 * Per-contract order and deal totals plus active reports, shared by F3085 and S3085. The update
 * methods add to the stored value rather than replacing it.
 */
public interface IOrderDealReportData
{

	public boolean hasContract(String productCode);

	public LinkedList<ActiveReport> getActiveReportList();

	/**
	 * Average deal price by contract (成交均價 Avdp)
	 */
	public String getAverageDealPrice(String productCode);

	public void updateAverageDealPrice(String productCode, String averageDealPrice);
	/**
	 * Deal volume by contract (成交量 Dv)
	 */
	public int getDealVolume(String productCode);
	/**
	 * update dealVolume by contract
	 * @param productCode
	 * @param v : updateValue
	 */
	public void updateDealVolume(String productCode, int v);
	/**
	 * Order volume by contract (委託量 Qty)
	 */
	public int getOrderVolume(String productCode);
	/**
	 * update orderVolume by contract
	 * @param productCode
	 * @param v : updateValue
	 */
	public void updateOrderVolume(String productCode, int v);
}
