/*
 * Collects device and app facts for callers: a hashed or encrypted device identifier, a hashed
 * line number, OS level, model, package name, app version and model-name checks. getInstance keeps
 * one lazily created instance, but the constructor is public and every construction overwrites the
 * static context that all methods read, so the last context passed wins. getMd5 turns identifiers
 * into 32-digit lowercase hex MD5 strings. getAES with byteArrayToHex turns them into hex AES
 * ciphertext under the static key. Each method falls back to its own fixed value on failure, such
 * as "None", an empty string, "Unknown" or null.
 */
package com.zalredex.android.platform.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zalredex.android.platform.BzGlobalDefine;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BzPhoneInfoInvestigator{

    protected static Context mContext;
    protected String mLineNumber;
    protected String mDeviceId;
    /**
     * getAES uses the bytes of this string, in the platform default charset, as the AES key. Their
     * count must therefore be a valid AES key length of 16, 24 or 32 bytes; otherwise every call
     * fails and getDeviceCodeAES returns an empty string.
     */
    private static String key = "REPLACE_WITH_32_BYTE_AES_KEY_000";
    /**
     * Lookup table for byteArrayToHex: indexes 0 to 15 each map to one lowercase hex digit.
     */
    private static final char[] HEX_CODE = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Creates the shared instance on the first call only. Later calls return that instance and
     * ignore their context argument.
     */
    public static BzPhoneInfoInvestigator getInstance(Context context) {
        if (mPhoneInfo == null) mPhoneInfo = new BzPhoneInfoInvestigator(context);
        return mPhoneInfo;
    }

    public BzPhoneInfoInvestigator(Context context) {
        mContext = context;
        mKey = null;
        mLineNumber = null;
        mDeviceId = null;
    }

    private static BzPhoneInfoInvestigator mPhoneInfo = null;

    private String mKey;

    public String getDeviceCode(){

        TelephonyManager telManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Prefers the telephony device ID and falls back to the secure ANDROID_ID setting. It
        // returns the literal "None" only when both are null; otherwise the raw ID is kept in
        // mDeviceId before hashing.
        mDeviceId = telManager.getDeviceId();
        if( mDeviceId == null ){
            mDeviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            if( mDeviceId == null ){
                return "None";
            }
        }

        return getMd5(mDeviceId);
    }

    public String getDeviceCodeAES(){

    	String encryptedIEMI = "";

        TelephonyManager telManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telManager.getDeviceId();

        // With no telephony ID, the Wi-Fi MAC address is used instead, prefixed with "wf" and
        // stripped of colons. For example, "aa:bb:cc:00:11:22" becomes "wfaabbcc001122" before
        // encryption.
        if( deviceId == null ){

        	WifiManager manager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        	WifiInfo wifiInfo = manager.getConnectionInfo();
        	String wifiMacAddr = "wf" + wifiInfo.getMacAddress();
            wifiMacAddr = wifiMacAddr.replace(":", "");

            // Any failure in getAES yields an empty string here instead of an exception.
            try {
            	encryptedIEMI = getAES(wifiMacAddr);
			} catch (Exception e) {
				encryptedIEMI = "";
			}
        }else{

        	try {
        		encryptedIEMI = getAES(deviceId);
			} catch (Exception e) {
				encryptedIEMI = "";
			}
        }

        return encryptedIEMI;
    }

    public String getPhoneID(){
        TelephonyManager telManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // A null line number gives "None"; otherwise the number is kept in mLineNumber and hashed.
        mLineNumber = telManager.getLine1Number();
        if( mLineNumber == null ){
            return "None";
        }
        return getMd5(mLineNumber);
    }

    public String getMd5(String c) {
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
                    // getBytes uses the platform default charset, so for non-ASCII input the hash
                    // depends on that charset.
                    m.update(c.getBytes());
            byte[] messageDigest = m.digest();
            BigInteger number = new BigInteger(1, messageDigest);
            // Signum 1 reads the digest as a positive number, but toString(16) drops leading
            // zeros, so the loop below pads back to 32 digits. For example, a digest whose first
            // byte is 0x0a prints 31 digits and gets one leading 0.
            String md5 = number.toString(16);
            while (md5.length() < 32) md5 = "0" + md5;
            return md5;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getOS(){
    	String ret =  "Android " + Build.VERSION.SDK;
    	// Besides returning the text, this records the SDK level in a shared global, so that field
    	// is set only after this method has been called.
    	BzGlobalDefine.ENV_ANDROID_VERSION = Build.VERSION.SDK_INT;
    	return ret;
    }

    public int getOSInt() {
		return Build.VERSION.SDK_INT;
	}

    public String getDeviceType(){
    	return Build.MODEL;
    }

    public String getPackageName() {
        return mContext.getPackageName();
    }

    public String getAppVersion() {
        String result = "Unknown";

        try {
            String packageName = mContext.getPackageName();
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
            result = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // skip
        }

        return result;
    }

    public boolean isGalaxySeries(){
        // The model checks are substring matches on Build.MODEL, so any model name that contains
        // the code matches.
        return (getDeviceType().contains("SHW-M"));
    }

    public boolean isGalaxyS(){
        return (getDeviceType().contains("SHW-M110") || getDeviceType().contains("SHW-M130"));
    }

    public boolean isGalaxyS2(){
		return (getDeviceType().contains("SHW-M250"));
    }

    public boolean isNexusS(){
    	return (getDeviceType().contains("Nexus S"));
    }

    public boolean isVegaRacer() {
        return (getDeviceType().contains("IM-A770"));
	}

    public boolean isOptimus3D() {
    	//LG-SU760
    	return (getDeviceType().contains("LG-SU760"));
	}


    public void setKey(final String key){
            // A null key is ignored and the previous value is kept. mKey plays no part in the
            // hashing or encryption in this class.
            if(key != null) mKey = key;
    }

    public String getKey(){
            return mKey;
    }


//     암호화
     private String getAES(String msg) throws Exception{

            // ECB mode with PKCS5 padding takes no IV, so the same input under the same key always
            // gives the same hex output.
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");

            // Instantiate the cipher
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

            byte[] encrypted = cipher.doFinal(msg.getBytes());
            return byteArrayToHex(encrypted);
    }


    private String byteArrayToHex(byte[] ba) {
            // Padding makes doFinal return at least one 16-byte block, so input from getAES never
            // takes this null branch.
            if (ba == null || ba.length == 0) {
                    return null;
            }

            StringBuilder sb = new StringBuilder(ba.length * 2);
            for (int x = 0; x < ba.length; x++){
                    // Each byte gives two digits, high nibble first. The mask drops the sign bits
                    // that the shift copies in for negative bytes; for example, byte -1 (0xff)
                    // gives "ff".
                    sb.append(HEX_CODE[(ba[x] >> 4) & 0x0f]);
                    sb.append(HEX_CODE[ba[x] & 0x0f]);
            }

            return sb.toString();
    }


}
