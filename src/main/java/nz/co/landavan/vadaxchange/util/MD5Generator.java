package nz.co.landavan.vadaxchange.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Generator {

	/**
	 * Returns the MD5 digest of the string as 32 lower-case hex characters, or null for null input
	 * or a missing algorithm or charset.
	 */
	public static String generateMD5(String str) {
	    if(str == null){
	        return null;
	    }
	    try {
	        MessageDigest digest = MessageDigest.getInstance("MD5");
	        // ISO-8859-1 encodes each char as one byte, so str.length() covers the whole byte
	        // array.
	        digest.update(str.getBytes("iso-8859-1"), 0, str.length());
	        byte[] bts = digest.digest();
	        return convertedToHex(bts);
	    } catch (NoSuchAlgorithmException e) {
	    } catch (UnsupportedEncodingException e) { 
	    }
	    return null;
	}
	// Lower-case hex, high nibble first
	private static String convertedToHex(byte[] data){
	    StringBuffer buf = new StringBuffer();
	    for(int i=0;i<data.length;i++){
	        // Masking after the shift drops the sign extension. For example, byte 0xA7 gives 0xA
	        // here and 0x7 in the second pass, producing "a7".
	        int halfOfByte = (data[i] >>> 4) & 0x0F;
	        int twoHalf = 0;
	        do{
	            if((0 <= halfOfByte) && (halfOfByte <= 9)){
	                buf.append((char)('0' + halfOfByte));
	            }else{
	                buf.append((char)('a' + (halfOfByte-10)));
	            }
	            halfOfByte = data[i] & 0x0F;
	        }while(twoHalf++ < 1);
	    }
	    return buf.toString();
	}
}
