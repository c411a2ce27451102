/*
 * Shows the account's name, points, portrait and a package list, and opens the balance-charge and
 * package-order screens. onViewCreated looks up the views and wires the two buttons, then
 * InitRequest fetches the account summary. A parsed reply stores the student ID, fills the views
 * through NetRefreshView and enables both buttons. When a launched screen returns RESULT_OK with
 * request code 17 or 18, through onActivityResult or the tab host's onTabActivityResult,
 * InitRequest runs again and the figures reload.
 */
package com.velnovo.kxpadparent.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velnovo.adapter.PackageAdapter;
import com.velnovo.jsonparse.PayIndexParser;
import com.velnovo.kxpadparent.R;
import com.velnovo.kxpadparent.activity.BalanceChargeActivity;
import com.velnovo.kxpadparent.activity.PackageOrderActivity;
import com.velnovo.kxpadparent.activity.selfInterface.OnTabActivityResultListener;
import com.velnovo.kxpadparent.netparse.NetRestClient;
import com.velnovo.util.MD5Util;
import com.velnovo.util.PreferencesUtil;
import com.velnovo.view.CircleImageView;
import com.velnovo.xbase.BaseFragment;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

public class Fg300MainMoney extends BaseFragment implements
        OnTabActivityResultListener
{
    private RadioGroup mGroup = null;
    private List<Fragment> listFragment = null;
    private ViewPager mViewPager = null;

    private TextView tv_stu_name, tv_stu_money, tv_play_money, tv_play_tc;
    private CircleImageView iv_stu_pic;
    private ListView pl_balance;

    private View dlgLogin = null;
    /**
     * Student ID from the last parsed reply; the package adapter receives it, so it must be set
     * before NetRefreshView runs.
     */
    private String strStuID = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        logx.d("onCreate ");

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        logx.d("onCreateView ");
        // The layout is inflated once per fragment instance and reused when the view is rebuilt.
        if (view == null)
        {
            view = inflater.inflate(R.layout.fragment_main_money, null);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        logx.d("onViewCreated list ");
        super.onViewCreated(view, savedInstanceState);
        // 获取视图控件，对控价取值赋值等。
        init();
        // The views must be looked up before the request starts, because its reply writes into
        // them.
        InitRequest();

    }

    private void init()
    {
        ((TextView) view.findViewById(R.id.title)).setText("充值");
        tv_stu_name = (TextView) view.findViewById(R.id.tv_stu_name);
        tv_stu_money = (TextView) view.findViewById(R.id.tv_stu_money);
        iv_stu_pic = (CircleImageView) view.findViewById(R.id.iv_stu_pic);
        tv_play_money = (TextView) view.findViewById(R.id.tv_play_money);
        tv_play_money.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(getActivity(), BalanceChargeActivity.class);
                // Both screens start with request code 18, one of the two codes that trigger a
                // reload when the screen returns RESULT_OK.
                startActivityForResult(intent, 18);
            }
        });

        tv_play_tc = (TextView) view.findViewById(R.id.tv_play_tc);
        tv_play_tc.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(getActivity(), PackageOrderActivity.class);
                startActivityForResult(intent, 18);
            }
        });

        pl_balance = (ListView) view.findViewById(R.id.pl_balance);
    }

    private void InitRequest()
    {
        // The URL path is the MD5Util value for this context followed by the saved login uid; a
        // uid of 42 gives .../user_index/<that value>/42. The request sends no extra parameters.
        String strUrl = "http://api.example/ParentClient/user_index/" + MD5Util.MD5MD5EncodeNoPhone(mContext) + "/" + PreferencesUtil
                .getSharedPreference(mContext).getString("login_uid", "");
        logx.d("user_index:" + strUrl);
        // The handler decodes the reply text as UTF-8.
        NetRestClient
                .Instance()
                .client
                .get(strUrl, null, new TextHttpResponseHandler("UTF-8")
                {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable)
                    {
                        // Network failures and JSON parse errors are both passed to errorExecute
                        // with the raw reply.
                        NetRestClient.Instance().errorExecute(mContext, responseString);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString)
                    {
                        try
                        {
                            PayIndexParser payIndexParser = new PayIndexParser(mContext);
                            payIndexParser.parseJson(responseString);
                            // strStuID is read before NetRefreshView because the package adapter
                            // built there receives it.
                            strStuID = payIndexParser.getStrID();

                            NetRefreshView(payIndexParser);
                            // The two buttons are enabled only here, after a reply has parsed.
                            tv_play_money.setEnabled(true);
                            tv_play_tc.setEnabled(true);
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            NetRestClient.Instance().errorExecute(mContext, responseString);
                        }
                    }
                });
    }

    /**
     * Fills the header views from the parsed reply and gives the package list a new adapter built
     * from the reply's rows and the stored student ID; each reload replaces the earlier adapter.
     */
    private void NetRefreshView(PayIndexParser payIndexParser)
    {
        tv_stu_name.setText(payIndexParser.getStrfirst_name()
                + " （示例平板当前登录账号）");
        tv_stu_money.setText(payIndexParser.getStrpoints());

        ImageLoader.getInstance().displayImage(
                payIndexParser.getStrportrait_url(), iv_stu_pic);

        PackageAdapter packageAdapter = new PackageAdapter(mContext);
        packageAdapter.appendData(payIndexParser.getResultAryLst(), strStuID);

        pl_balance.setAdapter(packageAdapter);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        logx.d("____onDetach____");
        try
        {
            // Uses reflection to set the support Fragment's private mChildFragmentManager field to
            // null as the fragment detaches; if the field cannot be found or set, the exception is
            // printed and detaching goes on.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        if (listFragment != null)
        {
            listFragment.clear();
        }
        // super.onDetach runs last, after the field reset and the clearing of listFragment.
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        logx.d("Fg300MainMoney onActivityResult" + requestCode + "_"
                + resultCode);
        // Only RESULT_OK reloads; a return with code 18 and RESULT_CANCELED leaves the shown
        // figures as they were.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == 17 || requestCode == 18)
            {
                logx.d("Fg300MainMoney onActivityResult");
                InitRequest();
            }
        }
    }

    /**
     * Same reload rule as onActivityResult, for results the tab host passes on through
     * OnTabActivityResultListener.
     */
    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data)
    {
        logx.d("Fg300MainMoney onTabActivityResult no run, tabhost run "
                + requestCode + "_" + resultCode);
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == 17 || requestCode == 18)
            {
                logx.d("Fg300MainMoney onTabActivityResult");
                InitRequest();
            }
        }
    }

}
