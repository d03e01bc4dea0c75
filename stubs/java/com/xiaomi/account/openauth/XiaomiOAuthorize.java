// Stand-in for the account sign-in SDK's XiaomiOAuthorize (com.xiaomi.account.openauth), which no registry
// serves. It signs in one local test account, without network or sign-in screen:
//   system property xiaomi.oauth.account  the account name (default "test-user"; empty = no account, an error result)
//   system property xiaomi.oauth.cancel   "true" makes getResult throw OperationCanceledException (user cancelled)
// Tokens (per app id), open id, user id and profile are derived from the account name, so they are the same
// on every run, and the account has one open id whichever app id asks. callOpenApi answers "/user/openidV2" and
// "/user/profile" for a token this class issued.
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class XiaomiOAuthorize {
    private static final String MAC_ALGORITHM = "HmacSHA1";

    private long appId;
    private String redirectUrl;
    private int[] scope;
    private boolean skipConfirm;

    public XiaomiOAuthorize setAppId(long appId) {
        this.appId = appId;
        return this;
    }

    /**
     * The redirect URL, like the scope and skip-confirm flag, is stored but never read in this
     * stub; the real SDK sends them with its authorization request.
     */
    public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    public XiaomiOAuthorize setScope(int[] scope) {
        this.scope = scope;
        return this;
    }

    public XiaomiOAuthorize setSkipConfirm(boolean skipConfirm) {
        this.skipConfirm = skipConfirm;
        return this;
    }

    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetAccessToken(Activity activity) {
        final long id = appId;
        return new XiaomiOAuthFuture<XiaomiOAuthResults>() {
            @Override
            public XiaomiOAuthResults getResult() throws OperationCanceledException {
                checkCancelled();
                String account = account();
                if (account.isEmpty()) {
                    return new XiaomiOAuthResults(null, null, null, 70016, "no account signed in");
                }
                return new XiaomiOAuthResults(token(id, account), hash("mac:" + id + ":" + account).substring(0, 16),
                        MAC_ALGORITHM, 0, null);
            }
        };
    }

    /**
     * macKey and macAlgorithm are ignored here, and only the access token is checked; the real SDK
     * signs the open-API request with that MAC key and algorithm.
     */
    public XiaomiOAuthFuture<String> callOpenApi(Context context, final long appId, final String path,
                                                 final String accessToken, String macKey, String macAlgorithm) {
        return new XiaomiOAuthFuture<String>() {
            @Override
            public String getResult() throws OperationCanceledException, XMAuthericationException {
                checkCancelled();
                String account = account();
                if (account.isEmpty() || accessToken == null || !accessToken.equals(token(appId, account))) {
                    throw new XMAuthericationException("invalid access token");
                }
                try {
                    JSONObject data = new JSONObject();
                    if ("/user/openidV2".equals(path)) {
                        data.put("openId", hash("openid:" + account).substring(0, 24));
                        data.put("userId", userId(account));
                    } else if ("/user/profile".equals(path)) {
                        data.put("userId", userId(account));
                        data.put("miliaoNick", account);
                        data.put("miliaoIcon_120", "http://127.0.0.1/avatar/" + userId(account) + "_120.png");
                    } else {
                        return new JSONObject().put("result", "error").put("code", 404)
                                .put("description", "unknown path " + path).toString();
                    }
                    return new JSONObject().put("result", "ok").put("data", data).toString();
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    private static void checkCancelled() throws OperationCanceledException {
        if (Boolean.parseBoolean(System.getProperty("xiaomi.oauth.cancel", "false"))) {
            throw new OperationCanceledException("sign-in cancelled");
        }
    }

    private static String account() {
        return System.getProperty("xiaomi.oauth.account", "test-user").trim();
    }

    private static String token(long appId, String account) {
        return "V3_" + hash("token:" + appId + ":" + account).substring(0, 40);
    }

    private static String userId(String account) {
        return String.valueOf(new BigInteger(hash("user:" + account).substring(0, 12), 16).mod(BigInteger.valueOf(1000000000L)).longValue() + 1000000000L);
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
