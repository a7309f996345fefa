/*
 * Splits a model object's attributes into groups by attribute type so they can be edited
 * separately, then merges them back. The constructor sorts the attributes and distributes them:
 * type 2 goes to structs, types 1 and 3 go to event objects, and any other type goes to plain
 * attributes. The constructor never fills idents. allInOne rebuilds the model object's attribute
 * list in a fixed order: plain attributes, structs, idents, then event objects. The list getters
 * create their lists lazily, so they never return null.
 */
package com.ib.indexui.beans;

import com.ib.indexui.db.dto.ModelAttribute;
import com.ib.indexui.db.dto.ModelObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InfoObject {

	/**
	 * обикновени атрибути
	 */
	private List<ModelAttribute> attributes;

	/**
	 * времеви
	 */
	private List<ModelAttribute> eventObjects;

	/**
	 * уникални идентификатори
	 */
	private List<ModelAttribute> idents;

	/**
	 * моделния обект
	 */
	private ModelObject modelObject;

	/**
	 * времеви или релевантен момент
	 */
	private int relObjectType;

	/**
	 * вложени  структури
	 */
	private List<ModelAttribute> structs;

	public InfoObject() {
		modelObject = new ModelObject();
		relObjectType = 0;
	}

	public InfoObject(ModelObject object) {
		modelObject = object;

		// Sorting changes the model object's own list in place, using ModelAttribute's natural
		// order; each group keeps that order.
		Collections.sort(object.getAttributes());

		for (ModelAttribute x : object.getAttributes()) {
			if (x.getAttrType() == 2) {
				getStructs().add(x);
			} else if (x.getAttrType() == 1 || x.getAttrType() == 3) {
				getEventObjects().add(x);

				// When several type 1 or 3 attributes exist, the last one in sorted order sets
				// relObjectType.
				relObjectType = x.getAttrType();
			} else {
				getAttributes().add(x);
			}
		}
	}

	public List<ModelAttribute> getAttributes() {
		if (attributes == null) {
			attributes = new ArrayList<>();
		}
		return attributes;
	}

	public List<ModelAttribute> getEventObjects() {
		if (eventObjects == null) {
			eventObjects = new ArrayList<>();
		}
		return eventObjects;
	}

	public List<ModelAttribute> getIdents() {
		if (idents == null) {
			idents = new ArrayList<>();
		}
		return idents;
	}

	public ModelObject getModelObject() {
		return modelObject;
	}

	public int getRelObjectType() {
		return relObjectType;
	}

	public List<ModelAttribute> getStructs() {
		if (structs == null) {
			structs = new ArrayList<>();
		}
		return structs;
	}

	public void setRelObjectType(int relObjectType) {
		this.relObjectType = relObjectType;
	}

	void allInOne() {
		// The list is cleared first so attributes are not duplicated; anything not held in one of
		// the four groups is dropped from the model object.
		modelObject.getAttributes().clear();
		for (ModelAttribute x : getAttributes()) {
			modelObject.getAttributes().add(x);
		}
		for (ModelAttribute x : getStructs()) {
			modelObject.getAttributes().add(x);
		}
		for (ModelAttribute x : getIdents()) {
			modelObject.getAttributes().add(x);
		}

		for (ModelAttribute x : getEventObjects()) {
			modelObject.getAttributes().add(x);
		}
	}
}
