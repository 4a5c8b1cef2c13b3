/*
 * Construction stores the log text via DaoHelper, but only while UiDefaults.defaultFlag is set.
 */
package app.model;

import com.welvilia.base.UiDefaults;
import com.welvilia.model.DaoHelper;

public class LogWriter {

  public LogWriter(String log){
    if(UiDefaults.defaultFlag) {
      DaoHelper.get().createLog(log);
    }
  }

}
