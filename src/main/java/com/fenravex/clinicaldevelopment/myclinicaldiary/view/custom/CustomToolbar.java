/*
 * A Toolbar that builds its own children in code: a start-aligned title text and an end-aligned
 * 48dp profile icon. Callers set the title through setToolbarTitle rather than the Toolbar's own
 * title, and attach the icon's click action from outside. Both views are created once, in the
 * constructor, and reused after that.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.fenravex.clinicaldevelopment.myclinicaldiary.R;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.ViewUtils;

/**
 * A toolbar holding its own title text and, at its end, the profile image.
 */
public class CustomToolbar extends Toolbar {

    private final TextView titleView;
    private final ImageView profileImage;

    /**
     * The (Context, AttributeSet) constructor is the one layout inflation calls, so the toolbar
     * can be declared in XML.
     */
    public CustomToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        titleView = new TextView(context);
        // Colour from the toolbar's theme (e.g. a dark action bar overlay).
        titleView.setTextAppearance(android.R.style.TextAppearance_Material_Widget_ActionBar_Title);
        addView(titleView, new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));

        profileImage = new ImageView(context);
        profileImage.setImageResource(R.drawable.ic_profile);
        profileImage.setContentDescription(context.getString(R.string.profile));
        // 8dp padding on each side inside the 48dp box leaves a 32dp area for the drawable (48 -
        // 2×8).
        int padding = ViewUtils.dpToPx(8);
        profileImage.setPadding(padding, padding, padding, padding);
        Toolbar.LayoutParams imageParams = new Toolbar.LayoutParams(ViewUtils.dpToPx(48), ViewUtils.dpToPx(48), Gravity.END | Gravity.CENTER_VERTICAL);
        addView(profileImage, imageParams);
    }

    public void setToolbarTitle(String title) {
        titleView.setText(title);
    }

    public void setProfileImageClickListener(View.OnClickListener listener) {
        profileImage.setOnClickListener(listener);
    }
}
