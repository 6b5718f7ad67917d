package com.zaldevik.core.serviceLocator;

import com.zaldevik.core.cache.CacheFactory;
import com.zaldevik.core.cache.ICache;
import com.zaldevik.core.serviceLocator.exception.ServiceLocatorException;
import com.zaldevik.core.settings.ISettings;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.settings.exceptions.ConfigurationException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;
import com.zaldevik.core.trace.UtilTrazas;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * <p>
 * Descricion: Establece una abstraccion sobre el acceso a los nombres JNDI.
 * La idea es concentrar las búsquedas de los lookup de JNDI y localizar el
 * servicio.
 * </p>
 * Sus responsabilidades son:
 * <ul>
 * <li> Manejar y centralizar el uso de lookups de JNDI y search de directorios </li>
 * <li> Manejar los entornos y las implementaciones</li>
 * <li> Mejorar la mantenibilidad y encapsular la complejidad de JNDI</li>
 * <li> Mejorar el desempe&ntilde;o porque puede realizar cache de las busquedas de JNDI </li>
 * </ul>
 */
public class ServiceLocatorImpl implements IServiceLocator {

    /** Objeto necesario para realizar el lookup */
    private InitialContext ic;

    /** Cache de los objetos obtenidos por lookup */
    private ICache CacheServiceLocator = CacheFactory.getCache("servicelocator");

    /** Acceso a la configuracion */
    private static ISettings is =SettingsSingleton.getInstance();

    /** Propiedad para acceder al Logger */
    private static ILog logger = LogFactory.getCoreLog(ServiceLocatorImpl.class.getName());

    /**
     * Contexto inicial de la aplicación
     */
    private Context context = null;


    /**
     * Inicializa su contexto
     */
    protected ServiceLocatorImpl(){
        try{
            this.context = new InitialContext();
        }catch (Throwable e) {
            logger.fatal("Imposible localizar contexto inicial JNDI. "+e.toString());
            UtilTrazas.errorStackTrace(logger, e);
        }

    }

    /**
     * Obtiene el local home especificado por parámetro.
     * @param jndiHomeName Nombre JNDI del local home
     * @return el objeto local Home
     */
    public EJBLocalHome getLocalHome(String jndiHomeName)
    throws ServiceLocatorException
    {
        EJBLocalHome home		= null;
        try {
        	if(CacheServiceLocator.containsKey(jndiHomeName))
        		home = (EJBLocalHome)CacheServiceLocator.get(jndiHomeName);
        	else {
            home = (EJBLocalHome) context.lookup(jndiHomeName);
            CacheServiceLocator.put(jndiHomeName, home);
            logger.info("Cacheo Local Home: "+jndiHomeName);
        	}
        } catch (NamingException ne) {
        	String texto = "NamingException - Imposible obtener local Home : " + ne.toString();
        	logger.fatal(texto);
        	throw new ServiceLocatorException(texto, ne);
        } catch (Exception e) {
        	String texto = "Exception - Imposible obtener local Home : " + e.toString();
        	logger.fatal(texto);
            throw new ServiceLocatorException(texto, e);
        }
        return home;
    }


    /**
     * Obtiene el REMOTE Home especificado por parámetro.
     * @param jndiHomeName Nombre JNDI del remote home
     * @return el objeto remote Home
     */
    public EJBHome getRemoteHome (String jndiHomeName)
    throws ServiceLocatorException
    {
    	EJBHome home		= null;

        try {
        	if(CacheServiceLocator.containsKey(jndiHomeName))
        		home = (EJBHome)CacheServiceLocator.get(jndiHomeName);
        	else {
            	home = (EJBHome) context.lookup(jndiHomeName);

            CacheServiceLocator.put(jndiHomeName, home);
            logger.info("Cacheo Remote Home: "+jndiHomeName);
        	}
        } catch (NamingException ne) {
        	String texto = "NamingException - Imposible obtener remote Home : " + ne.toString();
        	logger.fatal(texto);
        	throw new ServiceLocatorException(texto, ne);
        } catch (Exception e) {
        	String texto = "Exception - Imposible obtener remote Home : " + e.toString();
        	logger.fatal(texto);
            throw new ServiceLocatorException(texto, e);
        }
        return home;
    }

    /**
     * Obtiene la instancia.
     * @param jndiHomeName Nombre JNDI del remote home
     * @return el objeto remote instanciado
     */
	public Object getRemoteEjb(String jndiHomeName) throws ServiceLocatorException {

		EJBHome home = getRemoteHome(jndiHomeName);
		return executeMethod(home, "create");
	}


    /**
     * Obtiene la conexi&oacute;n a la cola de mensajes especificada por par&aacute;metro.
     * @param qConnFactoryName Nombre JNDI de la fabrica de conexiones a las colas.
     * @return la fabrica de conexiones a las colas especificada.
     */
    public QueueConnectionFactory getQueueConnectionFactory(String qConnFactoryName)
    throws ServiceLocatorException
    {
        QueueConnectionFactory factory = null;

        try {
            if(CacheServiceLocator.containsKey(qConnFactoryName))
                factory = (QueueConnectionFactory)CacheServiceLocator.get(qConnFactoryName);

            else  {
               factory = (QueueConnectionFactory) context.lookup(qConnFactoryName);
               CacheServiceLocator.put(qConnFactoryName, factory);
            logger.info("Cacheo Queue Connection Factory: "+qConnFactoryName);
            }
        } catch (NamingException ne) {
        	String texto = "NamingException - Imposible obtener QueueConnectionFactory : " + ne.toString();
        	logger.fatal(texto);
        	throw new ServiceLocatorException(texto, ne);
        } catch (Exception e) {
        	String texto = "Exception - Imposible obtener QueueConnectionFactory : " + e.toString();
        	logger.fatal(texto);
            throw new ServiceLocatorException(texto, e);
        }
        return factory;
    }

    /**
     * Obtiene la cola de mensajes especificada por par&aacute;metro.
     * @param queueName Nombre JNDI de la cola.
     * @return la cola de mensajes buscada.
     */
    public Queue getQueue(String queueName) throws ServiceLocatorException{

        Queue queue = null;
        try {

            if(CacheServiceLocator.containsKey(queueName))
                queue = (Queue)CacheServiceLocator.get(queueName);
            else
            {
               queue = (Queue) context.lookup(queueName);
               CacheServiceLocator.put(queueName, queue);
            logger.info("Cacheo Queue: "+queueName);
            }
        } catch (NamingException ne) {
        	String texto = "NamingException - Imposible obtener Queue : " + ne.toString();
        	logger.fatal(texto);
        	throw new ServiceLocatorException(texto, ne);
        } catch (Exception e) {
        	String texto = "Exception - Imposible obtener Queue : " + e.toString();
        	logger.fatal(texto);
        	throw new ServiceLocatorException(texto, e);
        }
        return queue;
    }

    /**
     * Obtiene la fabrica de conexiones al topic de mensajes especificada por par&aacute;metro.
     * @param topicConnFactoryName Nombre JNDI de la fabrica de conexiones al topic.
     * @return la fabrica de conexiones a los topic especificada.
     */
    public TopicConnectionFactory getTopicConnectionFactory(String topicConnFactoryName)
    throws ServiceLocatorException{
        TopicConnectionFactory factory = null;
        try {

            if(CacheServiceLocator.containsKey(topicConnFactoryName))
                factory = (TopicConnectionFactory)CacheServiceLocator.get(topicConnFactoryName);

            else  {
               factory = (TopicConnectionFactory) context.lookup(topicConnFactoryName);
               CacheServiceLocator.put(topicConnFactoryName, factory);
            logger.info("Cacheo Topic Connection Factory: "+topicConnFactoryName);
            }

        } catch (NamingException ne) {
        	String texto = "NamingException - Imposible obtener TopicConnectionFactory : " + ne.toString();
        	logger.fatal(texto);
        	throw new ServiceLocatorException(texto, ne);
        } catch (Exception e) {
        	String texto = "Exception - Imposible obtener TopicConnectionFactory : " + e.toString();
        	logger.fatal(texto);
            throw new ServiceLocatorException(texto, e);
        }
        return factory;
    }

    /**
     * Obtiene el topic especificado por par&aacute;metro.
     * @param topicName Nombre JNDI del topic.
     * @return el topic para mensajes buscado.
     */
    public Topic getTopic(String topicName)
    throws ServiceLocatorException
    {
        Topic topic = null;
        try {

            if(CacheServiceLocator.containsKey(topicName))
                topic = (Topic)CacheServiceLocator.get(topicName);
            else
            {
               topic = (Topic) context.lookup(topicName) ;
               CacheServiceLocator.put(topicName, topic);
            logger.info("Cacheo Topic: "+topicName);
            }

        } catch (NamingException ne) {
        	String texto = "NamingException - Imposible obtener Topic : " + ne.toString();
        	logger.fatal(texto);
        	throw new ServiceLocatorException(texto, ne);
        } catch (Exception e) {
        	String texto = "Exception - Imposible obtener Topic : " + e.toString();
        	logger.fatal(texto);
            throw new ServiceLocatorException(texto, e);
        }

        return topic;

    }

    /**
     * Obtiene el contexto configurado para el nombre JNDI; si no hay ninguno
     * configurado se usa el contexto "default".
     */
    private InitialContext lookupContextNameJNDI(String nameJNDI) throws ServiceLocatorException{
    	try{
			String contextoAsociado = (String)is.getConfiguration().get("cofig.nucleo.nombreJNDI."+nameJNDI);
			if(contextoAsociado==null){
				contextoAsociado = "default";
				logger.warn("No hay configurado contexto asociado a "+nameJNDI+" se toma "+"default");
			}
			logger.debug("Accediendo al contexto \""+contextoAsociado+"\" para \""+nameJNDI+"\"");
			return ContextFactory.getContext().getContextByName(contextoAsociado);
    	}catch(ConfigurationException e){
			String texto = "ConfigurationException - Imposible realizar lookupContextNameJNDI : " + e.toString();
        	logger.fatal(texto);
        	throw new ServiceLocatorException(texto, e);
        }
    }



    /**
     * Obtiene el DataSource especificado por par&aacute;metro.
     * @param dataSourceName Nombre JNDI del DataSource.
     * @return el DataSource buscado.
     */
    public DataSource getDataSource(String dataSourceName)
    throws ServiceLocatorException{

        DataSource dataSource = null;
        try {

        if(CacheServiceLocator.containsKey(dataSourceName))
                dataSource = (DataSource)CacheServiceLocator.get(dataSourceName);
            else  {

               dataSource = (DataSource) context.lookup(dataSourceName);
               CacheServiceLocator.put(dataSourceName, dataSource);
            logger.info("Cacheo DataSource: "+dataSourceName);
            }
        } catch (NamingException ne) {
        	String texto = "NamingException - Imposible obtener DataSource : " + ne.toString();
        	logger.fatal(texto);
        	throw new ServiceLocatorException(texto, ne);
        } catch (Exception e) {
        	String texto = "Exception - Imposible obtener DataSource : " + e.toString();
        	logger.fatal(texto);
            throw new ServiceLocatorException(texto, e);
        }

        return dataSource;
    }

    /**
     * Obtiene la URL especificada por par&aacute;metro.
     * @param envName Nombre JNDI de la entrada de entorno.
     * @return la URL buscada.
     */
    public URL getUrl(String envName) throws ServiceLocatorException{

        URL url = null;
        try {
            url = (URL)context.lookup(envName);
        } catch (NamingException ne) {
        	String texto = "NamingException - Imposible obtener URL : " + ne.toString();
        	logger.fatal(texto);
        	throw new ServiceLocatorException(texto, ne);
        } catch (Exception e) {
        	String texto = "Exception - Imposible obtener URL : " + e.toString();
        	logger.fatal(texto);
            throw new ServiceLocatorException(texto, e);
        }
        return url;
    }

    /**
     * Obtiene el boolean especificado por par&aacute;metro.
     * @param envName Nombre JNDI de la entrada de entorno.
     * @return el objeto Boolean buscado.
     */
    public boolean getBoolean(String envName)
    throws ServiceLocatorException{

        Boolean bool = null;
        try {
            bool = (Boolean)context.lookup(envName);
        } catch (NamingException ne) {
        	String texto = "NamingException - Imposible obtener boolean : " + ne.toString();
        	logger.fatal(texto);
        	throw new ServiceLocatorException(texto, ne);
        } catch (Exception e) {
        	String texto = "Exception - Imposible obtener boolean : " + e.toString();
        	logger.fatal(texto);
            throw new ServiceLocatorException(texto, e);
        }

        return bool;
    }

    /**
     * Obtiene el String especificado por par&aacute;metro.
     * @param envName Nombre JNDI de la entrada de entorno.
     * @return el String buscado.
     */
    public String getString(String envName) throws ServiceLocatorException{

        String envEntry = null;
        try {
            envEntry = (String)context.lookup(envName);
        } catch (NamingException ne) {
        	String texto = "NamingException - Imposible obtener String : " + ne.toString();
        	logger.fatal(texto);
        	throw new ServiceLocatorException(texto, ne);
        } catch (Exception e) {
        	String texto = "Exception - Imposible obtener String : " + e.toString();
        	logger.fatal(texto);
            throw new ServiceLocatorException(texto, e);
        }
        return envEntry;
    }

    /**
     * Invoca por reflexion un metodo sin parametros sobre el objeto; ante un
     * error lo registra y lanza ServiceLocatorException.
     */
    private Object executeMethod(Object obj, String methodName) throws ServiceLocatorException{
    	Object objResult = null;
    	Method method = null;
    	try {
			method = obj.getClass().getDeclaredMethod(methodName, null);
			objResult = method.invoke(obj, null);
		} catch (SecurityException e) {
			logger.error("SecurityException - Error al invocar el metodo: " + methodName + ". Error: " + e.getMessage());
			UtilTrazas.errorStackTrace(logger, e);
			throw new ServiceLocatorException("SecurityException - Error al invocar el metodo: " + methodName, e);
		} catch (NoSuchMethodException e) {
			logger.error("NoSuchMethodException - Error al invocar el metodo: " + methodName + ". Error: " + e.getMessage());
			UtilTrazas.errorStackTrace(logger, e);
			throw new ServiceLocatorException("NoSuchMethodException - Error al invocar el metodo: " + methodName, e);
		} catch (IllegalArgumentException e) {
			logger.error("IllegalArgumentException - Error al invocar el metodo: " + methodName + ". Error: " + e.getMessage());
			UtilTrazas.errorStackTrace(logger, e);
			throw new ServiceLocatorException("IllegalArgumentException - Error al invocar el metodo: " + methodName, e);
		} catch (IllegalAccessException e) {
			logger.error("IllegalAccessException - Error al invocar el metodo: " + methodName + ". Error: " + e.getMessage());
			UtilTrazas.errorStackTrace(logger, e);
			throw new ServiceLocatorException("IllegalAccessException - Error al invocar el metodo: " + methodName, e);
		} catch (InvocationTargetException e) {
			logger.error("InvocationTargetException - Error al invocar el metodo: " + methodName + ". Error: " + e.getMessage());
			UtilTrazas.errorStackTrace(logger, e);
			throw new ServiceLocatorException("InvocationTargetException - Error al invocar el metodo: " + methodName, e);
		}
    	return objResult;
    }
}
