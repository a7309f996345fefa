package com.ib.indexui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

/** Планирани задачи: списък, спиране и пускане, история на изпълненията. */
class SchedulerIT extends WebTestBase {

	@Test
	void jobIsPausedAndResumedAndItsHistoryIsListed() throws Exception {
		try (WebClient client = newClient()) {
			HtmlPage page = click(login(client, "admin", "admin"), "menuForm:menuQuartz");
			String jobs = page.getElementById("quartzForm:processes").asNormalizedText();
			assertTrue(jobs.contains("noOpJob") && jobs.contains("noOpTrigger") && jobs.contains("Не"), jobs);

			page = click(page, "quartzForm:processes:0:stop");
			assertTrue(page.getElementById("quartzForm:processes").asNormalizedText().contains("Да"));
			page = click(page, "quartzForm:processes:0:start");
			assertTrue(page.getElementById("quartzForm:processes").asNormalizedText().contains("Не"));

			page = click(page, "quartzForm:search");
			String history = page.getElementById("quartzForm:history").asNormalizedText();
			assertTrue(history.contains("Грешка при изпълнение"), history);
			assertNotNull(page.getFirstByXPath("//img[contains(@src,'error.png') and @title='Грешка']"));
			assertNotNull(page.getFirstByXPath("//img[contains(@src,'ready.png') and @title='Успешно']"));
		}
	}
}
