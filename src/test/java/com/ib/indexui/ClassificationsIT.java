/*
 * HtmlUnit integration tests run against the deployed application through the helpers of
 * WebTestBase. They create, edit and delete a classic classification and check the validation for
 * the dynamic and logical types. They also check that a system classification cannot be deleted,
 * export XML and import it back through a hand-built AJAX upload, and export the list to PDF.
 * Database state is checked with SQL, and data is cleaned up before a test and in finally blocks.
 */
package com.ib.indexui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.htmlunit.FormEncodingType;
import org.htmlunit.HttpMethod;
import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlTextArea;
import org.htmlunit.util.KeyDataPair;
import org.htmlunit.util.NameValuePair;
import org.junit.jupiter.api.Test;

/** Класификации: търсене, създаване, редакция, изтриване, експорт и импорт, стойности. */
class ClassificationsIT extends WebTestBase {

	private static HtmlPage open(WebClient client) throws Exception {
		// Logs in as admin and opens the classification list from the menu.
		return click(login(client, "admin", "admin"), "menuForm:menuClassif");
	}

	private static HtmlPage search(HtmlPage page, String name) throws Exception {
		((HtmlInput) page.getElementById("scForm:nameClassif")).setValue(name);
		return click(page, "scForm:search");
	}

	/** Бутонът в реда на класификацията с този код */
	private static HtmlPage clickInRow(HtmlPage page, int code, String button) throws Exception {
		// Finds the row whose first cell, after whitespace is normalised, equals the code, then
		// the first button whose id contains the given fragment.
		HtmlElement el = page.getFirstByXPath("//tbody[@id='scForm:classifs_data']/tr[td[1][normalize-space(.)='" + code + "']]//button[contains(@id,'" + button + "')]");
		HtmlPage next = el.click();
		// Waits up to 2000 ms for AJAX, then takes whatever page the window now holds, since the
		// click may have re-rendered or navigated.
		next.getWebClient().waitForBackgroundJavaScript(2000);
		return (HtmlPage) next.getWebClient().getCurrentWindow().getEnclosedPage();
	}

	private static HtmlPage save(HtmlPage page, String type, String bgName, String enName) throws Exception {
		// The type radio with value "1", "2" or "3" starts an AJAX re-render, so the name fields
		// are filled only after waiting.
		page = ((HtmlElement) page.getFirstByXPath("//input[@name='scForm:typeClassif' and @value='" + type + "']")).click();
		page.getWebClient().waitForBackgroundJavaScript(2000);
		((HtmlInput) page.getElementById("scForm:opisNameTbl:0:nameItem")).setValue(bgName);
		((HtmlInput) page.getElementById("scForm:opisNameTbl:1:nameItem")).setValue(enName);
		return click(page, "scForm:saveOpis");
	}

	@Test
	void classicDynamicAndLogicalAreCreatedEditedAndDeleted() throws Exception {
		// Removes classifications left by earlier runs, those with a name starting "ИТ ", so the
		// later lookups by name find a single row.
		execute("delete from SYSTEM_CLASSIF_OPIS where CODE_CLASSIF in (select CODE_CLASSIF from SYSTEM_CLASSIF_OPIS_MULTILANG where TEKST like 'ИТ %')");
		try (WebClient client = newClient()) {
			HtmlPage page = search(open(client), "Периоди");
			// Exactly one row for "Периоди" confirms that the name filter is applied.
			assertEquals(1, page.getByXPath("//tbody[@id='scForm:classifs_data']/tr").size());

			page = save(click(page, "scForm:newOpis"), "1", "ИТ класическа", "IT classic");
			assertTrue(page.getElementById("messages").asNormalizedText().contains("Записът е успешен."));
			// The code of the new classification is read from the database by its name.
			int classic = ((Number) queryValue("select CODE_CLASSIF from SYSTEM_CLASSIF_OPIS_MULTILANG where TEKST = 'ИТ класическа'")).intValue();

			page = save(clickInRow(search(page, "ИТ класическа"), classic, "edit"), "1", "ИТ класическа 2", "IT classic 2");
			assertTrue(search(page, "ИТ класическа 2").getElementById("scForm:classifs").asNormalizedText().contains("ИТ класическа 2"));
			// One multilingual row per language is expected after editing.
			assertEquals(2L, queryValue("select count(*) from SYSTEM_CLASSIF_OPIS_MULTILANG where CODE_CLASSIF = ?", classic));

			page = save(click(page, "scForm:newOpis"), "2", "ИТ динамична", "IT dynamic");
			// Saving a dynamic classification without SQL must fail with this message, after which
			// the SQL is entered and saved again.
			assertTrue(page.getElementById("scForm:opisPanel").asNormalizedText().contains("Въведете „SQL на динамичната класификация“!"));
			((HtmlTextArea) page.getElementById("scForm:dynamicMethod")).setText("select USER_ID, USERNAME from ADM_USERS");
			page = click(page, "scForm:saveOpis");
			assertNotNull(queryValue("select CODE_CLASSIF from SYSTEM_CLASSIF_OPIS where IS_DYNAMIC and DYNAMIC_METHOD like 'select USER_ID%'"
				+ " and CODE_CLASSIF in (select CODE_CLASSIF from SYSTEM_CLASSIF_OPIS_MULTILANG where TEKST = 'ИТ динамична')"));

			int dynamic = ((Number) queryValue("select CODE_CLASSIF from SYSTEM_CLASSIF_OPIS_MULTILANG where TEKST = 'ИТ динамична'")).intValue();
			HtmlPage values = clickInRow(search(page, "ИТ динамична"), dynamic, "values");
			assertTrue(values.getUrl().getPath().endsWith("/systemClassifLogical.xhtml"));
			// The values of a dynamic classification come from its SQL, so the admin username must
			// appear.
			assertTrue(values.getElementById("values").asNormalizedText().contains("admin"));
			page = click(values, "menuForm:menuClassif");

			page = save(click(page, "scForm:newOpis"), "3", "ИТ логическа", "IT logical");
			assertTrue(page.getElementById("scForm:opisPanel").asNormalizedText().contains("Изберете класификация източник!"));

			page = clickInRow(search(page, "ИТ класическа 2"), classic, "edit");
			page = click(page, "scForm:deleteOpis");
			assertTrue(page.getElementById("messages").asNormalizedText().contains("Изтриването е успешно."));
			// contains also catches "ИТ класическа 2", so both the old and the renamed text must
			// be gone.
			assertFalse(search(page, "ИТ класическа").getElementById("scForm:classifs").asNormalizedText().contains("ИТ класическа"));
		}
	}

	@Test
	void deletingAClassificationUsedBySystemLogicIsRefused() throws Exception {
		try (WebClient client = newClient()) {
			// Classification 1, "Езици", must be refused for deletion and still exist afterwards.
			HtmlPage page = click(clickInRow(search(open(client), "Езици"), 1, "edit"), "scForm:deleteOpis");
			assertTrue(page.getElementById("messages").asNormalizedText().contains("Класификацията не е позволена за изтриване"));
			assertNotNull(queryValue("select CODE_CLASSIF from SYSTEM_CLASSIF_OPIS where CODE_CLASSIF = 1"));
		}
	}

	@Test
	void exportedClassificationImportsBackAndItsValuesShow() throws Exception {
		try (WebClient client = newClient()) {
			HtmlPage page = search(open(client), "Периоди");
			// The export button of the first row returns the XML file as the response body.
			Page download = ((HtmlElement) page.getFirstByXPath("//tbody[@id='scForm:classifs_data']/tr[1]//button[contains(@id,'export')]")).click();
			String xml = download.getWebResponse().getContentAsString(StandardCharsets.UTF_8);
			assertTrue(xml.contains("<systemClassifContainer>") && xml.contains("Текущ месец"), xml);

			// качването е AJAX заявката, която прави компонентът за файлове; след изчистване на търсенето
			page = click(click((HtmlPage) client.getPage(APP_URL + "/index.xhtml"), "menuForm:menuClassif"), "scForm:resetFilter");
			File file = File.createTempFile("classif", ".xml");
			// One value text is changed, so the effect of the import can be seen later.
			Files.writeString(file.toPath(), xml.replace("Текущ месец", "Текущият месец"));
			// Builds the multipart partial request that the file component sends: form id, view
			// state, AJAX flags, the file input as source and execute target, the import panel to
			// render, and the file part.
			WebRequest upload = new WebRequest(new URL(APP_URL + "/systemClassifList.xhtml"), HttpMethod.POST);
			upload.setEncodingType(FormEncodingType.MULTIPART);
			upload.setAdditionalHeader("Faces-Request", "partial/ajax");
			upload.setRequestParameters(List.of(new NameValuePair("scForm", "scForm"),
				new NameValuePair("javax.faces.ViewState", ((HtmlInput) page.getFirstByXPath("//form[@id='scForm']/input[@name='javax.faces.ViewState']")).getValue()),
				new NameValuePair("javax.faces.partial.ajax", "true"), new NameValuePair("javax.faces.source", "scForm:importFile"),
				new NameValuePair("javax.faces.partial.execute", "scForm:importFile"), new NameValuePair("javax.faces.partial.render", "scForm:importPanel"),
				new KeyDataPair("scForm:importFile", file, "classif.xml", "text/xml", "UTF-8")));
			// The rendered panel must contain "N: 12", matching code 12, which is opened below.
			assertTrue(client.loadWebResponse(upload).getContentAsString().contains("N: 12"));
			// The import is started from the same page whose view state the upload used.
			page = click(page, "scForm:importClassif");
			assertTrue(page.getElementById("messages").asNormalizedText().contains("Успешно изпълнение!"));

			page = clickInRow(search(page, "Периоди"), 12, "values");
			assertTrue(page.getElementById("values").asNormalizedText().contains("Текущият месец"));
		} finally {
			// Restores the text in the database and resets the system data from the menu, so later
			// tests see the original value even when this test fails.
			execute("update SYSTEM_CLASSIF_MULTILANG set TEKST = 'Текущ месец' where TEKST = 'Текущият месец'");
			try (WebClient client = newClient()) {
				click(login(client, "admin", "admin"), "menuForm:resetSystemData");
			}
		}
	}

	@Test
	void classificationListExportsToPdf() throws Exception {
		try (WebClient client = newClient()) {
			// The PDF of the search result is read with PDFBox, and its extracted Cyrillic text
			// must contain the code, the name and the type.
			Page pdf = search(open(client), "Периоди").getElementById("scForm:exportPdf").click();
			try (PDDocument doc = PDDocument.load(pdf.getWebResponse().getContentAsStream())) {
				String text = new PDFTextStripper().getText(doc);
				assertTrue(text.contains("12") && text.contains("Периоди") && text.contains("Класическа"), text);
			}
		}
	}
}
