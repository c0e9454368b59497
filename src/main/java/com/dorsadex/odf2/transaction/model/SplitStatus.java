/*
 * Two states, SPLIT and JOINED; their declaration order fixes the ordinals.
 */
package com.dorsadex.odf2.transaction.model;

public enum SplitStatus {

    SPLIT,

    JOINED,

}
