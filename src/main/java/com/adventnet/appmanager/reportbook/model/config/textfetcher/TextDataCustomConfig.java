package com.adventnet.appmanager.reportbook.model.config.textfetcher;

/**
 * Configuration of TextDataFetcher: the one text element it gives (its type, e.g.
 * RESOURCE_DISPLAYNAME, START_TIME, END_TIME or an argument's name; its source; its date format).
 */
public class TextDataCustomConfig {
    private DataElement dataElement;

    public DataElement getDataElement() {
        return dataElement;
    }

    public void setDataElement(DataElement dataElement) {
        this.dataElement = dataElement;
    }

    public static class DataElement {
        private String type;
        private String source;
        private String format;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getFormat() {
            return format;
        }

        public void setFormat(String format) {
            this.format = format;
        }
    }
}
