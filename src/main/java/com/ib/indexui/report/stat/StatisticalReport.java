package com.ib.indexui.report.stat;

import com.ib.indexui.db.dto.StatElement;
import com.ib.indexui.db.dto.StatTable;
import com.ib.indexui.pagination.UniSelectMetadata;
import com.ib.indexui.system.Constants;
import com.ib.system.BaseSystemData;
import com.ib.system.db.JPA;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.InvalidParameterException;
import com.ib.system.exceptions.ObjectNotFoundException;
import com.ib.system.model.SystemAttribute;
import com.ib.system.utils.SearchUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Построител на статистика върху SQL заявки.
 */
public class StatisticalReport implements Serializable {

	/** Разделител за комплексна стойност. */
	static final String COMPLEX_VALUE_DELIMITER = "-_-_";
	/** Разделител за съставяне на ключ за заглавие от ред с данни. */
	static final String KEY_DELIMITER = "^";
	/** Стойност при липса на данни. */
	static final String NO_DATA = "NO_DATA";

	/**
	 * Сравнява хедъри по текст.
	 */
	private static class TekstOrderComparator implements Comparator<InfoCellHeader> {
		@Override
		public int compare(InfoCellHeader o1, InfoCellHeader o2) {
			// Throws NullPointerException if either header has null text.
			return o1.getTekst().compareTo(o2.getTekst());
		}
	}

	/**
	 * Шаблон за агрегация - определя по кои индекси се групират данните при междинните суми.
	 */
	private class AggrPattern {

		/** Индекси, по които се групира при агрегацията. */
		private int[] indexes;
		/** Флаг, ако агрегацията по този шаблон трябва да се пропусне. */
		private boolean skip;

		/**
		 * Конструктор.
		 *
		 * @param used - използвани шаблони
		 * @param number - номер на итерация
		 * @param length - максимална дължина
		 * @param totalPattern - pattern на агрегиращи полета
		 * @param subTotals - маска за нужни агрегации в йерархиите
		 * @param lastXindex - последен индекс на X полета
		 */
		AggrPattern(Set<String> used, int number, int length, String totalPattern, String subTotals, int lastXindex) {
			String b = Integer.toBinaryString(number);
			while (b.length() < length) {
				b = "0" + b;
			}

			// Each digit of the padded binary string fills one {n} slot of the total pattern, so
			// total elements get 0 or 1 and the other positions stay fixed at "1". For example,
			// totalPattern "1{0}{1}" with number 2, length 2 gives "10" and then "110".
			b = MessageFormat.format(totalPattern, (Object[]) b.split(""));

			List<Integer> list = new ArrayList<>();
			for (int i = 0; i < b.length(); i++) {
				if (b.charAt(i) == '1') {
					list.add(i + 1);
				} else if (subTotals.charAt(i) == '0') {
					// If a grouped position is followed by a later '1' in the same X or Y section,
					// the loop jumps to the end of that section, so nothing else in it is grouped.
					// Such rows come out only when sub-totals are enabled.
					i = calcNextIndex(i, b, lastXindex);
				}
			}

			// When every position is kept, the grouping equals the query's own GROUP BY and would
			// only repeat the database rows, so the pattern is skipped.
			if (b.length() == list.size()) {
				skip = true;
				return;
			}

			indexes = list.stream().mapToInt(i -> i).toArray();

			// Different numbers can collapse to the same index set after the jump in
			// calcNextIndex; the shared set makes only the first of them produce rows.
			if (!used.add(Arrays.toString(indexes))) {
				skip = true;
			}
		}

		/**
		 * Извличане на индекс.
		 * 
		 * @return int[]
		 */
		int[] getIndexes() {
			return indexes;
		}

		/**
		 * Дали да пропусне агрегацията.
		 *
		 * @return boolean - true, ако агрегацията по този шаблон трябва да се пропусне.
		 */
		boolean isSkip() {
			return skip;
		}

		/**
		 * Пресмята следващия индекс.
		 * 
		 * @param i
		 *            - поредност
		 * @param pattern
		 *            - шаблон
		 * @param lastXindex
		 *            - последен индекс
		 * @return int - следващ индекс
		 */
		private int calcNextIndex(int i, String pattern, int lastXindex) {
			// The section ends at lastXindex for an X position and at the end of the pattern for a
			// Y position. Returning end - 1 lets the caller's i++ leave the section.
			int end = i < lastXindex ? lastXindex : pattern.length();
			for (int n = i + 1; n < end; n++) {
				if (pattern.charAt(n) == '1') {
					return end - 1;
				}
			}
			return i;
		}
	}

	/**
	 * Държател на трансформираните данни при Linear Top.
	 */
	private static class DataLinearHolder {

		private List<Object[]> data;
		private int dbRows;
		private int elementsSize;

		DataLinearHolder(List<Object[]> data, int dbRows, int elementsSize) {
			this.data = data;
			this.dbRows = dbRows;
			this.elementsSize = elementsSize;
		}

		List<Object[]> getData() {
			return data;
		}

		int getDbRows() {
			return dbRows;
		}

		int getElementsSize() {
			return elementsSize;
		}
	}

	/** Логер. */
	private static final Logger LOGGER = LoggerFactory.getLogger(StatisticalReport.class);

	/** Сериен номер за сериализация. */
	private static final long serialVersionUID = 1442557675641248162L;

	/** Разделител при изброяване. */
	private static final String COMMA = ", ";
	/** Ключ при празна Х скала. */
	private static final String EMPTY_KEY = "NO_X_AXIS";

	/** Индекси на полетата, които имат горни нива. */
	private Set<Integer> upDataIndexes;
	/** Дата, към която се декодират стойностите. */
	private Date date;
	/** Зададена дата за декодиране; ако липсва, се ползва текущата. */
	private Date decodeDate;
	/** Код на езика на справката. */
	private int lang;
	/** AISID. */
	private Integer aisId;
	/** ИД на влезлия/редактиращ потребител. */
	private Integer userId;

	/** Конкретна статистична таблица с елементи. */
	private StatTable table;
	/** Нива на хедърите по ид на елемент. */
	private Map<Integer, List<Integer>> levels;
	/** Резултат. */
	private List<List<InfoCell>> result;
	/** Layout-а на резултата. */
	private Layout resultLayout;

	/** Стойности при проценти. NULL ако не е избора. */
	private InfoCell.Total total;

	/** Временни мап с хедърите от резултати. */
	private Map<String, InfoCellHeader> headerMap;

	/**
	 * Конструктор.
	 *
	 * @param aisId
	 *            - AISID
	 * @param table
	 *            - статистстична таблица
	 * @param userId
	 *            - ИД на влезлия/редактиращ потребител
	 */
	public StatisticalReport(Integer aisId, StatTable table, Integer userId) {
		this.aisId = aisId;
		this.table = table;
		this.userId = userId;

		result = new ArrayList<>();
		levels = new HashMap<>();
	}

	/**
	 * Основен конструктор, когато е за точна дата.
	 *
	 * @param aisId
	 *            - AISID
	 * @param table
	 *            - статистическа таблица
	 * @param userId
	 *            - ИД на влезлия/редактиращ потребител
	 * @param decodeDate
	 *            - дата за декодиране
	 */
	public StatisticalReport(Integer aisId, StatTable table, Integer userId, Date decodeDate) {
		this(aisId, table, userId);
		this.decodeDate = decodeDate;
	}

	/**
	 * Изпълнява справката. Като параметър се подава кверито дефинирано за администрирания АИС.
	 *
	 * @param selectMetadata
	 *            - метаданни от кверито дефинирано за администрирания АИС
	 * @param sd
	 *            - {@link BaseSystemData}
	 * @param langArg
	 *            - код на езика
	 * @param percent
	 *            - дали да се извища и процентно разпределение
	 * @param scale
	 *            - брой десетични цифри след запетаята след изчисляване
	 * @throws DbErrorException
	 *             - Възникнала грешка при връзка/работа с база данни или e невъзможно изпълнение на заявка
	 * @throws ObjectNotFoundException
	 *             - грешка в статистичната данни - нереференцирани данни
	 * @throws InvalidParameterException
	 *             - невалидна статистическа таблица
	 */
	public final void execute(UniSelectMetadata selectMetadata, BaseSystemData sd, int langArg, boolean percent, Integer scale)
			throws DbErrorException, ObjectNotFoundException, InvalidParameterException {
		long time = System.currentTimeMillis();
		date = decodeDate != null ? decodeDate : new Date();
		lang = langArg;
		total = percent ? new InfoCell.Total(scale) : null;

		// Сортиране на елементите
		Collections.sort(getTable().getElements());

		reset();

		List<KeyElement> allkeys = new ArrayList<>();
		List<KeyElement> xkeys = new ArrayList<>();

		StringBuilder from = new StringBuilder();
		StringBuilder groupBy = new StringBuilder();

		// Всички елементи от layout-а
		List<LayoutElement> elements = new ArrayList<>(getResultLayout().getXElements());
		elements.addAll(getResultLayout().getYElements());
		boolean isLinearTop = getTable().isLinearTop() && getResultLayout().getYElements().size() > 1;

		// Нова карта за хедърите
		headerMap = new HashMap<>();
		upDataIndexes = new HashSet<>();
		StringBuilder totalPattern = new StringBuilder();
		int totalCount = 0;
		StringBuilder subTotals = new StringBuilder();

		String unitName = SearchUtils.trimToNULL(selectMetadata.getDbConnectionName());
		
		for (int i = 0; i < elements.size(); i++) {
			int resultIndex = i + 1;
			LayoutElement element = elements.get(i);
			if (isLinearTop && element.isByY()) {
				element.setLinear(true);
			}
			String alias = selectMetadata.getTableHeaders().get(element.getNameAttr());

			KeyElement key = new KeyElement(resultIndex, element, sd.getModel().getAttribute(element.getCodeAttr(), lang, aisId), alias, unitName);
			allkeys.add(key);

			// The order of elements is all X elements, then all Y elements. Result index i + 1 is
			// therefore the row column of the element, because column 0 holds the aggregate value.
			if (element.isByX()) {
				xkeys.add(key);
			}

			// The alias H__n follows the result index, so each selected column lines up with its
			// position in the row.
			from.append(key.getSelectName() + " as H__" + resultIndex);
			groupBy.append(key.getGroupName());

			if (resultIndex < elements.size()) {
				from.append(COMMA);
				groupBy.append(COMMA);
			}

			// A linear Y element never joins the total or sub-total masks. After the linear
			// transform these Y columns are collapsed into two columns.
			if (element.isTotal() && !element.isLinear()) {
				totalPattern.append("{" + totalCount + "}");
				totalCount++;
			} else {
				totalPattern.append("1");
			}

			subTotals.append(element.isSubTotal() && !element.isLinear() ? "1" : "0");
			
			// Полета с горни нива
			if (key.getUpLevelCount() > 0) {
				upDataIndexes.add(key.getIndex());
			}
		}

		// Изпълнение на кверито и добавяне на резултата в таблицата
		try {
			long selectTime = System.currentTimeMillis();
			List<Object[]> data = buildSelectQuery(sd, selectMetadata, from.toString(), groupBy.toString()).getResultList();
			LOGGER.info("\u0422\u0430\u0431\u043b\u0438\u0446\u0430 {} SELECT --->>> {}ms.", getTitle(), System.currentTimeMillis() - selectTime);

			int dbRows = data.size();
			int linearElementsSizeDiff = 0;
			if (isLinearTop && dbRows > 0) {
				DataLinearHolder holder = transformToLinearTop(allkeys, xkeys, data);
				data = holder.getData();
				dbRows = holder.getDbRows();

				linearElementsSizeDiff = elements.size() - holder.getElementsSize();
				if (linearElementsSizeDiff > 0) {
					// The transform shrinks rows to fewer columns, so both masks lose their
					// trailing Y positions to stay as long as a transformed row has columns.
					totalPattern.delete(totalPattern.length() - linearElementsSizeDiff, totalPattern.length());
					subTotals.delete(subTotals.length() - linearElementsSizeDiff, subTotals.length());
				}
			}

			// completeTree is true only here, so upper levels are collected from database rows
			// only. The upper-level rows are then built from what this pass collected.
			buildResult(sd, allkeys, xkeys, data, dbRows, true);

			List<Object[]> upData = new ArrayList<>();
			for (KeyElement key : allkeys) {
				// Отработват се данните от горно ниво
				if (key.getUpLevels() != null) {
					upData.addAll(key.getUpLevels().values());
				}
			}

			if (!upData.isEmpty()) {
				buildResult(sd, allkeys, xkeys, upData, 0, false);
			}

			if (totalCount > 0) {
				// Row size is the element count plus the value column, less the columns removed by
				// the linear transform.
				List<Object[]> aggrData = aggregateData(data, upData, elements.size() + 1 - linearElementsSizeDiff, totalPattern.toString(), totalCount, subTotals.toString(), xkeys.size());
				buildResult(sd, allkeys, xkeys, aggrData, 0, false);
			}

			// Сортиране на хедърите
			sortHeaders();
			// Изчистване на временните данни
			headerMap.clear();

			completeHeaderLevels();

			if (isLinearTop && total != null) {
				// After the transform each source value is counted once for every Y element, so
				// the percent base has to be divided back.
				total.linearReduction(getResultLayout().getYElements().size());
			}

		} catch (DbErrorException e) {
			throw e;
		} catch (Exception e) {
			throw new DbErrorException("\u0412\u044a\u0437\u043d\u0438\u043a\u043d\u0430 \u0441\u0438\u0441\u0442\u0435\u043c\u043d\u0430 \u0433\u0440\u0435\u0448\u043a\u0430 \u043f\u0440\u0438 \u0438\u0437\u043f\u044a\u043b\u043d\u0435\u043d\u0438\u0435 \u043d\u0430 \u0441\u043f\u0440\u0430\u0432\u043a\u0430.", e);
		}

		LOGGER.info("\u0422\u0430\u0431\u043b\u0438\u0446\u0430 {} ALL --->>> {}ms.", getTitle(), System.currentTimeMillis() - time);
	}

	/**
	 * Map с информация за нивата.
	 *
	 * @return Map<Integer, List<Integer>>
	 */
	public Map<Integer, List<Integer>> getLevels() {
		return levels;
	}

	/**
	 * Резултат от справката.
	 *
	 * @return List<List<InfoCell>>
	 */
	public List<List<InfoCell>> getResult() {
		return result;
	}

	/**
	 * Извличане на резулатен Layout.
	 * 
	 * @return {@link Layout}
	 */
	public Layout getResultLayout() {
		return resultLayout;
	}

	/**
	 * Извличане на заглавие.
	 *
	 * @return the title
	 */
	public String getTitle() {
		return getTable().getTitle();
	}

	/**
	 * Агрегация на данни по зададени правила.
	 * 
	 * @param data
	 *            - данни за агрегация
	 * @param upData
	 *            - данни от горните нива
	 * @param dataSize
	 *            - размер на ред
	 * @param totalPattern
	 *            - pattern на агрегиращи полета
	 * @param totalCount
	 *            - свързан с totalPattern
	 * @param subTotals
	 *            - маска за нужни агрегации в йерархиите
	 * @param lastXindex
	 *            - последен индекс на X полета
	 * @return List<Object [ ]> - агрегирани данни
	 */
	protected List<Object[]> aggregateData(List<Object[]> data, List<Object[]> upData, int dataSize, String totalPattern, int totalCount, String subTotals,
			int lastXindex) {
		// 2 ^ total
		int count = (int) Math.pow(2, totalCount);

		Set<String> used = new HashSet<>();
		List<Object[]> aggrData = new ArrayList<>();

		for (int i = 0; i < count; i++) {
			AggrPattern pattern = new AggrPattern(used, i, totalCount, totalPattern, subTotals, lastXindex);

			if (!pattern.isSkip()) {
				aggrData.addAll(testAggr(data, dataSize, pattern.getIndexes()));

				for (int upDataIndex : pattern.getIndexes()) {
					if (upDataIndexes.contains(upDataIndex)) {
						// Upper-level rows are aggregated only when the pattern groups on at least
						// one column that has upper levels. Otherwise the same totals would be
						// produced twice.
						aggrData.addAll(testAggr(upData, dataSize, pattern.getIndexes()));
						break;
					}
				}
			}
		}
		return aggrData;
	}

	/**
	 * Изгражда резултата.
	 *
	 * @param sd
	 *            - {@link BaseSystemData}
	 * @param allkeys
	 *            - всички полета
	 * @param xkeys
	 *            - полета по X скалата
	 * @param data
	 *            - информация от резултат
	 * @param dbRows
	 *            - индекс на реални данни (останалите са от up tree)
	 * @param completeTree
	 *            - дали да обработва за горните нива
	 * @throws DbErrorException
	 *             - Възникнала грешка при работа с база данни или e невъзможно изпълнение на заявка
	 */
	protected void buildResult(BaseSystemData sd, List<KeyElement> allkeys, List<KeyElement> xkeys, List<Object[]> data, int dbRows, boolean completeTree)
			throws DbErrorException {
		String marker = null;
		for (int i = 0; i < data.size(); i++) {
			Object[] row = data.get(i);

			boolean db = i < dbRows;
			String current = formCurrentKey(row, xkeys, db);
			// Rows with the same X key that arrive one after another share a column. A new column
			// starts only when the key changes, so the order of the input rows decides the
			// columns.
			if (!current.equals(marker)) {
				// Нова колона
				marker = current;
				getResult().add(new ArrayList<>());
			}

			String value = SearchUtils.asString(row[0]);
			// Values are normalised only when the function code is not 1. Fractional values are
			// rounded half-up to two decimals, for example 2.345 becomes 2.35, and whole values
			// are printed without a decimal point, for example 3.0 becomes 3. Unparsable values
			// stay as they are.
			if (!getTable().getCodeFunct().equals(Constants.CODE_ZNACHENIE_AGR_FUNC_BROI)) {
				try {
					double d = Double.parseDouble(value);
					if (d % 1 != 0) {
						value = BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).toString();
					} else {
						value = String.valueOf((long) d);
					}
				} catch (Exception e) {
				}
			}

			// Клетка и нейните хедъри
			InfoCell cell = db && total != null ? new InfoCell(value, total) : new InfoCell(value);
			for (KeyElement key : allkeys) {
				if (completeTree && key.getUpLevelCount() > 0) {
					key.completeTree(row, sd, lang, date, xkeys.size(), db);
				}

				addCellHeader(row, cell, key, sd, db);
			}
			getResult().get(getResult().size() - 1).add(cell);
		}
	}

	/**
	 * Конструиран заявка.
	 *
	 * @param sd
	 *            - {@link BaseSystemData}
	 * @param selectMetadata
	 *            - заявка
	 * @param from
	 *            - избрани полета
	 * @param groupBy
	 *            - групиращи полета
	 * @return {@link Query}
	 * @throws DbErrorException
	 *             - Възникнала грешка при връзка/работа с база данни или e невъзможно изпълнение на заявка
	 * @throws InvalidParameterException
	 *             - невалидна статистическа таблица
	 */
	protected Query buildSelectQuery(BaseSystemData sd, UniSelectMetadata selectMetadata, String from, String groupBy)
			throws DbErrorException, InvalidParameterException {
		String generated = selectMetadata.getSql();

		// Извличаме всичко след FROM в кверито:
		String select = null;
		// Everything from the first "FROM" onward is reused as is, so the generated SQL must
		// contain FROM in upper case.
		String dynamic = generated.substring(generated.indexOf("FROM"));

		LayoutElement funcElement = getResultLayout().getFuncElement();
		if (funcElement == null) {
			// Само групиране
			select = generated.substring(0, generated.indexOf(',')).replace("DISTINCT", "COUNT( DISTINCT").replace(" col", " ) col");
		} else {
			// Колона за агрегиращата функция
			SystemAttribute funcAttr = sd.getModel().getAttribute(funcElement.getCodeAttr(), lang, aisId);
			final String funcColumn = selectMetadata.getTableHeaders().get(funcElement.getNameAttr()) + "." + funcAttr.getColumnName();

			String func = null;
			if (getTable().getCodeFunct().equals(Constants.CODE_ZNACHENIE_AGR_FUNC_SUMA)) {
				func = "SUM ";
			} else if (getTable().getCodeFunct().equals(Constants.CODE_ZNACHENIE_AGR_FUNC_AVG)) {
				func = "AVG ";
			} else {
				// Only codes 2 and 3 are accepted when a function element exists. Any other code
				// stops the query from being built.
				throw new InvalidParameterException("\u041d\u0435\u0432\u0430\u043b\u0438\u0434\u043d\u0430 \u0441\u0442\u0430\u0442\u0438\u0441\u0442\u0438\u0447\u0435\u0441\u043a\u0430 \u0442\u0430\u0431\u043b\u0438\u0446\u0430 - \u041d\u0435\u043f\u043e\u0437\u043d\u0430\u0442\u0430 \u0430\u0433\u0440\u0435\u0433\u0438\u0440\u0430\u0449\u0430 \u0444\u0443\u043d\u043a\u0446\u0438\u044f (\u043a\u043e\u0434 " + getTable().getCodeFunct() + ")");
			}

			// Агрегираща функция
			select = "SELECT " + func + "( " + funcColumn + " )";
			String andWhere = dynamic.indexOf("WHERE") > -1 ? " AND " : " WHERE ";
			// Null values of the function column are filtered out. The condition is appended with
			// AND when a WHERE already appears anywhere in the text after FROM.
			dynamic = dynamic + andWhere + funcColumn + " IS NOT NULL ";
		}

		String unitName = SearchUtils.trimToNULL(selectMetadata.getDbConnectionName());
		// Конструираме заявка
		return JPA.getUtil(unitName).getEntityManager().createNativeQuery(select + ", " + from + " " + dynamic + " GROUP BY " + groupBy);
	}

	/**
	 * Трансформиране на данни при нужда от линейна йерархия.
	 *
	 * @param allkeys
	 *            - всички полета
	 * @param xkeys
	 *            - полета по X скалата
	 * @param data
	 *            - данни за трансформиране
	 * @return {@link DataLinearHolder} - вдигнати стойности до горе
	 */
	protected DataLinearHolder transformToLinearTop(List<KeyElement> allkeys, List<KeyElement> xkeys, List<Object[]> data) {
		// [<value, keys[indexes-1 ... null]]
		List<Object[]> newData = new ArrayList<>();

		int firstYindex = 1;
		for (KeyElement key : allkeys) {
			if (key.getElement().isByY()) {
				firstYindex = key.getIndex();
				break;
			}
		}

		// A new row holds the value, the X columns, the column with the upper text and the column
		// with the value, so its size is firstYindex + 2.
		int dataNewSize = firstYindex + 2;

		// Индекси на X полетата и първото Y поле
		int[] indexes = new int[dataNewSize - 2];
		int t = 0;
		for (int xi = 1; xi < firstYindex; xi++) {
			indexes[t++] = xi;
		}
		indexes[t] = firstYindex;

		// Подготовка на данни
		for (int yi = firstYindex; yi <= allkeys.size(); yi++) {

			int[] current = new int[indexes.length];
			System.arraycopy(indexes, 0, current, 0, current.length - 1);
			current[current.length - 1] = yi;

			Map<List<Object>, ? extends Number> aggr;

			if (!getTable().getCodeFunct().equals(Constants.CODE_ZNACHENIE_AGR_FUNC_BROI)) {
				// Rows are regrouped by the X columns plus one Y column at a time. Each Y element
				// turns into its own block of rows under one shared Y axis.
				aggr = data.stream().collect(Collectors.groupingBy(k -> createKArgs(k, current), Collectors.summingDouble(a -> SearchUtils.asDouble(a[0]))));
			} else {
				aggr = data.stream().collect(Collectors.groupingBy(k -> createKArgs(k, current), Collectors.summingInt(a -> SearchUtils.asInteger(a[0]))));
			}

			KeyElement oldYelement = allkeys.get(yi - 1);
			newData.addAll(fromAggrToLinearTop(aggr, dataNewSize, indexes, firstYindex, oldYelement.getCodeClassif(), oldYelement.getElement().getNameAttr()));
		}

		// Данни от базата
		int dbRows = newData.size();

		if (getTable().isLinearTopTotal()) {
			// Сумиране на съответно ниво
			int[] current = new int[indexes.length - 1];
			System.arraycopy(indexes, 0, current, 0, current.length);

			Map<List<Object>, ? extends Number> aggr;
			if (!getTable().getCodeFunct().equals(Constants.CODE_ZNACHENIE_AGR_FUNC_BROI)) {
				aggr = data.stream().collect(Collectors.groupingBy(k -> createKArgs(k, current), Collectors.summingDouble(a -> SearchUtils.asDouble(a[0]))));
			} else {
				aggr = data.stream().collect(Collectors.groupingBy(k -> createKArgs(k, current), Collectors.summingInt(a -> SearchUtils.asInteger(a[0]))));
			}

			// codeClassif and the upper text are null here, so total rows get a null in the
			// upper-text column.
			newData.addAll(fromAggrToLinearTop(aggr, dataNewSize, current, firstYindex, null, null));
		}

		// Обновяване на масивите с ключовите елементи, по които ще се изчисли хедъра.
		allkeys.clear();
		// allkeys is changed in place. The caller uses the new key list in buildResult from here
		// on.
		allkeys.addAll(xkeys);

		// Специален хедър
		LayoutElement upperElement = new LayoutElement(new StatElement(Integer.valueOf(-12345), 1, "\u0415\u043b\u0435\u043c\u0435\u043d\u0442\u0438", Integer.valueOf(2)));
		KeyElement upperText = new KeyElement(firstYindex, upperElement, false);
		LayoutElement upElement = new LayoutElement(new StatElement(Integer.valueOf(-12346), 2, "\u0421\u0442\u043e\u0439\u043d\u043e\u0441\u0442\u0438", Integer.valueOf(2)));
		KeyElement upKey = new KeyElement(firstYindex + 1, upElement, true);

		// Добавяне на заглавен хедър
		allkeys.add(upperText);
		allkeys.add(upKey);

		// Обновяване на Y елементите
		getResultLayout().getYElements().clear();
		getResultLayout().getYElements().add(upperElement);
		getResultLayout().getYElements().add(upElement);

		// Size minus one is the number of elements after the transform, because one column holds
		// the value.
		return new DataLinearHolder(newData, dbRows, dataNewSize - 1);
	}

	/**
	 * Обновява наличните хедъри след изчисляването. Обхожда всички елементи от резултат-а.
	 *
	 * @param row
	 *            - ред данни
	 * @param cell
	 *            - конкретна клетка
	 * @param key
	 *            - ключ за разчитане на данните
	 * @param sd
	 *            - {@link BaseSystemData}
	 * @param db
	 *            - дали е реално от базата или от up tree
	 * @return {@link InfoCellHeader} - хедър
	 * @throws DbErrorException
	 *             - Възникнала грешка при работа с база данни или e невъзможно изпълнение на заявка
	 */
	InfoCellHeader addCellHeader(Object[] row, InfoCell cell, KeyElement key, BaseSystemData sd, boolean db) throws DbErrorException {
		String headerKey = createHeaderKey(row, key, db);
		InfoCellHeader header = headerMap.get(headerKey);
		if (header == null) {
			header = new InfoCellHeader(row, key);
			if (key.isComplex()) {
				key.completeComplexHeader(sd, header, lang, date);
			} else {
				key.completeHeader(sd, header, lang, date);
			}

			headerMap.put(headerKey, header);
			if (header.getLevel() != null) {
				addHeaderLevel(header);
			}
		}

		if (key.getElement().isByX()) {
			cell.getXHeaders().add(header);
		} else {
			cell.getYHeaders().add(header);
		}

		return header;
	}

	/**
	 * Премахва елементите с едно ниво и сортира нивата на останалите.
	 */
	void completeHeaderLevels() {
		boolean oneLevel = false;

		for (Integer key : getLevels().keySet()) {
			List<Integer> values = getLevels().get(key);
			if (values.size() == 1) {
				// An element with one level has nothing to break into levels, so it is removed.
				// The value is first set to null and then removed, because removing a key while
				// iterating the keySet would throw.
				getLevels().put(key, null);
				oneLevel = true;
			} else {
				Collections.sort(values);
			}
		}

		if (oneLevel) {
			getLevels().values().removeAll(Collections.singleton(null));
		}
	}

	/**
	 * Формира ид на Х скалата.
	 *
	 * @param row
	 *            - {@link Object[]}
	 * @param xkeys
	 *            - полета по Х скалата
	 * @param db
	 *            - дали е реално от базата или от up tree
	 * @return String
	 */
	String formCurrentKey(Object[] row, List<KeyElement> xkeys, boolean db) {
		if (xkeys.isEmpty()) {
			return EMPTY_KEY;
		}

		StringBuilder sb = new StringBuilder();

		for (KeyElement key : xkeys) {
			sb.append(createHeaderKey(row, key, db));
			sb.append(COMMA);
		}
		return sb.toString();
	}

	/**
	 * Теасформиране на данни, които вървят към Linear Top вариант.
	 *
	 * @param aggr
	 *            -- агрегирани данни
	 * @param rowSize
	 *            --- размер на нов ред
	 * @param indexes
	 *            -- старите индекси
	 * @param firstYindex
	 *            -- първия по ред Y ред
	 * @param codeClassif
	 *            -- код на класификацията или null
	 * @param upperText
	 *            -- текст на горния хедър
	 * @return List<Object [ ]>newData
	 */
	List<Object[]> fromAggrToLinearTop(Map<List<Object>, ? extends Number> aggr, int rowSize, int[] indexes, int firstYindex, Integer codeClassif,
			String upperText) {
		List<Object[]> data = new ArrayList<>();
		for (List<Object> key : aggr.keySet()) {
			Object[] row = new Object[rowSize];
			row[0] = aggr.get(key);

			for (int i = 0; i < indexes.length; i++) {
				Object temp = key.get(i);

				// A null Y value becomes NO_DATA joined to the element name, so empty values from
				// different Y elements keep separate headers.
				row[indexes[i]] = temp == null && firstYindex <= indexes[i] ? NO_DATA + COMPLEX_VALUE_DELIMITER + upperText : temp;
			}

			// The last grouped value moves to the final column, and the column before it takes the
			// upper text.
			row[rowSize - 1] = row[rowSize - 2];
			row[rowSize - 2] = upperText;

			if (codeClassif != null) {
				row[rowSize - 1] = row[rowSize - 1] + COMPLEX_VALUE_DELIMITER + codeClassif;
			}
			data.add(row);
		}

		return data;
	}

	/**
	 * Сортира хедърите. Хедърите с произволен текст се подреждат по текст.
	 */
	void sortHeaders() {
		List<InfoCellHeader> headers = new ArrayList<>(headerMap.values());

		try {
			List<InfoCellHeader> tmpHeaders = new ArrayList<>();
			for (InfoCellHeader h : headers) {
				// 2000000000 marks free-text headers. These are renumbered by their text starting
				// at 100000, before the general sort places them among the rest.
				if (h.getOrdering() == KeyElement.TEKST_ORDER_KEY) {
					tmpHeaders.add(h);
				}
			}

			if (!tmpHeaders.isEmpty()) {
				Collections.sort(tmpHeaders, new TekstOrderComparator());
				for (int i = 0; i < tmpHeaders.size(); i++) {
					tmpHeaders.get(i).setOrdering(i + 100000);
				}
			}
		} catch (Exception e) {
			LOGGER.error("Error sorting tekst headers.", e);
		}

		try {
			Collections.sort(headers);
		} catch (Exception e) {
			LOGGER.error("Error sorting headers.", e);
		}

		for (int i = 0; i < headers.size(); i++) {
			// The final ordering is a position from zero with no gaps, in sorted order over all
			// headers.
			headers.get(i).setOrdering(i);
		}
	}

	/**
	 * Агрегиране на подадените данни по дадени индекси.
	 *
	 * @param data
	 *            - данни
	 * @param rowSize
	 *            - зададения размер на всяка линия резултат
	 * @param indexes
	 *            - индекси, по които се групира
	 * @return List<Object [ ]>
	 */
	List<Object[]> testAggr(List<Object[]> data, int rowSize, int[] indexes) {
		Map<List<Object>, ? extends Number> aggr;
		if (!getTable().getCodeFunct().equals(Constants.CODE_ZNACHENIE_AGR_FUNC_BROI)) {
			aggr = data.stream().collect(Collectors.groupingBy(k -> createKArgs(k, indexes), Collectors.summingDouble(a -> SearchUtils.asDouble(a[0]))));
		} else {
			aggr = data.stream().collect(Collectors.groupingBy(k -> createKArgs(k, indexes), Collectors.summingInt(a -> SearchUtils.asInteger(a[0]))));
		}

		List<Object[]> aggrResult = new ArrayList<>();
		for (List<Object> key : aggr.keySet()) {
			Object[] row = new Object[rowSize];
			row[0] = aggr.get(key);

			for (int i = 0; i < indexes.length; i++) {
				row[indexes[i]] = key.get(i);
			}

			aggrResult.add(row);
		}

		return aggrResult;
	}

	/**
	 * Добавя информация за хедъра.
	 *
	 * @param header
	 *            - хедър
	 */
	private void addHeaderLevel(InfoCellHeader header) {
		List<Integer> list = getLevels().get(header.getElement().getId());
		if (list == null) {
			list = new ArrayList<>();
			getLevels().put(header.getElement().getId(), list);
		}
		if (!list.contains(header.getLevel())) {
			list.add(header.getLevel());
		}
	}

	/**
	 * Създаване на ключ за хедъра. Ако условията са изпълнение ще се коригира в реда NO_DATA.
	 *
	 * @param row
	 *            - линия данни от едно изпълнение на кверито за статистика
	 * @param key
	 *            - поле от леяут-а
	 * @param db
	 *            - дали е реално от базата или от up tree
	 * @return String
	 */
	private String createHeaderKey(Object[] row, KeyElement key, boolean db) {
		// Only database rows are rewritten to NO_DATA, and the row array itself is changed, so
		// later keys built on the same row see NO_DATA as well.
		if (db && key.isNoDataValue(row[key.getIndex()])) {
			row[key.getIndex()] = NO_DATA;
		}
		// The element id in the key keeps equal values of different elements apart.
		return row[key.getIndex()] + KEY_DELIMITER + key.getElement().getId();
	}

	/**
	 * Стойностите от реда по дадените индекси - ключ за групиране.
	 *
	 * @param k
	 *            - ред данни
	 * @param indexes
	 *            - индекси, за търсени данни
	 * @return List<Object>
	 */
	private List<Object> createKArgs(Object[] k, int[] indexes) {
		List<Object> args = new ArrayList<>();
		for (int i : indexes) {
			args.add(k[i]);
		}
		return args;
	}

	/**
	 * Gets the table.
	 *
	 * @return the table
	 */
	private StatTable getTable() {
		return table;
	}

	/**
	 * Ресет на данните от резултата.
	 *
	 * @throws InvalidParameterException
	 *             - невалидна статистическа таблица
	 */
	private void reset() throws InvalidParameterException {
		getResult().clear();
		getLevels().clear();
		// A new Layout is built on every run, because the linear transform changes the Y elements
		// of the layout.
		resultLayout = new Layout(getTable());
	}
	
}
