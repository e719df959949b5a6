/*
 * Hosts the RTK surveying controller inside a map fragment and picks one of four layouts from the
 * survey settings singleton. The SurveyingRTK instance is created lazily on the first resume and
 * then kept. Lifecycle, menu, key and activity-result callbacks are forwarded to it, and most of
 * these forwards are skipped while it is still null. On pause the controller's closeActivity runs.
 * The next resume calls onResume again on the same instance.
 */
package com.eldenia.survey;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.eldenia.survey.preferences.UpdateSettingButtonListener;
import com.eldenia.utils.JavadActivity;

public class SurveyOnMapFragment extends FragmentWithMapAndImport implements OnSurveyTypeChangeListener, UpdateSettingButtonListener
{


    /**
     * Null until the fragment has resumed once, which is why the forwarding methods test it before
     * use.
     */
    public SurveyingRTK _surveying;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu and onOptionsItemSelected reach this fragment, which lets
        // the controller contribute and handle its menu items.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        SurveySettings surveySettings=SurveySettings.getInstance();

        // Two settings choose among four layouts. Orientation picks top or bottom, and the
        // stakeout-on-map flag switches to the map variants. Example: SURVEY_ON_TOP with stakeout
        // on yields content_home_map_surveyonmap_top.
        boolean surveyOnTop=surveySettings._surveyControlOrientation== SurveySettings.SurveyControlOrientation.SURVEY_ON_TOP;
        int layout=R.layout.activity_surveying_rtk_fragment_bottom;
        if (surveyOnTop)
            layout=R.layout.activity_surveying_rtk_fragment_top;
        else
            layout=R.layout.activity_surveying_rtk_fragment_bottom;

        if (surveySettings._surveyStakeoutOnMap )
            layout= surveyOnTop?R.layout.content_home_map_surveyonmap_top:R.layout.content_home_map_surveyonmap_bottom;


        // Inflate the layout for this fragment
        return inflater.inflate(layout, container, false);
    }


    @Override
    public void onResume() {

        super.onResume();

        JavadActivity activity = (JavadActivity) getActivity();
        // Built only once, using the hosting activity, which must be a JavadActivity or the cast
        // fails. onCreate gets a null bundle, so no saved state is restored into the controller.
        if(_surveying==null)
        {
            _surveying = new SurveyingRTK(activity,true);
            _surveying.onCreate(null);
        }
        _surveying.onResume();
        showOrHideNameViewDescription(activity);

        // Keeps the soft keyboard hidden whenever the fragment returns to the foreground.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if(_surveying!=null)
            _surveying.onPrepareOptionsMenu(menu);
        // The controller adjusts the menu before the base class sees it.
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(_surveying!=null)
        {
            // A true result from the controller consumes the item; otherwise the base class
            // handles it.
            if(_surveying.onOptionsItemSelected(item))
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The controller is closed but the field is not cleared, so the next onResume resumes this
        // same instance instead of creating a new one.
        if (_surveying!=null)
            _surveying.closeActivity();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent)
    {
        // Results go only to the controller; the base class's onActivityResult is not called here.
        if(_surveying!=null)
            _surveying.onActivityResult(requestCode,resultCode,resultIntent);
    }


    @Override
    public void surveyTypeChanged(SurveySettings.SurveyButton surveyType, SurveySettings.SurveyButton prevSurveyType) {

        _surveying.surveyTypeChanged(surveyType, prevSurveyType);
    }



    /**
     * Returns null until the controller exists.
     */
    public View getActionButton()
    {
        if(_surveying!=null)
            return _surveying.getActionButton();
        return null;
    }


    /**
     * Not fragment callbacks: the hosting activity must call these to reach the controller. They
     * report false (not handled) while it is null.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if(_surveying!=null)
            return _surveying.onKeyUp(keyCode,event);

        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(_surveying!=null)
            return _surveying.onKeyDown(keyCode,event);
        return false;
    }

    @Override
    public void updateSurveyingInformation()
    {
        if(_surveying!=null)
            _surveying.updateSurveyingInformation();
    }
}
