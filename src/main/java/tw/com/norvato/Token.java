/*
 * Drives one slot of a cryptographic token through native methods, converting its results into
 * standard Java security types (X509Certificate, PublicKey, Key). A login method must run first:
 * it stores a session handle in sessionHandle, and signing, decryption and certificate changes
 * throw a not-logged-in error while that field is -1. Objects are located with findObject by
 * object class plus either an id (the first matching handle is used) or a position in the returned
 * handle array (keyIndex/certIndex). For signing, SHA-1 and MD5 digests are computed in Java and
 * wrapped in a DigestInfo block before the native sign call. Decryption maps a padding name to a
 * mechanism value, and unwrap turns the decrypted bytes into a DES, DESede or generic secret key.
 */
package tw.com.norvato;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.util.Strings;

/**
 * Holds at most one open session at a time: each login variant closes the previous session before
 * opening a new one. Native failures surface as TokenException carrying a specific error code,
 * usually after a message is printed to standard error.
 */
public class Token extends GeneralToken
{
    /* Token information */
    String readerName;
    /**
     * Descriptive token strings that the getters return as they are; they stay null until
     * assigned.
     */
    String manufacturer;
    String serialNumber;
    String label;
    /**
     * Flag values sent as the session-type argument of the native login; login sends only
     * ReadOnly, while loginRW and soLogin send both flags OR-ed together.
     */
    public enum SessionType
    	{
	        RW( 0x00000002 ),
	        ReadOnly( 0x00000004 );
	        private final int value;
	
	        private SessionType( int value )
	        {
	            this.value = value;
	        }
	
	        public int getValue()
	        {
	            return value;
	        }
    	}
    /**
     * User-type values sent to the native login: login and loginRW pass User (1), and soLogin
     * passes SO (0).
     */
    public enum UserType
	{
        SO( 0 ),
        User( 1 );
        private final int value;

        private UserType( int value )
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
	}
    /**
     * Mechanism codes sent as the alg argument of the native decrypt; decryptWithPadding picks one
     * of CKM_RSA_PKCS, CKM_RSA_X_509 or CKM_RSA_PKCS_OAEP from the padding name.
     */
    public enum CK_MECHANISM 
    {
    	CKM_RSA_PKCS_KEY_PAIR_GEN	(0x00000000),
    	CKM_RSA_PKCS				(0x00000001),
        CKM_RSA_9796 				(0x00000002),
    	CKM_RSA_X_509				(0x00000003),
    	CKM_MD2_RSA_PKCS			(0x00000004),
        CKM_MD5_RSA_PKCS			(0x00000005),
    	CKM_SHA1_RSA_PKCS			(0x00000006),
    	CKM_RIPEMD128_RSA_PKCS		(0x00000007),
        CKM_RIPEMD160_RSA_PKCS		(0x00000008),
        CKM_RSA_PKCS_OAEP			(0x00000009);
    	
    	private final int value;
	
	    private CK_MECHANISM( int value )
	    {
	        this.value = value;
	    }
	
	    public int getValue()
	    {
	        return value;
	    }
	}
    
    /**
     * Object-class codes sent to findObject to select certificates, public keys or private keys.
     */
    public enum ObjectClassType 
    {
    	DATA 					(0x00000000),
    	CERTIFICATE 			(0x00000001),
        PUBLIC_KEY  			(0x00000002),
    	PRIVATE_KEY				(0x00000003);
    	private final int value;
	
	    private ObjectClassType( int value )
	    {
	        this.value = value;
	    }
	
	    public int getValue()
	    {
	        return value;
	    }
	}
        
    public static int ID_ENCRYPT = 1; // Certificate ID for enciphering
    public static int ID_SIGN = 0; // Certificate ID for signing 

    /**
     * Hold the same numbers as ObjectClassType, but as long values; the lookups in this class pass
     * the enum values instead.
     */
    public final long ObjectClass_CKO_DATA = 0x00000000L;
    public final long ObjectClass_CKO_CERTIFICATE = 0x00000001L; 
    public final long ObjectClass_CKO_PUBLIC_KEY = 0x00000002L; 
    public final long  ObjectClass_CKO_PRIVATE_KEY = 0x00000003L; 

    
    // For P11 IF
	long libraryHandle = -1;
    /**
     * Slot this instance works on, set by the Token(int) constructor; -1 means no slot, and it is
     * passed to every slot-level native query.
     */
    int slotId = -1;
    /**
     * -1 means no open session. The login variants set it and logout resets it, and every
     * operation that needs a logged-in user checks it before calling native code.
     */
    long sessionHandle = -1;

    /**
     * Callers treat a return of 0 as success and print any other value in hex as an error code.
     */
    private native long addCert( long libraryHandle, long sessionHandle, byte[] cert, byte[] certId, byte[] label, byte[] issuer, byte[] subject );

    static native long cfinalize();

    private native byte[] decrypt( long libraryHandle, long sessionHandle, byte[] data, int keyHandle, long alg );

    private native long deleteCert( long libraryHandle, long sessionHandle, int certHandle );

    /**
     * Returns handles of the objects of the given class that match the given id; callers treat
     * null or an empty array as "not found".
     */
    private native int[] findObject( long libraryHandle, int slotId, int objectClass, byte[] objectId );

    private native byte[] getCert( long libraryHandle, int slotId, int objectHandle );

    private native byte[] getPublicKeyExponet( long libraryHandle, int slotId, int objectHandle );

    private native byte[] getPublicKeyModulus( long libraryHandle, int slotId, int objectHandle );

    private native byte[] getTokenInfo( long libraryHandle, int slotId );

    /**
     * Returns the slot ids of the tokens; getTokenIds calls it a second time if the first result
     * is empty.
     */
    static native int[] getTokens( long libraryHandle );

    static native long initialize( String libraryPath );

    private native int isTokenPresent( long libraryHandle, int slotId );
    
    /**
     * Returns a session handle; callers read -1 as a failed login and -2 as a locked card.
     */
    private native long login( long libraryHandle, int slotId, byte[] pin, int userType, int sessionType );

    /**
     * Callers treat 0 as a successful logout.
     */
    private native int logout( long libraryHandle, long sessionHandle );

    static native int perso( int slotId, byte[] cardInitFileContent );

    static native long revoke( int slotId );
    
    /**
     * Callers treat a null result as a signing failure.
     */
    private native byte[] sign( long libraryHandle, long sessionHandle, byte[] data, int keyHandle );

    private native long unlock( long libraryHandle, long sessionHandle, byte[] unlockPin );

    /**
     * Add Certificate
     * @param cert
     * @param certId
     * @param label
     * @param issuer
     * @param subject
     */
    
    public void addCertObject( X509Certificate cert, String certId, String label, String issuer, String subject )
    {

        // certId is encoded with the platform default charset, so a non-ASCII id yields different
        // bytes on different platforms.
        addCertObject( cert, certId.getBytes(), label, issuer, subject );

    }
    
    /**
     * delete all certificate from token
     */
    
    public void deleteAllCertObject()
    {
        // Stays 0 when no certificate handles come back, so a token with no certificates passes
        // without error.
        long errCode = 0L;
        if ( sessionHandle == -1 )
        {
            throw new TokenException( TokenException.HiSecureError.COMMON_USER_NOT_LOGIN );
        }
        
        int[] certHandles = findObject( sessionHandle, slotId, ObjectClassType.CERTIFICATE.getValue(), "".getBytes() );
        
        if ( certHandles != null )
        {
            // Stops at the first nonzero error code, so certificates deleted before the failure
            // stay deleted and the rest remain.
            for ( int i = 0; i<certHandles.length; i++ )
            {
                
                errCode = deleteCert( libraryHandle, sessionHandle, certHandles[i] );
                if ( 0 != errCode )
                {
                    break;
                }
                
            }
            
            if ( 0 != errCode )
            {
                System.err.println( "deleteCert fail, ErrorCode = 0x " + Long.toHexString( errCode ) );
                throw new TokenException( TokenException.HiSecureError.P11_UPDATE_CERT_DELETE_FAIL );
                
            }
            
        }

    }
    
    /**
     * get Certificate
     * @param certId
     * @return Certificate
     */
    
    @Override
    public X509Certificate getCert( String certId )
    {

        // Converts the id with the default charset and delegates to the byte-array overload, which
        // parses the stored bytes as X.509.
        return getCert( certId.getBytes() );
    }
    
    /**
     * get Certificate
     * @param certId
     * @return Cert
     */
    
    public byte[] getCert2( String certId )
    {
        byte[] certBox = null;

        // Uses only the first matching handle and returns its bytes without parsing them, unlike
        // getCert, which builds an X509Certificate.
        int[] certHandles = findObject( sessionHandle, slotId, ObjectClassType.CERTIFICATE.getValue(), certId.getBytes() );
        if ( certHandles == null || certHandles.length == 0 )
        {
            System.err.println( "Cannot find certificate object by certId: " + certId );
            throw new TokenException( TokenException.HiSecureError.P11_CERT_NOT_FOUND );
        }
        else
        {
            certBox = getCert( sessionHandle, slotId, certHandles[0] );
            if ( certBox == null )
            {
                throw new TokenException( TokenException.HiSecureError.P11_CERT_READ_FAIL );
            }

            return certBox;

        }

    }
    
    /**
     * get token's label
     * @return Label
     */
    
    public String getLabel()
    {
        return label;
    }
    
    /**
     * get token's manufacturer
     * @return Manufacturer
     */
    
    public String getManufacturer()
    {
        return manufacturer;
    }

    public java.math.BigInteger getModulus( String id )
    {
        return getModulus( id.getBytes() );
    }
    
    /**
     * Get Public Key
     * @param id
     * @return Pubic Key
     */
    
    public PublicKey getPublicKey( String id )
    {
        return getPublicKey( id.getBytes() );
    }
    
    /**
     * get token's reader's name
     * @return Reader Name
     */
    
    public String getReaderName()
    {
        return readerName;
    }
    
    /**
     * get token's Serial Number
     * @return Serial Number
     */
    
    public String getSerialNumber()
    {
        return serialNumber;
    }
    
    /**
     * get Token info
     */
    
    public void getTokenInfo()
    {
        getTokenInfo( libraryHandle, slotId );
    }
    
    /**
     * is Token Present?
     * @return true/false
     */
    
    @Override
    public boolean isTokenPresent()
    {
        // The native call reports presence with 0; every other value, including error codes,
        // counts as absent.
        if ( isTokenPresent( libraryHandle, slotId ) == 0 )
            return true;
        else
            return false;
    }
    
    /**
     * user login
     * @param pin
     * @return true/false
     */
    
    @Override
    public boolean login( String pin ) 
    {
    	// Closes any open session first, so the old handle is released instead of being
    	// overwritten while still open.
    	if(sessionHandle != -1){
    		logout();
    	}
		// Opens a user session that carries only the ReadOnly flag; use loginRW when the session
		// must write objects, such as adding or deleting certificates.
		sessionHandle =  login(libraryHandle, slotId, pin.getBytes(), UserType.User.getValue(), SessionType.ReadOnly.getValue());
        
        // -2 means the card is locked. The handle is reset to -1 before throwing, so later calls
        // still see no session.
        if ( sessionHandle == -2 )
        {
            sessionHandle = -1;
            throw new TokenException( TokenException.HiSecureError.COMMON_CARD_IS_LOCKED );
        }
        
        // Any handle other than -1 counts as a successful login.
        return ( sessionHandle != -1 );
    }
    
    /**
     * rw login
     * @param pin
     * @return true/false
     */
    
    public boolean loginRW( String pin ) 
    {
        if ( sessionHandle != -1 ) 
        {
            logout();
            
        }


        // The flags are OR-ed (0x4 | 0x2 = 0x6) to request a read-write session. As in login, a
        // -2 return is mapped to a locked-card error here.
        sessionHandle =  login(libraryHandle, slotId, pin.getBytes(), UserType.User.getValue(),SessionType.ReadOnly.getValue() | SessionType.RW.getValue());

        if ( sessionHandle == -2 )
        {
            sessionHandle = -1;
            throw new TokenException( TokenException.HiSecureError.COMMON_CARD_IS_LOCKED );
        }

        return ( sessionHandle != -1 );
    }
    
    /**
     * logout
     * @return true/false
     */
    
    @Override
    public boolean logout() 
    {
        int ret = 0;
        // With no session there is nothing to close, so this returns true without calling native
        // code.
        if ( sessionHandle == -1 )
        {
            return true;
        }

        ret  = logout(libraryHandle, sessionHandle);
        // The handle is cleared whether or not the native logout succeeds, so the instance always
        // ends up with no session and only the return value reports the failure.
        if (ret == 0)
        {
            sessionHandle = -1;
            return true;
        }else
        {
            sessionHandle = -1;
            return false;
        }
    }
    
    @Override
    public byte[] signMD5( String id, byte[] toBeSigned )
    {
        return signMD5( id.getBytes(), toBeSigned );
    }

    @Override
    public byte[] signRAW( String id, byte[] toBeSigned )
    {        
        return signRAW( id.getBytes(), toBeSigned );
    }
    
    @Override
    public byte[] signSHA1( String id, byte[] toBeSigned )
    {        
        return signSHA1( id.getBytes(), toBeSigned );
    }
    
    /**
     * slot revoke
     * @return true/false
     */
    
    public boolean slotRevoke()
    {
    	// A revoke result of 0 means success; this works on the slot alone and needs no session.
    	return 0 == revoke(slotId );    	
    }

    /**
     * so login
     * @param pin
     * @return true/false
     */
    
    public boolean soLogin( String pin )
    {
    	// Same sequence as loginRW, but as the SO user type. This session is what unlock(byte[])
    	// needs.
    	if ( sessionHandle != -1 ) 
        {
            logout();           
        }
    	sessionHandle =  login(libraryHandle, slotId, pin.getBytes(), UserType.SO.getValue(),SessionType.ReadOnly.getValue() | SessionType.RW.getValue());
        if ( sessionHandle == -2 )
        {
            sessionHandle = -1;
            throw new TokenException( TokenException.HiSecureError.COMMON_CARD_IS_LOCKED );
        }
        return ( sessionHandle != -1 );
    }
    
    /**
     * unlock
     * @param unlockPin
     */
    
    public void unlock( String unlockPin ) 
    {
        // Converts the PIN with the default charset; the byte-array overload requires an open
        // session and throws on a nonzero native result.
        unlock( unlockPin.getBytes() );    
        
    }
    
    @Override
    public byte[] unwrap( String id, byte[] encrypted )
    {        
        // Decrypts with PKCS#1 padding through decryptRsa and returns the raw plaintext rather
        // than building a key object.
        return decryptRsa( id, encrypted );
    }
    
    /**
     * update certificate
     * @param cert
     * @param certId
     * @param label
     * @param issuer
     * @param subject
     */
    
    public void updateCertObject( X509Certificate cert, String certId, String label, String issuer, String subject )
    {

        // The byte-array overload needs exactly one existing certificate under this id, deletes it
        // and then adds the new one.
        updateCertObject( cert, certId.getBytes(), label, issuer, subject );
    }
    
    public void addCertObject( X509Certificate cert, byte[] certId, String label, String issuer, String subject )
    {
        long errCode = 0L;

        // Adding needs an open session; the write itself also needs a session opened with the RW
        // flag, as loginRW and soLogin do.
        if ( sessionHandle == -1 )
        {
            throw new TokenException( TokenException.HiSecureError.COMMON_USER_NOT_LOGIN );
        }

        int[] certHandles = findObject( sessionHandle, slotId, ObjectClassType.CERTIFICATE.getValue(), certId );
        // Rejects the add when any certificate already exists under certId, so the same id is
        // never given to two certificates.
        if ( certHandles != null && certHandles.length != 0 )
        {
            System.err.println( "Certificate object already exists, certId: " + new String( certId ) );
            throw new TokenException( TokenException.HiSecureError.P11_ADD_CERT_ALREADY_EXIST );
        }
        else
        {
            try
            {
                // The certificate goes in its encoded form, and label, issuer and subject are
                // converted to bytes with the default charset; an encoding failure becomes
                // P11_ADD_CERT_TRANS_FAIL.
                errCode = addCert( libraryHandle, sessionHandle, cert.getEncoded(), certId, label.getBytes(), issuer.getBytes(), subject.getBytes() );
            }
            catch ( CertificateEncodingException e )
            {
                throw new TokenException( TokenException.HiSecureError.P11_ADD_CERT_TRANS_FAIL );
            }

            if ( 0 != errCode )
            {
                System.err.println( "Add certificate fail, error code: " + Long.toHexString( errCode ) );
                throw new TokenException( TokenException.HiSecureError.P11_ADD_CERT_FAIL );

            }

        }

    }
    
    public X509Certificate getCert( byte[] certId )
    {
        byte[] certBox = null;
        X509Certificate cert = null;

        // Reads the first certificate that matches the id; if several share the id, the rest are
        // ignored.
        int[] certHandles = findObject( sessionHandle, slotId, ObjectClassType.CERTIFICATE.getValue(), certId );
        if ( certHandles == null || certHandles.length == 0 )
        {
            System.err.println( "Cannot find certificate object by certId: " + new String( certId ) );
            throw new TokenException( TokenException.HiSecureError.P11_CERT_NOT_FOUND );
        }
        else
        {
            
            certBox = getCert( sessionHandle, slotId, certHandles[0] );
            if ( certBox == null )
            {
                throw new TokenException( TokenException.HiSecureError.P11_CERT_READ_FAIL );
            }
            
            try
            {
                // Parses the raw bytes as an X.509 certificate; bytes that are not a valid
                // certificate are reported as P11_CERT_FORAMT_TRANS_FAIL.
                CertificateFactory certFactory = CertificateFactory.getInstance( "X509" );
                ByteArrayInputStream inputStream = new ByteArrayInputStream( certBox );
                cert = (X509Certificate)certFactory.generateCertificate( inputStream );

            }
            catch ( CertificateException e )
            {
                throw new TokenException( TokenException.HiSecureError.P11_CERT_FORAMT_TRANS_FAIL );
            }


        }

        return cert;
    }
    
    public BigInteger getModulus( byte[] id )
    {
        BigInteger modulus = null;

        // Reads only the modulus of the first matching public key; the exponent is not read.
        int[] pubkeyHandles = findObject( sessionHandle, slotId, ObjectClassType.PUBLIC_KEY.getValue(), id );
        if ( pubkeyHandles == null || pubkeyHandles.length == 0 )
        {
            System.err.println( "Cannot find Public Key object by keyId: " + new String( id ) );
            throw new TokenException( TokenException.HiSecureError.P11_PUBLICKEY_PUBLICKEY_NOT_FOUND );
        }
        else
        {
            modulus = toModulus( pubkeyHandles[0] );
        }
        return modulus;
    }
    
    public PublicKey getPublicKey( byte[] id )
    {
        KeyFactory kf;
        try
        {
            // The RSA KeyFactory is obtained before the lookup, so a missing provider fails
            // without touching the token.
            kf = KeyFactory.getInstance( "RSA" );
        }
        catch ( NoSuchAlgorithmException e1 )
        {
            throw new TokenException( TokenException.HiSecureError.P11_PUBLICKEY_TRANS_FAIL );
        }

        PublicKey pubKey = null;
        BigInteger exponent = null;
        BigInteger modulus = null;
        RSAPublicKeySpec keySpec = null;

        int[] pubkeyHandles = findObject( sessionHandle, slotId, ObjectClassType.PUBLIC_KEY.getValue(), id );
        if ( pubkeyHandles == null || pubkeyHandles.length == 0 )
        {
            System.err.println( "Cannot find Public Key object by keyId: " + new String( id ) );
            throw new TokenException( TokenException.HiSecureError.P11_PUBLICKEY_PUBLICKEY_NOT_FOUND );
        }
        else
        {
            // Modulus and exponent both come from the same first handle, and both are read as
            // unsigned values by toModulus and toExponent.
            modulus = toModulus( pubkeyHandles[0] );
            exponent = toExponent( pubkeyHandles[0] );

            keySpec = new RSAPublicKeySpec( modulus, exponent );
            try
            {
                pubKey = kf.generatePublic( keySpec );
            }
            catch ( InvalidKeySpecException e )
            {
                throw new TokenException( TokenException.HiSecureError.P11_PUBLICKEY_TRANS_FAIL );
            }

        }
        return pubKey;
    }
    
    public  byte[] signMD5( byte[] id, byte[] toBeSigned )
    {
        int[] prikeyHandles = null;
        byte[] signedData = null;

        if ( sessionHandle == -1 )
        {
            throw new TokenException( TokenException.HiSecureError.COMMON_USER_NOT_LOGIN );
        }

        byte[] mdInfo;
        try
        {
            mdInfo = digest2( "MD5", toBeSigned );
        }
        catch ( NoSuchAlgorithmException e1 )
        {
            throw new TokenException( TokenException.HiSecureError.P11_SIGN_MD5_FAIL );
        }
        // Builds a 34-byte DigestInfo. The 16-byte MD5 digest is copied to offset 34 - 16 = 18
        // (bytes 18 to 33), and GeneralToken's MD5 prefix is then written from offset 0.
        byte[] digestInfo = new byte[ 34 ];
        System.arraycopy( mdInfo, 0, digestInfo, digestInfo.length - mdInfo.length, mdInfo.length );

        System.arraycopy( GeneralToken.md5DigestInfoPrefix, 0, digestInfo, 0, GeneralToken.md5DigestInfoPrefix.length );

        // The private key is the first one that matches the id, and the block goes to the native
        // sign exactly as built.
        prikeyHandles = findObject( sessionHandle, slotId, ObjectClassType.PRIVATE_KEY.getValue(), id );
        if ( prikeyHandles == null || prikeyHandles.length == 0 ) 
        {
            System.err.println( "Cannot find Public Key object by keyId: " + new String( id ) );
            throw new TokenException( TokenException.HiSecureError.P11_SIGN_PRIVATEKEY_NOT_FOUND );
        }
        else
        {
            signedData = sign( libraryHandle, sessionHandle, digestInfo, prikeyHandles[0] );
            if ( signedData == null ) 
            {
                throw new TokenException( TokenException.HiSecureError.P11_SIGN_SIGN_FAIL );
            }
        }

        // Verify
        X509Certificate cert = getCert( id );
        // After signing, the signature is checked against the certificate stored under the same
        // id. getCert throws if that certificate is missing, and a mismatch throws even though the
        // card has already signed.
        if ( !CryptoUtil.verifyMD5( cert, toBeSigned, signedData ) ) 
        {
            System.err.println( "verify MD-5 error" );
            throw new TokenException( TokenException.HiSecureError.P11_SIGN_SIGN_VERIFY_FAIL );

        }
        System.out.println( "verify OK" );

        return signedData;
    }
    
    public  byte[] signRAW( byte[] id, byte[] toBeSigned )
    {
        int[] prikeyHandles = null;
        byte[] signedData = null;

        if ( sessionHandle == -1 )
        {
            throw new TokenException( TokenException.HiSecureError.COMMON_USER_NOT_LOGIN );
        }

        // The input is signed as given, with no digest or prefix added, so the caller must supply
        // the complete block the key expects.
        byte[] digestInfo = toBeSigned;
        
        prikeyHandles = findObject( sessionHandle, slotId, ObjectClassType.PRIVATE_KEY.getValue(), id );
        if ( prikeyHandles == null || prikeyHandles.length == 0 ) 
        {
            System.err.println( "Cannot find Public Key object by keyId: " + new String( id ) );
            throw new TokenException( TokenException.HiSecureError.P11_SIGN_PRIVATEKEY_NOT_FOUND );
        }
        else
        {
            signedData = sign( libraryHandle, sessionHandle, digestInfo, prikeyHandles[0] );
            if ( signedData == null ) 
            {
                throw new TokenException( TokenException.HiSecureError.P11_SIGN_SIGN_FAIL );
            }
        }

        return signedData;
    }
    
    public  byte[] signSHA1( byte[] id, byte[] toBeSigned )
    {
        int[] prikeyHandles = null;
        byte[] signedData = null;

        if ( sessionHandle == -1 )
        {
            throw new TokenException( TokenException.HiSecureError.COMMON_USER_NOT_LOGIN );
        }

        byte[] mdInfo;
        try
        {
            mdInfo = digest2( "SHA1", toBeSigned );
        }
        catch ( NoSuchAlgorithmException e1 )
        {
            throw new TokenException( TokenException.HiSecureError.P11_SIGN_SHA1_FAIL );
        }
        // Builds a 35-byte DigestInfo. The 20-byte SHA-1 digest is placed at offset 35 - 20 = 15,
        // and the SHA-1 prefix is written from offset 0. Unlike signMD5(byte[], ...), this
        // overload does not verify the result.
        byte[] digestInfo = new byte[ 35 ];
        System.arraycopy( mdInfo, 0, digestInfo, digestInfo.length - mdInfo.length, mdInfo.length );

        System.arraycopy( GeneralToken.sha1DigestInfoPrefix, 0, digestInfo, 0, GeneralToken.sha1DigestInfoPrefix.length );

        prikeyHandles = findObject( sessionHandle, slotId, ObjectClassType.PRIVATE_KEY.getValue(), id );
        if ( prikeyHandles == null || prikeyHandles.length == 0 ) 
        {
            System.err.println( "Cannot find Public Key object by keyId: " + new String( id ) );
            throw new TokenException( TokenException.HiSecureError.P11_SIGN_PRIVATEKEY_NOT_FOUND );
        }
        else
        {
            signedData = sign( libraryHandle, sessionHandle, digestInfo, prikeyHandles[0] );
            if ( signedData == null )
            {
            	// Points to the id-based overload; the keyIndex overload prints the same text to
            	// standard output instead.
            	System.err.println("P11 sign fail@Token.java signSHA1");
                throw new TokenException( TokenException.HiSecureError.P11_SIGN_SIGN_FAIL );
            }
            
        }

        return signedData;

    }
    
    public void unlock( byte[] unlockPin )
    {
        long errCode = 0L;
        if ( sessionHandle == -1 )
        {
            throw new TokenException( TokenException.HiSecureError.COMMON_USER_NOT_LOGIN );
        }

        // Needs an open session, in practice the SO session from soLogin; a nonzero native result
        // is printed in hex and thrown as P11_UNLOCK_FAIL.
        errCode = unlock( libraryHandle, sessionHandle, unlockPin );
        if ( 0 != errCode )
        {
            System.err.println( "unlock fail, ErrorCode = 0x " + Long.toHexString( errCode ) );
            throw new TokenException( TokenException.HiSecureError.P11_UNLOCK_FAIL );
            
        }    
    }
    
    public byte[] unwrap( byte[] id, byte[] encrypted )
    {
        // Same as unwrap(String, byte[]) but with raw id bytes: decrypts with PKCS#1 padding and
        // returns the plaintext.
        return decryptWithPadding( id, encrypted, "RSA/ECB/PKCS1Padding" );
    }
    
    public void updateCertObject( X509Certificate cert, byte[] certId, String label, String issuer, String subject )
    {
        long errCode = 0L;

        if ( sessionHandle == -1 )
        {
            throw new TokenException( TokenException.HiSecureError.COMMON_USER_NOT_LOGIN );
        }

        int[] certHandles = findObject( sessionHandle, slotId, ObjectClassType.CERTIFICATE.getValue(), certId );
        // A null lookup result is reported as zero certificates. Two or more matches are also
        // rejected, so an update never guesses which object to replace.
        if ( certHandles == null )
        {
            System.err.println( "Certificate object amount should be 1 , but now is 0" );
            throw new TokenException( TokenException.HiSecureError.P11_UPDATE_WRONG_CERT_AMOUNT );
        }
        else if ( certHandles.length != 1 )
        {
            System.err.println( "Certificate object amount should be 1 , but now is " + certHandles.length );
            throw new TokenException( TokenException.HiSecureError.P11_UPDATE_WRONG_CERT_AMOUNT );

        }
        else
        {
            
            // The old object is deleted before addCertObject runs, so if the add then fails, no
            // certificate remains under that id.
            errCode = deleteCert( libraryHandle, sessionHandle, certHandles[0] );
            if ( 0 != errCode )
            {
                System.err.println( "deleteCert fail, ErrorCode = 0x " + Long.toHexString( errCode ) );
                throw new TokenException( TokenException.HiSecureError.P11_UPDATE_CERT_DELETE_FAIL );
            }
            addCertObject( cert, certId, label, issuer, subject );

        }

    }
    
    /* Private Methods */
    private BigInteger toExponent( int pubKeyHandle )
    {
        BigInteger ret = null;
        byte[] exponent = null;

        // Returns the public exponent as bytes; null is reported as a public-key conversion
        // failure.
        exponent = getPublicKeyExponet( sessionHandle, slotId, pubKeyHandle );
        if ( exponent == null )
        {
            throw new TokenException( TokenException.HiSecureError.P11_PUBLICKEY_TRANS_FAIL );

        }

        // Prepends a zero byte so BigInteger reads the bytes as a positive number. For example,
        // {0x01,0x00,0x01} becomes {0x00,0x01,0x00,0x01}, which is 65537, and a leading 0x80 byte
        // is not read as a sign bit.
        byte[] dest = new byte[ exponent.length + 1 ];
        System.arraycopy( exponent, 0, dest, 1, exponent.length );
        ret = new BigInteger( dest );

        return ret;
    }
    
    @Override
    public Key unwrap( String id, byte[] encrypted, String wrappedKeyAlg )
    {
        // Converts the id with the default charset and delegates to the byte-array overload that
        // builds a key of the requested algorithm.
        return unwrap( id.getBytes(), encrypted, wrappedKeyAlg );
    }
    
    
    private byte[] decryptRsa( String id, byte[] encrypted )
    {
        // Fixes the padding to PKCS#1; the upper-cased name contains PKCS1PADDING, so decryption
        // uses CKM_RSA_PKCS.
        return decryptWithPadding( id.getBytes(), encrypted, "RSA/ECB/PKCS1Padding" );
    }
    
    public Key unwrap( byte[] id, byte[] encrypted, String wrappedKeyAlg )
    {
        // Decrypts the wrapped key with PKCS#1 padding, then uses the algorithm name to decide how
        // the plaintext becomes a key.
        byte[] decryptedSig = decryptWithPadding( id, encrypted, "RSA/ECB/PKCS1Padding" );
        // Any name containing "DES" takes this branch. "DESede", for example, is not equal to
        // "DES" ignoring case, so it goes to the DESedeKeySpec path.
        if ( wrappedKeyAlg.indexOf( "DES" ) != -1 )
        {
            SecretKeyFactory skf;
            DESKeySpec desKeySpec;
            DESedeKeySpec desedeKeySpec;

            SecretKey symmetricKey = null;
            try
            {
                skf = SecretKeyFactory.getInstance( wrappedKeyAlg );

                if ( wrappedKeyAlg.compareToIgnoreCase( "DES" ) == 0 )
                {
                    // DESKeySpec takes the first 8 bytes of the plaintext and throws
                    // InvalidKeyException when fewer are present.
                    desKeySpec = new DESKeySpec( decryptedSig );
                    symmetricKey = skf.generateSecret( desKeySpec );

                }
                else
                {
                    // DESedeKeySpec takes the first 24 bytes and throws InvalidKeyException when
                    // fewer are present; all three failure kinds map to P11_DECRYPT_TRANS_FAIL.
                    desedeKeySpec = new DESedeKeySpec( decryptedSig );
                    symmetricKey = skf.generateSecret( desedeKeySpec );

                }
            }
            catch ( NoSuchAlgorithmException e )
            {
                throw new TokenException( TokenException.HiSecureError.P11_DECRYPT_TRANS_FAIL );
            }
            catch ( InvalidKeySpecException e )
            {
                throw new TokenException( TokenException.HiSecureError.P11_DECRYPT_TRANS_FAIL );
            }
            catch ( InvalidKeyException e )
            {
                throw new TokenException( TokenException.HiSecureError.P11_DECRYPT_TRANS_FAIL );
            }
            return symmetricKey;

        }
        else
        {
            // Any other name, such as "AES", wraps the full plaintext in a SecretKeySpec without
            // checking its length.
            return new SecretKeySpec( decryptedSig, wrappedKeyAlg );
        }
    }
    
    protected byte[] decryptWithPadding( byte[] id, byte[] encrypted, String algorithm )
    {
        int[] prikeyHandles = null;
        byte[] decryptedData = null;

        if ( sessionHandle == -1 ) 
        {
            throw new TokenException( TokenException.HiSecureError.COMMON_USER_NOT_LOGIN );
        }

        // Requires a session and uses the first private key that matches the id.
        prikeyHandles = findObject( sessionHandle, slotId, ObjectClassType.PRIVATE_KEY.getValue(), id );
        if ( prikeyHandles == null || prikeyHandles.length == 0 )
        {
            System.err.println( "Cannot find Public Key object by keyId: " + new String( id ) );
            throw new TokenException( TokenException.HiSecureError.P11_DECRYPT_PRIVATEKEY_NOT_FOUND );
        }
        else 
        {
            // The name is upper-cased and then checked in order, and the first substring found
            // decides. "RSA/ECB/OAEPPadding" contains neither PKCS1PADDING nor NOPADDING, so it
            // selects OAEP, and any other name is rejected as unsupported.
            algorithm = Strings.toUpperCase( algorithm );
            if ( algorithm.contains( "PKCS1PADDING" ) )
            {
                decryptedData = decrypt( libraryHandle, sessionHandle, encrypted, prikeyHandles[0], CK_MECHANISM.CKM_RSA_PKCS.getValue() );
            }
            else if ( algorithm.contains( "NOPADDING" ) )
            {
                decryptedData = decrypt( libraryHandle, sessionHandle, encrypted, prikeyHandles[0], CK_MECHANISM.CKM_RSA_X_509.getValue() );
            }
            else if ( algorithm.contains( "OAEPPADDING" ) )
            {
                decryptedData = decrypt( libraryHandle, sessionHandle, encrypted, prikeyHandles[0], CK_MECHANISM.CKM_RSA_PKCS_OAEP.getValue() );
            }
            else
                throw new TokenException( TokenException.HiSecureError.P11_DECRYPT_ALGORITHM_NOT_SUPPORT );
            // A null result, or a plaintext longer than 120 bytes, is treated as a decryption
            // failure.
            if (decryptedData == null || decryptedData.length > 120){
	          throw new TokenException( TokenException.HiSecureError.P11_DECRYPT_DECRYPT_FAIL );
	        }
        }

        return decryptedData;
    }
    
    static int[] getTokenIds( long libraryHandle )
    {
        // If the first query returns no ids, it is repeated once, and the second result is
        // returned even if it is also empty.
        int[] ids = getTokens( libraryHandle );
        if ( ids.length == 0 )
            ids = getTokens( libraryHandle );
        return ids;
    }

    private static byte[] digest2( String algorithm, byte[] in0 ) throws NoSuchAlgorithmException
    {
        // Hashes the whole input in one update call; an unknown algorithm name surfaces as
        // NoSuchAlgorithmException, which callers map to their own error code.
        MessageDigest md = MessageDigest.getInstance( algorithm );
        md.update( in0 );

        byte[] digest = md.digest();
        return digest;
    }
    
    /* Constructor */
    Token()
    {
    }

    /**
     * Binds the instance to a slot. No session is opened here; sessionHandle stays -1 until a
     * login call.
     */
    Token( int slotId )
    {
        this.slotId = slotId;
    }

    public static void main( String[] args )
    {
        int[] tks;
        Token res;
        Module sdef;


        System.out.println( System.getProperty( "java.library.path" ) );
        System.out.println( System.getProperty( "user.dir" ) );

        // Chooses the 32-bit or 64-bit native library from the JVM's data-model property before
        // initializing the module.
        if ( System.getProperty( "sun.arch.data.model" ).equals( "32" ) )
        {
            Module.initialize( ".\\nativelib\\HiCOSPKCS11v32.dll" );

        }
        else
        {
            Module.initialize( ".\\nativelib\\HiCOSPKCS11v64.dll" );
        }
        sdef = Module.getInstance();

        // Get Token list
        tks = sdef.getTokens();
        // Stops when no token ids are returned; otherwise only the first token is used.
        if ( tks.length == 0 )
        {
            System.err.println( "there is no token present" );
            return;

        }

        try
        {
            res = sdef.getToken( tks[0] );

            // Opens a read-only user session with a fixed PIN, then signs under the id "SIGN".
            if ( res.login( "12345678" ) )
            {
                System.out.println( "login success" );

                byte[] abc = res.signSHA1( "SIGN", "This is Test".getBytes() );
                // Checks the signature with the public key stored under the same id, independently
                // of the token.
                System.out.println( "Verify SHA-1 Signature: " + CryptoUtil.verifySHA1( res.getPublicKey( "SIGN" ), "This is Test".getBytes(), abc ) );
            }
            else
            {
                System.out.println( "login fail" );

            }
        }
        catch ( TokenException te )
        {
            System.out.println( te.getMessage() );

        }

    }
    
    public static int perso( Module module, int slotId, byte[] cardInitFileContent )
    {
        // Forwards only the slot id and file content to the static native perso; no session is
        // needed.
        return perso( slotId, cardInitFileContent );
    }
    
    /* Public Methods */
    public X509Certificate getCert( int certIndex )
    {
        X509Certificate cert = null;
        byte[] certBox = null;

        int[] certHandles = findObject( sessionHandle, slotId, ObjectClassType.CERTIFICATE.getValue(), "".getBytes() );
        // The public key at certIndex is fetched before the certificate count is checked, so an
        // index with no public key fails with the public-key-not-found error first.
        PublicKey pubKey = this.getPublicKey( certIndex );
        if ( certHandles == null || certIndex >= certHandles.length )
        {
            System.err.println( "Cannot find certificate object by certIndex: " + certIndex );
            throw new TokenException( TokenException.HiSecureError.P11_CERT_NOT_FOUND );
        }
        else
        {
 
            // Parses certificates in handle order and returns the first whose public key equals
            // the key at certIndex, so the certificate's position need not match certIndex.
            for ( int i = 0; i < certHandles.length; i++ )
            {
                
                certBox = getCert( sessionHandle, slotId, certHandles[i] );
                if ( certBox == null )
                {
                    throw new TokenException( TokenException.HiSecureError.P11_CERT_READ_FAIL );
                }
                else
                {
                    try
                    {
                        CertificateFactory certFactory = CertificateFactory.getInstance( "X509" );
                        ByteArrayInputStream inputStream = new ByteArrayInputStream( certBox );
                        cert = (X509Certificate)certFactory.generateCertificate( inputStream );

                        if ( cert.getPublicKey().equals( pubKey ) )
                        {
                        	return cert;
                        }
                    }
                    catch ( CertificateException e )
                    {
                        throw new TokenException( TokenException.HiSecureError.P11_CERT_FORAMT_TRANS_FAIL );
                    }

                }

            }

        }

        // Reached when no certificate carries the indexed public key.
        throw new TokenException( TokenException.HiSecureError.P11_CERT_NOT_FOUND );

    }
    
    public PublicKey getPublicKey( int keyIndex )
    {
        KeyFactory kf;
        try
        {
            kf = KeyFactory.getInstance( "RSA" );
        }
        catch ( NoSuchAlgorithmException e1 )
        {
            throw new TokenException( TokenException.HiSecureError.P11_PUBLICKEY_TRANS_FAIL );
        }

        PublicKey pubKey = null;
        BigInteger exponent = null;
        BigInteger modulus = null;
        RSAPublicKeySpec keySpec = null;

        // Looks up public-key handles with an empty id and picks the handle at keyIndex. A
        // negative keyIndex passes the bounds check and then fails on the array access.
        int[] pubkeyHandles = findObject( sessionHandle, slotId, ObjectClassType.PUBLIC_KEY.getValue(), "".getBytes() );
        if ( pubkeyHandles == null || keyIndex >= pubkeyHandles.length )
        {
            System.err.println( "Cannot find Public Key object by keyIndex: " + keyIndex );
            throw new TokenException( TokenException.HiSecureError.P11_PUBLICKEY_PUBLICKEY_NOT_FOUND );
        }
        else
        {
            modulus = toModulus( pubkeyHandles[keyIndex] );
            exponent = toExponent( pubkeyHandles[keyIndex] );

            keySpec = new RSAPublicKeySpec( modulus, exponent );
            try
            {
                pubKey = kf.generatePublic( keySpec );
            }
            catch ( InvalidKeySpecException e )
            {
                throw new TokenException( TokenException.HiSecureError.P11_PUBLICKEY_TRANS_FAIL );
            }

        }
        return pubKey;
    }
    
    public byte[] signRAW( int keyIndex, byte[] toBeSigned )
    {
        int[] prikeyHandles = null;
        byte[] signedData = null;

        if ( sessionHandle == -1 ) 
        {
            throw new TokenException( TokenException.HiSecureError.COMMON_USER_NOT_LOGIN );
        }

        // As with the id-based raw overload, the bytes are signed with no digest or prefix added.
        byte[] digestInfo = toBeSigned;

        prikeyHandles = findObject( sessionHandle, slotId, ObjectClassType.PRIVATE_KEY.getValue(), "".getBytes() );
        if ( prikeyHandles == null || keyIndex >= prikeyHandles.length )
        {
            System.err.println( "Cannot find Public Key object by keyIndex: " + keyIndex );
            throw new TokenException( TokenException.HiSecureError.P11_SIGN_PRIVATEKEY_NOT_FOUND );
        }
        else
        {
            signedData = sign( libraryHandle, sessionHandle, digestInfo, prikeyHandles[keyIndex] );
            if ( signedData == null ) 
            {
                throw new TokenException( TokenException.HiSecureError.P11_SIGN_SIGN_FAIL );
            }
        }

        return signedData;
    }
    
    public Key unwrap( int keyIndex, byte[] encrypted, String wrappedKeyAlg )
    {
        // The padding name is given without a cipher prefix; it still contains PKCS1PADDING after
        // upper-casing, so CKM_RSA_PKCS is used.
        byte[] decryptedSig = decryptWithPadding( keyIndex, encrypted, "PKCS1Padding" );
        // decryptWithPadding throws instead of returning null, so this check only guards a result
        // it never produces.
        if (decryptedSig == null) return null;
        if ( wrappedKeyAlg.indexOf( "DES" ) != -1 )
        {
            SecretKeyFactory skf;
            DESKeySpec desKeySpec;
            DESedeKeySpec desedeKeySpec;

            SecretKey symmetricKey = null;
            try
            {
                skf = SecretKeyFactory.getInstance( wrappedKeyAlg );

                if ( wrappedKeyAlg.compareToIgnoreCase( "DES" ) == 0 )
                {
                    desKeySpec = new DESKeySpec( decryptedSig );
                    symmetricKey = skf.generateSecret( desKeySpec );

                }
                else
                {
                    desedeKeySpec = new DESedeKeySpec( decryptedSig );
                    symmetricKey = skf.generateSecret( desedeKeySpec );

                }
            }
            catch ( NoSuchAlgorithmException e )
            {
                throw new TokenException( TokenException.HiSecureError.P11_DECRYPT_TRANS_FAIL );
            }
            catch ( InvalidKeySpecException e )
            {
                throw new TokenException( TokenException.HiSecureError.P11_DECRYPT_TRANS_FAIL );
            }
            catch ( InvalidKeyException e )
            {
                throw new TokenException( TokenException.HiSecureError.P11_DECRYPT_TRANS_FAIL );
            }
            return symmetricKey;

        }
        else
        {
            return new SecretKeySpec( decryptedSig, wrappedKeyAlg );
        }

    }
    
    protected byte[] decryptWithPadding( int keyIndex, byte[] encrypted, String algorithm )
    {
        int[] prikeyHandles = null;
        byte[] decryptedData = null;

        if ( sessionHandle == -1 )
        {
            throw new TokenException( TokenException.HiSecureError.COMMON_USER_NOT_LOGIN );
        }

        // Same flow as the id-based decryptWithPadding, but the private key is chosen by its
        // position in the handle array, with the same 120-byte limit on the result.
        prikeyHandles = findObject( sessionHandle, slotId, ObjectClassType.PRIVATE_KEY.getValue(), "".getBytes() );
        if ( prikeyHandles == null ||  keyIndex >= prikeyHandles.length )
        {
            System.err.println( "Cannot find Public Key object by keyIndex: " + keyIndex );
            throw new TokenException( TokenException.HiSecureError.P11_DECRYPT_PRIVATEKEY_NOT_FOUND );
        }
        else 
        {
            algorithm = Strings.toUpperCase( algorithm );
            if ( algorithm.contains( "PKCS1PADDING" ) )
            {
                decryptedData = decrypt( libraryHandle, sessionHandle, encrypted, prikeyHandles[keyIndex], CK_MECHANISM.CKM_RSA_PKCS.getValue() );
            }
            else if ( algorithm.contains( "NOPADDING" ) )
            {
                decryptedData = decrypt( libraryHandle, sessionHandle, encrypted, prikeyHandles[keyIndex], CK_MECHANISM.CKM_RSA_X_509.getValue() );
            }
            else if ( algorithm.contains( "OAEPPADDING" ) )
            {
                decryptedData = decrypt( libraryHandle, sessionHandle, encrypted, prikeyHandles[keyIndex], CK_MECHANISM.CKM_RSA_PKCS_OAEP.getValue() );
            }
            else
                throw new TokenException( TokenException.HiSecureError.P11_DECRYPT_ALGORITHM_NOT_SUPPORT );
            if (decryptedData == null || decryptedData.length > 120) {
            	throw new TokenException( TokenException.HiSecureError.P11_DECRYPT_DECRYPT_FAIL );
            }
        }

        return decryptedData;
    }
    
    public byte[] signSHA1( int keyIndex, byte[] toBeSigned )
    {
        int[] prikeyHandles = null;
        byte[] signedData = null;

        if ( sessionHandle == -1 )
        {
            throw new TokenException( TokenException.HiSecureError.COMMON_USER_NOT_LOGIN );
        }

        byte[] mdInfo;
        try
        {
            mdInfo = digest2( "SHA1", toBeSigned );
        }
        catch ( NoSuchAlgorithmException e1 )
        {
            throw new TokenException( TokenException.HiSecureError.P11_SIGN_SHA1_FAIL );
        }
        // Same 35-byte layout as the id-based SHA-1 signing: the digest sits at offset 15 and the
        // prefix at 0, and no verification follows.
        byte[] digestInfo = new byte[ 35 ];
        System.arraycopy( mdInfo, 0, digestInfo, digestInfo.length - mdInfo.length, mdInfo.length );

        System.arraycopy( GeneralToken.sha1DigestInfoPrefix, 0, digestInfo, 0, GeneralToken.sha1DigestInfoPrefix.length );

        prikeyHandles = findObject( sessionHandle, slotId, ObjectClassType.PRIVATE_KEY.getValue(), "".getBytes() );
        if ( prikeyHandles == null || keyIndex >= prikeyHandles.length )
        {
            System.err.println( "Cannot find Public Key object by keyIndex: " + keyIndex );
            throw new TokenException( TokenException.HiSecureError.P11_SIGN_PRIVATEKEY_NOT_FOUND );
        }
        else
        {
            signedData = sign( libraryHandle, sessionHandle, digestInfo, prikeyHandles[keyIndex] );
            if ( signedData == null )
            {
            	System.out.println("P11 sign fail@Token.java signSHA1");
                throw new TokenException( TokenException.HiSecureError.P11_SIGN_SIGN_FAIL );
            }
            
        }

        return signedData;

    }
    
    /* Private Methods */
    private BigInteger toModulus( int pubKeyHandle )
    {
        BigInteger ret = null;
        byte[] modulus = null;

        modulus = getPublicKeyModulus( sessionHandle, slotId, pubKeyHandle );

        if ( modulus == null )
        {
            throw new TokenException( TokenException.HiSecureError.P11_PUBLICKEY_TRANS_FAIL );

        }

        // Same unsigned conversion as toExponent. A modulus whose top byte is 0xC0 would otherwise
        // become a negative BigInteger.
        byte[] dest = new byte[ modulus.length + 1 ];
        System.arraycopy( modulus, 0, dest, 1, modulus.length );
        ret = new BigInteger( dest );

        return ret;
    }
    
    /**
     * Signs with the key at keyIndex and then verifies the result against the certificate the
     * caller supplies, rather than one read from the token.
     */
    public byte[] signSHA1( int keyIndex, byte[] toBeSigned, X509Certificate cert )
    {
        int[] prikeyHandles = null;
        byte[] signedData = null;

        if ( sessionHandle == -1 )
        {
            throw new TokenException( TokenException.HiSecureError.COMMON_USER_NOT_LOGIN );
        }

        byte[] mdInfo;
        try
        {
            mdInfo = digest2( "SHA1", toBeSigned );
        }
        catch ( NoSuchAlgorithmException e1 )
        {
            throw new TokenException( TokenException.HiSecureError.P11_SIGN_SHA1_FAIL );
        }
        byte[] digestInfo = new byte[ 35 ];
        System.arraycopy( mdInfo, 0, digestInfo, digestInfo.length - mdInfo.length, mdInfo.length );

        System.arraycopy( GeneralToken.sha1DigestInfoPrefix, 0, digestInfo, 0, GeneralToken.sha1DigestInfoPrefix.length );

        prikeyHandles = findObject( sessionHandle, slotId, ObjectClassType.PRIVATE_KEY.getValue(), "".getBytes() );
        if ( prikeyHandles == null || keyIndex >= prikeyHandles.length )
        {
            System.err.println( "Cannot find Public Key object by keyIndex: " + keyIndex );
            throw new TokenException( TokenException.HiSecureError.P11_SIGN_PRIVATEKEY_NOT_FOUND );
        }
        else
        {
            signedData = sign( libraryHandle, sessionHandle, digestInfo, prikeyHandles[keyIndex] );
            if ( signedData == null )
            {
                throw new TokenException( TokenException.HiSecureError.P11_SIGN_SIGN_FAIL );
            }
        }

        // Verify
        if ( !CryptoUtil.verifySHA1( cert, toBeSigned, signedData ) )
        {
            // The signature did not verify against the supplied certificate; it is discarded and
            // an exception is thrown.
            System.err.println( "verify SHA1 error" );
            throw new TokenException( TokenException.HiSecureError.P11_SIGN_SIGN_VERIFY_FAIL );

        }
        System.out.println( "verify OK" );

        return signedData;
    }
    
    @Override
    public byte[] signSHA1( String id, byte[] toBeSigned, X509Certificate cert )
    {
        return signSHA1( id.getBytes(), toBeSigned, cert );
    }
    
    /**
     * Signs with the first private key that matches the id, then verifies against the caller's
     * certificate; verification failure throws P11_SIGN_SIGN_VERIFY_FAIL.
     */
    public byte[] signSHA1( byte[] id, byte[] toBeSigned, X509Certificate cert )
    {
        int[] prikeyHandles = null;
        byte[] signedData = null;

        if ( sessionHandle == -1 )
        {
            throw new TokenException( TokenException.HiSecureError.COMMON_USER_NOT_LOGIN );
        }

        byte[] mdInfo;
        try
        {
            mdInfo = digest2( "SHA1", toBeSigned );
        }
        catch ( NoSuchAlgorithmException e1 )
        {
            throw new TokenException( TokenException.HiSecureError.P11_SIGN_SHA1_FAIL );
        }
        byte[] digestInfo = new byte[ 35 ];
        System.arraycopy( mdInfo, 0, digestInfo, digestInfo.length - mdInfo.length, mdInfo.length );

        System.arraycopy( GeneralToken.sha1DigestInfoPrefix, 0, digestInfo, 0, GeneralToken.sha1DigestInfoPrefix.length );

        prikeyHandles = findObject( sessionHandle, slotId, ObjectClassType.PRIVATE_KEY.getValue(), id );
        if ( prikeyHandles == null || prikeyHandles.length == 0 )
        {
            System.err.println( "Cannot find Public Key object by keyId: " + new String( id ) );
            throw new TokenException( TokenException.HiSecureError.P11_SIGN_PRIVATEKEY_NOT_FOUND );
        }
        else
        {
            signedData = sign( libraryHandle, sessionHandle, digestInfo, prikeyHandles[0] );
            if ( signedData == null )
            {
                throw new TokenException( TokenException.HiSecureError.P11_SIGN_SIGN_FAIL );
            }
        }

        // Verify
        if ( !CryptoUtil.verifySHA1( cert, toBeSigned, signedData ) )
        {
            System.err.println( "verify SHA1 error" );
            throw new TokenException( TokenException.HiSecureError.P11_SIGN_SIGN_VERIFY_FAIL );

        }
        System.out.println( "verify OK" );

        return signedData;
    }
    
    public byte[] signMD5( int keyIndex, byte[] toBeSigned )
    {
        int[] prikeyHandles = null;
        byte[] signedData = null;

        if ( sessionHandle == -1 )
        {
            throw new TokenException( TokenException.HiSecureError.COMMON_USER_NOT_LOGIN );
        }

        byte[] mdInfo;
        try
        {
            mdInfo = digest2( "MD5", toBeSigned );
        }
        catch ( NoSuchAlgorithmException e1 )
        {
            throw new TokenException( TokenException.HiSecureError.P11_SIGN_MD5_FAIL );
        }
        byte[] digestInfo = new byte[ 34 ];
        System.arraycopy( mdInfo, 0, digestInfo, digestInfo.length - mdInfo.length, mdInfo.length );

        System.arraycopy( GeneralToken.md5DigestInfoPrefix, 0, digestInfo, 0, GeneralToken.md5DigestInfoPrefix.length );

        prikeyHandles = findObject( sessionHandle, slotId, ObjectClassType.PRIVATE_KEY.getValue(), "".getBytes() );
        if ( prikeyHandles == null ||  keyIndex >= prikeyHandles.length )
        {
            System.err.println( "Cannot find Public Key object by keyIndex: " + keyIndex );
            // Unlike the other index-based methods, a missing key returns null here instead of
            // throwing, so callers must check the result.
            return null;
        }
        else
        {
            signedData = sign( libraryHandle, sessionHandle, digestInfo, prikeyHandles[keyIndex] );
            if ( signedData == null )
            {
                throw new TokenException( TokenException.HiSecureError.P11_SIGN_SIGN_FAIL );
            }
        }

        // Verify
        X509Certificate cert = getCert( keyIndex );
        // Verification uses getCert(keyIndex), which finds the certificate whose public key
        // matches the public key at the same index.
        if ( !CryptoUtil.verifyMD5( cert, toBeSigned, signedData ) )
        {
            System.err.println( "verify MD-5 error" );
            throw new TokenException( TokenException.HiSecureError.P11_SIGN_SIGN_VERIFY_FAIL );

        }
        System.out.println( "verify OK" );

        return signedData;
    }
    
    public byte[] unwrap( int keyIndex, byte[] encrypted )
    {
        // Returns the raw plaintext decrypted with PKCS#1 padding, using the private key at
        // keyIndex.
        return decryptWithPadding( keyIndex, encrypted, "PKCS1Padding" );
    }

    /**
     * Command-line routine: loads the library matching the JVM's data model, reports presence for
     * each token, then signs in as SO on the first token and calls unlock with a fixed value.
     */
    public static void unlock()
    {
        System.out.println( System.getProperty( "java.library.path" ) );
        System.out.println( System.getProperty( "user.dir" ) );

        if ( System.getProperty( "sun.arch.data.model" ).equals( "32" ) )
        {
            Module.initialize( ".\\nativelib\\HiCOSPKCS11v32.dll" );

        }
        else
        {
            Module.initialize( ".\\nativelib\\HiCOSPKCS11v64.dll" );
        }
        Module sdef = Module.getInstance();

        // Get Token Ids
        int[] tokenIds = sdef.getTokens();
        // Only prints presence; the loop does not skip absent tokens, and the unlock below always
        // uses the first id.
        for ( int i = 0; i < tokenIds.length; i++ )
        {
            Token token = sdef.getToken( tokenIds[i] );
            boolean isPresent = token.isTokenPresent();
            if ( isPresent )
                System.out.println( "[" + i + "]th token present" );
            else
                System.out.println( "[" + i + "]th token NOT present" );

        }
        // Try to unlock
        String soPin = "YOUR_SO_PIN";
        // Only the first token is used.
        if ( tokenIds.length == 0 )
        {
            System.err.println( "there is no token present" );
            return;
        }
        // The length check above guarantees at least one id before index 0 is read.
        Token tk0 = sdef.getToken( tokenIds[0] );
        if ( tk0.soLogin( soPin ) )
        {
            System.out.println( "SO login success" );
            try
            {
                // Runs inside the SO session opened just above, which satisfies unlock's session
                // check.
                tk0.unlock( "12345678" );
            }
            catch ( TokenException e )
            {
                System.err.println( "unlock fail" );
                return;
               
            }
            // This is printed only when unlock did not throw.
            System.out.println( "unlock successful" );

        }
        else
        {
            System.err.println( "SO login fail" );

        }
    }
   /**
    * get Certificate
    * @param certIndex
    * @Return cert
    */
    
   public byte[] getCert2( int certIndex )
   {
       byte[] certBox = null;

       // Takes the certificate handle at certIndex from an empty-id lookup and returns its bytes
       // without parsing.
       int[] certHandles = findObject( sessionHandle, slotId, ObjectClassType.CERTIFICATE.getValue(), "".getBytes() );
       if ( certHandles == null || certIndex >= certHandles.length )
       {
           System.err.println( "Cannot find certificate object by certIndex: " + certIndex );
           throw new TokenException( TokenException.HiSecureError.P11_CERT_NOT_FOUND );
       }
       else
       {
           certBox = getCert( sessionHandle, slotId, certHandles[certIndex] );
           if ( certBox == null )
           {
               throw new TokenException( TokenException.HiSecureError.P11_CERT_READ_FAIL );
           }

           return certBox;

       }
    }
   
   /**
    * get modulus
    * @param keyIndex
    * @return modulus
    */
   
    public java.math.BigInteger getModulus( int keyIndex )
    {
        BigInteger modulus = null;

        // Returns the modulus of the public key at keyIndex; an index past the end of the handle
        // array throws P11_PUBLICKEY_PUBLICKEY_NOT_FOUND.
        int[] pubkeyHandles = findObject( sessionHandle, slotId, ObjectClassType.PUBLIC_KEY.getValue(), "".getBytes() );
        if ( pubkeyHandles == null || keyIndex >= pubkeyHandles.length )
        {
            System.err.println( "Cannot find Public Key object by keyIndex: " + keyIndex );
            throw new TokenException( TokenException.HiSecureError.P11_PUBLICKEY_PUBLICKEY_NOT_FOUND );
        }
        else
        {
            modulus = toModulus( pubkeyHandles[keyIndex] );
        }
        return modulus;
    }

}
