/*
 * Drives the main screen's controls against one Diffuser and checks the frames the app writes. It
 * also covers the dialog that guards a fragrance switch, the per-key throttled sender, and the
 * send queue when writes fail or go unanswered. Most tests first call link, which starts the
 * activity, links through the saved address and takes out the time-sync frame that each new link
 * sends.
 */
package com.quaronia.xiangfeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.bramenex.AppContext;
import com.ui.fragment.InfoDialogFragment;
import com.ui.fragment.MainFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import app.resource.Id;
import app.resource.Str;
import app.util.ResultCallback;
import app.util.SlowBtHelper;

public class CommandTest extends AppTest {
    Diffuser d;
    MainActivity a;
    MainFragment main;

    /** Linked, and past the time sync that every new link sends. */
    private void link() throws InterruptedException {
        d = new Diffuser();
        a = startMain();
        main = mainFragment(a);
        d.link();
        expectTimeSync();
    }

    private void expectTimeSync() throws InterruptedException {
        Calendar c = Calendar.getInstance();
        // The date fields come from Calendar: the year less 2000 and the month plus 1, because
        // Calendar months start at 0, each written as two hex digits.
        d.expectWrite(String.format("7E 07 %02X %02X %02X FF FF FF EF",
                c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
    }

    @Test
    public void everyControlWhileNotLinkedOnlyToastsNotConnected() {
        d = new Diffuser();
        main = mainFragment(startMain());
        for (View control : new View[] {main.powerButton, main.plasmaButton, main.fragranceBButton,
                main.getView().findViewById(Id.btn_setting_on)}) {
            // Each control must answer with the not-connected toast instead of acting.
            control.performClick();
            assertEquals(string(Str.system_not_connected), latestToast());
        }
        idle(1000);
        assertFalse(main.deviceInfo.powerOn);
        // No gatt on the device shows that no control started a connection.
        assertTrue(shadowOf(d.device).getBluetoothGatts().isEmpty());
    }

    @Test
    public void powerPlasmaAndConcentrationSendTheirFrames() throws InterruptedException {
        link();
        // Set directly on the fragment's model before power-on, which fixes the bytes of the first
        // expected frame.
        main.deviceInfo.concentration = 3;
        main.powerButton.performClick();
        d.expectWrite("7E 01 04 FF FF FF FF FF EF");
        // Power-on writes two frames: expectWrite takes out one, and the list must then hold
        // exactly the other. It is cleared so later checks start empty.
        assertEquals(Arrays.asList("7E 03 01 FF FF FF FF FF EF"), d.writes);
        d.writes.clear();
        assertTrue(main.powerButton.isSelected());
        main.powerButton.performClick();
        d.expectWrite("7E 03 02 FF FF FF FF FF EF");

        main.plasmaButton.performClick();
        d.expectWrite("7E 04 01 FF FF FF FF FF EF");
        assertEquals(View.VISIBLE, main.plasmaImage.getVisibility());
        main.plasmaButton.performClick();
        d.expectWrite("7E 04 02 FF FF FF FF FF EF");
        assertEquals(View.GONE, main.plasmaImage.getVisibility());

        // Delivered with fromUser true, as a drag would be.
        shadowOf(main.concentrationBar).getOnSeekBarChangeListener().onProgressChanged(main.concentrationBar, 7, true);
        d.expectWrite("7E 01 08 FF FF FF FF FF EF");
        // A status frame from the device moves the bar to 4, and the final empty check shows that
        // this update sends nothing back.
        d.send("7E 09 01 01 02 05 01 05 0A EF");
        idle(1000);
        assertEquals(4, main.concentrationBar.getProgress());
        assertTrue(d.writes.isEmpty());
    }

    @Test
    public void fragranceSwitchAsksFirstAndSendsOnOk() throws InterruptedException {
        link();
        // This status frame arrives before the tap; the dialog title below is checked against the
        // name shown for B.
        d.send("7E 02 01 50 00 02 50 00 03 50 00 EF");
        main.fragranceBButton.performClick();
        idle(10);
        InfoDialogFragment confirm = find(a, InfoDialogFragment.class);
        assertTrue(confirm.titleView.getText().toString().contains(string(Str.fragrance_name_hai_feng_qin_fu)));
        // Cancelling must leave B unselected and write nothing.
        confirm.cancelButton.performClick();
        idle(1000);
        assertFalse(main.fragranceBButton.isSelected());
        assertTrue(d.writes.isEmpty());

        main.fragranceBButton.performClick();
        idle(10);
        find(a, InfoDialogFragment.class).okButton.performClick();
        d.expectWrite("7E 05 02 FF FF FF FF FF EF");
        assertTrue(main.fragranceBButton.isSelected());
        idle(10);
        // Tapping B once it is selected opens no dialog.
        main.fragranceBButton.performClick();
        idle(10);
        assertNull(find(a, InfoDialogFragment.class));
    }

    @Test
    public void throttledSenderKeepsTheNewestPerKeyAndSpacesSends() throws InterruptedException {
        link();
        Thread.sleep(250);
        SlowBtHelper helper = AppContext.getInstance().mSlowBtHelper;
        final StringBuilder sent = new StringBuilder();
        ResultCallback record = new ResultCallback() {
            @Override
            public void onResult(HashMap params) {
                sent.append(params.get("n"));
            }
        };
        // Two entries share key K and one uses L. The first send happens at once and the next one
        // between 150 and 210 ms later. Only two of the three run, and entry 1 is not among them,
        // so K's newer entry replaced the older one.
        helper.enqueue("K", map(record, 1));
        helper.enqueue("K", map(record, 2));
        helper.enqueue("L", map(record, 3));
        idle(1);
        assertEquals(1, sent.length());
        idle(150);
        assertEquals(1, sent.length());
        idle(60);
        assertEquals(2, sent.length());
        assertFalse(sent.toString().contains("1"));
    }

    private static HashMap map(ResultCallback callback, int n) {
        HashMap m = new HashMap();
        // record reads n back from this same map, so each send records its own number.
        m.put("callable", callback);
        m.put("n", n);
        return m;
    }

    @Test
    public void aFrameWhoseWritesFailIsDroppedAfterItsRetries() throws InterruptedException {
        link();
        // From now on every write reports a non-zero status, so the frame's retries fail as well.
        d.shadowGatt().setWriteCharacteristicResult(257);
        main.plasmaButton.performClick();
        idle(10);
        Thread.sleep(1000);
        // Waits up to 5 s more of real time for the send thread to drop the frame; the queue must
        // end up empty.
        for (int i = 0; i < 100 && AppContext.getInstance().mMyBleManager.sendThread.taskQueue.size() > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, AppContext.getInstance().mMyBleManager.sendThread.taskQueue.size());
        // With writes succeeding again, the next plasma frame must reach the device, which shows
        // that the failed frame blocks nothing.
        d.shadowGatt().setWriteCharacteristicResult(0);
        main.plasmaButton.performClick();
        d.expectWrite("7E 04 02 FF FF FF FF FF EF");
    }

    @Test
    public void aWriteLeftUnansweredWhenTheLinkDropsStopsNoLaterSend() throws InterruptedException {
        link();
        // The device takes the write but never answers it.
        d.silent = true;
        main.plasmaButton.performClick();
        idle(200);
        Thread.sleep(300);
        // The link drops while that write is still pending.
        d.drop();
        for (int i = 0; i < 100 && AppContext.getInstance().mMyBleManager.sendThread.taskQueue.size() > 0; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        // After the queue empties and 5 s of looper time pass, relinking must still deliver the
        // time sync, so the pending write holds up no later send.
        idle(5000);
        d.silent = false;
        d.link();
        expectTimeSync();
    }
}
