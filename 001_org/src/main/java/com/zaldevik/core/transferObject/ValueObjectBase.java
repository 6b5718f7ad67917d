package com.zaldevik.core.transferObject;

import org.jdom.Element;

/**
 * Base de los objetos de transferencia que se representan en XML.
 */
public abstract class ValueObjectBase {

	public abstract Element toJDOM();
}
