package ru.prirevex.android.xml;

import java.util.ArrayList;

import ru.prirevex.android.bean.CalendarEvent;

/**
 * ChildCalendarEventReader returns null here if parsing fails before the document starts.
 */
public interface CalendarReader {
    /**
     * Returns all calendar events read by this reader
     * @return ArrayList<CalendarEvent>
     */
    public ArrayList<CalendarEvent> retrieveEventsList();
}
