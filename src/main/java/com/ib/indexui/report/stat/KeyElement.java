package com.ib.indexui.report.stat;

import com.ib.indexui.system.Constants;
import com.ib.system.BaseSystemData;
import com.ib.system.db.JPA;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.InvalidParameterException;
import com.ib.system.exceptions.ObjectNotFoundException;
import com.ib.system.model.SystemAttribute;
import com.ib.system.utils.SearchUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Групиращ елемент за заявка за справка.
 */
class KeyElement {

	/** Пореден номер за текстови стойности. */
	static final int	TEKST_ORDER_KEY		= 2_000_000_000;

	/** Разделител за елементите на датата. */
	private static final String	DATE_DELIMITER		= "/";

	/** Речник по код на класификацията за използвания класификатор. */
	private Map<Integer, SystemClassif>				classifpored;

	/**
	 * Речници по идент. на използвания класификатор и код на класификацията.
	 * Този речник се ползва за сложни таблици, когато един елемент участва в две или повече измерения.
	 *
	 */
	private Map<Integer, Map<Integer, SystemClassif>> classifporedcomplex;

	/** Класификатор за определяне порядъка (подредбата) на елементите. */
	private Integer		codeClassif;

	/** Елементът е от сложна таблица (участва в повече измерения). */
	private boolean complex;

	/** Описание на групиращия елемент. */
	private LayoutElement element;

	/** Име по което се групира. */
	private String groupName;

	/** Пореден номер в заявката. */
	private int index;

	/** Пореден номер за кодове, които не могат да се подредят като дата. */
	private int linearOrder;

	/**
	 * Бащи на елементите от класификацията (кеш за бърз достъп).
	 */
	private Map<Integer, Integer>	parents;

	/** Име по което се извлича. */
	private String selectName;

	/** Брой нива нагоре за агрегиране. */
	private int upLevelCount;

	/**
	 * Съдържание на съседните агрегати.<br>
	 * Като ключ: конкатенация на всички елементи на масива, без първия (там е броят);<br>
	 * Стойност: масив от всички елементи на агрегата. Нулиране на всички ключови елементи, с изключение на този за съответното ниво.
	 */
	private Map<String, Object[]> upLevels;

	/** Индикативна стойножта е етикет. */
	private boolean valueLabel;

	/**
	 * Конструктор на елемент, който е комплексен
	 *
	 * @param index
	 *            the index
	 * @param element
	 *            the element
	 * @param complex
	 *            the complex
	 */
	KeyElement(int index, LayoutElement element, boolean complex) {
		this.index = index;
		this.element = element;

		// Подготовка на елемента.
		this.valueLabel = !(this.complex = complex);

		this.element.setTekst(this.element.getNameAttr());
	}

	/**
	 * Дефиниране на елемента по свойствата.
	 *
	 * @param index
	 *            Пореден номер като ключов елемент.
	 * @param element
	 *            Описание на елемента.
	 * @param attr
	 *            Елемента.
	 * @param alias
	 *            Alias на ентитета, съдържащ описания елемент.
	 * @param unitName
	 *            Идент. на системата за достъп до БД.
	 * @throws ObjectNotFoundException
	 *             the object not found exception
	 * @throws InvalidParameterException
	 *             the invalid parameter exception
	 */
	KeyElement(int index, LayoutElement element, SystemAttribute attr, String alias, String unitName) throws ObjectNotFoundException, InvalidParameterException {

		if (attr == null) {
			throw new ObjectNotFoundException("Атрибут от ИМ с код " + element.getCodeAttr() + " не е намерен!!!");
		}
		if (alias == null) {
			throw new ObjectNotFoundException("Невалидна заявка за справка - За характеристика " + element.getNameAttr() + ", не е намерен alias.");
		}

		// Подготовка на елемента.
		element.setTekst(element.getNameAttr());
		this.element = element;

		this.index = index;
		// Определяне имената, по които ще се дефинира полето - групиращо или извличано.
		this.groupName = this.selectName = alias + '.' + attr.getColumnName();

		// Агрегиране по по-горно ниво на класификацията.
		boolean upLevel = element.getTotalLevel() != null && attr.getClassifDataLevel() != null && element.getTotalLevel().intValue() < attr.getClassifDataLevel().intValue();
		if (upLevel && !element.isLinear()) {
			// Example: data level 4 and total level 2 give 2 levels of aggregation above the data.
			// Linear elements never aggregate by level.
			this.upLevelCount = attr.getClassifDataLevel().intValue() - element.getTotalLevel().intValue();
			this.upLevels = new HashMap<>();
			this.parents = new HashMap<>();

			// При използване на нива общото се изчислява чрез нивата.
			if (getElement().isTotal()) {
				getElement().setTotal(false);
				if (element.getTotalLevel().intValue() > 0) {
					this.upLevelCount++;
				}
			}
		}

		// Types 5/7 and 8/10 are shown as labels, 8/10 with SQL that extracts the date part. Type
		// 11 keeps the classification for lookups. Any other type is rejected.
		switch (attr.getAttrType()) {
			case Constants.CODE_ZNACHENIE_ATTRIB_TEKST:
			case Constants.CODE_ZNACHENIE_ATTRIB_NUMBER:
				this.valueLabel = true;
				break;

			case Constants.CODE_ZNACHENIE_ATTRIB_DATE:
			case Constants.CODE_ZNACHENIE_ATTRIB_DATE_TIME:
				this.valueLabel = true;

				buildDateLevelColumnName(unitName);
				break;

			case Constants.CODE_ZNACHENIE_ATTRIB_CLASSIFIKACIONEN:
				this.codeClassif = attr.getCodeClassif();
				break;

			default:
				throw new InvalidParameterException("Избран е елемент '" + element.getNameAttr() + "' от вид " + attr.getAttrType() + ", който не може да участва в статистическо разпределение!");
		}
	}

	@Override
	public String toString() {
		return "[index=" + this.index + ", element=" + this.element + ']';
	}

	/**
	 * Намиране на текста и поредния номер на код от класификация.
	 *
	 * @param sd
	 *            the sd
	 * @param classifCode
	 *            the classif code
	 * @param code
	 *            the code
	 * @param date
	 *            the date
	 * @param lang
	 *            the lang
	 * @return the system classif
	 */
	protected SystemClassif findPored(BaseSystemData sd, Integer classifCode, Integer code, Date date, Integer lang) throws DbErrorException {
		if (classifCode == null || code == null) {
			return null;
		}

		Map<Integer, SystemClassif> selected = null;
		// A complex element can be asked about several classifications, so it caches one map per
		// classification. A simple element caches a single map, filled from the first classifCode
		// only.
		if (this.complex) {
			// Сложни таблици. Елемента участва в 2 (или повече) измерения
			if (this.classifporedcomplex == null) {
				this.classifporedcomplex = new HashMap<>();
			}

			selected = this.classifporedcomplex.get(classifCode);
			if (selected == null) {
				selected = sd.getSysClassificationPored(classifCode, date, lang);
				this.classifporedcomplex.put(classifCode, selected);
			}

		} else {
			// Елемента участва в един измерение..
			if (this.classifpored == null) {
				this.classifpored = sd.getSysClassificationPored(classifCode, date, lang);
			}

			selected = this.classifpored;
		}

		// Codes missing from the classification, or without an order, get Integer.MAX_VALUE - 10,
		// so they sort after real entries but before NO_DATA (MAX_VALUE - 1) and null (MAX_VALUE).
		SystemClassif t = selected.get(code);
		if (t == null) {
			t = new SystemClassif();
			t.setTekst("Ненамерено значение (" + code + ") !!!");
			t.setLevelNumber(1);
			t.setPored(Integer.valueOf(Integer.MAX_VALUE - 10));
		} else if (t.getPored() == null) {
			t.setPored(Integer.valueOf(Integer.MAX_VALUE - 10));
		}

		return t;
	}

	/**
	 * Дефиниране на елемента по описание.<br />
	 * Ако кодът е с класификация, то текстът е описанието (<code>SystemClassif#text</code>).<br />
	 * Ако няма класификация, то текстът е кодът.<br />
	 * Ако е <code>null</code>, то текстът е по подразбиране от системната класификация.
	 *
	 * @param sd
	 *            the sd
	 * @param header
	 *            Параметри и значения на примерната колона.
	 * @param lang
	 *            the lang
	 * @param date
	 *            the date
	 * @throws NumberFormatException
	 *             the number format exception
	 */
	void completeComplexHeader(BaseSystemData sd, InfoCellHeader header, int lang, Date date) throws NumberFormatException, DbErrorException {

		String tekst = null;
		int order = 0;

		if (header.getCode() != null) {

			// In a complex header the code may carry a classification or a text after the "-_-_"
			// separator. One part means a plain label.
			String[] s = header.getCode().split(StatisticalReport.COMPLEX_VALUE_DELIMITER);
			String codeString = s[0];

			if (StatisticalReport.NO_DATA.equals(codeString)) {
				String upperText = s.length > 1 ? s[1] : "стойност";
				tekst = sd.decodeItem(Constants.CODE_CLASSIF_STAT_TABLE_SYSHEADERS, Constants.CODE_ZNACHENIE_STAT_TABLE_SYSHEADERS_NO_DATA, lang, date) + " " + upperText;
				order = Integer.MAX_VALUE - 1;
			} else {

				if (s.length == 2) {// код и класификация
					Integer code = Integer.valueOf(codeString);
					Integer classifCode = Integer.valueOf(s[1]);

					SystemClassif classif = findPored(sd, classifCode, code, date, lang);
					tekst = classif.getTekst();
					order = classif.getPored();
				} else {
					// Стойността е етикет.
					tekst = header.getCode();
					try {
						order = Integer.valueOf(codeString);
					} catch (Exception e) {
						// Кодът не е число - подредба като дата
						order = createDateOrder(header.getCode());
					}
				}
			}

		} else {
			tekst = sd.decodeItem(Constants.CODE_CLASSIF_STAT_TABLE_SYSHEADERS, Constants.CODE_ZNACHENIE_STAT_TABLE_SYSHEADERS_TOTAL, lang, date);
			order = Integer.MAX_VALUE;
		}

		header.setTekst(tekst);
		header.setOrdering(order);
	}

	/**
	 * Дефиниране на елемента по описание.<br>
	 * Ако елемента е класификация, то текстът е описанието (<code>SystemClassif#text</code>).<br>
	 * Ако стойността е етикет, то текстът е кодът.<br>
	 * Ако е <code>null</code>, то текстът е по подразбиране от системната класификация.
	 *
	 * @param sd
	 *            the sd
	 * @param header
	 *            Параметри и значения на примерната колона.
	 * @param lang
	 *            the lang
	 * @param date
	 *            the date
	 * @throws NumberFormatException
	 *             the number format exception
	 * @throws DbErrorException
	 *             the db error exception
	 */
	void completeHeader(BaseSystemData sd, InfoCellHeader header, int lang, Date date) throws NumberFormatException, DbErrorException {

		if (header.getCode() == null) {
			header.setTekst(sd.decodeItem(Constants.CODE_CLASSIF_STAT_TABLE_SYSHEADERS, Constants.CODE_ZNACHENIE_STAT_TABLE_SYSHEADERS_TOTAL, lang, date));
			header.setOrdering(Integer.MAX_VALUE);
			return;
		}

		if (StatisticalReport.NO_DATA.equals(header.getCode())) {
			header.setTekst(sd.decodeItem(Constants.CODE_CLASSIF_STAT_TABLE_SYSHEADERS, Constants.CODE_ZNACHENIE_STAT_TABLE_SYSHEADERS_NO_DATA, lang, date) + " " + getElement().getTekst());
			header.setOrdering(Integer.MAX_VALUE - 1);
			return;
		}

		if (this.codeClassif != null) {
			// Класификация.
			Integer code = Integer.valueOf(header.getCode());

			// Code 0 is a missing value. Ordering -1 puts it before all classified entries.
			if (code != null && code.intValue() == 0) {
				// Няма стойност и трябва да се определи текст по подразбиране.
				header.setTekst(sd.decodeItem(Constants.CODE_CLASSIF_STAT_TABLE_SYSHEADERS, Constants.CODE_ZNACHENIE_STAT_TABLE_SYSHEADERS_TOTAL, lang, date));
				header.setOrdering(-1);
				header.setLevel(0);

			} else {
				SystemClassif classif = findPored(sd, this.codeClassif, code, date, lang);
				header.setTekst(classif.getTekst());
				header.setOrdering(classif.getPored());

				// При агрегиране по нива се запомня нивото от класификацията.
				if (this.upLevelCount > 0) {
					header.setLevel(classif.getLevelNumber());
				}
			}
		} else if (this.valueLabel) {
			// Стойността е етикет.
			header.setTekst(header.getCode());

			try {
				header.setOrdering(Integer.valueOf(header.getCode()));

			} catch (Exception e) {
				// A non-numeric label of a statistical element that is not a date gets a large
				// fixed order, so all such labels sort after numeric ones. Otherwise the label is
				// parsed as a date.
				if (header.getElement().getDateLevel() == null && header.getElement().getStatElementId() != null && header.getElement().getStatElementId().intValue() > 0) {
					header.setOrdering(TEKST_ORDER_KEY);
				} else {
					header.setOrdering(createDateOrder(header.getCode()));
				}
			}
		}
	}

	/**
	 * Конструиране на йерархията.<br>
	 * Кодът от реда се вдига нагоре по нивата на класификацията и за всяко ниво редът се натрупва в <code>upLevels</code>, като при съвпадащ ключ се
	 * сумира количеството. Ако над дадено ниво няма баща, кодът става NO_DATA.
	 *
	 * @param row
	 *            the row
	 * @param sd
	 *            the sd
	 * @param lang
	 *            the lang
	 * @param date
	 *            the date
	 * @param lastXindex
	 *            -1 - няма X елементи
	 * @param db
	 *            the db
	 * @throws DbErrorException
	 *             the db error exception
	 */
	void completeTree(Object[] row, BaseSystemData sd, int lang, Date date, int lastXindex, boolean db) throws DbErrorException {
		String code = SearchUtils.asString(row[getIndex()]);
		Integer codeInt = null;
		if (StatisticalReport.NO_DATA.equals(code)) {
			return;
		}

		// Must be numeric at this point. A non-numeric code other than "NO_DATA" throws
		// NumberFormatException.
		codeInt = Integer.valueOf(code);

		// The row is cloned so that the parent codes written into up never change the original
		// row.
		Object[] up = row.clone();
		int level = this.upLevelCount;

		// codes holds one code per level, from upLevelCount (the original code) down to 0.
		// addUpToMap fills in each ancestor's slot.
		String[] codes = new String[level + 1];
		codes[level] = code;

		for (int i = 0; i < this.upLevelCount; i++) {
			if (codeInt != null) {
				// Изчисляване на бащиния код.
				Integer codeParent = this.parents.get(codeInt);
				// The parent is first looked up in the cache. A missing item is not cached, so it
				// is looked up again for every row.
				if (codeParent == null) {
					SystemClassif item = sd.decodeItemLite(this.codeClassif, codeInt, lang, date, false);
					if (item != null) {
						codeParent = item.getCodeParent();
						// Съхранение в кеша.
						this.parents.put(codeInt, codeParent);
					}
				}

				if (codeParent != null) {
					codeInt = codeParent;
					up[getIndex()] = codeInt;
				} else {
					// Над това ниво няма бащи за този елемент и по-нагоре не трябва да има вече.
					codeInt = null;
					// Once no parent is found, codeInt stays null, so every higher level is also
					// recorded as "NO_DATA".
					up[getIndex()] = StatisticalReport.NO_DATA;
				}

			} else {
				up[getIndex()] = StatisticalReport.NO_DATA;
			}

			level--;
			addUpToMap(lastXindex, up, level, codes, db);

			// Следващото ниво работи върху копие, за да не се промени добавеният масив.
			if ((i + 1) < this.upLevelCount) {
				up = up.clone();
			}
		}
	}

	/**
	 * Gets the code classif.
	 *
	 * @return the code classif
	 */
	Integer getCodeClassif() {
		return this.codeClassif;
	}

	/**
	 * Gets the element.
	 *
	 * @return the element
	 */
	LayoutElement getElement() {
		return this.element;
	}

	/**
	 * Gets the group name.
	 *
	 * @return the group name
	 */
	String getGroupName() {
		return this.groupName;
	}

	/**
	 * Gets the index.
	 *
	 * @return the index
	 */
	int getIndex() {
		return this.index;
	}

	/**
	 * Gets the select name.
	 *
	 * @return the select name
	 */
	String getSelectName() {
		return this.selectName;
	}

	/**
	 * Gets the up level count.
	 *
	 * @return the up level count
	 */
	int getUpLevelCount() {
		return this.upLevelCount;
	}

	/**
	 * Gets the up levels.
	 *
	 * @return Съдържание на съседните агрегати.<br />
	 *         Като ключ: конкатенация на всички елементи на масива, без първия (там е броят);<br />
	 *         Стойност: масив от всички елементи на агрегата. Нулиране на всички ключови елементи, с изключение на този за съответното ниво.
	 */
	Map<String, Object[]> getUpLevels() {
		return this.upLevels;
	}

	/**
	 * Indication.
	 *
	 * @return true, ако е сложна таблица
	 */
	boolean isComplex() {
		return this.complex;
	}

	/**
	 * Проверка дали стойността от заявката липсва.
	 *
	 * @param value
	 *            the value
	 * @return true, ако значението е неразпределеност
	 */
	boolean isNoDataValue(Object value) {
		return value == null;
	}

	/**
	 * Добавяне на суперагрегат нагоре в речника.
	 *
	 * @param lastXindex
	 *            Индекс на последния X Ключов елемент в масива. Ако е <code>-1</code>, то няма нито един X Ключов елемент.
	 * @param up
	 *            Масив с данни на възела.
	 * @param level
	 *            Ниво на възела.
	 * @param codes
	 *            Кодовете по нива.
	 * @param db
	 *            the db
	 */
	private void addUpToMap(int lastXindex, Object[] up, int level, String[] codes, boolean db) {

		// Only the key columns after this one and up to the last X element are cleared. A Y
		// element (index past lastXindex) clears every later column, so the aggregate spans all of
		// them.
		final int to = getIndex() <= lastXindex ? lastXindex + 1 : up.length;

		// Съдържание на събрани елементи.
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < up.length; i++) {
			// With db set, null values from the query are turned into "NO_DATA" before the key is
			// built, so rows with missing values share one key instead of "null".
			if (db && isNoDataValue(up[i])) {
				up[i] = StatisticalReport.NO_DATA;
			}

			if (i < to && i > getIndex()) {
				up[i] = null;
			}
			// The key joins every column except the count at index 0, with "^" after each. Two
			// rows that differ only in count fall into the same aggregate.
			sb.append(up[i] + "^");
		}
		String code = String.valueOf(up[getIndex()]);
		codes[level] = code;

		// Определяне на съответния ключ, кодиран в строка.
		String key = sb.toString();

		// Добавяне или съсредоточаване в речника.
		Object[] upMap = this.upLevels.get(key);
		if (upMap != null) {

			// Обединение в масива на ключа.
			upMap[0] = SearchUtils.asInteger(upMap[0]).intValue() + SearchUtils.asInteger(up[0]).intValue();

		} else {
			// The array is stored as is, not copied. The caller must not change it later, which is
			// why completeTree clones before the next level.
			this.upLevels.put(key, up);
		}
	}

	/**
	 * Генериране на команда за извличане на атрибут от тип дата по ниво.
	 *
	 * @param unitName
	 *            the unit name
	 * @throws InvalidParameterException
	 *             the invalid parameter exception
	 */
	private void buildDateLevelColumnName(String unitName) throws InvalidParameterException {

		if (getElement().getDateLevel() == null) {
			return;
		}

		// The date expressions differ per database, so the vendor name picks the SQL dialect. It
		// is matched by substring, ignoring case.
		String vendor = JPA.getUtil(unitName).getDbVendorName();
		if (vendor == null) {
			throw new InvalidParameterException("Невалидна конфигурация - Не е дефинирано името на сървъра за работа с бази данни!");
		}

		vendor = vendor.toUpperCase();

		if (vendor.indexOf("ORACLE") != -1) {
			buildDateLevelColumnNameOracle();

		} else if (vendor.indexOf("SQLSERVER") != -1) {
			buildDateLevelColumnNameSqlServer();

		} else if (vendor.indexOf("POSTGRESQL") != -1) {
			buildDateLevelColumnNamePostgreSQL();

		} else {
			throw new InvalidParameterException("За сървър " + vendor + " не е разработено агрегиране за атрибути от тип дата!");
		}
	}

	/**
	 * Генериране на команда за извличане на атрибут от тип дата по ниво, за Oracle.
	 *
	 * @throws InvalidParameterException
	 *             the invalid parameter exception
	 */
	private void buildDateLevelColumnNameOracle() throws InvalidParameterException {
		switch (getElement().getDateLevel().intValue()) {
			case Constants.CODE_ZNACHENIE_NIVO_AGR_DATE_DAY:
				// Ден.
				this.selectName = this.groupName = "TO_CHAR (" + this.selectName + ", 'DD')";
				break;
			case Constants.CODE_ZNACHENIE_NIVO_AGR_DATE_MONTH:
				// Месец.
				this.selectName = this.groupName = "TO_CHAR (" + this.selectName + ", 'MM')";
				break;
			case Constants.CODE_ZNACHENIE_NIVO_AGR_DATE_YEAR:
				// Година.
				this.selectName = this.groupName = "TO_CHAR (" + this.selectName + ", 'YYYY')";
				break;
			case Constants.CODE_ZNACHENIE_NIVO_AGR_DATE_YEAR_MONTH:
				// месец/година;
				this.selectName = "NULLIF (TO_CHAR (" + this.selectName + ", 'MM') || '" + DATE_DELIMITER + "' || TO_CHAR (" + this.selectName + ", 'YYYY'), '" + DATE_DELIMITER + "')";
				// For month/year, grouping is by year then month, while the selected text is
				// "MM/YYYY". NULLIF turns a bare "/" (from a null date) into NULL.
				this.groupName = "TO_CHAR (" + this.groupName + ", 'YYYY'), TO_CHAR (" + this.groupName + ", 'MM')";
				break;
			case Constants.CODE_ZNACHENIE_NIVO_AGR_DATE_YEAR_MONTH_DAY:
				// ден/месец/година.
				this.selectName = this.groupName = "TO_CHAR (" + this.selectName + ", 'DD/MM/YYYY')";
				break;
			default:
				throw new InvalidParameterException("Неразпознато ниво на агрегиране на дата " + getElement().getDateLevel() + '!');
		}
	}

	/**
	 * Генериране на команда за извличане на атрибут от тип дата по ниво, за PostgreSQL.
	 *
	 * @throws InvalidParameterException
	 *             the invalid parameter exception
	 */
	private void buildDateLevelColumnNamePostgreSQL() throws InvalidParameterException {
		switch (getElement().getDateLevel().intValue()) {
			case Constants.CODE_ZNACHENIE_NIVO_AGR_DATE_DAY:
				// Ден.
				this.selectName = "CAST (EXTRACT (DAY FROM " + this.selectName + ") AS INTEGER)";
				this.groupName = "EXTRACT (DAY FROM " + this.groupName + ')';
				break;
			case Constants.CODE_ZNACHENIE_NIVO_AGR_DATE_MONTH:
				// Месец.
				this.selectName = "CAST (EXTRACT (MONTH FROM " + this.selectName + ") AS INTEGER)";
				this.groupName = "EXTRACT (MONTH FROM " + this.groupName + ')';
				break;
			case Constants.CODE_ZNACHENIE_NIVO_AGR_DATE_YEAR:
				// Година.
				this.selectName = "CAST (EXTRACT (YEAR FROM " + this.selectName + ") AS INTEGER)";
				this.groupName = "EXTRACT (YEAR FROM " + this.groupName + ')';
				break;
			case Constants.CODE_ZNACHENIE_NIVO_AGR_DATE_YEAR_MONTH:
				// месец/година;
				this.selectName = "(EXTRACT (MONTH FROM " + this.selectName + ") || '" + DATE_DELIMITER + "' || EXTRACT (YEAR FROM " + this.selectName + "))";
				this.groupName = "EXTRACT (YEAR FROM " + this.groupName + "), EXTRACT (MONTH FROM " + this.groupName + ')';
				break;
			case Constants.CODE_ZNACHENIE_NIVO_AGR_DATE_YEAR_MONTH_DAY:
				// ден/месец/година.
				this.selectName = this.groupName = "TO_CHAR (" + this.selectName + ", 'DD/MM/YYYY')";
				break;
			default:
				throw new InvalidParameterException("Неразпознато ниво на агрегиране на дата " + getElement().getDateLevel() + '!');
		}
	}

	/**
	 * Генериране на команда за извличане на атрибут от тип дата по ниво, за Microsoft SQL Server.
	 *
	 * @throws InvalidParameterException
	 *             the invalid parameter exception
	 */
	private void buildDateLevelColumnNameSqlServer() throws InvalidParameterException {
		switch (getElement().getDateLevel().intValue()) {
			case Constants.CODE_ZNACHENIE_NIVO_AGR_DATE_DAY:
				// Ден.
				this.selectName = this.groupName = "DAY (" + this.selectName + ')';
				break;
			case Constants.CODE_ZNACHENIE_NIVO_AGR_DATE_MONTH:
				// Месец.
				this.selectName = this.groupName = "MONTH (" + this.selectName + ')';
				break;
			case Constants.CODE_ZNACHENIE_NIVO_AGR_DATE_YEAR:
				// Година.
				this.selectName = this.groupName = "YEAR (" + this.selectName + ')';
				break;
			case Constants.CODE_ZNACHENIE_NIVO_AGR_DATE_YEAR_MONTH:
				// месец/година;
				this.selectName = "NULLIF (CONCAT (MONTH (" + this.selectName + ") , '" + DATE_DELIMITER + "' , YEAR (" + this.selectName + ")), '" + DATE_DELIMITER + "')";
				this.groupName = "YEAR (" + this.groupName + "), MONTH (" + this.groupName + ')';
				break;
			case Constants.CODE_ZNACHENIE_NIVO_AGR_DATE_YEAR_MONTH_DAY:
				// ден/месец/година.
				this.selectName = this.groupName = "CONVERT (VARCHAR, " + this.selectName + ", 103)";
				break;
			default:
				throw new InvalidParameterException("Неразпознато ниво на агрегиране на дата " + getElement().getDateLevel() + '!');
		}
	}

	/**
	 * Създаване на ред-номер по код, съдържащ дата.
	 *
	 * @param value
	 *            the value
	 * @return the int
	 */
	private int createDateOrder(String value) {
		int order;
		try {
			String[] s = value.split("/");
			if (s.length == 3) {
				// Parsed as day/month/year: "15/03/2024" gives 2024*10000 + 3*100 + 15 = 20240315,
				// so numeric order equals chronological order.
				order = Integer.valueOf(s[2]).intValue() * 10000 + Integer.valueOf(s[1]).intValue() * 100 + Integer.valueOf(s[0]).intValue();
			} else {
				// месец/година
				order = Integer.valueOf(s[1]).intValue() * 100 + Integer.valueOf(s[0]).intValue();
			}
		} catch (Exception e) {
			// Any code that is not a date (too few parts, non-numeric) gets the next value of a
			// per-element counter, so such codes sort in the order they are first met, starting at
			// 1.
			order = ++this.linearOrder;
		}

		return order;
	}
}
