/*
 * Callback contract for imports and exports: isCanceled is polled while reading, and each finish
 * method reports success, an error message and the result.
 */
package com.eldenia.cslocalization.dcimport;

import java.io.File;

public interface ProgressListenerImportExport
{
    public boolean isCanceled();
    public void onImportFinish(boolean sucess,
                               String errorMessage,
                               DCLocalization prj);
    public void onExportFinish(boolean sucess,
                               String errorMessage,
                               File projectFolder);
}
