// Stand-in for the account sign-in SDK's XMAuthericationException (com.xiaomi.account.openauth), which no
// registry serves: the failure a sign-in call reports when the account service refuses it.
package com.xiaomi.account.openauth;

public class XMAuthericationException extends Exception {

    public XMAuthericationException(String message) {
        super(message);
    }
}
