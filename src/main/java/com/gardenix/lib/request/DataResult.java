/*
 * Holds backend result-code strings and tests a code for success.
 */
package com.gardenix.lib.request;

public class DataResult {
	
	//成功
	public static final String CODE_SUCCESS = "1";
	public static final String CODE_PAY = "-100";
	//需要解冻
	public static final String CODE_UNFREEZE = "-200";
	//云盘空间不足
	public static final String CODE_CLOUD_SPACE_OVERUSE = "-10";
	//客制化已经取消
	public static final String CODE_CUSTOMIZE_HAS_CANCEL = "-20";
	
	public static boolean isSuccess(String code){
		if(code == null){
			return false;
		}
		// Compares against the literal "1", the same value as CODE_SUCCESS; a null code is never a
		// success.
		return code.equals("1");
	}
}
