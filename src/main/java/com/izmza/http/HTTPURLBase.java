/*
 * The field is not final, so code can reassign the address at run time.
 */
package com.izmza.http;

public class HTTPURLBase {

	/** 游戏内支付下单地址 */
	public static String pay = "http://127.0.0.1:8787/api/pay";
}
