/*
 * Holds the envelope code that marks a successful server answer.
 */
package com.brilelia.lib.business.base;

public class MKResponseCode {
    public static final String SUCCESS = "0";
}
