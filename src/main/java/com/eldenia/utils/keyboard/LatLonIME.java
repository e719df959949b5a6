/*
 * A soft keyboard service. It inflates the keyboard view, loads the key layout and registers
 * itself as the key listener. Each key press then plays a click sound and either deletes, toggles
 * shift, sends Enter or commits a character to the focused field. The caps flag is the only state
 * kept between presses.
 */
package com.eldenia.utils.keyboard;

import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;

import com.eldenia.utils.R;

public class LatLonIME extends InputMethodService implements KeyboardView.OnKeyboardActionListener {

	public KeyboardView kv;
	public Keyboard keyboard;
	public boolean caps = false;

	@Override
	public View onCreateInputView() {
		kv = (KeyboardView) getLayoutInflater().inflate(R.layout.latlon_keyboard, null);
		keyboard = new Keyboard(this, R.xml.latlon_keys);
		kv.setKeyboard(keyboard);
		kv.setOnKeyboardActionListener(this);
		return kv;
	}

	/**
	 * Picks the click sound by key code. 32 is the space character and 10 is the newline
	 * character, so both Done and newline play the return sound.
	 */
	public final void playClick(int keyCode){
		AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
		switch(keyCode){
		case 32:
			am.playSoundEffect(AudioManager.FX_KEYPRESS_SPACEBAR);
			break;
		case Keyboard.KEYCODE_DONE:
		case 10:
			am.playSoundEffect(AudioManager.FX_KEYPRESS_RETURN);
			break;
		case Keyboard.KEYCODE_DELETE:
			am.playSoundEffect(AudioManager.FX_KEYPRESS_DELETE);
			break;
		default: 
			am.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
		}
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		InputConnection ic = getCurrentInputConnection();
		playClick(primaryCode);
		switch(primaryCode){
		case Keyboard.KEYCODE_DELETE:
			ic.deleteSurroundingText(1, 0);
			break;
		case Keyboard.KEYCODE_SHIFT:
			// Flips shift and redraws every key so the keyboard shows the new case.
			caps =! caps;
			keyboard.setShifted(caps);
			kv.invalidateAllKeys();
			break;
		case Keyboard.KEYCODE_DONE:
			ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			break;
		default:
			// Only letters are upper-cased while shifted. Digits and signs are committed as the
			// raw code.
			char code = (char) primaryCode;
			if(Character.isLetter(code) && caps){
				code = Character.toUpperCase(code);
			}
			ic.commitText(String.valueOf(code),1);
		}
	}

	@Override public void onPress(int primaryCode) {}
	@Override public void onRelease(int primaryCode) {}

	@Override public void onText(CharSequence text) {}

	@Override public void swipeDown() {}
	@Override public void swipeLeft() {}
	@Override public void swipeRight() {}
	@Override public void swipeUp() {}

}
