/*
 * Tests the two launch screens, the intro and the vault's card grid. Cards are written straight
 * into the database by save rather than by activation, so these tests need no service answers; the
 * vault and the single-card start read the cards back from there. The checks cover the adapter
 * counts and item texts, where a tap, a long press or the add button leads, and what happens when
 * the last card is deleted.
 */
package com.dorlatec.MiriCardVault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.dorlatec.MiriCardVault.biz.MiriDBHandler;
import com.dorlatec.mirilib.activity.MiriIntroActivity;
import com.dorlatec.mirilib.activity.PasswordActivity;
import com.dorlatec.mirilib.activity.StepOneActivity;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriVO;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The two starts, the intro and the home grid. */
public class StartTest extends MiriTestBase {

    /** Saves a card the way activation does, through MiriDBHandler.addRecord. */
    private static void save(String code, String issuer, String displayName, String icon) {
        MiriVO vo = new MiriVO();
        vo.setActivationCode(code);
        vo.setIssuerName(issuer);
        vo.setAppDisplayName(displayName);
        vo.setIcon1(icon);
        vo.setMaxAppFailures(3);
        vo.setXmlTemplate("<product UserFullName=\"Ann+Lee\"><page panel=\"Password\"><html>x</html></page></product>");
        // Only the fields set here are stored; the rest of the VO is left at its defaults.
        database().addRecord(vo);
    }

    private static String pngIcon() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8x8 bitmap is compressed to PNG and Base64-encoded, which is the form setIcon1 takes
        // here; its pixels do not matter.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    private static String gridText(GridView grid, int position) {
        View item = grid.getAdapter().getView(position, null, grid);
        // Every item must get an image, whether it is the custom icon or the default one.
        assertNotNull(((ImageView) item.findViewById(R.id.item_image)).getDrawable());
        return text(item, R.id.item_text);
    }

    /** Long-presses the first grid entry and confirms the delete. */
    private static void deleteFirst(MainVaultActivity vault, GridView grid) {
        // The long press is called directly on grid position 0, with no row view.
        vault.onItemLongClick(grid, null, 0, 0);
        idle();
        assertEquals("Are you sure to delete Account", dialogMessage());
        // The positive button confirms the delete.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void vaultWithoutCardsOpensTheIntro() {
        MainVaultActivity vault = start(MainVaultActivity.class);
        next(vault, MiriIntroActivity.class);
        // With no saved cards, the vault forwards to the intro and finishes.
        assertTrue(vault.isFinishing());
    }

    @Test
    public void introShowsItsPictureNextOpensTheCodeScreenAndBackCloses() {
        start(MainVaultActivity.class);
        MiriIntroActivity intro = start(MiriIntroActivity.class);
        // Drawable objects differ from one load to the next, so their constant states are compared
        // to check that the background is the intro picture.
        assertSame(intro.getResources().getDrawable(R.drawable.miricard_intro).getConstantState(),
                intro.findViewById(R.id.rl).getBackground().getConstantState());
        intro.onClickNext(null);
        next(intro, StepOneActivity.class);
        assertTrue(intro.isFinishing());

        MiriIntroActivity again = start(MiriIntroActivity.class);
        // The back key finishes the intro.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }

    @Test
    public void vaultGridShowsEachCardAndHidesAddAtEight() {
        save("C1", "Issuer One", "Shown Name", pngIcon());
        save("C2", "Issuer Two", "Ignored without icon", null);
        // Five more cards with neither a name nor an icon bring the total to seven.
        for (int i = 3; i <= 7; i++) {
            save("C" + i, "Issuer " + i, null, null);
        }
        ActivityController<MainVaultActivity> controller = Robolectric.buildActivity(MainVaultActivity.class).setup();
        MainVaultActivity vault = controller.get();
        GridView grid = vault.findViewById(R.id.gridview);
        assertEquals(7, grid.getAdapter().getCount());
        // A custom icon shows the display name; the default icon shows the issuer.
        assertEquals("Shown Name", gridText(grid, 0));
        assertEquals("Issuer Two", gridText(grid, 1));
        // The add button still shows at seven cards.
        assertEquals(View.VISIBLE, vault.findViewById(R.id.btn_add_new).getVisibility());

        save("C8", "Issuer 8", null, null);
        // Pausing and resuming reloads the grid from the database, so the eighth card appears and
        // the add button hides.
        controller.pause().resume();
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals(View.INVISIBLE, vault.findViewById(R.id.btn_add_new).getVisibility());
    }

    @Test
    public void gridTapOpensPasswordLongPressDeletesAndAddOpensCodeScreen() {
        save("C1", "Issuer One", null, null);
        save("C2", "Issuer Two", null, null);
        MainVaultActivity vault = start(MainVaultActivity.class);
        GridView grid = vault.findViewById(R.id.gridview);

        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // Grid positions count from 0 while miriposition counts from 1, so tapping item 1 passes
        // 2.
        assertEquals(2, next(vault, PasswordActivity.class).getIntExtra("miriposition", 0));

        deleteFirst(vault, grid);
        MiriDBHandler db = database();
        assertEquals(1, db.getrecordsCount());
        // Deleting grid position 0 removes C1, leaving C2 first.
        assertEquals("C2", db.getAllRecords().get(0).getActivationCode());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Issuer Two", gridText(grid, 0));

        vault.onAddMiriId(null);
        next(vault, StepOneActivity.class);

        // Deleting the only card left opens the intro.
        deleteFirst(vault, grid);
        // The database is empty after the last delete.
        assertEquals(0, database().getrecordsCount());
        next(vault, MiriIntroActivity.class);
    }

    @Test
    public void singleCardStartOpensTheFirstCardsPasswordOrTheIntro() {
        MainActivity empty = start(MainActivity.class);
        // With no cards, the single start opens the intro.
        next(empty, MiriIntroActivity.class);

        save("C1", "Issuer One", null, null);
        MainActivity single = start(MainActivity.class);
        Intent password = next(single, PasswordActivity.class);
        // With a card saved, the single start opens the password screen of position 1.
        assertEquals(1, password.getIntExtra("miriposition", 0));
        assertEquals(MainActivity.class, Common.HOME_CLASS);
        // The single start records MainActivity as the home class and clears the vault flag.
        assertTrue(!Common.isVault);
    }
}
