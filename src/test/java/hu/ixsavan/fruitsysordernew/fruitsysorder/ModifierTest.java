/*
 * Walks one product with a required group through the modositok picker. OK with nothing picked is
 * refused with a dialog, and picks plus free text build the line's modifier text and price.
 * Reopening the picker edits the same line, and cancelling a fresh pick adds nothing. The sent
 * line carries the picks, the free text and the summed price.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.nimbusds.jose.shaded.gson.JsonArray;
import com.nimbusds.jose.shaded.gson.JsonObject;

import org.junit.Test;

/** The modifier picker (request 1): a product with a required group, editing its line, sending it. */
public class ModifierTest extends AppTest {

    /** Taps a picker row: the row, not its text, hears the tap. */
    void tapRow(String text) {
        ((View) device.find(text).getParent()).performClick();
        device.run(50);
    }

    /**
     * Taps the picker's modosok view, then gives it 100 ms to close or show its dialog.
     */
    void ok() {
        device.top().findViewById(R.id.modosok).performClick();
        device.run(100);
    }

    @Test
    public void requiredGroupPickEditCancelAndSend() {
        FullscreenActivity order = openTable(ANNA, "1234", "Asztal 1");
        order("Ételek", "Főételek", "Rántott csirkemell");
        modositok picker = device.until(modositok.class, 3000);

        ok();
        // With no choice made in the required group, OK is refused and the dialog names the group.
        assertTrue(dialogText(), dialogText().startsWith("Kérem válasszon: Köret"));
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        // Confirming the dialog keeps the same picker instance on top, with nothing lost.
        assertTrue(device.top() == picker);

        tapRow("Petrezselymes burgonya");
        tapRow("Tartármártás");
        ((EditText) picker.findViewById(R.id.extramodos)).setText("Jól átsütve");
        ok();
        device.until(FullscreenActivity.class, 3000);
        assertEquals(1, order.felutlist.size());
        felutestype line = order.felutlist.get(0);
        // The text starts with a newline, lists picks in tap order and puts the free text last.
        // The sum adds only 250 to 3490, so the chosen potato side adds nothing.
        assertEquals("\nPetrezselymes burgonya, Tartármártás, Jól átsütve", line.getmodosstring());
        assertEquals(3490 + 250, line.getosszeg(), 0.001);
        assertTrue(device.visibleTexts().contains("Rántott csirkemell Petrezselymes burgonya, Tartármártás, Jól átsütve"));

        // modosclick reopens the picker for the selected line; the count staying at 1 afterwards
        // shows the edit replaced that line.
        order.modosclick(order.tmodos);
        picker = device.until(modositok.class, 3000);
        // The free text comes back into extramodos, so the edit starts from the saved line.
        assertEquals("Jól átsütve", ((EditText) picker.findViewById(R.id.extramodos)).getText().toString());
        tapRow("Párolt zöldség");   // the group of one swaps its choice
        tapRow("Ketchup");
        ok();
        device.until(FullscreenActivity.class, 3000);
        assertEquals(1, order.felutlist.size());
        // The swapped side takes the old side's first place, Ketchup goes after Tartármártás, and
        // the free text stays last.
        assertEquals("\nPárolt zöldség, Tartármártás, Ketchup, Jól átsütve", order.felutlist.get(0).getmodosstring());
        // The sum is 3490 + 300 + 250 + 150 = 4190, the same total the server must receive below.
        assertEquals(3490 + 300 + 250 + 150, order.felutlist.get(0).getosszeg(), 0.001);

        tapProduct("Rántott csirkemell");
        device.until(modositok.class, 3000);
        // A fresh pick cancelled with Mégsem must not add a second line.
        device.tap("Mégsem");
        device.until(FullscreenActivity.class, 3000);
        assertEquals(1, order.felutlist.size());

        send(order);
        JsonObject sent = AppStart.server.tableState(1).getAsJsonArray("lines").get(0).getAsJsonObject();
        assertEquals("Jól átsütve", sent.get("extra_modos").getAsString());
        JsonArray mods = sent.getAsJsonArray("modositok");
        // The three picks go as modositok entries, and the free text goes separately as
        // extra_modos rather than as a fourth entry.
        assertEquals(3, mods.size());
        assertEquals(3, mods.get(0).getAsJsonObject().get("modositoid").getAsLong());
        assertEquals(4190, sent.get("ar").getAsDouble(), 0.001);
    }
}
