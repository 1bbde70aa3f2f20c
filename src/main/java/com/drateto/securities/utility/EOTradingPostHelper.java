/*
 * Parses a multi-line catalog response into a list of EOTradingPost objects and answers lookups by
 * index or code. The first line must be "#EMARK=" followed by semicolon-separated
 * "code,description" entries, each of which creates a post. Every later "code=attrs;attrs" line
 * adds products to the post with that code. The index-based getters return null instead of
 * throwing when the list is empty or the index is past its end.
 */
package com.drateto.securities.utility;

import android.util.Log;

import java.text.ParseException;
import java.util.ArrayList;

public class EOTradingPostHelper {
	/**
	 * Static, so a value set through any helper instance is seen by all of them.
	 */
	private static String mFileVersion = "00000000000000";
	private ArrayList<EOTradingPost> mTradingPosts = new ArrayList<EOTradingPost>();
	public EOTradingPost getTradingPostByIndex(int index){
		if(mTradingPosts == null || mTradingPosts.isEmpty())
			return null;
		return mTradingPosts.get(index);
	}
	public EOTradingPost findTradingPostByCode(String code){
		if(mTradingPosts == null || mTradingPosts.isEmpty())
			return null;
		for(EOTradingPost post : mTradingPosts){
			// Duplicate codes are kept in the list, and this returns the first match.
			if(post.code.equals(code))
				return post;
		}
		return null;
	}
	public String[] getTradingPostNameList() {
		if(mTradingPosts == null || mTradingPosts.isEmpty())
			return null;
		
		String[] list = new String[mTradingPosts.size()];int i = 0;
		for(EOTradingPost item : mTradingPosts){
			// Each entry has the form description(code), for example "Main(A1)".
			list[i++] = item.description+"("+item.code+")";
		}
		return list;
	}
	public String[] getTradingPostCodeList(){
		if(mTradingPosts == null || mTradingPosts.isEmpty())
			return null;
		
		String[] list = new String[mTradingPosts.size()];int i = 0;
		for(EOTradingPost item : mTradingPosts){
			list[i++] = item.code;
		}
		return list;
	}
	public void addTradingPost(String desc){
		if(desc == null || desc.trim().equals(""))
			return;
		
		// Only the first two fields are used; an entry such as "A1" with no comma is skipped.
		String [] args = desc.split("\\,");
		
		if(args.length < 2)
			return;
		
		String code = args[0];
		String name = args[1];
		EOTradingPost item = new EOTradingPost(code, name);
		mTradingPosts.add(item);
	}
	public void parseResponse(String response) throws ParseException{
		if(response == null || response.trim().equals("")){
			throw new ParseException("Response data empty.",-1);
		}
		// Splits on \n, \n\r, \r\n or a lone \r, so responses with any line-ending style parse the
		// same way.
		String [] lines = response.split("\n\r?|\r\n?");
		if(lines == null || lines.length < 2){
			throw new ParseException("Response data format error:"+response,-1);
		}
		int start = 0;
		String name = null;
		int length = 0;
		String value = null;
		String [] defs = lines[start++].split("\\=");
		name = defs[0];
		// The header is checked before clear(), so a response with a bad header throws and leaves
		// the previous posts in place.
		if(!name.trim().equals("#EMARK")){
			throw new ParseException("EOCatalog telegram key invalidate:"+name,0);
		}
		if(defs.length < 2){
			throw new ParseException("EOCatalog telegram formate invalidate:"+name,0);
		}
		String catalog = defs[1];
		if(catalog == null || catalog.trim().equals("")){
			throw new ParseException("EOCatalog value is null.",0);
		}
		String[] tmps = catalog.split("\\;");
		if(tmps == null || tmps.length <= 0)
			throw new ParseException("No EOCatalog :"+catalog,0);
		
		this.clear();
		for(String desc : tmps){
			addTradingPost(desc);
		}
		length = lines.length;
		// For "#EMARK=A1,Main\nA1=Y,10,Nm,M1;N,11,Nm2,M2", post A1 gets products keyed M1 and M2.
		// Lines whose code matches no post are skipped without a log.
		for(;start < length;start++){
			value = lines[start];
			if(value == null || value.trim().equals("")){
				continue;
			}
			// Only defs[1] is used, so any text after a second '=' in a product line is lost.
			defs = value.split("\\=");
			if(defs == null || defs.length <= 1){
				Log.e("MITAKEAPI","Catalog parse error at index "+start+":"+value);
				continue;
			}
			EOTradingPost item = findTradingPostByCode(defs[0]);
			if(item != null)
			{
				String productStr = defs[1];
				String[] tmp = productStr.split("\\;");
				if(tmp == null || tmp.length <= 0)
					continue;
				for(String productAttr : tmp){
					item.addProduct(productAttr);
				}
			}
		}
	}
	public void clear() {
		mTradingPosts.clear();
	}
	public String[] getTradingPostProductNameListByIndex(int index) {
		// Only the upper bound is checked here.
		if(index >= mTradingPosts.size())
			return null;
		EOTradingPost item = mTradingPosts.get(index);
		if(item != null)
			return item.getProductNameList();
		return null;
	}
	public String[] getTradingPostProductIdCodeListByIndex(int index) {
		if(index >= mTradingPosts.size())
			return null;
		EOTradingPost item = mTradingPosts.get(index);
		if(item != null)
			return item.getProductIdCodeList();
		return null;
	}
	public String[] getTradingPostProductMarketTypeListByIndex(int index) {
		if(index >= mTradingPosts.size())
			return null;
		EOTradingPost item = mTradingPosts.get(index);
		if(item != null)
			return item.getProductMarketTypeList();
		return null;
	}
	public String getFileVersion() {
		return mFileVersion;
	}
	public void setFileVersion(String mFileVersion) {
		EOTradingPostHelper.mFileVersion = mFileVersion;
	}

}
