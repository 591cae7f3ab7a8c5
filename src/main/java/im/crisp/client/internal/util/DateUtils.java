package im.crisp.client.internal.util;

import java.util.Calendar;
import java.util.Date;

public final class DateUtils {

  private DateUtils() {
  }

  /**
   * Whether both dates fall on the same calendar day in the default time zone.
   */
  public static boolean isSameDay(Date date1, Date date2) {
    Calendar calendar1 = Calendar.getInstance();
    calendar1.setTime(date1);
    Calendar calendar2 = Calendar.getInstance();
    calendar2.setTime(date2);
    return calendar1.get(Calendar.ERA) == calendar2.get(Calendar.ERA)
        && calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
        && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
  }
}
