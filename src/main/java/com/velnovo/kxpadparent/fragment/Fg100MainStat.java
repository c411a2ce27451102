/*
 * Shows three statistics tabs for a day, a week and a month, built from one server request for
 * usage durations. onViewCreated first fills the fixed tab list and then starts an asynchronous
 * GET. On success the response is parsed and initFragment makes one Fg110Stat page per tab,
 * passing it that period's rows, its total and a type of 1 to 3. The pages are bound to a
 * ViewPager and tab strip through the child fragment manager. allStatList supplies both the tab
 * titles and each page's stat_id, so it must be filled before the response arrives; onDetach
 * empties it.
 */
package com.velnovo.kxpadparent.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnovo.adapter.FgPagerAdapter;
import com.velnovo.jsonparse.AppUserParser;
import com.velnovo.kxpadparent.R;
import com.velnovo.kxpadparent.netparse.NetRestClient;
import com.velnovo.util.AlertUtil;
import com.velnovo.util.AppUtil;
import com.velnovo.util.PreferencesUtil;
import com.velnovo.view.PagerSlidingTabStrip;
import com.velnovo.xbase.BaseFragment;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Fg100MainStat extends BaseFragment implements View.OnClickListener {

    /**
     * Tab descriptors, each a map holding "id" and "name". initFragment reads them by index 0 to 2
     * and hands the whole list to the pager adapter for the titles.
     */
    private List<HashMap<String, String>> allStatList = new ArrayList<>();
    private PagerSlidingTabStrip viewPagerTab;
    private LayoutInflater inflater;
    private ViewPager mViewPager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ImageButton imgbtn_course_category;
    private RelativeLayout topBar;
    private TextView tvTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logx.d("onCreate ");

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The inflated layout is kept in view and returned again on later calls, so it is inflated
        // only while view is still null.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_main_stat, null);

        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tab list has to exist before the request is sent, because the success handler reads
        // allStatList.get(i) for every page.
        InitStatLst();
        InitRequestTime();
    }

    private void InitRequestTime() {
        String strUrl = "https://stats.example/controller/app/getDurations";

        final RequestParams rp = new RequestParams();
        rp.put("nonc", "NONCE_PLACEHOLDER");
        // The user parameter is a JSON-like string built by concatenation, so a stored
        // login_pad_code of P01 is sent as {user:"P01"}.
        rp.put("param", "{user:\"" + PreferencesUtil.getString("login_pad_code", "", mContext) + "\"}");
        // The token is derived from the same stored code; it is signed here and also sent on its
        // own in the next parameter.
        rp.put("signature", AppUtil.getSignature(AppUtil.getToken(PreferencesUtil.getString("login_pad_code", "", mContext))));
        rp.put("token", AppUtil.getToken(PreferencesUtil.getString("login_pad_code", "", mContext)));
        logx.e("{user:\"" + PreferencesUtil.getString("login_pad_code", "", mContext) + "\"}");
        NetRestClient.Instance().client.get(strUrl, rp, new TextHttpResponseHandler("UTF-8") {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure body is read as JSON to show its errorMsg. A body that is not JSON
                // only prints a stack trace, and any other exception shows a generic
                // connection-failed toast instead.
                try {
                    JSONObject object = new JSONObject(responseString);
                    AlertUtil.showToast(mContext, object.optString("errorMsg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception ee) {
                    AlertUtil.showToast(mContext, "连接服务器失败！");
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // After onDetach the tab list is empty and the child manager is gone.
                if (!isAdded()) {
                    return;
                }
                // Any JSON error while parsing is passed, with the raw response, to
                // NetRestClient.errorExecute, and no pages are built.
                try {
                    logx.d(responseString);
                    AppUserParser appUserParser = new AppUserParser(mContext);
                    appUserParser.parseJson(responseString);
                    initFragment(appUserParser);
                } catch (JSONException e) {

                    e.printStackTrace();
                    NetRestClient.Instance().errorExecute(mContext, responseString);
                }
            }
        });

    }

    private void InitStatLst() {

        HashMap<String, String> hm1 = new HashMap<>();
        hm1.put("id", "1");
        hm1.put("name", "当日统计");
        HashMap<String, String> hm2 = new HashMap<>();
        hm2.put("id", "2");
        hm2.put("name", "本周统计");
        HashMap<String, String> hm3 = new HashMap<>();
        hm3.put("id", "3");
        hm3.put("name", "本月统计");

        allStatList.add(hm1);
        allStatList.add(hm2);
        allStatList.add(hm3);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initFragment(AppUserParser appUserParser) {
        // The list is emptied so that a second successful response replaces the pages instead of
        // appending three more.
        fragments.clear();
        viewPagerTab = (PagerSlidingTabStrip) view.findViewById(R.id.mColumnHorizontalScrollView);
        mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);

        // The count of 3 matches the three entries from InitStatLst. Index i picks the day, week
        // or month data and sets type to i + 1, which Fg110Stat uses to choose its empty-state
        // image and what it reloads.
        for (int i = 0; i < 3; i++) {
            Bundle data = new Bundle();

            switch (i) {
                case 0:
                    data.putSerializable("map", appUserParser.GetDayAryLst());
                    data.putInt("total", appUserParser.getDayTotal());
                    data.putInt("type", 1);
                    break;
                case 1:
                    data.putSerializable("map", appUserParser.GetWeekAryLst());
                    data.putInt("total", appUserParser.getWeekTotal());
                    data.putInt("type", 2);
                    break;
                case 2:
                    data.putSerializable("map", appUserParser.GetMonthAryLst());
                    data.putInt("total", appUserParser.getMonthTotal());
                    data.putInt("type", 3);
                    break;
            }
            // stat_id comes from the tab descriptor at the same index, so page i and tab title i
            // stay paired.
            data.putString("stat_id", allStatList.get(i).get("id"));
            Fg110Stat newfragment = new Fg110Stat();
            newfragment.setArguments(data);
            fragments.add(newfragment);
        }

        // The child fragment manager is used because the pages are nested inside this fragment.
        FgPagerAdapter mAdapter = new FgPagerAdapter(getChildFragmentManager(), fragments, allStatList);
        mViewPager.setAdapter(mAdapter);
        // The tab strip is bound only after the adapter is set, so it can read the page count and
        // titles.
        viewPagerTab.setViewPager(mViewPager);
    }

    @Override
    public void onDetach() {
        logx.d("onDetach");
        try {
            // Sets the support Fragment's private mChildFragmentManager field to null by
            // reflection. A missing field or a failed access is only logged, and detaching carries
            // on.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Both lists are emptied, so a later response for this instance finds no tab descriptors;
        // the isAdded check in onSuccess returns before that can matter.
        allStatList.clear();
        fragments.clear();
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
