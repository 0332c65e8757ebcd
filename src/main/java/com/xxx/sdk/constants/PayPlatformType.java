package com.xxx.sdk.constants;

public enum PayPlatformType {
    /**
     * Appending new platforms at the end keeps the ordinal values of existing ones unchanged.
     */
    ALIPAY, WEIXIN, UNION, XCOIN, GOOGLE
}
