/*
 * Takes complete SQL text for inserts, updates, deletes and queries; writes return an int and may
 * throw DataExistException, while queries return a raw ArrayList.
 */
package com.zaldevik.core.dataAccess;

import com.zaldevik.core.dataAccess.Exceptions.DataExistException;
import com.zaldevik.core.dataAccess.Exceptions.DataNotExistException;
import com.zaldevik.core.dataAccess.Exceptions.ErrorDataAccess;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Operaciones sobre la base de datos.
 */
public interface IObjectDataAccess {

	int insert(String sentencia) throws ErrorDataAccess, DataExistException;

	int update(String sentencia) throws ErrorDataAccess, DataExistException;

	int delete(String sentencia) throws ErrorDataAccess, DataExistException;

	ArrayList find(String query) throws ErrorDataAccess, DataNotExistException;

	/**
	 * The Vector overload passes parameters apart from the query text.
	 */
	ArrayList find(String query, Vector parametros) throws ErrorDataAccess, DataNotExistException;
}
