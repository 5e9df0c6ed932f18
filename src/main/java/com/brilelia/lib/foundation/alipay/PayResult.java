/*
 * Parses an Alipay pay answer and keeps only its resultStatus value.
 */
package com.brilelia.lib.foundation.alipay;

/**
 * An Alipay answer of the form resultStatus={..};result={..};memo={..}. "9000" means paid.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        resultStatus = getValue(rawResult, "resultStatus");
    }

    /**
     * For "resultStatus={9000};memo={}" start is 0, moves past the 14-character prefix to 14, and
     * the first "};" ends the value, giving "9000"; without "};" the last brace ends it.
     */
    private static String getValue(String raw, String key) {
        String prefix = key + "={";
        int start = raw.startsWith(prefix) ? 0 : raw.indexOf(";" + prefix);
        if (start < 0) {
            return null;
        }
        start = raw.indexOf(prefix, start) + prefix.length();
        int end = raw.indexOf("};", start);
        if (end < 0) {
            end = raw.lastIndexOf('}');
        }
        return end < start ? null : raw.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
