/*
 * Supplies a fixed version string through a static getter.
 */
package com.pingan.paeauth.config;

public class PaeauthVersion {

	private final static String VERSION="4.1.1a";
			
	/** 获取人脸识别lib库版本 **/
	public static String getVersion(){
		return VERSION;
	}
	
}
