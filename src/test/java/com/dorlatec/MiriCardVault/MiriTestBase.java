package com.dorlatec.MiriCardVault;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlatec.MiriCardVault.biz.MiriDBHandler;
import com.dorlatec.mirilib.activity.PasswordActivity;
import com.dorlatec.mirilib.activity.PaymentActivity;
import com.dorlatec.mirilib.activity.PrimaryCardActivity;
import com.dorlatec.mirilib.activity.StepOneActivity;
import com.dorlatec.mirilib.activity.StepTwoActivity;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriVO;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.ActivationService;

/**
 * Starts the activation stand-in once, points miri.routing.url at it, and drives the screens as a
 * user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MiriTestBase {

    static final String CARD = "MCRD0001AAAA0001";
    static final String OTHER_CARD = "MCRD0001AAAA0008";
    static final String PASSWORD = "Secret#1";

    private static ActivationService service;

    static {
        try {
            service = ActivationService.start(0, Paths.get("stubs/cards.txt"));
            System.setProperty("miri.routing.url", service.getRoutingUrl());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stopTimer() {
        Common.stopTimer();
    }

    /** Runs the main looper until the condition holds: web service answers arrive on it. */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog shown last. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The next activity that the given one started, checked to be of the expected class. */
    static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        }
        return intent;
    }

    /** Forgets the activities started so far: Robolectric keeps one queue for the whole app. */
    static void clearStarted() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text of a view inside a row or grid item. */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /** Types the code on the code screen and submits it; returns the code screen. */
    static StepOneActivity submitCode(String code) {
        StepOneActivity stepOne = start(StepOneActivity.class);
        ((EditText) stepOne.findViewById(R.id.et_code_part_one)).append(code);
        clearStarted();
        stepOne.onSubmit(null);
        return stepOne;
    }

    /** Submits the code, then the password on the step-two screen; returns that screen. */
    static StepTwoActivity submitPassword(String code, String password) {
        StepOneActivity stepOne = submitCode(code);
        waitUntil("step two screen", () -> shadowOf(stepOne).peekNextStartedActivity() != null);
        StepTwoActivity stepTwo = start(StepTwoActivity.class, next(stepOne, StepTwoActivity.class));
        type(stepTwo, R.id.et_password, password);
        type(stepTwo, R.id.et_confirm_password, password);
        clearStarted();
        stepTwo.onSubmit(null);
        return stepTwo;
    }

    /** Activates a card through the code and step-two screens; returns the welcome screen's intent. */
    static Intent activate(String code, String password) {
        StepTwoActivity stepTwo = submitPassword(code, password);
        waitUntil("welcome screen", () -> shadowOf(stepTwo).peekNextStartedActivity() != null);
        return shadowOf(stepTwo).getNextStartedActivity();
    }

    /** Starts the vault, then activates the card; returns its position in Common.miriVOs. */
    static int activateInVault(String code) {
        start(MainVaultActivity.class);
        activate(code, PASSWORD);
        Common.reload(database());
        for (int i = 1; i <= Common.miriVOs.size(); i++) {
            if (Common.miriVOs.get(i).getActivationCode().equalsIgnoreCase(code)) {
                return i;
            }
        }
        throw new AssertionError("card not saved: " + code);
    }

    static MiriDBHandler database() {
        return new MiriDBHandler(RuntimeEnvironment.getApplication());
    }

    static MiriVO stored(String code) {
        return database().getRecordByActivationCode(code);
    }

    /** Opens the card's password screen and waits for its account check to answer. */
    static PasswordActivity passwordScreen(int position) {
        PasswordActivity screen = start(PasswordActivity.class, withPosition(PasswordActivity.class, position));
        waitUntil("account check", () -> Common.miriVOs.get(position).getStatusCode() != null);
        return screen;
    }

    /** Types the password and submits it; returns what the screen started, or null. */
    static Intent unlock(PasswordActivity screen, String password) {
        clearStarted();
        type(screen, R.id.pwdpassword, password);
        screen.onSubmit(null);
        idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Unlocks the card with the right password and picks a single payment: the card screen's intent. */
    static Intent singlePayment(int position) {
        Intent payment = unlock(passwordScreen(position), PASSWORD);
        PaymentActivity screen = start(PaymentActivity.class, payment);
        clearStarted();
        screen.onClickSinglePayment(null);
        return next(screen, PrimaryCardActivity.class);
    }

    static Intent withPosition(Class<?> type, int position) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("miriposition", position);
    }
}
