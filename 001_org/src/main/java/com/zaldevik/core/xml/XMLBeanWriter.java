package com.zaldevik.core.xml;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Escribe un bean como documento XML: un elemento por propiedad legible, con el nombre de la propiedad.
 * Los valores de java.* se escriben como texto; los demas objetos, como beans anidados. La propiedad
 * "id" se escribe como atributo "Id" del elemento del bean (el identificador que se referencia al firmar).
 * Una propiedad de tipo org.jdom.Element guarda la firma: su elemento se escribe siempre, y su contenido
 * solo con conFirma.
 */
public class XMLBeanWriter {

	public Document writeXMLBean(Object bean, boolean conFirma)
			throws IOException, IntrospectionException, InstantiationException, IllegalAccessException {
		String nombre = Introspector.decapitalize(bean.getClass().getSimpleName());
		return new Document(escribir(nombre, bean, conFirma));
	}

	private Element escribir(String nombre, Object bean, boolean conFirma)
			throws IOException, IntrospectionException, IllegalAccessException {
		Element elemento = new Element(nombre);
		BeanInfo info = Introspector.getBeanInfo(bean.getClass(), Object.class);
		PropertyDescriptor[] propiedades = info.getPropertyDescriptors();
		for (int i = 0; i < propiedades.length; i++) {
			if (propiedades[i].getReadMethod() == null) {
				continue;
			}
			String propiedad = propiedades[i].getName();
			Object valor;
			try {
				valor = propiedades[i].getReadMethod().invoke(bean);
			} catch (InvocationTargetException e) {
				throw new IOException("No se puede leer " + propiedad, e.getCause());
			}
			if (propiedad.equals("id")) {
				elemento.setAttribute("Id", String.valueOf(valor));
			} else if (Element.class.isAssignableFrom(propiedades[i].getPropertyType())) {
				Element firma = new Element(propiedad);
				if (conFirma && valor != null) {
					firma.addContent(((Element) valor).cloneContent());
				}
				elemento.addContent(firma);
			} else if (valor == null || valor.getClass().getName().startsWith("java.")) {
				elemento.addContent(new Element(propiedad).setText(valor == null ? "" : valor.toString()));
			} else {
				elemento.addContent(escribir(propiedad, valor, conFirma));
			}
		}
		return elemento;
	}
}
