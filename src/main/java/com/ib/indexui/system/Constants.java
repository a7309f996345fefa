/*
 * Holds application constants on top of SysConstants: a row limit, a few UI strings, three option
 * modes, codes of classifications and codes of values within them. Environment uses
 * CODE_CLASSIF_INF_MODEL both as the key of a user's access map and to decode model names. As a
 * subclass, Constants also reaches the static members it inherits from SysConstants.
 */
package com.ib.indexui.system;

import com.ib.system.SysConstants;

/**
 * Every field is a static final int or String set to a literal, so it is a compile-time constant
 * that referring classes inline when compiled; changing a value needs those classes rebuilt.
 */
public class Constants extends SysConstants {
	
	public static final int ROW_LIMITS_REPORTS = 65535;
	public static final String ERROR_COLOR = "red";
	public static final String NEW_TYPE = "newItem";
	public static final String SELECTED_TYPE = "selectedMove";
	
	/** Slagat samo listata*/
	public static final int SELECT_OPTIONS_ONLY_LEAFS = 1;
	/** Slagat vsichki stoinosti*/
	public static final int SELECT_OPTIONS_ALL_CLASSIF = 2; 
	/** Roditelite sa nedostupni*/
	public static final int SELECT_OPTIONS_WITH_PARENTS_DISABLED = 3; 

	
		// Klasifikacii vatre6in sistemeni classifikacii
	
	public static final int CODE_CLASIF_IM_ELEMENT_TYPES = 3;

	public static final int CODE_CLASSIF_BUSINESS_ROLE = 4;

	public static final int CODE_CLASSIF_ITEM_CHOICE = 5;

	public static final int CODE_CLASSIF_MENU = 7;

	public static final int CODE_CLASSIF_REFERENTS= 8;

	public static final int CODE_CLASSIF_STATUS_POTREB = 9;
	
	public static final int CODE_CLASSIF_TIP_POTREB = 10;
	
	public static final int CODE_CLASSIFF_TYPE_ATTRIB = 11;
	
	public static final int CODE_CLASSIF_PERIOD = 12;
	
	/** Period bez bydesto*/
	public static final int CODE_CLASSIF_PERIOD_NOFUTURE = 13;

	public static final int CODE_CLASSIF_PERIOD_NOPAST = 14;
	
	public static final int CODE_CLASSIF_NIVO_AGR_DATE = 17;
	
	public static final int CODE_CLASSIF_AGR_FUNC = 18;

	public static final int CODE_CLASSIF_HEADER_STAT_TABLE = 19;

	public static final int CODE_CLASSIF_STAT_TABLE_SYSHEADERS = 21;

	public static final int CODE_CLASSIF_COUNTRIES = 22;

	/**
	 * Environment reads the user's model access map under this key and passes it to decodeItem to
	 * build each model label.
	 */
	public static final int CODE_CLASSIF_INF_MODEL = 23;

	public static final int CODE_CLASSIF_ADMIN_STR = 24;
	
	public static final int CODE_CLASSIF_POSITION = 25;
	
	public static final int CODE_CLASSIF_TYPE_LIKE = 27;
	
	public static final int CODE_CLASSIF_EMPL_REPLACES = 32;
	
	
	// Codove na naj-vajni stoinosti ot klasifikacii
	
	public static final int CODE_ZNACHENIE_TIP_POTR_VATR = 1;

	public static final int CODE_ZNACHENIE_TIP_POTR_VANSHEN = 2;

	public static final int CODE_ZNACHENIE_JOURNAL_AIS = 5;
	
	public static final int CODE_ZNACHENIE_JOURNAL_USER = 8;
	
	public static final int CODE_ZNACHENIE_JOURNAL_GROUPUSER = 9;
	
	/**Universalen otchet*/
	public static final int CODE_ZNACHENIE_JOURNAL_UNI_REPORT = 15;
	
	public static final int CODE_ZNACHENIE_JOURNAL_STAT_TABLE = 16;

	public static final int CODE_ZNACHENIE_ATTRIB_TEKST = 5;
	
	public static final int CODE_ZNACHENIE_ATTRIB_CLOB = 6;
	
	public static final int CODE_ZNACHENIE_ATTRIB_NUMBER = 7;
	
	public static final int CODE_ZNACHENIE_ATTRIB_DATE = 8;
	
	public static final int CODE_ZNACHENIE_ATTRIB_TIME = 9;
	
	public static final int CODE_ZNACHENIE_ATTRIB_DATE_TIME = 10;
	
	public static final int CODE_ZNACHENIE_ATTRIB_CLASSIFIKACIONEN = 11;
	
	public static final int CODE_ZNACHENIE_ATTRIB_IMAGE = 12;

	public static final int CODE_ZNACHENIE_ATTRIB_BOOLEAN = 13;

	public static final int CODE_ZNACHENIE_STATUS_PROCESS_REG = 1;
	
	public static final int CODE_ZNACHENIE_STATUS_ACTIVE = 2;
	
	public static final int CODE_ZNACHENIE_STATUS_LOCKED = 3;
	
	public static final int CODE_ZNACHENIE_STATUS_INACTIVE = 4;	
	
	public static final int CODE_ZNACHENIE_NIVO_AGR_DATE_DAY = 1;
	
	public static final int CODE_ZNACHENIE_NIVO_AGR_DATE_MONTH = 2;

	public static final int CODE_ZNACHENIE_NIVO_AGR_DATE_YEAR = 3;
	
	public static final int CODE_ZNACHENIE_NIVO_AGR_DATE_YEAR_MONTH = 4;
	
	public static final int CODE_ZNACHENIE_NIVO_AGR_DATE_YEAR_MONTH_DAY = 5;
	
	public static final int CODE_ZNACHENIE_AGR_FUNC_BROI = 1;

	public static final int CODE_ZNACHENIE_AGR_FUNC_SUMA = 2;

	public static final int CODE_ZNACHENIE_AGR_FUNC_AVG = 3;
	
	/** Nadpisa otlqvo*/
	public static final int CODE_ZNACHENIE_STAT_HEADER_LEFT = 1;
	/** Nadpisa otgore*/
	public static final int CODE_ZNACHENIE_STAT_HEADER_TOP = 2;
	/** Harakteristika - funkciq*/
	public static final int CODE_ZNACHENIE_STAT_HEADER_HARAC_FUNC = 3;
	
	/** Bez danni*/
	public static final int CODE_ZNACHENIE_STAT_TABLE_SYSHEADERS_NO_DATA = 1;
	
	/** Obshto*/
	public static final int CODE_ZNACHENIE_STAT_TABLE_SYSHEADERS_TOTAL = 2;
	
	/** Tochno = */
	public static final int CODE_ZNACHENIE_EXACTLY = 1;
	
	/** ? = */
	public static final int CODE_ZNACHENIE_ANY = 2;

	/** ?xxx= */
	public static final int CODE_ZNACHENIE_ANY_BEGINNING = 3;

	/** xxx?= */
	public static final int CODE_ZNACHENIE_ANY_END = 4;


}
