/*
 * Checks the card screen of a card activated in the vault: the one-time number and its values, the
 * journal row each number writes, a record edited to a one-word name, stepping through the four
 * panels to a QR code whose content is decoded and compared, and the countdown that ends in Create
 * New. The main looper is advanced by hand to drive the countdown.
 */
package com.dorlatec.MiriCardVault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dorlatec.mirilib.activity.PasswordActivity;
import com.dorlatec.mirilib.activity.PrimaryCardActivity;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriVO;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;

/** The card screen with its one-time number, pages, QR code and countdown. */
public class CardTest extends MiriTestBase {

    /**
     * Luhn check over digits only: from the right, every second digit is doubled and 9 taken off
     * any result above 9. For 18, 8 stays 8 and 1 doubles to 2, sum 10, so it passes; a non-digit
     * character breaks the sum.
     */
    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = digits.length() - 1, doubled = 0; i >= 0; i--, doubled ^= 1) {
            int d = (digits.charAt(i) - '0') * (doubled + 1);
            sum += d > 9 ? d - 9 : d;
        }
        return sum % 10 == 0;
    }

    private static String number(PrimaryCardActivity card) {
        return text(card, R.id.tvMiriCardDynamicNum);
    }

    @Test
    public void cardShowsAFreshNumberWithItsValuesAndJournalsEachOne() {
        int position = activateInVault(CARD);
        PrimaryCardActivity card = start(PrimaryCardActivity.class, singlePayment(position));
        String first = number(card);
        // Only the first six digits are fixed; the rest vary per number, and the whole must pass
        // the Luhn check.
        assertTrue(first, first.matches("4123 45\\d\\d \\d{4} \\d{4}"));
        assertTrue(luhn(first.replace(" ", "")));
        assertTrue(text(card, R.id.tvCVVValue).matches("\\d{3}"));
        // Valid thru shows the current month and year, not the card's expiry.
        assertEquals(new SimpleDateFormat("MM/yy").format(new Date()), text(card, R.id.tvValidthruValue));
        assertEquals("John", text(card, R.id.tvFirstNameValue));
        assertEquals("Smith", text(card, R.id.tvLastNameValue));
        assertEquals("Harbor Card Services", text(card, R.id.tvMiriIssuerName));
        assertEquals(1, database().getAllJournalRecords(CARD).size());

        start(MainVaultActivity.class);
        PrimaryCardActivity again = start(PrimaryCardActivity.class, singlePayment(position));
        // Reopening the card screen must give a different number and a second journal row.
        assertNotEquals(first, number(again));
        assertEquals(2, database().getAllJournalRecords(CARD).size());
    }

    @Test
    public void cardShowsARecordWithOneNameNoFlagsAndAnotherPhotoTag() {
        int position = activateInVault(CARD);
        MiriVO vo = stored(CARD);
        // With the UserFullName attribute gone and a UserPhoto image added before the S01 span,
        // the expected name is the one set on the record.
        vo.setXmlTemplate(vo.getXmlTemplate().replaceFirst(" UserFullName=\"[^\"]*\"", "").replace("<span class=\"S01\">",
                "<img class=\"inratio imgcls\" name=\"UserPhoto\" src=\"photo.gif\"/><span class=\"S01\">"));
        vo.setUserFullName("Cher");
        vo.setEncoderUrl(null);
        database().updateRecordByActivationCode(CARD, vo);
        // Both the database row and the in-memory card list are refreshed before the screen opens.
        Common.reload(database());
        PrimaryCardActivity card = start(PrimaryCardActivity.class, singlePayment(position));
        assertEquals("Cher", text(card, R.id.tvFirstNameValue));
        // A one-word name fills the first name and leaves the last name empty.
        assertEquals("", text(card, R.id.tvLastNameValue));
        assertEquals("Harbor Card Services", text(card, R.id.tvMiriIssuerName));
    }

    @Test
    public void leftAndRightStepThroughThePanelsToTheQrCode() throws Exception {
        int position = activateInVault(CARD);
        PrimaryCardActivity card = start(PrimaryCardActivity.class, singlePayment(position));
        WebView page = card.findViewById(R.id.cardwebview);
        assertEquals("1  of 4", text(card, R.id.cardnumberPicker));
        card.onClickLeft(null);
        // Left on the first panel stays at 1.
        assertEquals("1 of 4", text(card, R.id.cardnumberPicker));

        card.onClickRight(null);
        assertEquals("2 of 4", text(card, R.id.cardnumberPicker));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h2>Offers</h2>"));
        card.onClickRight(null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h2>News</h2>"));
        card.onClickRight(null);
        // This fourth right click is already at the last panel and keeps it at 4 of 4.
        card.onClickRight(null);
        assertEquals("4 of 4", text(card, R.id.cardnumberPicker));
        ImageView qr = card.findViewById(R.id.cardqr_image);
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.lnrDynamicNumName).getVisibility());

        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The drawn pixels are decoded with ZXing, so the QR content itself is checked, not only
        // that an image is set.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String data = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        MiriVO vo = Common.miriVOs.get(position);
        // Built from the card's live values: the number without dashes, the full name, the display
        // expiry without its slash, the CVV and the account number, between fixed separators.
        assertEquals("%B" + vo.getDynamicNumber().replace("-", "") + "^John Smith^"
                + vo.getDisplayExpiry().replace("/", "") + "101 " + vo.getCvv() + " 1234567?0", data);

        card.onClickLeft(null);
        assertEquals("3 of 4", text(card, R.id.cardnumberPicker));
        // Leaving the QR panel hides the image but keeps its space in the layout.
        assertEquals(View.INVISIBLE, qr.getVisibility());
    }

    @Test
    public void countdownEndsInCreateNewWhichAsksForThePasswordAgain() {
        int position = activateInVault(OTHER_CARD);
        PrimaryCardActivity card = start(PrimaryCardActivity.class, singlePayment(position));
        View createNew = card.findViewById(R.id.cardbt_create_new);
        // The main looper runs only as far as it is idled, so each idleFor moves the countdown on
        // by that many seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text(card, R.id.cardtv_timer).matches("New Number in \\d+s"));

        // The card's 12 months of duration give a 32 s countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(28));
        // After 30 of the 32 seconds the button is still off; 3 more seconds pass the end.
        assertTrue(!createNew.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(createNew.isEnabled());
        assertEquals("", text(card, R.id.cardtv_timer));
        clearStarted();
        card.onClickCreateNew(null);
        // Create New passes the same card position to the password screen.
        assertEquals(position, next(card, PasswordActivity.class).getIntExtra("miriposition", 0));
    }
}
