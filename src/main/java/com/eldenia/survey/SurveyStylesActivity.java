/*
 * Manages survey styles stored as .ini files in the survey settings folder. The name field starts
 * with the current style's name. Rename and Duplicate both point the current settings at the typed
 * name and call saveSettings. Rename first deletes the file of the old name. The list shows each
 * enumerated style, with a button that opens SurveyStyleInformationActivity and a delete button
 * hidden for predefined styles. When that activity returns RESULT_OK, this one finishes too.
 */
package com.eldenia.survey;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SurveyStylesActivity extends JavadActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState, R.layout.activity_survey_styles);
        }


        @Override
        public void onResume() {
            super.onResume();

            // Refilled on every resume, so text typed before leaving is replaced by the current
            // style name.
            EditText editText=(EditText)findViewById(R.id.editTextStyleName);
            editText.setText(SurveySettings.getInstance().styleName);

            Button rename=(Button)findViewById(R.id.buttonRename);
            rename.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_rename, 0, 0);

            rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // getStyleName has already shown a toast when it returns null.
                    String styleName= getStyleName();
                    if (styleName==null) return;

                    File folderName= FileFunctions.getSurveySettingsFolder();
                    File file=new File(folderName, styleName+".ini");
                    // Refuses any existing name, including the current name itself, so a style
                    // can't be renamed onto itself.
                    if(file.exists())
                    {
                        Toast.makeText(SurveyStylesActivity.this, String.format(__("Style %s already exists!"), styleName), Toast.LENGTH_LONG).show();
                        return;
                    }
                    SurveySettings settings= SurveySettings.getInstance();
                    // The old style's file is removed before the singleton takes the new name and
                    // saves, so only the new name remains on disk.
                    String styleNameToDelete=settings.styleName;
                    file=new File(folderName, styleNameToDelete+".ini");
                    if(file.exists())
                        file.delete();

                    settings.styleName=styleName;
                    settings.saveSettings(SurveyStylesActivity.this);
                    setStyleList();
                }});

            Button duplicate=(Button)findViewById(R.id.buttonDuplicate);
            duplicate.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_duplicate, 0, 0);

            duplicate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String styleName= getStyleName();
                    if (styleName==null) return;

                    File folderName= FileFunctions.getSurveySettingsFolder();
                    File file=new File(folderName, styleName+".ini");
                    if(file.exists())
                    {
                        Toast.makeText(SurveyStylesActivity.this, String.format(__("Style %s already exists!"), styleName), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Same as rename except the old file stays, leaving the original style and the
                    // new copy side by side.
                    SurveySettings settings= SurveySettings.getInstance();
                    settings.styleName=styleName;
                    settings.saveSettings(SurveyStylesActivity.this);
                    setStyleList();
                }});

            setStyleList();
        }


        public void setStyleList()
        {

            ListView listView=(ListView)findViewById(R.id.listView1);
            // Read from the folder on each call, which is why every change calls setStyleList
            // again.
            String[] styleNames=SurveySettings.enumerateSurveyStyles();

            isBlackTheme();
            SyleListAdapter syleListAdapter=new SyleListAdapter(this, styleNames);
            listView.setAdapter(syleListAdapter);

            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }});
        }


        /**
         * Returns the typed name, or null after a toast when it is empty or contains a character
         * from the forbidden set. The name becomes a file name. Example: "Base:1" is rejected at
         * ':', while "My style" passes because spaces are allowed.
         */
        public String getStyleName()
        {
            EditText editText=(EditText)findViewById(R.id.editTextStyleName);
            String text=editText.getText().toString();
            if(text.length()==0)
            {
                Toast.makeText(this,  __("Style name is empty!"), Toast.LENGTH_LONG).show();
                return null;
            }
            for(int i=0; i<text.length(); i++)
            {
                char ch=text.charAt(i);
                if(".:\\/()[]<>*?&$\"\'".indexOf(ch)!=-1)
                {
                    Toast.makeText(this,  String.format(__("Can't use char '%c' in style name!"), ch), Toast.LENGTH_LONG).show();
                    return null;
                }

            }
            return text;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // 1004 is the request code used when opening a style's details. RESULT_OK there means
            // a style was selected, so this list closes too.
            if(requestCode==1004 && resultCode==RESULT_OK){
                finish();
                return;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }


        /**
         * Both listeners are created once and shared by all rows. Each row stores its style name,
         * without .ini, in the button's tag, and the listeners read it back from the clicked view.
         */
        public class SyleListAdapter extends ArrayAdapter<String> {
            public JavadActivity _context;
            public View.OnClickListener _selectStyleListener;
            public View.OnClickListener _deleteStyleListener;


            public String[] _styleNames;



            public SyleListAdapter(JavadActivity context, String[] styleNames) {
                super(context, ThemeUtils.isBlackTheme()?R.layout.blacktheme_list_configurations:android.R.layout.simple_list_item_1, styleNames);
                _context = context;
                _styleNames=styleNames;

                _selectStyleListener=new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String styleName= (String)v.getTag();
                        Intent intent=new Intent(_context, SurveyStyleInformationActivity.class);
                        intent.putExtra("StyleName", styleName);
                        // Started from the adapter's activity, so its onActivityResult receives
                        // request 1004.
                        _context.startActivityForResult(intent,1004);
                    }
                };

                _deleteStyleListener=new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String styleName= (String)v.getTag();
                        File folderName= FileFunctions.getSurveySettingsFolder();
                        final File file=new File(folderName, styleName+".ini");
                        if(file.exists()==false)
                        {
                            showToastLong(String.format(__("Style %s doesn't exist!"), styleName));
                            return;
                        }

                        // Checked here as well, even though predefined rows hide their delete
                        // button.
                        if(isPredefinedStyle(styleName))
                        {
                            showToastLong(String.format(__("Style %s is predefined. And can't be deleted!"), styleName));
                            return;
                        }
                        AlertDialog.Builder adb=new AlertDialog.Builder(_context);
                        adb.setTitle(__("Delete Style"));
                        adb.setMessage(String.format(__("Do you want to delete style %s?"), styleName));

                        adb.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which) {
                                boolean flag=file.delete();
                                // The toast name comes from the captured file with .ini removed.
                                // The list reloads whether or not the deletion succeeded.
                                String styleName=file.getName().replace(".ini","");
                                if(flag)
                                    showToastLong(String.format("Style %s has deleted", styleName));
                                else
                                    showToastLong(String.format("Can't delete style %s!", styleName));
                                setStyleList();
                            }});

                        adb.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }});
                        adb.show();
                    }
                };
            }

            /**
             * A style is predefined if it is "Default Settings" or if an asset with the same name
             * exists under surveysettings/. Opening the stream only tests presence. A missing
             * asset ends in the catch and yields false.
             */
            public boolean isPredefinedStyle(String styleName)
            {
                if(_context==null || styleName==null) return false;

                // default settings style is predefined
                if(styleName.equals("Default Settings"))
                    return true;

                AssetManager am = _context.getAssets();
                try {
                    InputStream inputStream = am.open("surveysettings/"+styleName+".ini");
                    inputStream.close();
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflates a new row on each call without reusing convertView. With null names or
                // an out-of-range position the row is returned unfilled.
                View button = inflater.inflate(R.layout.style_row, parent, false);

                if(_styleNames==null) return button;
                if(position<0 || position>=_styleNames.length) return button;
                // The .ini suffix is stripped so the tag holds the bare name, to which the
                // listeners add .ini again.
                String styleName=_styleNames[position].replace(".ini","");
                Button styleButton=(Button)button.findViewById(R.id.buttonStyle);
                if(styleButton!=null) {
                    styleButton.setText(styleName);
                    styleButton.setTag(styleName);
                    styleButton.setOnClickListener(_selectStyleListener);
                }

                ImageButton deleteButton=(ImageButton)button.findViewById(R.id.buttonDelete);
                if(deleteButton!=null)
                {
                    deleteButton.setTag(styleName);
                    deleteButton.setOnClickListener(_deleteStyleListener);

                    // Opens an asset for each row as it is displayed, to decide whether deletion
                    // is offered.
                    boolean predefined=isPredefinedStyle(styleName);
                    deleteButton.setVisibility(predefined?View.GONE:View.VISIBLE);
                }
                return button;
            }
        }

    }
