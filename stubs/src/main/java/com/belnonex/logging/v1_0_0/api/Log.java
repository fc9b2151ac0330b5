/*
 * Stand-in for the platform host's logging API (the host is not part of this product): it is
 * commons-logging's Log under the host's name; LogFactory hands each call on to commons-logging.
 */
package com.belnonex.logging.v1_0_0.api;

public interface Log extends org.apache.commons.logging.Log {
}
