/*
 * Lists the apps reported for the logged-in pad account with their lock state, and lets the parent
 * flip each app between locked and unlocked. init clears the list and starts getLockStatus, whose
 * GET reply is parsed into allAppList, shown through a fresh PadAppAdapter, and counted into num,
 * the number of entries with status "lock". A row tap or the adapter's lock callback reads that
 * entry's status and sends the opposite request; a success reply patches the entry, redraws the
 * list and moves num by one. A pull-down refresh reruns getLockStatus, which first empties the
 * rows and the count.
 */
package com.velnovo.kxpadparent.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnovo.adapter.PadAppAdapter;
import com.velnovo.databean.AppLock;
import com.velnovo.kxpadparent.R;
import com.velnovo.kxpadparent.netparse.NetRestClient;
import com.velnovo.kxpadparent.netparse.parse.AppLockParse;
import com.velnovo.util.AlertUtil;
import com.velnovo.util.AppUtil;
import com.velnovo.util.PreferencesUtil;
import com.velnovo.view.PullToRefreshDownView;
import com.velnovo.xbase.BaseFragment;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Fg200MainApp extends BaseFragment implements
        PullToRefreshDownView.OnHeaderRefreshListener
{
    /**
     * Log tag used for the raw server replies of all three requests.
     */
    private String TAG = "Fg200MainApp";

    private TextView textView2;
    private TextView no_data_tv;
    private PullToRefreshDownView pull_to_refresh_view;
    private ListView lv_app_lock = null;

    private PadAppAdapter padAppAdapter;
    /**
     * Holds the shown entries in row order, so a row position from a click or from the adapter
     * callback indexes straight into it; getLockStatus replaces the whole list object with the
     * parser's result on each successful reply.
     */
    private List<AppLock> allAppList = new ArrayList<AppLock>();

    /**
     * Count of entries whose status is "lock", shown in textView2; it is recounted from zero on
     * each load, then moved up or down by one per successful lock or unlock reply instead of being
     * recounted.
     */
    private int num;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        logx.d("onCreate ");

        // The host activity becomes the context used for the preference reads, the toasts and the
        // adapter created later.
        mContext = getActivity();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // The inflated layout is kept in the inherited view field, so a rebuilt fragment view
        // returns the same layout instead of inflating again; it is inflated with no parent.
        if (view == null)
        {
            view = inflater.inflate(R.layout.fragment_main_app, null);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // 获取视图控件，对控价取值赋值等。
        init();
    }

    private void init()
    {
        // The list is cleared here and again in getLockStatus, so rows from an earlier view never
        // carry into a new load.
        allAppList.clear();
        // The request starts before the views below are looked up; this works because its reply
        // arrives later on a callback, and on the first call padAppAdapter is still null, so
        // textView2 is not touched yet.
        getLockStatus();

        textView2 = (TextView) view.findViewById(R.id.textView2);
        no_data_tv = (TextView) view.findViewById(R.id.no_data_tv);
        pull_to_refresh_view = (PullToRefreshDownView) view
                .findViewById(R.id.pull_to_refresh_view);
        lv_app_lock = (ListView) view.findViewById(R.id.lv_app_lock);

        // Pulling the list header down calls onHeaderRefresh on this fragment.
        pull_to_refresh_view.setOnHeaderRefreshListener(this);

        lv_app_lock.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // The row position is used directly as an index into allAppList, so the adapter's
                // rows must stay in the list's order.
                final AppLock appLock = allAppList.get(position);

                // A "lock" entry gets an unlock request and an "unlock" entry gets a lock request;
                // any other status string does nothing. For example, tapping a row whose status is
                // "unlock" calls postLockApplication with that row's position, user and module.
                if (appLock.getStatus().equals("lock"))
                {
                    postUnLockApplication(position, appLock.getUser(), appLock.getModule());
                } else if (appLock.getStatus().equals("unlock"))
                {
                    postLockApplication(position, appLock.getUser(), appLock.getModule());
                }

            }

        });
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

    /**
     * Reloads the app list from the server: it clears the list, the count and the adapter's rows,
     * sends a GET carrying the pad account code, its token and a signature, and rebuilds list,
     * adapter and count when the reply parses.
     */
    private void getLockStatus()
    {
        if (allAppList != null)
        {
            allAppList.clear();
            // num is reset together with the list so the later count starts from zero; without it
            // each reload would add the locked entries on top of the old total.
            num =0;
            // The rows follow the list, so that no row stands for an app that is gone.
            if (padAppAdapter != null)
            {
                padAppAdapter.clear();
                padAppAdapter.notifyDataSetChanged();
                // The label is set here only when the adapter exists, which is also when textView2
                // has already been looked up.
                textView2.setText("已锁定" + num + "应用");
            }
        }
        // get请求 参数
        RequestParams params = new RequestParams();

        params.put("nonc", "sampleparent");
        // The param value is JSON-like text with an unquoted key built from the saved pad code; a
        // code of A1 gives {user:"A1"}.
        params.put("param",
                "{user:"
                        + "\""
                        + PreferencesUtil.getString("login_pad_code", "",
                                mContext) + "\"}");
        // Token and signature both come from the same saved pad code, the signature from the
        // token, and all three requests build them the same way.
        params.put(
                "signature",
                AppUtil.getSignature(AppUtil.getToken(PreferencesUtil
                        .getString("login_pad_code", "", mContext))));
        params.put("token", AppUtil.getToken(PreferencesUtil.getString(
                "login_pad_code", "", mContext)));

        NetRestClient
                .Instance()
                .client
                .get("https://lock-server.example:8080/controller/app/getLockStatus",
                        params, new TextHttpResponseHandler()
                        {
                            @Override
                            public void onFailure(int statusCode,
                                    Header[] headers, String responseString,
                                    Throwable throwable)
                            {
                                // A failed load only shows a toast; the list, adapter rows and
                                // count stay as the clearing at the top left them, which is empty.
                                AlertUtil.showToast(mContext, "获取数据失败");
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                    String responseString)
                            {
                                Log.d(TAG, responseString);

                                // The field is replaced by the parser's result rather than filled
                                // in place, so later readers of allAppList, such as the click and
                                // lock callbacks, see this new list. If the parser returns null,
                                // nothing below runs and the screen stays empty.
                                allAppList = new AppLockParse().parser(responseString);
                                if (allAppList != null)
                                {
                                    if (allAppList.size() > 0)
                                    {
                                        no_data_tv.setVisibility(View.GONE);

                                        // A new adapter is created on each successful load and set
                                        // on the ListView, replacing any earlier one.
                                        padAppAdapter = new PadAppAdapter(
                                                mContext);
                                        padAppAdapter.appendData(allAppList);
                                        lv_app_lock.setAdapter(padAppAdapter);

                                        // For example, three entries with statuses lock, unlock
                                        // and lock give num = 2, and the label then shows 2.
                                        for(int i=0;i<allAppList.size();i++)
                                        {
                                            if(allAppList.get(i).getStatus().equals("lock"))
                                            {
                                                num++;
                                            }
                                        }
                                        
                                        textView2.setText("已锁定" + num + "应用");

                                        // The adapter's lock callback repeats the row-tap status
                                        // check, so both paths send the same request for a given
                                        // position.
                                        padAppAdapter
                                                .setOnLockListener(new PadAppAdapter.OnLockListener()
                                                {

                                                    @Override
                                                    public void lock(
                                                            final int pos)
                                                    {
                                                        // allAppList is read when the callback fires, not
                                                        // when it was registered.
                                                        final AppLock appLock = allAppList
                                                                .get(pos);
                                                        if (appLock.getStatus()
                                                                .equals("lock"))
                                                        {
                                                            postUnLockApplication(
                                                                    pos,
                                                                    appLock.getUser(),
                                                                    appLock.getModule());
                                                        } else if (appLock
                                                                .getStatus()
                                                                .equals("unlock"))
                                                        {
                                                            postLockApplication(
                                                                    pos,
                                                                    appLock.getUser(),
                                                                    appLock.getModule());
                                                        }
                                                    }
                                                });

                                    } else
                                    {
                                        // An empty parsed list shows the no-data text; a null
                                        // result leaves its visibility as it was.
                                        no_data_tv.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
    }

    /**
     * Sends a lock request for one app; on errorCode 200 in the reply it marks the entry at pos as
     * "lock", redraws the list and raises num by one. pos is the row position captured at tap time
     * and indexes allAppList when the reply arrives.
     */
    private void postLockApplication(final int pos, String user, String module)
    {
        RequestParams params = new RequestParams();
        params.put("nonc", "sampleparent");
        // With user U and module M the param is {user:"U",module:"M"}.
        params.put("param", "{user:" + "\"" + user + "\"" + ",module:"
                + "\"" + module + "\"}");

        params.put(
                "signature",
                AppUtil.getSignature(AppUtil.getToken(PreferencesUtil
                        .getString("login_pad_code", "", mContext))));
        params.put("token", AppUtil.getToken(PreferencesUtil.getString(
                "login_pad_code", "", mContext)));

        NetRestClient
                .Instance()
                .client
                .get("https://lock-server.example:8080/controller/app/lockApplication",
                        params, new TextHttpResponseHandler()
                        {
                            @Override
                            public void onFailure(int statusCode,
                                    Header[] headers, String responseString,
                                    Throwable throwable)
                            {
                                AlertUtil.showToast(mContext, "锁定失败");
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                    String responseString)
                            {
                                Log.d(TAG, responseString + "++++++");

                                try
                                {
                                    JSONObject object = new JSONObject(responseString);
                                    // optInt returns 0 when errorCode is missing or not a number,
                                    // so such a reply counts as a failure.
                                    int errorCode = object.optInt("errorCode");
                                    if (errorCode == 200)
                                    {
                                        allAppList.get(pos).setStatus("lock");
                                        padAppAdapter.notifyDataSetChanged();
                                        
                                        AlertUtil.showToast(mContext, "锁定成功");
                                        
                                        // The count moves by one rather than being recounted, so
                                        // it stays correct only if each success follows a real
                                        // change from "unlock" to "lock", which the caller's
                                        // status check provides.
                                        num++;
                                        textView2.setText("已锁定" + num + "应用");
                                    } else
                                    {
                                        AlertUtil.showToast(mContext, "锁定失败");
                                    }

                                } catch (JSONException e)
                                {
                                    // A reply that is not valid JSON is reported the same way as a
                                    // non-200 errorCode.
                                    e.printStackTrace();
                                    AlertUtil.showToast(mContext, "锁定失败");
                                }
                            }
                        });
    }

    /**
     * Mirror of postLockApplication for the unlock endpoint: on errorCode 200 it marks the entry
     * "unlock", redraws and lowers num by one; a failure, another code or unparseable text leaves
     * the entry unchanged and shows the unlock-failed toast.
     */
    private void postUnLockApplication(final int pos, String user, String module)
    {
        RequestParams params = new RequestParams();
        params.put("nonc", "sampleparent");
        params.put("param", "{user:" + "\"" + user + "\"" + ",module:"
                + "\"" + module + "\"}");

        params.put(
                "signature",
                AppUtil.getSignature(AppUtil.getToken(PreferencesUtil
                        .getString("login_pad_code", "", mContext))));
        params.put("token", AppUtil.getToken(PreferencesUtil.getString(
                "login_pad_code", "", mContext)));

        NetRestClient
                .Instance()
                .client
                .get("https://lock-server.example:8080/controller/app/unLockApplication",
                        params, new TextHttpResponseHandler()
                        {
                            @Override
                            public void onFailure(int statusCode,
                                    Header[] headers, String responseString,
                                    Throwable throwable)
                            {
                                AlertUtil.showToast(mContext, "解锁失败");
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                    String responseString)
                            {
                                Log.d(TAG, responseString + "------");
                                try
                                {

                                    JSONObject object = new JSONObject(responseString);
                                    int errorCode = object.optInt("errorCode");
                                    if (errorCode == 200)
                                    {
                                        allAppList.get(pos).setStatus("unlock");
                                        padAppAdapter.notifyDataSetChanged();
                                        
                                        AlertUtil.showToast(mContext, "解锁成功");
                                        
                                        num--;
                                        textView2.setText("已锁定" + num + "应用");
                                    } else
                                    {
                                        AlertUtil.showToast(mContext, "解锁失败");
                                    }

                                } catch (JSONException e)
                                {
                                    e.printStackTrace();
                                    AlertUtil.showToast(mContext, "解锁失败");
                                }

                            }
                        });
    }

    /**
     * Handles a pull-down on the header by reloading after a 300 ms delay.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshDownView view)
    {
        new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                getLockStatus();
                
                // The header is closed right after the request is sent, not when its reply
                // arrives, so the refresh indicator does not wait for the network.
                pull_to_refresh_view.onHeaderRefreshComplete();
            }
        }, 300);
    }

}
