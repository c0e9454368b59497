/*
 * Builds the raw recursive SQL strings that TransactionRepository runs to walk the parent_uuid
 * links of the transaction table, either upward to the root or downward to every descendant. The
 * database type is checked once at construction, and the resulting keyword prefix is reused by
 * both queries.
 */
package com.dorsadex.odf2.transaction.repository;

import com.j256.ormlite.jdbc.db.H2DatabaseType;
import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.orm.DatastoreDatabaseType;

import java.util.UUID;

class TransactionQueryBuilder {

    private final String tableName;

    private final String recursiveKeyWord;

    TransactionQueryBuilder(String tableName, ConnectionSource connectionSource) {
        this.tableName = tableName;
        recursiveKeyWord = getRecursiveKeyWord(connectionSource);
    }

    // H2 requires the "recursive" keyword for recursive common table expressions
    private String getRecursiveKeyWord(ConnectionSource connectionSource) {
        // Both a plain H2 type and an H2 type wrapped in DatastoreDatabaseType get the prefix, and
        // any other database gets an empty string.
        if (connectionSource.getDatabaseType() instanceof DatastoreDatabaseType &&
                ((DatastoreDatabaseType) connectionSource.getDatabaseType()).getOriginalDatabaseType() instanceof H2DatabaseType
                || connectionSource.getDatabaseType() instanceof H2DatabaseType) {
            return "recursive ";
        }
        return "";
    }

    String selectRootTransactionQuery(UUID transactionId) {
        // Starting from the given row, each step joins the current parent_uuid to a row's uuid,
        // climbing one level. The single row whose parent_uuid is null is the root.
        return String.format("with %5$srec(%1$s, %2$s) as (select inp.%1$s, inp.%2$s from %3$s inp where %1$s='%4$s' union all" +
                        " select tab.%1$s, tab.%2$s from rec cur inner join %3$s tab on cur.%2$s = tab.%1$s)" +
                        " select * from rec where %2$s is null",
                "uuid", "parent_uuid", tableName, transactionId, recursiveKeyWord);
    }

    String selectTransactionsTreeQuery(UUID rootTransactionId) {
        // Here the join runs the other way, from a row's uuid to its children's parent_uuid. The
        // result therefore holds the start uuid plus all its descendants.
        return String.format("with %5$srec(%1$s, %2$s) as (select inp.%1$s, inp.%2$s from %3$s inp where %1$s='%4$s' union all" +
                        " select tab.%1$s, tab.%2$s from rec cur inner join %3$s tab on cur.%1$s = tab.%2$s)" +
                        " select %1$s from rec",
                "uuid", "parent_uuid", tableName, rootTransactionId, recursiveKeyWord);
    }

}
