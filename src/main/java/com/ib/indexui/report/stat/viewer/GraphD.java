package com.ib.indexui.report.stat.viewer;

import com.ib.indexui.report.stat.InfoCellHeader;
import com.ib.system.exceptions.UnexpectedResultException;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedSet;

import org.primefaces.model.chart.Axis;
import org.primefaces.model.chart.AxisType;
import org.primefaces.model.chart.BarChartModel;
import org.primefaces.model.chart.CategoryAxis;
import org.primefaces.model.chart.ChartSeries;
import org.primefaces.model.chart.HorizontalBarChartModel;
import org.primefaces.model.chart.LegendPlacement;
import org.primefaces.model.chart.LineChartModel;
import org.primefaces.model.chart.PieChartModel;

/**
 * Изходен формат за таблица и графика на справочен модел ({@link ReportModel})
 * 
 */
public class GraphD extends BaseResultRender<TableModel, byte[]> {

	/** */
	private static final long			serialVersionUID	= 1L;
	/** Максимален брой колони за визуализация */
	private static final int			MAXCOLS				= 20;
	/** Максимален брой редове за визуализация */
	private static final int			MAXROWS				= 20;
	/** Флаг, че броя на данните за визуализация е над зададените норми за максимален брой колони или редове. Сетва се в {@link #evaluate()} */
	private boolean						tooMuchData			= false;
	/** Списък от списъци с изрисуваните колони по хедъри */
	private List<List<String>>			listHeaders;
	/** Списък от списъци с изрисуваните колони по ляв хедър */
	private List<List<String>>			listLeftHeaders;
	/** Списък от списъци с изрисуваните редове на таблицата */
	private List<List<String>>			listRows;

	/** Тип на моделиранта ще се използва при стилизиране */
	private BarChartModel				barModel;
	private Integer						barModelWidth;
	/**Тип на моделиранта ще използва при стилизиране */
	private LineChartModel				lineChartModel;
	private Integer						lineModelWidth;
	/** Модел за кръгова графика */
	private PieChartModel				pieModel;

	private HorizontalBarChartModel		horizontalBarModel;
	private Integer						horizontalBarModelWidth;

	private String						message;
	private boolean						isProper			= false;
	private boolean						isPie				= false;
	private boolean						isShowingLine		= false;
	private boolean						isShowingPie		= false;
	private boolean						isShowingBar		= false;
	private boolean						isShowingHorizontalBar	= false;

	/**
	 * @param model
	 * @throws UnexpectedResultException
	 */
	public GraphD(TableModel model) throws UnexpectedResultException {
		super(model);
	}

	/** Нулиране на моделите и флаговете за показване */
	private void resetShow() {
		pieModel = null;
		lineChartModel = null;
		barModel = null;
		horizontalBarModel = null;
		isShowingLine = false;
		isShowingPie = false;
		isShowingBar = false;
		setShowingHorizontalBar(false);
	}

	/**
	 * Достъпва LineChartModel
	 * 
	 * @return LineChartModel
	 */
	public LineChartModel getLineChartModel() {
		// Getters draw on first access. Each draw calls resetShow, which nulls the other models,
		// so reading a second chart discards the first.
		if (null == lineChartModel) drawLineChart();
		return lineChartModel;
	}

	/**
	 * Достъпва BarModel
	 * 
	 * @return BarChartModel
	 */
	public BarChartModel getBarModel() {
		if (null == barModel) drawBarChart();
		return barModel;
	}

	/**
	 * Достъпва PieModel
	 * 
	 * @return PieChartModel
	 */
	public PieChartModel getPieModel() {
		if (null == pieModel) drawPieChart();
		return pieModel;
	}

	/**
	 * Достъпва HorizontalBarModel
	 * 
	 * @return HorizontalBarChartModel
	 */
	public HorizontalBarChartModel getHorizontalBarModel() {
		if (null == horizontalBarModel) drawHorizontalBarModel();
		return horizontalBarModel;
	}

	/**
	 * Изрисувания резултат от модела вариант за линейно представяне по хедъри на таблица
	 * 
	 * @return List<List<String>> връщаните резултати
	 */
	public List<List<String>> getLstHdrs() {
		if (null == listHeaders) {
			// преобразува хедърите
			listHeaders = new ArrayList<>();
			// One row per header level (the depth of the first header), each with every header's text
			// at that level.
			SortedSet<Header> headerColumns = getModel().getAllYHeaders();
			int iHeadersSize = headerColumns.size();
			// With no headers the cached list stays empty and is never rebuilt, because it is no
			// longer null.
			if (iHeadersSize == 0) return listHeaders;
			// Дълбочината на хедърите се взима от първата колона
			int headerRowsCount = headerColumns.first().getHeaders().length;
			for (int rowIdx = 0; rowIdx < headerRowsCount; rowIdx++) {
				List<String> row = new ArrayList<>();
				for (Header h : headerColumns) {
					InfoCellHeader hCell = h.getHeaders()[rowIdx];
					row.add(hCell != null && hCell.getTekst() != null ? hCell.getTekst() : Header.EMPTY_CELL);
				}
				listHeaders.add(row);
			}

		}
		return listHeaders;
	}

	/**
	 * Само, когато има тумбели със създаването на допълнителни системен редове дава ляв ред от хедъри
	 * 
	 * @return List<List<String>> Списъкът с истинскя ляв хедър
	 */
	public List<List<String>> getLstLeftHdrs() {
		// TODO Сигурно прилича на getLstHdrs, но не е задължително да е така и да не са еднакви

		if (null == listLeftHeaders) {
			// преобразува хедърите
			listLeftHeaders = new ArrayList<>();
			// Same building as getLstHdrs, but from the X headers.
			SortedSet<Header> headerColumns = getModel().getAllXHeaders();
			int iHeadersSize = headerColumns.size();
			if (iHeadersSize == 0) return listLeftHeaders;
			// Дълбочината на хедърите се взима от първата колона
			int headerRowsCount = headerColumns.first().getHeaders().length;
			for (int rowIdx = 0; rowIdx < headerRowsCount; rowIdx++) {
				List<String> row = new ArrayList<>();
				for (Header h : headerColumns) {
					InfoCellHeader hCell = h.getHeaders()[rowIdx];
					row.add(hCell != null && hCell.getTekst() != null ? hCell.getTekst() : Header.EMPTY_CELL);
				}
				listLeftHeaders.add(row);
			}
		}
		return listLeftHeaders;
	}

	/**
	 * Данните на таблицата като редове от стрингове
	 * 
	 * @return List<List<String>> Списъкът с таблица от стрингове
	 */
	public List<List<String>> getLstRows() {
		if (null == listRows) {
			listRows = new ArrayList<>();
			// преобразува редовете
			List<TableRow> contentRows = getModel().getRows();
			for (TableRow t : contentRows) {
				// Cells are joined with ",," and split again, so a cell that itself contains ",,"
				// splits into extra cells. String.split also drops trailing empty strings, so a
				// row can come back shorter than the header list; the draw methods pad it with
				// "0".
				String s = t.toString(",,");
				String[] sa = s.split(",,");
				// Arrays.asList gives a fixed-size list, which is why the draw methods copy each
				// row before padding it.
				List<String> sl = Arrays.asList(sa);
				listRows.add(sl);
			}
		}
		return listRows;
	}

	/**
	 * Метод, който сетва за всеки лист дали да има графичен резултат и ако не да сетне причина
	 * 
	 */
	public void evaluate() {
		getLstHdrs();
		getLstLeftHdrs();
		getLstRows();
		// Cleared first, so on the early return the result stays marked as not proper and carries
		// the explanatory message.
		setProper(false);

		// Графика е възможна само при едно ниво горни и леви хедъри
		if (listHeaders.size() != 1 || listLeftHeaders.size() > 1) {
			message = "За да се визуализира резултата, таблицата трябва да съдържа само една горна и една лява антетка.";

			return;
		} else {
			List<String> lstCols = listHeaders.get(0);
			int colNumb = lstCols.size();

			// tooMuchData and isPie are only ever set to true here, never reset, so a second call
			// with smaller data keeps the earlier flags.
			if (colNumb > MAXCOLS) setTooMuchData(true);

			int rowNumb = listRows.size();
			if (rowNumb > MAXROWS) setTooMuchData(true);
			if (1 == rowNumb) setPie(true);

		}
		setProper(true);
		// An empty message marks the success case.
		message = new String();
	}

	/**
	 * метод, който ще генерира Линия от данните
	 * 
	 */
	public void drawLineChart() {
		// Clears every chart model and show flag, so only the chart just drawn is shown. The other
		// models are rebuilt lazily by their getters.
		resetShow();
		getLstHdrs();
		getLstRows();

		lineChartModel = new LineChartModel();
		Integer maxValue = 0;
		// Таблицата трябва да съдържа само една колона хедъри
		List<String> headers = listHeaders.get(0);
		int countSeries = 0;
		for (List<String> lstRow : listRows) {
			ArrayList<String> currentRow = new ArrayList<>(lstRow);
			// A non-empty X header list means column 0 of each row is a row label rather than a
			// value, so values start at index 1 and line up with headers.get(j - 1).
			boolean hasLeftHeader = !getModel().getxHeaderLabels().isEmpty();
			int numberCellToAdd = 0;
			// Pads short rows with "0" so every header gets a value. Example: 5 headers and a
			// labelled row of 4 cells gives 5 - 3 = 2 zeros. Longer rows are not trimmed and make
			// headers.get throw.
			if (hasLeftHeader)
				numberCellToAdd = headers.size() - (currentRow.size() - 1);
			else
				numberCellToAdd = headers.size() - currentRow.size();

			if (numberCellToAdd > 0) {
				for (int n = 0; n < numberCellToAdd; n++) {
					currentRow.add("0");
				}
			}

			ChartSeries series = new ChartSeries();
			// The first cell labels the series even with no left header, where it is also plotted
			// as the first value.
			series.setLabel(currentRow.get(0));
			for (int j = (hasLeftHeader ? 1 : 0); j < currentRow.size(); j++) {
				String stringValue = currentRow.get(j);
				if (null == stringValue || stringValue.trim().equals("")) stringValue = "0";
				// The number before a percent, as in "3 (30.0%)", is drawn, a whole count or a decimal
				// average; the axis maximum is rounded up to a whole number. A non-numeric cell throws
				// NumberFormatException.
				Double value = Double.valueOf(stringValue.split(" ")[0]);
				if (maxValue < value) maxValue = (int) Math.ceil(value);
				if (hasLeftHeader)
					series.set(headers.get(j - 1), value);
				else
					series.set(headers.get(j), value);
			}
			lineChartModel.addSeries(series);
			countSeries++;
		}

		Axis yAxis = lineChartModel.getAxis(AxisType.Y);
		yAxis.setLabel("Брой");
		yAxis.setMin(0);

		String stringVal = String.valueOf(maxValue);
		String lastNums = null;
		Integer max = null;
		Integer dopulvane = null;

		// Rounds the axis maximum up to a step of 50 or 100 (500 or 1000 from 10000 up). Example:
		// 437 has last digits 37 and is ≤ 50, so 437 + |37 - 50| = 450. 480 gives 480 + 20 = 500.
		// 12700 has last digits 700, so it becomes 13000. For values under 10 a single digit is
		// used, e.g. 7 becomes 7 + 43 = 50.
		if (maxValue < 10000) { // Ще се вадят последните цифри
			if (maxValue < 10) lastNums = stringVal.substring(stringVal.length() - 1);
			else
				lastNums = stringVal.substring(stringVal.length() - 2);

			// Exactly 50 also takes this path and becomes 50 + 0; a maxValue of 0 becomes 50.
			if (!lastNums.contentEquals("00")) {
				if (Integer.valueOf(lastNums) > 50) // закръгляне нагоре до 100
					dopulvane = Integer.valueOf(lastNums) - 100;
				else
					dopulvane = Integer.valueOf(lastNums) - 50;

				max = maxValue + Math.abs(dopulvane);
			} else {
				max = maxValue;
			}
		} else if (maxValue >= 10000) {
			lastNums = stringVal.substring(stringVal.length() - 3);
			if (!lastNums.contentEquals("000")) {
				if (Integer.valueOf(lastNums) > 500) // закръгляне нагоре до 1000
					dopulvane = Integer.valueOf(lastNums) - 1000;
				else
					dopulvane = Integer.valueOf(lastNums) - 500;
				max = maxValue + Math.abs(dopulvane);
			} else {
				max = maxValue;
			}
		}

		if (max != null) {
			// The tick interval is a tenth of the rounded maximum, using integer division: 450
			// gives 45.
			yAxis.setTickInterval(String.valueOf(max / 10));
		}
		yAxis.setMax(max);
		this.isShowingLine = true;// Вече всичко е наред,можем да го покажем

		lineChartModel.setTitle(getModel().getName());
		lineChartModel.setLegendPosition("s");
		lineChartModel.setLegendPlacement(LegendPlacement.OUTSIDE);
		lineChartModel.setShowPointLabels(true);
		lineChartModel.getAxes().put(AxisType.X, new CategoryAxis(""));
		lineChartModel.setZoom(true);
		lineChartModel.setExtender("lineChartExtender");
		Axis xAxis = lineChartModel.getAxis(AxisType.X);
		xAxis.setTickAngle(-15);

		// One legend row for each started block of 15 series, with a cap of 5 rows.
		if (countSeries <= 15) {
			lineChartModel.setLegendRows(1);
		} else if (countSeries > 15 && countSeries <= 30) {
			lineChartModel.setLegendRows(2);
		} else if (countSeries > 30 && countSeries <= 45) {
			lineChartModel.setLegendRows(3);
		} else if (countSeries > 45 && countSeries <= 60) {
			lineChartModel.setLegendRows(4);
		} else {
			lineChartModel.setLegendRows(5);
		}

		// Width in pixels per header: 110 under 15 headers, 80 from 15 up.
		if (headers.size() < 15)
			lineModelWidth = headers.size() * 110;
		else
			lineModelWidth = headers.size() * 80;

	}

	/**
	 * Метод, който генерира Бар данни за модела, т.е. данните изчислени от работния им модел
	 * 
	 */
	public void drawBarChart() {
		resetShow();
		getLstHdrs();
		getLstRows();

		barModel = new BarChartModel();
		Integer maxValue = 0;
		List<String> headers = listHeaders.get(0);
		int countValues = 0;
		for (List<String> row : listRows) {
			ArrayList<String> currentRow = new ArrayList<>(row);
			// hasLeftHeader, the padding and the value parsing follow the same rules as in
			// drawLineChart.
			boolean hasLeftHeader = !getModel().getxHeaderLabels().isEmpty();
			int numberCellToAdd = 0;
			if (hasLeftHeader)
				numberCellToAdd = headers.size() - (currentRow.size() - 1);
			else
				numberCellToAdd = headers.size() - currentRow.size();

			if (numberCellToAdd > 0) {
				for (int n = 0; n < numberCellToAdd; n++) {
					currentRow.add("0");
				}
			}

			ChartSeries series = new ChartSeries();
			series.setLabel(currentRow.get(0));

			for (int j = hasLeftHeader ? 1 : 0; j < currentRow.size(); j++) {
				String stringValue = currentRow.get(j);
				if (null == stringValue || stringValue.trim().equals("")) stringValue = "0";
				Double value = Double.valueOf(stringValue.split(" ")[0]);
				if (maxValue < value) maxValue = (int) Math.ceil(value);
				// заради тумбелите
				if (hasLeftHeader)
					series.set(headers.get(j - 1), value);
				else
					series.set(headers.get(j), value);
				countValues++;
			}
			barModel.addSeries(series);
		}
		barModel.setTitle(getModel().getName());
		barModel.setLegendPosition("s");
		barModel.setLegendPlacement(LegendPlacement.OUTSIDE);
		barModel.setExtender("barChartExtender");
		barModel.setShowPointLabels(true);
		barModel.setZoom(true);
		Axis xAxis = barModel.getAxis(AxisType.X);
		xAxis.setTickAngle(-10);

		Axis yAxis = barModel.getAxis(AxisType.Y);
		yAxis.setLabel("Брой");
		yAxis.setMin(0);

		// Same axis rounding as in drawLineChart. Example: 437 becomes 450 with ticks of 45.
		String stringVal = String.valueOf(maxValue);
		String lastNums = null;
		Integer max = null;
		Integer dopulvane = null;

		if (maxValue < 10000) { // Ще се вадят последните цифри
			if (maxValue < 10) lastNums = stringVal.substring(stringVal.length() - 1);
			else
				lastNums = stringVal.substring(stringVal.length() - 2);

			if (!lastNums.contentEquals("00")) {
				if (Integer.valueOf(lastNums) > 50) // закръгляне нагоре до 100
					dopulvane = Integer.valueOf(lastNums) - 100;
				else
					dopulvane = Integer.valueOf(lastNums) - 50;

				max = maxValue + Math.abs(dopulvane);
			} else {
				max = maxValue;
			}
		} else if (maxValue >= 10000) {
			lastNums = stringVal.substring(stringVal.length() - 3);
			if (!lastNums.contentEquals("000")) {
				if (Integer.valueOf(lastNums) > 500) // закръгляне нагоре до 1000
					dopulvane = Integer.valueOf(lastNums) - 1000;
				else
					dopulvane = Integer.valueOf(lastNums) - 500;
				max = maxValue + Math.abs(dopulvane);
			} else {
				max = maxValue;
			}
		}

		if (max != null) {
			yAxis.setTickInterval(String.valueOf(max / 10));
		}
		yAxis.setMax(max);

		// countValues equals the header count only when there is a single row of values; that case
		// gets wider bars. Example: 10 values gives 800 wide, and 40 values over several rows
		// gives 1000.
		if (headers.size() == countValues) {// тумбелите и без стойности-заради CSS
			if (countValues < 30) barModelWidth = countValues * 80;
			else
				barModelWidth = countValues * 50;
		} else {
			if (countValues < 30) barModelWidth = countValues * 50;
			else
				barModelWidth = countValues * 25;
		}

		this.isShowingBar = true;
	}

	/**
	 * Генерира хоризонтална бар графика от данните
	 */
	public void drawHorizontalBarModel() {
		// Unlike the other charts, this one sets no Y-axis maximum and no tick interval.
		resetShow();
		getLstHdrs();
		getLstRows();

		horizontalBarModel = new HorizontalBarChartModel();
		Integer maxValue = 0;

		List<String> headers = listHeaders.get(0);
		int countValues = 0;
		for (List<String> row : listRows) {
			ArrayList<String> currentRow = new ArrayList<>(row);
			boolean hasLeftHeader = !getModel().getxHeaderLabels().isEmpty();
			int numberCellToAdd = 0;
			if (hasLeftHeader)
				numberCellToAdd = headers.size() - (currentRow.size() - 1);
			else
				numberCellToAdd = headers.size() - currentRow.size();

			if (numberCellToAdd > 0) {
				for (int n = 0; n < numberCellToAdd; n++) {
					currentRow.add("0");
				}
			}
			ChartSeries series = new ChartSeries();
			series.setLabel(currentRow.get(0));

			for (int j = hasLeftHeader ? 1 : 0; j < currentRow.size(); j++) {
				String stringValue = currentRow.get(j);
				if (null == stringValue || stringValue.trim().equals("")) stringValue = "0";
				Double value = Double.valueOf(stringValue.split(" ")[0]);
				if (maxValue < value) maxValue = (int) Math.ceil(value);
				// заради тумбелите
				if (hasLeftHeader)
					series.set(headers.get(j - 1), value);
				else
					series.set(headers.get(j), value);
				countValues++;

			}
			horizontalBarModel.addSeries(series);
		}

		horizontalBarModel.setTitle(getModel().getName());
		horizontalBarModel.setLegendPosition("s");
		horizontalBarModel.setLegendPlacement(LegendPlacement.OUTSIDE);
		horizontalBarModel.setShowPointLabels(true);
		horizontalBarModel.setExtender("horizontalBarExtender");
		horizontalBarModel.setZoom(true);

		Axis yAxis = horizontalBarModel.getAxis(AxisType.Y);
		yAxis.setLabel("Брой");
		yAxis.setMin(0);

		// Same width rule as the vertical bar chart.
		if (headers.size() == countValues) {// тумбелите и без стойности-заради CSS
			if (countValues < 30) horizontalBarModelWidth = countValues * 80;
			else
				horizontalBarModelWidth = countValues * 50;
		} else {
			if (countValues < 30) horizontalBarModelWidth = countValues * 50;
			else
				horizontalBarModelWidth = countValues * 25;
		}
		this.isShowingHorizontalBar = true;
	}

	/**
	 * метод, които генерира КРЪГОВИ данни за изгледите за модела, т.е. данните изчислени от работния им модел
	 * 
	 */
	public void drawPieChart() {
		resetShow();
		getLstHdrs();
		getLstRows();

		pieModel = new PieChartModel();
		pieModel.setLegendPosition("e");
		pieModel.setLegendPlacement(LegendPlacement.OUTSIDE);

		List<String> headers = listHeaders.get(0);
		// Only the first row is drawn. With a left header its first cell is the row label, so the
		// values start at index 1 and line up with headers.get(i - 1), as in drawLineChart.
		List<String> lstRow = listRows.get(0);
		boolean hasLeftHeader = !getModel().getxHeaderLabels().isEmpty();

		for (int i = (hasLeftHeader ? 1 : 0); i < lstRow.size(); i++) {
			String label = headers.get(hasLeftHeader ? i - 1 : i);

			String sValue = lstRow.get(i);
			if (null == sValue || sValue.trim().equals("")) sValue = "0";
			Double d = Double.valueOf(sValue.split(" ")[0]);
			// Labels show the value with at most two decimals: 12.345 shows as "12.35", and 3.0
			// shows as "3".
			DecimalFormat format = new DecimalFormat("0.##");

			pieModel.set(label + " " + format.format(d), d);
			pieModel.setShowDataLabels(true);
		}

		this.isShowingPie = true;
	}

	/**
	 * Достъпва TooMuchData
	 * 
	 * @return boolean
	 */
	public boolean isTooMuchData() {
		return tooMuchData;
	}

	/**
	 * Задава TooMuchData
	 * 
	 * @param tooMuchData
	 *            параметър със стойност
	 */
	public void setTooMuchData(boolean tooMuchData) {
		this.tooMuchData = tooMuchData;
	}

	/**
	 * Достъпва BarModelWidth
	 * 
	 * @return Integer
	 */
	public Integer getBarModelWidth() {
		return barModelWidth;
	}

	/**
	 * Задава BarModelWidth
	 * 
	 * @param barModelWidth
	 *            параметър със стойност
	 */
	public void setBarModelWidth(Integer barModelWidth) {
		this.barModelWidth = barModelWidth;
	}

	/**
	 * Достъпва LineModelWidth
	 * 
	 * @return Integer
	 */
	public Integer getLineModelWidth() {
		return lineModelWidth;
	}

	/**
	 * Задава LineModelWidth
	 * 
	 * @param lineModelWidth
	 *            параметър със стойност
	 */
	public void setLineModelWidth(Integer lineModelWidth) {
		this.lineModelWidth = lineModelWidth;
	}

	/**
	 * Достъпва ShowingHorizontalBar
	 * 
	 * @return boolean
	 */
	public boolean isShowingHorizontalBar() {
		return isShowingHorizontalBar;
	}

	/**
	 * Задава ShowingHorizontalBar
	 * 
	 * @param isShowingHorizontalBar параметър със стойност
	 */
	public void setShowingHorizontalBar(boolean isShowingHorizontalBar) {
		this.isShowingHorizontalBar = isShowingHorizontalBar;
	}

	/**
	 * Достъпва HorizontalBarModelWidth
	 * 
	 * @return Integer
	 */
	public Integer getHorizontalBarModelWidth() {
		return horizontalBarModelWidth;
	}

	/**
	 * Задава HorizontalBarModelWidth
	 * 
	 * @param horizontalBarModelWidth параметър със стойност
	 */
	public void setHorizontalBarModelWidth(Integer horizontalBarModelWidth) {
		this.horizontalBarModelWidth = horizontalBarModelWidth;
	}

	@Override
	public byte[] buildExportedObject() throws UnexpectedResultException {
		return null;
	}

	/**
	 * Достъпва Message
	 * 
	 * @return String
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Задава Message
	 * 
	 * @param message параметър със стойност
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Достъпва LeftHeaders
	 * 
	 * @return List<List<String>>
	 */
	public List<List<String>> getListLeftHeaders() {
		return listLeftHeaders;
	}

	/**
	 * Задава LeftHeaders
	 * 
	 * @param listLeftHeaders параметър със стойност
	 */
	public void setListLeftHeaders(List<List<String>> listLeftHeaders) {
		this.listLeftHeaders = listLeftHeaders;
	}

	/**
	 * Достъпва Proper
	 * 
	 * @return boolean
	 */
	public boolean isProper() {
		return isProper;
	}

	/**
	 * Задава Proper
	 * 
	 * @param isProper параметър със стойност
	 */
	public void setProper(boolean isProper) {
		this.isProper = isProper;
	}

	/**
	 * Достъпва Pie
	 * 
	 * @return boolean
	 */
	public boolean isPie() {
		return isPie;
	}

	/**
	 * Задава Pie
	 * 
	 * @param isPie параметър със стойност
	 */
	public void setPie(boolean isPie) {
		this.isPie = isPie;
	}

	/**
	 * Достъпва ShowingLine
	 * 
	 * @return boolean
	 */
	public boolean isShowingLine() {
		return isShowingLine;
	}

	/**
	 * Задава ShowingLine
	 * 
	 * @param isShowingLine параметър със стойност
	 */
	public void setShowingLine(boolean isShowingLine) {
		this.isShowingLine = isShowingLine;
	}

	/**
	 * Достъпва ShowingPie
	 * 
	 * @return boolean
	 */
	public boolean isShowingPie() {
		return isShowingPie;
	}

	/**
	 * Задава ShowingPie
	 * 
	 * @param isShowingPie параметър със стойност
	 */
	public void setShowingPie(boolean isShowingPie) {
		this.isShowingPie = isShowingPie;
	}

	/**
	 * Достъпва ShowingBar
	 * 
	 * @return boolean
	 */
	public boolean isShowingBar() {
		return isShowingBar;
	}

	/**
	 * Задава ShowingBar
	 * 
	 * @param isShowingBar параметър със стойност
	 */
	public void setShowingBar(boolean isShowingBar) {
		this.isShowingBar = isShowingBar;
	}

}
