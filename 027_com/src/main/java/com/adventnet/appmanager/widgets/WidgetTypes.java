/*
 * Defines a fixed two-level catalogue of dashboard widget types: seven category constants built
 * with an id and a category label, and leaf widgets built with a parent category, an id and a
 * widget label. Callers turn a stored integer id back into a constant through getWidgetTypeName,
 * then read its parent and labels. Which label getter returns a value depends on whether the
 * constant is a category or a leaf.
 */
package com.adventnet.appmanager.widgets;

public enum WidgetTypes {
   /**
    * Category constants: their ids are in the thousands and they use the two-argument constructor,
    * so parent and displayName stay null and only typeDisplayName is set.
    */
   PERFORMANCE_WIDGETS(1001,"am.mypage.widgettypes.performancewidgets.text"),
   AVAILABILITY_AND_HEALTH_WIDGETS(1002,"am.mypage.widgettypes.availandhealth.text"),
   ALARMS(1004,"am.mypage.widgettypes.alerts.text"),
   MONITOR_GROUP_WIDGETS(1005,"am.mypage.widgettypes.monitorgroups.text"),
   UTILITY_WIDGETS(1006,"am.mypage.widgettypes.general.text"),
   CAPACITY_PLANNING_WIDGETS(1007,"am.webclient.reports.emailpdf.filename.capacityplanning.text"),
   APPLOG_WIDGETS(1010,"am.webclient.applog.widget.title"),
	/**
	 * Leaf constants: each names its category first, and that category must be declared above it
	 * because an enum constant cannot refer to a later one. Their typeDisplayName stays null. Ids
	 * are not grouped by category, e.g. BUSINESS_VIEW_WIDGET is 21 under monitor groups.
	 */
	TOP_N_MONITORS(PERFORMANCE_WIDGETS,1,"am.mypage.widgettypes.topn.monitors.text"),
	PERFORMANCE_METRIC(PERFORMANCE_WIDGETS,2,"am.mypage.widgettypes.snapshot.single.monitor.text"),
	TABULAR_DATA(PERFORMANCE_WIDGETS,3,"am.mypage.widgettypes.configurationdata.text"),
	THRESHOLD_BREAKERS(PERFORMANCE_WIDGETS,4,"am.mypage.widgettypes.thresholdbreaker.text"),
	METRIC_VIZ(PERFORMANCE_WIDGETS,5,"am.mypage.widgettypes.metricviz.text"),

	AVAILABILITY_HEALTH_MULTIPLE_MONITORS(AVAILABILITY_AND_HEALTH_WIDGETS,102,"am.mypage.widgettypes.availhealth.multiple.text"),
	INFRASTRUCTURE_SNAPSHOT(AVAILABILITY_AND_HEALTH_WIDGETS,104,"am.mypage.widgettypes.infrastructure.snapshot.text"),
	AVAILABILITY_HISTORY(AVAILABILITY_AND_HEALTH_WIDGETS,105,"am.mypage.monitors.available.history.text"),
	HEALTH_HISTORY(AVAILABILITY_AND_HEALTH_WIDGETS, 106, "am.mypage.widgettypes.healthhistory.text"),
	AVAILABILITY_HEALTH__AND_ALARM_SUMMARY(AVAILABILITY_AND_HEALTH_WIDGETS,107,"am.mypage.widgettypes.monitorsnapshot.text"),
	HEAT_MAP_WIDGET(AVAILABILITY_AND_HEALTH_WIDGETS,108,"am.mypage.widgettypes.heatmap.text"),
	ADDM_DEPENDENCY_MAP(AVAILABILITY_AND_HEALTH_WIDGETS,109,"am.mypage.widgettypes.ADDMDependencyMap.text"),
	MONITOR_STATUS_OVERVIEW(AVAILABILITY_AND_HEALTH_WIDGETS,110,"am.mypage.widgettypes.monitorstatusoverview.text"),
	DOWNTIME_SCHEDULES_WIDGET(AVAILABILITY_AND_HEALTH_WIDGETS,111,"am.mypage.widgettypes.monitors.downtime.schedule.unmanaged.title.text"),

	/**
	 * 304 sits next to the utility ids 300-303 but belongs to AVAILABILITY_AND_HEALTH_WIDGETS, so
	 * read the category from getParent and never infer it from the number.
	 */
	SERVER_UPTIME_WIDGET(AVAILABILITY_AND_HEALTH_WIDGETS,304,"am.mypage.widgettypes.serveruptime.text"),
	
	MG_AVAILABILITY_AND_HEALTH_STATUS(MONITOR_GROUP_WIDGETS,201,"am.mypage.widgettypes.mg.availhealth.snaphot.text"),
	MG_AVAILABILITY_HISTORY(MONITOR_GROUP_WIDGETS,202,"am.mypage.widgettypes.mg.availhistory.displayname.text"),
	MG_HEALTH_HISTORY(MONITOR_GROUP_WIDGETS,203,"am.mypage.widgettypes.mg.healthhistory.text"),	
	BUSINESS_VIEW_WIDGET(MONITOR_GROUP_WIDGETS,21,"am.mypage.widgettypes.businesswidget.text"),
	TOPOLOGY_MAP_VIEW(MONITOR_GROUP_WIDGETS,204,"am.mypage.widgettypes.topologymapwidget.text"),
	MONITOR_GROUPS_TREE_VIEW(MONITOR_GROUP_WIDGETS,205,"am.mypage.widgettypes.mgtreeview.text"),
	WORLD_MAP_VIEW_WIDGET(MONITOR_GROUP_WIDGETS,206,"am.mypage.widgettypes.worldmapview.text"),

	LAST_N_ALARMS(ALARMS,51,"am.mypage.widgettypes.recent.alerts.text"),
	MONITORS_BY_STATUS_AND_DOWNTIME_WIDGET(ALARMS,52,"am.mypage.widgettypes.alertdowntime.text"),
	ALARM_SUMMARY_WIDGET(ALARMS,53,"am.mypage.widgettypes.alarmsummary.text"),
	MONITOR_ERRORS_SUMMARY_WIDGET(ALARMS,54,"am.mypage.widgettypes.monitorerrorstatus.text"),
	ATTRIBUTES_ALARM_WIDGET(ALARMS,55,"am.mypage.widgettypes.attributesalarm.text"),
	APPLICATION_ERRORS_WIDGET(ALARMS,56,"am.mypage.widgettypes.alarms.application.errors.widget.title"),
	FORECAST_RECOMMENDATION_WIDGET(ALARMS,57,"am.mypage.widgettypes.forecastrecommendation.text"),
	
	HELP_CARD(UTILITY_WIDGETS,300,"am.mypage.healp.card.text"),
	EMBED_WEB_PAGE(UTILITY_WIDGETS,301,"am.mypage.widgettypes.url.include.text"),
	BOOKMARKS(UTILITY_WIDGETS,302,"am.mypage.widgettypes.bookmark.text"),
	CUSTOM_HTML_OR_TEXT(UTILITY_WIDGETS,303,"am.mypage.widgettypes.customhtml.text"),
	
	UNDERSIZED_MONITORS_WIDGET(CAPACITY_PLANNING_WIDGETS,600,"am.mypage.widgettypes.undersized.monitors.text"),
	OVERSIZED_MONITORS_WIDGET(CAPACITY_PLANNING_WIDGETS,601,"am.mypage.widgettypes.oversized.monitors.text"),
	IDLE_MONITORS_WIDGET(CAPACITY_PLANNING_WIDGETS,602,"am.mypage.widgettypes.idle.monitors.text"),

	APPLOG_QUERY_WIDGET(APPLOG_WIDGETS,700,"am.mypage.widgettypes.applog.query.widget.text");

	/**
	 * typeId must stay distinct across all constants, because getWidgetTypeName looks constants up
	 * by this value alone.
	 */
	private int typeId;
	private WidgetTypes parent;
	private String displayName;
	private String typeDisplayName;

	/**
	 * Used by the category constants: sets only the id and the category label.
	 */
	WidgetTypes(int typeId,String typeDisplayName){
		this.typeId=typeId;
		this.typeDisplayName=typeDisplayName;
	}
	/**
	 * Used by the leaf constants: the label is stored as displayName, not typeDisplayName.
	 */
	WidgetTypes(WidgetTypes parent,int typeId,String displayName){
		this.parent=parent;
		this.typeId=typeId;
		this.displayName=displayName;
	}
	
	WidgetTypes(int typeId) {
		this.typeId = typeId;
	}

	WidgetTypes(WidgetTypes parent, int typeId){
	   this.parent=parent;
	   this.typeId=typeId;
    }

	public int getType(){
	  return typeId;
    }

   	/**
   	 * Scans every constant in declaration order and returns the one whose id equals typeId, or
   	 * null when none matches, so callers must handle null for an id such as 1003 that no constant
   	 * uses. The loop does not stop at the first hit, so if two constants ever shared an id, the
   	 * later-declared one would win. Example: 602 yields IDLE_MONITORS_WIDGET, whose parent is
   	 * CAPACITY_PLANNING_WIDGETS.
   	 */
   	public static WidgetTypes getWidgetTypeName(int typeId) {

        WidgetTypes widgetTypeName = null;

        for (WidgetTypes types : values()) {
            if (types.getType() == typeId)
               widgetTypeName= types;            
        }
		return widgetTypeName;
    }
	
	/**
	 * Null for the seven category constants, which are the roots of the hierarchy.
	 */
	public WidgetTypes getParent(){
		return this.parent;
	}

	/**
	 * Set only on leaf widgets; null for categories.
	 */
	public String getDisplayName(){
		return this.displayName;
	}
	
	/**
	 * Set only on categories; null for leaf widgets, whose label comes from getDisplayName.
	 */
	public String getTypeDisplayName(){
		return this.typeDisplayName;
	}
}
