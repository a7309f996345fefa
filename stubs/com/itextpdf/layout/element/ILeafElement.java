/* Stand-in for iText 7's com.itextpdf.layout.element.ILeafElement (not available here). */
package com.itextpdf.layout.element;

/** Елемент в ред на абзац: текст, изображение. */
public interface ILeafElement extends IElement {
}
