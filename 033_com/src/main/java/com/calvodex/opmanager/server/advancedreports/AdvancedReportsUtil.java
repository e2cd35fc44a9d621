/*
 * Builds the catalog of columns, filters and groups that an advanced-report editor offers, and
 * turns a report definition (selected columns, filters, group-by, header order, period) into one
 * SQL query whose rows it returns as maps. getModuleData and the render methods fill three shared
 * structures: grouped column headers, a flat filter list and per-group column lists.
 * generateReport builds the query through generateInventoryQuery, which grows the module's base
 * query by inserting select columns just before "FROM <basetable>" and appending joins, WHERE,
 * filters and GROUP BY. ORDER BY, paging and parameter binding follow. Instance fields such as
 * indexOfFromMObj, headers and allColumnsFormattedNames carry state between these steps and are
 * not reset between calls.
 */
package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.appmanager.advancedreports.AdvancedReportPeriodFilters;
import com.adventnet.appmanager.advancedreports.AvailabilityCalculator;
import com.adventnet.appmanager.advancedreports.ReportsPeriodUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.VMReportUtilities;
import com.adventnet.nms.util.PureServerUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedReportsUtil {
	/**
	 * Operators a filter may use besides contains and notcontains. getComparisonOperator trims the
	 * operator and throws JSONException for anything not in this set, so only these exact strings
	 * reach the SQL text.
	 */
	private static final Set<String> FILTER_OPERATORS = new HashSet<>(
			Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=", "like", "not like"));
	/**
	 * Shape a filtersPattern must have: only whitespace, parentheses, digits and the words AND and
	 * OR. For example "(1 AND 2) OR 3" matches, while "1 AND name" does not and makes addFilters
	 * throw.
	 */
	private static final Pattern FILTERS_PATTERN_FORMAT = Pattern.compile("(?:\\s|\\(|\\)|\\d+|AND|OR)*");
	/**
	 * Shared data store from which module definitions (components, inventory columns, base query)
	 * are read by id.
	 */
	private AdvancedReportsDataStore dataStore;
	/**
	 * componentIds already placed in a group of groupedData; addIntoGroupedData uses it to skip a
	 * component already listed. It is an instance field, so it also keeps ids from earlier
	 * getModuleData calls on the same object.
	 */
	private List<String> allComponentIds = new ArrayList<>();
	/**
	 * When true the report runs in count mode. The select list is replaced by a count of the base
	 * column, no default ORDER BY or paging is added, and generateReport returns only "records"
	 * and "total".
	 */
	private boolean getOnlyModelData = false;
	/**
	 * Paging settings read by addLimitToInventoryQuery from the keys "fetchFromRowNumber"
	 * (1-based) and "rowsToFetch". When set, generateReport returns rows under "rows" together
	 * with column types, instead of the header layout.
	 */
	private Properties paginationProps = null;
	/**
	 * Offset in the query being built where the next select columns are inserted. It starts at -1
	 * and is set to the position of "FROM <basetable>" on first use. Each insert moves it forward
	 * by the inserted length, so later columns follow earlier ones.
	 */
	int indexOfFromMObj = -1;
	/**
	 * When true, generateReport caps the result at 1000 rows through setMaxRows.
	 */
	private boolean isPreviewReport = false;
	/**
	 * Set once the module's default condition has opened a WHERE clause, so addFilters joins its
	 * filters with AND instead of starting a second WHERE.
	 */
	private boolean defaultCond = false;
	/**
	 * Module definition loaded by generateInventoryQuery from builder.moduleId. The group-by,
	 * select, paging and row-reading steps that follow all read it, so they must run after it is
	 * set.
	 */
	private Module module;
	/**
	 * Maps a column display name to its inventory properties for columns that either map raw
	 * values to labels (filterValues) or apply a custom function. Used to convert cell values and
	 * to adjust the reported column type.
	 */
	private Map<String, InventoryProperties> customFunctions = new HashMap<>();
	/**
	 * Group-by columns in request order, held as the result labels the query produces. Only the
	 * first two drive the rowspan grouping in generateReport.
	 */
	private List groupByDisplayNames = new ArrayList();
	/**
	 * Number of entries in the last non-empty groupBy parsed. 0 means no grouping and allows the
	 * default ORDER BY.
	 */
	private int groupByCount = 0;
	/**
	 * Component id to group-by column name; a second group-by column of the same component
	 * overwrites the first.
	 */
	private Map groupByIdVsColName = new HashMap();
	/**
	 * Qualified column expressions of the query, in insertion order and without duplicates. When
	 * grouping is requested they become the GROUP BY list, so every selected column appears there.
	 */
	private Set<String> allColumnsFormattedNames = new LinkedHashSet<>();
	private Set<String> displayNamesForResultSet = new LinkedHashSet<>();
	/**
	 * Header labels built by initHeader (group-by columns first), returned under "headers".
	 */
	List headers = new ArrayList();

	/**
	 * Uses the shared data store with no paging and full row output.
	 */
	public AdvancedReportsUtil() {
		this.dataStore = AdvancedReportsDataStore.getInstance();
	}
	
	/**
	 * props enables paging (see paginationProps); getOnlyColumnData switches to count mode.
	 */
	public AdvancedReportsUtil(Properties props, boolean getOnlyColumnData) {
		this.dataStore = AdvancedReportsDataStore.getInstance();
		paginationProps = props;
		getOnlyModelData = getOnlyColumnData;
	}

	public Module getNewModuleObject() {
		return new Module();
	}

	public Component getNewComponentObject() {
		return new Component();
	}

	public InventoryProperties getNewInventoryPropertiesObject() {
		return new InventoryProperties();
	}

	public Map getModuleData(String id) {
		return getModuleData(id, null, null);
	}

	public Map getModuleData(String id, Map selectedComponentDataForEdit) {
		return getModuleData(id, selectedComponentDataForEdit, null);
	}

	/**
	 * Collects what the editor needs for a module. "columnsToSelect" holds groups keyed by a
	 * sequence string, each with a groupHeader and a list of components. "Filters" holds one map
	 * per filterable column, "idVsData" maps a group id to its column entries, "maxConfCount" is
	 * fixed at 15, and business hours are added when any exist. selectedComponentDataForEdit maps
	 * Integer component ids to the column names to mark isSelected. moduleDataForEdit, when given,
	 * receives the module's components so callers can resolve display names.
	 */
	public Map getModuleData(String id, Map selectedComponentDataForEdit, Module moduleDataForEdit) {
		List filtersData = new ArrayList();
		Map moduleInformation = new HashMap();
		Map idVsData = new HashMap();
		List avaiableColumnsListForCommonData = new ArrayList();
		Map groupedData = new HashMap();
		// A non-numeric id throws NumberFormatException here, before anything is collected.
		Module moduleData = dataStore.getModuleData(Integer.parseInt(id));
		Map<Integer, Component> componentObjects = moduleData.componentData;
		boolean isGeneralPropertiesNeeded = false;
		// Components of type "ALL" go to the shared "Common_Information" group. Every other
		// component gets its own entry under its parent group and its own column list keyed by
		// componentType.
		for (Integer component : componentObjects.keySet()) {
			List selectedCols = new ArrayList();
			if (selectedComponentDataForEdit != null && selectedComponentDataForEdit.containsKey(component)) {
				selectedCols = (List) selectedComponentDataForEdit.get(component);
			}
			Component componentObject = componentObjects.get(component);
			String componentType = componentObject.componentType;
			if (!componentType.equals("ALL")) {
				addColsToSelectBasedOnParentComp(componentObject, groupedData, moduleData);
			}
			List availableColumnsList = new ArrayList();
			for (String column : componentObject.inventoryData.keySet()) {
				InventoryProperties inventoryProperties = componentObject.inventoryData.get(column);
				boolean isSelected = false;
				if (selectedCols.contains(column)) {
					isSelected = true;
				}
				if (!componentType.equals("ALL")) {
					Map componentData = new HashMap();
					componentData.put("componentType", FormatUtil.getString(componentObject.componentTypeTranslationKey));
					componentData.put("componentId", componentObject.componentType);
					addColumnsDataMapToList(availableColumnsList, inventoryProperties.displayName, column, component,
							componentObject.componentType, isSelected, inventoryProperties.columnID);
					// Columns flagged ignoreFilter are offered for selection but not as filters.
					if (!inventoryProperties.ignoreFilter) {
						Map filterMap = getFiltersMap(component, componentObject.componentType, column,
								inventoryProperties.displayName, inventoryProperties);
						filtersData.add(filterMap);
					}
				} else {
					isGeneralPropertiesNeeded = true;
					addColumnsDataMapToList(avaiableColumnsListForCommonData, inventoryProperties.displayName, column,
							component, "Common_Information", isSelected, inventoryProperties.columnID);
					if (!inventoryProperties.ignoreFilter) {
						Map filterMap = getFiltersMap(component, "Common_Information", column,
								inventoryProperties.displayName, inventoryProperties);
						filtersData.add(filterMap);
					}
				}
			}
			// Several component ids may share one componentType, so their column lists are merged
			// under the same key instead of the last one replacing the others.
			if (idVsData.containsKey(componentObject.componentType)) {
				List colsList = (List) idVsData.get(componentObject.componentType);
				colsList.addAll(availableColumnsList);
			} else {
				idVsData.put(componentObject.componentType, availableColumnsList);
			}
		}
		// The common group header is added to group "1" only when some "ALL" component had
		// columns. "Common_Information" is still always put into idVsData, as an empty list when
		// nothing matched.
		if (isGeneralPropertiesNeeded) {
			Map commonInformation = new HashMap();
			commonInformation.put("componentType", FormatUtil.getString("am.webclient.monitorgroup.inventory"));
			commonInformation.put("componentId", "Common_Information");
			addIntoGroupedData("1", FormatUtil.getString("am.javaruntime.general"), commonInformation, groupedData);
		}
		idVsData.put("Common_Information", avaiableColumnsListForCommonData);
		if (moduleDataForEdit != null) {
            moduleDataForEdit.componentData.putAll(moduleData.componentData);
        }
		List selectedCols = new ArrayList();
		List selectedPerformanceMetricsCols = new ArrayList();
		// The selection map is keyed by Integer, so these int literals autobox to match. 201 holds
		// the chosen configuration columns and 1000 the chosen performance columns.
		if (selectedComponentDataForEdit != null && selectedComponentDataForEdit.containsKey(201)) {
			selectedCols = (List) selectedComponentDataForEdit.get(201);
		}
		if (selectedComponentDataForEdit != null && selectedComponentDataForEdit.containsKey(1000)) {
			selectedPerformanceMetricsCols = (List) selectedComponentDataForEdit.get(1000);
		}
		// Configuration groups are added before performance groups. Both mark selections by
		// attribute ids or GENERAL# names.
		renderConfigAttributesData(groupedData, filtersData, idVsData, selectedCols);
		renderPerformData(groupedData, idVsData, selectedPerformanceMetricsCols);
		moduleInformation.put("columnsToSelect", groupedData);
		moduleInformation.put("Filters", filtersData);
		moduleInformation.put("idVsData", idVsData);
		moduleInformation.put("maxConfCount", 15);
		List businessHourDetails = VMReportUtilities.returnBusinessHours();
		if(!businessHourDetails.isEmpty()) {
			moduleInformation.put("businessHourDetails", businessHourDetails);
		}
		return moduleInformation;

	}
	
	/**
	 * Adds a "General Configuration Data" entry to group "3", plus one selectable column and one
	 * text filter per general configuration attribute in the cache. Entries carry table id 201,
	 * and the attribute key serves as both value and columnId, so later steps recognise it by its
	 * GENERAL# prefix.
	 */
	public void renderGeneralConfigDetails(Map groupedData, List filtersData, Map idVsData, List selectedCols) {
		List componentsList = new ArrayList();
		Map commonInformation = new HashMap();
		commonInformation.put("componentType", FormatUtil.getString("am.webclient.reports.general.config.info"));
		commonInformation.put("componentId", "General Configuration Data");
		commonInformation.put("isConfigData","true");
		addIntoGroupedData("3", "Configuration Data", commonInformation, groupedData);
		for (String attribute : APMConfigAttributesCacheLoader.getGeneralConfigAttributeDetails().keySet()) {
			Map attributeDetails = (Map) APMConfigAttributesCacheLoader.getGeneralConfigAttributeDetails().get(attribute);
			String displayName = (String)attributeDetails.get("displayName");
			boolean isSelected = false;
			if (selectedCols.contains(attribute)) {
				isSelected = true;
			}
			addColumnsDataMapToList(componentsList, displayName, attribute, 201, "General Configuration Data", isSelected, attribute);
			Map filterMap = getFiltersMap(201, "General Configuration Data", attribute, displayName, null);
			filtersData.add(filterMap);
		}
		idVsData.put("General Configuration Data", componentsList);
	}
	
	/**
	 * Lists the attributes of resource type "HOST_CONF" as configuration columns under "Servers"
	 * in group "3", each with table id 201 and a text filter. The attribute id string is used as
	 * value and column id. Any exception is only printed, and the columns gathered up to then are
	 * still stored under "Servers".
	 */
	public void renderServerConfigDetails(Map groupedData, List filtersData, Map idVsData, List selectedCols) {
		List componentsList = new ArrayList();
		Map commonInformation = new HashMap();
		commonInformation.put("componentType", FormatUtil.getString("am.webclient.monitorgroupsecond.category.servers"));
		commonInformation.put("componentId", "Servers");
		commonInformation.put("isConfigData","true");
		addIntoGroupedData("3", "Configuration Data", commonInformation, groupedData);
		boolean isSelected = false;
		try {
			ArrayList<Long> attributeIds = (ArrayList<Long>) AttributesGlobalCache.getAttributeIdsOfResType("HOST_CONF");
			Map<String, String> attributeDetails = new HashMap<String, String>();
			for (long attributeid : attributeIds) {
				attributeDetails = AttributesGlobalCache.getAttributeDetails(attributeid);
				String attribute = String.valueOf(attributeid);
				// Attributes with no cached details are left out, as are the three listed ids.
				if (attributeDetails == null || attributeid == 10034 || attributeid == 10002 || attributeid == 10039) {
					AMLog.debug("Advanced Reports : Skipped Attribute : " + attributeid);
					continue;
				}
				String displayNameKey = (String) AttributesGlobalCache.getAttributeDisplayName(attributeid);
				if ("10002".equals(attribute)) {
					displayNameKey = "am.webclient.advreports.system.manufacturer";
				} else if ("10034".equals(attribute)) {
					displayNameKey = "am.webclient.advreports.os.manufacturer";
				}
				// A unit is appended in parentheses when it is present and not "-". For example,
				// display name "Used" with unit "MB" becomes "Used(MB)".
				StringBuilder nameBuilder = new StringBuilder(FormatUtil.getString(displayNameKey));
				String unit = attributeDetails.get("UNITS");
				isSelected = false;
				if (selectedCols.contains(attribute)) {
					isSelected = true;
				}
				if (unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)) {
					nameBuilder.append("(").append(unit).append(")");
				}
				addColumnsDataMapToList(componentsList, nameBuilder.toString(), attribute, 201, "Servers",
						isSelected, attribute);
				Map filterMap = getFiltersMap(201, "Servers", attribute, nameBuilder.toString(), null);
				filtersData.add(filterMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		idVsData.put("Servers", componentsList);
	}
	
	/**
	 * Adds configuration columns of one resource type: attributes of TYPE 5 or 6 for resType,
	 * minus the ids held in the two cached exclusion lists. The group header entry is added on the
	 * first row only, so a type with no such attributes gets no entry in group "3", though an
	 * empty list is still stored under resType. Errors are printed and the statement is always
	 * closed.
	 */
	public void renderConfigDataForResourceType(Map groupedData,String resType, String displayName,List filtersData, Map idVsData, List selectedCols) {
		ResultSet rs = null;
		boolean isFirst = true;
		PreparedStatement ps = null;
		try {
			
			// The excluded ids are joined into the SQL text; only resType is a bound parameter.
			ps = AMConnectionPool
					.getPreparedStatement("SELECT ATTRIBUTEID,DISPLAYNAME,TYPE FROM AM_ATTRIBUTES WHERE RESOURCETYPE = ? AND (TYPE = 5 OR TYPE = 6 ) AND ATTRIBUTEID NOT IN (" + StringUtils.join(APMConfigAttributesCacheLoader.getAttIDS(), ",") + "," + StringUtils.join(APMConfigAttributesCacheLoader.getUnSupportedAttids(), ",") + ")");

			ps.setString(1, resType);

			rs = AMConnectionPool.executeQuery(ps);
			List componentsList = new ArrayList();
			while (rs.next()) {
				if (isFirst) {
					Map commonInformation = new HashMap();
					commonInformation.put("componentType", FormatUtil.getString(displayName));
					commonInformation.put("componentId", resType);
					commonInformation.put("isConfigData","true");
					addIntoGroupedData("3", "Configuration Data", commonInformation, groupedData);
					isFirst = false;
				}
				String attId = String.valueOf(rs.getLong(1));
				String name = FormatUtil.getString(rs.getString(2));
				boolean isSelected = false;
				if (selectedCols.contains(attId)) {
					isSelected = true;
				}
				addColumnsDataMapToList(componentsList, name, attId, 201, resType, isSelected, String.valueOf(attId));
				Map filterMap = getFiltersMap(201, resType, attId, name, null);
				filtersData.add(filterMap);
			}
			idVsData.put(resType, componentsList);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
	
	/**
	 * Adds performance columns for one or more resource types that share a display name: archived,
	 * report-enabled attributes of TYPE 0, 7 or 8, ordered by attribute id. Each column is named
	 * "<name> in <unit> (<group name>)" and carries table id 1000. All are stored under the first
	 * resource type plus "perf", for example "fileperf". No filters are produced for performance
	 * columns.
	 */
	public void renderPerformanceResourceType(Map groupedData,List<String> resTypes, String displayName, Map idVsData, List selectedCols) {
		ResultSet rs = null;
		boolean isFirst = true;
		PreparedStatement ps = null;
		try {
			// getInPreparedStmt supplies the IN clause with one placeholder per resource type, and
			// the loop below fills them from index 1 in list order.
			ps = AMConnectionPool.getPreparedStatement("select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and AM_ATTRIBUTES.RESOURCETYPE  " + DBQueryUtil.getInPreparedStmt(resTypes.size()) + "  and AM_ATTRIBUTES.ATTRIBUTEID not in (413,2708,2704,2742,2744,2786,2787,2704,4227,4228,9891,13068) and (AM_ATTRIBUTES.TYPE = 0 OR AM_ATTRIBUTES.TYPE=8 OR AM_ATTRIBUTES.TYPE=7) AND AM_ATTRIBUTES_EXT.ISARCHIVEING = 1 AND AM_ATTRIBUTES_EXT.REPORTS_ENABLED =1  order by 1");
			for(int i = 0; i < resTypes.size();i++) {
				ps.setString(i+1, resTypes.get(i));	
			}
			

			rs = AMConnectionPool.executeQuery(ps);
			List componentsList = new ArrayList();
			while (rs.next()) {
				if (isFirst) {
					Map commonInformation = new HashMap();
					commonInformation.put("componentType", FormatUtil.getString(displayName));
					commonInformation.put("componentId", resTypes.get(0) + "perf");
					commonInformation.put("isPerfData", "true");
					addIntoGroupedData("4", "Performance Data", commonInformation, groupedData);
					isFirst = false;
				}
				String attId = String.valueOf(rs.getLong(1));
				StringBuilder nameBuilder = new StringBuilder(FormatUtil.getString(rs.getString(2)));
				String unit = rs.getString(3);
				if (unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)) {
					nameBuilder.append(" ").append(FormatUtil.getString("in")).append(" ").append(FormatUtil.getString(unit));
				}
				nameBuilder.append(" (").append(FormatUtil.getString(displayName)).append(")");
				boolean isSelected = false;
				if (selectedCols.contains(attId)) {
					isSelected = true;
				}
				addColumnsDataMapToList(componentsList, nameBuilder.toString(), attId, 1000, resTypes.get(0) + "perf",
						isSelected, String.valueOf(attId));
			}
			idVsData.put(resTypes.get(0) + "perf", componentsList);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Configuration groups come in a fixed order: general attributes, then server attributes, then
	 * one block per distinct resource type that has at least one managed object. The blocks are
	 * sorted by type and skip "HAI" and "MYSQL-DB-server". All three steps append to the same
	 * groupedData, filtersData and idVsData.
	 */
	public void renderConfigAttributesData(Map groupedData,List filtersData, Map idVsData, List selectedCols) {
		renderGeneralConfigDetails(groupedData, filtersData, idVsData, selectedCols);
		renderServerConfigDetails(groupedData, filtersData, idVsData, selectedCols);		
			String resourceTypesQuery = "SELECT DISTINCT mrt.RESOURCETYPE,mrt.DISPLAYNAME FROM AM_ManagedObject mo INNER JOIN AM_ManagedResourceType mrt ON mo.TYPE = mrt.RESOURCETYPE AND mo.TYPE NOT IN ('HAI','MYSQL-DB-server') ORDER BY 1";
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(resourceTypesQuery);
				while (rs.next()) {
					String resourceType = rs.getString(1);
					String displayName = rs.getString(2);
					renderConfigDataForResourceType(groupedData, resourceType, displayName, filtersData, idVsData, selectedCols);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
			
	}

	/**
	 * Adds a performance group for each distinct resource type that has managed objects, except
	 * "HAI". The "file" and "directory" types are listed together: whichever row comes first
	 * triggers one call with both types and that row's display name, and the other row is skipped.
	 */
	public void renderPerformData(Map groupedData,Map idVsData, List selectedCols) {
		String resourceTypesQuery = "SELECT DISTINCT mrt.RESOURCETYPE,mrt.DISPLAYNAME FROM AM_ManagedObject mo INNER JOIN AM_ManagedResourceType mrt ON mo.TYPE = mrt.RESOURCETYPE AND mo.TYPE NOT IN ('HAI') ORDER BY 1";
		ResultSet rs = null;
		List<String> resourceTypes = null;
		boolean isFileDirAdded = false;
		try {
			rs = AMConnectionPool.executeQueryStmt(resourceTypesQuery);
			
			while (rs.next()) {
				String resourceType = rs.getString(1);
				if("directory".equals(resourceType) || "file".equals(resourceType)){
					if(isFileDirAdded == true){
						continue;
					}
					resourceTypes = Arrays.asList("file","directory");
					isFileDirAdded = true;
				}else{
					resourceTypes = Arrays.asList(resourceType);
				}
				String displayName = rs.getString(2);
				renderPerformanceResourceType(groupedData, resourceTypes, displayName, idVsData, selectedCols);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Entry point for a request. If isAuthorisedAdvancedReportColumn rejects it, an empty map is
	 * returned without running any SQL. Otherwise the groupBy, filtersData, selectedColumns and
	 * headerSequence parameters are decoded with decodeSplCharacters and copied into a new builder
	 * along with moduleId.
	 */
	public Map generateReport(HttpServletRequest request) throws Exception {
		AMLog.debug("ADV report Validation :" + isAuthorisedAdvancedReportColumn(request));
		if (!isAuthorisedAdvancedReportColumn(request)) {
			AMLog.debug("Advanced Reports Column Validation Failed");
			return new HashMap();
		}
		// Logs every request parameter and its value at debug level.
		Enumeration<String> params = request.getParameterNames();
        while (params.hasMoreElements()) {
            String paramName = params.nextElement();
            AMLog.debug("Parameter Name - "+paramName+", Value - "+request.getParameter(paramName));
        }
		AdvancedReportBuilder builder = new AdvancedReportBuilder();
		if (request.getParameter("groupBy") != null) {
			builder.groupBy = FormatUtil.decodeSplCharacters(request.getParameter("groupBy"));
		}
		if (request.getParameter("filtersData") != null) {
			builder.criteria = (FormatUtil.decodeSplCharacters(request.getParameter("filtersData")));
		}
		builder.moduleId = request.getParameter("moduleId");
		builder.setSelectedColumnsData(FormatUtil.decodeSplCharacters(request.getParameter("selectedColumns")));
		builder.headerSequence = (FormatUtil.decodeSplCharacters(request.getParameter("headerSequence")));
		return generateReport(builder);
	}
	
	public void setIsPreviewReport(boolean isPreviewReport) {
		this.isPreviewReport = isPreviewReport;
	}
	
	/**
	 * Runs a stored definition for module "7". Only selectedColumns, filtersData, groupBy and
	 * headerSequence are read, and other keys are ignored. An exception while applying them is
	 * printed, and the report still runs with what was set. name, description and default are
	 * copied into the result when present.
	 */
	public Map generateReport(Map<String, String> params) throws Exception {
		AdvancedReportBuilder builder = new AdvancedReportBuilder();
		try {
			builder.moduleId = "7";
			for(String key : params.keySet()) {
				String value = params.get(key);
				switch (key) {
				case "selectedColumns":
					builder.setSelectedColumnsData(value);
					break;
				case "filtersData":
					builder.setCriteria(value);
					break;
				case "groupBy":
					builder.setGroupBy(value);
					break;
				case "headerSequence":
					builder.setHeaderSequence(value);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Map result = this.generateReport(builder);
		
		if(params.containsKey("name"))
			result.put("name", params.get("name"));
		if(params.containsKey("description"))
			result.put("description", params.get("description"));
		if(params.containsKey("default"))
			result.put("default", params.get("default"));
		return result;
	}

	/**
	 * Places a component in the group of its parent component. The group key is the parent's
	 * sequence number and the header is the translated parent key. A parent not listed in the
	 * module falls back to group "1" with header "General".
	 */
	private void addColsToSelectBasedOnParentComp(Component componentObject, Map groupedData, Module module) {
		Map componentData = new HashMap();
		componentData.put("componentType", FormatUtil.getString(componentObject.componentTypeTranslationKey));
		componentData.put("componentId", componentObject.componentType);
		String parentComponentName = componentObject.parentComponentName;
		String index = "1";
		String parentComponentKey = "General";
		if (module.parentComponentSequence.containsKey(parentComponentName)) {
			index = module.parentComponentSequence.get(parentComponentName).toString();
			parentComponentKey = module.parentComponentSequenceKey.get(parentComponentName).toString();
		}
		addIntoGroupedData(index, FormatUtil.getString(parentComponentKey), componentData, groupedData);
	}

	/**
	 * groupedData has the form key to {groupHeader, groups:[component maps]}. An existing key
	 * keeps its first groupHeader and gains the component unless its componentId is already in
	 * allComponentIds. A new key gets a fresh group without that duplicate check. Either way the
	 * id is recorded.
	 */
	private void addIntoGroupedData(String key, String groupHeader, Map componentData, Map groupedData) {
		if (groupedData.containsKey(key)) {
			if (allComponentIds.contains(componentData.get("componentId").toString())) {
				return;
			}
			((List) ((Map) groupedData.get(key)).get("groups")).add(componentData);
			allComponentIds.add(componentData.get("componentId").toString());
		} else {
			Map groupData = new HashMap();
			groupData.put("groupHeader", groupHeader);
			List groups = new ArrayList();
			groups.add(componentData);
			groupData.put("groups", groups);
			groupedData.put(key, groupData);
			allComponentIds.add(componentData.get("componentId").toString());
		}
	}

	/**
	 * Builds one selectable-column entry. key is translated into displayName, and id becomes
	 * tableId: the component id, or 201 or 1000 for configuration and performance. parentId names
	 * the group list the entry belongs to.
	 */
	private void addColumnsDataMapToList(List list, String key, String value, Integer id, String parentId,
			Boolean isSelected, String columnId) {
		Map map = new HashMap();
		map.put("displayName", FormatUtil.getString(key));
		map.put("value", value);
		map.put("tableId", id);
		map.put("parentId", parentId);
		map.put("isSelected", isSelected);
		map.put("columnId", columnId);
		list.add(map);
	}

	private Map getFiltersMap(Integer componentId, String componentGroupId, String columnName,
			String columnDisplayName, InventoryProperties inventoryProperties) {
		return getFiltersMap(componentId, componentGroupId, columnName, columnDisplayName, inventoryProperties,null);
	}
	
	/**
	 * Builds one filter entry. Without inventory properties the column type is "text" and the
	 * column id is the column name. A "DOUBLE" column is reported as "NUMERIC", and a non-null
	 * filterColumnType overrides both. A "filterValues" list of values and translated labels is
	 * added only when the column defines such values.
	 */
	private Map getFiltersMap(Integer componentId, String componentGroupId, String columnName,
			String columnDisplayName, InventoryProperties inventoryProperties, String filterColumnType) {
		Map filter = new HashMap();
		filter.put("componentId", componentId);
		filter.put("componentGroupId", componentGroupId);
		filter.put("columnName", columnName);
		filter.put("columnDisplayName", FormatUtil.getString(columnDisplayName));
		String columnType = inventoryProperties == null ? "text"
				: (inventoryProperties.columnType.equalsIgnoreCase("DOUBLE") ? "NUMERIC" : inventoryProperties.columnType);
		columnType = filterColumnType != null ? filterColumnType : columnType;
		String columnId = inventoryProperties == null ? columnName : inventoryProperties.columnID;
		filter.put("columnId", columnId);
		filter.put("columnType", columnType);
		List filterValuesList = new ArrayList();
		if (inventoryProperties != null && !inventoryProperties.filterValues.isEmpty()) {
			for (Object value : inventoryProperties.filterValues.keySet()) {
				Map filterValuesMap = new HashMap();
				filterValuesMap.put("value", value);
				filterValuesMap.put("displayName",
						FormatUtil.getString(inventoryProperties.filterValues.get(value).toString()));
				filterValuesList.add(filterValuesMap);
			}
			filter.put("filterValues", filterValuesList);
		}
		return filter;
	}

	/**
	 * Runs a report: builds the query, bounds it, executes it and shapes the rows. In count mode
	 * the single count becomes "records" and "total" pages. Otherwise each row becomes a
	 * LinkedHashMap from translated column label to display value, collected in
	 * builder.inventoryList, with rowspan data when grouping. The availability temp table is
	 * dropped in every outcome.
	 */
	public Map generateReport(AdvancedReportBuilder builder) throws Exception {
		JSONObject filters = null;
		Map reportData = new HashMap();
		DecimalFormat df = new DecimalFormat("#.##");
		// The criteria string is decoded again before parsing, even when the caller already
		// decoded it.
		if (builder.criteria != null && !builder.criteria.trim().isEmpty()) {
			filters = new JSONObject(FormatUtil.decodeSplCharacters(builder.criteria));
		}
		generateInventoryQuery(filters, builder);
		// Count mode must replace the select list here: after generateInventoryQuery has inserted
		// all columns, and before ORDER BY and LIMIT are added.
		builder.inventoryDataQuery = getCountForQueryForPagination(builder.inventoryDataQuery);
		String orderByStr = "";
		for (String key : builder.orderByList) {
			orderByStr = orderByStr + key + ", ";
		}
		// With no explicit order, no count mode and no group-by, rows are ordered by the first
		// header-list entry, or else by the first base column of the base table. Grouped queries
		// already end with their own ORDER BY from generateInventoryQuery.
		if (!this.getOnlyModelData && orderByStr.isEmpty() && groupByCount == 0) {
			if (!builder.headerList.isEmpty()) {
				orderByStr = builder.headerList.get(0) + ", ";
			} else {
				orderByStr = module.basetable + "." + module.baseColumns.get(0) + ", ";
			}
		}
		// Every key was followed by ", ", so the last two characters are cut. For example "a, b, "
		// becomes "a, b".
		if (orderByStr.length() > 0) {
			builder.inventoryDataQuery.append(" ORDER BY ");
			builder.inventoryDataQuery.append(orderByStr.substring(0, orderByStr.length() - 2));
		}
		// Paging goes after ORDER BY. Its values are added after the filter values, matching the
		// placeholder order in the SQL text.
		builder.inventoryDataQuery = addLimitToInventoryQuery(builder);
		int index = 0;
		int currIndex = 0;
		Map headerKeyVsTypeMap = new HashMap();
		// Headers are built before execution because they depend only on the group-by state and
		// headerSequence, not on the rows.
		Map headerMap = initHeader(builder.moduleId, builder.headerSequence);
		String finalQuery = builder.inventoryDataQuery.toString();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			Map groupDetails = new HashMap();
			// The finished query is refused, and an empty result returned, when isValidQuery finds
			// a listed substring or validateReadOnlyQuery returns true.
			if (!isValidQuery(finalQuery) || AMSecurityUtil.validateReadOnlyQuery(finalQuery)) {
				AMLog.debug("Advanced Reports : Invalid Query passed : " + finalQuery);
				return reportData;
			}
			ps = AMConnectionPool.getPreparedStatement(finalQuery);
			
			if(isPreviewReport)
				ps.setMaxRows(1000);
			
			// Binds the filter values and then the paging values, in the order they were
			// collected.
			setPSValues(ps, builder);
			AMLog.debug("Advanced report query :::  " + ps.toString());

			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				if (getOnlyModelData) {
					// Count mode reads one value and stops. Pages hold 50 rows, so 120 records
					// give 3 pages and 100 give 2.
					int records = rs.getInt(1);
					reportData.put("records", records);
					reportData.put("total", records % 50 == 0 ? records / 50 : records / 50 + 1);
					break;
				}

				Map inventoryProperties = new LinkedHashMap();
				String moNameColumn = "RESOURCEID";
				if (this.module.moNameColumn != null && !this.module.moNameColumn.trim().isEmpty()) {
					moNameColumn = this.module.moNameColumn;
				}
				rs.getString(moNameColumn);
				
				// Grouping relies on the ORDER BY from getGroupByWithOrder keeping a group's rows
				// together. The first row of each first-level value records its row index as
				// startingIndex, and later rows only raise rowspan. For values A, A, B the result
				// is A at index 0 with rowspan 2 and B at index 2 with rowspan 1. Null values are
				// grouped under "-".
				int groupCount = groupByCount;
				if(groupByCount != 0) {
					Object firstColumnValue = rs.getObject(groupByDisplayNames.get(0).toString())==null?"-":rs.getObject(groupByDisplayNames.get(0).toString());
					if(groupDetails.containsKey(firstColumnValue)) {
						Map dataMap = (Map) groupDetails.get(firstColumnValue);
						Integer rowspan = (Integer) dataMap.get("rowspan");
						rowspan = rowspan + 1;
						dataMap.put("rowspan", rowspan);
					} else {
						Map dataMap = new HashMap();
						dataMap.put("columnAlais", FormatUtil.getString(getColumnDisplayName(groupByDisplayNames.get(0).toString())));
						dataMap.put("startingIndex", currIndex);
						dataMap.put("rowspan", 1);
						dataMap.put("subGroup", new HashMap());
						groupDetails.put(firstColumnValue, dataMap);
					}
					// With two group-by columns, second-level groups are counted the same way
					// inside the first-level group's subGroup map. The same second value under two
					// different first values is therefore counted separately.
					if(groupCount == 2) {
						Object secondColumnValue = rs.getObject(groupByDisplayNames.get(1).toString())==null?"-":rs.getObject(groupByDisplayNames.get(1).toString());
						Map mapDetails = (Map) groupDetails.get(firstColumnValue);
						if(((Map)mapDetails.get("subGroup")).containsKey(secondColumnValue)) {
							Map dataMap = (Map) ((Map)mapDetails.get("subGroup")).get(secondColumnValue);
							Integer rowspan = (Integer) dataMap.get("rowspan");
							rowspan = rowspan + 1;
							dataMap.put("rowspan", rowspan);
						} else {
							Map dataMap = new HashMap();
							dataMap.put("columnAlais", FormatUtil.getString(getColumnDisplayName(groupByDisplayNames.get(1).toString())));
							dataMap.put("startingIndex", currIndex);
							dataMap.put("rowspan", 1);
							((Map) mapDetails.get("subGroup")).put(secondColumnValue, dataMap);
						}
					}
				}
				ResultSetMetaData rsMetaData = rs.getMetaData();
				int count = rsMetaData.getColumnCount();
				// Labels are lower-cased column names passed through translation. A repeated label
				// keeps its earlier value when the new one is null. Blank or null values become
				// "-", except in the three named status columns. DOUBLE values get at most two
				// decimals, so 3.14159 becomes "3.14" and 2.0 becomes "2". Other values go through
				// getDisplayableColumnValue.
				for (int i = 1; i <= count; i++) {
					Object columnValue = rs.getObject(i);
					String columnName = rsMetaData.getColumnName(i);
					int columnType = rsMetaData.getColumnType(i);
					String key = FormatUtil.getString(columnName.toLowerCase());
					if (inventoryProperties.containsKey(key)) {
						if (columnValue == null) {
							continue;
						}
					} else if ((columnValue == null || columnValue.toString().trim().isEmpty())
							&& !("am.webclient.alarm.search.server.text".equalsIgnoreCase(columnName)) && !("am.webclient.monitorgroupdetails.currenthealth.text".equalsIgnoreCase(columnName)) && !("am.webclient.monitorgroupdetails.currentavailablity.text".equalsIgnoreCase(columnName))) {
						columnValue = "-";
					} else {
						if(columnType == Types.DOUBLE && columnValue != null) {
							try {
								columnValue = df.format(((Double) columnValue).doubleValue());
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							columnValue = getDisplayableColumnValue(rsMetaData.getColumnName(i).toLowerCase(), columnValue);                                       
                        }
					}
					// Configuration and performance aliases are turned into readable labels.
					// "#conf@<id>" becomes the attribute's display name, and a GENERAL# name
					// becomes its general display name. A PERF alias such as "perf_5_min" is
					// resolved by getPerfColumnDisplayName to "<name> $-$Min".
					if (columnName.toLowerCase().startsWith("#conf")) {
						columnName = columnName.split("@")[1];
						key = FormatUtil.getString(AttributesGlobalCache.getAttributeDisplayName(Long.parseLong(columnName)));
					} else if (columnName.toUpperCase().startsWith("GENERAL#")) {
						key = FormatUtil.getString((String) ((Map) APMConfigAttributesCacheLoader
								.getGeneralConfigAttributeDetails().get(columnName)).get("displayName"));
					} else if (columnName.toUpperCase().startsWith("PERF")) {
						key = getPerfColumnDisplayName(columnName.toUpperCase());
					}
					// Types are recorded under the raw column name, which is the attribute id for
					// "#conf@" columns. Only the first type seen per translated name is kept.
					addToHeaderKeyVsTypeMap(headerKeyVsTypeMap, columnName, columnType);
					inventoryProperties.put(key, columnValue);
				}
				index++;
				currIndex++;
				builder.inventoryList.add(inventoryProperties);
			}
			// Rowspans are written only after all rows exist, because
			// addGroupByDataIntoInventoryList reads the row at each group's startingIndex.
			for(Object key : groupDetails.keySet()) {
				Map dataMap = (Map) groupDetails.get(key);
				Map subGroupMap = (Map) dataMap.get("subGroup");
				addGroupByDataIntoInventoryList(builder.inventoryList, dataMap);
				for(Object subGroup : subGroupMap.keySet()) {
					addGroupByDataIntoInventoryList(builder.inventoryList, (Map) subGroupMap.get(subGroup));
				}
				
			}
		} catch (Exception ex) {
			AMLog.debug("Exception occured while executing query , Message : " + ex);
			throw ex;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			AMLog.debug("Temporary table ADV : " + builder.getAvailabilityTable());
			dropAvailabilityTemptable(builder.getAvailabilityTable());
		}
		// Paged output gives rows and column types. Unpaged output gives the header layout, and
		// the rows as well unless in count mode.
		if (paginationProps != null) {
			reportData.put("rows", builder.inventoryList);
			if (headerKeyVsTypeMap != null)
				reportData.put("headerKeyVsTypeMap", headerKeyVsTypeMap);
		} else {
			reportData.put("headers", headers);
			reportData.put("groupByCount", groupByCount);
			reportData.put("groupHeader", headerMap.get("groupHeader"));
			reportData.put("totalColumns", headerMap.get("totalColumns"));
			// deviceNameIndex and moduleId are added only when initHeader found a device name
			// column.
			int deviceNameIndex = (Integer) headerMap.getOrDefault("deviceNameIndex", -1);
			if (deviceNameIndex != -1) {
					reportData.put("deviceNameIndex", deviceNameIndex);
					reportData.put("moduleId",builder.moduleId);
			}
			if (!this.getOnlyModelData) {
				reportData.put("result", builder.inventoryList);
			}
		}
		return reportData;
	}
	
	/**
	 * Expects an upper-cased alias of the form "PERF_<attributeId>_<AGG>". The id is resolved by
	 * getPerfColumnName, and AVG, MIN or MAX adds the matching " $-$Avg", " $-$Min" or " $-$Max"
	 * suffix, the same names initHeader creates. Any other third part adds no suffix.
	 */
	private String getPerfColumnDisplayName(String key) {
        String[] temp = key.split("_");
        String columnName = "";
        if (temp.length > 0) {
            columnName = getPerfColumnName(temp[1]);
        }
        switch (temp[2]) {
        case "AVG":
            columnName = columnName + " $-$Avg";
            break;
        case "MIN":
            columnName = columnName + " $-$Min";
            break;
        case "MAX":
            columnName = columnName + " $-$Max";
            break;
        default:
            break;
        }
        return columnName;
    }
	
	/**
	 * Drops the availability temp table when one was created. A null name does nothing, and any
	 * failure is only printed.
	 */
	private void dropAvailabilityTemptable(String tableName) {
		try {
			if(tableName!= null) {
				AMConnectionPool.executeUpdateStmt("DROP TABLE "+ tableName);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an untranslated name: an attribute's display name for "#conf@<id>", the general
	 * display name for GENERAL# keys, and the input itself otherwise. Callers translate it.
	 */
	private String getColumnDisplayName(String columnName) {
		String displayName = columnName;
		if (columnName.toLowerCase().startsWith("#conf")) {
			columnName = columnName.split("@")[1];
			displayName = AttributesGlobalCache.getAttributeDisplayName(Long.parseLong(columnName));
		} else if (columnName.toUpperCase().startsWith("GENERAL#")) {
			displayName = (String) ((Map) APMConfigAttributesCacheLoader
					.getGeneralConfigAttributeDetails().get(columnName)).get("displayName");
		}
		return displayName;
	}

	/**
	 * Builds "<translated name> in <unit> (<resource type>)" from cached attribute details,
	 * dropping the unit part when it is null, "-" or empty.
	 */
	private String getPerfColumnName(String columnName) {
		Map<String, String> attributeDetails = AttributesGlobalCache.getAttributeDetails(Long.parseLong(columnName));
		StringBuilder toReturn = new StringBuilder(FormatUtil.getString(attributeDetails.get("DISPLAYNAME")));
		String unit = attributeDetails.get("UNITS");
		if (unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)) {
			toReturn.append(" ").append("in ").append(unit);
		}
		toReturn.append(" (").append(attributeDetails.get("RESOURCETYPE")).append(")");
		return toReturn.toString();
	}

	/**
	 * Builds builder.inventoryDataQuery from the module's base query. Group-by is parsed first, so
	 * its columns join each component's selected set. Components are then processed in string
	 * order of their ids: 201 adds configuration subqueries, 1000 adds performance subqueries, and
	 * any other id adds its columns and, when defined, a join. The default WHERE, the filters and
	 * GROUP BY come last. On failure the availability temp table is dropped and the exception
	 * rethrown.
	 */
	public void generateInventoryQuery(JSONObject filters, AdvancedReportBuilder builder) throws Exception {
		try {
			module = dataStore.getModuleData(Integer.parseInt(builder.moduleId));
			builder.inventoryDataQuery = new StringBuffer(module.baseQuery);
			Iterator sortedKeys = builder.selectedColumnData.keys();
			// A TreeSet of strings sorts ids lexically, so "1", "201" and "1000" are processed as
			// "1", "1000", "201". The order of the select columns follows this.
			Set<String> keys = new TreeSet<>();
			while (sortedKeys.hasNext()) {
				keys.add(sortedKeys.next().toString());
			}
			Map groupByColMap = new HashMap();
			Map groupByAndOrderBy = getGroupByWithOrder(builder.groupBy, groupByColMap);
			JSONObject filterData = null;
			String period = null;
			// Period filters are loaded before the component loop because the availability table
			// and the performance subqueries read the period from the builder.
			if (filters != null) {
				if (filters.has("filters")) {
					filterData = (JSONObject) filters.get("filters");
				}
				loadPeriodFilters(filters, builder);
			}
			for (String id : keys) {
				JSONArray columns = (JSONArray) builder.selectedColumnData.get(id);
				Integer componentId = Integer.parseInt(id);
				if (String.valueOf(201).equals(id)) {
					renderConfigQuery(builder, id, groupByAndOrderBy);
					continue;
				} else if (String.valueOf(1000).equals(id)) {
					renderPerformanceQuery(builder, id,groupByAndOrderBy);
					continue;
				}
				
				Component component = module.componentData.get(componentId);
				String tableName = component.sourceTable;
				// For component 1001 the source is replaced by a temp table computed from the
				// period ranges. Its name is stored on the builder so generateReport can drop it
				// afterwards.
				if (String.valueOf(1001).equals(id)) {	
					List<long[]> periodRanges = ReportsPeriodUtil.fetchTimeStamps(builder);
					tableName = AvailabilityCalculator.calculate(periodRanges, null);
					builder.setAvailabilityTable(tableName);
				}
				List inventoryColumns = JSONArrayToList(columns);
				Set colNames = new HashSet();
				colNames.addAll(inventoryColumns);
				if (groupByColMap.containsKey(componentId)) {
					colNames.addAll((Set) groupByColMap.get(componentId));
				}
				// fillFinalQuery is given the column set, the raw filters and the builder. When it
				// marks emptyColData, the component contributes neither columns nor a join.
				component.fillFinalQuery(colNames, filterData, builder.filtersMap, builder);		
				if(component.emptyColData) {
					continue;
				}
				addSelectColumnsToQuery(colNames, component, builder.inventoryDataQuery);
				String referredName = component.referredName;
				String referenceName = component.referenceName;
				// A join is added only when both referredName and referenceName are set. "#table"
				// in the component's query is replaced by the table name. The ON part uses the
				// component's condition operator or "=", and qualifies referredName with the base
				// table unless it already contains a dot.
				if (!referredName.trim().equals("") && !referenceName.trim().equals("")) {
					builder.inventoryDataQuery.append(" ");
					builder.inventoryDataQuery.append(component.join);
					builder.inventoryDataQuery.append(" ");
					builder.inventoryDataQuery
							.append(component.finalQuery.toString()
									.replace("#table", tableName));
					builder.inventoryDataQuery.append(" ON ");
					builder.inventoryDataQuery.append(component.sourceTable);
					builder.inventoryDataQuery.append(".");
					builder.inventoryDataQuery.append(referenceName);
					if (component.condition != null && !component.condition.trim().isEmpty()) {
						builder.inventoryDataQuery.append(component.condition);
					} else {
						builder.inventoryDataQuery.append("=");
					}
					if (!referredName.contains(".")) {
						builder.inventoryDataQuery.append(module.basetable);
						builder.inventoryDataQuery.append(".");
					}
					builder.inventoryDataQuery.append(referredName);
				}

			}
			// A module default condition opens the WHERE clause. defaultConditionSQL takes
			// precedence over the column/value pair, which is written as column = 'value'.
			if ((module.defaultConditionColumn != null && !module.defaultConditionColumn.isEmpty()
					&& module.defaultConditionValue != null && !module.defaultConditionValue.isEmpty())
					|| (module.defaultConditionSQL != null && !module.defaultConditionSQL.isEmpty())) {
				builder.inventoryDataQuery.append(" WHERE ");
				if (module.defaultConditionSQL != null && !module.defaultConditionSQL.trim().equals("")) {
					builder.inventoryDataQuery.append(" ( ");
					builder.inventoryDataQuery.append(module.defaultConditionSQL);
					builder.inventoryDataQuery.append(" ) ");
				} else {
					builder.inventoryDataQuery.append(module.defaultConditionColumn);
					builder.inventoryDataQuery.append(" = '");
					builder.inventoryDataQuery.append(module.defaultConditionValue);
					builder.inventoryDataQuery.append("' ");
				}
				defaultCond = true;
			}
			// filtersMap must be filled before addFilters, which reads the SQL fragments from it
			// by filter id.
			addIntoFiltersMap(filterData, builder);
			addFilters(filters, builder);
			
			// With group-by, every base column and every collected column expression is listed in
			// GROUP BY. The trailing "," is replaced by a space, and the ORDER BY of the group-by
			// columns is appended.
			if(!this.getOnlyModelData && !groupByAndOrderBy.isEmpty()) {
				for(Object baseColumn : module.baseColumns) {
	                this.allColumnsFormattedNames.add(module.basetable+"."+baseColumn);
	            }
				AMLog.debug(this.allColumnsFormattedNames);
				builder.inventoryDataQuery.append(" GROUP BY ");
				for(String formattedColumnName : this.allColumnsFormattedNames) {
	                builder.inventoryDataQuery.append(formattedColumnName);
	                builder.inventoryDataQuery.append(" ,");
				}
				builder.inventoryDataQuery.replace(builder.inventoryDataQuery.length() - 1,
						builder.inventoryDataQuery.length(), " ");
				builder.inventoryDataQuery.append((StringBuffer) groupByAndOrderBy.get("ORDERBY"));
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			dropAvailabilityTemptable(builder.getAvailabilityTable());
			throw e;
		}
	}
	
	/**
	 * Adds the selected configuration columns by pivoting each data table. Per table, one subquery
	 * per RESOURCEID takes MAX(CASE WHEN ATTRIBUTEID IN (ids) THEN value END) as "<alias>" for
	 * each column, limited to LATEST = 1. It is left-joined to the base table on RESOURCEID as
	 * CONFTABLE0, CONFTABLE1 and so on. The aliases are inserted into the select list before "FROM
	 * <basetable>". Errors are printed and stop the rest of this step.
	 */
	private void renderConfigQuery(AdvancedReportBuilder builder, String id, Map groupByAndOrderBy) {
		try {
			StringBuilder columnsToSelect = new StringBuilder(", ");
			JSONArray columns = (JSONArray) builder.selectedColumnData.get(id);
			List colNames = new ArrayList();
			colNames.addAll(JSONArrayToList(columns));
			Map<String, List<ConfigAttributeDetails>> configAttributeDetails = getConfigAttributeColumnDetails(colNames);
			AMLog.debug(configAttributeDetails);
			StringBuilder queryBuilder = null;
			String columnName = " CONFVALUE ";
			if(DBQueryUtil.isMssql()){
				columnName = " CAST(CONFVALUE as VARCHAR(MAX)) ";
			}
			Set<String> generalAttributeNames = APMConfigAttributesCacheLoader.getGeneralConfigAttributeDetails().keySet();
			if (colNames.size() > 0) {
				int tableCount = 0;
				for(String tableName : configAttributeDetails.keySet()) {
					StringBuilder attids = new StringBuilder();
					queryBuilder = new StringBuilder("(select RESOURCEID, ");
					List<ConfigAttributeDetails> attributeDetailsList = configAttributeDetails.get(tableName);
					String tempTableName = "CONFTABLE" + tableCount;
					int columnCount = 0;
					for(ConfigAttributeDetails attributeDetail : attributeDetailsList) {
						String attributeIds = attributeDetail.getAttributeids();
						String colName = attributeDetail.getColumn();
						// Each alias's closing quote is written when the next column starts, or
						// after the loop. For one table with attribute ids 7 and 8, the select
						// part becomes `, CONFTABLE0."#conf@7", CONFTABLE0."#conf@8" `.
						if(columnCount > 0) {
							queryBuilder.append("\", ");
							attids.append(",");
							columnsToSelect.append("\", ");
						} else if(tableCount > 0) {
							columnsToSelect.append(", ");
						}
						attids.append(attributeIds);
						queryBuilder.append("MAX(CASE WHEN ATTRIBUTEID IN (").append(attributeIds);
						queryBuilder.append(") THEN ").append(columnName).append(" ELSE NULL END )as \"").append(colName);
						columnsToSelect.append(tempTableName).append(".\"").append(colName);
						// Grouped reports also need the pivoted columns in GROUP BY.
						if(!groupByAndOrderBy.isEmpty()) {
		                    this.allColumnsFormattedNames.add(" "+tempTableName+".\""+colName+"\"");
		                }
						columnCount++;
					}
					columnsToSelect.append("\" ");
					queryBuilder.append("\" ");
					queryBuilder.append(" from "+tableName+" WHERE ATTRIBUTEID IN (").append(attids).append(") AND LATEST = 1 ");
					queryBuilder.append(" GROUP BY RESOURCEID )  as  "+tempTableName+" ");
					builder.inventoryDataQuery.append(" ");
					builder.inventoryDataQuery.append("LEFT JOIN");
					builder.inventoryDataQuery.append(" ");
					builder.inventoryDataQuery.append(queryBuilder.toString());
					builder.inventoryDataQuery.append(" ON ");
					builder.inventoryDataQuery.append(tempTableName);
					builder.inventoryDataQuery.append(".");
					builder.inventoryDataQuery.append("RESOURCEID");
					builder.inventoryDataQuery.append("=");
					builder.inventoryDataQuery.append(module.basetable);
					builder.inventoryDataQuery.append(".");
					builder.inventoryDataQuery.append("RESOURCEID ");
					// After each insert, indexOfFromMObj moves past the inserted text so the next
					// insert follows it.
					if (indexOfFromMObj == -1) {
						indexOfFromMObj = builder.inventoryDataQuery.indexOf("FROM " + module.basetable);
					}
					builder.inventoryDataQuery.insert(indexOfFromMObj, columnsToSelect);
					indexOfFromMObj = indexOfFromMObj + columnsToSelect.length();
					tableCount++;
					AMLog.info("Advanced Reports Query : config : " + queryBuilder.toString());
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Groups the selected configuration columns by the table that holds their values. A GENERAL#
	 * column keeps its name as alias and reads the comma-joined list of its attribute ids from
	 * AM_CONFIGURATION_INFO. A numeric id gets the alias "#conf@<id>" and the table cached for
	 * that attribute. A column whose lookup throws is printed and left out. Table order follows
	 * the HashMap.
	 */
	private static Map<String, List<ConfigAttributeDetails>> getConfigAttributeColumnDetails(List columns) {
		Map<String, List<ConfigAttributeDetails>> toReturn = new HashMap<String, List<ConfigAttributeDetails>>();
		ResultSet rs = null;
		Set<String> generalAttributeNames = APMConfigAttributesCacheLoader.getGeneralConfigAttributeDetails()
				.keySet();
		for (int i = 0; i < columns.size(); i++) {
			String column = (String) columns.get(i);
			try {
				String tableName = "AM_CONFIGURATION_INFO";
				String attributeids = column;
				String substitutedColumnName = column;
				if (column.startsWith("GENERAL")) {
					attributeids = StringUtils.join(
							(ArrayList) ((Map) APMConfigAttributesCacheLoader.getGeneralConfigAttributeDetails()
									.get(column)).get("attIDS"),
							',');
				} else {
					substitutedColumnName = "#conf@" + column;
					tableName = AttributesGlobalCache.getDataTable(Long.parseLong(column));
				}
				
				List<ConfigAttributeDetails> attributeDetailsList = new ArrayList<ConfigAttributeDetails>();
				if(toReturn.containsKey(tableName)) {
					attributeDetailsList = toReturn.get(tableName);
				} else {
					toReturn.put(tableName, attributeDetailsList);                                                                                          
				}
				ConfigAttributeDetails attributeDetails = new ConfigAttributeDetails();
				attributeDetails.setAttributeids(attributeids);
				attributeDetails.setColumn(substitutedColumnName);
				attributeDetailsList.add(attributeDetails);
				
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
		}
		return toReturn;
	}

	/**
	 * Adds performance columns. For each selected attribute id, a subquery over its archived table
	 * within the report period gives, per resource, MIN of MINVALUE, MAX of MAXVALUE, and
	 * SUM(TOTAL)/SUM(TOTALCOUNT) rounded to two places. Each is followed by the attribute's cached
	 * expression and aliased "perf_<id>_min", "_max" and "_avg". Each subquery is left-joined as "
	 * table<i>" on RESID = base RESOURCEID, and an attribute that fails is printed and skipped.
	 */
	private void renderPerformanceQuery(AdvancedReportBuilder builder,String id,Map groupByAndOrderBy) {
		try {
			StringBuffer query = new StringBuffer();
			StringBuilder columnsToSelect = new StringBuilder(", ");
			JSONArray columns = (JSONArray) builder.selectedColumnData.get(id);
			List<long[]> periodRanges = ReportsPeriodUtil.fetchTimeStamps(builder);
			List colNames = new ArrayList();
			colNames.addAll(JSONArrayToList(columns));
			StringBuffer allCols = new StringBuffer();
			String periodCondition = ReportsPeriodUtil.framePeriodCondition(periodRanges, "ARCHIVEDTIME");
			if (colNames.size() > 0) {
				for (int i = 0; i < colNames.size(); i++) {
					try {
						String tempTableName = " table"+i;
						long attID = Long.parseLong((String) colNames.get(i));
						String archivedDataTable = AttributesGlobalCache.getArchievedTableName(attID);
						String expresssion = AttributesGlobalCache.getExpression(attID);
						String tempColumnName = "perf_"+attID;
						String minColumn  = "\""+tempColumnName + "_min"+"\"";
						String maxColumn  = "\""+tempColumnName + "_max"+"\"";
						String avgColumn  = "\""+tempColumnName + "_avg"+"\"";
						columnsToSelect.append(",");
						columnsToSelect.append(tempTableName).append(".").append(minColumn);
						columnsToSelect.append(",");
						columnsToSelect.append(tempTableName).append(".").append(maxColumn);
						columnsToSelect.append(",");
						columnsToSelect.append(tempTableName).append(".").append(avgColumn);
						StringBuffer temp = new StringBuffer(" (SELECT RESID,MIN(MINVALUE)"+expresssion+" as " + minColumn+ " , MAX(MAXVALUE)"+expresssion+" as " + maxColumn + ", ROUND((SUM(TOTAL)/SUM(TOTALCOUNT))"+expresssion+",2) as " + avgColumn + " FROM ");
						temp.append(archivedDataTable).append(" WHERE ATTRIBUTEID =  ").append(attID).append(periodCondition).append(" GROUP BY RESID ) as "+tempTableName);
						String columnDisplayName = AttributesGlobalCache.getAttributeDisplayName(attID);
						builder.inventoryDataQuery.append(" ");
						builder.inventoryDataQuery.append("LEFT JOIN");
						builder.inventoryDataQuery.append(" ");
						builder.inventoryDataQuery.append(temp.toString());
						builder.inventoryDataQuery.append(" ON ");
						builder.inventoryDataQuery.append(tempTableName);
						builder.inventoryDataQuery.append(".");
						builder.inventoryDataQuery.append("RESID");
						builder.inventoryDataQuery.append("=");
						builder.inventoryDataQuery.append(module.basetable);
						builder.inventoryDataQuery.append(".");
						builder.inventoryDataQuery.append("RESOURCEID ");
						if(!groupByAndOrderBy.isEmpty()) {
		                    this.allColumnsFormattedNames.add(" "+tempTableName+"."+minColumn);
		                    this.allColumnsFormattedNames.add(" "+tempTableName+"."+maxColumn);
		                    this.allColumnsFormattedNames.add(" "+tempTableName+"."+avgColumn);
		                }
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// The select text starts with ", " and each column adds ",". substring(1) drops
				// the first comma, so for attribute 5 the inserted text is " ,
				// table0."perf_5_min", table0."perf_5_max", table0."perf_5_avg"". indexOfFromMObj
				// then moves by that length.
				if(indexOfFromMObj == -1)
					indexOfFromMObj = builder.inventoryDataQuery.indexOf("FROM " + module.basetable);
				builder.inventoryDataQuery.insert(indexOfFromMObj, columnsToSelect.substring(1));
				indexOfFromMObj = indexOfFromMObj + columnsToSelect.length() - 1;
				AMLog.debug("### Advanced reports Query : " + builder.inventoryDataQuery.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a configuration column to its query alias and untranslated display name. GENERAL# keys
	 * stay as they are, and numeric ids become "#conf@<id>". A failed lookup is printed and leaves
	 * the display name empty.
	 */
	private Map<String, String> getConfigColumnDetails(String key) {
		Map<String, String> toReturn = new HashMap<String, String>();
		String displayName = "";
		String columnKey = key;
		try {
			if (key.startsWith("GENERAL#")) {
				displayName = (String) ((Map) APMConfigAttributesCacheLoader.getGeneralConfigAttributeDetails().get(key))
						.get("displayName");
			} else {
				displayName = AttributesGlobalCache.getAttributeDisplayName(Long.parseLong(key));
				columnKey = "#conf@" + key;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		toReturn.put("columnKey", columnKey);
		toReturn.put("displayName", displayName);
		return toReturn;
	}

	/**
	 * Parses groupBy, a JSON array of objects with id, columnName and orderBy. Each column is
	 * added to idVsColumns under its component so it gets selected, and its qualified name is
	 * added to allColumnsFormattedNames. The returned map holds the ORDER BY text under "ORDERBY",
	 * or is empty when groupBy is blank, which later steps treat as no grouping. this.module must
	 * already be loaded.
	 */
	private Map getGroupByWithOrder(String groupBy, Map idVsColumns) throws Exception {
		Map groupByAndOrderByData = new HashMap();
		StringBuffer formattedColumnName = null;
		if (groupBy != null && !groupBy.trim().isEmpty()) {
			JSONArray groupByArray = new JSONArray(FormatUtil.decodeSplCharacters(groupBy));
			StringBuffer orderByStringToAppend = new StringBuffer(" ORDER BY ");
			this.groupByCount = groupByArray.length();
			for(int i = 0; i < this.groupByCount; i++) {
				JSONObject dataMap = groupByArray.getJSONObject(i);
				Integer componentId = Integer.parseInt(dataMap.get("id").toString());
				String columnName = dataMap.get("columnName").toString();
				Map<String, String> configDetails = null;
				if (201 == componentId) {
					configDetails = getConfigColumnDetails(columnName);
					columnName = configDetails.get("columnKey");
				}
				this.groupByIdVsColName.put(componentId, columnName);
				if (idVsColumns.containsKey(componentId)) {
					((Set) idVsColumns.get(componentId)).add(columnName);
				} else {
					Set columnNames = new LinkedHashSet();
					columnNames.add(columnName);
					idVsColumns.put(componentId, columnNames);
				}
				String orderBy = dataMap.get("orderBy").toString();
				formattedColumnName = null;
				// groupByDisplayNames receives the result label that generateReport reads the
				// group value from: the configuration alias for 201, and the inventory display
				// name otherwise.
				if (201 == componentId) {
					groupByDisplayNames.add(configDetails.get("columnKey"));
					formattedColumnName = constructFormattedColumnNames_config(columnName);
				} else {
					Component component = this.module.componentData.get(componentId);
					groupByDisplayNames.add(component.inventoryData.get(columnName).displayName);
					formattedColumnName = constructFormattedColumnNames(component, columnName);
				}
				this.allColumnsFormattedNames.add(formattedColumnName.toString());
				orderByStringToAppend.append(" ");
				orderByStringToAppend.append(formattedColumnName);
				orderByStringToAppend.append(" ");
				// Only "asc" or "desc", in any case, adds a direction; any other value leaves the
				// database default.
				if (orderBy.trim().equalsIgnoreCase("asc")) {
					orderByStringToAppend.append("asc");
				} else if (orderBy.trim().equalsIgnoreCase("desc")) {
					orderByStringToAppend.append("desc");
				}
				orderByStringToAppend.append(" ,");
			}
			// The final "," is swapped for a space, so two columns give " ORDER BY  t.a asc , t.b
			// desc  ".
			orderByStringToAppend.replace(orderByStringToAppend.length() - 1, orderByStringToAppend.length(), " ");
			groupByAndOrderByData.put("ORDERBY", orderByStringToAppend);
		}
		return groupByAndOrderByData;
	}

	/**
	 * Inserts " ,<qualified column> as "<display name>" " for each selected column just before
	 * "FROM <basetable>". The display name becomes the result label that generateReport reads.
	 * Columns with value labels or a custom function are registered in customFunctions. A column
	 * missing from the component's inventory makes the lookup fail; this is logged and skips only
	 * that column.
	 */
	private void addSelectColumnsToQuery(Collection selectedColumns, Component component,
			StringBuffer inventoryDataQuery) {
		if (selectedColumns != null && !selectedColumns.isEmpty()) {
			StringBuffer columnsToAdd = new StringBuffer("");
			if (indexOfFromMObj == -1)
				indexOfFromMObj = inventoryDataQuery.indexOf("FROM " + module.basetable);
			for (Object columnName : selectedColumns) {
				try {
					InventoryProperties inventoryProperties = component.inventoryData.get(columnName);
					if (!inventoryProperties.filterValues.isEmpty()) {
						customFunctions.put(inventoryProperties.displayName, inventoryProperties);
					} else if (inventoryProperties.isCustomFunction) {
						customFunctions.put(inventoryProperties.displayName, inventoryProperties);
					}
					this.displayNamesForResultSet.add(inventoryProperties.displayName);
					StringBuffer formattedColumnname = constructFormattedColumnNames(component,
							columnName.toString());
					this.allColumnsFormattedNames.add(formattedColumnname.toString());
					columnsToAdd.append(" ,");
					columnsToAdd.append(formattedColumnname);
					columnsToAdd.append(" as ");
					columnsToAdd.append("\"");
					columnsToAdd.append(inventoryProperties.displayName);
					columnsToAdd.append("\" ");
				} catch (Exception e) {
					AMLog.debug(
							"Column Name not found in the inventory Properties Object of the component table name : "
									+ component.sourceTable + e);
				}
			}
			inventoryDataQuery.insert(indexOfFromMObj, columnsToAdd);
			indexOfFromMObj = indexOfFromMObj + columnsToAdd.length();
		}
	}

	/**
	 * Turns each requested filter into a SQL fragment with one placeholder, stored in filtersMap
	 * under its filterId. The value and column type are kept in the "values" and "types" sub-maps,
	 * and configuration filters are typed "text". A wrapped value such as "abc" is stored as
	 * "%abc%".
	 */
	private void addIntoFiltersMap(JSONObject filters, AdvancedReportBuilder builder) throws JSONException {
		if (filters != null) {
			Iterator componentIds = filters.keys();
			while (componentIds.hasNext()) {
				String componentId = componentIds.next().toString();
				JSONArray filterArray = (JSONArray) filters.get(componentId);
				int length = filterArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject filterObject = (JSONObject) filterArray.get(i);
					String filterId = filterObject.get("filterId").toString();
					String value = filterObject.get("value").toString();
					String columnName = filterObject.get("columnName").toString();
					String filterQuery = "";
					String columnType = "";
					if (String.valueOf(201).equals(componentId)) {
						filterQuery = getFilterQuery_config(filterObject).toString();
						columnType = "text";
					} else {
						Component componentData = module.componentData.get(Integer.parseInt(componentId));
						InventoryProperties inventoryProperties = componentData.inventoryData.get(columnName);
						filterQuery = getFilterQuery(componentData, filterObject).toString();
						columnType = inventoryProperties.columnType;
					}
					builder.filtersMap.put(filterId, filterQuery);
					// Both "contains" and "notcontains" include the text "contains", so both get
					// the % wrapping that their LIKE and NOT LIKE fragments need.
					if (filterObject.get("operator").toString().contains("contains")) {
						value = addModifiedColumnNameIntoFiltersForLike(value);
					}
					if (builder.filtersMap.containsKey("values")) {
						((Map) builder.filtersMap.get("values")).put(filterId, value);
						((Map) builder.filtersMap.get("types")).put(filterId, columnType);
					} else {
						Map valuesMap = new HashMap();
						valuesMap.put(filterId, value);
						builder.filtersMap.put("values", valuesMap);
						Map typeMap = new HashMap();
						typeMap.put(filterId, columnType);
						builder.filtersMap.put("types", typeMap);
					}
				}
			}
			// Values move to the statement lists in filter id order, from "1" up to the number of
			// values. An id outside that run adds null entries.
			Map values = (Map) builder.filtersMap.get("values");
			if (values != null && values.size() != 0) {
				for (int i = 1; i <= values.size(); i++) {
					builder.stmtValues.add(values.get(String.valueOf(i)));
					builder.stmtTypes.add(((Map) builder.filtersMap.get("types")).get(String.valueOf(i)));
				}
			}
		}
	}

	/**
	 * Appends the filter fragments after " WHERE ", or after " AND " when a default condition
	 * exists. Without filtersPattern only fragment "1" is used. With a pattern, the loop runs
	 * filterCount times: each pass takes the text up to the next AND/OR, replaces id i in it with
	 * fragment i, and appends the operator. For "1 AND 2" the passes give " <f1> AND " and then "
	 * <f2>". The pattern must therefore name the ids in ascending order, one per segment.
	 */
	private void addFilters(JSONObject filters, AdvancedReportBuilder builder) throws Exception {
		if (filters != null && builder.filtersMap != null) {
			StringBuffer filtersStringToAppend;
			if (defaultCond == false) {
				filtersStringToAppend = new StringBuffer(" WHERE ");
			} else {
				filtersStringToAppend = new StringBuffer(" AND ");
			}
			if (filters.has("filters")) {
				int criteriaCount = Integer.parseInt(filters.get("filterCount").toString());
				String filtersPattern = null;
				Matcher matchedData = null;
				boolean isMutlipleFilters = filters.has("filtersPattern");
				if (isMutlipleFilters) {
					filtersPattern = filters.get("filtersPattern").toString();
					if (!FILTERS_PATTERN_FORMAT.matcher(filtersPattern).matches()) {
						throw new JSONException("Unsupported filters pattern : " + filtersPattern);
					}
					String regex = "(AND|OR)";
					Pattern patternToMatch = Pattern.compile(regex);
					matchedData = patternToMatch.matcher(filtersPattern);
				}
				int i = 1;
				int oldEndPosition = 0;
				do {
					String filterId = null;
					String key = i + "";
					String sdata = builder.filtersMap.get(key).toString();
					if (filtersPattern != null) {
						if (matchedData.find()) {
							filterId = filtersPattern.substring(oldEndPosition, matchedData.start());
							oldEndPosition = matchedData.end();
							filtersStringToAppend.append(" ");
							filtersStringToAppend.append(filterId.replace(key, sdata));
							filtersStringToAppend.append(filtersPattern, matchedData.start(), matchedData.end());
							filtersStringToAppend.append(" ");
						} else {
							filterId = filtersPattern.substring(oldEndPosition);
							filtersStringToAppend.append(filterId.replace(key, sdata));
						}
					} else {
						filtersStringToAppend.append(sdata);
					}
					filtersStringToAppend.append(" ");
					i++;
					criteriaCount -= 1;
				} while (isMutlipleFilters && criteriaCount > 0);
				builder.inventoryDataQuery.append(filtersStringToAppend);
			}
		}
	}

	/**
	 * Qualifies a column with the component's source table unless the name already contains a dot.
	 * For function columns, the quoted display name, which is the alias set in the select list,
	 * stands in place of the column name. The result starts with a space, e.g. " T.NAME". Errors
	 * are printed and leave the buffer as built so far.
	 */
	protected StringBuffer constructFormattedColumnNames(Component component, String columnName) {
		StringBuffer buffer = new StringBuffer("");
		try {
			InventoryProperties inventoryProperties = component.inventoryData.get(columnName);
			buffer.append(" ");
			if (!columnName.contains(".")) {
				buffer.append(component.sourceTable);
				buffer.append(".");
			}
			if (inventoryProperties.isFunction) {
				buffer.append("\"");
				buffer.append(inventoryProperties.displayName);
				buffer.append("\"");
			} else {
				buffer.append(columnName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * Builds a filter on a configuration column. Numeric ids are referenced as the quoted alias
	 * "#conf@<id>" produced by the pivot subquery, and GENERAL# names by themselves. contains and
	 * notcontains become LIKE and NOT LIKE, and other operators must pass getComparisonOperator.
	 * The value is always left as a "?" placeholder.
	 */
	protected StringBuffer getFilterQuery_config(JSONObject filter) throws JSONException {
		String columnName = filter.get("columnName").toString();
		if (!columnName.startsWith("GENERAL#")) {
			columnName = "#conf@" + columnName;
		}
		StringBuffer buffer = constructFormattedColumnNames_config(columnName);
		String operator = filter.get("operator").toString().toLowerCase();
		buffer.append(" ");
		if (operator.equals("contains")) {
			buffer.append(" LIKE ? ");
		} else if (operator.equals("notcontains")) {
			buffer.append(" NOT LIKE ? ");
		} else {
			buffer.append(getComparisonOperator(operator));
			buffer.append(" ? ");
		}
		return buffer;
	}

	/**
	 * The SQL operator of a filter operator, which must be one the advanced reports allow.
	 */
	public static String validateFilterOperator(String operator) throws JSONException {
		return getComparisonOperator(operator);
	}

	/**
	 * Returns the trimmed operator when it is in FILTER_OPERATORS and throws otherwise. Callers
	 * lower-case it first, so "LIKE" passes as "like" while "between" is rejected.
	 */
	private static String getComparisonOperator(String operator) throws JSONException {
		String op = operator.trim();
		if (!FILTER_OPERATORS.contains(op)) {
			throw new JSONException("Unsupported filter operator : " + operator);
		}
		return op;
	}

	/**
	 * Wraps the name in double quotes with a leading space. This gives an unqualified identifier
	 * that matches the aliases of the configuration subqueries.
	 */
	protected StringBuffer constructFormattedColumnNames_config(String columnName) {
		StringBuffer buffer = new StringBuffer("");
		try {
			buffer.append(" ");
			buffer.append("\"").append(columnName).append("\"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer;
	}

	protected StringBuffer getFilterQuery(Component component, JSONObject filter) throws JSONException {
		return getFilterQuery(component, filter, false);
	}

	/**
	 * Same operator rules as the configuration variant, applied to the qualified column name. With
	 * isAvailability, the column is first wrapped in the database-specific rounding template
	 * "am.adv.reports.roundcondition.text".
	 */
	protected StringBuffer getFilterQuery(Component component, JSONObject filter, boolean isAvailability)
			throws JSONException {
		String columnName = filter.get("columnName").toString();
		StringBuffer buffer = constructFormattedColumnNames(component, columnName);
		if (isAvailability) {
			buffer = new StringBuffer(
					DBQueryUtil.getDBQuery("am.adv.reports.roundcondition.text", new String[] { buffer.toString() }));
		}
		String operator = filter.get("operator").toString().toLowerCase();
		buffer.append(" ");
		if (operator.equals("contains")) {
			buffer.append(" LIKE ? ");
		} else if (operator.equals("notcontains")) {
			buffer.append(" NOT LIKE ? ");
		} else {
			buffer.append(getComparisonOperator(operator));
			buffer.append(" ? ");
		}
		return buffer;
	}

	/**
	 * Wraps the value in % on both sides so LIKE and NOT LIKE match it anywhere in the text.
	 */
	protected String addModifiedColumnNameIntoFiltersForLike(String value) {
		StringBuffer modifiedFilterValue = new StringBuffer("");
		modifiedFilterValue.append("%");
		modifiedFilterValue.append(value);
		modifiedFilterValue.append("%");
		return modifiedFilterValue.toString();
	}

	/**
	 * In count mode, replaces everything before "FROM <basetable>" with SELECT
	 * count(<basetable>.<first base column>); the joins and conditions after FROM stay. Otherwise
	 * the query is returned unchanged.
	 */
	private StringBuffer getCountForQueryForPagination(StringBuffer query) {
		if (getOnlyModelData && !module.baseColumns.isEmpty()) {
			int indexOfMO = query.indexOf("FROM " + module.basetable);
			query = query.replace(0, indexOfMO,
					"SELECT count(" + module.basetable + "." + module.baseColumns.get(0) + ") ");
		}
		return query;
	}

	/**
	 * Adds paging with two placeholders, but only when paging is set and not in count mode.
	 * fetchFromRowNumber is 1-based, so 51 with rowsToFetch 50 skips 50 rows and returns the next
	 * 50. The MSSQL form OFFSET ... FETCH NEXT takes the offset first, and the LIMIT ... OFFSET
	 * form takes the limit first; values are added in that order.
	 */
	private StringBuffer addLimitToInventoryQuery(AdvancedReportBuilder builder) {
		StringBuffer inventoryDataQuery = builder.inventoryDataQuery;
		if (paginationProps != null && !getOnlyModelData) {
			int offset = Integer.parseInt(paginationProps.get("fetchFromRowNumber").toString());
			int limit = Integer.parseInt(paginationProps.get("rowsToFetch").toString());
			if (PureServerUtils.getDatabaseName().equals("MSSQL")) {
				inventoryDataQuery.append(" OFFSET ? ROWS FETCH NEXT ? ROWS ONLY ");
				builder.stmtTypes.add("NUMERIC");
				builder.stmtValues.add(offset - 1);
				builder.stmtTypes.add("NUMERIC");
				builder.stmtValues.add(limit);
			} else {
				inventoryDataQuery.append(" LIMIT ? OFFSET ? ");
				builder.stmtTypes.add("NUMERIC");
				builder.stmtValues.add(limit);
				builder.stmtTypes.add("NUMERIC");
				builder.stmtValues.add(offset - 1);
			}
		}
		return inventoryDataQuery;
	}

	/**
	 * Builds the column headers: group-by columns first, then headerSequence entries in order.
	 * Configuration entries are added once. A performance entry adds three headers ending in "
	 * $-$Min", " $-$Max" and " $-$Avg", plus a grouping header spanning them. Inventory entries
	 * already used for grouping are skipped. "totalColumns" counts only group-by and inventory
	 * columns, and "deviceNameIndex" is -1 unless component 1's DISPLAYNAME is found. Errors are
	 * logged and leave the map partly filled.
	 */
	public Map initHeader(String moduleId, String headerSequence) {
		Map toRet = new HashMap();
		try {
			int totalColumns = 0;
			int deviceNameIndex = -1;
			if (this.groupByDisplayNames != null && !this.groupByDisplayNames.isEmpty()) {
				for (Object displayname : this.groupByDisplayNames) {
					totalColumns++;
					for (Object id : this.groupByIdVsColName.keySet()) {
						if (id.toString().equals("1")
								&& this.groupByIdVsColName.get(id).toString().equals("DISPLAYNAME")) {
							deviceNameIndex = headers.size();
						} else {
							continue;
						}
						break;
					}
					headers.add(FormatUtil.getString(getColumnDisplayName(displayname.toString())));
				}
			}
			List groupingHeaders = new ArrayList();
			if (headerSequence != null && !headerSequence.isEmpty()) {
				List headerSeq = JSONArrayToList(new JSONArray(FormatUtil.decodeSplCharacters(headerSequence)));
				for (Object headersMap : headerSeq) {
					String tableId = ((Map) headersMap).get("tableId").toString();
					String columnName = ((Map) headersMap).get("value").toString();
					if (String.valueOf(201).equals(tableId)) {
						String headerName = columnName;
						if (!headerName.startsWith("GENERAL#")) {
							headerName = "#conf@" + headerName;
						}
						headerName = FormatUtil.getString(getColumnDisplayName(headerName));
						if (!headers.contains(headerName))
							headers.add(headerName);
					} else if (String.valueOf(1000).equals(tableId)) {
						Map innerMap = new HashMap();
						String headerName = columnName;
						headerName = FormatUtil.getString(getPerfColumnName(columnName));
						if (!headers.contains(headerName)) {
							innerMap.put("numberOfColumns", "3");
							innerMap.put("titleText", headerName);
							innerMap.put("startColumnName", headerName + " $-$Min");
							headers.add(headerName + " $-$Min");
							headers.add(headerName + " $-$Max");
							headers.add(headerName + " $-$Avg");
						}
						// The grouping header list gets an entry for every performance column.
						// When the headers were already present, that entry is an empty map.
						groupingHeaders.add(innerMap);
					} else {
						if (tableId.equals("1") && columnName.equals("DISPLAYNAME") && deviceNameIndex == -1) {
							deviceNameIndex = headers.size();
						}
						// Display names are resolved by loading the module through getModuleData
						// into a new Module for each inventory entry. The call also records
						// component ids in this object's allComponentIds.
						Module moduleWithPerfData = new Module();
						this.getModuleData(moduleId, null, moduleWithPerfData);
						Map<Integer, Component> componentData = moduleWithPerfData.componentData;
						if (componentData.containsKey(Integer.parseInt(tableId)) && componentData
								.get(Integer.parseInt(tableId)).inventoryData.containsKey(columnName)) {
							String displayName = componentData.get(Integer.parseInt(tableId)).inventoryData
									.get(columnName).displayName;
							if (!this.groupByDisplayNames.contains(displayName)) {
								totalColumns++;
								String translatedName = FormatUtil.getString(displayName);
								headers.add(translatedName);
							} else {
								continue;
							}
						} else {
							AMLog.debug(
									"Column Name not found in the inventory Properties Object , hence not adding in headers : ");
							continue;
						}
					}
				}
			}
			toRet.put("groupHeader", groupingHeaders);
			toRet.put("totalColumns", totalColumns);
			toRet.put("deviceNameIndex", deviceNameIndex);
		} catch (Exception ex) {
			AMLog.debug("Exception in init Header " + ex);
		}
		return toRet;
	}

	/**
	 * Binds stmtValues from parameter 1 in list order, using the type at the same position.
	 * "DOUBLE" binds a double and "NUMERIC" a long, so a decimal value like "2.5" fails to parse;
	 * anything else binds a string. Nothing is bound when stmtTypes is empty, and stmtTypes must
	 * be at least as long as stmtValues.
	 */
	public void setPSValues(PreparedStatement ps, AdvancedReportBuilder builder) throws Exception {
		if (!(builder.stmtValues.size() == 0) && !(builder.stmtValues.isEmpty())) {
			int size = builder.stmtValues.size();
			int index = 1;
			for (int i = 0; i < size; i++) {
				if (!(builder.stmtTypes.size() == 0) && !(builder.stmtTypes.isEmpty())) {
					String type = (String) builder.stmtTypes.get(i);
					switch (type) {
					case "DOUBLE":
						ps.setDouble(index, Double.parseDouble(builder.stmtValues.get(i).toString()));
						break;
					case "NUMERIC":
						ps.setLong(index, Long.parseLong(builder.stmtValues.get(i).toString()));
						break;
					default:
						ps.setString(index, String.valueOf(builder.stmtValues.get(i)));
						break;
					}
					index++;
				}
			}
		}
	}

	/**
	 * Converts a cell using customFunctions. A custom function transforms the value through
	 * AdvancedReportsCustomFunctions, and a value map replaces a known raw value with its
	 * translated label. Anything else is returned unchanged. The lookup key is the lower-cased
	 * result label, so it matches only display names stored in lower case.
	 */
	private Object getDisplayableColumnValue(String columnAlias, Object columnValue) {

		if (customFunctions.containsKey(columnAlias)) {
			InventoryProperties inventoryProperties = customFunctions.get(columnAlias);
			if (inventoryProperties.isCustomFunction) {
				return AdvancedReportsCustomFunctions.customFunctions(inventoryProperties.functionName, columnValue);
			} else {
				if (inventoryProperties.filterValues.containsKey(columnValue.toString())) {
					return FormatUtil.getString(inventoryProperties.filterValues.get(columnValue.toString()).toString());
				}
			}
		}
		return columnValue;
	}

	/**
	 * Records one SQL type per translated header key, keeping the first one seen. Columns with the
	 * custom function TIMESTAMP, MAPPOSITION or READABLETIMEFORMAT are reported as NVARCHAR
	 * instead of their SQL type.
	 */
	private void addToHeaderKeyVsTypeMap(Map headerKeyVsTypeMap, String key, int type) {
		if (headerKeyVsTypeMap != null && !headerKeyVsTypeMap.containsKey(FormatUtil.getString(key))) {
			if (customFunctions.containsKey(key)) {
				InventoryProperties inventoryProperties = customFunctions.get(key);
				if (inventoryProperties.isCustomFunction) {
					switch (inventoryProperties.functionName) {
					case "TIMESTAMP":
					case "MAPPOSITION":
					case "READABLETIMEFORMAT":
						type = Types.NVARCHAR;
						break;
					default:
						break;
					}
				}
			}
			headerKeyVsTypeMap.put(FormatUtil.getString(key), type);
		}
	}

	/**
	 * Writes a group's rowspan into the row where the group starts, under groupingData keyed by
	 * the column label. A first-level and a second-level group starting on the same row share that
	 * groupingData map.
	 */
	private void addGroupByDataIntoInventoryList(List inventoryList, Map dataMap) {
		String columnAlias = (String) dataMap.get("columnAlais");
		Integer startingIndex = (Integer) dataMap.get("startingIndex");
		Map inventoryProperties = (Map) inventoryList.get(startingIndex);
		Map rowSpan = new HashMap();
		rowSpan.put("rowspan", dataMap.get("rowspan"));
		if(inventoryProperties.containsKey("groupingData")) {
			Map groupingData = (Map) inventoryProperties.get("groupingData");
			groupingData.put(columnAlias, rowSpan);
		} else {
			Map groupingData = new HashMap();
			groupingData.put(columnAlias, rowSpan);
			inventoryProperties.put("groupingData", groupingData);
		}		
	}

	/**
	 * Converts a JSON array recursively: nested arrays become Vectors and objects become
	 * Properties, so results can be cast to List and Map.
	 */
	public List JSONArrayToList(JSONArray jsonArr) throws Exception {
		List list = new Vector();
		int size = jsonArr.length();
		for (int i = 0; i < size; i++) {
			Object value = jsonArr.get(i);
			if (value instanceof JSONArray) {
				value = JSONArrayToList((JSONArray) value);
			} else if (value instanceof JSONObject) {
				value = JSONObjectToMap((JSONObject) value);
			}
			if (value instanceof String) {
				list.add((String) value);
			} else {
				list.add(value);
			}
		}
		return list;
	}

	/**
	 * Converts a JSON object recursively into Properties, converting nested objects and arrays the
	 * same way.
	 */
	public Properties JSONObjectToMap(JSONObject jsonObj) throws Exception {
		Properties map = new Properties();
		Iterator keys = jsonObj.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			Object value = jsonObj.get(key);

			if (value instanceof JSONObject) {
				value = JSONObjectToMap((JSONObject) value);
			}

			else if (value instanceof JSONArray) {
				value = JSONArrayToList((JSONArray) value);
			}
			map.put(String.valueOf(key), value);
		}
		return map;
	}

	/**
	 * Reads the four definition parameters from the request and delegates. name and description
	 * are not taken from the request.
	 */
	public Map editAdvancedReport(HttpServletRequest request) throws JSONException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("groupBy", request.getParameter("groupBy"));
		params.put("filtersData", request.getParameter("filtersData"));
		params.put("selectedColumns", request.getParameter("selectedColumns"));
		params.put("headerSequence", request.getParameter("headerSequence"));
		return editAdvancedReport(params);
		
	}
	
	/**
	 * Rebuilds the editor state of a saved definition for module "7". It returns the decoded
	 * group-by, name and description, the filters with a columnId added to each, the full column
	 * catalog with selected columns flagged, and the header sequence enriched with display names.
	 * A new AdvancedReportsUtil builds the catalog, so this object's group state is not touched.
	 * Unparseable filtersData throws JSONException; later failures are printed, and what was
	 * gathered so far is returned.
	 */
	public Map editAdvancedReport(Map<String, String> params) throws JSONException {
		Map toRet = new HashMap();
		if (params.get("groupBy") != null) {
			String groupBy = FormatUtil.decodeSplCharacters(params.get("groupBy"));
			toRet.put("selectedGroupBy", groupBy);
		}
		
		if (params.get("name") != null)
			toRet.put("name", params.get("name"));
		if (params.get("description") != null)
			toRet.put("description", params.get("description"));
		String moduleId = "7";
		if (params.get("filtersData") != null) {
			JSONObject criteria = new JSONObject(FormatUtil.decodeSplCharacters(params.get("filtersData")));
			if (criteria.has("filters")) {
				try {
					JSONObject selectedCriteria = (JSONObject) criteria.get("filters");
					Module module = AdvancedReportsDataStore.getInstance().getModuleData(Integer.parseInt(moduleId));
					Iterator keys = selectedCriteria.keys();
					while (keys.hasNext()) {
						Integer componentId = Integer.parseInt(keys.next().toString());
						List filterList = JSONArrayToList((JSONArray) selectedCriteria.get(componentId.toString()));
						String columnName = "";
						String columnId = "";
						for (int i = 0; i < filterList.size(); i++) {
							Map filtersMap = (Map) filterList.get(i);
							columnName = (String) filtersMap.get("columnName");
							// Inventory components map the column to its columnID. Filters of
							// components not in the module, such as configuration columns, use the
							// column name itself.
							if (module.componentData.containsKey(componentId)) {
								columnId = module.componentData.get(componentId).inventoryData.get(columnName).columnID;
							} else {
								columnId = columnName;
							}
							((Map) filterList.get(i)).put("columnId", columnId);
						}
						selectedCriteria.put(String.valueOf(componentId), filterList);
					}
					criteria.put("filters", selectedCriteria);
				} catch (Exception e) {
					AMLog.debug("CustomReportUtil ::: Issue in column Id set for Advanced Report filters " + e);
				}
			}
			try {
				toRet.put("selectedFilters", criteria.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String selectedColumns = FormatUtil.decodeSplCharacters(params.get("selectedColumns"));
		String headerSequence = FormatUtil.decodeSplCharacters(params.get("headerSequence"));
		try {
			Map selectedColumnsData = new HashMap();
			JSONObject selectedCols = new JSONObject(selectedColumns);
			Iterator keys = selectedCols.keys();
			while (keys.hasNext()) {
				// Component ids are parsed to Integer so they match the Integer keys that
				// getModuleData looks up.
				Integer componentId = Integer.parseInt(keys.next().toString());
				List columnNames = JSONArrayToList((JSONArray) selectedCols.get(componentId.toString()));
				selectedColumnsData.put(componentId, columnNames);
			}
			AdvancedReportsUtil advUtil = new AdvancedReportsUtil();
			Module moduleData = new Module();
			toRet.putAll(advUtil.getModuleData(moduleId, selectedColumnsData, moduleData));

			List headerSeq = JSONArrayToList(new JSONArray(headerSequence));
			List headersToRet = new ArrayList();
			for (Object headerDataMap : headerSeq) {
				Map headersMap = (Map) headerDataMap;
				String tableId = headersMap.get("tableId").toString();
				String columnName = headersMap.get("value").toString();
				// A header entry is kept only when it resolves: an inventory column of a known
				// component, a configuration column (GENERAL# name or attribute id) under 201, or
				// a performance attribute under 1000. Other entries are dropped.
				if (moduleData.componentData.containsKey(Integer.parseInt(tableId))) {
					if (moduleData.componentData.get(Integer.parseInt(tableId)).inventoryData
							.containsKey(columnName)) {
						headersMap.put("displayName", FormatUtil
								.getString(moduleData.componentData.get(Integer.parseInt(tableId)).inventoryData
										.get(columnName).displayName));
						headersMap.put("isSelected", "true");
						headersMap.put("columnId", moduleData.componentData.get(Integer.parseInt(tableId)).inventoryData
								.get(columnName).columnID);
						headersToRet.add(headersMap);
						headersMap.put("tableId", tableId.toString());
					} else {
						AMLog.debug(
								"Column Name not found in the inventory Properties Object , hence not adding in headers  ");
					}
				} else if (String.valueOf(201).equals(tableId)) {
					String displayname = "";
					if (columnName.startsWith("GENERAL#")) {
						Map attributeDetails = (Map) APMConfigAttributesCacheLoader
								.getGeneralConfigAttributeDetails().get(columnName);
						displayname = (String) attributeDetails.get("displayName");
					} else {
						displayname = FormatUtil
								.getString(AttributesGlobalCache.getAttributeDisplayName(Long.parseLong(columnName)));
					}
					headersMap.put("displayName", FormatUtil.getString(displayname));
					headersMap.put("isSelected", "true");
					headersMap.put("columnId", columnName);
					headersToRet.add(headersMap);
					headersMap.put("tableId", tableId.toString());
				}
				// performance columns
				else if (String.valueOf(1000).equals(tableId)) {
					String displayname = getPerfColumnName(columnName);
					if (displayname != null) {
						headersMap.put("displayName", FormatUtil.getString(displayname));
						headersMap.put("isSelected", "true");
						headersMap.put("columnId", columnName);
						headersToRet.add(headersMap);
						headersMap.put("tableId", tableId.toString());
					}
				}
			}
			toRet.put("headerSequence", headersToRet);
			toRet.put("moduleID", moduleId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toRet;
	}

	/**
	 * Checks a report request before any SQL is built, and only module "7" is accepted. Every
	 * selectedColumns key must be a component id. Under 201 and 1000, each column must be a cached
	 * GENERAL# name or parse as a number; under other components, every column must exist in that
	 * component's inventory. Filters are checked the same way, and group-by columns must be among
	 * the selected columns of their component. Any exception gives false.
	 */
	public boolean isAuthorisedAdvancedReportColumn(HttpServletRequest request) throws Exception {
		try {
			String moduleId = request.getParameter("moduleId");
			JSONObject filter = null;
			JSONObject filterObject = null;
			if (moduleId != null && !moduleId.equals("")) {
				if("7".equals(moduleId)) {
					String filtersData = request.getParameter("filtersData");
					if (filtersData != null && !filtersData.isEmpty()) {
						filter = new JSONObject(filtersData);
						if (filter.has("filters")) {
							filterObject = (JSONObject) filter.get("filters");
						}
					}
					//Validating selected columns data 
					JSONObject selectedColumns = new JSONObject(request.getParameter("selectedColumns"));
					if (selectedColumns == null || selectedColumns.equals("")) {
						return false;
					}					
					Set<String> generalAttributes = APMConfigAttributesCacheLoader.getGeneralConfigAttributeDetails().keySet();
					Iterator keys = selectedColumns.keys();
					while (keys.hasNext()) {
						String key = keys.next().toString();
						if(key == null || "".equals(key)) {
							AMLog.debug("Advanced Reports Validation : selectedColumns : "+selectedColumns);
							return false;
						}
						Integer componentId = Integer.parseInt(key);
						List columnNames = JSONArrayToList((JSONArray) selectedColumns.get(componentId.toString()));
						switch (componentId) {
						case 201:
						case 1000:
							for (Object column : columnNames) {
								if ("".equals(column.toString())) {
									return false;
								}
								if(column.toString().startsWith("GENERAL#")){
									//Allow column if it's included in general attribute
									if(!generalAttributes.contains(column.toString())){
										AMLog.debug("Advanced Reports Validation : column : "+column);
										return false;
									}
								}else{								
									try{
										AMSecurityUtil.parseLong(column.toString());
									}catch (Exception e) {
										e.printStackTrace();
										return false;
									}
								}	
							}
							break;
						default:
							Module module = AdvancedReportsDataStore.getInstance().getModuleData(Integer.parseInt(moduleId));
							Component component = module.componentData.get(componentId);
							Set columnNameList = component.inventoryData.keySet();
							if(!columnNameList.containsAll(columnNames)) {
								return false;
							}
						}
						// Filters on already validated selected columns need no further check
						if (filterObject != null && filterObject.has(componentId.toString())) {
							JSONArray filterArray = new JSONArray(
									filterObject.get(componentId.toString()).toString());
							int size = filterArray.length();
							for (int i = 0, j = 0; j < size; j++) {
								JSONObject filters = (JSONObject) filterArray.get(j);
								String filterColumnName = filters.get("columnName").toString();
								if (filterColumnName != null && columnNames.contains(filterColumnName)) {
									((JSONArray) filterObject.get(componentId.toString())).remove(j - i);
									i = i + 1;
								}
							}
						}

					}
					//Validating filters data 
					if (filterObject != null && filterObject.length() > 0) {
						Module module = AdvancedReportsDataStore.getInstance().getModuleData(Integer.parseInt(moduleId));
						Iterator ids = filterObject.keys();
						while (ids.hasNext()) {
							String filterId = (String) ids.next();
							JSONArray filterArray = (JSONArray) filterObject.get(filterId);
							if (filterArray != null && filterArray.length() > 0) {
								if(String.valueOf(201).equals(filterId)) {
									int size = filterArray.length();
									for (int j = 0; j < size; j++) {
										JSONObject filters = (JSONObject) filterArray.get(j);
										String filterColumnName = filters.get("columnName").toString();
										if("".equals(filterColumnName.toString())) {
											return false;
										}
										if(filterColumnName.toString().startsWith("GENERAL#")){
											//Allow column if it's included in general attribute
											if(!generalAttributes.contains(filterColumnName)){
												AMLog.debug("Advanced Reports Validation : column : "+filterColumnName);
												return false;
											}
										}else{								
											try{
												AMSecurityUtil.parseLong(filterColumnName,true);
											}catch (Exception e) {
												e.printStackTrace();
												return false;
											}
										}
									}
								}else {
									Component component = module.componentData.get(Integer.parseInt(filterId));
									Set columnNameList = component.inventoryData.keySet();
									int size = filterArray.length();
									for (int j = 0; j < size; j++) {
										JSONObject filters = (JSONObject) filterArray.get(j);
										String filterColumnName = filters.get("columnName").toString();
										if (filterColumnName != null && !columnNameList.contains(filterColumnName)) {
											return false;
										}
									}
								}
								
							}
						}

					}
					
					//Validating group by data
					String groupBy = request.getParameter("groupBy");
					// A group-by id missing from selectedColumns makes get throw JSONException,
					// which also yields false.
					if(groupBy != null && !moduleId.equals("")) {
						JSONArray groupByArray = new JSONArray(groupBy);
						for(int i = 0; i < groupByArray.length(); i++) {
							JSONObject dataMap = groupByArray.getJSONObject(i);
							String componentId = dataMap.get("id").toString();
							String columnName = dataMap.get("columnName").toString();
							List<String> monitorsList = JSONArrayToList((JSONArray) selectedColumns.get(componentId));
							if(!monitorsList.contains(columnName)) {
								return false;
							}
						}
					}
					
				} else {
					AMLog.debug("Advanced Reports Validation : Improper Module ID : " + moduleId);
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Rejects a query when any listed substring occurs anywhere in it, ignoring case;
	 * Pattern.quote makes each entry match literally. The match runs over the whole text, so a
	 * column alias containing, for example, "sys." also causes a rejection.
	 */
	public boolean isValidQuery(String qry) {
		String[] invalidStrings = { "--", "**", "/*", "*/", "//", "\\", "!!", "insert ", "update ", "delete ", "truncate", "drop ", "create ", "copy ", "show databases", "mysql.", "\\l", "\\g", "pg_", "pgp_", "waitfor", "information_schema.", "generate_series", "PQescape", "DBPoll", "APIKey", "sys.", "EARKey", "ExternalKeys", "PluginAuthKey", "master.", };
		for (String checkString : invalidStrings) {
			if (Pattern.compile(Pattern.quote(checkString), Pattern.CASE_INSENSITIVE).matcher(qry).find()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Copies the period settings from the filters JSON into the builder's period filters, and a
	 * startDate marks the period as custom. businessRuleData, when present, takes precedence over
	 * timeWindow, whose hours come from getTimeWindowHours. excludedDays are then removed from
	 * whichever rule data is set. A failure is printed, and the settings made before it remain.
	 */
	private static void loadPeriodFilters(JSONObject filters, AdvancedReportBuilder builder) {
		try{
			AdvancedReportPeriodFilters periodFilters = builder.getPeriodFilters();
			if (filters.has("timePeriod")) {
				periodFilters.setTimePeriod((String) filters.get("timePeriod"));
			}
			if (filters.has("startDate")) {
				periodFilters.setStartDate((String) filters.get("startDate"));
				periodFilters.setCustom(true);
			}
			if (filters.has("endDate")) {
				periodFilters.setEndDate((String) filters.get("endDate"));
			}
			if (filters.has("startHour")) {
				periodFilters.setStartHour((String) filters.get("startHour"));
			}
			if (filters.has("endHour")) {
				periodFilters.setEndHour((String) filters.get("endHour"));
			}
			if (filters.has("businessRuleData")) {
				try {
					periodFilters.setBusinessRuleData(ReportsPeriodUtil.parseBusinessHours(new JSONObject(filters.getString("businessRuleData"))));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (filters.has("timeWindow")) {
				String timeWindow = (String) filters.get("timeWindow");
				periodFilters.setTimeWindow(timeWindow);
				int[][] days = ReportsPeriodUtil.getTimeWindowHours(timeWindow);
				periodFilters.setBusinessRuleData(days);
			}
			if(filters.has("excludedDays")){
				String excludedDays = (String) filters.get("excludedDays");
				periodFilters.setExcludedDays(excludedDays);
				periodFilters.setBusinessRuleData(ReportsPeriodUtil.removeExcludedDays(periodFilters.getBusinessRuleData(), excludedDays));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
}
