package com.privoFen.SiantarAplikasisiap;

import static org.junit.Assert.assertNotNull;

import com.privoFen.SiantarAplikasisiap.act.auth.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SmokeTest extends AppTest {
    @Test
    public void starts() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> false);
        System.out.println("TEXT:\n" + visibleText(a));
        assertNotNull(a);
    }
}
