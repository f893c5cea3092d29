/*
 * Plain data holder for one threat entry; each public field carries a JsonKey name and a default
 * value.
 */
package com.caldefen.android;

import com.caldefen.android.JsonCodec.JsonKey;

public final class ThreatRecord
{
	/**
	 * The key threatPackage differs from the field name vosPackage.
	 */
	@JsonKey("threatPackage")
	public String vosPackage = "";
	
	@JsonKey("threatInfo")
	public String threatInfo = "";
	@JsonKey("threatName")
	public String threatName = "";
	@JsonKey("threatClass")
	public String threatClass = "";
	
	@JsonKey("threatHash")
	public String threatHash = "";
	@JsonKey("synchronised")
	public boolean synchronised = false;
	@JsonKey("remark")
	public int remark = 1; 
	@JsonKey("isActive")
	public boolean isActive = true;	
	@JsonKey("index")
	public int index = 0;
}
