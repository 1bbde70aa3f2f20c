/*
 * Routes certificate work for the current account to one of several stores and crypto libraries,
 * chosen by flags on the ACCInfo singleton: the new FS CA database with the CGUtils library, TWCA
 * through twcalib, CHCA through CHCAOrder, or DB_Utility as the fallback. Lookups of serial, CN,
 * password and PFX or private key feed the checks and the refresh routines fixNewFSCA and fixTWCA.
 * Those routines parse the stored key material and write the start date, subject, issuer and
 * certificate back through FS_DB_Utility.saveFSCA. The signing methods pick a signer on each call
 * from the same flags plus the stored CA type. Every method is static; shared state lives in the
 * ACCInfo, UserGroup and TPParameters singletons.
 */
package com.drateto.securities.utility;

import android.content.Context;
import android.text.TextUtils;

import com.changingtec.jpki.android.CGUtils;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.certificate.CHCAOrder;
import com.drateto.securities.certificate.CaInfo;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.twca.crypto.twcalib;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CertificateUtility {

	/**
	 * Returns true only when a serial is stored for the mapped user's ID and that user's CACODE is
	 * non-empty, and both match after leading zeros are dropped and letters upper-cased; for
	 * example serial "00ab12" and CACODE "AB12" both become "AB12" and match.
	 */
	public static boolean checkCACODE(Context context, String pid)
	{
	    boolean result = false;
	    UserInfo userInfo = UserGroup.getInstance().getMapUserInfo();
	    boolean serialExists = checkCertSerialExit(context, pid, userInfo.getID());
	    if (serialExists && (!userInfo.getCACODE().equals(""))) {
	        String serial = getCertSerial(context, pid, userInfo.getID());
	        String trimmedSerial = TPUtil.trimLeft(serial, '0').toUpperCase();
	        String trimmedCode = TPUtil.trimLeft(userInfo.getCACODE(), '0').toUpperCase();
	        
	        if (trimmedCode.equals(trimmedSerial)) {
	            result = true;
	        }
	    }
	    return result;
	}
	
	/**
	 * Picks the store the same way the other lookups do. FS_DB_Utility is used when the new FS CA
	 * database is on with either NEWCG flag, or when a CHT mode is on; DB_Utility is used
	 * otherwise. The new-FSCA test runs first, so it wins when both apply.
	 */
	public static boolean checkCertSerialExit(Context context, String pid, String uid)
	{
		boolean exists = true;
		if((ACCInfo.getInstance().getUseNewFSCADB()) && ((ACCInfo.getInstance().getNEWCG()) ||
				(ACCInfo.getInstance().getNEWCGNoGK())))
		{
			exists = FS_DB_Utility.checkCertSerialExit(context, pid, uid);
			return exists;
		}
		
		if(!ACCInfo.getInstance().getCHTCAGenKey() && !ACCInfo.getInstance().isCHTCANOGK)
		{
			exists = DB_Utility.checkCertSerialExit(context, pid, uid);
		}else
		{
			exists = FS_DB_Utility.checkCertSerialExit(context, pid, uid);
		}
		return exists;
	}
	
	/**
	 * The branch order sets priority: new FS CA database, then TWCA mode, then the CHT modes. The
	 * first three return "OK" or null/error text, but when no setting matches the method returns
	 * the CN from DB_Utility, so the meaning of the result depends on the settings.
	 */
	public static String fixCaInfo(Context context, String pid, String uid, CaInfo info)
	{
	    String result = "";
	    if ((ACCInfo.getInstance().getUseNewFSCADB()) && ((ACCInfo.getInstance().getNEWCG()) || ACCInfo.getInstance().getNEWCGNoGK())) {
	        result = fixNewFSCA(context, info);
	    } else if (ACCInfo.getInstance().getTWCAMode()) {
	        result = fixTWCA(context, info);
	    } else if ((ACCInfo.getInstance().getCHTCAGenKey()) || ACCInfo.getInstance().isCHTCANOGK) {
	        result = CHCAOrder.fixCHCA(context, info);
	    } else {
	        Logger.debug("Get CN failed: Without match setting.");
	        result = DB_Utility.getCN(context, pid, uid);
	    }
	    return result;
	}
	
	/**
	 * Parses the stored PFX with the password from getPassword; a non-zero parse code returns null
	 * and leaves info unchanged. On success it fills info's 14-digit start time, subject, issuer
	 * and certificate and saves them. It returns "OK" only if the library error code is still 0
	 * after those reads and the save; any exception yields null.
	 */
	private static String fixNewFSCA(Context context, CaInfo info)
	{
		String result = null;	
		CGUtils utils = new com.cg.jpki.android.CGUtils();
		try
		{
			int code = utils.ParsePKCS12(FS_DB_Utility.getPFX(context, info.pid, info.uid), 
					getPassword(context, info.pid, info.uid));
			if(code != 0)
			{				
				return result;
			}
			String cert = utils.GetCert();
			
			Date notBefore = utils.CertGetNotBefore(cert);
			
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			info.ca_sdate = format.format(notBefore);
			info.ca_subject = IOUtility.readBytes(utils.CertGetSubject(cert));
			info.ca_issUser = IOUtility.readBytes(utils.CertGetIssuer(cert));
			info.ca_cert = cert;
			FS_DB_Utility.saveFSCA(context, info);
			
			result = (utils.GetErrorCode() == 0) ? "OK" : null;
		}catch(Exception e)
		{
			e.printStackTrace();
			result = null;
		}		
		return result;
	}
	
	/**
	 * Loads the TWCA library, then the RSA key from getPrivateKey. A non-zero return from either
	 * step is turned into text by DB_Utility.getTWCAErrorCode. On success it copies the
	 * certificate fields into info, saves them and returns "OK".
	 */
	private static String fixTWCA(Context context, CaInfo info)
	{
	    twcalib twca = new twcalib();
	    String result = null;
	    
	    int r = twca.Load(context);
	    if (r == 0) {	        	    	       
	        // The key password comes from info.ca_passwd, not from getPassword, so info must
	        // already carry it.
	        r = twca.LoadRSAKey(getPrivateKey(context, info.pid, info.uid), info.ca_passwd);
	        if(r == 0)
	        {
		    	info.ca_sdate = twca.getNotbeforeLocalTime(8);
		        info.ca_issUser = IOUtility.readBytes(twca.getIssuer());
		        info.ca_subject = IOUtility.readBytes(twca.getSubject());
		        info.ca_cert = twca.getCert();
		        FS_DB_Utility.saveFSCA(context, info);
		        result = "OK";
	        }else
	        {
	        	result = DB_Utility.getTWCAErrorCode(r);
	        }
	        
	    } else {
	        result = DB_Utility.getTWCAErrorCode(r);
	    }
	    return result;
	}
	
	/**
	 * Prefers the PFX bytes from the FS store. It falls back to the old CA table's ca_private_key
	 * only when that table is in use, and returns null when neither source applies.
	 */
	public static byte[] getBytePrivateKey(Context context, String pid, String uid)
	{
        byte[] privateKey;
        byte[] pfx = FS_DB_Utility.getPFX(context, pid, uid);
        
        if (pfx != null) {
            privateKey = pfx;
        } else {
            if(FS_DB_Utility.isOldCATable(context, pid, uid)){
                CaInfo caInfo = FS_DB_Utility.loadCaInfo(context, pid, uid, true);
                privateKey = caInfo != null ? caInfo.ca_private_key : null;
            }else{
                privateKey = null;               
            }                      
        }        
        return privateKey;
	}
	
	/**
	 * Acts only when CERT64 is enabled; otherwise it returns "". Uses the product ID as pid. For a
	 * TWCA type it sets MD5 mode 0 and CATYPE "TWCA" and fetches the certificate. Any other type
	 * switches the settings to FSCA (MD5 2, ACCInfo CATYPE "F") and returns "". Exceptions are
	 * printed and the current value of cert is returned.
	 */
	public static String getCERT64(Context context, String uid)
	{
	    String cert = "";
	    if (TPParameters.getInstance().isCERT64()) {
	        String caType = DB_Utility.getCATYPE(context, ACCInfo.getInstance().getTPProdID(), uid);
	        try {
	            if (caType.equals("TWCA")) {
	                TPParameters.getInstance().setMD5(0);
	                UserGroup.getInstance().getMapUserInfo().setCATYPE("TWCA");
	                cert = DB_Utility.GetCERT(context, ACCInfo.getInstance().getTPProdID(), uid);
	            } else {
	                TPParameters.getInstance().setMD5(2);
	                UserGroup.getInstance().getMapUserInfo().setCATYPE("FSCA");
	                ACCInfo.getInstance().setCATYPE("F");
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    return cert;
	}
	
	/**
	 * Same priority order as fixCaInfo. The FS-based modes read FS_DB_Utility; TWCA and the
	 * unmatched case both read DB_Utility.
	 */
	public static String getCN(Context context, String pid, String uid)
	{
        String cn;
        if ((ACCInfo.getInstance().getUseNewFSCADB()) && ((ACCInfo.getInstance().getNEWCG()) || ACCInfo.getInstance().getNEWCGNoGK())) {
            cn = FS_DB_Utility.getCN(context, pid, uid);
        } else if (ACCInfo.getInstance().getTWCAMode()) {
            cn = DB_Utility.getCN(context, pid, uid);
        } else if ((ACCInfo.getInstance().getCHTCAGenKey()) || ACCInfo.getInstance().isCHTCANOGK) {
            cn = FS_DB_Utility.getCN(context, pid, uid);
        } else {
            Logger.debug("Get CN failed: Without match setting.");
            cn = DB_Utility.getCN(context, pid, uid);
        }
        return cn;
	}
	
	/**
	 * Same priority order as getCN, using the serial readers of each store.
	 */
	public static String getCertSerial(Context context, String pid, String uid)
	{
        String serial;
        if ((ACCInfo.getInstance().getUseNewFSCADB()) && ((ACCInfo.getInstance().getNEWCG()) || ACCInfo.getInstance().getNEWCGNoGK())) {
            serial = FS_DB_Utility.getSerial(context, pid, uid);
        } else if (ACCInfo.getInstance().getTWCAMode()) {
            serial = DB_Utility.getCertSerial(context, pid, uid);
        } else if ((ACCInfo.getInstance().getCHTCAGenKey()) || ACCInfo.getInstance().isCHTCANOGK) {
            serial = FS_DB_Utility.getSerial(context, pid, uid);
        } else {
            Logger.debug("Get Cert Serial failed: Without match setting.");
            serial = DB_Utility.getCertSerial(context, pid, uid);
        }
        return serial;
	}
	
	/**
	 * Any empty stored password, null included, is treated as missing. The method then uses the
	 * old CA table's ca_passwd when that table is in use, or "" otherwise.
	 */
	public static String getPassword(Context context, String pid, String uid)
	{
	    String password = FS_DB_Utility.getPassword(context, pid, uid);
	    if (!TextUtils.isEmpty(password)) {
	        return password;
	    } else {
	        if (FS_DB_Utility.isOldCATable(context, pid, uid)) {
	            CaInfo caInfo = FS_DB_Utility.loadCaInfo(context, pid, uid, true);
	            password = caInfo != null ? caInfo.ca_passwd : "";
	        } else {
	            password = "";
	        }
	        return password;
	    }
	}
	
	/**
	 * Same lookup order as getBytePrivateKey, but returns a String built with the platform default
	 * charset, and "" instead of null when no key is found.
	 */
	public static String getPrivateKey(Context context, String pid, String uid)
	{
        byte[] pfx = FS_DB_Utility.getPFX(context, pid, uid);
        String privateKey;
        if (pfx != null) {
            privateKey = new String(pfx);
        } else {
            if (FS_DB_Utility.isOldCATable(context, pid, uid)) {
                CaInfo caInfo = FS_DB_Utility.loadCaInfo(context, pid, uid, true);
                privateKey = caInfo != null ? IOUtility.readString(caInfo.ca_private_key) : "";
            } else {
                privateKey = "";
            }
        }
        return privateKey;
	}
	
	/**
	 * Returns "" when no CA check is needed. NEWCG modes without the old GC CA use GCsignIn.
	 * Otherwise the stored CA type selects the signer: TWCA, then CHCA, then FSCA with no NEWCG or
	 * old-GC flags, which also uses GCsignIn. Everything else goes to DB_Utility.signIn. GC and
	 * generic signatures are Base64-encoded here; TWCA and CHCA results pass through as returned.
	 * Any exception is printed and replaced by SignCAException.
	 */
	public static String signIn(Context context, String pid, String uid, String content) throws SignCAException
	{
		String result = "";
		Base64 base64 = new Base64();

		try{
			ACCInfo accInfo = ACCInfo.getInstance();
			if (accInfo.isNeedChackCA()) {
				if ((accInfo.getNEWCGNoGK() || accInfo.getNEWCG()) && !accInfo.getOldGCCA()) {
					result = base64.encode(DB_Utility.GCsignIn(context, pid, uid, content));
				} else if (DB_Utility.getCATYPE(context, pid, uid).equals("TWCA")) {
					result = DB_Utility.TWCASignIn(context, pid, uid, content);
				}else if(DB_Utility.getCATYPE(context, pid, uid).equals("CHCA")){
					result = CHCAOrder.CHTsignIn(context, pid, uid, content);
				} else {
					if (DB_Utility.getCATYPE(context, pid, uid).equals("FSCA")	&& !accInfo.getNEWCGNoGK() && !accInfo.getNEWCG() && !accInfo.getOldGCCA()) {
						result = base64.encode(DB_Utility.GCsignIn(context, pid, uid, content));
					} else {
						result = base64.encode(DB_Utility.signIn(context, pid, uid, content));
					}
				}				
			}						
		
			return result;
		}catch(Exception e){
			e.printStackTrace();
			throw new SignCAException();
		}
		
	}
	
	/**
	 * PKCS#7 form of signIn with the same branch order. For GC and CHCA, isCGIgnoreBase64 decides
	 * between returning the signer's string as is and Base64-encoding its bytes. A null from the
	 * signer leaves "" in the encoding case. The FSCA path returns FSsignInP7 output unchanged.
	 */
	public static String signInP7(Context context, String pid, String uid, String content) throws SignCAException
	{
		String result = "";
		Base64 base64 = new Base64();		
		try{			
			ACCInfo accInfo = ACCInfo.getInstance();
			if (accInfo.isNeedChackCA()) {
				if (((accInfo.getNEWCGNoGK()) || accInfo.getNEWCG()) && !accInfo.getOldGCCA()) {
					if (!accInfo.isCGIgnoreBase64) {
						String signed = null;
						signed = DB_Utility.GCsignInP7(context, pid, uid, content);							
						if (signed != null) {
							result = base64.encode(signed.getBytes());
						}					
					}else{
						result = DB_Utility.GCsignInP7(context, pid, uid, content);							
					}									
				} else if (DB_Utility.getCATYPE(context, pid, uid).equals("TWCA")) {
					result = DB_Utility.TWCAP7SignIn(context, pid, uid, content);
				} else if(DB_Utility.getCATYPE(context, pid, uid).equals("CHCA")){
		            if (!accInfo.isCGIgnoreBase64) {
		                String signed = CHCAOrder.CHTsignInP7(context, pid, uid, content);
		                if (signed != null) {
		                    result = base64.encode(signed.getBytes());
		                }
		            } else {
		                result = CHCAOrder.CHTsignInP7(context, pid, uid, content);
		            }				    
				}else {
					if ((DB_Utility.getCATYPE(context, pid, uid).equals("FSCA")) && !accInfo.getNEWCGNoGK() && !accInfo.getNEWCG() && !accInfo.getOldGCCA()) {
						result = FS_DB_Utility.FSsignInP7(context, pid, uid, content);
					} else {
						result = base64.encode(DB_Utility.signInP7(context, pid, uid, content));
					}
				}				
			}
				
			return result;			
		}catch(Exception e){
			e.printStackTrace();
			throw new SignCAException();
		}
		
	}
	
	/**
	 * Differs from signInP7 in three ways. In NEWCG modes with Base64 enabled it calls
	 * GCsignInVoteP7 and adds no encoding of its own. The CHCA result is never re-encoded.
	 * Exceptions yield "" instead of SignCAException.
	 */
	public static String signInVoteP7(Context context, String pid, String uid, String content)
	{
	    String result = "";
	    Base64 base64 = new Base64();
	    try {
	        ACCInfo accInfo = ACCInfo.getInstance();
	        if (accInfo.isNeedChackCA()) {
	            if ((accInfo.getNEWCGNoGK() || accInfo.getNEWCG()) && !accInfo.getOldGCCA()) {
	                if (accInfo.isCGIgnoreBase64) {
	                    result = DB_Utility.GCsignInP7(context, pid, uid, content);
	                } else {
	                    result = DB_Utility.GCsignInVoteP7(context, pid, uid, content);
	                }
	            } else {
	                if (DB_Utility.getCATYPE(context, pid, uid).equals("TWCA")) {
	                    result = DB_Utility.TWCAP7SignIn(context, pid, uid, content);
	                } else {
	                    if (DB_Utility.getCATYPE(context, pid, uid).equals("CHCA")) {
	                        result = CHCAOrder.CHTsignInP7(context, pid, uid, content);
	                    } else {
	                        if ((DB_Utility.getCATYPE(context, pid, uid).equals("FSCA")) && !accInfo.getNEWCGNoGK() && !accInfo.getNEWCG() && !accInfo.getOldGCCA()) {
	                            result = FS_DB_Utility.FSsignInP7(context, pid, uid, content);
	                        } else {
	                            result = base64.encode(DB_Utility.signInP7(context, pid, uid, content));
	                        }
	                    }
	                }
	            }
	        }
	        return result;
	        
	    }catch(Exception e)
	    {
	    	e.printStackTrace();
        	result = "";
	    }
	    return result;
	}
	
	/**
	 * Dispatches on isP7 to the PKCS#7 or plain signer; exceptions propagate unchanged.
	 */
	public static String signIn(Context context, String pid, String uid, String content, boolean isP7) throws SignCAException
	{
		String ret = "";
		if(isP7)
		{
			ret = signInP7(context, pid, uid, content);
		}else
		{
			ret = signIn(context, pid, uid, content);
		}				
		return ret;	
	}
}
