/*
 * Drives the support screen, one card's journal list and the journal edit screen under
 * Robolectric, using the MiriTestBase helpers to activate cards and make payments. Each test
 * activates a card first, because journal entries and the list are keyed to a card's position and
 * activation code. pay adds one entry by opening the card screen after a single payment, and edit
 * then reaches the edit screen from the first row of the list. A test calls clearStarted before
 * each action it checks, so that next reads the activity that action started and not one left from
 * earlier setup.
 */
package com.dorlatec.MiriCardVault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dorlatec.mirilib.activity.JournalEditActivity;
import com.dorlatec.mirilib.activity.ListJournalActivity;
import com.dorlatec.mirilib.activity.PasswordActivity;
import com.dorlatec.mirilib.activity.PrimaryCardActivity;
import com.dorlatec.mirilib.activity.SupportActivity;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriJournalVO;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Support, the journal list and the journal edit screen. */
public class JournalTest extends MiriTestBase {

    /** Pays once with a single payment and shows the card; returns the number shown. */
    private static String pay(int position) {
        // Opening the card screen is the step that adds one "S" entry per call; the list test
        // counts on exactly that.
        start(PrimaryCardActivity.class, singlePayment(position));
        // The digits are read from the card's VO after the screen has shown it, and the dashes are
        // removed so that callers can compare plain digit strings.
        return Common.miriVOs.get(position).getDynamicNumber().replace("-", "");
    }

    private static View row(ListJournalActivity list, int index) {
        ListView view = list.findViewById(R.id.listview);
        // The row is built straight from the adapter with no view to reuse, so the test does not
        // depend on the list having been laid out.
        return view.getAdapter().getView(index, null, view);
    }

    private static JournalEditActivity edit(int position) {
        // Row 0 is the newest entry, so edit always opens the latest payment.
        ListJournalActivity list = start(ListJournalActivity.class, withPosition(ListJournalActivity.class, position));
        clearStarted();
        // Clicking the row's delete view opens the edit screen and finishes the list, and the
        // assert below checks that the list is finishing.
        row(list, 0).findViewById(R.id.delete).performClick();
        assertTrue(list.isFinishing());
        // Not made visible: under Robolectric the screen's global-layout listener, which sets the
        // soft input mode, would lay the window out again and again.
        return Robolectric.buildActivity(JournalEditActivity.class, next(list, JournalEditActivity.class))
                .create().start().resume().get();
    }

    @Test
    public void infoOpensSupportWhichShowsItsPageAndOpensTheJournal() {
        int position = activateInVault(CARD);
        PasswordActivity password = passwordScreen(position);
        clearStarted();
        password.onClickInfo(null);
        SupportActivity support = start(SupportActivity.class, next(password, SupportActivity.class));
        assertTrue(shadowOf(support.<WebView>findViewById(R.id.support_webview)).getLastLoadDataWithBaseURL().data
                .contains("First Harbor Bank support"));
        support.onClickJournal(null);
        // The default of 0 makes a missing extra fail, because card positions start at 1.
        assertEquals(position, next(support, ListJournalActivity.class).getIntExtra("miriposition", 0));
    }

    @Test
    public void journalListsOnlyThisCardsPaymentsNewestFirst() {
        activateInVault(CARD);
        int other = activateInVault(OTHER_CARD);
        // Common.miriVOs is read from index 1, so two cards sit at positions 1 and 2, and CARD
        // takes the one that OTHER_CARD did not; for example, if other is 1, position is 2.
        int position = other == 1 ? 2 : 1;
        String older = pay(position);
        String newer = pay(position);
        // The other card's payment must not appear, and this is why the count below stays at 2.
        pay(other);

        ListJournalActivity list = start(ListJournalActivity.class, withPosition(ListJournalActivity.class, position));
        assertEquals(2, ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("S", text(first, R.id.pt));
        assertEquals(new SimpleDateFormat("MM.dd.yy").format(new Date()), text(first, R.id.dt));
        // substring(6) drops the first six digits, and the list shows the rest after four dots.
        assertEquals("...." + newer.substring(6), text(first, R.id.cn));
        // Merchant and amount stay empty until the entry is edited.
        assertEquals("", text(first, R.id.mt));
        assertEquals("", text(first, R.id.amtt));
        assertEquals("...." + older.substring(6), text(row(list, 1), R.id.cn));
        assertEquals("BIN\n412345....", text(list, R.id.hcn));
        assertEquals("< Support", text(list, R.id.support));
    }

    @Test
    public void anEntryWhoseNumberCannotBeReadStillOpens() {
        int position = activateInVault(CARD);
        MiriJournalVO entry = new MiriJournalVO();
        entry.setActivationcode(CARD);
        entry.setBinValue("unreadable");
        entry.setPaymentType("S");
        // The record goes straight into the database, skipping the card screen, so its BIN value
        // cannot be turned into a number.
        database().addJournalRecord(entry);
        assertEquals("", text(edit(position), R.id.cnumber));
    }

    @Test
    public void editTakesCentsSavesDeletesAndCloses() {
        int position = activateInVault(CARD);
        String number = pay(position);
        JournalEditActivity edit = edit(position);
        assertEquals("Single Payment", text(edit, R.id.paymentType));
        // The regex adds a space after every run of four digits that another digit follows, so
        // "12345678" becomes "1234 5678" with no trailing space.
        assertEquals(number.replaceAll("(\\d{4})(?=\\d)", "$1 "), text(edit, R.id.cnumber));
        EditText amount = edit.findViewById(R.id.amount);
        amount.append("1");
        // Each digit is taken as cents: "1" shows as 0.01.
        assertEquals("0.01", amount.getText().toString());
        for (String digit : new String[]{"5", "0", "0"}) {
            amount.append(digit);
        }
        // The digits shift left one at a time, 0.15, then 1.50, then 15.00.
        assertEquals("15.00", amount.getText().toString());
        type(edit, R.id.merchant, "Corner Cafe");
        type(edit, R.id.desc, "Lunch");
        clearStarted();
        edit.onClickSave(null);
        ListJournalActivity list = start(ListJournalActivity.class, next(edit, ListJournalActivity.class));
        assertEquals("Corner Cafe", text(row(list, 0), R.id.mt));
        assertEquals("15.00", text(row(list, 0), R.id.amtt));
        assertEquals("Lunch", database().getAllJournalRecords(CARD).get(0).getDesc());

        edit = edit(position);
        // An emptied amount is saved as 0.00, while the merchant keeps its earlier value.
        type(edit, R.id.amount, "");
        edit.onClickSave(null);
        MiriJournalVO saved = database().getAllJournalRecords(CARD).get(0);
        assertEquals("0.00", saved.getAmount());
        assertEquals("Corner Cafe", saved.getMerchant());

        edit = edit(position);
        clearStarted();
        edit.onClickClose(null);
        next(edit, ListJournalActivity.class);
        assertTrue(edit.isFinishing());

        edit = edit(position);
        edit.onClickDelete(null);
        // Idling the main looper lets the confirmation dialog show before its message is read.
        idle();
        assertEquals("Do you really want to delete?", dialogMessage());
        clearStarted();
        // Only the positive button removes the record and returns to the list.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, database().getAllJournalRecords(CARD).size());
        next(edit, ListJournalActivity.class);
    }
}
