/* Stand-in for the maker's framework class com.ib.system.model.ModelData (not available here). */
package com.ib.system.model;

/** Кеш на информационните модели. */
public class ModelData {

	private static Integer systemModelId;

	/** Моделът на самата система - този, чиито данни са в базата на приложението */
	public static Integer getSystemModelId() {
		return systemModelId;
	}
}
