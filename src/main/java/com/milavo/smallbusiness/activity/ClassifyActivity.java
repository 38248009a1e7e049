/*
 * Hosts a category-picking fragment and passes on the categories the user confirms. iniVar reads
 * two launch extras: an optional follow-up Intent and a flag for a one-time guide overlay.
 * ClassifyFragment reports back through OnClickBack and OnClickConfirm. A confirm either returns
 * the list as this activity's result or forwards it inside the follow-up Intent.
 */
package com.milavo.smallbusiness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.bean.Category;
import com.milavo.smallbusiness.fragment.ClassifyFragment;
import com.milavo.smallbusiness.util.sp.SettingPreference;

import java.util.ArrayList;

public class ClassifyActivity extends BaseActivity implements ClassifyFragment.OnClassifyFragmentListener {
    private static final String TAG = ClassifyActivity.class.getSimpleName();
    public static final String DATA_CATEGORY_LIST = "data_category_list";
    public static final String EXTRA_NEXT_ACTIVITY_INTENT = "EXTRA_NEXT_ACTIVITY_INTENT";
    public static final String EXTRA_SHOW_GUIDE = "EXTRA_SHOW_GUIDE";

    /**
     * Follow-up screen to launch on confirm. Null means the caller expects a result instead.
     */
    private Intent nextIntent;
    private boolean isShowGuide;
    /**
     * Picture laid over the whole screen as a guide. A value of 0 makes addGuideImage skip the
     * overlay.
     */
    private int guideResourceId = R.drawable.icon_guidepage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultActionBarView(false);
        setContentView(R.layout.activity_classify);
    }

    @Override
    public void iniVar() {
        nextIntent = getIntent().getParcelableExtra(EXTRA_NEXT_ACTIVITY_INTENT);
        isShowGuide = getIntent().getBooleanExtra(EXTRA_SHOW_GUIDE, false);
    }

    @Override
    public void initView() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment classifyFragment = getClassifyFragment();
        // replace rather than add, so a repeated initView call still leaves a single fragment in
        // frame_layout.
        ft.replace(R.id.frame_layout, classifyFragment);
        ft.commit();

    }

    private Fragment getClassifyFragment() {
        return ClassifyFragment.newInstance(true);
    }

    @Override
    public void initControl() {

    }

    private void finishWithResult(ArrayList<Category> focusCategory) {
        // With no follow-up Intent, the list goes back to the caller through setResult under
        // DATA_CATEGORY_LIST and this screen closes. Otherwise the list is put on the follow-up
        // Intent under the same key and that screen is started, without finishing this one.
        if (nextIntent == null) {
            Intent data = new Intent();
            data.putParcelableArrayListExtra(DATA_CATEGORY_LIST, focusCategory);
            setResult(RESULT_OK, data);
            finish();
        } else {
            nextIntent.putParcelableArrayListExtra(DATA_CATEGORY_LIST, focusCategory);
            startActivity(nextIntent);
        }
    }


    private void addGuideImage() {
        // android.R.id.content is the root frame that holds the layout, so a MATCH_PARENT child
        // added there covers the content.
        final FrameLayout frameLayout = (FrameLayout) findViewById(android.R.id.content);
        // Shown at most until first dismissed, because SettingPreference remembers by TAG whether
        // this activity was already guided.
        if(frameLayout != null && !SettingPreference.activityIsGuided(TAG)
                && guideResourceId != 0) {
            final ImageView guideImage = new ImageView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            guideImage.setLayoutParams(params);
            guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
            guideImage.setImageResource(guideResourceId);
            guideImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the overlay removes it and records TAG as guided, so later visits
                    // skip it.
                    frameLayout.removeView(guideImage);
                    SettingPreference.setIsGuided(TAG);
                }
            });
            frameLayout.addView(guideImage);
        }
    }

    @Override
    public void OnBindData() {
        // The overlay is only attempted when the launcher passed EXTRA_SHOW_GUIDE as true; it
        // defaults to false.
        if(isShowGuide) {
            addGuideImage();
        }
    }

    @Override
    public void OnClickBack() {
        finish();
    }

    @Override
    public void OnClickConfirm(ArrayList<Category> focusCategory) {
        finishWithResult(focusCategory);
    }
}
