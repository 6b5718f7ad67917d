package com.zaldevik.core.dataAccess;

/**
 * Base de las factorias de acceso a datos.
 */
public abstract class DataAccessFactory {

	public abstract IObjectDataAccess getObjectDataAccess();
}
