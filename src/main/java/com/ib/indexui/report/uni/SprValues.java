/*
 * Holds one selected value for a report attribute: a classification item, a date range, an integer
 * range or free text, plus codeItemExt, period and typeText. toString(BaseSystemData, Date) turns
 * it into display text, taking the first filled kind in a fixed order.
 */
package com.ib.indexui.report.uni;

import com.ib.system.BaseSystemData;
import com.ib.system.exceptions.DbErrorException;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SprValues implements Serializable,Cloneable {

	private static final long serialVersionUID = 2556067210161907013L;
	private Integer codeItem;
	private Integer codeClassif;
	private String codeItemExt;
	private Date dateOt;
	private Date dateDo;
	private Integer period;
	
	private Integer intOt;
	private Integer intDo;
	
	private String tekst;
	//тип на критерия
	private Integer typeText;
	

	public SprValues() {
		super();
	}

	public SprValues(Integer typeText) {
		super();
		this.typeText = typeText;
	}

	public Integer getCodeItem() {
		return codeItem;
	}
	public void setCodeItem(Integer codeItem) {
		this.codeItem = codeItem;
	}

	public Integer getCodeClassif() {
		return codeClassif;
	}
	public void setCodeClassif(Integer codeClassif) {
		this.codeClassif = codeClassif;
	}

	public Date getDateOt() {
		return dateOt;
	}
	public void setDateOt(Date dateOt) {
		this.dateOt = dateOt;
	}

	public Date getDateDo() {
		return dateDo;
	}
	public void setDateDo(Date dateDo) {
		this.dateDo = dateDo;
	}

	public Integer getIntOt() {
		return intOt;
	}
	public void setIntOt(Integer intOt) {
		this.intOt = intOt;
	}

	public Integer getIntDo() {
		return intDo;
	}
	public void setIntDo(Integer intDo) {
		this.intDo = intDo;
	}

	public String getTekst() {
		return tekst;
	}
	public void setTekst(String tekst) {
		this.tekst = tekst;
	}
	/**
	 * Връща текстовото представяне на стойността според вида ѝ.
	 */
	public String toString (BaseSystemData sd, Date dat) {
		// Order of checks: non-blank tekst, then any date, then any integer, then a classification
		// code pair, then the plain toString().
		String result = "";
		if (tekst != null && !tekst.trim().isEmpty()) {
			// Свободен текст
			result = tekst;
		} else if (dateOt == null && dateDo == null) {
			if (intOt == null && intDo == null) {
				// Разкодиране по класификация
				if (codeClassif != null && codeItem != null) {
					try {
						// sd is used only in this branch, so the other kinds can be printed with a
						// null sd.
						result = sd.decodeItemDopInfo(codeClassif, codeItem, 1, dat); 
					} catch (DbErrorException e) {
						// A DbErrorException becomes a message with the item code instead of being
						// thrown on.
						result = "Грешка при разкодиране ("+codeItem+")";
					}
				} else {
					// Стандартното текстово представяне
					result = toString();
				}
			} else {
				// Интервал от целочислени стойности
				String iO = "";
				String iD = "";
				if (intOt != null) {
					iO = "" + intOt;
				}
				if (intDo != null) {
					iD = "" + intDo;
				}
				// A missing side stays empty: intOt 5 with intDo null gives "5 - "; both null
				// never reach here.
				result = iO + " - " + iD;
			}
		} else {
			// Интервал от дати
			String datO = "";
			String datD = "";
			// Made on each call; SimpleDateFormat is not thread-safe, so a shared instance would
			// need synchronisation.
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			if (dateOt != null) {
				datO = sdf.format(dateOt);
			}
			if (dateDo != null) {
				datD = sdf.format(dateDo);
			}
			// A missing end prints as empty, so only dateDo set gives " - " followed by the
			// formatted date.
			result = datO + " - " + datD;
		}
		
		return result;		
	}	
	@Override
	public String toString() {
		return "[ Класификация = ["+codeClassif + " -> " + codeItem+" ] "
			+ "Дата = [" + dateOt + " ," + dateDo+"] "
			+ "Числов интервал = [" + intOt + " ," + intDo+"] "
			+ "Текстово значение =" + tekst	+ " ] ";
	}

	@Override
	public SprValues clone(){
		SprValues clone = null;
		try {
			// Shallow copy: the Date fields are shared with the original, so changing a Date
			// through one instance changes it in the other; the Integer and String fields are
			// immutable.
			clone = (SprValues) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		
		return clone; 
	}

	public String getCodeItemExt() {
		return codeItemExt;
	}

	public void setCodeItemExt(String codeItemExt) {
		this.codeItemExt = codeItemExt;
	}

	public Integer getTypeText() {
		return typeText;
	}

	public void setTypeText(Integer typeText) {
		this.typeText = typeText;
	}

	public Integer getPeriod() {
		return period;
	}

	public void setPeriod(Integer period) {
		this.period = period;
	}

	
}
