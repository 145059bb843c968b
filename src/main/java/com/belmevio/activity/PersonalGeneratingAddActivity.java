/*
 * Lets the user type a generation amount, attach one or two images taken with the camera or picked
 * from storage, and post them to a server. A click on img_add opens the choice dialog in
 * button_addPhoto, which starts the camera (request 3) or a content picker (request 4).
 * onActivityResult then resolves each result to a file path through the MediaStore DATA column,
 * shows a 100x100 thumbnail in linearlayout_img and appends the path to the static photos list.
 * The save button (list_view_but) checks the input and calls submitPhotos, which posts a multipart
 * form asynchronously. dealMyDatasPhoto reads the JSON reply and, on status "1", returns result
 * code 1 to the caller.
 */
package com.belmevio.activity;

import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;
import com.common.Logger;
import com.common.SharedPreferencesCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class PersonalGeneratingAddActivity extends FinalBaseActivity {
	@ViewInject(id = R.id.tv_above_return, click = "back")
	ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;
	@ViewInject(id = R.id.list_view_but, click = "list_view_but")
	Button list_view_but;
	@ViewInject(id = R.id.img_add)
	Button img_add;
	/**
	 * The order is significant: index 0 starts the camera and index 1 starts the album picker,
	 * matching the switch in button_addPhoto.
	 */
	private static final String[] items = { "拍照", "从本地相册选择" };
	@ViewInject(id = R.id.linearlayout_img)
	LinearLayout linearlayout_img;

	@ViewInject(id = R.id.img1)
	ImageView img1;
	@ViewInject(id = R.id.img2)
	ImageView img2;

	@ViewInject(id = R.id.repairs_title)
	EditText repairs_title;

	String account, typeid, typeValue, sexTop, communityid;

	String ThisUserid, ThisCommunityid;

	String parameter_no;

	private Calendar c = null;

	/**
	 * Static, so the list outlives any one screen and is shared by every instance. Its size caps
	 * the images at two, and its order sets the file1/file2 numbering in submitPhotos.
	 */
	private static List<String> photos = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_generating_add);

		// Missing preference values default to "", so the request still carries a userid field;
		// only the communityid field, not ThisCommunityid, is sent.
		ThisUserid = SharedPreferencesCache.cacheGet("userid", "", this);
		ThisCommunityid = SharedPreferencesCache
				.cacheGet("communityid", "", this);

		account = SharedPreferencesCache.cacheGet("useraccount", null, this);
		communityid = SharedPreferencesCache
				.cacheGet("communityid", "", this);

		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("新增发电");

		list_view_but.setVisibility(View.VISIBLE);
		list_view_but.setText("保存");
		// Required because the static list may still hold paths from an earlier screen that closed
		// without a successful save.
		photos.clear();
		img_add.setOnClickListener(new img_add());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void back(View v) {
		this.finish();
	}

	/**
	 * Gatekeeper for the two-image limit: with 0 or 1 paths stored the dialog opens, and with 2 a
	 * toast is shown instead.
	 */
	public class img_add implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (photos.size() < 2) {
				button_addPhoto();
			} else {
				Toast.makeText(PersonalGeneratingAddActivity.this, "最多只能选择2张图片",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Album picker result. The content Uri is turned into a filesystem path because
		// submitPhotos uploads a File built from that path.
		if (4 == requestCode) {
			if (data != null) {
				Uri uri = data.getData();
				try {
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					if (cursor != null) {
						ContentResolver cr = this.getContentResolver();
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String path = cursor.getString(column_index);
						// Only paths ending in jpg, jpeg or png, in any case, are kept. Any other
						// path returns before it is added to photos or shown.
						if (!path.toLowerCase().endsWith("jpg")
								&& !path.toLowerCase().endsWith("jpeg")
								&& !path.toLowerCase().endsWith("png")) {
							return;
						}
						// A sample size of 10 makes the decoder read a much smaller bitmap than
						// the source, which is enough for the 100x100 thumbnail and keeps memory
						// low.
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						options.inSampleSize = 10; // 图片的大小设置
						InputStream is = cr.openInputStream(uri);
						Bitmap bitmap;
						try {
							bitmap = BitmapFactory.decodeStream(is, null, options);
						} finally {
							// Closing in finally releases the stream even when decoding throws.
							is.close();
						}
						ImageView imageview = new ImageView(this);
						RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams(
								100, 100);
						imageview.setImageBitmap(bitmap);
						linearlayout_img.addView(imageview, btParams);
						// The path is stored only after the thumbnail is added, so an exception
						// earlier in this block leaves both the view and photos unchanged.
						photos.add(path);
					}
				} catch (Exception e) {
					// Any failure while looking up, opening or decoding the image lands here and
					// adds nothing.
					showShortToast("图片读取失败！");
				}
			}
		} else if (3 == requestCode) {
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// 获取到这个图片的数据
					Bitmap photo = (Bitmap) extras.get("data");
					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);

					// 图片路径

					Uri uri_ = data.getData();

					// When the camera supplies a Uri, its file path is looked up directly.
					// Otherwise the bitmap is written to the media store to obtain a path that can
					// be uploaded.
					if ((uri_) != null) {
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = managedQuery(uri_, proj, null, null,
								null);
						if (cursor != null) {
							int column_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							String path = cursor.getString(column_index);
							if (path != null) {
								photos.add(path);
								ImageView imageview = new ImageView(this);
								RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams(
										100, 100);
								imageview.setImageBitmap(photo);
								linearlayout_img.addView(imageview, btParams);
							}
						}

					} else {
						Object extras_;
						Bitmap photo_;
						if (data.getExtras() == null) {
							extras_ = null;
						} else {
							extras_ = data.getExtras().get("data");
						}
						if (extras_ == null) {
							photo_ = null;
						} else {
							photo_ = (Bitmap) extras_;
						}
						// insertImage saves the bitmap and returns its content Uri as a string, or
						// null on failure. In the null case no path or thumbnail is added.
						String inserted = MediaStore.Images.Media.insertImage(
								getContentResolver(), photo_, null, null);
						if (inserted == null) {
							showShortToast("图片读取失败！");
							return;
						}
						Uri uri = Uri.parse(inserted);
						String[] proj = { MediaStore.Images.Media.DATA };

						Cursor cursor = managedQuery(uri, proj, null, null,
								null);
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();

						String path = cursor.getString(column_index);

						photos.add(path);

						ImageView imageview = new ImageView(this);
						RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams(
								100, 100);
						imageview.setImageBitmap(photo);
						linearlayout_img.addView(imageview, btParams);

					}

				}
			}
		}

	}

	/**
	 * Save handler bound through the click attribute. The amount is checked before the photos, so
	 * an empty amount is reported first even when no image is attached. Only an exactly empty
	 * string is rejected.
	 */
	public void list_view_but(View v) {
		String title = "" + repairs_title.getText();
		if ("".equals(title)) {
			showShortToast("发电量不能为空！");
			return;
		} else if (photos.size() < 1) {
			showShortToast("图片不能为空！");
			return;
		} else {
			submitPhotos(title);

		}

	}

	/**
	 * 弹出框选择拍照或者从相册选择
	 */
	public void button_addPhoto() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择上传图片的方式");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// The camera is offered only when external storage is mounted; otherwise a
					// toast asks for an SD card.
					String status = Environment.getExternalStorageState();
					if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						startCameraForResult(intent, 3);
					} else {
						Toast.makeText(PersonalGeneratingAddActivity.this,
								"请插入SD卡", Toast.LENGTH_LONG).show();
					}
					break;
				case 1:
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					// The picker asks for JPEG content, while the result handler also accepts
					// paths ending in png.
					intent.setType("image/jpeg");
					startActivityForResult(intent, 4);
					break;
				}
			}
		}).show();
	}

	/**
	 * Builds the form fields userid, communityid, generating and one file entry per stored path,
	 * then posts them without blocking the UI.
	 */
	private void submitPhotos(String title) {
		AjaxParams params = new AjaxParams();
		try {
			params.put("userid", ThisUserid);
			params.put("communityid", communityid);
			params.put("generating", title);

			// Numbering starts at 1, so two stored photos are sent as file1 and file2, in the
			// order they were added.
			int i = 1;
			for (String photopath : photos) {
				params.put("file" + i, new File(photopath));
				i++;
			}
		} catch (Exception e) {
			// A failure while adding any parameter stops here and nothing is posted.
			showShortToast("提交的数据不正确，请检查！");
			return;
		}
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.community-service.example/api/addGenerating", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						// 开始http请求的时候回调
						super.onStart();
					}

					@Override
					public void onLoading(long count, long current) {
						// 回调请求进度
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						// 请求正常则返回该请求的结果
						super.onSuccess(t);
						dealMyDatasPhoto(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showShortToast("保存失败，请重试！");
					}

				});
	}

	/**
	 * The reply is turned into a string and parsed as JSON with required keys status and info.
	 * info is always shown as a toast. Only status "1" clears photos and closes the screen, so any
	 * other status leaves the form in place for another try. Parse errors are only logged.
	 */
	public void dealMyDatasPhoto(Object datas) {
		if (datas != null) {
			try {
				JSONObject jsonData = new JSONObject("" + datas);
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				showShortToast(info);
				if ("1".equals(status)) {
					photos.clear();
					Intent data = new Intent();
					// Result code 1 tells the calling screen that a record was saved.
					this.setResult(1, data);
					// 设置成功状态码1
					this.finish();
				}
			} catch (Exception e) {
				Logger.debug(e.getMessage());
			}
		}

	}

}
