/*
 * Pages through the messages of one mail folder for a PrimeFaces lazy table, turning each message
 * into an eight-element row. The constructor asks the mailer for the folder's message count once
 * and stores it as the row count. Each load then reads one page with the connection settings and
 * the user.name and user.password credentials from the stored properties. Pages are counted from
 * the end of the folder, so the first table page holds the folder's last messages, listed in
 * reverse of the order the mailer returned them.
 */
package com.ib.indexui.pagination;

import com.ib.indexui.system.IndexUIbean;
import com.ib.indexui.utils.JSFUtils;
import com.ib.system.mail.Mailer;
import com.ib.system.mail.MyMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.primefaces.model.FilterMeta;
import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortMeta;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link LazyDataModel} implementation over the messages of a mail folder.
 *
 */
public class LazyDataModelMailList extends LazyDataModel<Object[]> implements Serializable {

	private static final long serialVersionUID = 7079476628667311492L;

	private final static Logger LOGGER = LoggerFactory.getLogger(LazyDataModelMailList.class);

    private Properties prop;
    
    private String folder;
    
	private Mailer mailer;
	
    private List<Object []> result = new ArrayList<Object []>();


	/**
	 * The row count is fetched here, once; if that fails it is only logged and the row count keeps
	 * the model's default.
	 */
	public LazyDataModelMailList(Properties prop, String folder) {
		super();

		this.prop = prop;
		this.folder = folder;
		mailer = new Mailer();
		
    	loadCountSql();
	}

    public List<Object []> load(int first, int pageSize, Map<String, SortMeta> multiSortMeta, Map<String, FilterMeta> filters) {

		// load data
		loadResults(first,pageSize);

		return result;
	}

    
	protected void loadResults(int first, int pageSize) {
		try {

			// step is one past the last row the table wants. For example, with 100 messages, first
			// 10 and pageSize 10, step is 20 and startRow becomes 81, so messages 81 to 90 are
			// read.
			int step = first+pageSize;
			
			int startRow = 1;
			// When the page is at least as large as the folder, startRow stays 1 and the read
			// starts at the folder's first message.
			if (pageSize < this.getRowCount()) {
				if (step > this.getRowCount()) {
					// The last page is clipped. With 25 messages, first 20 and pageSize 10,
					// pageSize becomes 5, step becomes 25 and startRow becomes 1, so messages 1 to
					// 5 are read.
					pageSize = this.getRowCount() - first;
					step = this.getRowCount();
				}
				
				startRow = this.getRowCount() - step + 1;
			}

			List<MyMessage> messages = mailer.read(prop, prop.getProperty("user.name"), prop.getProperty("user.password"), folder, startRow, pageSize, true);
			
			this.result = new ArrayList<Object[]>();
			
			// Walks the fetched messages backwards so that the highest-numbered message of the
			// page comes first.
			for (int i = messages.size()-1; i >=0; i--) {
				MyMessage message = messages.get(i);
				// Row layout: UID, message number, status, send date, received date, sender,
				// subject and attachment count.
				Object[] el = new Object[8];
				el[0]=message.getMessUID();
				el[1]=message.getMessageNom();
				el[2]=message.getStatus();
				el[3]=message.getSendDate();
				el[4]=message.getReceivedDate();
				el[5]=message.getFrom();
				el[6]=message.getSubject();
				int attCount = 0;
				if (message.isHaveAttachments()) {
					attCount = message.getAttachements().size();
				}
				el[7]=attCount;
				this.result.add(el);
			}

		} catch (Exception e) {
			e.printStackTrace();
			
			LOGGER.error("Erorr mail loading data: " + e.getMessage(), e);
			
			// On any failure the page is empty and an error message is queued for the user.
			this.result = new ArrayList<Object[]>();
			JSFUtils.addErrorMessage(IndexUIbean.getMessageResourceString("ui_beanMessages", "general.exception"), e);
		}
	}
	
    /**
     * calculate row count
     */
    public void loadCountSql() {


			try {
				int countRow = mailer.getMessageCount(prop, prop.getProperty("user.name"), prop.getProperty("user.password"), folder, false);
				setRowCount(countRow);
				
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
			}
		

    }
    
}
