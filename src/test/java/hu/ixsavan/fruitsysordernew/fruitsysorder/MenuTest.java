/*
 * Orders a multi-part menu on the order screen and follows its card panel, menukatView. OK stays
 * disabled until both cards have a product. OK adds the menu and its parts as lines sharing one
 * menu_id, and cancel drops a half-built menu. The server keeps that grouping after the send.
 * Further tests check that a round set on one part moves every part, and that a menu and a linked
 * product survive a saved-state rebuild and are each deleted as one group.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.nimbusds.jose.shaded.gson.JsonArray;
import com.nimbusds.jose.shaded.gson.JsonObject;

import org.junit.Test;

import java.util.List;

/** A menu: its cards (menu_kategorialist), a product for each, OK or cancel, and sending it. */
public class MenuTest extends AppTest {

    /** Taps a card: the card, not its text, hears the tap. */
    void tapCard(String name) {
        ((View) Device.find(device.top().findViewById(R.id.menukatview), name).getParent()).performClick();
        // Gives the click's posted work 50 ms to run before the next step.
        device.run(50);
    }

    /** Orders the day's menu with its soup and main course. */
    void orderMenu() {
        order("Menük", "Napi menü");
        tapProduct("Húsleves");
        // The soup goes to the first card, which is active when the menu opens; the main course
        // needs its card tapped first.
        tapCard("Főétel");
        tapProduct("Pörkölt nokedlivel");
        device.tap("OK");
    }

    @Test
    public void cardsFilledThenOkAddsTheMenuCancelAddsNothing() {
        FullscreenActivity order = openTable(ANNA, "1234", "Asztal 1");
        order("Menük", "Napi menü");
        assertEquals(View.VISIBLE, order.menukatView.getVisibility());
        assertFalse(order.menuoktv.isEnabled());

        tapProduct("Húsleves");
        assertFalse(order.menuoktv.isEnabled());
        order.menuokclick(order.menuoktv);   // a tap on the greyed button adds nothing
        // Nothing reaches felutlist before OK, not even the menu line itself.
        assertEquals(0, order.felutlist.size());
        tapCard("Főétel");
        tapProduct("Pörkölt nokedlivel");
        assertTrue(order.menuoktv.isEnabled());
        assertTrue(device.visibleTexts().containsAll(List.of("Leves", "Húsleves", "Főétel", "Pörkölt nokedlivel")));
        device.tap("OK");

        assertEquals(View.INVISIBLE, order.menukatView.getVisibility());
        // OK adds three lines: the menu first, then its parts in card order. The loop below
        // requires all three to share the menu's menu_id.
        assertEquals(3, order.felutlist.size());
        assertEquals("Napi menü", order.felutlist.get(0).nev);
        assertEquals("Húsleves", order.felutlist.get(1).nev);
        assertEquals("Pörkölt nokedlivel", order.felutlist.get(2).nev);
        for (felutestype line : order.felutlist)
            assertEquals(order.felutlist.get(0).menu_id, line.menu_id);

        // A second menu is half filled and then cancelled. The count stays at 3, so cancel drops
        // both the menu line and its picked parts.
        tapProduct("Napi menü");
        tapProduct("Paradicsomleves");
        tapCard("Főétel");
        tapProduct("Rántott sajt");
        order.menumegsemclick(order.menumegsemtv);
        assertEquals(View.INVISIBLE, order.menukatView.getVisibility());
        assertEquals(3, order.felutlist.size());

        send(order);
        assertEquals(List.of("Napi menü", "Húsleves", "Pörkölt nokedlivel"), AppStart.server.openLineNames(1));
        JsonArray lines = AppStart.server.tableState(1).getAsJsonArray("lines");
        JsonObject main = lines.get(0).getAsJsonObject();
        // The price, 2990, sits on the menu line, the first line on the server.
        assertEquals(2990, main.get("ar").getAsDouble(), 0.001);
        // Every sent line's menu_id equals the menu line's rendelesid, so the parts point at the
        // menu's own server-side id.
        for (int i = 0; i < 3; i++)
            assertEquals(main.get("rendelesid"), lines.get(i).getAsJsonObject().get("menu_id"));
    }

    @Test
    public void aRoundSetOnOneLineOfAMenuMovesTheWholeMenu() {
        FullscreenActivity order = openTable(ANNA, "1234", "Asztal 1");
        order.aktmenuid = 200;   // 200 menus ordered before on this screen
        orderMenu();
        // Builds row 1 of adapter3 directly and taps its kor3 control; every line of the menu must
        // end in round 3, not only that row.
        order.adapter3.getView(1, null, null).findViewById(R.id.kor3).performClick();
        for (felutestype line : order.felutlist)
            assertEquals(3, line.kor);
    }

    @Test
    public void aMenuAndALinkedProductStayTogetherAfterARotation() {
        FullscreenActivity order = openTable(ANNA, "1234", "Asztal 1");
        orderMenu();
        order("Italok", "Kávék", "Kávé");
        android.os.Bundle state = new android.os.Bundle();
        order.onSaveInstanceState(state);
        // Rebuilds the activity from the saved Bundle with the same intent, as a rotation does.
        org.robolectric.android.controller.ActivityController<FullscreenActivity> rotation = org.robolectric.Robolectric.buildActivity(FullscreenActivity.class, order.getIntent()).setup(state);
        FullscreenActivity rotated = rotation.get();
        // Gives the rebuilt screen 800 ms to restore its lines before they are read.
        device.run(800);
        // Five lines: the menu and its two parts, then the coffee and its linked water.
        assertEquals(5, rotated.felutlist.size());
        // Index 2, the menu's last part, must keep almenu 1 through the rebuild.
        assertEquals(1, rotated.felutlist.get(2).almenu);
        rotated.setselected(0);
        rotated.deleteclick(rotated.tdelete);
        assertEquals(2, rotated.felutlist.size());
        rotated.setselected(0);
        // Deleting the coffee removes its linked water too, leaving none.
        rotated.deleteclick(rotated.tdelete);
        assertTrue(rotated.felutlist.isEmpty());
        // The rebuilt activity was created outside device, so its lifecycle is ended here
        // explicitly.
        rotation.pause().stop().destroy();
    }
}
