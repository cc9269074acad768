/*
 * Robolectric tests of how SplashActivity routes at launch. With no signed-in user, it must start
 * LoginActivity, leave the application's account null and finish. With a Firebase user whose
 * Account is stored in both AccountDao and AccountPreferences, launching with an ACTION_VIEW
 * invitation must start DevicesActivity, restore that account and leave the decoded SharingData in
 * SharingDataHolder.
 */
package com.meldazo.lock.view.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.meldazo.lock.MyApplication;
import com.meldazo.lock.dao.AccountDao;
import com.meldazo.lock.dao.SharingDataHolder;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.model.social_share.SharingData;
import com.meldazo.lock.util.AccountPreferences;
import com.meldazo.lock.view.auth.login.LoginActivity;
import com.meldazo.lock.view.manage.DevicesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the launcher restores the signed-in account, or opens login; it hands an invitation on. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void opensLoginWhenNobodyIsSignedIn() {
        // setup() drives the activity through create, start, postCreate, resume and visible, so
        // routing done in any of those callbacks has happened before get() returns.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Takes the first recorded start request off the shadow's queue; if nothing was started
        // this is null and the next line throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(((MyApplication) splash.getApplication()).getAccount());
        assertEquals(true, splash.isFinishing());
    }

    @Test
    public void restoresAccountAndHandsInvitationToDevices() {
        // The returned task is not awaited, so the next line needs the user to be current as soon
        // as this call returns.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("owner@example.com", "secret1");
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Account account = new Account(user.getUid(), 4242, "Owner", null);
        AccountDao.getInstance().saveAccount(account);
        // Both stores are filled before the activity is built, because the restore runs inside
        // setup().
        AccountPreferences.updateAccount(account, user);

        // The SharingData URI is the intent's data and the class is set explicitly, so this is the
        // launch path. Only the device id and key are checked afterwards, not "B1".
        Intent invitation = new Intent(Intent.ACTION_VIEW,
                new SharingData("AA:BB:CC:DD:EE:07", "B1", "004211").toUri())
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, invitation).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DevicesActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so this passes only if DevicesActivity was given LOGIN set to false
        // explicitly; a missing extra fails.
        assertFalse(next.getBooleanExtra("LOGIN", true));
        assertEquals(user.getUid(), ((MyApplication) splash.getApplication()).getAccount().getAccount_id());
        // The invitation must have been parsed back into the holder singleton, not just forwarded
        // in the intent.
        SharingData shared = SharingDataHolder.getInstance().getSharingData();
        assertEquals("AA:BB:CC:DD:EE:07", shared.getDeviceId());
        assertEquals("004211", shared.getKey());
    }
}
