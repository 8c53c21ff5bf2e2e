/*
 * Cleans an incoming call or SMS number and expands it into candidate spellings, then tries each
 * one against the contact map, the black list or the white list until one matches. Preprocess
 * keeps only digits and "+". getPossibleNumber compares the number's country code with
 * CountryCode's own code: a foreign number keeps only its international forms, while a domestic
 * one has the code and leading zeros stripped and then re-added in several ways. A lookup succeeds
 * only if the stored entry uses one of these spellings.
 */
package com.zalvazo.firewall.utils;

import android.content.Context;

import com.zalvazo.firewall.firewall.BlackListCache;
import com.zalvazo.firewall.firewall.BlockType;
import com.zalvazo.firewall.firewall.WhiteListCache;
import com.zalvazo.firewall.provider.ContactCache;

/**
 * @item Usually the incoming number of the call or sms may have the different
 *       format, especially for those who use the roaming service: with or
 *       without an area prefix, with the country code, with a leading "+" or
 *       "00" before the country code. However when you save this number into
 *       the contact, you may just save it in its short form.
 *       <p>
 *       This class will process the incoming number into an array of the
 *       possible forms of that number, so that each form can be looked up.
 * 
 */
public abstract class NumberProcess {

	
	/**
	 * remove the "12520" prefix (for China) and every character except digits and "+"
	 */
	public static String Preprocess(String callNumber, Context context) {
		String resultString = "";
		// The prefix is cut only when the SIM mcc is "460", China's row in CountryCode, and before
		// non-digits are removed, so a number written "125-20..." keeps it.
		if ("460".equals(CountryCode.getMyCountryCode(context)) && callNumber != null && callNumber.length() >= 5
				        && "12520".equals(callNumber.substring(0, 5))) {
			callNumber = callNumber.substring(5);
		}
		if(callNumber==null||"".equals(callNumber)) return resultString;
       
		for(int i=0;i<callNumber.length();i++){
			char c = callNumber.charAt(i);
			if(c=='+'||(c>='0'&&c<='9')){
				// For example, "+86 (10) 1234" becomes "+86101234"; a "+" is kept wherever it
				// appears, not only at the start.
				resultString += c;
			}
		}
		return resultString;
	}
	
	/**
	 * @param incomingNumber
	 *            the incomming number of the sms or call
	 * @return
	 */
	public static String[] getPossibleNumber(String incomingNumber,
			Context context){

		// Null or empty input gives null, which the lookup methods below treat as no match.
		if(incomingNumber==null||"".equals(incomingNumber))return null;
		
		String s=Preprocess(incomingNumber, context);

		String myCc=CountryCode.getMyCc(context);
		
		String countryCodeOfIncommingNumber;

		if(s.length()>=1&&'+'==s.charAt(0)){
			int offset=1;
			// With myCc "86", "+86123456" finds "86" and continues with "123456", while "+44123"
			// finds "44" and returns {"+44123","0044123"}.
			countryCodeOfIncommingNumber = getCountryCode(s.substring(offset), context);
			offset+=countryCodeOfIncommingNumber.length();
			// An unrecognised code gives "", which differs from any known myCc, so the number
			// takes the foreign path.
			if(!countryCodeOfIncommingNumber.equals(myCc)){
				String[] result = new String[] { "", "" };
				result[0]= s;
				result[1] = "00"+s.substring(1);
				return result;
			}else{
				s=s.substring(offset);
			}
		}

		if(s.length()>=2&&"00".equals(s.substring(0, 2))){
			// Extra zeros after "00" are skipped, so "000441" looks up its code from "441".
			int offset=2;
			while(offset<s.length()&& s.charAt(offset)=='0')offset++;
			
			countryCodeOfIncommingNumber=getCountryCode(s.substring(offset), context);
			if(!countryCodeOfIncommingNumber.equals(myCc)){
				String[] result = new String[]{"",""};
				result[1] = "+"+s.substring(offset);
				result[0] = "00"+s.substring(offset);
				return result;
			}else{
				offset+=countryCodeOfIncommingNumber.length();
				s=s.substring(offset);
			}
		}
		
		// Also strips the own code from numbers that had no "+" or "00", e.g. "86123" becomes
		// "123"; with myCc "" nothing changes.
		if(s.startsWith(myCc))
			s=s.substring(myCc.length());
		
		boolean isTrimed = false;
		String trimIncomingNumber="";
		int offset=0;
		// Counts leading zeros; isTrimed is set only when a nonzero digit follows them, so an
		// all-zero s stays untrimmed.
		while(offset<s.length()){
			if(s.charAt(offset)=='0')
			{offset++;}
			else {
				if(offset!=0){
					isTrimed =true;
					trimIncomingNumber = s.substring(offset);
				}
				break;
			}
		}
		
		
		if(CountryCode.getMyCc(context)!=null){
			if(isTrimed){
				// With myCc "86" and s "0123": {"0123","86123","123","+86123","0086123"}.
				String [] result = new String[]{"","","","",""};
				result[0]=s;//original number
				result[1]=myCc+trimIncomingNumber;//with my country code and trim 
				result[2]=trimIncomingNumber;//without the leading zeros
				result[3]="+"+myCc+trimIncomingNumber;
				result[4]="00"+myCc+trimIncomingNumber;
				return result;
			}else{
				// With myCc "86" and s "123456":
				// {"123456","86123456","0123456","+86123456","0086123456"}.
				String [] result = new String[]{"","","","",""};
				result[0]=s;//original number
				result[1]=myCc+s;//with my country code
				result[2]="0"+s;//with a leading zero
				result[3]="+"+myCc+s;
				result[4]="00"+myCc+s;
				return result;
			}
		}else{
			if(isTrimed){
				String [] result = new String[]{s,trimIncomingNumber};
				return result;
			}else{
				return new String[]{s};
			}
		}
	}
	
	public static String getCountryCode(String number,Context context){
		if(number!=null&&!"".equals(number)){
			// Tries prefixes of length 1 to 4, shortest first, and returns the first that is a
			// table code, so "1234" gives "1" without trying longer prefixes.
			for(int i=0;i<4&&number.length()>=i+1;i++){
				String result = number.substring(0, i+1);
				if(CountryCode.isCountryCode(result,context)){
					return result;
				}
			}
		}
		return "";
	}
	
	
	
	public static ContactInfo getContactInfo(String callNumber,Context context){
		ContactInfo contactInfo=null;
		
		
		String[] possibleNumberList = getPossibleNumber(callNumber, context);
		if(possibleNumberList==null) return null;
		for(int i=0;i<possibleNumberList.length;i++){
			// Returns the first hit in array order; null means no spelling is in the contact map.
			contactInfo=ContactCache.mContactMap.get(possibleNumberList[i]);
			if(contactInfo!=null) break;
		}
		return contactInfo;
	}
	
	
	public static BlockType getBlackNumberBlockType(String callNumber,Context context){

		BlockType returnType=null;
		
		String[] possibleNumberList = getPossibleNumber(callNumber, context);
		if(possibleNumberList==null) return null;
		for(int i=0;i<possibleNumberList.length;i++){
			// Stops at the first spelling with a non-null block type; null means no spelling is
			// listed.
			returnType=BlackListCache.getBlockType(possibleNumberList[i]);
			if(returnType!=null) break;
		}
		return returnType;
	}
	
	
	public static boolean isWhite(String callNumber,Context context){
		boolean isWhite=false;
		
		String[] possibleNumberList = getPossibleNumber(callNumber, context);
		if(possibleNumberList==null) return false;
		for(int i=0;i<possibleNumberList.length;i++){
			// True as soon as any spelling is white; false if none is, or if the input was empty.
			isWhite=WhiteListCache.isWhite(possibleNumberList[i]);
			if(isWhite) break;
		}
		return isWhite;
	}

}
