/*
 * Enum giving each constant a fixed int code, read through getCode; GOOGLE_LOGIN carries 2021.
 */
package com.xxx.sdk.constants;

public enum ActivityRequestCode {
    GOOGLE_LOGIN(2021);

    private int code;

    private ActivityRequestCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
