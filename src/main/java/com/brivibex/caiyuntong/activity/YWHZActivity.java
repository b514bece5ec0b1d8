/*
 * Collects a business receipt from the user and submits it: a multi-select list of business types
 * fetched over HTTP, a contact string, a message, and optional photos held in the shared list
 * Bimp.tempSelectBitmap. On commit the fields are checked, then the photos are uploaded to OSS one
 * at a time, each success going through mYWHZHandler, which starts the next upload. After the last
 * photo the presigned URLs are joined with commas and sent in a signed form by commitYWHZ. OkHttp
 * and OSS callbacks run off the main thread and only post message codes to mYWHZHandler, which
 * does all view work. Bimp.tempSelectBitmap is cleared on back, when sliding is queried and after
 * a successful commit.
 */
package com.brivibex.caiyuntong.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.adapter.BusinessTypeAdapter;
import com.brivibex.caiyuntong.adapter.PictureAdapter;
import com.brivibex.caiyuntong.bean.BusinessTypeBean;
import com.brivibex.caiyuntong.bean.ImageBean;
import com.brivibex.caiyuntong.dialog.ProgressBarDialog;
import com.brivibex.caiyuntong.dialog.UpLoadProgressBarDialog;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.model.OSSConfigure;
import com.brivibex.caiyuntong.popwindow.PicPopupWindow;
import com.brivibex.caiyuntong.util.FileUtil;
import com.brivibex.caiyuntong.util.PermissionUtil;
import com.brivibex.caiyuntong.util.SignToken;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.MsgToast;
import com.brivibex.caiyuntong.view.ywhzCheckPhoto.Bimp;
import com.brivibex.caiyuntong.view.ywhzCheckPhoto.BitmapUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 业务回执页面
 */
public class YWHZActivity extends BaseActivity{
	/**
	 * Message codes for mYWHZHandler. Worker-thread callbacks post one of these instead of
	 * touching views, and the handler's switch only tests them for equality.
	 */
	private static final int HANDLER_MASSAGE_GET_YWHZ_LOSE = 0;
	private static final int HANDLER_MASSAGE_GET_YWHZ_SUCCESS = 1;
	private static final int HANDLER_MASSAGE_UPDATE_IMAGE_SUCCESS = 5;
	private static final int HANDLER_MASSAGE_UPDATE_IMAGE_LOSE = 6;
	private static final int HANDLER_MASSAGE_UPDATE_IMAGE_FINISH = 7;
	private static final int HANDLER_MASSAGE_GET_YWHZ_TYPE_SUCCESS = 8;
	private static final int HANDLER_MASSAGE_GET_YWHZ_TYPE_LOSE = 9;
	private static final int HANDLER_MASSAGE_TIMEOUT = 88;
	private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;
	private ProgressBarDialog mProgress;
	private UpLoadProgressBarDialog mUploadPro;
	/**
	 * Server text from the last rejected call, written by the worker thread before it posts a
	 * message with arg1 2333 and read by the handler to show that text instead of a fixed one.
	 */
	private String mErrorMsg = "";
	private PopupWindow mPopupWindow;//业务类型弹出框
	private LinearLayout mllPop;//弹出框底层控件
	private RelativeLayout mrlBack;//返回
	private LinearLayout mllAll;//全部
	private RelativeLayout mrlYWLX;//业务类型布局
	private TextView mtvYWLX;//业务类型
	private EditText metMsg;//留言信息
	private EditText metContactInformation;//联系方式
	private TextView mtvCommit;//提交
	private ImageView mimgChange;//切换图标
	private ScrollView mScrollView;
	private ListView mYWHZTypeList;//业务类型列表
	private List<BusinessTypeBean> mBusinessTypeList = null;
	private BusinessTypeAdapter mBusinessAdapter = null;
	private PictureAdapter mPictureAdapter;
	private String mPhotoFilePath;
	public static Bitmap bimap;
	private GridView mGridView;
	/**
	 * Set when the scroll view is clicked, but the grid's touch listener resets it to false on
	 * every ACTION_DOWN before testing it.
	 */
	private boolean isScroll = false;
	/**
	 * Images uploaded so far in the current commit, also used as the index of the next image to
	 * upload. Reset to 0 when a commit starts and when the last image finishes.
	 */
	private int progress = 0;
	private OSS oss = null;//阿里云上传
	/**
	 * Presigned URLs in the same order as Bimp.tempSelectBitmap; joined into mAllUrl once every
	 * upload has finished.
	 */
	private List<String> mUrlList = null;//阿里云图片路径
	/**
	 * Chosen types encoded by changeBusinessType as name plus "#00" plus the 1-based row, joined
	 * by commas. An empty value means nothing is chosen and blocks commit.
	 */
	private String mChoseType = "";//选择的业务类型
	private String mContactInformation = "";//联系方式
	private String mMessage = "";//留言信息
	/**
	 * Comma-joined image URLs sent as tplj; empty when no photo was attached.
	 */
	private String mAllUrl = "";//所有图片访问路径
	private OkHttpClient mOkHttpClient = new OkHttpClient();
	private PicPopupWindow mPicWindow;
	/**
	 * Activity request code for the camera intent. It has the same value as a handler code, but
	 * the two are never compared with each other.
	 */
	private static final int TAKE_PICTURE = 8;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ywhz);
		initViews();
		onClick();
	}

	/*实例化控件*/
	private void initViews(){
		mScrollView = (ScrollView)findViewById(R.id.ywhz_scroll);
		mrlBack = (RelativeLayout)findViewById(R.id.back);
		mrlYWLX = (RelativeLayout)findViewById(R.id.ywhz_rl_ywlx);
		mllAll = (LinearLayout)findViewById(R.id.ywhz_ll_all);
		mllPop = (LinearLayout)findViewById(R.id.ywhz_ll_pop);
		mtvYWLX = (TextView)findViewById(R.id.ywhz_tv_ywlx);
		metMsg = (EditText) findViewById(R.id.ywhz_et_msg);
		metContactInformation = (EditText) findViewById(R.id.ywhz_et_contact);
		// Contact field is prefilled with the logged-in telephone; the user may edit it before
		// commit.
		metContactInformation.setText(Global.global_telephone);
		mtvCommit = (TextView) findViewById(R.id.ywhz_btn_commit);
		mimgChange = (ImageView)findViewById(R.id.ywhz_img_change);
		mGridView = (GridView) findViewById(R.id.noScrollgridview);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The grid shows Bimp.tempSelectBitmap plus an add cell; onResume refreshes it after the
		// camera, album or gallery screens change the shared list.
		mPictureAdapter = new PictureAdapter(this);
		mGridView.setAdapter(mPictureAdapter);
	}

	/*定义控件点击事件*/
	private void onClick(){
		mrlBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// The selection list is shared across screens, so it is emptied before leaving;
				// otherwise the next receipt would start with these photos.
				Bimp.tempSelectBitmap.clear();
				finish();
			}
		});
		mllAll.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// Tapping the page background closes the soft keyboard.
				InputMethodManager imm = ( InputMethodManager ) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
			}
		});

		mrlYWLX.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// Arrow icon switches to its open state; the popup's dismiss listener and the
				// fetch-failure branch switch it back.
				mimgChange.setBackgroundResource(R.mipmap.yjsf_open_down);
				// A type list already loaded is reused by posting the success code, which rebuilds
				// the adapter without a new request.
				if(mBusinessTypeList != null && mBusinessTypeList.size() > 0){
					Message msg = mYWHZHandler.obtainMessage();
					msg.what = HANDLER_MASSAGE_GET_YWHZ_TYPE_SUCCESS;
					mYWHZHandler.sendMessage(msg);
				}else{
					getYWHZType();
				}
				// The popup is built right after posting. The handler runs on a later pass of the
				// main loop, so by then mYWHZTypeList points at this new popup's ListView and
				// receives the adapter.
				initmPopupWindowView();
				mPopupWindow.showAsDropDown(v, 0, 5);
			}
		});

		mtvCommit.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// A new list and upload count per commit, so an earlier failed attempt neither
				// sends its URLs again nor skips images.
				mUrlList = new ArrayList<>();
				progress = 0;
				initInformation();
			}
		});

		// 「Add item」点击事件
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// A position equal to the image count is the trailing add cell, which opens the
				// camera/album chooser; any lower position opens GalleryActivity at that image.
				if (position == Bimp.getTempSelectBitmap().size()) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
					mPicWindow = new PicPopupWindow(YWHZActivity.this, mllPop,itemsOnClick);
				} else {
					Intent intent = new Intent(YWHZActivity.this, GalleryActivity.class);
					// YL "false" and the index are passed so GalleryActivity can open on the
					// tapped image.
					intent.putExtra("YL", "false");
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});

		mGridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// On each ACTION_DOWN the scroll view is asked not to intercept, so the grid keeps
				// the gesture; returning false leaves the event to the grid's own handling.
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					isScroll = false;
					if (isScroll) {
						mScrollView.requestDisallowInterceptTouchEvent(false);
					} else {
						mScrollView.requestDisallowInterceptTouchEvent(true);
					}
				}
				return false;
			}
		});

		// A click on the scroll view sets isScroll, which the grid listener overwrites on its next
		// touch-down.
		mScrollView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isScroll = true;
			}
		});


		metMsg.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Index of the character just before the cursor, that is the last one typed; -1
				// when the cursor is at the start, which skips the check.
				int arrayIndex = (metMsg.getSelectionStart() ) -1;
				if(arrayIndex >= 0 && Util.isEmojiCharacter(s.charAt(arrayIndex))){
					Editable edit = metMsg.getText();
					String str = s.toString();
					// The full-width punctuation test looks at the last character of the whole
					// text, not at the one before the cursor. Those differ when typing in the
					// middle.
					String flag = str.substring(str.length() - 1, str.length());
					// 全角标点保留，其余表情字符删除
					if("，".equals(flag) || "？".equals(flag) || "！".equals(flag) || "；".equals(flag)){


					}else{
						// Removes one character at the cursor. For example typing an emoji at
						// position 5 deletes index 5 and leaves the rest as it was.
						edit.delete(arrayIndex, arrayIndex + 1);
					}

				}

			}
		});

	}

	/*获取业务类型*/
	private void getYWHZType(){
		// Loading dialog; the handler calls closePro for every message, so each outcome of this
		// request dismisses it.
		showPro(this);
		String sign = "";
		long time = System.currentTimeMillis();
		String timestamp = String.valueOf(time);
		// Only dljgbm and timestamp are signed, with the token prefix passed to createSign; appkey
		// goes in the form but not in the signature.
		Map<String, String> param = new HashMap<>();
		param.put("dljgbm", Global.global_dljgbm);
		param.put("timestamp", timestamp);
		try {
			String token = "token=" + Global.global_token + "&";
			// If signing throws, sign stays empty and the request is still sent.
			sign = SignToken.createSign(param, true, token);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestBody ywhzTypeRequestBody = new FormBody.Builder()
				.add("dljgbm", Global.global_dljgbm)
				.add("appkey", Global.global_appkey)
				.add("timestamp",timestamp)
				.add("sign", sign)
				.build();
		Request ywhzTypeRequest = new Request.Builder().url(Constant.ywhzTypeUrl).post(ywhzTypeRequestBody).build();
		Call mcall = mOkHttpClient.newCall(ywhzTypeRequest);
		mcall.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Message msg = mYWHZHandler.obtainMessage();
				msg.what = HANDLER_MASSAGE_GET_YWHZ_TYPE_LOSE;
				mYWHZHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, final Response response) throws IOException {
				try {
					// Non-200 status is reported as a connection error without reading the body.
					if(response.code() != 200){

						Message msg = mYWHZHandler.obtainMessage();
						msg.what = HANDLER_MESSAGE_HTTP_ERROR;
						mYWHZHandler.sendMessage(msg);

					}else{
						JsonObject json = Util.getGsonObject(response.body().string());
						if(json != null){
							// code "1" is success, "2" a lapsed login, and anything else a
							// rejection with a message field. A missing field or non-JSON body
							// throws and ends in the catch.
							String result = json.get("code").getAsString();
							if("1".equals(result)){
								JsonArray dataArray = json.getAsJsonArray("data");
								// The list is replaced on the OkHttp thread; the handler builds
								// the adapter from it on the main thread after the success message
								// arrives.
								mBusinessTypeList = new ArrayList<>();
								for(JsonElement data : dataArray){
									JsonObject businessJson = data.getAsJsonObject();
									BusinessTypeBean bean = new BusinessTypeBean();
									bean.setBusinessTypeDM(businessJson.get("SFXMDM").getAsString());
									bean.setBusinessType(businessJson.get("SFXMMC").getAsString());
									bean.setFYZK(businessJson.get("FYZK").getAsString());
									bean.setSJSF(businessJson.get("SJSF").getAsString());
									bean.setSFBZ(businessJson.get("SFBZ").getAsString());
									mBusinessTypeList.add(bean);
								}

								Message msg = mYWHZHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_GET_YWHZ_TYPE_SUCCESS;
								mYWHZHandler.sendMessage(msg);
							}else if("2".equals(result)){

								Message msg = mYWHZHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_TIMEOUT;
								mYWHZHandler.sendMessage(msg);
							}else{
								mErrorMsg = json.get("message").getAsString();

								Message msg = mYWHZHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_GET_YWHZ_TYPE_LOSE;
								// Marker telling the handler to show mErrorMsg from the server
								// rather than a generic text.
								msg.arg1 = 2333;
								mYWHZHandler.sendMessage(msg);
							}
						}
					}

				} catch (Exception e) {
					// Any parsing failure counts as a failed type fetch, which closes the popup
					// and restores the arrow icon.
					Message msg = mYWHZHandler.obtainMessage();
					msg.what = HANDLER_MASSAGE_GET_YWHZ_TYPE_LOSE;
					mYWHZHandler.sendMessage(msg);
				}
			}
		});
	}

	/*提交业务回执*/
	private void commitYWHZ(){
		// Runs on the main thread from the FINISH handler case, after the loading dialog is shown,
		// so mAllUrl is already built.
		String sign = "";
		long time = System.currentTimeMillis();
		String timestamp = String.valueOf(time);
		// Every business field and the timestamp are signed; appkey and sign are added to the form
		// only. The signed values and the form values must match or the server would compute a
		// different signature.
		Map<String, String> param = new HashMap<>();
		param.put("khbm", Global.global_khbm);
		param.put("khmc", Global.global_yhmc);
		param.put("dljgbm", Global.global_dljgbm);
		param.put("lxfs", mContactInformation);
		param.put("lyxx",mMessage);
		param.put("ywlxdm", mChoseType);
		// tplj is empty when no images were attached.
		param.put("tplj", mAllUrl);
		param.put("gsmc", Global.global_gsmc);
		param.put("nsrsbh",Global.global_nsrsbh);
		param.put("timestamp", timestamp);
		try {
			String token = "token=" + Global.global_token + "&";
			sign = SignToken.createSign(param, true, token);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestBody ywhzRequestBody = new FormBody.Builder()
				.add("khbm", Global.global_khbm)
				.add("khmc", Global.global_yhmc)
				.add("dljgbm", Global.global_dljgbm)
				.add("lxfs",  mContactInformation)
				.add("lyxx", mMessage)
				.add("ywlxdm", mChoseType)
				.add("tplj", mAllUrl)
				.add("gsmc", Global.global_gsmc)
				.add("nsrsbh", Global.global_nsrsbh)
				.add("appkey", Global.global_appkey)
				.add("timestamp",timestamp)
				.add("sign", sign)
				.build();
		Request ywhzRequest = new Request.Builder().url(Constant.ywhzUrl).post(ywhzRequestBody).build();
		Call mcall = mOkHttpClient.newCall(ywhzRequest);
		mcall.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Message msg = mYWHZHandler.obtainMessage();
				msg.what = HANDLER_MASSAGE_GET_YWHZ_LOSE;
				mYWHZHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call,final Response response) throws IOException {
				try {
					if(response.code() != 200){

						Message msg = mYWHZHandler.obtainMessage();
						msg.what = HANDLER_MESSAGE_HTTP_ERROR;
						mYWHZHandler.sendMessage(msg);

					}else{
						JsonObject json = Util.getGsonObject(response.body().string());
						if(json != null){
							String result = json.get("code").getAsString();
							// Only code "1" finishes the screen; the other branches leave the
							// commit button enabled again for another try.
							if("1".equals(result)){

								Message msg = mYWHZHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_GET_YWHZ_SUCCESS;
								mYWHZHandler.sendMessage(msg);
							}else if("2".equals(result)){

								Message msg = mYWHZHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_TIMEOUT;
								mYWHZHandler.sendMessage(msg);
							}else{

								mErrorMsg = json.get("message").getAsString();

								Message msg = mYWHZHandler.obtainMessage();
								msg.what = HANDLER_MASSAGE_GET_YWHZ_LOSE;
								msg.arg1 = 2333;
								mYWHZHandler.sendMessage(msg);
							}
						}
					}

				} catch (Exception e) {
					Message msg = mYWHZHandler.obtainMessage();
					msg.what = HANDLER_MASSAGE_GET_YWHZ_LOSE;
					mYWHZHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 跳转到手机摄像头
	 */
	private void goCamera() {
		//添加权限判断
		// Without the grant the camera waits for it: onRequestPermissionsResult comes back here.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// Request code 1 ties this request to the check in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
			return;
		}
		String fileName = FileUtil.getFileName("jpg");
		// Path is stored in a field because the camera returns no path; onActivityResult reads it
		// back.
		mPhotoFilePath = Constant.CHECK_PHOTO_PATH + "/" + fileName;
		//创建存放图片的File
		File tempFile = new File(mPhotoFilePath);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		//通过MediaStore获取拍照输出的Uri
		ContentValues contentValues = new ContentValues(1);
		contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
		// The MediaStore row created with DATA set to that path gives the content Uri the camera
		// writes into, so the photo lands at mPhotoFilePath.
		Uri uri = getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, TAKE_PICTURE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only a granted camera permission for request 1 retries goCamera; a denial does nothing.
		if (requestCode == 1 && PermissionUtil.verifyPermissions(grantResults)) {
			goCamera();
		}
	}

	//监听摄像头回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		switch (requestCode){
			case TAKE_PICTURE:
				// A photo is added only while under Bimp.MAX_COUNT and when the camera reported
				// RESULT_OK; a cancelled capture leaves the list unchanged.
				if (Bimp.tempSelectBitmap.size() < Bimp.MAX_COUNT && resultCode == RESULT_OK) {
					Bitmap bm = BitmapUtils.getCompressedBitmap(this, mPhotoFilePath);

					// The compressed bitmap is written back over the original file, so the upload
					// later sends the smaller image from the same path.
					FileUtil.saveBitmap(bm, mPhotoFilePath, "");

					ImageBean takePhoto = new ImageBean();
					takePhoto.setBitmap(bm);
					takePhoto.setPath(mPhotoFilePath);
					Bimp.tempSelectBitmap.add(takePhoto);
				}
				break;
		}
	}



	/*实例化业务类型列表弹窗*/
	public void initmPopupWindowView() {
		// # 获取布局文件
		View customView = getLayoutInflater().inflate(R.layout.popwindow_ywhz, null, false);
		// # 创建PopupWindow对象，指定宽度和高度
		mPopupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// # 设置可以触摸弹出框以外的区域
		mPopupWindow.setOutsideTouchable(true);
		// # 设置可以获取焦点
		mPopupWindow.setFocusable(true);
		// # 设置可以触摸
		mPopupWindow.setTouchable(true);
		// # 设置透明背景
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// # 更新popupwindow的状态
		mPopupWindow.update();
		// On dismiss the adapter's current list, which holds the user's ticks, replaces
		// mBusinessTypeList, and the label and mChoseType are rebuilt from it.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mimgChange.setBackgroundResource(R.mipmap.yjsf_default_next);
				if(mBusinessAdapter != null){
					mBusinessTypeList = mBusinessAdapter.getCurrentList();
					changeBusinessType();
				}
			}
		});

		// Kept in a field so the type-success handler case can attach the adapter to the popup
		// currently built.
		mYWHZTypeList = (ListView) customView.findViewById(R.id.ywhz_pop_listview);


	}

	/*改变所选择的业务类型*/
	private void changeBusinessType(){
		// Builds two strings over the chosen rows: the label shown to the user and the coded value
		// sent as ywlxdm. For rows A, B, C with A and C ticked, the label is "A,C" and mChoseType
		// is "A#001,C#003".
		String str = "";
		mChoseType = "";
		for(int i=0;i<mBusinessTypeList.size(); i++){
			String businessType =  mBusinessTypeList.get(i).getBusinessType()+"#00"+(i+1);
			if(mBusinessTypeList.get(i).isChose()){
				if(str.length()>0){
					mChoseType = mChoseType + "," + businessType;
					str = str + "," + mBusinessTypeList.get(i).getBusinessType();
				}else{
					mChoseType = businessType;
					str = mBusinessTypeList.get(i).getBusinessType();
				}
			}
		}
		if(str.length()>0){
			mtvYWLX.setText(str);
		}else{
			// With nothing ticked the label goes back to the default prompt and mChoseType stays
			// empty.
			mtvYWLX.setText(getString(R.string.ywhz_text_ywlx));

		}
	}

	/*判断业务类型不能为空，判断联系方式不能为空，判断留言信息不能为空*/
	private void initInformation(){

		// Checks run in order type, contact, message, and the first empty one shows its toast and
		// stops. Contact and message are trimmed, so whitespace alone counts as empty.
		if(mChoseType.length()>0){
			 mContactInformation = metContactInformation.getText().toString().trim();
			if(mContactInformation.length()>0){
				 mMessage = metMsg.getText().toString().trim();
				if(mMessage.length()>0){
					if(Bimp.tempSelectBitmap.size()>0){
						//上传图片
						mtvCommit.setEnabled(false);
						initOOS();
					}else{
						// With no photos the upload step is skipped and FINISH is posted directly,
						// which submits with an empty URL list.
						progress = 0;
						Message msg = mYWHZHandler.obtainMessage();
						msg.what = HANDLER_MASSAGE_UPDATE_IMAGE_FINISH;
						mYWHZHandler.sendMessage(msg);
					}
				}else{
					MsgToast.toast(YWHZActivity.this, "请输入留言信息！", "s");
				}
			}else{
				MsgToast.toast(YWHZActivity.this, "请输入联系方式！", "s");
			}
		}else{
			MsgToast.toast(YWHZActivity.this, "请选择业务类型！", "s");
		}

	}

	/*初始化阿里云*/
	private void initOOS(){
		// The progress dialog is created only if none is showing, so it starts at "1/N".
		showUploadPro();
		OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(OSSConfigure.accessKeyId, OSSConfigure.accessKeySecret);
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15 * 1000); // 连接超时15s
		conf.setSocketTimeout(15 * 1000); // socket超时15s
		// The uploads are chained one after another, so at most one request is in flight even
		// though five are allowed.
		conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
		conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
		oss = new OSSClient(getApplicationContext(), OSSConfigure.endpoint, credentialProvider, conf);
		//上传第一张图片
		if(Bimp.tempSelectBitmap.size()>0) {
			// Only the first image is started here; every later one is started by the handler
			// after the previous success.
			ImageBean bean = Bimp.tempSelectBitmap.get(0);
			uploadOosImage(bean.getPath());
		}
	}

	/*上传图片至阿里云*/
	private void uploadOosImage(String mImagePath){
		String fileName = FileUtil.getFileName("jpg");
		// Object key groups the receipt images under the user's telephone, with a generated jpg
		// file name.
		final String serveFilePath = Constant.OOS_YWHZ_IMAGE_PATH + Global.global_telephone +"/"+fileName;
		PutObjectRequest put = new PutObjectRequest(OSSConfigure.bucketName, serveFilePath, mImagePath);
		oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			//上传成功
			public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
				// URLs are appended in completion order, which matches list order because the
				// next upload is started only after this success, from the handler.
				String url = oss.presignPublicObjectURL(OSSConfigure.bucketName, serveFilePath);
				mUrlList.add(url);
				// progress counts finished images, and the handler uses it to start the next one.
				// Only the upload that finds progress equal to the image count triggers
				// submission, and progress is reset to 0 for the next commit. With 3 images,
				// progress goes 1, 2, 3, and the third success sends FINISH.
				progress = progress + 1;
				// The message is sent from the OSS callback thread; the handler decides what
				// happens next on the main thread.
				Message msg = mYWHZHandler.obtainMessage();
				if(progress == Bimp.tempSelectBitmap.size()){
					progress = 0;
					msg.what = HANDLER_MASSAGE_UPDATE_IMAGE_FINISH;
				}else{
					msg.what = HANDLER_MASSAGE_UPDATE_IMAGE_SUCCESS;
				}
				mYWHZHandler.sendMessage(msg);
			}

			@Override
			//上传失败
			public void onFailure(PutObjectRequest putObjectRequest, ClientException clientException, ServiceException serviceException) {
				Message msg = mYWHZHandler.obtainMessage();
				// A client-side error maps to an image-upload failure and re-enables commit.
				if (clientException != null) {
					// 本地异常如网络异常等
					clientException.printStackTrace();
					msg.what = HANDLER_MASSAGE_UPDATE_IMAGE_LOSE;

				}

				// Checked second, so when both exceptions are present the service error wins and
				// is shown as a connection error. When neither is set, what keeps its default of
				// 0, which the handler treats as a failed submission.
				if (serviceException != null) {
					// 服务异常
					msg.what = HANDLER_MESSAGE_HTTP_ERROR;
				}
				mYWHZHandler.sendMessage(msg);
			}
		});
	}

	/*创建上传进度条*/
	private void showUploadPro(){
		if (mUploadPro == null) {
			// Label counts from 1 over the number of selected images, for example "1/3" for three
			// photos.
			String str = "1/"+Bimp.tempSelectBitmap.size();
			mUploadPro = new UpLoadProgressBarDialog(this, R.style.CustomDialog, str);
			mUploadPro.show();
		}
	}

	/*关闭上传进度条*/
	private void closeUploadPro(){
		if (mUploadPro != null && mUploadPro.isShowing()) {
			mUploadPro.dismiss();
			// Cleared so the next commit's showUploadPro creates a fresh dialog.
			mUploadPro = null;
		}
	}

	/**
	 * Handles the buttons of the photo-source popup; the popup is dismissed after any click,
	 * including ones on other views.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_photograph:

					// May stop at a permission request; the capture then starts from
					// onRequestPermissionsResult.
					goCamera();
					break;
				case R.id.btn_user_album:
					// AlbumActivity adds to the shared selection; onResume refreshes the grid on
					// return.
					Intent intent = new Intent(YWHZActivity.this, AlbumActivity.class);
					startActivity(intent);
					break;
				default:
					break;
			}
			if (mPicWindow != null && mPicWindow.isShowing()) {
				mPicWindow.dismiss();
			}
		}

	};


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the shared selection and finishes, and the key is reported as handled so the
		// default back behaviour does not run too.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			Bimp.tempSelectBitmap.clear();
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected boolean enableSliding() {
		// Clears the shared selection every time the base activity queries this, then allows
		// sliding.
		Bimp.tempSelectBitmap.clear();
		return true;
	}

	//刷新已选图片
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the grid each time the screen returns to the foreground, picking up changes
		// made to Bimp.tempSelectBitmap elsewhere.
		mPictureAdapter.notifyDataSetChanged();
	}

	/**
	 * Created on the main thread, so all cases below run there. closePro at the top dismisses the
	 * loading dialog for every code, even codes that do not relate to it.
	 */
	private Handler mYWHZHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//保证一定能够关闭进度条
			closePro();
			switch (msg.what) {
				case HANDLER_MASSAGE_TIMEOUT:

					// A lapsed login re-enables commit and opens LoginActivity with mark 1; this
					// screen stays underneath.
					mtvCommit.setEnabled(true);
					MsgToast.toast(YWHZActivity.this, "登录超时，请重新登录", "s");
					Intent intent = new Intent(YWHZActivity.this, LoginActivity.class);
					intent.putExtra("mark", 1);
					startActivity(intent);
					break;
				case HANDLER_MASSAGE_GET_YWHZ_TYPE_SUCCESS:
					// A new adapter is built from the current list for each popup opening.
					mBusinessAdapter = new BusinessTypeAdapter(YWHZActivity.this, mBusinessTypeList);
					if(mYWHZTypeList != null && mBusinessAdapter != null){
						mYWHZTypeList.setAdapter(mBusinessAdapter);
					}

					break;
				case HANDLER_MASSAGE_GET_YWHZ_TYPE_LOSE:
					MsgToast.toast(YWHZActivity.this, "获取业务类型失败，请重试", "s");
					mimgChange.setBackgroundResource(R.mipmap.yjsf_default_next);
					// A failed fetch closes the popup, which also triggers its dismiss listener.
					if(mPopupWindow != null && mPopupWindow.isShowing()){
						mPopupWindow.dismiss();
					}
					break;
				case HANDLER_MASSAGE_UPDATE_IMAGE_FINISH:
					// Switches from the upload dialog to the loading dialog for the submit
					// request, whose reply closes it through closePro.
					closeUploadPro();
					showPro(YWHZActivity.this);
					mAllUrl = "";
					// Joins URLs with commas and no trailing separator; for two URLs u1 and u2 the
					// result is "u1,u2", and no URLs gives an empty string.
					for(int i=0; i<mUrlList.size(); i++){
						if(mAllUrl.length()>0){
							mAllUrl = mAllUrl + "," + mUrlList.get(i);
						}else{
							mAllUrl = mUrlList.get(i);
						}
					}
					commitYWHZ();

					break;
				case HANDLER_MASSAGE_UPDATE_IMAGE_SUCCESS:
					if(mUploadPro != null) {
						// progress is already the count of finished images, so it is both the
						// label numerator and the index of the image to send next. For three
						// images, after the first success it uploads index 1 and shows "1/3".
						if(progress<Bimp.tempSelectBitmap.size()) {
							String pro = progress + "/" + Bimp.tempSelectBitmap.size();
							mUploadPro.updatePro(pro);
							//上传下一张
							ImageBean bean = Bimp.tempSelectBitmap.get(progress);
							uploadOosImage(bean.getPath());

						}
					}
					break;
				case HANDLER_MASSAGE_UPDATE_IMAGE_LOSE:
					closeUploadPro();
					mtvCommit.setEnabled(true);
					MsgToast.toast(YWHZActivity.this, "图片上传失败！请重试！", "s");
					break;
				case HANDLER_MASSAGE_GET_YWHZ_LOSE:
					// Server rejection shows the server's text; network and parse failures show
					// the generic text.
					if(msg.arg1 == 2333){
						MsgToast.toast(YWHZActivity.this, mErrorMsg, "s");
					}else{
						MsgToast.toast(YWHZActivity.this, "提交失败！", "s");
					}
					mtvCommit.setEnabled(true);

					break;
				case HANDLER_MASSAGE_GET_YWHZ_SUCCESS:
					// The selection is cleared before finishing so the photos do not carry over to
					// the next receipt.
					Bimp.tempSelectBitmap.clear();
					MsgToast.toast(YWHZActivity.this, "提交成功！", "s");
					finish();
					break;
				case HANDLER_MESSAGE_HTTP_ERROR:
					// Covers HTTP failures of all three calls and OSS service errors, so it closes
					// the upload dialog and re-enables commit in every case.
					closeUploadPro();
					mtvCommit.setEnabled(true);
					MsgToast.toast(YWHZActivity.this, YWHZActivity.this.getString(R.string.http_connection_error), "s");
					break;
			}

		}

	};


	/**
	 * Moves the content view above the soft keyboard by setting its bottom margin to the covered
	 * height.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		private View rootView = null;

		@Override
		public void onGlobalLayout() {

			// The first layout pass only caches the content view; margins are adjusted from the
			// second pass on.
			if (rootView == null) {
				rootView = YWHZActivity.this.findViewById(android.R.id.content);
			} else {
				// 内容view在活动界面中的位置和范围的矩形
				Rect r = new Rect();
				// 获取活动界面的可视范围
				YWHZActivity.this.getWindow().getDecorView()
						.getWindowVisibleDisplayFrame(r);

				// 获取屏幕高度
				int screenHeight = getScreenHeight();
				// 计算软键盘（系统输入法也算在内）的高度
				int keyboardHeight = screenHeight - r.bottom;

				// 动态更改布局的底部距离
				if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
					// Example: screen height 1920 and visible bottom 1200 give a 720 px bottom
					// margin; with the keyboard closed the bottom equals the screen height and the
					// margin returns to 0.
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
					layoutParams.setMargins(0, 0, 0, keyboardHeight);
				} else if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
					// 这里只处理了RelativeLayout和LinearLayout两种布局方式
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
					layoutParams.setMargins(0, 0, 0, keyboardHeight);
				}

				// Needed because changing the margins alone does not trigger a new layout.
				rootView.requestLayout();
			}
		}

		// Full display height in pixels, used as the reference against the visible frame's bottom.
		private int getScreenHeight() {
			WindowManager manager = YWHZActivity.this.getWindowManager();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			manager.getDefaultDisplay().getMetrics(displayMetrics);
			return displayMetrics.heightPixels;
		}
	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the layout listener from the decor view so it is not called once the activity
		// is destroyed.
		if(onGlobalLayoutListener != null){
			getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
		}
	}
	
}
