/*
 * Groups empty subclasses of spongycastle's RSA digest-signature SPIs, one per digest from MD2 to
 * SHA512. They expose those implementations under this package's class names, and every behaviour
 * is inherited without change.
 */
package tw.com.norvato.sigspi;

/**
 * CHT 提供者 (ChtRsaSignEntries) 的摘要 RSA 簽章 (PKCS#1 v1.5)，各摘要一個類別；簽章以 spongycastle 的實作完成，
 * 私鑰為 P12PrivateKey / P11PrivateKey (RSAPrivateKey)。
 */
public class DigestSignatureSpi {

	/**
	 * Adds nothing of its own; signing and verifying come entirely from the parent class.
	 */
	public static class MD2 extends org.spongycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi.MD2 {
	}

	public static class MD5 extends org.spongycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi.MD5 {
	}

	public static class SHA1 extends org.spongycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi.SHA1 {
	}

	public static class SHA256 extends org.spongycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi.SHA256 {
	}

	public static class SHA384 extends org.spongycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi.SHA384 {
	}

	public static class SHA512 extends org.spongycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi.SHA512 {
	}
}
