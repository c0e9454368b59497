package com.dorsadex.odf2.core.cdi;

/**
 * Marker interface: use this type to mark any residents of ODF Dependency Injection context
 */
public interface OdfModule {
}
