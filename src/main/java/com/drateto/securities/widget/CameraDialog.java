/*
 * Shows a camera preview inside an alert dialog, takes a still photo on request and passes it to a
 * listener as a Base64 string with its pixel size. The constructor inflates the layout and
 * registers the surface callback. surfaceCreated opens and configures the camera. The neutral
 * button, wired by buttonSetting once the dialog exists, starts autofocus, and a successful focus
 * takes the picture. pictureCallback rotates the image, may stamp a watermark, shows a thumbnail
 * and hands it to transBMP, which stores the encoded result in static state that the upload button
 * later reads. Most state is static, so the static callbacks see whatever the latest constructor
 * or setter call wrote.
 */
package com.drateto.securities.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.drateto.securities.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraDialog extends AlertDialog.Builder implements SurfaceHolder.Callback{
	private static boolean isSaveFile = false;

	private static String ImageBase64String ;
	private static ImageView imageView1 ;

	private static Context context;
	private static Camera camera;
	private SurfaceHolder surfaceHolder;
	private static boolean isWaterMark;
	private boolean isImageLarge = false;
	private doExtraAction doAction;
	private static String orient;
	private static AlertDialog TakePhone;
	private static ACCInfo accInfo;
	private static int BmpWidth ;
	private static int BmpHeight ;
	private static Bitmap.CompressFormat defaultPicFormat = Bitmap.CompressFormat.PNG;
	private int maxWidth;




	/**
	 * Takes the picture only when focusing succeeds; after a failed focus nothing happens and the
	 * shutter button must be pressed again.
	 */
	static Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				camera.takePicture(null, null, pictureCallback);
			}
		}
	};

	static Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The preview rotation from setDisplayOrientation does not apply to captured data, so
			// both branches below turn the decoded image 90 degrees to match the portrait preview.
			Bitmap origImage=BitmapFactory.decodeByteArray(data, 0, data.length);
			if(isWaterMark) {
				Matrix matrix = new Matrix();
				matrix.setRotate(90);
				Bitmap bitmap = Bitmap.createBitmap(origImage, 0, 0, origImage.getWidth(), origImage.getHeight(), matrix, true);
				Canvas canvas = new Canvas(bitmap);
				Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.waternark);
				// Centers the logo: on a 480-pixel-wide photo with a 100-pixel-wide logo the left
				// edge is 240 - 50 = 190, and the vertical offset is computed the same way.
				canvas.drawBitmap(logo, bitmap.getWidth()/2 - logo.getWidth()/2,
						bitmap.getHeight()/2 - logo.getHeight()/2, null);
				imageView1.setImageBitmap(bitmap);
				if(isSaveFile) savePicFile(bitmap);
				transBMP(bitmap);
			}else{
				Matrix matrix = new Matrix();
				matrix.setRotate(90);
				try {
					origImage = Bitmap.createBitmap(origImage, 0, 0, origImage.getWidth(), origImage.getHeight(), matrix, true);
				}catch(OutOfMemoryError e){
					// If the full-size rotated copy runs out of memory, only the top-left region
					// of half width and half height is rotated, e.g. 320x240 of a 640x480 capture.
					origImage = Bitmap.createBitmap(origImage, 0, 0, origImage.getWidth()/2, origImage.getHeight()/2, matrix, true);
				}
				imageView1.setImageBitmap(origImage);
				if(isSaveFile) savePicFile(origImage);
				transBMP(origImage);
			}
			// takePicture stops the preview, so it is restarted here to allow another shot.
			camera.startPreview();
		}
	};

	/**
	 * createBitmap with a rotation matrix sizes the output to fit the turned image, so a 90-degree
	 * turn swaps width and height.
	 */
	public static Bitmap RotateBitmap(Bitmap source, float angle)
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * getButton returns null until the dialog has been shown, so this must run after show. Setting
	 * the listener directly on the button replaces the builder's handler, which would dismiss the
	 * dialog, so a press only starts autofocus; the press is ignored while no camera is open.
	 */
	public static void buttonSetting(AlertDialog TakePhone){
		final Button b = TakePhone.getButton(AlertDialog.BUTTON_NEUTRAL);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (camera != null) {
					camera.autoFocus(autoFocusCallback);
				}
			}
		});
	}

	private boolean checkImageData(){
		boolean isOK = true;

		// TextUtils.isEmpty treats a null string (nothing captured since construction) and an
		// empty one alike; either case shows a notice and returns false.
		if(TextUtils.isEmpty(ImageBase64String)){
			new AlertDialog.Builder(context)
					.setIcon(context.getResources().getDrawable(R.drawable.alert_icon))
					.setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
					.setMessage(ACCInfo.getMessage("PHOTO_CAMERA_NOT_TEXT")) //尚未拍照
					.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
			isOK = false;
		}
		return isOK;
	}


	public CameraDialog(Context context,int maxWidth, String orient) {
		super(context);

		this.accInfo = ACCInfo.getInstance();
		this.context = context;
		this.maxWidth = maxWidth;
		this.orient = orient;
		// Clears the static result so a photo taken in an earlier dialog cannot be uploaded from
		// this one.
		ImageBase64String = null;
		setAttributeAndCreate();

		create();
	}

	//強制關閉Dialog
	private void closeDialog(DialogInterface dialog){
		// AlertDialog dismisses itself after a button handler runs, and Dialog's dismiss returns
		// early while the superclass field mShowing is false. Forcing it to true through
		// reflection lets that dismiss proceed. Reflection errors are only printed.
		try
		{
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	//保持Dialog開啟
	private void keepDialog(DialogInterface dialog){
		try
		{
			// Clearing mShowing makes the automatic dismiss after this click return early, so the
			// dialog stays open for another attempt.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the thumbnail view in the static field used by pictureCallback and registers this
	 * object for surface events, so the camera is opened only once the surface exists.
	 */
	private View getContentView() {
		View view = LayoutInflater.from(context).inflate(R.layout.camera_view, null);
		SurfaceView surfaceView = (SurfaceView)view.findViewById(R.id.surfaceView1);
		imageView1 = (ImageView)view.findViewById(R.id.imageView1);

		imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isImageLarge){
					isImageLarge = false;
					// Converts 100 dp to pixels, e.g. 200 pixels at density 2.0; each tap toggles
					// between this size and filling the parent.
					int value = (int) (100 * context.getResources().getDisplayMetrics().density);
					ViewGroup.LayoutParams params = imageView1.getLayoutParams();
					params.height = value;
					params.width = value;
					imageView1.setLayoutParams(params);
				}else{
					isImageLarge = true;
					ViewGroup.LayoutParams params = imageView1.getLayoutParams();
					params.height = ViewGroup.LayoutParams.MATCH_PARENT;
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					imageView1.setLayoutParams(params);
				}
			}
		});

		surfaceHolder = surfaceView.getHolder();
		// The push-buffer type is needed for a camera preview surface on older platforms; newer
		// ones set it automatically.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		surfaceHolder.addCallback(this);
		return view;
	}

	/**
	 * Frees a camera still held from an earlier surface, so the following Camera.open does not
	 * fail because the device is in use.
	 */
	private void releaseCameraAndPreview() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public static void savePicFile(Bitmap bitmap) {
		try{
			FileOutputStream outStream;
			// The file name joins the product id from ACCInfo with the phone's date and time, and
			// the file goes to the root of external storage. I/O errors are only printed.
			String FileName = accInfo.getTPProdID()+ "_" + TPUtil.getPhoneDateTime(0) +".jpg";

			String filePath="/"+ Environment.getExternalStorageDirectory().getPath() + "/" + FileName;

			outStream = new FileOutputStream(filePath);
			bitmap.compress(defaultPicFormat, 100, outStream);
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Registers the upload (上傳) and cancel (取消) handlers. The neutral take-photo (拍照) button gets
	 * no listener here; buttonSetting installs its handler later.
	 */
	private void setAttributeAndCreate() {
		this.setView(getContentView());
		this.setCancelable(false);
		this.setPositiveButton("上傳", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Upload closes the dialog and calls the listener only when a picture has been
				// encoded; otherwise keepDialog blocks the automatic dismiss.
				if(checkImageData()) {
					closeDialog(dialog);
					if(doAction!=null) {
						doAction.sendPicture(ImageBase64String, BmpWidth, BmpHeight);
					}
				} else {
					keepDialog(dialog);
				}
			}
		});
		this.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				closeDialog(dialog);
			}
		});
		this.setNeutralButton("拍照", null);
	}

	/**
	 * Orientation "L" adds a second 90-degree turn on top of the one in pictureCallback. The
	 * stored size is that of the final bitmap, so a 480x640 portrait image is recorded as 640x480.
	 * The bytes are compressed with defaultPicFormat at quality 100 and Base64-encoded into the
	 * static field that the upload button reads.
	 */
	public static void transBMP(Bitmap rotatedBitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		if(orient.equals("L")) rotatedBitmap = RotateBitmap(rotatedBitmap,90);
		rotatedBitmap.compress(defaultPicFormat,100, baos);

		BmpWidth = rotatedBitmap.getWidth();
		BmpHeight = rotatedBitmap.getHeight();

		byte[] picData = baos.toByteArray();
		Base64 base64 = new Base64();
		ImageBase64String = base64.encode(picData);
	}

	/**
	 * Splits the array into consecutive chunks of byteSize, with a shorter last chunk for any
	 * remainder: 10 bytes with byteSize 4 give lengths 4, 4 and 2. An empty array gives an empty
	 * list, and a byteSize of zero throws ArithmeticException from the modulo.
	 */
	public ArrayList<byte[]> getDivByte(byte[] picData, final int byteSize){
		ArrayList<byte[]> byteAry = new ArrayList<byte[]>();
		int remain = picData.length % byteSize;
		int sizeNum = (int) Math.floor(picData.length / byteSize);

		for(int i=0; i<sizeNum; i++){
			byte[] split = Arrays.copyOfRange(picData, i*byteSize, (i+1)*byteSize);
			byteAry.add(split);
		}

		if(remain>0)
			byteAry.add(Arrays.copyOfRange(picData, sizeNum*byteSize, picData.length));

		return byteAry;
	}

	/**
	 * Writes a static flag, so it affects the next capture whichever instance sets it.
	 */
	public void setWaterMark(boolean isWaterMark) {
		this.isWaterMark = isWaterMark;
	}

	public void setdoExtraActionListener(doExtraAction doAction){
		this.doAction = doAction;
	}

	public interface doExtraAction{
		public void sendPicture(String ImageBase64String, int BmpWidth, int BmpHeight);
	}

	/**
	 * Opens the default back-facing camera, applies size, focus and exposure settings, then starts
	 * the preview. Any exception is logged and swallowed; if Camera.open itself fails, camera
	 * stays null, which surfaceDestroyed checks.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		try {
			releaseCameraAndPreview();
			camera = Camera.open();

			Camera.Parameters p = camera.getParameters();

			List<Camera.Size> pictureSizeAry = camera.getParameters().getSupportedPictureSizes();
			int picWidth = 640;
			int picHeight = 480;

			// Keeps the last listed size whose width lies between 640 and maxWidth, not the
			// largest one. With sizes 1280x720 then 640x480 and maxWidth 1280, the loop ends on
			// 640x480. If no size fits, 640x480 is requested anyway.
			for(int i=0; i<pictureSizeAry.size(); i++){
				Camera.Size size = pictureSizeAry.get(i);
				if(size.width>=640 && size.width<=maxWidth){
					picWidth = size.width;
					picHeight = size.height;
				}
			}

			p.setPictureSize(picWidth, picHeight);
			// Camera.Size compares width and height, so this tests whether 320x240 is offered;
			// otherwise the default preview size is kept.
			if (p.getSupportedPreviewSizes().contains(camera.new Size(320, 240))) {
				p.setPreviewSize(320, 240);
			}

			// Plain auto focus comes first because the shot is taken from the autoFocus callback;
			// continuous-picture is the fallback on API 14 and later.
			if (p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			} else if (p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}

			if (p.isAutoExposureLockSupported()) { p.setAutoExposureLock(false); }

			p.setAutoWhiteBalanceLock(false);
			p.set("iso", "auto");
			p.set("scene-mode", "auto");

			//曝光度
			p.setExposureCompensation(Math.max(p.getMinExposureCompensation(), Math.min(4, p.getMaxExposureCompensation())));
			// The exposure request above is 4 steps clamped into the supported range: a range of
			// -2..2 gives 2, and a range of -12..12 gives 4.
			camera.setParameters(p);

			camera.setPreviewDisplay(arg0);
			// Rotates only the on-screen preview for portrait use; captured data stays in sensor
			// orientation.
			camera.setDisplayOrientation(90);
			camera.startPreview();
		}catch (Exception e) {
			e.printStackTrace();
			Logger.debug("failed to open Camera");
			e.printStackTrace();
		}
	}

	/**
	 * Nothing is reconfigured when the surface size changes; the settings from surfaceCreated stay
	 * in effect.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// If surfaceCreated failed, camera is null here and there is nothing to release.
		if (camera == null) return;
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}
}
