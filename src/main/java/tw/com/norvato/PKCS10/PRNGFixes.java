/*
 * Reseeds the OpenSSL random generator by reflection on the platform's NativeCrypto class, and
 * only on SDK 16 to 18. It first mixes in a seed built from clock readings, process ids and build
 * strings, then loads 1024 bytes from /dev/urandom. Any failure along the way, including a missing
 * class or method or a short read, surfaces as a SecurityException, so callers cannot go on with
 * an unseeded generator unnoticed.
 */
package tw.com.norvato.PKCS10;

import android.os.Build;
import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Android 4.1 ~ 4.3（API 16 ~ 18）的 OpenSSL 亂數產生器未正確取種：產生金鑰前以裝置資訊與
 * /dev/urandom 重新取種。其他版本不需修正。
 */
final class PRNGFixes {
	private static final int VERSION_CODE_JELLY_BEAN = 16;
	private static final int VERSION_CODE_JELLY_BEAN_MR2 = 18;

	private PRNGFixes() {
	}

	static void apply() {
		// Both bounds are inclusive: SDK 15 or 19 returns at once without touching NativeCrypto.
		if (Build.VERSION.SDK_INT < VERSION_CODE_JELLY_BEAN || Build.VERSION.SDK_INT > VERSION_CODE_JELLY_BEAN_MR2) {
			return;
		}
		try {
			Class<?> nativeCrypto = Class.forName("org.apache.harmony.xnet.provider.jsse.NativeCrypto");
			nativeCrypto.getMethod("RAND_seed", byte[].class).invoke(null, generateSeed());
			int bytesRead = (Integer) nativeCrypto.getMethod("RAND_load_file", String.class, long.class)
					.invoke(null, "/dev/urandom", 1024L);
			// RAND_load_file returns how many bytes it loaded. Any count other than the 1024
			// requested is treated as failure, and the catch below rewraps it as a
			// SecurityException.
			if (bytesRead != 1024) {
				throw new IOException("Unexpected number of bytes read from Linux PRNG: " + bytesRead);
			}
		} catch (Exception e) {
			throw new SecurityException("Failed to seed OpenSSL PRNG", e);
		}
	}

	private static byte[] generateSeed() throws IOException {
		ByteArrayOutputStream seedBuffer = new ByteArrayOutputStream();
		DataOutputStream seedBufferOut = new DataOutputStream(seedBuffer);
		// Field order is fixed: two longs, two ints, then the UTF-8 bytes of fingerprint and
		// serial joined together.
		seedBufferOut.writeLong(System.currentTimeMillis());
		seedBufferOut.writeLong(System.nanoTime());
		seedBufferOut.writeInt(Process.myPid());
		seedBufferOut.writeInt(Process.myUid());
		seedBufferOut.write((Build.FINGERPRINT + Build.SERIAL).getBytes("UTF-8"));
		seedBufferOut.close();
		return seedBuffer.toByteArray();
	}
}
