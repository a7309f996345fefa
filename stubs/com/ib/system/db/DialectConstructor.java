/* Stand-in for the maker's framework class com.ib.system.db.DialectConstructor (not available here). */
package com.ib.system.db;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Части от SQL, които зависят от вида на базата ({@link JPA#getDbVendorName()}). Тук се обслужва само
 * PostgreSQL; SQL Server има собствени конкатенация и TRIM.
 */
public final class DialectConstructor {

	private DialectConstructor() {
	}

	private static boolean isSqlServer(String dialect) {
		return dialect != null && dialect.toUpperCase().contains("SQLSERVER");
	}

	public static String trim(String dialect, String sqlExpr) {
		return isSqlServer(dialect) ? "LTRIM(RTRIM(" + sqlExpr + "))" : "TRIM(" + sqlExpr + ")";
	}

	/** Литерал за дата (без час) */
	public static String convertDateOnlyToSQLString(String dialect, Date d) {
		return "TO_DATE('" + new SimpleDateFormat("dd.MM.yyyy").format(d) + "','DD.MM.YYYY')";
	}

	/** Литерал за дата и час */
	public static String convertDateToSQLString(String dialect, Date d) {
		return "TO_TIMESTAMP('" + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(d) + "','DD.MM.YYYY HH24:MI:SS')";
	}

	/** Литерал за час от денонощието */
	public static String convertTimeToSQLString(String dialect, Date d) {
		return "TIME '" + new SimpleDateFormat("HH:mm:ss").format(d) + "'";
	}

	/** Текущата дата */
	public static String getDefaultSysdate(String dialect) {
		return "CURRENT_DATE";
	}

	public static String getConcatSymbol(String dialect) {
		return isSqlServer(dialect) ? "+" : "||";
	}

	/** Израз за дата като текст във вида dd.MM.yyyy */
	public static String convertSQLDateToString(String dialect, String sqlDateExpr) {
		return "TO_CHAR(" + sqlDateExpr + ",'DD.MM.YYYY')";
	}
}
