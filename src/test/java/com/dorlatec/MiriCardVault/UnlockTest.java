/*
 * Drives PasswordActivity against cards activated into the vault through the base class helpers,
 * and checks what each unlock attempt leads to. It reads the dialog text shown, the stored card
 * read back through stored, and the Intent that unlock returns, which is null in every refused
 * case here. The cases cover the mismatch counter and its reset, a lock that survives a restart,
 * expiry warnings and a closed account. They also cover the template and seed refresh after a
 * successful unlock, which the tests poll for.
 */
package com.dorlatec.MiriCardVault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dorlatec.mirilib.activity.PasswordActivity;
import com.dorlatec.mirilib.activity.PaymentActivity;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriVO;
import com.dorlatec.mirilib.util.CryptoUtil;

import org.junit.Test;

/** The password screen and the account check behind it. */
public class UnlockTest extends MiriTestBase {

    /**
     * Compared as an exact string, so its line break and wording must match the dialog both after
     * the third miss and after a restart.
     */
    private static final String LOCKED = "The Account data has been Locked.\nPlease contact support to reactivate your account.";

    @Test
    public void rightPasswordOpensPaymentAndClearsEarlierFailures() {
        int position = activateInVault(CARD);
        PasswordActivity screen = passwordScreen(position);
        // An empty password only prompts. The count read below is 1 after this try and one wrong
        // try, so the empty try is not counted.
        assertNull(unlock(screen, ""));
        assertEquals("Please enter password", dialogMessage());
        assertNull(unlock(screen, "wrong"));
        // With three allowed tries, one mismatch leaves 3 - 1 = 2. The next test sees 1 after two
        // misses and the lock at the third.
        assertEquals("You have 2 attempt(s) left.", dialogMessage());
        assertEquals(1, stored(CARD).getPasswordMismatchCount());

        Intent payment = unlock(screen, PASSWORD);
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        // The password reaches PaymentActivity in the form Common.checkPasswordCase gives it,
        // together with the card's vault position.
        assertEquals(Common.checkPasswordCase(PASSWORD), payment.getStringExtra("PWD"));
        assertEquals(position, payment.getIntExtra("miriposition", 0));
        // A right password sets the stored mismatch count back to zero.
        assertEquals(0, stored(CARD).getPasswordMismatchCount());

        clearStarted();
        // The home button, given a null View, is expected to lead back to MainVaultActivity.
        screen.onClickHome(null);
        next(screen, MainVaultActivity.class);
    }

    @Test
    public void screenOpensWithoutItsCard() {
        // Position 9 has no card activated; the screen must still open and leave the password
        // field empty.
        PasswordActivity screen = start(PasswordActivity.class, withPosition(PasswordActivity.class, 9));
        assertEquals("", text(screen, R.id.pwdpassword));
    }

    @Test
    public void cardLocksAtItsMaximumAlsoAfterARestart() {
        int position = activateInVault(CARD);
        PasswordActivity screen = passwordScreen(position);
        unlock(screen, "wrong1");
        unlock(screen, "wrong2");
        assertEquals("You have 1 attempt(s) left.", dialogMessage());
        unlock(screen, "wrong3");
        assertEquals(LOCKED, dialogMessage());

        // Restarting from the vault and opening a new password screen shows that the lock is read
        // from the stored card, not kept in the screen. Even the right password is refused and the
        // count stays at 3.
        start(MainVaultActivity.class);
        assertNull(unlock(passwordScreen(position), PASSWORD));
        assertEquals(LOCKED, dialogMessage());
        assertEquals(3, stored(CARD).getPasswordMismatchCount());
    }

    @Test
    public void cardNearExpiryWarnsAndExpiredCardIsRefused() {
        // This code's card is expected to be near its expiry: the warning shows, yet the unlock
        // still succeeds.
        int near = activateInVault("MCRD0001AAAA0006");
        PasswordActivity screen = passwordScreen(near);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pwdpass_tv_expiry).getVisibility());
        assertEquals("Account will expire soon.", text(screen, R.id.pwdpass_tv_expiry));
        assertTrue(unlock(screen, PASSWORD) != null);

        int expired = activateInVault("MCRD0001AAAA0007");
        screen = passwordScreen(expired);
        // An expired card hides the near-expiry label and refuses even the right password. The
        // expected message keeps its space after the line break.
        assertEquals(View.GONE, screen.findViewById(R.id.pwdpass_tv_expiry).getVisibility());
        assertNull(unlock(screen, PASSWORD));
        assertEquals("The Account has Expired.\n Please contact support to reactivate your account.", dialogMessage());
    }

    @Test
    public void closedAccountWipesTheSeedAndKeepsItsMessage() {
        String code = "MCRD0001AAAA0002";
        String message = "This card has been closed. Please contact support.";
        PasswordActivity screen = passwordScreen(activateInVault(code));
        assertNull(unlock(screen, PASSWORD));
        assertEquals(message, dialogMessage());
        MiriVO card = stored(code);
        // The closed account leaves an empty seed and keeps the message on the card, so the next
        // try shows it again whatever password is typed.
        assertEquals("", card.getSdrSeedData());
        assertEquals(message, card.getErrorMessage());
        assertNull(unlock(screen, "anything"));
        assertEquals(message, dialogMessage());
    }

    @Test
    public void changedDesignFetchesTheTemplateAgain() {
        String code = "MCRD0001AAAA0003";
        PasswordActivity screen = passwordScreen(activateInVault(code));
        String before = stored(code).getXmlTemplate();
        assertTrue(unlock(screen, PASSWORD) != null);
        // The new template arrives after unlock returns, so the test polls the stored card until
        // its template differs from the one saved at activation.
        waitUntil("new template", () -> !stored(code).getXmlTemplate().equals(before));
        assertTrue(stored(code).getXmlTemplate().contains("<page panel=\"Primary\""));
    }

    @Test
    public void refreshedAccountMovesToItsNewCode() throws Exception {
        PasswordActivity screen = passwordScreen(activateInVault("MCRD0001AAAA0004"));
        assertTrue(unlock(screen, PASSWORD) != null);
        String newCode = "mcrd0001aaaa0005";
        // The refreshed card is stored under the new, lower-case code, and the old entry is
        // removed.
        waitUntil("refreshed card", () -> stored(newCode) != null);
        assertNull(stored("MCRD0001AAAA0004"));
        MiriVO card = stored(newCode);
        assertEquals("5678901", card.getAccountNumber());
        // The new seed must decrypt with the case form of the password, and its expiry string must
        // start with the BIN 498765.
        String seed = CryptoUtil.decrypt(Common.checkPasswordCase(PASSWORD), card.getSdrSeedData());
        assertEquals("498765", Common.getExpiryString(seed).substring(0, 6));
    }
}
