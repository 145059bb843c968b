/*
 * Lets a user compose a repair request and submit it to a web service, with up to two attached
 * photos. On creation it fills in defaults and asynchronously fetches a type from the server,
 * which sets typeValue. The user may override that type through ConsultType, pick a date, and add
 * images from the camera or a gallery picker; onActivityResult stores each image's file path in
 * the shared photos list and adds a thumbnail. Submitting posts the text fields, and only a status
 * "1" reply triggers the photo upload keyed by the returned goodsid, then closes the screen with
 * result 1.
 */
package com.belmevio.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;
import com.common.Logger;
import com.common.SharedPreferencesCache;
import com.common.util.DateTimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairsAddActivity extends FinalBaseActivity {
	@ViewInject(id=R.id.tv_above_title)
	TextView tv_above_title;
	
    @ViewInject(id=R.id.tv_above_return,click="back")
    ImageView tv_above_return;
    
    @ViewInject(id=R.id.tv_above_click)
    ImageView tv_above_click;
    
    @ViewInject(id=R.id.list_view_but,click="list_view_but")
   	Button list_view_but;
    
    @ViewInject(id=R.id.repairs_title)
    EditText repairs_title;
    
    @ViewInject(id=R.id.repairs_info)
    EditText repairs_info;
    
    @ViewInject(id=R.id.repairs_time,click="time")
    Button repairs_time;
    
    @ViewInject(id=R.id.repairs_type_but,click="repairs_type_but")
    Button repairs_type_but;
    
    @ViewInject(id=R.id.repairs_type)
    Spinner repairs_type;
    
    @ViewInject(id=R.id.linearlayout_img)
    LinearLayout linearlayout_img;
    
    private ArrayAdapter<String> typeAdapter;
    
    /**
     * Fixed labels shown in the repairs_type spinner; the value actually submitted comes from
     * typeValue, not from the spinner.
     */
    private static final String[] type={"日常生活","紧急报修"};
    
    @ViewInject(id=R.id.img_add)
	Button img_add;
    
    @ViewInject(id=R.id.img1)
    ImageView img1;
    
    @ViewInject(id=R.id.img2)
    ImageView img2;
    
    /**
     * Set only when the date dialog is built, so it holds the time of the first showDialog(0)
     * call.
     */
    private Calendar c = null;
    
    String typeid;
    
    String typeValue;
    
    String sexTop;
    
    String ThisUserid;
	
	String ThisCommunityid;
	
	/**
	 * Static, so it outlives any one instance of this screen; onCreate clears it, and it is the
	 * only record of which photos are attached.
	 */
	private static List<String> photos=new ArrayList<String>();
	
	String account;
	
	String parameter_no;
    
	/**
	 * Index 0 opens the camera and index 1 opens a picker, matching the switch in button_addPhoto.
	 */
	private static final String[] items = {"拍照" ,"从本地相册选择"  };
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repairs_add_activity);
		typeAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, type);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		repairs_type.setAdapter(typeAdapter);
		// Missing ids default to an empty string and are still sent as-is by AddInfo.
		ThisUserid=SharedPreferencesCache.cacheGet("userid", "",RepairsAddActivity.this);
		ThisCommunityid=SharedPreferencesCache.cacheGet("communityid","",RepairsAddActivity.this);
		//读取缓存信息
		account = SharedPreferencesCache.cacheGet("useraccount",null, RepairsAddActivity.this);
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("新增报修");
		list_view_but.setVisibility(View.VISIBLE);
		list_view_but.setText("提交");
		repairs_title.setText("物业报修");
		// The date shown before the user picks one is formatted with zero padding, unlike dates
		// set from the dialog.
		Date first=DateTimeUtil.getNDayBeforeCurrentDateTime(1);
		repairs_time.setText(DateTimeUtil.getFormatString(first, "yyyy-MM-dd"));
		// Runs asynchronously; until its reply arrives and sets typeValue, submitting is refused
		// unless a type was chosen in ConsultType.
		getApiFindType("repairsParame");
		// Drops paths left over from an earlier instance, because the list is static and img_add
		// counts it.
		photos.clear();
		// The click listener is set here in code rather than through ViewInject.
		img_add.setOnClickListener(new img_add());
    }
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
    
    public void back(View v){
    	finish();
    }
    
    public void time(View v){
    	showDialog(0);
    }
    
    public void repairs_type_but(View v){
    	Intent intent = new Intent(RepairsAddActivity.this,ConsultType.class);
		Bundle bundle=new Bundle();//存放数据 
		bundle.putString("type","repairsParame"); 
		intent.putExtras(bundle);
		// Request code 100 is not tested in onActivityResult; a type is taken from any result that
		// comes back with code 1.
		startActivityForResult(intent,100);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked before and independently of the request code, so any caller returning result
		// code 1 must supply these extras or getExtras() fails.
		if(1==resultCode){
			String type = data.getExtras().getString("type");
			typeid = data.getExtras().getString("regionid"); 
			typeValue = data.getExtras().getString("regionpid"); 
			parameter_no = data.getExtras().getString("parameter_no"); 
			repairs_type_but.setText(type);
		}
		// Request 4 is the picker from button_addPhoto; the content URI is resolved to a file path
		// because submitPhotos uploads by path.
		if(4==requestCode){
			if (data != null) { 
			    Uri uri = data.getData(); 
			    String path=null;
			    try { 
			    	String[] proj = { MediaStore.Images.Media.DATA };
			    	Cursor actualimagecursor = managedQuery(uri,proj,null,null,null); 
			    	if(actualimagecursor!=null){ 
			    	    ContentResolver cr = this.getContentResolver(); 
			    	    int colunm_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
			    	    actualimagecursor.moveToFirst(); 
			    	    path = actualimagecursor.getString(colunm_index); 
			    	    String lowerPath = path.toLowerCase(Locale.US);
			    	    // Only files ending in jpg, jpeg or png are kept; any other pick is
			    	    // ignored without a message.
			    	    if(lowerPath.endsWith("jpg") || lowerPath.endsWith("jpeg") || lowerPath.endsWith("png")) {
			    	    	// The path is added before decoding, so the catch below can remove it
			    	    	// if decoding throws, keeping photos and thumbnails in step.
			    	    	photos.add(path);
			    	        BitmapFactory.Options options = new BitmapFactory.Options(); 
			                options.inJustDecodeBounds = false; 
			                // A sample size of 10 makes the decoder read a reduced bitmap, which
			                // is enough for a 100-pixel thumbnail.
			                options.inSampleSize = 10; //图片的大小设置为原来的十分之一 
			                InputStream in = cr.openInputStream(uri);
			                Bitmap bmp;
			                try {
			                	bmp = BitmapFactory.decodeStream(in, null, options);
			                } finally {
			                	if (in != null) in.close();
			                }
			                ImageView imageview = new ImageView(this);  
			                // Thumbnails are a fixed 100 by 100 pixels, appended in the order
			                // photos were added.
			                RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams(100,100);//定义组件的高度和宽度  
			                imageview.setImageBitmap(bmp);  
			                linearlayout_img.addView(imageview,btParams);
			            } 
			        }
			    } catch (Exception e) {
			    	if(path!=null){
			    		photos.remove(path);
			    	}
			    	showShortToast("图片读取失败");
				}
			}  
		}else if(3==requestCode){
				if(data != null){ 
		            if(null != data.getExtras())
		            { 
		                Bundle extras = data.getExtras(); 
		                Bitmap photo = (Bitmap) extras.get("data"); 
		                ByteArrayOutputStream baos = new ByteArrayOutputStream();
		                photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		                Uri imgUri = data.getData();
		                // With a URI the path is looked up directly; without one the bitmap is
		                // first saved to the media store so that a path exists.
		                if (data.getData() != null) {
		                    //以下是根据URI获取图片信息  
		                    String[] picProjection = {MediaStore.Images.ImageColumns.DATA};  
		                    Cursor cursor = managedQuery(imgUri, picProjection, null, null, null);  
		                    if(cursor!=null){  
		                        int temp = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);  
		                        cursor.moveToFirst();  
		                        String  imgPath = cursor.getString(temp);  
		                        // A null path means the photo is neither recorded nor shown.
		                        if(imgPath!=null){
		                        	photos.add(imgPath);
		                        	ImageView imageview = new ImageView(this);  
				                    RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams(100,100);//定义组件的高度和宽度  
				                    imageview.setImageBitmap(photo);  
				                    linearlayout_img.addView(imageview,btParams);
		                        }
		                    }
		                } else {
		                    // 没有URI时，先把拍摄的图片存入媒体库再取得路径
		                    String path = null;
		                    Bitmap capturedBitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
		                    // insertImage stores the bitmap and returns its content URI string,
		                    // which is then queried like a picked image.
		                    Uri dataUri = Uri.parse(MediaStore.Images.Media.insertImage(
		                    this.getContentResolver(), capturedBitmap, null, null));  
		                    //以下是根据URI获取图片信息，和以上从相册获取方式相同  
		                    String[] picProjection = {MediaStore.Images.ImageColumns.DATA};  
		                    Cursor cursor = managedQuery(dataUri, picProjection, null, null, null);  
		                    int temp = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);  
		                    cursor.moveToFirst();  
		                    path = cursor.getString(temp);
		                    photos.add(path);
		                    ImageView imageview = new ImageView(this);  
		                    RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams(100,100);//定义组件的高度和宽度  
		                    imageview.setImageBitmap(photo);  
		                    linearlayout_img.addView(imageview,btParams);
		                } 
					}
				}
			}
	}
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Today's date is the dialog's starting value; id 0 from time() is the only id shown here.
        c = Calendar.getInstance();
        Dialog dialog = new DatePickerDialog(
         RepairsAddActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker dp, int year,
                            int month, int dayOfMonth) {
                        // Calendar months start at 0, hence the +1; the result is not zero-padded,
                        // so month index 2 and day 5 give year-3-5 rather than year-03-05.
                        repairs_time.setText(new StringBuilder().append(year)
                                .append("-").append(month + 1).append("-")
                                .append(dayOfMonth));
                    }
                }, c.get(Calendar.YEAR), // 传入年份
                c.get(Calendar.MONTH), // 传入月份
                c.get(Calendar.DAY_OF_MONTH) // 传入天数
                );
        return dialog;
    }
    
    public void list_view_but(View v){
    	// Appending "" turns each field's text into a String, giving "" for an empty field.
    	String repairs_titleString=repairs_title.getText()+"";
    	String reoairs_infoString=repairs_info.getText()+"";
    	String reoairs_timeString=repairs_time.getText()+"";
    	// All three text fields and typeValue must be non-empty; typeValue comes from either the
    	// server lookup or ConsultType.
    	if(!"".equals(repairs_titleString) && !"".equals(reoairs_infoString)
    			&& !"".equals(reoairs_timeString) && typeValue != null && !"".equals(typeValue)){
    		AddInfo(repairs_titleString,typeValue,reoairs_timeString,reoairs_infoString);
    	}else{
    		showShortToast("内容不能为空！");
    	}
    }
    
    /**
     * Sends the form fields as a POST; the reply goes to dealMyDatas and a network failure only
     * shows a toast.
     */
    public void AddInfo(String title,String typeValue,String addDate,String contents){
    	AjaxParams params = new AjaxParams();
		params.put("userid",ThisUserid);
		params.put("communityid",ThisCommunityid);
		params.put("title", title);
		params.put("type", typeValue);
		params.put("addDate", addDate);
		params.put("contents", contents);
		FinalHttp fh = new FinalHttp();
		fh.post("http://service.example/api/propertyMaintainAddApi", params,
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
					public void onFailure(Throwable t,int errorNo,String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showShortToast("网络连接出错");
					}
				});
    }
    
    public void dealMyDatas(Object datas) {
		try {
			if (datas != null) {
				// getString throws if status, info or goodsid is missing, which lands in the catch
				// and shows the failure toast.
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				String goodsid = jsonData.getString("goodsid");
				// The server's info message is shown whatever the status.
				showShortToast(info);
				if ("1".equals(status)) {
					if(photos.size()>0){
						// The photo upload is only started here; it finishes after this screen
						// closes and reports through dealMyDatasPhoto.
						submitPhotos(goodsid);
					}
					Intent data=new Intent();
					// Result code 1 tells the calling screen that a record was added.
					setResult(1, data); 
					RepairsAddActivity.this.finish();
				} 
			}
		}catch (Exception e) {
			Logger.debug(e.getMessage());
			showShortToast("提交失败，请稍后重试");
		}
    }
    
    /**
     * Asks the server for the parameters of the given type; dealMyDatasFindType applies the reply
     * to the type button and typeValue.
     */
    public void getApiFindType(String type) {
		AjaxParams params = new AjaxParams();
		params.put("type",type);
		FinalHttp fh = new FinalHttp();
		fh.post("http://service.example/api/findParameter",
				params,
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
						dealMyDatasFindType(t);
					}

					@Override
					public void onFailure(Throwable t,int errorNo,String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showShortToast("网络连接出错");
					}
				});
	}

	public void dealMyDatasFindType(Object datas) {
		try {
			if (datas != null) {
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				jsonData.getString("info");
				if ("1".equals(status)) {
					JSONArray DataList = jsonData.getJSONArray("datas");
	    			// Each entry overwrites the button text and typeValue, so the last entry wins;
	    			// with two entries, only the second is kept.
	    			for (int i = 0; i < DataList.length(); i++) {
	    				   JSONObject jsonObject2 = DataList.getJSONObject(i);
	    				   // The id and parameter_no reads discard their values, yet a missing key
	    				   // still throws and ends the loop through the catch.
	    				   jsonObject2.getString("id");
	    				   String value = jsonObject2.getString("value");
	    				   jsonObject2.getString("parameter_no");
	    				   String name = jsonObject2.getString("name");
	    				   repairs_type_but.setText(name);
	    				   typeValue = value;
	    			}
				} 
			}
		}catch (Exception e) {
			Logger.debug(e.getMessage());
		}
	}
	
    /**
     * Called only once img_add has checked that fewer than two photos are attached.
     */
    public void button_addPhoto(){  
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);      
	     
	    //设置Title的内容    
	    builder.setTitle("请选择"+"上传图片"+"的方式");    
	    //设置选项列表
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	     @Override
	     public void onClick(DialogInterface dialog, int which) {      
	          
	      switch (which) {      
	       case 0: {      
	        //判断是否有sdcard  
	        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
	        	// 激活相机  
	            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
	            // Request code 3 selects the camera branch of onActivityResult.
	            startCameraForResult(intent,3);// 采用ForResult打开 
	        }else{  
	            Toast.makeText(RepairsAddActivity.this,"请插入SD卡",Toast.LENGTH_LONG).show();  
	        }     
	         
	        break;     
	                      
	       }      
	       case 1: { 
	    	 Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
	         intent.addCategory(Intent.CATEGORY_OPENABLE); 
	         // The picker is asked for JPEG content, but onActivityResult also accepts png paths
	         // if one is returned.
	         intent.setType("image/jpeg"); 
	         // Request code 4 selects the picker branch of onActivityResult.
	         startActivityForResult(intent, 4); 
	        break;     
	       }      
	                 
	      }            
	     }      
	    }   ).show(); 
	}
    
    public class img_add implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Allows a new photo only while fewer than two paths are stored, so at most two can be
			// attached.
			if(photos.size()<2){
				button_addPhoto();
			}else{
				Toast.makeText(RepairsAddActivity.this,"最多只能选择2张图片",Toast.LENGTH_LONG).show();  
			}
		}
		
	}
    
    /**
     * Uploads each stored path as file1, file2 and so on, in the order they were added, together
     * with the record id from the add reply.
     */
    private void submitPhotos(String Gid){
    	AjaxParams params = new AjaxParams();
    	try{
    		params.put("goodsid",Gid);
    		int i=1;
    		for(String photopath:photos){
    			params.put("file"+i,new File(photopath));
    			i++;
    		}
    	}catch(Exception e){
    		showShortToast("提交的数据不正确，请检查！");
    		return;
    	}
		FinalHttp fh = new FinalHttp();
		fh.post("http://service.example/api/mobileUploadPhoto", params,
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
						dealMyDatasPhoto(t);
					}

					// An upload failure is not reported to the user.
					@Override
					public void onFailure(Throwable t,int errorNo,String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
    }
    
    public void dealMyDatasPhoto(Object datas) {
		try {
			if (datas != null) {
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				showShortToast(info);
				if ("1".equals(status)) {
					// The list is cleared only on status "1"; otherwise the paths stay until the
					// next onCreate clears them.
					photos.clear();
				} 
			}
		}catch (Exception e) {
			Logger.debug(e.getMessage());
		}
}
}
