/*
 * Builds an Excel workbook from report placeholder results. A layout builder is given the meta
 * properties and one localized sheet, and then one table block is appended for each TABLE-type
 * entry whose data is a ReportResult or a TabularData. The finished layout is frozen into a
 * generation context, rendered into a workbook and written to a file resolved under the report
 * files folder. ReportResult data is copied into the export DTOs: headers with their sub-headers,
 * and rows of cells keyed by column. Entries with null data, a non-table type or an unsupported
 * data class add nothing to the sheet.
 */
package com.adventnet.appmanager.reportbook.export;

import com.adventnet.appmanager.reportbook.model.config.placeholder.PlaceholderType;
import com.adventnet.appmanager.reportbook.model.config.placeholder.ReportResultData;
import com.adventnet.appmanager.reportbook.model.result.table.ReportResult;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.export.data.dto.DataBlockType;
import com.calvodex.appmanager.export.data.dto.ReportDataBlock;
import com.calvodex.appmanager.export.data.dto.content.metainfo.ReportMetaProperty;
import com.calvodex.appmanager.export.data.dto.content.tabular.DataRow;
import com.calvodex.appmanager.export.data.dto.content.tabular.Header;
import com.calvodex.appmanager.export.data.dto.content.tabular.TabularData;
import com.calvodex.appmanager.export.excel.core.ExcelGenerationContext;
import com.calvodex.appmanager.export.excel.core.ExcelReportGenerator;
import com.calvodex.appmanager.export.excel.utils.ExcelLayoutBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ReportBookExcelProcessor{

    /**
     * The layout must be fully built before build() freezes it into a context. The
     * try-with-resources closes the workbook after the write, including when the write throws.
     */
    public void generateExcelReport(List<ReportMetaProperty> reportMetaProperties, List<ReportResultData<?>> reportData, String completeFilePath) throws Exception {
            ExcelLayoutBuilder layoutBuilder = buildExcelLayout(reportMetaProperties, reportData);
            ExcelGenerationContext context = layoutBuilder.build();
            try (XSSFWorkbook workbook = new ExcelReportGenerator(context).generateReport()) {
                writeWorkbookToFile(workbook, completeFilePath);
            }
        }

    /**
     * As the three-argument form: a workbook takes no template, so the template path is not read.
     */
    public void generateExcelReport(List<ReportMetaProperty> reportMetaProperties, List<ReportResultData<?>> reportData, String completeFilePath, String templatePath) throws Exception {
        generateExcelReport(reportMetaProperties, reportData, completeFilePath);
    }

        private ExcelLayoutBuilder buildExcelLayout(List<ReportMetaProperty> reportMetaProperties, List<ReportResultData<?>> reportData) {
            ExcelLayoutBuilder layoutBuilder = new ExcelLayoutBuilder();
            // Meta properties go in before the sheet, so every later data block lands on this
            // single sheet.
            layoutBuilder.addMetaProperties(reportMetaProperties)
                    .addSheet(FormatUtil.getString("am.webclient.anomaly.reported.message"))
                    .setDefaultColumnWidth(8000);
            processDataBlocks(reportData, layoutBuilder);
            return layoutBuilder;
        }

        private void processDataBlocks(List<ReportResultData<?>> reportData, ExcelLayoutBuilder layoutBuilder) {
            // A null or empty list still yields a workbook, holding only the meta properties and
            // an empty sheet.
            if (reportData == null || reportData.isEmpty()) {
                return;
            }

            for (ReportResultData<?> reportResultData : reportData) {
                Object data = reportResultData.getData();

                if (data == null) {
                    continue;
                }
                // The type is matched by enum name, so TEXT placeholders and any other non-table
                // types are left out of the workbook.
                String type = reportResultData.getType().name();
                if (type.equals(PlaceholderType.TABLE.name())) {
                    String label = reportResultData.getLabel();
                    TabularData tabularData = convertToTabularData(data, label);
                    // A null result means the data was neither a ReportResult nor a TabularData
                    // (for example a String), and that entry is dropped without a log.
                    if(tabularData != null) {
                        ReportDataBlock reportDataBlock = new ReportDataBlock(label, DataBlockType.TABLE, tabularData);
                        layoutBuilder.addDataBlock(reportDataBlock, PlaceholderType.TABLE.name(), true);
                        // A single blank line after each table keeps consecutive tables from
                        // touching.
                        layoutBuilder.addEmptyLines(1);
                    }
                }
            }
        }

        private TabularData convertToTabularData(Object data, String label) {
            if (data instanceof ReportResult) {
                return convertReportResultToTabularData((ReportResult) data, label);
            } else if (data instanceof TabularData) {
                // Ready-made TabularData is passed through as is, so the label argument is not
                // applied to it.
                return (TabularData) data;
            }
            return null;
        }

        private void writeWorkbookToFile(XSSFWorkbook workbook, String completeFilePath) throws Exception {
            File outputFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.REPORT_FILES_FOLDER, completeFilePath,true);
            File parentDir = outputFile.getParentFile();
            // mkdirs() returns false both when it fails and when the directory already exists. The
            // exists() check therefore makes this throw only when the directory is still absent.
            if (parentDir != null && !parentDir.mkdirs() && !parentDir.exists()) {
                throw new Exception("Failed to create directories for path: " + parentDir.getAbsolutePath());
            }
            try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                workbook.write(outputStream);
            }
        }


    /**
     * The label passed in becomes the table name.
     */
    private TabularData convertReportResultToTabularData(ReportResult reportResult, String tableName) {
        TabularData.Builder builder = TabularData.builder()
                .tableName(tableName);
        // Convert headers
        if (reportResult.getHeaders() != null) {
            reportResult.getHeaders().stream()
                    .map(this::convertHeader)
                    .forEach(builder::addHeader);
        }
        // Set header order or generate if missing
        if (reportResult.getHeaderOrder() != null && !reportResult.getHeaderOrder().isEmpty()) {
            builder.headerOrder(reportResult.getHeaderOrder());
        } else {
            // The order is generated only when none is supplied or the supplied one is empty. This
            // call comes after every header has been added above.
            builder.generateHeaderOrder();
        }
        if (reportResult.getDataRows() != null) {
            reportResult.getDataRows().stream()
                    .map(this::convertDataRow)
                    .forEach(builder::addDataRow);
        }
        return builder.build();
    }

    private Header convertHeader(com.adventnet.appmanager.reportbook.model.result.table.Header srcHeader) {
        Header.Builder headerBuilder = Header.builder(srcHeader.getKey(), srcHeader.getLabel());
        // Only one level of sub-headers is copied: each sub-header is rebuilt from its key and
        // label alone, without any sub-headers of its own.
        if (srcHeader.getSubHeaders() != null) {
            srcHeader.getSubHeaders().stream()
                    .map(sub -> Header.builder(sub.getKey(), sub.getLabel()).build())
                    .forEach(headerBuilder::addSubHeader);
        }
        return headerBuilder.build();
    }

    private DataRow convertDataRow(com.adventnet.appmanager.reportbook.model.result.table.DataRow srcRow) {
        DataRow destRow = new DataRow();
        if (srcRow.getCells() != null) {
            // Each source cell becomes a new export cell stored under the same column key,
            // carrying over its value, row span and skip flag.
            srcRow.getCells().forEach((key, srcCell) -> {
                com.calvodex.appmanager.export.data.dto.content.tabular.DataCell destCell =
                        new com.calvodex.appmanager.export.data.dto.content.tabular.DataCell();
                destCell.setValue(srcCell.getValue());
                destCell.setRowSpan(srcCell.getRowSpan());
                destCell.setSkip(srcCell.isSkip());
                destRow.addCell(key, destCell);
            });
        }
        return destRow;
    }
}
