/*
 * Reuses the file manager screen unchanged under a separate activity class.
 */
package com.eldenia.receiverfilemanager;

public class FileManagerRTKBaseActivity extends FileManagerActivity
{

}
