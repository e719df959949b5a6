/*
 * An Android list screen for editing the identical points of a localization project, each pairing
 * a survey point with a design point. The project itself lives in the IdenticalPointListAdapter
 * held in _adapter. Menu actions open picker, parameter and save screens, and hand data to and
 * from them through static fields of those activities; onActivityResult reads that state by
 * request code and then clears it. Import and export go through a file chooser whose static
 * completion callback calls the Trimble, Carlson or LandStar importers and exporters. Those report
 * back through the ProgressListenerImportExport callbacks, which rebuild the project lists or show
 * a message.
 */
package com.eldenia.csgui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cslocalization.dcimport.DCAntennaHeight;
import com.eldenia.cslocalization.dcimport.DCIdenticalPoint;
import com.eldenia.cslocalization.dcimport.DCJob;
import com.eldenia.cslocalization.dcimport.DCLocalization;
import com.eldenia.cslocalization.dcimport.DCPoint;
import com.eldenia.cslocalization.dcimport.ExportCarlsonLOC;
import com.eldenia.cslocalization.dcimport.ExportLandStarCRD;
import com.eldenia.cslocalization.dcimport.ExportTrimbleDC;
import com.eldenia.cslocalization.dcimport.ImportCarlsonLOC;
import com.eldenia.cslocalization.dcimport.ImportLandStarCRD;
import com.eldenia.cslocalization.dcimport.ImportTrimbleDC;
import com.eldenia.cslocalization.dcimport.ProgressListenerImportExport;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSDesignPoint;
import com.eldenia.cws.localization.CSIdenticalPoint;
import com.eldenia.cws.localization.CSLocalizationParameters;
import com.eldenia.cws.localization.CSSurveyPoint;
import com.eldenia.cws.localization.LocalizationProject;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPointActivityIdenticalPoints;
import com.eldenia.storage.JobDB;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.dialogs.ListSingleChooserDialog;
import com.eldenia.utils.list.ListItem;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Most handlers cast _adapter to IdenticalPointListAdapter and use its _project, and several of
 * them dereference _project without a null check, so they require a project to be loaded.
 */
public class IdenticalPointsActivity extends ListWithSortAndSearchActivity implements ProgressListenerImportExport{
    /**
     * onActivityResult accepts this request code without acting on it. The file choosers here
     * return through callbacks instead of results.
     */
    public final int REQUEST_IMPORT = 100;
	/**
	 * Hands the layout to the superclass's two-argument onCreate instead of calling setContentView
	 * here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_identical_points);
	}

	/**
	 * The add button listener is attached again on every resume, replacing the previous one. The
	 * null check lets a layout without that button still work.
	 */
	@Override
	public void onResume() {
        super.onResume();

        // Add button
        View b = findViewById(com.eldenia.storage.R.id.buttonAddFab);
        if (b != null) {
            b.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {  	
                	((IdenticalPointListAdapter)_adapter).addIdenticalPoint();
                }
             });
        }
	}

    /**
     * Sort code 1 sorts by name and 7 by comment. The matching descending buttons use the negated
     * codes, so -1 is name in reverse order.
     */
    public SortImageButtonItem[] getSortUpImageButtonItems() {
        return new SortImageButtonItem[] {
                new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_up,
                        1),
                new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_up,
                        7)
        };
    }

    /**
     * Same buttons as the ascending set, with negated sort codes.
     */
    public SortImageButtonItem[] getSortDownImageButtonItems() {
        return new SortImageButtonItem[] {
                new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_down,
                -1),
                new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_down,
                        -7)
        };
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.identical_points);
	}

	/**
	 * Only the add action returns true directly. Every other branch, after doing its work, falls
	 * through to the superclass handler.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_add) {
			((IdenticalPointListAdapter)_adapter).addIdenticalPoint();
			return true;
		} else
		if (item.getItemId() == R.id.action_parameters) {
			IdenticalPointListAdapter adapter = (IdenticalPointListAdapter)_adapter;
			LocalizationProject project = adapter._project;
			if (project != null) {
				// The setup screen reads its project from this static field, so it must be set
				// before the activity starts. The result branch for code 230 clears it again.
				SetupLocalizationParametersActivity._project = project;
			   startActivityForResult(new Intent(this, SetupLocalizationParametersActivity.class), 230);
			} else {
				  Toast.makeText(this, __("Can't show the settings!"), Toast.LENGTH_LONG).show();
		    }
		} else
			  if (item.getItemId() == R.id.action_save_ip) {
				  IdenticalPointListAdapter adapter = (IdenticalPointListAdapter)_adapter;
				  LocalizationProject project = adapter._project;
		
				  if (project != null) {
					   // The change flags are reset before the save screen opens, so the isChanged
					   // check on result 231 reflects only what happened there.
					   project.parameters.clearIsChanged();
					   SaveLocalizationParametersActivity._csparameters = project.parameters;
					   startActivityForResult(new Intent(this, SaveLocalizationParametersActivity.class), 231);
				  } else {
					  Toast.makeText(this, __("Can't save the settings!"), Toast.LENGTH_LONG).show();
				  }
		} else
		if(item.getItemId() == R.id.action_delete_localization) {
             // Deletion needs confirmation. If saveLocalization(false) returns true, the screen
             // leaves through navigateUpFromSameTask; if it returns false, an error is shown and
             // the screen stays.
             if (((IdenticalPointListAdapter)_adapter)._project != null) {
			        AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 
			        builder.setTitle(__("Delete localization"));
			        builder.setMessage(__("Do you want to delete localization?"));
			 
			        builder.setPositiveButton(__("Delete Localization"), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			        		if (((IdenticalPointListAdapter)_adapter).saveLocalization(false)) {
			        			navigateUpFromSameTask();
			        		} else
				        		Toast.makeText(IdenticalPointsActivity.this, __("Can't delete localization"), Toast.LENGTH_LONG).show();
			            }
			        });
			 
			        builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			                // Canceled.
			            }
			        });
			 
			        builder.show();
		       
		        } else {
		        	Toast.makeText(this, __("Can't delete the localization!"), Toast.LENGTH_LONG).show();
		        }
		} else
        if (item.getItemId() == R.id.action_import) {
        	startImport();
        } else
        if (item.getItemId() == R.id.action_export) {
        	startExport();
        } else    	
        if (item.getItemId() == R.id.action_localization_report) {
        	((IdenticalPointListAdapter)_adapter).saveLocalization(true);
			// The localization is saved with true before the report file is looked up. The report
			// then opens in an external HTML viewer, and this screen finishes whether or not a
			// viewer was found.
			final File file = LocalizationReport.getReportFileName();
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());

			Uri path = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(path, "text/html");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Both catch blocks show the same message, so a missing viewer and any other start
			// failure look the same to the user.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				showToastLong(__("Can't open help file. Please manually open it in the javad/csfavorites subfolder."));
			} catch (Exception e) {
				showToastLong(__("Can't open help file. Please manually open it in the javad/csfavorites subfolder."));
			}

			finish();
		}
        return super.onOptionsItemSelected(item);
	}

    /**
     * Shows a single-choice dialog of import formats with the first entry preselected. The chosen
     * index then selects the file extension and the importer.
     */
    public void startImport() {
       final CharSequence[] items = {__("Trimble *.dc format"),
                                     __("Carlson *.loc format")
        };
       int checkedItem = 0;

       // Each branch opens the file chooser in the job folder, filtered to one extension. The
       // picked file comes back through a static completion callback, which must be registered
       // before startActivity; onActivityResult is not involved.
       ListSingleChooserDialog.ParamRunnable pr = new ListSingleChooserDialog.ParamRunnable() {
		
		@Override
		public void okPush(int which) {
			if (which == 0) {
				Intent intent = new Intent(IdenticalPointsActivity.this, FileChooserActivity.class);

				ArrayList<String> list = new ArrayList<String>();
				list.add(".dc");
				intent.putStringArrayListExtra("EXTENSIONS", list);
				intent.putExtra("InitialFolder", FileFunctions.getJobFolder().getAbsolutePath());
				FileChooserActivity.setCompletion(new FileChooserActivity.ChooserRunnable() {
					@Override
					public void chooseFile(String filename) {
						loadTrimbleLocalization(filename);
					}
				});
				IdenticalPointsActivity.this.startActivity(intent);
			} else
			if (which == 1) {
				Intent intent = new Intent(IdenticalPointsActivity.this, FileChooserActivity.class);

				ArrayList<String> list = new ArrayList<String>();
				list.add(".loc");
				intent.putStringArrayListExtra("EXTENSIONS", list);
				intent.putExtra("InitialFolder", FileFunctions.getJobFolder().getAbsolutePath());
				FileChooserActivity.setCompletion(new FileChooserActivity.ChooserRunnable() {
					@Override
					public void chooseFile(String filename) {
						loadCarlsonLocalization(filename);
					}
				});
				IdenticalPointsActivity.this.startActivity(intent);
			} else
				if (which == 2) {
					Intent intent = new Intent(IdenticalPointsActivity.this, FileChooserActivity.class);

					ArrayList<String> list = new ArrayList<String>();
					list.add(".crd");
					intent.putStringArrayListExtra("EXTENSIONS", list);
					intent.putExtra("InitialFolder", FileFunctions.getJobFolder().getAbsolutePath());
					FileChooserActivity.setCompletion(new FileChooserActivity.ChooserRunnable() {
						@Override
						public void chooseFile(String filename) {
							loadLandStarLocalization(filename);
						}
					});
					IdenticalPointsActivity.this.startActivity(intent);
			}
		}

		// Switch presses need no handling for this chooser.
		@Override
		public void switchPush(int which) {
			
		}
	  };
	 
	 ListSingleChooserDialog dlg = new ListSingleChooserDialog(items, checkedItem, __("Import"), pr);
	 dlg.show(getSupportFragmentManager(), "");
   }


    /**
     * Same flow as startImport, but with SaveDialog set so the chooser asks for a file to write.
     * The name from getCWS() is proposed as the file name.
     */
    public void startExport() {
    final CharSequence[] items1 = {__("Trimble *.dc format"),
                                   __("Carlson *.loc format"),
                                   __("LandStar *.crd format")
      };
    int checkedItem = 0;

    ListSingleChooserDialog.ParamRunnable pr1 = new ListSingleChooserDialog.ParamRunnable() {

        // Index 0, 1 and 2 match the order of items1 and pick the Trimble, Carlson and LandStar
        // exporter.
        @Override
        public void okPush(int which) {
        	if (which == 0) {
        		Intent intent = new Intent(IdenticalPointsActivity.this, FileChooserActivity.class);

        		ArrayList<String> list = new ArrayList<String>();
        		list.add(".dc");
        		intent.putStringArrayListExtra("EXTENSIONS", list);
        		intent.putExtra("InitialFolder",  FileFunctions.getJobFolder().getAbsolutePath());
        		intent.putExtra("SaveDialog",  true);
        		intent.putExtra("PreferredFileName", ConvertAndFormat.getInstance().getCWS().name);
                FileChooserActivity.setCompletion(new FileChooserActivity.ChooserRunnable() {
                    @Override
                    public void chooseFile(String filename) {
                    	saveTrimbleLocalization(filename);
                    }
                });               
               IdenticalPointsActivity.this.startActivity(intent);
        	} else
        	if (which == 1) {
        		Intent intent = new Intent(IdenticalPointsActivity.this, FileChooserActivity.class);

        		ArrayList<String> list = new ArrayList<String>();
        		list.add(".loc");
        		intent.putStringArrayListExtra("EXTENSIONS", list);
        		intent.putExtra("InitialFolder",  FileFunctions.getJobFolder().getAbsolutePath());
        		intent.putExtra("SaveDialog",  true);
        		intent.putExtra("PreferredFileName", ConvertAndFormat.getInstance().getCWS().name);
                FileChooserActivity.setCompletion(new FileChooserActivity.ChooserRunnable() {
                    @Override
                    public void chooseFile(String filename) {
                    	saveCarlsonLocalization(filename);
                    }
                });               
               
               
               IdenticalPointsActivity.this.startActivity(intent);
        	} else
              if (which == 2) {
                  Intent intent = new Intent(IdenticalPointsActivity.this, FileChooserActivity.class);

                  ArrayList<String> list = new ArrayList<String>();
                  list.add(".crd");
                  intent.putStringArrayListExtra("EXTENSIONS", list);
                  intent.putExtra("InitialFolder", FileFunctions.getJobFolder().getAbsolutePath());
                  intent.putExtra("SaveDialog",  true);
                  intent.putExtra("PreferredFileName", ConvertAndFormat.getInstance().getCWS().name);

                  FileChooserActivity.setCompletion(new FileChooserActivity.ChooserRunnable() {
                    @Override
                    public void chooseFile(String filename) {
                    	saveLandStarLocalization(filename);
                    }
                });
                   IdenticalPointsActivity.this.startActivity(intent);
              }

        }

    	@Override
    	public void switchPush(int which) {
    		
    	}
    };

   
   
   ListSingleChooserDialog dlg1 = new ListSingleChooserDialog(items1, checkedItem, __("Export"), pr1);
   dlg1.show(getSupportFragmentManager(), "");
   }
    
    
    
 /**
  * Each known request code returns early. The point pickers (226 survey, 225 design) and the setup
  * (230) and save (231) screens exchange data through static fields, so each branch reads the
  * selection and then resets that state.
  */
 @Override
 public void onActivityResult(int requestCode, int resultCode, Intent data) {
	if (requestCode == 226) {

		if (resultCode == RESULT_OK) {
			// The identical point being edited and the chosen survey point are read from the
			// pickers' static state.
			CSIdenticalPoint ip = SelectPoint2Activity.getSelectedIdenticalPoint();
			CSSurveyPoint survey = SelectPointActivityIdenticalPoints.getSelectedSurveyPoint();
			
			IdenticalPointListAdapter adapter = (IdenticalPointListAdapter)_adapter;
			LocalizationProject project = adapter._project;

			// A chosen point equal to a stored one by both name and coordinate is swapped for the
			// stored instance, so the project never holds two copies of it.
			boolean found = false;
			for (int i = 0; i < project.survey_points.size(); i++) {
				CSSurveyPoint p = project.survey_points.get(i);
				if (p.name.equals(survey.name) && p.c.equals(survey.c)) {
					survey.pointid = p.pointid;
					survey = p;
					found = true;
					break;
				}
			}
	
			if (!found) {
				// A new point's pointid is the list size before it is added, which is its index:
				// with 3 survey points, the new one gets id 3. Its coordinate system is registered
				// with the project as well.
				survey.pointid = project.survey_points.size();
				adapter.addCSToProject(survey.c.csid);
				project.survey_points.add(survey);
			}
			
			ip.survey = survey;
			
			// A missing design partner is looked up first. matchAndCalc runs only once both sides
			// are set.
			if (ip.design == null)
				((IdenticalPointListAdapter)_adapter).findAndSetDesignPoint(ip);
			if (ip.survey != null && ip.design != null)
				((IdenticalPointListAdapter)_adapter).matchAndCalc(false, true, true);
			// The refresh and the changed flag apply only on RESULT_OK.
			_adapter.notifyDataSetChanged();
		    setProjectChanged();
		}
		
		// Picker state is cleared and _isRestored is set for every result, cancel included.
		SelectPoint2Activity.setProjectAndIP(null, null);
		_isRestored = true;
		return;
	} else
	if (requestCode == 225) {

		if (resultCode == RESULT_OK) {
			CSIdenticalPoint ip = SelectPoint2Activity.getSelectedIdenticalPoint();
			CSDesignPoint design = SelectPointActivityIdenticalPoints.getSelectedDesignPoint();
			
			IdenticalPointListAdapter adapter = (IdenticalPointListAdapter)_adapter;
			LocalizationProject project = adapter._project;

			boolean found = false;
			// Same matching as for survey points, on design_points. A match also takes over the
			// coordinate object of the chosen point.
			for (int i = 0; i < project.design_points.size(); i++) {
				CSDesignPoint p = project.design_points.get(i);
				if (p.name.equals(design.name) && p.c.equals(design.c)) {
					p.c = design.c;
					design.pointid = p.pointid;
					design = p;
					found = true;
					break;
				}
			}
	
			if (!found) {
				design.pointid = project.design_points.size();
				adapter.addCSToProject(design.c.csid);
				project.design_points.add(design);
			}
			
			ip.design = design;

			// Mirror of the survey case: a missing survey partner is looked up before
			// recalculating.
			if (ip.survey == null)
				((IdenticalPointListAdapter)_adapter).findAndSetSurveyPoint(ip);
			if (ip.survey != null && ip.design != null)
			    ((IdenticalPointListAdapter)_adapter).matchAndCalc(false, true, true);
			_adapter.notifyDataSetChanged();
			setProjectChanged();
	   }

		SelectPoint2Activity.setProjectAndIP(null, null);
		_isRestored = true;
		return;
	} else
	if (requestCode == 230) {
		// The setup screen was given this same project object, so all that is left here is a
		// recalculation and a refresh.
		if (resultCode == RESULT_OK) {
			LocalizationProject project = ((IdenticalPointListAdapter)_adapter)._project;
			((IdenticalPointListAdapter)_adapter).matchAndCalc(false, true, true);
			_adapter.notifyDataSetChanged();
			setProjectChanged();
		} 
		
		SetupLocalizationParametersActivity._project = null;
		return;		
	} else
	if (requestCode == 231) {
		  // A change detected on the save screen marks the project changed before saving. After
		  // saving, both dialog buttons end this screen; the report button first opens the HTML
		  // report in a viewer.
		  if (resultCode == RESULT_OK) {
			  CSLocalizationParameters cspar = SaveLocalizationParametersActivity._csparameters;
			  if (cspar != null && cspar.isChanged())
				  ((IdenticalPointListAdapter)_adapter)._project.setChanged();

				SaveLocalizationParametersActivity._csparameters = null;
				((IdenticalPointListAdapter)_adapter).saveLocalization(true);
				
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setTitle(__("Localization is ready"));
 
			    builder.setPositiveButton(R.string.view_report, new DialogInterface.OnClickListener() {

			    	@Override
			    	public void onClick(DialogInterface dialog, int which) {
			    		final File file = LocalizationReport.getReportFileName();
			    		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			    		StrictMode.setVmPolicy(builder.build());

			    		Uri path = Uri.fromFile(file);
			    		Intent intent = new Intent(Intent.ACTION_VIEW);
			    		intent.setDataAndType(path, "text/html");
			    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			    		try {
			    			startActivity(intent);
			    		} catch (ActivityNotFoundException e) {
			    			showToastLong(__("Can't open help file. Please manually open it in the javad/csfavorites subfolder."));
			    		} catch (Exception e) {
			    			showToastLong(__("Can't open help file. Please manually open it in the javad/csfavorites subfolder."));
			    		}

			    		finish();						
					}
			    	
			    });

			    builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			    	@Override
			    	public void onClick(DialogInterface dialog, int which) {
			    		finish();						
					}
			    	
			    });
			    
			    builder.setIcon(android.R.drawable.ic_dialog_alert);
			    
			    builder.show();
		  }
		
			return;	
	} else
		if (requestCode == REQUEST_IMPORT) {

		} else
			super.onActivityResult(requestCode, resultCode, data);
	
 }

	/**
	 * The list returned is always empty. createItemAdapter ignores the list it receives, so the
	 * rows shown come from IdenticalPointListAdapter.
	 */
	@Override
	public List<ListItem> updateItemList() {
		ArrayList<CSIdenticalPoint> array = new ArrayList<CSIdenticalPoint>();
		return ListConverter.convertToListItemArrayList(array);
	}

	@Override
	public String getItemName() {
		return __("Identical Point");
	}

	@Override
	public String getItemsName() {
		return __("Identical Points");
	}

	@Override
	public ListItemAdapter createItemAdapter(List<ListItem> itemlist) {
		return new IdenticalPointListAdapter(this, this);
	}

	@Override
	public ListView getListView() {
		return (ListView) findViewById(R.id.listView1);
	}

	/**
	 * No separate scroll view is used with the list.
	 */
	@Override
	public View getListViewScroll() {
		return null;
	}

	@Override
	public EditText getFilterEditText() {
		return (EditText) findViewById(R.id.inputSearch);
	}

	/**
	 * These ids must match doMenuActionClicked: 3 deletes the tapped point and 4 deletes the
	 * filtered set. Id 4 is offered only when a filter hides items; with 5 of 12 shown it reads
	 * "Delete 5 filtered Points (of 12)".
	 */
	@Override
	public void createActionNamesAndIds(ListItem item,
			ArrayList<CharSequence> action_names,
			ArrayList<Integer> action_ids) {
			action_names.add(String.format(__("Delete Points %s"), item.getName()));
			action_ids.add(3);
			int alln = _adapter.getAllItems().size();
			int fcn = _adapter.getItems().size();

			if (alln != fcn) {
				action_names.add(String.format(__("Delete %1$d filtered Points (of %2$d)"), fcn, alln));
				action_ids.add(4);
			}


			action_names.add(__("Close"));
			action_ids.add(7);		
	}

	/**
	 * Id 7 (Close) has no case, so it runs no action here.
	 */
	@Override
	public void doMenuActionClicked(int action_id, ListItem item) {
		  switch (action_id)  {
		    case 3:
		       askToDeleteOneItem(item);
		       break;
		    case 4:
		        askToDeleteAllSelected();
		        break;
		 }

	}
	
	/**
	 * Null-safe for both the adapter and its project, so it can be called before a project is
	 * loaded.
	 */
	public void setProjectChanged() {
		if (_adapter != null) {
			LocalizationProject p = ((IdenticalPointListAdapter)_adapter)._project; 
			if (p != null) {
				p.setChanged();
			}
		}
	}
	  
	/**
	 * Each import runs with this activity as listener, so the result arrives in onImportFinish.
	 */
	public void loadTrimbleLocalization(final String filename) {
		 new ImportTrimbleDC().doLocalizationImport(filename, this);
	}
   
	public void loadCarlsonLocalization(final String filename) {
		 new ImportCarlsonLOC().doLocalizationImport(filename, this);
	}

	public void loadLandStarLocalization(final String filename) {
		 new ImportLandStarCRD().doLocalizationImport(filename, this);
	}

	/**
	 * Each export first builds a DCLocalization snapshot of the project. Completion arrives in
	 * onExportFinish.
	 */
	public void saveTrimbleLocalization(final String filename) {
		DCLocalization local = getDCLocalization();
		new ExportTrimbleDC().doLocalizationExport(filename, local, this);
	}

	public void saveCarlsonLocalization(final String filename) {
		DCLocalization local = getDCLocalization();
		new ExportCarlsonLOC().doLocalizationExport(filename, local, this);
	}

	public void saveLandStarLocalization(final String filename) {
		DCLocalization local = getDCLocalization();
		new ExportLandStarCRD().doLocalizationExport(filename, local, this);
	}
	
	/**
	 * Copies the project into the DCLocalization structure that all three exporters take: names
	 * and job data, point lists, identical point pairs, ellipsoid and transformation parameters.
	 */
	public DCLocalization getDCLocalization() {
		 IdenticalPointListAdapter adapter = (IdenticalPointListAdapter)_adapter;
		 LocalizationProject project = adapter._project;

		 DCLocalization local = new DCLocalization();
		 CSFavorite fav = null;
		 // The first non-WGS84 system in the project's map supplies the coordinate system and zone
		 // names. If the map holds only WGS84, or no favorite is found, both become empty strings.
		 // Which system comes first depends on the map's iteration order.
		 for (CSGUID csid : project.cses_by_csid.keySet()) {
			 if (!csid.equals(CSGUID.WGS84GUID())) {
				 fav = CSFavorites.getInstance().findCSFavorite(csid);
				 break;
			 }
		 }
		 JobDB jdb = JobDB.getInstance();
		 
		 local.cs_name = fav != null ? fav.targetcs.cs.csID : "";
		 local.zone_name = fav != null ? fav.targetcs.cs.zoneId : "";
		 local.name = ConvertAndFormat.getInstance().getCWS().name;
		 local.intrument = JobDB.getInstance().getJobName();
		 local.antenna = new DCAntennaHeight();
		 local.antenna.height = 0.0;
		 local.intrument = jdb.getControllerInfo() != null ? jdb.getControllerInfo().controllerDeviceSn : "";
		 local.job = new DCJob();
		 local.job.name = jdb.getJobName();
		 local.job.instrument = jdb.getControllerInfo() != null ? jdb.getControllerInfo().controllerDeviceSn : "";
		 local.job.date = jdb.getJobDate();
		 

		 
		 // Survey points become GPS points and design points become grid points, each written as
		 // the lat, lon and alt of its coordinate.
		 for (CSSurveyPoint p : project.survey_points) {
			 DCPoint m = new DCPoint(p.name, p.c.lat(), p.c.lon(), p.c.alt());
			 
			 local.gpsPoints.add(m);
		 }

		 for (CSDesignPoint p : project.design_points) {
			 DCPoint m = new DCPoint(p.name, p.c.lat(), p.c.lon(), p.c.alt());
			 
			 local.gridPoints.add(m);
		 }

		 for (CSIdenticalPoint p : project.identical_points) {
			 DCIdenticalPoint ip = new DCIdenticalPoint();
			 // A pair with a missing side is still exported, with an empty name for that side.
			 ip.gpsPointName = p.survey != null ? p.survey.name : "";
			 ip.gridPointName = p.design != null ? p.design.name : "";
			 // Codes 4, 2 and 1 are used for the horizontal-and-vertical, horizontal and vertical
			 // types. Any other type, such as eCheck or eNoControl, stays 0 before DC2ControlType
			 // converts it.
			 int t = 0;
			 if (p.type == CSIdenticalPoint.Type.eHorizontalAndVertical)
				 t = 4;
			 else
			 if (p.type == CSIdenticalPoint.Type.eHorizontal)
				 t = 2;
			 else
			 if (p.type == CSIdenticalPoint.Type.eVertical)
				 t = 1;
			 ip.type = DCIdenticalPoint.DC2ControlType(t);
			 // Horizontal RMS combines the two components: rx 0.03 and ry 0.04 give 0.05.
			 ip.hrms = Math.sqrt(p.rx*p.rx + p.ry*p.ry);
			 ip.vrms = p.rh;
			  
			 local.identicalPoints.add(ip);
		 }
		 
		 // WGS84 semi-major axis and flattening
		 local.ellipsoidParameters[0] = 6378137.0;
		 // This value equals 1/298.257223563.
		 local.ellipsoidParameters[1] = 0.0033528106647474805;

		 // Slots 0 to 6 hold rotation, scale difference, the north, east and vertical offsets and
		 // the two inclinations. Slots 7 to 12 hold the geodetic and grid origins.
		 local.projectionParameters[0] = project.parameters.getRotation();
		 local.projectionParameters[1] = project.parameters.getScaleDifference();
		 local.projectionParameters[2] = project.parameters.getNorthOffset();
		 local.projectionParameters[3] = project.parameters.getEastOffset();
		 local.projectionParameters[4] = project.parameters.getVerticalOffset();

		 local.projectionParameters[5] = project.parameters.getNorthInclination();
		 local.projectionParameters[6] = project.parameters.getEastInclination();

		 local.projectionParameters[7] = project.parameters.getLatitudeOrigin();
		 local.projectionParameters[8] = project.parameters.getLongitudeOrigin();
		 local.projectionParameters[9] = project.parameters.getHeightOrigin();

		 local.projectionParameters[10] = project.parameters.getNorthOrigin();
		 local.projectionParameters[11] = project.parameters.getEastOrigin();
		 local.projectionParameters[12] = project.parameters.getHeightOrigin();

		 return local;
	}
	
	/**
	 * On failure, or with a null result, the project is left unchanged and no message is shown.
	 */
	@Override
	public void onImportFinish(boolean success, String error, DCLocalization local) {
		if (success && local != null) {

			 IdenticalPointListAdapter adapter = (IdenticalPointListAdapter)_adapter;
			 LocalizationProject project = adapter._project;
				 
			 // Import replaces rather than merges: all three point lists are cleared first, and
			 // each pointid is the index at insertion.
			 project.survey_points.clear();
			 for (DCPoint dp : local.gpsPoints) {
				 CSSurveyPoint cs = new CSSurveyPoint();
				 // GPS points are stored as WGS84 from x, y and h. Grid points below take the
				 // current getCWS() system instead.
				 cs.c = Coordinate.WGS84Coordinate(dp.x, dp.y, dp.h);
				 cs.name = dp.name;
				 cs.pointid = project.survey_points.size();
				 project.survey_points.add(cs);
				 adapter.addCSToProject(cs.c.csid);
			 }
			
			 project.design_points.clear();
			 CSGUID design_csid = ConvertAndFormat.getInstance().getCWS().csid;
			 for (DCPoint dp : local.gridPoints) {
				 CSDesignPoint cs = new CSDesignPoint();
				 cs.c = new Coordinate(design_csid, dp.x, dp.y, dp.h);
				 cs.name = dp.name;
				 cs.pointid = project.design_points.size();
				 project.design_points.add(cs);
				 adapter.addCSToProject(cs.c.csid);
			 }
			 
			 project.identical_points.clear();
			 // Each identical point links to the first survey point and the first design point
			 // with a matching name. A name with no match leaves that side null.
			 for (DCIdenticalPoint dip : local.identicalPoints) {
				 CSSurveyPoint  cssp = null;
				 CSDesignPoint csdp = null;
				 for (CSSurveyPoint p : project.survey_points) {
					 if (p.name.equals(dip.gpsPointName)) {
						 cssp = p;
						 break;
					 }
				 }
				 for (CSDesignPoint p : project.design_points) {
					 if (p.name.equals(dip.gridPointName)) {
						 csdp = p;
						 break;
					 }
				 }
				 CSIdenticalPoint csip = new CSIdenticalPoint();
				 csip.survey = cssp;
				 csip.design = csdp;
				 csip.type = dcType2CStype(dip.type);
				 project.identical_points.add(csip);
			 }
			 
			 // rename survey points of identical points that have a description
			 for (int i = 0; i < local.identicalPoints.size(); i++) {
				 DCIdenticalPoint dip = local.identicalPoints.get(i);
				 CSIdenticalPoint csip = project.identical_points.get(i);
				  
				  if (dip.description != null && dip.description.length() > 0) {
					 if (csip.survey != null) { 	
						 csip.survey.name = dip.description;
					  }
				  }
			 }
			 ((IdenticalPointListAdapter)_adapter).checkEmptyPoints();

			 ((IdenticalPointListAdapter)_adapter).matchAndCalc(false, true, true);
			 _adapter.notifyDataSetChanged();
			 setProjectChanged();
			 showToastLong(__("Localization successfully imported"));
			 // The error text is shown even on success, so any message the importer put there
			 // reaches the user.
			 showToastLong(error);
		}
	}

	@Override
	public void onExportFinish(boolean success, String error, File filename) {
		if (success) {
			 showToastLong(String.format(__("Localization successfully exported to file %s"), filename.getAbsoluteFile()));
		} else {
			showToastLong(error);
		}
	}

	/**
	 * Import and export are never cancelled from this screen.
	 */
	@Override
	public boolean isCanceled() {
		return false;
	}
	
	/**
	 * Any value without a case falls back to horizontal-and-vertical. A null argument throws
	 * NullPointerException at the switch.
	 */
	public CSIdenticalPoint.Type dcType2CStype(DCIdenticalPoint.EControlType tp) {
		 switch(tp) {
		   case eCheck: return CSIdenticalPoint.Type.eCheck;
		   case eVertical: return CSIdenticalPoint.Type.eVertical; 
		   case eHorizontal: return CSIdenticalPoint.Type.eHorizontal;
		   case eHorizontalAndVertical: return CSIdenticalPoint.Type.eHorizontalAndVertical;
		   case eNoControl: return CSIdenticalPoint.Type.eNoControl;
		    default: break;
		 }
		
		 return CSIdenticalPoint.Type.eHorizontalAndVertical;
	}

	/**
	 * With unsaved changes, the back press waits for confirmation. The confirm button calls the
	 * superclass method directly, so this check is not run again.
	 */
	@Override
	public void onBackPressed() {
		 LocalizationProject proj = ((IdenticalPointListAdapter)_adapter)._project;
		 if (proj != null && proj.isChanged()) {
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setTitle(__("Localization changed"));
			    builder.setMessage(__("Localization was changed and not saved!")+"\n" +__("Returning back losts your changes."));
				 
		        builder.setPositiveButton(__("Return and lost"), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
					   IdenticalPointsActivity.super.onBackPressed();

		            }
		        });
		 
		        builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                // Canceled.
		            }
		        });
		 
		        builder.show();
	       } else
			   super.onBackPressed();
	}
	
}
