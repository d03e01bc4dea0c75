// Stand-in for the account sign-in SDK's XiaomiOAuthResults (com.xiaomi.account.openauth), which no registry
// serves: the token (or the error) a sign-in ends with.
package com.xiaomi.account.openauth;

public class XiaomiOAuthResults {
    private final String accessToken;
    private final String macKey;
    private final String macAlgorithm;
    private final int errorCode;
    private final String errorMessage;

    XiaomiOAuthResults(String accessToken, String macKey, String macAlgorithm, int errorCode, String errorMessage) {
        this.accessToken = accessToken;
        this.macKey = macKey;
        this.macAlgorithm = macAlgorithm;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getMacKey() {
        return macKey;
    }

    public String getMacAlgorithm() {
        return macAlgorithm;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasError() {
        return errorMessage != null;
    }

    @Override
    public String toString() {
        return hasError() ? "error " + errorCode + ": " + errorMessage : "accessToken=" + accessToken;
    }
}
