/*
 * Empty marker interface that listener types such as MonotorListener extend.
 */
package com.belnonex.printer.driver_rmonitor.service;

public interface BaseListener {
}
