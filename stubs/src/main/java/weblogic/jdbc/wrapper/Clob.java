/*
 * Stand-in for WebLogic's JDBC wrapper type weblogic.jdbc.wrapper.Clob (WebLogic's client jars are served by no
 * registry). Only the member the project calls: the driver's own CLOB behind the wrapper.
 */
package weblogic.jdbc.wrapper;

public interface Clob extends java.sql.Clob {

	Object getVendorObj();
}
