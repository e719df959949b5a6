/*
 * Shows the RTPK text of one survey point in an editable field. The point is looked up by the
 * "SurveyPointDbid" intent extra. The field stays empty when the extra is missing or empty, the
 * point isn't found, isn't a point, or has no RTPK.
 */
package com.eldenia.storage.gui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyObject.EObjectType;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.utils.JavadActivity;

public class SurveyPointRTPKActivity extends JavadActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_point_rtpk);
		
		Intent intent = getIntent();
		String pDbId = null;
		if (intent.hasExtra("SurveyPointDbid"))
			pDbId = intent.getStringExtra("SurveyPointDbid");
		String RTPK = "";
		if (pDbId != null && pDbId.length()>0) {
			SurveyObject p =  JobDB.getInstance().findSurveyPoint(pDbId);
			if (p != null && p.objectType == EObjectType.OBJECT_POINT && ((SurveyPoint)p).RTPK != null)
				RTPK = ((SurveyPoint)p).RTPK;
		}
		
		EditText textCodeList = (EditText)findViewById(R.id.editRTPK);
		// CRLF line endings are turned into plain newlines before display.
		textCodeList.setText(RTPK.replace("\r\n", "\n"));
		
	}
}
