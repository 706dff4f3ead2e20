/*
 * An immutable carrier of an event's begin and end dates, read through its public final fields.
 */
package events;

import java.util.Date;

/** Asks to add an event from {@link #begin} to {@link #end} (an open house) to the user's calendar. */
public class CalendarEvent {
    public final Date begin;
    public final Date end;

    public CalendarEvent(Date begin, Date end) {
        this.begin = begin;
        this.end = end;
    }
}
