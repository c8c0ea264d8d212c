/*
 * Tests the payment choice screen reached by unlocking a card with the right password. The single,
 * recurring and NFC choices each start the card screen with a PRIMARY_TYPE extra; opening that
 * screen then adds a journal entry whose type letter matches the choice (S, R or N). The recurring
 * choice offers month ends on a seek bar, and the submitted date is passed as SELECTED_DATE. The
 * last two tests check the idle timeout that returns the user to the password screen, and show
 * that the timeout does not fire while the screen is paused.
 */
package com.dorlatec.MiriCardVault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.dorlatec.mirilib.activity.PasswordActivity;
import com.dorlatec.mirilib.activity.PaymentActivity;
import com.dorlatec.mirilib.activity.PrimaryCardActivity;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriJournalVO;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;

/** The payment choice screen. */
public class PaymentTest extends MiriTestBase {

    /**
     * This is the format of SELECTED_DATE and of the date in the recurring label, so it is used
     * both to build expected text and to parse the date that was chosen.
     */
    private static final SimpleDateFormat DATE = new SimpleDateFormat("MM/dd/yyyy");

    private static PaymentActivity paymentScreen(int position) {
        PaymentActivity screen = start(PaymentActivity.class, unlock(passwordScreen(position), PASSWORD));
        // The queue is cleared after the screen starts, so next sees only what a payment choice
        // starts.
        clearStarted();
        return screen;
    }

    /** Opens the card screen the payment started and returns the journal's newest payment type. */
    private static String journaled(Intent card) {
        start(PrimaryCardActivity.class, card);
        List<MiriJournalVO> journal = database().getAllJournalRecords(CARD);
        // Index 0 is the newest entry, and the records are read for CARD only, so callers must
        // have paid with CARD.
        return journal.get(0).getPaymentType();
    }

    @Test
    public void singlePaymentOpensTheCardForThisMonth() {
        Intent card = singlePayment(activateInVault(CARD));
        assertEquals("CARD_S", card.getStringExtra("PRIMARY_TYPE"));
        // A single payment carries today's date.
        assertEquals(DATE.format(new Date()), card.getStringExtra("SELECTED_DATE"));
        assertEquals("S", journaled(card));
    }

    @Test
    public void recurringOffersMonthEndsUpToTheExpiryAndSubmitsTheChosenOne() throws Exception {
        int position = activateInVault(CARD);
        PaymentActivity screen = paymentScreen(position);
        SeekBar seekBar = screen.findViewById(R.id.seekBar1);
        // The seek bar stays hidden until a recurring payment is chosen; it then starts at its
        // maximum, which is the latest date offered.
        assertEquals(View.INVISIBLE, seekBar.getVisibility());
        screen.onClickRecurringPayment(null);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        assertTrue(seekBar.getMax() > 0);
        assertEquals(seekBar.getMax(), seekBar.getProgress());

        // The last date offered is the end of the month before the card expires.
        Calendar last = Calendar.getInstance();
        last.setTime(stored(CARD).getExpiryDate());
        // One day is subtracted and the day is then set to that month's last day; an expiry on the
        // first of a month therefore gives the last day of the month before it.
        last.add(Calendar.DATE, -1);
        last.set(Calendar.DATE, last.getActualMaximum(Calendar.DATE));
        String lastText = text(screen, R.id.tv_recurring);
        assertEquals("Recurring Payment for a SINGLE MERCHANT until " + DATE.format(last.getTime()), lastText);

        // Progress 0 picks the earliest month end, and the label follows the seek bar.
        seekBar.setProgress(0);
        String chosen = text(screen, R.id.tv_recurring).replace("Recurring Payment for a SINGLE MERCHANT until ", "");
        Calendar first = Calendar.getInstance();
        first.setTime(DATE.parse(chosen));
        // The chosen date must be the last day of its month and must fall before the latest one
        // offered.
        assertEquals(first.getActualMaximum(Calendar.DATE), first.get(Calendar.DATE));
        assertTrue(first.getTime().before(last.getTime()));

        screen.onSubmit(null);
        Intent card = next(screen, PrimaryCardActivity.class);
        assertEquals("CARD_R", card.getStringExtra("PRIMARY_TYPE"));
        assertEquals(chosen, card.getStringExtra("SELECTED_DATE"));
        assertEquals("R", journaled(card));
        // A recurring payment sets the card's displayed expiry to the month chosen, in MM/yy.
        assertEquals(new SimpleDateFormat("MM/yy").format(first.getTime()), Common.miriVOs.get(position).getDisplayExpiry());
    }

    @Test
    public void nfcIsHiddenWithoutAnAdapter() {
        // With no NFC hardware the screen finds no adapter and hides the NFC button.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        assertEquals(View.INVISIBLE, paymentScreen(activateInVault(CARD)).findViewById(R.id.nfcbutton).getVisibility());
    }

    @Test
    public void nfcAsksToSwitchItOnWhenOffAndPaysWhenOn() {
        int position = activateInVault(CARD);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        // Both the hardware flag and the system feature are set so that getDefaultAdapter returns
        // an adapter the test can switch on and off.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        // With the adapter off, NFC asks the user to switch it on, and the positive button opens
        // the system NFC settings instead of paying.
        shadowOf(adapter).setEnabled(false);
        PaymentActivity screen = paymentScreen(position);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nfcbutton).getVisibility());
        screen.onClickNFC(null);
        assertEquals("Please Switch On NFC , and press back ", dialogMessage());
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        // Once the adapter is on, the same button pays directly.
        shadowOf(adapter).setEnabled(true);
        screen.onClickNFC(null);
        Intent card = next(screen, PrimaryCardActivity.class);
        assertEquals("CARD_N", card.getStringExtra("PRIMARY_TYPE"));
        assertEquals("N", journaled(card));
    }

    @Test
    public void withoutAChoiceItReturnsToThePasswordScreenAfterThirtySeconds() {
        PaymentActivity screen = paymentScreen(activateInVault(CARD));
        // After 29 seconds nothing has started yet.
        ShadowLooper.idleMainLooper(29, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(shadowOf(screen).peekNextStartedActivity() == null);
        // Two more seconds pass the thirty-second mark, so the screen starts the password screen
        // and finishes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        next(screen, PasswordActivity.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theTimerWaitsWhileAnotherScreenIsInFront() {
        int position = activateInVault(CARD);
        ActivityController<PaymentActivity> screen = Robolectric.buildActivity(PaymentActivity.class,
                unlock(passwordScreen(position), PASSWORD)).setup();
        clearStarted();
        screen.pause();
        // While paused, 31 seconds pass and nothing starts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(shadowOf(screen.get()).peekNextStartedActivity() == null);
        screen.resume();
        // After resume, another 31 seconds is enough to trigger the return.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        next(screen.get(), PasswordActivity.class);
    }
}
