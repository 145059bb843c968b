/*
 * Shows a community's hierarchy as a paged, pull-to-refresh list and lets the user drill down
 * level by level until they pick a leaf entry to ask to join. getMoreOrNewItem posts the community
 * id, page and parent id (pid); its callback advances the page counter and hands the JSON to
 * dealMyDatas, which fills mItems for MyAdapter to render. Tapping a non-leaf row clears the list
 * and reloads it with that row's id as the new pid. Tapping a type 3 or 4 row opens a confirm
 * dialog that posts the join request through getMoreOrNewItemAdd, and the screen closes on a
 * status of "1".
 */
package com.belmevio.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalCommunitAddyActivity extends FinalBaseActivity
        implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    @ViewInject(id = R.id.tv_above_title)
    TextView tv_above_title;
    @ViewInject(click = "back", id = R.id.tv_above_return)
    ImageView tv_above_return;
    @ViewInject(id = R.id.tv_above_click)
    ImageView tv_above_click;
    @ViewInject(id = R.id.view_loading)
    LinearLayout view_loading;
    @ViewInject(id = R.id.view_load_fail)
    LinearLayout view_load_fail;
    @ViewInject(id = R.id.bn_refresh, click = "bn_refresh")
    Button bn_refresh;
    /**
     * Community id read from the launching intent's "id" extra; it is sent with every list and
     * join request.
     */
    String communityid;
    /**
     * Cached account and user id, read once in onCreate with "" as the default when nothing is
     * cached.
     */
    String thisAccount;
    String thisUserid;
    PullToRefreshView mPullToRefreshView;
    ListView listView;
    MyAdapter myAdapter;
    /**
     * Backing list shared by the adapter, the click listener and the response parser. Each row is
     * a map of the string fields copied from one JSON entry.
     */
    private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view2);
        // getExtras() must be non-null here, because the result is dereferenced directly.
        communityid = getIntent().getExtras().getString("id");
        thisAccount = SharedPreferencesCache.cacheGet("useraccount", "", this);
        thisUserid = SharedPreferencesCache.cacheGet("userid", "", this);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        listView = (ListView) findViewById(R.id.mylist);
        myAdapter = new MyAdapter(this);
        listView.setAdapter(myAdapter);
        // page and pid are field initializers, so they already hold 0 and "0" here even though
        // they are declared further down. The first request therefore asks for the top level.
        getMoreOrNewItem(page, "", "", pid);
        // 点击Item
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's getItem returns null, so the row is looked up in mItems by
                // position instead.
                Map<String, Object> item = mItems.get(position);
                String Lid = "" + item.get("id");
                String type = "" + item.get("type");
                // 房屋和商铺没有下级，直接申请加入
                if ("3".equals(type) || "4".equals(type)) {
                    hint_but(Lid);
                } else {
                    // 点击item清空数据继续加载
                    mItems.clear();
                    myAdapter.notifyDataSetChanged();
                    view_loading.setVisibility(View.VISIBLE);
                    page = 0;
                    pid = Lid;
                    getMoreOrNewItem(page, "", "", pid);
                }
            }
        });
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        tv_above_return.setVisibility(View.VISIBLE);
        tv_above_click.setVisibility(View.GONE);
        tv_above_title.setText("请选择");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    // 返回键
    public void back(View v) {
        this.finish();
    }

    /**
     * 刷新点击事件
     */

    public void bn_refresh(View v) {
        // A reload is only allowed when a user id is cached; otherwise the user is told to log in.
        // It reuses the current page counter and pid, so it repeats the last query scope.
        if (!"".equals(SharedPreferencesCache.cacheGet("userid", "", this))) {
            view_loading.setVisibility(View.VISIBLE);
            getMoreOrNewItem(page, "", "", pid);
        } else {
            showShortToast("请先登录");
        }
    }

    /**
     * Counter that onSuccess increments after every successful response, whatever page was
     * requested. Header refresh and drill-down reset it to 0.
     */
    private int page = 0; // 分页
    /**
     * Parent id of the level currently shown. "0" is the top level, and it is replaced by the id
     * of each row the user drills into.
     */
    String pid = "0"; // 默认获取最上级的父级id

    /**
     * The pid parameter shadows the field of the same name, so the request uses the argument. Only
     * pagez decides whether the old rows are dropped.
     */
    public void getMoreOrNewItem(final int pagez, String parm, String parmm, String pid) {
        AjaxParams params = new AjaxParams();
        params.put("communityid", communityid);
        params.put("page", pagez + "");
        params.put("parm", parm);
        params.put("parmm", parmm);
        params.put("pid", pid);
        FinalHttp fh = new FinalHttp();
        fh.post("http://www.community-service.example/api/getApiFindCommunityHouseList", params,
                new AjaxCallBack<Object>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        view_load_fail.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoading(long count, long current) {
                        super.onLoading(count, current);
                    }

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        // A page-0 response replaces the list, and any other page is appended to
                        // it. For example, after the first load page is 1, and a footer pull sends
                        // 2 and adds rows after the existing ones.
                        if (pagez == 0) {
                            mItems.clear();
                        }
                        page++;
                        view_loading.setVisibility(View.GONE);
                        // The counter has already been incremented before parsing, so a status
                        // other than "1" or a parse error still advances it.
                        dealMyDatas(t);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        showShortToast(strMsg);
                        view_loading.setVisibility(View.GONE);
                        // Only the failure panel is shown here; its refresh button calls
                        // bn_refresh to retry.
                        view_load_fail.setVisibility(View.VISIBLE);
                    }
                });

    }

    /** 解析json区域 */
    public void dealMyDatas(Object datas) {
        try {

            if (datas != null) {
                JSONObject jsonData = new JSONObject(datas.toString());
                // getString throws if the key is absent, and the catch below then only logs. The
                // same holds for every per-entry field in the loop.
                String status = jsonData.getString("status");
                String info = jsonData.getString("info");
                if ("1".equals(status)) {
                    // 正确
                    JSONArray DataList = jsonData.getJSONArray("datas");
                    for (int i = 0; i < DataList.length(); i++) {
                        JSONObject jsonObject2 = DataList.getJSONObject(i);
                        // These locals shadow the activity's pid and communityid fields. The
                        // fields keep their values, and the parsed values are only stored in the
                        // row map.
                        String id = jsonObject2.getString("id");
                        String pid = jsonObject2.getString("pid");
                        String communityid = jsonObject2.getString("communityid");
                        String name = jsonObject2.getString("name");
                        String code = jsonObject2.getString("code");
                        String commet = jsonObject2.getString("commet");
                        String introduce = jsonObject2.getString("introduce");
                        String pdate = jsonObject2.getString("pdate");
                        String headurl = jsonObject2.getString("headurl");
                        String lon = jsonObject2.getString("lon");
                        String lat = jsonObject2.getString("lat");
                        String createtime = jsonObject2.getString("createtime");
                        String createaccount = jsonObject2.getString("createaccount");
                        String approverflag = jsonObject2.getString("approverflag");
                        String deleteflag = jsonObject2.getString("deleteflag");
                        String ordernumber = jsonObject2.getString("ordernumber");
                        String type = jsonObject2.getString("type");
                        String seq = jsonObject2.getString("seq");
                        String area = jsonObject2.getString("area");
                        String communityname = jsonObject2.getString("communityname");

                        Map<String, Object> item = new HashMap<String, Object>();
                        item.put("id", id);
                        item.put("pid", pid);
                        item.put("communityid", communityid);
                        item.put("name", name);
                        item.put("code", code);
                        item.put("commet", commet);
                        item.put("introduce", introduce);
                        item.put("pdate", pdate);
                        item.put("headurl", headurl);
                        item.put("lon", lon);
                        item.put("lat", lat);
                        // The raw creation time is stored already formatted with the yyyy-MM-dd
                        // pattern.
                        item.put("createtime", TimeSpanUtil.getStrTime(createtime, "yyyy-MM-dd"));
                        item.put("createaccount", createaccount);
                        item.put("approverflag", approverflag);
                        item.put("deleteflag", deleteflag);
                        item.put("ordernumber", ordernumber);
                        item.put("type", type);
                        item.put("seq", seq);
                        item.put("area", area);
                        item.put("communityname", communityname);
                        // If an entry is missing a key, the exception stops the loop here. Rows
                        // added before it stay in mItems and are shown by the refresh in the catch
                        // block.
                        mItems.add(item);
                    }
                } else {
                    // 没有成功处理
                    showShortToast(info);
                }
                myAdapter.notifyDataSetChanged();
                // This check also runs after a non-success status, so an empty list can produce
                // two toasts: the server's info and this message.
                if (mItems.size() == 0) {
                    showShortToast("没有下级数据，不能加入");
                }
            }

        } catch (Exception e) {
            Logger.debug(e.getMessage());
            myAdapter.notifyDataSetChanged();
        }

    }

    /** 弹窗提示 */
    public void hint_but(final String Lid) {
        // The confirm button sends the join request for the chosen leaf id. The cancel listener
        // does nothing, so the dialog simply closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否申请加入本社区?");
        builder.setTitle("确定是否申请?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 点击确认
                getMoreOrNewItemAdd(thisUserid, Lid);
            }

        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /** 增加接口 */
    public void getMoreOrNewItemAdd(String userid, String LPid) {
        // LPid carries the id of the selected house or shop row. userid and account come from the
        // values cached in onCreate.
        AjaxParams params = new AjaxParams();
        params.put("userid", userid);
        params.put("communityid", communityid);
        params.put("LPid", LPid);
        params.put("account", thisAccount);
        FinalHttp fh = new FinalHttp();
        fh.post("http://www.community-service.example/api/communityAdd", params, new AjaxCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                dealMyDatasAdd(t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Network failures show a fixed message rather than strMsg, unlike the list
                // request.
                showShortToast("网络连接出错");
            }
        });

    }

    /**
     * The server's info text is always shown. The activity finishes only on status "1", so on
     * failure the user stays on the same level. A null response or a parse error is ignored apart
     * from the log.
     */
    public void dealMyDatasAdd(Object datas) {
        if (datas != null) {
            try {
                JSONObject jsonData = new JSONObject(datas.toString());
                String status = jsonData.getString("status");
                String info = jsonData.getString("info");
                showShortToast(info);
                if ("1".equals(status)) {
                    // 正确
                    this.finish();
                }
            } catch (Exception e) {
                Logger.debug(e.getMessage());
            }
        }
    }

    // 上拉加载
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Asks for one page past the current counter under the current pid. Because that value is
        // never 0, the response is appended to mItems.
        getMoreOrNewItem(page + 1, "", "", pid);
        // 1s就让菊花被绕完了
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {

                // The footer spinner is dismissed after a fixed 1000 ms, whether or not the
                // request has finished.
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }, 1000);

    }

    // 下拉刷新
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resetting to 0 makes the response replace the current level's rows instead of appending
        // to them.
        page = 0;
        getMoreOrNewItem(page, "", "", pid);
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {

                mPullToRefreshView.onHeaderRefreshComplete();
            }
        }, 1000);

    }

    /**
     * Renders mItems directly. getItem and getItemId are placeholders, so callers must index
     * mItems themselves.
     */
    class MyAdapter extends BaseAdapter {
        private Context mContext;

        public MyAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // The null guard returns 0 rows, although mItems is initialized at construction and
            // only ever cleared, not nulled.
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
            Map<String, Object> item = mItems.get(position);
            String s = "" + item.get("id");
            String communityname = "" + item.get("communityname");
            String area = "" + item.get("area");
            String type = "" + item.get("type");

            View view = convertView;
            // A recycled row view is reused and only inflated when none is supplied. All three
            // text fields are overwritten below, so no stale text survives reuse.
            if (view == null) {
                view = View.inflate(mContext, R.layout.personal_community_cell, null);
            }
            // 0子社区 1楼盘 2单元 3房屋 4商铺
            if ("0".equals(type)) {
                type = "子社区";
            } else if ("1".equals(type)) {
                type = "楼盘";
            } else if ("2".equals(type)) {
                type = "单元";
            } else if ("3".equals(type)) {
                type = "房屋";
            } else if ("4".equals(type)) {
                type = "商铺";
            }
            TextView Tdatail = (TextView) view.findViewById(R.id.community_name);
            Tdatail.setText("类型:" + type);
            TextView Ttype = (TextView) view.findViewById(R.id.community_address);
            Ttype.setText("楼盘:" + communityname);
            TextView Tman = (TextView) view.findViewById(R.id.community_attestation);
            // The area is shown exactly as the server sent it, with no formatting.
            Tman.setText("面积（㎡）:" + area);

            return view;
        }

    }

}
