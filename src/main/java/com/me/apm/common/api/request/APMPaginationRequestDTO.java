package com.me.apm.common.api.request;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.QueryParam;

/**
 * The paging of a list request: page (from 1) and rows a page; rows 0 or less gives all rows.
 */
public class APMPaginationRequestDTO {

    @QueryParam("page")
    @DefaultValue("1")
    int page;

    @QueryParam("rows")
    @DefaultValue("0")
    int rows;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }
}
