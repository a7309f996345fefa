/* Stand-in for iText 7's com.itextpdf.layout.element.IBlockElement (not available here). */
package com.itextpdf.layout.element;

/** Блоков елемент: абзац, таблица, клетка. */
public interface IBlockElement extends IElement {
}
