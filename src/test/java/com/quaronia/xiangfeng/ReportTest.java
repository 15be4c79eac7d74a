/*
 * Feeds byte frames through a Diffuser helper and checks how MainFragment and its DeviceState
 * react. Status frames set switches, selection, concentration and the schedule; detail frames set
 * fragrance levels, names and a combined low-level warning; report frames switch to single mode
 * and raise an alarm dialog. The @Before method starts MainActivity before calling d.link, so
 * every frame sent in a test reaches a live main fragment. Frames are written as hex strings that
 * start with 7E and end with EF.
 */
package com.quaronia.xiangfeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ui.fragment.InfoDialogFragment;
import com.ui.fragment.MainFragment;

import org.junit.Before;
import org.junit.Test;

import app.resource.Str;
import device.protocol.DeviceState;

public class ReportTest extends AppTest {
    Diffuser d;
    MainActivity a;
    MainFragment main;
    DeviceState state;

    @Before
    public void link() {
        d = new Diffuser();
        a = startMain();
        main = mainFragment(a);
        // The fragment's DeviceState, read after frames to check the parsed schedule and power
        // values.
        state = main.deviceInfo;
        d.link();
    }

    @Test
    public void statusFrameShowsSwitchesSelectionAndConcentration() {
        d.send("7E 09 01 01 02 05 01 05 0A EF");
        assertTrue(main.powerButton.isSelected());
        assertTrue(main.plasmaButton.isSelected());
        assertTrue(main.fragranceBButton.isSelected());
        assertFalse(main.fragranceAButton.isSelected());
        assertEquals(4, main.concentrationBar.getProgress());
        assertTrue(state.continuous);
        assertEquals(5, state.interval);
        assertEquals(10, state.workTime);
    }

    @Test
    public void aRebuiltMainViewShowsFramesOnItsOwnButtons() {
        // Detaching and reattaching makes the fragment build a new view; after linking again, a
        // frame must update the button in that new view, not one from the old view.
        a.getSupportFragmentManager().beginTransaction().detach(main).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(main).commitNow();
        d.link();
        d.send("7E 09 01 01 02 05 01 05 0A EF");
        assertTrue(main.fragranceBButton.isSelected());
    }

    @Test
    public void detailFrameShowsLevelsNamesAndOneWarning() {
        d.send("7E 02 01 50 00 02 08 00 03 00 00 EF");
        assertEquals(80, main.fragranceAButton.progress.getProgress());
        assertEquals(8, main.fragranceBButton.progress.getProgress());
        assertEquals(0, main.fragranceCButton.progress.getProgress());
        assertEquals(80, main.singleFragranceButton.progress.getProgress());
        assertEquals(string(Str.fragrance_name_tian_yuan_yi_jing), main.fragranceAButton.getName());
        assertEquals(string(Str.fragrance_name_tian_yuan_yi_jing), main.singleFragranceButton.getName());
        assertEquals(string(Str.fragrance_name_kuang_ye_yue_fen), main.fragranceCButton.getName());
        // Only one InfoDialogFragment holds both warnings, joined by a newline: B running low and
        // C used up.
        InfoDialogFragment warning = find(a, InfoDialogFragment.class);
        assertEquals(String.format(string(Str.tip_fragrance_low_remain), "B", string(Str.fragrance_name_hai_feng_qin_fu))
                + "\n" + String.format(string(Str.tip_fragrance_is_used_up), "C", string(Str.fragrance_name_kuang_ye_yue_fen)),
                warning.titleView.getText().toString());

        // This frame differs from the first only in B's level byte and B is still low, so the open
        // dialog is reused, not stacked.
        d.send("7E 02 01 50 00 02 07 00 03 00 00 EF");
        assertSame(warning, find(a, InfoDialogFragment.class));
        // After OK, the same condition sent again shows no new warning.
        warning.okButton.performClick();
        idle(10);
        d.send("7E 02 01 50 00 02 07 00 03 00 00 EF");
        assertNull(find(a, InfoDialogFragment.class));

        // After the dismissal, a frame with another C level brings a warning back, and a frame
        // with both B and C levels changed removes it.
        d.send("7E 02 01 50 00 02 07 00 03 05 00 EF");
        assertTrue(find(a, InfoDialogFragment.class).isAdded());
        d.send("7E 02 01 50 00 02 0A 00 03 0A 00 EF");
        assertNull(find(a, InfoDialogFragment.class));
    }

    @Test
    public void reportFrameSetsSingleModeAndShowsTheAlarm() {
        // The report frame switches to single mode and shows its alarm text; after OK, an
        // all-clear report leaves no dialog.
        d.send("7E 10 00 02 EF");
        assertEquals(View.VISIBLE, main.singleFragranceButton.getVisibility());
        assertEquals(View.GONE, main.fragranceAButton.getVisibility());
        assertEquals(string(Str.error_over_voltage), find(a, InfoDialogFragment.class).titleView.getText().toString());
        find(a, InfoDialogFragment.class).okButton.performClick();
        idle(10);
        d.send("7E 10 00 00 EF");
        assertNull(find(a, InfoDialogFragment.class));
        // A status frame and a second of idle time must not bring back multi mode once a report
        // has set single mode.
        d.send("7E 09 01 01 02 05 01 05 0A EF");
        idle(1000);
        assertEquals(View.GONE, main.fragranceAButton.getVisibility());
    }

    @Test
    public void withoutAReportMultiModeReturnsAfterOneSecond() {
        // The fragment is put into mode 0 first, with A shown; a detail frame on its own hides A,
        // and with no report frame the view returns to multi mode between 900 and 1100 ms later.
        main.mode = 0;
        main.updateModeVisibility(0);
        d.send("7E 02 01 50 00 02 50 00 03 50 00 EF");
        idle(900);
        assertEquals(View.GONE, main.fragranceAButton.getVisibility());
        idle(200);
        assertEquals(View.VISIBLE, main.fragranceAButton.getVisibility());
        assertEquals(View.GONE, main.singleFragranceButton.getVisibility());
    }

    @Test
    public void shortAndUnknownFramesChangeNothing() {
        // The first three frames are the status, detail and report frames with one byte dropped
        // before EF, the fourth is a full status frame with another type byte, and the last is a
        // lone 7E; none may change any state.
        d.send("7E 09 01 01 02 05 01 05 EF");
        d.send("7E 02 01 50 00 02 08 00 03 00 EF");
        d.send("7E 10 00 EF");
        d.send("7E 03 01 01 02 05 01 05 0A EF");
        d.send("7E");
        assertFalse(main.powerButton.isSelected());
        assertEquals(0, main.fragranceAButton.progress.getProgress());
        assertEquals(1, main.mode);
        assertFalse(state.powerOn);
        assertNull(find(a, InfoDialogFragment.class));
    }
}
