/*
 * Joins the five values into one ampersand-separated key=value string in a fixed key order; a null
 * value appears as the text null.
 */
package com.teldatix.bolt;

/**
 * Builds the text of a T store payment request.
 */
public class PaymentRequestUtil {
	public String makePaymentRequest(String appid, String pid, String name, String tid, String bpinfo) {
		return "appid=" + appid + "&product_id=" + pid + "&product_name=" + name + "&tid=" + tid + "&bpinfo=" + bpinfo;
	}
}
