/* Stand-in for the AdWo ad SDK (ad service, not rebuilt): the code and text of a failed ad request. */
package com.adwo.adsdk;

/**
 * Why an ad request failed: a numeric code and a readable text.
 */
public class ErrorCode {
    private final int errorCode;
    private final String errorString;

    public ErrorCode(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    @Override
    public String toString() {
        return errorCode + " " + errorString;
    }
}
