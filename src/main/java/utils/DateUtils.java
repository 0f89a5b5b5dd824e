/*
 * Static helpers built on java.util.TimeZone and Joda-Time: a list of region time zones sorted by
 * offset, clock strings for the device or a given zone, and a countdown to a forex session's open
 * or close. The countdown places each session at 08:00 in a fixed GMT offset picked from the
 * market view id and treats it as lasting nine hours. returnTimeToWaitInWeekend shifts that start
 * past the weekend. The zone-offset and percent helpers turn a share of the day into a clock time
 * in a zone.
 */
package utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import lv.nortenor.forexhero.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.Hours;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateUtils {
	/**
	 * This is computed once when the class loads, so the order reflects each zone's offset at that
	 * moment.
	 */
	public static String[] timeZones = getAvailableTimeZoneIds();
	
	public static String[] getAvailableTimeZoneIds() {
		List<TimeZone> timeZones = getAvailableTimeZones();
		String[] result = new String[timeZones.size()];
		for(int i=0; i<result.length; i++) {
			result[i] = timeZones.get(i).getID();
		}
		
		return result;
	}
	
	public static List<TimeZone> getAvailableTimeZones() {
	    List<TimeZone> timeZones = new ArrayList<TimeZone>();
	    for (String id : TimeZone.getAvailableIDs()) {
	        // This drops ids with no slash, such as "UTC", and the Etc/ and SystemV/ groups,
	        // keeping region/city ids.
	        if (id.indexOf('/') == -1 || id.startsWith("Etc/") || id.startsWith("SystemV/"))
	            continue;
	        timeZones.add(TimeZone.getTimeZone(id));
	    }
	    final long currentTime = System.currentTimeMillis();
	    // The sort is ascending by the offset at one fixed instant, so daylight saving in force at
	    // that instant counts.
	    Collections.sort(timeZones, new Comparator<TimeZone>() {
	        public int compare(TimeZone one, TimeZone two) {
	            return one.getOffset(currentTime) - two.getOffset(currentTime);
	        }
	    });
	    return timeZones;
	}
	
	public static String getCurrentMonthAndDate() {
	    long date = System.currentTimeMillis();
	    // The month abbreviation follows the device locale.
	    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy", Locale.getDefault());
	    String dateString = sdf.format(date);
	    return dateString;
	}	
	
	public static String getCurrentTime() {
		// "hh" is a 12-hour clock with no AM/PM marker, so 15:30 gives "03:30".
		DateTimeFormatter formatter = DateTimeFormat.forPattern("hh:mm");
		DateTime dt = DateTime.now();
		return dt.toString(formatter);
	}
	
	public static String getTimeFromMillis(long millis, boolean addUnits) {
		// The value is read as milliseconds since midnight. For example, 5400000 gives "01:30", or
		// "01h:30m" when addUnits is true.
		LocalTime lt = LocalTime.fromMillisOfDay(millis);
		DateTimeFormatter formatter = DateTimeFormat.forPattern("HH:mm");
		DateTime dt = lt.toDateTimeToday();
		String time = dt.toString(formatter);
		
		String unitFormattedTime = addUnits == true ? time.replace(":", "h:")+"m" : time;
		
		return unitFormattedTime;
	}
	
	public static String getCurrentTimeFromTimeZone(String tzId) {
		
		// TimeZone.getTimeZone falls back to GMT for an id it does not recognize.
		TimeZone timeZone = TimeZone.getTimeZone(tzId);
		
		DateTimeFormatter formatter = DateTimeFormat.forPattern("HH:mm");
		DateTime dt = DateTime.now(DateTimeZone.forTimeZone(timeZone));
		return dt.toString(formatter);
	}
	
	/**
	 * Now is compared with 08:00 today in the market's fixed offset. Ids other than the three
	 * checked below fall back to GMT+11:00.
	 */
	public static String getFormattedTimeDiff(Context context, int marketCodeViewId) {
		
		DateTime currentDateTime = DateTime.now(DateTimeZone.getDefault());
		
		int hoursOfDay = Hours.EIGHT.getHours();
		DateTimeZone dz = DateTimeZone.forTimeZone(TimeZone.getTimeZone("GMT+11:00"));
		if(marketCodeViewId == R.id.lintokyo) {
			dz = DateTimeZone.forTimeZone(TimeZone.getTimeZone("GMT+09:00"));
		} else if(marketCodeViewId == R.id.linlondon) {
			dz = DateTimeZone.forTimeZone(TimeZone.getTimeZone("GMT"));
		}  else if(marketCodeViewId == R.id.linnewyork) {
			dz = DateTimeZone.forTimeZone(TimeZone.getTimeZone("GMT-04:00"));
		}
		LocalDate d = DateTime.now(dz).toLocalDate();
		DateTime marketDateTimeStart = d.toDateTimeAtStartOfDay(dz).withHourOfDay(hoursOfDay);

		int timeToWaitInWeekendValues = returnTimeToWaitInWeekend(currentDateTime, marketDateTimeStart);
		// The value is positive once now is past the weekend-shifted opening and negative before
		// it.
		long timeDiffMillis = currentDateTime.getMillis() - (marketDateTimeStart.getMillis() + timeToWaitInWeekendValues);
		
		
		// Nine hours is 9 × 3600000 ms, the length the session is treated as having.
		long millisInNineHours = 32400000;

		// For example, an opening at 08:00 and a current time of 10:30 give timeDiffMillis 9000000
		// and closesInMillis 23400000, which is 6 h 30 min.
		long closesInMillis = millisInNineHours - timeDiffMillis;
		String result;
			
		// The hours-and-minutes form is used only when a weekend shift applies; otherwise the
		// string carries total minutes, such as 390 for 6 h 30 min.
		if(timeToWaitInWeekendValues > 0) {

			result = String.format(context.getString(
					R.string.fx_market_hours_market_closes_in_hrs_min), 
					TimeUnit.MILLISECONDS.toHours(closesInMillis),
					TimeUnit.MILLISECONDS.toMinutes(closesInMillis) - 
					TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(closesInMillis))
					);
		} else {
			result = String.format(context.getString(
				R.string.fx_market_hours_market_closes_in_min), 
				TimeUnit.MILLISECONDS.toMinutes(closesInMillis));
		}
				       

		// market session is over: time until the next opening
		if (timeDiffMillis > 0) {
			// Up to nine hours after opening, the "closes in" text from above is kept; only after
			// that is it replaced by "opens in".
			if (timeDiffMillis > millisInNineHours) {
				// When both days are Friday, the start is pushed 3 days (259200000 ms) ahead, so
				// the wait runs to Monday's opening.
				if ((currentDateTime.getDayOfWeek() == DateTimeConstants.FRIDAY) & (marketDateTimeStart.getDayOfWeek() == DateTimeConstants.FRIDAY)) {
					timeToWaitInWeekendValues = 259200000;
					timeDiffMillis = currentDateTime.getMillis() - (marketDateTimeStart.getMillis() + timeToWaitInWeekendValues);
				}

				// 86400000 ms is one day, so this is the time until the same hour on the next day.
				// For example, 20 hours past opening leaves 4 hours.
				long opendInMillis = 86400000 - timeDiffMillis;
				if (timeToWaitInWeekendValues > 0) {
					result = String.format(context.getString(R.string.fx_market_hours_market_opens_in_hrs_min),
							TimeUnit.MILLISECONDS.toHours(opendInMillis),
							TimeUnit.MILLISECONDS.toMinutes(opendInMillis) -
									TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(opendInMillis))
					);
				} else {
					result = String.format(context.getString(R.string.fx_market_hours_market_opens_in_min),
							TimeUnit.MILLISECONDS.toMinutes(opendInMillis));
				}
			}
		}

		// market session has not started yet
		if(timeDiffMillis <= 0) {
			// Before opening, the wait is the distance to the opening. For example, 06:45 against
			// 08:00 gives 75 minutes.
			long opendInMillis = Math.abs(timeDiffMillis);
			if (timeToWaitInWeekendValues > 0) {
				result = String.format(context.getString(R.string.fx_market_hours_market_opens_in_hrs_min),
						TimeUnit.MILLISECONDS.toHours(opendInMillis),
						TimeUnit.MILLISECONDS.toMinutes(opendInMillis) -
								TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(opendInMillis))
				);
			} else {
				result = String.format(context.getString(R.string.fx_market_hours_market_opens_in_min),
						TimeUnit.MILLISECONDS.toMinutes(opendInMillis));
			}
		}
		
		return result;
	}
	
	private static int returnTimeToWaitInWeekend(DateTime currentDateTime, DateTime marketDateTimeStart) {
		
		int result = 0;
		// Joda numbers days from MONDAY = 1 to SUNDAY = 7, so ">= SUNDAY" matches only Sunday.
		if((currentDateTime.getDayOfWeek() == DateTimeConstants.SUNDAY) & (marketDateTimeStart.getDayOfWeek() >= DateTimeConstants.SUNDAY)) {
			// The result is 86400000 ms (one day) or 172800000 ms (two days) for the listed pairs
			// of current day and market day, and 0 for every other pair.
			result = 86400000;
		} else if( (currentDateTime.getDayOfWeek() == DateTimeConstants.SATURDAY) &
				(marketDateTimeStart.getDayOfWeek() == DateTimeConstants.SUNDAY) ) {
			result = 86400000;
		} else if( (currentDateTime.getDayOfWeek() == DateTimeConstants.MONDAY) & 
				(marketDateTimeStart.getDayOfWeek() == DateTimeConstants.SUNDAY)) {
			result = 86400000;
		} else if( (currentDateTime.getDayOfWeek() == DateTimeConstants.SATURDAY) & 
				(marketDateTimeStart.getDayOfWeek() == DateTimeConstants.SATURDAY)) {
			result = 86400000;
		} else if( (currentDateTime.getDayOfWeek() == DateTimeConstants.SUNDAY) & 
				(marketDateTimeStart.getDayOfWeek() == DateTimeConstants.SATURDAY)) {
			result = 172800000;
		} else if( (currentDateTime.getDayOfWeek() == DateTimeConstants.FRIDAY) & 
				(marketDateTimeStart.getDayOfWeek() == DateTimeConstants.SATURDAY)) {
			result = 172800000;
		} else if( (marketDateTimeStart.getDayOfWeek() == DateTimeConstants.FRIDAY) &
				(currentDateTime.getDayOfWeek() == DateTimeConstants.SATURDAY)) {
			result = 172800000;
		}
	
		return result;
	}
	
	private static String getTimeFromMillisPeriod(long millis, boolean addUnits){
		// When addUnits is false, the time-of-day formatter is used with units turned on. When it
		// is true, the value is formatted as a duration; for example, 5400000 gives "01h:30m".
		if(!addUnits){
			return getTimeFromMillis(millis, true);
		}
		
		return String.format("%02dh:%02dm", 
		    TimeUnit.MILLISECONDS.toHours(millis),
		    TimeUnit.MILLISECONDS.toMinutes(millis) - 
		    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis))
		);
	}
	
	public static int getCurrentTimeZoneDayOfWeek(String marketCode) {
		TimeZone timeZone = TimeZone.getTimeZone(marketCode);
		DateTime dt = DateTime.now(DateTimeZone.forTimeZone(timeZone));
		// Joda returns 1 for Monday through 7 for Sunday.
		return dt.getDayOfWeek();
	}
	
	public static int getCurrentTimeZoneHourOfDay(String marketCode) {
		TimeZone timeZone = TimeZone.getTimeZone(marketCode);
		DateTime dt = DateTime.now(DateTimeZone.forTimeZone(timeZone));
		return dt.getHourOfDay();
	}
	
	public static long getPercentageOfDay(String tzId) {
		TimeZone timeZone = TimeZone.getTimeZone(tzId);
		LocalDate date = new LocalDate();
		// This is milliseconds since midnight in the given zone.
		double cMillisOfDay = date.toDateTimeAtCurrentTime(DateTimeZone.forTimeZone(timeZone)).getMillisOfDay();
		// 8.64E7 ms is 24 hours, so the result stays below 100. Example: 23:30 gives 97.
		long percent = (long) ((cMillisOfDay/8.64E7)*100);
		return percent;
	}
	
	public static long getStartTimeOfZone(String marketCode) {
		TimeZone timeZone = TimeZone.getTimeZone(marketCode);
		
		LocalTime t1 = LocalTime.now();
		LocalTime t2 = LocalTime.now(DateTimeZone.forTimeZone(timeZone));
		
		// This is the zone clock minus the device clock, in milliseconds.
		long timeDiff = t2.getMillisOfDay() - t1.getMillisOfDay();
		
		// Truncating to whole seconds removes the few milliseconds that pass between the two now()
		// calls.
		long startOfZone = timeDiff - ((timeDiff)%1000);
		
		if(startOfZone < 0) {
			// A negative offset wraps into one day. For example, a device at 10:00 and a zone at
			// 08:00 give -7200000, which becomes 79200000 (22:00).
			startOfZone = 86400000L - Math.abs(startOfZone);
		}
		
		return startOfZone;
	}
	
	public static String getCurrentTimeFromPercent(int percentOfTheDay, String marketCode) {
		// Zero becomes 1 so that the division on the next line never divides by zero.
		if(percentOfTheDay == 0) percentOfTheDay = 1;
		
		long millisOfDayStart = getStartTimeOfZone(marketCode);
		
		int oneHour = 3600000 / percentOfTheDay;
		int twoAndHalfHours = 36000 * percentOfTheDay;
		
		
		// For example, 50 gives 3600000/50 = 72000 and 36000×50 = 1800000, so m = 45000000 −
		// 144000 + 1800000 = 46656000 ms, which is about 12:57.
		int m = (percentOfTheDay * 900000) - oneHour - oneHour + twoAndHalfHours;
		// The zone offset from getStartTimeOfZone is added before formatting as HH:mm.
		String timeRes = getTimeFromMillis( millisOfDayStart + m, false);
		return timeRes;
		
	}
}
