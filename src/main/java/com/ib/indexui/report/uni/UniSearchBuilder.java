/*
 * Builds a dynamic SELECT for the universal report from a tree of report objects and their
 * attributes, as described by the system model in BaseSystemData. createSQL resets the shared
 * lists, adds the main table's key column and passes the tree to processObject. processObject
 * recurses through nested objects. For each attribute it finds or reuses a table alias, links the
 * table in with parseRoute or a direct left outer join, and adds filter conditions and result
 * columns. parseRoute searches the model's table joins for paths, then turns the first path into
 * joins with aliases from generateAlias. All of this state lives in instance fields, so one
 * instance serves one createSQL call at a time.
 */
package com.ib.indexui.report.uni;

import com.ib.indexui.pagination.UniSelectMetadata;
import com.ib.indexui.system.Constants;
import com.ib.system.BaseSystemData;
import com.ib.system.db.DialectConstructor;
import com.ib.system.db.JPA;
import com.ib.system.db.TrackableEntity;
import com.ib.system.db.dto.SystemJournal;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.UnexpectedResultException;
import com.ib.system.model.SystemAttribute;
import com.ib.system.model.SystemObject;
import com.ib.system.model.SystemTable;
import com.ib.system.model.SystemTableJoin;
import com.ib.system.utils.JAXBHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Table;
import javax.persistence.metamodel.ManagedType;
import javax.persistence.metamodel.Metamodel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Генерира динамично SQL заявка за универсалната справка по подадени параметри.
 */
public class UniSearchBuilder {
    private static final Logger LOGGER = LoggerFactory.getLogger(UniSearchBuilder.class);
    /**
     * Select-list expressions in output order. Entry i lines up with entry i of columnTypes and
     * becomes the alias col(i+1) in the final SQL.
     */
    private List<String> columns = new ArrayList<>();
    /**
     * Attribute type code for each column, copied into the metadata under the same colN alias as
     * its column.
     */
    private List<Integer> columnTypes = new ArrayList<>();
    /**
     * Filter conditions, later joined with AND into the WHERE clause.
     */
    private List<String> uslovia = new ArrayList<>();
    /**
     * Join clauses in the order they were generated. A later clause may refer to an alias
     * introduced by an earlier one, so createSQL appends them after FROM in this exact order.
     */
    private List<String> joins = new ArrayList<>();
    /**
     * Maps each column's display name to the alias of its table. Insertion order follows the
     * columns, and the first entry is always the key column under the name ID.
     */
    private Map<String, String> headers = new LinkedHashMap<>();
    private BaseSystemData sd;
    private Integer aisId;
    private String dialect;
    /**
     * Read by addColumnToSQLQuery; createSQL overwrites it before every build.
     */
    private boolean decodeValues = true;
    /**
     * Alias-qualified date column of the object being processed, used as the date for decoding
     * classifications. When it is null, the database's current date is used instead.
     */
    String datObject;
    /**
     * Language code, written as a literal into the language conditions of joins.
     */
    Integer lang;
    /**
     * Per table name, the highest numeric suffix generateAlias has handed out so far. A value of 0
     * means only the bare table name has been used.
     */
    Map<String, Integer> aliasMap = new HashMap<>();

    /**
     * A null language falls back to 1 and a null dialect to ORACLE. Most dialect checks are
     * case-sensitive substring tests against upper-case names, while addClobRange upper-cases the
     * dialect first.
     */
    public UniSearchBuilder(Integer aisId, BaseSystemData sd, String dialect, Integer lang) {
        this.aisId = aisId;
        this.sd = sd;
        if (lang != null) {
            this.lang = lang;
        } else {
            this.lang = 1;
        }
        if (dialect != null) {
            this.dialect = dialect;
        } else {
            this.dialect = "ORACLE";
        }
    }

    /**
     * Намира всички пътища между firstTable и lastTable по подадените връзки.
     */
    private ArrayList<ArrayList<SprRouteItem>> doRoutes(String firstTable, String lastTable, List<SystemTableJoin> joins) {
        // A missing end table yields no routes, and parseRoute then adds no joins.
        if (lastTable == null || firstTable == null) {
            return new ArrayList<>();
        }
        // Lower-casing only affects the names stored in route items, because every comparison in
        // the search ignores case.
        firstTable = firstTable.toLowerCase();
        lastTable = lastTable.toLowerCase();
        ArrayList<ArrayList<SprRouteItem>> routes = new ArrayList<>();
        ArrayList<SprRouteItem> beg = new ArrayList<>();
        // The start item carries no join; parseRoute skips it and begins with the first step that
        // has one.
        SprRouteItem ft = new SprRouteItem();
        ft.setTableName(firstTable);
        beg.add(ft);
        routes.addAll(recRoute(beg, lastTable, joins));
        return routes;
    }

    /**
     * Обхожда рекурсивно връзките между таблиците и намира всички пътища от последната таблица в path до
     * lastTable
     */
    private ArrayList<ArrayList<SprRouteItem>> recRoute(ArrayList<SprRouteItem> path, String lastTable, List<SystemTableJoin> joins) {
        // Depth-first search. Each join touching the current table either closes a route to
        // lastTable or, if its other table is not yet on the path, extends a copy of the path and
        // recurses. Example with joins A-B, B-C, A-C in that order, from A to C: the join A-B
        // recurses to B, where B-C closes [A,B,C]; then A-C closes [A,C] directly. The result is
        // [[A,B,C],[A,C]].
        ArrayList<ArrayList<SprRouteItem>> tek = new ArrayList<>();
        String tekTable = path.get(path.size() - 1).getTableName();
        for (SystemTableJoin join : joins) {
            // A join that reaches lastTable ends the branch with continue, so the search never
            // passes through the target to look further.
            if (tekTable.equalsIgnoreCase(join.getTableName()) && lastTable.equalsIgnoreCase(join.getRelTableName())) {
                // директна връзка от текущата към целевата таблица
                ArrayList<SprRouteItem> newPath = new ArrayList<>();
                newPath.addAll(path);
                SprRouteItem newItem = new SprRouteItem();
                newItem.setTableName(lastTable);
                newItem.setJoin(join);
                newPath.add(newItem);
                tek.add(newPath);
                continue;
            }
            // The same closing step applies when the join is stored from the target's side. The
            // item still records the join, and parseRoute detects the reversed direction from the
            // item's table name.
            if (lastTable.equalsIgnoreCase(join.getTableName()) && tekTable.equalsIgnoreCase(join.getRelTableName())) {
                // директна връзка в обратна посока
                ArrayList<SprRouteItem> newPath = new ArrayList<>();
                newPath.addAll(path);
                SprRouteItem newItem = new SprRouteItem();
                newItem.setTableName(lastTable);
                newItem.setJoin(join);
                newPath.add(newItem);
                tek.add(newPath);
                continue;
            }

            // Only tables not yet on the path are entered. This keeps each route free of cycles
            // and makes the recursion finite.
            if (tekTable.equalsIgnoreCase(join.getTableName()) && !containsTable(join.getRelTableName(), path)) {
                // продължаваме от текущата таблица към свързаната с нея
                ArrayList<SprRouteItem> newPath = new ArrayList<>();
                newPath.addAll(path);
                SprRouteItem newItem = new SprRouteItem();
                newItem.setTableName(join.getRelTableName());
                newItem.setJoin(join);
                newPath.add(newItem);
                tek.addAll(recRoute(newPath, lastTable, joins));
                continue;
            }
            if (tekTable.equalsIgnoreCase(join.getRelTableName()) && !containsTable(join.getTableName(), path)) {
                // продължаваме по връзката в обратна посока
                ArrayList<SprRouteItem> newPath = new ArrayList<>();
                newPath.addAll(path);
                SprRouteItem newItem = new SprRouteItem();
                newItem.setTableName(join.getTableName());
                newItem.setJoin(join);
                newPath.add(newItem);
                tek.addAll(recRoute(newPath, lastTable, joins));
            }

        }
        // An empty list means no route from this path prefix reaches lastTable.
        return tek;
    }

    /**
     * Помощен метод за нуждите на рекурсията
     */
    private boolean containsTable(String tableName, ArrayList<SprRouteItem> list) {
        // Case-insensitive, matching the comparisons made in the route search.
        for (SprRouteItem tek : list) {
            if (tek.getTableName().equalsIgnoreCase(tableName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Изгражда SQL заявката и заявката за броя на записите по подадения обект.
     *
     * @param object обектът с атрибутите на справката
     * @param decodeValues дали стойностите на класификациите да се декодират
     * @param journal дали да се подготви запис за журнала
     * @return метаданните на заявката
     */
    public UniSelectMetadata createSQL(SprObject object, boolean decodeValues, boolean journal) throws DbErrorException, UnexpectedResultException {
        // Both the object and the system code are checked before any field is cleared, so a
        // rejected call leaves the previous build's lists untouched.
        if (object == null) {
            throw new UnexpectedResultException("\u041f\u043e\u0434\u0430\u0434\u0435\u043d \u0435 NULL \u043e\u0431\u0435\u043a\u0442 \u0437\u0430 \u0438\u0433\u0440\u0430\u0436\u0434\u0430\u043d\u0435 \u043d\u0430 \u0441\u043f\u0440\u0430\u0432\u043a\u0430 !");
        }
        if (aisId == null) {
            throw new UnexpectedResultException("\u041f\u043e\u0434\u0430\u0434\u0435\u043d \u0435 NULL \u043a\u043e\u0434 \u043d\u0430 \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u043e\u043d\u043d\u0430 \u0441\u0438\u0441\u0442\u0435\u043c\u0430 () !");
        }

        // Everything a previous call filled is reset here; headers gets a new map, as the previous
        // call's metadata keeps its own.
        uslovia.clear();
        aliasMap.clear();
        joins.clear();
        columns.clear();
        columnTypes.clear();
        headers = new LinkedHashMap<>();
        // The root object's model entry supplies the main table and its primary key column.
        SystemObject tempObj = sd.getModel().getObject(object.getCodeObject(), lang, aisId);
        if (tempObj == null) {
            throw new UnexpectedResultException("\u0412 H2 \u0431\u0430\u0437\u0430\u0442\u0430 \u043d\u0435 \u0441\u0435 \u043d\u0430\u043c\u0438\u0440\u0430 \u043e\u0431\u0435\u043a\u0442 \u0441 \u043a\u043e\u0434 " + object.getCodeObject());
        }
        // Table names are trimmed and upper-cased here and throughout. The lookups in usedTables
        // and aliasMap are case-sensitive, so every key must be normalised the same way.
        String objectTable = tempObj.getTableName() == null ? null : tempObj.getTableName().trim().toUpperCase();
        if (objectTable == null) {
            throw new UnexpectedResultException("\u0412 H2 \u0431\u0430\u0437\u0430\u0442\u0430 \u043d\u0435 \u0441\u0435 \u043d\u0430\u043c\u0438\u0440\u0430 \u0442\u0430\u0431\u043b\u0438\u0446\u0430 \u0441 \u0438\u043c\u0435 " + tempObj.getTableName());
        }
        // The caller's object is changed here and keeps the normalised table name after the call.
        object.setTableName(objectTable);

        // The first alias for a table is its bare name. Because aliasMap was just cleared, the
        // main table appears in FROM without an alias, and later references to the same table get
        // numbered aliases.
        String objectTableAlias = generateAlias(objectTable);
        UniSelectMetadata smd = new UniSelectMetadata();
        String mainTable = objectTable;
        String sql;
        // The primary key is always the first column, col1, with header ID and the number type,
        // ahead of all attribute columns.
        columns.add(mainTable + "." + tempObj.getPkColName());
        headers.put("ID", mainTable);
        columnTypes.add(Constants.CODE_ZNACHENIE_ATTRIB_NUMBER);

        // Stored in a field before processObject because addColumnToSQLQuery reads it deep inside
        // the recursion.
        this.decodeValues = decodeValues;
        processObject(object, objectTable, objectTableAlias);

        String sqlCount = "select count (*) ";
        // DISTINCT removes the repeated rows that left outer joins produce when several child rows
        // match one parent row.
        sql = "SELECT DISTINCT ";

        String separator = " ";
        int counter = 0;
        // Each column gets the alias colN, counting from 1, and its type is stored under the same
        // alias. Example: columns [EMP.ID, EMP1.NAME] give 'SELECT DISTINCT  EMP.ID col1,
        // EMP1.NAME col2', with types stored under col1 and col2.
        for (String col : columns) {
            counter++;
            sql = sql + separator + col + " col" + counter;
            separator = ", ";
            smd.getColumnTypes().put("col" + counter, columnTypes.get(counter - 1));
        }

        sql = sql + " FROM " + mainTable + " ";
        sqlCount = sqlCount + " FROM " + mainTable + " ";

        // Joins are appended in generation order, so each alias appears after the join that
        // introduces it.
        for (String col : joins) {
            sql = sql + col + " ";
            sqlCount = sqlCount + col + " ";
        }
        // Each condition is followed by ' AND ', and the final five characters are cut, which
        // removes exactly the trailing ' AND '. Example: conditions [a, b] give ' WHERE a AND b'.
        if (uslovia.size() > 0) {
            sql = sql + " WHERE ";
            sqlCount = sqlCount + " WHERE ";
            for (String uslovie : uslovia) {
                sql = sql + uslovie + " AND ";
                sqlCount = sqlCount + uslovie + " AND ";
            }
            sql = sql.substring(0, sql.length() - 5);
            sqlCount = sqlCount.substring(0, sqlCount.length() - 5);
        }

        // The count query wraps the finished DISTINCT select, so it counts result rows, not joined
        // rows. The dialect test below is a substring match, so any dialect name containing
        // SQLSERVER or POSTGRESQL gets the subquery alias.
        String sqlCountV2 = "select count (*) from (" + sql + ")";
        // За SQL Server и PostgreSQL подзаявките трябва да имат алиас
        if (dialect.indexOf("SQLSERVER") != -1 || dialect.indexOf("POSTGRESQL") != -1) {
            sqlCountV2 = sqlCountV2 + " as fff";
        }

        smd.setSql(sql);

        smd.setSqlCount(sqlCountV2);
        smd.setTableHeaders(headers);

        // подготвяне на записа за журнала
        if (journal) {
            // The journal entry records the action code, the current time and the report object
            // marshalled to XML.
            SystemJournal jur = new SystemJournal();
            jur.setCodeAction(14);
            jur.setDateAction(new Date());

            try {
                // A marshalling failure does not stop the build. The XML stays unset, and a fixed
                // message is written into the object identifier instead.
                jur.setObjectXml(JAXBHelper.objectToXml(object, true));
            } catch (Exception e) {
                jur.setIdentObject("\u0413\u0440\u0435\u0448\u043a\u0430 \u043f\u0440\u0438 \u043c\u0430\u0440\u0448\u0435\u043b\u0438\u0440\u0430\u043d\u0435 \u043d\u0430 \u043e\u0431\u0435\u043a\u0442 \u0437\u0430 \u0441\u043f\u0440\u0430\u0432\u043a\u0430.");
            }
            smd.setJournal(jur);
        }

        return smd;
    }

    /**
     * Основен рекурсивен метод за изграждане на join-ите, условията и колоните.
     * Изхожда от подадения обект и обхожда неговите атрибути и свързаните с него обекти.
     */
    private void processObject(SprObject object, String objectTable, String objectTableAlias) throws DbErrorException, UnexpectedResultException {
        String oldDataObject = datObject;
        // запомняме вече използваните таблици и техните алиаси
        List<String> usedTables = new ArrayList<>();
        // usedTables and usedAlias are local to this call. A table reached again inside a nested
        // object therefore gets a new alias and its own join instead of reusing the outer one.
        Map<String, String> usedAlias = new HashMap<>();

        if (object == null) {
            throw new UnexpectedResultException("\u041f\u043e\u0434\u0430\u0434\u0435\u043d \u0435 NULL \u043e\u0431\u0435\u043a\u0442 \u0437\u0430 \u0438\u0433\u0440\u0430\u0436\u0434\u0430\u043d\u0435 \u043d\u0430 \u043f\u043e\u0440\u0435\u0434\u043d\u043e \u043d\u0438\u0432\u043e \u043e\u0442 \u0443\u043d\u0438\u0432\u0435\u0440\u0441\u0430\u043b\u043d\u0430\u0442\u0430 \u0441\u043f\u0440\u0430\u0432\u043a\u0430 !");
        }
        if (object.getCodeObject() == null) {
            throw new UnexpectedResultException("\u041f\u043e\u0434\u0430\u0434\u0435\u043d \u0435 \u043e\u0431\u0435\u043a\u0442 \u0441 NULL codeObject \u0437\u0430 \u0438\u0433\u0440\u0430\u0436\u0434\u0430\u043d\u0435 \u043d\u0430 \u043f\u043e\u0440\u0435\u0434\u043d\u043e \u043d\u0438\u0432\u043e \u043e\u0442 \u0443\u043d\u0438\u0432\u0435\u0440\u0441\u0430\u043b\u043d\u0430\u0442\u0430 \u0441\u043f\u0440\u0430\u0432\u043a\u0430 !");
        }
        if (objectTable == null) {
            throw new UnexpectedResultException("\u041d\u0435 \u0435 \u043f\u043e\u0434\u0430\u0434\u0435\u043d\u0430 \u0442\u0430\u0431\u043b\u0438\u0446\u0430 \u0437\u0430 \u0438\u0433\u0440\u0430\u0436\u0434\u0430\u043d\u0435 \u043d\u0430 \u043f\u043e\u0440\u0435\u0434\u043d\u043e \u043d\u0438\u0432\u043e \u0432 \u0443\u043d\u0438\u0432\u0435\u0440\u0441\u0430\u043b\u043d\u0430\u0442\u0430 \u0441\u043f\u0440\u0430\u0432\u043a\u0430 !");
        }
        // Normalised the same way as in createSQL, so it matches the attribute table names later
        // added to usedTables.
        objectTable = objectTable.trim().toUpperCase();

        // Registering the object's own table first lets attributes stored in that table reuse the
        // object's alias with no extra join.
        usedTables.add(objectTable);
        usedAlias.put(objectTable, objectTableAlias);

        // добавят се потребителски условия от обекта
        SystemObject tempObj = sd.getModel().getObject(object.getCodeObject(), lang, aisId);
        if (tempObj == null) {
            throw new UnexpectedResultException("\u0412 H2 \u0431\u0430\u0437\u0430\u0442\u0430 \u043d\u0435 \u0441\u0435 \u043d\u0430\u043c\u0438\u0440\u0430 \u043e\u0431\u0435\u043a\u0442 \u0441 \u043a\u043e\u0434 " + object.getCodeObject());
        }
        // The object's extra condition is written with the bare table name, and every 'TABLE.'
        // prefix in it is rewritten to this level's alias. Example: table EMP with alias EMP1
        // turns 'EMP.ACTIVE = 1' into 'EMP1.ACTIVE = 1'. On the table's first use the alias equals
        // the name, so nothing changes.
        if (tempObj.getAddCondition() != null && tempObj.getAddCondition().trim().length() > 0) {
            if (!objectTableAlias.trim().isEmpty()) {
                uslovia.add(tempObj.getAddCondition().replaceAll(objectTable + "\\.", objectTableAlias + "."));
            } else {
                uslovia.add(tempObj.getAddCondition());
            }
        }

        // The table's model entry tells whether this object has a date column for decoding
        // classifications.
        SystemTable currObjectTable = sd.getModel().getTable(tempObj.getTableName(), aisId);
        if (currObjectTable == null) {
            throw new UnexpectedResultException("\u0412 H2 \u0431\u0430\u0437\u0430\u0442\u0430 \u043d\u0435 \u0441\u0435 \u043d\u0430\u043c\u0438\u0440\u0430 \u0442\u0430\u0431\u043b\u0438\u0446\u0430 \u0441 \u0438\u043c\u0435 " + tempObj.getTableName());
        }

        if (currObjectTable != null && currObjectTable.getDateOtColName() != null) {

            // The date column of the enclosing level is kept in oldDataObject and restored at the
            // end of this call, so classifications in a nested object are decoded by that object's
            // own date column and the outer level gets its own back; an object without a date
            // column keeps and restores the enclosing one.
            oldDataObject = datObject;

            datObject = objectTableAlias + "." + currObjectTable.getDateOtColName();
        }

        // атрибутите, свързани с други обекти, се обработват след останалите
        List<SprAttributes> otherAttr = new ArrayList<>();

        String attrTable;
        String attrAliasTable;

        // Pass 1 - обхождат се точковите атрибути и се изграждат необходимите join-и и условия
        for (SprAttributes tek : object.getAttributes()) {
            // Reset for each attribute so no alias carries over from the previous iteration.
            attrTable = "";
            attrAliasTable = "";
            SystemAttribute attr = sd.getModel().getAttribute(tek.getCodeAttr(), lang, aisId);
            if (attr == null) {
                throw new UnexpectedResultException("\u0412 H2 \u0431\u0430\u0437\u0430\u0442\u0430 \u043d\u0435 \u0441\u0435 \u043d\u0430\u043c\u0438\u0440\u0430 \u0430\u0442\u0440\u0438\u0431\u0443\u0442 \u0441 \u043a\u043e\u0434 " + tek.getCodeAttr());
            }
            // атрибутите към други обекти се оставят за втория пас
            if (attr.getAttrType() <= 4 && tek.getObject() != null) {
                // Attributes that lead to a nested object are deferred to the second pass. This
                // way every plain attribute of this level has joined its table before nested
                // levels add their joins. An attribute with a nested object but a type above 4 is
                // treated as a plain attribute.
                otherAttr.add(tek);
                continue;
            }

            // A plain attribute must name its table in the model, otherwise the build stops.
            attrTable = attr.getTableName();
            if (attrTable == null) {
                throw new UnexpectedResultException("\u0417\u0430 \u0430\u0442\u0440\u0438\u0431\u0443\u0442 \u0441 \u043c\u043d\u0435\u043c\u043e\u043d\u0438\u043a\u0430 " + attr.getSysname() + " \u043d\u044f\u043c\u0430 \u0437\u0430\u0434\u0430\u0434\u0435\u043d\u0430 \u0442\u0430\u0431\u043b\u0438\u0446\u0430 \u0432 \u043c\u043e\u0434\u0435\u043b\u0430 !");
            }
            attrTable = attrTable.trim().toUpperCase();

            // ако таблицата я няма в списъка с вече добавени таблици, се прави път до нея
            if (!usedTables.contains(attrTable)) {
                // This is the first attribute from this table at this level. The table gets an
                // alias, the attribute's extra condition is added once with the prefix rewritten
                // to that alias, and the table is joined to the object's table along the first
                // model route.
                attrAliasTable = generateAlias(attrTable);
                usedAlias.put(attrTable, attrAliasTable);
                String attrUslovie = attr.getAddCondition();
                if (attrUslovie != null && attrUslovie.trim().length() > 0) {
                    uslovia.add(attrUslovie.replaceAll(attrTable + "\\.", attrAliasTable + "."));
                }
                parseRoute(objectTable, objectTableAlias, attrTable, attrAliasTable);
                // Recorded after the route is joined, so later attributes from the same table at
                // this level reuse this alias and add no second join.
                usedTables.add(attrTable);
            } else {
                // The key is already upper-cased. The alias comes either from an earlier attribute
                // or from the object itself.
                attrAliasTable = usedAlias.get(attrTable.trim().toUpperCase());
            }

            // добавят се условия, ако са зададени
            addValues(attr, tek, attrAliasTable);
            // колоната се добавя, ако атрибутът се показва в резултата
            if (tek.isShowInResult()) {
                // Filter conditions were added above whether or not the attribute is shown;
                // showing it only adds the column.
                addColumnToSQLQuery(tek, attr, attrAliasTable);
            }

        }

        // ----------- END OF PASS 1 ------------------

        String nextObjectTable;
        String nextObjectTableAlias;

        // Pass 2 - атрибутите, свързани с други обекти

        for (SprAttributes tek : otherAttr) {
            // Each deferred attribute is looked up again. Only types 1 and 2 add joins and recurse
            // below, so any other deferred type adds nothing.
            SystemAttribute attr = sd.getModel().getAttribute(tek.getCodeAttr(), lang, aisId);
            if (attr == null) {
                throw new UnexpectedResultException("\u0412 H2 \u0431\u0430\u0437\u0430\u0442\u0430 \u043d\u0435 \u0441\u0435 \u043d\u0430\u043c\u0438\u0440\u0430 \u0430\u0442\u0440\u0438\u0431\u0443\u0442 \u0441 \u043a\u043e\u0434 " + tek.getCodeAttr());
            }

            // Type 2: the nested object's table refers back to this object. The join runs from
            // this object's primary key to the attribute's column in the nested table, with no
            // language condition. Example: object EMP with key ID and attribute column EMP_ID in
            // ADDR gives ' left outer join ADDR on (EMP.ID = ADDR.EMP_ID) '.
            if (attr.getAttrType() == 2) {
                // следващият обект идва от attr.getAttrObject()
                SystemObject nextObject = sd.getModel().getObject(attr.getAttrObject(), lang, aisId);
                if (nextObject == null) {
                    throw new UnexpectedResultException("\u0412 H2 \u0431\u0430\u0437\u0430\u0442\u0430 \u043d\u0435 \u0441\u0435 \u043d\u0430\u043c\u0438\u0440\u0430 \u043e\u0431\u0435\u043a\u0442 \u0441 \u043a\u043e\u0434  " + attr.getAttrObject());
                }
                nextObjectTable = nextObject.getTableName().trim().toUpperCase();

                if (nextObjectTable != null) {
                    nextObjectTable = nextObjectTable.trim().toUpperCase();
                    nextObjectTableAlias = generateAlias(nextObjectTable);
                    // join между основния обект и следващия обект
                    joins.add(generateLeftOuterJoin(objectTableAlias, tempObj.getPkColName(), nextObjectTable, nextObjectTableAlias,
                            attr.getColumnName(), null));

                    // The nested object is processed with its own alias after its join has been
                    // queued, so its own joins follow it in the list.
                    processObject(tek.getObject(), nextObjectTable, nextObjectTableAlias);
                }

            }

            // Type 1: the attribute's column holds a reference to another object. The first branch
            // handles an attribute owned by the current object; the second handles an attribute
            // owned by a different object that is reached from here.
            if (attr.getAttrType() == 1) {
                if (object.getCodeObject().intValue() == attr.getCodeObject()) {
                    // атрибутът е на текущия обект
                    String mainJoinAlias = objectTableAlias;

                    if (attr.getTableName() == null) {
                        // по подразбиране атрибутът е в таблицата на обекта
                        attr.setTableName(objectTable);
                    }

                    // If the reference column sits in a different table, that table gets a new
                    // alias and a route from the object's table. The join to the nested object
                    // then starts from that alias.
                    if (!attr.getTableName().trim().equalsIgnoreCase(tempObj.getTableName().trim())) {
                        // атрибутът е в друга таблица - прави се път до нея
                        mainJoinAlias = generateAlias(attr.getTableName());
                        parseRoute(objectTable, objectTableAlias, attr.getTableName(), mainJoinAlias);
                        LOGGER.debug("------------------------------------------------------------> {} <> {}", attr.getTableName(), tempObj.getTableName());
                    }


                    // The referenced object, its table name and its table entry must all exist in
                    // the model, otherwise the build stops.
                    SystemObject nextObject = sd.getModel().getObject(attr.getAttrObject(), lang, aisId);
                    if (nextObject == null) {
                        throw new UnexpectedResultException("\u0412 H2 \u0431\u0430\u0437\u0430\u0442\u0430 \u043d\u0435 \u0441\u0435 \u043d\u0430\u043c\u0438\u0440\u0430 \u043e\u0431\u0435\u043a\u0442 \u0441 \u043a\u043e\u0434  " + attr.getAttrObject());
                    }
                    if (nextObject.getTableName() == null) {
                        throw new UnexpectedResultException("\u0417\u0430 \u043e\u0431\u0435\u043a\u0442 \u0441 \u043c\u043d\u0435\u043c\u043e\u043d\u0438\u043a\u0430   " + nextObject.getSysname() + " \u043d\u044f\u043c\u0430 \u043e\u043f\u0438\u0441\u0430\u043d\u0430 \u0442\u0430\u0431\u043b\u0438\u0446\u0430 \u0432 \u043c\u043e\u0434\u0435\u043b\u0430 !");
                    }
                    nextObjectTable = nextObject.getTableName().trim().toUpperCase();
                    SystemTable tableN = sd.getModel().getTable(nextObjectTable, aisId);
                    if (tableN == null) {
                        throw new UnexpectedResultException("\u0412 H2 \u0431\u0430\u0437\u0430\u0442\u0430 \u043d\u0435 \u0441\u0435 \u043d\u0430\u043c\u0438\u0440\u0430 \u0442\u0430\u0431\u043b\u0438\u0446\u0430 \u0441 \u0438\u043c\u0435  " + nextObjectTable);
                    }
                    // атрибутът е първичният ключ на таблицата на обекта
                    if (nextObjectTable.equalsIgnoreCase(objectTable) && attr.getColumnName().equalsIgnoreCase(tableN.getPkColName())) {
                        // When the reference is this table's own key, the nested object is the
                        // same row. It is processed on the current alias with no join.
                        processObject(tek.getObject(), objectTable, objectTableAlias);
                    } else {
                        // Otherwise the reference column is joined to the nested table's key, with
                        // a language condition when that table has a language column. Example:
                        // EMP.DEPT_ID referring to DEPT with key ID and language column LANG,
                        // language 1, gives ' left outer join DEPT on (EMP.DEPT_ID = DEPT.ID and
                        // DEPT.LANG = 1) '.
                        nextObjectTableAlias = generateAlias(nextObjectTable);
                        joins.add(generateLeftOuterJoin(mainJoinAlias, attr.getColumnName(), nextObjectTable, nextObjectTableAlias,
                                tableN.getPkColName(), tableN.getLangColName()));
                        processObject(tek.getObject(), nextObjectTable, nextObjectTableAlias);
                    }


                } else {
                    // The attribute belongs to another object. That owner object becomes the
                    // nested level and is reached through the table that holds the attribute.
                    SystemObject nextObject = sd.getModel().getObject(attr.getCodeObject(), lang, aisId);
                    if (nextObject == null) {
                        throw new UnexpectedResultException("\u0412 H2 \u0431\u0430\u0437\u0430\u0442\u0430 \u043d\u0435 \u0441\u0435 \u043d\u0430\u043c\u0438\u0440\u0430 \u043e\u0431\u0435\u043a\u0442 \u0441 \u043a\u043e\u0434  " + attr.getAttrObject());
                    }
                    if (nextObject.getTableName() == null) {
                        throw new UnexpectedResultException("\u0417\u0430 \u043e\u0431\u0435\u043a\u0442 \u0441 \u043c\u043d\u0435\u043c\u043e\u043d\u0438\u043a\u0430   " + nextObject.getSysname() + " \u043d\u044f\u043c\u0430 \u043e\u043f\u0438\u0441\u0430\u043d\u0430 \u0442\u0430\u0431\u043b\u0438\u0446\u0430 \u0432 \u043c\u043e\u0434\u0435\u043b\u0430 !");
                    }
                    nextObjectTable = nextObject.getTableName().trim().toUpperCase();

                    LOGGER.debug("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~>{}", attr.getSysname());

                    String tableAttrAsString = attr.getTableName().trim().toUpperCase();
                    SystemTable tableAttr = sd.getModel().getTable(tableAttrAsString, aisId);
                    if (tableAttr == null) {
                        throw new UnexpectedResultException("\u0412 H2 \u0431\u0430\u0437\u0430\u0442\u0430 \u043d\u0435 \u0441\u0435 \u043d\u0430\u043c\u0438\u0440\u0430 \u0442\u0430\u0431\u043b\u0438\u0446\u0430 \u0441 \u0438\u043c\u0435  " + tableAttrAsString);
                    }

                    // атрибутът е първичният ключ на таблицата на обекта
                    if (objectTable.equalsIgnoreCase(tableAttrAsString) && tableAttr.getPkColName().equalsIgnoreCase(attr.getColumnName())) {
                        // When the attribute is this table's own key, the owner object shares the
                        // current row and is processed on the current alias.
                        processObject(tek.getObject(), objectTable, objectTableAlias);
                    } else {

                        String tableAttrAlias = generateAlias(tableAttrAsString);

                        // The attribute's table is joined from this object's primary key onto the
                        // attribute column, so that column holds references back to the current
                        // object.
                        joins.add(generateLeftOuterJoin(objectTableAlias, tempObj.getPkColName(), tableAttrAsString, tableAttrAlias,
                                attr.getColumnName(), tableAttr.getLangColName()));


                        // If the owner object's table differs from the attribute's table, a route
                        // links the two and the owner gets its own alias. Otherwise the owner is
                        // processed on the attribute table's alias.
                        if (!tableAttrAsString.equalsIgnoreCase(nextObjectTable)) {
                            // таблицата на обекта е различна - прави се път от таблицата на атрибута до нея
                            String newObjectAlias = generateAlias(nextObjectTable);
                            parseRoute(tableAttrAsString, tableAttrAlias, nextObjectTable, newObjectAlias);
                            processObject(tek.getObject(), nextObjectTable, newObjectAlias);
                        } else {
                            processObject(tek.getObject(), tableAttrAsString, tableAttrAlias);
                        }
                    }

                }
            }
        }

        datObject = oldDataObject;

    }

    /**
     * Генерира алиас за таблица, уникален сред вече използваните таблици.
     */
    private String generateAlias(String tableName) {
        // Example: three calls for EMP return EMP, EMP1 and EMP2, leaving 2 in aliasMap. The
        // counter belongs to the instance and is cleared only by createSQL, so aliases stay unique
        // within one query across all recursion levels.
        Integer cnt = aliasMap.get(tableName);
        if (cnt == null) {
            aliasMap.put(tableName, 0);
            return tableName;
        } else {
            aliasMap.put(tableName, cnt + 1);
            return tableName + (cnt + 1);
        }
    }

    /**
     * Намира пътищата между двете таблици по връзките от модела.
     */
    private ArrayList<ArrayList<SprRouteItem>> createRoute(String table1, String table2) throws DbErrorException {
        // Every call searches all model joins for the system and returns every route found, in
        // search order.
        List<SystemTableJoin> tJoins = sd.getModel().getTableJoins(aisId);
        return doRoutes(table1, table2, tJoins);
    }

    /**
     * Добавя join-ите по първия намерен път между първата и последната таблица.
     * Алиасите на междинните таблици се генерират, а тези на двете крайни се подават.
     */
    public void parseRoute(String firstTableName, String firstTableAlias, String lastTableName, String lastTableAlias) throws DbErrorException, UnexpectedResultException {
        // Only the first route is used. When no route is found, nothing is added to joins.
        ArrayList<ArrayList<SprRouteItem>> routes = createRoute(firstTableName, lastTableName);
        if (routes != null && routes.size() > 0) {
            ArrayList<SprRouteItem> route = routes.get(0);
            // алиасите на таблиците по пътя
            Map<String, String> usedAliases = new HashMap<>();
            List<String> usedTables = new ArrayList<>();
            // Both end tables are registered with the caller's aliases, so route steps that reach
            // them reuse those aliases, while tables in between get fresh ones.
            usedTables.add(firstTableName);
            usedTables.add(lastTableName);

            usedAliases.put(firstTableName, firstTableAlias);
            usedAliases.put(lastTableName, lastTableAlias);

            // Steps are applied in path order. The old table of each step has therefore already
            // received its alias from the start entry or from an earlier step.
            for (SprRouteItem tek : route) {
                if (tek.getJoin() == null) {
                    continue;
                }
                String oldTable = tek.getJoin().getTableName();
                String oldTableColumn = tek.getJoin().getJoinColumn();

                String newTable = tek.getJoin().getRelTableName();
                String newTableAlias = "";
                String newTableColumn = tek.getJoin().getRelJoinColumn();

                if (oldTable != null) {
                    oldTable = oldTable.trim().toUpperCase();
                }
                if (newTable != null) {
                    newTable = newTable.trim().toUpperCase();
                }
                // The item's table name is the table this step reached. If it equals the join's
                // own table, the join was walked from its related side, so the sides are swapped
                // to keep oldTable as the table already joined.
                if (tek.getTableName().trim().equalsIgnoreCase(oldTable)) {
                    // връзката е обходена в обратна посока - разменяме таблиците и колоните

                    String tmp = newTable;
                    newTable = oldTable;
                    oldTable = tmp;

                    tmp = newTableColumn;
                    newTableColumn = oldTableColumn;
                    oldTableColumn = tmp;
                }

                // ако таблицата я няма в списъка с вече добавени таблици, ѝ се генерира алиас
                if (newTable != null && !usedTables.contains(newTable)) {
                    newTableAlias = generateAlias(newTable);
                    usedTables.add(newTable);
                } else {
                    newTableAlias = usedAliases.get(newTable);
                }
                // For a new table this records its alias for the following steps; for an end table
                // it puts back the alias it already has.
                usedAliases.put(newTable, newTableAlias);
                String oldTableAlias = usedAliases.get(oldTable);

                // The reached table's model entry supplies its language column for the join
                // condition. A table missing from the model stops the build.
                SystemTable table = sd.getModel().getTable(newTable, aisId);
                if (table == null) {
                    throw new UnexpectedResultException("\u0412 H2 \u0431\u0430\u0437\u0430\u0442\u0430 \u043d\u0435 \u0441\u0435 \u043d\u0430\u043c\u0438\u0440\u0430 \u0442\u0430\u0431\u043b\u0438\u0446\u0430 \u0441 \u0438\u043c\u0435  " + newTable);
                }

                if (newTable != null) {
                    joins.add(generateLeftOuterJoin(oldTableAlias, oldTableColumn, newTable, newTableAlias, newTableColumn,
                            table.getLangColName()));
                }
            }

        }
    }

    /**
     * Добавя потребителско условие според атрибута и неговата стойност
     */
    private void addValues(SystemAttribute attr, SprAttributes tek, String aliasTable) {
        // The is-missing flag takes precedence over the is-not-missing flag, and both take
        // precedence over any values, which are then ignored.
        if (tek.isAttrIsMissing()) {
            uslovia.add(aliasTable + "." + attr.getColumnName() + " is null");
        } else if (tek.isAttrIsNotMissing()) {
            uslovia.add(aliasTable + "." + attr.getColumnName() + " is not null");
        } else {
            // Dispatches on the attribute's type code. A type not listed here adds no condition.
            switch (attr.getAttrType()) {
                case Constants.CODE_ZNACHENIE_ATTRIB_TEKST:
                    addTekstRange(attr.getColumnName(), tek.getValues(), aliasTable);
                    break;
                case Constants.CODE_ZNACHENIE_ATTRIB_CLOB:
                    addClobRange(attr.getColumnName(), tek.getValues(), aliasTable);
                    break;
                case Constants.CODE_ZNACHENIE_ATTRIB_NUMBER:
                    addNumberRange(attr.getColumnName(), tek.getValues(), aliasTable);
                    break;
                case Constants.CODE_ZNACHENIE_ATTRIB_DATE:
                    addDateRange(attr.getColumnName(), tek.getValues(), aliasTable);
                    break;
                case Constants.CODE_ZNACHENIE_ATTRIB_TIME:
                    addTimeRange(attr.getColumnName(), tek.getValues(), aliasTable);
                    break;
                case Constants.CODE_ZNACHENIE_ATTRIB_DATE_TIME:
                    addDateTimeRange(attr.getColumnName(), tek.getValues(), aliasTable);
                    break;
                case Constants.CODE_ZNACHENIE_ATTRIB_CLASSIFIKACIONEN:
                    addClassifRange(attr.getColumnName(), tek, aliasTable);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Добавя условие за числова стойност към масива от условия.
     */
    private void addNumberRange(String columnName, List<SprValues> values, String aliasTable) {
        // No values means no condition at all for this attribute.
        if (values == null || values.size() == 0) {
            return;
        }

        // Each value adds one term, and the terms are joined with OR inside a single pair of
        // parentheses. orClause is empty only before the first term.
        String orClause = "";
        String uslovie = "(";

        for (SprValues value : values) {
            // при равни граници - условие за равенство
            if (value.getIntOt() != null && value.getIntDo() != null && value.getIntOt().equals(value.getIntDo())) {
                uslovie = uslovie + orClause + aliasTable + "." + columnName + " = " + value.getIntOt();
                orClause = " OR ";
                // The continue is required. Without it the last check below would also match equal
                // bounds and add a duplicate range term.
                continue;
            }
            if (value.getIntOt() != null && value.getIntDo() == null) {
                uslovie = uslovie + orClause + aliasTable + "." + columnName + " >= " + value.getIntOt();
                orClause = " OR ";
            }
            if (value.getIntOt() == null && value.getIntDo() != null) {
                uslovie = uslovie + orClause + aliasTable + "." + columnName + " <= " + value.getIntDo();
                orClause = " OR ";
            }
            if (value.getIntOt() != null && value.getIntDo() != null) {
                uslovie = uslovie + orClause + " (" + aliasTable + "." + columnName + " >= " + value.getIntOt() + " AND " + aliasTable
                        + "." + columnName + " <= " + value.getIntDo() + ")";
                orClause = " OR ";
            }
        }
        // Example: values (5,5) and (10,none) on column AGE with alias EMP give '(EMP.AGE = 5 OR
        // EMP.AGE >= 10)'.
        uslovie = uslovie + ")";
        uslovia.add(uslovie);
    }

    /**
     * Добавя условие за класификация към масива от условия.
     */
    private void addClassifRange(String columnName, SprAttributes attr, String aliasTable) {
        if (attr == null || attr.getValues() == null || attr.getValues().size() == 0) {
            return;
        }

        // списък с избраните стойности - с вътрешни или външни кодове
        List<String> allValues = new ArrayList<>();
        // Each code takes one of three forms, chosen per attribute. External string codes are
        // quoted with embedded quotes doubled, external numeric codes go through toNumericLiteral,
        // and internal codes are written as plain numbers.
        for (SprValues val : attr.getValues()) {
            if (attr.isUsingExtCode()) {
                if (attr.isUsingStringCodes()) {
                    String codeExt = val.getCodeItemExt() == null ? null : val.getCodeItemExt().replace("'", "''");
                    allValues.add("'" + codeExt + "'");
                } else {
                    allValues.add(toNumericLiteral(val.getCodeItemExt()));
                }
            } else {
                allValues.add("" + val.getCodeItem());
            }
        }

        // при една стойност - условие за равенство, иначе in
        if (allValues.size() == 1) {
            uslovia.add(aliasTable + "." + columnName + " = " + allValues.get(0));
        } else {
            // The list's toString gives '[a, b]'; the brackets are cut off and replaced by
            // parentheses. Example: internal codes 1, 2, 3 give 'EMP.STATUS in ( 1, 2, 3 )', while
            // a single code 1 gives 'EMP.STATUS = 1'.
            String parm = "" + allValues;
            parm = "( " + parm.substring(1, parm.length() - 1) + " )";
            uslovia.add(aliasTable + "." + columnName + " in " + parm);
        }
    }

    /**
     * Преобразува числов външен код в SQL литерал.
     */
    private static String toNumericLiteral(String code) {
        // A null code gives a null result.
        if (code == null) {
            return null;
        }
        // Parsing through BigDecimal means only text that forms a number reaches the SQL; anything
        // else throws NumberFormatException. The plain form never uses an exponent. Example: ' 007
        // ' gives '7' and '1E3' gives '1000'.
        return new BigDecimal(code.trim()).toPlainString();
    }

    /**
     * Добавя условие за текстова стойност към масива от условия.
     */
    private void addTekstRange(String columnName, List<SprValues> values, String aliasTable) {
        // No values means no condition at all for this attribute.
        if (values == null || values.size() == 0) {
            return;
        }

        String orClause = "";
        String uslovie = "(";
        String tekst = "";
        for (SprValues value : values) {
            // A value without text adds no term.
            if (value.getTekst() != null) {
                tekst = value.getTekst();
                // вид на търсенето: 2 - съдържа, 3 - започва с, 4 - завършва на
                if (value.getTypeText() != null) {
                    if (value.getTypeText() == 2) {
                        tekst = "*" + value.getTekst() + "*";
                    } else if (value.getTypeText() == 3) {
                        tekst = value.getTekst() + "*";
                    } else if (value.getTypeText() == 4) {
                        tekst = "*" + value.getTekst();
                    }
                }
                // An exact match is the default. Any '*' or '?' switches the term to like, and
                // only '*' is rewritten to '%'. Both sides are upper-cased, so matching ignores
                // case, and quotes are doubled after upper-casing. Example: text ivan with type 3
                // becomes 'ivan*' and gives ' upper(EMP.NAME)  like  'IVAN%''.
                String comp = " = ";
                if (tekst.contains("*") || tekst.contains("?")) {
                    comp = " like ";
                    tekst = tekst.replaceAll("\\*", "%");
                }
                uslovie = uslovie + orClause + " upper(" + aliasTable + "." + columnName + ") " + comp + " '" + tekst.toUpperCase().replace("'", "''")
                        + "'";
                orClause = " OR ";
            }
        }

        uslovie = uslovie + ")";
        uslovia.add(uslovie);
    }

    /**
     * Добавя условие за текстова CLOB стойност към масива от условия.
     */
    private void addClobRange(String columnName, List<SprValues> values, String aliasTable) {
        // No values means no condition at all for this attribute.
        if (values == null || values.size() == 0) {
            return;
        }

        String orClause = "";
        String uslovie = "(";
        String tekst = "";
        for (SprValues value : values) {
            if (value.getTekst() != null) {
                tekst = value.getTekst();
                // вид на търсенето: 2 - съдържа, 3 - започва с, 4 - завършва на
                if (value.getTypeText() != null) {
                    if (value.getTypeText() == 2) {
                        tekst = "*" + value.getTekst() + "*";
                    } else if (value.getTypeText() == 3) {
                        tekst = value.getTekst() + "*";
                    } else if (value.getTypeText() == 4) {
                        tekst = "*" + value.getTekst();
                    }
                }
                // CLOB terms always use like, after the same wildcard mapping as plain text. The
                // dialect is upper-cased before this test, and a dialect matching none of the
                // three names adds no term for the value.
                if (dialect.toUpperCase().indexOf("ORACLE") != -1) {
                    tekst = tekst.replaceAll("\\*", "%");

                    uslovie = uslovie + orClause + " upper(" + aliasTable + "." + columnName + ") like '" + tekst.toUpperCase().replace("'", "''") + "'";
                    orClause = " OR ";
                }
                if (dialect.toUpperCase().indexOf("POSTGRESQL") != -1) {
                    tekst = tekst.replaceAll("\\*", "%");
                    uslovie = uslovie + orClause + " upper(" + aliasTable + "." + columnName + ") like '" + tekst.toUpperCase().replace("'", "''") + "'";
                    orClause = " OR ";
                }
                if (dialect.toUpperCase().indexOf("SQLSERVER") != -1) {
                    tekst = tekst.replaceAll("\\*", "%");
                    uslovie = uslovie + orClause + " upper(" + aliasTable + "." + columnName + ") like '" + tekst.toUpperCase().replace("'", "''") + "'";
                    orClause = " OR ";
                }
            }
        }

        uslovie = uslovie + ")";
        uslovia.add(uslovie);
    }

    /**
     * Добавя условие за дата стойност към масива от условия
     */
    private void addDateRange(String columnName, List<SprValues> values, String aliasTable) {
        // Works like addNumberRange: equal bounds give equality, one bound gives an open range,
        // two bounds give a closed range, and all terms are joined with OR. DialectConstructor
        // renders each bound as a date-only literal for the dialect.
        if (values == null || values.size() == 0) {
            return;
        }

        String orClause = "";
        String uslovie = "(";
        for (SprValues value : values) {
            // при равни граници - условие за равенство
            if (value.getDateOt() != null && value.getDateDo() != null && value.getDateOt().equals(value.getDateDo())) {
                uslovie = uslovie + orClause + aliasTable + "." + columnName + " = "
                        + DialectConstructor.convertDateOnlyToSQLString(dialect, value.getDateOt());
                orClause = " OR ";
                continue;
            }
            if (value.getDateOt() != null && value.getDateDo() == null) {
                uslovie = uslovie + orClause + aliasTable + "." + columnName + " >= "
                        + DialectConstructor.convertDateOnlyToSQLString(dialect, value.getDateOt());
                orClause = " OR ";
            }
            if (value.getDateOt() == null && value.getDateDo() != null) {
                uslovie = uslovie + orClause + aliasTable + "." + columnName + " <= "
                        + DialectConstructor.convertDateOnlyToSQLString(dialect, value.getDateDo());
                orClause = " OR ";
            }
            if (value.getDateOt() != null && value.getDateDo() != null) {
                uslovie = uslovie + orClause + " (" + aliasTable + "." + columnName + " >= "
                        + DialectConstructor.convertDateOnlyToSQLString(dialect, value.getDateOt()) + " AND " + aliasTable + "." + columnName
                        + " <= " + DialectConstructor.convertDateOnlyToSQLString(dialect, value.getDateDo()) + ")";
                orClause = " OR ";
            }
        }

        uslovie = uslovie + ")";
        uslovia.add(uslovie);
    }

    /**
     * Добавя условие за дата и час стойност към масива от условия
     */
    private void addDateTimeRange(String columnName, List<SprValues> values, String aliasTable) {
        // Same structure as addDateRange, but each bound is rendered with convertDateToSQLString.
        if (values == null || values.size() == 0) {
            return;
        }

        String orClause = "";
        String uslovie = "(";
        for (SprValues value : values) {
            // при равни граници - условие за равенство
            if (value.getDateOt() != null && value.getDateDo() != null && value.getDateOt().equals(value.getDateDo())) {
                uslovie = uslovie + orClause + aliasTable + "." + columnName + " = "
                        + DialectConstructor.convertDateToSQLString(dialect, value.getDateOt());
                orClause = " OR ";
                continue;
            }
            if (value.getDateOt() != null && value.getDateDo() == null) {
                uslovie = uslovie + orClause + aliasTable + "." + columnName + " >= "
                        + DialectConstructor.convertDateToSQLString(dialect, value.getDateOt());
                orClause = " OR ";
            }
            if (value.getDateOt() == null && value.getDateDo() != null) {
                uslovie = uslovie + orClause + aliasTable + "." + columnName + " <= "
                        + DialectConstructor.convertDateToSQLString(dialect, value.getDateDo());
                orClause = " OR ";
            }
            if (value.getDateOt() != null && value.getDateDo() != null) {
                uslovie = uslovie + orClause + " (" + aliasTable + "." + columnName + " >= "
                        + DialectConstructor.convertDateToSQLString(dialect, value.getDateOt()) + " AND " + aliasTable + "." + columnName
                        + " <= " + DialectConstructor.convertDateToSQLString(dialect, value.getDateDo()) + ")";
                orClause = " OR ";
            }
        }

        uslovie = uslovie + ")";
        uslovia.add(uslovie);
    }

    /**
     * Добавя условие за час стойност към масива от условия
     */
    private void addTimeRange(String columnName, List<SprValues> values, String aliasTable) {
        // Same structure as addDateRange, reading the same bound fields, but each bound is
        // rendered with convertTimeToSQLString.
        if (values == null || values.size() == 0) {
            return;
        }

        String orClause = "";
        String uslovie = "(";
        for (SprValues value : values) {
            // при равни граници - условие за равенство
            if (value.getDateOt() != null && value.getDateDo() != null && value.getDateOt().equals(value.getDateDo())) {
                uslovie = uslovie + orClause + aliasTable + "." + columnName + " = "
                        + DialectConstructor.convertTimeToSQLString(dialect, value.getDateOt());
                orClause = " OR ";
                continue;
            }
            if (value.getDateOt() != null && value.getDateDo() == null) {
                uslovie = uslovie + orClause + aliasTable + "." + columnName + " >= "
                        + DialectConstructor.convertTimeToSQLString(dialect, value.getDateOt());
                orClause = " OR ";
            }
            if (value.getDateOt() == null && value.getDateDo() != null) {
                uslovie = uslovie + orClause + aliasTable + "." + columnName + " <= "
                        + DialectConstructor.convertTimeToSQLString(dialect, value.getDateDo());
                orClause = " OR ";
            }
            if (value.getDateOt() != null && value.getDateDo() != null) {
                uslovie = uslovie + orClause + " (" + aliasTable + "." + columnName + " >= "
                        + DialectConstructor.convertTimeToSQLString(dialect, value.getDateOt()) + " AND " + aliasTable + "." + columnName
                        + " <= " + DialectConstructor.convertTimeToSQLString(dialect, value.getDateDo()) + ")";
                orClause = " OR ";
            }
        }

        uslovie = uslovie + ")";
        uslovia.add(uslovie);
    }

    /**
     * Добавя в масива колони към SQL заявката.
     */
    private void addColumnToSQLQuery(SprAttributes tek, SystemAttribute attr, String attrAliasTable) {
        // дата, към която се декодират класификациите
        String datCol = datObject;
        // Classifications are decoded as of the current object's date column, or the database's
        // current date when no enclosing object has one.
        if (datCol == null) {
            datCol = DialectConstructor.getDefaultSysdate(dialect);
        }

        // Header and type are added before the column expression, so every branch below keeps them
        // at the same position as the column.
        headers.put(tek.getCustomNameAttr(), attrAliasTable);
        columnTypes.add(attr.getAttrType());
        // With decoding off, every type, including CLOB and classification, is selected as the raw
        // column.
        if (!decodeValues) {
            columns.add(attrAliasTable + "." + attr.getColumnName());
            return;
        }
        switch (attr.getAttrType()) {
            case Constants.CODE_ZNACHENIE_ATTRIB_CLOB:
                // On Oracle, only the first 4000 characters of a CLOB are selected as a string.
                // Oracle does not accept CLOB columns in a SELECT DISTINCT.
                if (dialect.indexOf("ORACLE") != -1) {
                    columns.add("dbms_lob.substr(" + attrAliasTable + "." + attr.getColumnName() + ", 4000)");
                } else {
                    columns.add(attrAliasTable + "." + attr.getColumnName());
                }
                break;
            case Constants.CODE_ZNACHENIE_ATTRIB_CLASSIFIKACIONEN:
                // A classification column becomes a single text value of the form '{decode
                // code,value,date,EXT}' or '...,INT}', built with the dialect's concatenation
                // symbol; the final part tells whether the value is an external or an internal
                // code. With symbol '||', decode code 12 and a column value of 3, the result reads
                // '{12,3,<date text>,INT}'. SQL Server needs the parts cast to VARCHAR before
                // concatenation.
                String concatSymbol = DialectConstructor.getConcatSymbol(dialect);
                if (dialect.indexOf("SQLSERVER") != -1) {
                    if (tek.isUsingExtCode()) {
                        columns.add("'{'" + concatSymbol + " CAST(" + attr.getCodeDecode() + " AS VARCHAR)" + concatSymbol + "','" + concatSymbol
                                + " CAST(" + attrAliasTable + "." + attr.getColumnName() + " AS VARCHAR)" + concatSymbol + "','" + concatSymbol
                                + DialectConstructor.convertSQLDateToString(dialect, datCol) + concatSymbol + "',EXT}'");
                    } else {
                        columns.add("'{'" + concatSymbol + " CAST(" + attr.getCodeDecode() + " AS VARCHAR)" + concatSymbol + "','" + concatSymbol
                                + " CAST(" + attrAliasTable + "." + attr.getColumnName() + " AS VARCHAR)" + concatSymbol + "','" + concatSymbol
                                + DialectConstructor.convertSQLDateToString(dialect, datCol) + concatSymbol + "',INT}'");
                    }

                } else {
                    if (tek.isUsingExtCode()) {
                        columns.add("'{'" + concatSymbol + attr.getCodeDecode() + concatSymbol + "','" + concatSymbol + attrAliasTable + "."
                                + attr.getColumnName() + concatSymbol + "','" + concatSymbol
                                + DialectConstructor.convertSQLDateToString(dialect, datCol) + concatSymbol + "',EXT}'");
                    } else {
                        columns.add("'{'" + concatSymbol + attr.getCodeDecode() + concatSymbol + "','" + concatSymbol + attrAliasTable + "."
                                + attr.getColumnName() + concatSymbol + "','" + concatSymbol
                                + DialectConstructor.convertSQLDateToString(dialect, datCol) + concatSymbol + "',INT}'");
                    }
                }
                break;
            default:
                columns.add(attrAliasTable + "." + attr.getColumnName());
                break;
        }

    }

    /**
     * Конструира стринг - ляв join към втората таблица. Добавя условие за езика, ако е подадена езикова колона.
     */
    private String generateLeftOuterJoin(String firstAlias, String firstJoinColumn, String secondTable, String secondTableAlias,
                                         String secondJoinColumn, String langColumn) {

        String joinString = " left outer join ";
        // When the alias equals the table name, which happens on the table's first use, the alias
        // is left out of the clause.
        if (secondTable.equalsIgnoreCase(secondTableAlias)) {
            joinString = joinString + secondTable + " on ";
        } else {
            joinString = joinString + secondTable + " " + secondTableAlias + " on ";
        }
        String langUslovie = "";
        // The language condition restricts rows of the joined table to the builder's language.
        if (langColumn != null) {
            langUslovie = " and " + secondTableAlias + "." + langColumn + " = " + lang;
        }
        // Example: ('EMP', 'DEPT_ID', 'DEPT', 'DEPT1', 'ID', 'LANG') with language 1 gives ' left
        // outer join DEPT DEPT1 on (EMP.DEPT_ID = DEPT1.ID and DEPT1.LANG = 1) '.
        joinString = joinString + "(" + firstAlias + "." + firstJoinColumn + " = " + secondTableAlias + "." + secondJoinColumn + langUslovie
                + ") ";
        return joinString;
    }

    /**
     * Намира кода на основния обект по името на таблицата чрез метамодела на JPA.
     */
    public Integer getCodeObjectByTableName(String connectionName, String tableName) {
        // The metamodel comes from the JPA helper for the named connection. A null table name
        // returns null.
        Metamodel metamodel = ((JPA.getUtil(connectionName)).getEntityManager().getMetamodel());
        if (tableName == null) {
            return null;
        }
        if (metamodel != null) {
            for (ManagedType<?> managedType : metamodel.getManagedTypes()) {
                try {
                    // Each managed type is instantiated through its no-argument constructor so the
                    // code can be read from an instance. Types that cannot be instantiated throw
                    // and are skipped by the empty catch.
                    Object obj = managedType.getJavaType().newInstance();
                    Table table = managedType.getJavaType().getAnnotation(Table.class);
                    if (obj instanceof TrackableEntity) {
                        // The match is on the @Table name, ignoring case, and the first matching
                        // entity in the metamodel's order wins.
                        if (table != null && table.name() != null && tableName.equalsIgnoreCase(table.name())) {
                            return ((TrackableEntity) obj).getCodeMainObject();
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
        // When no entity matches, the result is null.
        return null;
    }
}
