package com.dorlatec.mirilib.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlatec.mirilib.R;
import com.dorlatec.mirilib.common.Common;

/**
 * <b>MiriIntroActivity</b> extends <b>MiriBasicActivity</b> class.
 * <p>
 * <p>
 * Displays miri-basic introduction about the app.
 */
public class MiriIntroActivity extends MiriBasicActivity {

    /**
     * <p>
     * The <code>onCreate</code> implementation is to set the layout to the activity
     * and its introduction background.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The superclass reads the position, sets the screen size fields and loads the item before
        // the layout exists.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intro_page);

        relativeLayout = (RelativeLayout) findViewById(R.id.rl);

        // The background is set from a resource here, then the layout is resized to the computed
        // 508:320 size.
        relativeLayout.setBackgroundResource(Common.getIntroductionPage());

        setDimensions(relativeLayout);
    }

    /**
     * <p>
     * The <code>onResume</code> implementation is to call onResume from super class.
     */
    @Override
    protected void onResume() {

        super.onResume();
    }

    /**
     * <p>
     * The <code>onClickNext</code> implementation is to move on to the next activity.
     * <p>
     * <b>Note</b> 1. Finishes current activity and loads the StepOneActivity
     * </p>
     */
    public void onClickNext(View view) {

        // The position is not forwarded, so the next activity starts with position 0.
        finish();

        loadIntent(StepOneActivity.class, false);
    }

    /**
     * <p>
     * The <code>onKeyDown</code> implementation is to close the activity on back button click.
     * <p>
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes this activity and returns true, so the default back handling does not also
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
