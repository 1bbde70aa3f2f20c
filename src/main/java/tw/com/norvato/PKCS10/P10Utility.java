package tw.com.norvato.PKCS10;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Scanner;

import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.pkcs.CertificationRequest;
import org.spongycastle.asn1.pkcs.CertificationRequestInfo;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x9.X9ObjectIdentifiers;
import org.spongycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;

import tw.com.norvato.Base64;
import tw.com.norvato.CertUtil;
import tw.com.norvato.CryptoUtil;
import tw.com.norvato.P12PrivateKey;
import tw.com.norvato.TokenException;
import tw.com.norvato.TokenException.HiSecureError;

/**
 * This is a utility class, generating the PKCS#10.
 */
public class P10Utility {
	/**
	 * This is to fix the initialization on Android
	 */
	static {
		// Must run before any SecureRandom is created in this class, so it sits in the static
		// initializer.
		PRNGFixes.apply();
	}

	/**
	 * This is to generate the serialized der encoded PKCS#10
	 * @param kp		The KeyPair
	 * @param subject 	The identity of the subject name 
	 * @return	the DER encoded PKCS#10
	 */
	private static byte[] encodeCsrDer(KeyPair kp, X500Name subject) {
		// Passes a null algorithm, so the default chosen by CryptoUtil applies.
		return encodeCsrDer(kp, subject, null);
	}
	
	/**
	 * This is to generate base64 encoded PKCS#10 with the borders '----'
	 * @param kp		The key pair
	 * @param subject	The identity of subject
	 * @return	base64 encoded PKCS#10
	 */
	public static String generateCSR (KeyPair kp, X500Name subject) {
		return generateCSR(kp, subject, null);
	}	

	/**
	 * This is to generate the keyPair
	 * @param keySize	The size of key
	 * @return The generated KeyPair
	 */
	public static KeyPair generateKeyPair(int keySize) {
		KeyPairGenerator keyGen = null;
		try {
			// Only RSA keys come from here, so the ECDSA names below need a pair made elsewhere.
			keyGen = KeyPairGenerator.getInstance("RSA");
		} catch( NoSuchAlgorithmException e) {
			// CSR_NEW_KEY_GENERATOR_FAIL
			throw new TokenException(HiSecureError.CSR_NEW_KEY_GENERATOR_FAIL);
		}
		
		SecureRandom random = null;
		try {
			// SHA1PRNG is asked for by name; a platform without it fails with
			// CSR_NEW_SECURE_RANDOM_FAIL rather than falling back.
			random = SecureRandom.getInstance("SHA1PRNG");
		} catch(NoSuchAlgorithmException e) {
			// CSR_NEW_SECURE_RANDOM_FAIL 
			throw new TokenException(HiSecureError.CSR_NEW_SECURE_RANDOM_FAIL);
		}
		// Key size limits are left to the RSA provider; an invalid size throws
		// InvalidParameterException, which is not wrapped in TokenException.
		keyGen.initialize(keySize, random);
		KeyPair kp=keyGen.generateKeyPair();
		return kp;
	}
	
	/**
	 * This is to generate the base64 encoded PKCS#10, without borders '-----' 
	 * @param kp	The keyPair
	 * @param subject	The identity of the subject
	 * @return	base 64 encoded PKCS#10
	 */
	public static String generateRawCSR (KeyPair kp, X500Name subject) {
		return generateRawCSR(kp, subject, null);
	}
	
	/**
	 * Test this utility
	 * @param args
	 */
	public static void main ( String args[] ) throws CertificateException {
		try {
			KeyPair kp= generateKeyPair(1024);
			String csr = generateCSR(kp, new X500Name ("C=Test,O=ExampleOrg,CN=sampleuser"));
			PrintWriter out = new PrintWriter(Environment.getExternalStorageDirectory().getPath() + "/tmp/demo.csr");
			out.print (csr);
			out.close();
			
			System.out.println ("finish PKCS#10 operation");
		
			// read a base64 encoded certificate, and then try to generate the PFX
			Scanner scanner = new Scanner(System.in);
			System.out.println ("Enter certificate: ");
			
			
			
			
			// Chain order is leaf first, then the intermediate, then the root.
			X509Certificate[] certChain = new X509Certificate[3];
			// The leaf is read as one whitespace-free base64 token from standard input.
			certChain[0] = CertUtil.generateCert(Base64.decode(scanner.next()));
			certChain[1] = CertUtil.generateCert(Base64.decode("MIIFQDCCAyigAwIBAgIQG8k8Hlrr21h/O0yDJmBmazANBgkqhkiG9w0BAQUFADBLMQswCQYDVQQGEwJUVzE8MDoGA1UECgwzKOa4rOippueUqCkgR292ZXJubWVudCBSb290IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MB4XDTEyMDEwMTE2MDAwMFoXDTI3MDEwMTE2MDAwMFowVjELMAkGA1UEBhMCVFcxEjAQBgNVBAoMCeihjOaUv+mZojEzMDEGA1UECwwqKOa4rOippueUqCkg5pS/5bqc5ris6Kmm5oaR6K2J566h55CG5Lit5b+DMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvdcd3HARjQUCvigrfY6fWlevYuOiJTqju2hL3ElVgswj5lGCAK5YxbUF8GsA/Rfy6cpjle1mwoLpMvsgCQZJ0zOrVNMu4XB1aId1luweIXTGWfBmj6a8k19C5sJHuWVXjx+If87DXP19htnUAK5LGGE/S1HKmtmwdd0l9uNXEQmIUTJ4Ej0cWfTS1AT3FveMAk/Ux9D6nbtRPqM6lMLPtsrVz4hFpkQ6PGtOrr+HAFHt3iAJaNxq3ytEUGtV7KLTiQ9rFU/qK5aS0b16zrU+Ndro4L6VpLG+gtxrDSvtPSFkbO/1x0iuT0CegniqhdI5HxsnU24lLzOI4ZYMha5ckQIDAQABo4IBEzCCAQ8wHwYDVR0jBBgwFoAUghzFjM4F7inE8mGU9+QYdLBzLdgwHQYDVR0OBBYEFI5babTaHFBcY8gEE2hBBssR41daMA4GA1UdDwEB/wQEAwIBBjAUBgNVHSAEDTALMAkGB2CGdmUAAwAwEgYDVR0TAQH/BAgwBgEB/wIBADA8BgNVHR8ENTAzMDGgL6AthitodHRwOi8vMjEwLjI0MS42OS4xODEvcmVwb3NpdG9yeS9DUkwvQ0EuY3JsMFUGCCsGAQUFBwEBBEkwRzBFBggrBgEFBQcwAoY5aHR0cDovLzIxMC4yNDEuNjkuMTgxL3JlcG9zaXRvcnkvQ2VydHMvSXNzdWVkVG9UaGlzQ0EucDdiMA0GCSqGSIb3DQEBBQUAA4ICAQBRTwbiryl7uBIW5JUQ0pF35ZMooBPt6BL3C6Wcb5stqxhO/j2yzf7Mj5YZAcBYsOIUKiTu63LsZw07JLiVS4i8xyX9sIxw3/pPa3JJG5VtUal9ZJiY/vpXhRLJQub/2+rQdQC4O9Xfv5TPcVCSAm/bA7ye8wORrR4CuCR6xd7rkqyNHyNk1ppy8D4Y31ArX1PyVlcTkHjUshnk9wy6AX98DhGABvP0OHwGAUBopHUYMNU/ImN5z+aN7xmM9QsDdiMqobvrPODpW4e+4zhz1JmxK14xPhJQlDij5+Uek2qaQpXuakJo2+0X9Z5ldo0lpzvyXJbH/ZJIyNutnWvWJEDS/atboKLOjfwPxzFI8lFHDV5FN9CpbvbI4gaQ+VkBYGW+qTJsNM4s8bUr0VEdPyML28/ta0vDEC7kyh+OI3+BsOncTXplYOB3NMXrcKkLfmqkvjwGlJj5EXXoE3XICGXlcE7CsUxNwNqNzoiNuA8nVPUYd2PzEB8s0w86lge3aI96XNk92lnfYUlLgNcgJ8Av5saaL4+XMxBK9BPnpEhS6b/m6GHzeZ9Rjm/N0VSqYuwzrLWh2Gzt/w7y4sL1i1m8h8h0Cr2q4yE5mKLzUuJggxQ4+89/wpPzYDFIhJj/66R8e0UMPcYQE8RdwA/sC7XWEX8n/mjRPvxl2EfYDAzHxw=="));
			certChain[2] = CertUtil.generateCert(Base64.decode("MIIFizCCA3OgAwIBAgIRAPzu8O/ZgPNUQFZNPRIGOH0wDQYJKoZIhvcNAQEFBQAwSzELMAkGA1UEBhMCVFcxPDA6BgNVBAoMMyjmuKzoqabnlKgpIEdvdmVybm1lbnQgUm9vdCBDZXJ0aWZpY2F0aW9uIEF1dGhvcml0eTAeFw0xMTEyMzExNjAwMDBaFw0zNjEyMzExNjAwMDBaMEsxCzAJBgNVBAYTAlRXMTwwOgYDVQQKDDMo5ris6Kmm55SoKSBHb3Zlcm5tZW50IFJvb3QgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkwggIiMA0GCSqGSIb3DQEBAQUAA4ICDwAwggIKAoICAQC/sr43FrZDNfef/u7XBPfJQ4Dyg4mdEMpJnfnOAlCGJDUKY2Hfb8/ZHmW2gPjHVG4/hYc6MnX5j+o7YwOd5nmohCO5oCArPyIcDRYFvJl/v5NefENrjaT5vfbAtLczxAHefnUzqJW0NfH0+R7tFgqi9WbPkleTUfQsQobbPQjwkxgs2/zIpiaOSKm0ieCrQm00J/SYKguSMZYAVkO+UG4SF33SNcDJCHaHvDPE6sQZxKve9Ec/UkIOPcc0ztduzfPhsEGnOFHZOonV53lhlp9o17Mwh8mOSOLMRgWdLbXg1jtKJYIKGqGjH9FZmmn9Xro8EraV+x8qmSgLzGKbfqnNg3HUpqbhDRhSLB9YgF/72rBeJOgvWJH1rC4NkA3vhJ60eZQqAaat4CnH/S/vzX45l/qbpqzEU89UsbAHvhgazjI2knOBIXEGt04zYl5bDb8uEaZ6roT31o7nKNua3DYsNQ80onfXOUmKqqGPD1wcX9pZjmuY72I5pIwqKbz+beh5FjHORY3ZEt/IjS2Dq//u1qH7PhHINKogiH3AqFOQJ+JKVgITLOUgNRcrFAaRGwf914zdc91ugHTTmWy0jrVBDTYdyM2KbXC5mKibpcrc12iK+uFWrNyBKZXninHYzRUD+jQiwEegMpZT/jhSjWJz/066kEyHeZ4GqEWWM1fYcwIDAQABo2owaDAdBgNVHQ4EFgQUghzFjM4F7inE8mGU9+QYdLBzLdgwDAYDVR0TBAUwAwEB/zA5BgRnKgcABDEwLzAtAgEAMAkGBSsOAwIaBQAwBwYFZyoDAAAEFLDtxToWWT8CUF9nTCq5gBoNYf0YMA0GCSqGSIb3DQEBBQUAA4ICAQBvg8KlqZRqI6ef8xkDBKPqFIrsrixTmQD91fZpifpSpXuon0RndxGGHrNpMicd45AKqwDm9pnVtX6NMRbgCLQzOzRj/oc+BbOHWhQejzHUGZhFl4ZtBn95sT2DtVn/RR8o3acKsAJCqkgFIu1lpZ7TcArzrh9+PEPa9mzWwtNBh2Z4cGKcn/K445frf+wiI23EDWmd4t6PFfT7uMjzwwMaCFLS9gbgedjt7sAUqvs6nKVZooAlVk9NJ5vZKaBexZReDK8+pras8U7Fw2dmdka0vxg3HceqiD+3Zc47eCTsmyqULI84XujHES+lcfEolWHbFcCIFTG+fDxgSafwyuAGOSiTHCICk0iDaV2r/lU1fDKnFwsuP9H3QgDBT5Ge7UKeZwuCwmHK3QHTC6pvWgfKwm0U9G0Vcnm8IJqcEl1vP3+QvJRZfTODMp3IWSOWL3sM3IhrAwDnUvpZAF0AU5m7qpVYifEfYJHV68N1R7Rp4jOa2yelRPDSIrFc6uwzVYfEULDDblGWxkUzbnRcj+pgLETuuXSh6fhvwqVx6xNiojuTt06YYdlkiALLbWpvbxG5XoALEvQKpOToNWIDV6hUNeQa/LZu3+/JloAgqdfUguW7pKforpt06p5uFQUrW9gIpWRPdW8kmcDGuBT+J5t/YyBNPH5WWFLlagIbLIgefQ=="));
			
			System.out.println ("PFX: ");
			// The PFX is built twice, once to print and once to write, with the same password.
			System.out.println(P12PrivateKey.generatePFX(certChain, kp, "12345678"));
			
			// the developer should modify this path according to his need.
			FileOutputStream fos = new FileOutputStream("D:/GTestCA.pfx");
			// generatePFX returns base64 text, so it is decoded before the bytes are written.
			try {
				fos.write(Base64.decode(P12PrivateKey.generatePFX(certChain, kp, "12345678")));
			} finally {
				fos.close();
			}
			
		} catch (FileNotFoundException e) {
			System.out.println ("FileNotFoundException : " + e);
		} catch (IOException e) {
			System.out.println ("IOException : " + e);
		} catch(TokenException e) {
            System.out.println("(errorCode, message) = (" + e.getCodeInHexString() + ", " + e.getMessage() + ")");
        }
	}
	
	/**
	 * This is to generate the serialized der encoded PKCS#10 with signature algorithm
	 * @param kp		The KeyPair
	 * @param subject 	The identity of the subject name 
	 * @param algorithm the signature algorithm 
	 * @return	the DER encoded PKCS#10
	 */
	private static byte[] encodeCsrDer(KeyPair kp, X500Name subject, String algorithm) {
		// A null algorithm is passed through to CryptoUtil, which picks the default used by the
		// two-argument overloads.
		String sigAlg = CryptoUtil.getSigAlgorithm(algorithm);
		byte[] encOfKey = kp.getPublic().getEncoded();
		
		ByteArrayInputStream bais = new ByteArrayInputStream(encOfKey);
		ASN1InputStream spkInputStream = new ASN1InputStream(bais);
		// empty attribute set for the request info
    	DERSet derSet = new DERSet();
    	CertificationRequestInfo ri=null;
		try {
			// The public key's X.509 encoding is a SubjectPublicKeyInfo SEQUENCE, so it is
			// reparsed here rather than rebuilt; the cast throws ClassCastException, not
			// IOException, if the first object is not a sequence.
			ASN1Primitive sequence = spkInputStream.readObject();			
			ri = new CertificationRequestInfo(subject, new SubjectPublicKeyInfo((ASN1Sequence) sequence), derSet);
		} catch (IOException e) {
			// CSR_NEW_CERT_REQUEST_INFO_FAIL
			throw new TokenException(HiSecureError.CSR_NEW_CERT_REQUEST_INFO_FAIL);
		} 
		
		DERBitString bs=null;
		byte[] pssParams = null;
		try {			
			Signature sig = Signature.getInstance(sigAlg);
			sig.initSign(kp.getPrivate());
			
			// The signature covers the DER encoding of the request info alone, exactly the bytes a
			// verifier re-encodes, so the info must not change after this point.
			byte[] encData = ri.getEncoded();
			sig.update(encData);
			byte[] sigBytes = sig.sign();
			bs = new DERBitString(sigBytes);
			if (sigAlg.toUpperCase().matches("SHA(256|384|512)WITHRSAANDMGF1") && sig.getParameters() != null) {
				pssParams = sig.getParameters().getEncoded();
			}
		} catch (Exception e) {
			// Any failure while signing, such as an unknown algorithm or a key that does not suit
			// it, maps to this one error code.
			throw new TokenException(HiSecureError.CSR_SIGN_CERT_REQUEST_INFO_FAIL);
		}
		
		CertificationRequest cr=null;
		ASN1Object obj=null;
		PKCS10CertificationRequest csr=null;
		try {
			AlgorithmIdentifier signAlgId = null;
			// Only the OID (and, for PSS, the signer's parameters) goes into the request; the hash
			// and key type come from sigAlg, so a name missing here fails as
			// CSR_FORM_CERT_REQUEST_INFO_FAIL even though signing above succeeded.
			if( "SHA1withRSA".equalsIgnoreCase(sigAlg) ) {
				signAlgId = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption);
			} else if( "SHA256withRSA".equalsIgnoreCase(sigAlg) ) {
				signAlgId = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption);
			} else if( "SHA384withRSA".equalsIgnoreCase(sigAlg) ) {
				signAlgId = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha384WithRSAEncryption);
			} else if( "SHA512withRSA".equalsIgnoreCase(sigAlg) ) {
				signAlgId = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha512WithRSAEncryption);
			} else if ( "SHA1withECDSA".equalsIgnoreCase(sigAlg) ) {
				signAlgId = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA1);
			} else if ( "SHA256withECDSA".equalsIgnoreCase(sigAlg) ) {
				signAlgId = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
			} else if ( "SHA384withECDSA".equalsIgnoreCase(sigAlg) ) {
				signAlgId = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA384);
			} else if ( "SHA512withECDSA".equalsIgnoreCase(sigAlg) ) {
				signAlgId = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA512);
			} else if ("SHA1withRSAandMGF1".equalsIgnoreCase(sigAlg)
					|| "SHA256withRSAandMGF1".equalsIgnoreCase(sigAlg)
					|| "SHA384withRSAandMGF1".equalsIgnoreCase(sigAlg)
					|| "SHA512withRSAandMGF1".equalsIgnoreCase(sigAlg)) {
				// All four MGF1 variants share the RSASSA-PSS OID. The SHA-256/384/512 ones carry the
				// signer's own parameters, so the digest chosen is recorded in the request; SHA-1
				// keeps the bare OID, whose defaults are SHA-1.
				signAlgId = pssParams == null ? new AlgorithmIdentifier(PKCSObjectIdentifiers.id_RSASSA_PSS)
						: new AlgorithmIdentifier(PKCSObjectIdentifiers.id_RSASSA_PSS, ASN1Primitive.fromByteArray(pssParams));
			} else {
				// This is caught just below and surfaces as CSR_FORM_CERT_REQUEST_INFO_FAIL, not
				// as this message.
				throw new RuntimeException("Unsupported algorithm " + sigAlg);
			}
			
			cr = new CertificationRequest(ri, signAlgId, bs);			
			obj= cr;
			
			// Parsing the encoded request back gives an object that can check its own signature in
			// the next step.
			csr = new PKCS10CertificationRequest(obj.getEncoded());			
		} catch (Exception e) {
			throw new TokenException(HiSecureError.CSR_FORM_CERT_REQUEST_INFO_FAIL);
		} 
		
		// verify the signature of CSR
		try {
			// A self-check with the pair's own public key: a private key that does not match the
			// public key, or a wrong OID, is caught here before the request leaves this class.
			boolean validSign = csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(kp.getPublic()));
			if( !validSign ) {
				// CSR_SIGN_VERIFY_FAIL
				throw new TokenException(HiSecureError.CSR_SIGN_VERIFY_FAIL);
			}
		} catch (Exception e) {
			// Every failure in the check, including the false result thrown just above, is
			// reported as CSR_SIGN_VERIFY_FAIL.
			throw new TokenException(HiSecureError.CSR_SIGN_VERIFY_FAIL);
		}
				
		try {
			// The verified structure is encoded again; it is the same object that was checked
			// above.
			return obj.getEncoded();
		} catch (IOException e) {
			// CSR_MARSHAL_CSR_FAIL
			throw new TokenException(HiSecureError.CSR_MARSHAL_CSR_FAIL);
		}	
	}
	
	/**
	 * This is to generate base64 encoded PKCS#10 with algorithm, with the borders '----'
	 * @param kp		The key pair
	 * @param subject	The identity of subject
	 * @param algorithm	The signature algorithm
	 * @return	base64 encoded PKCS#10
	 */
	public static String generateCSR (KeyPair kp, X500Name subject, String algorithm) {
    	StringBuffer buf = new StringBuffer();
		buf.append("-----BEGIN CERTIFICATE REQUEST-----\n");		
		// Base64.encodeLines output sits between the PEM header and footer; the footer adds its
		// own leading newline.
		buf.append(Base64.encodeLines(encodeCsrDer(kp, subject, algorithm)));
		buf.append("\n-----END CERTIFICATE REQUEST-----\n");
		return buf.toString();
	}
	
	/**
	 * This is to generate the base64 encoded PKCS#10 with algorithm, without borders '-----' 
	 * @param kp	The keyPair
	 * @param subject	The identity of the subject
	 * @param algorithm	The signature algorithm
	 * @return	base 64 encoded PKCS#10
	 */
	public static String generateRawCSR (KeyPair kp, X500Name subject, String algorithm) {
    	StringBuffer buf = new StringBuffer();
    	// Same encoding as generateCSR, without the PEM header and footer.
    	buf.append(Base64.encodeLines(encodeCsrDer(kp, subject, algorithm)));
		return buf.toString();
	}
}
