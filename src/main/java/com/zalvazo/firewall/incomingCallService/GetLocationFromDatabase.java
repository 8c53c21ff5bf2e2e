/*
 * Turns a phone number into a country name. For a number that starts with "+" or "00", the country
 * code is parsed from the digits after that prefix. Every other non-empty number gets the device's
 * own country. initialize and InitDbFromInstream do no work, and callers use the shared
 * sLocationFile instance.
 */
package com.zalvazo.firewall.incomingCallService;

import android.content.Context;

import com.zalvazo.firewall.utils.CountryCode;
import com.zalvazo.firewall.utils.NumberProcess;

import java.io.IOException;
import java.io.InputStream;

/**
 * Return location information for phone numbers
 */
public class GetLocationFromDatabase {
    public static GetLocationFromDatabase sLocationFile = new GetLocationFromDatabase();

    public static void initialize(Context context) {
    }

    public static boolean InitDbFromInstream(InputStream ins) {
        return true;
    }


    public synchronized String getMakeDate() {
        return "08-07-2009";
    }

    public synchronized String getLocation(String strTelephone, Context context)
            throws IOException {

        String strResult = "";

        if (null == strTelephone || strTelephone.length() == 0 ) {
        	return strResult;
        }

        // A single character can't hold a prefix, so it gets the local country. This check also
        // keeps the substring(0, 2) call below within range.
        if (strTelephone.length() < 2) {
        	return CountryCode.getCountryName(CountryCode.getMyCc(context), context);
        }
        String subCc = null;
        // parse the country code from a "+" or "00" prefix
        if ('+' == strTelephone.charAt(0)) {
        	String strSubTelephone=strTelephone.substring(1);
        	subCc = NumberProcess.getCountryCode(strSubTelephone,context);
        }
        if ("00".equals(strTelephone.substring(0, 2))) {
            // Skips any further zeros after "00", so "00044..." is parsed from "44...".
            int i = 2;
            while (i < strTelephone.length() && strTelephone.charAt(i) == '0') {
                i++;
            }
            String strSubTelephone=strTelephone.substring(i);
            subCc = NumberProcess.getCountryCode(strSubTelephone,context);
        }
        // A null subCc means neither prefix matched, so the local country is returned. An empty
        // code from a prefixed number gives an empty result.
        if(subCc != null ){
        	if(subCc.length() > 0) {
        		strResult = CountryCode.getCountryName(subCc, context);
        	}else {
        		strResult="";
        	}
        }else {
        	return CountryCode.getCountryName(CountryCode.getMyCc(context), context);
        }
        return strResult;


    }

}
