/*
 * Reads identity and policy data out of X.509 certificates: subject and issuer name parts, key
 * usage, a SHA-1 fingerprint, CRL and authority-access URLs, and attribute values inside the
 * subject directory attributes extension. Most extension readers follow one path.
 * getExtensionValue gives the DER bytes, getDerFromOid encodes a target OID, indexOfBytes finds
 * it, and readLengthPrefixed copies the length-prefixed value at a fixed offset after it. Two
 * static tables, filled once in the static block, map subject-type OIDs and whitespace-free issuer
 * names to labels. checkTaxCert combines the name readers into a pass-or-throw check.
 */
package tw.com.norvato;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x509.Attribute;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509CertificateHolder;

public class CertUtil {
	/**
	 * Uppercase hex alphabet indexed by nibble value in getSHA1.
	 */
	final static String hexDigits = "0123456789ABCDEF";

	/**
	 * Maps a dotted subject-type OID string to a label for getSubjectType; an OID not listed gives
	 * "UNKNOWN" there.
	 */
	private static Hashtable subjectTypes = new Hashtable();
	/**
	 * Maps an issuer DN with all whitespace removed to a short CA code; keys must stay
	 * whitespace-free because getCertType strips whitespace before the lookup.
	 */
	private static Hashtable issuerCaNames;

	static {
		// 政府
		subjectTypes.put("2.16.886.1.100.3.2.1.1", "政府機關");
		subjectTypes.put("2.16.886.1.100.3.2.1.2", "政府單位");
		// 商
		subjectTypes.put("2.16.886.1.100.3.2.2.1.1", "公司");
		subjectTypes.put("2.16.886.1.100.3.2.3.3.1", "分公司");
		subjectTypes.put("2.16.886.1.100.3.2.3.1", "商號");
		subjectTypes.put("2.16.886.1.100.3.2.2.2.1", "社團法人");
		subjectTypes.put("2.16.886.1.100.3.2.2.2.2", "財團法人");
		subjectTypes.put("2.16.886.1.100.3.2.11", "學校");
		subjectTypes.put("2.16.886.1.100.3.2.3.4", "自由職業事務所");
		subjectTypes.put("2.16.886.1.100.3.2.49", "其他組織或團體");
		// 自然人
		subjectTypes.put("2.16.886.1.100.3.1.1", "國民");

		subjectTypes.put("2.16.886.1.100.3.3.1", "Server AP");

		// CertUtil.getCertType
		issuerCaNames = new Hashtable();
		issuerCaNames.put("OU=工商憑證管理中心,O=行政院,C=TW", "MOEACA");
		issuerCaNames.put("OU=內政部憑證管理中心,O=行政院,C=TW", "MOICA");
		issuerCaNames.put("OU=政府憑證管理中心,O=行政院,C=TW", "GCA");
		issuerCaNames.put("OU=組織及團體憑證管理中心,O=行政院,C=TW", "XCA");
		// 政府測試憑證管理中心
		issuerCaNames.put("OU=政府測試憑證管理中心,O=行政院,C=TW", "GTESTCA");
	}

	protected CertUtil() {
	} // constructor hidden for static utility class

	// read the bytes following the length byte at lenPos, or null if they do
	// not fit in the source array
	private static byte[] readLengthPrefixed(byte[] src, int lenPos) {
		if (lenPos < 0 || lenPos >= src.length) {
			return null;
		}
		// Java bytes are signed, so a length byte of 0x80 or more reads as negative and is
		// rejected below; only lengths 0 to 127 can be returned.
		int len = src[lenPos];
		int start = lenPos + 1;
		// Comparing against src.length - start rather than computing start + len avoids int
		// overflow. Example: a 6-byte src with 4 at lenPos 1 gives start 2, and 4 <= 4, so bytes 2
		// to 5 are copied.
		if (len < 0 || len > src.length - start) {
			return null;
		}
		byte[] value = new byte[len];
		System.arraycopy(src, start, value, 0, len);
		return value;
	}

	// find index of target array in source array
	private static int indexOfBytes(byte[] arrayA, byte[] arrayB) {
		// Returns the first start index where all of arrayB matches; the inner loop stops at the
		// first mismatch, so j reaches arrayB.length only on a full match.
		for (int i = 0; i < arrayA.length - arrayB.length; i++) {
			int j = 0;
			while (j < arrayB.length) {
				if (arrayA[i + j] != arrayB[j])
					break;
				j++;
			}
			if (j == arrayB.length)
				return i;
		}
		return -1;
	}

	/**
	 * Runs three checks in order and throws a TokenException at the first that fails. The first
	 * subject CN must contain orgSN, some subject OU must contain the label mapped from
	 * certTypeID, and some issuer O must equal the fixed string exactly. Returns normally only
	 * when all pass.
	 */
	public static void checkTaxCert(X509Certificate cert, String orgSN,
			String certTypeID) {
		// 客戶代號 <-> 憑證型態識別碼
		Map<String, String> certTypeMap = new HashMap<String, String>();
		// Only one certTypeID is defined; any other value fails with TAX_UNDEFINED_CERT_TYPE_ID,
		// but only after the CN check has passed.
		certTypeMap.put("101401", "YUANTA");
		// 驗證 統編 (企業 SSL 憑證的使用者識別碼)
		if (getSubjectCN(cert).contains(orgSN) == false) {
			throw new TokenException(TokenException.HiSecureError.TAX_WRONG_SN);
		}
		// 驗證 憑證型態識別碼
		String[] subjectOUs = CertUtil.getSubjectOU(cert);
		if (certTypeMap.get(certTypeID) == null) {
			throw new TokenException(
					TokenException.HiSecureError.TAX_UNDEFINED_CERT_TYPE_ID);
		}
		boolean ouPass = false;
		for (int i = 0; i < subjectOUs.length; i++) {
			// Substring match: the mapped label may appear anywhere inside the OU value.
			if (subjectOUs[i].contains(certTypeMap.get(certTypeID))) {
				ouPass = true;
				break;
			}
		}
		if (ouPass == false) {
			throw new TokenException(
					TokenException.HiSecureError.TAX_WRONG_CERT_TYPE_ID);
		}
		// 驗證 發證機構資訊 Public Certification Authority
		boolean caPass = false;
		String[] issuerOs = getIssuerO(cert);
		for (int i = 0; i < issuerOs.length; i++) {
			// Exact, case-sensitive comparison against each O value of the issuer name.
			if (issuerOs[i].equals("Public Certification Authority")) {
				caPass = true;
				break;
			}
		}
		if (caPass == false) {
			throw new TokenException(
					TokenException.HiSecureError.TAX_NOT_CHT_ISSUER);
		}
	}

	public static X509Certificate generateCert(InputStream is)
			throws CertificateException {
		CertificateFactory cf = CertificateFactory.getInstance("X509");
		// A malformed or empty stream throws CertificateException instead of returning null.
		return (X509Certificate) cf.generateCertificate(is);
	}

	/**
	 * first crl distribution point starting with "http"
	 */
	public static String getCRLDistributionPoint(X509Certificate cert) {
		// Returns the first URL collected; null when the extension is absent, holds no "http", or
		// no URL could be read.
		Vector<String> crldps = getCRLDistributionPoints(cert);
		if (crldps == null || crldps.isEmpty()) {
			return null;
		}
		return crldps.get(0);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Vector getCRLDistributionPoints(X509Certificate cert) {
		byte[] ext = cert.getExtensionValue("2.5.29.31");

		if (ext == null) {
			return null;
		}

		String temp = null;
		try {
			// ISO-8859-1 maps each byte to exactly one char, so an index into temp is also the
			// index of the same byte in ext; the byte-level read below depends on that.
			temp = new String(ext, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
		}
		Vector points = new Vector();

		// A missing "http" yields null rather than an empty Vector.
		if (temp.indexOf("http") == -1) {
			return null;
		}
		int i = 0;
		while (true) {
			i = temp.indexOf("http", i);
			if (i == -1) {
				break;
			}
			// the byte before the URL holds its length
			byte[] point = readLengthPrefixed(ext, i - 1);
			if (point != null) {
				// new String(byte[]) decodes with the platform default charset.
				points.add(new String(point));
			}

			// Advancing by one makes the next indexOf start past this match, so each occurrence is
			// visited once and the loop ends.
			i++;
		}

		return points;
	}

	public static String getCardType(X509Certificate cert) {
		if (cert == null) {
			return "NULL Certificate";
		}
		byte[] ext = cert.getExtensionValue("2.5.29.9");
		if (ext == null) {
			return null;
		}
		// getDerFromOid returns the full tag, length and content encoding, so the match includes
		// the OID tag byte.
		byte[] cardType = CertUtil.getDerFromOid("2.16.886.1.100.2.2");
		int index = indexOfBytes(ext, cardType);
		if (index == -1) {
			return null;
		}
		// The three bytes after the OID encoding are skipped and the next one is read as the value
		// length. Example: an OID encoding found at 20 and 9 bytes long puts the length byte at 32
		// and the value from 33 on.
		byte[] value = readLengthPrefixed(ext, index + cardType.length + 3);
		if (value == null) {
			return null;
		}
		return new String(value);
	}

	public static String getCertType(X509Certificate cert) {
		if (cert == null) {
			return "NULL Certificate";
		}
		// the CAname should be unique to distinguish from one another
		String name = cert.getIssuerDN().getName();
		// \s also removes spaces inside attribute values, so "OU=A B, O=C, C=TW" becomes
		// "OU=AB,O=C,C=TW"; issuerCaNames keys must be written the same way.
		name = name.replaceAll("\\s", ""); // remove whitespaces

		// remove whitespaces, BUT if there are whitespaces present in
		// ou, keep in mind to reconsider
		String certType = (String) (issuerCaNames.get(name));
		if (certType == null) {
			// Also reached when the provider's DN string orders or spells attributes differently
			// from the keys.
			return "UNKNOWN";
		}
		return certType;
	}

	public static byte[] getDerFromOid(String oid) {
		// encode via ASN1Object.getEncoded()
		ASN1Object obj = new ASN1ObjectIdentifier(oid);
		try {
			// The result is the whole DER encoding of the OID, or null when encoding fails;
			// callers search ext for it with indexOfBytes.
			return obj.getEncoded("DER");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getEnterpriseId(X509Certificate cert) {
		if (cert == null) {
			return "NULL Certificate";
		}
		byte[] ext = cert.getExtensionValue("2.5.29.9");
		if (ext == null) {
			return null;
		}
		byte[] cardType = CertUtil.getDerFromOid("2.16.886.1.100.2.101");
		int index = indexOfBytes(ext, cardType);
		if (index == -1) {
			return null;
		}
		// Same +3 offset as getCardType, so this attribute must be laid out the same way.
		byte[] value = readLengthPrefixed(ext, index + cardType.length + 3);
		if (value == null) {
			return null;
		}
		return new String(value);
	}

	public static String getIssuerURL(X509Certificate cert) {
		// 1.3.6.1.5.5.7.1.1 is the authority information access extension.
		byte[] ext = cert.getExtensionValue("1.3.6.1.5.5.7.1.1");

		if (ext == null) {
			return null;
		}

		// 多個 1.3.6.1.5.5.7.48.1 (OCSP) and 1.3.6.1.5.5.7.48.2 (CA issuers)
		byte[] target = CertUtil.getDerFromOid("1.3.6.1.5.5.7.48.2");

		int index = indexOfBytes(ext, target);
		if (index == -1) {
			return null;
		}
		// Offset +1: one byte after the access-method OID is skipped and the next is read as the
		// URL length. Only the first CA-issuers entry is returned.
		byte[] value = readLengthPrefixed(ext, index + target.length + 1);
		if (value == null) {
			return null;
		}
		String path = new String(value);
		return path;
	}

	public static String getKeyUsage(X509Certificate cert) {
		if (cert == null) {
			return "NULL Certificate";
		}
		// Names follow the X.509 KeyUsage bit positions 0 to 8. The result joins the set ones with
		// "|" in bit order, e.g. bits 0 and 2 give "digitalSignature|keyEncipherment". A
		// certificate without the extension gives "".
		String[] usages = { "digitalSignature", "nonRepudiation",
				"keyEncipherment", "dataEncipherment", "keyAgreement",
				"keyCertSign", "cRLSign", "encipherOnly", "decipherOnly" };
		String usage = "";
		for (int i = 0; i < 9; i++) {
			if (cert.getKeyUsage() != null) {
				if (cert.getKeyUsage()[i] == true) {
					if (usage.equals("")) {
						usage = usages[i];
					} else {
						usage += "|" + usages[i];
					}
				}
			}
		}
		return usage;
	}

	public static String getOCSP(X509Certificate cert) {
		byte[] ext = cert.getExtensionValue("1.3.6.1.5.5.7.1.1");

		if (ext == null) {
			return null;
		}

		// 多個 1.3.6.1.5.5.7.48.1 (OCSP) and 1.3.6.1.5.5.7.48.2
		byte[] target = CertUtil.getDerFromOid("1.3.6.1.5.5.7.48.1");

		// Only the first OCSP entry is used; the offset scheme matches getIssuerURL.
		int index = indexOfBytes(ext, target);
		if (index == -1) {
			return null;
		}
		byte[] value = readLengthPrefixed(ext, index + target.length + 1);
		if (value == null) {
			return null;
		}
		String path = new String(value);
		return path;
	}

	public static String getOidFromDer(byte[] der) throws IOException {
		ASN1InputStream input = new ASN1InputStream(der);
		ASN1Primitive object = null;
		// Only the first ASN.1 object in der is decoded; for an OBJECT IDENTIFIER its toString is
		// the dotted form used as a key in subjectTypes.
		object = input.readObject();
		if (object == null) {
			throw new IOException("no ASN.1 object in input");
		}
		return object.toASN1Primitive().toString();
	}

	public static String getOrgOID(X509Certificate cert) throws IOException {
		if (cert == null) {
			return "NULL Certificate";
		}
		byte[] ext = cert.getExtensionValue("2.5.29.9");
		if (ext == null) {
			return null;
		}
		byte[] orgOidTag = CertUtil.getDerFromOid("2.16.886.1.100.2.102");
		int index = indexOfBytes(ext, orgOidTag);
		if (index == -1) {
			return null;
		}
		// +1 skips one byte after the OID; the copied value is then parsed as a complete ASN.1
		// object and returned in its string form.
		byte[] value = readLengthPrefixed(ext, index + orgOidTag.length + 1);
		if (value == null) {
			return null;
		}

		// Invalid ASN.1 in value throws IOException to the caller.
		ASN1Primitive obj = ASN1Primitive.fromByteArray(value);
		return obj.toString();
	}

	public static String getPersonId(X509Certificate cert) {
		if (cert == null) {
			return "NULL Certificate";
		}
		byte[] ext = cert.getExtensionValue("2.5.29.9");
		if (ext == null) {
			return null;
		}
		byte[] cardType = CertUtil.getDerFromOid("2.16.886.1.100.2.51");
		int index = indexOfBytes(ext, cardType);
		if (index == -1) {
			return null;
		}
		byte[] value = readLengthPrefixed(ext, index + cardType.length + 3);
		if (value == null) {
			return null;
		}
		return new String(value);
	}

	public static String getSHA1(X509Certificate cert)
			throws NoSuchAlgorithmException, CertificateEncodingException {
		if (cert == null) {
			return "NULL Certificate";
		}
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		// The hash covers the full DER encoding of the certificate.
		md.update(cert.getEncoded());
		byte[] digests = md.digest();
		StringBuilder sb = new StringBuilder(digests.length * 2);
		for (byte b : digests) {
			// Each byte becomes two uppercase hex chars, high nibble first; masking before
			// shifting keeps negative bytes in 0 to 15, e.g. (byte) 0xA7 gives 'A' then '7'. A
			// 20-byte digest yields 40 characters.
			sb.append(hexDigits.charAt((b & 0xf0) >> 4));
			sb.append(hexDigits.charAt((b & 0x0f)));
		}
		return sb.toString();
	}

	public static String getSubjectCN(X509Certificate cert) {
		// Takes the first CN in subject RDN order; encoding failure throws TokenException from
		// getSubjectCNs.
		String[] strCNs = getSubjectCNs(cert);
		if (strCNs.length == 0) {
			return null;
		}
		return strCNs[0];
	}

	public static String[] getSubjectO(X509Certificate cert) {
		List<String> orgs = new ArrayList<String>();
		X500Name x500Name = null;
		try {
			X509CertificateHolder x509Holder = new JcaX509CertificateHolder(cert);
			x500Name = x509Holder.getSubject();
		} catch (CertificateEncodingException e) {
			throw new TokenException(
					TokenException.HiSecureError.PARSE_CERT_GET_X509NAME_FAIL);
		}
		// Only the first attribute of each RDN is taken, so a multi-valued RDN contributes one
		// value; values keep the name's RDN order.
		for (int i = 0; i < x500Name.getRDNs(BCStyle.O).length; i++) {
			ASN1Encodable aNS = x500Name.getRDNs(BCStyle.O)[i].getFirst()
					.getValue();
			orgs.add(aNS.toString());
		}
		return orgs.toArray(new String[0]);
	}

	/**
	 * Same extraction as getSubjectO but over the issuer name; checkTaxCert is its only caller
	 * here.
	 */
	private static String[] getIssuerO(X509Certificate cert) {
		List<String> orgs = new ArrayList<String>();
		X500Name x500Name = null;
		try {
			x500Name = new JcaX509CertificateHolder(cert).getIssuer();
		} catch (CertificateEncodingException e) {
			throw new TokenException(
					TokenException.HiSecureError.PARSE_CERT_GET_X509NAME_FAIL);
		}
		for (int i = 0; i < x500Name.getRDNs(BCStyle.O).length; i++) {
			orgs.add(x500Name.getRDNs(BCStyle.O)[i].getFirst().getValue()
					.toString());
		}
		return orgs.toArray(new String[0]);
	}

	private static String[] getSubjectCNs(X509Certificate cert) {
		List<String> cns = new ArrayList<String>();
		X500Name x500Name = null;
		try {
			X509CertificateHolder x509Holder = new JcaX509CertificateHolder(cert);
			x500Name = x509Holder.getSubject();
		} catch (CertificateEncodingException e) {
			throw new TokenException(
					TokenException.HiSecureError.PARSE_CERT_GET_X509NAME_FAIL);
		}
		// Collects every CN value in RDN order; getSubjectCN keeps only the first.
		for (int i = 0; i < x500Name.getRDNs(BCStyle.CN).length; i++) {
			ASN1Encodable aNS = x500Name.getRDNs(BCStyle.CN)[i].getFirst()
					.getValue();
			cns.add(aNS.toString());
		}
		return cns.toArray(new String[0]);
	}

	public static String[] getSubjectOU(X509Certificate cert) {
		List<String> ous = new ArrayList<String>();
		X500Name x500Name = null;
		try {
			X509CertificateHolder x509Holder = new JcaX509CertificateHolder(cert);
			x500Name = x509Holder.getSubject();
		} catch (CertificateEncodingException e) {
			throw new TokenException(
					TokenException.HiSecureError.PARSE_CERT_GET_X509NAME_FAIL);
		}
		// Returns all OU values; checkTaxCert accepts the certificate if any one of them contains
		// the required label.
		for (int i = 0; i < x500Name.getRDNs(BCStyle.OU).length; i++) {
			ASN1Encodable aNS = x500Name.getRDNs(BCStyle.OU)[i].getFirst()
					.getValue();
			ous.add(aNS.toString());
		}
		return ous.toArray(new String[0]);
	}

	public static String getSubjectType(X509Certificate cert)
			throws IOException {
		if (cert == null) {
			return "NULL Certificate";
		}
		// Null when the extension, the OID or a readable value is missing; "UNKNOWN" when the
		// decoded OID has no entry in subjectTypes.
		byte[] ext = cert.getExtensionValue("2.5.29.9");
		if (ext == null) {
			return null;
		}
		byte[] target = CertUtil.getDerFromOid("2.16.886.1.100.2.1");
		int index = indexOfBytes(ext, target);
		if (index == -1) {
			return null;
		}
		// +1 skips one byte after the OID; the copied bytes must themselves be a DER OID encoding
		// for getOidFromDer.
		byte[] subjectType = readLengthPrefixed(ext, index + target.length + 1);
		if (subjectType == null) {
			return null;
		}

		String oid = getOidFromDer(subjectType);
		String type = (String) (subjectTypes.get(oid));
		if (type == null) {
			return "UNKNOWN";
		}
		return type;
	}

	/**
	 * Same extraction as getSubjectType but returns the dotted OID without mapping it to a label.
	 */
	public static String getSubjectTypeOID(X509Certificate cert)
			throws IOException {
		if (cert == null) {
			return "NULL Certificate";
		}
		byte[] ext = cert.getExtensionValue("2.5.29.9");
		if (ext == null) {
			return null;
		}
		byte[] target = CertUtil.getDerFromOid("2.16.886.1.100.2.1");
		int index = indexOfBytes(ext, target);
		if (index == -1) {
			return null;
		}
		byte[] subjectType = readLengthPrefixed(ext, index + target.length + 1);
		if (subjectType == null) {
			return null;
		}

		return getOidFromDer(subjectType);
	}

	/**
	 * Prints each attribute's type OID and first value to standard output; an absent extension
	 * prints nothing.
	 */
	public static void printCertTypeOid(X509Certificate cert)
			throws IOException {
		ASN1Sequence as;
		ASN1InputStream ai;
		ASN1InputStream ai2;
		ASN1OctetString pp;

		byte[] value = cert
				.getExtensionValue(Extension.subjectDirectoryAttributes.getId());
		if (value == null) {
			return;
		}

		ai = new ASN1InputStream(new ByteArrayInputStream(value));
		// The extension bytes are an OCTET STRING whose contents hold the attribute SEQUENCE, so
		// two reads are needed; any other structure fails with ClassCastException.
		pp = (ASN1OctetString) ai.readObject();
		ai2 = new ASN1InputStream(new ByteArrayInputStream(pp.getOctets()));
		as = (ASN1Sequence) ai2.readObject();

		for (int i = 0; i < as.size(); i++) {
			Attribute attribute = Attribute.getInstance(as.getObjectAt(i));

			System.out.println("(att, value) = (" + attribute.getAttrType().getId()
					+ ", " + attribute.getAttrValues().getObjectAt(0) + ")");
		}
	}

	/**
	 * Verify the signature
	 * 
	 * @return true if the signature on the cert can be verified with the public
	 *         key passed as param
	 */
	public static boolean verifyCert(X509Certificate cert,
			X509Certificate param) {
		try {
			// verify throws for a bad signature and also for key or provider problems; every one
			// of these maps to false.
			cert.verify(param.getPublicKey());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static X509Certificate generateCert(byte[] src)
			throws CertificateException {
		// Wraps the bytes in a stream and delegates to the stream overload.
		return generateCert(new ByteArrayInputStream(src));
	}
}
