/*
 * Declares the data-access contract for BaseModel rows kept behind a content provider. It covers
 * inserts, updates and deletes keyed by local id, lookups that map between local ids and web
 * primary keys, listing every row, and running batched provider operations.
 */
package py.com.personal.asteriscopdv.daos;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;

import py.com.personal.asteriscopdv.models.BaseModel;

public interface GenericDao{
	public <T extends BaseModel<T>> Uri insert(T arg);
	public <T extends BaseModel<T>> void update(T arg);
	public <T extends BaseModel<T>> void deleteAll();
	public <T extends BaseModel<T>> void delete(T args);
	public String getIdByWebId(String arg);
	public String getWebId(String arg);
	public <T extends BaseModel<T>> Object getById(String arg);
	public <T extends BaseModel<T>> Object getByPK(String arg);
	public <T extends BaseModel<T>> ArrayList<T> findAll();
	/**
	 * Runs the given content provider operations under the named authority as one batch.
	 * RemoteException and OperationApplicationException propagate to the caller.
	 */
	public <T extends BaseModel<T>> void applyBatch(String authority, ArrayList<ContentProviderOperation> anuncios) throws RemoteException, OperationApplicationException;
}
