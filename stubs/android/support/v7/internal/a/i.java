package android.support.v7.internal.a;

import android.content.Context;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionBarOverlayLayout;
import android.support.v7.widget.DecorToolbar;
import android.view.View;

/**
 * Stand-in for the support library's window action bar, which m.java names i. The real class keeps
 * these members private, so this holds only what m uses, typed with the real appcompat widgets.
 */
public class i {

    /** The bar's themed context. */
    public Context j;
    /** The context bar an action mode shows in. */
    public ActionBarContextView q;
    /** The toolbar the context bar stands in for. */
    public DecorToolbar p;
    /** The layout that holds the bar above the content. */
    public ActionBarOverlayLayout n;

    /** The action mode now shown. */
    public m a_3;
    /** A finished mode whose callback waits until the bar has hidden. */
    public ActionMode b_3;
    public ActionMode.Callback c;

    /** Hide on content scroll. */
    public boolean d;
    /** Hidden by the app. */
    public boolean D;
    /** Hidden by the system. */
    public boolean E;

    /**
     * Whether the bar shows: always while an action mode needs it, otherwise unless the app or
     * the system hides it.
     */
    public static boolean b(boolean hiddenByApp, boolean hiddenBySystem, boolean showingForMode) {
        return showingForMode || !(hiddenByApp || hiddenBySystem);
    }

    /** Shows the context bar in place of the toolbar, or the toolbar again. */
    public void i(boolean toActionMode) {
        p.setVisibility(toActionMode ? View.GONE : View.VISIBLE);
        q.setVisibility(toActionMode ? View.VISIBLE : View.GONE);
    }
}
