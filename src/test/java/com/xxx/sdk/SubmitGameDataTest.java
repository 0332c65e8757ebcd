package com.xxx.sdk;

import static org.junit.Assert.assertEquals;

import com.xxx.sdk.data.GameUserData;

import java.util.Arrays;

import org.junit.Test;

public class SubmitGameDataTest extends SdkTestBase {

    private void submit() {
        GameUserData data = new GameUserData();
        data.setOpType(GameUserData.OP_ENTER_GAME);
        data.setServerID("1");
        data.setServerName("S1");
        data.setRoleID("r1");
        data.setRoleName("Hero");
        data.setRoleLevel("10");
        data.setVip("0");
        sdk.submitGameData(activity, data, listener("submit"));
        await("submit result", () -> events.stream().anyMatch(e -> e.startsWith("submit")));
    }

    @Test
    public void submitNeedsALoginThenTheServerTakesIt() {
        initSdk();
        submit();
        assertEquals(Arrays.asList("init", "submit-failed:2"), events);

        loginNewUser();
        events.clear();
        submit();
        assertEquals(Arrays.asList("submit"), events);
    }
}
