/*
 * Carries a failed model call to an OperationCallback: callbacks take the server's error as it
 * comes or build one with the two factories, and callers turn it into text with getReason. A
 * literal message wins over the string resource, so an error holds only one of the two in use.
 */
package com.evralin.shaihei.models;

import android.content.Context;

/**
 * An error of a model call: a code, the domain it comes from ("webDomain" for the server and
 * transport, "modelDomain" for local checks) and either a message or a string resource.
 */
public class JRError {

    /**
     * The factories use negative codes to keep local errors apart from server codes: -2 when the
     * request failed, -3 when a local check failed.
     */
    private int code;
    private String domain;
    private String message;
    private int stringResId;

    public JRError(int code, String domain, int stringResId) {
        this.code = code;
        this.domain = domain;
        this.stringResId = stringResId;
    }

    public JRError(int code, String domain, String message) {
        this.code = code;
        this.domain = domain;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * The message, or the text of the string resource; "" when neither can be had.
     */
    public String getReason(Context context) {
        if (message != null)
            return message;
        // A null context, or a resource id of 0 (what the message constructor leaves), falls
        // through to the last line.
        if (context != null && stringResId != 0)
            return context.getString(stringResId);
        return "";
    }

    /**
     * A request that did not reach the server or got no answer.
     */
    public static JRError getWebFailCommonError(int stringResId) {
        return new JRError(-2, "webDomain", stringResId);
    }

    /**
     * A local check or parse that failed.
     */
    public static JRError getLocalFailError(int stringResId) {
        return new JRError(-3, "modelDomain", stringResId);
    }
}
