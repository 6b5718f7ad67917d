/*
 * Static helpers that fetch the next value of a database sequence and turn JDBC query results into
 * Java collections. obtenerProximoValor builds a one-column SELECT on DUAL and sends it through
 * OracleObjectDataAccess.find, which returns every cell of the result as a flat list of strings.
 * The other methods read a ResultSet supplied by the caller. dameArray2DFromQuery and
 * dameVectorFromQuery build one entry per record, with an optional header of column labels.
 * dameHashFromQuery maps only the current row, while dameVectorDeHash and dameHashDeHash advance
 * the cursor through every remaining row. None of these methods closes the ResultSet.
 */
package com.zaldevik.core.dataAccess.oracle;

import com.zaldevik.core.dataAccess.Exceptions.ErrorDataAccess;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;
import com.zaldevik.core.trace.UtilTrazas;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Clase de Utilidades de Base de Datos
 * 
 */

public class UtilidadesBD
{

    /**log de salida*/
	private static ILog logger = LogFactory.getCoreLog(UtilidadesBD.class.getName());

	/**
	 * obtenerProximoValor(String nombreSecuencia, Connection conexion) de la clase
	 * UtilidadesBD
	 * Obtenemos el próximo valor de una secuencia
	 * de una base de datos
	 * @param nombreSecuencia
	 *                  El nombre de la secuencia a la que
	 *                  accedemos
	 * @param conexion Conexión externa.                  
	 * @return El siguiente valor de la secuencia
	 * @throws ErrorDataAccess Si no se obtiene el valor
	 */
	public static long obtenerProximoValor(String nombreSecuencia,Connection conexion) throws ErrorDataAccess
	{
		long valor = 0;
		StringBuffer sql = new StringBuffer();
		ArrayList celdas = null;
		try
		{
			// The sequence name is placed directly into the SQL text, so it must name an existing
			// sequence visible to this connection.
			sql.append("SELECT " + nombreSecuencia + ".NEXTVAL SIGUIENTE FROM DUAL");
			
			OracleObjectDataAccess accesoDatos = new OracleObjectDataAccess (conexion);
			
			celdas = accesoDatos.find(sql.toString());

			// find yields one string per column for each row, so this single-row, single-column
			// query leaves NEXTVAL at index 0; for example "42" is parsed to 42L.
			if (celdas != null)
			{
				// la consulta devuelve una única columna
				valor =
					Long.parseLong((String) celdas.get(0));
			}

		}
		catch (Exception e)
		{
			// Every failure is rethrown as ErrorDataAccess carrying the original message,
			// including DataNotExistException for an empty result and NumberFormatException from
			// the parse.
			logger.error("ERROR AL CALCULAR EL SIGUIENTE CODIGO: " + e.getMessage());
			throw new ErrorDataAccess(e.getMessage());
		}
		return valor;
	}

 
 
	public static Object[] dameArray2DFromQuery(ResultSet rset, boolean conEtiqueta) throws SQLException {		
          Vector vectorDeVectores = new Vector();
          try {
          	ResultSetMetaData metaData = rset.getMetaData();
          	int numCols = metaData.getColumnCount();
          	Vector fila = new Vector();
          	// With conEtiqueta the label row comes first and data starts at index 1; for example,
          	// three records give four Object[] entries.
          	if (conEtiqueta) {
				// si queremos que salgan las etiquetas de las tablas
          		for (int i = 0 ; i < numCols ; i++) {
          			fila.addElement(metaData.getColumnLabel(i+1));
          		}
          		vectorDeVectores.addElement(fila.toArray());
          	}
          	while (rset.next()) {
          		fila = new Vector();          		
          		for (int i = 0 ; i < numCols ; i++) {
         			// Values are read with getString, so an SQL NULL becomes a null entry and the
         			// row keeps its column positions.
         			fila.addElement(rset.getString(i + 1));
          		}	
          		vectorDeVectores.addElement(fila.toArray());
		   	} 		  	
          } catch (Exception ex){
			logger.error("Hubo un error: " + ex.getMessage());       
			UtilTrazas.errorStackTrace(logger,ex);
			throw ex;
          }
		return vectorDeVectores.toArray();
	}
     
	public static Object[] dameArrayFromQuery(ResultSet rset, boolean conEtiqueta) throws SQLException {		
		// Unlike dameArray2DFromQuery, each element of the returned array is a row Vector, not an
		// Object[].
		return dameVectorFromQuery(rset, conEtiqueta).toArray();		
	}
	
	/**
	 * Devuelve los valores de la fila actual del ResultSet indexados por nombre de columna.
	 */
	public static Hashtable dameHashFromQuery(ResultSet rset) throws Exception{
		Hashtable hashResultado = new Hashtable();

    	if (rset!=null) {		
			ResultSetMetaData rsMetaData = null;
        	String nombreColumna = null;	       
        	int numColumnas = 0;
			int tipoDato = 0;
			Object dato = null;
			
        	// No next() call is made here, so the caller must already have moved the cursor onto a
        	// row.
        	rsMetaData = rset.getMetaData();
			numColumnas = rsMetaData.getColumnCount();

            for(int i=1; i <= numColumnas; i++) {
				nombreColumna = rsMetaData.getColumnName(i);
				tipoDato = rsMetaData.getColumnType(i);
				dato = rset.getObject(nombreColumna);
				// Hashtable rejects null values, so NULL columns are left out and a missing key
				// means NULL.
				if(dato!=null) {
					hashResultado.put(nombreColumna, dato.toString());
                }
			}
			return hashResultado;
        }
		// A null ResultSet gives null here, while the vector and hash variants return an empty
		// collection instead.
		return null;
	}

	public static Vector dameVectorDeHash(ResultSet rset) throws Exception{
        Vector vectorDeHash = new Vector();
    	if (rset!=null) {		
			ResultSetMetaData rsMetaData = null;
        	String[] nombreColumnas;	       
        	int numColumnas = 0;
    		int[] tipoDatos;
			
        	rsMetaData = rset.getMetaData();
			numColumnas = rsMetaData.getColumnCount();
			nombreColumnas = new String[numColumnas];
			tipoDatos= new int[numColumnas];
			for(int i=1; i <= numColumnas; i++) {
				tipoDatos[i-1]=rsMetaData.getColumnType(i);
				nombreColumnas[i-1]=rsMetaData.getColumnName(i);
			}  	
	
			Hashtable hashResultado = new Hashtable();
			Object dato = null;
        	while(rset.next()) {
				// A fresh map is created for each row, so every element of the Vector holds its
				// own row's values.
				hashResultado = new Hashtable();
                for(int i=1; i <= numColumnas; i++) {
					dato = rset.getObject(nombreColumnas[i-1]);
					if(dato!=null) {
						hashResultado.put(nombreColumnas[i-1], dato.toString());
                    }
				}
				vectorDeHash.addElement(hashResultado);
           	}	
			return vectorDeHash;
        }
		return vectorDeHash;
	}
	
	public static Hashtable dameHashDeHash(ResultSet rset,int Key) throws Exception{
        Hashtable hashDeHash = new Hashtable();
    	if (rset!=null) {		
			ResultSetMetaData rsMetaData = null;
        	String[] nombreColumnas;	       
        	int numColumnas = 0;
    		int[] tipoDatos;
			
        	rsMetaData = rset.getMetaData();
			numColumnas = rsMetaData.getColumnCount();
			nombreColumnas = new String[numColumnas];
			tipoDatos= new int[numColumnas];
			for(int i=1; i <= numColumnas; i++) {
				tipoDatos[i-1]=rsMetaData.getColumnType(i);
				nombreColumnas[i-1]=rsMetaData.getColumnName(i);
			}  	
	
			Hashtable hashResultado = new Hashtable();
			Object dato = null;
        	while(rset.next()) {
				hashResultado = new Hashtable();
                for(int i=1; i <= numColumnas; i++) {
					dato = rset.getObject(nombreColumnas[i-1]);
					if(dato!=null) {
						hashResultado.put(nombreColumnas[i-1], dato.toString());
                    }
				}
				// Key is the 1-based position of the key column. Rows whose key is NULL are
				// dropped, and with a duplicate key the first row wins; for example, rows (7,a)
				// and (7,b) with Key=1 keep only the map for (7,a) under "7".
				dato = rset.getObject(nombreColumnas[Key-1]);
				if(dato!=null && !hashDeHash.containsKey(dato.toString()))
				hashDeHash.put(dato.toString(),hashResultado);
           	}	
			return hashDeHash;
        }
		return hashDeHash;
	}	
	public static Vector dameVectorFromQuery(ResultSet rset,
                                             boolean conEtiqueta) throws SQLException
    {
        Vector vectorDeVectores = new Vector();
        try
        {
            ResultSetMetaData metaData = rset.getMetaData();
            int numCols = metaData.getColumnCount();
            int tipoDato[]=new int[numCols];
            for (int i = 1 ; i <= numCols ; i++)
            {
            	tipoDato[i-1] = metaData.getColumnType(i);         
            }
            Vector fila = new Vector();
            if (conEtiqueta)
            {
                // si queremos que salgan las etiquetas de las tablas
                for (int i = 0 ; i < numCols ; i++)
                {
                    fila.addElement(metaData.getColumnLabel(i+1));
                }
                // The header row is itself a Vector of labels, so index 0 holds column names
                // rather than data.
                vectorDeVectores.addElement(fila);
            }
            while (rset.next())
            {
                fila = new Vector();
                for (int i = 1 ; i <= numCols ; i++)
                {
                    // Cells hold getObject(...).toString(), so numbers and dates appear as the
                    // driver's Java objects render them, and NULL stays null in place.
                    Object dato = rset.getObject(i);
                    if(dato != null)
						fila.addElement(dato.toString());
					else
						fila.addElement(null);                   
                }
                vectorDeVectores.addElement(fila);
            }
            
        }
        catch (Exception ex)
        {
            logger.error("Hubo un error: " + ex.getMessage());
            UtilTrazas.errorStackTrace(logger,ex);
            throw ex;
        }
        return vectorDeVectores;
    }

}
