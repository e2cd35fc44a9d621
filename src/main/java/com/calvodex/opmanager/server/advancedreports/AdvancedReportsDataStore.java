/*
 * Builds Module objects for the advanced reports from the XML elements that
 * AdvancedReportsConfigParser holds. getModuleData walks every Component element the parser
 * returns and keeps those whose parent is the Module element with the requested id. It fills the
 * module's own fields from that parent once, then turns each kept element into a Component with
 * its InventoryProperties columns. The static helpers read attributes so that an absent attribute
 * becomes null, while a present but empty one stays empty. Nothing is cached: each call reads the
 * elements again and returns fresh objects that the caller may change.
 */
package com.calvodex.opmanager.server.advancedreports;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The modules of the advanced reports, as conf/AdvancedReports/AdvancedReportsConfig.xml defines
 * them (read by AdvancedReportsConfigParser):
 *
 * <pre>
 * &lt;AdvancedReports&gt;
 *   &lt;Module id="7" basetable baseColumns="A,B" baseQuery moNameColumn defaultConditionSQL
 *           (or defaultConditionColumn and defaultConditionValue)&gt;
 *     &lt;ParentComponent name index key/&gt;
 *     &lt;Component id componentType componentTypeTranslationKey sourceTable query join referredName
 *                referenceName condition parentComponentName parentComponentKey&gt;
 *       &lt;Column name displayName columnID columnType function tableName customFunction ignoreFilter&gt;
 *         &lt;Value value displayName/&gt;
 *       &lt;/Column&gt;
 *     &lt;/Component&gt;
 *   &lt;/Module&gt;
 * &lt;/AdvancedReports&gt;
 * </pre>
 *
 * Each call of getModuleData gives a new Module, as a report fills in its components.
 */
public class AdvancedReportsDataStore {

    /**
     * Created when the class loads; the store has no fields, so every caller shares the same
     * stateless object.
     */
    private static final AdvancedReportsDataStore INSTANCE = new AdvancedReportsDataStore();

    private AdvancedReportsDataStore() {
    }

    public static AdvancedReportsDataStore getInstance() {
        return INSTANCE;
    }

    /**
     * The module of the id with its components.
     * @throws IllegalArgumentException when the configuration defines no such module
     */
    public Module getModuleData(int moduleId) {
        // A null id marks that no matching Module element has been read yet.
        Module module = new Module();
        for (Map.Entry<String, Element> entry : AdvancedReportsConfigParser.getInstance().getComponents().entrySet()) {
            Element component = entry.getValue();
            Node parent = component.getParentNode();
            // The id is compared as text, so for moduleId 7 the attribute must be exactly "7" and
            // "07" does not match. Components whose parent is another element are skipped.
            if (!(parent instanceof Element) || !"Module".equals(parent.getNodeName()) || !String.valueOf(moduleId).equals(((Element) parent).getAttribute("id"))) {
                continue;
            }
            // Only the first matching component reads the module; later components of the same
            // module share that parent.
            if (module.id == null) {
                readModule((Element) parent, module);
            }
            Component data = readComponent(component);
            // Keyed by the component's own id, so a second component with the same id replaces the
            // first one's data.
            module.componentData.put(data.id, data);
        }
        // A Module element with no Component children also ends here, since its attributes are
        // only reached through a component.
        if (module.id == null) {
            throw new IllegalArgumentException("No advanced report module " + moduleId);
        }
        return module;
    }

    private static void readModule(Element element, Module module) {
        // Cannot fail to parse, because the attribute already equalled String.valueOf(moduleId).
        module.id = Integer.valueOf(element.getAttribute("id"));
        module.basetable = attribute(element, "basetable");
        module.baseQuery = attribute(element, "baseQuery");
        String baseColumns = attribute(element, "baseColumns");
        if (baseColumns != null) {
            // For "A, B" the list gets "A" and "B". An empty attribute adds one empty string, and
            // split drops the trailing empty piece of "A,B,".
            for (String column : baseColumns.split(",")) {
                module.baseColumns.add(column.trim());
            }
        }
        module.moNameColumn = attribute(element, "moNameColumn");
        module.defaultConditionColumn = attribute(element, "defaultConditionColumn");
        module.defaultConditionValue = attribute(element, "defaultConditionValue");
        module.defaultConditionSQL = attribute(element, "defaultConditionSQL");
        // getElementsByTagName searches all descendants, not only direct children. A missing name,
        // index or key is read as an empty string, and a repeated name overwrites the earlier
        // entry.
        NodeList parents = element.getElementsByTagName("ParentComponent");
        for (int i = 0; i < parents.getLength(); i++) {
            Element parent = (Element) parents.item(i);
            module.parentComponentSequence.put(parent.getAttribute("name"), parent.getAttribute("index"));
            module.parentComponentSequenceKey.put(parent.getAttribute("name"), parent.getAttribute("key"));
        }
    }

    private static Component readComponent(Element element) {
        Component component = new Component();
        // Unlike the module id, a missing or non-numeric component id throws NumberFormatException
        // here.
        component.id = Integer.valueOf(element.getAttribute("id"));
        component.componentType = attribute(element, "componentType");
        component.componentTypeTranslationKey = attribute(element, "componentTypeTranslationKey");
        component.sourceTable = attribute(element, "sourceTable");
        component.query = attribute(element, "query");
        component.join = attribute(element, "join");
        // value() turns an absent attribute into an empty string, so these two fields are never
        // null.
        component.referredName = value(attribute(element, "referredName"));
        component.referenceName = value(attribute(element, "referenceName"));
        component.condition = attribute(element, "condition");
        component.parentComponentName = attribute(element, "parentComponentName");
        component.parentComponentKey = attribute(element, "parentComponentKey");
        // Boolean.parseBoolean is true only for "true" in any letter case, so an absent attribute
        // gives false.
        component.internalFunction = Boolean.parseBoolean(element.getAttribute("internalFunction"));
        component.onlyCentral = Boolean.parseBoolean(element.getAttribute("onlyCentral"));
        NodeList columns = element.getElementsByTagName("Column");
        for (int i = 0; i < columns.getLength(); i++) {
            Element column = (Element) columns.item(i);
            InventoryProperties properties = new InventoryProperties();
            properties.displayName = attribute(column, "displayName");
            properties.columnID = value(attribute(column, "columnID"));
            // Set only when the attribute is present, so an absent columnType keeps the "text"
            // default.
            if (attribute(column, "columnType") != null) {
                properties.columnType = attribute(column, "columnType");
            }
            properties.functionName = attribute(column, "function");
            properties.isCustomFunction = Boolean.parseBoolean(column.getAttribute("customFunction"));
            // A function with customFunction="true" is applied as a custom function, so isFunction
            // stays false for it.
            properties.isFunction = properties.functionName != null && !properties.isCustomFunction;
            // Falls back to the component's sourceTable, which may itself be null.
            properties.tableName = attribute(column, "tableName") != null ? attribute(column, "tableName") : component.sourceTable;
            properties.ignoreFilter = Boolean.parseBoolean(column.getAttribute("ignoreFilter"));
            NodeList values = column.getElementsByTagName("Value");
            for (int j = 0; j < values.getLength(); j++) {
                Element value = (Element) values.item(j);
                // A repeated value replaces the earlier display name but keeps its first position
                // in the LinkedHashMap.
                properties.filterValues.put(value.getAttribute("value"), value.getAttribute("displayName"));
            }
            // Columns are keyed by their name attribute; a repeated name replaces the earlier
            // column's properties.
            component.inventoryData.put(column.getAttribute("name"), properties);
        }
        return component;
    }

    private static String attribute(Element element, String name) {
        // DOM getAttribute returns an empty string both for an absent attribute and for an empty
        // one, so hasAttribute is what tells the two apart.
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    private static String value(String text) {
        return text != null ? text : "";
    }
}
