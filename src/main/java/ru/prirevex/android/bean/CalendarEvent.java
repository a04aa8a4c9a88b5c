/*
 * Holds one calendar note: its text, a timestamp, a repeat period code and flags for completion,
 * automatic creation and vaccination. Both constructors that take arguments derive the rest from
 * the timestamp and text: an id, Russian-locale date and time strings and a header line. Equality
 * and hashing agree on content, date, isAutoEvent and period, so the completion and vaccination
 * fields do not affect identity.
 */
package ru.prirevex.android.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CalendarEvent implements Serializable {

    private static final long serialVersionUID = -3039817965412308484L;

    public static final String EXTRAS_EVENT = "calendarEvent";

    public static final int YEAR_PERIOD = 2;
    public static final int MONTH_PERIOD = 1;
    public static final int WEEK_PERIOD = 0;

    /**
     * The formatters are shared by every instance, and the Russian locale puts full Russian month
     * names into dateString.
     */
    private static Locale russianLocale = new Locale("ru");
    private static SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMMMMMM yyyy", russianLocale);
    private static SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", russianLocale);

    public String id = "";
    public String content = "";
    public long date = 0;
    public boolean isCompleted = false;
    public boolean isAutoEvent = false;
    /**
     * MONTH_PERIOD stays the period when the no-argument constructor is used.
     */
    public int period = MONTH_PERIOD;
    public String dateString = "";
    public String timeString = "";
    public boolean isVaccination = false;
    public int vaccinationId = 0;
    public String header;

    public CalendarEvent() {

    }

    /**
     * content must be non-null, since contains is called on it. The id is "*" plus the timestamp,
     * so two events at the same millisecond share an id.
     */
    public CalendarEvent(long date, String content, int period) {
        this.id = "*" + String.valueOf(date);
        // The header takes only the text before the first newline: content "Walk\nin the park"
        // gives header dateString followed by " Walk".
        String header = (content.contains("\n")) ? content.substring(0, content.indexOf("\n"))
                : content;
        this.content = content;
        this.date = date;
        this.dateString = dateFormatter.format(date);
        this.timeString = timeFormatter.format(date);
        this.header = String.format(
                "%s %s",
                dateString,
                header
        );
        this.period = period;
        this.isCompleted = false;
        this.isAutoEvent = false;
        this.isVaccination = false;
        this.vaccinationId = 0;
    }

    /**
     * Derives id, strings and header as the three-argument constructor does, but the auto,
     * completed and vaccination flags and the vaccination id come from the caller.
     */
    public CalendarEvent(long date, String content, int period, boolean isAutoEvent, boolean isCompleted, boolean isVaccination, int vaccinationId) {
        this.id = "*" + String.valueOf(date);
        String header = (content.contains("\n")) ? content.substring(0, content.indexOf("\n"))
                : content;
        this.content = content;
        this.date = date;
        this.dateString = dateFormatter.format(date);
        this.timeString = timeFormatter.format(date);
        this.header = String.format(
                "%s %s",
                dateString,
                header
        );
        this.period = period;
        this.isCompleted = false;
        this.isAutoEvent = isAutoEvent;
        this.isCompleted = isCompleted;
        this.isVaccination = isVaccination;
        this.vaccinationId = vaccinationId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((content == null) ? 0 : content.hashCode());
        // Folds the long date into an int by xoring its high and low halves, as Long.hashCode
        // does; the boolean adds 1231 for true and 1237 for false.
        result = prime * result + (int) (date ^ (date >>> 32));
        result = prime * result + (isAutoEvent ? 1231 : 1237);
        result = prime * result + period;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CalendarEvent other = (CalendarEvent) obj;
        if (content == null) {
            if (other.content != null)
                return false;
        } else if (!content.equals(other.content))
            return false;
        if (date != other.date)
            return false;
        if (isAutoEvent != other.isAutoEvent)
            return false;
        if (period != other.period)
            return false;
        return true;
    }
}
