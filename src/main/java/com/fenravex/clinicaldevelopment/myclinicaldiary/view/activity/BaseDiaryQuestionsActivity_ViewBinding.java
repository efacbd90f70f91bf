package com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.fenravex.clinicaldevelopment.myclinicaldiary.R;

/**
 * Binds the diary screens' toolbar on top of the base activity's strings. Also the binding
 * ButterKnife finds for a diary screen without its own.
 */
public class BaseDiaryQuestionsActivity_ViewBinding extends BaseActivity_ViewBinding {

    private BaseDiaryQuestionsActivity target;

    public BaseDiaryQuestionsActivity_ViewBinding(BaseDiaryQuestionsActivity target, View source) {
        super(target, source.getContext());

        this.target = target;

        target.viewToolbar = Utils.findRequiredViewAsType(source, R.id.diary_questions_toolbar, "field 'viewToolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        BaseDiaryQuestionsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewToolbar = null;

        super.unbind();
    }
}
