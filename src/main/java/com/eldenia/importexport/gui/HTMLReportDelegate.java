/*
 * Callback contract for writing a titled report to a named file, returning a boolean.
 */
package com.eldenia.importexport.gui;

public interface HTMLReportDelegate {
    public boolean report(String fileName, String title);
}
