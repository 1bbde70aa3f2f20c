/*
 * Reads, writes, appends and deletes files in the app's private files directory, optionally
 * encrypting their content through CryptUtil, and supplies the hex, byte-order-mark and string
 * conversions used along the way. When encryption is in effect, a file is stored under the hex
 * form of its name's bytes, and its content goes through CryptUtil.encByte on save and
 * CryptUtil.decByte on load. The StorageInfo enableEncrypt switch and the skip list of extensions
 * both turn encryption off. Loading or probing an encrypted name that is still stored under its
 * plain name migrates it: the plain bytes are saved encrypted, and the plain file is deleted once
 * that save succeeds. The Context-based load and save paths strip a leading UTF-8 byte order mark.
 */
package com.drateto.finance.sqlite.util;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.util.StorageInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class IOUtility
{
	/**
	 * Extensions whose files are never encrypted; isSkipEncryptFile compares them with everything
	 * after the first dot of a name.
	 */
	private static String [] skipName = {"png", "zip", "css","js","map"};

	/**
	 * Returns true when the text after the first dot equals a listed extension, or that extension
	 * plus "_Version", ignoring case, or contains "_Version" anywhere. A name with no dot, or
	 * whose only dot comes first, is never skipped. Example: "app.min.js" yields "min.js", which
	 * matches nothing, so it is not skipped.
	 */
	private static final boolean isSkipEncryptFile(String name)
	{
		int index = name.indexOf(".");
		
		if (index > 0)
		{
			String subName = name.substring(index + 1);
			
			for (String skip : skipName)
			{
				if (subName.equalsIgnoreCase(skip) || subName.equalsIgnoreCase(skip + "_Version") || subName.contains("_Version"))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	public static final void appendFile(Context ctx, String name, byte[] data)
	{
		appendFile(ctx, name, data, false);
	}

	/**
	 * Appends by loading the whole file, concatenating and rewriting it. An empty name or empty
	 * data does nothing. Example: a 10-byte file plus 4 bytes is written back as 14 bytes.
	 */
	public static final void appendFile(Context ctx, String name, byte[] data, boolean encry)
	{
		if (TextUtils.isEmpty(name) || data == null || data.length == 0)
		{
			return;
		}
		// The existing content is read with the same encryption flag, and the merged bytes are
		// written back in the same form.
		byte[] origin = IOUtility.loadFile(ctx, name, encry);
		// a file that does not exist yet is treated as empty
		if (origin == null)
		{
			origin = new byte[0];
		}
		byte[] target = new byte[origin.length + data.length];
		System.arraycopy(origin, 0, target, 0, origin.length);
		System.arraycopy(data, 0, target, origin.length, data.length);
		// The write also needs the global switch; the read above passes encry alone, and
		// loadFileWithEncrypt checks the switch itself.
		saveFileInternal(ctx, name, target, encry && StorageInfo.getInstance().enableEncrypt);
	}

	/**
	 * Each byte is made unsigned and 0x100 is added to force three hex digits, then the leading
	 * '1' is dropped, giving two lowercase digits per byte. Example: byte -1 gives 255+256=511,
	 * "1ff", so "ff". Null gives an empty string.
	 */
	public static String byte2Hex(byte[] b)
	{
		String result = "";

		if (b == null)
		{
			return result;
		}
		String hex = "";
		for (int i = 0; i < b.length; i++)
		{
			hex = Integer.toString((b[i] & 0xFF) + 0x100, 16);
			result += hex.substring(1);
		}
		return result;
	}

	public static String bytesToHex(byte[] bytes)
	{
		return byte2Hex(bytes);
	}

	/**
	 * Drops a leading UTF-8 byte order mark (EF BB BF, written here as signed bytes) by returning
	 * a shorter copy; otherwise returns src itself. Example: a 5-byte input starting with the mark
	 * yields its last 2 bytes. A null src throws NullPointerException.
	 */
	public static byte[] checkAndRemoveBOM(byte[] src, String label)
	{
		if (src.length >= 3)
		{
			// The initial values are overwritten by the first three bytes of src before the
			// comparison.
			byte[] head = { 0xE, 0xB, 0xF };
			head[0] = src[0];
			head[1] = src[1];
			head[2] = src[2];
			byte[] bom = { -17, -69, -65 };

			if (Arrays.equals(head, bom))
			{
				byte[] newImgByte = new byte[src.length - 3];

				for (int i = 0; i < newImgByte.length; i++)
				{
					newImgByte[i] = src[i + 3];
				}

				if (Logger.getDebug())
				{
					Logger.debug(label + "檔案發現BOM值，已移除。");
				}
				
				src = newImgByte;

			}
		}
		return src;
	}

	/**
	 * Reports whether the file exists in the form encry selects. Encryption applies only if it is
	 * requested, globally enabled and the extension is not skipped. When the encrypted name is
	 * missing but the plain name exists, the plain file is migrated to encrypted form. Returns
	 * false if saving the migrated content fails.
	 */
	public static final boolean checkExistAndEncryptFile(Context context, String filename, boolean encry)
	{
		if (TextUtils.isEmpty(filename))
		{
			return false;
		}
		
		boolean isExist = false;
		
		boolean skipEncryptFile = isSkipEncryptFile(filename); 
		
		encry = encry && StorageInfo.getInstance().enableEncrypt && !skipEncryptFile;
		
		// The stored name is the hex of the name's bytes in the default charset, e.g. "a.db"
		// becomes "612e6462".
		String dstName = encry ? byte2Hex(filename.getBytes()) : filename;
		
		try
		{
			// Opening and closing the stream serves only as an existence probe;
			// FileNotFoundException means the file is absent.
			closeQuietly(context.openFileInput(dstName));
			isExist = true;
		} 
		catch (FileNotFoundException e)
		{
			if (Logger.getDebug())
			{
				Logger.debug("File " + dstName + " not exist!!![encry = " + encry + "]");
			}
			
			if (encry && Logger.getDebug())
			{
				Logger.debug(e.getMessage());
			}
		}
		
		if (!isExist && encry)
		{
			try
			{
				FileInputStream fileInPutStream = context.openFileInput(filename);
				// the unencrypted file exists and is migrated to the encrypted form
				isExist = true;
				int length = fileInPutStream.available();
				byte[] fileByte = new byte[length];
				fileInPutStream.read(fileByte);
				fileInPutStream.close();
				// The plain content is saved under the hex name with encryption, and the plain
				// copy is deleted only after that save succeeds.
				if (!saveFileInternal(context, filename, fileByte, true))
				{
					return false;
				}
				
				deleteFile(context, filename);

			}
			catch (FileNotFoundException e)
			{
				if (Logger.getDebug())
				{
					Logger.debug("File " + dstName + " not exist , FileNotFoundException!!!");
				}
			}
			catch (IOException e)
			{
				if (Logger.getDebug())
				{
					Logger.debug("File " + dstName + " not exist , IOException !!!");
				}
			}
		}
		
		return isExist;

	}
	
	/**
	 * Probes the plain name only, with no encryption handling; a missing file prints a stack trace
	 * and returns false.
	 */
	public static boolean checkFileExist(Context context, String filename)
	{
		if (TextUtils.isEmpty(filename))
		{
			return false;
		}
		
		try
		{
			closeQuietly(context.openFileInput(filename));
			return true;
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
			return false;
		}
	}

	public static final boolean deleteFile(Context ctx, String name)
	{
		return deleteFile(ctx, name, false);
	}

	/**
	 * Deletes directly under getFilesDir, using the hex name only when both the global switch and
	 * encry are on. Returns false if the directory is unavailable or the delete fails.
	 */
	private static boolean deleteFileInternal(Context ctx, String name, boolean encry)
	{
		if (StorageInfo.getInstance().enableEncrypt)
		{
			if (encry)
			{
				name = byte2Hex(name.getBytes());
			}
		}
		final File root = ctx.getFilesDir();
		if (root != null && root.isDirectory())
		{
			final File file = new File(root, name);
			return file.delete();
		}
		return false;
	}

	public static final boolean deleteFile(Context ctx, String name, boolean encry)
	{
		if (TextUtils.isEmpty(name))
		{
			return false;
		}
		
		boolean isEncrypt = encry && StorageInfo.getInstance().enableEncrypt;
		boolean result;

		boolean skipEncryptFile = isSkipEncryptFile(name); 
		
		isEncrypt = isEncrypt && !skipEncryptFile;
		
		// With encryption in effect, the hex name is tried first and the plain name second, so a
		// file not yet migrated is still removed.
		if (isEncrypt)
		{
			if (!(result = deleteFileInternal(ctx, name, true)))
			{
				result = deleteFileInternal(ctx, name, false);
			}
		}
		else
		{
			result = deleteFileInternal(ctx, name, false);
		}
		
		return result;
	}

	/**
	 * Java-serializes source into a byte array; getObject reverses it.
	 */
	public static byte[] getBytes(Serializable source) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(source);
		oos.flush();
		oos.close();
		bos.close();

		return bos.toByteArray();
	}

	/**
	 * Little-endian, least significant byte first. Example: 0x01020304 gives {04, 03, 02, 01}.
	 */
	public static byte[] getBytesFromInteger(int value)
	{
		byte[] bytes = new byte[4];

		bytes[0] = (byte) (value & 0xFF);
		bytes[1] = (byte) ((value >> 8) & 0xFF);
		bytes[2] = (byte) ((value >> 16) & 0xFF);
		bytes[3] = (byte) ((value >> 24) & 0xFF);

		return bytes;
	}

	/**
	 * Resolves path under the app's files directory, creating missing directories, and returns a
	 * File for fileName without creating the file.
	 */
	public static File getFileByPath(Context ctx, String path, String fileName)
	{
		File dir = ctx.getFileStreamPath(path);
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		return new File(dir.getAbsolutePath(), fileName);
	}

	/**
	 * Inverse of getBytesFromInteger. Each byte is masked with 0xFF so sign extension cannot set
	 * higher bits. Needs offset+3 inside the array.
	 */
	public static int getIntegerFromBytes(byte[] bytes, int offset)
	{
		int value = 0;

		value = value | (bytes[offset + 0] & 0xFF);
		value = value | ((bytes[offset + 1] & 0xFF) << 8);
		value = value | ((bytes[offset + 2] & 0xFF) << 16);
		value = value | ((bytes[offset + 3] & 0xFF) << 24);

		return value;
	}

	/**
	 * Eight-byte little-endian read. The 0xFFL masks make the shifts run on long, because an int
	 * shift by 32 or more would wrap.
	 */
	public static long getLongFromBytes(byte[] bytes, int offset)
	{
		long value = 0;

		value = value | (bytes[offset + 0] & 0xFF);
		value = value | ((bytes[offset + 1] & 0xFFL) << 8);
		value = value | ((bytes[offset + 2] & 0xFFL) << 16);
		value = value | ((bytes[offset + 3] & 0xFFL) << 24);
		value = value | ((bytes[offset + 4] & 0xFFL) << 32);
		value = value | ((bytes[offset + 5] & 0xFFL) << 40);
		value = value | ((bytes[offset + 6] & 0xFFL) << 48);
		value = value | ((bytes[offset + 7] & 0xFFL) << 56);

		return value;
	}

	/**
	 * Deserializes one object; a null buffer returns null.
	 */
	public static Object getObject(byte[] buffer) throws IOException, ClassNotFoundException
	{
		if (buffer == null)
		{
			return null;
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
		ObjectInput in = new ObjectInputStream(bais);
		Object data = in.readObject();
		in.close();
		bais.close();

		return data;
	}

	/**
	 * Two-byte little-endian read, returned as an int in 0..65535 with no sign extension.
	 */
	public static int getShortFromBytes(byte[] bytes, int offset)
	{
		int value = 0;

		value = value | (bytes[offset + 0] & 0xFF);
		value = value | ((bytes[offset + 1] & 0xFF) << 8);

		return value;
	}

	/**
	 * Parses two hex digits per byte; an odd trailing digit is ignored because the length is
	 * halved. Empty input or any non-hex pair returns null. Example: "ff01" gives {-1, 1}.
	 */
	public static byte[] hex2Byte(String str)
	{
		if (TextUtils.isEmpty(str))
		{
			return null;
		}
		byte[] bytes = new byte[str.length() / 2];
		try
		{
			for (int i = 0; i < bytes.length; i++)
			{
				bytes[i] = (byte) Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
			}
			return bytes;
		} 
		catch (Exception e)
		{
			return null;
		}
	}

	public static byte[] hexToByteArray(String str)
	{
		return hex2Byte(str);
	}

	/**
	 * Each two-digit hex pair becomes one character, so only codes up to 0xFF are produced;
	 * invalid digits return an empty string.
	 */
	public static String hexToStr(String hex)
	{
		if (TextUtils.isEmpty(hex))
		{
			return "";
		}
		StringBuilder sb = new StringBuilder("");
		char[] chars = null;
		try
		{
			for (int i = 0; i < hex.length(); i += 2)
			{
				chars = Character.toChars(Integer.parseInt(hex.substring(i, i + 2), 16));
				sb.append(chars);
			}
		} 
		catch (NumberFormatException e)
		{
			return "";
		}
		return sb.toString();
	}

	public static byte[] loadFile(Context ctx, String name)
	{
		return loadFile(ctx, name, false);
	}

	/**
	 * encry only picks the path; the encrypted path still reads plainly when the global switch is
	 * off or the extension is skipped.
	 */
	public static byte[] loadFile(Context ctx, String name, boolean encry)
	{
		if (!encry)
		{
			return loadFileWithoutEncrypt(ctx, name);
		}
		else
		{
			return loadFileWithEncrypt(ctx, name);
		}
	}

	/**
	 * Tries the hex name first. If only the plain name exists, the content is treated as not yet
	 * encrypted: it is returned as read and re-saved encrypted, and the plain copy is removed only
	 * if that save succeeds. A missing file or any failure returns null, and failures are logged
	 * only when encryption applies.
	 */
	public static byte[] loadFileWithEncrypt(Context ctx, String name)
	{
		if (TextUtils.isEmpty(name))
		{
			return null;
		}
		
		byte[] imgByte = null;
        FileInputStream fileInPutStream = null;
        
        boolean isNeedEncrypt = false; 
        
        boolean isOldFile = false;
        
        boolean skipEncryptFile = isSkipEncryptFile(name); // 需要判斷是否是跳過加密的檔案
        
        isNeedEncrypt = StorageInfo.getInstance().enableEncrypt && !skipEncryptFile;
        
        try
        {
	        if (isNeedEncrypt)
	        {
	        	fileInPutStream = openFileInternal(ctx, byte2Hex(name.getBytes()));
	        	
	        	if (fileInPutStream == null)
	        	{
	        		fileInPutStream = openFileInternal(ctx, name);
	        		
	        		isOldFile = fileInPutStream != null ? true : false; // 打開成功，認為是老檔案
	        	}
	        }
	        else
	        {
	        	fileInPutStream = openFileInternal(ctx, name);
	        }
	        
	        if (fileInPutStream != null)
	        {
	        	int length = fileInPutStream.available();
	    		byte[] fileByte = new byte[length];
	    		
	    		fileInPutStream.read(fileByte);
	    		
	    		fileInPutStream.close();
	    		
	    		
	    		if (isOldFile)
	    		{
	    			if (saveFileInternal(ctx, name, fileByte, true))
	    			{
	    				deleteFileInternal(ctx, name, false);
	    			}
	    			
	    			imgByte = checkAndRemoveBOM(fileByte, name);
	    		}
	    		else
	    		{
	    			if (isNeedEncrypt)
	                {
						imgByte = CryptUtil.decByte(fileByte);
					}
	                else
	                {
	                	imgByte = fileByte;
	                }
					imgByte = checkAndRemoveBOM(imgByte, name);
	    		}
	            
	        }
        }
        catch (IOException e)
        {
        	if (isNeedEncrypt)
            {
	        	if (Logger.getDebug())
	            {
	                Logger.debug("load file [" + name + "] with IOException Exception:");
	            }
	
	            if (Logger.getDebug())
	            {
	                Logger.debug(e.getMessage());
	            }
            }
        }
        catch (Exception e)
        {
        	if (isNeedEncrypt)
        	{
	        	if (Logger.getDebug())
	            {
	                Logger.debug("load file [" + name + "] with Exception Exception:");
	            }
	            if (Logger.getDebug())
	            {
	                Logger.debug(e.getMessage());
	            }
        	}
        }
        finally
        {
        	closeQuietly(fileInPutStream);
        }
        return imgByte;
	}

	/**
	 * Reads the plain name and strips a byte order mark; a missing file or any error returns null.
	 */
	public static byte[] loadFileWithoutEncrypt(Context ctx, String name)
	{
		byte[] returnFile = null;
		try
		{
			FileInputStream fileInput = openFileInternal(ctx, name);
			int length = fileInput.available();

			byte[] buf = new byte[length];
			

			fileInput.read(buf);
			fileInput.close();
			returnFile = checkAndRemoveBOM(buf, name);

		} 
		catch (Exception e)
		{
			if (Logger.getDebug())
			{
				Logger.debug("load file [" + name + "] without encrypt exception:");
			}
			if (Logger.getDebug())
			{
				Logger.debug(e.getMessage());
			}
			return null;
		}
		return returnFile;
	}
	
	/**
	 * Closes c if it is non-null and ignores IOException, so it can run in finally after an
	 * explicit close.
	 */
	private static void closeQuietly(Closeable c)
	{
		if (c != null)
		{
			try
			{
				c.close();
			}
			catch (IOException e)
			{
				// nothing more can be done here
			}
		}
	}

	/**
	 * Returns null instead of throwing when the file is missing, which lets callers fall back to
	 * another name.
	 */
	private static FileInputStream openFileInternal(Context ctx, String name)
	{
		FileInputStream fileInPutStream = null;
		try
		{
			fileInPutStream = ctx.openFileInput(name);
		}
		catch (FileNotFoundException e)
		{
			if (Logger.getDebug())
            {
                Logger.debug("open file " + name + "failed:");
            }
            if (Logger.getDebug())
            {
                Logger.debug(e.getMessage());
            }

			return null;
		}
		
		return fileInPutStream;
	}

	/**
	 * Decodes the bytes before the first zero byte, or all of them if there is none, as trimmed
	 * UTF-8. Example: {0x41, 0x42, 0, 0x43} gives "AB".
	 */
	public static String readANSIString(byte[] data)
	{
		int x = 0;
		for (int i = 0; i < data.length; i++)
		{
			if (data[i] == 0)
			{
				break;
			}
			x++;
		}
		byte[] raw = readBytes(data, 0, x);
		return readString(raw, 0, raw.length);
	}

	/**
	 * Reads a whole asset as trimmed UTF-8; any failure returns an empty string.
	 */
	public static String readAssetFile(Context ctx, String name)
	{
		String result = "";
		InputStream ins = null;
		try
		{
			ins = ctx.getAssets().open(name);
			int length = ins.available();
			byte[] rdata = new byte[length];
			ins.read(rdata);
			result = IOUtility.readString(rdata);
			ins.close();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			closeQuietly(ins);
		}
		return result;
	}

	/**
	 * Returns the byte at offset; length only sizes a temporary copy and must be at least 1.
	 */
	public static byte readByte(byte[] data, int offset, int length)
	{
		return readBytes(data, offset, length)[0];
	}

	public static byte[] readBytes(byte[] data, int offset, int length)
	{
		byte[] result = new byte[length];
		System.arraycopy(data, offset, result, 0, length);
		return result;
	}

	public static String readString(byte[] data)
	{
		return data == null ? "" : readString(data, 0, data.length);
	}

	/**
	 * The decoded text is trimmed; a bad range or other runtime error gives an empty string.
	 */
	public static String readString(byte[] data, int offset, int length)
	{
		String result = "";
		try
		{
			result = new String(data, offset, length, "UTF-8").trim();
		} 
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} 
		catch (java.lang.RuntimeException e)
		{
			return "";
		}
		return result;
	}

	public static String readStringWithoutTrim(byte[] data)
	{
		return data == null ? "" : readStringWithoutTrim(data, 0, data.length);
	}

	/**
	 * Same as readString, but leading and trailing whitespace is kept.
	 */
	public static String readStringWithoutTrim(byte[] data, int offset, int length)
	{
		String result = "";
		try
		{
			result = new String(data, offset, length, "UTF-8");
		} 
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} 
		catch (java.lang.RuntimeException e)
		{
			return "";
		}
		return result;
	}

	/**
	 * UTF-8 encoding; a null str is caught and returns null.
	 */
	public static byte[] readBytes(String str)
	{
		byte[] rt = null;
		try
		{
			rt = str.getBytes("UTF-8");
		} 
		catch (Exception e)
		{
			return null;
		}

		return rt;
	}

	/**
	 * Replaces the content of any File, with no byte order mark removal or encryption; errors only
	 * print a stack trace.
	 */
	public static void saveFile(File file, byte[] data)
	{
		FileOutputStream out;
		try
		{
			out = new FileOutputStream(file);
			out.write(data);
			out.close();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static boolean saveFile(Context ctx, String name, byte[] data)
	{
		return saveFileInternal(ctx, name, data, false);
	}

	/**
	 * Core writer. It encrypts when encry is true and the extension is not skipped, while the
	 * public callers apply the global switch. Null data writes an empty file. The byte order mark
	 * is removed before encryption, and the file is replaced in private mode. Returns false on an
	 * empty name or an I/O failure.
	 */
	private static boolean saveFileInternal(Context ctx, String name, byte[] data, boolean encry)
	{
		if (Logger.getDebug())
		{
			Logger.debug("saveFileInternal(" + name + ",encrypt=" + encry + ")");
		}

		if (TextUtils.isEmpty(name))
		{
			return false;
		}
		if (null == data)
		{
			data = new byte[0];
		}
		
		boolean isNeedEncrypt = encry;
		
		boolean skipEncryptFile = isSkipEncryptFile(name); // 需要判斷是否是跳過加密的檔案
		
		isNeedEncrypt = isNeedEncrypt && !skipEncryptFile;

		FileOutputStream out = null;
		try
		{
			// The name is converted before the log messages below, so failures log the stored
			// name.
			name = isNeedEncrypt ? byte2Hex(name.getBytes()) : name;
			data = checkAndRemoveBOM(data, name);

			out = ctx.openFileOutput(name, Context.MODE_PRIVATE);
			if (isNeedEncrypt)
			{
				byte[] dataenc;

				try
				{
					dataenc = CryptUtil.encByte(data);
				} 
				catch (Exception e)
				{
					throw (e);
				}
				out.write(dataenc);
			}
			else
			{
				out.write(data);
			}
			out.flush();
			out.close();
			return true;

		} 
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			if (Logger.getDebug())
			{
				Logger.debug("save file [" + name +"] with FileNotFound Exception:");
			}
			if (Logger.getDebug())
			{
				Logger.debug(e.getMessage());
			}
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			if (Logger.getDebug())
			{
				Logger.debug("save file [" + name +"] with IOException Exception:");
			}
			if (Logger.getDebug())
			{
				Logger.debug(e.getMessage());
			}
			return false;
		}
		finally
		{
			closeQuietly(out);
		}
	}
	
	/**
	 * Encrypts only when the global switch is on; skipped extensions are still stored plain.
	 */
	public static boolean saveFileWithEncrypt(Context ctx, String name, byte[] data)
	{
		return saveFileInternal(ctx, name, data, StorageInfo.getInstance().enableEncrypt);
		
	}
	
	public static boolean saveFileWithoutEncrypt(Context ctx, String name, byte[] data)
	{
		return saveFileInternal(ctx, name, data, false);
		
	}

	/**
	 * Appends each char's hex code without padding, so codes below 0x10 give one digit (a newline
	 * becomes "a") and codes above 0xFF give more than two.
	 */
	public static String strToHex(String str)
	{
		if (TextUtils.isEmpty(str))
		{
			return "";
		}
		StringBuilder sb = new StringBuilder();
		char[] chars = str.toCharArray();
		for (char ch : chars)
		{
			sb.append(Integer.toHexString(ch));
		}
		return sb.toString();
	}
}
