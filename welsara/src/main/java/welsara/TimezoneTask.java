package welsara;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sets the time zone dates are shown in, and shows the time in it.
 */
final class TimezoneTask implements Runnable {
    private final WelsaRaCommand command;
    private final ConnectionHolder holder;
    private final String timezone;
    private final Calendar calendar;
    private final PlatformSender sender;
    private final SimpleDateFormat format;

    TimezoneTask(WelsaRaCommand command, ConnectionHolder holder, String timezone, Calendar calendar, PlatformSender sender, SimpleDateFormat format) {
        this.command = command;
        this.holder = holder;
        this.timezone = timezone;
        this.calendar = calendar;
        this.sender = sender;
        this.format = format;
    }

    @Override
    public void run() {
        TimeZone zone = TimeZone.getTimeZone(this.timezone);
        this.holder.setTimeZoneId(zone.getID());
        this.calendar.setTimeZone(zone);
        this.format.setCalendar(this.calendar);
        CommandInfo.sendMessage(this.sender, ServerConstants.PRIMARY + zone.getID() + ' ' + ServerConstants.HIGHLIGHT + this.format.format(this.calendar.getTime()));
    }
}
