/*
 * Tests the work-time dialog and its Spin2 pickers. open links the diffuser and taps the main
 * screen's setting button to bring up the dialog. The helpers touch, tap, frame and settle drive a
 * picker by hand: each event is followed by one drawn frame if a redraw was requested, and each
 * frame advances 16 ms so scrolling moves on. The dialog test checks three things: status frames
 * update the shown schedule, OK writes the schedule and updates the shared DeviceState, and Cancel
 * writes nothing.
 */
package com.quaronia.xiangfeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ui.fragment.WorkTimeDialogFragment;
import com.ui.view.Spin2;

import org.junit.Test;

import app.resource.Id;
import device.protocol.DeviceState;

public class WorkTimeTest extends AppTest {

    private WorkTimeDialogFragment open(Diffuser d, MainActivity a) {
        d.link();
        mainFragment(a).getView().findViewById(Id.btn_setting_on).performClick();
        idle(10);
        return find(a, WorkTimeDialogFragment.class);
    }

    @Test
    public void dialogShowsFollowsAndSendsTheSchedule() throws InterruptedException {
        Diffuser d = new Diffuser();
        MainActivity a = startMain();
        WorkTimeDialogFragment dialog = open(d, a);
        assertTrue(dialog.discontinuousCheck.isSelected());
        // Before any frame the dialog shows the discontinuous mode with both pickers at 5.
        assertEquals(5, dialog.intervalSpin.getValue());
        assertEquals(5, dialog.workTimeSpin.getValue());

        // A status frame that arrives while the dialog is open moves both pickers to the received
        // values.
        d.send("7E 09 01 01 02 05 00 07 0C EF");
        assertEquals(7, dialog.intervalSpin.getValue());
        assertEquals(12, dialog.workTimeSpin.getValue());
        assertTrue(dialog.discontinuousCheck.isSelected());

        dialog.continuousCheck.performClick();
        dialog.intervalSpin.setValue(5);
        dialog.workTimeSpin.setValue(10);
        dialog.getView().findViewById(Id.btn_ok).performClick();
        // expectWrite checks the exact bytes that OK sends for continuous mode, interval 5 and
        // work time 10.
        d.expectWrite("7E 06 01 05 0A FF FF FF EF");
        DeviceState state = a.appContext.mDeviceInfo;
        assertTrue(state.continuous);
        assertEquals(5, state.interval);
        assertEquals(10, state.workTime);
        assertNull(find(a, WorkTimeDialogFragment.class));

        // Writes are cleared so the check below only sees what happens after reopening.
        d.writes.clear();
        dialog = open(d, a);
        // Reopening shows continuous, the choice saved by OK; Cancel then closes the dialog within
        // a second and writes nothing.
        assertTrue(dialog.continuousCheck.isSelected());
        dialog.getView().findViewById(Id.btn_cancel).performClick();
        idle(1000);
        assertNull(find(a, WorkTimeDialogFragment.class));
        assertFalse(d.writes.contains("7E 06 01 05 0A FF FF FF EF"));
    }

    @Test
    public void spinRules() {
        Spin2 spin = open(new Diffuser(), startMain()).intervalSpin;
        // 0 and 61 are outside 1..60 and are ignored, leaving the earlier 5; wrapValue maps 61 to
        // 1 and 0 to 60.
        spin.setValue(0);
        spin.setValue(61);
        assertEquals(5, spin.getValue());
        spin.setValue(60);
        assertEquals(60, spin.getValue());
        assertEquals(1, spin.wrapValue(61));
        assertEquals(60, spin.wrapValue(0));

        // Offsets count pixels in rows of unitHeight, and the 60 values make a cycle of 60 rows:
        // range+5 wraps to 5 and -1 wraps to range-1, while with repeat off -1 is left as it is.
        int u = spin.unitHeight;
        int range = 60 * u;
        assertEquals(5, spin.wrapOffset(range + 5));
        assertEquals(range - 1, spin.wrapOffset(-1));
        spin.repeat = false;
        assertEquals(-1, spin.wrapOffset(-1));
        spin.repeat = true;

        // 2.5 rows plus one pixel is past halfway, so snapping rounds up to row 3, which is value
        // 4 because row 0 holds the minimum 1; an offset already on a row boundary needs no snap
        // and returns false.
        spin.scrollOffset = 2 * u + u / 2 + 1;
        assertTrue(spin.snapToItem());
        assertEquals(4, spin.getValue());
        spin.scrollOffset = 3 * u;
        assertFalse(spin.snapToItem());
        // Raising the minimum keeps the value 4 and recomputes the offset as 2 rows from the new
        // minimum 2; the minimum is then put back to 1.
        spin.setMin(2);
        assertEquals(4, spin.getValue());
        assertEquals(2 * u, spin.scrollOffset);
        spin.setMin(1);

        // With repeat off, a smooth move from 60 to 1 scrolls back to offset 0, and a tap one row
        // below centre at 60 cannot pass the end, so the picker stays at row 59.
        spin.repeat = false;
        spin.setValue(60);
        spin.setValueSmooth(1);
        settle(spin);
        assertEquals(1, spin.getValue());
        assertEquals(0, spin.scrollOffset);
        spin.setValue(60);
        tap(spin, 1, SystemClock.uptimeMillis());
        settle(spin);
        assertEquals(60, spin.getValue());
        assertEquals(59 * u, spin.scrollOffset);
    }

    @Test
    public void spinFollowsDragAndFling() {
        Spin2 spin = open(new Diffuser(), startMain()).workTimeSpin;
        int u = spin.unitHeight;
        // The first move goes one pixel past the touch slop so the gesture counts as a drag; the
        // next move goes up 3 rows, raising the value from 5 to 8, and a tap one row below centre
        // adds 1.
        int slop = ViewConfiguration.get(spin.getContext()).getScaledTouchSlop();
        long t = SystemClock.uptimeMillis();
        touch(spin, MotionEvent.ACTION_DOWN, t, 500);
        touch(spin, MotionEvent.ACTION_MOVE, t + 1000, 500 - slop - 1);
        touch(spin, MotionEvent.ACTION_MOVE, t + 2000, 500 - slop - 1 - 3 * u);
        touch(spin, MotionEvent.ACTION_UP, t + 3000, 500 - slop - 1 - 3 * u);
        assertEquals(8, spin.getValue());
        tap(spin, 1, t + 3100);
        assertEquals(9, spin.getValue());

        touch(spin, MotionEvent.ACTION_DOWN, t + 3200, 500);
        touch(spin, MotionEvent.ACTION_MOVE, t + 4200, 500 - slop - 1);
        touch(spin, MotionEvent.ACTION_MOVE, t + 5200, 500 - slop - 1 - 2 * u);
        touch(spin, MotionEvent.ACTION_UP, t + 6200, 500 - slop - 1 - 2 * u);
        // The second drag is released and allowed to settle onto a whole row before the value is
        // read.
        settle(spin);
        assertEquals(10, spin.getValue());

        // Five 100 px moves 10 ms apart make a fast upward swipe; after release the fling must
        // change the value and stop exactly on a row boundary.
        touch(spin, MotionEvent.ACTION_DOWN, t + 7000, 800);
        for (int i = 1; i <= 5; i++) {
            touch(spin, MotionEvent.ACTION_MOVE, t + 7000 + 10 * i, 800 - 100 * i);
        }
        touch(spin, MotionEvent.ACTION_UP, t + 7060, 300);
        settle(spin);
        assertNotEquals(10, spin.getValue());
        assertEquals(0, spin.scrollOffset % u);
    }

    /** An event, then a frame if the picker asked for a redraw. */
    private static void touch(Spin2 spin, int action, long time, float y) {
        MotionEvent e = MotionEvent.obtain(time, time, action, 10, y, 0);
        spin.onTouchEvent(e);
        e.recycle();
        frame(spin);
    }

    private static void tap(Spin2 spin, int rowsBelowCentre, long time) {
        // The centre of the content area plus whole rows, so 1 hits the row just below the centre
        // row.
        float y = spin.getPaddingTop() + spin.contentHeight / 2 + rowsBelowCentre * spin.unitHeight;
        touch(spin, MotionEvent.ACTION_DOWN, time, y);
        touch(spin, MotionEvent.ACTION_UP, time + 50, y);
    }

    /** Draws one frame, as the screen does 16 ms after the picker asks for a redraw. */
    private static boolean frame(Spin2 spin) {
        // No pending redraw means the picker is at rest; returning false is what ends settle.
        if (!shadowOf(spin).wasInvalidated()) {
            return false;
        }
        shadowOf(spin).clearWasInvalidated();
        idle(16);
        // computeScroll runs before draw so a running scroll advances, as it does on a real frame.
        spin.computeScroll();
        spin.draw(new Canvas(Bitmap.createBitmap(spin.getWidth(), spin.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    private static void settle(Spin2 spin) {
        // The cap of 300 frames, about 4.8 s at 16 ms each, keeps a picker that never stops
        // redrawing from hanging the test.
        for (int i = 0; i < 300 && frame(spin); i++) {
        }
    }
}
