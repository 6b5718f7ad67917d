package com.zaldevik.core.dataAccess.mysql;

import com.zaldevik.core.dataAccess.DataAccessFactory;
import com.zaldevik.core.dataAccess.Exceptions.ErrorDataAccess;
import com.zaldevik.core.dataAccess.IObjectDataAccess;
import com.zaldevik.core.dataAccess.oracle.OracleObjectDataAccess;
import com.zaldevik.core.serviceLocator.IServiceLocator;
import com.zaldevik.core.serviceLocator.ServiceLocatorFactory;
import com.zaldevik.core.settings.ISettings;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;
import com.zaldevik.core.trace.UtilTrazas;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

/**
 * <p> Instancias de esta clase se encargan de gestionar las conexiones a las fuentes de datos.
 * Para conseguir estas conexiones proporciona métodos y propiedades que permiten indicar la ubicación
 * de las fuentes de datos.</p>
 */
public class MysqlDataAccessFactory extends DataAccessFactory {

  /** constante para indicar el nombre en los settings.*/
  public static final String WEBLOGIC_DATASOURCE = ".datasource";
  
  /** constante para indicar el protocolo para el datasource.*/
  public static final String PROTOCOLO_DS = "t3";
  
  private String protocolo;
  private String weblogicURL;
  private String puerto;
  private String providerURL;
    
  private String virtualName;

  DataSource ds;

  private static ISettings is = SettingsSingleton.getInstance();

  private static ILog logger = LogFactory.getCoreLog(MysqlDataAccessFactory.class.getName());
    
  /**
   * <p>Método para definir la ubicación de la fuente de datos que se vaya a utilizar.</p>
   * @param host Indica el nombre del host.
   * @param port Indica el número de puerto.
   * @param virtual_name Indica el nombre de la conexión JTS.
   * @throws SQLException Indica si se produce algún error
   */
  public void setFuenteDatos(
    String host,
    String port,    
    String virtual_name)
      throws SQLException {      
    try {
    	this.protocolo = PROTOCOLO_DS;
    	this.weblogicURL = host;
    	this.puerto = port;   
    	this.virtualName = virtual_name;

        IServiceLocator isl = ServiceLocatorFactory.getServiceLocator();        
        ds = isl.getDataSource(virtualName);
    }
    catch (Exception e) {
      logger.error("ERROR DE BASE DE DATOS en setFuentesDatos: " + e.toString());
      throw new SQLException(e.getMessage());
    }
  }

  /**
   * <p> Se utiliza para crear una conexión a una BBDD MySQL</p>
   * @return Connection (Objeto de conexión con el servidor)
   * @throws ClassNotFoundException
   * @throws SQLException Si no se obtiene o no se configura la conexión
   */
  public Connection conectar() throws ClassNotFoundException, SQLException
  {
	Connection mi_cnx = null;
    Statement stmt = null;

      try
      {
        mi_cnx = ds.getConnection();
        mi_cnx.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
        mi_cnx.setAutoCommit(false);
        stmt = mi_cnx.createStatement();
      }
      catch(SQLException e)
      {
        logger.error("ERROR ORACLE AL CONECTAR: " + e.getMessage());
        UtilTrazas.errorStackTrace(logger, e);
        desconectar(mi_cnx);
        throw e;
      }
      finally{
        if(stmt!=null){
          try {
            stmt.close();
          }
          catch (SQLException e1) {
            UtilTrazas.errorStackTrace(logger, e1);
          }
          stmt=null;
        }
      }
    return mi_cnx;
  }
  
  /**
   * <p> Desconecta las conexiones a las bases de datos</p>
   * @param mi_cnx Connection (Objeto de conexión con el servidor)
   */
  public void desconectar(Connection  mi_cnx)
  {
    try  {
      if(mi_cnx != null) {
        mi_cnx.close();
        mi_cnx = null;
      }
    }
    catch(Exception e)
    {
      logger.debug("ResourceData  DESCONECTAR : " + e.getMessage());
    }
  }
 

  /**
   * <p>Obtiene el protocolo URL de la fuente de datos.</p>
   * @return El protocolo de la URL de la fuente de datos.
   */
  public String getProtocolo()
  {
    return protocolo;
  }

  /**
   * <p>Obtiene el número de puerto de la fuente de datos.</p>
   * @return El número de puerto.
   */
  public String getPuerto()
  {
    return puerto;
  }
  
  
  /**
   * <p>Obtiene la URL de Weblogic.</p>
   * @return La URL de Weblogic.
   */
  public String getWeblogicURL()
  {
    return weblogicURL;
  }
  
  /**
   * <p>Establece el protocolo URL de la fuente de datos.</p>
   * @param value Protocolo de la URL.
   */
  public void setProtocolo(String value)
  {
    this.protocolo = value;
  }
  
 /**
  * <p>Establece el puerto por el que se conecta a la fuente de datos de Weblogic.</p>
  * @param value Número de puerto al que conectarse.
  */
  public void setPuerto(String value)
  {
    this.puerto = value;
  }
  
  /**
   * <p>Establece la URL de weblogic.</p>
   * @param value URL de weblogic.
   */
  public void setWeblogicURL(String value)
  {
    this.weblogicURL = value;
  }
  
  public int setDateFormat(Statement stmt, String formatoFechas) throws SQLException{
    String sql = "alter session set NLS_DATE_FORMAT = '" + formatoFechas + "'";
    return ejecutarActualizacion(stmt, sql);
  }
  
  /**
   *<p>Fija el idioma de la sesion del usuario actual</p>
   * @param stmt
   * @param idioma
   * @return
   * @throws SQLException
   */
  public int setIdioma(Statement stmt, String idioma) throws SQLException {
    String sql = "alter session set nls_language = '" + idioma + "'";
    return ejecutarActualizacion(stmt, sql);
  }
  
  public int ejecutarActualizacion(Statement stmt, String sql) throws SQLException{
    return stmt.executeUpdate(sql);
  }
  
  /**
   * <p>Devuelve un objeto de acceso a datos para manejar los objetos propios de Oracle.</p>
   * @return Un objeto de tipo IObjectDataAccess.
   */
  @Override
  public IObjectDataAccess getObjectDataAccess()
  {
    return new OracleObjectDataAccess();
  }

  /**
   * <p>Obtiene la URL completa de acceso a la fuente de datos.</p>
   * @return la URL de la fuente de datos.
   */
  public String getProviderURL()
  {
    return providerURL;
  }

  public void setProviderURL(String value)
  {
    this.providerURL = value;
  }
  /**
   * Obtiene los metadatos de un resultset
   * @param rs
   * @return
   * @throws SQLException
   */
  public ResultSetMetaData getResultSetMetaData(ResultSet rs) throws SQLException {
    return rs.getMetaData();
  }

  /**
   * Realiza un commit sobre la conexion indicada
   * @param bdConexion
   * @throws ErrorDataAccess
   */
  public void commit(Connection bdConexion) throws ErrorDataAccess {
    try {
        bdConexion.commit();
    } catch (SQLException e) {
      throw new ErrorDataAccess(e.getMessage());   
    }
  }

  /**
   * Realiza un rollback sobre la conexion indicada
   * @param bdConexion
   * @throws ErrorDataAccess
   */
  public void rollback(Connection bdConexion) throws ErrorDataAccess {
    try {
      bdConexion.rollback();
    } catch (SQLException e) {
      throw new ErrorDataAccess(e.getMessage());
    }
  }
}
