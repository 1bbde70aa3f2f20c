/*
 * Speaks quotes for stock items: for each item whose data has changed, it builds a text string,
 * maps every character through the shared sound map to a stored wave file, and joins their sample
 * data under the first file's header. It writes the result to a private file and plays it. start()
 * clears the list, starts a worker thread that runs run(), and registers a network listener that
 * decodes and saves wave files arriving in JSON replies. Missing sound files trigger download
 * requests through the shared SoundPlayNetwork. mediaPlay() blocks the worker until a completion
 * or error callback, or stop(), calls reset(). After that the worker moves to the next item.
 */
package com.drateto.appwidget.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.drateto.appwidget.R;
import com.drateto.appwidget.WidgetSTKData;
import com.drateto.appwidget.easyNetwork.RefreshListener;
import com.drateto.appwidget.object.StockAppInfo;
import com.drateto.loginflow.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 將即時語音播放之wave檔進行完整連結後播放.
public class SoundPlayV3 implements Runnable {

	private static final String TAG = SoundPlayV3.class.getSimpleName();
	/**
	 * Gates every debug log call in this class.
	 */
	private static boolean DEBUG = false;

	private List<WidgetSTKData> stk;
	/**
	 * Keeps the worker loop in run() going; stop() clears it and start() sets it.
	 */
	private volatile boolean isLive;
	/**
	 * Set by reset() or releaseFailed() and polled by the wait loop in mediaPlay(), so the worker
	 * knows playback has ended.
	 */
	private volatile boolean soundPlaycomplete;
	private Thread thread;

	private Context context;
	/**
	 * Null whenever nothing is playing; reset() and releaseFailed() null it, which also ends the
	 * wait loop.
	 */
	private volatile MediaPlayer mediaPlay = null;

	protected final SoundPlayNetwork soundPlayNetwork = SoundPlayNetwork.getInstatnce();

	/**
	 * 建構子
	 * 
	 * @param c
	 *            Context
	 */
	public SoundPlayV3(Context c) {
		this.context = c;
	}

	private boolean checkSTKSoundPlay(WidgetSTKData soundPlaySTKItem) {
		// An item is eligible only while its soundOn flag is set; run() clears the flag once it
		// speaks the item.
		return soundPlaySTKItem != null && soundPlaySTKItem.soundOn;
	}

	/**
	 * 確認語音資料狀態
	 * 
	 * @param sName
	 *            : Stock name.
	 * @reutrn true 已經有語音檔. 可以直接播放.不需下載語音. <br>
	 *         false 表示有語音檔需要下載.
	 */
	private boolean checkSoundFileExist(HashMap<Character, String> soundMap, String sName) {
		// Spaces are stripped so they are never looked up in the map.
		sName = sName.replaceAll(" ", "");
		int sLen = sName.length();

		boolean isFoundValue = true;

		for (int i = 0; i < sLen; i++) {
			char key = sName.charAt(i);

			if (DEBUG) Log.d(TAG, "   is check keyword = " + key);

			// Characters without a map entry are ignored and do not make the result false.
			if (soundMap.containsKey(key)) {
				String value = soundMap.get(key);

				if (DEBUG) Log.d(TAG, "   is check soundMap.containsKey = " + key + "  soundName =   " + value);

				if (!context.getFileStreamPath(value).exists()) {
					if (DEBUG) Log.d(TAG, "   is not Find value of  = " + key);
					// The result becomes false if any mapped file is missing, but the loop goes on
					// and requests a download for every missing file, not just the first.
					isFoundValue = false;
					soundPlayNetwork.makeSoundFileUrl(value);
					soundPlayNetwork.startToSend();
				}
			}
		}
		return isFoundValue;
	}

	/**
	 * Turns the integer digits into a spoken-number form by inserting unit strings from resources
	 * according to each digit's place. The fractional part is kept as typed.
	 */
	private String formatNumber(String String) {
		if (String.length() > 1) {
			boolean minus = false;
			if (String.charAt(0) == '-') {
				minus = true;
				String = String.substring(1);
			}
			int p = String.indexOf(".");
			if (p == -1) {
				p = String.length();
			}

			StringBuilder build = new StringBuilder();
			char ten = context.getResources().getString(R.string.appwidget_ten).charAt(0);
			char two = context.getResources().getString(R.string.appwidget_two).charAt(0);

			// j counts places from the right, so j=2 is tens, j=3 hundreds and j=5 the next larger
			// unit. For "1234.5" the digits are read as 4, 3, 2, 1, with the ten, hundred and
			// thousand units placed before 4, 3 and 2. A zero digit gets no unit.
			for (int i = p - 1, j = 1; i > -1; i--, j++) {

				char current = String.charAt(i);
				if (current != '0') {
					if (j == 2 || j == 6) {
						build.insert(0, ten);
					} else if (j == 3 || j == 7) {
						build.insert(0, context.getResources().getString(R.string.appwidget_hundred));
					} else if (j == 4 || j == 8) {
						build.insert(0, context.getResources().getString(R.string.appwidget_thousand));
					} else if (j == 5) {
						build.insert(0, context.getResources().getString(R.string.appwidget_million));
					} else if (j == 9) {
						build.insert(0, context.getResources().getString(R.string.appwidget_billion));
					} else if (j == 10) {
						build.insert(0, context.getResources().getString(R.string.appwidget_trillion));
					}
				}
				build.insert(0, current);
			}
			if (build.indexOf(context.getResources().getString(R.string.appwidget_one_ten)) == 0) {
				build.deleteCharAt(0);
			} else if (build.length() > 1 && build.indexOf("2") == 0 && build.charAt(1) != ten) {
				build.setCharAt(0, two);
			}
			int r = build.length() - 1;
			int z = -1;
			// Finds where the run of trailing '0' characters starts. For "100" the build is 1,
			// hundred unit, 0, 0, and it is cut back to 1 plus the hundred unit. Zeros in the
			// middle stay.
			while (r > -1 && build.charAt(r) == '0') {
				z = r;
				r--;
			}
			if (z > 0) {
				String s = build.substring(0, z);
				build.delete(0, build.length());
				build.append(s);
			}
			r = build.length() - 1;
			// The search starts at index 1, so a leading "2" is handled only by the check above. A
			// '2' at the last position is never replaced.
			for (int x = 0; (x = build.indexOf("2", x + 1)) > -1;) {
				if (x > 0 && x < r) {
					if (build.charAt(x - 1) != ten && build.charAt(x + 1) != ten) {
						build.setCharAt(x, two);
					}
				}
			}
			if (minus == true) {
				build.insert(0, context.getResources().getString(R.string.appwidget_minus));
			}
			// Appends everything from the decimal point on, for example ".5"; with no point, p
			// equals the length and nothing is added.
			build.append(String.substring(p));
			return build.toString();
		} else {
			if (String.equals("0")) {
				return "0";
			} else {
				// A single character, "0" included, is returned unchanged.
				return String;
			}
		}
	}

	public static int getIntegerFromBytes(byte[] b, int position) {
		int result = 0;
		// Reads four bytes little-endian, so bytes 10 27 00 00 (hex) give 10000.
		result = ((b[position + 0] & 0xff) | ((b[position + 1] & 0xff) << 8) | ((b[position + 2] & 0xff) << 16) | ((b[position + 3] & 0xff) << 24));
		return result;
	}

	private int getLen() {
		return stk != null ? stk.size() : 0;
	}

	// 音效大小
	public static int getPhoneVolume(Context context, int name) {
		// 定義AudioManager
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return am.getStreamVolume(name);
	}

	private WidgetSTKData getSTKItem(int i) {
		// Out-of-range indexes give null instead of throwing.
		return stk != null && i < getLen() ? stk.get(i) : null;
	}

	/**
	 * 取得語音字串
	 */
	private String getSoundText(HashMap<Character, String> soundMap, StringBuffer buf, WidgetSTKData stockData) {
		String code = stockData.getSID();
		String name = stockData.getName();
		buf.setLength(0);
		// The name is spoken only if every mapped character of it already has a file; otherwise
		// the code is used while the downloads run.
		boolean existName = checkSoundFileExist(soundMap, name);
		if (existName) {
			if (DEBUG) Log.d(TAG, "    name  = " + name);
			buf.append(name.replaceAll("/", ""));
		} else {
			buf.append(code.replaceAll("/", ""));
		}
		// These marker characters are played only if the sound map has entries for them, because
		// run() skips characters that have no entry.
		buf.append("α");
		// A null or "0" price switches to the previous-close wording.
		if (stockData.getPrice() != null && !stockData.getPrice().equals("0")) {

			buf.append(formatNumber(stockData.getPrice()));
			buf.append("β");
			String temp = stockData.getChange();
			// The first character of the change picks the wording. Only '+' and '-' also speak the
			// amount after the sign, and any other first character adds nothing.
			if (temp.substring(0, 1).equals("+")) {
				// 報價
				buf.append(context.getResources().getString(R.string.appwidget_upp));
				buf.append(formatNumber((stockData.getChange().substring(1))));
			} else if (temp.substring(0, 1).equals("-")) {
				// 報價
				buf.append(context.getResources().getString(R.string.appwidget_dnp));
				buf.append(formatNumber((stockData.getChange().substring(1))));
			} else if (temp.substring(0, 1).equals("*")) {
				// 報價
				buf.append(context.getResources().getString(R.string.appwidget_up_price));
			} else if (temp.substring(0, 1).equals("/")) {
				// 報價
				buf.append(context.getResources().getString(R.string.appwidget_down_price));
			} else if (temp.substring(0, 1).equals("=")) {
				// 報價
				buf.append(context.getResources().getString(R.string.appwidget_bal));
			}
		} else {
			// 昨收
			buf.append(context.getResources().getString(R.string.appwidget_y_close));
			buf.append(formatNumber(stockData.getPreClose()));
		}
		buf.append("γ");
		buf.append("δ");
		buf.append("ε");
		return buf.toString();
	}

	public static byte[] getBytesFromInteger(int n) {
		// Inverse of getIntegerFromBytes: 1036 becomes bytes 0C 04 00 00 (hex), low byte first.
		byte[] bytes = new byte[4];
		bytes[0] = (byte) (n & 0xff);
		bytes[1] = (byte) ((n >> 8) & 0xff);
		bytes[2] = (byte) ((n >> 16) & 0xff);
		bytes[3] = (byte) ((n >> 24) & 0xff);
		return bytes;
	}

	public static FileDescriptor loadFileDescriptor(Context context, String sName) {
		FileDescriptor fd = null;
		try {
			// The stream is not closed here, so the descriptor stays valid for the caller.
			FileInputStream fis = context.openFileInput(sName);
			fd = fis.getFD();
		} catch (IOException e) {
			return null;
		}
		return fd;
	}

	private void mediaPlay(HashMap<Character, String> soundMap, FileDescriptor source) {
		// Set up under the lock that reset() takes, so stop() cannot stop or release the
		// player half-way through.
		synchronized (this) {
		try {
			soundPlaycomplete = false;
			mediaPlay = new MediaPlayer();
			// run() closes the source stream only after this method returns, and it returns only
			// after playback ends.
			mediaPlay.setDataSource(source);
			mediaPlay.setLooping(false);
			mediaPlay.setAudioStreamType(AudioManager.STREAM_MUSIC);
			int volume = getPhoneVolume(context, AudioManager.STREAM_MUSIC);
			mediaPlay.setVolume(volume, volume);
			mediaPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer arg0) {
					if (DEBUG) Log.d(TAG, " @@ now~onCompletion");
					reset();
				}
			});

			mediaPlay.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (DEBUG) Log.d(TAG, " @@ now~onError");
					reset();
					return false;
				}
			});
			if (DEBUG) Log.d(TAG, " @@ now~to play sound!!!");
			mediaPlay.prepare();
			mediaPlay.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			releaseFailed();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			releaseFailed();
		} catch (Exception e) {
			e.printStackTrace();
			releaseFailed();
		}
		}
		// 等待播放結束
		while (true) {
			if (soundPlaycomplete == true) {
				break;
			}
			if (mediaPlay == null) {
				break;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}

		}
	}

	/**
	 * Releases without calling stop(), because setup may have failed before the player was
	 * prepared.
	 */
	private synchronized void releaseFailed() {
		if (mediaPlay != null) {
			mediaPlay.release();
		}
		soundPlaycomplete = true;
		mediaPlay = null;
	}

	private synchronized void reset() {
		if (mediaPlay != null) {
			mediaPlay.stop();
			mediaPlay.release();
		}
		soundPlaycomplete = true;
		mediaPlay = null;
	}

	/**
	 * Returns true while a worker thread is recorded and not marked interrupted; on seeing the
	 * interrupt flag it also drops the reference.
	 */
	public boolean checkThread() {
		if (thread != null) {
			if (this.thread.isInterrupted()) {
				this.thread = null;
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * 執行語音播放
	 */
	@Override
	public void run() {
		StringBuffer buf = new StringBuffer();
		byte header[] = null;

		while (isLive) {
			for (int i = 0; i < getLen(); i++) {
				WidgetSTKData soundPlaySTKItem = getSTKItem(i);
				if (DEBUG) Log.d(TAG, " soundPlaySTKItem.isDataChanged()  =  " + soundPlaySTKItem.isDataChanged());

				if (checkSTKSoundPlay(soundPlaySTKItem) && StockAppInfo.soundMap != null && soundPlaySTKItem.isDataChanged()) {
					// Clearing the flag here makes each item speak once until something sets
					// soundOn again.
					soundPlaySTKItem.soundOn = false;
					header = null;
					byte[] file = null;
					ByteArrayOutputStream waveOut = new ByteArrayOutputStream();
					String sText = getSoundText(StockAppInfo.soundMap, buf, soundPlaySTKItem);
					char[] sChar = sText.toCharArray();
					for (int j = 0; j < sChar.length; j++) {
						if (StockAppInfo.soundMap.containsKey(sChar[j])) {
							String key = StockAppInfo.soundMap.get(sChar[j]);
							file = CommonUtility.loadFile(context, key);
							if (file != null) {
								// A file shorter than 44 bytes cannot hold the header fields read
								// below, so it is skipped.
								if (file.length < 44) {
									continue;
								}
								// 以第一個字的 wave 檔頭作為合併後的檔頭
								if (j == 0) {
									header = new byte[40];
									System.arraycopy(file, 0, header, 0, 40);
								}

								// Bytes 40 to 43 hold the sample-data length. Every piece except
								// the last contributes one byte less, and the length is capped to
								// the bytes actually present after offset 44.
								int len = getIntegerFromBytes(file, 40);
								if (j < sChar.length - 1) {
									len--;
								}
								len = Math.min(len, file.length - 44);
								if (len > 0) {
									waveOut.write(file, 44, len);
								}
							} else {
								// A missing file is only requested here. The listener set in
								// start() saves it, so a later pass can use it.
								soundPlayNetwork.makeSoundFileUrl(key);
								soundPlayNetwork.startToSend();
							}
						}
					}

					if (header != null) {
						try {
							if (DEBUG) Log.d(TAG, "  header  is not null and ready to play");
							int cnt = waveOut.toByteArray().length;
							// The size field at bytes 4 to 7 is the total file length minus 8: 40
							// header bytes plus 4 length bytes plus cnt, minus 8, which is cnt+36.
							// For cnt=1000 it holds 1036 and the file is 1044 bytes.
							byte[] headerSize = getBytesFromInteger(cnt + 36);
							header[4] = headerSize[0];
							header[5] = headerSize[1];
							header[6] = headerSize[2];
							header[7] = headerSize[3];
							// The same private file is overwritten for every item, which works
							// because mediaPlay() does not return until playback has ended.
							FileOutputStream fos = context.openFileOutput("tmpWaveFile", Context.MODE_PRIVATE);
							try {
								fos.write(header);
								fos.write(getBytesFromInteger(cnt));
								fos.write(waveOut.toByteArray());
								fos.flush();
							} finally {
								fos.close();
							}
							FileInputStream fis = context.openFileInput("tmpWaveFile");
							try {
								mediaPlay(StockAppInfo.soundMap, fis.getFD());
							} finally {
								fis.close();
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				try {
					// Pauses 200 ms after each item, whether or not it was played, and checks
					// isLive so stop() takes effect between items.
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				if (!isLive) {
					break;
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void setData(List<WidgetSTKData> stk) {
		if (DEBUG) Log.d(TAG, "   SoundPlay setDATA ~~~~~  ");
		this.stk = stk;
	}

	public void start() {
		// The list is cleared, so nothing plays until setData() supplies items.
		setData(null);
		isLive = true;
		thread = new Thread(this);
		thread.start();
		SoundPlayNetwork.setOnKeyListener(new RefreshListener() {

			@Override
			public void onRefresh() {
				if (DEBUG) Log.d(TAG, " is get onRefresh");
			}

			@Override
			public void onRefreshFail(int i, Object result) {
				if (DEBUG) Log.d(TAG, " is get onRefreshFail");

			}

			@Override
			public void onRefreshSuccess(int i, Object result) {
				if (DEBUG) Log.d(TAG, " is get ReCall");
				try {
					// The reply is expected to hold "root" with a "wav_files" array of objects
					// that have "file_name" and "file_content".
					JSONObject dataArray = ((JSONObject) result).getJSONObject("root");
					if (dataArray != null && dataArray.getJSONArray("wav_files") != null) {
						// 取得音效檔
						JSONArray array = dataArray.getJSONArray("wav_files");
						for (int k = 0; k < array.length(); k++) {
							JSONObject wav = array.getJSONObject(k);
							String wave64 = wav.getString("file_content");
							Base64 decoder = new Base64();
							// The file is saved under its name cut at the first '.'. A name
							// without '.' gives -1, the substring throws, and the general catch
							// skips the remaining files.
							int index = wav.getString("file_name").indexOf(".");
							if (DEBUG) Log.d(TAG, " realName[0] = " + wav.getString("file_name").substring(0, index));
							CommonUtility.saveFile(context, wav.getString("file_name").substring(0, index), decoder.decode(wave64));
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void stop() {
		if (this.thread != null) {
			isLive = false;
			// reset() ends any current playback, so a worker waiting in mediaPlay() stops waiting.
			reset();
			this.thread.interrupt();
			this.thread = null;
		}
	}

	public void switchStatus(int i, boolean b) {
		// Writes element i back into the list at the same index; indexes at or beyond the size are
		// ignored.
		if (stk != null && i < getLen()) {
			WidgetSTKData data = stk.get(i);
			stk.set(i, data);
		}
	}

	public void updateData(int i, WidgetSTKData data) {
		// Replaces element i only when a list is set and i is below its size.
		if (stk != null && i < getLen()) {
			stk.set(i, data);
		}
	}
}
