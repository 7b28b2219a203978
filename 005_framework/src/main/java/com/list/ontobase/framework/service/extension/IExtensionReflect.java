/*
 * Contract for an extension handler: setters supply the service name, store name, class path and
 * message, and extensionClsHandler runs the handling.
 */
package com.list.ontobase.framework.service.extension;

public interface IExtensionReflect {
	public void setServiceName(String serviceName);
	public void setStoreName(String storeName);
	public void setClassPath(String classPath);
	public void setMessage(String message);
	public abstract void extensionClsHandler();
	public IExtensionReflect getInstance();
}
