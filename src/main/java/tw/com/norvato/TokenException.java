package tw.com.norvato;

/**
 * Unchecked exception that carries a numeric code next to its message. The code is a group
 * constant ORed with a small per-error number.
 */
public class TokenException extends java.lang.RuntimeException
{
    private int code;
    public int getCode() {
        return code;
    }
    
    /**
     * The output has no zero padding. For example, P11_SIGN_SIGN_VERIFY_FAIL (0x500 | 0x5) gives
     * "0x505".
     */
    public String getCodeInHexString(){
        return "0x" + Integer.toHexString(code); 
    }
    
    private static HiSecureError lastError ;

    /**
     * This single instance is created when the class loads and is rethrown every time. Its stack
     * trace points at class initialisation, not at the throw site.
     */
    static TokenException licenseExpired = new TokenException(HiSecureError.LICENSE_EXPIRE);
        
    /**
     * The message is the error's description alone, and the code is copied from the enum constant.
     */
    public TokenException(HiSecureError error)
    {
        super(error.getDescription());
        this.code = error.getCode();
    }
    
    /**
     * Both affixes are joined to the description with no separator. A null prefix or postfix shows
     * up as the text "null".
     */
    public TokenException(HiSecureError error, String messagePrefix, String messagePostfix)
    {
        super(messagePrefix +  error.getDescription() + messagePostfix);
        this.code = error.getCode();        
    }        
    
    /**
     * No error is given here, so code keeps its default of 0. That value matches no HiSecureError,
     * and getCodeInHexString returns "0x0".
     */
    TokenException(Throwable e)
    {
        super(e);        
    }
    
    /**
     * The cause is kept for chaining, while the message and code come from the error.
     */
    TokenException(HiSecureError error, Throwable e)
    {
        super(error.getDescription(), e);
        this.code = error.getCode();
    }
    
    
    /**
     * Group bases sit in bits 8 to 15, leaving the low byte for the number within the group. Each
     * base must stay distinct, or codes from different groups would collide.
     */
    public static final int LICENSE = 0x00000100;
    public static final int COMMON = 0x00000200;
    
    public static final int P11_CERTIFICATE = 0x00000300;
    /**
     * P11_SIGN is 0x500 and P11_DECRYPT is 0x400, so the numbers do not follow the order the
     * constants are declared in.
     */
    public static final int P11_SIGN = 0x00000500; 
    public static final int P11_DECRYPT = 0x00000400;
    public static final int P11_ADD_CERT = 0x00000600;
    public static final int P11_UPDATE_CERT = 0x00000700;
    public static final int P11_PUBLICKEY = 0x00000800;
    public static final int P11_UNLOCK = 0x00000900;
    public static final int P12_CIPHER = 0x00000A00;
    public static final int P12_KEYSTORE = 0x00000B00;
    
    public static final int XML_SIG_GENERATE = 0x00000C00;
    public static final int XML_SIG_VALIDATE = 0x00000D00;        
    
    public static final int CSR = 0x00000E00;
            
    public static final int CERTIFICATE = 0x00000F00;
    
    /**
     * These two bases use the 0xF000 range, above the 0x0100 to 0x0F00 bases, so both groups still
     * fit below MISC.
     */
    public static final int DRATETO_STOCK = 0x0000F200;
    public static final int TAX_VERIY_CERT = 0x0000F100;
        
    public static final int MISC = 0x0000FF00;
    

	/**
	 * Every constant's code is its group base ORed with a number. Within one group the numbers
	 * must be unique, because callers compare getCode() values.
	 */
	public enum HiSecureError {  

		
		LICENSE_EXPIRE(LICENSE | 0x00000001, "Trial time expired."),
		
	    COMMON_USER_NOT_LOGIN(COMMON | 0x00000001, "User must login first."),
	    COMMON_WRONG_BC_JCE_VERSION(COMMON | 0x00000002, "Wrong BouncyCastle JCE version."),
	    COMMON_CARD_IS_LOCKED(COMMON | 0x00000003, "Card is locked."),	        
	    
	    P11_CERT_NOT_FOUND(P11_CERTIFICATE | 0x00000001, "Cannot find certificate."),
	    P11_CERT_READ_FAIL(P11_CERTIFICATE | 0x00000002, "Cannot read certificate."),
	    P11_CERT_FORAMT_TRANS_FAIL(P11_CERTIFICATE | 0x00000003, "Certificate format transform fail (from byte[] to java.security.cert.X509Certificate)."),
	    
	    P11_DECRYPT_PRIVATEKEY_NOT_FOUND(P11_DECRYPT | 0x00000001, "Cannot find private key."),
	    P11_DECRYPT_DECRYPT_FAIL(P11_DECRYPT | 0x00000002, "Decrypt fail."),
	    P11_DECRYPT_TRANS_FAIL(P11_DECRYPT | 0x00000003, "Transfer byte[] to java.security.Key fail after decrypt."),
	    P11_DECRYPT_ALGORITHM_NOT_SUPPORT(P11_DECRYPT | 0x00000004, "Decryption algorithm is not supported."),
	    
	    P11_SIGN_PRIVATEKEY_NOT_FOUND(P11_SIGN | 0x00000001, "Cannot find private key."),
	    P11_SIGN_SIGN_FAIL(P11_SIGN | 0x00000002, "Signature fail."),
	    P11_SIGN_SHA1_FAIL(P11_SIGN | 0x00000003, "Do SHA-1 fail."),
	    P11_SIGN_MD5_FAIL(P11_SIGN | 0x00000004, "Do MD-5 fail."),
	    P11_SIGN_SIGN_VERIFY_FAIL(P11_SIGN | 0x00000005, "Signature verify fail."),
	    
	    P11_ADD_CERT_ALREADY_EXIST(P11_ADD_CERT | 0x00000001, "Certificate already exitst (with the same Cert Object Id)."),
	    P11_ADD_CERT_FAIL(P11_ADD_CERT | 0x00000002, "Add certificate fail."),
	    P11_ADD_CERT_TRANS_FAIL(P11_ADD_CERT | 0x00000003, "Certificate format transform fail (from java.security.cert.X509Certificate to byte[])."),
	    
	    P11_UPDATE_CERT_DELETE_FAIL(P11_UPDATE_CERT | 0x00000001, "Delete certificate object fail."),
	    P11_UPDATE_WRONG_CERT_AMOUNT(P11_UPDATE_CERT | 0x00000002, "Wrong certificate object amount (should 1) when delete certificate."),
	    
	    P11_PUBLICKEY_PUBLICKEY_NOT_FOUND(P11_PUBLICKEY | 0x00000001, "Cannot find public key."),
	    P11_PUBLICKEY_TRANS_FAIL(P11_PUBLICKEY | 0x00000002, "Transfer byte[] to java.security.PublicKey."),
	    
	    P11_UNLOCK_FAIL(P11_UNLOCK | 0x00000001, "Unlock fail."),
	    
	    P12_CIPHER_WRONG_ALGORITH(P12_CIPHER | 0x00000001, "Give wrong algorithm name when javax.crypto.Cipher."),
	    P12_CIPHER_WRONG_PADDING_NAME(P12_CIPHER | 0x00000002, "Give wrong padding name when javax.crypto.Cipher."),
	    P12_CIPHER_INVALID_KEY(P12_CIPHER | 0x00000003, "Cannot use private key when javax.crypto.Cipher."),
	    P12_CIPHER_ILLEGAL_BLOCKSIZE(P12_CIPHER | 0x00000004, "Illegal block size name when javax.crypto.Cipher."),
	    P12_CIPHER_BAD_PADDING(P12_CIPHER | 0x00000005, "Bad padding when javax.crypto.Cipher."),
	    
	    
	    P12_KEYSTORE_FILE_NOT_FOUND(P12_KEYSTORE | 0x00000001, "PKCS#12 or PFX file is not exist when load key store."),
	    P12_KEYSTORE_NAME_NOT_EXIST(P12_KEYSTORE | 0x00000002, "PKCS12 is not exist when KeyStore.getInstance(\"PKCS12\")."),
	    P12_KEYSTORE_WRONG_FORMAT(P12_KEYSTORE | 0x00000003, "Wrong PKCS#12 or PFX format when load key store."),
	    P12_KEYSTORE_KEY_NOT_FOUND(P12_KEYSTORE | 0x00000004, "Cannot find any key in key store."),
	    P12_KEYSTORE_WRONG_PASSWORD(P12_KEYSTORE | 0x00000005, "Wrong password of key store."),
	    P12_KEYSTORE_GETCERT_FAIL(P12_KEYSTORE | 0x00000006, "Cannot get certificate from KeyStore."),
	    
	    P12_KEYSTORE_GENPFX_CERTS_KEY_NOT_MATCH(P12_KEYSTORE | 0x00000007, "Cannot find any certificate from certificate chain to match key when generate PFX."),
	    P12_KEYSTORE_GENPFX_INIT_KEYSTORE_FAIL(P12_KEYSTORE | 0x00000008, "KeyStore.getInstance() or keyStore.load() fail. Shound not happen."),
	    P12_KEYSTORE_GENPFX_IMPORT_KEY_CERTS_PWD_FAIL(P12_KEYSTORE | 0x00000009, "keyStore.setKeyEntry() fail, please provide correct CertChain, KeyPair and password."),
	    P12_KEYSTORE_GENPFX_STORE_KEYSTORE_FAIL(P12_KEYSTORE | 0x0000000A, "Transform java.security.KeyStore to bytes or store KeyStore's password fail. Shound not happen."),
	    
	    XML_SIG_GENERATE_PARSE_XML_FAIL(XML_SIG_GENERATE | 0x00000001, "Parse Xml fail."),
	    XML_SIG_GENERATE_NOT_FIND_ID(XML_SIG_GENERATE | 0x00000002, "Cannot find specific Id value form to be signed Xml."),
	    XML_SIG_GENERATE_SIG_FACTORY_NEW_REFERENCE_FAIL(XML_SIG_GENERATE | 0x00000003, "XMLSignatureFactory new reference fail."),
	    XML_SIG_GENERATE_SIG_FACTORY_NEW_SIGNEDINFO_FAIL(XML_SIG_GENERATE | 0x00000004, "XMLSignatureFactory new SignedInfo fail."),
	    XML_SIG_GENERATE_SIG_FAIL(XML_SIG_GENERATE | 0x00000005, "XMLSignature do xml signature fail."),
	    XML_SIG_GENERATE_TRANSFER_SIG_TO_OUTPUTSTREAM_FAIL(XML_SIG_GENERATE | 0x00000006, "Transfer xml signature to OutputStream fail."),
	    XML_SIG_GENERATE_NEW_KEYVALUE_FROM_PUBLICKEY_FAIL(XML_SIG_GENERATE | 0x00000007, "KeyInfoFactory newKeyValue fail."),
	    XML_SIG_GENERATE_TBS_TO_BYTES_UTF8_ENCODE_NOT_SUPPORT(XML_SIG_GENERATE | 0x00000008, "UTF-8 is not support when encode to be signed String to byte[]."),
	    /**
	     * In each group, 0xFF is the catch-all slot for unexpected failures, kept apart from the
	     * numbered errors.
	     */
	    XML_SIG_GENERATE_UNDEFINE(XML_SIG_GENERATE | 0x000000FF, "Xml signature generator unexpected exception."),	    
	    
	    XML_SIG_VALIDATE_PARSE_XML_FAIL(XML_SIG_VALIDATE | 0x00000001, "Parse Xml fail."),
	    XML_SIG_VALIDATE_SIGN_ELEMENT_NOT_FOUND(XML_SIG_VALIDATE | 0x00000002, "Cannot find Signature element."),
	    XML_SIG_VALIDATE_UNMARSHAL_XMLSIG_FAIL(XML_SIG_VALIDATE | 0x00000003, "Unmarshal xml signature context fail."),
	    XML_SIG_VALIDATE_CORE_VALIDATE_EXCEPTION(XML_SIG_VALIDATE | 0x00000004, "XMLSignatureException when Xml signature core validate."),
	    XML_SIG_VALIDATE_CORE_VALIDATE_FAIL(XML_SIG_VALIDATE | 0x00000005, "Xml signature core validate fail."),
	    
	    XML_SIG_VALIDATE_SIGNATURE_VALIDATE_EXCEPTION(XML_SIG_VALIDATE | 0x00000006, "XMLSignatureException when Xml signature validate."),
	    XML_SIG_VALIDATE_SIGNATURE_VALIDATE_FAIL(XML_SIG_VALIDATE | 0x00000007, "Xml signature validate fail."),
	    XML_SIG_VALIDATE_REFERENCE_VALIDATE_EXCEPTION(XML_SIG_VALIDATE | 0x00000008, "XMLSignatureException when Xml signature reference validate."),
	    XML_SIG_VALIDATE_REFERENCE_VALIDATE_FAIL(XML_SIG_VALIDATE | 0x00000009, "Xml signature reference validate fail."),
	    
	    XML_SIG_VALIDATE_REGISTER_ID_FAIL(XML_SIG_VALIDATE | 0x0000000A, "Register Id element by id attributes value fail."),
	    XML_SIG_VALIDATE_BASE64_DECODE_FAIL(XML_SIG_VALIDATE | 0x0000000B, "Base64 decode fail."),
	    XML_SIG_VALIDATE_UNDEFINE(XML_SIG_VALIDATE | 0x000000FF, "Xml signature validate unexpected exception."),	    

	    CSR_NEW_CERT_REQUEST_INFO_FAIL(CSR | 0x00000001, "Create CertificationRequestInfo from SubjectName(X500Name format) fail."),
	    CSR_SIGN_CERT_REQUEST_INFO_FAIL(CSR | 0x00000002, "Sign CertificationRequestInfo fail."),
	    CSR_FORM_CERT_REQUEST_INFO_FAIL(CSR | 0x00000003, "Form CertificationRequest from CertificationRequestInfo, signature, algorith(sha1WithRSAEncryption) fail."),
	    CSR_SIGN_VERIFY_FAIL(CSR | 0x00000004, "CSR verify fail."),
	    CSR_MARSHAL_CSR_FAIL(CSR | 0x00000005, "Transform CertificationRequest to byte array fail."),
	    CSR_NEW_SECURE_RANDOM_FAIL(CSR | 0x00000006, "Instance SecureRandom with SHA1PRNG algorithm."),
	    CSR_NEW_KEY_GENERATOR_FAIL(CSR | 0x00000007, "Instance KeyPairGenerator with RSA algorithm."),
	    CSR_NO_SUCH_PROVIDER(CSR | 0x00000008, "No such provider: SecureRandom.getInstance(\"SHA1PRNG\", \"LinuxPRNG\")."),
	    /**
	     * This shares its description text with XML_SIG_VALIDATE_UNDEFINE, so only the code
	     * (0xEFF) tells the two apart.
	     */
	    CSR_UNDEFINE(CSR | 0x000000FF, "Xml signature validate unexpected exception."),	    
	    
	    PARSE_CERT_GET_X509NAME_FAIL(CERTIFICATE | 0x00000001, "CertificateEncodingException when get X500Name(BouncyCastle or SpongyCastle) from X509Certificate."),	    

	    TAX_WRONG_SN(TAX_VERIY_CERT | 0x00000001, "Wrong serail number."),
	    TAX_WRONG_CERT_TYPE_ID(TAX_VERIY_CERT | 0x00000002, "Cannot find related organization by cert type id."),
	    TAX_UNDEFINED_CERT_TYPE_ID(TAX_VERIY_CERT | 0x00000003, "Undefined cert type id."),
	    TAX_NOT_CHT_ISSUER(TAX_VERIY_CERT | 0x00000004, "Certifacate's issuer is not CHT."),
	    
	    DRATETO_WRONG_MODE_SHOULD_GEN_CSR_PFX(DRATETO_STOCK | 0x00000001, "This operation should be under Gen CSR/PFX mode."),
	    DRATETO_WRONG_MODE_SHOULD_SIGNATURE(DRATETO_STOCK | 0x00000002, "This operation should be under Signature mode."),
	    DRATETO_MD5_DIGEST_FAIL(DRATETO_STOCK | 0x00000003, "Do MD5 digest fail."),
	    DRATETO_PKCS1_SIG_FAIL(DRATETO_STOCK | 0x00000004, "Do PKCS#1 signature fail."),
	    DRATETO_PKCS7_SIG_FAIL(DRATETO_STOCK | 0x00000005, "Do PKCS#7 signature fail."),
	    DRATETO_WRONG_CERT_FORMAT(DRATETO_STOCK | 0x00000006, "Wrong certificate format when import certificate @ generate PFX."),
	    DRATETO_GEN_PRIVATEKEY_BEFORE_GEN_PFX(DRATETO_STOCK | 0x00000007, "No exist PrivateKey. Must call generateCSR() before call generatePFX()."),
	    DRATETO_STORE_PRIVATEKEY_FAIL(DRATETO_STOCK | 0x00000008, "Store private key into key store(PFX) fail."),	    
	    
        /**
         * Unlike the other groups, the low part here is 0xFFFF, which overlaps the base bits. The
         * result is still 0xFFFF, since MISC is 0xFF00.
         */
        MISC_UNDEFINE(MISC | 0x0000FFFF, "Undefined.");

        private final int code;
        private final String description;

        private HiSecureError(int code, String description)
        {
            this.code = code;
            this.description = description;
        }

        public int getCode()
        {
            return code;
        }

        public String getDescription()
        {
            return description;
        }

        /**
         * The code is printed in decimal, not hex. For example, P11_SIGN_SIGN_FAIL (0x502) prints
         * as "1282: Signature fail.".
         */
        @Override
        public String toString()
        {
            return code + ": " + description;
        }
    }   
}
