/*
 * Holds one contact's name, number, block type, location and person id as plain public fields, and
 * finds the person id for a phone number through the legacy Contacts phones provider.
 */
package com.zalvazo.firewall.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

import com.zalvazo.firewall.firewall.BlockType;

/**
 * 
 * @item contact info: name,phone
 *
 */
public class ContactInfo {
    public  String name = null;
    public  String phoneNumber = null;
    public  BlockType blockType ;
    public  String location = null;
    public long persion_id ;
	   
    private static final String[] CALLER_ID_PROJECTION = new String[] {
        "number",                  // 0
        "label",                   // 1
        "name",                    // 2
        "person",                  // 3
    };
    
    /**
     * Index of "person" in CALLER_ID_PROJECTION, so the two must change together.
     */
    private static final int CONTACT_ID_COLUMN = 3;
    
    
    /**
     * The single ? here is filled from mContactInfoSelectionArgs[0] before each query.
     */
    private static final String CALLER_ID_SELECTION = "PHONE_NUMBERS_EQUAL(number,?)";
    
    private static final Uri PHONES_WITH_PRESENCE_URI = Uri.parse(Contacts.Phones
            .CONTENT_URI + "");
    
    private static  String[]  mContactInfoSelectionArgs = new String[1];
    
    
    public static long queryPersonIdByNumber(Context context, String number) {
    	
    	mContactInfoSelectionArgs[0] = number;
    	
    	Cursor cursor = context.getContentResolver().query(
    			PHONES_WITH_PRESENCE_URI, CALLER_ID_PROJECTION,
    			CALLER_ID_SELECTION, mContactInfoSelectionArgs, null);
    	try {
    		// Only the first matching row is read, and the finally block closes the cursor on both
    		// the return path and the fall-through path.
    		if (cursor.moveToFirst()) {
    			return cursor.getLong(CONTACT_ID_COLUMN);
    	
    		}
    	} finally {
    		cursor.close();
    	}
    	// -1 means no phone row matched the number.
    	return -1;
    }
    
   
    
}
