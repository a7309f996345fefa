-- Начални данни на IndexUI. Редовете се добавят само ако ги няма.

-- Администратор (парола admin)
INSERT INTO ADM_USERS (USER_ID, USERNAME, PASSWORD, NAMES, USER_TYPE, STATUS, LOGIN_ATTEMPTS, PASS_LAST_CHANGE, PASS_IS_NEW, CONFIRMED, USER_REG, DATE_REG)
VALUES (1, 'admin', '10000:6cf9b5d96fc8da8e0381edd2f4f40eea:d2659f5692506ae31a493427a55084be0db0b69cbaa94a4dd1ea83febe908e71',
        'Администратор', 1, 2, 0, now(), false, true, 1, now())
ON CONFLICT DO NOTHING;

-- Системни настройки
INSERT INTO SYSTEM_OPTIONS (OPTION_ID, OPTION_CODE, OPTION_VALUE, OPIS, DOP_INFO, USER_EDITABLE) VALUES
 (1, 'system.passwordRegex', '^(?=.*[0-9])(?=.*\p{L}).{8,}$', 'Правило за валидна парола (регулярен израз)',
     'Паролата трябва да е поне 8 символа и да съдържа цифра и буква.', true),
 (2, 'system.changeNewPass', '1', 'Задължителна смяна на нова парола (1 - да)', NULL, true),
 (3, 'system.maxNumberOfFailedLoginAttempts', '5', 'Брой неуспешни опити за вход преди блокиране', NULL, true),
 (4, 'system.numberOfMonthsToChangePass', '6', 'Месеци до задължителна смяна на паролата (0 - без)', NULL, true),
 (5, 'system.showCompObjAudit', '1', 'Показване на историята на обектите (1 - да)', NULL, true),
 (6, 'system.classif.code.1', '1', 'Класификацията на езиците се използва от системата', NULL, false)
ON CONFLICT DO NOTHING;

-- Класификации
INSERT INTO SYSTEM_CLASSIF_OPIS (CODE_CLASSIF, IS_DYNAMIC, DYNAMIC_METHOD, USER_EDITABLE) VALUES
 (1, false, NULL, false), (2, false, NULL, false), (6, false, NULL, false), (9, false, NULL, false), (10, false, NULL, false),
 (12, false, NULL, false), (16, true, 'select USER_ID, USERNAME from ADM_USERS', false), (31, false, NULL, false)
ON CONFLICT DO NOTHING;

INSERT INTO SYSTEM_CLASSIF_OPIS_MULTILANG (CODE_CLASSIF, LANG, TEKST) VALUES
 (1, 1, 'Езици'), (2, 1, 'Обекти в журнала'), (6, 1, 'Действия в журнала'), (9, 1, 'Статус на потребител'),
 (10, 1, 'Вид потребител'), (12, 1, 'Периоди'), (16, 1, 'Потребители'), (31, 1, 'Статус на изпълнение на задача')
ON CONFLICT DO NOTHING;

-- стойности (ID, класификация, код, външен код, текст); списъци на едно ниво, подредени по код; записват се в края
CREATE TEMP TABLE T_CL (ID integer, CODE_CLASSIF integer, CODE integer, CODE_EXT varchar(100), TEKST varchar(1000));
INSERT INTO T_CL VALUES
 (1, 1, 1, 'bg', 'Български'), (2, 1, 2, 'en', 'Английски'),
 (3, 2, 5, NULL, 'Информационен модел'), (4, 2, 8, NULL, 'Потребител'), (5, 2, 9, NULL, 'Група потребители'),
 (6, 2, 15, NULL, 'Универсална справка'), (7, 2, 16, NULL, 'Статистическа таблица'),
 (11, 6, 1, NULL, 'Нов запис'), (12, 6, 2, NULL, 'Корекция'), (13, 6, 3, NULL, 'Изтриване'), (14, 6, 4, NULL, 'Вход'),
 (15, 6, 5, NULL, 'Изход'), (16, 6, 6, NULL, 'Смяна на парола'), (17, 6, 7, NULL, 'Неуспешен вход'),
 (18, 6, 14, NULL, 'Изпълнение на справка'),
 (21, 9, 1, NULL, 'В процес на регистрация'), (22, 9, 2, NULL, 'Активен'), (23, 9, 3, NULL, 'Блокиран'), (24, 9, 4, NULL, 'Неактивен'),
 (25, 10, 1, NULL, 'Вътрешен'), (26, 10, 2, NULL, 'Външен'),
 (30, 2, 10, NULL, 'Системна настройка'),
 (31, 12, 1, NULL, 'Днес'), (32, 12, 2, NULL, 'Вчера'), (33, 12, 3, NULL, 'Текуща седмица'), (34, 12, 4, NULL, 'Миналата седмица'),
 (35, 12, 5, NULL, 'Последните 7 дни'), (36, 12, 6, NULL, 'Последните 30 дни'), (37, 12, 7, NULL, 'Миналия месец'),
 (38, 12, 8, NULL, 'Текуща година'), (39, 12, 9, NULL, 'Миналата година'), (40, 12, 10, NULL, 'Последните 3 месеца'),
 (41, 12, 11, NULL, 'Последните 6 месеца'), (42, 12, 12, NULL, 'Последната година'), (43, 12, 13, NULL, 'Текущ месец'),
 (44, 31, 1, NULL, 'Успешно'), (45, 31, 2, NULL, 'Предупреждение'), (46, 31, 3, NULL, 'Грешка');


-- Изпълнения на планираните задачи
INSERT INTO JOB_HISTORY (ID, JOB_NAME, START_TIME, END_TIME, STATUS, MESSAGE) VALUES
 (1, 'noOpJob', now() - interval '3 hours', now() - interval '3 hours' + interval '1 second', 1, 'Изпълнена успешно'),
 (2, 'noOpJob', now() - interval '2 hours', now() - interval '2 hours' + interval '5 seconds', 2, 'Изпълнена с предупреждение'),
 (3, 'noOpJob', now() - interval '1 hour', now() - interval '1 hour' + interval '2 seconds', 3, 'Грешка при изпълнение')
ON CONFLICT DO NOTHING;

-- ---------------------------------------------------------------------------------------------
-- Информационни модели
-- ---------------------------------------------------------------------------------------------
INSERT INTO SYSTEM_OPTIONS (OPTION_ID, OPTION_CODE, OPTION_VALUE, OPIS, DOP_INFO, USER_EDITABLE) VALUES
 (100, 'system.infoModelsExist', '1', 'Има информационни модели (1 - да): строи се списъкът с моделите на потребителя', NULL, true),
 (101, 'system.useAttrSpec', '0', 'Атрибутите на информационните модели имат спецификация (1 - да)', NULL, true)
ON CONFLICT DO NOTHING;

-- класификация 23 - моделите от MODEL_AIS; 11 - видове атрибути
INSERT INTO SYSTEM_CLASSIF_OPIS (CODE_CLASSIF, IS_DYNAMIC, DYNAMIC_METHOD, USER_EDITABLE) VALUES
 (11, false, NULL, false),
 (23, true, 'select a.AIS_ID, m.TEKST from MODEL_AIS a join MODEL_MULTILANG m on m.TEKST_KEY = a.TEKST_KEY and m.LANG = :lang order by a.AIS_ID', false)
ON CONFLICT DO NOTHING;

INSERT INTO SYSTEM_CLASSIF_OPIS_MULTILANG (CODE_CLASSIF, LANG, TEKST) VALUES
 (11, 1, 'Вид атрибут'), (23, 1, 'Информационни модели')
ON CONFLICT DO NOTHING;

INSERT INTO T_CL (ID, CODE_CLASSIF, CODE, TEKST) VALUES
 (100, 11, 1, 'Участник (времева връзка)'), (101, 11, 2, 'Структура'), (102, 11, 3, 'Участник (релевантен момент)'),
 (103, 11, 4, 'Идентификатор от друг обект'), (104, 11, 5, 'Текст'), (105, 11, 6, 'Дълъг текст'), (106, 11, 7, 'Число'),
 (107, 11, 8, 'Дата'), (108, 11, 9, 'Час'), (109, 11, 10, 'Дата и час'), (110, 11, 11, 'Класификационен'),
 (111, 11, 12, 'Изображение'), (112, 11, 13, 'Логически');


-- Моделът на системата върху две таблици от базата на приложението: потребителите и събитията в журнала им
INSERT INTO MODEL_AIS (AIS_ID, TEKST_KEY, SYSNAME, UNIT_NAME, USER_REG, DATE_REG)
VALUES (1, 1, 'indexui', 'hibernate', 1, now())
ON CONFLICT DO NOTHING;

INSERT INTO MODEL_TABLES (TABLE_ID, AIS_ID, TABLE_NAME, PK_COL_NAME, DATE_OT_COL_NAME, TEKSTOPI) VALUES
 (1, 1, 'ADM_USERS', 'USER_ID', NULL, 'Потребители'),
 (2, 1, 'SYSTEM_JOURNAL', 'ID', 'DATE_ACTION', 'Системен журнал')
ON CONFLICT DO NOTHING;

INSERT INTO MODEL_TABLE_JOINS (JOIN_ID, TABLE_ID, JOIN_COLUMN, REL_TABLE_ID, REL_JOIN_COLUMN)
VALUES (1, 2, 'ID_USER', 1, 'USER_ID')
ON CONFLICT DO NOTHING;

INSERT INTO MODEL_OBJECTS (OBJECT_ID, AIS_ID, TABLE_ID, CODE, OBJECT_TYPE, SYSNAME, TEKST_KEY, USER_REG, DATE_REG) VALUES
 (1, 1, 1, 101, 1, 'user', 2, 1, now()),
 (2, 1, 2, 102, 3, 'journalEvent', 3, 1, now())
ON CONFLICT DO NOTHING;

-- атрибут 211 е участникът в събитието (потребителят), 212 е в таблицата на потребителите (път през връзката)
INSERT INTO MODEL_ATTRIBUTES (ATTR_ID, OBJECT_ID, CODE, ATTR_TYPE, SYSNAME, CODE_CLASSIF, ATTR_OBJECT, TABLE_ID, COLUMN_NAME, TEKST_KEY) VALUES
 (1, 1, 201, 5, 'username', NULL, NULL, 1, 'USERNAME', 4),
 (2, 1, 202, 5, 'names', NULL, NULL, 1, 'NAMES', 5),
 (3, 1, 203, 11, 'status', 9, NULL, 1, 'STATUS', 6),
 (4, 1, 204, 11, 'userType', 10, NULL, 1, 'USER_TYPE', 7),
 (5, 1, 205, 7, 'loginAttempts', NULL, NULL, 1, 'LOGIN_ATTEMPTS', 8),
 (6, 1, 206, 10, 'passLastChange', NULL, NULL, 1, 'PASS_LAST_CHANGE', 9),
 (7, 2, 207, 10, 'dateAction', NULL, NULL, 2, 'DATE_ACTION', 10),
 (8, 2, 208, 11, 'codeAction', 6, NULL, 2, 'CODE_ACTION', 11),
 (9, 2, 209, 11, 'codeObject', 2, NULL, 2, 'CODE_OBJECT', 12),
 (10, 2, 210, 5, 'identObject', NULL, NULL, 2, 'IDENT_OBJECT', 13),
 (11, 2, 211, 1, 'user', NULL, 101, 2, 'ID_USER', 14),
 (12, 2, 212, 5, 'username', NULL, NULL, 1, 'USERNAME', 15)
ON CONFLICT DO NOTHING;

INSERT INTO MODEL_MULTILANG (LANG, TEKST_KEY, TEKST, TEKSTOPI) VALUES
 (1, 1, 'Администриране на IndexUI', 'Потребителите и събитията в системния журнал'),
 (2, 1, 'IndexUI administration', 'Users and the events in the system journal'),
 (1, 2, 'Потребител', NULL), (2, 2, 'User', NULL),
 (1, 3, 'Събитие в журнала', NULL), (2, 3, 'Journal event', NULL),
 (1, 4, 'Потребителско име', NULL), (2, 4, 'Username', NULL),
 (1, 5, 'Имена', NULL), (2, 5, 'Names', NULL),
 (1, 6, 'Статус', NULL), (2, 6, 'Status', NULL),
 (1, 7, 'Вид потребител', NULL), (2, 7, 'User type', NULL),
 (1, 8, 'Неуспешни опити за вход', NULL), (2, 8, 'Failed login attempts', NULL),
 (1, 9, 'Последна смяна на паролата', NULL), (2, 9, 'Last password change', NULL),
 (1, 10, 'Дата и час', NULL), (2, 10, 'Date and time', NULL),
 (1, 11, 'Действие', NULL), (2, 11, 'Action', NULL),
 (1, 12, 'Вид обект', NULL), (2, 12, 'Object type', NULL),
 (1, 13, 'Описание', NULL), (2, 13, 'Description', NULL),
 (1, 14, 'Потребител', NULL), (2, 14, 'User', NULL),
 (1, 15, 'Потребителско име на извършилия', NULL), (2, 15, 'Username of the actor', NULL)
ON CONFLICT DO NOTHING;

-- администраторът работи с модела на системата
INSERT INTO ADM_USER_ROLES (USER_ID, CODE_CLASSIF, CODE_ROLE) VALUES (1, 23, 1) ON CONFLICT DO NOTHING;

-- ---------------------------------------------------------------------------------------------
-- Универсални и статистически справки
-- ---------------------------------------------------------------------------------------------
INSERT INTO SYSTEM_OPTIONS (OPTION_ID, OPTION_CODE, OPTION_VALUE, OPIS, DOP_INFO, USER_EDITABLE) VALUES
 (7, 'system.journalUniSearch', '1', 'Журналиране на изпълнените справки (1 - да)', NULL, true)
ON CONFLICT DO NOTHING;

-- 17 - ниво на агрегиране на дата, 18 - агрегираща функция, 19 - роля на характеристиката в таблицата,
-- 21 - системни заглавия на статистиките, 27 - вид на търсенето по текст
INSERT INTO SYSTEM_CLASSIF_OPIS (CODE_CLASSIF, IS_DYNAMIC, DYNAMIC_METHOD, USER_EDITABLE) VALUES
 (17, false, NULL, false), (18, false, NULL, false), (19, false, NULL, false), (21, false, NULL, false), (27, false, NULL, false)
ON CONFLICT DO NOTHING;

INSERT INTO SYSTEM_CLASSIF_OPIS_MULTILANG (CODE_CLASSIF, LANG, TEKST) VALUES
 (17, 1, 'Ниво на агрегиране на дата'), (18, 1, 'Агрегираща функция'), (19, 1, 'Роля на характеристиката в таблицата'),
 (21, 1, 'Системни заглавия на статистиките'), (27, 1, 'Вид на търсенето по текст')
ON CONFLICT DO NOTHING;

INSERT INTO T_CL (ID, CODE_CLASSIF, CODE, TEKST) VALUES
 (600, 17, 1, 'Ден'), (601, 17, 2, 'Месец'), (602, 17, 3, 'Година'), (603, 17, 4, 'Месец/година'), (604, 17, 5, 'Ден/месец/година'),
 (610, 18, 1, 'Брой'), (611, 18, 2, 'Сума'), (612, 18, 3, 'Средно'),
 (620, 19, 1, 'Ред (лява антетка)'), (621, 19, 2, 'Колона (горна антетка)'), (622, 19, 3, 'Сума/средно'),
 (630, 21, 1, 'Без данни'), (631, 21, 2, 'Общо'),
 (640, 27, 1, 'Точно съвпадение'), (641, 27, 2, 'Съдържа'), (642, 27, 3, 'Започва с'), (643, 27, 4, 'Завършва на');


-- таблица 1: потребителите по статус (редове) и вид (колони); таблица 2: събитията в журнала по действие (редове)
-- и година (колони), с потребителското име на извършилия като условие на заявките
INSERT INTO SPR_STAT_TABLES (TABLE_ID, AIS_ID, TITLE, CODE_OBJECT, CODE_FUNCT, LINEAR_TOP, LINEAR_TOP_TOTAL, DESCRIPTION, XML_DEF, USER_REG, DATE_REG) VALUES
 (1, 1, 'Потребители по статус и вид', 101, 1, false, false, 'Брой потребители по статус и вид',
  '<sprObject><codeObject>101</codeObject><nameObject>Потребител</nameObject><tmpCode>101</tmpCode><uKey>101</uKey>'
  || '<attributes><codeAttr>203</codeAttr><tipAttr>11</tipAttr><showInResult>true</showInResult><nameAttr>Статус</nameAttr><customNameAttr>Статус</customNameAttr></attributes>'
  || '<attributes><codeAttr>204</codeAttr><tipAttr>11</tipAttr><showInResult>true</showInResult><nameAttr>Вид потребител</nameAttr><customNameAttr>Вид потребител</customNameAttr></attributes>'
  || '</sprObject>', 1, now()),
 (2, 1, 'Събития в журнала по действие и година', 102, 1, false, false, 'Брой събития в системния журнал по действие и година',
  '<sprObject><codeObject>102</codeObject><nameObject>Събитие в журнала</nameObject><tmpCode>102</tmpCode><uKey>102</uKey>'
  || '<attributes><codeAttr>208</codeAttr><tipAttr>11</tipAttr><showInResult>true</showInResult><nameAttr>Действие</nameAttr><customNameAttr>Действие</customNameAttr></attributes>'
  || '<attributes><codeAttr>207</codeAttr><tipAttr>10</tipAttr><showInResult>true</showInResult><nameAttr>Дата и час</nameAttr><customNameAttr>Дата и час</customNameAttr></attributes>'
  || '<attributes><codeAttr>212</codeAttr><tipAttr>5</tipAttr><showInResult>false</showInResult><nameAttr>Потребителско име на извършилия</nameAttr><customNameAttr>Потребителско име на извършилия</customNameAttr></attributes>'
  || '</sprObject>', 1, now())
ON CONFLICT DO NOTHING;

INSERT INTO SPR_STAT_ELEMENTS (ELEMENT_ID, TABLE_ID, CODE_ATTR, NAME_ATTR, ORIG_NAME_ATTR, CODE_AXIS, ORDERING, TOTAL, SUB_TOTAL, TOTAL_LEVEL, DATE_LEVEL) VALUES
 (1, 1, 203, 'Статус', 'Статус', 1, 1, true, false, NULL, NULL),
 (2, 1, 204, 'Вид потребител', 'Вид потребител', 2, 1, true, false, NULL, NULL),
 (3, 2, 208, 'Действие', 'Действие', 1, 1, true, false, NULL, NULL),
 (4, 2, 207, 'Дата и час', 'Дата и час', 2, 1, true, false, NULL, 3)
ON CONFLICT DO NOTHING;

-- публична заявка към таблица 2: събитията на администратора
INSERT INTO UNIVERSAL_REPORT (ID, AIS_ID, NAME, OBJECT_CODE, PRIVATE_REPORT, CONTENT_XML, AUTHOR_ID, STAT_TABLE_ID) VALUES
 (600, 1, 'Събития на администратора', 102, false,
  '<sprObject><codeObject>102</codeObject><nameObject>Събитие в журнала</nameObject><tmpCode>102</tmpCode><uKey>102</uKey>'
  || '<attributes><codeAttr>208</codeAttr><tipAttr>11</tipAttr><showInResult>true</showInResult><nameAttr>Действие</nameAttr><customNameAttr>Действие</customNameAttr></attributes>'
  || '<attributes><codeAttr>207</codeAttr><tipAttr>10</tipAttr><showInResult>true</showInResult><nameAttr>Дата и час</nameAttr><customNameAttr>Дата и час</customNameAttr></attributes>'
  || '<attributes><codeAttr>212</codeAttr><tipAttr>5</tipAttr><showInResult>false</showInResult><nameAttr>Потребителско име на извършилия</nameAttr><customNameAttr>Потребителско име на извършилия</customNameAttr>'
  || '<values><tekst>admin</tekst><typeText>1</typeText></values></attributes>'
  || '</sprObject>', 1, 2)
ON CONFLICT DO NOTHING;

-- ---------------------------------------------------------------------------------------------
-- Стойностите на класификациите от T_CL
-- ---------------------------------------------------------------------------------------------
-- стойност, която вече я има (напр. след импорт на класификацията), не се добавя отново
DELETE FROM T_CL WHERE EXISTS (SELECT 1 FROM SYSTEM_CLASSIF c WHERE c.CODE_CLASSIF = T_CL.CODE_CLASSIF AND c.CODE = T_CL.CODE);
INSERT INTO SYSTEM_CLASSIF (ID, CODE_CLASSIF, CODE, CODE_PARENT, CODE_PREV, LEVEL_NUMBER, CODE_EXT, DATE_OT)
SELECT ID, CODE_CLASSIF, CODE, 0, COALESCE(LAG(CODE) OVER (PARTITION BY CODE_CLASSIF ORDER BY CODE), 0), 1, CODE_EXT, DATE '2000-01-01'
FROM T_CL
ON CONFLICT DO NOTHING;
INSERT INTO SYSTEM_CLASSIF_MULTILANG (CLASSIF_ID, LANG, TEKST) SELECT ID, 1, TEKST FROM T_CL ON CONFLICT DO NOTHING;
INSERT INTO SYSTEM_CLASSIF_MULTILANG (CLASSIF_ID, LANG, TEKST)
SELECT ID, 2, CASE CODE WHEN 1 THEN 'Bulgarian' ELSE 'English' END FROM T_CL WHERE CODE_CLASSIF = 1
ON CONFLICT DO NOTHING;
DROP TABLE T_CL;
