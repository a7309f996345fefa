/*
 * Drives the file-components page end to end in a logged-in admin session. It first sends an
 * in-memory PDF through the first scanner dialog and checks the page counter and the FILES row for
 * object code 5 and id 1. It then opens the second scanner and reads its label. Last, it
 * round-trips XML through the sign and remove buttons.
 */
package com.ib.indexui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlFileInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlTextArea;
import org.junit.jupiter.api.Test;

/** Компонентите за сканиране и подпис на примерната страница, със заместителите на скенера и на програмата за подпис. */
class FileComponentsIT extends WebTestBase {

	@Test
	void scannerStoresTheChosenFileAndSignReturnsTheSignedXml() throws Exception {
		// Clearing earlier rows for this object keeps the count of 1 checked after the upload true
		// when the test is run again.
		execute("delete from FILES where OBJECT_CODE = 5 and OBJECT_ID = 1");
		try (WebClient client = newClient()) {
			login(client, "admin", "admin");
			HtmlPage page = client.getPage(APP_URL + "/fileComponents.xhtml");

			page = click(page, "filesForm:scannerDs:scan");
			HtmlFileInput device = (HtmlFileInput) page.getElementById("filesForm:scannerDs:device");
			device.setData("%PDF-1.4 scanned".getBytes());
			device.setValue("scan.pdf");
			page = click(page, "filesForm:scannerDs:send");
			assertEquals("Качен файл: 1", page.getElementById("filesForm:scannedDs").asNormalizedText());
			assertEquals(1L, queryValue("select count(*) from FILES where OBJECT_CODE = 5 and OBJECT_ID = 1"));

			page = click(page, "filesForm:scannerIB:scan");
			assertEquals("model1.pdf (Gray, 150 dpi)", page.getElementById("filesForm:scannerIB:send").asNormalizedText());

			// The XML holds double and single quotes, backslashes, a tab and newlines, so the
			// exact comparison after signing shows that these characters come back unchanged.
			String xml = "<?xml version='1.0'?>\n<doc>\n\t<n a=\"1\">O'Brien</n><path>C:\\temp\\new</path></doc>";
			((HtmlTextArea) page.getElementById("filesForm:xml")).setText(xml);
			page = click(page, "filesForm:signXml:signBtn");
			// The expected text is the input with an empty Signature element placed just before
			// the closing root tag, with nothing else changed.
			assertEquals(xml.replace("</doc>", "<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\"/></doc>"),
				((HtmlTextArea) page.getElementById("filesForm:xml")).getText());
			page = click(page, "filesForm:signXml:removeBtn");
			assertEquals("", ((HtmlTextArea) page.getElementById("filesForm:xml")).getText());
		}
	}
}
