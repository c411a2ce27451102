/*
 * Shows a paged list of consumption records for one package and one child, whose ids come from the
 * launching intent's "package" and "stuid" extras. Pulling the header down restarts from page 1,
 * and pulling the footer up asks for the next page. Both wait one second and then call
 * loadConsumeRecord, which builds the request URL from the current countPage. The success callback
 * parses the reply, advances countPage and passes the rows to the adapter along with the footer
 * flag. onFinish then closes whichever refresh indicator matches that flag.
 */
package com.velnovo.kxpadparent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnovo.adapter.PackageBillAdapter;
import com.velnovo.jsonparse.PacketBillParser;
import com.velnovo.kxpadparent.R;
import com.velnovo.kxpadparent.netparse.NetRestClient;
import com.velnovo.util.MD5Util;
import com.velnovo.view.PullToRefreshView;
import com.velnovo.xbase.BaseActivity;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * 套餐消耗记录
 */
public class PackageConsumeActivity extends BaseActivity
        implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private PullToRefreshView pullToRefreshView;
    private ListView mListView;
    private PackageBillAdapter mAdapter;

    /**
     * Both ids are read once in onCreate and become path segments of every request URL; a missing
     * extra is a null String, which concatenation writes as "null".
     */
    private String pgId, strStuId;// 套餐id,孩子id

    /**
     * Page number sent as the last URL segment. It starts at 1, a header refresh resets it to 1,
     * and each parsed reply adds one, so the first load asks for page 1 and the next footer pull
     * asks for page 2.
     */
    private int countPage = 1;
    /**
     * Set by the refresh runnables; inside loadConsumeRecord the parameter of the same name
     * shadows this field.
     */
    private boolean isFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_consume);
        pgId = getIntent().getStringExtra("package");
        strStuId = getIntent().getStringExtra("stuid");
        initView();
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
        title.setText("消费记录");

        // 刷新
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_view);
        pullToRefreshView.onHeaderRefreshComplete("更新于:刚刚");
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
        pullToRefreshView
                .setLastUpdated(new Date().toLocaleString());

        mListView = (ListView) findViewById(R.id.pl_consume);
        // The first load runs with isFooter false, so its onFinish closes the header indicator.
        loadConsumeRecord(false);

        mAdapter = new PackageBillAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 加载消费记录
     */
    private void loadConsumeRecord(final boolean isFooter) {
        // Path segments in order: the MD5Util value for this context, the child id, the package id
        // and the page number; with countPage 3 the URL ends in "/3".
        String strUrl = "http://api.parentapp.example/ParentClient/user_consumption/" + MD5Util.MD5MD5EncodeNoPhone(mContext) + "/" + strStuId + "/" + pgId + "/" + countPage;
        logx.d("consume_record:" + strUrl);
        NetRestClient.Instance().client.get(strUrl, null, new TextHttpResponseHandler("UTF-8") {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // countPage is not advanced on failure, so the next footer pull requests the same
                // page again.
                NetRestClient.Instance().errorExecute(mContext, responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    PacketBillParser packetBillParser = new PacketBillParser(mContext);
                    packetBillParser.parseJson(responseString);
                    // The counter advances after any successful parse, even when the page is
                    // empty; a JSONException from parseJson skips this line.
                    countPage++;
                    int nSize = packetBillParser.getResultAryLst().size();
                    // An empty page leaves the adapter untouched.
                    if (nSize > 0) {
                        mAdapter.appendData(packetBillParser.getResultAryLst(), isFooter);
                        // notifyDataSetChanged is called here only when the page has fewer than 10
                        // rows; a page of 10 or more is appended without this call.
                        if (nSize < 10)
                            mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    NetRestClient.Instance().errorExecute(mContext, responseString);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish follows both success and failure, so the indicator that matches the
                // request type is closed either way.
                if (isFooter) {
                    pullToRefreshView.onFooterRefreshComplete();
                } else {
                    pullToRefreshView.onHeaderRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The load starts one second after the pull, in a runnable posted to the refresh view.
        pullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                isFooter = true;
                loadConsumeRecord(true);
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resets to page 1 before loading, so a header pull requests the first page again,
                // and the adapter gets these rows with isFooter false.
                countPage = 1;
                isFooter = false;
                loadConsumeRecord(false);
            }
        }, 1000);
    }

}
