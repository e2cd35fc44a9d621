package com.adventnet.appmanager.cloud.utils;

import com.adventnet.appmanager.logging.AMLog;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * A CSV report (as the Microsoft Graph reports give them) read into its header and records, with
 * the records sorted, filtered and written as rows of a conf table.
 */
public class CloudCSVUtil {

	private Reader reader;
	private CSVParser parser;
	private List<String> header;
	private List<String[]> records = new ArrayList<>();
	private java.util.function.Function<String[], String> specialHandling;

	/** What a row gives for the column index -1 of getCONFFormattedRowsForTabularData. */
	public void setSpecialHandling(java.util.function.Function<String[], String> specialHandling) {
		this.specialHandling = specialHandling;
	}

	public void initializeCSVReaderForString(Reader reader) {
		this.reader = reader;
	}

	/** Reads the header line and every record; false when the text is not CSV. */
	public boolean parseCSV() {
		header = null;
		records = new ArrayList<>();
		if (reader == null) {
			return false;
		}
		try {
			parser = CSVFormat.DEFAULT.parse(reader);
			for (CSVRecord record : parser) {
				String[] values = new String[record.size()];
				for (int i = 0; i < values.length; i++) {
					values[i] = record.get(i);
				}
				if (header == null) {
					header = new ArrayList<>(java.util.Arrays.asList(values));
				} else {
					records.add(values);
				}
			}
			return header != null;
		} catch (Exception e) {
			AMLog.debug("CloudCSVUtil::parseCSV()::" + e); // No I18N
			return false;
		}
	}

	public List<String> getHeaderList() {
		return header;
	}

	/** The records from index from up to to (exclusive; -1: to the end). */
	public List<String[]> getRecords(int from, int to) {
		int end = to < 0 || to > records.size() ? records.size() : to;
		return from >= end ? new ArrayList<>() : new ArrayList<>(records.subList(Math.max(0, from), end));
	}

	public int getRecordsSize() {
		return records.size();
	}

	public void sortRecords(Comparator<String[]> comparator) {
		records.sort(comparator);
	}

	/** Keeps the records the filter accepts. */
	public void filterRowsInCSV(Predicate<String[]> filter) {
		records.removeIf(filter.negate());
	}

	/** The value of a column in the first record, or null. */
	public String getFirstValueForColumn(String column) {
		int index = header != null ? header.indexOf(column) : -1;
		return index >= 0 && !records.isEmpty() && index < records.get(0).length ? records.get(0)[index] : null;
	}

	/** The first record; with delete the records are emptied afterwards. */
	public String[] getFirstRowFromRecordsAndDeleteRecords(boolean delete) {
		String[] first = records.isEmpty() ? null : records.get(0);
		if (delete) {
			records = new ArrayList<>();
		}
		return first;
	}

	/**
	 * Conf table rows of the given columns ("v1\t|v2\n"), at most limit rows (-1: all); each value
	 * passes through format (column index, value) when it is given. The column -1 is what the
	 * special handling gives for the row.
	 */
	public String getCONFFormattedRowsForTabularData(int limit, BiFunction<Integer, String, String> format, int... columns) {
		StringBuilder out = new StringBuilder();
		int count = 0;
		for (String[] record : records) {
			if (limit >= 0 && count >= limit) {
				break;
			}
			List<String> cells = new ArrayList<>();
			for (int column : columns) {
				if (column == -1 && specialHandling != null) {
					cells.add(specialHandling.apply(record));
					continue;
				}
				String value = column >= 0 && column < record.length ? record[column] : null;
				cells.add(format != null ? format.apply(column, value) : (value == null || value.isEmpty() ? "N.D" : value));
			}
			out.append(String.join("\t|", cells)).append("\n");
			count++;
		}
		return out.toString();
	}

	public void closeCSVParser() {
		try {
			if (parser != null) {
				parser.close();
			}
			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
			AMLog.debug("CloudCSVUtil::closeCSVParser()::" + e); // No I18N
		}
	}
}
