/*
 * Describes one attribute chosen for a report object: its codes, name and custom name, flags for
 * missing or not missing, whether it goes into the result and which code form to use. It also
 * holds its selected values (SprValues) and the SprObject that owns it. It is Serializable and a
 * JAXB root element, and clone() copies the owning object and every value, so the copy can be
 * edited apart from the source.
 */
package com.ib.indexui.report.uni;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SprAttributes implements Serializable, Cloneable {

	private static final long serialVersionUID = 7095519820335060294L;
	private Integer id;
	private Integer codeAttr;
	// тип на атрибута
	private Integer tipAttr;
	// Флаг - атрибутът липсва
	private boolean attrIsMissing;
	// Флаг - атрибутът не липсва
	private boolean attrIsNotMissing;
	// флаг показва да или не да е в резултата
	private boolean showInResult;
	// флаг дали се ползва външният код на класификацията
	private boolean usingExtCode;
	
	private boolean usingStringCodes;
	private SprObject object;
	/**
	 * Starts as an empty list, so every constructor leaves it non-null; only setValues can make it
	 * null, and clone() accepts that.
	 */
	private List<SprValues> values = new ArrayList<SprValues>();

	private String nameAttr;
	private String customNameAttr;
	
	public SprAttributes() {
		
	}

	/**
	 * Links the attribute to its owning object by reference; all flags start false and the other
	 * codes stay null.
	 */
	public SprAttributes(Integer codeAttr, SprObject object) {
		super();
		this.codeAttr = codeAttr;
		this.object = object;
	}

	public SprAttributes(Integer id, Integer codeAttr, Integer tipAttr, boolean attrIsMissing) {
		super();
		this.id = id;
		this.codeAttr = codeAttr;
		this.tipAttr = tipAttr;
		this.attrIsMissing = attrIsMissing;
	}
	/**
	 * Sets everything except object, usingExtCode and usingStringCodes, which keep their defaults
	 * of null and false.
	 */
	public SprAttributes(Integer id, Integer codeAttr, Integer tipAttr, boolean attrIsMissing,boolean attrIsNotMissing,boolean showInResult,String nameAttr,String customNameAttr) {
		super();
		this.id = id;
		this.codeAttr = codeAttr;
		this.tipAttr = tipAttr;
		this.attrIsMissing = attrIsMissing;
		this.attrIsNotMissing = attrIsNotMissing ;
		this.showInResult = showInResult;
		this.nameAttr = nameAttr;
		this.customNameAttr = customNameAttr;
	}
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getTipAttr() {
		return tipAttr;
	}

	public void setTipAttr(Integer tipAttr) {
		this.tipAttr = tipAttr;
	}

	public List<SprValues> getValues() {
		return values;
	}

	public void setValues(List<SprValues> values) {
		this.values = values;
	}

	public Integer getCodeAttr() {
		return codeAttr;
	}

	public void setCodeAttr(Integer codeAttr) {
		this.codeAttr = codeAttr;
	}

	public boolean isAttrIsMissing() {
		return attrIsMissing;
	}

	public void setAttrIsMissing(boolean attrIsMissing) {
		this.attrIsMissing = attrIsMissing;
	}
	

	public SprObject getObject() {
		return object;
	}

	public void setObject(SprObject object) {
		this.object = object;
	}

	@Override
	public String toString() {
		// Prints the owning object and the values through their own toString, each on a new line;
		// usingExtCode, usingStringCodes and attrIsNotMissing are left out.
		return "[ id=" + id + " , codeAttr=" + codeAttr + " ,tipAttr=" + tipAttr+" ,nameAttr=" + nameAttr + " ,customNameAttr=" + customNameAttr+" ,showInResult=" + showInResult+ " ,attrIsMissing=" + attrIsMissing + "\n ,object=" + object
				+ "\n ,values=" + values + "] ";
	}
	public boolean isAttrIsNotMissing() {
		return attrIsNotMissing;
	}

	public void setAttrIsNotMissing(boolean attrIsNotMissing) {
		this.attrIsNotMissing = attrIsNotMissing;
	}

	public boolean isShowInResult() {
		return showInResult;
	}

	public void setShowInResult(boolean showInResult) {
		this.showInResult = showInResult;
	}

	public String getNameAttr() {
		return nameAttr;
	}

	public void setNameAttr(String nameAttr) {
		this.nameAttr = nameAttr;
	}

	public String getCustomNameAttr() {
		return customNameAttr;
	}

	public void setCustomNameAttr(String customNameAttr) {
		this.customNameAttr = customNameAttr;
	}

	
	@Override
	public SprAttributes clone(){
		SprAttributes clone = null;
		try {
			// super.clone copies every field by reference, so object and values are replaced just
			// below.
			clone = (SprAttributes) super.clone();
			
			if (object != null) {
				// The copy points to a fresh SprObject, not to the original owner.
				clone.object = object.clone();
			}
			// A new list is always made, so a null values list in the source gives an empty list
			// in the copy.
			clone.values = new ArrayList<>();
			if (values != null) {
				for (SprValues value : values) {
					clone.values.add(value.clone());
				}		
			}
		} catch (CloneNotSupportedException e) {
		}
		
		// The class implements Cloneable, so super.clone does not throw here and the null left by
		// the empty catch is not returned.
		return clone; 
	}

	public boolean isUsingStringCodes() {
		return usingStringCodes;
	}

	public void setUsingStringCodes(boolean usingStringCodes) {
		this.usingStringCodes = usingStringCodes;
	}

	public boolean isUsingExtCode() {
		return usingExtCode;
	}

	public void setUsingExtCode(boolean usingExtCode) {
		this.usingExtCode = usingExtCode;
	}

}
