/*
 * Lays out at most the first four adapter items as an overlapping stack of cards, each centred
 * against m and n and pushed further right and down the deeper it sits. Every pass clears existing
 * views through o(recycler) and rebuilds the stack from scratch, so nothing is kept between
 * passes. Both c() and d() return false, and q() supplies MATCH_PARENT by WRAP_CONTENT params.
 */
package com.dralario.camerascanner.myview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import k0.n0_2;
import k0.o0_2;
import k0.u0_2;
import k0.y0_2;

public class StackCardLayoutManager extends n0_2 {


    @Override
    public final o0_2 q() {
        return new o0_2(o0_2.MATCH_PARENT, o0_2.WRAP_CONTENT);
    }

    @Override
    public final boolean c() {
        return false;
    }

    @Override
    public final boolean d() {
        return false;
    }

    /**
     * Public and only updated inside Y, so it shows the count from the last layout pass that found
     * items.
     */
    public int itemCount = 0;

    @Override
    public final void Y(u0_2 recycler, y0_2 state) {
        RecyclerView recyclerView = b;

        // With no RecyclerView, no adapter or zero items, views are still cleared before
        // returning, so a stale stack does not stay on screen.
        if (recyclerView == null || recyclerView.getAdapter() == null || recyclerView.getAdapter().a() == 0) {
            o(recycler);
            return;
        }
        itemCount = recyclerView != null ? (recyclerView.getAdapter() != null ? recyclerView.getAdapter().a() : 0) : 0;

        o(recycler);

        // Caps the stack at four cards: ten items give 4, two items give 2 and only those two are
        // drawn.
        int maxStackSize = Math.min(4, itemCount);

        // Cards are laid out back to front; deeper cards are smaller, fainter and shifted down-right.
        for (int index = maxStackSize - 1; index >= 0; index--) {
            View view = recycler.i(index, Long.MAX_VALUE).a;
            a(-1, view, false);
            L(view);
            int width = n0_2.z(view);
            int height = n0_2.y(view);

            // Loop order flips into depth: with four items, index 3 gets position 0 and index 0
            // gets position 3.
            int position = maxStackSize - 1 - index;
            // Each step down the stack loses a tenth of the size, so position 3 gives 0.7.
            float scale = 1.0f - (position * 0.1f);

            // Offsets are raw pixels: position 3 adds 24 to the left edge and 45 to the top edge
            // beyond the centred spot.
            int leftOffset = (m - width) / 2 + (position * 8);
            int topOffset = (n - height) / 2 + (position * 15);

            Rect decorRect = ((o0_2) view.getLayoutParams()).b;
            int right1 = leftOffset + width;
            int bottom1 = topOffset + height;
            // Each edge is inset by the rect taken from the layout params' b field, with left and
            // top added and right and bottom subtracted.
            view.layout(leftOffset + decorRect.left, topOffset + decorRect.top, right1 - decorRect.right, bottom1 - decorRect.bottom);

            view.setScaleX(scale);
            view.setScaleY(scale);
            // Alpha reuses the scale, so a card at position 3 is both 70% size and 70% opaque.
            view.setAlpha(scale);
            // Z runs from 4 for the front card down to 1 for the deepest, which keeps the
            // full-size card drawn above the others.
            view.setTranslationZ(4 - position);
        }
    }

}
