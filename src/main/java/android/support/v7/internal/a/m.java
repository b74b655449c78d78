/*
 * Implements an action mode whose title, subtitle, title-optional flag and custom view are written
 * to and read from a.q, while its items live in a private MenuBuilder created in the constructor.
 * Menu events from that builder come back through the MenuBuilder.Callback methods and are
 * forwarded to the ActionMode.Callback held in d. invalidate() and finish() act only while a.a_3
 * refers to this instance. finish() clears both d and a.a_3, after which menu callbacks and
 * refreshes do nothing.
 */
package android.support.v7.internal.a;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import java.lang.ref.WeakReference;

public class m extends android.support.v7.view.ActionMode implements MenuBuilder.Callback {

    private final Context b;
    private final MenuBuilder c;
    private WeakReference e;

    final i a;

    private android.support.v7.view.ActionMode.Callback d;

    public m(i actionBar, Context context, android.support.v7.view.ActionMode.Callback callback) {
        this.a = actionBar;
        this.b = context;
        this.d = callback;

        // Items default to showing as actions when there is room, and setCallback(this) routes
        // item selections and mode changes into onMenuItemSelected and onMenuModeChange.
        this.c = new MenuBuilder(context).setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        this.c.setCallback(this);
    }

    @Override
    public MenuInflater getMenuInflater() {
        // A new inflater is built on each call, bound to the context passed to the constructor.
        return new android.support.v7.view.SupportMenuInflater(b);
    }

    /**
     * Resolves the string and calls setTitle(CharSequence). setSubtitle(int) works the same way.
     */
    @Override
    public void setTitle(int resId) {
        setTitle(a.j.getResources().getString(resId));
    }

    @Override
    public void setCustomView(View view) {
        a.q.setCustomView(view);
        // Held weakly, so getCustomView() returns null once the view has been collected.
        e = new WeakReference<>(view);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        a.q.setSubtitle(subtitle);
    }

    @Override
    public void setTitleOptionalHint(boolean titleOptional) {
        // The hint is stored in the base class and also passed to a.q, which isTitleOptional()
        // reads back.
        super.setTitleOptionalHint(titleOptional);
        a.q.setTitleOptional(titleOptional);
    }

    @Override
    public Menu getMenu() {
        return c;
    }

    @Override
    public void setSubtitle(int resId) {
        setSubtitle(a.j.getResources().getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        a.q.setTitle(title);
    }

    @Override
    public void finish() {
        if (a.a_3 != this) {
            return;
        }

        // When i.b(a.D, a.E, false) is false, the mode and its callback are parked in a.b_3 and
        // a.c instead of being destroyed now; otherwise onDestroyActionMode runs at once.
        if (!i.b(a.D, a.E, false)) {
            a.b_3 = this;
            a.c = d;
        } else {
            d.onDestroyActionMode(this);
        }

        // Clearing d makes onMenuItemSelected return false and onMenuModeChange do nothing from
        // here on.
        d = null;
        a.i(false);
        a.q.closeMode();
        a.p.getViewGroup().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        a.n.setHideOnContentScrollEnabled(a.d);
        // Cleared last, so any further finish() call stops at the guard above.
        a.a_3 = null;
    }

    @Override
    public void invalidate() {
        if (a.a_3 != this) {
            return;
        }

        // Item-change dispatch is paused while the callback prepares the menu and is resumed in
        // finally, so a callback that throws still leaves dispatch on.
        c.stopDispatchingItemsChanged();
        try {
            d.onPrepareActionMode(this, c);
        } finally {
            c.startDispatchingItemsChanged();
        }
    }

    /**
     * Same pause and resume as invalidate(), but the callback's boolean is passed back to the caller.
     */
    public boolean e() {
        c.stopDispatchingItemsChanged();
        try {
            return d.onCreateActionMode(this, c);
        } finally {
            c.startDispatchingItemsChanged();
        }
    }

    @Override
    public CharSequence getTitle() {
        return a.q.getTitle();
    }

    @Override
    public CharSequence getSubtitle() {
        return a.q.getSubtitle();
    }

    @Override
    public boolean isTitleOptional() {
        return a.q.isTitleOptional();
    }

    @Override
    public View getCustomView() {
        return e != null ? (View) e.get() : null;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        if (d != null) {
            return d.onActionItemClicked(this, item);
        } else {
            return false;
        }
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        if (d != null) {
            // Refreshes the menu through invalidate() before showing the overflow; nothing happens once d
            // has been cleared.
            invalidate();
            a.q.showOverflowMenu();
        }
    }
}
