/*
 * Transfers a file between two devices as a series of QR codes. In send mode the file is cut into
 * 2000-byte chunks. Each chunk gets a 4-byte little-endian header holding its index and the last
 * index, is Base64-encoded, and is drawn as a QR image that the user steps through with Prev and
 * Next. In receive mode the ZXing scanner is launched again and again. Each scan is decoded and
 * checked against the expected index in _qrcodeIndex, and its payload is appended to the target
 * file until the last index is passed. The file path and object type are then returned to the
 * caller.
 */
package com.eldenia.exchange.gui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.qrcode.QRCodeWriter;
import com.eldenia.exchange.R;
import com.eldenia.exchange.ReceiveDataListener;
import com.eldenia.exchange.SendDataListener;
import com.eldenia.utils.Base64;
import com.eldenia.utils.FileTimeAndSizeConversion;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ExchangeQRCodeActivity extends JavadActivity implements ReceiveDataListener, SendDataListener
{
	/**
	 * Number of file bytes per code. It is used as a byte offset and length in readChunk and to
	 * count codes in startSend, so a code carries at most 2000 payload bytes plus the 4-byte
	 * header.
	 */
	private final int chunkCharacterSize = 2000;
	public File _zipArchieve;
	/**
	 * In send mode, the index of the code on screen. In receive mode, the index of the next
	 * expected code, starting from the field default of 0.
	 */
	public int _qrcodeIndex;
	/**
	 * Highest code index on the sending side. The receiver uses the last index read from each
	 * header instead.
	 */
	public int _lastQRCodeIndex;
	public String _objectType;
	//*****************************************************************************
	//***** GUI
	//*****************************************************************************
    public final int MY_PERMISSIONS_CAMERA = 101;

	public enum SendOrReceive {Send, Receive};
	//*****************************************************************************
	//***** Life Cycle
	//*****************************************************************************
	@Override
	public void closeActivity() {
		// nothing
	}
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState, R.layout.activity_exchange_qrcode);

		// The permission request is asynchronous, so the chosen mode below starts without waiting
		// for the user's answer.
		checkCameraPermission();

		//***** Get file name from intent
		Intent intent = getIntent();
    	if (intent.hasExtra("File")) {
			String path = intent.getStringExtra("File");
			_zipArchieve = new File(path);
		}
    	if (intent.hasExtra("ObjectType"))
    		_objectType = intent.getStringExtra("ObjectType");

    	// With no Direction extra, or any other value, neither mode starts and the screen stays
    	// idle.
    	if (intent.hasExtra("Direction")) {
			String dir = intent.getStringExtra("Direction");
			if (dir != null && dir.equals("Send")) {
				viewControlsFor(SendOrReceive.Send);
				startSend();
			}
			else if (dir != null && dir.equals("Receive")) {
				viewControlsFor(SendOrReceive.Receive);
				startReceive();
			}
		}
    }
	//*****************************************************************************
	//***** Life Cycle					
	//*****************************************************************************
    @Override
    public void onResume()
    {
    	super.onResume();
    }

    /**
     * Sending shows the QR image and the Prev/Next buttons. Receiving hides them because scanning
     * happens in the scanner activity.
     */
    public void viewControlsFor(SendOrReceive sr) {
    	TextView textInfo = (TextView)findViewById(R.id.textInfo);
    	textInfo.setText((sr == SendOrReceive.Send ?
				R.string.scan_the_code_with_other_device : R.string.point_to_qrcode));

		View groupPrevNextBtns = findViewById(R.id.groupPrevNext);
		groupPrevNextBtns.setVisibility(sr == SendOrReceive.Send ? View.VISIBLE : View.GONE);

		View imageQR = findViewById(R.id.imageQR);
		imageQR.setVisibility(sr == SendOrReceive.Send ? View.VISIBLE : View.GONE);

		Button prevBtn = (Button)findViewById(R.id.buttonPrev);		
		// Prev and Next move the index and redraw. nextQRCode disables each button at its bound,
		// so the index stays within 0 to _lastQRCodeIndex.
		prevBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				--_qrcodeIndex;
				nextQRCode();
			}
		});
		Button nextBtn = (Button)findViewById(R.id.buttonNext);		
		nextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				++_qrcodeIndex;
				nextQRCode();
			}
		});
    }
    //*****************************************************************************
	//***** Receive
	//*****************************************************************************
    public void startReceive()
    {
    	// Opening with append set to false truncates the target file, so the chunks appended by
    	// dataArrived start from an empty file. A failure is only logged, and scanning starts
    	// anyway.
    	FileOutputStream out = null;
    	try {
			out = new FileOutputStream(_zipArchieve, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (out != null) {
			try {
				out.close();
			} catch (IOException e1) {
			}
		}

		readNextQRCode();
    }
    public void readNextQRCode()
    {
    	IntentIntegrator integrator = new IntentIntegrator(this);
    	integrator.initiateScan();
    }
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
    	// parseActivityResult yields null for results that do not come from the scanner, and those
    	// are passed to the superclass below.
    	IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
    	if (scanResult != null) {
			String resultText;
    		if (scanResult.getContents() == null)
        		resultText = __("Cancelled");
        	else {
        		String qrcode = scanResult.getContents();
        		if (qrcode != null) {
        			byte[] readed = Base64.decodeBase64(qrcode);
        			// At least 4 bytes are required so that a code holds the header. The last
        			// chunk may carry no payload.
        			if (readed != null && readed.length >= 4) {
        				// Bytes 0-1 hold the chunk index and bytes 2-3 the last index, both read
        				// as little-endian shorts to match the header from readChunk. For example,
        				// bytes 05 00 09 00 mean index 5 of last index 9.
        				short qrcodeIndex = ByteBuffer.wrap(readed, 0, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
        				short lastQRCodeIndex = ByteBuffer.wrap(readed, 2, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
        				// A code scanned twice or out of order does not match and writes nothing.
        				// The message tells the user which number is awaited.
        				if (qrcodeIndex == _qrcodeIndex) {
        					byte[] data = new byte[readed.length - 4];
        					System.arraycopy(readed, 4, data, 0, data.length);
        					dataArrived(data);
        					// The counter advances only after a successful write, so a failed
        					// chunk must be scanned again.
        					if (!_writeFailed)
        						++_qrcodeIndex;
        					// Receiving ends once the expected counter passes the last index
        					// carried in the header.
        					if (_writeFailed)
        						resultText = "Error";
        					else if (_qrcodeIndex > lastQRCodeIndex) {
        						// For example, with last index 2, the code with index 2 moves the
        						// counter to 3, which ends receiving without a dialog.
        						receiveFinished();
        						return;
        					}
        					else
        						resultText = __("OK. Ready to read next QR code #") + _qrcodeIndex;
        				}
        				else
        					resultText = String.format(__("Wrong QR Code number. Waited %1$d, received %2$d"),
        							_qrcodeIndex, qrcodeIndex);
        			}
        			else
        				resultText = "Error";
        		}
        		else
        			resultText = "Error";
        	}
    		// Every other outcome shows this dialog. OK rescans and expects whatever _qrcodeIndex
    		// now holds. Finish closes the activity without setting a result.
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle(__("Readed"));
    		builder.setMessage(resultText);
    		builder.setPositiveButton(__("OK"), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				dialog.dismiss();
    				readNextQRCode();
    			}
    		});
    		builder.setNegativeButton(__("Finish"), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				dialog.dismiss();
    				finish();
    			}
    		});
    		builder.show();
    	}
    	else
    		super.onActivityResult(requestCode, resultCode, intent);
    }
    //*****************************************************************************
	//***** ReceiveDataListener
	//*****************************************************************************
    public ProgressDialog _progressDialog;
    /**
     * Running total of appended bytes, shown in the progress message.
     */
    public int _readed;
    public long _lastReadedTime;
    public boolean _titleChanged;
    /**
     * Set by dataArrived for each chunk and read right afterwards by onActivityResult.
     */
    private boolean _writeFailed;
    public void setTitle(final String title)
    {
    	// Posted to the UI thread and skipped when no progress dialog is open.
    	runOnUiThread(new Runnable() { public void run() {
    		if (_progressDialog != null)
    			_progressDialog.setTitle(title);
    	}});
    }
	@Override
	public void dataArrived(byte[] data)
	{
		// Reset for every chunk so that an earlier failure does not block later ones. A null or
		// empty chunk writes nothing and counts as success, which lets a header-only final code
		// finish the transfer.
		_writeFailed = false;
		FileOutputStream out = null;
		if (data != null && data.length > 0)
			try {
				// Opened in append mode and closed after each chunk below.
				out = new FileOutputStream(_zipArchieve, true);
				out.write(data);
				_readed += data.length;
				if (!_titleChanged) {
					_titleChanged = true;
					setTitle(__("Loading..."));
				}
				// Progress text is refreshed at most about once per second. Because
				// _lastReadedTime starts at 0, the first chunk always updates it.
				if (System.currentTimeMillis() - _lastReadedTime > 1000) {
					info(String.format(__("Loaded %s"), FileTimeAndSizeConversion.formatSizeString(_readed)));
					_lastReadedTime = System.currentTimeMillis();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
				_writeFailed = true;
			}

		if (out != null)
			try {
				out.close();
			} catch (IOException e1) {
			}
	}
	@Override
	public void info(final String info)
	{
		runOnUiThread(new Runnable() { public void run() {
			if (_progressDialog != null) {
				_progressDialog.setMessage(info);
			}
		}});
	}
	@Override
	public void receiveStarted()
	{
		// Resets the counters for a new transfer before the dialog is shown on the UI thread.
		_readed = 0;
		_lastReadedTime = 0;
		_titleChanged = false;
		runOnUiThread(new Runnable() { public void run() {
			if (_progressDialog == null)
				showProgressDialog();
		}});
	}
	@Override
	public void receiveFinished()
	{
		runOnUiThread(new Runnable() { public void run() {
			{
				if (_progressDialog != null)
					closeProgressDialog();
				
				// Hands the received file path and object type back to the calling activity as an
				// OK result.
				Intent resultIntent = new Intent();
				if (_zipArchieve != null)
					resultIntent.putExtra("File", _zipArchieve.getPath());
				resultIntent.putExtra("ObjectType", _objectType);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		}});
	}
	//*****************************************************************************
	//***** SendDataListener
	//*****************************************************************************
	public int _sent;
	public long _lastSentTime;
	public void startSend()
	{
		_qrcodeIndex = 0;
		// Integer division gives the last index. For example, 4500 bytes gives 2 (codes 0, 1, 2),
		// and 4000 bytes also gives 2, with the third code carrying only the header. An empty file
		// gives one header-only code.
		_lastQRCodeIndex = (int)(_zipArchieve.length() / chunkCharacterSize);
		nextQRCode();
	}
	public void nextQRCode()
	{
		TextView textImageNumber = (TextView)findViewById(R.id.textImageNumber);
		// Shown one-based, for example "1 of 3" for index 0 with last index 2.
		textImageNumber.setText(String.format("%1$d of %2$d", _qrcodeIndex + 1, _lastQRCodeIndex + 1));
		Button prevBtn = (Button)findViewById(R.id.buttonPrev);	
		prevBtn.setEnabled(_qrcodeIndex > 0);
		Button nextBtn = (Button)findViewById(R.id.buttonNext);		
		nextBtn.setEnabled(_qrcodeIndex < _lastQRCodeIndex);

        byte[] chunk = readChunk(_qrcodeIndex);
        if(chunk != null){
            QRCodeWriter writer = new QRCodeWriter();
            try {
                // The header and payload are Base64-encoded to text, which the receiver decodes in
                // onActivityResult.
                BitMatrix bitMatrix = writer.encode(Base64.encodeBase64StringUnChunked(chunk), com.google.zxing.BarcodeFormat.QR_CODE, 512, 512);
                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                for(int x = 0; x < width; x++){
                    for(int y = 0; y < height; y++){
                        bmp.setPixel(x, y, bitMatrix.get(x,y) ? Color.BLACK : Color.WHITE);
                    }
                }
                ImageView image = (ImageView) findViewById(R.id.imageQR);

                image.setImageBitmap(bmp);

            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
        else {
            ((ImageView) findViewById(R.id.imageQR)).setImageBitmap(null);
            Toast.makeText(this, __("Error"), Toast.LENGTH_SHORT).show();
        }

    }
	public byte[] readChunk(int pos)
    {
        byte[] bb = null;
        RandomAccessFile rf = null;
        // Starts as the file length and becomes the payload size: a full chunk when bytes remain
        // beyond it, otherwise the remainder. For example, with 4500 bytes and pos 2, 6000 is not
        // below 4500, so the size is 4500-4000 = 500.
        int chunkSize = (int)(_zipArchieve.length());
        try {
            rf = new RandomAccessFile(_zipArchieve, "r");
            rf.seek(pos * chunkCharacterSize);
            if(((pos * chunkCharacterSize) + chunkCharacterSize) < chunkSize){
                chunkSize = chunkCharacterSize;
            }else
                chunkSize = chunkSize - (pos * chunkCharacterSize);
            bb = new byte[chunkSize+4];
            // The payload is read into the buffer after the 4 header bytes.
            rf.read(bb, 4, chunkSize);
            // Header: chunk index and last chunk index, little-endian
            bb[0] = (byte)(_qrcodeIndex % 256);
            bb[1] = (byte)(_qrcodeIndex / 256);

            bb[2] = (byte)(_lastQRCodeIndex % 256);
            bb[3] = (byte)(_lastQRCodeIndex / 256);

            rf.close();
        }catch(IOException e) { bb = null; }
        finally {
            // Closes the file when reading failed before the close above. A repeat close after
            // success has no effect.
            if(rf != null)
                try {
                    rf.close();
                } catch (IOException e1) {
                }
        }
        return bb;
    }

    @Override
	public void sendFinished()
	{
		runOnUiThread(new Runnable() { public void run() {
			if (_progressDialog != null)
				closeProgressDialog();
		}});
	}
	@Override
	public void dataSent(int bytes)
	{
		_sent += bytes;
		// Same once-per-second throttling as in dataArrived.
		if (System.currentTimeMillis() - _lastSentTime > 1000) {
			info(String.format(__("Sent %s"), FileTimeAndSizeConversion.formatSizeString(_sent)));
			_lastSentTime = System.currentTimeMillis();
		}
	}
	//*****************************************************************************
	//***** Dialogs		
	//*****************************************************************************	
	public final void showProgressDialog()
	{
		// Only one progress dialog exists at a time.
		if (_progressDialog == null) {
			_progressDialog = new ProgressDialog(this);
			_progressDialog.setTitle(__("Please Wait!!"));
			_progressDialog.setMessage(__("Wait!!"));
			_progressDialog.setCancelable(false);
			_progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
					getString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							// Clearing the field on cancel lets a later showProgressDialog build a
							// new dialog, and makes setTitle and info skip their updates.
							ExchangeQRCodeActivity.this._progressDialog = null;
							dialog.dismiss();
						}
					});
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			_progressDialog.show();
		}
	}
	@SuppressLint("NewApi")
	public void closeProgressDialog() {
		// Dismissing is skipped once the activity is destroyed. isDestroyed needs API 17, hence
		// the NewApi suppression.
		if (isDestroyed())
			return;

		if (_progressDialog != null) {
			try {
				// An IllegalArgumentException from dismiss is logged, and the field is cleared
				// either way.
				_progressDialog.dismiss();
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			_progressDialog = null;
		}
	}

	public final boolean canMakeSmores() {
		// True from API 23, the first level with runtime permission requests.
		return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
	}

    @TargetApi(23)
    public void checkCameraPermission() {

        if (!canMakeSmores()) {
            return;
        }

        if (hasPermission(Manifest.permission.CAMERA))
            return;
        // The answer arrives in onRequestPermissionsResult with this request code.
        requestPermissions(new String[] {Manifest.permission.CAMERA}, MY_PERMISSIONS_CAMERA);
    }

    @TargetApi(23)
    public final boolean hasPermission(String perm) {
        // Below API 23 permissions are granted at install, so it reports true without checking.
        return(!canMakeSmores() || (checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED));
    }

	@Override
    @TargetApi(23)
	public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_CAMERA:
				// A grant needs no action. A denial only shows a toast.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				} else {
					Toast.makeText(this, __("Permission denied to access camera"), Toast.LENGTH_SHORT).show();
				}
				return;
        }
	}
}
