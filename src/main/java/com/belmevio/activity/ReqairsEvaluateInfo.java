/*
 * Collects a written evaluation and a satisfaction level for one record and posts them to the
 * evaluation endpoint. The record id arrives in the "id" extra. The level button opens ConsultType
 * for request 100, and onActivityResult keeps the returned value in Value and shows its label on
 * the button. list_view_but checks the text and Value, then calls getApiAddEvaluate.
 * dealAddEvaluate shows the server's info and, on status "1", finishes with result code 1 so the
 * caller can react. A second path, dealMyDatas plus select_this_list and messageShow, loads
 * parameter rows into parallel lists and posts a picked row's value after a confirm dialog.
 */
package com.belmevio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;
import com.common.Logger;
import com.common.SharedPreferencesCache;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReqairsEvaluateInfo extends FinalBaseActivity {

	
	/**
	 * These four lists are filled together in dealMyDatas, so index i in each belongs to the same
	 * server row; select_this_list depends on that alignment.
	 */
	List<String> listregion = new ArrayList<String>();
	List<String> listregionpid = new ArrayList<String>();
	List<String> listregionid = new ArrayList<String>();
	List<String> parameter_no_List = new ArrayList<String>();

	@ViewInject(id = R.id.list_view_but, click = "list_view_but")
	Button list_view_but;

	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;

	@ViewInject(id = R.id.tv_above_return, click = "back")
	ImageView tv_above_return;

	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;

	@ViewInject(id = R.id.evaluate_text)
	EditText evaluate_text;

	@ViewInject(id = R.id.consult_type_but)
	Button consult_type_but;

	String thisAccount;
	String thisUserid;
	/**
	 * Holds the rank chosen in ConsultType; it stays null until that screen returns result code 1,
	 * which list_view_but checks before posting.
	 */
	String Value;
	String eid;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reqairs_evaluate_info_activity);

		list_view_but.setVisibility(View.VISIBLE);
		list_view_but.setText("确定");
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("选择满意度");

		// Both reads default to "" when nothing is cached; thisUserid is sent as the userid field
		// of the evaluation.
		thisAccount = SharedPreferencesCache.cacheGet("useraccount", "", this);
		thisUserid = SharedPreferencesCache.cacheGet("userid", "", this);

		Intent mIntent = getIntent();
		// getExtras() must be non-null here, so the launching screen has to pass an "id" extra;
		// ReqairsNewsActivity does.
		eid = mIntent.getExtras().getString("id");		
		
		
		consult_type_but.setOnClickListener(new type_but());

		
	}
	
    private class type_but implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The "type" extra selects which parameter set ConsultType offers; request code 100 is
			// not checked on return, only the result code.
			Intent intent = new Intent(ReqairsEvaluateInfo.this, ConsultType.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", "evaluateParame");
			bundle.putString("title", "请选择满意度");
			intent.putExtras(bundle);
			startActivityForResult(intent, 100);

			
		}
    	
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

	public void list_view_but(View v) {
		

		// Concatenating with "" turns the Editable into a String, so text is never null here.
		String text=evaluate_text.getText()+"";
        // Rejects an empty entry and the literal text "null" before the level check runs.
        if("".equals(text)||"null".equals(text)||text==null){
        	showShortToast("请输入评价内容");
        	
        }else{
        	if("".equals(Value)||"null".equals(Value)||Value==null){
        		showShortToast("请选择满意度");
        	}else{
        		// The typed text goes in as evaluate and the chosen Value as rank.
        		getApiAddEvaluate(eid, Value, thisUserid, text);
        		
        	}
        	
        }
        
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 counts as a selection, and then data must carry extras: "regionpid"
		// is kept as the rank and "type" is shown as the button label.
		if(1==resultCode){
			String type =data.getExtras().getString("type");
			Value =data.getExtras().getString("regionpid");
			
			consult_type_but.setText(type);
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	/**
	 * Asks for confirmation using the picked row's label; confirming posts rid as the rank with an
	 * empty evaluation text.
	 */
	public void messageShow(String mesg, final String rid) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("是否评价为：" + mesg + "？");

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				getApiAddEvaluate(eid, rid, thisUserid, "");

			}

		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

			
		});

		builder.create().show();
	}
	

	private class select_this_list implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {

			// All four lists are read at the same position, so a tap on row 2 uses element 2 of
			// each.
			String region = listregion.get(position);
			String regionId = listregionid.get(position);
			String regionpid = listregionpid.get(position);
			String parameterNo = parameter_no_List.get(position);

			messageShow(region, regionpid);

		}
	}

	/**
	 * Results are appended to the four lists by dealMyDatas without clearing them first, so
	 * calling this twice duplicates rows.
	 */
	public void getMoreOrNewItem(String type) {
		AjaxParams params = new AjaxParams();

		params.put("type", type);

		FinalHttp fh = new FinalHttp();

		fh.post("http://www.property-service.example/api/findParameter", params,
				new AjaxCallBack<Object>() {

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
						dealMyDatas(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showShortToast("网络连接出错");
					}
				});

	}

	/**
	 * Expects JSON with "status", "info" and a "datas" array when status is "1"; for example, two
	 * array entries add two items to each list. A missing key makes getString throw, and the catch
	 * only logs, so the lists may be left partly filled.
	 */
	public void dealMyDatas(Object datas) {

		try {

			if (datas != null) {
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");

				if ("1".equals(status)) {
					JSONArray DataList = jsonData.getJSONArray("datas");

					for (int i = 0; i < DataList.length(); i++) {
						JSONObject jsonObject2 = DataList.getJSONObject(i);

						String id = jsonObject2.getString("id");
						String value = jsonObject2.getString("value");
						String parameter_no = jsonObject2
								.getString("parameter_no");
						String name = jsonObject2.getString("name");

						listregion.add(name);
						listregionid.add(id);
						listregionpid.add(value);
						parameter_no_List.add(parameter_no);

						

					}

				}
			}

		} catch (Exception e) {
			Logger.debug(e.getMessage());
		}

	}
	
	/**
	 * Maps the arguments onto the four form fields the evaluation endpoint reads: record id, rank,
	 * user id and evaluation text.
	 */
	public void getApiAddEvaluate(String id,String rank,String userid,String evaluate) {
		
		AjaxParams params = new AjaxParams();

		params.put("id", id);
		params.put("rank", rank);
		params.put("userid", userid);
		params.put("evaluate", evaluate);

		FinalHttp fh = new FinalHttp();

		fh.post("http://www.property-service.example/api/mobilePropertRepairEvaluate",params, new AjaxCallBack<Object>() {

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
						dealAddEvaluate(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// On a network failure only a toast appears and the screen stays open, so
						// the user can submit again.
						showShortToast("网络连接出错");
					}
				});

	}
	
	/**
	 * The server's info message is shown whatever the status. Only status "1" returns result code
	 * 1 and closes the screen, and the caller then hides its evaluate area; any other status
	 * leaves the screen open for another try.
	 */
	public void dealAddEvaluate(Object datas) {

		try {
			if (datas != null) {
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				showShortToast(info);
				if ("1".equals(status)) {
					Intent data = new Intent();
					setResult(1, data);
					finish();

				}
			}

		} catch (Exception e) {
			Logger.debug(e.getMessage());
		}

	}
}
