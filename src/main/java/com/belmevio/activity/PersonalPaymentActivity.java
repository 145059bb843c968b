/*
 * Shows the signed-in user's payment records in a pull-to-refresh list and opens a detail screen
 * when a record is tapped. getMoreOrNewItem posts the cached user id, page number and community id
 * to a remote endpoint. On success it clears mItems for page 0, advances page and hands the
 * response to dealMyDatas, which turns each JSON record into a map, appends it to mItems and
 * notifies MyAdapter. mItems is shared by the parser, the adapter's getView and the item click
 * listener, so the map keys written in dealMyDatas must match the keys those readers use. The
 * header and footer refresh callbacks and bn_refresh all start a load and adjust the page counter.
 */
package com.belmevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class PersonalPaymentActivity extends FinalBaseActivity implements
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    //listview
    PullToRefreshView mPullToRefreshView;
    /**
     * Takes its rows from MyAdapter. A row position is used directly as an index into mItems.
     */
    ListView listView;
    MyAdapter myAdapter;// adapter
    /**
     * Each map holds one parsed record keyed by the JSON field names, with code fields already
     * replaced by display labels.
     */
    private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();// listview数据集合
    /**
     * Set to 0 by a header refresh or bn_refresh, and incremented after every successful response,
     * including page-0 reloads.
     */
    private int page = 0;// 页面跳到哪一页

    @ViewInject(click = "back", id = R.id.tv_above_return)
    ImageView tv_above_return;
    @ViewInject(click = "but", id = R.id.list_view_but)
    Button list_view_but;

    /**
     * Read once from the preference cache in onCreate and sent as the sqid parameter on every
     * request.
     */
    String communityid;


    @ViewInject(id = R.id.tv_above_title)
    TextView tv_above_title;

    /**
     * Comes from the launching intent and is only forwarded to the detail screen. Requests use
     * thisUserid instead.
     */
    String userid;
    /**
     * Sent as the userid request parameter. An empty value means no login is cached, which
     * bn_refresh checks before loading.
     */
    String thisUserid;
    String thisAccount;
    @ViewInject(id = R.id.tv_above_click)
    ImageView tv_above_click;
    @ViewInject(id = R.id.view_loading)
    LinearLayout view_loading;
    @ViewInject(id = R.id.view_load_fail)
    LinearLayout view_load_fail;
    @ViewInject(click = "bn_refresh", id = R.id.bn_refresh)
    Button bn_refresh;

    /**
     * A single buffer reused on every tap. It holds the labelled lines that are handed to the
     * detail screen.
     */
    ArrayList<String> textList = new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view2);

        // Requires the activity to be started with extras. If getExtras() returns null, this line
        // throws a NullPointerException.
        userid = getIntent().getExtras().getString("userid");


        thisAccount = SharedPreferencesCache.cacheGet("useraccount", "", PersonalPaymentActivity.this);
        // Read here. bn_refresh re-reads the cache and updates this value before loading.
        thisUserid = SharedPreferencesCache.cacheGet("userid", "", PersonalPaymentActivity.this);
        communityid = SharedPreferencesCache.cacheGet("communityid", "", PersonalPaymentActivity.this);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        listView = (ListView) findViewById(R.id.mylist);
        myAdapter = new MyAdapter(this);// 创建adapter
        listView.setAdapter(myAdapter);// 给listview添加适配器
        // Starts the first load for page 0 with an empty payment-state filter. The response
        // arrives asynchronously, so the adapter set just above is ready to receive it.
        getMoreOrNewItem(0, communityid, "");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Cleared first because the list is a field and would otherwise keep the lines
                // from earlier taps.
                textList.clear();

                Map<String, Object> item = mItems.get(position);
                // Concatenating with "" turns a missing key into the text "null" instead of
                // throwing.
                String id2 = item.get("id") + "";
                String chargecode = item.get("chargecode") + "";
                String times = item.get("times") + "";
                String shopName = ""+item.get("shopName");
                String floorName = ""+item.get("floorName");
                String charge = item.get("charge") + "";
                String ppname = item.get("ppname") + "";
                String plantype = item.get("plantype")+"";
                String chargetype = item.get("chargetype")+"";
                String price = item.get("price") + "";
                String starttime = item.get("starttime") + "";
                String endtime = item.get("endtime") + "";
                // This is already the display label chosen in dealMyDatas, possibly changed to
                // overdue by the end-time check, not the raw server code.
                String palystate = item.get("palystate")+"";
                String comments = item.get("comments")+"";

                textList.add("收费编号："+chargecode);
                textList.add("收费批次："+times);
                textList.add("公司名称："+shopName);
                textList.add("楼盘名称："+floorName);
                textList.add("收费金额："+charge);
                textList.add("收费名称："+ppname);
                textList.add("收费类型："+plantype);
                textList.add("收费方式："+chargetype);
                textList.add("面积单价："+price);
                textList.add("开始时间："+starttime);
                textList.add("结束时间："+endtime);
                textList.add("缴费状态："+palystate);
                textList.add("说明："+comments);



                // The detail screen receives the formatted lines plus the raw id, charge, state
                // label and the intent's userid, and is started with request code 0.
                Intent it = new Intent(PersonalPaymentActivity.this, CommonalityNewsPage.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("text", textList);
                bundle.putString("palystate",palystate);
                bundle.putString("id",id2);
                bundle.putString("userid", userid);
                bundle.putString("charge",charge);
                it.putExtras(bundle);
                startActivityForResult(it, 0);
            }
        });

        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);


        tv_above_return.setVisibility(View.VISIBLE);
        tv_above_click.setVisibility(View.GONE);
        // The same list layout serves other screens, so the button text and the title are set
        // here.
        list_view_but.setText("缴费");
        tv_above_title.setText("缴费查询");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * 返回
     *
     * @param v
     */
    public void back(View v) {
        this.finish();

    }

    /**
     * 缴费
     * @param v
     */
    public void but(View v) {
        // Opens the payment page with a fixed url and title in its extras, using request code 0.
        Intent it = new Intent(PersonalPaymentActivity.this, DetailMoneyPage.class);
        Bundle bundle = new Bundle();
        bundle.putString("url","https://www.baidu.com");
        bundle.putString("title","缴费");
        it.putExtras(bundle);
        startActivityForResult(it, 0);
    }

    /**
     * 刷新
     * @param v
     */
    public void bn_refresh(View v){
        // Reloads only when a user id is cached. Otherwise the user is asked to log in.
        if(!"".equals(SharedPreferencesCache.cacheGet("userid", "", PersonalPaymentActivity.this))){
            thisUserid = SharedPreferencesCache.cacheGet("userid", "", PersonalPaymentActivity.this);
            // Resetting to 0 makes the success callback replace the list instead of appending to
            // it.
            page = 0;
            // Hidden again by either onSuccess or onFailure.
            view_loading.setVisibility(View.VISIBLE);
            getMoreOrNewItem(0, communityid,"");
        }else{
            showShortToast("请先登录");
        }
    }


    /**
     * 获取缴费记录
     */
    public void getMoreOrNewItem(int pagez, String sqid, String palystate) {
        AjaxParams params = new AjaxParams();
        params.put("userid", thisUserid);
        params.put("page", pagez + "");
        params.put("sqid", sqid);
        // Every caller shown passes an empty string here, so no state filter is requested.
        params.put("palystate", palystate);

        FinalHttp finalHttp = new FinalHttp();
        finalHttp.post("https://www.payment-service.example/api/findPayment", params,
                new AjaxCallBack<Object>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Clears a failure view left over from a previous failed attempt before
                        // the new request runs.
                        view_load_fail.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoading(long count, long current) {
                        super.onLoading(count, current);
                    }

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        // Tests the page this request asked for, not the field, so only page-0
                        // requests replace the list and later pages append.
                        if (pagez == 0) {
                            mItems.clear();
                        }
                        // Counts successful responses. A failed request leaves page unchanged.
                        page++;
                        view_loading.setVisibility(View.GONE);
                        dealMyDatas(t);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // The failure view exposes bn_refresh, which is the only retry path
                        // besides pulling the list.
                        showShortToast("网络连接出错");
                        view_loading.setVisibility(View.GONE);
                        view_load_fail.setVisibility(View.VISIBLE);
                    }

                });

    }

    /**
     * 拆分json
     *
     * @param datas 服务器返回的数据
     */
    public void dealMyDatas(Object datas) {
        // Parses the server reply and appends rows to mItems. Any parsing error ends the loop, but
        // rows added before the error stay in the list.
        try {
            String ppname, floorName, shopName;
            String id, chargeid, chargecode, times, orgid, charge, community_floorid, type, comments, datetype, plantype, starttime, endtime, palystate,
                    approverflag, deleteflag, createtime, createaccount, price, chargetype, name;
            // With a null response nothing changes and the adapter is not notified.
            if (datas != null) {
                JSONObject jsonData = new JSONObject(datas.toString());
                // getString throws if status or info is absent, which skips straight to the catch
                // block.
                String status = jsonData.getString("status");
                String info = jsonData.getString("info");
                // The server's info text is shown on every response, whether or not it succeeds.
                showShortToast(info);
                // Only status "1" adds rows. Any other status still reaches the notify below
                // without changing the list.
                if ("1".equals(status)) {
                    JSONArray DataList = jsonData.getJSONArray("datas");
                    for (int i = 0; i < DataList.length(); i++) {
                        JSONObject jsonObject2 = DataList.getJSONObject(i);
                        ppname = jsonObject2.getString("ppname");
                        floorName = jsonObject2.getString("floorName");
                        shopName = jsonObject2.getString("shopName");

                        // The charge fields sit in the nested "pc" object, while ppname, floorName
                        // and shopName come from the record's top level.
                        JSONObject jsonOb = jsonObject2.getJSONObject("pc");
                        id = jsonOb.getString("id");
                        chargeid = jsonOb.getString("chargeid");
                        chargecode = jsonOb.getString("chargecode");
                        times = jsonOb.getString("times");
                        orgid = jsonOb.getString("orgid");
                        charge = jsonOb.getString("charge");
                        community_floorid = jsonOb.getString("community_floorid");
                        type = jsonOb.getString("type");
                        comments = jsonOb.getString("comments");//说明
                        datetype = jsonOb.getString("datetype");
                        plantype = jsonOb.getString("plantype");
                        // Codes "0" and "1" become labels. Any other value is kept as the raw
                        // text.
                        if("0".equals(plantype)){
                            plantype = "自动生成";
                        }else if("1".equals(plantype)){
                            plantype = "临时收费";
                        }
                        starttime = jsonOb.getString("starttime");
                        endtime = jsonOb.getString("endtime");
                        palystate = jsonOb.getString("palystate");
                        // Codes 0, 1 and 2 become the unpaid, paid and overdue labels, and other
                        // values stay raw.
                        if ("0".equals(palystate)) {
                            palystate = "未缴费";
                        }
                        else if ("1".equals(palystate)) {
                            palystate = "已缴费";
                        }
                        else if ("2".equals(palystate)) {
                            palystate = "欠费";
                        }
                        // 已过结束时间的未缴记录视为欠费
                        Long endtimeLong = Long.parseLong(endtime);
                        Date d1 = new Date();
                        Long d2=d1.getTime();
                        // Compares against the paid label, so it must run after the mapping above.
                        // For example, a record with code "0" whose end time is earlier than now
                        // ends up with the overdue label.
                        if(endtimeLong<d2 && !"已缴费".equals(palystate)){
                            palystate="欠费";
                        }

                        approverflag = jsonOb.getString("approverflag");
                        deleteflag = jsonOb.getString("deleteflag");
                        createtime = jsonOb.getString("createtime");
                        createaccount = jsonOb.getString("createaccount");//创建账户
                        price = jsonOb.getString("price");//单价
                        chargetype = jsonOb.getString("chargetype");
                                                    /*收费方式：
                                                    “0”：按面积收费，
                                                    “1”：按金额收费*/
                        if("0".equals(chargetype)){
                            chargetype = "按面积收费";
                        }else if("1".equals(chargetype)){
                            chargetype = "按金额收费";
                        }
                        name = jsonOb.getString("name");

                        // These keys are read back by the click listener and by getView, so
                        // renaming one here breaks those readers.
                        Map<String, Object> item = new HashMap<String, Object>();

                        item.put("ppname",ppname);
                        item.put("id",id);
                        item.put("chargeid",chargeid);
                        item.put("chargecode",chargecode);
                        item.put("times",times);
                        item.put("orgid",orgid);
                        item.put("charge",charge);
                        item.put("community_floorid",community_floorid);
                        item.put("type",type);
                        item.put("comments",comments);
                        item.put("datetype",datetype);
                        item.put("plantype",plantype);
                        // Dates are stored as yyyy-MM-dd text for display, while the raw end-time
                        // milliseconds are kept separately under endtimeLong.
                        item.put("starttime", TimeSpanUtil.getStrTime(starttime,"yyyy-MM-dd"));
                        item.put("endtime", TimeSpanUtil.getStrTime(endtime, "yyyy-MM-dd"));
                        item.put("endtimeLong", endtime);
                        item.put("palystate",palystate);
                        item.put("approverflag",approverflag);
                        item.put("deleteflag",deleteflag);
                        item.put("createtime",TimeSpanUtil.getStrTime(createtime, "yyyy-MM-dd"));
                        item.put("createaccount",createaccount);
                        item.put("price",price);
                        item.put("chargetype",chargetype);
                        item.put("name",name);
                        item.put("floorName",floorName);
                        item.put("shopName",shopName);

                        mItems.add(item);
                    }
                }
                // Runs even when status is not "1", so a page-0 reload that cleared the list also
                // refreshes the view to empty.
                myAdapter.notifyDataSetChanged();
            }
        }
        catch (Exception e){
            // Only the message is logged. The adapter is still notified so that rows parsed before
            // the error appear.
            Logger.debug(e.getMessage());
            myAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Appends the next page. onSuccess does not clear mItems because the requested page is not
        // 0.
        getMoreOrNewItem(page + 1, communityid,"");
        // The indicator is closed after a fixed 1000 ms, independent of when or whether the
        // request finishes.
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Reset before the request so the success callback clears mItems and starts the list over.
        page = 0;
        getMoreOrNewItem(page, communityid,"");
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // As with the footer, the indicator is closed on a timer and not in the request
                // callbacks.
                mPullToRefreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    /*
     * adapter
     */
    class MyAdapter extends BaseAdapter {

        /**
         * The activity context, used only to inflate row layouts.
         */
        private Context mContext;

        public MyAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // Returns 0 for a null list, so the ListView can be bound before any data arrives.
            return mItems == null ? 0 : mItems.size();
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
            // Reads the map at this position on every call, so rows always reflect the current
            // contents of mItems.
            Map<String, Object> item = mItems.get(position);
            String id, chargecode, ppname, starttime, endtime, charge, palystate, endtimeLong;
            id = item.get("id") + "";
            chargecode = item.get("chargecode") + "";
            ppname = item.get("ppname")+"";
            starttime = item.get("starttime")+"";
            endtime = item.get("endtime")+"";
            charge = item.get("charge")+"";
            palystate = item.get("palystate") + "";
            endtimeLong = item.get("endtimeLong") + "";

            TextView Tdatail;//收费编号
            TextView Ttype;//开始时间
            TextView Tman;//结束时间
            TextView Ttime;//类型
            TextView Tmoney,Tstatus;//收费金额、状态

            View view ;
            // Reuses a recycled row when one is given and inflates personal_payment_cell only when
            // there is none.
            if(convertView == null){
                view = View.inflate(mContext, R.layout.personal_payment_cell, null);
            }
            else{
                view = convertView;
            }


            // Every field is written again on each call, so a recycled row never keeps text from
            // its previous record.
            Tdatail = (TextView) view.findViewById(R.id.payment_number);
            Tdatail.setText("编号:"+chargecode);
            Ttype = (TextView) view.findViewById(R.id.payment_start_time);
            Ttype.setText("开始时间:"+ starttime);
            Tman = (TextView) view.findViewById(R.id.payment_end_time);
            Tman.setText("结束时间:"+ endtime);
            Ttime = (TextView) view.findViewById(R.id.payment_type);
            Ttime.setText("类型:"+ppname);
            Tmoney = (TextView) view.findViewById(R.id.payment_money);
            Tmoney.setText("金额:"+charge);
            Tstatus = (TextView) view.findViewById(R.id.payment_status);
            Tstatus.setText("状态:"+palystate);

            return view;
        }
    }



}
