/*
 * Exercises the card, journal and seed tables of the app's SQLite helper through its public
 * methods: adding, reading, updating, renaming and deleting, with counts checked after each step.
 * It also checks that Common.reload turns a stored template into numbered cards with their pages,
 * that journal reads come back newest first, and that reads close what they open.
 */
package com.dorlatec.MiriCardVault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorlatec.MiriCardVault.biz.MiriDBHandler;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriJournalVO;
import com.dorlatec.mirilib.common.MiriVO;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowCloseGuard;

/** Cards, journal and seed table on a real SQLite database. */
public class DataStoreTest extends MiriTestBase {

    /**
     * Builds a card whose fields derive from the code, with a fixed expiry instant so the
     * read-back can be compared for equality.
     */
    private static MiriVO card(String code) {
        MiriVO vo = new MiriVO();
        vo.setActivationCode(code);
        vo.setIssuerName("Issuer " + code);
        vo.setSdrSeedData("seed-" + code);
        vo.setDurationMonths(12);
        vo.setMaxAppFailures(5);
        vo.setExpiryDate(new Date(1893456000000L));
        vo.setXmlTemplate("<product/>");
        return vo;
    }

    /**
     * A journal entry keyed by its bin value, with a fixed date text.
     */
    private static MiriJournalVO payment(String code, String bin, String type) {
        MiriJournalVO vo = new MiriJournalVO();
        vo.setActivationcode(code);
        vo.setBinValue(bin);
        vo.setPaymentType(type);
        vo.setDatev("01.02.26");
        return vo;
    }

    @Test
    public void cardsAreAddedReadUpdatedAndDeleted() {
        MiriDBHandler db = database();
        db.addRecord(card("A1"));
        db.addRecord(card("B2"));
        assertEquals(2, db.getrecordsCount());

        MiriVO read = db.getRecordByActivationCode("A1");
        assertEquals("Issuer A1", read.getIssuerName());
        assertEquals("seed-A1", read.getSdrSeedData());
        assertEquals(12, read.getDurationMonths());
        assertEquals(5, read.getMaxAppFailures());
        assertEquals(new Date(1893456000000L), read.getExpiryDate());
        assertNull(db.getRecordByActivationCode("none"));

        // Updating by the old code with a record carrying a new code renames the row: A1 no longer
        // exists, A9 holds the change, and a second update by A1 matches 0 rows.
        read.setActivationCode("A9");
        read.setPasswordMismatchCount(2);
        assertEquals(1, db.updateRecordByActivationCode("A1", read));
        assertNull(db.getRecordByActivationCode("A1"));
        assertEquals(2, db.getRecordByActivationCode("A9").getPasswordMismatchCount());
        assertEquals(0, db.updateRecordByActivationCode("A1", read));

        // updateSeedData can also move a card to a new code; with the same code on both sides it
        // only replaces the seed.
        db.updateSeedData("B2", "B3", "new-seed", 5, "12/31/2030", "sim");
        assertNull(db.getRecordByActivationCode("B2"));
        assertEquals("new-seed", db.getRecordByActivationCode("B3").getSdrSeedData());
        db.updateSeedData("B3", "B3", "same-code-seed", 6, "12/31/2031", "sim");
        assertEquals("same-code-seed", db.getRecordByActivationCode("B3").getSdrSeedData());

        List<MiriVO> all = db.getAllRecords();
        // A9 and B3 are the two rows left.
        assertEquals(2, all.size());
        db.deleteRecord("A9");
        assertEquals(1, db.getrecordsCount());
        db.deleteAllRecords();
        assertEquals(0, db.getrecordsCount());
    }

    @Test
    public void reloadNumbersCardsFromOneAndSplitsTheirPages() {
        MiriDBHandler db = database();
        MiriVO vo = card("A1");
        vo.setXmlTemplate("<product UserFullName=\"A+B\"><page panel=\"Primary\"><html>p</html></page>"
                + "<page panel=\"SelectPayment\" image=\"Image1\"><html>s</html></page>"
                + "<page panel=\"Offers\"><html>o</html></page><page panel=\"News\"><html>n</html></page></product>");
        db.addRecord(vo);
        Common.reload(db);
        // Reload numbers cards from 1, so the only card is at index 1.
        MiriVO loaded = Common.miriVOs.get(1);
        assertEquals(12, loaded.getDurationMonths());
        assertEquals(4, loaded.getMiriPageVOS().size());
        // The SelectPayment page is not additional; Offers and News are, giving a count of 2.
        assertEquals(false, loaded.getMiriPageVOS().get("SelectPayment").isAdditional());
        assertEquals(2, loaded.getAdditionalPagesCount());
        // News is at index 1 of the panel list but at additional position 2, so the two numberings
        // differ by one.
        assertEquals("News", loaded.getPanelList().get(1));
        assertEquals(2, loaded.getMiriPageVOS().get("News").getAdditionalPosition());
    }

    @Test
    public void journalIsKeptPerCardNewestFirst() {
        MiriDBHandler db = database();
        db.addJournalRecord(payment("A1", "bin1", "S"));
        db.addJournalRecord(payment("A1", "bin2", "R"));
        db.addJournalRecord(payment("B2", "bin3", "N"));
        assertEquals(3, db.getjournalrecordsCount());

        List<MiriJournalVO> a1 = db.getAllJournalRecords("A1");
        assertEquals(2, a1.size());
        // bin2 was added last and comes first.
        assertEquals("bin2", a1.get(0).getBinValue());
        assertEquals("bin1", a1.get(1).getBinValue());
        assertEquals("N", db.getRecordByBinValue("bin3").getPaymentType());
        assertNull(db.getRecordByBinValue("none"));

        MiriJournalVO edit = a1.get(1);
        edit.setAmount("15.00");
        edit.setMerchant("Shop");
        assertEquals(1, db.updateRecordByBinValue("bin1", edit));
        assertEquals("15.00", db.getRecordByBinValue("bin1").getAmount());
        // The three-argument update also renames the bin value, from bin1 to bin9.
        assertEquals(1, db.updateRecordByBinValue("bin1", "bin9", edit));
        assertEquals("Shop", db.getRecordByBinValue("bin9").getMerchant());

        db.deleteJournalRecord("bin9");
        assertEquals(1, db.getAllJournalRecords("A1").size());
        db.deleteJournalRecordByActivationCode("A1");
        assertEquals(0, db.getAllJournalRecords("A1").size());
        // Deleting A1's journal leaves B2's single row.
        assertEquals(1, db.getjournalrecordsCount());

        db.addRecord(card("A1"));
        db.deleteAllRecords();
        // Clearing all cards also clears the journal, B2's row included, though no card B2 was
        // ever stored.
        assertEquals(0, db.getjournalrecordsCount());
    }

    @Test
    public void readsCloseTheirCursorAndDatabaseAlsoWhenNothingMatches() {
        MiriDBHandler db = database();
        db.addRecord(card("A1"));
        db.addJournalRecord(payment("A1", "bin1", "S"));
        db.getRecordByActivationCode("A1");
        db.getAllRecords();
        db.getRecordByBinValue("bin1");
        db.getAllJournalRecords("A1");
        db.getAllJournalRecords("none");
        // Robolectric's CloseGuard records any cursor or database left open; an empty list shows
        // every read above closed both, the read with no match included.
        assertEquals("[]", ShadowCloseGuard.getErrors().toString());
    }

    @Test
    public void seedTableStartsEmptyAndIsCleared() {
        MiriDBHandler db = database();
        assertEquals(0, db.getseedrecordsCount());
        // Written with raw SQL and a bound argument, giving the table one row to count and clear.
        db.getWritableDatabase().execSQL("INSERT INTO miriSeedTable (accountNumber) VALUES (?)", new Object[]{"1234567"});
        assertEquals(1, db.getseedrecordsCount());
        db.deleteAllSeedRecords();
        assertEquals(0, db.getseedrecordsCount());
    }
}
