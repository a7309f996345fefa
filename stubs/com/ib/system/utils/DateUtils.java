/* Stand-in for the maker's framework class com.ib.system.utils.DateUtils (not available here). */
package com.ib.system.utils;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;

/** Дати и периоди. */
public final class DateUtils {

	private DateUtils() {
	}

	/**
	 * Началото и краят на период от класификация 12: 1 днес, 2 вчера, 3 текуща седмица, 4 миналата седмица,
	 * 5 последните 7 дни, 6 последните 30 дни, 7 миналия месец, 8 текуща година, 9 миналата година,
	 * 10 последните 3 месеца, 11 последните 6 месеца, 12 последната година, 13 текущ месец.
	 */
	public static Date[] calculatePeriod(Integer periodCode) {
		LocalDate today = LocalDate.now();
		LocalDate from;
		LocalDate to = today;
		switch (periodCode) {
		case 1:
			from = today;
			break;
		case 2:
			from = today.minusDays(1);
			to = from;
			break;
		case 3:
			from = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
			break;
		case 4:
			from = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).minusWeeks(1);
			to = from.plusDays(6);
			break;
		case 5:
			from = today.minusDays(6);
			break;
		case 6:
			from = today.minusDays(29);
			break;
		case 7:
			from = today.withDayOfMonth(1).minusMonths(1);
			to = from.with(TemporalAdjusters.lastDayOfMonth());
			break;
		case 8:
			from = today.withDayOfYear(1);
			break;
		case 9:
			from = today.withDayOfYear(1).minusYears(1);
			to = from.with(TemporalAdjusters.lastDayOfYear());
			break;
		case 10:
			from = today.minusMonths(3);
			break;
		case 11:
			from = today.minusMonths(6);
			break;
		case 12:
			from = today.minusYears(1);
			break;
		default:
			from = today.withDayOfMonth(1);
			break;
		}
		return new Date[] { toDate(from.atStartOfDay()), toDate(to.atTime(LocalTime.MAX)) };
	}

	/** Същият ден в 00:00:00.000 */
	public static Date startDate(Date d) {
		return d == null ? null : toDate(toLocal(d).toLocalDate().atStartOfDay());
	}

	/** Същият ден в 23:59:59.999 */
	public static Date endDate(Date d) {
		return d == null ? null : toDate(toLocal(d).toLocalDate().atTime(23, 59, 59, 999_000_000));
	}

	public static String printDate(Date d) {
		return d == null ? "" : new SimpleDateFormat("dd.MM.yyyy").format(d);
	}

	private static LocalDateTime toLocal(Date d) {
		return LocalDateTime.ofInstant(d.toInstant(), ZoneId.systemDefault());
	}

	private static Date toDate(LocalDateTime t) {
		return Date.from(t.atZone(ZoneId.systemDefault()).toInstant());
	}
}
