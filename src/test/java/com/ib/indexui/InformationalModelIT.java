/*
 * Tests the informational-model screens against the database. Static helpers set up fixtures with
 * direct SQL: createModel inserts a model with its names in two languages and its tables, and
 * deleteModels removes a model and its dependent rows. Other helpers open a model from the list
 * and fill inputs, selects and the import upload, waiting for AJAX after each select. Each test
 * builds its own model by system name, drives the UI in one logged-in client, and checks both the
 * page messages and the stored rows. The last test exports model "indexui" and imports it into a
 * fresh model.
 */
package com.ib.indexui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlFileInput;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.junit.jupiter.api.Test;

/** Информационни модели: списък, редактор на модела, елементи, експорт и импорт. */
class InformationalModelIT extends WebTestBase {

	/** Изтрива моделите с това системно наименование и създава нов с таблиците "ИМЕ:ПЪРВИЧЕН КЛЮЧ"; връща id-то му. */
	static int createModel(String sysname, String unitName, String... tables) throws Exception {
		// Deleting first lets a test be rerun and leaves exactly one model with this system name.
		deleteModels(sysname);
		// Both ids come from sequences before any insert, because the same text key must link
		// MODEL_AIS to its two MODEL_MULTILANG rows.
		int id = ((Number) queryValue("select nextval('SEQ_MODEL_AIS')")).intValue();
		int key = ((Number) queryValue("select nextval('SEQ_MODEL_MULTILANG')")).intValue();
		execute("insert into MODEL_AIS (AIS_ID, TEKST_KEY, SYSNAME, UNIT_NAME) values (?, ?, ?, ?)", id, key, sysname, unitName);
		// Language 1 gets the name "Модел " + sysname and language 2 gets the bare sysname.
		execute("insert into MODEL_MULTILANG (LANG, TEKST_KEY, TEKST) values (1, ?, ?), (2, ?, ?)", key, "Модел " + sysname, key, sysname);
		for (String table : tables) {
			// "ADM_USERS:USER_ID" gives the table name ADM_USERS and primary-key column USER_ID.
			// An entry without a colon throws ArrayIndexOutOfBoundsException.
			String[] t = table.split(":");
			execute("insert into MODEL_TABLES (TABLE_ID, AIS_ID, TABLE_NAME, PK_COL_NAME) values (nextval('SEQ_MODEL_TABLES'), ?, ?, ?)", id, t[0], t[1]);
		}
		return id;
	}

	static void deleteModels(String sysname) throws Exception {
		// One statement with data-modifying CTEs removes the attributes of the model's objects,
		// the objects, the joins of its tables, the tables, the persistence settings and finally
		// the MODEL_AIS rows. The ids are collected first in a and o.
		execute("with a as (select AIS_ID from MODEL_AIS where SYSNAME = ?), o as (select OBJECT_ID from MODEL_OBJECTS where AIS_ID in (select AIS_ID from a)),"
			+ " d1 as (delete from MODEL_ATTRIBUTES where OBJECT_ID in (select OBJECT_ID from o)),"
			+ " d2 as (delete from MODEL_OBJECTS where OBJECT_ID in (select OBJECT_ID from o)),"
			+ " d3 as (delete from MODEL_TABLE_JOINS where TABLE_ID in (select TABLE_ID from MODEL_TABLES where AIS_ID in (select AIS_ID from a))),"
			+ " d4 as (delete from MODEL_TABLES where AIS_ID in (select AIS_ID from a)),"
			+ " d5 as (delete from MODEL_PERSISTENCE where AIS_ID in (select AIS_ID from a))"
			+ " delete from MODEL_AIS where AIS_ID in (select AIS_ID from a)", sysname);
	}

	/** Отваря модела от списъка с моделите */
	static HtmlPage open(WebClient client, String sysname) throws Exception {
		// The helper always logs in before opening the list, so it can start with a fresh client.
		HtmlPage page = click(login(client, "admin", "admin"), "menuForm:menuAisList");
		// The row is found by a cell whose normalized text equals the system name exactly. If no
		// such row exists, the cast target is null and the click throws NullPointerException.
		page = ((HtmlElement) page.getFirstByXPath("//tr[td[normalize-space(.)='" + sysname + "']]//button")).click();
		client.waitForBackgroundJavaScript(2000);
		return page;
	}

	static void set(HtmlPage page, String id, String value) {
		((HtmlInput) page.getElementById(id)).setValue(value);
	}

	/** Избира стойност от списъка (и изчаква AJAX заявката, ако има такава) */
	static void select(HtmlPage page, String id, String value) {
		((HtmlSelect) page.getElementById(id)).setSelectedAttribute(value, true);
		// The wait lasts up to 2000 ms, so lists that depend on this value are filled before the
		// next step reads them.
		page.getWebClient().waitForBackgroundJavaScript(2000);
	}

	/** Избира стойността с този текст от списъка */
	static void selectText(HtmlPage page, String id, String text) {
		((HtmlSelect) page.getElementById(id)).getOptionByText(text).setSelected(true);
		page.getWebClient().waitForBackgroundJavaScript(2000);
	}

	/** Качва файл с това съдържание за импорт на модела */
	static HtmlPage upload(HtmlPage page, String content) throws Exception {
		// Files.writeString writes UTF-8, so the Cyrillic in an exported model survives the round
		// trip.
		Path xmlFile = Files.createTempFile("model", ".xml");
		Files.writeString(xmlFile, content);
		HtmlFileInput file = (HtmlFileInput) page.getElementById("formImport:importFile_input");
		file.setFiles(xmlFile.toFile());
		// The change event is fired explicitly so that the page's upload handler runs for the
		// chosen file.
		file.fireEvent("change");
		page.getWebClient().waitForBackgroundJavaScript(5000);
		// The upload updates the page through scripts, so the current page is read from the window
		// rather than reusing the argument.
		return (HtmlPage) page.getWebClient().getCurrentWindow().getEnclosedPage();
	}

	static String text(HtmlPage page) {
		return page.asNormalizedText();
	}

	@Test
	void listCreateAndOpenModel() throws Exception {
		deleteModels("it_list");
		try (WebClient client = newClient()) {
			HtmlPage page = click(login(client, "admin", "admin"), "menuForm:menuInformationalModel");
			// The informational-model menu opens the default model, whose name is checked here.
			assertEquals("Администриране на IndexUI", ((HtmlInput) page.getElementById("formIM:aisName")).getValue());
			page = click(page, "menuForm:menuAisList");
			assertTrue(text(page).contains("Администриране на IndexUI"), text(page));

			// Saving the empty form must report all three required fields at once.
			page = click(page, "formAisList:save");
			assertTrue(text(page).contains("Въведете „Наименование“!") && text(page).contains("Въведете „Системно наименование“!")
				&& text(page).contains("Въведете „Връзка с базата (persistence unit)“!"), text(page));
			set(page, "formAisList:name", "ИТ модел");
			set(page, "formAisList:sysName", "1it_list");
			set(page, "formAisList:dbStr", "hibernate");
			page = click(page, "formAisList:save");
			// A system name that starts with a digit is rejected, and the query below confirms
			// that nothing was stored.
			assertTrue(text(page).contains("Системното наименование трябва да започва с латинска буква"), text(page));
			assertNull(queryValue("select AIS_ID from MODEL_AIS where SYSNAME = '1it_list'"));

			set(page, "formAisList:sysName", "it_list");
			page = click(page, "formAisList:save");
			assertTrue(text(page).contains("Записът е успешен."), text(page));
			// Both language rows of the new model carry the entered name.
			assertEquals(2L, queryValue("select count(*) from MODEL_AIS a join MODEL_MULTILANG m on m.TEKST_KEY = a.TEKST_KEY"
				+ " where a.SYSNAME = 'it_list' and m.TEKST = 'ИТ модел'"));
			set(page, "formAisList:name", "ИТ модел 2");
			// The second save updates the same model, so the list still shows a single row for it.
			page = click(page, "formAisList:save");
			assertEquals(1, page.getByXPath("//tr[td[normalize-space(.)='it_list']]").size(), text(page));
			assertEquals("ИТ модел 2", queryValue("select m.TEKST from MODEL_AIS a join MODEL_MULTILANG m on m.TEKST_KEY = a.TEKST_KEY"
				+ " where a.SYSNAME = 'it_list' and m.LANG = 1"));

			page = ((HtmlElement) page.getFirstByXPath("//tr[td[normalize-space(.)='it_list']]//button")).click();
			// Opening a model from the list passes its id in the URL as idAIS.
			assertTrue(page.getUrl().toString().contains("idAIS="), page.getUrl().toString());
			assertEquals("ИТ модел 2", ((HtmlInput) page.getElementById("formIM:aisName")).getValue());
		}
	}

	@Test
	void connectionSettingsFromProfileAreSavedAndChecked() throws Exception {
		// The model has its own unit name and no tables, so the connection settings start empty.
		int id = createModel("it_conn", "it_conn_unit");
		try (WebClient client = newClient()) {
			HtmlPage page = open(client, "it_conn");
			// The selected profile fills preset settings; after loading, row 10 holds
			// hibernate.show_sql.
			select(page, "formIM:profile", "hib_oracle");
			page = click(page, "formIM:loadProfile");
			assertEquals("hibernate.show_sql", ((HtmlInput) page.getElementById("formIM:connSettings:10:propKey")).getValue());
			// After row 10 is removed, the added setting takes index 10 again.
			page = click(page, "formIM:connSettings:10:removeSetting");
			assertNull(page.getElementById("formIM:connSettings:10:propKey"));
			page = click(page, "formIM:addSetting");
			set(page, "formIM:connSettings:10:propKey", "hibernate.connection.pool_size");
			set(page, "formIM:connSettings:10:propVal", "2");
			// Rows 2 to 6 and 8 are overwritten with this environment's database settings. The
			// db.url, db.user and db.password system properties override the defaults shown.
			String[][] values = { { "2", "POSTGRESQL" }, { "3", "org.postgresql.Driver" }, { "4", System.getProperty("db.url", "jdbc:postgresql://localhost:5432/indexui") },
				{ "5", System.getProperty("db.user", "indexui") }, { "6", System.getProperty("db.password", "indexui") },
				{ "8", "org.hibernate.dialect.PostgreSQL10Dialect" } };
			for (String[] v : values) {
				set(page, "formIM:connSettings:" + v[0] + ":propVal", v[1]);
			}
			// Saving also tests the connection, so both messages must appear.
			page = click(page, "formIM:saveAis");
			assertTrue(text(page).contains("Записът е успешен.") && text(page).contains("Връзката с базата данни е успешна."), text(page));
			// Eleven stored rows match the indices 0 to 10 on the form.
			assertEquals(11L, queryValue("select count(*) from MODEL_PERSISTENCE where AIS_ID = ?", id));

			set(page, "formIM:connSettings:6:propVal", "wrong-password");
			page = click(page, "formIM:saveAis");
			assertTrue(text(page).contains("Няма връзка с базата данни-->FATAL: password authentication failed"), text(page));
			// The separate check button gives the same failure text as the save.
			page = click(page, "formIM:checkConnection");
			assertTrue(text(page).contains("Няма връзка с базата данни-->FATAL: password authentication failed"), text(page));
		}
	}

	@Test
	void tablesWithColumnsAndJoinsAreSavedThenTheModelIsDeleted() throws Exception {
		int id = createModel("it_tables", "hibernate");
		try (WebClient client = newClient()) {
			HtmlPage page = open(client, "it_tables");
			// The names differ in case on purpose, so the lookup of columns and joins must work
			// with either form.
			String[][] tables = { { "adm_user_roles", "USER_ID" }, { "ADM_USERS", "USER_ID" } };
			for (int i = 0; i < tables.length; i++) {
				page = click(page, "formIM:addTable");
				HtmlInput name = (HtmlInput) page.getElementById("formIM:dataTableAIS:" + i + ":tableNameAis");
				// Typing and then blurring the name starts the AJAX call that fills the
				// primary-key list, so it must come before the select.
				name.type(tables[i][0]);
				name.blur();
				client.waitForBackgroundJavaScript(2000);
				select(page, "formIM:dataTableAIS:" + i + ":pkTablesAis", tables[i][1]);
			}
			String pkOptions = page.getElementById("formIM:dataTableAIS:0:pkTablesAis").asXml();
			// The first table's key list holds its columns CODE_CLASSIF and CODE_ROLE.
			assertTrue(pkOptions.contains("CODE_CLASSIF") && pkOptions.contains("CODE_ROLE"), pkOptions);
			page = click(page, "formIM:saveAis");
			assertTrue(text(page).contains("Записът е успешен."), text(page));

			// The second join is the first with its two sides swapped.
			String[][] joins = { { "adm_user_roles", "USER_ID", "ADM_USERS", "USER_ID" }, { "ADM_USERS", "USER_ID", "adm_user_roles", "USER_ID" } };
			for (int i = 0; i < joins.length; i++) {
				page = click(page, "formIM:addJoin");
				String row = "formIM:connDataTableAIS:" + i + ":";
				select(page, row + "mtjTableName", joins[i][0]);
				select(page, row + "mtjJoinColumn", joins[i][1]);
				select(page, row + "mtjRelTableName", joins[i][2]);
				select(page, row + "mtjRelJoinColumn", joins[i][3]);
			}
			page = click(page, "formIM:saveAis");
			// Save counts the swapped join as a repeat and names row 2.
			assertTrue(text(page).contains("Повтаря се връзката между таблици на ред 2 !"), text(page));
			page = click(page, "formIM:connDataTableAIS:1:removeJoin");
			page = click(page, "formIM:saveAis");
			assertTrue(text(page).contains("Записът е успешен."), text(page));
			// After row 2 is removed, exactly one join from adm_user_roles to ADM_USERS is stored.
			assertEquals(1L, queryValue("select count(*) from MODEL_TABLE_JOINS j join MODEL_TABLES t on t.TABLE_ID = j.TABLE_ID"
				+ " join MODEL_TABLES r on r.TABLE_ID = j.REL_TABLE_ID where t.AIS_ID = ? and t.TABLE_NAME = 'adm_user_roles' and r.TABLE_NAME = 'ADM_USERS'", id));
			// връзката и таблицата, която тя ползва, се махат с един запис
			page = click(click(page, "formIM:connDataTableAIS:0:removeJoin"), "formIM:dataTableAIS:0:removeTable");
			page = click(page, "formIM:saveAis");
			assertTrue(text(page).contains("Записът е успешен."), text(page));
			// Only ADM_USERS is left, so the removed join took adm_user_roles with it.
			assertEquals("ADM_USERS", queryValue("select string_agg(TABLE_NAME, ',') from MODEL_TABLES where AIS_ID = ?", id));

			// Deleting the model returns to the list page and removes the MODEL_AIS row.
			page = click(page, "formIM:removeAis");
			assertTrue(page.getUrl().getPath().endsWith("/aisList.xhtml"), page.getUrl().toString());
			assertTrue(!text(page).contains("it_tables"));
			assertNull(queryValue("select AIS_ID from MODEL_AIS where AIS_ID = ?", id));
		}
	}

	@Test
	void elementsWithAttributesStructuresAndParticipantsAndTheReferenceCheck() throws Exception {
		// Two tables are seeded by SQL so the element dialogs can offer them.
		int id = createModel("it_elements", "hibernate", "ADM_USERS:USER_ID", "SYSTEM_JOURNAL:ID");
		try (WebClient client = newClient()) {
			HtmlPage page = open(client, "it_elements");
			page = click(page, "formIM:addStructure");
			set(page, "formIM:nameStruct", "Събития на лицето");
			set(page, "formIM:sysNameStruct", "personEvents");
			selectText(page, "formIM:objTable", "SYSTEM_JOURNAL");
			page = click(page, "formIM:saveElement");
			assertTrue(page.getElementById("formIM:structuresTable").asNormalizedText().contains("Събития на лицето"), text(page));

			page = click(page, "formIM:addObject");
			set(page, "formIM:nameObj", "Лице");
			set(page, "formIM:sysNameObj", "person");
			selectText(page, "formIM:objTable", "ADM_USERS");
			set(page, "formIM:nameAttr", "Име");
			set(page, "formIM:sysNameAttr", "names");
			// A classifier attribute without a classification is refused; switching to text and
			// picking a column makes it valid.
			selectText(page, "formIM:maTypeAttrib", "Класификационен");
			page = click(page, "formIM:saveAttribute");
			assertTrue(text(page).contains("Въведете „Класификация“!"), text(page));
			selectText(page, "formIM:maTypeAttrib", "Текст");
			selectText(page, "formIM:maTable", "ADM_USERS");
			select(page, "formIM:maColumn", "NAMES");
			page = click(page, "formIM:saveAttribute");
			// The cells of the attribute row are joined by tabs in the normalized text.
			assertTrue(page.getElementById("formIM:modelAttribTable").asNormalizedText().contains("Име\tnames\tТекст\tNAMES"), text(page));
			// The structure row ties the object to the "Събития на лицето" structure through
			// column ID_USER.
			page = click(page, "formIM:addStruct");
			set(page, "formIM:moStructuri:0:moStructName", "Събития");
			set(page, "formIM:moStructuri:0:moStructSysName", "events");
			selectText(page, "formIM:moStructuri:0:structObject", "Събития на лицето");
			select(page, "formIM:moStructuri:0:structColDB", "ID_USER");
			page = click(page, "formIM:saveElement");
			assertTrue(page.getElementById("formIM:objectsTable").asNormalizedText().contains("Лице"), text(page));

			page = click(page, "formIM:addEvent");
			set(page, "formIM:nameEvent", "Вход");
			set(page, "formIM:sysNameEvent", "login");
			selectText(page, "formIM:objTable", "SYSTEM_JOURNAL");
			// The event gets one participant, object Лице, joined through ID_USER of
			// SYSTEM_JOURNAL.
			page = click(page, "formIM:addObjInEvent");
			set(page, "formIM:modelObjInEventTable:0:nameObjInEventTable", "Лице");
			set(page, "formIM:modelObjInEventTable:0:sysNameObjInEventTable", "person");
			selectText(page, "formIM:modelObjInEventTable:0:eventObject", "Лице");
			selectText(page, "formIM:modelObjInEventTable:0:eventTable", "SYSTEM_JOURNAL");
			select(page, "formIM:modelObjInEventTable:0:eventColumn", "ID_USER");
			page = click(page, "formIM:saveElement");
			assertTrue(page.getElementById("formIM:eventsTable").asNormalizedText().contains("Вход"), text(page));

			page = click(page, "formIM:addRelation");
			set(page, "formIM:nameRel", "Вход на лице");
			set(page, "formIM:sysNameRel", "personLogin");
			// Each role is a display name, a system name and the element chosen by its text.
			String[][] roles = { { "Лице", "person", "Лице" }, { "Събитие", "event", "Вход" } };
			for (int i = 0; i < roles.length; i++) {
				set(page, "formIM:modelObjInRelTable:" + i + ":roleRel", roles[i][0]);
				set(page, "formIM:modelObjInRelTable:" + i + ":modelObjInRelSysName", roles[i][1]);
				selectText(page, "formIM:modelObjInRelTable:" + i + ":relObject", roles[i][2]);
			}
			page = click(page, "formIM:saveElement");
			assertTrue(page.getElementById("formIM:relationsTable").asNormalizedText().contains("Вход на лице"), text(page));
			// Each entry is sysname:type:attribute rows, ordered by OBJECT_ID. The structure has 0
			// rows. Person has 2: the names attribute and the structure row. The event has 1
			// participant and the relation has 2 roles.
			assertEquals(
				"personEvents:2:0 person:1:2 login:3:1 personLogin:4:2",
				queryValue("select string_agg(o.SYSNAME || ':' || o.OBJECT_TYPE || ':' || (select count(*) from MODEL_ATTRIBUTES a where a.OBJECT_ID = o.OBJECT_ID),"
					+ " ' ' order by o.OBJECT_ID) from MODEL_OBJECTS o where o.AIS_ID = ?", id));

			// Editing the object loads its existing attributes, so renaming it must not add or
			// drop any.
			page = click(page, "formIM:objectsTable:0:edit");
			assertTrue(page.getElementById("formIM:modelAttribTable").asNormalizedText().contains("Име"), text(page));
			set(page, "formIM:nameObj", "Човек");
			page = click(page, "formIM:saveElement");
			assertTrue(page.getElementById("formIM:objectsTable").asNormalizedText().contains("Човек"), text(page));
			assertEquals(2L, queryValue("select count(*) from MODEL_ATTRIBUTES a join MODEL_OBJECTS o on o.OBJECT_ID = a.OBJECT_ID"
				+ " where o.AIS_ID = ? and o.SYSNAME = 'person'", id));

			// Deleting an object that a relation uses is refused. The message names the object and
			// the relation, and the object stays in the list.
			page = click(page, "formIM:objectsTable:0:remove");
			assertTrue(text(page).contains("Не можете да изтриете таблицата, защото има референции към атрибути на обекти: ")
				&& text(page).contains("Лице - Вход на лице"), text(page));
			assertTrue(page.getElementById("formIM:objectsTable").asNormalizedText().contains("Човек"));
			page = click(page, "formIM:relationsTable:0:remove");
			page = click(page, "formIM:showAis");
			// The first table is ADM_USERS, used by the object Човек, so its removal is refused as
			// well.
			page = click(page, "formIM:dataTableAIS:0:removeTable");
			assertTrue(text(page).contains("Не можете да изтриете таблицата, защото има референции към следните обекти: Човек"), text(page));
			page = click(page, "formIM:saveAis");
			assertTrue(text(page).contains("Записът е успешен."), text(page));
			// Only the relation was deleted, so three of the four objects remain.
			assertEquals(3L, queryValue("select count(*) from MODEL_OBJECTS where AIS_ID = ?", id));
		}
	}

	@Test
	void exportedModelIsImportedIntoAnotherModel() throws Exception {
		// The model starts with its own table DEMO, which the import must replace.
		int id = createModel("it_import", "it_import_unit", "DEMO:ID");
		execute("delete from MODEL_PERSISTENCE where PROP_KEY = 'it.import'");
		// A marker setting is added to model 1 to check that the import copies settings to the
		// target model rather than moving them.
		execute("insert into MODEL_PERSISTENCE (PROP_ID, AIS_ID, PROP_KEY, PROP_VAL) values (nextval('SEQ_MODEL_PERSISTENCE'), 1, 'it.import', 'x')");
		try (WebClient client = newClient()) {
			HtmlPage page = open(client, "indexui");
			// The export button returns an XML download instead of a page, so its body is read as
			// UTF-8.
			String xml = ((Page) page.getElementById("formIM:export").click()).getWebResponse().getContentAsString(StandardCharsets.UTF_8);
			assertTrue(xml.contains("<sysname>journalEvent</sysname>") && xml.contains("<tableName>SYSTEM_JOURNAL</tableName>"), xml);

			page = open(client, "it_import");
			// The text "<modelAis>" alone is not well-formed XML and must give the processing
			// error.
			page = upload(page, "<modelAis>");
			assertTrue(text(page).contains("Грешка при обработката на XML файла!"), text(page));
			page = upload(page, xml);
			assertTrue(text(page).contains("Импорт на информационния модел"), text(page));
			// списъкът с таблиците е на внесения модел
			String tables = click(page, "formIM:addObject").getElementById("formIM:objTable").asXml();
			assertTrue(tables.contains("SYSTEM_JOURNAL") && !tables.contains("DEMO"), tables);
		}
		// The target keeps its own sysname and unit name and receives two tables, one join, and
		// objects journalEvent and user with 6 attribute rows each.
		assertEquals("it_import it_import_unit ADM_USERS,SYSTEM_JOURNAL 1 journalEvent:6,user:6", queryValue(
			"select a.SYSNAME || ' ' || a.UNIT_NAME || ' ' || (select string_agg(t.TABLE_NAME, ',' order by t.TABLE_NAME) from MODEL_TABLES t where t.AIS_ID = a.AIS_ID)"
				+ " || ' ' || (select count(*) from MODEL_TABLE_JOINS j join MODEL_TABLES t on t.TABLE_ID = j.TABLE_ID where t.AIS_ID = a.AIS_ID) || ' '"
				+ " || (select string_agg(o.SYSNAME || ':' || (select count(*) from MODEL_ATTRIBUTES x where x.OBJECT_ID = o.OBJECT_ID), ',' order by o.SYSNAME)"
				+ " from MODEL_OBJECTS o where o.AIS_ID = a.AIS_ID) from MODEL_AIS a where a.AIS_ID = ?", id));
		// настройките на изнесения модел остават негови, внесеният получава свои
		assertEquals("1," + id, queryValue("select string_agg(AIS_ID::text, ',' order by AIS_ID) from MODEL_PERSISTENCE where PROP_KEY = 'it.import'"));
		// Only model 1's marker row is removed; the copy goes with the model at the next
		// deleteModels.
		execute("delete from MODEL_PERSISTENCE where PROP_KEY = 'it.import' and AIS_ID = 1");
	}
}
