/*
 * Robolectric tests that build an i with its j, q, p and n fields set to a themed context, an
 * ActionBarContextView, a ToolbarWidgetWrapper and an ActionBarOverlayLayout, then start an m over
 * it with a counting callback. They check that title and subtitle reach q, that finishing twice
 * calls the destroy callback once and nulls a_3, and that with D set finish calls no destroy
 * callback but leaves the mode in b_3 and the callback in c.
 */
package android.support.v7.internal.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionBarOverlayLayout;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.ToolbarWidgetWrapper;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dorberel.android.sideloaderforfiretv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionModeTest {

    private i bar;
    /**
     * Counters the callback bumps; the tests expect exactly one create and, unless D is set, one
     * destroy.
     */
    private final int[] created = new int[1];
    private final int[] destroyed = new int[1];

    private final ActionMode.Callback callback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            created[0]++;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Clearing first keeps the menu at a single Copy item however often prepare runs.
            menu.clear();
            menu.add("Copy");
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            destroyed[0]++;
        }
    };

    @Before
    public void setUp() {
        // AppTheme wraps the application so the support views built below can resolve their theme
        // attributes.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        bar = new i();
        bar.j = context;
        bar.q = new ActionBarContextView(context);
        bar.p = new ToolbarWidgetWrapper(new Toolbar(context), false);
        bar.n = new ActionBarOverlayLayout(context);
    }

    private m start() {
        m mode = new m(bar, bar.j, callback);
        // Stored in a_3 before e() and i(true) run; this is the field the tests expect finish to
        // set to null.
        bar.a_3 = mode;
        mode.e();
        bar.i(true);
        return mode;
    }

    @Test
    public void modeShowsInTheContextBarAndFinishesOnce() {
        m mode = start();
        mode.setTitle("2 selected");
        mode.setSubtitle("Fire TV");
        assertEquals("2 selected", bar.q.getTitle());
        assertEquals("Fire TV", bar.q.getSubtitle());
        assertEquals(View.VISIBLE, bar.q.getVisibility());
        assertEquals(1, created[0]);

        mode.invalidate();
        assertEquals("Copy", mode.getMenu().getItem(0).getTitle());

        mode.finish();
        // The second finish must not reach onDestroyActionMode again.
        mode.finish();
        assertEquals(1, destroyed[0]);
        assertNull(bar.a_3);
        assertEquals(View.VISIBLE, bar.p.getViewGroup().getVisibility());
    }

    @Test
    public void finishWhileTheBarIsHiddenDefersTheCallback() {
        bar.D = true;
        m mode = start();
        mode.finish();
        assertEquals(0, destroyed[0]);
        assertSame(mode, bar.b_3);
        assertSame(callback, bar.c);
        assertNull(bar.a_3);
    }
}
