/*
 * Wraps SpongyCastle CMS (PKCS#7) operations around a ChtRsaPrivateKey: producing signed data,
 * verifying attached or detached signatures, enveloping a string to one recipient certificate, and
 * decrypting enveloped data. Every signedData overload ends in the six-argument version, which
 * fills in a one-element chain, encapsulation true or a null algorithm as needed. The byte-array
 * verifyData overloads only build a parser and hand it to verifyData(CMSSignedDataParser).
 * Signing, verifying and enveloping share the bcProvider set up in the static block, and
 * decryption hands content-key recovery to TLRecipient. The sign, envelope, decrypt and
 * parser-based verify methods throw TokenException.licenseExpired whenever
 * LicenseGuard.isTampered() is true.
 */
package tw.com.norvato;

import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.spongycastle.asn1.cms.ContentInfo;
import org.spongycastle.cert.CertIOException;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaCertStore;
import org.spongycastle.cert.jcajce.JcaX509CertificateHolder;
import org.spongycastle.cms.CMSAlgorithm;
import org.spongycastle.cms.CMSEnvelopedData;
import org.spongycastle.cms.CMSEnvelopedDataGenerator;
import org.spongycastle.cms.CMSEnvelopedDataParser;
import org.spongycastle.cms.CMSException;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.CMSSignedDataGenerator;
import org.spongycastle.cms.CMSSignedDataParser;
import org.spongycastle.cms.CMSTypedData;
import org.spongycastle.cms.CMSTypedStream;
import org.spongycastle.cms.RecipientInformation;
import org.spongycastle.cms.RecipientInformationStore;
import org.spongycastle.cms.SignerInfoGeneratorBuilder;
import org.spongycastle.cms.SignerInformation;
import org.spongycastle.cms.SignerInformationStore;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.spongycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.spongycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.bc.BcDigestCalculatorProvider;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.spongycastle.util.Store;

import tw.com.norvato.provider.ChungHwaProvider;

public class P7Utility {

  static {
    // Only the addProvider call depends on no "SC" provider being registered. The next two
    // statements always run, so bcProvider is always its own fresh BouncyCastleProvider instance
    // and a ChungHwaProvider is added when the class initialises.
    if(Security.getProvider("SC") ==null)
      Security.addProvider(new BouncyCastleProvider());
      bcProvider = new BouncyCastleProvider();
      Provider chtProvider =new ChungHwaProvider();
      Security.addProvider(chtProvider);
  }

  /**
   * Passed explicitly to the digest, verifier, key-transport and content-encryptor builders;
   * verifyData also requires its version to equal 1.47.
   */
  public static Provider bcProvider ;
  /**
   * Tries recipients in store order and returns the content of the first one that TLRecipient can
   * open with personalKey.
   */
  public static byte[] decryptData(ChtRsaPrivateKey personalKey,byte[] data)
      throws IOException, CMSException {

    if (LicenseGuard.isTampered()) {
      throw TokenException.licenseExpired;
    }

    CMSEnvelopedDataParser ep = new CMSEnvelopedDataParser(data);
    RecipientInformationStore recipients = ep.getRecipientInfos();
    Iterator it =  recipients.getRecipients().iterator();
    CMSException lastError = null;
    while (it.hasNext()) {
      RecipientInformation recipient = (RecipientInformation) it.next();
      try {
        // TLRecipient rethrows every failure as CMSException, so a recipient the key cannot open
        // makes the loop move to the next recipient instead of aborting.
        byte[] recData = recipient.getContent(new TLRecipient(personalKey));
        return recData;
      } catch (CMSException e) {
        lastError = e;
      }
    }
    // Only the last recipient's error is rethrown and earlier ones are dropped; an envelope with
    // no recipients reaches the null return instead of an exception.
    if (lastError != null)
      throw lastError;
    return null;
  }




  /**
   * Encrypts message for the single certificate rsaCert: its public key transports a fresh content
   * key, and the content is encrypted with DES-EDE3-CBC. The result is the DER-encoded ContentInfo
   * that decryptData accepts.
   */
  public static byte[] envelopedData(X509Certificate rsaCert,String message)
      throws CertificateEncodingException, CMSException {

    if (LicenseGuard.isTampered()) {
      throw TokenException.licenseExpired;
    }

    // getBytes uses the platform default charset, so the reader must decode with the same one, as
    // testPKCS7 does with new String.
    byte[] data= message.getBytes();

    CMSProcessableByteArray msg = new CMSProcessableByteArray(data);
    CMSEnvelopedDataGenerator fact = new CMSEnvelopedDataGenerator();
    fact.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(rsaCert).setProvider(bcProvider));
    CMSEnvelopedData ed = fact.generate(msg,
        new JceCMSContentEncryptorBuilder(CMSAlgorithm.DES_EDE3_CBC).setProvider(bcProvider).build());

    ContentInfo ci = ed.toASN1Structure();
    try {
      // The IOException is rewrapped so callers only have to handle CMSException.
      return ci.getEncoded("DER");
    } catch (IOException e) {
      throw new CMSException("DER encoding failed", e);
    }
  }

  /**
   * Manual round-trip test. On Windows it loads a native PKCS#11 library chosen by the JVM's 32-
   * or 64-bit data model, and on Linux it stops. It then runs testPKCS7 against the first token
   * slot and against a PKCS#12 file.
   */
  public static void main(String[] args) throws IOException,
  CertificateEncodingException, CMSException, OperatorCreationException {

    if (System.getProperty("os.name").startsWith("Windows")) {
      if (System.getProperty("sun.arch.data.model").equals("32"))
        Module.initialize(".\\nativelib\\HiCOSPKCS11v32.dll");
      else
        Module.initialize(".\\nativelib\\HiCOSPKCS11v64.dll");
    } else if (System.getProperty("os.name").startsWith("Linux")) {
      System.err.println("only run in Windows system");
      return;
    }

    Module module = Module.getInstance();
    int[] slots = module.getTokens();
    // An empty slot array leaves nothing to test, so it returns before touching slots[0].
    if (slots.length == 0) {
      System.err.println("there is no token present");
      return;
    }

    // The token key has separate signing and encryption certificates, while the PKCS#12 key reuses
    // one certificate for both roles in the second test.
    P11PrivateKey p11PrivateKey = new P11PrivateKey(module,slots[0],"SIGN", "KEYX");
    P12PrivateKey p12PrivateKey = new P12PrivateKey("D:\\temp\\testuser.pfx", "12345678");

    testPKCS7(p11PrivateKey,p11PrivateKey.getSignCertificate(),p11PrivateKey.getEncCertificate());
    testPKCS7(p12PrivateKey,p12PrivateKey.getCertificate(),p12PrivateKey.getCertificate());

  }

  /**
   * Shortest form: rsaCert is both the only chain entry and the signer certificate, the content is
   * encapsulated, and the algorithm comes from CryptoUtil.getSigAlgorithm(null).
   */
  public static byte[] signedData(ChtRsaPrivateKey personalKey,X509Certificate rsaCert,byte[] data)
      throws CertificateEncodingException, CertIOException, CMSException,
      OperatorCreationException {

    if (LicenseGuard.isTampered()) {
      throw TokenException.licenseExpired;
    }

    return signedData(personalKey, new X509Certificate[]{rsaCert}, rsaCert, data);
  }

  /**
   * Logs in, signs and verifies a sample text with sigCert, then envelopes another text to encCert
   * and decrypts it with the same key, printing numbered ok or fail lines. A failed check is only
   * printed, never returned or thrown.
   */
  public static void testPKCS7(ChtRsaPrivateKey key,X509Certificate sigCert,X509Certificate encCert)
      throws IOException,
      CertificateEncodingException, CMSException, OperatorCreationException {

    System.out.println("********* PKCS#7 Test { *********");

    String pin="12345678";
    if ( key.login(pin)) {
      System.out.println((1) + ". login success");
      try {
      byte[] tmpData = "Test Text (to be signed)".getBytes();

      // Signing uses the attached form, so verifyData(byte[]) finds the content inside the result.
      tmpData=  signedData(key,sigCert,tmpData);
      boolean isVerified = verifyData(tmpData);
      if(isVerified)
        System.out.println((2) + ". " + "PKCS#7 signature verify ok");
      else
        System.err.println((2) + ". " + "PKCS#7 signature verify fail");


      String cleanText ="Test Text (to be decrypted)";
      tmpData= envelopedData(encCert,cleanText);
      // The round trip needs key to hold the private key matching encCert; otherwise decryptData
      // throws the last CMSException.
      tmpData= decryptData(key,tmpData);

      if(new String(tmpData).equals(cleanText))
        System.out.println((3) + ". " + "PKCS#7 decryption verify ok");
      else
        System.err.println((3) + ". " + "PKCS#7 decryption verify fail");
      }
      finally {
        // logout runs even when a step throws, so the token session is not left logged in.
        key.logout();
      }
    } else
      System.err.println((1) + ". login fail");


    System.out.println("********* PKCS#7 Test } *********");
  }

  /**
   * Verifies a signature whose content is encapsulated. If the parser cannot be built, it prints
   * the stack trace and returns false rather than throwing.
   */
  public static boolean verifyData(byte[] bytes) {

    CMSSignedDataParser signedDataParser;

    try {
      signedDataParser = new CMSSignedDataParser(
          new JcaDigestCalculatorProviderBuilder().setProvider(bcProvider).build(),
          bytes);

    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    return  verifyData(signedDataParser);
  }


  /**
   * Same as the three-argument form, but the caller's algorithm name is passed through
   * CryptoUtil.getSigAlgorithm.
   */
  public static byte[] signedData(ChtRsaPrivateKey personalKey, X509Certificate rsaCert, byte[] data,String algorithm)
      throws CertificateEncodingException, CertIOException, CMSException, OperatorCreationException {

    if (LicenseGuard.isTampered()) {
      throw TokenException.licenseExpired;
    }

    return signedData(personalKey, new X509Certificate[]{rsaCert}, rsaCert, data, algorithm);
  }

  /**
   * With encapsulate false the output is a detached signature, which must later be checked with
   * verifyData(content, signature).
   */
  public static byte[] signedData(ChtRsaPrivateKey personalKey, X509Certificate rsaCert, byte[] data,boolean encapsulate)
      throws CertificateEncodingException, CertIOException, CMSException, OperatorCreationException {

    if (LicenseGuard.isTampered()) {
      throw TokenException.licenseExpired;
    }

    return signedData(personalKey, new X509Certificate[]{rsaCert}, rsaCert, data,encapsulate);
  }


  /**
   * Detached form: content is streamed into the parser alongside the signature bytes, so the
   * digests are computed over the supplied content.
   */
  public static boolean verifyData(byte[] content, byte[] contentsignature) {
    CMSSignedDataParser signedDataParser;

    try {
      signedDataParser = new CMSSignedDataParser(
          new JcaDigestCalculatorProviderBuilder().setProvider(bcProvider).build(),
          new CMSTypedStream(new ByteArrayInputStream(content)),
          contentsignature);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }


    return verifyData(signedDataParser);
  }



  public static byte[] signedData(ChtRsaPrivateKey personalKey, X509Certificate rsaCert, byte[] data,boolean encapsulate,String algorithm)
      throws CertificateEncodingException, CertIOException, CMSException, OperatorCreationException {

    if (LicenseGuard.isTampered()) {
      throw TokenException.licenseExpired;
    }

    return signedData(personalKey, new X509Certificate[]{rsaCert}, rsaCert, data,encapsulate,algorithm);
  }

  /**
   * Chain variant: every certificate in rsaCertChain is embedded, rsaCert names the signer, and
   * the content is encapsulated.
   */
  public static byte[] signedData(ChtRsaPrivateKey personalKey, X509Certificate[] rsaCertChain, X509Certificate rsaCert,
      byte[] data)
      throws CertificateEncodingException, CertIOException, CMSException, OperatorCreationException {
    return signedData(personalKey,rsaCertChain,rsaCert,data,true);
  }

  /**
   * Returns true only when there is at least one signer and each signer verifies against a
   * certificate found in the signed data's own certificate store. The first missing certificate,
   * exception or bad signature returns false.
   */
  public static boolean verifyData(CMSSignedDataParser signedDataParser) {

    if(LicenseGuard.isTampered()) {
      throw TokenException.licenseExpired;
    }

    // A provider version other than 1.47 throws TokenException instead of returning false.
    if( !(new Double(1.47).equals(bcProvider.getVersion())) )
      throw new TokenException(TokenException.HiSecureError.COMMON_WRONG_BC_JCE_VERSION,""," BC version = "+bcProvider.getVersion());


    Store store;
    SignerInformationStore signers;
    try {
      CMSTypedStream signedContent = signedDataParser.getSignedContent();
      // The streaming parser computes digests while the content is read, so the content must be
      // drained before the signer infos can be checked.
      signedContent.drain();

      store = signedDataParser.getCertificates();

      signers = signedDataParser.getSignerInfos();
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    if (signers.size() == 0) {
      return false;
    }

    for (Iterator it = signers.getSigners().iterator(); it.hasNext(); ) {
      SignerInformation signer = (SignerInformation) it.next();
      // Looks up certificates by the signer id (issuer and serial, or key identifier), and only
      // the first match is used.
      Collection certCollection = store.getMatches(signer.getSID());
      Iterator certIt = certCollection.iterator();
      if (!certIt.hasNext()) {
        return false;
      }
      X509CertificateHolder cert = (X509CertificateHolder)certIt.next();
      boolean verified;
      try {
        verified = signer.verify(
            new JcaSimpleSignerInfoVerifierBuilder().setProvider(bcProvider).build(cert)
            );
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
      if (!verified) {
        return false;
      }

    }
    return true;
  }



  public static byte[] signedData(ChtRsaPrivateKey personalKey, X509Certificate[] rsaCertChain, X509Certificate rsaCert,
      byte[] data,String algortithm)
      throws CertificateEncodingException, CertIOException, CMSException, OperatorCreationException {
    return signedData(personalKey,rsaCertChain,rsaCert,data,true,algortithm);
  }


  public static byte[] signedData(ChtRsaPrivateKey personalKey, X509Certificate[] rsaCertChain, X509Certificate rsaCert,
      byte[] data,boolean encapsulate)
      throws CertificateEncodingException, CertIOException, CMSException, OperatorCreationException {

    return signedData(personalKey,rsaCertChain,rsaCert,data,encapsulate,null);

  }

  /**
   * Builds the CMS SignedData: the chain goes into the certificate set, one signer info is made
   * from personalKey and rsaCert, and the ContentInfo is DER-encoded.
   */
  public static byte[] signedData(ChtRsaPrivateKey personalKey, X509Certificate[] rsaCertChain, X509Certificate rsaCert,
      byte[] data,boolean encapsulate,String algortithm)
      throws CertificateEncodingException, CertIOException, CMSException, OperatorCreationException {

    if (LicenseGuard.isTampered()) {
      throw TokenException.licenseExpired;
    }

    List certList = new ArrayList();
    CMSTypedData msg = new CMSProcessableByteArray(data);

    // Only chain entries are embedded, so rsaCert appears in the output only if the caller
    // includes it, as the single-certificate overloads do.
    for(int i=0;i<rsaCertChain.length;i++)
      certList.add(rsaCertChain[i]);

    Store certs = new JcaCertStore(certList);
    CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
    // Digests for the signer info come from the lightweight BcDigestCalculatorProvider rather than
    // from a JCA provider.
    SignerInfoGeneratorBuilder sigINFO =new SignerInfoGeneratorBuilder(new BcDigestCalculatorProvider());
    ContentSigner sigGEN;

    // Up to API level 22 (LOLLIPOP_MR1) the signer uses the default JCA provider lookup; newer
    // levels ask for the provider named "CHT".
    if(Build.VERSION.SDK_INT <=Build.VERSION_CODES.LOLLIPOP_MR1)
      sigGEN = new JcaContentSignerBuilder(CryptoUtil.getSigAlgorithm(algortithm)).build(personalKey);
    else
      sigGEN = new JcaContentSignerBuilder(CryptoUtil.getSigAlgorithm(algortithm)).setProvider("CHT").build(personalKey);


    gen.addSignerInfoGenerator(sigINFO.build(sigGEN,
        new JcaX509CertificateHolder(rsaCert)));
    gen.addCertificates(certs);

    // encapsulate true embeds data in the output; false leaves it detached.
    CMSSignedData sigData = gen.generate(msg, encapsulate);
    ContentInfo ci = sigData.toASN1Structure();

    try {
      return ci.getEncoded("DER");
    } catch (IOException e) {
      throw new CMSException("DER encoding failed", e);
    }
  }


}
