package com.eldenia.receiverfilemanager;

import android.os.Bundle;
import android.view.Menu;
import android.widget.EditText;

import com.eldenia.communication.DownloadFileBlock;
import com.eldenia.utils.JavadActivity;

public class BlockSizeActivity extends JavadActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_block_size);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { // this method is defined in JavadActivity (here we just pass menu
													// resource)
		return super.onCreateOptionsMenu(menu, R.menu.file_manager);
	}

	@Override
	public void onResume() {
		super.onResume();
		EditText view = (EditText) findViewById(R.id.editBlockSize);
		view.setText("" + DownloadFileBlock.BLOCK_SIZE);
	}

	/**
	 * Writes the edited value into the static DownloadFileBlock.BLOCK_SIZE when the activity
	 * closes, so later downloads use it.
	 */
	@Override
	public void closeActivity() { // this method of JavadActivity is overridden here to allow for any custom code
		EditText view = (EditText) findViewById(R.id.editBlockSize);
		String text = view.getText().toString();

		// 4096 is the fallback when the text does not parse, for example when it is empty or not a
		// number.
		int textInt = 1024 * 4;
		try {
			textInt = Integer.valueOf(text);
		} catch (NumberFormatException e) {
		}

		// Only values from 1 to 100000 are kept. Anything else resets the shared block size to
		// 4096.
		if (textInt > 0 && textInt <= 100000)
			DownloadFileBlock.BLOCK_SIZE = textInt;
		else
			DownloadFileBlock.BLOCK_SIZE = 1024 * 4;

	}
}
