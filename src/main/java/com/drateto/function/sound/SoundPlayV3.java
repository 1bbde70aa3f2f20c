/*
 * Voices price updates for items in a list. start() launches a worker thread that scans the
 * STKItem list. For each flagged item it builds a text of name or code, price or previous close,
 * and up/down wording, maps each character through CommonInfo.soundMap to a WAV clip, splices the
 * clips into one file and plays it, blocking until the clip ends. Clips not yet on disk are
 * requested with PublishTelegram, and callback() saves the replies for later passes. start()
 * clears the list, so setData() must come after it. The player and its completion flag are changed
 * under this object's lock.
 */
package com.drateto.function.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.PhoneUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class SoundPlayV3 implements Runnable, ICallback {
	/**
	 * Volatile so the worker sees stop() clear it and leaves run().
	 */
	private volatile boolean isLive;
	private Thread thread;
	private ArrayList<STKItem> stk;
	/**
	 * Volatile because the worker polls it while reset(), from stop() or a player listener, sets
	 * it to null.
	 */
	private volatile MediaPlayer mediaPlay = null;
	/**
	 * When true, mediaPlay() returns at once, so flagged items are still consumed but nothing is
	 * heard.
	 */
	public Boolean isCalling = false;
	private Context context;
	private Properties messageProperties;

	public SoundPlayV3(Context ac) {
		this.context = ac;
		messageProperties = CommonUtility.getMessageProperties(ac);
	}

	public void setData(ArrayList<STKItem> p_stk) {
		stk = p_stk;
	}

	public void start() {
		// This clears any earlier list, so nothing is voiced until setData() is called after
		// start().
		setData(null);
		isLive = true;
		thread = new Thread(this);
		thread.start();
	}

	public void stop() {
		if (thread != null) {
			isLive = false;
			// reset() frees the player and marks playback complete, which ends the wait loop in
			// mediaPlay(). The interrupt then wakes the worker from its sleeps.
			reset();
			thread.interrupt();
			thread = null;
		}
	}

	/**
	 * Flags the item so the next pass of run() voices it once; run() clears the flag when it picks
	 * the item up. A null list or an index at or past the end does nothing.
	 */
	public void switchStatus(int index, boolean play) {
		STKItem stkItem = null;
		if (stk != null && index < getLen()) {
			stkItem = stk.get(index);
			stkItem.soundOn = true;
		} else
			return;
		stk.set(index, stkItem);
	}

	public void updateData(int index, STKItem obj) {
		if (stk != null && index < getLen()) {
			stk.set(index, obj);
		}
	}

	private int getLen() {
		int len = 0;
		if (stk != null) {
			try {
				len = stk.size();
			} catch (Exception e) {
				return 0;
			}
		}
		return len;
	}

	private STKItem getSTKItem(int idx) {
		STKItem stk_item = null;
		if (stk != null && idx < getLen()) {
			stk_item = stk.get(idx);
		}
		return stk_item;
	}

	/**
	 * Removes spaces, then checks the file for each character that has a soundMap entry; unmapped
	 * characters are ignored. Every missing file is requested, not just the first. The result is
	 * true when none is missing, including when no character maps.
	 */
	private boolean checkSoundFileExist(HashMap<Character, String> soundMap, String product) {
		String text = product.replaceAll(" ", "");
		boolean exist = true;

		for (int i = 0, len = text.length(); i < len; i++) {
			char token = text.charAt(i);

			if (soundMap.containsKey(token)) {
				String file = soundMap.get(token);
				if (!context.getFileStreamPath(file).exists()) {
					exist = false;
					// The reply arrives in callback(), which writes the file, so a later check can
					// succeed.
					PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getFile(file, "00000000000000", "AWAVE", ".wav"), this);
				}
			}
		}
		return exist;
	}

	private boolean checkSTKSoundPlay(STKItem item) {
		if (item != null && item.error == null && item.soundOn)
			return true;
		return false;
	}

	/**
	 * Example with default words: deal "1250.5", flag "+" and upDnPrice "12" give name, α,
	 * 1千兩百5十.5, β, 上漲十2, then γδε. The Greek letters are ordinary characters and are voiced only
	 * if soundMap maps them.
	 */
	private String getSoundText(HashMap<Character, String> soundMap, StringBuffer sb, STKItem stkItem) {
		String code = stkItem.code;
		String product = stkItem.name;
		sb.setLength(0);
		// (name) + α + (deal or yclose) + β + (up or dn) + (price) + γ + δ + ε

		if (stkItem.productNameSoundFileExist) {
			sb.append(product);
		} else if (checkSoundFileExist(soundMap, product)) {
			// update productNameSoundFileExist
			stkItem.productNameSoundFileExist = true;
			sb.append(product.replaceAll("/", ""));
		} else {
			// While clips for the name are missing, the code is voiced instead, with / and *
			// removed.
			sb.append(code.replace("/", "").replace("*", ""));
		}
		sb.append("α");
		// With no deal (null or "0"), the previous close is voiced and no up/down part is added.
		if (stkItem.deal == null || stkItem.deal.equals("0")) {
			sb.append(messageProperties.getProperty("YCLOSE", "昨收")).append(formatNumber(stkItem.yClose));
		} else {
			sb.append(formatNumber(stkItem.deal));
			sb.append("β");
			// "+" and "-" add a word and the change amount; "*", "/" and "=" add only a word; any
			// other flag adds nothing after β.
			if (stkItem.upDnFlag.equals("+")) {
				sb.append(messageProperties.getProperty("UPP", "上漲")).append(formatNumber(stkItem.upDnPrice));
			} else if (stkItem.upDnFlag.equals("-")) {
				sb.append(messageProperties.getProperty("DNP", "下跌")).append(formatNumber(stkItem.upDnPrice));
			} else if (stkItem.upDnFlag.equals("*")) {
				sb.append(messageProperties.getProperty("UP_PRICE", "漲停"));
			} else if (stkItem.upDnFlag.equals("/")) {
				sb.append(messageProperties.getProperty("DOWN_PRICE", "跌停"));
			} else if (stkItem.upDnFlag.equals("=")) {
				sb.append(messageProperties.getProperty("BAL", "平盤"));
			}
		}
		sb.append("γ");
		sb.append("δ");
		sb.append("ε");

		return sb.toString();
	}

	@Override
	public void callback(TelegramData td) {
		// A file is saved only when both codes are 0, STATUS is 0 or 1, DATA is present and NAME
		// passes isInsideFilesDir().
		if (td.gatewayCode == 0 && td.peterCode == 0) {
			Bundle data = ParserTelegram.parseFile(td.content);
			if ((data != null)) {
				if (data.getByte("STATUS") == 0 || data.getByte("STATUS") == 1) {
					if (data.containsKey("DATA") && isInsideFilesDir(data.getString("NAME")))
						CommonUtility.saveFile(context, data.getString("NAME"), data.getByteArray("DATA"));
				}
			}
		}
	}

	/**
	 * Both paths are made canonical before the check, so ../ parts are resolved. The target must
	 * lie strictly below the files directory; the directory itself, a null or empty name, or an
	 * IOException all give false.
	 */
	private boolean isInsideFilesDir(String name) {
		if (name == null || name.length() == 0)
			return false;
		try {
			File base = context.getFilesDir().getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Spells the integer part with unit words for speech and keeps any fraction as is. Null gives
	 * "", and any one-character string, "0" included, comes back unchanged.
	 */
	private String formatNumber(String number) {
		if (number == null)
			return "";
		if (number.length() > 1) {
			int a = 0, mod = 1;
			char t1;
			boolean is_minus = false;
			StringBuilder sb = new StringBuilder();

			if (number.charAt(0) == '-') {
				number = number.substring(1);
				is_minus = true;
			}
			a = number.indexOf(".");
			a = (a == -1) ? number.length() : a;

			char ten_unit = messageProperties.getProperty("TEN", "十").charAt(0);
			char two = messageProperties.getProperty("TWO", "兩").charAt(0);

			// Walks digits right to left, with mod as the place value (1 for units). Zero digits
			// get no unit word but are still inserted. Example: "100" builds 1百00, and the
			// trailing-zero step then leaves 1百.
			for (int j = a - 1; j > -1; j--, mod++) {
				t1 = number.charAt(j);
				if (t1 == '0') // 0不處理
					;
				else {
					if (mod == 2 || mod == 6) // 用十、百、千、萬區別幾位數
						sb.insert(0, ten_unit);
					else if (mod == 3 || mod == 7)
						sb.insert(0, messageProperties.getProperty("HUNDRED", "百"));
					else if (mod == 4 || mod == 8)
						sb.insert(0, messageProperties.getProperty("THOUSAND", "千"));
					else if (mod == 5)
						sb.insert(0, messageProperties.getProperty("MILLION", "萬"));
					else if (mod == 9)
						sb.insert(0, messageProperties.getProperty("BILLION", "億"));
					else if (mod == 10)
						sb.insert(0, messageProperties.getProperty("TRILLION", "兆"));
				}
				sb.insert(0, t1);
			}
			// With default words, "12" builds 1十2, and dropping its first character gives 十2.
			if (sb.indexOf(messageProperties.getProperty("ONE_TEN", "1十")) == 0) {
				sb.deleteCharAt(0);
			} else if (sb.length() > 1 && sb.indexOf("2") == 0 && sb.charAt(1) != ten_unit) {
				// 開頭的2改唸「兩」
				sb.setCharAt(0, two);
			}

			// 遞進倒數，尋找尾數是0的字元index
			int zeroIdx = -1;
			// zeroIdx ends at the first of the trailing zeros; unit words count as non-zero and
			// stop the scan.
			for (int b = sb.length() - 1; b > -1; b--) {
				if (sb.charAt(b) == '0') // 尾數是0，繼續倒數
				{
					zeroIdx = b;
				} else // 尾數非0，跳出
					break;
			}

			// A zeroIdx of 0 means every character is 0, as with "00", and then nothing is cut.
			if (zeroIdx > 0) {
				String tmp = sb.substring(0, zeroIdx);
				sb.delete(0, sb.length());
				sb.append(tmp);
			}

			// 檢查中間的2是否改唸「兩」
			int maxIdx = sb.length() - 1;
			int idx = 0;
			// maxIdx never changes, so the loop ends only at the break when no further 2 is found.
			// The search starts past index 0 because a leading 2 was handled above. Example:
			// 1千2百5十 becomes 1千兩百5十.
			while (maxIdx > -1) {
				idx = sb.indexOf("2", ++idx);
				if (idx > -1) {
					if (idx > 0 && idx < maxIdx) {
						if (sb.charAt(idx - 1) != ten_unit && sb.charAt(idx + 1) != ten_unit) {
							// 2的前後都不等於ten_unit，直接改成two
							sb.setCharAt(idx, two);
						}
					}
				} else {
					break;
				}
			}

			if (is_minus) {
				// 負數
				sb.insert(0, messageProperties.getProperty("MINUS", ""));
			}
			// Example: "1250.5" returns 1千兩百5十.5 with default words.
			return sb.toString() + number.substring(a);
		} else if (number.equals("0"))
			return "0";
		else {
			return number;
		}
	}

	/**
	 * Blocks the worker until the clip ends or fails. Interrupts during the wait are swallowed, so
	 * stop() ends it through the flag that reset() sets.
	 */
	private void mediaPlay(HashMap<Character, String> soundMap, FileDescriptor fd) {
		if (isCalling)
			return;
		// Set up under the lock that reset() takes, so stop() cannot stop or release the
		// player half-way through.
		synchronized (this) {
		try {
			// The flag is cleared before the player exists, so the wait below can't exit on the
			// previous clip's flag.
			soundPlaycomplete = false;
			mediaPlay = new MediaPlayer();
			mediaPlay.setDataSource(fd);
			mediaPlay.setLooping(false);
			mediaPlay.setAudioStreamType(AudioManager.STREAM_MUSIC);
			int volume = PhoneUtility.getPhoneVolume(context, AudioManager.STREAM_MUSIC);
			mediaPlay.setVolume(volume, volume);
			// Both the completion and error listeners go through reset(), which ends the wait loop
			// below.
			mediaPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					reset();
				}

			});
			mediaPlay.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					reset();
					return false;
				}

			});
			// If setup or start throws, releaseFailed() sets the flag, so the wait loop can't
			// hang.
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
		// The loop polls outside the lock, so reset() from a listener or from stop() can take the
		// lock.
		while (!soundPlaycomplete && mediaPlay != null) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				continue;
			}

		}
	}

	private volatile boolean soundPlaycomplete;

	/**
	 * Frees a player that failed during setup without calling stop(), and marks playback complete.
	 */
	private synchronized void releaseFailed() {
		if (mediaPlay != null) {
			mediaPlay.release();
		}
		soundPlaycomplete = true;
		mediaPlay = null;
	}

	public synchronized void reset() {
		if (mediaPlay != null) {

			mediaPlay.stop();
			mediaPlay.release();
		}
		soundPlaycomplete = true;
		mediaPlay = null;
	}

	@Override
	public void run() {
		STKItem stkItem = null;

		StringBuffer sb = new StringBuffer();
		while (isLive) {
			// getLen() is read again at each step, so a list swapped in by setData() takes effect
			// mid-pass.
			for (int i = 0; i < getLen(); i++) {
				stkItem = getSTKItem(i);
				if (checkSTKSoundPlay(stkItem)) {
					// The flag is cleared before voicing, so each switchStatus() call gives one
					// announcement.
					stkItem.soundOn = false;
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();

					String text = getSoundText(CommonInfo.soundMap, sb, stkItem);
					char[] ch = text.toCharArray();
					byte[] data;
					// Wave檔頭
					byte[] headData = null;
					for (int j = 0; j < ch.length; j++) {
						if (CommonInfo.soundMap.containsKey(ch[j])) {
							String file = CommonInfo.soundMap.get(ch[j]);
							data = CommonUtility.loadFile(context, file);
							if (data != null && data.length > 0) {
								// The header comes only from the first character's clip. If that
								// clip is unmapped or missing, headData stays null and nothing
								// plays for this item.
								if (j == 0) { // 第一個檔案時要取出檔頭
									headData = new byte[40];
									System.arraycopy(data, 0, headData, 0, 40);
								}
								// The standard WAV layout holds the data length at offset 40 and
								// the samples from byte 44. Only the first header is kept, so
								// every clip is spliced under its format.
								int len = Utility.getIntegerFromBytes(data, 40);// 資料長度
								if (j < ch.length - 1) { // 最後一個檔案不用扣一
									len -= 1;
								}
								outStream.write(data, 44, len);
							} else {
								// A missing or empty clip is requested and skipped, so this
								// announcement plays without it.
								PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getFile(file, "00000000000000", "AWAVE", ".wav"), this);
							}
						}
					}

					// 檔案總長欄位 = 資料長度 + 36
					if (headData != null) {
						try {
							int len = outStream.toByteArray().length;
							// Bytes 4-7 hold the RIFF size, which is the data length plus 36.
							// Example: clips of 1000 and 800 data bytes give 999 + 800 = 1799,
							// stored as 1835.
							byte[] head = Utility.getBytesFromInteger(len + 36); // 4+32
							headData[4] = head[0];
							headData[5] = head[1];
							headData[6] = head[2];
							headData[7] = head[3];

							// MODE_PRIVATE replaces the previous temp file, and the file is closed
							// before it is reopened for playback.
							FileOutputStream outputStream = context.openFileOutput("tmpWaveFile", Context.MODE_PRIVATE);
							try {
								outputStream.write(headData);
								outputStream.write(Utility.getBytesFromInteger(len));
								outputStream.write(outStream.toByteArray());
								outputStream.flush();
							} finally {
								outputStream.close();
							}

							FileInputStream fisAudio = context.openFileInput("tmpWaveFile");
							try {
								// mediaPlay() blocks until playback ends, so the descriptor stays
								// open while the player reads it.
								mediaPlay(CommonInfo.soundMap, fisAudio.getFD());
							} finally {
								fisAudio.close();
							}
						} catch (FileNotFoundException fnfe) {
							fnfe.printStackTrace();
						} catch (IOException ioe) {
							ioe.printStackTrace();
						}
					}
				}
				try {
					// The worker pauses after each item, voiced or not, and then checks isLive so
					// stop() takes effect mid-pass.
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				if (!isLive)
					break;

			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void callbackTimeout() {
	}
}
