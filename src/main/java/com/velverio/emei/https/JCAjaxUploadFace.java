/*
 * Sends an avatar image to the profile-update URL through the inherited upload helper, passing
 * along the caller's tag, token and listener.
 */
package com.velverio.emei.https;

import com.velverio.emei.config.UrlConfig;
import com.velverio.map.ajax.base.AjaxAPI;
import com.velverio.map.ajax.base.AjaxFormFile;
import com.velverio.map.ajax.base.AjaxParameters;
import com.velverio.map.ajax.base.AjaxRequestListener;

import java.io.FileInputStream;

public class JCAjaxUploadFace extends AjaxAPI {

	public static void uploadFace(Object tag, String token, FileInputStream fin, AjaxRequestListener listener){
		AjaxFormFile[] pictureFiles = new AjaxFormFile[1];
		// The stream becomes the only form file, under the field name avatar, and the third
		// argument is left null.
		pictureFiles[0] = new AjaxFormFile(fin, "avatar", null);
		
		AjaxParameters ajaxHashParams = new AjaxParameters();
		upload(tag, token, UrlConfig.updateInfo, ajaxHashParams, pictureFiles, listener);
	}
}
