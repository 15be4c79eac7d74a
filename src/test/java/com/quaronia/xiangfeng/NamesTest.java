/*
 * Tests the fetch of fragrance names from a local MockWebServer. A reply with code 0 is stored,
 * kept in AppContext's name list and shown on the buttons in the language of the default locale. A
 * reply with another code, or broken JSON, leaves the built-in names. serve points the app's fetch
 * at the server and can hold the reply until a latch is released, and awaitReply waits for the
 * request and its handling.
 */
package com.quaronia.xiangfeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bramenex.AppContext;
import com.bramenex.AppPreferences;
import com.ui.fragment.MainFragment;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.resource.Str;
import app.util.UiUtils;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class NamesTest extends AppTest {
    /**
     * Entry 1 has names in all three forms, entry 2 has empty names and entry 3 the text null; the
     * test shows that the last two keep the built-in names.
     */
    static final String LIST = "{\"code\":0,\"msg\":\"ok\",\"data\":["
            + "{\"id\":1,\"name_cn\":\"晨雾\",\"name_en\":\"Dew\",\"name_tc\":\"晨霧\"},"
            + "{\"id\":2,\"name_cn\":\"\",\"name_en\":\"\",\"name_tc\":\"\"},"
            + "{\"id\":3,\"name_cn\":\"null\",\"name_en\":\"null\",\"name_tc\":\"null\"}]}";
    final MockWebServer server = new MockWebServer();
    /**
     * Saved so that stop can restore the default locale the tests change.
     */
    final Locale locale = Locale.getDefault();

    @After
    public void stop() throws Exception {
        Locale.setDefault(locale);
        server.shutdown();
    }

    private void serve(final String body, final CountDownLatch release) throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // The reply waits until the latch is released or 5 s pass.
                release.await(5, TimeUnit.SECONDS);
                return new MockResponse().setBody(body);
            }
        });
        server.start();
        // Called in the test body, so this replaces the address the base class set before the
        // test.
        AppPreferences.getInstance().putString("FragranceNameUrl", server.url("/index/index/perfume").toString());
    }

    /** Waits for the reply to be handled, running the main looper so its broadcast arrives. */
    private void awaitReply() throws Exception {
        assertEquals("/index/index/perfume", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        // The real sleep gives the reply's background handling time, and the idle delivers the
        // broadcast on the main looper.
        Thread.sleep(500);
        idle(10);
    }

    @Test
    public void fetchedNamesAreStoredBroadcastAndRenameTheButtons() throws Exception {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        CountDownLatch release = new CountDownLatch(1);
        serve(LIST, release);
        Diffuser d = new Diffuser();
        MainFragment main = mainFragment(startMain());
        d.link();
        d.send("7E 02 01 50 00 02 50 00 03 50 00 EF");
        // Before the reply is released, button A still shows its built-in name.
        assertEquals(string(Str.fragrance_name_tian_yuan_yi_jing), main.fragranceAButton.getName());
        release.countDown();
        awaitReply();
        assertEquals("晨雾", main.fragranceAButton.getName());
        assertEquals("晨雾", main.singleFragranceButton.getName());
        // Entries 2 and 3 leave B and C on their built-in names, though all three entries are
        // kept.
        assertEquals(string(Str.fragrance_name_hai_feng_qin_fu), main.fragranceBButton.getName());
        assertEquals(string(Str.fragrance_name_kuang_ye_yue_fen), main.fragranceCButton.getName());
        assertEquals(3, AppContext.getInstance().mFragranceNameList.size());

        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        assertEquals("晨霧", UiUtils.getFragranceName(app, 1));
        Locale.setDefault(Locale.ENGLISH);
        assertEquals("Dew", UiUtils.getFragranceName(app, 1));
        // An id not in the list gives an empty name, while id 10 still gives the name asserted
        // here without a fetched entry.
        assertEquals("", UiUtils.getFragranceName(app, 99));
        assertEquals("夜色", UiUtils.getFragranceName(app, 10));

        // A fresh AppContext built by init reads the names back from what was stored.
        AppContext.instance = null;
        AppContext.getInstance().init(app);
        assertEquals("Dew", AppContext.getInstance().mFragranceNameList.get(0).english);
    }

    private void assertIgnored(String reply) throws Exception {
        // A latch at 0 lets the reply go at once.
        serve(reply, new CountDownLatch(0));
        startMain();
        awaitReply();
        assertTrue(AppContext.getInstance().mFragranceNameList.isEmpty());
        assertEquals("", AppPreferences.getInstance().getString("FragranceNameList", ""));
        assertEquals(string(Str.fragrance_name_tian_yuan_yi_jing), UiUtils.getFragranceName(app, 1));
    }

    @Test
    public void aReplyWithAnotherCodeIsIgnored() throws Exception {
        assertIgnored(LIST.replace("\"code\":0", "\"code\":1"));
    }

    @Test
    public void malformedJsonIsIgnored() throws Exception {
        assertIgnored("{\"code\":0,\"data\":[{");
    }
}
