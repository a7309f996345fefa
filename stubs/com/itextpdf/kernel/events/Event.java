/* Stand-in for iText 7's com.itextpdf.kernel.events.Event (not available here). */
package com.itextpdf.kernel.events;

/** Събитие, подавано на {@link IEventHandler}. */
public class Event {
}
