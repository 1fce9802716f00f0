/*
 * Callback that receives an uploaded image's URL as a string.
 */
package com.alvatix.laiyivens.utils;

public interface uploadImageCallBack {

	public void getResult(String imgUrl);
	
}
