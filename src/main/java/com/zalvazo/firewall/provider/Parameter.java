/*
 * Keeps a process-wide cache of app settings, each stored as one text row in the parameter
 * provider table. Every static field starts null, meaning not loaded yet. Its getter reads the row
 * through ParameterColumns.getValue on first use, falls back to the matching DEF_ constant when no
 * row exists, and keeps the result for later calls. Setters write through
 * ParameterColumns.setValue and then replace the cached field. Flags are stored as "1" or "0" and
 * one count as decimal text. The keyword and prefix settings also keep a '#'-split array that must
 * stay in step with the raw string.
 */
package com.zalvazo.firewall.provider;

import android.content.Context;

public class Parameter {
	
	/**
	 * Defaults returned when a key has no row in the parameter table. All of them are text, so
	 * numeric and flag defaults such as "140", "4" or "0"/"1" are converted by the getters.
	 */
	final static String DEF_SETTINGS_VERSION  = "";
	final static String DEF_MY_PORTRAIT_HEIGHT= "140";
	final static String DEF_GROUP_NUMBER_ENABLE  = "0";
	final static String DEF_GROUP_NUMBER_SETUP = "4";
	final static String DEF_IP_CALL_ENABLE = "0";
	final static String DEF_IP_CALL_NUMBER = "";
	final static String DEF_MY_LOCATION = "";
	final static String DEF_IP_CALL_PREFIX = "";
	final static String DEF_LOCAL_IP_CALL_ENABLE = "0";
	final static String DEF_ROAMING_IP_CALL_ENABLE = "0";
	final static String DEF_CREATE_SHORTCUT = "0";
	final static String DEF_MY_LANDSCAPE_HEIGHT = "100";
	final static String DEF_SUBMIT_INFO = "0";
	final static String DEF_SMS_BLOCK_KEYWORDS = "";
	final static String DEF_FIREWALL_PASSWORD = "";
	final static String DEF_AFIREWALL_NOTIFICATION = "0";
	final static String DEF_BLOCKING_LOG = "1";
	final static String DEF_SHOW_NOTES = "1";
	final static String DEF_WILDCARD_PREFIX = "";
	/**
	 * Cached values, where null means not read yet, so each getter queries the provider only while
	 * its field is null. The constant next to each field is the variable name its row is stored
	 * under. Once a value is cached, a change written to the provider by other code is not seen
	 * here.
	 */
	static String settings_version = null;
	final static String SETTINGS_VERSION = "settings_version";
	static String my_portrait_height = null;
	final static String MY_PORTRAIT_HEIGHT="my_portrait_height";
	static String group_number_enable = null;
	final static String GROUP_NUMBER_ENABLE="group_number_enable";
	static String group_number_setup = null;
	final static String GROUP_NUMBER_SETUP="group_number_setup";
	static String ip_call_enable = null;
	final static String IP_CALL_ENABLE="ip_call_enable";
	static String my_location = null;
	final static String MY_LOCATION="my_location";
	static String ip_call_number = null;
	final static String IP_CALL_NUMBER="ip_call_number";
	static String ip_call_prefix = null;
	final static String IP_CALL_PREFIX="ip_call_prefix";
	static String local_ip_call_enable = null;
	final static String LOCAL_IP_CALL_ENABLE="local_ip_call_enable";
	static String roaming_ip_call_enable = null;
	final static String ROAMING_IP_CALL_ENABLE="roaming_ip_call_enable";
	static String create_shortcut = null;
	final static String CREATE_SHORTCUT="create_shortcut";
	static String my_landscape_height = null;
	final static String MY_LANDSCAPE_HEIGHT="my_landscape_height";
	static String submit_info = null;
	final static String SUBMIT_INFO="submit_info";
	static String sms_block_keywords = null;
	final static String SMS_BLOCK_KEYWORDS="sms_block_keywords";
	static String firewall_password = null;
	final static String FIREWALL_PASSWORD="firewall_password";	
	static String afirewall_notification = null;
	final static String AFIREWALL_NOTIFICATION="afirewall_notification";	
	static String blocking_log = null;
	final static String BLOCKING_LOG="blocking_log";	
	static String show_notes = null;
	final static String SHOW_NOTES="show_notes";	
	static String wildcard_prefix = null;
	final static String WILDCARD_PREFIX="wildcard_prefix";
	/**
	 * Arrays split from sms_block_keywords and wildcard_prefix on '#'. They are rebuilt only when
	 * the raw string is loaded or set, so any code that changes the raw field must also refresh
	 * them.
	 */
	static String[] sms_block_keywords_list = null;
	static String[] prefix_wildcard_list = null;
	
	
	/**
	 * Loads the raw prefix string on the first call and splits it; later calls return the same
	 * cached array. For example, a stored "010#020#" gives ["010", "020"], because String.split
	 * drops trailing empty pieces. If the stored value is null, the array is left as it was.
	 */
	public static String[] getWildcardPrefixList(Context context)
	  {
		  if (wildcard_prefix == null) {
			  wildcard_prefix = ParameterColumns.getValue(context, WILDCARD_PREFIX, DEF_WILDCARD_PREFIX);
			  if (wildcard_prefix != null)
				  prefix_wildcard_list = wildcard_prefix.split("#");
		  }
		  return prefix_wildcard_list;
	  }
	  
	  /**
	   * Uses the same lazy load as getWildcardPrefixList, so whichever of the two runs first also
	   * fills the other's cache.
	   */
	  public static String getWildcardPrefix(Context context)
	  {
		  if (wildcard_prefix == null) {
			  wildcard_prefix = ParameterColumns.getValue(context, WILDCARD_PREFIX, DEF_WILDCARD_PREFIX);
			  if (wildcard_prefix != null)
				  prefix_wildcard_list = wildcard_prefix.split("#");
		  }
		  return wildcard_prefix;
	  }
	  
	  /**
	   * A null argument is not stored but still clears the cached string, so the next getter
	   * re-reads the provider; the split array keeps its old content until then. A non-null value
	   * is saved and re-split at once.
	   */
	  public static void setWildcardPrefix(Context context, String wildcard_prefix) 
	  {
		  if (wildcard_prefix != null) {
			  ParameterColumns.setValue(context, WILDCARD_PREFIX, wildcard_prefix);
		  }
		  Parameter.wildcard_prefix = wildcard_prefix;
		  if (wildcard_prefix != null)
			  prefix_wildcard_list = wildcard_prefix.split("#");
	  }

	  
	  /**
	   * Lazy getter whose default is "1", as for blocking_log, while most flags here default to
	   * "0".
	   */
	  public static String getShowNotes(Context context)
	  {
		  if (show_notes == null) {
			  show_notes = ParameterColumns.getValue(context, SHOW_NOTES, DEF_SHOW_NOTES);
		  }
		  return show_notes;
	  }
	  
	  /**
	   * Write-through setter: a non-null value is saved and then cached, while null skips the save
	   * and only empties the cache, forcing a reload on the next get. The other String setters
	   * that check for null follow the same pattern.
	   */
	  public static void setShowNotes(Context context, String show_notes) 
	  {
		  if (show_notes != null) {
			  ParameterColumns.setValue(context, SHOW_NOTES, show_notes);
		  }
		  Parameter.show_notes = show_notes;
	  }
	  
	  public static String getBlockingLog(Context context)
	  {
		  if (blocking_log == null) {
			  blocking_log = ParameterColumns.getValue(context, BLOCKING_LOG, DEF_BLOCKING_LOG);
		  }
		  return blocking_log;
	  }
	  
	  public static void setBlockingLog(Context context, String blocking_log) 
	  {
		  if (blocking_log != null) {
			  ParameterColumns.setValue(context, BLOCKING_LOG, blocking_log);
		  }
		  Parameter.blocking_log = blocking_log;
	  }
	  
	  public static String getaFirewallNotification(Context context)
	  {
		  if (afirewall_notification == null) {
			  afirewall_notification = ParameterColumns.getValue(context, AFIREWALL_NOTIFICATION, DEF_AFIREWALL_NOTIFICATION);
		  }
		  return afirewall_notification;
	  }
	  
	  public static void setaFirewallNotification(Context context, String afirewall_notification) 
	  {
		  if (afirewall_notification != null) {
			  ParameterColumns.setValue(context, AFIREWALL_NOTIFICATION, afirewall_notification);
		  }
		  Parameter.afirewall_notification = afirewall_notification;
	  }
	  
	  public static String getFirewallPassword(Context context)
	  {
		  if (firewall_password == null) {
			  firewall_password = ParameterColumns.getValue(context, FIREWALL_PASSWORD, DEF_FIREWALL_PASSWORD);
		  }
		  return firewall_password;
	  }
	  
	  public static void setFirewallPassword(Context context, String firewall_password) 
	  {
		  if (firewall_password != null) {
			  ParameterColumns.setValue(context, FIREWALL_PASSWORD, firewall_password);
		  }
		  Parameter.firewall_password = firewall_password;
	  }
	  

	  /**
	   * Shares its lazy load with getSmsBlockKeywords; the list stays null if the first load
	   * returns null.
	   */
	  public static String[] getSmsBlockKeywordsList(Context context)
	  {
		  if (sms_block_keywords == null) {
			  sms_block_keywords = ParameterColumns.getValue(context, SMS_BLOCK_KEYWORDS, DEF_SMS_BLOCK_KEYWORDS);
			  if (sms_block_keywords != null)
				  sms_block_keywords_list = sms_block_keywords.split("#");
		  }
		  return sms_block_keywords_list;
	  }
	  
	  public static String getSmsBlockKeywords(Context context)
	  {
		  if (sms_block_keywords == null) {
			  sms_block_keywords = ParameterColumns.getValue(context, SMS_BLOCK_KEYWORDS, DEF_SMS_BLOCK_KEYWORDS);
			  if (sms_block_keywords != null)
				  sms_block_keywords_list = sms_block_keywords.split("#");
		  }
		  return sms_block_keywords;
	  }
	  
	  /**
	   * A null input is ignored entirely: unlike the other setters, it neither saves nor clears
	   * the cache. Line breaks are removed before saving, so "spam\r\n#ad" is saved as "spam#ad"
	   * and split to ["spam", "ad"].
	   */
	  public static void setSmsBlockKeywords(Context context, String sms_block_keywords) 
	  {
		  if (sms_block_keywords != null) {
			  Parameter.sms_block_keywords = sms_block_keywords.replace("\r", "").replace("\n", "");
			  ParameterColumns.setValue(context, SMS_BLOCK_KEYWORDS, Parameter.sms_block_keywords);
			  if (Parameter.sms_block_keywords != null)
				  sms_block_keywords_list = Parameter.sms_block_keywords.split("#");
		  }
	  }

	  /**
	   * Only the exact text "1" reads as true; "0" or any other text reads as false. A null from
	   * the provider also reads as false and leaves the field null, so the next call queries
	   * again. The flag getters below use the same rule.
	   */
	  public static boolean getSubmit_info(Context context)
	  {
		  if (submit_info == null) {
			  submit_info = ParameterColumns.getValue(context, SUBMIT_INFO, DEF_SUBMIT_INFO);
		  }
		  if ("1".equals(submit_info)) return true;
		  return false;
	  }
	  
	  /**
	   * Stores the flag as "1" or "0", the form getSubmit_info reads back. It always saves,
	   * because a boolean cannot be null.
	   */
	  public static void setSubmit_info(Context context, boolean submit_info) 
	  {
		  String submit_info_str = "0";
		  
		  if (submit_info) {
			  submit_info_str = "1";
		  }
		  ParameterColumns.setValue(context, SUBMIT_INFO, submit_info_str);
		  Parameter.submit_info = submit_info_str;
	  }
	  
	  public static String getSettings_version(Context context)
	  {
		  if (settings_version == null) {
			  settings_version = ParameterColumns.getValue(context, SETTINGS_VERSION, DEF_SETTINGS_VERSION);
		  }
		  return settings_version;
	  }
	  
	  /**
	   * There is no null check here. ParameterColumns.setValue writes nothing for a null value,
	   * yet the cache is still set to null, so the next get reloads the old stored text.
	   */
	  public static void setSettings_version(Context context, String settings_version) 
	  {
		  ParameterColumns.setValue(context, SETTINGS_VERSION, settings_version);
		  Parameter.settings_version = settings_version;
	  }

	  
	  /**
	   * Returned as text with default "100", so callers parse it themselves, unlike
	   * getGroup_number_setup, which returns an int.
	   */
	  public static String getMy_landscape_height(Context context)
	  {
		  if (my_landscape_height == null) {
			  my_landscape_height = ParameterColumns.getValue(context, MY_LANDSCAPE_HEIGHT, DEF_MY_LANDSCAPE_HEIGHT);
		  }
		  return my_landscape_height;
	  }
	  
	  /**
	   * As in setSettings_version, a null is not saved and only resets the cache.
	   */
	  public static void setMy_landscape_height(Context context, String my_landscape_height) 
	  {
		  ParameterColumns.setValue(context, MY_LANDSCAPE_HEIGHT, my_landscape_height);
		  Parameter.my_landscape_height = my_landscape_height;
	  }
	  
	  /**
	   * Returned as text with default "140".
	   */
	  public static String getMy_portrait_height(Context context)
	  {
		  if (my_portrait_height == null) {
			  my_portrait_height = ParameterColumns.getValue(context, MY_PORTRAIT_HEIGHT, DEF_MY_PORTRAIT_HEIGHT);
		  }
		  return my_portrait_height;
	  }
	  
	  public static void setMy_portrait_height(Context context, String my_portrait_height) 
	  {
		  ParameterColumns.setValue(context, MY_PORTRAIT_HEIGHT, my_portrait_height);
		  Parameter.my_portrait_height = my_portrait_height;
	  }
	  
	  /**
	   * Uses the "1"-means-true rule of getSubmit_info.
	   */
	  public static boolean getGroup_number_enable(Context context)
	  {
		  if (group_number_enable == null) {
			  group_number_enable = ParameterColumns.getValue(context, GROUP_NUMBER_ENABLE, DEF_GROUP_NUMBER_ENABLE);
		  }
		  if ("1".equals(group_number_enable)) return true;
		  return false;
	  }
	  
	  public static void setGroup_number_enable(Context context, boolean group_number_enable) 
	  {
		  String group_number_enable_str = "0";
		  
		  if (group_number_enable) {
			  group_number_enable_str = "1";
		  }
		  ParameterColumns.setValue(context, GROUP_NUMBER_ENABLE, group_number_enable_str);
		  Parameter.group_number_enable = group_number_enable_str;
	  }

	  /**
	   * Parses the cached text with Integer.valueOf, so the default "4" gives 4. Stored text that
	   * is not a decimal integer throws NumberFormatException here on every call, because the
	   * field stays set.
	   */
	  public static int getGroup_number_setup(Context context)
	  {
		  if (group_number_setup == null) {
			  group_number_setup = ParameterColumns.getValue(context, GROUP_NUMBER_SETUP, DEF_GROUP_NUMBER_SETUP);
		  }
		  int group_number_setup_int = Integer.valueOf(group_number_setup);
		  return group_number_setup_int;
	  }
	  
	  /**
	   * Stores the decimal text of the number, e.g. 12 becomes "12", the form that
	   * getGroup_number_setup parses.
	   */
	  public static void setGroup_number_setup(Context context, int group_number_setup) 
	  {
		  String group_number_setup_str = String.valueOf(group_number_setup);
		  ParameterColumns.setValue(context, GROUP_NUMBER_SETUP, group_number_setup_str);
		  Parameter.group_number_setup = group_number_setup_str;
	  }

	  /**
	   * Uses the same "1"-means-true rule as the other flags.
	   */
	  public static boolean getIp_call_enable(Context context)
	  {
		  if (ip_call_enable == null) {
			  ip_call_enable = ParameterColumns.getValue(context, IP_CALL_ENABLE, DEF_IP_CALL_ENABLE);
		  }
		  if ("1".equals(ip_call_enable)) return true;
		  return false;
	  }
	  
	  public static void setIp_call_enable(Context context, boolean ip_call_enable) 
	  {
		  String ip_call_enable_str = "0";
		  
		  if (ip_call_enable) {
			  ip_call_enable_str = "1";
		  }
		  ParameterColumns.setValue(context, IP_CALL_ENABLE, ip_call_enable_str);
		  Parameter.ip_call_enable = ip_call_enable_str;
	  }

	  public static String getMy_location(Context context)
	  {
		  if (my_location == null) {
			  my_location = ParameterColumns.getValue(context, MY_LOCATION, DEF_MY_LOCATION);
		  }
		  return my_location;
	  }
	  
	  /**
	   * As in setSettings_version, a null is not saved and only resets the cache.
	   */
	  public static void setMy_location(Context context, String my_location) 
	  {
		  ParameterColumns.setValue(context, MY_LOCATION, my_location);
		  Parameter.my_location = my_location;
	  }

	  public static String getIp_call_number(Context context)
	  {
		  if (ip_call_number == null) {
			  ip_call_number = ParameterColumns.getValue(context, IP_CALL_NUMBER, DEF_IP_CALL_NUMBER);
		  }
		  return ip_call_number;
	  }
	  
	  public static void setIp_call_number(Context context, String ip_call_number) 
	  {
		  ParameterColumns.setValue(context, IP_CALL_NUMBER, ip_call_number);
		  Parameter.ip_call_number = ip_call_number;
	  }

	  public static String getIp_call_prefix(Context context)
	  {
		  if (ip_call_prefix == null) {
			  ip_call_prefix = ParameterColumns.getValue(context, IP_CALL_PREFIX, DEF_IP_CALL_PREFIX);
		  }
		  return ip_call_prefix;
	  }
	  
	  public static void setIp_call_prefix(Context context, String ip_call_prefix) 
	  {
		  ParameterColumns.setValue(context, IP_CALL_PREFIX, ip_call_prefix);
		  Parameter.ip_call_prefix = ip_call_prefix;
	  }

	  /**
	   * Uses the same "1"-means-true rule as getIp_call_enable.
	   */
	  public static boolean getLocal_ip_call_enable(Context context)
	  {
		  if (local_ip_call_enable == null) {
			  local_ip_call_enable = ParameterColumns.getValue(context, LOCAL_IP_CALL_ENABLE, DEF_LOCAL_IP_CALL_ENABLE);
		  }
		  if ("1".equals(local_ip_call_enable)) return true;
		  return false;
	  }
	  
	  public static void setLocal_ip_call_enable(Context context, boolean local_ip_call_enable) 
	  {
		  String local_ip_call_enable_str = "0";
		  
		  if (local_ip_call_enable) {
			  local_ip_call_enable_str = "1";
		  }
		  ParameterColumns.setValue(context, LOCAL_IP_CALL_ENABLE, local_ip_call_enable_str);
		  Parameter.local_ip_call_enable = local_ip_call_enable_str;
	  }

	  /**
	   * Uses the same "1"-means-true rule as getIp_call_enable.
	   */
	  public static boolean getRoaming_ip_call_enable(Context context)
	  {
		  if (roaming_ip_call_enable == null) {
			  roaming_ip_call_enable = ParameterColumns.getValue(context, ROAMING_IP_CALL_ENABLE, DEF_ROAMING_IP_CALL_ENABLE);
		  }
		  if ("1".equals(roaming_ip_call_enable)) return true;
		  return false;
	  }
	  
	  public static void setRoaming_ip_call_enable(Context context, boolean roaming_ip_call_enable) 
	  {
		  String roaming_ip_call_enable_str = "0";
		  
		  if (roaming_ip_call_enable) {
			  roaming_ip_call_enable_str = "1";
		  }
		  ParameterColumns.setValue(context, ROAMING_IP_CALL_ENABLE, roaming_ip_call_enable_str);
		  Parameter.roaming_ip_call_enable = roaming_ip_call_enable_str;
	  }

	  /**
	   * Returned as raw text rather than a boolean, even though it holds a "0"/"1"-style default.
	   */
	  public static String getCreate_shortcut(Context context)
	  {
		  if (create_shortcut == null) {
			  create_shortcut = ParameterColumns.getValue(context, CREATE_SHORTCUT, DEF_CREATE_SHORTCUT);
		  }
		  return create_shortcut;
	  }
	  
	  /**
	   * As in setSettings_version, a null resets only the cache.
	   */
	  public static void setCreate_shortcut(Context context, String create_shortcut) 
	  {
		  ParameterColumns.setValue(context, CREATE_SHORTCUT, create_shortcut);
		  Parameter.create_shortcut = create_shortcut;
	  }
	  
	
	
}
