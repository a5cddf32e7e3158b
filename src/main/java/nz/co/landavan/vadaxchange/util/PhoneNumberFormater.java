package nz.co.landavan.vadaxchange.util;

/**
 * Normalises a phone number for storage: digits only, with a leading * kept, as the dialler does.
 * No "+" or separators are added, so stored numbers dial as they are and match LIKE searches on
 * typed digits. For example, "+64 (9) 123-4567" becomes "6491234567".
 */
public class PhoneNumberFormater {

	public static String format(String phoneNumber) {
		return (phoneNumber.startsWith("*") ? "*" : "") + phoneNumber.replaceAll("[^0-9]", "");
	}
}
