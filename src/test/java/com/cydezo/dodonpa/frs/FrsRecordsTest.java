/*
 * Drives the configurator's record views through Swing. Each test builds a record's view and loads
 * raw int words as an FrsBaseRecord. It then reads or edits the shown controls on the event
 * dispatch thread and checks the words or property text the record gives back. Panels are located
 * by the title of their TitledBorder and other controls by type, so the tests depend on those
 * titles and on component order.
 */
package com.cydezo.dodonpa.frs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.Test;

/**
 * Record views of the configurator: editing and packing.
 */
public class FrsRecordsTest {

    /**
     * Depth-first search for the first component of the type. With a non-null title, only a JPanel
     * whose border is a TitledBorder with exactly that title matches. With null, the first
     * instance of the type anywhere below the container is taken; for the scroll bar, spinner and
     * combo this means the first in component order. Returns null when nothing matches.
     */
    private static <T extends Component> T find(Container c, Class<T> type, String borderTitle) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (borderTitle == null || (child instanceof JPanel
                    && ((JPanel) child).getBorder() instanceof TitledBorder
                    && borderTitle.equals(((TitledBorder) ((JPanel) child).getBorder()).getTitle())))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T t = find((Container) child, type, borderTitle);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Editing the third LED behavior changes that entry only. */
    @Test
    public void ledBehaviorEditChangesTheShownEntry() throws Exception {
        final FrsLedBehaviorRecord record = new FrsLedBehaviorRecord();
        final int[] entries = {0x08000000, 0x10000000, 0x18000000}; // blink entries, priority 1, 2, 3
        // Views are created and changed on the event dispatch thread. An assertion that fails
        // inside run reaches the test as an InvocationTargetException from invokeAndWait, so the
        // test still fails.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                FrsRecordDisplayPanel view = record.createView();
                // The view exists before the data is loaded, so the test relies on loading to
                // refresh a view that is already built.
                record.setRecordData(new FrsBaseRecord(FrsRecordType.BEHAVIOR_LED, entries));
                // Scroll bar value 2 selects the third entry, which the panel titled Blink[2] then
                // shows.
                find(view, JScrollBar.class, null).setValue(2);
                JPanel blink = find(view, JPanel.class, "Blink[2]");
                assertNotNull(blink);
                // The first spinner of the blink panel is its priority.
                find(blink, JSpinner.class, null).setValue(9);
            }
        });
        // Read after invokeAndWait has returned, so every edit made on the event thread is already
        // applied.
        int[] data = record.getDataInt();
        assertEquals(0x08000000, data[0]);
        assertEquals(0x10000000, data[1]);
        // The first two words stay as loaded. The third carries priority 9 where it held 3, so
        // 0x18000000 (3 << 27) becomes 0x48000000 (9 << 27).
        assertEquals(0x48000000, data[2]);
    }

    /** Loading a button map of two entries shows the first as the current entry. */
    @Test
    public void buttonMapOfTwoEntriesShowsTheFirst() throws Exception {
        final FrsButtonMapRecord record = new FrsButtonMapRecord();
        // Four words make the two entries, two words each; 0xABCD, the second word of the first
        // entry, is the HID message the view should show.
        final int[] entries = {0x10000001, 0xABCD, 0x10000002, 0x1234}; // HID messages on
        final String[] shown = new String[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                FrsRecordDisplayPanel view = record.createView();
                record.setRecordData(new FrsBaseRecord(FrsRecordType.MAP_BUTTON, entries));
                assertNotNull(find(view, JPanel.class, "Current Entry[0]"));
                // The text field is searched only inside the panel titled HID Message, not in the
                // whole view.
                shown[0] = find(find(view, JPanel.class, "HID Message"), JTextField.class, null).getText();
            }
        });
        // The message is shown as eight lowercase hex digits with zero padding, so 0xABCD reads
        // 0000abcd.
        assertEquals("0000abcd", shown[0]);
    }

    /** Loading a power management record shows its gyro power save in the combo. */
    @Test
    public void powerManagementLoadShowsGyroPowerSave() throws Exception {
        final FrsPowerManagementRecord record = new FrsPowerManagementRecord();
        final int[] words = {0x2E147AE, 0x333333, 0x0302000A}; // gyro power save 3
        final int[] shown = new int[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                FrsRecordDisplayPanel view = record.createView();
                record.setRecordData(new FrsBaseRecord(FrsRecordType.PWR_MGMT, words));
                // The first combo box in the view is taken to be the gyro power save selector.
                shown[0] = find(view, JComboBox.class, null).getSelectedIndex();
            }
        });
        assertEquals(3, shown[0]);
        // Loading and showing the record must leave the third word exactly as it was given.
        assertEquals(0x0302000A, record.getDataInt()[2]);
    }

    /** An empty power management record is saved as CLEAR and stays empty. */
    @Test
    public void emptyPowerManagementStaysEmptyWhenSaved() {
        FrsPowerManagementRecord record = new FrsPowerManagementRecord();
        // A record that was never loaded has length 0 and is written as CLEAR rather than as a
        // list of words.
        assertEquals("frs.PWR_MGMT=CLEAR", record.toProperty());
        assertEquals(0, record.getLength());
        record.setDefaults();
        // Defaults give three words, each written in hex without leading zeros and joined by a
        // comma and a space.
        assertEquals("frs.PWR_MGMT=0x2E147AE, 0x333333, 0x2000A", record.toProperty());
    }
}
