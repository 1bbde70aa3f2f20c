/*
 * Holds one shared table of message texts keyed by code, loaded once from a key-value resource.
 * getInstance creates the object on its first call, reading from Android assets when the static
 * context is set and from the class path otherwise. product_type picks the .cn file when it equals
 * VERSION_CHINA. Set both statics before that first call, since later changes do not reload the
 * table.
 */
package com.drateto.finance.chart;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * 系統訊息,訊息文字資源檔
 */
public class SystemMessage {
    public static final int VERSION_CHINA = 4;
    
	private static SystemMessage instance = null;

	private Hashtable<String, String> messages;
	
	/*
	 * 產品類型
	 */
	public static  int product_type = -1;
	
	public static Context context = null;
	/**
	 * 取得系統訊息物件
	 *
	 * @return 回塡系統訊息物件
	 */
	public static synchronized SystemMessage getInstance() {
		// Creation is lazy and happens under the class lock, so the context and product_type seen
		// by the first caller decide which source is loaded.
		if (instance == null) {
			if (context == null) {
				instance = new SystemMessage();
			} else {
				instance = new SystemMessage(context);
			}
		}
		return instance;
	}

	/**
	 * 讀取訊息資源
	 */
	@SuppressWarnings("deprecation")
	public void load(InputStream in) {
        try {
            new Build.VERSION();
            Integer.parseInt(Build.VERSION.SDK);
        } catch (Exception e) {
            
        }
        
        // Reads the whole stream in 8 KB chunks, then decodes it as UTF-8 and trims it. On an
        // IOException the text stays empty, so the table ends up empty too.
        ByteArrayOutputStream prop = new ByteArrayOutputStream();
        String strMessage = "";
        try {
            byte[] buffer = new byte[8192];
            int size = in.read(buffer);
            while (size > -1) {
                prop.write(buffer, 0, size);
                size = in.read(buffer);
            }
            strMessage = readString(prop.toByteArray());
        } catch (IOException e) {
            Log.e("SystemMessage", "/assets/messge.property error");
        }finally{
        	try {
				prop.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        	
        }
        
        // Lines split only on CRLF, and each kept line is divided at the literal "|>", so "K|>V"
        // stores V under K. A line that splits into any other number of parts stores its first
        // part with an empty text.
        String[] base = strMessage.split("\r\n");
        messages = new Hashtable<String,String>();
        for (int i = 0; i <base.length ;i++) {
            
            // 略過空行與註解行
            if (base[i].length() > 0 && base[i].charAt(0) != '#') {
                String[] args = base[i].split("[|]>");
                if (2 == args.length) {
                    messages.put(args[0], args[1]);
                } else {
                    messages.put(args[0], "");
                }
            }
        }
    }
	
	public void load(String path) {
		load(getClass().getResourceAsStream(path));
	}
	
	public void loadFromAssets(Context context,String path){
		try {
			InputStream in = context.getAssets().open(path);
			load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	public String readString(byte[] binary) {
        return readString(binary, 0, binary.length);
    }

    /**
     * Returns the trimmed UTF-8 text, or an empty string if decoding fails or the offset and
     * length fall outside the array.
     */
    public String readString(byte[] binary, int offset, int length) {
        try {
            return new String(binary, offset, length, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return "";
    }
	
	/**
	 * Adds a single entry to the loaded table, or overwrites it if the key exists.
	 */
	public void replace(String id,String message){
	    messages.put(id, message);
	}
	
	/**
	 * 取得訊息
	 * @param key 訊息代碼
	 * @return 回傳訊息
	 */
	public String getMessage(String key) {
		return getMessage(key, null, null);
	}

	/**
	 * 取得訊息
	 * @param key 訊息代碼
	 * @param m0 變數
	 * @return 回傳訊息
	 */
	public String getMessage(String key, String m0) {
		return getMessage(key, m0, null);
	}

	/**
	 * 取得訊息
	 * @param key 訊息代碼
	 * @param m0 變數 0
	 * @param m1 變數 1
	 * @return 回傳訊息
	 */
	public String getMessage(String key, String m0, String m1) {
		// A missing key gives an empty string, not null. For example, the text "Total [M0]" with
		// m0 "5" becomes "Total 5", and a null argument leaves its placeholder untouched.
		boolean isContain = messages.containsKey(key);
		if (true == isContain) {
			String text = messages.get(key);
			if (m0 != null)
				text = text.replace("[M0]", m0);
			if (m1 != null)
				text = text.replace("[M1]", m1);
			return text;
		} else {
			return "";
		}
	}
	
	/**
	 * 私有建構子，由 getInstance 建立
	 */
	private SystemMessage() {
	    if(product_type==VERSION_CHINA)
	        load("message.property.cn");
	    else
	        load("message.property");
	}

	private SystemMessage(Context context) {
	    if(product_type==VERSION_CHINA)
	        loadFromAssets(context,"message.property.cn");
        else{
            loadFromAssets(context,"message.property");
        }
	}
}
