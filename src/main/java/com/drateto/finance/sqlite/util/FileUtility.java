/*
 * Stores strings and Properties in app-private files whose names come from CryptUtil.encryptString
 * applied to seed plus fileName, passes contents through CryptUtil.encryptByte when writing and
 * decryptByte when reading, and deletes such files. save_Extend turns each Properties entry into
 * an escaped key=value line with dumpString before storing it. loadData reaches the file that
 * saveData or save_Extend wrote for the same seed and fileName only when extendName is empty,
 * since a non-empty extendName changes the derived name.
 */
package com.drateto.finance.sqlite.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Properties;

public class FileUtility{

	private static boolean Debug = false;

	/**
	 * Uses seed and fileName alone, so it removes what saveData and save_Extend wrote; the result
	 * of delete is ignored.
	 */
	public static void deleteFile(Context context, String seed, String fileName){
		StringBuilder sb = new StringBuilder();
		sb.append(seed).append(fileName);
		String file = CryptUtil.encryptString(sb.toString());
		File delFile = new File(context.getFilesDir().getAbsolutePath() + "/" + file);
		
		if(delFile.exists()){
			delFile.delete();
		}
	}
	
	private static void dumpString(StringBuilder sb, String message, boolean isKey){
		int index = 0;
		int length = message.length();
		char backslash = '\\';
		// Only a value's leading space is escaped, once, so it survives; later spaces in a value
		// stay plain, while every space in a key is escaped in the default branch below.
		if((isKey) || (length <= 0) || ((message.charAt(0)) != 32)){
			index = 0;
		}else{
			sb.append('\\').append(' ');
			index = 1;
		}

		while(index < length){
			int ch = message.charAt(index);
			switch(ch){
			case 9:
				sb.append(backslash).append('t');
				break;
			case 10:
				sb.append(backslash).append('n');
				break;
			case 12:
				sb.append(backslash).append('f');
				break;
			case 13:
				sb.append(backslash).append('r');
				break;
			default:
				if(("\\#!=:".indexOf(ch) >= 0) || ((isKey) && (ch == 32))){
					sb.append('\\');
				}

				if((ch >= 32) && (ch <= 126)){
					sb.append(((char)ch));
				}else{
					String hex = Integer.toHexString(ch);
					sb.append(backslash).append('u');

					int pad = 0;
					// Pads the hex text to four digits, since a char needs at most four.
					while(pad < 4 - hex.length()){
						sb.append('0');
						++pad;
					}

					sb.append(hex);
				}

				break;
			}

			++index;
		}
	}
	
    /**
     * extendName must not be null. Any read or decrypt error returns null, and the input stream is
     * closed before returning.
     */
    public static byte[] loadData(Context context, String seed, String fileName, String extendName){
        StringBuilder sb = new StringBuilder();
        sb.append(seed).append(fileName);

        if(!extendName.isEmpty()){
            sb.append(extendName);
        }

        String file = CryptUtil.encryptString(sb.toString());
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        FileInputStream fis = null;

        try{
            fis = context.openFileInput(file);
            byte[] buffer = new byte[2048];
            int length = 0;

            // Reads in 2048-byte chunks until end of file, then decrypts the whole content in one
            // call.
            while ((length = fis.read(buffer)) > -1) {
                byteArrayOutputStream.write(buffer, 0, length);
            }

            return CryptUtil.decryptByte(byteArrayOutputStream.toByteArray());
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally{
            if(fis != null){
                try{
                    fis.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
    }
	
	private static byte[] readBytes(String data){
		try {
			// UTF-8 is a charset every Java platform must support, so the null return is not
			// expected in practice.
			byte[] result = data.getBytes("UTF-8");
			return result;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Nothing is written when the UTF-8 conversion yields null.
	 */
	public static void saveData(Context context, String data, String seed, String fileName) {
		FileOutputStream fos = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(seed).append(fileName);

			String file = CryptUtil.encryptString(sb.toString());
			byte[] bytes = FileUtility.readBytes(data);
			
			if(bytes != null){
				byte[] saveBytes = CryptUtil.encryptByte(bytes);
				// MODE_PRIVATE replaces any earlier content of the file.
				fos = context.openFileOutput(file, Context.MODE_PRIVATE);
				fos.write(saveBytes);
				fos.flush();
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
    
    public static void save_Extend(Context context, String seed, String fileName, Properties properties){
        StringBuilder sb = new StringBuilder();
        sb.append(seed).append(fileName);
        String file = CryptUtil.encryptString(sb.toString());
        FileOutputStream fos = null;
        try{
            fos = context.openFileOutput(file, Context.MODE_PRIVATE);
            StringBuilder builder = new StringBuilder(200);
            String separatorKey = "line.separator";
             
            // Every key and value must be a String; otherwise the cast throws ClassCastException
            // and it leaves this method.
            for(Object entry_obj:properties.entrySet()){
                Map.Entry entry = (Map.Entry)entry_obj;
                FileUtility.dumpString(builder, ((String)entry.getKey()), true);
                builder.append('=');
                FileUtility.dumpString(builder, ((String)entry.getValue()), false);
                // Each entry ends with the platform line separator; entries follow the Properties
                // iteration order.
                builder.append(System.getProperty(separatorKey));
            }

            byte[] bytes = FileUtility.readBytes(builder.toString());
            if(bytes != null){
                byte[] saveBytes = CryptUtil.encryptByte(bytes);
                fos.write(saveBytes);
                fos.flush();
                fos.close();
            }
        }catch(FileNotFoundException e){
            Log.d("FileUtility", "save_Extend Error");
            e.printStackTrace();
            return;
        }catch(IOException e){
            Log.d("FileUtility", "save_Extend Error");
            e.printStackTrace();
        }finally{
            if(fos != null){
                try{
                    fos.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
    }
}
