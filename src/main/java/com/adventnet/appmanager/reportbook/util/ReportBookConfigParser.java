/*
 * Turns a report book XML file into a ReportBook model. parseReportConfig reads the root, its
 * filters and its placeholders, and hands each placeholder's first fetcher element to
 * parseFetcher. parseFetcher picks a config reader by the end of the class name; the attribute
 * summary reader reads time split, layout and nested levels, recursing through levels. Every
 * reader goes through attribute, which gives null for an absent attribute, and children, which
 * looks only at direct child elements. Apart from the returned model, the only effect is the
 * attribute ids passed to AttributeFetcherCache.register while levels are read.
 */
package com.adventnet.appmanager.reportbook.util;

import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.AttributeFetcherCache;
import com.adventnet.appmanager.reportbook.model.Argument;
import com.adventnet.appmanager.reportbook.model.Fetcher;
import com.adventnet.appmanager.reportbook.model.Filter;
import com.adventnet.appmanager.reportbook.model.Placeholder;
import com.adventnet.appmanager.reportbook.model.ReportBook;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.AttributeSummaryCustomConfig;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.HierarchyLevel;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.LayoutModel;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.LevelFilter;
import com.adventnet.appmanager.reportbook.model.config.queryresult.QueryExecutionCustomConfig;
import com.adventnet.appmanager.reportbook.model.config.textfetcher.TextDataCustomConfig;
import com.adventnet.iam.security.SecurityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a report book configuration (XML):
 *
 * <pre>
 * &lt;reportBook name="..." outputFormat="docx|xlsx"&gt;
 *   &lt;filter formParamName="monitorGroupParam" type="single-select-dropdown" defaultValue="..."/&gt;
 *   &lt;placeholder name="%{servers}" type="TABLE|TEXT" label="..."&gt;
 *     &lt;fetcher className="com.report.fetchers.AttributeSummaryDataFetcher"&gt;
 *       &lt;argument name="..." source="FILTER" filterParamRef="..." defaultValue="..."/&gt;
 *       (the fetcher's configuration, see below)
 *     &lt;/fetcher&gt;
 *   &lt;/placeholder&gt;
 * &lt;/reportBook&gt;
 * </pre>
 *
 * An attribute summary (and downstream) fetcher has &lt;timeSplit enabled unit dateFormat/&gt;, nested
 * &lt;level name&gt; elements (with &lt;levelFilter type values/&gt;, &lt;field source/&gt;,
 * &lt;attribute id attributeIds&gt; with &lt;stat type/&gt;) and a &lt;layout stats="AVG,MAX"&gt; of
 * &lt;rowAxis name type dimension/&gt;, &lt;column key label type level axis dynamic&gt; (with
 * &lt;subColumn key label type dynamic/&gt;) and &lt;pivot enable type/&gt;. A query fetcher has
 * &lt;query&gt; (its lines are joined into one) and &lt;parameter name type/&gt;; a text fetcher has
 * &lt;dataElement type source format/&gt;.
 */
public class ReportBookConfigParser {

    /**
     * Throws IllegalArgumentException when the path is not a regular file; builder and parse
     * errors propagate unchanged. Filters and placeholders keep their document order in the
     * ReportBook lists.
     */
    public static ReportBook parseReportConfig(String configFilePath) throws Exception {
        File configFile = new File(configFilePath);
        // Checked before parsing, so a missing path or a directory fails with a message naming the
        // path instead of a parser error.
        if (!configFile.isFile()) {
            throw new IllegalArgumentException("Report book configuration not found: " + configFilePath);
        }
        Document document = SecurityUtil.getDocumentBuilder().parse(configFile);
        Element root = document.getDocumentElement();
        ReportBook reportBook = new ReportBook();
        // An absent name or outputFormat sets null, not an empty string, because attribute()
        // returns null for it.
        reportBook.setName(attribute(root, "name"));
        reportBook.setOutputFormat(attribute(root, "outputFormat"));
        for (Element element : children(root, "filter")) {
            Filter filter = new Filter();
            filter.setFormParamName(attribute(element, "formParamName"));
            filter.setType(attribute(element, "type"));
            filter.setDefaultValue(attribute(element, "defaultValue"));
            reportBook.getFilters().add(filter);
        }
        for (Element element : children(root, "placeholder")) {
            Placeholder placeholder = new Placeholder();
            placeholder.setName(attribute(element, "name"));
            placeholder.setType(attribute(element, "type"));
            placeholder.setLabel(attribute(element, "label"));
            // Only the first fetcher element is read and any further ones are ignored; a
            // placeholder with none keeps no fetcher.
            List<Element> fetchers = children(element, "fetcher");
            if (!fetchers.isEmpty()) {
                placeholder.setFetcher(parseFetcher(fetchers.get(0)));
            }
            reportBook.getPlaceholders().add(placeholder);
        }
        return reportBook;
    }

    private static Fetcher parseFetcher(Element element) {
        Fetcher fetcher = new Fetcher();
        String className = attribute(element, "className");
        fetcher.setClassName(className);
        for (Element argumentElement : children(element, "argument")) {
            Argument argument = new Argument();
            argument.setName(attribute(argumentElement, "name"));
            argument.setSource(attribute(argumentElement, "source"));
            argument.setFilterParamRef(attribute(argumentElement, "filterParamRef"));
            argument.setDefaultValue(attribute(argumentElement, "defaultValue"));
            fetcher.getArguments().add(argument);
        }
        // Without a className the fetcher keeps its arguments but gets no custom config, since the
        // choice below depends on the name.
        if (className == null) {
            return fetcher;
        }
        // Matched by suffix, so the name may be in any package; for example
        // "com.x.TextDataFetcher" takes the text branch, and every other name, including an
        // unknown one, gets an attribute summary config.
        if (className.endsWith("QueryExecutionDataFetcher")) {
            fetcher.setCustomConfig(parseQueryConfig(element));
        } else if (className.endsWith("TextDataFetcher")) {
            fetcher.setCustomConfig(parseTextConfig(element));
        } else {
            fetcher.setCustomConfig(parseAttributeSummaryConfig(element));
        }
        return fetcher;
    }

    private static QueryExecutionCustomConfig parseQueryConfig(Element element) {
        QueryExecutionCustomConfig config = new QueryExecutionCustomConfig();
        List<Element> queries = children(element, "query");
        if (!queries.isEmpty()) {
            // Trimmed, with each run of whitespace collapsed to one space, so "select *\n    from
            // T" becomes "select * from T"; only the first query element counts.
            config.setQueryString(queries.get(0).getTextContent().trim().replaceAll("\\s+", " "));
        }
        for (Element parameter : children(element, "parameter")) {
            String name = attribute(parameter, "name");
            // Keyed by name, so a repeated name overrides the earlier type; a parameter without a
            // name is stored under a null key.
            config.getParameters().put(name, new QueryExecutionCustomConfig.QueryParameter(name, attribute(parameter, "type")));
        }
        return config;
    }

    private static TextDataCustomConfig parseTextConfig(Element element) {
        TextDataCustomConfig config = new TextDataCustomConfig();
        List<Element> dataElements = children(element, "dataElement");
        // Only the first dataElement is read; without one, the config's data element stays null.
        if (!dataElements.isEmpty()) {
            TextDataCustomConfig.DataElement dataElement = new TextDataCustomConfig.DataElement();
            dataElement.setType(attribute(dataElements.get(0), "type"));
            dataElement.setSource(attribute(dataElements.get(0), "source"));
            dataElement.setFormat(attribute(dataElements.get(0), "format"));
            config.setDataElement(dataElement);
        }
        return config;
    }

    private static AttributeSummaryCustomConfig parseAttributeSummaryConfig(Element element) {
        AttributeSummaryCustomConfig config = new AttributeSummaryCustomConfig();
        // Each timeSplit element replaces the config's previous one, so the last one in the
        // document wins.
        for (Element timeSplitElement : children(element, "timeSplit")) {
            AttributeSummaryCustomConfig.TimeSplit timeSplit = new AttributeSummaryCustomConfig.TimeSplit();
            // parseBoolean gives true only for "true" in any letter case; an absent or any other
            // value gives false.
            timeSplit.setEnabled(Boolean.parseBoolean(attribute(timeSplitElement, "enabled")));
            // Unit and date format are set only when present, so an absent attribute leaves what
            // the new TimeSplit holds instead of overwriting it with null.
            if (attribute(timeSplitElement, "unit") != null) {
                timeSplit.setUnit(attribute(timeSplitElement, "unit"));
            }
            if (attribute(timeSplitElement, "dateFormat") != null) {
                timeSplit.setDateFormat(attribute(timeSplitElement, "dateFormat"));
            }
            config.setTimeSplit(timeSplit);
        }
        for (Element levelElement : children(element, "level")) {
            config.getHierarchyLevels().add(parseLevel(levelElement));
        }
        // As with timeSplit, the last layout element wins.
        for (Element layoutElement : children(element, "layout")) {
            config.setLayout(parseLayout(layoutElement));
        }
        return config;
    }

    /**
     * Reads this level's filters, fields and attributes, then recurses into its direct child level
     * elements, so the XML nesting becomes the childLevels tree.
     */
    private static HierarchyLevel parseLevel(Element element) {
        HierarchyLevel level = new HierarchyLevel();
        level.setName(attribute(element, "name"));
        for (Element filter : children(element, "levelFilter")) {
            level.getLevelFilters().add(new LevelFilter(attribute(filter, "type"), attribute(filter, "values")));
        }
        for (Element field : children(element, "field")) {
            level.getFields().add(new AttributeSummaryCustomConfig.Field(attribute(field, "source")));
        }
        for (Element attributeElement : children(element, "attribute")) {
            AttributeSummaryCustomConfig.Attribute attribute = new AttributeSummaryCustomConfig.Attribute();
            attribute.setId(attribute(attributeElement, "id"));
            String attributeIds = attribute(attributeElement, "attributeIds");
            if (attributeIds != null) {
                List<Long> ids = new ArrayList<>();
                // "12, 13,14" gives [12, 13, 14], and a trailing comma adds nothing because split
                // drops trailing empty pieces; a blank or non-numeric piece in the middle throws
                // NumberFormatException and ends the whole parse.
                for (String id : attributeIds.split(",")) {
                    ids.add(Long.parseLong(id.trim()));
                }
                // Registered as soon as this level is read, before the rest of the file is parsed;
                // an attribute without attributeIds is not registered.
                AttributeFetcherCache.register(attribute.getId(), ids);
            }
            for (Element stat : children(attributeElement, "stat")) {
                attribute.getStats().add(new AttributeSummaryCustomConfig.Stat(attribute(stat, "type")));
            }
            level.getAttributes().add(attribute);
        }
        // Since children() sees only direct children, each level element is read exactly once,
        // under its own parent.
        for (Element child : children(element, "level")) {
            level.getChildLevels().add(parseLevel(child));
        }
        return level;
    }

    private static LayoutModel.Layout parseLayout(Element element) {
        LayoutModel.Layout layout = new LayoutModel.Layout();
        // "AVG, MAX" becomes ["AVG", "MAX"]; without a stats attribute the list is left as
        // created.
        String stats = attribute(element, "stats");
        if (stats != null) {
            for (String stat : stats.split(",")) {
                layout.getStatValues().add(stat.trim());
            }
        }
        for (Element axis : children(element, "rowAxis")) {
            // The type is upper-cased before valueOf so its letter case does not matter; a missing
            // type throws NullPointerException and an unknown one throws IllegalArgumentException.
            layout.getRowAxes().add(new LayoutModel.RowAxisEntity(attribute(axis, "name"),
                    LayoutModel.RowAxisEntity.Type.valueOf(attribute(axis, "type").toUpperCase()), attribute(axis, "dimension")));
        }
        for (Element columnElement : children(element, "column")) {
            LayoutModel.Column column = new LayoutModel.Column();
            column.setKey(attribute(columnElement, "key"));
            column.setLabel(attribute(columnElement, "label"));
            column.setType(attribute(columnElement, "type"));
            column.setLevel(attribute(columnElement, "level"));
            // axis and dynamic stay false unless the attribute reads "true" in any letter case.
            column.setAxis(Boolean.parseBoolean(attribute(columnElement, "axis")));
            column.setDynamic(Boolean.parseBoolean(attribute(columnElement, "dynamic")));
            for (Element subElement : children(columnElement, "subColumn")) {
                LayoutModel.SubColumn subColumn = new LayoutModel.SubColumn();
                subColumn.setKey(attribute(subElement, "key"));
                subColumn.setLabel(attribute(subElement, "label"));
                subColumn.setType(attribute(subElement, "type"));
                subColumn.setDynamic(Boolean.parseBoolean(attribute(subElement, "dynamic")));
                column.getSubColumns().add(subColumn);
            }
            layout.getColumns().add(column);
        }
        // Each pivot element replaces the previous one, so the last one wins.
        for (Element pivotElement : children(element, "pivot")) {
            LayoutModel.Pivot pivot = new LayoutModel.Pivot();
            pivot.setEnable(Boolean.parseBoolean(attribute(pivotElement, "enable")));
            pivot.setType(attribute(pivotElement, "type"));
            layout.setPivot(pivot);
        }
        return layout;
    }

    /**
     * The attribute's value, null when it is absent.
     */
    private static String attribute(Element element, String name) {
        // DOM getAttribute returns an empty string for a missing attribute; checking hasAttribute
        // first lets callers tell an absent attribute (null) from a present but empty one.
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /**
     * The direct child elements of the given name, in document order.
     */
    private static List<Element> children(Element parent, String name) {
        List<Element> elements = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Only element nodes one level down count; text, comments and deeper descendants are
            // skipped, so unlike getElementsByTagName it does not pull in nested level elements.
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
                elements.add((Element) node);
            }
        }
        return elements;
    }
}
