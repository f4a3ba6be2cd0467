/*
 * Declares conversion of CommandRequest to JSON text and of JSON text to Response, plus a separate
 * parse into VerifyReceipt.
 */
package com.teldatix.bolt.dev.guide.helper;

import com.teldatix.bolt.dev.guide.pdu.CommandRequest;
import com.teldatix.bolt.dev.guide.pdu.Response;
import com.teldatix.bolt.dev.guide.pdu.VerifyReceipt;

public interface Converter {
    String toJson(CommandRequest request);
    Response fromJson(String body);
    VerifyReceipt fromJson2VerifyReceipt(String body);
}
