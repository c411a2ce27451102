/*
 * Lets the user pick a grade level and view that level's package prices. On create it fetches the
 * subscription list for the logged-in uid. On success, PacketPriceParser parses the list and
 * InitGrade builds the grade list, takes the entry flagged issel "1" among the first three as the
 * current filter, and loads its sub-list into the adapter. Tapping the right-hand label or arrow
 * toggles a popup MutexGroup whose three radio ids map to result indexes 0 to 2; a pick swaps the
 * adapter data, updates the label and closes the popup. When a child screen returns RESULT_OK for
 * request 17 or 18, this screen also returns RESULT_OK and finishes.
 */
package com.velnovo.kxpadparent.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnovo.adapter.PackageOrderAdapter;
import com.velnovo.databean.Grade;
import com.velnovo.jsonparse.PacketPriceParser;
import com.velnovo.kxpadparent.R;
import com.velnovo.kxpadparent.netparse.NetRestClient;
import com.velnovo.util.DensityUtil;
import com.velnovo.util.MD5Util;
import com.velnovo.util.PreferencesUtil;
import com.velnovo.view.MutexGroup;
import com.velnovo.xbase.BaseActivity;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * 购买套餐
 */
public class PackageOrderActivity extends BaseActivity implements
        MutexGroup.OnCheckedChangeListener {

    /**
     * One Grade per result entry, in response order; it stays null until the first reply parses,
     * and onCheckedChanged checks for that.
     */
    private List<Grade> mGrade;// 年级类别
    private PopupWindow filterPopu;//左侧弹出窗口

    //filter:当前展示的什么-小学、中学、高中 filterId：单选id
    private Grade filter;// 下拉框选择了哪个年级
    /**
     * Radio id of the current grade, rb_set_1 to rb_set_3 for indexes 0 to 2. It stays 0 when none
     * of the first three entries is flagged, and is passed to mg.check when the popup is first
     * built.
     */
    private int filterId; //R.id.xx

    private TextView tv_right;
    private ImageView img_right;//右箭头
    private PackageOrderAdapter mAdapter;
    private ListView mListView;

    /**
     * Kept from the successful reply so onCheckedChanged can read sub-lists by the same indexes as
     * mGrade.
     */
    private PacketPriceParser packetPriceParser = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_order);
        initView();
    }

    /**
     * Adds a Grade for every entry, but the switch covers only indexes 0 to 2, so a fourth entry
     * is listed yet never selected. Each flagged entry among the first three is passed to
     * appendData, and the last one wins filter and filterId; flags "0","1","1" leave filter at
     * index 2 with rb_set_3.
     */
    private void InitGrade(PacketPriceParser packet) {

        mGrade = new ArrayList<Grade>();
        for (int i = 0; i < packet.getResultAryLst().size(); i++) {
            Grade g = new Grade(packet.getResultAryLst().get(i).getId(), packet.getResultAryLst().get(i).getName(),
                    packet.getResultAryLst().get(i).getIssel());
            mGrade.add(g);
            switch (i) {
                case 0:
                    if (packet.getResultAryLst().get(i).getIssel().equals("1")) {
                        filter = mGrade.get(0);
                        mAdapter.appendData(packet.getResultAryLst().get(i).getSubAryLst());
                        filterId = R.id.rb_set_1;
                    }
                    break;
                case 1:
                    if (packet.getResultAryLst().get(i).getIssel().equals("1")) {
                        filter = mGrade.get(1);
                        mAdapter.appendData(packet.getResultAryLst().get(i).getSubAryLst());
                        filterId = R.id.rb_set_2;
                    }
                    break;
                case 2:
                    if (packet.getResultAryLst().get(i).getIssel().equals("1")) {
                        filter = mGrade.get(2);
                        mAdapter.appendData(packet.getResultAryLst().get(i).getSubAryLst());
                        filterId = R.id.rb_set_3;
                    }
                    break;
            }

        }
        // With no flagged entry, filter stays null and the label keeps its layout text.
        if (filter != null) {
            tv_right.setText(filter.getName());
        }
        this.mAdapter.notifyDataSetChanged();
    }

    /**
     * 单击右边
     */
    private void onRightClick() {
        // The popup is built on the first tap and reused afterwards; its group is checked with
        // filterId only at build time, and later picks are kept by the group itself.
        if (filterPopu == null) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.grade_popuwindow, null);
            MutexGroup mg = (MutexGroup) view.findViewById(R.id.mg_grade);
            mg.check(filterId);
            mg.setOnCheckedChangeListener(this);

            // 弹出的ViewPopupWindow的宽度设置，这里写死了,高度则是Wrap
            filterPopu = new PopupWindow(view, DensityUtil.dip2px(mContext, 150), WindowManager.LayoutParams.WRAP_CONTENT, true);
            filterPopu.setFocusable(true);

            // A background drawable is set together with outside-touchable so that touches outside
            // the popup dismiss it; some Android versions ignore outside touches when a popup has
            // no background.
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            filterPopu.setBackgroundDrawable(dw);
            filterPopu.setOutsideTouchable(true);
            // Runs on every dismissal, whether from an outside touch, a second tap or
            // onCheckedChanged, so the arrow always points down again.
            filterPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    //当PopupWindow消失时触发事件
                    img_right.setImageResource(R.drawable.arrow_down_stroke);
                }
            });
        }

        if (!filterPopu.isShowing()) {
            // 标识点击后箭头向上
            img_right.setImageResource(R.drawable.arrow_up_stroke);
            // Anchored below tv_right and shifted 90dp to the left, inside the popup's 150dp
            // width.
            filterPopu.showAsDropDown(tv_right, -DensityUtil.dip2px(tv_right.getContext(), 90), 0);
        } else {
            filterPopu.dismiss();
        }
    }

    private void initView() {
        // 返回
        ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView title = ((TextView) findViewById(R.id.title));
        title.setText("购买套餐");

        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        img_right = (ImageView) findViewById(R.id.img_right);
        img_right.setVisibility(View.VISIBLE);
        // The arrow is 32dp wide with right padding of a third of that; at density 3 that is 96px
        // wide with 32px padding.
        int w = DensityUtil.dip2px(this, 32);
        img_right.getLayoutParams().width = w;
        img_right.setPadding(0, 0, w / 3, 0);
        img_right.setImageResource(R.drawable.arrow_down_stroke);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
        img_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
        mListView = (ListView) findViewById(R.id.lv_package);
        mAdapter = new PackageOrderAdapter(this);
        mListView.setAdapter(mAdapter);

        loadPackageOrder();
    }


    /**
     * 加载套餐价格
     */
    private void loadPackageOrder() {

        // The URL ends with the uid saved under the "login_uid" preference, or with an empty
        // segment when none is saved.
        String strUrl = "http://api.parentapp.example/ParentClient/subscription/" + MD5Util.MD5MD5EncodeNoPhone(mContext) + "/" + PreferencesUtil.getSharedPreference(mContext).getString("login_uid", "");
        logx.d("packet_price:" + strUrl);

        NetRestClient.Instance().client.get(strUrl, null, new TextHttpResponseHandler("UTF-8") {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        NetRestClient.Instance().errorExecute(mContext, responseString);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        try {
                            packetPriceParser = new PacketPriceParser(mContext);
                            packetPriceParser.parseJson(responseString);
                            InitGrade(packetPriceParser);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            NetRestClient.Instance().errorExecute(mContext, responseString);
                        }
                    }

                }

        );
    }

    /**
     * 切换年级
     *
     * @param group
     * @param checkedId
     */
    @Override
    public void onCheckedChanged(MutexGroup group, int checkedId) {
        // Ignores picks made before the price list has parsed.
        if (mGrade == null) { // the prices have not come
            return;
        }
        // Each radio id maps to the same fixed index in mGrade and in the parser results. An id
        // not listed here leaves filter and the data unchanged, but filterId is still overwritten
        // below.
        switch (checkedId) {
            case R.id.rb_set_1:
                filter = mGrade.get(0);
                mAdapter.appendData(packetPriceParser.getResultAryLst().get(0).getSubAryLst());
                break;
            case R.id.rb_set_2:
                filter = mGrade.get(1);
                mAdapter.appendData(packetPriceParser.getResultAryLst().get(1).getSubAryLst());
                break;
            case R.id.rb_set_3:
                filter = mGrade.get(2);
                mAdapter.appendData(packetPriceParser.getResultAryLst().get(2).getSubAryLst());
                break;

        }
        filterId = checkedId; //记住化
        // filterPopu is not null here, because the group that calls this listener lives inside it.
        filterPopu.dismiss();
        tv_right.setText(filter.getName());//选中后设置标题
        this.mAdapter.notifyDataSetChanged();
    }

    /**
     * 支付完成返回RESULT_OK时，本界面也返回RESULT_OK并关闭
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logx.d("PackageOrderActivity onActivityResult" + requestCode + "_" + resultCode);
        // Both the result code and the request code must match; any other result leaves this
        // screen open.
        if (resultCode == RESULT_OK) {
            if (requestCode == 17 || requestCode == 18) {
                logx.d("PackageOrderActivity onActivityResult");
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
