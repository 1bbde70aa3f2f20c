/*
 * Wraps a PKCS#12 key store holding an RSA private key and its certificate, and works in one of
 * two modes fixed by the constructor that builds the object. In signature mode, the Base64 and
 * stream constructors load the store through loadKeyStore, which records the alias of the first
 * key entry in the shared alias buffer. login then recovers that entry's private key into the
 * inherited key field, and PKCS1Sign and PKCS7Sign sign by handing this object itself to the
 * signing code. In CSR/PFX mode (no-argument constructor), generateCSR makes a key pair, saves it
 * with a self-signed placeholder certificate as tempPrivatekey.pfx and returns a CSR; a later
 * generatePFX(String, String, Context) reloads that file in signature mode and packs the key with
 * the issued certificate. Mode-guarded methods throw TokenException when called in the other mode.
 */
package tw.com.norvato.chtcalib;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Scanner;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x509.X509Extension;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.x509.extension.SubjectKeyIdentifierStructure;

import tw.com.norvato.Base64;
import tw.com.norvato.CertUtil;
import tw.com.norvato.CryptoUtil;
import tw.com.norvato.P7Utility;
import tw.com.norvato.PKCS10.P10Utility;
import tw.com.norvato.PrivateKeyRetrievable;
import tw.com.norvato.TokenException;
import tw.com.norvato.TokenException.HiSecureError;
import tw.com.norvato.provider.ChungHwaProvider;

/**
 * PKCS#12 based signing and CSR/PFX generation wrapper class.
 */
public final class Chtcalib extends PrivateKeyRetrievable {
    
    //Mode, 0:GenCSR&PFX, 1:Signature
    private enum Mode {
        /**
         * The int code is what the mode field stores: the no-argument constructor stores
         * GenCSR_PFX's 0, and the key-store constructors store Signature's 1.
         */
        GenCSR_PFX(0),
        Signature(1);
        private final int code ;
        Mode(final int c) {
            code = c ;
        }
        public int getCode() {
            return code ;
        }
    }
    
    private static final long versionId;
    
    static {
        versionId = -8360674388032620390L;
        // Registers ChungHwaProvider with the JCA once, when the class is first loaded, before any
        // instance or signature object is created.
        Security.addProvider(new ChungHwaProvider()) ;
    }
    
    /**
     * Key pair made by generateCSR in CSR/PFX mode; each call replaces the previous pair.
     */
    KeyPair KP ;
    /**
     * The loaded PKCS#12 store in signature mode; the no-argument constructor leaves it unset, and
     * the mode checks keep signature-mode readers away from it.
     */
    KeyStore keyStore ;
    /**
     * Filled by loadKeyStore with exactly one alias, the first key entry found; every later
     * certificate or key lookup uses alias.toString().
     */
    StringBuffer alias ;
    /**
     * Starts true in the key-store constructors and is cleared only when loading reported a wrong
     * password; login returns false at once while it is false.
     */
    private boolean loggedIn = false;
    /**
     * Holds a Mode code. The int default 0 equals GenCSR_PFX's code, so a constructor must set
     * this before anything that checks the mode.
     */
    private int mode ;
    
    public Chtcalib(final String p12, final String pwd) {
        // Must come before loadKeyStore, which throws in GenCSR_PFX mode; left at its default 0
        // the load would always be rejected.
        mode = Mode.Signature.getCode() ;
        loggedIn = true;
        try {
            alias = new StringBuffer();
            // p12 is the Base64 text of the PKCS#12 file; it is decoded fully into memory and read
            // from a byte stream.
            keyStore = loadKeyStore(new ByteArrayInputStream(Base64.decode(p12)), pwd, alias);
        }
        catch (TokenException ex) {
            // Only a wrong password is absorbed: the object is still built, keyStore stays unset
            // and alias stays empty, and login later reports false. Every other load error
            // propagates out of the constructor.
            if (ex.getCode() != TokenException.HiSecureError.P12_KEYSTORE_WRONG_PASSWORD.getCode()) {
                throw ex;
            }
            loggedIn = false;
        }
    }
    
    /**
     * Loads the store with the given password, turns each failure into a TokenException code, and
     * appends the first key-entry alias to the caller's empty buffer. It checks the mode first, so
     * callers set mode to Signature beforehand.
     */
    private KeyStore loadKeyStore(final InputStream p12Stream, final String pwd, final StringBuffer alias) {
        
        if( Mode.GenCSR_PFX.getCode() == mode ) {
            throw new TokenException(HiSecureError.DRATETO_WRONG_MODE_SHOULD_SIGNATURE);
        }
        
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance("PKCS12");
        }
        catch (KeyStoreException ke) {
            throw new TokenException(HiSecureError.P12_KEYSTORE_NAME_NOT_EXIST);
        }

        // A null, empty or blank password becomes a null char array; for example "   " loads the
        // store with no password instead of three spaces.
        char[] realpwd = (pwd == null || pwd.trim().equals("")) ? null
                : pwd.toCharArray();
        try {
            keyStore.load(p12Stream, realpwd);
            // The caller's stream is closed here once the load succeeds.
            p12Stream.close();
        }
        catch (NoSuchAlgorithmException nse) {
            // wrong algorithm
            throw new TokenException(HiSecureError.P12_KEYSTORE_WRONG_FORMAT);
        }
        catch (CertificateException ce) {
            // certificate exception
            throw new TokenException(HiSecureError.P12_KEYSTORE_WRONG_FORMAT);
        }
        catch (IOException ie) {
            // The exception message text decides the error code: both matched messages mean a
            // wrong password, and any other IOException is reported as a bad file format.
            if (ie.getMessage().contains("failed to decrypt safe contents entry")) {
                // bad password attempt
                throw new TokenException(HiSecureError.P12_KEYSTORE_WRONG_PASSWORD);
            }
            else if (ie.getMessage().contains("PKCS12 key store mac invalid - wrong password or corrupted file.")) {
                // wrong password
                throw new TokenException(HiSecureError.P12_KEYSTORE_WRONG_PASSWORD);
            }
            else {
                // other IO errors
                throw new TokenException(HiSecureError.P12_KEYSTORE_WRONG_FORMAT);
            }
        }

        Enumeration<String> aliases;
        try {
            aliases = keyStore.aliases();
        }
        catch (KeyStoreException kse) {
            throw new TokenException(HiSecureError.P12_KEYSTORE_WRONG_FORMAT);
        }

        // use the first alias that holds a key entry
        boolean foundKeyEntry = false;
        // Walks aliases in the store's enumeration order, skipping certificate-only entries, and
        // stops at the first key entry so only one alias is ever appended.
        while (aliases.hasMoreElements()) {
            String candidate = aliases.nextElement();
            try {
                if (keyStore.isKeyEntry(candidate)) {
                    alias.append(candidate);
                    foundKeyEntry = true;
                    break;
                }
            }
            catch (KeyStoreException kse) {
                throw new TokenException(HiSecureError.P12_KEYSTORE_WRONG_FORMAT);
            }
        }
        // Reached when the store holds certificates but no private key, or is empty.
        if (!foundKeyEntry) {
            // no private key found in the p12 file
            throw new TokenException(HiSecureError.P12_KEYSTORE_KEY_NOT_FOUND);
        }
        return keyStore;
    }
    
    /**
     * Console check of signature mode: loads a built-in PKCS#12 with its password, logs in, prints
     * the certificate fields, then signs a fixed text both ways and verifies each result.
     * TokenExceptions are printed with their hex code instead of propagating.
     */
    private static void selfTest() {
        try {
            Chtcalib chtca = new Chtcalib("MIIIigIBAzCCCEQGCSqGSIb3DQEHAaCCCDUEgggxMIIILTCCAyoGCSqGSIb3DQEHAaCCAxsEggMXMIIDEzCCAw8GCyqGSIb3DQEMCgECoIICsjCCAq4wKAYKKoZIhvcNAQwBAzAaBBS9r01p/1EuYmyfmJOCnW/4Pc06XAICBAAEggKAcpdNCbA/Jpf3TeaGulq5yP/NAuFiv7IjZsNkDBEHbA4La6B+vF8GeXuZiHEESSKRIegIc140Qj1yq2M+H0/gP0DIJenGAxO2YYHNzCh3in6/YaphrG4e2pIsn6z8IxwO0lI1uoKJ9jfPah0wjyHgUken8Jdxf4ngfS235SVvzMpBHAE+uNDw/r4jCkUaqHbKXYFORbRlkVuuTNPlWFPOfCTvjqKtdHMsLw9FW/J4lC4KKnMJiPJimJmwhpmOim1VI777KHkE1wvq3KUInSSP/bJn0JJegDBtQ3y3JgsctrDbW5xv1OdVdDxnvuf+J7bCFB8HVjAqFKL1RJrPT6aDgqpQL0w2/L/vYUXXgWK3SnfdsD5CRrdv+Tf1rmNW942AHFQODqLqS9ImIQSyfq2z36UMzoxTe3xHF13Vk6KbaB0cKyviLl3CHmz/YAUWUysfJroDwT9n9P2SUR1n0fxsG31fSQZV1GWIJgVMrFMLklg4GurT7XfspADrmX+UV7brb4/RWyvaNSNZ41NAn8Z290VBrkfNGzj+dp3jh1lF/IQ81cqOttKeMdEbjurkyVM8CL1UhhK71H7QWnocpfFXNgMrgHGFvZyjifDfW5bMqMi3gzpYwIyBWqZMX8rIbaCbLehdK424FWNrEIbDgeV3XAVAIMvPWEyYTfqnQ7F9ZZTbdRxRlYBNDaDIandMx185PWUP6tasIidpsp5IvHOQZA0Jmxb5orUcISNr4ZOLwLv1fXW0ZvZ7I3c+mJZZ8gk1sLYv42oUNIUP4P6UcI4gt4qxk2/fCb5FD2xZ4MKkdV9tbwjqQ53pySx0qzw0zmq+K12CFaMS2FzeYoCE2tmZYTFKMCUGCSqGSIb3DQEJFDEYHhYAYwBoAHQAawBlAHkAYQBsAGkAYQBzMCEGCSqGSIb3DQEJFTEUBBJUaW1lIDEzOTA1MzI2NjkzOTIwggT7BgkqhkiG9w0BBwagggTsMIIE6AIBADCCBOEGCSqGSIb3DQEHATAoBgoqhkiG9w0BDAEGMBoEFHo/xIX1rgIV6jwCM82qnHCx1YLfAgIEAICCBKiNUmF4CROYZzOp1kKrY5KcEvcpPdooVYKfJ9GHHwkR1GLHXyMWgPFAP8FGfna9XpnVhV0tkPLtt99fgGSfSpYBqY7nP7CgtU3Dmb7awYJfnLbZPeRCxrv2XjQcF81AqtJwiY1bZqgRE0E5rK/OslK2Og9PmfRj5850pEUdanpSegmf4PpohmjO8BQ0bCuDnPIxJR19k0/ieRrDwMwxh6rErw59vbcA7txDeIXn0t2kwOAZS+sqrAp6shvIu7miDAp89JFAopHtFXQeCAvBdT7zKk9zRcI8RHHk4b1NTYdw29yI0O0QFgnoGT+BIfJtnpwkuGLEK3FJth4kI9quIuTnSqOQpUAeNyosEn2I4pLScv41X32aovU0uLodZ58Zl/LYXqUvDyLU3ZYDhBKmH72xmlN6KhHyhpVfSDxRYksNOJHwldd6YRb1Xyz76DMozuqrq57f8YJ+E/CRKHEsweDaYVoiw/wmnc7X3JGaGw1XP/YkSGl/ENiOehJICd29n0NVNTH5qZTFjdsQoHwiUmJERz/N2x1HsdbLcnBJ4UWwk/PTyDApkZtDSknRcgfj7yzZa2oqB/oXw0CCKDT0j0iwSBIAAndSEVX8C/zSp/vln4R2k4hZPeXMikDlSw3RRbrFZ7PAlYj9DulVegZTKCVY6VrndWDfFbBVVLL+HaK3HyDUxCtQqDVLDLguUQIzAL75njXlzas0vVtQMZs7JHQJEFeXhytfr2YJv9LpV/E7BL/GvBLjcWuTLqAjaD/ClRUKCjVEHUu8Pcrv97w8dUyKd6wsK7foXJaChPFX6I1O/hgmZGRmoHE/nVKUaZ6Su775kMYM7Y93O40lAazHiKmpjd6TcvOKSvnVXNGxPRK/C2hOG2unMLhvQ80c/kIGl7EeYL585XCSYBiMNP2yAZXLKEZOAnmMLbz/9VMW3xtEpERILZVangrjQSfYIYex60bCsiv9akyEtikoGu+zrE2SUE8lgn1VxM76Pt7lE86c41+Hxw5nO9qOSIpm85BuFSW2dyuc6QD6G1WlXfVfBiG+igdSUU0MN5BkvwcTKRcYjuCqbJr349j0fM7D2n2U6A32E8xHVno/ZWdMSAsJJrbmFKEeK9TK7wn5Iz4ZgVxN8wrsoswdCNmYLlMg8RS00nbnaGWeMdX/QX6Oll/8vjG95sSdL3KXEF7kaw/Kan1D5MTAl7xtV74xhj14mtv6XS888dGwq6woGUa8xiT6w3g3QjkS37YF5qvWOde9xpLZ6nLZ/VxFYw0oOfg1q/PvOYZnaoqWSsIAlotXwa1ADm0IBc5ynD2FrmHGG7pY9AdlgKErlCFq1VUFQJdCu9iaCes2ORqILiK7LwcL1gxQKnvEWEtlRWfM5goIqqoTJGaVKLsTuxNhglZuMfjtm6MS/gGZ6pR1wdWe76zijhqbHbtFCepJueQqeYtbqlRudtE+PRmi9PcmeZYot6OEXYVXeVFdLFS3T3N/KDxzJAFNJ6gl4ZqOmlSlqU23Fhr+kyXFtLyRu9e/U2hEAkKbHc1V0SbhkEXidnrxa1gWajVIDWH3IpPVZ1AFGLkTXfRVNvFPjEHxGYVDjhHnMD0wITAJBgUrDgMCGgUABBR6bzh1jh17lFKMHXQpVPat6R3vXgQUZwjy0eekdCOmqL4KAoro9LuxRHYCAgQA", "12345678");
            // login must succeed before signing, because it loads the private key that the signing
            // calls and key accessors read.
            if (!chtca.login("12345678")) {//login
                System.err.println("Wrong password");
                return;
            }
            
            final X509Certificate cert = chtca.getCertificate();//get X509 Certificate

            System.out.println("CN:"+chtca.getCN());
            System.out.println("SN:"+chtca.getSN());
            System.out.println("castarttime:"+chtca.getStartTime());
            System.out.println("caendtime:"+chtca.getEndTime());
            System.out.println("Cert:" + chtca.getCert());
            
            // The raw PKCS#1 signature is checked below against the certificate's public key using
            // SHA1withRSA over the same bytes.
            byte[] signedData = chtca.PKCS1Sign("Test Text (to be signed)".getBytes());//get PKCS#1 signature data
            try {
                Signature certSig = Signature.getInstance("SHA1withRSA");
                certSig.initVerify(cert);
                certSig.update("Test Text (to be signed)".getBytes());
                if (certSig.verify(signedData)) {
                    System.out.println("PKCS#1 signature verify(through Certificate) ok");
                } else {
                    System.err.println("PKCS#1 signature verify(through Certificate) fail");
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            byte[] md5Digest = chtca.md5("Test Text (to be signed)".getBytes());//get MD5 hash
            // encodeLines output has its line breaks stripped so the 16-byte digest prints on one
            // line.
            System.out.println("MD5 digest:" + Base64.encodeLines(md5Digest).replace("\r\n", "").replace("\n", ""));
            
            byte[] p7Data = chtca.PKCS7Sign("Test Text (to be signed)".getBytes());//get PKCS#7 signature data
            try {
                // P7Utility.verifyData checks the PKCS#7 structure on its own, without being given
                // the certificate.
                if (P7Utility.verifyData(p7Data)) {
                    System.out.println("PKCS#7 signature verify ok");
                } else {
                    System.err.println("PKCS#7 signature verify fail");
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        catch (TokenException ex) {
            // Any TokenException from loading, login or signing above ends here with its code in
            // hex and its message.
            System.err.println("(ErrorCode, ErrorMessage) = (" + ex.getCodeInHexString() + ", " + ex.getMessage() + ")");
        }

    }
    
    
    /**
     * Builds a self-signed X.509 v3 certificate for kp: issuer and subject are the same fixed
     * OU/O/CN name, validity runs from now for ten years, and a non-critical subject key
     * identifier is added. It is signed with SHA256WithRSAEncryption; on any failure the stack
     * trace is printed and null is returned. generatePFX(KeyPair, String) uses it as the
     * placeholder chain.
     */
    public static X509Certificate genCert(final KeyPair kp)
    {
        try {
            // Installs the Spongy Castle provider, registered under the name "SC" used below;
            // Security.addProvider leaves an already installed provider alone, so repeated calls
            // do not stack copies.
            Security.addProvider(new BouncyCastleProvider());

            final X500NameBuilder nameBuilder = new X500NameBuilder(BCStyle.INSTANCE);
            nameBuilder.addRDN(BCStyle.OU, "TmpCertOU");
            nameBuilder.addRDN(BCStyle.O, "TmpCertO");
            nameBuilder.addRDN(BCStyle.CN, "TmpCertCN");

            final Calendar calendar = Calendar.getInstance();
            final Date CERT_NOTBEFORE = calendar.getTime();
            // Calendar.add keeps the time of day, so notAfter is exactly ten calendar years after
            // notBefore.
            calendar.add(Calendar.YEAR, 10);
            final Date CERT_NOTAFTER = calendar.getTime();
            // The serial is the current millisecond clock, so two certificates built within the
            // same millisecond get the same serial.
            final BigInteger RND = BigInteger.valueOf(System.currentTimeMillis());

            final X509v3CertificateBuilder v3CertGen = new JcaX509v3CertificateBuilder(nameBuilder.build(), RND, CERT_NOTBEFORE, CERT_NOTAFTER, nameBuilder.build(), kp.getPublic());
            final SubjectKeyIdentifierStructure ski = new SubjectKeyIdentifierStructure(kp.getPublic());
            v3CertGen.addExtension(X509Extension.subjectKeyIdentifier, false, ski);

            final ContentSigner sigGen = new JcaContentSignerBuilder("SHA256WithRSAEncryption").setProvider("SC").build(kp.getPrivate());
            final X509Certificate cert = new JcaX509CertificateConverter().setProvider("SC").getCertificate(v3CertGen.build(sigGen));
            // Checks the new certificate against the current time and its own public key; a
            // failure throws into the catch below and the method returns null.
            cert.checkValidity(new Date());
            cert.verify(cert.getPublicKey());
            return cert;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }
    

    /**
     * Construct PFX file for store user certificate into an android device.
     * 
     * @param cert
     *            User certificate
     * @param kp
     *            KeyPair of user certificate
     * @param p12Pwd
     *            Your password. It is used to protect the private key in android keystore.
     * @return Generated base64 encoded pfx file.
     */
    public static String generatePFX(final X509Certificate cert, final KeyPair kp, final String p12Pwd) {
        // Wraps one certificate into a one-element chain; a null certificate becomes a null chain.
        return generatePFX((cert == null) ? null : new X509Certificate[] {
            cert
        }, kp, p12Pwd);
    }

    /**
     * Construct PFX file for store user certificate into an android device.
     * 
     * @param cert
     *            Certificate chain. One of its entries must carry the public key of the key pair.
     * @param kp
     *            KeyPair of user certificate
     * @param p12Pwd
     *            Your password. It is used to protect the private key in android keystore.
     * @return Generated base64 encoded pfx file.
     */
    public static String generatePFX(final X509Certificate[] cert, final KeyPair kp, final String p12Pwd) {
        // The chain must contain some certificate whose public key equals kp's public key, at any
        // position, and this is checked before a key store is created. The private key and full
        // chain are stored under the alias "chtKeyAlias", and the PKCS#12 bytes are returned as a
        // single Base64 line.
        KeyStore keyStore;
        boolean keyIsMatch = false;
        for (int idx = 0; idx < cert.length; idx++) {
            if (cert[idx].getPublicKey().equals(kp.getPublic())) {
                keyIsMatch = true;
                break;
            }
        }
        if (keyIsMatch == false) {
            throw new TokenException(HiSecureError.P12_KEYSTORE_GENPFX_CERTS_KEY_NOT_MATCH);
        }
        try {
            keyStore = KeyStore.getInstance("PKCS12");
            // load(null, ...) creates an empty PKCS#12 store to fill in memory.
            keyStore.load(null, ((p12Pwd == null) ? null : p12Pwd.toCharArray()));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new TokenException(HiSecureError.P12_KEYSTORE_GENPFX_INIT_KEYSTORE_FAIL);
        }
        try {
            // The same password protects the key entry here and the whole store below, so one
            // password later opens both, which is what login relies on after loadKeyStore.
            keyStore.setKeyEntry("chtKeyAlias",
                    (kp == null) ? null : kp.getPrivate(), (p12Pwd == null) ? null : p12Pwd.toCharArray(), cert);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new TokenException(HiSecureError.P12_KEYSTORE_GENPFX_IMPORT_KEY_CERTS_PWD_FAIL);
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            keyStore.store(bos, (p12Pwd != null) ? p12Pwd.toCharArray() : null);
            // Line breaks from encodeLines are removed so the result is one unbroken Base64
            // string.
            return Base64.encodeLines(bos.toByteArray()).replace("\r\n", "").replace("\n", "");
        }
        catch (Exception ex) {
            throw new TokenException(HiSecureError.P12_KEYSTORE_GENPFX_STORE_KEYSTORE_FAIL);
        }
    }
    
    /**
     * Sign data with the default signature algorithm defined at PKCS#1 standard.
     * 
     * @param data
     *            Data to be signed.
     * @return PKCS#1 signature.
     */
    public byte[] PKCS1Sign(final byte[] data) {
        // A null algorithm leaves the choice to CryptoUtil.getSigAlgorithm in the two-argument
        // overload.
        return PKCS1Sign(data, null);
    }

    /**
     * Sign data with the default signature algorithm into a PKCS#7 signed data structure.
     * 
     * @param data
     *            Data to be signed.
     * @return PKCS#7 signature.
     */
    public byte[] PKCS7Sign(final byte[] data) {
        return PKCS7Sign(data, null);
    }

    /**
     * generate CSR.
     * @param size, cryptographic key size. ex: 1024
     * @param subjectDN Certificate Subject including just CN info, ex: CN=A123456789-00
     * @param tempPrivateKeyPFXPassword User Defined Password to protect temporal PFX.
     * @param context Android context.
     * @param isPKCS10 true: CSR with standard format specified in PKCS#10. false: CSR without any standard.
     * @return CSR in base64 encoded format.
     */
    public String generateCSR(int size, String subjectDN, String tempPrivateKeyPFXPassword, android.content.Context context, boolean isPKCS10) {
        
        // Passes a null keyPin to the six-argument overload.
        return generateCSR(size, subjectDN, tempPrivateKeyPFXPassword, context, isPKCS10, null);
    }

    /**
     * get Algorithm of private key, maybe "RSA".
     * @return Algorithm of private key.
     */
    @Override
    public String getAlgorithm() {
        if( Mode.GenCSR_PFX.getCode() == mode ) {
            throw new TokenException(HiSecureError.DRATETO_WRONG_MODE_SHOULD_SIGNATURE);
        }
        // Reads the key that the last successful login recovered.
        return key.getAlgorithm();
    }
    
    /**
     * 
     * @return Subject common name (CN) of user certificate.
     */
    public String getCN() {
        
        if( Mode.GenCSR_PFX.getCode() == mode ) {
            throw new TokenException(HiSecureError.DRATETO_WRONG_MODE_SHOULD_SIGNATURE);
        }        
        
        // The CN comes from the certificate stored at the recorded alias.
        return CertUtil.getSubjectCN(this.getCertificate());
    }

    /**
     * Get user certificate.
     * @return user certificate
     */
    public String getCert() {

        if( Mode.GenCSR_PFX.getCode() == mode ) {
            throw new TokenException(HiSecureError.DRATETO_WRONG_MODE_SHOULD_SIGNATURE);
        }
        
        X509Certificate cert = this.getCertificate();
        try {
            byte[] certByte = cert.getEncoded();
            // Base64 only support 76 characters per line.
            String Cert = Base64.encodeLines(certByte).replace("\r\n", "").replace("\n", "");
            return Cert;
        }
        catch (CertificateEncodingException ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * 
     * @return User certificate
     */
    public X509Certificate getCertificate() {

        if( Mode.GenCSR_PFX.getCode() == mode ) {
            throw new TokenException(HiSecureError.DRATETO_WRONG_MODE_SHOULD_SIGNATURE);
        }              
        X509Certificate cert;
        try {
            // For a key entry, KeyStore.getCertificate returns the first certificate of that
            // entry's chain, which is the certificate paired with the private key.
            cert = (X509Certificate)keyStore.getCertificate(alias.toString());
        }
        catch (KeyStoreException ex) {
            throw new TokenException(HiSecureError.P12_KEYSTORE_GETCERT_FAIL);
        }
        
        return cert;
    }

    /**
     * 
     * @return Certificate chain. You may need to check KeyUsage to find user certificate. (Just like getCertificate or getSignCertificate or getEncCertificate)
     * @throws KeyStoreException
     */
    public X509Certificate[] getCertificateChain() throws KeyStoreException {
        
        if( Mode.GenCSR_PFX.getCode() == mode ) {
            throw new TokenException(HiSecureError.DRATETO_WRONG_MODE_SHOULD_SIGNATURE);
        }
        
        // The stored chain is copied into an X509Certificate array in the same order, casting each
        // entry.
        Certificate certs[] = keyStore.getCertificateChain(alias.toString());

        X509Certificate[] x509certs = new X509Certificate[certs.length];
        for (int i = 0; i < certs.length; i++) {
            x509certs[i] = (X509Certificate) certs[i];
        }
        return x509certs;
    }
    
    /**
     * 
     * @return Encryption certificate. You may need to check KeyUsage to find encryption certificate. (Just like getCertificate or getSignCertificate or getEncCertificate)
     */
    @Override
    public X509Certificate getEncCertificate() {
        if( Mode.GenCSR_PFX.getCode() == mode ) {
            throw new TokenException(HiSecureError.DRATETO_WRONG_MODE_SHOULD_SIGNATURE);
        }          
        // The sign, encryption and user certificate are all the same one, because the store yields
        // a single key entry.
        return getCertificate();
    }

    /**
     * 
     * @return Private key encoded in PKCS#8
     */
    @Override
    public byte[] getEncoded() {
        if( Mode.GenCSR_PFX.getCode() == mode ) {
            throw new TokenException(HiSecureError.DRATETO_WRONG_MODE_SHOULD_SIGNATURE);
        }         
        return key.getEncoded();
    }
    
    /**
     * 
     * @return Certificate expired time in String.
     */
    public String getEndTime() {
        
        if( Mode.GenCSR_PFX.getCode() == mode ) {
            throw new TokenException(HiSecureError.DRATETO_WRONG_MODE_SHOULD_SIGNATURE);
        }  
        
        X509Certificate cert = getCertificate();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // Formats notAfter as 14 digits, yyyyMMddHHmmss, in the device's default time zone.
        return sdf.format(cert.getNotAfter());
    }
    
    
    /**
     * @return PKCS#8 encoded private key format.
     */
    @Override
    public String getFormat() {
        
        if( Mode.GenCSR_PFX.getCode() == mode ) {
            throw new TokenException(HiSecureError.DRATETO_WRONG_MODE_SHOULD_SIGNATURE);
        }         
        return key.getFormat();
    }
    
    /**
     * 
     * @return CA certificate.
     * @throws KeyStoreException
     */
    public X509Certificate getIssuer() throws KeyStoreException {
        
        if( Mode.GenCSR_PFX.getCode() == mode ) {
            throw new TokenException(HiSecureError.DRATETO_WRONG_MODE_SHOULD_SIGNATURE);
        }        
        
        X509Certificate cert = getCertificate();
        X509Certificate[] certs = getCertificateChain();
        for (int i = 0; i < certs.length; i++) {
            // Returns the first chain certificate whose subject DN equals the user certificate's
            // issuer DN; a self-signed user certificate matches itself, and no match gives null.
            if (cert.getIssuerDN().equals(certs[i].getSubjectDN())) {
                return certs[i];
            }
        }

        return null;
    }

    @Override
    public BigInteger getModulus() {
       
        if( Mode.GenCSR_PFX.getCode() == mode ) {
            throw new TokenException(HiSecureError.DRATETO_WRONG_MODE_SHOULD_SIGNATURE);
        }          
        
        return key.getModulus();
    }
    
    /**
     * 通常用不到這個方法
     */
    @Override
    public BigInteger getPrivateExponent() {
        if( Mode.GenCSR_PFX.getCode() == mode ) {
            throw new TokenException(HiSecureError.DRATETO_WRONG_MODE_SHOULD_SIGNATURE);
        }          
        return key.getPrivateExponent();
    }

    /**
     * 通常用不到這個方法
     */    
    @Override
    public PrivateKey getPrivateKey() {
        // Unlike the other key accessors this has no mode check and returns the key field as last
        // set by login.
        return key;
    }

    /**
     * 取得:序號
     */
    public String getSN() {
        
        if( Mode.GenCSR_PFX.getCode() == mode ) {
            throw new TokenException(HiSecureError.DRATETO_WRONG_MODE_SHOULD_SIGNATURE);
        }         

        X509Certificate cert = getCertificate();

        // The serial is given in lowercase hex without padding; for example a serial of 255 gives
        // "ff" and 4096 gives "1000".
        return cert.getSerialNumber().toString(16);
    }

    /**
     * 
     * @return Signature certificate. You may need to check KeyUsage to find signature certificate. 
     */
    @Override
    public X509Certificate getSignCertificate() {

        if( Mode.GenCSR_PFX.getCode() == mode ) {
            throw new TokenException(HiSecureError.DRATETO_WRONG_MODE_SHOULD_SIGNATURE);
        }        
        
        return getCertificate();
    }

    /**
     * 
     * @return Certificate effective time in String.
     */    
    public String getStartTime() {
        
        if( Mode.GenCSR_PFX.getCode() == mode ) {
            throw new TokenException(HiSecureError.DRATETO_WRONG_MODE_SHOULD_SIGNATURE);
        }           
        
        X509Certificate cert = getCertificate();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(cert.getNotBefore());
    }

    /**
     * Login.
     * @param passwd, Your password.
     * @return true: login ok. false: login fail.
     */    
    @Override
    public boolean login(String passwd) {
        
        if( Mode.GenCSR_PFX.getCode() == mode ) {
            throw new TokenException(HiSecureError.DRATETO_WRONG_MODE_SHOULD_SIGNATURE);
        }
        
        // After a wrong-password load there is no store to read, so no key recovery is attempted.
        if (!loggedIn) {
            return false;
        }
        
        // Applies the same blank-to-null rule as loadKeyStore, so a blank password matches a store
        // loaded without one.
        char[] realPwd = (passwd == null || passwd.trim().equals("")) ? null
                : passwd.toCharArray();
        
        try {
            String keyName = alias.toString();
            // On success this replaces the key that signing and the key accessors use; a wrong key
            // password (UnrecoverableKeyException) or a KeyStoreException falls through to return
            // false.
            key = (RSAPrivateKey)keyStore.getKey(keyName, realPwd);
            return true;
        }
        catch (UnrecoverableKeyException e) {
        }
        catch (KeyStoreException e) {
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    @Override
    public void logout() {
        
        // Only the mode is checked; the loaded key and store stay in place after logout.
        if( Mode.GenCSR_PFX.getCode() == mode ) {
            throw new TokenException(HiSecureError.DRATETO_WRONG_MODE_SHOULD_SIGNATURE);
        }
    }

    /**
     * Calculate MD5 Value.
     * @param data, Data to be hashed.
     * @return MD5 hash.
     */
    public byte[] md5(byte[] data) {
        
        if( Mode.GenCSR_PFX.getCode() == mode ) {
            throw new TokenException(HiSecureError.DRATETO_WRONG_MODE_SHOULD_SIGNATURE);
        }         
        
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // Returns the 16-byte MD5 digest of the whole array; any failure becomes
            // DRATETO_MD5_DIGEST_FAIL.
            return messageDigest.digest(data);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new TokenException(HiSecureError.DRATETO_MD5_DIGEST_FAIL);
        }
    }
    
    /**
     * @param data Data to be signed.
     * @param sigAlgorithm Signature algorithm name, null for the default.
     * @return PKCS#1 signature.
     */
    public byte[] PKCS1Sign(byte[] data, String sigAlgorithm) {
        
        if( Mode.GenCSR_PFX.getCode() == mode ) {
            throw new TokenException(HiSecureError.DRATETO_WRONG_MODE_SHOULD_SIGNATURE);
        }         
        
        try {
            Signature signature = Signature.getInstance(CryptoUtil
                    .getSigAlgorithm(sigAlgorithm));
            // This object is given as the private key, so the RSA key recovered by login must
            // already be in place. Any failure from algorithm lookup to signing becomes
            // DRATETO_PKCS1_SIG_FAIL.
            signature.initSign(this);
            signature.update(data);
            return signature.sign();
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new TokenException(HiSecureError.DRATETO_PKCS1_SIG_FAIL);
        }
    }
    
    /**
     * @param data Data to be signed.
     * @param sigAlgorithm Signature algorithm name, null for the default.
     * @return PKCS#7 signature.
     */    
    public byte[] PKCS7Sign(final byte[] data, final String sigAlgorithm)
    {
        if( Mode.GenCSR_PFX.getCode() == mode ) {
            throw new TokenException(HiSecureError.DRATETO_WRONG_MODE_SHOULD_SIGNATURE);
        }         
        
        try
        {
            // P7Utility builds the signed data from this object as key and the certificate at the
            // recorded alias.
            return P7Utility.signedData(this, getCertificate(), data, sigAlgorithm);
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
            throw new TokenException(HiSecureError.DRATETO_PKCS7_SIG_FAIL);
        }
    }
    
    /**
     * Makes a fresh key pair of the given size, writes it with a self-signed placeholder
     * certificate to tempPrivatekey.pfx under the given password, then returns a CSR for that key.
     * A later generatePFX(String, String, Context) with the same directory and password reads this
     * file back.
     */
    public String generateCSR(int size, String subjectDN, String tempPrivateKeyPFXPassword, Context context, boolean isPKCS10, String keyPin) {
        if( Mode.Signature.getCode() == mode ) {
            throw new TokenException(HiSecureError.DRATETO_WRONG_MODE_SHOULD_GEN_CSR_PFX);
        }
        
        // Each call creates a new pair, so the file written below is overwritten and any CSR from
        // an earlier call no longer matches the saved key.
        this.KP = P10Utility.generateKeyPair(size); 
        
        FileOutputStream fos;
        
        //將新的金鑰新增到temp privatekey.pfx
        String context_filesDir = (context == null) ? "/mnt/sdcard" : context.getFilesDir().getAbsolutePath();
        // The file name is fixed and, without a context, the directory falls back to /mnt/sdcard;
        // generateCSR and generatePFX must get the same context to reach the same file.
        String pfxFilePath = context_filesDir + File.separator + "tempPrivatekey.pfx";
        String pfxData = generatePFX(this.KP, tempPrivateKeyPFXPassword);
        try {
            // The PFX is built before the file is opened, so a failed generatePFX leaves the file
            // untouched.
            fos = new FileOutputStream(pfxFilePath);
        }
        catch (FileNotFoundException e) {
            throw new TokenException(HiSecureError.DRATETO_STORE_PRIVATEKEY_FAIL, "", ", Open InputStream Fail path:" + pfxFilePath);
        }
        
        try {
            // Turns the Base64 PFX back into the raw PKCS#12 bytes that are written to disk.
            byte[] pfxBytes = Base64.decodeLines(pfxData);
            fos.write(pfxBytes);
            fos.close();
        }
        catch (Exception e) {
            try {
                fos.close();
            }
            catch (IOException ignored) {
            }
            // A failed write deletes the partial file, so a later generatePFX reports that no key
            // was generated instead of reading a damaged file.
            new File(pfxFilePath).delete();
            throw new TokenException(HiSecureError.DRATETO_STORE_PRIVATEKEY_FAIL, "", ", PFX base64 decode or InputStream write(close) fail:" + e.getMessage());
        }
        
        String csr = null;
        // The subject is parsed as an X.500 name string only after the key file is saved, so a
        // malformed DN throws with the new key already on disk.
        final X500Name subject = new X500Name(subjectDN);
        // isPKCS10 picks the standard PKCS#10 request or the raw form; keyPin is passed to either
        // one unchanged.
        if( isPKCS10 == true ) {
            csr = P10Utility.generateCSR(this.KP, subject, keyPin);
        }
        else {
            csr = P10Utility.generateRawCSR(this.KP, subject, keyPin);
        }
        
        return csr;
    }    
    
    /**
     * Sign a UTF-8 encoded string into a PKCS#7 signed data structure.
     * @param data Text to be signed.
     * @return PKCS#7 signature.
     */
    public byte[] PKCS7Sign(final String data) {
        return PKCS7Sign(data, null);
    }
    
    /**
     * Sign a UTF-8 encoded string into a PKCS#7 signed data structure.
     * @param data Text to be signed.
     * @param sigAlgorithm Signature algorithm name, null for the default.
     * @return PKCS#7 signature, or null if UTF-8 is not supported.
     */
    public byte[] PKCS7Sign(final String data, final String sigAlgorithm) {
        
        if( Mode.GenCSR_PFX.getCode() == mode ) {
            throw new TokenException(HiSecureError.DRATETO_WRONG_MODE_SHOULD_SIGNATURE);
        }        
        
        try {
            // The text is signed as its UTF-8 bytes; null is returned only when that encoding is
            // unsupported.
            return PKCS7Sign(data.getBytes("UTF-8"), sigAlgorithm);
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Load a PKCS#12 key store from a stream in signature mode.
     * @param p12Stream PKCS#12 data, closed after loading.
     * @param pwd Password of the key store.
     */
    private Chtcalib(final InputStream p12Stream, final String pwd) {
        // Same steps as the Base64 constructor, reading the PKCS#12 from a stream; mode is set
        // first for the same reason.
        mode = Mode.Signature.getCode() ;
        loggedIn = true ;
        try {
            alias = new StringBuffer();
            // loadKeyStore closes the stream itself after a successful load.
            keyStore = loadKeyStore(p12Stream, pwd, alias);
        }
        catch (TokenException ex) {
            if (ex.getCode() != TokenException.HiSecureError.P12_KEYSTORE_WRONG_PASSWORD.getCode()) {
                throw ex;
            }
            loggedIn = false;
        }
    }
    
    public byte[] PKCS1Sign(final String data) {
        // A null algorithm leaves the choice to CryptoUtil.getSigAlgorithm.
        return PKCS1Sign(data, null);
    }

    public byte[] PKCS1Sign(final String data, final String sigAlgorithm) {

        if( Mode.GenCSR_PFX.getCode() == mode ) {
            throw new TokenException(HiSecureError.DRATETO_WRONG_MODE_SHOULD_SIGNATURE);
        }         
        
        try {
            // Signs the UTF-8 bytes of the text; null is returned only when that encoding is
            // unsupported.
            return PKCS1Sign(data.getBytes("UTF-8"), sigAlgorithm);
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Construct PFX file that can be stored in an android device.
     * @param kp keypair to sign CSR.
     * @param tempPrivateKeyPFXPassword User Defined password to protect PFX file.
     * @return PFX file.
     */
    public static String generatePFX(final KeyPair kp, final String tempPrivateKeyPFXPassword) {
        // Creates an in-memory PKCS#12 holding kp's private key under "chtKeyAlias", with a chain
        // of one placeholder certificate from genCert. The password protects both the entry and
        // the store, and the result is one Base64 line that generateCSR decodes and writes to
        // disk.
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(null, ((tempPrivateKeyPFXPassword == null) ? null : tempPrivateKeyPFXPassword.toCharArray()));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new TokenException(HiSecureError.P12_KEYSTORE_GENPFX_INIT_KEYSTORE_FAIL);
        }
        try {
            keyStore.setKeyEntry("chtKeyAlias",
                    (kp == null) ? null : kp.getPrivate(), (tempPrivateKeyPFXPassword == null) ? null : tempPrivateKeyPFXPassword.toCharArray(), new X509Certificate[] {
                            genCert(kp)
                    });
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new TokenException(HiSecureError.P12_KEYSTORE_GENPFX_IMPORT_KEY_CERTS_PWD_FAIL);
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            keyStore.store(bos, (tempPrivateKeyPFXPassword != null) ? tempPrivateKeyPFXPassword.toCharArray() : null);
            return Base64.encodeLines(bos.toByteArray()).replace("\r\n", "").replace("\n", "");
        }
        catch (Exception ex) {
            throw new TokenException(HiSecureError.P12_KEYSTORE_GENPFX_STORE_KEYSTORE_FAIL);
        }
    }
    
    /**
     * Leaves keyStore and alias unset; the mode checks make signature-mode methods throw instead
     * of reading them.
     */
    public Chtcalib() {
        mode = Mode.GenCSR_PFX.getCode() ;
    }
    
    /**
     * for desktop demo.
     */
    private static void demoCsrAndPfx() {
        // Desktop flow: creates a 1024-bit key and a raw CSR with no context, so the key file goes
        // to /mnt/sdcard, then reads the issued certificate as Base64 from the console.
        final Chtcalib chtcalib = new Chtcalib();
        String csr = chtcalib.generateCSR(1024, "CN=A123456789-00", "12345678", null, false);
        System.out.println("CSR:\n" + csr);

        Scanner scanner = new Scanner(System.in);
        System.out.println("Enter certificate: ");
        // Scanner.next reads up to the first whitespace, so the certificate must be pasted as one
        // unbroken Base64 token.
        String signedCertString = scanner.next();
        // Uses the same password as the CSR step, since generatePFX reopens the saved key file
        // with it.
        String pfx = chtcalib.generatePFX(signedCertString, "12345678", null);
        System.out.println("PFX:\n" + pfx);        
    }
    
    /**
     * Construct PFX file that can be stored in an android device.
     * @param signedCertString Signed certificate.
     * @param tempPrivateKeyPFXPassword User Defined password to protect PFX file.
     * @param context Android context.
     * @return PFX file.
     */
    public String generatePFX(String signedCertString, String tempPrivateKeyPFXPassword, android.content.Context context) {
        
        if( Mode.Signature.getCode() == mode ) {
            throw new TokenException(HiSecureError.DRATETO_WRONG_MODE_SHOULD_GEN_CSR_PFX);
        }        
        
        // Builds the same path generateCSR wrote to; a missing file means generateCSR has not run
        // for this directory.
        String context_filesDir = (context == null) ? "/mnt/sdcard" : context.getFilesDir().getAbsolutePath();
        String pfxFilePath = context_filesDir + File.separator + "tempPrivatekey.pfx";
        InputStream p12Stream = null;
        try {
            p12Stream = new FileInputStream(pfxFilePath);
        }
        catch (FileNotFoundException e) {
            throw new TokenException(HiSecureError.DRATETO_GEN_PRIVATEKEY_BEFORE_GEN_PFX);
        }
        Chtcalib ca;
        try {
            // Loads the saved file in signature mode; a wrong password leaves the new object
            // unable to log in, which the check below turns into P12_KEYSTORE_WRONG_PASSWORD.
            ca = new Chtcalib(p12Stream, tempPrivateKeyPFXPassword);
        }
        finally {
            try {
                // Closes the stream whether or not loading threw; closing a FileInputStream that
                // is already closed has no effect.
                p12Stream.close();
            }
            catch (IOException ignored) {
            }
        }
        
        //check user password
        if (!ca.login(tempPrivateKeyPFXPassword)) {
            throw new TokenException(HiSecureError.P12_KEYSTORE_WRONG_PASSWORD, "", ", Load PrivateKey password wrong.");
        }
        
        final PrivateKey signKey = ca.getPrivateKey();
        X509Certificate tempSignCert = ca.getCertificate();
        // The public key comes from the placeholder certificate and is paired with the saved
        // private key.
        final PublicKey signPub = tempSignCert.getPublicKey();
        
        KeyPair kp = new KeyPair(signPub, signKey);
        X509Certificate cert = null;
        try {
            // signedCertString is the Base64 encoding of the issued certificate.
            cert = CertUtil.generateCert(Base64.decode(signedCertString));
        }catch (Exception ex) {
            ex.printStackTrace();
            throw new TokenException(HiSecureError.DRATETO_WRONG_CERT_FORMAT);
        }
        // The array overload requires the issued certificate's public key to equal the saved
        // key's, so a certificate issued for another key throws
        // P12_KEYSTORE_GENPFX_CERTS_KEY_NOT_MATCH.
        return generatePFX(new X509Certificate[] {
            cert
        }, kp, tempPrivateKeyPFXPassword);
    }
    
    /**
     * Runs the signature self-test and then the interactive CSR/PFX demo, both printing to the
     * console.
     */
    private static void main(String[] args) {
        
        //正常使用時不需要執行此方法。
        //此方法執行畫面在console呈現
        selfTest();
        demoCsrAndPfx();
    }
    
}
