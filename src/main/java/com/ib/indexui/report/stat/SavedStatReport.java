package com.ib.indexui.report.stat;

import com.ib.indexui.report.uni.SprAttributes;
import com.ib.indexui.report.uni.SprObject;
import com.ib.indexui.report.uni.SprValues;
import com.ib.indexui.system.Constants;
import com.ib.system.BaseSystemData;
import com.ib.system.db.JPA;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.InvalidParameterException;
import com.ib.system.exceptions.ObjectNotFoundException;
import com.ib.system.model.SystemAttribute;
import com.ib.system.utils.DateUtils;
import com.ib.system.utils.JAXBHelper;
import com.ib.system.utils.SearchUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;
import javax.xml.bind.JAXBException;

/**
 * Модел, описващ запаметен статистически отчет и неговите аргументи.
 * Аргументите се изчитат от съхранения xml на отчета.
 * Прилага се при зареждане на запаметен статистически отчет.
 *
 */
public class SavedStatReport implements Serializable {


	private static final long serialVersionUID = 1445775605237795043L;
	private Integer reportId;
	private String reportName;
	private Integer statTableId;
	private String statTableName;
	private Integer codeObject;
	private Integer codeFunction;
	private List<SprArgument> arguments;
	private SprObject sprObject;
	private Integer aisId;

	// клас описващ аргумент от xml на запаметения отчет и кода на обекта, към който е атрибутът
	public static class SprArgument {

		private Integer codeObject;
		private SprAttributes attribute;

		SprArgument(Integer codeObject, SprAttributes attribute) {
			this.codeObject= codeObject;
			this.attribute = attribute;
		}

		public SprAttributes getAttribute() {
			return attribute;
		}

		public Integer getCodeObject() {
			return codeObject;
		}
	}

	/**
	 * With loadArguments false the XML column is read but not parsed, so arguments and sprObject
	 * stay null. If no row matches reportId, all fields stay null and nothing is thrown.
	 */
	public SavedStatReport(BaseSystemData sd, Integer reportId, boolean loadArguments) throws DbErrorException, InvalidParameterException, JAXBException, ObjectNotFoundException, IOException  {
		if (reportId == null) {
			throw new InvalidParameterException("Невалиден параметър reportId");
		}

		String xml = null;

		String sql = "select u.id as report_id, u.name as report_name, u.stat_table_id, t.title as stat_table_name, t.code_object, t.code_funct, t.ais_id, u.content_xml " +
				"from universal_report u " +
				"inner join spr_stat_tables t on t.table_id = u.stat_table_id and t.ais_id = u.AIS_ID " +
				"where u.id = ?";

		// On Oracle, content_xml is wrapped in TO_CHAR so the native query returns text that
		// SearchUtils.asString can read.
		if (JPA.getUtil().getDbVendorName().equalsIgnoreCase("oracle")) {
			// oracle - convert content_xml to String
			sql = sql.replace("u.content_xml", "TO_CHAR(u.content_xml)");
		}


		// Any failure in the query or in mapping the row, including a cast error, is rethrown as
		// DbErrorException, and the connection is closed in every case.
		try {
			Query query = JPA.getUtil().getEntityManager().createNativeQuery(sql);
			query.setParameter(1, reportId);
			List<Object[]> res = query.getResultList();
			if (!res.isEmpty()) {
				Object[] row = res.get(0);

				this.reportId = SearchUtils.asInteger(row[0]);
				this.reportName = SearchUtils.asString(row[1]);
				this.statTableId = SearchUtils.asInteger(row[2]);
				this.statTableName = SearchUtils.asString(row[3]);
				this.codeObject = SearchUtils.asInteger(row[4]);
				this.codeFunction = SearchUtils.asInteger(row[5]);
				this.aisId = SearchUtils.asInteger(row[6]);

				if (loadArguments) {
					xml = SearchUtils.asString(row[7]);
				}
			}
		} catch (Exception e) {
			throw new DbErrorException("Системна грешка при извличане на данни за съхранена заявка с ИД=" + reportId, e);
		} finally {
			JPA.getUtil().closeConnection();
		}

		// Attributes can nest to any depth, so they are collected recursively into one flat list.
		if (xml != null) {
			// намираме аргументите
			// аргументите могат да са на много нива, може да им няма ограничение - ще ги четем рекурсивно

			sprObject = (SprObject) JAXBHelper.xmlToObject(SprObject.class, xml);
			arguments = new ArrayList<>();

			exploreObject(sd, sprObject, arguments);
		}

	}

	public Integer getAisId() {
		return aisId;
	}

	public List<SprArgument> getArguments() {
		return arguments;
	}

	public Integer getCodeFunction() {
		return codeFunction;
	}

	public Integer getCodeObject() {
		return codeObject;
	}

	public Integer getReportId() {
		return reportId;
	}

	public String getReportName() {
		return reportName;
	}

	public Integer getStatTableId() {
		return statTableId;
	}

	public String getStatTableName() {
		return statTableName;
	}

	/**
	 * This returns the parsed SprObject itself, not a copy, so date changes made through
	 * replaceDateArgs show up here, since the arguments hold the same SprAttributes instances.
	 */
	public final SprObject mergeWithArguments() {
		return sprObject;
	}

	/**
	 * Заместваме стойностите на аргументите за дати с подадените дати.
	 * Засягат се само аргументи с тип на атрибута 8 или 10, които имат стойности.
	 *
	 * @param dateOt
	 *            - начална дата.
	 * @param dateDo
	 *            - крайна дата.
	 * @param alg - 1=заместваме всички, 2=само където има стойност, 3=където има от-до се заместват двете, иначе началната става крайната дата
	 */
	public void replaceDateArgs(Date dateOt, Date dateDo, int alg) {
		// Does nothing when the arguments were not loaded or none have values.
		if (arguments == null || arguments.isEmpty()) {
			return;
		}

		// The start date is moved to the start of its day and the end date to the end of its day
		// before any value is replaced.
		dateOt = DateUtils.startDate(dateOt);
		dateDo = DateUtils.endDate(dateDo);

		for (SprArgument arg : arguments) {
			if (arg.getAttribute() != null && arg.getAttribute().getTipAttr() != null) {
				// дати от-до
				if (arg.getAttribute().getValues() != null && !arg.getAttribute().getValues().isEmpty()
						&& (arg.getAttribute().getTipAttr().equals(Constants.CODE_ZNACHENIE_ATTRIB_DATE) ||
							arg.getAttribute().getTipAttr().equals(Constants.CODE_ZNACHENIE_ATTRIB_DATE_TIME)	) ) {

					// вадим и заместваме дати от-до
					for (SprValues val : arg.getAttribute().getValues()) {
						// Any alg value other than 1, 2 or 3 leaves every value unchanged.
						if (alg == 1) {
							// най простия вариант, заместваме всичко
							val.setDateOt(dateOt);
							val.setDateDo(dateDo);

						} else if (alg == 2) {
							// сменяме само, където има стойности
							if (val.getDateOt() != null) {
								val.setDateOt(dateOt);
							}
							if (val.getDateDo() != null) {
								val.setDateDo(dateDo);
							}

						} else if (alg == 3) {
							// сменяме датите, където има от-до
							if (val.getDateDo() != null) {
								// за всяка от-до
								val.setDateOt(dateOt);
								val.setDateDo(dateDo);
							} else {
								// само една дата - задаваме крайната
								val.setDateOt(dateDo);
							}
						}
					}
				}
			}
		}
	}


	@Override
	public String toString() {
		return "SavedStatReport [reportId=" + reportId + ", reportName=" + reportName + ", statTableId=" + statTableId + ", statTableName=" + statTableName + ", codeObject=" + codeObject + ", codeFunction=" + codeFunction + "]";
	}

	/**
	 * Examine an object
	 *
	 * @param object
	 *            object to examine
	 * @param args
	 *            return arguments
	 * @throws ObjectNotFoundException
	 * @throws DbErrorException
	 * @throws InvalidParameterException
	 */
	private void exploreObject(BaseSystemData sd, SprObject object, List<SprArgument> args) throws InvalidParameterException, DbErrorException, ObjectNotFoundException {

		for (SprAttributes attr : object.getAttributes()) {

			if (attr.getObject() != null) {
				// recursive call - за инспектуем деца
				exploreObject(sd, attr.getObject(), args);
			}

			// An attribute with an empty value list is not an argument, but its nested object was
			// already searched above.
			if (!attr.getValues().isEmpty()) {
				// има стойности
				// Търсим атрибута за да получим кода на обекта, към които е
				SystemAttribute sysattr = sd.getModel().getAttribute(attr.getCodeAttr(), 1, getAisId());
				if (sysattr == null) {
					throw new ObjectNotFoundException("Не е намерен атрибут с код="  + attr.getCodeAttr() + " в ИМ с код=" + getAisId());
				}

				SprArgument argument = new SprArgument(sysattr.getCodeObject(), attr);
				args.add(argument);
			}
		}
	}

}
