/*
 * Order tracking screen: a TabLayout bound to a ViewPager holding five fragments, each paired by
 * index with a title in mTitleList. The starting page comes from the intent's "position" extra.
 * Selecting a page calls that fragment's onRefresh. A "refresh" string posted on EventBus
 * refreshes whichever fragment is visible, and an OK activity result jumps to the last tab.
 */
package com.mellebex.xiaomi.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.fragment.AllOrderFragment;
import com.mellebex.xiaomi.fragment.BaseFragment;
import com.mellebex.xiaomi.fragment.MakeFragment;
import com.mellebex.xiaomi.fragment.RecipientFragment;
import com.mellebex.xiaomi.fragment.ToPayFragment;
import com.mellebex.xiaomi.fragment.WhenRecipientFragment;
import com.mellebex.xiaomi.ui.MyViewPager;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class OrderManageActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "OrderManageActivity";

    private View iv_back;
    private TextView tv_title;
    private TabLayout tabLayout;
    private MyViewPager viewPager;
    /**
     * Parallel to fragments: entry i is the tab title for fragments.get(i), so both lists must be
     * filled in the same order.
     */
    private List<String> mTitleList = new ArrayList<>();//页卡标题集合
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordermanage);
        // Registered here and unregistered in onDestroy, so String events reach onEventMainThread
        // only while the activity exists.
        EventBus.getDefault().register(this);
        initViews();
        show();
        // Without the extra the pager opens on index 0, the all-orders fragment, and the switch is
        // made without animation.
        int position = getIntent().getIntExtra("position", 0);
        viewPager.setCurrentItem(position, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Index 4 is RecipientFragment, the fifth fragment added in show(). Any request code
            // jumps there when the result is RESULT_OK.
            viewPager.setCurrentItem(4, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }

    private void show() {
        Resources resources = getResources();
        tv_title.setText(resources.getString(R.string.ordermanage_tv_ddgz));
        tabLayout.setupWithViewPager(viewPager);

        mTitleList.add(resources.getString(R.string.ordermanage_tv_qbdd));
        mTitleList.add(resources.getString(R.string.ordermanage_tv_dfk));
        mTitleList.add(resources.getString(R.string.ordermanage_tv_zzz));
        mTitleList.add(resources.getString(R.string.ordermanage_tv_dsh));
        mTitleList.add(resources.getString(R.string.ordermanage_tv_ysh));

        //设置Fragment

        fragments.add(new AllOrderFragment());
        fragments.add(new ToPayFragment());
        fragments.add(new MakeFragment());
        fragments.add(new WhenRecipientFragment());
        fragments.add(new RecipientFragment());


        // With a limit equal to the page count of five, every fragment is kept loaded instead of
        // being created when first swiped to.
        viewPager.setOffscreenPageLimit(fragments.size());  //预加载全部页面
        viewPager.setAdapter(new OrderManageActivity.MyAdapter(getSupportFragmentManager()));
        /**
         *  设置ViewPager的自定义OnPageChangeListener，
         *  从而使得ViewPager滑动的时候进行相应的操作
         *
         *  onPageSelected(int position): 当前页面被选中,一般在这里做当前页面的初始化
         *  onPageScrolled(int position, float positionOffset, int positionOffsetPixels): 在当前页面滑动时回调。如果当前页面滑向左界，则position为当前页面的位置，如果当前页面滑向右界，则position为下一页面的位置。
         *  positionOffset为偏移量，positionOffsetPixels为偏移的像素
         *  onPageScrollStateChanged(int state): 页面状态改变,state有三个取值, 0:SCROLL_STATE_IDLE空闲（静止），1:SCROLL_STATE_DRAGGING拖拽（滑动），2:SCROLL_STATE_SETTLING设置
         */
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every fragment placed in the list must extend BaseFragment, or this cast fails
                // when its page is selected.
                BaseFragment fragment = (BaseFragment) fragments.get(position);
                fragment.onRefresh();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initViews() {
        iv_back = findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tabLayout = (TabLayout) findViewById(R.id.tl_title);
        viewPager = (MyViewPager) findViewById(R.id.viewPager);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads pages and titles straight from the activity's lists, so the count is always
     * fragments.size().
     */
    class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitleList.get(position);
        }
    }

    /**
     * EventBus calls this method on the main thread for each posted String. Any value other than
     * "refresh" is ignored.
     */
    public void onEventMainThread(String str) {
        Log.e(TAG, "onEventMainThread");
        if (str.equals("refresh")) {
            BaseFragment visibleFragment = getVisibleFragment();
            visibleFragment.onRefresh();
        }
    }

    /**
     * 获取可见的Fragment
     *
     * @return 可见的Fragment，没有则为null
     */
    public BaseFragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.getUserVisibleHint()) {
                return (BaseFragment) fragment;
            }
        }
        return null;
    }
}
