/*
 * Lets the user replace their head image from the camera or the image gallery, crops the chosen
 * image to a square through a system crop activity, and uploads the cropped file. A tap starts the
 * camera or picker with PHOTO_CAMER or PHOTO_ALBUM. onActivityResult then hands the image URI to
 * screenshotImage, whose CUT_IMAGE result calls changeHead, and the upload reports back through
 * the AjaxRequestListener callbacks. The camera and crop file fields are shared across these steps
 * and are kept through recreation by the saved instance state. On a successful upload the parsed
 * profile goes back to the caller.
 */
package com.velverio.emei.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velverio.emei.JCApplication;
import com.velverio.emei.R;
import com.velverio.emei.entity.PersonProfileEntity;
import com.velverio.emei.https.JCAjaxUploadFace;
import com.velverio.emei.widget.LoadingDialog;
import com.velverio.map.ajax.base.AjaxException;
import com.velverio.map.ajax.base.AjaxRequestListener;
import com.velverio.map.ajax.base.HttpManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyHeadActivity extends Activity implements AjaxRequestListener {

	private RelativeLayout window_person_head_camer;
	private RelativeLayout window_person_head_album;
	private RelativeLayout window_person_head_clone;
	/**
	 * Camera output file; it is deleted once a crop result returns.
	 */
	private File camerFile;
	/**
	 * Crop output file; its path is what changeHead uploads.
	 */
	private File tempFile;
	private Uri camerUrl;
	private Uri outPutUri;
	private JCApplication jcApplication;
	private LoadingDialog dialog;
	/**
	 * Passed as the request tag to uploadFace; the callbacks receive it but do not look at it.
	 */
	private final static String TAG_UPLOAD_FACE = "upload_face";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_head);
		jcApplication = (JCApplication) getApplication();
		ininControl();
		// Recreated while the camera or the crop app was in front: the files they write to.
		if (savedInstanceState != null) {
			camerUrl = savedInstanceState.getParcelable("camerUrl");
			outPutUri = savedInstanceState.getParcelable("outPutUri");
			camerFile = camerUrl == null ? null : new File(camerUrl.getPath());
			tempFile = outPutUri == null ? null : new File(outPutUri.getPath());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the URIs are stored; onCreate rebuilds both File fields from their paths.
		outState.putParcelable("camerUrl", camerUrl);
		outState.putParcelable("outPutUri", outPutUri);
	}

	private void ininControl() {
		window_person_head_camer = (RelativeLayout) findViewById(R.id.window_person_head_camer);
		window_person_head_album = (RelativeLayout) findViewById(R.id.window_person_head_album);
		window_person_head_clone = (RelativeLayout) findViewById(R.id.window_person_head_clone);
		window_person_head_camer.setOnClickListener(clickListener);
		window_person_head_album.setOnClickListener(clickListener);
		window_person_head_clone.setOnClickListener(clickListener);
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.window_person_head_camer:
				// Fixed path in the external storage's teach folder, so each capture overwrites
				// the previous one.
				camerFile = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/teach/camer.jpg");
				// Kept in a field because the camera result intent is not read; onActivityResult
				// crops from this URI instead.
				camerUrl = Uri.fromFile(camerFile);
				Intent cameraintent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, camerUrl);
				startActivityForResult(cameraintent, PHOTO_CAMER);
				break;
			case R.id.window_person_head_album:
				Intent scanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.fromFile(new File("")));
				sendBroadcast(scanIntent);
				// The gallery returns the chosen image's URI in the result intent, read through
				// data.getData().
				Intent pickIntent = new Intent(Intent.ACTION_PICK);
				pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(pickIntent, PHOTO_ALBUM);
				break;
			case R.id.window_person_head_clone:
				finish();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored and the screen stays open.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == PHOTO_CAMER) {
				screenshotImage(camerUrl);
			} else if (requestCode == PHOTO_ALBUM) {
				Uri uri = data.getData();
				screenshotImage(uri);
			} else if (requestCode == CUT_IMAGE) {
				// Also runs after an album pick, removing any camera file left from an earlier
				// camera choice in this activity.
				if (camerFile != null && camerFile.exists()) {
					camerFile.delete();
				}
				// tempFile was set by screenshotImage before the crop started, or rebuilt from
				// outPutUri after recreation.
				changeHead(tempFile.getPath());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 从相机或图库选择头像
	 */
	private static final int PHOTO_CAMER = 0;// 相机
	private static final int PHOTO_ALBUM = 1;// 图库
	private static final int CUT_IMAGE = 2;// 裁剪后

	/**
	 * 截图
	 * 
	 * @param uri
	 */
	private void screenshotImage(Uri uri) {
		try {
			tempFile = getTempFile();
			outPutUri = Uri.fromFile(tempFile);
			// Asks for a 1:1 crop scaled to 300 by 300; with return-data false and EXTRA_OUTPUT
			// set, the cropper writes to outPutUri instead of putting a bitmap in the result.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
			intent.putExtra("scale", true);
			intent.putExtra("scaleUpIfNeeded", true);
			intent.putExtra("noFaceDetection", true);
			// If no app handles the crop action, the exception is caught and nothing further
			// happens, so no upload starts.
			startActivityForResult(intent, CUT_IMAGE);
		} catch (ActivityNotFoundException anf) {
		}
	}

	/**
	 * 获取临时文件路径
	 * 
	 * @return
	 */
	private File getTempFile() {
		// Same fixed path on every call, so each crop overwrites the last temp file; this local
		// shadows the field.
		File tempFile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/teach/temp.jpg");
		return tempFile;
	}

	/**
	 * 修改头像
	 */
	private void changeHead(String path) {
		File file = new File(path);
		// Nothing happens if the crop left no file. The dialog is shown only once an upload
		// starts; onComplete, onError and onIOException dismiss it.
		if (file.exists()) {
			try {
				// Kept in a field so the listener callbacks can dismiss it.
				dialog = new LoadingDialog(ModifyHeadActivity.this, "正在修改");
				dialog.show();
				FileInputStream fis = new FileInputStream(file);
				JCAjaxUploadFace.uploadFace(TAG_UPLOAD_FACE,
						jcApplication.getToken(), fis, this);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}

		}
	}

	@Override
	public void onComplete(Object tag, HttpManager.Responses responses) {
		dialog.dismiss();
		// Success needs status 0; the data field is then parsed into a PersonProfileEntity.
		String result = responses.response.toString();
		if (result != null) {
			try {
				JSONObject resultjson = new JSONObject(result);
				int status = resultjson.getInt("status");
				if (status == 0) {
					String data = resultjson.getString("data");
					PersonProfileEntity personProfileBean = PersonProfileEntity
							.parse(data);
					// If parsing gives null, nothing is shown and the screen stays open.
					if (personProfileBean != null) {
						Toast.makeText(ModifyHeadActivity.this, "修改成功!",
								Toast.LENGTH_LONG).show();
						Intent intent = new Intent();
						intent.putExtra("person", personProfileBean);
						// Result code 1 with the "person" extra hands the updated profile to the
						// caller.
						setResult(1, intent);
						finish();
					}
				} else {
					Toast.makeText(ModifyHeadActivity.this, "修改失败!",
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(ModifyHeadActivity.this, "修改失败!",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onError(Object tag, AjaxException error) {
		// Both failure callbacks show the same message and leave the screen open, so the user can
		// try again.
		dialog.dismiss();
		Toast.makeText(ModifyHeadActivity.this, "修改失败!",
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onIOException(Object tag, IOException error) {
		dialog.dismiss();
		Toast.makeText(ModifyHeadActivity.this, "修改失败!",
				Toast.LENGTH_LONG).show();
	}

}
