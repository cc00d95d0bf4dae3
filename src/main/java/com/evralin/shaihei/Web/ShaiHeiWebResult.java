/*
 * Models the server's JSON envelope of an error code, a message and a typed payload under "data".
 */
package com.evralin.shaihei.Web;

import com.evralin.shaihei.models.JRError;

public class ShaiHeiWebResult<T> {

    private static final int SUCCESS_CODE_START = 200;

    public static final String KEY_DATA = "data";

    private int errcode;

    private String errmsg;

    private T data;

    public T getData() {
        return data;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public JRError getErrorDescript() {
        // Any code other than 200, such as 401, yields a JRError.
        return errcode == SUCCESS_CODE_START ? null : new JRError(errcode, "webDomain", errmsg);
    }
}
