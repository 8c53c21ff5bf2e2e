/*
 * Decides whether an incoming call or SMS is let through, and holds the firewall's mode settings
 * in static fields. isAllowCall applies the call or SMS block mode, then the keyword filter for
 * SMS, then the prefix filter, and allows a call or message only if every step allows it.
 * setBlockMode switches airplane mode on for AIRPLANE_MODE and off for any other mode.
 * isResponseSms sends the configured auto-reply to the caller when replies are enabled and the
 * caller belongs to the chosen group.
 */
package com.zalvazo.firewall.firewall;

import android.content.Context;
import android.telephony.gsm.SmsManager;

import com.zalvazo.firewall.R;
import com.zalvazo.firewall.provider.Parameter;
import com.zalvazo.firewall.utils.AirplaneMode;
import com.zalvazo.firewall.utils.CountryCode;
import com.zalvazo.firewall.utils.NumberProcess;

public class BlockCall {
	// block mode preference
	private final static int REJECT_BLACKLIST = 1;
	/**
	 * Mode values matched in isAllowCall; getBlockModeDesc also uses them directly as indexes into
	 * entries_list_block_mode_preference.
	 */
	private final static int ALLOW_CONTACT = 2;
	private final static int REJECT_ALL = 3;
	private final static int AIRPLANE_MODE = 4;
	private final static int BLOCK_UNKNOWN_NUMBER = 5;
	private final static int ACCEPT_WHITE_ONLY = 6;

	// block mode preference
	private static int sBlockMode = BlockCall.REJECT_BLACKLIST;
    
	/**
	 * Settings read by isResponseSms; sSmsResponsePeople selects 0 white list, 1 contacts not on
	 * the black list, 2 contacts, 3 everyone.
	 */
	public static boolean sSmsResponseSetup = false;
	/**
	 * Mode isAllowCall uses for SMS, kept apart from sBlockMode, which applies to calls.
	 */
	public static int sSmsBlockMode = BlockCall.REJECT_BLACKLIST;
	public static String sSmsResponseContent = "";
	public static int sSmsResponsePeople = 0;

	/**
	 * An instance method that returns the static mode, so every instance sees the same value.
	 */
	public int getBlockMode() {
		return sBlockMode;
	}

	public synchronized static void setBlockMode(Context context, int mode) {
		sBlockMode = mode;
		if (AIRPLANE_MODE == sBlockMode) {
			AirplaneMode.setAirplaneModeOn(context, true);
		} else {
			// Airplane mode is only switched off when it is currently on, whoever turned it on.
			if (AirplaneMode.isAirplaneModeOn(context)) {
				AirplaneMode.setAirplaneModeOn(context, false);
			}
		}
	}

	public synchronized static String getBlockModeDesc(Context context) {
		String[] mBlockModeArray = context.getResources().getStringArray(
				R.array.entries_list_block_mode_preference);
		// The mode is used as the array index; for example, mode 3 returns the fourth entry, and a
		// mode not below the array length returns null.
		if (mBlockModeArray.length > sBlockMode) {
			return mBlockModeArray[sBlockMode];
		}
		return null;
	}
	
	public static boolean isResponseSms(Context context,String mInPhoneNumber) {
		
		// No reply is sent when replies are off or the text is null or empty; the null check comes
		// first so length() cannot throw.
		if (sSmsResponseContent == null)
			return false;
		if (!sSmsResponseSetup)
			return false;
		if (sSmsResponseContent.length() <= 0)
			return false;
		
		
		switch (sSmsResponsePeople) {
		case 0: // white list
			if (NumberProcess.isWhite(mInPhoneNumber,context)){
				sendSmsToCaller(context,mInPhoneNumber);
				return true;}
			break;
		case 1: // contacts not in the black list
			if (NumberProcess.getContactInfo(mInPhoneNumber,context) != null){
				// A null block type means the number is not on the black list.
				if (NumberProcess.getBlackNumberBlockType(mInPhoneNumber,context) == null){
					sendSmsToCaller(context,mInPhoneNumber);
					return true;}}
			break;
		case 2: // contact
			if (NumberProcess.getContactInfo(mInPhoneNumber,context) != null){
				sendSmsToCaller(context,mInPhoneNumber);
				return true;}
			break;
		case 3: // all
			// Every caller gets the reply here; any sSmsResponsePeople value outside 0 to 3 sends
			// nothing.
			sendSmsToCaller(context,mInPhoneNumber);
			return true;
		}
		return false;
	}
	
	private static void sendSmsToCaller(Context context,String mInPhoneNumber) {
		SmsManager sm = SmsManager.getDefault();
		// Sent as one text message with no sent or delivery intents, so no result is reported
		// back.
		sm.sendTextMessage(mInPhoneNumber, null, sSmsResponseContent, null, null);
	}	

	/**
	 * Type 1 uses sBlockMode and any other type uses sSmsBlockMode; msgBody is only read when type
	 * is 2.
	 */
	public synchronized static boolean isAllowCall(String phoneNumber, int type,
			String msgBody, Context context) {

		// type 1 is an incoming call, type 2 an incoming SMS
		int mode;
		if (type == 1) {
			mode = sBlockMode;
		} else {
			mode = sSmsBlockMode;
		}

		boolean bAllowCall = true;
		BlockType blockType = null;
		switch (mode) {
		case REJECT_BLACKLIST:
			blockType = NumberProcess.getBlackNumberBlockType(phoneNumber, context);
			// A black-listed number is refused only on the channel its BlockType covers; an entry
			// that blocks calls only still lets SMS through.
			if (blockType != null) {
				if (type == 1
						&& blockType.isBlockCall()) {
					bAllowCall = false;
				}

				if (type == 2
						&& blockType.isBlockSms()) {
					bAllowCall = false;
				}
			}
			break;

		case REJECT_ALL:
			bAllowCall = false;
			break;

		case ALLOW_CONTACT:
			if (null == NumberProcess.getContactInfo(phoneNumber, context)) {
				bAllowCall = false;
			}
			break;

		case AIRPLANE_MODE:
			bAllowCall = false;
			break;

		case BLOCK_UNKNOWN_NUMBER:
			// Only a null or blank number counts as unknown; for example, "  " trims to "" and is
			// blocked, while "123" passes.
			if (null == phoneNumber || ("".equals(phoneNumber.trim()))) {
				bAllowCall = false;
			}
			break;

		// only accept white list
		case ACCEPT_WHITE_ONLY:
			if (!NumberProcess.isWhite(phoneNumber, context)) {
				bAllowCall = false;
			}
			break;

		// An unrecognised mode allows everything, apart from the keyword and prefix checks below.
		default:
			break;
		}

		// The keyword check runs only for SMS, and only when the mode has not already refused it.
		if (bAllowCall && (type == 2)) {
			bAllowCall = smsKeywordsBlock(msgBody, context);
		}
		if (bAllowCall){
			bAllowCall = prefixWildcard(context,phoneNumber);
		}
		
		return bAllowCall;
	}

	// 关键字拦截
	private static boolean smsKeywordsBlock(String msgBody, Context context) {

		// Returns false when the processed body contains any keyword and true otherwise; an empty
		// keyword setting allows every message.
		String keywords = Parameter.getSmsBlockKeywords(context);
		if (keywords.length() == 0) {
			return true;
		}

		// Line breaks are removed and the body is lower-cased, so "Win\nPRIZE" becomes "winprize"
		// and matches the keyword "prize"; keywords themselves are compared as stored.
		String msgBody0 = msgBody.replace("\r", "").replace("\n", "").toLowerCase();

		String[] blockKeywordList = Parameter.getSmsBlockKeywordsList(context);
		for (int i = 0; i < blockKeywordList.length; i++) {
			if (msgBody0.contains(blockKeywordList[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Wildcard prefix
	 * @param context
	 * @param phoneNumber
	 * @return false if the number starts with one of the blocked prefixes
	 */
	private static boolean prefixWildcard(Context context,String phoneNumber){
		// An empty prefix setting lets every number through; otherwise only numbers treated as
		// local are checked against the prefix list.
		String wildcardPrefix = Parameter.getWildcardPrefix(context);
		if ("".equals(wildcardPrefix)){
			return true;}
		String[] wildcardPrefixSet = Parameter.getWildcardPrefixList(context);
		/**
		 * For a number in international form with the local country code, the
		 * country code is stripped and pNumberWithZero keeps the number with a
		 * leading "0"; otherwise pNumberWithZero stays "".
		 */
		String pNumberWithZero="";
		if (phoneNumber != null) {
			// "+" form: if getCountryCode yields the local code, for example "86" for "+8613800",
			// the number becomes "13800" and pNumberWithZero "013800"; a foreign code returns true
			// at once.
			if ((phoneNumber.length() >= 1)
					&& ('+' == phoneNumber.charAt(0))) {
				// case: incoming number starts with '+' and a country code
				String countryCodeOfIncomingNumber = NumberProcess
						.getCountryCode(phoneNumber.substring(1), context);
				if (!countryCodeOfIncomingNumber.equals(CountryCode
						.getMyCc(context))) {
					return true;
				}
				phoneNumber = phoneNumber.substring(
						(1 + countryCodeOfIncomingNumber.length()),
						phoneNumber.length());
				pNumberWithZero = "0" + phoneNumber;
			}
			
			/**
			 * if the incoming number starts with "00", the leading zeros are
			 * skipped and the local country code is stripped the same way.
			 */
			if (phoneNumber.length() >= 2
					&& "00".equals(phoneNumber.substring(0, 2))) {
				// case: incoming number starts with "00" and a country code
				int countOfzero = 2;
				// Zeros past the first two are skipped as well; for example, "0008613800" gives
				// countOfzero 3, then the same stripping as the "+" form.
				while ((countOfzero < phoneNumber.length())
						&& ('0' == phoneNumber.charAt(countOfzero))) { // count the leading zeros
					countOfzero++;
				}
				String countryCodeOfIncomingNumber = NumberProcess
						.getCountryCode(phoneNumber.substring(countOfzero),
								context);
				if (!countryCodeOfIncomingNumber.equals(CountryCode
						.getMyCc(context))) {
					return true;
				}
				phoneNumber = phoneNumber.substring(countOfzero
						+ countryCodeOfIncomingNumber.length(),
						phoneNumber.length());
				pNumberWithZero = "0" + phoneNumber;
			}
			
			// A number that begins with the local code digits also loses them, for example
			// "8613800" becomes "13800"; this also runs after the stripping above.
			if (phoneNumber.startsWith(CountryCode.getMyCc(context))) {
				phoneNumber = phoneNumber.substring(CountryCode
						.getMyCc(context).length());
			}
			// Any prefix match refuses the number; for example, prefix "138" blocks "13800".
			for (int i = 0; i < wildcardPrefixSet.length; i++) {
				if (phoneNumber.startsWith(wildcardPrefixSet[i])) {
					return false;
				}
			}
			// Also checks the zero-led form, so a prefix starting with 0, such as "013", matches
			// "013800" for numbers that arrived in international form.
			if (!"".equals(pNumberWithZero)) {
				for (int i = 0; i < wildcardPrefixSet.length; i++) {
					if (pNumberWithZero.startsWith(wildcardPrefixSet[i])) {
						return false;
					}
				}
				return true;
			}
			return true;
		}
		// if phoneNumber is null
		return true;	
	}

}
