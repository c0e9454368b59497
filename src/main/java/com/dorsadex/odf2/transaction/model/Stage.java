/*
 * Maps one stage name to a row of table transaction_stage, keyed by the UUID inherited from
 * OdfEntity, which ORMLite sets when the row is created.
 */
package com.dorsadex.odf2.transaction.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorsadex.odf2.core.orm.OdfEntity;

/**
 * A named stage of a use case's process. The rows are reference data that the use case creates.
 */
@DatabaseTable(tableName = "transaction_stage")
public class Stage extends OdfEntity {

    @DatabaseField(columnName = "name")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
