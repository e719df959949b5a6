/*
 * Shows a processing report from the OPUS or DPOS service in a WebView and pulls a WGS84 position
 * out of it for reuse. onResume takes the report from the launching intent, or from the static
 * copy of the last one, then trims and restyles the HTML. It then looks for a tabular
 * site/latitude/longitude header or for FILE: and LAT:/LON:/EL HGT: text lines to choose a parser.
 * The parse result and the database lookups by raw file name decide which save, catalog, VBRTK and
 * hybrid RTK controls are shown. Leaving through the home button runs closeActivity, which
 * performs the checked actions in order: save the report, add the point to a catalog, then update
 * the hybrid RTK point.
 */
package com.eldenia.opusprocess;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.eldenia.catalog.CatalogPoint;
import com.eldenia.catalog.Catalogs;
import com.eldenia.communication.RoverRTKBaseParameters;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.utils.CoordinateFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.TextFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class OpusProcessResultActivity extends JavadActivity {
	public enum ProcessType {OPUS, DPOS}
	// Result of stored result
	public static ProcessType _last_processType = ProcessType.OPUS;
	public static String _last_html = null;
	// Now in use
	public String _html;
	/**
	 * DPOS when the intent's ProcessType extra is "1", OPUS for any other value.
	 */
	public ProcessType _processType;
	/**
	 * Raw file the report belongs to; null when the intent has no JpsFilePath, and then saving and
	 * adding to a catalog do nothing.
	 */
	public File _jpsfilename = null;

	/**
	 * WGS84 position parsed from the report, or null when no parser found a complete latitude,
	 * longitude and height.
	 */
	public Coordinate _coordinate = null;
	/**
	 * Horizontal and vertical RMS values, filled only by the text-report parser and valid only
	 * while _hasRMS is true.
	 */
	public double _rms_e;
	public double _rms_n;
	public double _rms_h;
	public boolean _hasRMS;

	/**
	 * Base station record and survey object whose stored file name matches _jpsfilename; each
	 * stays null when there is no match or no file.
	 */
	public RoverRTKBaseParameters _rtkbase = null;
	public SurveyObject _hybridRTKPoint = null;
	/**
	 * Catalog names in spinner order; addToCatalog maps the spinner position back to a name
	 * through this list.
	 */
	public ArrayList<String> _catalogs;
	
	public OpusProcessResultActivity() {
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets the layout through the base class; all controls are filled in onResume, so the view
		// also refreshes when the activity returns to the foreground.
		super.onCreate(savedInstanceState,  R.layout.activity_process_opus_result);
		 
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.file_list);
	}

	// Home
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
            case android.R.id.home:
             		// closeActivity runs before finish so that the checked save and catalog
             		// actions still happen when the user leaves through the home button.
             		closeActivity();
             		Intent data = new Intent();
               		data.putExtra("ReturnBack", "yes");
            		setResult(RESULT_OK, data);

            		finish();
            		
            		
                    return true;
            }  
            return super.onOptionsItemSelected(item);
	
    }

	
	@Override
	public void onResume() {
		super.onResume();  // Always call the superclass method first
		
		// Result and type
		if (this.getIntent().hasExtra("Result")) {
			_html = this.getIntent().getStringExtra("Result");
		}
		else {
			// Without a Result extra the last shown report is reused, and a fixed placeholder text
			// is used when there was none.
			if (_last_html != null) {
				_html = _last_html;
			}
			else
				_html = "No result"; // temporary
		}
		
		if (this.getIntent().hasExtra("ProcessType")) {
			String s = this.getIntent().getStringExtra("ProcessType");
			if (s.equals("1"))
				_processType = ProcessType.DPOS;
			else
				_processType = ProcessType.OPUS;
		}
		else {
			_processType = _last_processType;
		}
		
		_jpsfilename = null;
		if (this.getIntent().hasExtra("JpsFilePath")) {
			// Only the file name of this path is used later, for the database lookups and for the
			// catalog point name.
			_jpsfilename = 	new File(this.getIntent().getStringExtra("JpsFilePath"));
		}
		
		// For the case of generating HTML report from raw response
		if (!_html.contains("HTML")
				&& !_html.contains("html")) {
			// A raw response with no html tag is wrapped in a pre block, and each line break
			// becomes <br>. The table parser depends on this, because it finds rows by searching
			// for <br>.
			_html = "<html>\n<body>\n<pre>\n" + _html.replace("\r\n", "<br>").replace("\n", "<br>") + "</pre>\n</body>\n</html>";
		}
		
		// fill data from report
		_last_html = _html;
		// The report is stored before trimming and theming, so the next onResume starts from the
		// same text.
		_last_processType = _processType;

		if (_processType == ProcessType.DPOS)
			this.setTitle(R.string.title_dpos_result);
		else
			this.setTitle(R.string.title_opus_result);

		// Remove top part with 
		
		// <div class="layout_colmask layout_full"> 
		int pos = _html.indexOf("<div class=\"layout_colmask layout_full\">");
		// Keeps only the main layout block and cuts everything from the second column onward. A
		// match at index 0 is treated as absent.
		if (pos > 0) {
			_html = _html.substring(pos);
			
			int posSkip = _html.indexOf("<div class=\"layout_col2\">");
			if (posSkip > 0) {
				_html = _html.substring(0, posSkip);
			}
		
			// Remove buttons
			while (true) {
				// Each pass removes one button tag, from "<input type=\"button\"" up to the next
				// ">". The loop ends when none are left or a tag has no closing bracket.
				pos = _html.indexOf("<input type=\"button\"");
				if (pos == -1)
					break;
	
				int pos2 = _html.indexOf(">", pos);
				if (pos2 > 0 && pos2 > pos) {
					_html = _html.substring(0, pos) + _html.substring(pos2 + 1); 
				}
				else 
					break;
			}
		}

		copyFileToJavadImages(R.raw.spacer, "spacer.gif");
		copyFileToJavadImages(R.raw.success, "success.png");
		copyFileToJavadImages(R.raw.redbullet, "redbullet.gif");
		copyFileToJavadImages(R.raw.fail, "fail.png");
		
		// Only the scheme and app folder are inserted; the report's own relative path, such as
		// images/spacer.gif, stays after the prefix.
		String prefix = "<img src=\"file://" + FileFunctions.getAppFolder().getAbsolutePath() + "/"; 
		// <img src="images/redbullet.gif" border="0">
		_html = _html.replace("<img src=\"", prefix);
		// <td class="ender"><img src="images/spacer.gif"/>
		// <td class="colhead"><img src="images/spacer.gif"/>
		// <td class="divider"><img src="images/spacer.gif"/>
		
		// <tr><td class="ender"><img src="images/spacer.gif"/></td><td class="ender"><img src="images/spacer.gif"/></td><td class="ender"><img src="images/spacer.gif"/></td><td class="ender"><img src="images/spacer.gif"/></td><td class="ender"><img src="images/spacer.gif"/></td><td class="ender"><img src="images/spacer.gif"/></td><td class="ender"><img src="images/spacer.gif"/></td><td class="ender"><img src="images/spacer.gif"/></td><td class="ender"><img src="images/spacer.gif"/></td></tr>
		// <tr/><td class="divider"/><img src="images/spacer.gif"/></tr>
		
		if (isBlackTheme()) {
			// DPOS reports keep their body tag, which gets dark colors. OPUS output instead gets a
			// whole new dark body wrapper. The light theme removes the dark body tag if it is
			// present.
			if (_processType == ProcessType.DPOS)
				_html = _html.replace("<body>", "<body bgcolor=black text=white>");
			else
				_html = "<body bgcolor=black text=white>\n" + _html + "</body>";
		}
		else
			_html = _html.replace("<body bgcolor=black text=white>", "<body>");
		
		WebView wv=(WebView)findViewById(R.id.webView1);
		if (wv!=null) {
			wv.loadDataWithBaseURL("", _html, "text/html", "UTF-8",""); 
		}	

	  CheckBox pcheckAdd = (CheckBox) findViewById(R.id.checkAddToCatalog);
	  Spinner pspinnerCatalog = (Spinner) findViewById(R.id.spinnerCatalog);
	  CheckBox pcheckSaveResult = (CheckBox) findViewById(R.id.checkSaveResult);

	  pcheckAdd.setChecked(false);
	  final Button bvbrtk = (Button) findViewById(R.id.buttonVBRTK);
	  bvbrtk.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
      		doVBRTK();
          }
      });
	  
	CheckBox pcheckHybridRTK = (CheckBox) findViewById(R.id.checkHybridRTK);

	  // Reset on every resume so RMS values from an earlier report are not applied to this one.
	  _hasRMS = false;
	  
	  // Three header spellings are searched: ASCII pipes, box-drawing bars with two height
	  // paddings, and broken bars. posHeadr2 takes the first box or broken-bar variant found.
	  String brHeader = "     Site      |      Latitude      |      Longitude     | Height";
	  int posHeadr = _html.indexOf(brHeader);
	  
	  // │      Site       │      Latitude      │     Longitude      │  Height
	  brHeader = "│      Site       │      Latitude      │     Longitude      │  Height";
	  int posHeadr2 = _html.indexOf(brHeader);
	  
	  brHeader = "│      Site       │      Latitude      │     Longitude      │   Height";
	  int posHeadr3 = _html.indexOf(brHeader);
	  
	  // 0 means no position section was found, 1 means a tabular site row was parsed, and 2 means
	  // a FILE: text report was recognised.
	  int kPnrReportFinishFound = 0;
		brHeader = "¦          Site          ¦           Latitude            ¦          Longitude           ¦      Height";
		int posHeadrKPNREndFound = _html.indexOf(brHeader);
		if (posHeadr2 == -1 && posHeadr3 != -1)
			posHeadr2 = posHeadr3;
		if (posHeadr2 == -1 && posHeadrKPNREndFound != -1)
			posHeadr2 = posHeadrKPNREndFound;
	   
	  if (posHeadr > 0) {
		  _coordinate = extractPositionWGS84BaseRover(_html, posHeadr);
		  if (_coordinate == null) 
			  kPnrReportFinishFound = 0;
		  else 
			  kPnrReportFinishFound = 1;
	  } else if (posHeadr2 > 0) {
		  _coordinate = extractPositionWGS84BaseRover(_html, posHeadr2); 
		  if (_coordinate == null) 
			  kPnrReportFinishFound = 0;
		  else 
			  kPnrReportFinishFound = 1;
	  }
	  else {
		  // A text report counts only if a "FILE: " tag exists and a "TIME: " (DPOS) or " OP"
		  // (OPUS) marker follows it. Even then, the coordinate can still be null.
		  String brHeader1 = (_processType == ProcessType.DPOS) ? "TIME: " : " OP";    
		  int fileTag1 = _html.indexOf("FILE: "); 
		  int ITRFFinishFound = _html.indexOf(brHeader1, fileTag1);

		  if (fileTag1 > 0 && ITRFFinishFound > 0) {
			  kPnrReportFinishFound = 2;
			  
			  _coordinate = extractPositionWGS84(_html);
		  }
		  else {
			  kPnrReportFinishFound = 0;
		  }
	  }
	  // Saving is offered whenever a report section was recognised, even when no coordinate could
	  // be parsed.
	  if (kPnrReportFinishFound > 0) {
		  pcheckSaveResult.setVisibility(View.VISIBLE);
		  pcheckSaveResult.setEnabled(true);
		  pcheckSaveResult.setChecked(true);
		  JobDB db = JobDB.getInstance();
		  _rtkbase = _jpsfilename != null ? db.findRTKBaseByFilename(_jpsfilename.getName()) : null; 
		  _hybridRTKPoint = _jpsfilename != null ? db.findSurveyPointByHybridRTKFilename(_jpsfilename.getName()) : null;
		  
	    	// Catalog and VBRTK controls need a coordinate; without one they are hidden.
	    	if (_coordinate != null) {
		      	pcheckAdd.setVisibility(View.VISIBLE);
		    	pspinnerCatalog.setVisibility(View.VISIBLE);
		    	

		    	_catalogs = Catalogs.getInstance().enumerateCatalogNames(); 
		    	// Preselects the current catalog; it stays -1 when that name is not in the list.
		    	int pos_selected = -1;
		    	String currentCatName = Catalogs.getInstance().getCurrentCatalogName(); 
		    	for (int i = 0; i < _catalogs.size(); ++i) {
		    		if (_catalogs.get(i).equals(currentCatName)) {
		    			pos_selected = i;
		    			break;
		    		}
		    	}
		    	pspinnerCatalog.setAdapter(new ArrayAdapter<String>
                ( 
    				this, 
    				android.R.layout.simple_spinner_item, 
    				_catalogs
                ));
		    	pspinnerCatalog.setSelection(pos_selected);
		    	// Disabled until the add-to-catalog box is checked; see ComboBox_OnCheckedChange.
		    	pspinnerCatalog.setEnabled(false);

		    	pcheckAdd.setOnCheckedChangeListener(new ComboBox_OnCheckedChange());

		    	// VBRTK is offered only when the raw file was recorded as an RTK base session.
		    	if (_rtkbase != null) {
		    	        bvbrtk.setVisibility(View.VISIBLE);
		    	        bvbrtk.setText(__("Correct base") + " " + _rtkbase.name + " " + __("and all rover points from it (VBRTK)"));
		    	    }
		    	    else {
		    	        bvbrtk.setVisibility(View.GONE);
		    	    }

		    	if (_hybridRTKPoint != null) {
		    	      	pcheckHybridRTK.setVisibility(View.VISIBLE);
		    	      	// Checked by default, so leaving the screen updates the matching survey
		    	      	// point unless the user unchecks it.
		    	      	pcheckHybridRTK.setChecked(true);
		    	      	pcheckHybridRTK.setText(String.format(this.getString(R.string.hybrid_rtk_format), _hybridRTKPoint.getName()));
		    	}
		    	else {
		    	      	pcheckHybridRTK.setVisibility(View.GONE);
		    	      	pcheckHybridRTK.setChecked(false);
		    	}

		    }
		    else {
		        disableVBRTKAndCatalogControls();
		    }
	  }
	  else {
		  // With no report section found, every optional action is hidden. Their boxes stay
		  // unchecked, so closeActivity does nothing beyond the base class.
		  disableVBRTKAndCatalogControls();
		  pcheckSaveResult.setVisibility(View.GONE);
		  pcheckSaveResult.setEnabled(false);
	      pcheckHybridRTK.setEnabled(false);
	      pcheckHybridRTK.setVisibility(View.GONE);
	      }
	}

	public void disableVBRTKAndCatalogControls() {
        CheckBox pcheckAdd = (CheckBox) findViewById(R.id.checkAddToCatalog);
        Spinner pspinnerCatalog = (Spinner) findViewById(R.id.spinnerCatalog);
        final Button bvbrtk = (Button) findViewById(R.id.buttonVBRTK);

        pcheckAdd.setVisibility(View.GONE);
        pspinnerCatalog.setVisibility(View.GONE);
        bvbrtk.setVisibility(View.GONE);

    }

	/**
	 * Reads a fixed-width field after a label such as "LAT:". The value starts 35 characters past
	 * the label's end and is 21 wide; each feet marker shifts the start by extra and widens it by
	 * 2 × extra. Example: "LAT:" at 100 with no feet gives 139..160; with "(ft)" (extra 1) it
	 * gives 140..163. The feet test searches the whole remaining text, not just this line.
	 */
	public String extractCoordinateL(String html, String startFrom) {
		int pos = html.indexOf(startFrom);
		if (pos == -1)
			return null;
		
		int extraLength = 0;
		
		if (html.substring(pos).indexOf("(sft)") != -1)
			extraLength = 2;
		else if (html.substring(pos).indexOf("(ft)") != -1)
			extraLength = 1;
		
		if (
				startFrom.length() + pos + 10 + 5 + 16 + 4 + extraLength
				+ 22 + extraLength >= html.length()
			)
			return null;
		
		String result = html.substring(startFrom.length() + pos + 10 + 5 + 16 + 4 + extraLength,
				startFrom.length() + pos + 10 + 5 + 16 + 4 + extraLength
				+ 21 + extraLength + extraLength
					);
		
		// Unit tags and stray parentheses are stripped, so only the number or angle text reaches
		// the parser.
		result = result
				.replace("(m)", "")
				.replace("(sft)", "")
				.replace("(ft)", "")
				.replace("(","")
				.trim();
		return result;
		
	}

	/**
	 * Reads the RMS column that follows the coordinate field used by extractCoordinateL. It starts
	 * at label end + 56 + 3 × extra and is 11 + extra wide. Example: "LAT:" at 100 with no feet
	 * gives 160..171. Returns null if the text is too short.
	 */
	public String extractRMS(String html, String startFrom) {
		int pos = html.indexOf(startFrom);
		if (pos == -1)
			return null;
		
		int extraLength = 0;
		
		if (html.substring(pos).indexOf("(sft)") != -1)
			extraLength = 2;
		else if (html.substring(pos).indexOf("(ft)") != -1)
			extraLength = 1;
		
		if (
				startFrom.length() + pos + 10 + 5 + 16 + 4 + extraLength
				+ 21 + extraLength + extraLength
				+ 11 + extraLength
					 >= html.length()
			)
			return null;
		
		String result = html.substring(startFrom.length() + pos + 10 + 5 + 16 + 4 + extraLength
				+ 21 + extraLength + extraLength,
				startFrom.length() + pos + 10 + 5 + 16 + 4 + extraLength
				+ 21 + extraLength + extraLength
				+ 11 + extraLength
					);
		
		result = result
				.replace("(m)", "")
				.replace("(sft)", "")
				.replace("(ft)", "")
				.replace("(","")
				.trim();
		return result;
		
	}
	/**
	 * Any missing latitude, longitude or height returns null. Missing or malformed RMS only leaves
	 * _hasRMS false and still returns the position.
	 */
	public Coordinate extractPositionWGS84(String html) {
		String slat = extractCoordinateL(html, "LAT:"); 
		
		if (slat == null)
			return null;
		String slon = extractCoordinateL(html, "LON:");
		if (slon == null)
			return null;
		String sheight = extractCoordinateL(html, "EL HGT:");
		if (sheight == null)
			return null;
		
		//  RMS
		String srml = extractRMS(html, "LAT:");
		String srmh = extractRMS(html, "LON:");
		String srmv = extractRMS(html, "EL HGT:");
		if (srml != null && srmh != null && srmv != null) {
			try {
				// The LAT: RMS is treated as north and the LON: RMS as east; doHybridRTK later
				// combines them into one horizontal value.
				_rms_n = Double.parseDouble(srml.trim());
				_rms_e = Double.parseDouble(srmh.trim());
				_rms_h = Double.parseDouble(srmv.trim());
				_hasRMS = true;
			} catch (NumberFormatException e) {
				e.printStackTrace();
				_hasRMS = false;
			}
		}
		  
		return Coordinate.WGS84Coordinate(
    			CoordinateFormat.stringToLatitude(slat),
    			CoordinateFormat.stringToLongitude(slon),
    			CoordinateFormat.stringToHeight(sheight)
                ); 
	}
	/**
	 * Starting at the header, skips to the second <br> and takes the row up to the third. If that
	 * row is a +----- rule, it moves one row further. The row is split on whichever separator it
	 * uses. When the row begins with "<br>" followed directly by a bar, the first field is
	 * skipped. Latitude, longitude and height are the second to fourth fields after the site.
	 */
	public Coordinate extractPositionWGS84BaseRover(String html, int baseroverFound) {
		// +----------+----------+----------+----------+----------+--------------+---------------+-------------+-------------+---------------+---------------+------------+---------------+-----------+
		// │ ----- │ Site │      Latitude      │     Longitude      │  Height │  Dist │ Sol Type │  Y/M/D  │ H:M:S │   Sig1 │   Sig2 │   PDOP │  Avg Int │ -------------- │ Vector ID │
		// +----------+----------+----------+----------+----------+--------------+---------------+-------------+-------------+---------------+---------------+------------+---------------+-----------+
		// 
		//      Site                    Latitude             Longitude            Height

		
		String substr = html.substring(baseroverFound);
		
		int pos = substr.indexOf("<br>");
		if (pos == -1)
			return null;
		else {
			int pos1 = substr.indexOf("<br>", pos + 1);
			if (pos1 == -1)
				return null;
			else {
				int pos2 = substr.indexOf("<br>", pos1 + 2);
				if (pos2 == -1)
					return null;
				else {
					String item = substr.substring(pos1, pos2);
					
					// skip <br>+-------------+
					if (item.indexOf("<br>+-------------") == 0) {
						int pos3 = substr.indexOf("<br>", pos2 + 1);
						if (pos3 == -1)
							return null;
						item = substr.substring(pos2, pos3);
					}
					
					String[] split = null;
					if (item.indexOf("│") != -1) 
						split = item.split("\\│");
					else if (item.indexOf("¦") != -1)
						split = item.split("\\¦");
					else
						split = item.split("\\|");
					
					if (split != null && split.length >= 4) {
						int startIndex = split[0].equals("<br>") ? 1 : 0;
						String sLatitude = split[startIndex + 1];
						String sLongitude = split[startIndex + 2];
						String sHeight = split[startIndex + 3];
						
						// Coordinate
						ConvertAndFormat cf = ConvertAndFormat.getInstance();
						double latitude = cf.stringToLatitude(sLatitude);
						double longitude = cf.stringToLongitude(sLongitude);
						double height = cf.stringToHeight(sHeight);
						
						// Heights reported in survey feet or international feet are scaled to
						// metres. Latitude and longitude are not affected.
						boolean isUsFeet = html.indexOf("Units:           survey feet") != -1;
						boolean isIntFeet = html.indexOf("Units:                  feet") != -1;
						if (isUsFeet) {
							height = height * MeasureUnit.US_FEET().toMeterCoefficient;
						}
						if (isIntFeet) {
							height = height * MeasureUnit.INT_FEET().toMeterCoefficient;
						}
						
						return Coordinate.WGS84Coordinate(latitude, longitude, height);
					}
					else 
						return null;
				}
			}
		}
	}

	 /**
	  * Returns true only when the file was newly copied. An existing file, or a failed copy,
	  * returns false; a failed copy deletes any partly written file so the next call tries again.
	  */
	 public final boolean copyFileToJavadImages(int id, String dstname) {
		    String dstfilename = FileFunctions.getImagesFolder().getAbsolutePath() + "/" + dstname;
		    File file = new File(dstfilename);
		    
		    if (!file.exists()) {
		        InputStream in = null; 
		        OutputStream out = null;
		        try {
		            in = getResources().openRawResource(id);
		            out = new FileOutputStream(dstfilename);

		            byte[] b = new byte[1024];
		            int read;
		            while ((read = in.read(b)) > 0) {
		                out.write(b, 0, read);
		            }
		            in.close();
		                out.close();
		                return true;
		        } catch (IOException e) {
		            e.printStackTrace();
		            try {
		                if (in != null)
		                    in.close();
		            } catch (IOException e2) {
		                e2.printStackTrace();
		            }
		            try {
		                if (out != null)
		                    out.close();
		            } catch (IOException e2) {
		                e2.printStackTrace();
		            }
		            file.delete();
		        } 
		    }
		    return false;
		}
	 
	@Override
	public void closeActivity() {
		super.closeActivity();

    	// Runs in a fixed order: report file, catalog point, hybrid RTK update. The checkbox
    	// states at this moment decide which run.
    	if (
    			((CheckBox) findViewById(R.id.checkSaveResult)).isChecked()
    			) {
        	saveReportToFile();
    	}
    	
    	if (
			((CheckBox) findViewById(R.id.checkAddToCatalog)).isChecked()
    			) {
        	addToCatalog();
    	}
    	
    	if (
    			((CheckBox) findViewById(R.id.checkHybridRTK)).isChecked()
    			) {
        	doHybridRTK();
    	}
    	
	}
	
	/**
	 * Deletes both the stored response file and the result file for this raw file and service,
	 * then writes the trimmed, theme-adjusted HTML as the new result. The response file is not
	 * rewritten.
	 */
	public void saveReportToFile() {
		if (_jpsfilename == null)
			return;
		
		File OPUSResponseFile = 
				OPUSProcessFile.getResponseFile(_jpsfilename, _processType == ProcessType.OPUS ? OPUSProcessFile.ProcessType.OPUS : OPUSProcessFile.ProcessType.DPOS);
		File OPUSResultFile = 
				OPUSProcessFile.getResultFile(_jpsfilename, _processType == ProcessType.OPUS ? OPUSProcessFile.ProcessType.OPUS : OPUSProcessFile.ProcessType.DPOS);
		
		if (OPUSResponseFile.exists()) {
			OPUSResponseFile.delete();
		}
		if (OPUSResultFile.exists()) {
			OPUSResultFile.delete();
		}
		TextFile.saveTextFile(OPUSResultFile, _html);
		}
	/**
	 * Switches the current catalog to the selected one only for the duration of addPoint, then
	 * restores it. The point is named after the raw file with ".jps" removed.
	 */
	public void addToCatalog() {
		if (_jpsfilename == null)
			return;

		Spinner pspinnerCatalog = (Spinner) findViewById(R.id.spinnerCatalog);  
		int selected = pspinnerCatalog.getSelectedItemPosition();
		if (selected < 0 || selected >= _catalogs.size())
			return;
		
		Catalogs cats = Catalogs.getInstance();
		String currentCatalogName = cats.getCurrentCatalogName();
		String newCataloName = _catalogs.get(selected);
		if (!newCataloName.equals(currentCatalogName)) {
			cats.setCurrentCatalogName(newCataloName);
		}
		
		CatalogPoint point = new CatalogPoint();
		point.name = _jpsfilename.getName().replace(".jps", "");
		ConvertAndFormat coord = cats.getCatalogConvertAndFormat();
		// The coordinate is cloned before toCWS converts it into the catalog's system, so
		// _coordinate stays in WGS84.
		Coordinate coordwgs = _coordinate != null ? Coordinate.WGS84Coordinate(
			_coordinate.lat(), _coordinate.lon(), _coordinate.h()) : null;
		if (coordwgs != null) {
			coordwgs = coordwgs.clone();
			coord.toCWS(coordwgs);
			point.setCoordinates(coordwgs);
			point.setDescription("Computed by " + (_processType == ProcessType.OPUS ? "OPUS" : "DPOS"));
			cats.addPoint(point);
		}
		
		if (!newCataloName.equals(currentCatalogName)) {
			cats.setCurrentCatalogName(currentCatalogName);
		}
		
	}
	public void doVBRTK() {
		// Needs both a parsed position and a matched base record. Passes the base's stored
		// coordinates and the processed position to VBRTKActivity.
		if (_coordinate != null && _rtkbase != null) {
			// Start VBRTK activity
			  Intent intent = new Intent(this, VBRTKActivity.class);
			// Add parameters
                intent.putExtra("BaseLatitude", _rtkbase.guid.latitude());
                intent.putExtra("BaseLongitude", _rtkbase.guid.longitude());
                intent.putExtra("BaseAltitude", _rtkbase.guid.altitude());
                
                intent.putExtra("Latitude", _coordinate.lat());
                intent.putExtra("Longitude", _coordinate.lon());
                intent.putExtra("Altitude", _coordinate.h());
                this.startActivity(intent);
		}
	}
	public void doHybridRTK() {
		// Only survey objects of the point type are updated. The position is converted on a clone,
		// so _coordinate is left unchanged.
		if (_hybridRTKPoint != null && _hybridRTKPoint.objectType == SurveyObject.EObjectType.OBJECT_POINT && _coordinate != null) {
			Coordinate wgscoord = _coordinate.clone();
			ConvertAndFormat.getInstance().toWGS84(wgscoord);
			
			SurveyPoint point = (SurveyPoint) _hybridRTKPoint;
			point.accepted_epoch_count = 1;
			
			// update point data
		    Coordinate originCoord = point.position.getCoordinateLatLon();
		    // Keeps the point's pre-update position as its origin, but only the first time, so
		    // repeated updates do not overwrite it.
		    if (originCoord != null && !point.position.isHasOriginCoordinate())
		    	point.position.setOriginLatLonHgt(originCoord.lat(), originCoord.lon(), originCoord.alt());
		    
		    point.position.setLatLonHgt(wgscoord.lat(), wgscoord.lon(), wgscoord.alt());
		    point.position.hasNEH = false;
		    point.position.solution_type = 4;
		    if (_hasRMS) {
		    	// Horizontal RMS is the root of the summed squares, for example north 0.003 and
		    	// east 0.004 give 0.005.
		    	point.position.rms_h = Math.sqrt(_rms_n * _rms_n + _rms_e * _rms_e);
		    	point.position.rms_v = _rms_h;
		    }
		    point.hybridRTKStatus = 1;
		    // The point is written back to the job database under its existing name.
		    JobDB.getInstance().updateSurveyPoint(point.getName(), point);
		    
		}
	}
		
	/**
	 * Keeps the catalog spinner enabled exactly while the add-to-catalog box is checked.
	 */
	private class ComboBox_OnCheckedChange implements CompoundButton.OnCheckedChangeListener {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Spinner pspinnerCatalog = (Spinner) findViewById(R.id.spinnerCatalog);  
			pspinnerCatalog.setEnabled(isChecked);
		}
		}
	}
