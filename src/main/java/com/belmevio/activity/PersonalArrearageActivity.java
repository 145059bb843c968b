/*
 * Shows a paged list of payment records for the logged-in user's community, fetched from a remote
 * endpoint with the palystate filter "2", and opens a detail page for a tapped row. onCreate reads
 * the cached user and community ids, attaches MyAdapter and sends the first request. Pull-down,
 * pull-up and the refresh button send further requests through getMoreOrNewItem, whose callback
 * hands the reply to dealMyDatas. dealMyDatas turns each record into a map appended to mItems.
 * MyAdapter reads mItems to build rows, and the click listener reads it to build the detail text,
 * so mItems and the page counter are the state these paths share.
 */
package com.belmevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;
import com.belmevio.widget.PullToRefreshView;
import com.common.Logger;
import com.common.SharedPreferencesCache;
import com.common.util.TimeSpanUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 欠费查询（个人）
 */
public class PersonalArrearageActivity extends FinalBaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    String userid;
    /**
     * Cached login id, sent as the userid parameter of every request; bn_refresh reads it again so
     * that a login made since onCreate is picked up.
     */
    String thisUserid;
    String thisAccount;
    /**
     * Cached community id, sent as the sqid parameter of every request.
     */
    String communityid;
    PullToRefreshView mPullToRefreshView;
    ListView listView;
    MyAdapter myAdapter;
    /**
     * The click attribute names the handler method of this class, here back(View).
     */
    @ViewInject(id = R.id.tv_above_return, click = "back")
    ImageView tv_above_return;
    @ViewInject(id = R.id.tv_above_click)
    ImageView tv_above_click;
    @ViewInject(id = R.id.tv_above_title)
    TextView tv_above_title;
    /**
     * Clicks go to but(View), which opens the payment page.
     */
    @ViewInject(id = R.id.list_view_but, click = "but")
    Button list_view_but;

    /**
     * Clicks go to bn_refresh(View), which reloads page 0 if a user id is cached.
     */
    @ViewInject(id = R.id.bn_refresh, click = "bn_refresh")
    Button bn_refresh;
    /**
     * Shown by bn_refresh while loading, and hidden again when the request succeeds or fails.
     */
    @ViewInject(id = R.id.view_loading)
    LinearLayout view_loading;
    /**
     * Shown by onFailure and hidden by onStart, so it is visible only after the latest request
     * failed.
     */
    @ViewInject(id = R.id.view_load_fail)
    LinearLayout view_load_fail;
    /**
     * One map per record, keyed by the JSON field names plus "endtimeLong". It is cleared only
     * when a page 0 reply succeeds, so a failed refresh keeps the old rows on screen.
     */
    private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
    /**
     * Incremented once for each successful reply, whatever page was asked for, and reset to 0 by
     * header refresh and bn_refresh. For example, once the first load succeeds page is 1, so a
     * pull-up asks for page 2.
     */
    private int page = 0;
    /**
     * Reused for every click: it is cleared first and then refilled with the tapped row's lines.
     */
    ArrayList<String> textList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_view2);

        // Requires the launching Intent to carry extras; if getExtras() returns null this line
        // throws.
        userid = getIntent().getExtras().getString("userid");
        thisAccount = SharedPreferencesCache.cacheGet("useraccount", "", this);
        thisUserid = SharedPreferencesCache.cacheGet("userid", "", this);
        communityid = SharedPreferencesCache.cacheGet("communityid", "",
                this);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);

        listView = (ListView) findViewById(R.id.mylist);
        myAdapter = new MyAdapter(this);
        listView.setAdapter(myAdapter);
        // The first load asks for page 0 with palystate "2", so its reply replaces mItems.
        getMoreOrNewItem(0, communityid, "2");
        listView.setOnItemClickListener(new OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Map<String, Object> item = null;
                textList.clear();
                // arg2 is used directly as an index into mItems, because the adapter shows one row
                // per entry, in list order.
                item = mItems.get(arg2);

                String s = "";
                String chargecode = "";
                String times = "";
                String shopName = "";
                String floorName = "";
                String charge = "";
                String ppname = "";
                String plantype = "";
                String chargetype = "";
                String price = "";
                String starttime = "";
                String endtime = "";
                String palystate = "";
                String comments = "";
                // Appending "" turns a missing key into the text "null" rather than throwing.
                s = item.get("id") + "";
                chargecode = item.get("chargecode") + "";
                times = item.get("times") + "";
                shopName = item.get("shopName") + "";
                floorName = item.get("floorName") + "";
                charge = item.get("charge") + "";
                ppname = item.get("ppname") + "";
                plantype = item.get("plantype") + "";
                chargetype = item.get("chargetype") + "";
                price = item.get("price") + "";
                starttime = item.get("starttime") + "";
                endtime = item.get("endtime") + "";
                palystate = item.get("palystate") + "";
                comments = item.get("comments") + "";
                // Thirteen labelled lines in fixed order, passed to CommonalityNewsPage under the
                // key "text". The state and type values are the labels dealMyDatas already
                // substituted.
                textList.add("收费编号：" + chargecode);
                textList.add("收费批次：" + times);
                textList.add("公司名称：" + shopName);
                textList.add("楼盘名称：" + floorName);
                textList.add("收费金额：" + charge);
                textList.add("收费名称：" + ppname);
                textList.add("收费类型：" + plantype);
                textList.add("收费方式：" + chargetype);
                textList.add("面积单价：" + price);
                textList.add("开始时间：" + starttime);
                textList.add("结束时间：" + endtime);
                textList.add("缴费状态：" + palystate);
                textList.add("说明：" + comments);
                Intent it = new Intent(PersonalArrearageActivity.this, CommonalityNewsPage.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("text", textList);
                it.putExtras(bundle);
                startActivityForResult(it, 0);
            }
        });
        // Both pull gestures call back into this activity, into onHeaderRefresh and
        // onFooterRefresh.
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        tv_above_return.setVisibility(View.VISIBLE);
        tv_above_click.setVisibility(View.GONE);
        tv_above_title.setText("欠费查询");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    public void back(View v) {
        finish();
    }

    public void but(View v) {
        // Opens DetailMoneyPage with a fixed url and the title 缴费, the same for every row.
        Intent it = new Intent(this,
                DetailMoneyPage.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://www.baidu.com");
        bundle.putString("title", "缴费");
        it.putExtras(bundle);
        startActivityForResult(it, 0);
    }

    public void bn_refresh(View v) {
        // Reloads only when a non-empty user id is cached; otherwise the user is asked to log in
        // and nothing is requested.
        if (!"".equals(SharedPreferencesCache.cacheGet("userid", "", this))) {
            thisUserid = SharedPreferencesCache.cacheGet("userid", "", this);
            view_loading.setVisibility(View.VISIBLE);
            // Resets paging so that later pull-ups count again from the fresh first page.
            page = 0;
            getMoreOrNewItem(0, communityid, "2");
        } else {
            showShortToast("请先登录");
        }
    }

    /**
     * Requests one page of payment records; page 0 replaces the current list.
     */
    public void getMoreOrNewItem(int pagez, String sqid, String palystate) {
        // The server filters by user, page number, community and payment state; all four are sent
        // as strings.
        AjaxParams params = new AjaxParams();
        params.put("userid", thisUserid);
        params.put("page", pagez + "");
        params.put("sqid", sqid);
        params.put("palystate", palystate);
        FinalHttp fh = new FinalHttp();
        fh.post("http://api.example/api/findPayment", params, new AjaxCallBack<Object>() {


            @Override
            public void onStart() {
                super.onStart();
                // Hiding the failure view at the start means a retry clears the previous error.
                view_load_fail.setVisibility(View.GONE);
            }

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                // pagez is the page this request asked for. Clearing here, after the reply
                // arrives, keeps the old rows visible while the reload is running.
                if (pagez == 0) {
                    mItems.clear();
                }
                // Counts successful replies, not the page number returned; see the page field.
                page++;

                view_loading.setVisibility(View.GONE);
                // The raw reply object goes to dealMyDatas, which parses its string form as JSON.
                dealMyDatas(t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // mItems is left untouched, and the failure view with its refresh button is shown
                // instead.
                showShortToast("网络连接出错");
                view_loading.setVisibility(View.GONE);
                view_load_fail.setVisibility(View.VISIBLE);
            }

        });

    }

    /**
     * Parses one reply and appends its records to mItems. A null reply returns without notifying
     * the adapter. A status other than "1" only shows the server's info text and then notifies, so
     * the list stays as it was, or empty after a page 0 clear. A missing key makes getString
     * throw, which the catch below handles.
     */
    public void dealMyDatas(Object datas) {
        try {
            if (datas != null) {
                JSONObject jsonData = new JSONObject(datas.toString());
                String status = jsonData.getString("status");
                String info = jsonData.getString("info");

                // The server's info text is shown for every reply, successful or not.
                showShortToast(info);

                if ("1".equals(status)) {
                    JSONArray DataList = jsonData.getJSONArray("datas");

                    for (int i = 0; i < DataList.length(); i++) {
                        JSONObject jsonObject2 = DataList.getJSONObject(i);

                        String ppname = jsonObject2.getString("ppname");
                        String floorName = jsonObject2.getString("floorName");
                        String shopName = jsonObject2.getString("shopName");

                        // Most fields come from the nested "pc" object, while ppname, floorName
                        // and shopName are read from the outer record.
                        JSONObject jsonOb = jsonObject2.getJSONObject("pc");

                        String id = jsonOb.getString("id");
                        String chargeid = jsonOb.getString("chargeid");
                        String chargecode = jsonOb.getString("chargecode");
                        String times = jsonOb.getString("times");
                        String orgid = jsonOb.getString("orgid");
                        String charge = jsonOb.getString("charge");
                        String community_floorid = jsonOb.getString("community_floorid");
                        String type = jsonOb.getString("type");
                        String comments = jsonOb.getString("comments");
                        String datetype = jsonOb.getString("datetype");
                        String plantype = jsonOb.getString("plantype");
                        // Codes 0 and 1 become labels; any other plantype value is kept as the raw
                        // code.
                        if ("0".equals(plantype))
                            plantype = "自动生成";
                        else if ("1".equals(plantype))
                            plantype = "临时收费";
                        String starttime = jsonOb.getString("starttime");
                        String endtime = jsonOb.getString("endtime");
                        String palystate = jsonOb.getString("palystate");
                        // Codes 0 to 2 become labels; any other value is kept raw, and may still
                        // be replaced by 欠费 below.
                        if ("0".equals(palystate))
                            palystate = "未缴费";
                        else if ("1".equals(palystate))
                            palystate = "已缴费";
                        else if ("2".equals(palystate))
                            palystate = "欠费";

                        // endtime is read as epoch milliseconds and compared with the current
                        // time, so any record whose end has passed is shown as 欠费 unless it is
                        // 已缴费. A non-numeric endtime throws here; the outer
                        // catch then drops the rest of this page and notifies the adapter of the
                        // rows already added to mItems.
                        if (Long.parseLong(endtime) < new Date().getTime() && !"已缴费".equals(palystate)) {
                            palystate = "欠费";
                        }

                        String approverflag = jsonOb.getString("approverflag");
                        String deleteflag = jsonOb.getString("deleteflag");
                        String createtime = jsonOb.getString("createtime");
                        String createaccount = jsonOb.getString("createaccount");
                        String price = jsonOb.getString("price");
                        String chargetype = jsonOb.getString("chargetype");
                        // Codes 0 and 1 become labels; any other chargetype value is kept raw.
                        if ("0".equals(chargetype))
                            chargetype = "按面积收费";
                        else if ("1".equals(chargetype))
                            chargetype = "按金额收费";
                        String name = jsonOb.getString("name");


                        // Each map holds display strings, the substituted labels and the formatted
                        // dates. The unformatted end time is kept as endtimeLong.
                        Map<String, Object> item = new HashMap<String, Object>();
                        item.put("ppname", ppname);
                        item.put("id", id);
                        item.put("chargeid", chargeid);
                        item.put("chargecode", chargecode);
                        item.put("times", times);
                        item.put("orgid", orgid);
                        item.put("charge", charge);
                        item.put("community_floorid", community_floorid);
                        item.put("type", type);
                        item.put("comments", comments);
                        item.put("datetype", datetype);
                        item.put("plantype", plantype);
                        // Start, end and creation times are turned into yyyy-MM-dd text for
                        // display.
                        item.put("starttime", TimeSpanUtil.getStrTime(starttime, "yyyy-MM-dd"));
                        item.put("endtime", TimeSpanUtil.getStrTime(endtime, "yyyy-MM-dd"));
                        item.put("endtimeLong", endtime);
                        item.put("palystate", palystate);
                        item.put("approverflag", approverflag);
                        item.put("deleteflag", deleteflag);
                        item.put("createtime", TimeSpanUtil.getStrTime(createtime, "yyyy-MM-dd"));
                        item.put("createaccount", createaccount);
                        item.put("price", price);
                        item.put("chargetype", chargetype);
                        item.put("name", name);
                        item.put("floorName", floorName);
                        item.put("shopName", shopName);

                        mItems.add(item);
                    }
                }

                // Runs after any parsed reply, so rows appended on a later page show up as well.
                myAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Any parse or format error is logged and the list is refreshed with the rows added
            // so far; the user sees no message for it.
            Logger.debug(e.getMessage());
            myAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Asks for the page after the current counter, with the same community and state filter.
        getMoreOrNewItem(page + 1, communityid, "2");
        // The footer animation is closed after a fixed 1000 ms, whether or not the request has
        // finished.
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {

                mPullToRefreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resets paging; the reply to this page 0 request clears mItems before the new rows are
        // added.
        page = 0;
        getMoreOrNewItem(page, communityid, "2");
        // As with the footer, the header animation is closed after 1000 ms, independent of the
        // reply.
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {

                mPullToRefreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    /**
     * Inner adapter that reads the activity's mItems directly, so it shows whatever the callbacks
     * have stored there as of the last notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter {
        private Context mContext;

        public MyAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // The row count follows mItems.size(), which changes only through dealMyDatas and the
            // page 0 clear.
            return (mItems == null) ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, Object> item = null;
            item = mItems.get(position);
            View view;
            String s = "";
            String chargecode = "";
            String ppname = "";
            String starttime = "";
            String endtime = "";
            String charge = "";
            String palystate = "";

            s = item.get("id") + "";
            chargecode = item.get("chargecode") + "";
            ppname = item.get("ppname") + "";
            starttime = item.get("starttime") + "";
            endtime = item.get("endtime") + "";
            charge = item.get("charge") + "";
            palystate = item.get("palystate") + "";

            if (convertView == null) {
                view = View.inflate(mContext, R.layout.personal_payment_cell,
                        null);
            } else {
                view = convertView;
            }
            TextView Tdatail = (TextView) view
                    .findViewById(R.id.payment_number);
            // The ids and labels do not line up: payment_type shows ppname, and the labels follow
            // the data, not the view ids.
            Tdatail.setText("编号:" + chargecode);
            TextView Ttype = (TextView) view
                    .findViewById(R.id.payment_start_time);
            Ttype.setText("开始时间:" + starttime);
            TextView Tman = (TextView) view.findViewById(R.id.payment_end_time);
            Tman.setText("结束时间:" + endtime);
            TextView Ttime = (TextView) view.findViewById(R.id.payment_type);
            Ttime.setText("类型:" + ppname);
            TextView Tmoney = (TextView) view.findViewById(R.id.payment_money);
            Tmoney.setText("金额:" + charge);
            TextView Tstatus = (TextView) view.findViewById(R.id.payment_status);
            Tstatus.setText("状态:" + palystate);
            return view;
        }
    }
}
