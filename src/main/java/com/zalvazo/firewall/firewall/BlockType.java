/*
 * Models which traffic a number is blocked for as a bit mask: one bit for calls and one for SMS,
 * where 3 means both. The mask is set through the constructor or setBlockType, tested by the
 * isBlock methods, and turned into a user-facing label by toString(Context).
 */
package com.zalvazo.firewall.firewall;

import android.content.Context;

import com.zalvazo.firewall.R;

/**
 * This class describes the block type, it can be call, sms, or call and sms.
 * No other block type now.
 */
public class BlockType {
	/**
	 * The flags are single bits so they can be ORed together, and BLOCKTYPE_CALL_SMS equals
	 * BLOCKTYPE_CALL | BLOCKTYPE_SMS.
	 */
	public static final int BLOCKTYPE_CALL = 0x01;
	public static final int BLOCKTYPE_SMS = 0x02;
	public static final int BLOCKTYPE_CALL_SMS = 0x03;
	
	/**
	 * Raw mask; the default of 0 has neither bit set, so every isBlock test returns false.
	 */
	int mType = 0;
	
	public BlockType(){
	}
	
	/**
	 * Constructor.
	 * @param type block type
	 */
	public BlockType( int type ){
		mType = type;
	}
	
	/**
	 * Set block type
	 * @param type block type
	 */
	public void setBlockType(int type) {
		mType = type;
	}
	
	/**
	 * Value of this block type.
	 * @return value
	 */
	public int getValue(){
		return mType;
	}
	
	/**
	 * @return true if call block is enable. otherwise, return false
	 */
	public boolean isBlockCall(){
		return (mType & BLOCKTYPE_CALL) == BLOCKTYPE_CALL;
	}
	
	/**
	 * @return true of sms block is enable. otherwise, return false
	 */
	public boolean isBlockSms(){
		return (mType & BLOCKTYPE_SMS) == BLOCKTYPE_SMS;
	}
	
	/**
	 * 
	 * @return true if only call block is enable, or only sms block is enable, or when both are
	 * enable, return true, else, return false
	 */
	public boolean isBlockCallOrSms(){
		// Any nonzero low bit is enough: 1, 2 and 3 all pass, and 0 fails.
		return ((mType & BLOCKTYPE_SMS) == BLOCKTYPE_SMS) || ((mType & BLOCKTYPE_CALL) == BLOCKTYPE_CALL);
	}
	
	/**
	 * @return true if both call block and sms block are enable, otherwise, return false
	 */
	public boolean isBlockCallAndSms(){
		// Both bits must be present, so 1 or 2 alone fails and only masks containing 3 pass.
		return ((mType & BLOCKTYPE_CALL_SMS) == BLOCKTYPE_CALL_SMS);
	}
	
	/**
	 * Convert block type to string, the string is meaningful to user
	 * @param context context
	 * @return converted string
	 */
	public String toString( Context context ){
		// For a mask of 3 this builds the block text, "(", the call text, a space, the sms text
		// and ")"; for 0 the parentheses are empty.
		StringBuilder ret = new StringBuilder();
		boolean bCall = isBlockCall();
		String block = context.getResources().getString(R.string.block);
		ret.append( block );
		ret.append( "(" );
		if( bCall ) {
			String call = context.getResources().getString(R.string.call);
			ret.append( call );
		}
		
		if( isBlockSms() ) {
			String sms = context.getResources().getString(R.string.sms);
			// The space separates the two labels only when the call label was already appended.
			if( bCall )
				ret.append( " " );
			ret.append( sms );
		}
		
		ret.append(")");
		return ret.toString();
	}
}
