/*
 * Declares a FileChooserActivity subclass that adds no members of its own.
 */
package com.velbevel.android.simplefilechooser.ui;

public class NewFileChooserActivity extends FileChooserActivity {
}
