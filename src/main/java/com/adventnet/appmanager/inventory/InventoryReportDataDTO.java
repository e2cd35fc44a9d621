package com.adventnet.appmanager.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The inventory report as the report request sends it (JSON read with Gson): the selected column
 * keys, the monitor rows and the extra details by resource id.
 */
public class InventoryReportDataDTO {

	private List<String> columns = new ArrayList<String>();
	private List<InventoryReportMonitorsDTO> data = new ArrayList<InventoryReportMonitorsDTO>();
	private HashMap<Long, List<InventoryKeyValueDTO>> secondaryData = new HashMap<Long, List<InventoryKeyValueDTO>>();

	public List<String> getColumns() {
		return columns == null ? new ArrayList<String>() : columns;
	}

	public List<InventoryReportMonitorsDTO> getData() {
		return data == null ? new ArrayList<InventoryReportMonitorsDTO>() : data;
	}

	public HashMap<Long, List<InventoryKeyValueDTO>> getSecondaryData() {
		return secondaryData == null ? new HashMap<Long, List<InventoryKeyValueDTO>>() : secondaryData;
	}
}
