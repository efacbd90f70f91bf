/*
 * Holds one diary entry as deserialized by Gson, with visit, page and rule ids, a title, start and
 * end times, estimated minutes, instructions, a URL, a status and a window type, all read through
 * plain getters with no setters. Ordering and equality rest on the start time alone: compareTo
 * compares start times, equals requires the same runtime class and a compareTo result of zero, and
 * hashCode hashes the start, so two entries with equal starts are equal whatever their other
 * fields hold. Two source-only string annotations name the accepted status and window-type
 * constants.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.model.diary;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import com.annimon.stream.Optional;
import com.google.gson.annotations.Expose;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.OptionalProducers;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

import org.joda.time.LocalDateTime;

@SuppressWarnings("unused")
public class Diary implements Comparable<Diary>, Serializable {

    @SuppressWarnings("SpellCheckingInspection")
    @Expose
    private Long visitId;
    @Expose
    private Long visitSeq;
    @Expose
    private Long pageId;
    @Expose
    private String ruleId;
    @Expose
    private String title;
    @Expose
    private Integer totalControls;
    /**
     * Returned unchanged by getLocalStart; no time-zone conversion happens in this class.
     */
    @Expose
    private LocalDateTime utcStart;
    @Expose
    private LocalDateTime utcEnd;
    @Expose
    private Integer estimatedMinutes;
    @Expose
    private String instructions;
    @Expose
    private String url;
    @Expose
    private String status;
    @Expose
    private String windowType;

    @Override
    public int compareTo(@NonNull Diary o) {
        // A missing own start is replaced by the current time on each call, so an entry without a
        // start compares as starting now and its order can shift between calls.
        LocalDateTime start = Optional.ofNullable(getLocalStart()).orElseGet(LocalDateTime::now);
        // The other entry's start, or the OptionalProducers value when it has none, is compared
        // against this start, so the result is negative when this entry starts earlier, e.g. 09:00
        // against 10:00.
        return Optional.ofNullable(o).map(Diary::getLocalStart).or(OptionalProducers::localDateTime)
                .map(start::compareTo)
                .get();
    }

    @Override
    public boolean equals(Object obj) {
        // An instance of a subclass never equals a plain Diary, even with the same start.
        return obj != null && Objects.equals(getClass(), obj.getClass()) && compareTo((Diary) obj) == 0;
    }

    @Override
    public int hashCode() {
        // From the start alone, as equals compares nothing else.
        return Objects.hashCode(getLocalStart());
    }

    @SuppressWarnings("unused")
    public Integer getEstimatedMinutes() {
        return estimatedMinutes;
    }

    @SuppressWarnings("unused")
    public String getInstructions() {
        return instructions;
    }

    public LocalDateTime getLocalEnd() {
        return utcEnd;
    }

    public LocalDateTime getLocalStart() {
        return utcStart;
    }

    public Long getPageId() {
        return pageId;
    }

    public String getRuleId() {
        return ruleId;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    @SuppressWarnings("unused")
    public Integer getTotalControls() {
        return totalControls;
    }

    @SuppressWarnings("unused")
    public String getUrl() {
        return url;
    }

    public Long getVisitId() {
        return visitId;
    }

    public Long getVisitSeq() {
        return visitSeq;
    }

    public String getWindowType() {
        return windowType;
    }

    /**
     * Lint-only check: with SOURCE retention the annotation is gone at run time, and the status
     * field itself is not annotated, so it can hold any string.
     */
    @StringDef({DiaryStatus.DIARY_STATUS_AVAILABLE, DiaryStatus.DIARY_STATUS_COMPLETE, DiaryStatus.DIARY_STATUS_INCOMPLETE, DiaryStatus.DIARY_STATUS_MISSED, DiaryStatus.DIARY_STATUS_UPCOMING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DiaryStatus {
        String DIARY_STATUS_AVAILABLE = "Available";
        String DIARY_STATUS_COMPLETE = "Complete";
        String DIARY_STATUS_INCOMPLETE = "Incomplete";
        String DIARY_STATUS_MISSED = "Missed";
        String DIARY_STATUS_UPCOMING = "Upcoming";
    }

    @StringDef({DiaryWindow.DIARY_WINDOW_COMPLETED_WINDOW_INFO, DiaryWindow.DIARY_WINDOW_INCOMPLETE_WINDOW_INFO, DiaryWindow.DIARY_WINDOW_INVALID_WINDOW_INFO, DiaryWindow.DIARY_WINDOW_DAILY_WITH_TIME_EPRO_WINDOW_INFO, DiaryWindow.DIARY_WINDOW_BEGIN_EXPIRATION_EPRO_WINDOW_INFO, DiaryWindow.DIARY_WINDOW_DAILY_EPRO_WINDOW_INFO, DiaryWindow.DIARY_WINDOW_ANY_TIME_WINDOW})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DiaryWindow {
        String DIARY_WINDOW_ANY_TIME_WINDOW = "AnyTimeWindow";
        String DIARY_WINDOW_BEGIN_EXPIRATION_EPRO_WINDOW_INFO = "BeginExpirationEproWindowInfo";
        String DIARY_WINDOW_COMPLETED_WINDOW_INFO = "CompletedWindowInfo";
        String DIARY_WINDOW_DAILY_EPRO_WINDOW_INFO = "DailyEproWindowInfo";
        String DIARY_WINDOW_DAILY_WITH_TIME_EPRO_WINDOW_INFO = "DailyWithTimeEproWindowInfo";
        String DIARY_WINDOW_INCOMPLETE_WINDOW_INFO = "InCompleteWindowInfo";
        String DIARY_WINDOW_INVALID_WINDOW_INFO = "InvalidWindowInfo";
    }
}
