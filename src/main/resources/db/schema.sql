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
    TEKST                varchar(500)
);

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
