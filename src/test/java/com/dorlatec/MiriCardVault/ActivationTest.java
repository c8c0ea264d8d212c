/*
 * Drives activation end to end on Robolectric screens: code entry, rejected codes, tickets and
 * passwords, an unreachable routing service, and the screens that follow a saved card. Helpers
 * from the shared test base start screens, submit codes and passwords and read back the stored
 * card; asynchronous answers are awaited by polling for a dialog or the next started screen.
 */
package com.dorlatec.MiriCardVault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.dorlatec.mirilib.activity.PasswordActivity;
import com.dorlatec.mirilib.activity.StepOneActivity;
import com.dorlatec.mirilib.activity.StepTwoActivity;
import com.dorlatec.mirilib.activity.WelcomeActivity;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriVO;
import com.dorlatec.mirilib.util.CryptoUtil;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Activation against the stand-in service, and the welcome screen. */
public class ActivationTest extends MiriTestBase {

    /**
     * Polls until the newest dialog is a showing AlertDialog, since service answers arrive from a
     * background task and show their message later.
     */
    private static void waitForAlert() {
        waitUntil("a message", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof AlertDialog && dialog.isShowing();
        });
    }

    @Test
    public void codeIsGroupedByFourAsItIsTyped() {
        start(MainVaultActivity.class);
        StepOneActivity stepOne = start(StepOneActivity.class);
        EditText code = stepOne.findViewById(R.id.et_code_part_one);
        // Appending one character at a time makes each keystroke a separate edit, so grouping is
        // checked as the code grows, not once on a pasted whole.
        for (char c : "mcrd0001aaaa0001".toCharArray()) {
            code.append(String.valueOf(c));
        }
        assertEquals("MCRD-0001-AAAA-0001", code.getText().toString());
        // 16 characters plus 3 dashes put the cursor at 19, the end of the text.
        assertEquals(19, code.getSelectionStart());
    }

    @Test
    public void activationSavesTheCardAndWelcomeLeadsToTheGrid() throws Exception {
        start(MainVaultActivity.class);
        Intent welcome = activate(CARD, PASSWORD);

        MiriVO card = stored(CARD);
        // The stored seed comes back only under the key made from the password by
        // checkPasswordCase; AES-GCM throws on any other key rather than return text.
        String seed = CryptoUtil.decrypt(Common.checkPasswordCase(PASSWORD), card.getSdrSeedData());
        assertEquals("412345", Common.getExpiryString(seed).substring(0, 6));
        assertEquals("1234567", card.getAccountNumber());
        assertEquals(36, card.getDurationMonths());
        assertEquals(3, card.getMaxAppFailures());
        assertEquals("John Smith", card.getUserFullName());
        // The stored expiry string and the expiry date must be the same day in MM/dd/yyyy form.
        assertEquals(card.getExpiryString(), new SimpleDateFormat("MM/dd/yyyy").format(card.getExpiryDate()));
        assertEquals(card.getActivationCode(), ((MiriVO) welcome.getSerializableExtra("MIRIVO")).getActivationCode());

        WelcomeActivity screen = start(WelcomeActivity.class, welcome);
        assertTrue(shadowOf(screen.<android.webkit.WebView>findViewById(R.id.welcome_webview)).getLastLoadDataWithBaseURL().data
                .contains("Welcome to First Harbor Bank"));
        screen.onClickContinue(null);
        MainVaultActivity vault = start(MainVaultActivity.class, next(screen, MainVaultActivity.class));
        GridView grid = vault.findViewById(R.id.gridview);
        // One activated card gives the vault grid exactly one cell.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void singleCardWelcomeLeadsToThePasswordScreen() {
        start(MainActivity.class);
        WelcomeActivity screen = start(WelcomeActivity.class, activate(CARD, PASSWORD));
        screen.onClickContinue(null);
        MainActivity single = start(MainActivity.class, next(screen, MainActivity.class));
        // getIntExtra's default 0 would mean a missing extra; the only card sits at position 1.
        assertEquals(1, next(single, PasswordActivity.class).getIntExtra("miriposition", 0));
    }

    @Test
    public void unreachableRoutingServiceShowsANetworkError() throws Exception {
        String routing = System.getProperty("miri.routing.url");
        // Port 0 takes a free port; closing the socket before the call leaves nothing listening
        // there, so the connection is refused.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        System.setProperty("miri.routing.url", "http://127.0.0.1:" + closed.getLocalPort() + "/routing");
        closed.close();
        try {
            start(MainVaultActivity.class);
            submitCode(CARD);
            waitForAlert();
            assertEquals("Network Error.Please try again", dialogMessage());
            // A failed routing call stores no card.
            assertEquals(0, database().getrecordsCount());
        } finally {
            // Restored so later tests reach the usual routing address.
            System.setProperty("miri.routing.url", routing);
        }
    }

    @Test
    public void wrongCodesAndPasswordsShowTheirMessageAndSaveNothing() {
        start(MainVaultActivity.class);
        // These two messages are asserted without waiting, so they are expected before any service
        // answer arrives.
        submitCode("MCRD0001AAAA");
        assertEquals("Wrong Activation Code", dialogMessage());
        submitCode("MCRD0002AAAA0001");
        assertEquals("Activation code of does not match with Product App", dialogMessage());
        submitCode("MCRD0001ZZZZ9999");
        waitForAlert();
        assertEquals("Activation code not found", dialogMessage());

        StepOneActivity stepOne = submitCode(CARD);
        waitUntil("step two screen", () -> shadowOf(stepOne).peekNextStartedActivity() != null);
        Intent stepTwoIntent = next(stepOne, StepTwoActivity.class);
        StepTwoActivity stepTwo = start(StepTwoActivity.class, stepTwoIntent);
        assertEquals("First Harbor Bank", text(stepTwo, R.id.tv_institution));
        stepTwo.onSubmit(null);
        assertEquals("Please enter password", dialogMessage());
        type(stepTwo, R.id.et_password, PASSWORD);
        type(stepTwo, R.id.et_confirm_password, PASSWORD + "x");
        stepTwo.onSubmit(null);
        assertEquals("Password and confirm password do not match", dialogMessage());

        // A copy of the real step two intent with only the ticket replaced isolates the ticket
        // check.
        StepTwoActivity forged = start(StepTwoActivity.class, new Intent(stepTwoIntent).putExtra("ACTIVATION_TICKET", "FORGED"));
        type(forged, R.id.et_password, PASSWORD);
        type(forged, R.id.et_confirm_password, PASSWORD);
        forged.onSubmit(null);
        waitForAlert();
        assertEquals("Invalid activation ticket", dialogMessage());

        // This card's expiry is not a MM/dd/yyyy date.
        submitPassword("MCRD0001AAAA0009", PASSWORD);
        waitForAlert();
        assertEquals("Not able to activate the card. Please try again", dialogMessage());
        // None of the rejected attempts above leaves a card stored.
        assertEquals(0, database().getrecordsCount());
    }
}
