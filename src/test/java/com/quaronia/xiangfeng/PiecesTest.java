/*
 * Exercises small app pieces one at a time on top of AppTest: the toast helper, locale parsing
 * from the stored language, the model dialog and list adapter, the file provider URI, the custom
 * views on the main screen, the timed info dialog and the fragment switcher's back-handler stack.
 * Where a test needs a screen it starts MainActivity with startMain. It then calls idle so posted
 * UI work, such as a dialog creating its view, has run before the asserts read anything.
 */
package com.quaronia.xiangfeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bramenex.AppContext;
import com.bramenex.AppPreferences;
import com.ui.adapter.ModelRecyclerAdapter;
import com.ui.fragment.InfoDialogFragment;
import com.ui.fragment.MainFragment;
import com.ui.fragment.ModelDialogFragment;
import com.ui.view.NoSpaceTextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import app.resource.Id;
import app.resource.Str;
import navigation.BackPressHandler;

public class PiecesTest extends AppTest {

    @Test
    public void toastShowsTextAndIconOneAtATime() {
        AppContext.getInstance().toast("一");
        // The first toast is kept so its own view can still be checked after the second one
        // replaces it.
        Toast first = ShadowToast.getLatestToast();
        AppContext.getInstance().toast("二", android.R.drawable.ic_dialog_info);
        // Showing a second toast cancels the first, so only one is on screen at a time.
        assertTrue(shadowOf(first).isCancelled());
        assertEquals("二", latestToast());
        // The icon variant fills the image view while the text-only toast leaves it empty, so the
        // two toasts do not share one view.
        assertNotNull(((ImageView) ShadowToast.getLatestToast().getView().findViewById(Id.img_info)).getDrawable());
        assertNull(((ImageView) first.getView().findViewById(Id.img_info)).getDrawable());
    }

    @Test
    public void storedLanguageSetsTheActivityLocale() {
        AppContext context = AppContext.getInstance();
        // "auto" follows the default locale, zh_CN and en_EN give the library constants, and a
        // bare language code gives a locale with an empty country.
        assertEquals(Locale.getDefault(), context.parseLocale("auto"));
        assertEquals(Locale.SIMPLIFIED_CHINESE, context.parseLocale("zh_CN"));
        assertEquals(Locale.ENGLISH, context.parseLocale("en_EN"));
        assertEquals(new Locale("fr", ""), context.parseLocale("fr"));

        // The language is stored before startMain, so the activity's configuration already carries
        // zh_CN when it is created.
        AppPreferences.getInstance().putString("Language", "zh_CN");
        MainActivity a = startMain();
        assertEquals(Locale.SIMPLIFIED_CHINESE, a.getResources().getConfiguration().getLocales().get(0));
        // initLanguage reads the same stored value and sets the Chinese flag from it.
        context.initLanguage();
        assertTrue(context.mIsLanguageChinese);
    }

    @Test
    public void modelDialogAndListShowTheirNames() {
        MainActivity a = startMain();
        ModelDialogFragment dialog = new ModelDialogFragment();
        // The name is set on the field before showDialog; the title shows it only after idle lets
        // the fragment build its view.
        dialog.modelName = "XF-01";
        dialog.showDialog(a.getSupportFragmentManager());
        idle(10);
        assertEquals("XF-01", dialog.titleView.getText().toString());

        ModelRecyclerAdapter adapter = new ModelRecyclerAdapter();
        adapter.items = Arrays.asList("XF-01", "XF-02");
        FrameLayout list = new FrameLayout(a);
        // The adapter is driven directly with a plain FrameLayout as parent; binding position 1
        // must show the second item, so the holder takes its text from items by position.
        ModelRecyclerAdapter.ModelViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals("XF-02", holder.nameView.getText().toString());
    }

    @Test
    public void fileProviderGivesAContentUri() {
        Uri uri = FileProvider.getUriForFile(app, "com.quaronia.xiangfeng.fileprovider",
                new File(app.getFilesDir(), "crash_record/a.txt"));
        assertEquals("content://com.quaronia.xiangfeng.fileprovider/files/crash_record/a.txt", uri.toString());
    }

    @Test
    public void customViewsTakeLayoutAttributesAndShowSelection() {
        MainFragment main = mainFragment(startMain());
        assertEquals("A", ((android.widget.TextView) main.fragranceAButton.findViewById(Id.txt_title)).getText().toString());
        assertEquals(string(Str.plasma_on), main.plasmaButton.getName());
        assertNotNull(main.plasmaButton.icon.getDrawable());
        // The single-fragrance button starts selected and draws a larger ring radius than the A
        // button.
        assertTrue(main.singleFragranceButton.isSelected());
        assertTrue(main.singleFragranceButton.progress.radiusBig > main.fragranceAButton.progress.radiusBig);
        // Selecting a fragrance button passes the state on to its progress ring and shows its
        // current-value text; clearing the selection hides that text with GONE rather than
        // INVISIBLE.
        main.fragranceCButton.setSelected(true);
        assertTrue(main.fragranceCButton.progress.isSelected());
        assertEquals(View.VISIBLE, main.fragranceCButton.currentText.getVisibility());
        main.fragranceCButton.setSelected(false);
        assertEquals(View.GONE, main.fragranceCButton.currentText.getVisibility());
        main.btBtStatusButton.setSelected(true);
        assertTrue(main.btBtStatusButton.icon.isSelected());

        // NoSpaceTextView is tested on its own: the first measure must not flag a remeasure and
        // must give a non-zero width.
        NoSpaceTextView text = new NoSpaceTextView(app);
        text.setText("香氛");
        text.setPadding(10, 20, 30, 40);
        text.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        assertFalse(text.remeasure);
        assertTrue(text.getMeasuredWidth() > 0);
        // The top padding is read after the first measure, because the view may change it; a
        // second measure must keep that top and leave left, right and bottom as they were set.
        int top = text.getPaddingTop();
        text.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        assertEquals(Arrays.asList(10, top, 30, 40), Arrays.asList(text.getPaddingLeft(), text.getPaddingTop(),
                text.getPaddingRight(), text.getPaddingBottom()));
    }

    @Test
    public void infoDialogCountsDownWholeSecondsAndClosesAtZero() {
        MainActivity a = startMain();
        InfoDialogFragment dialog = new InfoDialogFragment();
        // 2500 ms is shown as 3, so partial seconds round up; after 500 ms, 2000 ms remain and
        // show 2, after another 1000 ms it shows 1, and at zero the dialog removes itself.
        dialog.remainingMillis = 2500;
        dialog.setTimeoutEnabled(true);
        dialog.showDialog(a.getSupportFragmentManager());
        idle(10);
        assertEquals("3", dialog.timeoutView.getText().toString());
        idle(500);
        assertEquals("2", dialog.timeoutView.getText().toString());
        idle(1000);
        assertEquals("1", dialog.timeoutView.getText().toString());
        idle(1000);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void switcherStacksFragmentsAndAsksTheNewestBackHandlerFirst() {
        MainActivity a = startMain();
        final StringBuilder asked = new StringBuilder();
        // This handler consumes the press by returning true.
        BackPressHandler older = new BackPressHandler() {
            @Override
            public boolean onBackPressed() {
                asked.append("old ");
                return true;
            }
        };
        // This handler declines the press by returning false, so the switcher must go on to the
        // older one.
        BackPressHandler newer = new BackPressHandler() {
            @Override
            public boolean onBackPressed() {
                asked.append("new ");
                return false;
            }
        };
        a.fragmentSwitcher.addBackPressHandler(older);
        a.fragmentSwitcher.addBackPressHandler(newer);
        // The newest handler is asked first and, when it declines, the next older one is asked;
        // the result is true because the older one consumed it.
        assertTrue(a.fragmentSwitcher.handleBackPressed());
        assertEquals("new old ", asked.toString());
        a.fragmentSwitcher.removeBackPressHandler(older);
        // With only the declining handler left, nothing consumes the press and handleBackPressed
        // returns false.
        assertFalse(a.fragmentSwitcher.handleBackPressed());

        MainFragment main = mainFragment(a);
        // Showing a second fragment stacks it above MainFragment and hides the main one;
        // popFragment makes the main one visible again and leaves a single fragment.
        a.fragmentSwitcher.showFragment(new com.ui.fragment.ErrorMessageFragment());
        idle(10);
        assertEquals(2, a.fragmentSwitcher.getFragmentCount());
        assertFalse(main.isSupportVisible());
        a.fragmentSwitcher.popFragment();
        idle(10);
        assertTrue(main.isSupportVisible());
        assertEquals(1, a.fragmentSwitcher.getFragmentList().size());
    }
}
