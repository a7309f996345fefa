/*
 * Checks the scheduled-jobs screen as admin. The job list must show noOpJob from
 * quartz_it_jobs.xml, and the first job is paused and resumed with its stop and start buttons. The
 * run-history search must show both status icons and the error text. A history row for itTodayJob
 * is inserted directly for 18:12 today, so that the same-day date filter has a row to find.
 */
package com.ib.indexui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

/** Планирани задачи: списък, спиране и пускане, история на изпълненията. */
class SchedulerIT extends WebTestBase {

	@Test
	void jobIsPausedAndResumedAndItsHistoryIsListed() throws Exception {
		// Removing earlier itTodayJob rows keeps reruns from piling up matches.
		execute("delete from JOB_HISTORY where JOB_NAME = 'itTodayJob'");
		// The start time is today's date plus 18:12, a time after midnight that the same-day
		// filter below must still include.
		execute("insert into JOB_HISTORY (ID, JOB_NAME, START_TIME, STATUS) values (nextval('SEQ_JOB_HISTORY'), 'itTodayJob', current_date + time '18:12', 1)");
		try (WebClient client = newClient()) {
			HtmlPage page = click(login(client, "admin", "admin"), "menuForm:menuQuartz");
			// задачата без тригер от quartz_it_jobs.xml не спира списъка
			String jobs = page.getElementById("quartzForm:processes").asNormalizedText();
			// The table text must contain the job, its trigger and "Не". The check runs on the
			// whole table, not on one row.
			assertTrue(jobs.contains("noOpJob") && jobs.contains("noOpTrigger") && jobs.contains("Не"), jobs);

			// Stopping the first row must make "Да" appear in the table; starting it again must
			// bring back "Не".
			page = click(page, "quartzForm:processes:0:stop");
			assertTrue(page.getElementById("quartzForm:processes").asNormalizedText().contains("Да"));
			page = click(page, "quartzForm:processes:0:start");
			assertTrue(page.getElementById("quartzForm:processes").asNormalizedText().contains("Не"));

			page = click(page, "quartzForm:search");
			String history = page.getElementById("quartzForm:history").asNormalizedText();
			assertTrue(history.contains("Грешка при изпълнение"), history);
			// Both an error icon and a success icon must be present somewhere in the history.
			assertNotNull(page.getFirstByXPath("//img[contains(@src,'error.png') and @title='Грешка']"));
			assertNotNull(page.getFirstByXPath("//img[contains(@src,'ready.png') and @title='Успешно']"));

			// периодът днес - днес включва и изпълненията от днес след 00:00
			String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
			((HtmlInput) page.getElementById("quartzForm:jobName")).setValue("itTodayJob");
			((HtmlInput) page.getElementById("quartzForm:dateFrom_input")).setValue(today);
			((HtmlInput) page.getElementById("quartzForm:dateTo_input")).setValue(today);
			String found = click(page, "quartzForm:search").getElementById("quartzForm:history").asNormalizedText();
			assertTrue(found.contains("itTodayJob"), found);
		}
	}
}
