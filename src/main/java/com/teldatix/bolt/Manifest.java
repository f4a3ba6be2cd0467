/*
 * Holds the name string of one custom permission as a constant.
 */
package com.teldatix.bolt;

public final class Manifest {
    public static final class permission {
        public static final String INBILLING="com.tmoney.vending.INBILLING";
    }
}
