package com.dorsadex.odf2.core.orm.model;

/**
 * Base class for transactional input entities.
 */
public abstract class InputEntity extends OdfTransactionalEntity {

}
