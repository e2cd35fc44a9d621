/*
 * Enum that ties each JSON view constant to a view class from the monitor, trap-action or alarm
 * view types, so a caller can pick a view by constant and read its class through getViewClass.
 */
package com.me.apm.core.common.api;

import com.me.apm.core.actions.traps.TrapActionView;
import com.me.apm.core.alarms.AlarmView;
import com.me.apm.core.common.monitors.MonitorView;

public enum APMJSonViews 
{

	   // enum constants must be defined before methods/enums.
	   MONITOR_VIEW_BASIC(MonitorView.Basic.class),
	   GLOBAL_TRAP_ACTION_VIEW(TrapActionView.Global.class),
	   MONITOR_VIEW_NEW(MonitorView.NewMonitor.class),
	   MONITOR_TABLE_VIEW(MonitorView.MonitorTableView.class),
	   ALARM_BASIC_VIEW(AlarmView.Basic.class),
	   ALARM_EXTENDED_VIEW(AlarmView.Extended.class)
	   ;
	  
	   Class<?> viewClass;

	   private APMJSonViews(Class<?> className) {
	      this.viewClass = className;
	   }

	   public Class<?> getViewClass() {
	      return viewClass;
	   }
}
