/*
 * Checks what the app stores at start: the policy agreed to on a first launch, an SMS login from
 * the mine tab, and a bound member card, each read back through PreferenceHelper or AppCommon.
 */
package com.dorvizo.casamiel.jobs;

import android.app.Activity;
import android.app.Dialog;

import com.dorvizo.casamiel.AppTest;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.ui.home.activity.MainActivity;
import com.dorvizo.casamiel.main.ui.home.activity.SplashActivity;
import com.dorvizo.casamiel.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** First launch shows the policy dialog; agreeing opens the home tab; SMS login. */
public class StartTest extends AppTest {
    @Test
    public void agreeingToThePolicyOpensHome() throws Exception {
        // Sets the first-launch flag so the splash shows the policy dialog whatever an earlier
        // test stored.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).setFirstLaunch(true);
        Activity splash = start(SplashActivity.class);
        Dialog policy = dialog();
        assertNotNull(policy);
        tap(policy.findViewById(R.id.dialog_yes));
        settle();
        Activity main = next(splash);
        assertTrue(main instanceof MainActivity);
        // Agreeing must clear the flag and leave an open token stored.
        assertFalse(PreferenceHelper.getInstance(main).isFirstLaunch());
        assertNotNull(AppCommon.getOpenToken(main));
    }

    @Test
    public void smsLoginSavesTheMember() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.mTab4);
        click(main, R.id.tv_username);
        // The login helper works the screen that tapping the username opened and returns the phone
        // it used, which the saved member's mobile must equal.
        String phone = login(next(main));
        assertTrue(AppCommon.isLoggedIn(RuntimeEnvironment.getApplication()));
        assertEquals(phone, AppCommon.getMemberInfo(RuntimeEnvironment.getApplication()).getMobile());
    }

    @Test
    public void bindingAMemberCardCachesIt() {
        loginWithCard();
        assertEquals("8800100000000001", AppCommon.getVipCard(RuntimeEnvironment.getApplication()).getCardno());
    }
}
