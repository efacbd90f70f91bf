/*
 * Wires DiaryQuestionsActivity to its layout: the constructor calls the parent binding for the
 * toolbar, looks up the container and Next button, and routes Next taps to onNextClicked. unbind
 * clears this class's fields and listener before the parent clears the toolbar, and a second
 * unbind throws.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenravex.clinicaldevelopment.myclinicaldiary.R;

/**
 * Binds the question container and the Next button on top of the base diary bindings; unbind()
 * reverses them.
 */
public class DiaryQuestionsActivity_ViewBinding extends BaseDiaryQuestionsActivity_ViewBinding {

    private DiaryQuestionsActivity target;

    private View nextButtonView;

    public DiaryQuestionsActivity_ViewBinding(DiaryQuestionsActivity target) {
        // Uses the window's decor view as the root searched for the bound ids.
        this(target, target.getWindow().getDecorView());
    }

    public DiaryQuestionsActivity_ViewBinding(final DiaryQuestionsActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        target.viewContainer = Utils.findRequiredViewAsType(source, R.id.diary_questions_container, "field 'viewContainer'", LinearLayout.class);
        // findRequiredView fails at bind time if the layout lacks the id, so a renamed button is
        // caught when the screen opens rather than on tap.
        view = Utils.findRequiredView(source, R.id.diary_questions_next, "field 'viewNext' and method 'onNextClicked'");
        target.viewNext = Utils.castView(view, R.id.diary_questions_next, "field 'viewNext'", Button.class);
        nextButtonView = view;
        // Debouncing ignores a quick second tap, so one page of answers is sent once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onNextClicked();
            }
        });
    }

    @Override
    public void unbind() {
        DiaryQuestionsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewContainer = null;
        target.viewNext = null;

        // Removing the listener drops the view's reference to the activity.
        nextButtonView.setOnClickListener(null);
        nextButtonView = null;

        super.unbind();
    }
}
