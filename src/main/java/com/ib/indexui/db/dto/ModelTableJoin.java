/*
 * Records a join between two model tables in MODEL_TABLE_JOINS: the main table with its join
 * column, and the related table with its join column. Only the ids and column names are mapped;
 * the two table names and the two column lists are transient. A native query can instead build
 * instances through the joinConstruct mapping, which also fills in the table names, so only
 * instances built that way or filled through the setters carry them. Instances are never auditable
 * and report no main object code.
 */
package com.ib.indexui.db.dto;

import com.ib.system.db.PersistentEntity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.ColumnResult;
import javax.persistence.ConstructorResult;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.SqlResultSetMapping;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Each ColumnResult is passed to the constructor by position, so this order must match the
 * parameter order. For example, the third column, TABLE_NAME, becomes tableName and the sixth,
 * REL_TABLE_NAME, becomes relTableName.
 */
@SqlResultSetMapping(name = "joinConstruct", classes = @ConstructorResult(targetClass = ModelTableJoin.class, 
                                               columns = { 
@ColumnResult(name = "JOIN_ID", type = Integer.class),
@ColumnResult(name = "TABLE_ID", type = Integer.class),
@ColumnResult(name = "TABLE_NAME", type = String.class), 
@ColumnResult(name = "JOIN_COLUMN", type = String.class), 
@ColumnResult(name = "REL_TABLE_ID", type = Integer.class), 
@ColumnResult(name = "REL_TABLE_NAME", type = String.class),
@ColumnResult(name = "REL_JOIN_COLUMN", type = String.class)}))

@Entity
@Table(name="MODEL_TABLE_JOINS")
public class ModelTableJoin  implements PersistentEntity  {

	private static final long serialVersionUID = 1706917866087570973L;
	
	@SequenceGenerator(name="ModelTableJoin", sequenceName="SEQ_MODEL_TABLE_JOINS", allocationSize=1)
	@Id
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="ModelTableJoin")
	@Column(name="JOIN_ID")
	private Integer id;
	
	@Column(name="TABLE_ID")
	private Integer tableId;
	
	@Column(name="JOIN_COLUMN")
	private String joinColumn;
	
	@Column(name="REL_TABLE_ID")
	private Integer relTableId;
	
	@Column(name="REL_JOIN_COLUMN")
	private String relJoinColumn;
	
	// Neither name is a column of MODEL_TABLE_JOINS. Both stay null after a normal entity load and
	// are set only by the result-set constructor or the setters.
	@Transient
	private String relTableName;
	
	@Transient
	private String tableName;
		
	// Transient column lists for the main and related tables, never stored; each getter creates an
	// empty list on first read.
	@Transient
	private List<String> tableColsListJoins;

	@Transient
	private List<String> tableColsListRelJoinCol;
	
	
	public ModelTableJoin() {
		//
	}

	// Used by the "joinConstruct" result set mapping; parameter order matches its columns.
	
	public ModelTableJoin(Integer id, int tableId, String tableName, String joinColumn, 
			        int relTableId, String relTableName, String relJoinColumn) {
		super();
		this.id = id;
		// tableId and relTableId arrive as int and are boxed into the Integer fields.
		this.tableId = tableId;
		this.tableName = tableName;
		this.joinColumn = joinColumn;
		this.relTableId = relTableId;
		this.relTableName = relTableName;
		this.relJoinColumn = relJoinColumn;
	}

	public Integer getCodeMainObject() {
		return null;
	}

	@Override
	public Integer getId() {
		return id;
	}
	
	public String getJoinColumn() {
		return joinColumn;
	}
	
	public String getRelJoinColumn() {
		return relJoinColumn;
	}
	
	public Integer getRelTableId() {
		return relTableId;
	}
	
	public String getRelTableName() {
		return relTableName;
	}

	/**
	 * Колоните на главната таблица. Ако е null, се създава празен списък.
	 * @return
	 */
	public List<String> getTableColsListJoins() {
		if (tableColsListJoins == null) {
			tableColsListJoins = new ArrayList<>();
		}
		return tableColsListJoins;
	}

	/**
	 * Колоните на свързаната таблица. Ако е null, се създава празен списък.
	 * @return
	 */
	public List<String> getTableColsListRelJoinCol() {
		if (tableColsListRelJoinCol == null) {
			tableColsListRelJoinCol = new ArrayList<>();
		}
		return tableColsListRelJoinCol;
	}
	
	public Integer getTableId() {
		return tableId;
	}
	
	public String getTableName() {
		return tableName;
	}

	public boolean isAuditable() {
		return false;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setJoinColumn(String joinColumn) {
		this.joinColumn = joinColumn;
	}

	public void setRelJoinColumn(String relJoinColumn) {
		this.relJoinColumn = relJoinColumn;
	}
	
	public void setRelTableId(Integer relTableId) {
		this.relTableId = relTableId;
	}
	
	public void setRelTableName(String relTableName) {
		this.relTableName = relTableName;
	}
		
	public void setTableColsListJoins(List<String> tableColsListJoins) {
		this.tableColsListJoins = tableColsListJoins;
	}
	
	public void setTableColsListRelJoinCol(List<String> tableColsListRelJoinCol) {
		this.tableColsListRelJoinCol = tableColsListRelJoinCol;
	}
	
	public void setTableId(Integer tableId) {
		this.tableId = tableId;
	}
	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
