/*
 * Shows the user's orders in three swipeable tabs: waiting for payment, paid, and finished. Each
 * tab is an OdWaitPayFragment that receives an orderStatus argument ("1", "3" or "8"). The "flag"
 * extra (0, 1 or 2) chooses which tab opens first. A RadioGroup and the ViewPager are kept in
 * step: checking a radio button moves the pager, and swiping checks the matching button.
 * initControl rebuilds the fragment list from scratch before the adapter is attached.
 */
package com.milavo.smallbusiness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.fragment.BaseFragment;
import com.milavo.smallbusiness.fragment.OdWaitPayFragment;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.view.ActionBarView;

import java.util.ArrayList;
import java.util.List;

public class OrderInfoActivity extends BaseActivity {
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private OdWaitPayFragment allOrderFragment,waitPayFragment,paidFragment,finishFragment;
    /**
     * Backing list for MyFragmentAdapter; the position of a fragment in this list is its page
     * index.
     */
    List<BaseFragment> fragments=new ArrayList<BaseFragment>();
    /**
     * Initial tab: 0 waiting for payment, 1 paid, 2 finished; any other value selects no tab
     * explicitly.
     */
    private int flag;
    private static final String TAG=OrderInfoActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Needs the new intent to carry extras; it only logs the flag, so a new intent does not
        // change the tab shown.
        LogUtil.d(TAG, "onNewIntent flag="+intent.getExtras().getInt("flag"));

    }
    @Override
    public void iniVar() {
        // getInt returns 0 when "flag" is missing but other extras are present, which opens the
        // waiting-for-payment tab.
        flag = getIntent().getExtras().getInt("flag");

        LogUtil.d(TAG, "iniVar flag="+flag);
    }

    @Override
    public void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
       

        if (flag==0) {
            Bundle bundle = new Bundle();
            waitPayFragment=new OdWaitPayFragment();
            bundle.putString("orderStatus", "1");
            waitPayFragment.setArguments(bundle);
            fragments.add(waitPayFragment);
            
		} 

    }
    
    @Override
    public void initControl() {
        // Clears the list first so the three fragments below are the only pages, in the order
        // wait-pay, paid, finished.
        fragments.clear();
        Bundle bundle = new Bundle(); 
        waitPayFragment=new OdWaitPayFragment();
        bundle.putString("orderStatus", "1");
        waitPayFragment.setArguments(bundle);
		fragments.add(waitPayFragment);
		Bundle bundle1 = new Bundle(); 
		paidFragment=new OdWaitPayFragment();
		bundle1.putString("orderStatus", "3");
		paidFragment.setArguments(bundle1);
		fragments.add(paidFragment);
		Bundle bundle2 = new Bundle(); 
		finishFragment=new OdWaitPayFragment();
		bundle2.putString("orderStatus", "8");
		finishFragment.setArguments(bundle2);
		fragments.add(finishFragment);
     
        
        
		// A limit equal to the page count keeps all three fragments alive while swiping.
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(), fragments));
        // Checks the radio button and sets the page for the initial flag; for example, flag 1
        // checks radio_paid and shows page 1.
        if (flag==0) {
            ((RadioButton)findViewById(R.id.radio_wait_pay)).setChecked(true);
            viewPager.setCurrentItem(0);
        } else if (flag==1) {
            ((RadioButton)findViewById(R.id.radio_paid)).setChecked(true);
            viewPager.setCurrentItem(1);
        } else if (flag==2) {
            ((RadioButton)findViewById(R.id.radio_finished)).setChecked(true);
            viewPager.setCurrentItem(2);
        } 
        
        ActionBarView mActionBarView = getActionBarView();
        
        mActionBarView.setLeftBtn(R.drawable.icon_more_name_back, R.string.back, new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mActionBarView.setTitle(R.string.my_order);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                // Uses each radio button's child index as the page index, so the buttons must be
                // the group's first children in page order; any non-radio child before them would
                // shift the mapping.
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    if (radioGroup.getChildAt(i) instanceof RadioButton) {
                        RadioButton rb=(RadioButton) radioGroup.getChildAt(i);
                        // Redraws every button so its checked look updates.
                        rb.invalidate();
                        if (rb.isChecked()) {
                            viewPager.setCurrentItem(i);
                        }
                    }
                }
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                // Checks the radio at the same child index as the page; this fires the group
                // listener, which then requests the page already shown.
                if (radioGroup.getChildAt(position) instanceof RadioButton) {
                    ((RadioButton)radioGroup.getChildAt(position)).setChecked(true);
                }
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    /**
     * Serves the existing fragment instances from the list instead of creating new ones; the page
     * count follows the list size.
     */
    class MyFragmentAdapter extends FragmentStatePagerAdapter {
        List<BaseFragment> frags;
        
        public MyFragmentAdapter(FragmentManager fm,List<BaseFragment> f) {
            super(fm);
            this.frags=f;
        }

        @Override
        public Fragment getItem(int position) {
            return frags.get(position);
        }

        @Override
        public int getCount() {
            return frags.size();
        }
        
    }
}
