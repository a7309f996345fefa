/*
 * Describes a report object: its id, code, table name, display and custom names, and the list of
 * its SprAttributes. It also carries temporary fields (tmpCode, tmpShowInResult, tmpIsValues,
 * uKey) that the constructors and setters fill. It is Serializable and a JAXB root element, and
 * clone() copies the scalar fields and clones each attribute into a new list.
 */
package com.ib.indexui.report.uni;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SprObject implements Serializable, Cloneable {

	private static final long serialVersionUID = 1962619842322778889L;

	private Integer id;
	private Integer codeObject;
	private String tableName;
	/**
	 * Starts empty, so every constructor leaves it non-null.
	 */
	private List<SprAttributes> attributes = new ArrayList<SprAttributes>();
	private String nameObject;
	//Временно
	private Integer tmpCode;
	private boolean tmpShowInResult;
	private boolean tmpIsValues;
	private String uKey;
	
	private String customNameObject;
	
	
	public SprObject() {
		
	}
	/**
	 * Sets only the name and temporary fields; id, codeObject and tableName stay null.
	 */
	public SprObject(String nameObject, String customNameObject,boolean tmpShowInResult,boolean tmpIsValues,String uKey, Integer tmpCode) {
		super();
		this.tmpShowInResult = tmpShowInResult;
		this.nameObject = nameObject;
		this.uKey = uKey;
		this.tmpIsValues = tmpIsValues;
		this.customNameObject = customNameObject;
		this.tmpCode = tmpCode;
	}
	public SprObject(Integer codeObject, String nameObject, Integer tmpCode, String uKey) {
		super();
		this.codeObject = codeObject;
		this.nameObject = nameObject;
		this.tmpCode = tmpCode;
		this.uKey = uKey;
	}
	public SprObject(Integer id, Integer codeObject, String tableName, String nameObject, Integer tmpCode, String uKey) {
		super();
		this.id = id;
		this.codeObject = codeObject;
		this.tableName = tableName;
		this.nameObject = nameObject;
		this.tmpCode = tmpCode;
		this.uKey = uKey;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public List<SprAttributes> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<SprAttributes> attributes) {
		this.attributes = attributes;
	}

	public Integer getCodeObject() {
		return codeObject;
	}

	public void setCodeObject(Integer codeObject) {
		this.codeObject = codeObject;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getNameObject() {
		return nameObject;
	}

	public void setNameObject(String nameObject) {
		this.nameObject = nameObject;
	}

	@Override
	public String toString() {
		// Includes the attributes through their own toString; tableName, customNameObject and the
		// tmpShowInResult and tmpIsValues flags are not printed.
		return "[ id=" + id + " ,codeObject=" + codeObject + " ,nameObject=" + nameObject+ " tmpCode=" + tmpCode+", uKey =" + uKey + "\n ,attributes=" + attributes + " ] ";
	}
	public Integer getTmpCode() {
		return tmpCode;
	}

	public void setTmpCode(Integer tmpCode) {
		this.tmpCode = tmpCode;
	}

	public boolean isTmpShowInResult() {
		return tmpShowInResult;
	}

	public void setTmpShowInResult(boolean tmpShowInResult) {
		this.tmpShowInResult = tmpShowInResult;
	}

	public String getuKey() {
		return uKey;
	}

	public void setuKey(String uKey) {
		this.uKey = uKey;
	}
	
	public boolean isTmpIsValues() {
		return tmpIsValues;
	}

	public void setTmpIsValues(boolean tmpIsValues) {
		this.tmpIsValues = tmpIsValues;
	}

	public String getCustomNameObject() {
		return customNameObject;
	}

	public void setCustomNameObject(String customNameObject) {
		this.customNameObject = customNameObject;
	}
		
	@Override
	public SprObject clone(){
		SprObject clone = null;
		try {
			// super.clone copies the Strings and Integers by reference, which is enough for these
			// immutable types; only the list needs rebuilding.
			clone = (SprObject) super.clone();
			// A null attributes list in the source becomes an empty list in the copy.
			clone.attributes = new ArrayList<>();
			if (attributes != null) {
				for (SprAttributes attribute : attributes) {
					// Each attribute clone also clones its own object field, so for an object A
					// holding attribute x, the copied x points to a fresh copy of x.getObject(),
					// not to the new clone of A.
					clone.attributes.add(attribute.clone());
				}		
			}
		} catch (CloneNotSupportedException e) {
		}
		
		return clone; 
	}

}
