/*
 * Keeps an in-memory copy of the phone contacts: a collation-sorted string array and a map from
 * preprocessed number to ContactInfo with name and location. init builds the single instance once,
 * and that instance starts a background rebuild and registers a contacts observer. Each change
 * posts a message to mHandler, which starts another rebuild thread. Every rebuild fills a new list
 * and map and only then replaces the static contactList and mContactMap that callers read.
 */
package com.zalvazo.firewall.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;

import com.zalvazo.firewall.incomingCallService.GetLocationFromDatabase;
import com.zalvazo.firewall.utils.ContactInfo;
import com.zalvazo.firewall.utils.NumberProcess;

import java.io.IOException;
import java.text.Collator;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class ContactCache {
    /**
     * Keyed by preprocessed number; when two contacts share a number, the later row overwrites the
     * earlier one.
     */
    public static volatile HashMap<String, ContactInfo> mContactMap = new HashMap<String, ContactInfo>();
    public static volatile String[] contactList;
    public static ContactCache contactCache = null;
    private Context mContext;
    private Thread mCacheRebuilder = null;
    private Object mCacheRebuildLock = new Object();
    private Handler mHandler = new Handler()
    {
    	@Override
        public void handleMessage(Message msg) 
    	{
        	synchronized(mCacheRebuildLock)
        	{
        		startCacheRebuilder();
         	}
        	
            return;
        }
    };
    
	private ContactCache(Context context) {
		mContext = context;
		if (mCacheRebuilder == null)
			startCacheRebuilder();
		ContentResolver resolver = context.getContentResolver();
		// Rebuild the cache whenever the contacts change
		resolver.registerContentObserver(Contacts.People.CONTENT_URI, true,
					new ContentObserver(new Handler()) {
						@Override
						public void onChange(boolean selfUpdate) 
						{
		                   super.onChange(selfUpdate);
		                   // The observer only posts a message, and the rebuild thread is started
		                   // from mHandler.
		                   mHandler.sendEmptyMessage(0);
		                }
					}
			);	
	}
	
	public static void init(Context context) {
		// Only the first call constructs the instance; contexts passed to later calls are ignored.
		if (contactCache == null)
			contactCache = new ContactCache(context);
	}
	
	private void startCacheRebuilder()
	{
		Thread t = new Thread(new Runnable() 
		{
			public void run() 
			{
				cacheAllContacts(mContext);
			}
		});
		
		t.start();
	}
	
	/**
	 * Synchronized on the instance, so rebuild threads started by quick successive changes run one
	 * after another.
	 */
	private synchronized void cacheAllContacts(Context ctx)
	{
		Cursor cur = ctx.getContentResolver()
		.query(Contacts.People.CONTENT_URI, null, null, null, null);
		HashMap<String, ContactInfo> contactMap = new HashMap<String, ContactInfo>();
		
		// With no cursor the cache ends up empty: the map has no entries and the list has length zero.
		if (cur == null)
		{
			mContactMap = contactMap;
			contactList = new String[0];
			return;
		}
		
		int numberColumn = cur.getColumnIndex(Contacts.People.NUMBER);
		int nameColumn = cur.getColumnIndex(Contacts.People.NAME);
		
		// Sized for every row, then trimmed below, because rows that lack a number or a name are
		// skipped.
		String[] list = new String[cur.getCount()];
		int valuesIndex = 0;
		try
		{
		if (cur.getCount() == 0)
		return;
		cur.moveToFirst();
		do 
		{
			String number = cur.getString(numberColumn);
			// A continue inside a do-while jumps to the moveToNext test, so skipped rows still
			// advance the cursor.
			if (number == null)
				continue;
			
			number = NumberProcess.Preprocess(number, ctx);
			String name = cur.getString(nameColumn);
			if (name == null)
				continue;
			// Entry format: name,processed number,raw number
			list[valuesIndex++] = name +","+ number + "," + cur.getString(numberColumn);
			ContactInfo contactInfo = new ContactInfo();
			contactInfo.phoneNumber = number;
			contactInfo.name = name;
			try {	
				contactInfo.location = GetLocationFromDatabase.sLocationFile.getLocation(contactInfo.phoneNumber, ctx);
			} catch (IOException e) {			
				e.printStackTrace();
			}
			contactMap.put(contactInfo.phoneNumber, contactInfo);
		} while (cur.moveToNext());
		// Trim the array to the entries actually filled
		String[] temp = new String[valuesIndex];
		// For example, 5 rows with 2 lacking a name leave valuesIndex at 3, so the copy keeps the
		// first 3 slots.
		for (int i = 0; i < valuesIndex; i++) {
			temp[i] = list[i];
		}
		list = temp;
		sortContactList(list);
		}
		finally
		{
			cur.close();
			mContactMap = contactMap;
			contactList = list;
		}
	}
	
    public void sortContactList(String[] list) {      
        // Compares by the default locale's collation rules, and since each entry begins with the
        // name, contacts end up ordered by name.
        Collator cmp = Collator.getInstance(Locale.getDefault());
        Arrays.sort(list, cmp);
    }
}
