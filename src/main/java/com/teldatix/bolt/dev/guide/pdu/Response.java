/*
 * Gson fills these public fields by name from the T store JSON: an outer object whose result holds
 * the code, message, transaction id and receipt strings.
 */
package com.teldatix.bolt.dev.guide.pdu;

/**
 * T store's answer to a payment or a command.
 */
public class Response {
    public Result result;

    public static class Result {
        public String code;
        public String message;
        public String txid;
        public String receipt;

        @Override
        public String toString() {
            return "code: " + code + ", message: " + message + ", txid: " + txid + ", receipt: " + receipt;
        }
    }

    @Override
    public String toString() {
        // A missing result prints as result: {null}.
        return "result: {" + result + "}";
    }
}
