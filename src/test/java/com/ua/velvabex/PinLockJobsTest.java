/*
 * Robolectric tests walk the PIN lock through the real screens and alarms: ticking the PIN
 * preference opens a SET dialog, two matching entries store the PIN and schedule an alarm aimed at
 * LockScreenReciver, and firing that alarm makes the main screen show a CHECK dialog on its next
 * resume. The tests share the main-screen controller made by startMain and the alarm-manager
 * shadow taken after sign-in. The enter helper types the digits, presses OK and idles so toasts
 * and dismissals land before the asserts. The lockTimer helper picks the lock alarm out of all
 * scheduled ones.
 */
package com.ua.velvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import com.ua.velvabex.activity.AddTransactionActivity;
import com.ua.velvabex.activity.PreferencesActivity;
import com.ua.velvabex.activity.SlidingMainActivity;
import com.ua.velvabex.dialog.PinLockDialog;
import com.ua.velvabex.utils.SharedPreferanceHelper;
import com.ua.velvabex.utils.receiver.LockScreenReciver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * The PIN lock: set in the settings (PinLockDialog SET), asked again (PinLockDialog CHECK) on the main screen once
 * the 5-minute timer (AlarmHelper → LockScreenReciver) has run out; "add transaction" from the lock dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PinLockJobsTest extends VelvaBexTestSupport {

    /**
     * Controller of the main screen; it stays null until startMain runs, so each test that pauses
     * or resumes it calls startMain first.
     */
    private ActivityController<SlidingMainActivity> main;
    /**
     * Shadow of the system alarm manager, read after sign-in; it lists the scheduled alarms and
     * can fire one at once instead of waiting five minutes.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void signedIn() {
        signIn();
        alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void pinSetInSettingsIsAskedAgainAfterFiveMinutes() {
        startMain();
        shadowOf(main.get()).clickMenuItem(R.id.menuPreferences);
        // Paused the way the system pauses it when the settings screen opens on top; the next
        // started activity is then built into its own controller.
        main.pause();
        ActivityController<? extends Activity> settings = startController(shadowOf(main.get()).getNextStartedActivity());

        // Ticking the PIN preference opens the SET dialog; the first entry only asks for
        // confirmation and stores nothing.
        clickPreference((PreferenceActivity) settings.get(), PreferencesActivity.KEY_PIN_LOCK_ENABLED);
        PinLockDialog set = (PinLockDialog) ShadowDialog.getLatestDialog();
        assertEquals(PinLockDialog.Type.SET, set.getType());
        enter(set, "1234");
        assertEquals("Enter the same PIN again to confirm it", ShadowToast.getTextOfLatestToast());
        // Taken before the confirming entry so the timer can be bounded on both sides: with before
        // at 1,000,000 ms, the trigger must lie between 1,300,000 and the current time plus
        // 300,000, that is five minutes after the PIN was set.
        long before = System.currentTimeMillis();
        enter(set, "1234");
        assertEquals("The PIN is set", ShadowToast.getTextOfLatestToast());
        assertFalse(set.isShowing());
        assertEquals("1234", SharedPreferanceHelper.readPinLock(app()));
        ShadowAlarmManager.ScheduledAlarm timer = lockTimer();
        assertTrue(timer.triggerAtTime >= before + 300_000 && timer.triggerAtTime <= System.currentTimeMillis() + 300_000);

        settings.get().finish(); // back to the main screen: no PIN asked yet
        settings.pause().stop().destroy();
        main.resume();
        // No dialog is showing, so resuming right after the PIN was set asks for no PIN.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        main.pause(); // left again: the timer starts anew
        alarms.fireAlarm(lockTimer()); // five minutes later
        // Lets the broadcast reach LockScreenReciver before the main screen resumes and decides
        // whether to lock.
        idle();
        main.resume();
        PinLockDialog check = (PinLockDialog) ShadowDialog.getLatestDialog();
        assertEquals(PinLockDialog.Type.CHECK, check.getType());
        assertTrue(check.isShowing());
        // A wrong PIN only shows a toast; the dialog stays open until the stored PIN is entered.
        enter(check, "4321");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertTrue(check.isShowing());
        enter(check, "1234");
        assertFalse(check.isShowing());

        main.pause(); // leaving the main screen starts the timer again
        assertNotNull(lockTimer());
    }

    @Test
    public void lockDialogAddButtonOpensAddTransactionWithoutUnlocking() {
        // Storing the PIN and raising the lock flag directly puts the app in the locked state
        // without the settings or the timer, so the main screen opens with the CHECK dialog.
        SharedPreferanceHelper.storePinLock(app(), "1234");
        SharedPreferanceHelper.setLockScreenShow(app(), true); // the timer ran out
        startMain();
        PinLockDialog check = (PinLockDialog) ShadowDialog.getLatestDialog();
        assertTrue(check.isShowing());

        // The add button leaves the dialog in place and starts AddTransactionActivity with
        // OPEN_FROM_PIN_DIALOG set.
        check.findViewById(R.id.dialog_pin_lock_add_button).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AddTransactionActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(AddTransactionActivity.OPEN_FROM_PIN_DIALOG, false));

        runStartedSync();
        // The started intent is built into its own controller; pausing it is enough to leave the
        // add screen unfinished.
        ActivityController<? extends Activity> add = startController(intent);
        add.pause(); // the add screen left unfinished: the PIN is asked on return
        // The lock flag stays raised and the CHECK dialog stays open, because no PIN was entered.
        assertTrue(SharedPreferanceHelper.isNeedShowLockScreen(app()));
        assertTrue(check.isShowing());
    }

    /** BaseActivity: leaving a screen that has not asked for the PIN yet starts the timer too. */
    @Test
    public void leavingTheMainScreenStartsTheLockTimer() {
        SharedPreferanceHelper.storePinLock(app(), "1234");
        startMain();
        // A stored PIN alone does not lock: without the lock flag, the main screen shows no PIN
        // dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PinLockDialog);
        main.pause();
        assertNotNull(lockTimer());
    }

    @Test
    public void pinSettingRefusesAMismatchAndUncheckingRemovesThePin() {
        ActivityController<? extends Activity> settings = startController(new Intent(app(), PreferencesActivity.class));
        PreferenceActivity activity = (PreferenceActivity) settings.get();
        // clickPreference returns the clicked preference, which is kept so its checked state can
        // be read after each step.
        CheckBoxPreference pin = (CheckBoxPreference) clickPreference(activity, PreferencesActivity.KEY_PIN_LOCK_ENABLED);
        PinLockDialog set = (PinLockDialog) ShadowDialog.getLatestDialog();
        enter(set, "1111");
        enter(set, "2222");
        assertEquals("The PINs do not match. Try again.", ShadowToast.getTextOfLatestToast());
        assertNull(SharedPreferanceHelper.readPinLock(app()));
        set.cancel(); // given up: the setting is off again
        // Lets the cancel handling run before the checkbox is read.
        idle();
        assertFalse(pin.isChecked());

        clickPreference(activity, PreferencesActivity.KEY_PIN_LOCK_ENABLED);
        set = (PinLockDialog) ShadowDialog.getLatestDialog();
        enter(set, "5678");
        enter(set, "5678");
        assertEquals("5678", SharedPreferanceHelper.readPinLock(app()));
        // A third click unticks the now checked box, and that also removes the stored PIN.
        clickPreference(activity, PreferencesActivity.KEY_PIN_LOCK_ENABLED);
        assertFalse(pin.isChecked());
        assertNull(SharedPreferanceHelper.readPinLock(app()));
    }

    // ------------------------------------------------------------------ helpers

    private void startMain() {
        // setup drives the new activity through create, start and resume, so any PIN dialog it
        // shows on resume is already up.
        main = Robolectric.buildActivity(SlidingMainActivity.class).setup();
    }

    /** Types the PIN on the dialog's keys and presses OK. */
    private static void enter(Dialog dialog, String pin) {
        // Keys are indexed by digit value: '7' minus '0' is 7, which picks dialog_pin_lock_7. The
        // PIN must hold only the digits 0 to 9, because any other character falls outside the
        // array.
        int[] keys = {R.id.dialog_pin_lock_0, R.id.dialog_pin_lock_1, R.id.dialog_pin_lock_2, R.id.dialog_pin_lock_3,
                R.id.dialog_pin_lock_4, R.id.dialog_pin_lock_5, R.id.dialog_pin_lock_6, R.id.dialog_pin_lock_7,
                R.id.dialog_pin_lock_8, R.id.dialog_pin_lock_9};
        for (char digit : pin.toCharArray()) {
            dialog.findViewById(keys[digit - '0']).performClick();
        }
        dialog.findViewById(R.id.dialog_pin_lock_ok_button).performClick();
        // Runs posted work so that toasts and dialog dismissals are visible to the caller's
        // asserts.
        idle();
    }

    /** The scheduled lock-screen timer (the alarm that broadcasts to LockScreenReciver). */
    private ShadowAlarmManager.ScheduledAlarm lockTimer() {
        // Returns the first alarm whose saved intent names LockScreenReciver and skips alarms with
        // implicit intents; finding none fails the test with a message instead of returning null.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(LockScreenReciver.class.getName())) {
                return alarm;
            }
        }
        throw new AssertionError("no lock-screen timer");
    }
}
