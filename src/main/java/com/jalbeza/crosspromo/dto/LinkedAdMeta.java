package com.jalbeza.crosspromo.dto;

import java.util.Date;

/**
 * Server answer to /api/meta/{app}/{type}: when the ads of that location last changed.
 */
public class LinkedAdMeta {

    /**
     * This class has no setter or constructor, so this stays null unless the JSON carries the
     * field.
     */
    private Date lastModificationDate;

    public Date getLastModificationDate() {
        return lastModificationDate;
    }
}
