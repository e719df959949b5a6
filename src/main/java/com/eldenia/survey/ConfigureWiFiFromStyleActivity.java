/*
 * Declares an activity that adds no members to JavadActivity.
 */
package com.eldenia.survey;

import com.eldenia.utils.JavadActivity;

public class ConfigureWiFiFromStyleActivity extends JavadActivity {
}
