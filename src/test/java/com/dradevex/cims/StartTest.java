package com.dradevex.cims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import java.util.List;

import app.ui2.AppUtils;
import stub.AppDriver;

public class StartTest extends AppTest {
    @Test
    public void theLauncherSendsAUserWithoutSessionToLogin() throws Exception {
        host.launch();
        assertTrue(host.top() instanceof ActivityLogin);
    }

    @Test
    public void loginOpensTheMainScreenWithTheUserAndCommunity() throws Exception {
        Activity main = loginAs("admin", "admin123");
        assertTrue(main instanceof ActivityMain);
        List<String> texts = AppDriver.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("张管理") && t.contains("幸福社区")));
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersCode() throws Exception {
        Activity screen = loginAs("admin", "wrong");
        assertTrue(screen instanceof ActivityLogin);
        assertEquals(-3, AppUtils.sessionUserId);
        List<String> texts = AppDriver.texts(AppUtils.dialogStack.get(AppUtils.dialogStack.size() - 1).getWindow().getDecorView());
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("3")));
    }
}
