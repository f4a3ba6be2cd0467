/*
 * Gson fills the public fields by name. A missing status stays 0 because it is a primitive int, so
 * status alone can't tell an absent value from a real 0.
 */
package com.teldatix.bolt.dev.guide.pdu;

/**
 * The receipt verify server's answer: status 0 with detail "0000" is a verified receipt.
 */
public class VerifyReceipt {
    public int status;
    public String detail;
    public String message;

    @Override
    public String toString() {
        return "status: " + status + ", detail: " + detail + ", message: " + message;
    }
}
