package com.dorsadex.odf2.core.orm.repository;

import java.util.UUID;

/**
 * Builds recursive CTE queries over the transaction table that follow the parent_uuid links.
 */
class TransactionQueryBuilder {

    private final String tableName;

    TransactionQueryBuilder(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Builds a query which selects root transaction recursively.
     *
     * @param transactionUuid initial transaction UUID
     * @return query string
     */
    String selectRootTransactionQuery(UUID transactionUuid) {
        // Walks upward: each step joins a row's parent_uuid to the next row's uuid. The root is
        // the row reached whose parent_uuid is null, so starting at C in the chain C to B to A
        // yields A.
        return String.format(
                "with rec(%1$s, %2$s) as (" +
                        "select inp.%1$s, inp.%2$s from %3$s inp where %1$s='%4$s' " +
                        "union all " +
                        "select tab.%1$s, tab.%2$s from rec cur inner join %3$s tab on cur.%2$s = tab.%1$s" +
                        ") select * from rec where %2$s is null",
                "uuid",
                "parent_uuid",
                tableName,
                transactionUuid
        );
    }

    /**
     * Builds a query which selects transactions recursively.
     *
     * @param rootTransactionUuid initial root transaction UUID
     * @return query string
     */
    String selectTransactionsTreeQuery(UUID rootTransactionUuid) {
        // Walks downward: each step adds rows whose parent_uuid is a uuid already found, so the
        // result holds the root and all its descendants.
        return String.format(
                "with rec(%1$s, %2$s) as (" +
                        "select inp.%1$s, inp.%2$s from %3$s inp where %1$s='%4$s' " +
                        "union all " +
                        "select tab.%1$s, tab.%2$s from rec cur inner join %3$s tab on cur.%1$s = tab.%2$s" +
                        ") select %1$s from rec",
                "uuid",
                "parent_uuid",
                tableName,
                rootTransactionUuid
        );
    }


}
