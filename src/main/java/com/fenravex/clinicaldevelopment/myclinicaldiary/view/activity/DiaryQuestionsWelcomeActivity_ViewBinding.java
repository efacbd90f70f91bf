/*
 * Binds DiaryQuestionsWelcomeActivity's views for ButterKnife, on top of the base class binding
 * that super handles. The constructor looks up three required views in the source view, assigns
 * them to the activity's fields, and routes clicks on the begin button to onBeginButtonClicked.
 * unbind reverses this once: it nulls the fields, removes the click listener, then lets the base
 * class unbind.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenravex.clinicaldevelopment.myclinicaldiary.R;

public class DiaryQuestionsWelcomeActivity_ViewBinding extends BaseDiaryQuestionsActivity_ViewBinding {

    private DiaryQuestionsWelcomeActivity target;

    private View beginButtonView;

    public DiaryQuestionsWelcomeActivity_ViewBinding(DiaryQuestionsWelcomeActivity target) {
        // With no source given, views are looked up under the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public DiaryQuestionsWelcomeActivity_ViewBinding(final DiaryQuestionsWelcomeActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // Throws if the id is absent; the description string only names the field and method in
        // that error.
        view = Utils.findRequiredView(source, R.id.diary_questions_welcome_begin, "field 'viewBegin' and method 'onBeginButtonClicked'");
        target.viewBegin = Utils.castView(view, R.id.diary_questions_welcome_begin, "field 'viewBegin'", Button.class);
        // Kept so unbind can later remove the listener from this exact view.
        beginButtonView = view;
        // ButterKnife's debouncing listener ignores rapid repeat taps, so a double tap does not
        // start the questions screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBeginButtonClicked();
            }
        });
        target.viewSubtitle = Utils.findRequiredViewAsType(source, R.id.diary_questions_welcome_subtitle, "field 'viewSubtitle'", TextView.class);
        target.viewTitle = Utils.findRequiredViewAsType(source, R.id.diary_questions_welcome_title, "field 'viewTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        DiaryQuestionsWelcomeActivity target = this.target;
        // Calling unbind a second time fails here, because target was set to null on the first
        // call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewBegin = null;
        target.viewSubtitle = null;
        target.viewTitle = null;

        // Removes the listener, whose anonymous class holds the activity, so the button no longer
        // refers to it.
        beginButtonView.setOnClickListener(null);
        beginButtonView = null;

        super.unbind();
    }
}
