package com.belnonex.webprinter.framework.beans;

/**
 * Marker for types a proxy can be adapted to.
 */
public interface AopAdaptee {

}
