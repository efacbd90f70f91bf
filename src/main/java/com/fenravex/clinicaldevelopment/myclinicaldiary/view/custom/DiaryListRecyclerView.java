/*
 * A vertical RecyclerView with a private adapter and view holder. setDiaries swaps the adapter's
 * list, turning null into an empty list, and redraws every row. Each row shows the title, the
 * formatted window and the status. Only rows whose status equals the available constant are
 * enabled, fully opaque and clickable, and a tap opens that diary's welcome screen. formatWindow
 * chooses between a date and a time pattern by window type.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.fenravex.clinicaldevelopment.myclinicaldiary.R;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.diary.Diary;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity.DiaryQuestionsWelcomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of diaries: title, time window and status per row. Tapping an available diary opens its
 * welcome screen.
 */
public class DiaryListRecyclerView extends RecyclerView {

    // Window types whose diaries run over days: their window is shown as dates, others as times.
    private static final List<String> DATE_RANGE_WINDOWS = Arrays.asList(
            Diary.DiaryWindow.DIARY_WINDOW_ANY_TIME_WINDOW,
            Diary.DiaryWindow.DIARY_WINDOW_DAILY_EPRO_WINDOW_INFO,
            Diary.DiaryWindow.DIARY_WINDOW_BEGIN_EXPIRATION_EPRO_WINDOW_INFO);

    /**
     * Created once per view and attached in the constructor; every setDiaries call reuses it.
     */
    private final DiaryAdapter adapter = new DiaryAdapter();

    public DiaryListRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        // The lists sit in one scrolling container, which does the scrolling.
        setNestedScrollingEnabled(false);
        setAdapter(adapter);
    }

    public void setDiaries(ArrayList<Diary> diaries) {
        // The list is kept by reference, not copied, so later changes the caller makes to it are
        // not announced to the RecyclerView.
        adapter.setDiaries(diaries == null ? new ArrayList<>() : diaries);
    }

    /**
     * "08:00 - 11:00" for a timed window, "Dec 17 - Dec 18" for a date range; a missing end is left
     * out.
     */
    static String formatWindow(Diary diary) {
        // Any window type not in DATE_RANGE_WINDOWS gets the time pattern. Null ends are dropped
        // before joining, so start 08:00 with no end gives "08:00" with no separator, and no start
        // or end gives "".
        String pattern = DATE_RANGE_WINDOWS.contains(diary.getWindowType()) ? "MMM d" : "HH:mm";
        return Stream.of(diary.getLocalStart(), diary.getLocalEnd())
                .withoutNulls()
                .map(time -> time.toString(pattern))
                .collect(Collectors.joining(" - "));
    }

    private static class DiaryAdapter extends RecyclerView.Adapter<DiaryViewHolder> {

        /**
         * Starts empty, so getItemCount is 0 until setDiaries is called.
         */
        private List<Diary> diaries = new ArrayList<>();

        void setDiaries(List<Diary> diaries) {
            this.diaries = diaries;
            // Rebinds every visible row, with no per-item change animations.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public DiaryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself; the parent
            // is passed only for layout params.
            return new DiaryViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_diary_list, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DiaryViewHolder holder, int position) {
            holder.bind(diaries.get(position));
        }

        @Override
        public int getItemCount() {
            return diaries.size();
        }
    }

    private static class DiaryViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final TextView window;
        private final TextView status;

        DiaryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.diary_row_title);
            window = itemView.findViewById(R.id.diary_row_window);
            status = itemView.findViewById(R.id.diary_row_status);
        }

        void bind(Diary diary) {
            title.setText(diary.getTitle());
            window.setText(formatWindow(diary));
            status.setText(diary.getStatus());
            // Calling equals on the constant means a null status counts as unavailable instead of
            // throwing.
            boolean available = Diary.DiaryStatus.DIARY_STATUS_AVAILABLE.equals(diary.getStatus());
            // Enabled state, alpha and listener are set on every bind because holders are
            // recycled. A holder that showed an available diary must lose its listener and full
            // opacity when rebound to an unavailable one.
            itemView.setEnabled(available);
            itemView.setAlpha(available ? 1f : 0.5f);
            itemView.setOnClickListener(available
                    ? view -> DiaryQuestionsWelcomeActivity.start(view.getContext(), diary)
                    : null);
        }
    }
}
