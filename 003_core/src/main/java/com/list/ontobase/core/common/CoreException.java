/*
 * Checked exception used throughout the core, built from a message, from a cause, or from an int
 * key resolved to a message through the core SystemResourceBundle.
 */
package com.list.ontobase.core.common;

import com.list.ontobase.common.resource.SystemResourceBundle;

public class CoreException extends Exception {

  private static final long serialVersionUID = 4853369258513601636L;

  public CoreException(int key) {
    super(getBundleMsg(key));
  }
  
  public CoreException(String msg) {
    super(msg);
  }
  
  public CoreException(Exception e) {
    super(e);
  }
  
  /**
   * The key is turned into its decimal string, so 42 becomes "42", and is looked up as a message
   * name.
   */
  public static String getBundleMsg(int key) {
    return SystemResourceBundle.getInstance().getCoreInstance().getMessage(String.valueOf(key));
  }
}
