/*
 * Hosts one of three order-goods fragments in the details container, chosen by the request code in
 * the launching intent: 101 views the chosen goods for deletion, 102 edits an update list against
 * the chosen ones, and any other code selects goods for a market. The static intent builders fill
 * the extras that onCreate reads. The action bar's right button reads the selection from the live
 * fragment, returns it under KEY_SELECTED_LIST and finishes; the delete mode first asks for
 * confirmation.
 */
package com.milavo.smallbusiness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.dialog.MessageDialog;
import com.milavo.smallbusiness.dto.MarketInfo;
import com.milavo.smallbusiness.dto.OrderListInfo;
import com.milavo.smallbusiness.fragment.DeliverOrderSelectFragment;
import com.milavo.smallbusiness.fragment.DeliverOrderUpdateFragment;
import com.milavo.smallbusiness.fragment.DeliverOrderViewFragment;
import com.milavo.smallbusiness.view.ActionBarView;
import com.milavo.smallbusiness.view.SuperDialog;

import java.util.ArrayList;

public class DeliverOrderSelectActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Extra keys shared by the intent builders, onCreate and the result intents returned to the
     * caller.
     */
    public static final String KEY_REQUEST_CODE = "key_request_code";
    public static final String KEY_SELECTED_LIST = "key_selected_list";
    public static final String KEY_UPDATE_LIST = "key_update_list";
    public static final String KEY_MARKET = "key_market";

    /**
     * Only the fragment matching mRequestCode is assigned; the other two stay null.
     */
    DeliverOrderSelectFragment selectFragment;
    private DeliverOrderViewFragment viewFragment;
    private DeliverOrderUpdateFragment updateFragment;

    private int mRequestCode;
    private MessageDialog mConfirmDeleteDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A missing code defaults to 100, which falls through to the select branch below.
        mRequestCode = getIntent().getIntExtra(KEY_REQUEST_CODE, 100);
        ArrayList<OrderListInfo> selectList = getIntent().getParcelableArrayListExtra(KEY_SELECTED_LIST);

        MarketInfo market = (MarketInfo) getIntent().getSerializableExtra(KEY_MARKET);

        setContentView(R.layout.activity_deliver_order_select);
        // On recreation the fragment manager has already restored the fragments, so they are found
        // by tag instead of added again, which would stack a second copy in the container.
        if (savedInstanceState != null)
        {
            viewFragment = (DeliverOrderViewFragment) getSupportFragmentManager().findFragmentByTag("view_fragment");
            updateFragment = (DeliverOrderUpdateFragment) getSupportFragmentManager().findFragmentByTag("update_fragment");
            selectFragment = (DeliverOrderSelectFragment) getSupportFragmentManager().findFragmentByTag("select_fragment");
        }
        else if (mRequestCode == 101)
        {
            viewFragment = DeliverOrderViewFragment.newInstance(selectList);
            getSupportFragmentManager().beginTransaction().add(R.id.details, viewFragment, "view_fragment").commit();
        }
        else if (mRequestCode == 102)
        {
            // The update list is read only in this branch; only the two-list builder puts it.
            ArrayList<OrderListInfo> updateList = getIntent().getParcelableArrayListExtra(KEY_UPDATE_LIST);
            updateFragment = DeliverOrderUpdateFragment.newInstance(updateList,selectList);
            getSupportFragmentManager().beginTransaction().add(R.id.details, updateFragment, "update_fragment").commit();
        }
        else
        {
            selectFragment = DeliverOrderSelectFragment.newInstance(selectList, market);
            getSupportFragmentManager().beginTransaction().add(R.id.details, selectFragment, "select_fragment").commit();
        }
    }

    public static Intent newSelectIntent(Context context, ArrayList<OrderListInfo> selectedList, MarketInfo market, int requestCode)
    {
        Intent intent = new Intent(context, DeliverOrderSelectActivity.class);
        intent.putExtra(KEY_REQUEST_CODE, requestCode);
        intent.putParcelableArrayListExtra(KEY_SELECTED_LIST, selectedList);
        intent.putExtra(KEY_MARKET, market);
        return intent;
    }

    /**
     * Carries only the code and selected list; with a code other than 101 or 102 the select
     * fragment would get a null market.
     */
    public static Intent newIntent(Context context, ArrayList<OrderListInfo> selectedList, int requestCode)
    {
        Intent intent = new Intent(context, DeliverOrderSelectActivity.class);
        intent.putExtra(KEY_REQUEST_CODE, requestCode);
        intent.putParcelableArrayListExtra(KEY_SELECTED_LIST, selectedList);
        return intent;
    }

    public static Intent newIntent(Context context, ArrayList<OrderListInfo> updateList, ArrayList<OrderListInfo> selectedList, int requestCode)
    {
        Intent intent = new Intent(context, DeliverOrderSelectActivity.class);
        intent.putExtra(KEY_REQUEST_CODE, requestCode);
        intent.putParcelableArrayListExtra(KEY_UPDATE_LIST, updateList);
        intent.putParcelableArrayListExtra(KEY_SELECTED_LIST, selectedList);
        return intent;
    }


    @Override
    public void iniVar()
    {

    }

    @Override
    public void initView()
    {

    }

    @Override
    public void initControl()
    {
        ActionBarView actionBarView = getActionBarView();
        actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
        // In view mode the action bar is hidden, so its delete button is set up but not shown;
        // every other mode shows a save button.
        if (mRequestCode == 101)
        {
            actionBarView.setTitle(R.string.products);
            actionBarView.setRightBtn(0, R.string.delete, this);
            actionBarView.setVisibility(View.GONE);
        }
        else
        {
            actionBarView.setTitle(R.string.add_deliver_goods);
            actionBarView.setRightBtn(0, R.string.save, this);
            actionBarView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.left_btn)
        {
            finish();
        }
        else if (v.getId() == R.id.right_btn)
        {
            // Delete asks for confirmation first, while save in update and select modes returns at
            // once.
            if (mRequestCode == 101)
            {
                if (viewFragment != null && viewFragment.canDelete())
                {
                    showConfirmDeleteDialog();
                }
                else
                {
                    showToast(R.string.hint_select_goods);
                }
            }
            else if (mRequestCode == 102)
            {
                updateGoods();
            }
            else
            {
                selectGoods();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Closes an open confirmation dialog so its window does not outlive the activity.
        dismissDialog();
    }

    private void showConfirmDeleteDialog()
    {
        // The dialog is built once and reused on later taps; its positive button closes it before
        // deleting.
        if (mConfirmDeleteDialog == null)
        {
            String messages = getString(R.string.delete_goods);
            mConfirmDeleteDialog = new MessageDialog(mContext, "", messages);
            mConfirmDeleteDialog.setButtonListener(new SuperDialog.ButtonListener()
            {
                @Override
                public void OnPositiveButtonClickListener(String data)
                {
                    mConfirmDeleteDialog.dismiss();
                    deleteGoods();
                }
            });
        }
        mConfirmDeleteDialog.show();
    }

    @Override
    public void dismissDialog()
    {
        if (mConfirmDeleteDialog != null && mConfirmDeleteDialog.isShowing())
        {
            mConfirmDeleteDialog.dismiss();
        }
    }


    private void deleteGoods()
    {
        // With no fragment no result is set, so the caller gets the default RESULT_CANCELED when
        // the activity finishes.
        if (viewFragment != null)
        {
            Intent data = new Intent();
            data.putParcelableArrayListExtra(KEY_SELECTED_LIST, viewFragment.getSelectList());
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private void selectGoods()
    {
        if (selectFragment != null)
        {
            Intent data = new Intent();
            data.putParcelableArrayListExtra(KEY_SELECTED_LIST, selectFragment.getSelectList());
            // Select mode also returns the fragment's market, read back with KEY_MARKET.
            data.putExtra(KEY_MARKET, selectFragment.getMarket());
            setResult(RESULT_OK, data);
        }
        finish();
    }
    private void updateGoods()
    {
        if (updateFragment != null)
        {
            Intent data = new Intent();
            // Returns the fragment's selected list under the same key as the other modes; the
            // update list itself is not sent back.
            data.putParcelableArrayListExtra(KEY_SELECTED_LIST, updateFragment.getSelectList());
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
