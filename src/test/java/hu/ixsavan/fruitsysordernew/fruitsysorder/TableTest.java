/*
 * Logs in on terminal 1 through chooser(), which waits for the table chooser and lets it settle.
 * Its tests check which tables each user sees and how an order changes a table's state, the
 * accent-free search with its highlight, and the floor map. The floor map stores its view and
 * floor in beallitasok and opens a table with its extras.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

/** The table chooser: list, search, states, floor map. */
public class TableTest extends AppTest {

    private asztalvalaszt chooser(String user, String password) {
        connect(TERMINAL1);
        logIn(user, password);
        asztalvalaszt chooser = device.until(asztalvalaszt.class, 5000);
        device.run(300);
        return chooser;
    }

    @Test
    public void listShowsTheUsersTablesColouredByTheirState() {
        asztalvalaszt chooser = chooser(PETER, "1111");
        assertNotNull(device.find("Asztal 1"));
        assertNull("VIP box is for jog_szint_id 2 only", device.find("VIP box"));

        device.tap("Asztal 1");
        FullscreenActivity order = device.until(FullscreenActivity.class, 5000);
        device.run(500);
        order("Italok", "Ásványvíz 0,33 l");
        send(order);
        // After an order is sent, the first table's tipus1 turns to 1 while tipus2 stays 0.
        device.until(() -> chooser.asztallist.get(0).tipus1 == 1, 5000, "the open order's state");
        assertEquals(0, chooser.asztallist.get(0).tipus2);
    }

    @Test
    public void searchNarrowsTheTablesWithoutAccentsAndMarksTheMatch() {
        asztalvalaszt chooser = chooser(ANNA, "1234");
        chooser.keresesclick(null);
        // barp matches Bárpult without its accent, and the colour span covers the four matched
        // characters, 0 to 4.
        chooser.keresesmezo.setText("barp");
        device.run(200);
        assertNull(device.find("Asztal 1"));
        TextView bar = (TextView) device.find("Bárpult");
        Spanned text = (Spanned) bar.getText();
        ForegroundColorSpan mark = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(0, text.getSpanStart(mark));
        assertEquals(4, text.getSpanEnd(mark));
    }

    @Test
    public void floorMapKeepsItsFloorAndOpensTheTappedTable() {
        asztalvalaszt chooser = chooser(ANNA, "1234");
        assertEquals("a fresh install opens the list", View.GONE, chooser.pview.getVisibility());
        // nezetclick switches to the map and stores view 1. The map has two floor pages.
        chooser.nezetclick(null);
        device.run(300);
        assertEquals(1, beallitasok.aktasztalnezet);
        assertEquals(View.VISIBLE, chooser.pview.getVisibility());
        assertEquals(2, chooser.pwa.getCount());

        // Moving to the second page stores floor 2. The test then goes back to the first page,
        // where Asztal 2 is.
        chooser.pview.setCurrentItem(1);
        device.run(300);
        assertEquals(2, beallitasok.aktemelet);
        chooser.pview.setCurrentItem(0);
        device.run(300);

        // The table is a CustomRelativeLayout with a size, inside the floor container that holds
        // valoditerkep and has the plan's picture as its first child.
        View table = (View) device.find("Asztal 2").getParent();
        assertTrue(table instanceof CustomRelativeLayout);
        assertTrue("the table is laid out at its size", table.getWidth() > 0 && table.getHeight() > 0);
        assertTrue(((View) table.getParent()).findViewById(R.id.valoditerkep) != null);
        assertTrue("the floor plan's picture", ((android.view.ViewGroup) table.getParent()).getChildAt(0) instanceof android.widget.ImageView);
        table.performClick();
        FullscreenActivity order = device.until(FullscreenActivity.class, 5000);
        Intent opened = order.getIntent();
        // Tapping the table passes its id, name, payment right and seat count to the order screen.
        assertEquals(2L, opened.getLongExtra("asztalid", 0));
        assertEquals("Asztal 2", opened.getStringExtra("asztalnev"));
        assertEquals(1, opened.getIntExtra("vanfizettetesjog", 0));
        assertEquals(4, opened.getIntExtra("szekszam", 0));
    }
}
