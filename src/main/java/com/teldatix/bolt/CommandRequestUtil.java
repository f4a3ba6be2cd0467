/*
 * Turns a category index into a command name and passes it, with the app and product ids, through
 * CommandRequest and the shared Converter to get JSON text.
 */
package com.teldatix.bolt;

import com.teldatix.bolt.dev.guide.helper.ConverterFactory;
import com.teldatix.bolt.dev.guide.pdu.CommandRequest;

/**
 * Builds the JSON of a T store command; the category chooses the command, and one out of range names none.
 */
public class CommandRequestUtil {
	static final String[] METHODS = { "request_product_info", "request_purchase_history", "check_purchasability" };

	public String makeCommandRequest(String appid, String pid, String reqId, int category) {
		// Category 1 gives request_purchase_history, while -1 or 3 gives a null method, which is
		// still passed on rather than rejected.
		String method = category >= 0 && category < METHODS.length ? METHODS[category] : null;
		return ConverterFactory.getConverter().toJson(CommandRequest.makeRequest(method, CommandRequest.Parameter.makeParam(appid, pid)));
	}
}
