/*
 * One statistics page that draws a pie chart and a list of per-app durations for a day, a week or
 * a month. onCreate reads the map, total and type arguments. onCreateView draws the chart through
 * setPercentages, fills the list adapter, and shows a per-type empty image when there are no rows.
 * A pull-to-refresh waits one second, then repeats the parent's request, picks the rows and total
 * that match type, redraws the chart and replaces the adapter rows. serList, total and other are
 * shared by the first draw and every refresh.
 */
package com.velnovo.kxpadparent.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valderel.androidcharts.PieHelper;
import com.valderel.androidcharts.PieView;
import com.velnovo.adapter.AppStatiAdapter;
import com.velnovo.databean.Serializablelist;
import com.velnovo.jsonparse.AppUserParser;
import com.velnovo.kxpadparent.R;
import com.velnovo.kxpadparent.netparse.NetRestClient;
import com.velnovo.util.AlertUtil;
import com.velnovo.util.AppUtil;
import com.velnovo.util.PreferencesUtil;
import com.velnovo.view.PullToRefreshDownView;
import com.velnovo.xbase.BaseFragment;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Fg110Stat extends BaseFragment implements PullToRefreshDownView.OnHeaderRefreshListener {

    private final String TAG = "Fg110Stat";
    private ListView lv_app_sta = null;
    private AppStatiAdapter appStatiAdapter;
    private PieView pieView;
    private TextView textView;
    /**
     * Rows of the period; each is a map whose "duration" entry is parsed as a double in
     * setPercentages.
     */
    private Serializablelist serList;
    /**
     * Denominator for every slice percentage, and the base from which the remainder slice is
     * computed.
     */
    private int total = 0;
    private View v;
    /**
     * Running sum of the durations that got their own slice; setPercentages turns it into the
     * remainder.
     */
    private double other = 0;
    /**
     * 1, 2 or 3 for day, week or month, as set by Fg100MainStat.initFragment; it picks the empty
     * image and which parsed list a refresh uses.
     */
    private int type = 0;
    private PullToRefreshDownView pull_to_refresh_view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The page requires arguments from its creator, since args is dereferenced here without a
        // null check.
        Bundle args = getArguments();
        serList = (Serializablelist) args.get("map");
        total = args.getInt("total");
        type = args.getInt("type");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is cached across view recreations. On reuse it is first passed to
        // removeSelfFromParent, because Android refuses to add a view that already has a parent to
        // another container.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_stat, container, false);
        } else {
            removeSelfFromParent(v);
        }
        // The lookups and the chart setup run on every call, so the fields point at the views of
        // the cached layout each time.
        textView = (TextView) v.findViewById(R.id.textView);
        pieView = (PieView) v.findViewById(R.id.pie_view);
        Button button = (Button) v.findViewById(R.id.pie_button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                randomSet(pieView);
            }
        });
        setPercentages(pieView);
        lv_app_sta = (ListView) v.findViewById(R.id.lv_app_statistics);
        appStatiAdapter = new AppStatiAdapter(mContext);
        appStatiAdapter.appendData(serList.getArylist());
        lv_app_sta.setAdapter(appStatiAdapter);
        logx.d("type: %d_ %d", type, serList.getArylist().size());
        // With no rows, the no-content view is shown, its text is hidden, and the image matches
        // the period. A type other than 1 to 3 leaves the image as it is.
        if (serList.getArylist().size() == 0) {
            v.findViewById(R.id.view_no_content).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.no_data_txt)).setVisibility(View.GONE);
            switch (type) {
                case 1:
                    ((ImageView) v.findViewById(R.id.no_data_img)).setBackgroundResource(R.mipmap.no_app_day);
                    break;
                case 2:
                    ((ImageView) v.findViewById(R.id.no_data_img)).setBackgroundResource(R.mipmap.no_app_week);
                    break;
                case 3:
                    ((ImageView) v.findViewById(R.id.no_data_img)).setBackgroundResource(R.mipmap.no_app_month);
                    break;
            }
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pull_to_refresh_view = (PullToRefreshDownView) view.findViewById(R.id.pull_to_refresh_view);
        pull_to_refresh_view.setOnHeaderRefreshListener(this);
    }

    private void randomSet(PieView pieView) {
        ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
        ArrayList<Integer> intList = new ArrayList<>();
        // Draws 5 to 9 random values of 1 to 10 each and scales them to percent of their sum. For
        // example, 1, 2, 3, 4 and 10 sum to 20 and give 5, 10, 15, 20 and 50.
        int totalNum = (int) (Math.random() * 5) + 5;
        int totalInt = 0;
        for (int i = 0; i < totalNum; i++) {
            int ranInt = (int) (Math.random() * 10) + 1;
            intList.add(ranInt);
            totalInt += ranInt;
        }
        for (int i = 0; i < totalNum; i++) {
            pieHelperArrayList.add(new PieHelper(intList.get(i) * 100F / totalInt));
        }
        // Any selected slice is cleared before the new data is set.
        pieView.selectedPie(PieView.NO_SELECTED);
        pieView.showPercentLabel(true);
        pieView.setDate(pieHelperArrayList);
    }

    private void setPercentages(PieView pieView) {
        float percent = 0f;
        double duration = 0;
        String per = "";
        ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
        // other sums the rows below, so it starts at zero on each draw, also of a page shown again.
        other = 0;
        // Only indexes 0 to 4 match a case, each with its own colour cir0 to cir4; later rows get
        // no slice of their own.
        for (int i = 0; i < serList.getArylist().size(); i++) {
            switch (i) {
                case 0:
                    duration = Double.valueOf(serList.getArylist().get(i).get("duration"));
                    // The percentage is rounded to one decimal by formatting and parsing it back;
                    // Locale.US keeps '.' as the separator so Float.valueOf can read it. For
                    // example, duration 1234 with total 3600 gives 34.277..., then "34.3", then
                    // 34.3f. The division is done in double, so a total of 0 yields Infinity or
                    // NaN rather than an exception.
                    per = String.format(Locale.US, "%.1f", duration * 100 / total);
                    percent = Float.valueOf(per);
                    pieHelperArrayList.add(new PieHelper(percent, getResources().getColor(R.color.cir0)));
                    other += duration;
                    break;
                case 1:
                    duration = Double.valueOf(serList.getArylist().get(i).get("duration"));
                    per = String.format(Locale.US, "%.1f", duration * 100 / total);
                    percent = Float.valueOf(per);
                    pieHelperArrayList.add(new PieHelper(percent, getResources().getColor(R.color.cir1)));
                    other += duration;
                    break;
                case 2:
                    duration = Double.valueOf(serList.getArylist().get(i).get("duration"));
                    per = String.format(Locale.US, "%.1f", duration * 100 / total);
                    percent = Float.valueOf(per);
                    pieHelperArrayList.add(new PieHelper(percent, getResources().getColor(R.color.cir2)));
                    other += duration;
                    break;
                case 3:
                    duration = Double.valueOf(serList.getArylist().get(i).get("duration"));
                    per = String.format(Locale.US, "%.1f", duration * 100 / total);
                    percent = Float.valueOf(per);
                    pieHelperArrayList.add(new PieHelper(percent, getResources().getColor(R.color.cir3)));
                    other += duration;
                    break;
                case 4:
                    duration = Double.valueOf(serList.getArylist().get(i).get("duration"));
                    per = String.format(Locale.US, "%.1f", duration * 100 / total);
                    percent = Float.valueOf(per);
                    pieHelperArrayList.add(new PieHelper(percent, getResources().getColor(R.color.cir4)));
                    other += duration;
                    break;
            }
            logx.d("duration:" + duration + "_per:" + per + "_persent:" + percent + "_total:" + total);
        }
        // Entries beyond the first five are merged into one "other" slice
        if (serList.getArylist().size() > 5) {

            // The remainder is whatever part of total the first five rows did not cover. For
            // example, a total of 100 with the top five summing to 80 gives a 20.0% slice. With
            // five rows or fewer, no remainder slice is added.
            other = total - other;
            percent = Float.valueOf(String.format(Locale.US, "%.1f", other * 100 / total));
            pieHelperArrayList.add(new PieHelper(percent, getResources().getColor(R.color.cir6)));
        }
        // The chart data is replaced, not merged, so a refresh redraws only the new slices.
        pieView.setDate(pieHelperArrayList);
        pieView.setOnPieClickListener(new PieView.OnPieClickListener() {
            @Override
            public void onPieClick(int index) {
                if (index != PieView.NO_SELECTED) {
                    // The clicked slice's index is shown as plain text; NO_SELECTED means a click
                    // that deselects.
                    textView.setText(index + " selected");
                } else {
                    textView.setText("No selected pie");
                }
            }
        });
    }

    @Override
    public void onHeaderRefresh(PullToRefreshDownView view) {
        // The Handler uses the calling thread's looper. The request runs one second later, and
        // onHeaderRefreshComplete is called right after it is sent, before its asynchronous
        // response arrives.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InitRequestTime();
                pull_to_refresh_view.onHeaderRefreshComplete();
            }
        }, 1000);
    }
    /**
     * Sends the same request as Fg100MainStat, so the reply holds all three periods; only the one
     * matching type is kept.
     */
    private void InitRequestTime() {
        String strUrl = "https://stats.example/controller/app/getDurations";

        final RequestParams rp = new RequestParams();
        rp.put("nonc", "NONCE_PLACEHOLDER");
        rp.put("param", "{user:\"" + PreferencesUtil.getString("login_pad_code", "", mContext) + "\"}");
        rp.put("signature", AppUtil.getSignature(AppUtil.getToken(PreferencesUtil.getString("login_pad_code", "", mContext))));
        rp.put("token", AppUtil.getToken(PreferencesUtil.getString("login_pad_code", "", mContext)));
        logx.d("{user:\"" + PreferencesUtil.getString("login_pad_code", "", mContext) + "\"}");
        NetRestClient.Instance().client.get(strUrl, rp, new TextHttpResponseHandler("UTF-8") {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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
                // A page that has left its screen has no resources to draw with.
                if (!isAdded()) {
                    return;
                }
                try {
                    logx.e(responseString);
                    AppUserParser appUserParser = new AppUserParser(mContext);
                    appUserParser.parseJson(responseString);
                    // type decides which parsed list and total replace the current ones; any other
                    // value keeps the old data, which is then redrawn.
                    switch (type) {
                        case 1:
                            serList = appUserParser.GetDayAryLst();
                            total = appUserParser.getDayTotal();
                            break;
                        case 2:
                            serList = appUserParser.GetWeekAryLst();
                            total = appUserParser.getWeekTotal();
                            break;
                        case 3:
                            serList = appUserParser.GetMonthAryLst();
                            total = appUserParser.getMonthTotal();
                            break;
                    }
                    // The chart is redrawn from the new rows; setPercentages resets other, so the
                    // old sum does not carry over.
                    setPercentages(pieView);
                    // The old rows are cleared before the new ones are appended, so the list holds
                    // only the fresh period, then is told to redraw.
                    appStatiAdapter.clear();
                    appStatiAdapter.appendData(serList.getArylist());
                    appStatiAdapter.notifyDataSetChanged();
                } catch (JSONException e) {

                    e.printStackTrace();
                    NetRestClient.Instance().errorExecute(mContext, responseString);
                }
            }
        });
    }
}
