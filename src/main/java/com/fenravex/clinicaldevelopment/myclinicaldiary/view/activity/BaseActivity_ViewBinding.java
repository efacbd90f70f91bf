package com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

import com.fenravex.clinicaldevelopment.myclinicaldiary.R;

/**
 * Binds BaseActivity's strings. It holds no views, so unbind() has nothing to clear.
 */
public class BaseActivity_ViewBinding implements Unbinder {

    /**
     * The constructor ButterKnife.bind finds by reflection.
     */
    public BaseActivity_ViewBinding(BaseActivity target, View source) {
        this(target, source.getContext());
    }

    public BaseActivity_ViewBinding(BaseActivity target, Context context) {
        Resources res = context.getResources();
        target.stringLooksLikeSomethingWentWrong = res.getString(R.string.looks_like_something_went_wrong);
        target.stringPleaseTryAgain = res.getString(R.string.please_try_again);
    }

    @Override
    @CallSuper
    public void unbind() {
    }
}
