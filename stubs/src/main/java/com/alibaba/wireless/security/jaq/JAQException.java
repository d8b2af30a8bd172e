// Stand-in for Alibaba SecurityGuard / JAQ (com.alibaba.wireless.security.jaq): the error its
// components throw, with an error code.
package com.alibaba.wireless.security.jaq;

public class JAQException extends Exception {
    private final int errorCode;

    public JAQException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
