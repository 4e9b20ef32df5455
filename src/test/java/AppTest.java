/*
 * Starts the MIDlet once for the whole class in headless MicroEmulator, with a temporary JAD whose
 * MIDlet-Version is 2.5.1, then works on the static canvas and NavBar it created. tap feeds
 * pointer events to the canvas and reads keyText after each, and the resource tests call
 * DataPatcher and ResourceStore directly. All tests share that static state, so each test that
 * changes NavBar.inputLocked, DataPatcher.codeBase or ResourceStore.marker restores it in a
 * finally block.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import org.junit.BeforeClass;
import org.junit.Test;

// Starts the app as the phone does, in MicroEmulator (headless), and acts on what it created.
public class AppTest {

    @BeforeClass
    public static void startMIDlet() throws Exception {
        // Set before the emulator starts, so it runs without a window.
        System.setProperty("java.awt.headless", "true");
        File jad = File.createTempFile("app", ".jad");
        jad.deleteOnExit();
        FileWriter writer = new FileWriter(jad);
        writer.write("MIDlet-Version: 2.5.1\n");
        writer.close();
        // The JAD's MIDlet-Version is what the version test expects to find in resource 86.
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system",
                "--propertiesjad", jad.getPath(), "CMIDlet"});
    }

    /**
     * Returns the key text after the press and after the release, such as "pressed -6, released
     * -6".
     */
    private static String tap(int x, int y) {
        CMIDlet.canvas.pointerPressed(x, y);
        String pressed = CMIDlet.canvas.keyText;
        CMIDlet.canvas.pointerReleased(x, y);
        return pressed + ", " + CMIDlet.canvas.keyText;
    }

    @Test
    public void barSendsTheTappedButtonsKeyCodes() {
        assertEquals("pressed -6, released -6", tap(40, CMIDlet.barTop + 20));
        assertEquals("pressed -4, released -4", tap(200, CMIDlet.barTop + 60));
    }

    @Test
    public void tapOnAnEdgeOrOutsideTheButtonsSendsMinus128() {
        assertEquals("pressed -128, released -128", tap(80, CMIDlet.barTop + 20));
        assertEquals("pressed -128, released -128", tap(120, CMIDlet.barTop + 40));
        assertEquals("pressed -128, released -128", tap(120, CMIDlet.barTop - 10));
    }

    @Test
    public void lockedInputSendsNothing() {
        // This tap leaves keyText as "released -1"; with input locked, neither half of the next
        // tap changes it.
        tap(120, CMIDlet.barTop + 20);
        NavBar.inputLocked = true;
        try {
            assertEquals("released -1, released -1", tap(120, CMIDlet.barTop + 60));
        } finally {
            NavBar.inputLocked = false;
        }
    }

    @Test
    public void screenShowsResource86WithTheVersion() {
        assertEquals("Version 2.5.1\n", CMIDlet.canvas.versionText);
    }

    @Test
    public void otherAndMissingResources() {
        // With codeBase 0 there is no resource 87, so null comes back.
        assertNull(DataPatcher.getPatchedBytes(87));
        DataPatcher.codeBase = 1;
        try {
            // 86 is now another number: it comes back as read.
            assertEquals("Version @VERSION@\n", new String(DataPatcher.getPatchedBytes(86)));
            // 87 now takes the version, but there is no resource 87.
            assertNull(DataPatcher.getPatchedBytes(87));
        } finally {
            DataPatcher.codeBase = 0;
        }
    }

    @Test
    public void onlyTheFirstOccurrenceIsReplaced() {
        byte[] marker = ResourceStore.marker;
        try {
            // With "@" as marker, only the first "@" is replaced, which leaves "VERSION@" behind.
            ResourceStore.marker = "@".getBytes();
            assertEquals("Version 2.5.1VERSION@\n", new String(DataPatcher.getPatchedBytes(86)));
            // A marker that never occurs leaves the bytes exactly as read.
            ResourceStore.marker = "#".getBytes();
            assertArrayEquals(ResourceStore.readResource(86), DataPatcher.getPatchedBytes(86));
        } finally {
            ResourceStore.marker = marker;
        }
    }
}
