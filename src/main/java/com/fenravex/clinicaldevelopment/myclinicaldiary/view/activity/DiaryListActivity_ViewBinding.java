/*
 * Connects DiaryListActivity's annotated fields to its layout. The constructor looks up each view
 * by id, casts it to the field's type, attaches the subject button's click handler and loads the
 * drawable and strings. unbind later clears those view references and detaches the handler. The
 * one-argument constructor searches from the activity window's decor view.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenravex.clinicaldevelopment.myclinicaldiary.R;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.custom.DiaryListRecyclerView;

public class DiaryListActivity_ViewBinding extends BaseActivity_ViewBinding {
  private DiaryListActivity target;

  /**
   * Kept so unbind can remove the click listener after the activity's own button field has been
   * cleared.
   */
  private View submitButtonView;

  public DiaryListActivity_ViewBinding(DiaryListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DiaryListActivity_ViewBinding(final DiaryListActivity target, View source) {
    super(target, source.getContext());

    this.target = target;

    // Each required lookup fails with the quoted field description when the id is missing from the
    // layout or the view has the wrong type.
    target.viewContentRoot = Utils.findRequiredViewAsType(source, R.id.diary_list_content_root, "field 'viewContentRoot'", ConstraintLayout.class);
    target.viewMessage = Utils.findRequiredViewAsType(source, R.id.diary_list_message, "field 'viewMessage'", TextView.class);
    target.viewRVAm = Utils.findRequiredViewAsType(source, R.id.diary_list_RV_am, "field 'viewRVAm'", DiaryListRecyclerView.class);
    target.viewRVDateRange = Utils.findRequiredViewAsType(source, R.id.diary_list_RV_date_range, "field 'viewRVDateRange'", DiaryListRecyclerView.class);
    target.viewRVPm = Utils.findRequiredViewAsType(source, R.id.diary_list_RV_pm, "field 'viewRVPm'", DiaryListRecyclerView.class);
    target.viewSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.diary_list_swipe_refresh, "field 'viewSwipeRefresh'", SwipeRefreshLayout.class);
    View view = Utils.findRequiredView(source, R.id.subject, "field 'submitButton' and method 'invokeSubjectList'");
    target.submitButton = Utils.castView(view, R.id.subject, "field 'submitButton'", Button.class);
    submitButtonView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap calls
    // invokeSubjectList once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.invokeSubjectList();
      }
    });

    // Resources come from the source view's context, which is the activity's own window context
    // when the one-argument constructor is used.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.icProfileIcon = ContextCompat.getDrawable(context, R.drawable.ic_profile);
    target.noDiariesMessage = res.getString(R.string.no_current_diaries_text);
    target.swipeToRefreshMessage = res.getString(R.string.swipe_down_to_refresh_and_see_todays_diaries);
    target.privacyString = res.getString(R.string.privacy);
  }

  @Override
  public void unbind() {
    DiaryListActivity target = this.target;
    // A second call throws because the first call already cleared target. Only view fields and the
    // listener are released; the drawable and strings stay on the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewContentRoot = null;
    target.viewMessage = null;
    target.viewRVAm = null;
    target.viewRVDateRange = null;
    target.viewRVPm = null;
    target.viewSwipeRefresh = null;
    target.submitButton = null;

    submitButtonView.setOnClickListener(null);
    submitButtonView = null;

    // The base binding is released last, after this class's own references.
    super.unbind();
  }
}
