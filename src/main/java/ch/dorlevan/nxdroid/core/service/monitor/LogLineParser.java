/*
 * Base class for parsers registered with the logcat monitor: onLine gets every line, and
 * parseTimestamp turns the leading timestamp of a "-v time" line into epoch milliseconds, with the
 * current year filled in.
 */
package ch.dorlevan.nxdroid.core.service.monitor;

import ch.dorlevan.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public abstract class LogLineParser
{
   private SimpleDateFormat dateFormat;
   private GregorianCalendar calendar;
   
   public abstract void onLine(String line);
   
   public LogLineParser(){
      dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
      calendar = new GregorianCalendar();
   }
   
   protected final long parseTimestamp(String line)
   {
      try {
         // The timestamp ends two characters before the first slash, which skips the level letter
         // and the space before it; for example, an 18-character month-day-time prefix puts the
         // slash at index 20.
         final int endOfTimestamp = line.indexOf("/")-2;
         if(endOfTimestamp <= 0)
            throw new IllegalStateException("End of timestamp not found");
         
         final String timestamp = line.substring(0, endOfTimestamp);
         
         try {
            calendar.setTime(new Date());
            final int thisYear = calendar.get(Calendar.YEAR);
            final String fullTimestamp = StringUtils.format("%d-%s", thisYear, timestamp);
            
            final Date date = dateFormat.parse(fullTimestamp);
            return date.getTime();
         } catch (ParseException ignored) {}
      } catch (StringIndexOutOfBoundsException ignored) {
      } catch (IllegalStateException ignored) {}
      
      // Zero means the timestamp could not be found or parsed.
      return 0;
   }
}
