/*
 * Exercises the certificate and signing helpers the app uses. Several libraries (twcalib, CGUtils,
 * P10Utility, Chtcalib) create keys and certificate requests. The issue helper acts as a throwaway
 * CA that signs each request, and the results are checked with the app's own verifier or with
 * Spongy Castle. The remaining tests cover CMS decryption for a second recipient, repair of a
 * stored PFX through MyDrateto, that no descriptor stays open on the temporary key file after a
 * failure, and that the auction web view's JavaScript bridge answers only on the page it started
 * on.
 */
package com.drateto.securities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.changingtec.jpki.android.CGUtils;
import com.dorteren.MyDrateto;
import com.drateto.securities.certificate.CaInfo;
import com.drateto.securities.model.IWebViewAuction;
import com.drateto.securities.widget.DratetoWebViewAuction;
import com.twca.crypto.twcalib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.cms.CMSAlgorithm;
import org.spongycastle.cms.CMSEnvelopedDataGenerator;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.SignerInformation;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.spongycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.spongycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.spongycastle.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import tw.com.norvato.CryptoUtil;
import tw.com.norvato.P12PrivateKey;
import tw.com.norvato.P7Utility;
import tw.com.norvato.PKCS10.P10Utility;
import tw.com.norvato.TokenException;
import tw.com.norvato.chtcalib.Chtcalib;

/**
 * Robolectric supplies the Application context that the libraries use for loading and for file
 * storage.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificateTest {

	/** 測試用 CA：依 CSR 核發憑證 */
	private static String issue(String csrBase64) throws Exception {
		// Each call makes a new CA key pair. The tests never check the issued certificate against
		// the CA, so this key is used only to sign.
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair ca = gen.generateKeyPair();
		// The request arrives as Base64 of its DER bytes, so it is decoded before parsing.
		PKCS10CertificationRequest csr = new PKCS10CertificationRequest(Base64.decode(csrBase64));
		// A request whose signature does not match its own public key fails the test here, so
		// every caller of issue also checks that the request is well formed.
		assertTrue(csr.isSignatureValid(new JcaContentVerifierProviderBuilder()
				.build(new JcaPKCS10CertificationRequest(csr).getPublicKey())));
		// The serial 0x1234AB is what getHexSN must later report as "1234AB". The subject and
		// public key are copied from the request, and the certificate is valid from one minute ago
		// for 365 days.
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name("CN=Test CA"),
				BigInteger.valueOf(0x1234AB), new Date(System.currentTimeMillis() - 60000L),
				new Date(System.currentTimeMillis() + 86400000L * 365), csr.getSubject(),
				new JcaPKCS10CertificationRequest(csr).getPublicKey());
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())));
		// The result is one Base64 string of the DER certificate, which is the form ImportCert,
		// ComposePKCS12 and the verifiers below decode.
		return new String(Base64.encode(cert.getEncoded()));
	}

	/** TWCA：產生金鑰與 CSR、匯入核發的憑證、簽章，簽章以程式的 CryptoUtil 驗證 */
	@Test
	public void twcaRequestIsSignedAndTheSignatureVerifies() throws Exception {
		twcalib lib = new twcalib();
		// In these calls a return of 0 means success, and every twcalib call checked below is
		// compared against 0 or against a named error constant.
		assertEquals(0, lib.Load(RuntimeEnvironment.getApplication()));
		assertEquals(0, lib.MakeCSR(1024, "CN=A123456789", "1234"));
		// The key set is read before the import so that the import can bind the certificate to the
		// key that made the request.
		String keySet = lib.getKeySet();

		String cert = issue(lib.getCSR());
		assertEquals(0, lib.ImportCert(keySet, "1234", cert, 4096));
		// The common name comes from the imported certificate's subject, which issue copied from
		// the request's subject.
		assertEquals("A123456789", lib.getCN());
		assertEquals("1234AB", lib.getHexSN());

		// A second instance loads the key only from the key set string and its PIN, which shows
		// that the key set carries everything needed to sign.
		twcalib signer = new twcalib();
		assertEquals(0, signer.LoadRSAKey(lib.getKeySet(), "1234"));
		byte[] data = "ID=A123456789;TIME=20260101093000".getBytes();
		assertEquals(0, signer.PKCS1Sign(data));

		X509Certificate x509 = (X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509")
				.generateCertificate(new java.io.ByteArrayInputStream(Base64.decode(cert)));
		// The signature must verify against the public key in the issued certificate.
		assertTrue(CryptoUtil.verifySHA1(x509, data, Base64.decode(signer.getSignature())));
		// The check on other data must fail, so the verifier cannot simply pass everything.
		assertFalse(CryptoUtil.verifySHA1(x509, "other".getBytes(), Base64.decode(signer.getSignature())));
	}

	/** 錯誤的 PIN 載不進金鑰，新舊 PIN 相同不能變更 */
	@Test
	public void wrongPinIsRejected() {
		twcalib lib = new twcalib();
		assertEquals(0, lib.MakeCSR(1024, "CN=A123456789", "1234"));
		// A fresh instance is loaded with a PIN that differs from the one used at creation, and
		// the load is refused.
		assertEquals(twcalib.TWCA_ERROR_LOADRSAKEY, new twcalib().LoadRSAKey(lib.getKeySet(), "9999"));
		// Changing the PIN to the same value is refused with its own error code, so nothing
		// changes before the real change.
		assertEquals(twcalib.TWCA_ERROR_PINSAME, lib.ChangePIN(lib.getKeySet(), "1234", "1234"));
		assertEquals(0, lib.ChangePIN(lib.getKeySet(), "1234", "5678"));
		// The key set is read again after ChangePIN, so the instance's key set now opens only with
		// the new PIN.
		assertEquals(0, new twcalib().LoadRSAKey(lib.getKeySet(), "5678"));
		// A key length of 1000 is refused, while the 1024 used above is accepted.
		assertEquals(twcalib.TWCA_ERROR_KEYLENGTH, lib.MakeCSR(1000, "CN=A", "1"));
	}

	/** 以 SHA256withRSAandMGF1 簽的 CSR 過得了自身的簽章檢查，CA 也驗得過 */
	@Test
	public void sha256PssRequestIsMadeAndVerifies() throws Exception {
		KeyPair kp = P10Utility.generateKeyPair(1024);
		String csr = P10Utility.generateRawCSR(kp, new X500Name("CN=A123456789"), "SHA256withRSAandMGF1");
		// The PSS signature of the request is checked inside issue, so a non-null certificate
		// means the request passed that check.
		assertNotNull(issue(csr));
	}

	/** 金控憑證：金鑰、CSR、PFX 組合與解開，PKCS#7 簽章驗證 */
	@Test
	public void cgPfxRoundTripAndPkcs7SignatureVerifies() throws Exception {
		CGUtils cg = new CGUtils();
		// The key comes back as a string protected by "pw", and every later call that uses it must
		// give that password.
		String key = cg.GenerateRSAKey(1024, "pw", 0);
		String csr = cg.CreatePKCS10(key, "pw", "A123456789", "SHA256", 0);
		assertEquals(0, cg.GetErrorCode());
		String cert = issue(csr);

		// The PFX gets its own password, different from the key password, so the parse below must
		// use the PFX password.
		byte[] pfx = cg.ComposePKCS12(key, "pw", cert, "pfxpw");
		assertNotNull(pfx);
		CGUtils reader = new CGUtils();
		// A wrong password gives a non-zero result, which is checked before the correct password
		// is tried.
		assertTrue(reader.ParsePKCS12(pfx, "wrong") != 0);
		// After a successful parse, the reader holds the certificate, the private key and the CA
		// certificates that Sign uses.
		assertEquals(0, reader.ParsePKCS12(pfx, "pfxpw"));
		assertTrue(reader.CertGetSubject(reader.GetCert()).contains("CN=A123456789"));

		String p7 = reader.Sign(reader.GetPrivateKey(), "pfxpw", reader.GetCert(), reader.GetCACerts(), "ORDER=1", "utf-8", 4);
		// The signature is Base64 of a CMS SignedData, which is decoded and parsed with Spongy
		// Castle.
		CMSSignedData signed = new CMSSignedData(Base64.decode(p7));
		// Only the first signer is checked, because one certificate was used to sign.
		SignerInformation si = (SignerInformation) signed.getSignerInfos().getSigners().iterator().next();
		X509Certificate x509 = (X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509")
				.generateCertificate(new java.io.ByteArrayInputStream(Base64.decode(cert)));
		// The signer is verified against the certificate that issue made, not against the one read
		// from the PFX.
		assertTrue(si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(x509)));
		// The signed content is carried inside the message and must match the signed text byte for
		// byte in UTF-8.
		assertEquals("ORDER=1", new String((byte[]) signed.getSignedContent().getContent(), "utf-8"));
	}

	/** 中華電信 PKCS#7 解密：加密給兩位收件者，持有金鑰的是第二位，也解得開 */
	@Test
	public void chtPkcs7ForTwoRecipientsDecryptsWithTheSecondKey() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair other = gen.generateKeyPair();
		KeyPair mine = gen.generateKeyPair();
		// The other recipient's certificate never goes into the key store, so only the second
		// recipient's key can open the message.
		X509Certificate otherCert = selfSigned(other, "CN=B");
		X509Certificate myCert = selfSigned(mine, "CN=A123456789");
		// An in-memory PKCS12 store holds only the second key pair under "pw", and P12PrivateKey
		// reads it back from bytes.
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		store.setKeyEntry("key", mine.getPrivate(), "pw".toCharArray(), new X509Certificate[] { myCert });
		ByteArrayOutputStream pfx = new ByteArrayOutputStream();
		store.store(pfx, "pw".toCharArray());
		P12PrivateKey key = new P12PrivateKey(new ByteArrayInputStream(pfx.toByteArray()), "pw");
		assertTrue(key.login("pw"));

		// 收件者依 DER 排序，CN=B 的在前
		CMSEnvelopedDataGenerator fact = new CMSEnvelopedDataGenerator();
		// Both recipients are added with the same provider that P7Utility exposes, so the message
		// is built with the provider that decryptData uses.
		fact.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(otherCert).setProvider(P7Utility.bcProvider));
		fact.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(myCert).setProvider(P7Utility.bcProvider));
		byte[] p7 = fact.generate(new CMSProcessableByteArray("ORDER=1".getBytes()),
				new JceCMSContentEncryptorBuilder(CMSAlgorithm.DES_EDE3_CBC).setProvider(P7Utility.bcProvider).build())
				.getEncoded();
		// Decryption succeeds only if decryptData finds the recipient entry that matches its key
		// instead of taking the first one.
		assertEquals("ORDER=1", new String(P7Utility.decryptData(key, p7)));
	}

	/** 中華電信憑證：以登入密碼匯入的憑證 (密碼與憑證一起存著)，補齊起始日、主旨與發行者 */
	@Test
	public void chtFixOpensTheStoredPfxWithItsStoredPassword() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair pair = gen.generateKeyPair();
		// generatePFX wraps the key pair in a PFX protected by "5678", the same value stored as
		// ca_passwd below.
		String pfx = Chtcalib.generatePFX(pair, "5678");
		CaInfo ca = CaInfo.createInstance(RuntimeEnvironment.getApplication(), "DCN", "A123456789", "CHCA");
		ca.ca_passwd = "5678";
		// The PFX string is stored as its bytes, together with the password and a Base64
		// certificate for the same key.
		ca.ca_pfx = pfx.getBytes();
		ca.ca_cert = new String(Base64.encode(selfSigned(pair, "CN=A123456789").getEncoded()));
		// buildActivity(...).get() creates MyDrateto without running its lifecycle, so only
		// fixCHCA runs. It must return "OK" and fill in the missing fields of ca.
		assertEquals("OK", Robolectric.buildActivity(MyDrateto.class).get().fixCHCA(RuntimeEnvironment.getApplication(), ca, pfx));
		// The start date was empty before the repair, so any non-empty value shows that it was
		// read from the certificate.
		assertFalse(ca.ca_sdate.equals(""));
	}

	/**
	 * Builds a certificate whose issuer and subject are both dn, with serial 1, valid from one
	 * minute ago for one day, and signed by the pair's own private key.
	 */
	private static X509Certificate selfSigned(KeyPair pair, String dn) throws Exception {
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(new X500Name(dn),
				BigInteger.ONE, new Date(System.currentTimeMillis() - 60000L),
				new Date(System.currentTimeMillis() + 86400000L), new X500Name(dn), pair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
	}

	/** 中華電信憑證：以錯的密碼重開暫存金鑰檔被拒，且不留下開著的檔案 */
	@Test
	public void chtWrongPasswordLeavesTheTemporaryKeyClosed() throws Exception {
		Chtcalib cht = new Chtcalib();
		// The request is made with PIN "1234", so the PFX step below is given a different
		// password.
		String cert = issue(cht.generateCSR(1024, "CN=A123456789-00", "1234", RuntimeEnvironment.getApplication(), false));
		try {
			// A password that does not match the temporary key must raise TokenException. Any
			// other outcome fails the test.
			cht.generatePFX(cert, "9999", RuntimeEnvironment.getApplication());
			fail("wrong password");
		}
		catch (TokenException expected) {
		}
		// The path is made canonical because descriptor links under /proc point at fully resolved
		// paths, and a plain path could differ and never match.
		File pfx = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tempPrivatekey.pfx").getCanonicalFile();
		// On Linux each open descriptor of this process is a symbolic link under /proc/self/fd
		// that names the file it has open.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				// A descriptor that still points at the temporary PFX fails the test. An entry
				// that closes during the scan, or is not a link, throws IOException and is
				// skipped.
				assertFalse(pfx.toString(), pfx.toPath().equals(Files.readSymbolicLink(fd.toPath())));
			}
			catch (IOException gone) {
			}
		}
	}

	/** 集合競價網頁的憑證與簽章：起始網站 (競價網站) 的網頁所請的轉給畫面；網頁上的連結到了別的網站，那裡的網頁所請的不轉 */
	@Test
	public void auctionPageGetsSignaturesOnlyOnTheStartSite() {
		// Only the two callbacks that add to this list are checked. The other interface methods do
		// nothing.
		final List<String> asked = new ArrayList<>();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DratetoWebViewAuction web = new DratetoWebViewAuction(activity);
		activity.setContentView(web);
		web.iWebViewAuction = new IWebViewAuction() {
			public void doDownload(String result) {}
			public void loadSignP7(String signP7, String aCValue) { asked.add(aCValue + ":" + signP7); }
			public void loadResetKey(String command) {}
			public void loadSelectSigner(String command) { asked.add(command); }
			public void loadJavaFunction(String functionPrameter) {}
		};
		// The first loaded page sets the start site that later bridge calls are compared against.
		web.loadUrl("https://scas.twse.com.tw/SCAS/Account/Login?Brkid=9800&ID=A123456789");
		DratetoWebViewAuction.mobile bridge = (DratetoWebViewAuction.mobile) shadowOf(web).getJavascriptInterface("mobile");
		// The last argument of SelectSignerEx reaches loadSelectSigner as its command.
		bridge.SelectSignerEx("", "", "", "", "", "", "", "", "certShown");
		// SignPkcs7 passes its third argument as aCValue and its first as signP7, which gives the
		// entry "signed:BID=1".
		bridge.SignPkcs7("BID=1", "", "signed");
		// Runs everything posted to the main looper, so any callbacks the bridge queued have run
		// before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("certShown", "signed:BID=1"), asked);
		// 網頁上的連結開了別的網站的網頁，它也呼叫同樣的函式
		shadowOf(web).pushEntryToHistory("https://www.example.com/news");
		bridge.SelectSignerEx("", "", "", "", "", "", "", "", "certShown");
		bridge.SignPkcs7("BID=2", "", "signed");
		shadowOf(Looper.getMainLooper()).idle();
		// The list is unchanged, so neither call from the other site reached the screen.
		assertEquals(Arrays.asList("certShown", "signed:BID=1"), asked);
	}
}
