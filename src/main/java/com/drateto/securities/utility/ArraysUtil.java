/*
 * Null and emptiness checks on String arrays: isNullArray is true when no element is non-null, and
 * hasEmptyValue is true when any element is null or empty.
 */
package com.drateto.securities.utility;

import android.text.TextUtils;

public class ArraysUtil{
	public static boolean isNullArray(String[] arr){
		if(arr==null||arr.length==0){
			return true;
		}else{
			for(String v:arr){
				if(v!=null){
					return false;
				}
			}
		}
		return true;
	}

	public boolean hasEmptyValue(String[] arr){
		if(arr==null||arr.length==0){
			return true;
		}else{
			for(String v:arr){
				if(TextUtils.isEmpty(v)){
					return true;
				}
			}
		}
		return false;
	}
}
