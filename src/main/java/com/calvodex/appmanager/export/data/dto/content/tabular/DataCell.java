package com.calvodex.appmanager.export.data.dto.content.tabular;

/**
 * One cell of an exported table: its value, the rows it spans, whether a cell above covers it, and
 * an optional link.
 */
public class DataCell {

    /**
     * What a link of a cell points to.
     */
    public enum LinkType {
        URL,
        DOCUMENT,
        EMAIL,
        FILE
    }

    private Object value;
    private int rowSpan = 1;
    private boolean skip;
    private String link;
    private LinkType linkType = LinkType.URL;

    public DataCell() {
    }

    public DataCell(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public LinkType getLinkType() {
        return linkType;
    }

    public void setLinkType(LinkType linkType) {
        this.linkType = linkType;
    }

    public boolean hasLink() {
        return link != null && !link.isEmpty();
    }
}
