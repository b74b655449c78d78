package android.support.v7.internal.a;

import android.content.Context;
import android.support.v7.internal.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import java.lang.ref.WeakReference;

/**
 * Wraps its own MenuBuilder and registers as that menu's callback, so item selection and menu mode
 * changes arrive back here.
 */
public class m extends android.support.v7.d.a implements MenuBuilder.Callback {

    private final Context b;
    private final MenuBuilder c;
    private WeakReference e;

    final i a;

    private android.support.v7.d.b d;

    public m(i actionBar, Context context, android.support.v7.d.b callback) {
        this.a = actionBar;
        this.b = context;
        this.d = callback;

        // Items added to this menu default to SHOW_AS_ACTION_IF_ROOM unless they set their own
        // flag.
        this.c = new MenuBuilder(context).setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        this.c.setCallback(this);
    }

    @Override
    public MenuInflater a() {
        return new android.support.v7.internal.view.f(b);
    }

    /**
     * Although both are named a, this overload sets the title: it resolves the string and calls
     * b(CharSequence). b(int) sets the subtitle the same way.
     */
    @Override
    public void a(int resId) {
        b(a.j.getResources().getString(resId));
    }

    @Override
    public void a(View view) {
        a.q.setCustomView(view);
        // Held weakly, so i() returns null once the view has been collected.
        e = new WeakReference<>(view);
    }

    @Override
    public void a(CharSequence subtitle) {
        a.q.setSubtitle(subtitle);
    }

    @Override
    public void a(boolean titleOptional) {
        super.a(titleOptional);
        a.q.setTitleOptional(titleOptional);
    }

    @Override
    public Menu b() {
        return c;
    }

    @Override
    public void b(int resId) {
        a(a.j.getResources().getString(resId));
    }

    @Override
    public void b(CharSequence title) {
        a.q.setTitle(title);
    }

    @Override
    public void c() {
        // Only the instance stored in a.a_3 may finish; a stale or repeated call returns without
        // touching shared state.
        if (a.a_3 != this) {
            return;
        }

        // Depending on i.b(...), the callback is either stored in a.b_3 and a.c for a later call,
        // or called right away.
        if (!i.b(a.D, a.E, false)) {
            a.b_3 = this;
            a.c = d;
        } else {
            d.a(this);
        }

        // With d cleared, later menu selections and mode changes do nothing.
        d = null;
        a.i(false);
        a.q.closeMode();
        a.p.getViewGroup().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        a.n.setHideOnContentScrollEnabled(a.d);
        // Cleared last, so any further c() call stops at the guard above.
        a.a_3 = null;
    }

    @Override
    public void d() {
        if (a.a_3 != this) {
            return;
        }

        // Item-change dispatch is paused while the callback edits the menu, and the finally block
        // resumes it even if the callback throws.
        c.stopDispatchingItemsChanged();
        try {
            d.b(this, c);
        } finally {
            c.startDispatchingItemsChanged();
        }
    }

    /**
     * Same pause and resume as d(), but the callback's boolean is passed back to the caller.
     */
    public boolean e() {
        c.stopDispatchingItemsChanged();
        try {
            return d.a(this, c);
        } finally {
            c.startDispatchingItemsChanged();
        }
    }

    @Override
    public CharSequence f() {
        return a.q.getTitle();
    }

    @Override
    public CharSequence g() {
        return a.q.getSubtitle();
    }

    @Override
    public boolean h() {
        return a.q.isTitleOptional();
    }

    @Override
    public View i() {
        return e != null ? (View) e.get() : null;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        if (d != null) {
            return d.a(this, item);
        } else {
            return false;
        }
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        if (d != null) {
            // Refreshes the menu through d() before showing the overflow; nothing happens once d
            // has been cleared.
            d();
            a.q.showOverflowMenu();
        }
    }
}
