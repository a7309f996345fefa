-- Схема на базата на IndexUI (PostgreSQL). Всеки обект се създава само ако липсва, така че скриптът може да се
-- пуска върху вече създадена база.

-- ---------------------------------------------------------------------------------------------
-- Системен журнал
-- ---------------------------------------------------------------------------------------------
CREATE SEQUENCE IF NOT EXISTS SEQ_SYSTEM_JOURNAL START WITH 1 INCREMENT BY 1;

CREATE TABLE IF NOT EXISTS SYSTEM_JOURNAL (
    ID                   integer   NOT NULL PRIMARY KEY,
    DATE_ACTION          timestamp NOT NULL,
    ID_USER              integer,
    CODE_ACTION          integer   NOT NULL,           -- класификация 6
    CODE_OBJECT          integer,                      -- класификация 2
    ID_OBJECT            integer,
    IDENT_OBJECT         text,
    OBJECT_XML           text,                         -- състояние на обекта (за сравнение на промените)
    JOINED_CODE_OBJECT1  integer,
    JOINED_ID_OBJECT1    integer
);
CREATE INDEX IF NOT EXISTS IX_SYSTEM_JOURNAL_OBJ  ON SYSTEM_JOURNAL (CODE_OBJECT, ID_OBJECT);
CREATE INDEX IF NOT EXISTS IX_SYSTEM_JOURNAL_DATE ON SYSTEM_JOURNAL (DATE_ACTION);

-- ---------------------------------------------------------------------------------------------
-- Потребители и права
-- ---------------------------------------------------------------------------------------------
CREATE SEQUENCE IF NOT EXISTS SEQ_ADM_USERS START WITH 1000 INCREMENT BY 1;

CREATE TABLE IF NOT EXISTS ADM_USERS (
    USER_ID           integer      NOT NULL PRIMARY KEY,
    USERNAME          varchar(100) NOT NULL,
    PASSWORD          varchar(500),                    -- PasswordUtils.hashPassword
    NAMES             varchar(500),
    EMAIL             varchar(255),
    USER_TYPE         integer,                         -- 1 вътрешен, 2 външен
    STATUS            integer      NOT NULL,           -- 2 активен, 3 блокиран, 4 неактивен
    STATUS_EXPLAIN    varchar(1000),
    LOGIN_ATTEMPTS    integer      DEFAULT 0,
    PASS_LAST_CHANGE  timestamp,
    PASS_IS_NEW       boolean,
    CONFIRMED         boolean,
    USER_REG          integer,
    DATE_REG          timestamp,
    USER_LAST_MOD     integer,
    DATE_LAST_MOD     timestamp
);
CREATE UNIQUE INDEX IF NOT EXISTS UX_ADM_USERS_USERNAME ON ADM_USERS (UPPER(USERNAME));

CREATE TABLE IF NOT EXISTS ADM_USER_GROUP (
    USER_ID   integer NOT NULL REFERENCES ADM_USERS (USER_ID) ON DELETE CASCADE,
    GROUP_ID  integer NOT NULL,
    CONSTRAINT PK_ADM_USER_GROUP PRIMARY KEY (USER_ID, GROUP_ID)
);

CREATE TABLE IF NOT EXISTS ADM_USER_ROLES (
    USER_ID       integer NOT NULL REFERENCES ADM_USERS (USER_ID) ON DELETE CASCADE,
    CODE_CLASSIF  integer NOT NULL,
    CODE_ROLE     integer NOT NULL,
    CONSTRAINT PK_ADM_USER_ROLES PRIMARY KEY (USER_ID, CODE_CLASSIF, CODE_ROLE)
);

CREATE TABLE IF NOT EXISTS ADM_GROUP_ROLES (
    GROUP_ID      integer NOT NULL,
    CODE_CLASSIF  integer NOT NULL,
    CODE_ROLE     integer NOT NULL,
    CONSTRAINT PK_ADM_GROUP_ROLES PRIMARY KEY (GROUP_ID, CODE_CLASSIF, CODE_ROLE)
);

-- ---------------------------------------------------------------------------------------------
-- Класификации, логически списъци и системни настройки
-- ---------------------------------------------------------------------------------------------
CREATE SEQUENCE IF NOT EXISTS SEQ_SYSTEM_CLASSIF START WITH 1000 INCREMENT BY 1;
CREATE SEQUENCE IF NOT EXISTS SEQ_SYSTEM_OPTIONS START WITH 1000 INCREMENT BY 1;

CREATE TABLE IF NOT EXISTS SYSTEM_CLASSIF_OPIS (
    CODE_CLASSIF       integer      NOT NULL PRIMARY KEY,
    IS_DYNAMIC         boolean      NOT NULL DEFAULT false,
    DYNAMIC_METHOD     varchar(1000),                  -- SQL: код, текст [, код на родител, доп. информация, външен код]; :lang - език
    IS_LOGICAL         boolean      NOT NULL DEFAULT false,
    LOGICAL_SOURCE_ID  integer,
    IS_EXTERNAL        boolean      NOT NULL DEFAULT false,
    NUM_CODE_EXT       boolean      NOT NULL DEFAULT false,
    USER_EDITABLE      boolean      NOT NULL DEFAULT true,
    CACHE_STARTUP      boolean      NOT NULL DEFAULT true,
    USER_REG           integer,
    DATE_REG           timestamp,
    USER_LAST_MOD      integer,
    DATE_LAST_MOD      timestamp
);

CREATE TABLE IF NOT EXISTS SYSTEM_CLASSIF_OPIS_MULTILANG (
    CODE_CLASSIF  integer      NOT NULL REFERENCES SYSTEM_CLASSIF_OPIS (CODE_CLASSIF) ON DELETE CASCADE,
    LANG          integer      NOT NULL,
    TEKST         varchar(500) NOT NULL,
    CONSTRAINT PK_SYSTEM_CLASSIF_OPIS_ML PRIMARY KEY (CODE_CLASSIF, LANG)
);

CREATE TABLE IF NOT EXISTS SYSTEM_CLASSIF (
    ID             integer      NOT NULL PRIMARY KEY,
    CODE_CLASSIF   integer      NOT NULL REFERENCES SYSTEM_CLASSIF_OPIS (CODE_CLASSIF) ON DELETE CASCADE,
    CODE           integer      NOT NULL,
    CODE_PARENT    integer      DEFAULT 0,             -- 0 - най-горно ниво
    CODE_PREV      integer      DEFAULT 0,             -- код на предходния на същото ниво
    LEVEL_NUMBER   integer      DEFAULT 1,
    CODE_EXT       varchar(100),
    DATE_OT        timestamp,
    DATE_DO        timestamp
);
CREATE INDEX IF NOT EXISTS IX_SYSTEM_CLASSIF_CC ON SYSTEM_CLASSIF (CODE_CLASSIF, CODE);

CREATE TABLE IF NOT EXISTS SYSTEM_CLASSIF_MULTILANG (
    CLASSIF_ID  integer       NOT NULL REFERENCES SYSTEM_CLASSIF (ID) ON DELETE CASCADE,
    LANG        integer       NOT NULL,
    TEKST       varchar(1000) NOT NULL,
    DOP_INFO    varchar(4000),
    CONSTRAINT PK_SYSTEM_CLASSIF_ML PRIMARY KEY (CLASSIF_ID, LANG)
);

CREATE TABLE IF NOT EXISTS SYSLOGIC_LIST_OPIS (
    LIST_ID              integer      NOT NULL PRIMARY KEY,
    CODE_CLASSIF_VOD     integer      NOT NULL,        -- водеща класификация
    CODE_CLASSIF_DOP     integer      NOT NULL,        -- подчинена класификация
    TEKST                varchar(500),
    DATE_LAST_MOD        timestamp                     -- последна промяна на списъка (за кеша на REST клиентите)
);
ALTER TABLE SYSLOGIC_LIST_OPIS ADD COLUMN IF NOT EXISTS DATE_LAST_MOD timestamp;

CREATE TABLE IF NOT EXISTS SYSLOGIC_LIST (
    ID             integer   NOT NULL PRIMARY KEY,
    LIST_ID        integer   NOT NULL REFERENCES SYSLOGIC_LIST_OPIS (LIST_ID) ON DELETE CASCADE,
    CODE_VOD       integer   NOT NULL,
    CODE_DOP       integer   NOT NULL,
    DATE_OT        timestamp,
    DATE_DO        timestamp
);

CREATE TABLE IF NOT EXISTS SYSTEM_OPTIONS (
    OPTION_ID       integer       NOT NULL PRIMARY KEY,
    OPTION_CODE     varchar(255)  NOT NULL UNIQUE,
    OPTION_VALUE    varchar(4000),
    OPIS            varchar(4000),
    DOP_INFO        varchar(4000),
    USER_EDITABLE   boolean       NOT NULL DEFAULT true,
    USER_LAST_MOD   integer,
    DATE_LAST_MOD   timestamp
);

CREATE SEQUENCE IF NOT EXISTS SEQ_SYSTEM_CLASSIF_OPIS START WITH 1000 INCREMENT BY 1;

-- ---------------------------------------------------------------------------------------------
-- История на изпълненията на планираните задачи
-- ---------------------------------------------------------------------------------------------
CREATE SEQUENCE IF NOT EXISTS SEQ_JOB_HISTORY START WITH 1000 INCREMENT BY 1;

CREATE TABLE IF NOT EXISTS JOB_HISTORY (
    ID          integer      NOT NULL PRIMARY KEY,
    JOB_NAME    varchar(255) NOT NULL,
    START_TIME  timestamp,
    END_TIME    timestamp,
    STATUS      integer,                               -- класификация 31: 1 успешно, 2 предупреждение, 3 грешка
    MESSAGE     text
);

-- ---------------------------------------------------------------------------------------------
-- Информационни модели
-- ---------------------------------------------------------------------------------------------
CREATE SEQUENCE IF NOT EXISTS SEQ_MODEL_AIS START WITH 1000 INCREMENT BY 1;
CREATE SEQUENCE IF NOT EXISTS SEQ_MODEL_MULTILANG START WITH 1000 INCREMENT BY 1;
CREATE SEQUENCE IF NOT EXISTS SEQ_MODEL_TABLES START WITH 1000 INCREMENT BY 1;
CREATE SEQUENCE IF NOT EXISTS SEQ_MODEL_TABLE_JOINS START WITH 1000 INCREMENT BY 1;
CREATE SEQUENCE IF NOT EXISTS SEQ_MODEL_PERSISTENCE START WITH 1000 INCREMENT BY 1;
CREATE SEQUENCE IF NOT EXISTS SEQ_MODEL_OBJECTS START WITH 1000 INCREMENT BY 1;
CREATE SEQUENCE IF NOT EXISTS SEQ_MODEL_ATTRIBUTES START WITH 1000 INCREMENT BY 1;
CREATE SEQUENCE IF NOT EXISTS SEQ_MODEL_ELEMENT_CODE START WITH 1000 INCREMENT BY 1;  -- кодове на елементи и атрибути

CREATE TABLE IF NOT EXISTS MODEL_AIS (
    AIS_ID         integer      NOT NULL PRIMARY KEY,
    TEKST_KEY      integer      NOT NULL,              -- името е в MODEL_MULTILANG
    SYSNAME        varchar(100) NOT NULL,
    UNIT_NAME      varchar(100) NOT NULL,              -- persistence unit на базата на модела; hibernate - базата на приложението
    USER_REG       integer,
    DATE_REG       timestamp,
    USER_LAST_MOD  integer,
    DATE_LAST_MOD  timestamp
);

-- преводи на имената на моделите, елементите и атрибутите
CREATE TABLE IF NOT EXISTS MODEL_MULTILANG (
    LANG       integer       NOT NULL,                 -- класификация 1
    TEKST_KEY  integer       NOT NULL,
    TEKST      varchar(1000),
    TEKSTOPI   varchar(4000),
    CONSTRAINT PK_MODEL_MULTILANG PRIMARY KEY (LANG, TEKST_KEY)
);
CREATE INDEX IF NOT EXISTS IX_MODEL_MULTILANG_KEY ON MODEL_MULTILANG (TEKST_KEY);

CREATE TABLE IF NOT EXISTS MODEL_TABLES (
    TABLE_ID          integer      NOT NULL PRIMARY KEY,
    AIS_ID            integer      NOT NULL REFERENCES MODEL_AIS (AIS_ID),
    TABLE_NAME        varchar(128),
    PK_COL_NAME       varchar(128),
    DATE_OT_COL_NAME  varchar(128),                    -- дата, към която се разкодират класификациите
    DATE_DO_COL_NAME  varchar(128),
    LANG_COL_NAME     varchar(128),
    TEKSTOPI          varchar(4000)
);
CREATE INDEX IF NOT EXISTS IX_MODEL_TABLES_AIS ON MODEL_TABLES (AIS_ID);

CREATE TABLE IF NOT EXISTS MODEL_TABLE_JOINS (
    JOIN_ID          integer      NOT NULL PRIMARY KEY,
    TABLE_ID         integer      NOT NULL REFERENCES MODEL_TABLES (TABLE_ID) ON DELETE CASCADE,
    JOIN_COLUMN      varchar(128),
    REL_TABLE_ID     integer      NOT NULL REFERENCES MODEL_TABLES (TABLE_ID) ON DELETE CASCADE,
    REL_JOIN_COLUMN  varchar(128)
);

-- настройки (свойства на persistence unit-а) за връзка с базата на модела
CREATE TABLE IF NOT EXISTS MODEL_PERSISTENCE (
    PROP_ID   integer       NOT NULL PRIMARY KEY,
    AIS_ID    integer       NOT NULL REFERENCES MODEL_AIS (AIS_ID),
    PROP_KEY  varchar(255),
    PROP_VAL  varchar(4000),
    PROP_OPI  varchar(4000)
);

-- обекти (1), структури (2), събития (3) и връзки (4)
CREATE TABLE IF NOT EXISTS MODEL_OBJECTS (
    OBJECT_ID      integer      NOT NULL PRIMARY KEY,
    AIS_ID         integer      NOT NULL REFERENCES MODEL_AIS (AIS_ID),
    TABLE_ID       integer      REFERENCES MODEL_TABLES (TABLE_ID),
    CODE           integer      NOT NULL,
    OBJECT_TYPE    integer      NOT NULL,
    SYSNAME        varchar(100) NOT NULL,
    ADD_CONDITION  varchar(4000),
    TEKST_KEY      integer      NOT NULL,
    USER_REG       integer,
    DATE_REG       timestamp,
    USER_LAST_MOD  integer,
    DATE_LAST_MOD  timestamp
);
CREATE INDEX IF NOT EXISTS IX_MODEL_OBJECTS_AIS ON MODEL_OBJECTS (AIS_ID, CODE);

CREATE TABLE IF NOT EXISTS MODEL_ATTRIBUTES (
    ATTR_ID             integer      NOT NULL PRIMARY KEY,
    OBJECT_ID           integer      NOT NULL REFERENCES MODEL_OBJECTS (OBJECT_ID),
    CODE                integer      NOT NULL,
    ATTR_TYPE           integer      NOT NULL,         -- класификация 11
    CLASSIF_DATA_LEVEL  integer      DEFAULT 1,
    SYSNAME             varchar(100) NOT NULL,
    CODE_CLASSIF        integer,
    ACTIVE              boolean      NOT NULL DEFAULT true,
    ATTR_OBJECT         integer,                       -- код на елемента, към който сочи атрибутът
    TABLE_ID            integer      REFERENCES MODEL_TABLES (TABLE_ID),
    COLUMN_NAME         varchar(128),
    ADD_CONDITION       varchar(4000),
    VALUE_FUNC          varchar(1000),
    TEKST_KEY           integer      NOT NULL
);
CREATE INDEX IF NOT EXISTS IX_MODEL_ATTRIBUTES_OBJECT ON MODEL_ATTRIBUTES (OBJECT_ID);

-- спецификация на атрибутите (при system.useAttrSpec = 1); ident и required: 1 - да, 2 - не
CREATE TABLE IF NOT EXISTS MODEL_ATTR_SPEC (
    ATTR_ID        integer       NOT NULL PRIMARY KEY REFERENCES MODEL_ATTRIBUTES (ATTR_ID) ON DELETE CASCADE,
    IDENT          smallint,
    REQUIRED       smallint,
    FORMAT         varchar(255),
    MIN_VALUE      varchar(255),
    MAX_VALUE      varchar(255),
    DEFAULT_VALUE  varchar(1000),
    VALID_METHOD   varchar(1000)
);

-- колоните на таблиците на базата (за избор на колони в информационния модел)
CREATE OR REPLACE VIEW V_ALL_TAB_COL AS
SELECT c.table_name::varchar(128) AS table_name, c.column_name::varchar(128) AS column_name
FROM information_schema.columns c
WHERE c.table_schema = current_schema();

-- ---------------------------------------------------------------------------------------------
-- Запазени универсални и статистически справки
-- ---------------------------------------------------------------------------------------------
CREATE SEQUENCE IF NOT EXISTS SEQ_U_REPORT START WITH 1000 INCREMENT BY 1;

CREATE TABLE IF NOT EXISTS UNIVERSAL_REPORT (
    ID              integer      NOT NULL PRIMARY KEY,
    AIS_ID          integer,                           -- информационен модел
    NAME            varchar(500) NOT NULL,
    OBJECT_CODE     integer,                           -- основният елемент на справката
    PRIVATE_REPORT  boolean      NOT NULL DEFAULT false,
    CONTENT_XML     text,                              -- заявката (SprObject) като XML
    AUTHOR_ID       integer,                           -- класификация 16
    STAT_TABLE_ID   integer                            -- NULL - универсална справка
);
CREATE INDEX IF NOT EXISTS IX_U_REPORT_STAT ON UNIVERSAL_REPORT (STAT_TABLE_ID);

-- ---------------------------------------------------------------------------------------------
-- Статистически таблици
-- ---------------------------------------------------------------------------------------------
CREATE SEQUENCE IF NOT EXISTS SEQ_SPR_STAT_TABLES START WITH 1000 INCREMENT BY 1;
CREATE SEQUENCE IF NOT EXISTS SEQ_SPR_STAT_ELEMENTS START WITH 1000 INCREMENT BY 1;

CREATE TABLE IF NOT EXISTS SPR_STAT_TABLES (
    TABLE_ID          integer       NOT NULL PRIMARY KEY,
    AIS_ID            integer       REFERENCES MODEL_AIS (AIS_ID),
    TITLE             varchar(500)  NOT NULL,          -- уникално в рамките на модела
    CODE_OBJECT       integer,                         -- код на основния обект (MODEL_OBJECTS.CODE)
    CODE_FUNCT        integer,                         -- класификация 18: 1 брой, 2 сума, 3 средно
    LINEAR_TOP        boolean       NOT NULL DEFAULT false,
    LINEAR_TOP_TOTAL  boolean       NOT NULL DEFAULT false,
    DESCRIPTION       varchar(4000),
    XML_DEF           text,                            -- заявката (SprObject) като XML
    USER_REG          integer,
    DATE_REG          timestamp,
    USER_LAST_MOD     integer,
    DATE_LAST_MOD     timestamp
);

-- редове (1), колони (2) и колоната на функцията (3) на таблицата
CREATE TABLE IF NOT EXISTS SPR_STAT_ELEMENTS (
    ELEMENT_ID      integer      NOT NULL PRIMARY KEY,
    TABLE_ID        integer      NOT NULL REFERENCES SPR_STAT_TABLES (TABLE_ID) ON DELETE CASCADE,
    CODE_ATTR       integer,                           -- код на атрибута (MODEL_ATTRIBUTES.CODE)
    NAME_ATTR       varchar(500),                      -- името на атрибута в заявката (customNameAttr)
    ORIG_NAME_ATTR  varchar(500),
    CODE_AXIS       integer,                           -- класификация 19
    ORDERING        integer      DEFAULT 1,
    TOTAL           boolean      NOT NULL DEFAULT false,
    SUB_TOTAL       boolean,
    TOTAL_LEVEL     integer,                           -- агрегиране на йерархична класификация до ниво
    DATE_LEVEL      integer                            -- класификация 17
);
CREATE INDEX IF NOT EXISTS IX_SPR_STAT_ELEMENTS_TABLE ON SPR_STAT_ELEMENTS (TABLE_ID);

-- файловете на обектите (сканирани, подписани) - FilesDAO и сървлетите в fileupload
CREATE SEQUENCE IF NOT EXISTS SEQ_FILES START WITH 1 INCREMENT BY 1;
CREATE TABLE IF NOT EXISTS FILES (
    FILE_ID       integer      NOT NULL PRIMARY KEY,
    FILENAME      varchar(500),
    CONTENT_TYPE  varchar(255),
    CONTENT       bytea,
    SIGNED        integer,                             -- 1 подписан, 2 неподписан
    OBJECT_ID     integer,
    OBJECT_CODE   integer                              -- код на обекта (класификация 2)
);
CREATE INDEX IF NOT EXISTS IX_FILES_OBJECT ON FILES (OBJECT_CODE, OBJECT_ID);

-- запазените заявки сравняват PRIVATE_REPORT (boolean) с 0 и 1
CREATE OR REPLACE FUNCTION BOOL_EQ_INT(boolean, integer) RETURNS boolean LANGUAGE sql IMMUTABLE
    AS $$ SELECT $1 = ($2 <> 0) $$;
DO $$
BEGIN
    IF NOT EXISTS (SELECT 1 FROM pg_operator WHERE oprname = '=' AND oprleft = 'boolean'::regtype AND oprright = 'integer'::regtype) THEN
        CREATE OPERATOR = (LEFTARG = boolean, RIGHTARG = integer, FUNCTION = BOOL_EQ_INT);
    END IF;
END $$;
