package com.fenravex.clinicaldevelopment.myclinicaldiary.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.annimon.stream.IntStream;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ViewUtils {

    private ViewUtils() {
    }

    // Uses the system display metrics, so it works without a Context (at class load)
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Makes the view visible once delayMs has passed.
     */
    public static void showView(View view, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> view.setVisibility(View.VISIBLE), delayMs);
    }

    /**
     * The direct children of the group.
     */
    public static Stream<View> getAllChildren(ViewGroup viewGroup) {
        return IntStream.range(0, viewGroup.getChildCount()).mapToObj(viewGroup::getChildAt);
    }

    /**
     * Every view inside the group, at any depth, whose tag equals the given one.
     */
    public static Stream<View> getViewsByTag(ViewGroup viewGroup, String tag) {
        List<View> found = new ArrayList<>();
        collectByTag(viewGroup, tag, found);
        return Stream.of(found);
    }

    private static void collectByTag(ViewGroup viewGroup, String tag, List<View> found) {
        getAllChildren(viewGroup).forEach(child -> {
            if (Objects.equals(tag, child.getTag())) {
                found.add(child);
            }
            if (child instanceof ViewGroup) {
                collectByTag((ViewGroup) child, tag, found);
            }
        });
    }

    /**
     * Hides the soft keyboard shown for the view; does nothing for null.
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
