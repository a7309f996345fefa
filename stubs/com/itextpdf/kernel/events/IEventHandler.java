/* Stand-in for iText 7's com.itextpdf.kernel.events.IEventHandler (not available here). */
package com.itextpdf.kernel.events;

/** Обработчик на събитие на документа. */
public interface IEventHandler {

	void handleEvent(Event event);
}
