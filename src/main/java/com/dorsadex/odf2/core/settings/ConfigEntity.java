/*
 * Maps one name/value configuration property to a row of table config; the variation column comes
 * from OdfVariationEntity. The kernel test stores rows through ConfigRepository, and Configuration
 * reads them as its last source, after system properties and JSON.
 */
package com.dorsadex.odf2.core.settings;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorsadex.odf2.core.orm.OdfVariationEntity;

/**
 * One configuration property of a variation, stored in the datastore table "config".
 */
@DatabaseTable(tableName = "config")
public class ConfigEntity extends OdfVariationEntity {

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "value")
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
