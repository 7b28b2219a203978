/*
 * Routes parser and search callbacks to a store Log. error, fatalError and warning all go to
 * log(e) with no level distinction, and info goes to logger.info.
 */
package com.list.ontobase.framework.service.store;

import com.list.ontobase.core.build.parser.ParserErrorHandler;
import com.list.ontobase.core.search.SearchErrorHandler;
import com.list.ontobase.framework.service.manager.log.Log;

public class StoreErrorHandler implements ParserErrorHandler, SearchErrorHandler {
  private Log logger;
  
  public StoreErrorHandler(Log logger) {
    this.logger = logger;
  }
  
  public void error(Exception e) {
    logger.log(e);
  }

  public void fatalError(Exception e) {
    logger.log(e);
  }

  public void warning(Exception e) {
    logger.log(e);
  }

  public void info(String msg) {
    logger.info(msg);
  }

}
