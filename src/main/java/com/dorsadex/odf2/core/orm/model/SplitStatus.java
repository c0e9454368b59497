package com.dorsadex.odf2.core.orm.model;

/**
 * Stored by constant name in the split_status column of Transaction.
 */
public enum SplitStatus {
    SPLIT,
    JOINED
}
