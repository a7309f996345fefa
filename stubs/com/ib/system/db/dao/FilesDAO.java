/* Stand-in for the maker's framework class com.ib.system.db.dao.FilesDAO (not available here). */
package com.ib.system.db.dao;

import com.ib.system.ActiveUser;
import com.ib.system.db.AbstractDAO;
import com.ib.system.db.dto.Files;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.ObjectInUseException;

import java.util.List;

import javax.persistence.PersistenceException;

/** Файловете на обектите: запис към обект, подмяна на съдържанието, търсене и изтриване. */
public class FilesDAO extends AbstractDAO<Files> {

	private static final long serialVersionUID = 1L;

	public FilesDAO(ActiveUser user) {
		super(Files.class, user);
	}

	/** Записва файла към обекта с id idObject и код codeObject. */
	public Files saveFileObject(Files file, Integer idObject, Integer codeObject) throws DbErrorException {
		file.setObject(idObject, codeObject);
		return save(file);
	}

	/** Файловете на обекта, в реда на записването им */
	@SuppressWarnings("unchecked")
	public List<Files> selectByFileObject(Integer idObject, Integer codeObject) throws DbErrorException {
		try {
			return getEntityManager().createQuery("select f from Files f where f.objectId = :idObj and f.objectCode = :codeObj order by f.id")
				.setParameter("idObj", idObject).setParameter("codeObj", codeObject).getResultList();
		} catch (PersistenceException e) {
			throw new DbErrorException(e);
		}
	}

	/** Подменя съдържанието на файла (напр. с подписаното) и отбелязва дали е подписан. */
	public void updateFileContent(Integer idFile, byte[] content, int signed) throws DbErrorException {
		Files file = findById(idFile);
		if (file == null) {
			throw new DbErrorException("File " + idFile + " not found");
		}
		file.setContent(content);
		file.setSigned(signed);
		save(file);
	}

	public void deleteFileObject(Files file) throws DbErrorException, ObjectInUseException {
		delete(file);
	}
}
