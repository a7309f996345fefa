/*
 * A view-scoped JSF bean for tabular statistical reports. On creation it takes a report from flash
 * scope and builds a TableModel from the report layout's X and Y elements. It then renders that
 * model as an HTML PanelGrid. The same model feeds the xlsx, pdf and csv downloads and a GraphD
 * chart object. GraphD is created lazily on the first chart action and reused after that. When a
 * chart has too much data, proceedChart records which chart was requested, so proceed() only makes
 * sense after a chart action has opened the confirmation dialog.
 */
package com.ib.indexui.beans;

import com.ib.indexui.report.stat.Layout;
import com.ib.indexui.report.stat.LayoutElement;
import com.ib.indexui.report.stat.StatisticalReport;
import com.ib.indexui.report.stat.viewer.BaseReportResult;
import com.ib.indexui.report.stat.viewer.GraphD;
import com.ib.indexui.report.stat.viewer.ResultModel;
import com.ib.indexui.report.stat.viewer.ResultRender;
import com.ib.indexui.report.stat.viewer.TableCsvResultRenderer;
import com.ib.indexui.report.stat.viewer.TableHtmlResultRender;
import com.ib.indexui.report.stat.viewer.TableModel;
import com.ib.indexui.report.stat.viewer.TablePdfResultRender;
import com.ib.indexui.report.stat.viewer.TableXlsResultRender;
import com.ib.indexui.utils.JSFUtils;
import com.ib.system.exceptions.UnexpectedResultException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.faces.view.facelets.FaceletContext;
import javax.inject.Named;

import org.primefaces.PrimeFaces;
import org.primefaces.component.panelgrid.PanelGrid;
import org.primefaces.model.DefaultStreamedContent;
import org.primefaces.model.DualListModel;
import org.primefaces.model.StreamedContent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Управлява таблични статистически справки.
 */
@Named("statReportTableResult")
@ViewScoped
public class StatReportTableResult
    extends BaseReportResult<TableModel, PanelGrid>
    implements Serializable {

  /** SerialVersion */
  private static final long   serialVersionUID = -6475122787668843002L;

  static final Logger         LOGGER           = LoggerFactory.getLogger(StatReportTableResult.class);

  public static final String  NOMSNAME_DELIMITER = ",";

  private static final String STYLE_LEGEND     = "right";

  /** Име на flash променливата за графиката. */
  private static final String GRAPHD           = "graphD";

  /**
   * The faces-redirect makes the browser issue a new GET, so the chart page only receives the
   * graph through the flash value stored under GRAPHD.
   */
  private static final String REDIRECTTOCHART  = "chart.xhtml?faces-redirect=true";

  /**
   * Client-side script that opens the confirmDialog widget; continuing from that dialog is handled
   * by proceed().
   */
  private static final String SHOWCONFIRMDIALOG = "PF('confirmDialog').show();";

  /**
   * Prefix for download file names; createStreamedContent appends the current millisecond time and
   * the extension.
   */
  private static final String REPORT_          = "report_";

  private String columnData;

  private String columnX;

  private String columnY;

  private boolean legend;

  private boolean name;

  private int numberInterval;

  private int resultColumnsNumber;

  private int selectedColumns;

  /**
   * Legend position handed to the view; it starts as "right" until a setter changes it.
   */
  private String styleLegend = STYLE_LEGEND;

  private DualListModel<LayoutElement> tableLayout =null;

  private int textEvery;

  private StatisticalReport report;

  private String proceedChart;

  private boolean toShowGraphics = false;

  /** See {@link #actionLineChart()}, {@link #actionBar()}, {@link #actionPie()} */
  private GraphD graphD = null;

  /**
   * Comma-separated list of enabled features, which the facelet attribute "mask" can replace; in
   * this bean only the "legend" entry is checked.
   */
  private String mask = "excel,pdf,csv,line-chart,pie-chart,bar-chart,bar-horizontal,legend";

  private boolean viewLegend;

  /**
   * Инициализира Бина, като взема обекта Отчет от FLASH областта.
   */
  @PostConstruct
  public void init() {

    // Параметърът mask се чете от контекста на фейлета.
    FaceletContext faceletContext = (FaceletContext) FacesContext.
        getCurrentInstance().getAttributes().get(FaceletContext.FACELET_CONTEXT_KEY);

    // A non-null facelet attribute replaces the whole default mask rather than merging with it.
    String paramMask = (String) faceletContext.getAttribute("mask");
    if (paramMask != null) {
      mask = paramMask;
    }
    viewLegend = false;
    // This is a substring test, so any mask text containing "legend" turns the legend on for both
    // the HTML table and the xlsx export.
    if (mask.contains("legend")) {
      viewLegend = true;
    }

    // The report must have been put into flash scope under "statReport" by the previous request;
    // if it is absent, no layout or table is built and the bean stays empty.
    report =  (StatisticalReport)JSFUtils.getFlashScopeValue("statReport");

    if (report != null) {
      // A report without a result layout still gets an empty dual list, so getTableLayout() is
      // non-null whenever a report exists.
      List<LayoutElement> xEl= report.getResultLayout() != null ? report.getResultLayout().getXElements() : new ArrayList<>();
      List<LayoutElement> yEl= report.getResultLayout() != null ? report.getResultLayout().getYElements() : new ArrayList<>();
      // Source holds the X elements and target the Y elements; createHtmlTable passes them back to
      // Layout in that same order.
      setTableLayout(new DualListModel<>(clearNulls(xEl),
                     clearNulls(yEl)));
      createHtmlTable(viewLegend); // създаваме html таблица
      LOGGER.info("{} >> Rendered Report!!!", report.getResult().size());
    }

    LOGGER.info("END Rendered Report!!");
  } // init


  /**
   * Wraps the current model in a GraphD; if the constructor throws UnexpectedResultException, the
   * exception is only logged and graphD keeps its previous value.
   */
  private void initGraphData() {

    TableModel tm = getModel();
    try {
    setGraphD(new GraphD(tm));
    } catch (UnexpectedResultException e) {
      LOGGER.info(e.getMessage(), e);
    }
  } // initGraphData


  /**
   * Създава HTML таблица (PanelGrid) с данните (которта се показва на екрана на потребителя).
   *
   * @param viewLegend  - флаг. Показва дали да се показва легенда или не.
   */
  protected void createHtmlTable(boolean viewLegend) {

    // The model is built once per view; later calls reuse it even if tableLayout has changed
    // since.
    if (getModel() == null) { // само веднъж
      setModel(new TableModel(report, new Layout(getTableLayout().getSource(), getTableLayout().getTarget())));
    }

    try {
      TableHtmlResultRender tr = new TableHtmlResultRender(getModel(), viewLegend);

      // The rendered PanelGrid becomes the table, and the renderer decides whether a result is
      // available.
      setTable(tr.getExportResult());
      setResultAvailable(tr.isResultAvailable());
    }
    catch (UnexpectedResultException e) {
      // On a rendering failure only a log entry is written; the table and result flag keep
      // whatever they held before.
      LOGGER.info(e.getMessage(), e);
    }
  }

  /**
   * Създава файловете за сваляне.
   *
   * @param  ft    тип на файла ("xlsx", "pdf" или "csv")
   * @return {@link StreamedContent}
   */
  @Override
  public StreamedContent downloadResultFile(String ft) {
    ResultRender<? extends ResultModel, byte[]> renderer = null;
    StreamedContent stream = null;
    // The requested type is stored first, so getFileType() drives the branch choice below.
    setFileType(ft);
    TableModel tblM =  getModel();
    // Without a model, the method returns null and no file is offered.
    if (tblM != null) {
      try {

        if ("xlsx".equals(getFileType())) {
          renderer = new TableXlsResultRender(tblM,  viewLegend);
          stream = createStreamedContent(renderer,  "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", REPORT_);
        }
        else if ("pdf".equals(getFileType())) {
          LOGGER.info(" >> downloadResultFile PDF Start!!!");

          int rowsCount = tblM.getRowsCount();
          int rowHeadersCount = tblM.getRowHeadersCount();
          int columnsCount = tblM.getColumnsCount();
          // PDF is refused when there are more than 9 row headers, more than 20 columns, or 11 to
          // 20 columns with more than 50 rows; for example, 15 columns and 60 rows is rejected, 15
          // columns and 50 rows passes, and 10 columns passes at any row count.
          if(rowHeadersCount > 9 || columnsCount > 20 || (columnsCount > 10 && columnsCount <= 20 && rowsCount > 50)) {
            JSFUtils.addGlobalMessage(FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "stat.rowslimitExceeded"));
            // Returning null stops the download, leaving the error message as the only feedback.
            return null;
          }
          renderer = new TablePdfResultRender(tblM);
          stream = createStreamedContent(renderer, "pdf", "application/pdf", REPORT_);
          LOGGER.info(" >> downloadResultFile PDF End!!!");
        }
        else if ("csv".equals(getFileType())) {
          renderer = new TableCsvResultRenderer(getModel());
          stream = createStreamedContent(renderer, "csv", "text/plain", REPORT_);
        }

      }
      catch (UnexpectedResultException | UnsupportedEncodingException e) {
        LOGGER.error( e.getMessage(), e);
        JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.unexpectedResult"));
      }
    }
    return stream;
  } // downloadResultFile


  protected StreamedContent createStreamedContent(ResultRender<? extends ResultModel, byte[]> renderer, String fileExt,
      String mimeType, String fileName) throws UnsupportedEncodingException {

    // Builds a name such as "report_" followed by the current millis and the extension, so
    // repeated downloads get different names.
    StringBuilder fn = new StringBuilder();
    fn.append(fileName);
    fn.append(System.currentTimeMillis());
    fn.append(".").append(fileExt);

    // The whole export is rendered into memory here; the supplier below returns this one stream
    // each time, so its content can be read only once.
    InputStream inputStream = new ByteArrayInputStream(renderer.getExportResult());

    return DefaultStreamedContent.builder()
          .contentType(mimeType)
          .contentEncoding("UTF-8")
          .name(fn.toString())
          .stream(() -> inputStream)
          .build();

  }

  /**
   * Прилага се при натиск от екранa  с бутон за Линейна диаграма .
   * @return null или обект за навигация
   */
  public String actionLineChart() {

    // GraphD is created only on the first chart request and then shared by all chart actions and
    // proceed(); evaluate() is still rerun on every call.
    if(graphD == null) {
      initGraphData();
    }
    getGraphD().evaluate();

    // When GraphD judges the data unsuitable, its own message is shown and the page stays put.
    if (!getGraphD().isProper()) {

      JSFUtils.addErrorMessage(getGraphD().getMessage());
      return null;

    } else if (getGraphD().isTooMuchData()) {

        // Too much data does not draw anything: the confirmation dialog opens and the chart kind
        // is remembered so proceed() can draw it later.
        PrimeFaces.current().executeScript(SHOWCONFIRMDIALOG);   // "PF('confirmDialog').show();"
        setProceedChart("linechart");
        return null;

    } else {
      getGraphD().drawLineChart();
    }

    // The drawn graph travels to the chart page through flash scope, across the redirect.
    JSFUtils.addFlashScopeValue(GRAPHD, getGraphD()); // graphD - име на flash променливата

    return REDIRECTTOCHART; // "chart.xhtml?faces-redirect=true";

  } // actionLineChart

  /**
   * Прилага се при натиск от екранa с бутон за PIE диаграма.
   * @return null или обект за навигация
   */
  public String actionPie() {

    if(graphD == null) {
      initGraphData();
    }

    getGraphD().evaluate();

    // Pie charts use a stricter test than the other chart types, isPie instead of isProper, and
    // show a fixed message instead of GraphD's own.
    if (!getGraphD().isPie()) {
      JSFUtils.addErrorMessage(
          "За да се визуализира резултата, таблицата трябва да съдържа само една горна и да няма лява антетка.");
      return null;

    } else if (getGraphD().isTooMuchData()) {

      PrimeFaces.current().executeScript(SHOWCONFIRMDIALOG);
      setProceedChart("piechart");
      return null;

    } else {
      getGraphD().drawPieChart();
    }

    JSFUtils.addFlashScopeValue(GRAPHD, getGraphD());

    return REDIRECTTOCHART; // "chart.xhtml?faces-redirect=true";
  } // actionPie

  /**
   * Прилага се при натиск от екранa с бутон за Bar диаграма.
   * @return null или обект за навигация
   */
  public String actionBar() {

    if (graphD == null) {
      initGraphData();
    }

    getGraphD().evaluate();

    if (!getGraphD().isProper()) {

      JSFUtils.addErrorMessage(getGraphD().getMessage());
      return null;

    } else if (getGraphD().isTooMuchData()) {

      PrimeFaces.current().executeScript(SHOWCONFIRMDIALOG);   // "PF('confirmDialog').show();"
      setProceedChart("barchart");
      return null;
    } else {
      getGraphD().drawBarChart();
    }

    JSFUtils.addFlashScopeValue(GRAPHD, getGraphD());

    return REDIRECTTOCHART; // "chart.xhtml?faces-redirect=true";

  } // actionBar

  /**
   * Прилага се при натиск от екранa с бутон HORIZONTAL BAR диаграма.
   * @return null или обект за навигация
   */
  public String actionHorizontalBar() {

    if (graphD == null) {
      initGraphData();
    }

    getGraphD().evaluate();

    if (!getGraphD().isProper()) {

      JSFUtils.addErrorMessage(getGraphD().getMessage());
      return null;

    } else if (getGraphD().isTooMuchData()) {

      PrimeFaces.current().executeScript(SHOWCONFIRMDIALOG);   // "PF('confirmDialog').show();"
      setProceedChart("horizontalBarChart");
      return null;

    } else {
      getGraphD().drawHorizontalBarModel();
    }

    JSFUtils.addFlashScopeValue(GRAPHD, getGraphD());

    return REDIRECTTOCHART; // "chart.xhtml?faces-redirect=true";

  } // actionHorizontalBar

  /**
   * Прилага се при натиск от екранa с бутон "Продължи", когато се появи диалоговия прозорец,
   * чe имаме твърде много данни.
   * @return null или обект за навигация
   */
  public String proceed() {

    // Draws the chart recorded by the last too-much-data branch, without evaluating again; any
    // other stored value gives null and no navigation.
    if (getProceedChart().equals("linechart")) {
      getGraphD().drawLineChart();
      JSFUtils.addFlashScopeValue(GRAPHD, getGraphD());
      return REDIRECTTOCHART; // "chart.xhtml?faces-redirect=true";

    } else if (getProceedChart().equals("barchart")) {
      getGraphD().drawBarChart();
      JSFUtils.addFlashScopeValue(GRAPHD, getGraphD());
      return REDIRECTTOCHART; // "chart.xhtml?faces-redirect=true";

    } else if (getProceedChart().equals("piechart")) {
      getGraphD().drawPieChart();
      JSFUtils.addFlashScopeValue(GRAPHD, getGraphD());
      return REDIRECTTOCHART; // "chart.xhtml?faces-redirect=true";

    } else if (getProceedChart().equals("horizontalBarChart")) {
      getGraphD().drawHorizontalBarModel();
      JSFUtils.addFlashScopeValue(GRAPHD, getGraphD());
      return REDIRECTTOCHART; // "chart.xhtml?faces-redirect=true";
    }

    return null;
  }


  public GraphD getGraphD() {
    return graphD;
  }

  public void setGraphD(GraphD graphD) {
    this.graphD = graphD;
  }

  public String getProceedChart() {
    return proceedChart;
  }

  public void setProceedChart(String proceedChart) {
    this.proceedChart = proceedChart;
  }

  public String getColumnData() {
    return columnData;
  }

  public String getColumnX() {
    return columnX;
  }

  public String getColumnY() {
    return columnY;
  }

  public int getNumberInterval() {
    return numberInterval;
  }

  public int getResultColumnsNumber() {
    return resultColumnsNumber;
  }

  public int getSelectedColumns() {
    return selectedColumns;
  }

  public String getStyleLegend() {
    return styleLegend;
  }

  /**
   * Source holds the X layout elements and target the Y elements, as set in init.
   */
  public DualListModel<LayoutElement> getTableLayout() {
    return tableLayout;
  }


  public int getTextEvery() {
    return textEvery;
  }

  public boolean isLegend() {
    return legend;
  }

  public boolean isName() {
    return name;
  }

  public void setColumnData(String columnData) {
    this.columnData = columnData;
  }

  public void setColumnX(String columnX) {
    this.columnX = columnX;
  }

  public void setColumnY(String columnY) {
    this.columnY = columnY;
  }

  public void setLegend(boolean legend) {
    this.legend = legend;
  }

  public void setName(boolean name) {
    this.name = name;
  }

  public void setNumberInterval(int numberInterval) {
    this.numberInterval = numberInterval;
  }

  public void setResultColumnsNumber(int resultColumnsNumber) {
    this.resultColumnsNumber = resultColumnsNumber;
  }

  public void setSelectedColumns(int selectedColumns) {
    this.selectedColumns = selectedColumns;
  }

  public void setStyleLegend(String styleLegend) {
    this.styleLegend = styleLegend;
  }

  public void setTableLayout(DualListModel<LayoutElement> tableLayout) {
    this.tableLayout = tableLayout;
  }

  public void setTextEvery(int textEvery) {
    this.textEvery = textEvery;
  }

  public StatisticalReport getReport() {
    return report;
  }

  public void setReport(StatisticalReport report) {
    this.report = report;
  }

  public boolean isToShowGraphics() {
    return toShowGraphics;
  }

  public String getMask() {
    return mask;
  }

  public void setMask(String mask) {
    this.mask = mask;
  }

}
