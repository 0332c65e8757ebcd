package com.xxx.sdk;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class InitTest extends SdkTestBase {

    @Test
    public void initAgainstTheServerSucceeds() {
        initSdk();
        assertEquals(Arrays.asList("init"), events);
    }
}
