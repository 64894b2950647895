package com.dorvizo.casamiel;

import com.dorvizo.casamiel.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {
    @Test
    public void firstLaunchHoldsUntilThePolicyIsAgreed() {
        PreferenceHelper prefs = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(prefs.isFirstLaunch());
        prefs.setFirstLaunch(false);
        assertFalse(PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).isFirstLaunch());
    }
}
