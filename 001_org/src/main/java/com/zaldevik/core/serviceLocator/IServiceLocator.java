/*
 * Lists JNDI lookups by name for EJB homes, JMS queues and topics with their connection factories,
 * data sources and environment entries (URL, boolean, String). ServiceLocatorFactory hands out a
 * single shared implementation, and every lookup reports failure as ServiceLocatorException.
 */
package com.zaldevik.core.serviceLocator;

import com.zaldevik.core.serviceLocator.exception.ServiceLocatorException;

import java.net.URL;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.sql.DataSource;

/**
 * Busquedas JNDI.
 */
public interface IServiceLocator {

	EJBLocalHome getLocalHome(String jndiHomeName) throws ServiceLocatorException;

	EJBHome getRemoteHome(String jndiHomeName) throws ServiceLocatorException;

	/**
	 * Returns a plain Object, so the caller must cast or narrow it to the expected type.
	 */
	Object getRemoteEjb(String jndiHomeName) throws ServiceLocatorException;

	QueueConnectionFactory getQueueConnectionFactory(String qConnFactoryName) throws ServiceLocatorException;

	Queue getQueue(String queueName) throws ServiceLocatorException;

	TopicConnectionFactory getTopicConnectionFactory(String topicConnFactoryName) throws ServiceLocatorException;

	Topic getTopic(String topicName) throws ServiceLocatorException;

	DataSource getDataSource(String dataSourceName) throws ServiceLocatorException;

	URL getUrl(String envName) throws ServiceLocatorException;

	boolean getBoolean(String envName) throws ServiceLocatorException;

	String getString(String envName) throws ServiceLocatorException;
}
