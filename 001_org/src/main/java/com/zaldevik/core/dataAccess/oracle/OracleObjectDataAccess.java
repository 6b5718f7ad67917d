package com.zaldevik.core.dataAccess.oracle;

import com.zaldevik.core.dataAccess.Exceptions.DataExistException;
import com.zaldevik.core.dataAccess.Exceptions.DataNotExistException;
import com.zaldevik.core.dataAccess.Exceptions.ErrorDataAccess;
import com.zaldevik.core.dataAccess.IObjectDataAccess;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;
import com.zaldevik.core.trace.UtilTrazas;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Vector;

import oracle.sql.CLOB;

/**
 * Implementación de la interfaz IObjectDataAccess para el acceso a una BD
 * Oracle.
 */

public class OracleObjectDataAccess implements IObjectDataAccess  {

	/**log de salida*/
	private static ILog logger = LogFactory.getCoreLog(OracleObjectDataAccess.class.getName());

	/**Cadena que contiene el tipo de datos "clob"*/
	private static final String TYPE_CLOB = "CLOB";

	/**Connection para la ejecucion de sentencias*/
	Connection conexion;

	public OracleObjectDataAccess(Connection mi_conexion) {
		this.setConexion(mi_conexion);
	}
	
	public OracleObjectDataAccess() {
		super();
	}

	/**
	 * método que Refresca los cambios sobre una transacción de Base de Datos.
	 * @throws ErrorDataAccess Error en la ejecución de la transaccion
	 */
	public void commit() throws ErrorDataAccess{
        try {
			conexion.commit();
		} catch (SQLException e) {			
			UtilTrazas.errorStackTrace(logger, e);
			throw new ErrorDataAccess (e.getMessage()) ;
		} 
	}
	
	/**
	 * método que Cierra una conexion.
	 * @throws ErrorDataAccess Error en la ejecución de la transaccion
	 */	
	public void closeCnx()  throws ErrorDataAccess{
        try {
			conexion.close();
		} catch (SQLException e) {
			UtilTrazas.errorStackTrace(logger, e);
			throw new ErrorDataAccess (e.getMessage()) ;
		}
	}

	/***
	 * Rollback de la transacción.
	 * @throws ErrorDataAccess Error en la ejecución de la transaccion
	 */ 	
	public void rollback()  throws ErrorDataAccess{		
        try {
			conexion.rollback();
		} catch (SQLException e) {			
			UtilTrazas.errorStackTrace(logger, e);
			throw new ErrorDataAccess(e.getMessage());
		}
	}


	/**
	 * método executeUpdate(PreparedStatement sentenciaInsert) de la clase
	 * OracleObjectDataAccess
	 * <br />Funcionalidad:
	 * Realiza las operaciones Insert, Delete y Update de BD.
	 * @param sentenciaInsert PreparedStatement
	 * @return Devuelve número de filas afectadas por la operación
	 * @throws ErrorDataAccess Error en la ejecución de la transaccion
	 * @throws DataExistException If o equal clave existe en a BD. 
	 */
	public int executeUpdate(PreparedStatement sentenciaInsert)
	throws ErrorDataAccess, DataExistException{

		int result = 0;

		try
		{
			//Obtenemos el número de filas afectadas por la transacción
			result = sentenciaInsert.executeUpdate();
		}
		catch(SQLException e){	
			String errorOracle = e.getMessage();
			
			logger.error("Error Oracle"+ errorOracle);		
		 	if(errorOracle.substring(4,9).equals("00001"))
		 	{
		 		throw new DataExistException(errorOracle);
		 	}
		 	else
		 	{
		 		throw new ErrorDataAccess(errorOracle);		 		
		 	}
		}		
		finally
		{
			try {
				sentenciaInsert.close();
			}
			 catch(SQLException ee)
			 {
			}
		}
		return result;
	}
	
	/**
	 * método insert(String sentencia) de la clase
	 * OracleObjectDataAccess
	 * <br />Funcionalidad:
	 * Inserta en BD.
	 * @param sentencia La sentencia String.
	 * @return Devuelve número de filas afectadas por la operación insert
	 * @throws ErrorDataAccess Error en la ejecución de la transaccion
	 * @throws DataExistException If o equal clave existe en a BD. 
	 */
	@Override
	public int insert(String sentencia)
	throws ErrorDataAccess, DataExistException{
		return this.insert(sentencia, null);
	}

	
	/**
	 * método insert(String sentencia, Vector parametros) de la clase
	 * OracleObjectDataAccess
	 * <br />Funcionalidad:
	 * Inserta en BD.
	 * @param sentencia La sentencia String.
	 * @param parametros Vector Con los parámetros si los tuviera.
	 * @return Devuelve número de filas afectadas por la operación insert
	 * @throws ErrorDataAccess Error en la ejecución de la transaccion
	 * @throws DataExistException If o equal clave existe en a BD.
	 */
	public int insert(String sentencia, Vector parametros)
	throws ErrorDataAccess, DataExistException{
		PreparedStatement sentenciaInsert = null;
		int result = 0;
		try
		{
			//Obtenemos la sentencia preparada con los parámetros
			sentenciaInsert = this.ActualizacionAPreparar(sentencia,parametros);			
			result = executeUpdate(sentenciaInsert);
		}
		finally
		{
			try {
				if (sentenciaInsert != null) sentenciaInsert.close();
			}
			catch(SQLException ee) {
			}
		}
		//Ejecutamos la sentencia y retornamos el resultado
		return result;
	}

	/**
	 * método delete(String sentencia) de la clase
	 * OracleObjectDataAccess
	 * <br />Funcionalidad:
	 * Elimina en BD.
	 * @param sentencia La sentencia String.
	 * @return Devuelve número de filas afectadas por la operación delete
	 * @throws ErrorDataAccess Error en la ejecución de la transaccion
	 * @throws DataExistException If o equal clave existe en a BD. 
	 */
	@Override
	public int delete(String sentencia)
	throws ErrorDataAccess, DataExistException{
		return this.delete(sentencia,null);
	}
	
	/**
	 * método delete(String sentencia, Vector parametros) de la clase
	 * OracleObjectDataAccess
	 * <br />Funcionalidad:
	 * Elimina en BD.
	 * @param sentencia La sentencia String.
	 * @param parametros Vector Con los parámetros si los tuviera.
	 * @return Devuelve número de filas afectadas por la operación delete
	 * @throws ErrorDataAccess Error en la ejecución de la transaccion
	 * @throws DataExistException If o equal clave existe en a BD. 
	 */
	public int delete(String sentencia, Vector parametros)
	throws ErrorDataAccess, DataExistException{

		PreparedStatement sentenciaDelete = null;
		int result = 0;
		
		try {
			//Obtenemos la sentencia preparada con los parámetros
			sentenciaDelete = this.ActualizacionAPreparar(sentencia,parametros);
			result = executeUpdate(sentenciaDelete);
		}
		finally {
			try{
				if (sentenciaDelete != null) sentenciaDelete.close();
			}
			 catch(SQLException ee) {
			}
		}
		return result;
	}	
	
	/**
	 * método executeQuery(PreparedStatement sentencia) de la clase
	 * OracleObjectDataAccess
	 * <br />Funcionalidad:
	 * Realiza búsquedas en BD.
	 * @param sentencia PreparedStatement
	 * @return Devuelve ArrayList con los datos de la consulta
	 * @throws ErrorDataAccess Error en la ejecución de la transaccion
	 * @throws DataNotExistException If o equal clave no existe en a BD.
	 */
	public ArrayList executeQuery(PreparedStatement sentencia)
	throws ErrorDataAccess, DataNotExistException{
		
		ArrayList Vresultado = new ArrayList();
		try
		{
			//Obtenemos los registros seleccionados
			ResultSet resultado = sentencia.executeQuery();			
			//Guardamos cada fila en el vector de resultados
			while (resultado.next ())
			{
				ResultSetMetaData rsMetaData = resultado.getMetaData();
				int num_campos = rsMetaData.getColumnCount();
				for (int i = 1; i <= num_campos; i++)
				{
					//si son clob hay que hacer las operaciones necesarias para pasarlo a string
					if (rsMetaData.getColumnTypeName(i).toUpperCase().equals(OracleObjectDataAccess.TYPE_CLOB))
					{
						Clob clob = resultado.getClob(i);
						if(clob!=null)
						{
							int longitud=(int)clob.length();
							Vresultado.add(clob.getSubString(1,longitud));
						}
						else
						{
							Vresultado.add("");
						}
					}	
					else
					{
						Vresultado.add(resultado.getString(i));
					}
				}
			}
			
			if(Vresultado.size() == 0)
			{
				throw new DataNotExistException();
			}
			return Vresultado;
		}
		catch(SQLException e)
		{
			logger.error("ERROR FIND: " + e.toString());
			throw new ErrorDataAccess(e.getMessage());
			
		}
	}
	
	/**
	 * método getResultSet(PreparedStatement sentencia) de la clase
	 * OracleObjectDataAccess
	 * <br />Funcionalidad:
	 * Devuleve en formato resulseT
	 * @param sentencia PreparedStatement
	 * @return Devuelve ResultSet con los datos de la consulta, o null si hubo un error
	 * @throws ErrorDataAccess Error en la ejecución de la transaccion
	 */
	public ResultSet getResultSet(PreparedStatement sentencia)
	throws ErrorDataAccess{
		ResultSet resultado = null;
		try
		{
			//Obtenemos los registros seleccionados
			resultado = sentencia.executeQuery();
		}
		catch(Exception e)
		{
			logger.error("ERROR FIND: " + e.toString());			
		}
		return resultado;
	}	
	
	/**
	 * método find(String query) de la clase
	 * OracleObjectDataAccess
	 * <br />Funcionalidad:
	 * Lanza la consulta contra la BD.
	 * @param query La sentencia String.
	 * @return Devuelve ArrayList con los datos de la consulta ejecutada.
	 * @throws ErrorDataAccess Error en la ejecución de la transaccion.
	 * @throws DataNotExistException If o equal clave no existe en a BD.
	 */	
	@Override
	public ArrayList find(String query)
	throws ErrorDataAccess, DataNotExistException{
		return find(query, null);
	}

	/**
	 * método find(String query, Vector parametros) de la clase
	 * OracleObjectDataAccess
	 * <br />Funcionalidad:
	 * Lanza la consulta contra la BD.
	 * @param query La sentencia String.
	 * @param parametros Vector Con los parámetros si los tuviera.
	 * @return Devuelve ArrayList con los datos de la consulta ejecutada.
	 * @throws ErrorDataAccess Error en la ejecución de la transaccion.
	 * @throws DataNotExistException If o equal clave no existe en a BD.
	 */
	@Override
	public ArrayList find(String query, Vector parametros)
	throws ErrorDataAccess, DataNotExistException{

		PreparedStatement sentenciaFind = null;
		ArrayList result = null;
		try
		{
			//Obtenemos la sentencia preparada con los parámetros
			sentenciaFind = this.ActualizacionAPreparar(query,parametros);
			result = executeQuery(sentenciaFind);
		}
		finally {
			try {
				if (sentenciaFind != null) sentenciaFind.close();
			}
			catch(SQLException ee){				
				
			}
		}
		
		return result;
	}	


	/**
	 * método update(String consulta) de la clase
	 * OracleObjectDataAccess
	 * <br />Funcionalidad:
	 * Lanza la actualización contra la BD.
	 * @param consulta La sentencia String.
	 * @return Devuelve number, número de filas afectadas por la operación almacenada en formato int.
	 * @throws ErrorDataAccess Error en la ejecución de la transaccion.
	 * @throws DataExistException If o equal clave existe en a BD.
	 */		
	@Override
	public int update(String consulta)
	throws ErrorDataAccess, DataExistException{
		return this.update(consulta,null);
	}
		
	/**
	 * método update(String sentencia, Vector parametros) de la clase
	 * OracleObjectDataAccess
	 * <br />Funcionalidad:
	 * Lanza la actualización contra la BD.
	 * @param sentencia La sentencia String.
	 * @param parametros Vector Con los parámetros si los tuviera.
	 * @return Devuelve number, número de filas afectadas por la operación almacenada en formato int.
	 * @throws ErrorDataAccess Error en la ejecución de la transaccion.
	 * @throws DataExistException If o equal clave existe en a BD.
	 */			
	public int update(String sentencia, Vector parametros)
	throws ErrorDataAccess, DataExistException{
		
		//Definimos el número de filas actualizadas a 0
		int num_filas_actualizadas = 0;
		PreparedStatement sentenciaUpdate = null;
		try{
			//Obtenemos la sentencia preparada con los parámetros
			sentenciaUpdate = this.ActualizacionAPreparar(sentencia,parametros);

			num_filas_actualizadas = executeUpdate(sentenciaUpdate);
		}
		catch(Throwable e){
			try{
				if (sentenciaUpdate != null) sentenciaUpdate.close();
			}
			catch(SQLException ee){
				logger.error("BAse de DAtos: " + ee.getMessage());
				throw new ErrorDataAccess(ee.getMessage());
			}
			throw e;
		}
		try{
			sentenciaUpdate.close();
		}
		catch(SQLException ee){
			logger.error("BAse de DAtos: " + ee.getMessage());
			throw new ErrorDataAccess(ee.getMessage());
		}
		return num_filas_actualizadas;
	}

	/**
	 * metodo ConsultaAPreparar(String queryConsulta, Vector parametros) de la clase
	 * OracleObjectDataAccess
	 * <br />Funcionalidad:
	 * Prepara la consulta sobran la conexión y devuelve el PreparedStatement.
	 * @param queryConsulta La sentencia String.
	 * @param parametros Vector Con los parámetros si los tuviera.
	 * @return Devuelve PreparedStatement preparados.	 
	 * @throws SQLException.
	 */	
	public PreparedStatement ConsultaAPreparar(String queryConsulta, Vector parametros)
	 throws SQLException {
		
		PreparedStatement pstmt = null;
		try {
			if(conexion!=null)
			{
				//Preparamos el PreparedStatement con la sentencia
				pstmt = conexion.prepareStatement(queryConsulta);
				//Inicializamos los parámetros en caso de que no sean nulos
				if(parametros!=null){
					//Para cada parámetro
					for (int i = 0; i < parametros.size(); i++)
					{
						//Si el parámetro es nulo
						if (parametros.elementAt(i) == null){
							//Entonces inicializamos como nulo a DATE
							pstmt.setNull(i+1,Types.DATE);
						}else{
							//Si no es nulo, inicializamos el parámetro con el objeto correspondiente
							pstmt.setObject(i+1, parametros.elementAt(i));
						}
					}
				}
			}
		} catch (SQLException sqle) {
			logger.error("Error preparando consulta ["+queryConsulta+"] con excepcion SQL: "+ sqle.getLocalizedMessage());
		} 
		catch (Exception e) {
			logger.error("Error preparando consulta ["+queryConsulta+"] con excepcion: "+ e.getMessage());
		}
		return pstmt;	 	
	}
	
	/**
	 * metodo ActualizacionAPreparar(String queryConsulta, Vector parametros) de la clase
	 * OracleObjectDataAccess
	 * <br />Funcionalidad:
	 * Prepara la actualización sobran la conexión y devuelve el PreparedStatement.
	 * @param queryConsulta La sentencia String.
	 * @param parametros Vector Con los parámetros si los tuviera.
	 * @return Devuelve PreparedStatement preparados.	 
	 * @throws ErrorDataAccess Exception Error en la ejecucion.
	 */
	public PreparedStatement ActualizacionAPreparar(String queryConsulta, Vector parametros)
	 throws ErrorDataAccess{
		
		PreparedStatement pstmt = null;
		try {
			if(conexion!=null)
			{				
				//Preparamos el PreparedStatement con la sentencia
				pstmt = conexion.prepareStatement(queryConsulta);
				//Inicializamos los parámetros en caso de que no sean nulos
				if(parametros!=null){
					//Para cada parámetro
					for (int i = 0; i < parametros.size(); i++)
					{
						//Si el parámetro es nulo
						if (parametros.elementAt(i) == null){
							//Entonces inicializamos como nulo a DATE
							pstmt.setNull(i+1,Types.DATE);
						}else{
							//Si no es nulo, inicializamos el parámetro con el objeto correspondiente
							pstmt.setObject(i+1, parametros.elementAt(i));
						}
					}
				}
			}
		} catch (SQLException sqle) {
			logger.error("Error preparando consulta con excepcion: "+ sqle.getMessage());
			String errorOracle = sqle.getMessage();
			throw new ErrorDataAccess(errorOracle);
		} 
		catch (Exception e) {
			logger.error("Error preparando consulta con excepcion: "+ e.getMessage());
		}
		return pstmt;	 	
	}
	
	
	/**
	 * método insertUpdateClob(String sentencia, Vector parametros) de la clase
	 * OracleObjectDataAccess
	 * <br />Funcionalidad:
	 * Método para insertar updates de tipo Clob.
	 * @param sentencia La sentencia String.
	 * @param parametros Vector Con los parámetros.
	 * @return Devuelve número de filas afectadas.
	 * @throws ErrorDataAccess Error en la ejecución de la transaccion.
	 * @throws DataExistException If o equal clave existe en a BD.
	 */		
	public int insertUpdateClob(String sentencia,Vector parametros) 
		throws ErrorDataAccess, DataExistException {

			CallableStatement cs = null;
			PreparedStatement ps = null;
			Vector temporales = new Vector();
			try {				
				cs = conexion.prepareCall(" begin " +
						"DBMS_LOB.CREATETEMPORARY(?, TRUE,DBMS_LOB.SESSION); " +
						"end;"); 
				cs.registerOutParameter(1, java.sql.Types.CLOB);

				ps = conexion.prepareStatement(sentencia);
				Object vlCLOB;

				for (int x = 0; x < parametros.size(); x++) {
					if( parametros.get(x) == null )
					{
						ps.setNull(x+1,java.sql.Types.DATE);
					}else if (parametros.get(x) instanceof OracleCLOB) {
						//Un lob temporal para cada parametro CLOB
						cs.execute();
						vlCLOB = cs.getClob(1);
						CLOB clob = (oracle.sql.CLOB)((weblogic.jdbc.wrapper.Clob)vlCLOB).getVendorObj();
						temporales.add(clob);
						clob.putString(1,((OracleCLOB) parametros.get(x)).getValor());					
					  	ps.setObject(x+1,clob);
					}
					else {
						ps.setObject(x+1, parametros.get(x));
					}
				}
				//Obtenemos el número de filas afectadas por la transacción
				return ps.executeUpdate();
			} catch (SQLException sqle) {
				logger.error("Error preparando consulta con excepcion: "+ sqle);
				String errorOracle = sqle.getMessage();
				throw new ErrorDataAccess(errorOracle);
			}
			 finally {
				try {
					for (int x = 0; x < temporales.size(); x++) {
						((CLOB) temporales.get(x)).freeTemporary();
					}
					if (cs != null) cs.close();
				} catch (SQLException ee) {					
				}
				try {
					if (ps != null) ps.close();
				} catch (SQLException ee) {
				}
			}
	}

	/**
	 * método ejecutaProcedimiento(String sentencia, Vector parametros) de la clase
	 * OracleObjectDataAccess
	 * <br />Funcionalidad:
	 * Ejecuta el procedimiento.
	 * @param sentencia La sentencia String.
	 * @param parametros Vector Con los parámetros si los tuviera.
	 * @return No devuele nada.
	 * @throws ErrorDataAccess Error en la ejecución de la transaccion.
	 */
	public void ejecutaProcedimiento(String sentencia, Vector parametros) throws ErrorDataAccess {

		CallableStatement sentenciaCallable = null;
		
		try{
			try{
				sentenciaCallable = CallableAPreparar(sentencia,parametros);
				this.executeCallable(sentenciaCallable);
			}
			catch (SQLException sqle) {
				logger.error("ejecutaProcedimiento: Error preparando consulta con excepcion: "+ sqle.getMessage());
				logger.error("codigo de error: "+ sqle.getErrorCode());
				throw new ErrorDataAccess();
			} 
			catch (Exception e) {
				logger.error("ejecutaProcedimiento: Error preparando consulta con excepcion: "+ e + " " + e.getMessage());
				throw new ErrorDataAccess();
			}
		}
		finally {
			try{
				if (sentenciaCallable != null) sentenciaCallable.close();
			}
			catch(SQLException sqle){
				logger.error("ejecutaProcedimiento: Error preparando consulta con excepcion: "+ sqle.getMessage());
				throw new ErrorDataAccess();
			}
		}
	}

	
	/**
	 * metodo executeCallable(CallableStatement sentenciaCallable) de la clase
	 * OracleObjectDataAccess
	 * <br />Funcionalidad:
	 * Ejecuta el Callabble.
	 * @param sentenciaCallable CallableStatement.
	 * @return No devuele nada.
	 * @throws SQLException.
	 */
	private void executeCallable(CallableStatement sentenciaCallable) throws SQLException {

		try{		
			sentenciaCallable.execute();
		}
		catch (SQLException sqle) {
			logger.error("Error ejecutando procedimiento con excepcion: "+ sqle.getMessage());
			throw sqle;				
		} 
	}


	/**
	 * metodo CallableAPreparar(String sentencia, Vector parametros) de la clase
	 * OracleObjectDataAccess
	 * <br />Funcionalidad:
	 * Prepara el Callable sobra la conexión y devuelve el CallableStatement.
	 * @param sentencia La sentencia String.
	 * @param parametros Vector Con los parámetros si los tuviera.
	 * @return Devuelve CallableStatement preparado.
	 * @throws ErrorDataAccess Exception Error en la ejecucion.
	 */
	private CallableStatement CallableAPreparar(String sentencia, Vector parametros)
	 throws ErrorDataAccess{
		
		CallableStatement cstmt = null;
		try {
			if(conexion!=null) {				
				//Preparamos el CallableStatement con la sentencia
				cstmt = conexion.prepareCall(sentencia);
				//Inicializamos los parámetros en caso de que no sean nulos
				if(parametros!=null) {
					//Para cada parámetro
					for (int i = 0; i < parametros.size(); i++)
					{
						//Si el parámetro es nulo
						if (parametros.elementAt(i) == null){
							//Entonces inicializamos como nulo a DATE
							cstmt.setNull(i+1,Types.DATE);
						}else{
							//Si no es nulo, inicializamos el parámetro con el objeto correspondiente
							cstmt.setObject(i+1, parametros.elementAt(i));
						}
					}
				}
			}
		} catch (SQLException sqle) {
			logger.error("CallableAPreparar: Error preparando consulta con excepcion: "+ sqle.getMessage());
			String errorOracle = sqle.getMessage();
			throw new ErrorDataAccess(errorOracle);
		} 
		catch (Exception e) {
			logger.error("CallableAPreparar: Error preparando consulta con excepcion: "+ e.getMessage());
		}
		return cstmt;	 	
	}
    	
	/**
	 * Ejecuta el procedimiento y devuelve el valor del parámetro de salida,
	 * registrado tras los parámetros de entrada.
	 * @param sentencia La sentencia String.
	 * @param parametros Vector Con los parámetros de entrada.
	 * @return Valor del parámetro de salida.
	 * @throws ErrorDataAccess Error en la ejecución de la transaccion.
	 */
	public Object ejecutaProcedimientoSalida(String sentencia, Vector parametros) throws ErrorDataAccess {
		int posOut = parametros.size()+1;
		CallableStatement sentenciaCallable = null;
		Object param_salida = null;	
		
		try {	
			try {
				sentenciaCallable = CallableAPrepararSalida(sentencia,parametros);
				this.executeCallable(sentenciaCallable);
				param_salida = sentenciaCallable.getObject(posOut);			
			}
			catch (SQLException sqle) {
				logger.error("ejecutaProcedimiento: Error preparando consulta con excepcion: "+ sqle + " " + sqle.getMessage());
				throw new ErrorDataAccess();
			} 
			catch (Exception e) {
				logger.error("ejecutaProcedimiento: Error preparando consulta con excepcion: "+ e + " " + e.getMessage());
				throw new ErrorDataAccess();
			}
		}
		finally {
			try{
				if (sentenciaCallable != null) sentenciaCallable.close();
			}
			catch(SQLException sqle){
				logger.error("Error preparando consulta con excepcion: "+ sqle.getMessage());
				throw new ErrorDataAccess();
			}
		}	
		return param_salida;
	}


	/**
	 * Prepara el Callable con los parámetros de entrada y registra un
	 * parámetro de salida VARCHAR a continuación de ellos.
	 */
	private CallableStatement CallableAPrepararSalida(String sentencia, Vector parametros)
	 throws ErrorDataAccess {
		
		CallableStatement cstmt = null;
		int i = 0;
		try {
			if(conexion!=null) {				
				//Preparamos el CallableStatement con la sentencia
				cstmt = conexion.prepareCall(sentencia);
				//Inicializamos los parámetros en caso de que no sean nulos
				if(parametros!=null){
					//Para cada parámetro
					for (i = 0; i < parametros.size(); i++)
					{
						//Si el parámetro es nulo
						if (parametros.elementAt(i) == null){
							//Entonces inicializamos como nulo a DATE
							cstmt.setNull(i+1,Types.DATE);
						}else{
							//Si no es nulo, inicializamos el parámetro con el objeto correspondiente
							cstmt.setObject(i+1, parametros.elementAt(i));
						}
					}
					// seteamos el parametro de salida
					cstmt.registerOutParameter(i+1,java.sql.Types.VARCHAR);
				}
			}
		} catch (SQLException sqle) {
			logger.error("Error preparando consulta con excepcion : "+ sqle.getMessage());
			String errorOracle = sqle.getMessage();
			throw new ErrorDataAccess(errorOracle);
		} 
		catch (Exception e) {
			logger.error("Error preparando consulta con excepcion : "+ e.getMessage());
		}
		return cstmt;	 	
	}  

	/**
	 * Método get para la Connection.
	 */
    public Connection getConexion() {
        return conexion;
    }

    /**
     * Metodo set para la Connection.
     * @param connection Connection.
     */
    public void setConexion(Connection connection){
        this.conexion = connection;
    }

    public void kk2(Connection connection) {
        this.conexion = connection;
    }
		
		
}
