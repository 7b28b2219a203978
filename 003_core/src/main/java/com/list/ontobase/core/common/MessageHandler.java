/*
 * Receives informational text messages and errors reported as exceptions.
 */
package com.list.ontobase.core.common;

public interface MessageHandler {

  public void info(String message);

  public void error(Exception e);

}
