/*
 * Represents a trading post, identified by a code and a description, holding products parsed from
 * comma-separated records in an insertion-ordered map keyed by marketType. addProduct(String)
 * parses one record into a product and passes it to addProduct(EOTradingPostProduct), which keeps
 * the first product for each marketType. containProduct, removeProduct and the index and list
 * getters all read that same map. The getters return arrays in insertion order, so equal indexes
 * refer to the same product.
 */
package com.drateto.variable.object;

import android.util.Log;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class EOTradingPost{
	public static final String TAG="EMARK";
	public String code;
	public String description;
	public Map<String,EOTradingPostProduct> tradingPostProduct = new LinkedHashMap<String, EOTradingPostProduct>(1);

	/**
	 * Record positions 0 to 3 map to tradable, idCode, cName and marketType, and MIN_ATTR_COUNTS
	 * is the number of fields a record must have.
	 */
	public class EOTradingPostProduct{

		public static final int IDX_DEALABLE=0;
		public static final int IDX_PRICE_PEPORT_CODE=1;
		public static final int IDX_CNAME=2;
		public static final int IDX_MARKETTYPE=3;
		public static final int MIN_ATTR_COUNTS=4;

		public String cName;
		public String idCode;
		public String tradingPostCode;
		public boolean tradable;
		public String marketType;

		public EOTradingPostProduct(String tradingPostCode){
			this.tradingPostCode = tradingPostCode;
		}
	}

	public EOTradingPost(String code, String description){
		this.code = code;
		this.description = description;
	}

	public EOTradingPost() {
	}

	public boolean containProduct(String marketType){
		// Null or blank keys are treated as absent without consulting the map.
		if(marketType==null||marketType.trim().equals(""))return false;

		return tradingPostProduct.containsKey(marketType);
	}

	public void addProduct(EOTradingPostProduct product){
		if(product==null)return;
		// A product whose marketType is already present is dropped, and the first one added stays.
		if(!tradingPostProduct.containsKey(product.marketType))
			tradingPostProduct.put(product.marketType, product);
	}

	public void removeProduct(String marketType){
		if(marketType==null||marketType.trim().equals(""))return;
		if(tradingPostProduct.containsKey(marketType)){
			tradingPostProduct.remove(marketType);
		}
	}

	/**
	 * Copies the values in insertion order and indexes the copy. An empty map gives null, while an
	 * index outside 0 to size-1 throws ArrayIndexOutOfBoundsException.
	 */
	public EOTradingPostProduct getTradingPostProductByIndex(int index){
		EOTradingPostProduct product=null;
		if(tradingPostProduct==null||tradingPostProduct.isEmpty())
			return product;
		EOTradingPostProduct[] productArray = tradingPostProduct.values().toArray(new EOTradingPostProduct[tradingPostProduct.size()]);
		product=productArray[index];

		return product;
	}



	public String[] getProductIdCodeList(){
		// Each list getter walks the keys in insertion order and looks up the product for each, so
		// the arrays from the three getters line up by index.
		String[] idCodeList = new String[tradingPostProduct.size()];
		int idx=0;
		for(Iterator<String> iter=tradingPostProduct.keySet().iterator();iter.hasNext();){
//			iterate tradingPostProduct map set
			String marketType=iter.next();
			EOTradingPostProduct product=tradingPostProduct.get(marketType);
			idCodeList[idx] = product.idCode;
			++idx;
		}

		return idCodeList;
	}

	public String[] getProductMarketTypeList(){
		String[] marketTypeList = new String[tradingPostProduct.size()];
		int idx=0;
		for(Iterator<String> iter=tradingPostProduct.keySet().iterator();iter.hasNext();){
			String marketType=iter.next();
			EOTradingPostProduct product=tradingPostProduct.get(marketType);
			marketTypeList[idx]=product.marketType;
			++idx;
		}

		return marketTypeList;
	}

	public String[] getProductNameList(){
		String[] nameList = new String[tradingPostProduct.size()];
		int idx=0;
		for(Iterator<String> iter=tradingPostProduct.keySet().iterator();iter.hasNext();){
			String marketType=iter.next();
			EOTradingPostProduct product=tradingPostProduct.get(marketType);
			nameList[idx] = product.cName;
			++idx;
		}

		return nameList;
	}

	public void addProduct(String data){
		if(data==null||data.trim().equals("")){
			return ;
		}

		if(data.contains(",")){
			// The trailing comma closes the last field; records without any comma are logged and
			// skipped. Example: "N,B01,Name,MU" gives tradable=false, idCode "B01", cName "Name"
			// and marketType "MU".
			data = data + ",";
		}else{
			Log.e("MITAKEAPI", "Response data ["+data+"] not complete,skip parser EOSubCatalog data.");
			return;
		}

		int count = data.length();
		int pos = 0,preMark = 0,attrIdx=0;
		// This local shadows the map field of the same name, so within this method the name means
		// the new product. The call below therefore resolves to the overload that takes a product.
		EOTradingPostProduct tradingPostProduct = new EOTradingPostProduct(code);
		while(pos < count){
			char c = data.charAt(pos);
			String s;
			if(c == ','){
				s = data.substring(preMark, pos);
				switch(attrIdx){
				case EOTradingPostProduct.IDX_DEALABLE:
					// Only "Y", in either case, sets true.
					tradingPostProduct.tradable=s!=null&&s.equalsIgnoreCase("Y")?true:false;
					break;
				case EOTradingPostProduct.IDX_CNAME:
					tradingPostProduct.cName = s;
					break;
				case EOTradingPostProduct.IDX_PRICE_PEPORT_CODE:
					tradingPostProduct.idCode = s;
					break;
				case EOTradingPostProduct.IDX_MARKETTYPE:
					tradingPostProduct.marketType = s;
					break;
				default:
					// Fields beyond the fourth land here; they are logged and otherwise ignored.
					Log.w("MITAKEAPI","non-defined value at index "+attrIdx+" with value:"+s);
				}

				preMark = pos + 1 ;
				attrIdx++;
			}
			pos++;
		}

		// attrIdx counts fields found. With 3 fields, 3 >= 4 fails.
		boolean isSuccess=attrIdx>=EOTradingPostProduct.MIN_ATTR_COUNTS;

		if(isSuccess){
			addProduct(tradingPostProduct);
		}else{
			Log.e("MITAKEAPI","Response data ["+data+"] not complete,values are less than "+EOTradingPostProduct.MIN_ATTR_COUNTS+" skip parser EOSubCatalog data.");
			return;
		}
	}
}
