/*
 * Builds an order-confirmation screen for the cart goods whose ids arrive in the "gids" extra.
 * onCreate starts two POSTs. One loads the goods: dealMyDatas parses them into mItems and into
 * per-shop lists, goodsList renders the goods rows and sums OrderMoney, and goodsSendType renders
 * one delivery row per shop. The other loads the user's addresses and preselects the first one.
 * Child screens send back an address (result code 1) or a delivery method (result code 2) through
 * onActivityResult, which updates addressId, Sid_Oid and the shown total. The confirm button
 * checks the payment choice and address, then posts the order and, on success, opens the result
 * screen and finishes.
 */
package com.belmevio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;
import com.common.Logger;
import com.common.SharedPreferencesCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingAddOrderNews extends FinalBaseActivity 
{
	@ViewInject(id=R.id.tv_above_return,click="back")
	ImageView tv_above_return;
	@ViewInject(id=R.id.tv_above_title)
	TextView tv_above_title;
	@ViewInject(id=R.id.tv_above_click)
	ImageView tv_above_click;
	String thisAccount;
	String thisUserid;
	@ViewInject(id=R.id.send_address)
	TextView send_address;
	@ViewInject(id=R.id.change_address,click="change_address")
	Button change_address;
	@ViewInject(id=R.id.add_address,click="add_address")
	Button add_address;	
	@ViewInject(id=R.id.list_view_but,click="but")//右边按钮，确认
	Button list_view_but;
	/**
	 * One delivery-method label per shop, appended in the same order as orgIdList, so a shop's
	 * index in orgIdList finds its label in onActivityResult.
	 */
	ArrayList<TextView> send_type = new ArrayList <TextView>();
	
	private FinalBitmap fb;
	@ViewInject(id=R.id.linearlayout_send_type)
	LinearLayout linearlayout_send_type;
	@ViewInject(id=R.id.linearlayout_view)
	LinearLayout linearlayout_view;//列表总加载显示的控件
	/**
	 * Cart goods from the goods response, one map of string values per row; goodsList reads it for
	 * rendering and dealCreateOrder reads it for the goods names.
	 */
	private ArrayList<Map<String,Object>> mItems = new ArrayList<Map<String,Object>>();
	/**
	 * Addresses from the address response; entries are appended and the first one becomes the
	 * default delivery address.
	 */
	private ArrayList<Map<String,Object>> mItemsAddress = new ArrayList<Map<String,Object>>();
	/**
	 * Incremented on each successful goods load.
	 */
	private int page = 0;
	
	/**
	 * Running sum of quantity times price over every row goodsList renders; it starts at zero and
	 * nothing shown here resets it.
	 */
	Double OrderMoney = 0.00;
	
	/**
	 * Null until dealAddress picks the first address or an address screen replies with result code
	 * 1; but() refuses to order while it is null, empty or "null".
	 */
	String addressId;
	@ViewInject(id=R.id.leave_word) EditText leave_word;
	@ViewInject(id=R.id.radioGroup_score) RadioGroup radioGroup_score;
	/**
	 * Both set by radio_score; payId is checked in but() and sent as the "pay" parameter.
	 */
	String payCode="";//支付方式
	String payId="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_add_order_news);//设置页面
        // The extras must contain "gids"; its list replaces the empty list the field starts with
        // and is later sent as its toString form, e.g. "[12, 15]".
        gids = getIntent().getExtras().getStringArrayList("gids");//创建订单的商品id
		
		thisAccount = SharedPreferencesCache.cacheGet("useraccount", "", ShoppingAddOrderNews.this);
		thisUserid = SharedPreferencesCache.cacheGet("userid", "", ShoppingAddOrderNews.this);
		
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.button_user_help);
		fb.configLoadfailImage(R.drawable.button_user_help);
		
		radioGroup_score.setOnCheckedChangeListener(new radio_score());//选择支付方式侦听器
		
		// The goods and address requests run at the same time and may finish in either order.
		getMoreOrNewItem(0,thisUserid,gids.toString());//获取购物车商品详情
		
		getApiFindGoodsAddress(thisUserid);//获取收货地址
		
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("商品下单");
		list_view_but.setText("确定");
		list_view_but.setVisibility(View.VISIBLE);
		
		// Only the change button is offered for addresses on this screen.
		add_address.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Confirming the dialog closes the activity, so this is used when ordering cannot go on.
	 */
	public void messageShow(String message)
	{
		AlertDialog.Builder builder =new AlertDialog.Builder(ShoppingAddOrderNews.this);
	    builder.setMessage(message);
	    builder.setPositiveButton("确定",new DialogInterface.OnClickListener()
		{
	        @Override
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	finish();	
	        }
		});
	    builder.create().show();
	}
	
	/**
	 * Maps each radio button to a payment code and id; radio2 clears both, so but() then treats
	 * payment as not chosen.
	 */
	private class radio_score implements RadioGroup.OnCheckedChangeListener 
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
        	switch (checkedId) 
        	{
				case R.id.radio0:
					payCode = "cardWs";
					payId="4";
					break;
				case R.id.radio1:
					payCode = "alipay";
					payId="2";
					break;
				case R.id.radio2:
					payCode = "";
					payId="";
					break;
				case R.id.radio3:
					payCode = "notpay";
					payId="5";
					break;
				default:
					break;
			}
        }
    }
	
	public void back(View v)
	{
		finish();
	}
	
	//<!--点击button-->
	public void but(View v)
	{
		if("".equals(payId)||payId==null||"null".equals(payId))
		{
			showShortToast("请选择支付方式");
		}
		else
		{
			// Sid_Oid holds one "deliveryId_shopId" entry per shop and is sent as the shipping
			// list together with the comma-joined goods ids.
			if("".equals(addressId)||addressId==null||"null".equals(addressId))
			{
				showShortToast("您还没有填写收货地址，请添加一条收货地址后重试!");
			}
			else
			{
				//商品下单
				getApiCreateOrder(thisUserid, payId, gids.toString(), addressId, ""+leave_word.getText(), Sid_Oid.toString());
			}
		}
	}
	
	/**
	 * Opens the address picker with request code 0; its reply is recognized by result code 1, not
	 * by request code.
	 */
	public void change_address(View v)
	{
		Intent it = new Intent(this,SelectHaveGoodsAddress.class);
		Bundle bundle = new Bundle();
		bundle.putString("thisUserid", thisUserid);
		bundle.putString("doType", "1");
		it.putExtras(bundle);
		this.startActivityForResult(it, 0);
	}
	
	public void add_address(View v)
	{
		openActivity(ShoppingOrderAddRegion.class);
	}
	
	//<!--获取购物车商品-->
    public void getMoreOrNewItem(int pageNo,String userid,String gid)//获取商品数据
    {
    	// gid is a list's toString form, and the brackets are removed so "[12, 15]" is sent as
    	// "12, 15".
    	AjaxParams params = new AjaxParams();
	    params.put("userid",userid);
	    params.put("gid",gid.replace("[", "").replace("]", ""));
	    params.put("page", ""+pageNo);
	    
	    FinalHttp fh = new FinalHttp();
	    fh.post("http://www.shop.example/api/mobileOrderCarGoods", params,new AjaxCallBack<Object>()
	    {
	        @Override
	        public void onStart() 
	        {
	            super.onStart();
	        }

	        @Override
	        public void onLoading(long count, long current) 
	        {
	            super.onLoading(count, current);
	        }

	        @Override
	        public void onSuccess(Object t) 
	        {
	            super.onSuccess(t);
	            // Cleared so mItems holds only this response's goods; the shop lists and views
	            // already added are not cleared here.
	            mItems.clear();
				page ++;
				dealMyDatas(t);
	        }

	        @Override
	        public void onFailure(Throwable t, int errorNo, String strMsg)
	        {
	        	super.onFailure(t, errorNo, strMsg);
	        	showShortToast("网络连接出错");
	        }
	    });
    }
    
    public void dealMyDatas(Object datas)//处理请求数据
	{
		try 
		{	    
			if(datas!=null)
			{
				// getString throws when a key is missing; the catch below logs it and shows a
				// dialog that closes the screen.
				JSONObject jsonData = new JSONObject(datas.toString());
			    String status = jsonData.getString("status");
			    String info = jsonData.getString("info");
			    String path = jsonData.getString("path");
			    
			    // The server's info text is toasted whatever the status is.
			    showShortToast(info);
				    
			    if("1".equals(status))//获取购物车商品
				{
				    String goodImg,goodBrief;
					JSONArray DataList = jsonData.getJSONArray("datas");
					for (int i = 0; i < DataList.length(); i ++) 
					{
						JSONObject jsonObject2 = DataList.getJSONObject(i);
//						图片的前缀
						goodImg = "";
						String GImg = jsonObject2.getString("goodImg");
						// An empty or "null" image leaves goodImg empty; otherwise the server's
						// path prefix is joined on, e.g. "img/" + "a.jpg" gives "img/a.jpg".
						if (!("null".equals(GImg)||"".equals(GImg)||GImg == null)) 
						{
							goodImg = path+GImg;
						}
//						商品简介
						goodBrief = jsonObject2.getString("goodBrief");
//						所属店铺名称
						String orgName = jsonObject2.getString("orgName");
//						所属店铺id
						String orgId = jsonObject2.getString("orgId");
						
						// Only the first goods item of each shop adds to orgIdList, orgNameList
						// and Sid_Oid, keeping the three lists index-aligned; goods from shops 7,
						// 7, 9 give orgIdList [7, 9] and Sid_Oid ["0_7", "0_9"], where "0" stays
						// until a delivery method is picked.
						if(orgIdList.size()==0)
						{
							orgIdList.add(orgId);
							orgNameList.add(orgName);
							Sid_Oid.add("0_"+orgId);
						}
						else
						{
							if(orgIdList.contains(orgId))
							{
								
							}
							else
							{
								orgIdList.add(orgId);
								orgNameList.add(orgName);
								Sid_Oid.add("0_"+orgId);
							}
						}
						
						
//						　购物车数据数组
						JSONObject DataObj = jsonObject2.getJSONObject("sc");
//						　session id
						String sessionId = DataObj.getString("sessionId");
						String marketPrice = DataObj.getString("marketPrice");
						String goodsNumber = DataObj.getString("goodsNumber");
						String isReal = DataObj.getString("isReal");
						String goodsSn = DataObj.getString("goodsSn");
						String parentId = DataObj.getString("parentId");
						String userId = DataObj.getString("userId");
						String goodsId = DataObj.getString("goodsId");
						String isGift = DataObj.getString("isGift");
						String recType = DataObj.getString("recType");
						String recId = DataObj.getString("recId");
						String goodsName = DataObj.getString("goodsName");
						String goodsPrice = DataObj.getString("goodsPrice");
						
		        		Map<String,Object> item = new HashMap<String,Object>();
		        		item.put("goodImg",goodImg);
						item.put("goodBrief", goodBrief);//商品描述
						item.put("recId", recId);
						item.put("goodsId",goodsId);//商品的id号
						item.put("goodsName",goodsName);//商品的名称
						item.put("goodsNumber",goodsNumber);//商品的数量
						item.put("goodsPrice",goodsPrice);//商品的价格
						item.put("goodsSn", goodsSn);
						item.put("isGift", isGift);
						item.put("isReal", isReal);
						item.put("marketPrice",marketPrice);//商品的市场价
						item.put("parentId",parentId);
						item.put("recType",recType);
						item.put("sessionId",sessionId);
						item.put("userId",userId);
						
						item.put("orgName",orgName);//商品的所属店铺名称
						item.put("orgId",orgId);//商品的所属店铺id
						
		        		mItems.add(item);   
					}
			    }
			    // These run even when status is not "1" and then render whatever mItems and
			    // orgIdList already hold.
			    goodsList();//页面加载
			    goodsSendType();//配送方式加载
			    // With goods from more than one shop, the dialog closes the screen when it is
			    // confirmed.
			    if(orgIdList.size()>1)//商家列表在购物车商品返回后才有
			    {
			    	//暂不支持不同商家的商品同时下单
			    	messageShow("暂不支持不同商家的商品同时下单，请重新下单");
			    }
			}
		}
		catch (Exception e) 
		{
			Logger.debug(e.getMessage());
			messageShow("获取商品信息失败，请重新下单");
		}
	}
	
    /**
     * Inflates one row per goods item and adds quantity times price to OrderMoney, e.g. 3 × 12.5
     * adds 37.5; a non-numeric quantity or price throws, and the exception reaches the catch in
     * dealMyDatas.
     */
    public void goodsList()//循环加载商品
    {
		if(mItems.size()>0)
		{
			for (int i = 0; i < mItems.size(); i ++) 
			{
				View view =ShoppingAddOrderNews.this.getLayoutInflater().inflate(R.layout.shopping_add_order_news_cell,null);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				linearlayout_view.addView(view,params);//把自控件加入到父组件中
				
				Map<String,Object> item = mItems.get(i);
				
				String orgName = ""+item.get("orgName");
				String goodsId = ""+item.get("goodsId");
				String goodsName = ""+item.get("goodsName");
				String goodsNumber = ""+item.get("goodsNumber");
				String goodsPrice = ""+item.get("goodsPrice");
				String goodImg= ""+item.get("goodImg");
				
				Double AllMoney = Double.parseDouble(goodsNumber)*Double.parseDouble(goodsPrice);
				OrderMoney = OrderMoney + AllMoney;
				
				TextView goods_text = (TextView)view.findViewById(R.id.evaluate_text);
				goods_text.setText(goodsName);
				TextView shop_name = (TextView)view.findViewById(R.id.shop_name);
				shop_name.setText("商家："+orgName);
				TextView goods_sum = (TextView)view.findViewById(R.id.evaluate_sum);
				goods_sum.setText("数量："+goodsNumber);
				TextView goods_money = (TextView)view.findViewById(R.id.evaluate_money);
				goods_money.setText("总价(元)："+AllMoney);
				ImageView evaluate_img = (ImageView)view.findViewById(R.id.evaluate_img);
				fb.display(evaluate_img, goodImg);
			}
			// The total is shown in red through an HTML font tag.
			all_money.setText(Html.fromHtml("订单总价(元)：<font color=\"#DF0101\" >"+OrderMoney+"</font>"));//订单总价	
		}
	}
	
	@ViewInject(id=R.id.all_money)
	TextView all_money;//订单总额
	
	/**
	 * Adds one row per shop in orgIdList order, shading even and odd indexes differently, and
	 * starts each shop's label at the default method; the change link opens SelectSendGoodsType
	 * for that shop with request code 0, and its reply arrives with result code 2.
	 */
	public void goodsSendType()//循环加载配送方式
    {
		if(orgIdList.size()>0)
		{
			for (int i = 0; i < orgIdList.size(); i ++) 
			{
				View view =ShoppingAddOrderNews.this.getLayoutInflater().inflate(R.layout.shopping_goods_send_type_cell,null);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				linearlayout_send_type.addView(view,params);//把自控件加入到父组件中
				
				// Final so the click listener can capture this shop's id.
				final String Oid = orgIdList.get(i);//商店的id
				String Oname = orgNameList.get(i);//商店的名字
				
				LinearLayout shop_bg = (LinearLayout)view.findViewById(R.id.shop_bg);
				if(i%2==0)
				{
					shop_bg.setBackgroundColor(Color.parseColor("#D0F5A9"));
				}
				else
				{
					shop_bg.setBackgroundColor(Color.parseColor("#F3E2A9"));
				}
				
				TextView shop_name = (TextView)view.findViewById(R.id.shop_name);
				shop_name.setText(Oname);	
				final TextView send_type00 = (TextView)view.findViewById(R.id.send_type);
				send_type00.setText("默认配送方式");
				send_type.add(send_type00);
				
				TextView send_type_change = (TextView)view.findViewById(R.id.send_type_change);
				send_type_change.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						Intent it = new Intent(ShoppingAddOrderNews.this,SelectSendGoodsType.class);
						Bundle bundle = new Bundle();
						bundle.putString("oid", Oid);//商店的id
						it.putExtras(bundle);
						startActivityForResult(it, 0);
					}
				});
			}
		}
	}
	
	/**
	 * Shows a yes/no dialog built from the action text; both handlers are empty, so either button
	 * only dismisses it.
	 */
	public void hint_but(final String action,final String id)//确定是否使用
	{
		AlertDialog.Builder builder =new AlertDialog.Builder(ShoppingAddOrderNews.this);
	    builder.setMessage("是否"+action+"?");
	    builder.setTitle("确定要"+action+"?");
	    builder.setPositiveButton("确认",new DialogInterface.OnClickListener()
		{
	        @Override
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	
	        }
		});
	    builder.setNegativeButton("取消",new DialogInterface.OnClickListener()
		{
	        @Override
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	
	        }
		});
	    builder.create().show();	
	}

    /**
     * orgNameList, orgIdList and Sid_Oid share indexes: entry i of each belongs to the same shop.
     */
    ArrayList<String> orgNameList = new ArrayList<String>();
    ArrayList<String> orgIdList = new ArrayList<String>();
    ArrayList<String> Sid_Oid = new ArrayList<String>();
    ArrayList<String> gids = new ArrayList<String>();

    /**
     * Both child screens are started with request code 0, so only the result code tells which one
     * replied.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);//调用父级同名方法
		if(1==resultCode)// 结果码一致
		{
			Bundle bundle = data.getExtras();//获取意图绑定的数据
			// Concatenating with "" turns a missing value into the string "null", which but()
			// rejects.
			addressId =""+ bundle.get("address_id");
			send_address.setText(""+bundle.get("districtName"));
		}
		if(2==resultCode)
		{
			Bundle bundle = data.getExtras();//获取意图绑定的数据
			String sendId = bundle.getString("sendId");
			String OrgId = bundle.getString("orgId");
			String isPay = bundle.getString("isPay");
			String sendMoney = bundle.getString("sendMoney");
			String name = bundle.getString("name");
			
			// The shown total is the goods sum plus the fee of the latest pick only, e.g. 37.5 + 8
			// gives 45.5; a later pick for another shop replaces that fee rather than adding to
			// it.
			if(!("".equals(sendMoney)||"null".equals(sendMoney)||sendMoney==null))
			{
				Omoney = OrderMoney+Double.parseDouble(sendMoney);	
				all_money.setText(Html.fromHtml("订单总价(元)：<font color=\"#DF0101\" >"+Omoney+"</font>"));
			}
			
			// Removing and re-inserting at the shop's index replaces its entry, e.g. sendId 3 for
			// shop 9 turns "0_9" into "3_9" without moving other shops.
			if(orgIdList.contains(OrgId))
			{
				Sid_Oid.remove(orgIdList.indexOf(OrgId));
				Sid_Oid.add(orgIdList.indexOf(OrgId), sendId+"_"+OrgId);//配送方式与商家id
			}
			send_type.get(orgIdList.indexOf(OrgId)).setText(name);//配送方式
		}
	}
	
	/**
	 * Stays 0.0 until a delivery pick with a fee arrives; dealCreateOrder reports it only when it
	 * is nonzero.
	 */
	Double Omoney = 0.00;
    
	//<!--获取收货地址-->
    public void getApiFindGoodsAddress(String userid)
    {
    	AjaxParams params = new AjaxParams();
	    params.put("userid", userid);
	    
	    FinalHttp fh = new FinalHttp();
	    fh.post("http://www.shop.example/api/mobileFindUserGoodsAddress", params,new AjaxCallBack<Object>()
	    {
	        @Override
	        public void onStart() 
	        {
	            super.onStart();
	        }

	        @Override
	        public void onLoading(long count, long current) 
	        {
	            super.onLoading(count, current);
	        }

	        @Override
	        public void onSuccess(Object t) 
	        {
	            super.onSuccess(t);
				dealAddress(t);
	        }

	        @Override
	        public void onFailure(Throwable t, int errorNo, String strMsg)
	        {
	        	super.onFailure(t, errorNo, strMsg);
	        	showShortToast("网络连接出错");
	        }
	    });
    }
    
    /**
     * Parses the address list into mItemsAddress, makes the first entry the current address and
     * shows it; with no addresses it relabels the change button instead. Parse errors are only
     * logged.
     */
    public void dealAddress(Object datas)//处理请求数据
	{
		try 
		{    
			if(datas!=null)
			{
				JSONObject jsonData = new JSONObject(datas.toString());
			    String status = jsonData.getString("status");
			    String info = jsonData.getString("info");
//			    如果为1的情况下正确获取datas数据
			    if("1".equals(status))
				{
					JSONArray DataList = jsonData.getJSONArray("datas");
					for (int i = 0; i < DataList.length(); i ++) 
					{
						JSONObject DataObj = DataList.getJSONObject(i);
//						　收货地址表主键
						String address_id = DataObj.getString("address_id");
//						　用户主键
						String user_id = DataObj.getString("user_id");
//						　收件人
						String consignee = DataObj.getString("consignee");
//						　邮箱
						String email = DataObj.getString("email");
//						　收件地址
						String address = DataObj.getString("address");
//						　邮编
						String zipcode = DataObj.getString("zipcode");
//						　固定电话
						String tel = DataObj.getString("tel");
//						　手机号
						String mobile = DataObj.getString("mobile");
//						　所在楼
						String sign_building = DataObj.getString("sign_building");
//						　最佳送货时间
						String best_time = DataObj.getString("best_time");
						String districtName = DataObj.getString("districtName");
						
		        		Map<String,Object> item = new HashMap<String,Object>();
		        		item.put("address_id", address_id);
						item.put("user_id", user_id);
						item.put("consignee", consignee);
						item.put("email", email);
						item.put("address", address);
						item.put("zipcode", zipcode);
						item.put("tel", tel);
						item.put("mobile", mobile);
						item.put("sign_building", sign_building);
						item.put("best_time", best_time);
						item.put("districtName", districtName);
		        		mItemsAddress.add(item);   
					}		        	  
			    }
			    // Runs whatever the status is, so addresses from an earlier call would still be
			    // used.
			    if(mItemsAddress.size()>0)
				{
					Map<String,Object> item = mItemsAddress.get(0);
					
					addressId = ""+item.get("address_id");
					send_address.setText(item.get("districtName")+" "+item.get("address")+" （"+item.get("consignee")+"收）  "+item.get("mobile")+"  "+item.get("zipcode"));
				}
				else
				{
					change_address.setText("选择收货地址");
				}
			}
		}
		catch (Exception e) 
		{
			Logger.debug(e.getMessage());
		}
	}
    
    /**
     * Strips the list brackets from gids and ships, e.g. Sid_Oid ["0_7", "0_9"] is sent as "0_7,
     * 0_9".
     */
    public void getApiCreateOrder(String userid,String pay,String gids,String addr,String lMsn,String ships)//提交订单
    {
    	AjaxParams params = new AjaxParams();
	    params.put("userid", userid);
	    params.put("pay", pay);
	    params.put("gids", gids.replace("[", "").replace("]", ""));
	    params.put("addr", addr);
	    params.put("lMsn", lMsn);
	    params.put("ships", ships.replace("[", "").replace("]", ""));
	    
	    FinalHttp fh = new FinalHttp();
	    fh.post("http://www.shop.example/api/mobileCreateGoodsOrder", params,new AjaxCallBack<Object>()
	    {
	        @Override
	        public void onStart() 
	        {
	            super.onStart();
	            // The confirm button stays disabled while the order is posted; failure, a non-"1"
	            // status or a parse error enables it again, which blocks duplicate submissions.
	            list_view_but.setClickable(false);//禁用
	        }

	        @Override
	        public void onLoading(long count, long current) 
	        {
	            super.onLoading(count, current);
	        }

	        @Override
	        public void onSuccess(Object t) 
	        {
	            super.onSuccess(t);
	            dealCreateOrder(t);
	        }

	        @Override
	        public void onFailure(Throwable t, int errorNo, String strMsg)
	        {
	        	super.onFailure(t, errorNo, strMsg);
	        	showShortToast("网络连接出错");
	        	list_view_but.setClickable(true);//启用
	        }
	    });
    }
    
    /**
     * On status "1" it packs the server info, mobile, order id, payment id, goods names and total
     * into the result screen's extras, starts that screen and finishes this one; otherwise it
     * toasts info and enables the button again.
     */
    public void dealCreateOrder(Object datas)//处理请求数据
	{
		try 
		{
			
			if(datas!=null)
			{
				JSONObject jsonData = new JSONObject(datas.toString());
			    String status = jsonData.getString("status");
			    String info = jsonData.getString("info");
			    
			    if("1".equals(status))
				{
			    	String mobile = jsonData.getString("mobile");
			    	String oId = jsonData.getString("oId");
			    	
			    	Intent it = new Intent(ShoppingAddOrderNews.this,ShoppingAddOrderNewsResult.class);
					Bundle bundle = new Bundle();
			    	bundle.putString("info", info);//提交订单成功信息
			    	bundle.putString("mobile", mobile);//手机号
			    	bundle.putString("payId", payId);//支付方式
			    	bundle.putString("oId", oId);//订单号
			    	
			    	// The goods names are joined with a trailing comma, e.g. "A,B,".
			    	String Gname = "";
			    	for (int i = 0; i < mItems.size(); i ++) 
					{
						Map<String,Object> item = mItems.get(i);
						String goodsName = ""+item.get("goodsName");
						Gname = Gname+goodsName+",";
					}
			    	bundle.putString("goodName", Gname);//商品名称
			    	
			    	// The total that includes a delivery fee is reported when one was set;
			    	// otherwise it is the goods-only sum.
			    	if(Omoney.doubleValue() != 0.0)
					{
				    	bundle.putString("Omoney", ""+Omoney);//订单总价
					}
			    	else
					{
				    	bundle.putString("Omoney", ""+OrderMoney);//订单总价
					}
			    	
					it.putExtras(bundle);//意图绑定数据
					startActivityForResult(it, 0);
					// Finishing right after starting the result screen means back navigation does
					// not return to this form.
					finish();
					
			    } 
			    else
				{
			    	showShortToast(info);
			    	list_view_but.setClickable(true);//启用
				}
			}
		}
		catch (Exception e) 
		{
			Logger.debug(e.getMessage());
			showShortToast("提交订单失败，请重试");
			list_view_but.setClickable(true);//启用
		}
	}
}
