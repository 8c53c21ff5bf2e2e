/*
 * Maps calling codes to country names, and mobile country codes to calling codes, both built from
 * the MccToCc table. It also works out the user's own mcc and calling code from the SIM subscriber
 * id. The maps and the two "my" fields are static and filled lazily: each public getter calls
 * initialCountryCodeMap while its guard field is still null, and that same call fills the maps, so
 * callers never need to initialise first. When no usable subscriber id exists, the fields stay
 * null and each later getter call rebuilds the maps.
 */
package com.zalvazo.firewall.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.HashMap;

public final class CountryCode {

	// all the country code info is saved in this map
	private static HashMap <String,String> mCountryCodeMap = new HashMap <String,String>();
	
	/**
	 * Keyed by mcc; rows that share an mcc keep the later row's value, so "634" maps to "249", not
	 * "258".
	 */
	private static HashMap <String, String>  mMccToCcMap = new HashMap <String,String>();
	
	// saves the mcc information user's country
	private static String mMyCountryCode = null;
	
	// saves the cc information user's country
	private static String mMyCc = null;

	// country name, mcc, cc
	private static String[][] MccToCc = {
		{"Albania","276", "355"},
		{"Algeria","603", "213"},
		{"Andorra","213", "376"},
		{"Armenia","283", "374"},
		{"Australia","505", "61"},
		{"Austria","232", "43"},
		{"Azerbaijan","400", "994"},
		{"Bahrain","426", "973"},
		{"Bangladesh","470", "880"},
		{"Belgium","206", "32"},
		{"Bosnia Herzegovina","218", "387"},
		{"Botswana","652", "267"},
		{"Brunei Darussalam","528", "673"},
		{"Bulgaria","284", "359"},
		{"Cambodia","456", "855"},
		{"Cambodia","456", "855"},
		{"China","460", "86"},	
		{"Cameroon","624", "237"},
		{"Canada","302", "1"},
		{"Cape Verde","625", "238"},
		{"Chile","730", "56"},
		{"Cote dIvoire","612", "225"},
		{"Croatia","219", "385"},
		{"Cyprus","280", "357"},
		{"Czech Republic","230", "420"},
		{"Denmark","238", "45"},
		{"Egypt","602", "20"},
		{"Estonia","248", "372"},
		{"Ethiopia","636", "251"},
		{"Fiji","542", "679"},
		{"Finland","244", "358"},
		{"France","208", "33"},
		{"French Polynesia","547", "689"},
		{"French West Indies","340", "NULL"},
	 
		{"Georgia","282", "995"},
		{"Germany","262", "49"},
		{"Ghana","620", "233"},
		{"Gibraltar","266", "350"},
		{"Greece","202", "30"},
		{"Greenland","290", "299"},
		{"Guinea","611", "224"},
		{"Hong Kong","454", "852"},
		{"Hungary","216", "36"},
		{"Iceland","274", "354"},
		{"India","404", "91"},
		{"Indonesia","510", "62"},
		{"Iran","432", "98"},
		{"Iraq","418", "964"},
		{"Ireland","272", "353"},
		{"Israel","425", "972"},
		{"Italy","222", "39"},
		{"Jordan","416", "962"},
		{"Japan","440", "81"},
		{"South Korea","450", "82"},
		{"Kuwait","419", "965"},
		{"Kyrgyz Republic","437", "996"},
		{"Lao","457", "856"},
		{"Latvia","247", "371"},
		{"Lebanon","415", "961"},
		{"Lesotho","651", "266"},
		{"Liberia","618", "231"},
		{"Lithuania","246", "370"},
		{"Luxembourg","270", "352"},
		{"Macau","455", "853"},
		{"Macedonia","294", "389"},
		{"Madagascar","646", "261"},
		{"Malawi","650", "265"},
		{"Malaysia","502", "60"},
		{"Malta","278", "356"},
		{"Mauritius","617", "230"},
		{"Mexico","334", "52"},
		{"Moldova","259", "373"},
		{"Monaco","212", "377"},
		{"Mongolia","428", "976"},
		{"Morocco","604", "212"},
		{"Mozambique","634", "258"},
		{"Namibia","649", "264"},
		{"Netherlands","204", "31"},
		{"New Caledonia","546", "687"},
		{"New Zealand","530", "64"},
		{"Norway","242", "47"},
		{"Oman","422", "968"},
		{"Pakistan","410", "92"},
		{"Papua New Guinea","310", "1"},
		{"Philippines","515", "63"},
		{"Poland","260", "48"},
		{"Portugal","268", "351"},
		{"Qatar","427", "974"},
		{"Reunion","647", "262"},
		{"Romania","226", "40"},
		{"Russia","250", "7"},
		{"Rwanda","635", "250"},
		{"Saudi Arabia","420", "966"},
		{"Senegal","608", "221"},
		{"Seychelles","633", "248"},
		{"Singapore","525", "65"},
		{"Slovak Republic","231", "421"},
		{"Slovenia","293", "386"},
		{"South Africa","655", "27"},
		{"Spain","214", "34"},
		{"Sri Lanka","413", "94"},
		{"Sudan","634", "249"},
		{"Sweden","240", "46"},
		{"Switzerland","228", "41"},
		{"Syria","417", "963"},
		{"Taiwan","466", "886"},
		{"Tanzania","640", "255"},
		{"Thailand","520", "66"},
		{"Togo","615", "228"},
		{"Tunisia","605", "216"},
		{"Turkey","286", "90"},
		{"U.S.A.","310", "1"},
		{"Uganda","641", "256"},
		{"Ukraine","255", "380"},
		{"United Arab Emirates","424", "971"},
		{"United Kingdom","234", "44"},
		{"Uzbekistan","434", "998"},
		{"Venezuela","734", "58"},
		{"Vietnam","452", "84"},
		{"Zambia","645", "260"},
		{"Zimbabwe","648", "263"}
	};

	/**
	 * Returns the three-character mcc, or null when no usable subscriber id was found.
	 */
	public static String getMyCountryCode(Context context){
		if(mMyCountryCode==null){
			initialCountryCodeMap(context);
		}
		return mMyCountryCode;
	}
	
	
	/**
	 * Guarded on mMyCountryCode, not mMyCc, so when the mcc is known but has no table row the init
	 * is not rerun and "" is returned.
	 */
	public static String getMyCc(Context context){
		if(mMyCountryCode==null){
			initialCountryCodeMap(context);
		}
		return mMyCc==null?"":mMyCc;
	}
	
	
	public static void initialCountryCodeMap(Context context){
		// Running on past this point is harmless, because the puts below write the same pairs
		// again.
		if(mMyCountryCode!=null&&mMyCc!=null){
			return;
		}
		for (int i = 0; i < MccToCc.length; i++) {
			// Keyed by calling code with value "name,mcc"; codes shared by several rows keep the
			// last one, so "1" gives "U.S.A.,310" over Canada and Papua New Guinea.
			mCountryCodeMap.put(MccToCc[i][2], MccToCc[i][0] + "," + MccToCc[i][1]);
		}
		
		for (int i = 0; i < MccToCc.length; i++) {
			mMccToCcMap.put(MccToCc[i][1], MccToCc[i][2]);
		}
		// the first three digits of the subscriber id are the mcc of the user's country
		
		TelephonyManager telephoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(telephoneManager==null) return;
		String mcc = telephoneManager.getSubscriberId();
		// An id shorter than three characters leaves both fields null, so the next getter call
		// tries again.
		if(mcc==null||mcc.length()<3) return;
		mMyCountryCode = mcc.substring(0, 3);
		// This is null when the mcc has no row in MccToCc; mMyCountryCode stays set all the same.
		mMyCc = mMccToCcMap.get(mMyCountryCode);
	
	
	}
	
	/**
	 * @param cc
	 * @return the country name, or "" if cc is null or has no such country
	 */
	public static String getCountryName(String cc,Context context){ 
		// Checks both fields, so with an mcc missing from the table or no subscriber id, this
		// reinitialises on every call.
		if(mMyCountryCode==null||mMyCc==null){
			initialCountryCodeMap(context);
		}
		String countryName = mCountryCodeMap.get(cc);
		if(countryName!=null){
			// Keeps the text before the first comma: "44" gives "United Kingdom,234" and then
			// "United Kingdom".
			return countryName.split(",")[0];
		}else{
			return "";
		}
	}
	
	/**
	 * Check whether the cc have a  county name map
	 * @param cc
	 * @return
	 */
	public static boolean isCountryCode(String cc,Context context){
		if(mMyCountryCode==null||mMyCc==null){
			initialCountryCodeMap(context);
		}
		// A prefix counts only if it is a whole key, so "4" alone fails while "44" passes.
		if(cc!=null&&!"".equals(cc))return mCountryCodeMap.get(cc)!=null;
		return false;
	}
}
