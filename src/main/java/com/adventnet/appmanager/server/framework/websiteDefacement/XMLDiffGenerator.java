package com.adventnet.appmanager.server.framework.websiteDefacement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Parser;

/**
 * Compares a web page as fetched now (the test document) with the copy kept when the monitor was
 * set up (the control document): the text that changed, and the script, link, anchor, image and
 * iframe elements that were added, removed or changed.
 *
 * Each difference is a Properties of "type" (1: only in the test page, 2: only in the control
 * page, 3: changed), "testNode" and "controlNode" (the text or element of each page, "" when
 * missing) and, for elements, "nodeName".
 */
public class XMLDiffGenerator {

    static final String[] WATCHED_ELEMENTS = {"script", "a", "link", "img", "iframe"};

    private final Document test;
    private final Document control;
    private final ArrayList<Properties> modifiedElements = new ArrayList<Properties>();
    private final ArrayList<Properties> modifiedText = new ArrayList<Properties>();

    public XMLDiffGenerator(String testContent, String controlContent, Parser parser) {
        this.test = Jsoup.parse(testContent, "", parser);
        this.control = Jsoup.parse(controlContent, "", parser);
    }

    /** Pairs the text nodes of both pages in document order; a text that differs is modified. */
    public void findModifiedTextContent() {
        List<String> testText = texts(test);
        List<String> controlText = texts(control);
        int count = Math.max(testText.size(), controlText.size());
        for (int i = 0; i < count; i++) {
            String t = i < testText.size() ? testText.get(i) : "";
            String c = i < controlText.size() ? controlText.get(i) : "";
            if (!t.equals(c)) {
                modifiedText.add(difference(t.length() == 0 ? 2 : c.length() == 0 ? 1 : 3, t, c, null));
            }
        }
    }

    /**
     * Compares the watched elements of both pages by their address (src or href) or, without
     * one, by their content: an address in one page only is added or removed; the same address
     * with other content is changed.
     */
    public void findModifiedElements() {
        for (String name : WATCHED_ELEMENTS) {
            Map<String, String> testElements = elements(test, name);
            Map<String, String> controlElements = elements(control, name);
            for (Map.Entry<String, String> e : testElements.entrySet()) {
                String old = controlElements.get(e.getKey());
                if (old == null) {
                    modifiedElements.add(difference(1, e.getValue(), "", name));
                } else if (!old.equals(e.getValue())) {
                    modifiedElements.add(difference(3, e.getValue(), old, name));
                }
            }
            for (Map.Entry<String, String> e : controlElements.entrySet()) {
                if (!testElements.containsKey(e.getKey())) {
                    modifiedElements.add(difference(2, "", e.getValue(), name));
                }
            }
        }
    }

    public ArrayList<Properties> getModifiedElementDetails() {
        return modifiedElements;
    }

    public ArrayList<Properties> getModifiedTextDetails() {
        return modifiedText;
    }

    static List<String> texts(Document doc) {
        List<String> texts = new ArrayList<String>();
        for (Element element : doc.getAllElements()) {
            if ("script".equals(element.tagName()) || "style".equals(element.tagName())) {
                continue;
            }
            for (TextNode node : element.textNodes()) {
                String text = node.text().trim();
                if (text.length() > 0) {
                    texts.add(text);
                }
            }
        }
        return texts;
    }

    static Map<String, String> elements(Document doc, String name) {
        Map<String, String> found = new LinkedHashMap<String, String>();
        for (Element element : doc.getElementsByTag(name)) {
            String key = element.hasAttr("src") ? element.attr("src") : element.hasAttr("href") ? element.attr("href") : element.html().trim();
            String value = element.outerHtml();
            String unique = key;
            for (int i = 2; found.containsKey(unique); i++) {
                unique = key + "#" + i;
            }
            found.put(unique, value);
        }
        return found;
    }

    static Properties difference(int type, String testNode, String controlNode, String nodeName) {
        Properties p = new Properties();
        p.setProperty("type", String.valueOf(type));
        p.setProperty("testNode", testNode);
        p.setProperty("controlNode", controlNode);
        if (nodeName != null) {
            p.setProperty("nodeName", nodeName);
        }
        return p;
    }
}
