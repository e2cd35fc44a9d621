package com.me.apm.common.api.response;

/**
 * The paging meta of a list answer: the page given, the records on it and the total.
 */
public class APMPaginationResponseDTO {

    private int page;
    private int records;
    private int total;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getRecords() {
        return records;
    }

    public void setRecords(int records) {
        this.records = records;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
