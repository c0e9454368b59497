/*
 * States of an ErrorEntity, stored by name; forException starts errors at NEW.
 */
package com.dorsadex.odf2.core.orm.model;

public enum ErrorEntityStatus {
    NEW, IN_PROGRESS, CANCELED
}
