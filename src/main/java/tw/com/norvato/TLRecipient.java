/*
 * Decrypts CMS enveloped content for a key-transport recipient whose private key is a
 * ChtRsaPrivateKey. The encrypted content key is decrypted through decryptPKCS1 and turned into a
 * SecretKeySpec. That key and the IV from the content algorithm parameters then initialise a JCA
 * Cipher. Algorithm OIDs are translated to JCA names through static maps filled once at class
 * load. getRecipientOperator builds the cipher eagerly and returns an InputDecryptor that wraps
 * incoming ciphertext in a CipherInputStream.
 */
package tw.com.norvato;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.DERObjectIdentifier;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.cms.CMSAlgorithm;
import org.spongycastle.cms.CMSException;
import org.spongycastle.cms.KeyTransRecipient;
import org.spongycastle.cms.Recipient;
import org.spongycastle.cms.RecipientOperator;
import org.spongycastle.operator.InputDecryptor;

public class TLRecipient implements KeyTransRecipient,Recipient {
	/**
	 * Key transport recipient that unwraps the content key with a ChtRsaPrivateKey.
	 */

	private static final Map<String, Integer>	keySizes = new HashMap<>();
	/**
	 * Maps an OID to the JCA key algorithm name used for the SecretKeySpec; for example, the
	 * DES_EDE3_CBC OID maps to "DESEDE".
	 */
	protected static final Map<String, String>	algorithmNames = new HashMap<>();
	/**
	 * Maps an OID to a full transformation. It serves both the key-encryption lookup
	 * (rsaEncryption gives "RSA/ECB/PKCS1Padding") and the content cipher.
	 */
	protected static final Map<String, String>	cipherTransformations = new HashMap<>();
	protected static final Map<String, String>	macNames = new HashMap<>();

    static
    {
    	// Sizes are in bits, so 192 for DES-EDE3 corresponds to a 24-byte key.
    	keySizes.put(CMSAlgorithm.DES_EDE3_CBC.getId(), 192);
        keySizes.put(CMSAlgorithm.AES128_CBC.getId(), 128);
        keySizes.put(CMSAlgorithm.AES192_CBC.getId(), 192);
        keySizes.put(CMSAlgorithm.AES256_CBC.getId(), 256);

        algorithmNames.put(CMSAlgorithm.DES_EDE3_CBC.getId(), "DESEDE");
        algorithmNames.put(CMSAlgorithm.AES128_CBC.getId(), "AES");
        algorithmNames.put(CMSAlgorithm.AES192_CBC.getId(), "AES");
        algorithmNames.put(CMSAlgorithm.AES256_CBC.getId(), "AES");
        algorithmNames.put(CMSAlgorithm.RC2_CBC.getId(), "RC2");
        algorithmNames.put(CMSAlgorithm.CAST5_CBC.getId(), "CAST5");
        algorithmNames.put(CMSAlgorithm.CAMELLIA128_CBC.getId(), "Camellia");
        algorithmNames.put(CMSAlgorithm.CAMELLIA192_CBC.getId(), "Camellia");
        algorithmNames.put(CMSAlgorithm.CAMELLIA256_CBC.getId(), "Camellia");
        algorithmNames.put(CMSAlgorithm.SEED_CBC.getId(), "SEED");

        cipherTransformations.put(CMSAlgorithm.DES_EDE3_CBC.getId(), "DESEDE/CBC/PKCS5Padding");
        cipherTransformations.put(CMSAlgorithm.AES128_CBC.getId(), "AES/CBC/PKCS5Padding");
        cipherTransformations.put(CMSAlgorithm.AES192_CBC.getId(), "AES/CBC/PKCS5Padding");
        cipherTransformations.put(CMSAlgorithm.AES256_CBC.getId(), "AES/CBC/PKCS5Padding");
        cipherTransformations.put(PKCSObjectIdentifiers.rsaEncryption.getId(), "RSA/ECB/PKCS1Padding");
        cipherTransformations.put(CMSAlgorithm.CAST5_CBC.getId(), "CAST5/CBC/PKCS5Padding");
        cipherTransformations.put(CMSAlgorithm.CAMELLIA128_CBC.getId(), "Camellia/CBC/PKCS5Padding");
        cipherTransformations.put(CMSAlgorithm.CAMELLIA192_CBC.getId(), "Camellia/CBC/PKCS5Padding");
        cipherTransformations.put(CMSAlgorithm.CAMELLIA256_CBC.getId(), "Camellia/CBC/PKCS5Padding");
        cipherTransformations.put(CMSAlgorithm.SEED_CBC.getId(), "SEED/CBC/PKCS5Padding");

        macNames.put(CMSAlgorithm.DES_EDE3_CBC.getId(), "DESEDEMac");
        macNames.put(CMSAlgorithm.AES128_CBC.getId(), "AESMac");
        macNames.put(CMSAlgorithm.AES192_CBC.getId(), "AESMac");
        macNames.put(CMSAlgorithm.AES256_CBC.getId(), "AESMac");
        macNames.put(CMSAlgorithm.RC2_CBC.getId(), "RC2Mac");

    }
	ChtRsaPrivateKey key;
	InputStream inputStream;

	public TLRecipient(ChtRsaPrivateKey key) {
		this.key = key;
	}


	/**
	 * Trace for envelopedData output: rsaEncryption selects "RSA/ECB/PKCS1Padding" for
	 * decryptPKCS1, DES_EDE3_CBC gives key algorithm "DESEDE" and transformation
	 * "DESEDE/CBC/PKCS5Padding", and the IV comes from the parameters. Any failure is rethrown as
	 * CMSException. This includes a TokenException from the key, and an OID missing from a map,
	 * whose null lookup makes the JCA call throw.
	 */
	private Cipher createDecryptCipher(
            AlgorithmIdentifier keyEncryptionAlgorithm,
            AlgorithmIdentifier contentEncryptionAlgorithm,
            byte[]              encryptedKey)
        throws CMSException
    {
        Cipher c = null;
        try {
            byte[] keNorminal = key.decryptPKCS1(encryptedKey,  cipherTransformations.get(keyEncryptionAlgorithm.getAlgorithm().getId()));
            SecretKeySpec secKey = new SecretKeySpec(keNorminal,algorithmNames.get(contentEncryptionAlgorithm.getAlgorithm().getId()));
            // The parameters must be a bare OCTET STRING holding the IV, as for the CBC algorithms
            // listed; any other structure fails here.
            ASN1OctetString params = ASN1OctetString.getInstance(contentEncryptionAlgorithm.getParameters());
            IvParameterSpec ivSpec = new IvParameterSpec(params.getOctets());
            c = Cipher.getInstance(cipherTransformations.get(contentEncryptionAlgorithm.getAlgorithm().getId()));

            c.init(Cipher.DECRYPT_MODE, secKey, ivSpec);
        } catch (Exception e) {
        	throw new CMSException("Unable to create content decryption cipher", e);
        }

        return c;
    }
	@Override
	public RecipientOperator getRecipientOperator(
            AlgorithmIdentifier keyEncryptionAlgorithm,
            final AlgorithmIdentifier contentEncryptionAlgorithm,
            byte[]              encryptedKey)
        throws CMSException
    {
        // Building the cipher here, rather than in getInputStream, makes a wrong key fail when the
        // operator is requested, before any content is read.
        final Cipher c = createDecryptCipher(keyEncryptionAlgorithm, contentEncryptionAlgorithm, encryptedKey);

        return new RecipientOperator(
            new InputDecryptor()
            {
                @Override
                public AlgorithmIdentifier getAlgorithmIdentifier()
                {
                    return contentEncryptionAlgorithm;
                }

                @Override
                public InputStream getInputStream(InputStream dataIn)
                {
                    // Every stream returned shares the one Cipher c, so its state carries over
                    // between calls.
                    return new CipherInputStream(dataIn, c);
                }
            });
    }
}
