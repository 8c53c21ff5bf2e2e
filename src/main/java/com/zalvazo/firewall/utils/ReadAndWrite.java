/*
 * Adds numbers to, or removes them from, the black and white lists through BlackListColumns and
 * WhiteListColumns, checking BlackListCache and WhiteListCache first, and reports each outcome in
 * a long Toast. Numbers pass through NumberProcess.Preprocess before they are stored, and adding a
 * number to one list first removes it from the other. Null or empty numbers are ignored without
 * any message. Each method shows a Toast, so it must run on a thread with a Looper, usually the UI
 * thread.
 */
package com.zalvazo.firewall.utils;

import android.content.Context;
import android.widget.Toast;

import com.zalvazo.firewall.R;
import com.zalvazo.firewall.firewall.BlackListCache;
import com.zalvazo.firewall.firewall.BlockType;
import com.zalvazo.firewall.firewall.WhiteListCache;
import com.zalvazo.firewall.provider.BlackListColumns;
import com.zalvazo.firewall.provider.WhiteListColumns;

public class ReadAndWrite {

	/**
	 * delete the callNumber from white list
	 * @param Context
	 * @param callNumber
	 */
	public static void deleteNumberFromWhiteList(Context context,String callNumber){
		if(callNumber!=null&&!"".equals(callNumber)){
			String formatedNumber=NumberProcess.Preprocess(callNumber, context);
			String saveResult ;
			// Only the exact preprocessed form is checked, not the variants getPossibleNumber
			// would try; a delete count of zero is reported as a failure.
			if(WhiteListCache.isWhite(formatedNumber)){
				if( WhiteListColumns.delete(context,formatedNumber)>0){
					saveResult = context.getResources().getString(R.string.delete_from_white_list_success);
				}else{
					saveResult = context.getResources().getString(R.string.fail_to_save_data);
				}
			}else{
				saveResult = "It does not in white list.";
			}
			Toast.makeText(context, saveResult, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * insert the callNumber into white list
	 * @param Context 
	 * @param callNumber
	 * @param  BlockType
	 */
	public static void putNumberIntoWhiteList(Context context,String callNumber,BlockType blockType){
		if(callNumber!=null&&!"".equals(callNumber)){
			String formatedNumber=NumberProcess.Preprocess(callNumber, context);
			// The caches hold preprocessed numbers, so both checks use formatedNumber.
			boolean isBlack= BlackListCache.isBlack(formatedNumber);
			if(isBlack){
				BlackListColumns.delete(context, callNumber);
			}
			String saveResult ;
			// A number that is already white is not inserted again, and the toast says so.
			if (WhiteListCache.isWhite(formatedNumber)) {
				saveResult ="It is in white list now";
			} else if(WhiteListColumns.addWhiteList(context,
					        formatedNumber, blockType)){
				
				// isBlack was captured before the delete and picks the message that mentions the
				// removal from the black list.
				if(isBlack){
					saveResult = context.getResources().getString(R.string.add_into_white_and_delete_from_black);
				}else{
					saveResult = context.getResources().getString(R.string.add_into_white_list_success);  
				}
			}else{
				saveResult = context.getResources().getString(R.string.fail_to_save_data);
			}
		    
			Toast.makeText(context,saveResult , Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * delete the callNumber from black list
	 * @param Context
	 * @param callNumber
	 */
	public static void deleteNumberFromBlackList(Context context,String callNumber){
		if(callNumber!=null&&!"".equals(callNumber)){
			String formatedNumber=NumberProcess.Preprocess(callNumber, context);
			String saveResult ;
			// Deletes only when the cache holds the preprocessed form; a delete that removes 0
			// rows is reported as a failure.
			if(BlackListCache.isBlack(formatedNumber)){
				if( BlackListColumns.delete(context,formatedNumber)>0){
					saveResult = context.getResources().getString(R.string.success_to_delete_call_and_sms);
				}else{
					saveResult = context.getResources().getString(R.string.fail_to_save_data);
				}
			}else{
				saveResult = "It does not in black list.";
			}
			Toast.makeText(context, saveResult, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * insert/update the callNumber  to black list
	 * @param Context 
	 * @param callNumber
	 * @param  BlockType
	 */
	public static void putNumberIntoBlackList(Context context,String callNumber,BlockType blockType){
		if(callNumber!=null&&!"".equals(callNumber)){
			String formatedNumber=NumberProcess.Preprocess(callNumber, context);
			String whitePrefix = "";
			// Any white entry is removed first, and whitePrefix records that for the toast.
			if(WhiteListCache.isWhite(formatedNumber)){
				WhiteListColumns.delete(context, callNumber);
				whitePrefix = context.getResources().getString(R.string.delete_from_white);
			}
			// Removing an existing entry before addBlackList turns this into an update when the
			// number is already black, e.g. to change its block type.
			if(BlackListCache.isBlack(formatedNumber))
				BlackListColumns.delete(context, formatedNumber);
			boolean returnCode = BlackListColumns.addBlackList(context, formatedNumber, blockType);
			String saveResult ;
			// blockType must be non-null. The first true check, in the order call-and-SMS, call,
			// then SMS, picks the message; on failure whitePrefix is dropped.
			if(blockType.isBlockCallAndSms()&&returnCode){
				saveResult = whitePrefix+context.getResources().getString(R.string.success_to_reject_call_and_sms);
			}else if(blockType.isBlockCall()&&returnCode){
				saveResult = whitePrefix+context.getResources().getString(R.string.success_to_reject_call);
			}else if(blockType.isBlockSms()&&returnCode){
				saveResult = whitePrefix+context.getResources().getString(R.string.success_to_reject_sms);
			}else{
				saveResult = context.getResources().getString(R.string.fail_to_save_data);
			}
			Toast.makeText(context,saveResult , Toast.LENGTH_LONG).show();
		}
	}
}
