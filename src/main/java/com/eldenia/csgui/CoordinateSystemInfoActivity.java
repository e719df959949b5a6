/*
 * Shows the XML of a favorite coordinate system in an editable field and can put back an earlier
 * copy. onResume takes the system named by the "CSID" extra, or else the current working system,
 * and writes "<name>.bak" to the favorites folder only when no such file exists, so the backup
 * keeps the first XML seen. restoreCS reads that backup into _xml and the field after the user
 * confirms in a dialog.
 */
package com.eldenia.csgui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.CSGUID;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.TextFile;

import java.io.File;

public class CoordinateSystemInfoActivity extends JavadActivity {
	public CSFavorite _cs;
	public String _xml;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_csinfo);
	}

	@Override
	public void onResume() {
		super.onResume();

		ConvertAndFormat cnf = ConvertAndFormat.getInstance();
		Intent i = getIntent();
		if (i.hasExtra("CSID")) {
			String id = i.getStringExtra("CSID");
			CSGUID csid = new CSGUID(id);
			CSFavorites cses = CSFavorites.getInstance();
			_cs = cses.findCSFavorite(csid);
		}
		else
			_cs = cnf.getCWS();
		
		if (_cs != null) {
			_xml = _cs.xml;
			// An existing backup is never overwritten, so later visits keep the earliest saved
			// copy.
			File fbackup = new File(FileFunctions.getCSFavoritesFolder(), _cs.name + ".bak");
			if (!fbackup.exists())
				TextFile.saveTextFile(fbackup, _xml);
		} else
			_xml = "";
		EditText edit = (EditText) findViewById(R.id.editXML);
		edit.setText(_xml);
		hideSoftKeyboard();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.cs_info);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_restore) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle((__("Restore CS")));
			builder.setMessage(__("Do you want to restore CS?"));
			builder.setPositiveButton(__("Restore"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					restoreCS();
				}
			});
			builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			builder.show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void restoreCS() {
		if (_cs != null) {
			File fbackup = new File(FileFunctions.getCSFavoritesFolder(), _cs.name + ".bak");
			// Without a backup file, the field is reset to the XML loaded in onResume.
			if (fbackup.exists())
				_xml = TextFile.readFileString(fbackup);
			EditText edit = (EditText) findViewById(R.id.editXML);
			edit.setText(_xml);
		}
	}
}
