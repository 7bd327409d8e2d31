/*
 * Captures one still photo or one short video from a chosen camera and hands the result back to
 * the caller as the activity result. The intent extras control the flow: CAMERA_DIRECTION picks
 * the camera, CAPTURE_TYPE 1 selects photo mode and 2 selects video mode, and the optional
 * CameraSize guides preview and frame size. onCreate must call bindViews before setupCamera,
 * because setupCamera reads the extras and the views that bindViews stores. In photo mode, the
 * picture callback saves the JPEG and shows it rotated in a modal, where the repeat and confirm
 * buttons retake it or return it. In video mode, a countdown stops the recorder and returns the
 * file path, while the cancelled flag set on back keeps pending focus callbacks from shooting and
 * the countdown from saving.
 */
package com.evroren.celcoin.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import app.network.ToastHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.ClassesAuxiliares.CameraPreview;
import com.evroren.celcoin.ClassesAuxiliares.VideoCameraPreview;
import com.evroren.celcoin.ClassesAuxiliares.SecondCountDownTimer;
import com.evroren.celcoin.Fragments.ProvaVidaVideoFragment;
import com.evroren.celcoin.Fragments.AttachDocumentFragment;
import com.evroren.celcoin.R;
import com.utils.CameraHelper;
import com.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CameraActivity extends AppCompatActivity implements View.OnClickListener
{
	ImageView photoView;
	FrameLayout modal;
	Button captureButton;
	Button repeatButton;
	Button confirmButton;
	private SurfaceView preview;
	private Camera camera;
	RelativeLayout timerPanel;
	TextView timerText;
	TextView recStatusText;
	private String outputPath = "";
	RelativeLayout cameraPanel;
	FrameLayout previewContainer;
	private MediaRecorder recorder;
	/**
	 * Camera index from CameraHelper; it is used to open the camera, to read its sensor
	 * orientation for rotating photos, and to fetch the camcorder profile.
	 */
	private int cameraId = 0;
	private File photoFile = null;
	private Bitmap photoBitmap = null;
	private Bundle extras;
	/**
	 * Size hint from the CameraSize extra, left at 0 when the extra is absent; it is passed to
	 * CameraPreview and to the closest-preview-size search.
	 */
	private int cameraSize = 0;
	/**
	 * True from recorder.start until the recorder is stopped; while it is true, another capture
	 * tap stops the recorder instead of preparing a new one.
	 */
	private boolean recording = false;
	/**
	 * Set by both back paths and never cleared, so once the user leaves, no delayed callback takes
	 * a picture or finishes a recording.
	 */
	private boolean cancelled = false;

	/**
	 * Receives the JPEG bytes from takePicture, writes them unchanged to a new IMG_ file, then
	 * decodes a copy for display.
	 */
	private android.hardware.Camera.PictureCallback pictureCallback = new android.hardware.Camera.PictureCallback()
	{
		@Override
		public void onPictureTaken(byte[] data, android.hardware.Camera camera)
		{
			// check for storage and create file
			File pictureFile = createMediaFile(1, getString(R.string.seller_credenciamento_prova_vida_nome_path_documento));
			if (pictureFile == null)
			{
				ToastHelper.show(CameraActivity.this, getString(R.string.seller_credenciamento_erro_anexar_documento));
				return;
			}
			
			try
			{
				// create FileOutputStream and write data
				FileOutputStream fos = new FileOutputStream(pictureFile);
				fos.write(data);
				fos.close();
				// The saved file keeps the sensor's native orientation; only the displayed and
				// returned bitmap is rotated.
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				
				// Get orientation of the camera sensor
				Camera.CameraInfo info = new Camera.CameraInfo();
				// info.orientation is the sensor rotation in degrees, such as 90 on many back
				// cameras, which rotateBitmap applies clockwise.
				Camera.getCameraInfo(cameraId, info);
				// apply rotation
				photoBitmap = rotateBitmap(bitmap, info.orientation);
				// set to view
				photoView.setImageBitmap(photoBitmap);
			}
			catch (java.lang.OutOfMemoryError oom)
			{
				oom.printStackTrace();
				ToastHelper.show(CameraActivity.this, getString(R.string.seller_credenciamento_erro_anexar_documento) + "\n" + oom.getMessage());
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				ToastHelper.show(CameraActivity.this, getString(R.string.seller_credenciamento_erro_anexar_documento) + "\n" + e.getMessage());
			}
			catch (IOException e)
			{
				e.printStackTrace();
				ToastHelper.show(CameraActivity.this, getString(R.string.seller_credenciamento_erro_anexar_documento) + "\n" + e.getMessage());
			}
			
			// This runs after a failure too, so the modal still opens; confirm then refuses unless
			// photoBitmap was set by a successful decode.
			modal.setVisibility(View.VISIBLE);
			cameraPanel.setVisibility(View.GONE);
			captureButton.setVisibility(View.GONE);
			photoFile = pictureFile;
		}
	};
	private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback()
	{
		
		@Override
		public void onShutter()
		{
			// Plays a sound effect as shutter feedback, because takePicture is given this callback
			// but no raw callback.
			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.playSoundEffect(android.media.AudioManager.FLAG_PLAY_SOUND);
		}
	};
	
	/**
	 * Returns null when the directory cannot be created or the type is neither 1 (IMG_ .jpg) nor 2
	 * (VID_ .mp4); callers must handle that null.
	 */
	private static File createMediaFile(int type, String path)
	{
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), path);
		
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists())
		{
			if (!mediaStorageDir.mkdirs())
			{
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}
		
		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date());
		File mediaFile;
		if (type == 1)
		{
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		}
		else if (type == 2)
		{
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID_" + timeStamp + ".mp4");
		}
		else
		{
			return null;
		}
		
		return mediaFile;
	}
	
	private void setupCamera()
	{
		captureButton.setOnClickListener(this);
		repeatButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		// Maps the requested facing to a camera index; the index, not the facing, is what
		// openCamera and getCameraInfo take.
		cameraId = CameraHelper.findCameraIdByFacing(extras.getInt("CAMERA_DIRECTION"));
		camera = CameraHelper.openCamera(this, cameraId);
		// A null camera means opening failed; the activity shows a toast and backs out without
		// adding a preview.
		if (camera != null)
		{
			if (extras.containsKey("CameraSize"))
			{
				cameraSize = extras.getInt("CameraSize");
				
			}
			// Video mode uses VideoCameraPreview and shows the timer panel; any other CAPTURE_TYPE
			// falls through to the sized photo preview.
			if(extras.getInt("CAPTURE_TYPE") == 2)
			{
				captureButton.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_videocam_black_36dp, null), null, null);
				preview = new VideoCameraPreview(this, camera);
				timerPanel.setVisibility(View.VISIBLE);
			} else
			{
				captureButton.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_photo_camera_black_36dp, null), null, null);
				preview = new CameraPreview(this, camera, cameraSize, cameraId);
			}
			previewContainer.removeAllViews();
			previewContainer.addView(preview);
		} else
		{
			ToastHelper.show(this, getString(R.string.open_camera_erro));
			onBackPressed();
		}
	}

	private void bindViews()
	{
		photoView = (ImageView) findViewById(R.id.imageView2);
		modal = (FrameLayout) findViewById(R.id.modal);
		//get extras
		extras = getIntent().getExtras();
		captureButton = (Button) findViewById(R.id.button_capture);
		previewContainer = (FrameLayout) findViewById(R.id.camera_preview);
		timerText = (TextView) findViewById(R.id.txt_timer);
		recStatusText = (TextView) findViewById(R.id.txt_rec);
		timerPanel = (RelativeLayout) findViewById(R.id.painel_timer);
		repeatButton = (Button) findViewById(R.id.btn_repetir_foto);
		confirmButton = (Button) findViewById(R.id.btn_confirmar_foto);
		cameraPanel = (RelativeLayout) findViewById(R.id.painel_camera_preview);

	}

	/**
	 * Whether or not autofocus succeeded, and whatever the focus mode, this takes a picture unless
	 * the user has already backed out.
	 */
	private void takePictureAfterFocus(FirebaseCrashlytics crashlytics, boolean b, Camera camera)
	{
		crashlytics.log("I/TAG onAutoFocus sucess:" + b);
		try
		{
			// startPreview is called again because takePicture needs an active preview.
			this.camera.startPreview();
			if (b)
			{
				if (!cancelled)
				{
					this.camera.takePicture(shutterCallback, null, pictureCallback);
				}
			}
			else
			{
				if(this.camera.getParameters().getFocusMode().equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
				{
					if (!cancelled)
					{
						this.camera.takePicture(shutterCallback, null, pictureCallback);
					}
				} else
				{
					if (!cancelled)
					{
						this.camera.takePicture(shutterCallback, null, pictureCallback);
					}
				}
			}
		}
		catch (RuntimeException re)
		{
			FirebaseCrashlytics.getInstance().recordException(re);
		}
		catch (Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Returns true only when MediaRecorder.prepare succeeds; on failure it releases the recorder,
	 * and the caller then skips start.
	 */
	private boolean prepareRecorder()
	{
		Camera.Parameters camParams = camera.getParameters();
		List<Camera.Size> mSupportedPreviewSizes = camParams.getSupportedPreviewSizes();
		List<Camera.Size> mSupportedVideoSizes = camParams.getSupportedVideoSizes();
		Camera.Size previewSize = null;
		Camera.Size videoSize = null;
		
		if (camera == null)
		{
			camera = CameraHelper.openCamera(this, extras.getInt("CAMERA_DIRECTION"));
		}
		if (mSupportedPreviewSizes != null)
		{
			previewSize = CameraHelper.chooseClosestPreviewSize(mSupportedPreviewSizes, this.cameraSize);
		}
		// When the camera reports no separate video sizes, the video frame comes from the preview
		// sizes; otherwise videoSize stays null and the chosen preview size is used below.
		if (mSupportedVideoSizes == null)
		{
			if (mSupportedPreviewSizes != null)
			{
				videoSize = CameraHelper.chooseClosestPreviewSize(mSupportedPreviewSizes, this.cameraSize);
			}
		}
		
		// The camera must be unlocked before MediaRecorder can use it; stopVideoRecording locks it
		// again after the recorder is released.
		camera.unlock();
		
		
		recorder = new MediaRecorder();
		// The hint rotates playback by 270 degrees when cameraId equals the front-facing constant
		// and by 90 otherwise, so the video plays upright.
		if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			this.recorder.setOrientationHint(270);
		} else {
			this.recorder.setOrientationHint(90);
		}
		recorder.setCamera(camera);
		// MediaRecorder stops writing after 3000 ms on its own, independent of the countdown
		// timer.
		recorder.setMaxDuration(3000); // 3 seconds
		// Sources must be set before setProfile, which reads them when applying the profile's
		// audio and video settings.
		recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		CamcorderProfile p;
		if (AppUtils.useReducedVideoQuality())
		{
			// The profile comes from the camera that is recording, cameraId.
			p = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_QVGA);
		}
		else
		{
			p = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
		}
		
		// Caps the bit rate at 700000 bits/s; for example, a QUALITY_HIGH profile at 12000000 is
		// lowered to 700000, while a QVGA profile below the cap keeps its own rate.
		if (p.videoBitRate > 700000)
		{
			p.videoBitRate = 700000;
		}
		p.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
		p.videoCodec = MediaRecorder.VideoEncoder.H264;
		if (videoSize != null)
		{
			p.videoFrameHeight = videoSize.height;
			p.videoFrameWidth = videoSize.width;
		}
		else if (previewSize != null)
		{
			p.videoFrameHeight = previewSize.height;
			p.videoFrameWidth = previewSize.width;
		}
		recorder.setProfile(p);
		// MPEG_4 has the value 2, so createMediaFile takes its VID_ .mp4 branch.
		outputPath = createMediaFile(MediaRecorder.OutputFormat.MPEG_4, getString(R.string.seller_credenciamento_prova_vida_nome_path_documento)).toString();

		recorder.setOutputFile(outputPath);
		// The recorder draws its preview onto the surface of the VideoCameraPreview built in
		// setupCamera.
		recorder.setPreviewDisplay(preview.getHolder().getSurface());
		try
		{
			recorder.prepare();
			return true;
		}
		catch (IllegalStateException e)
		{
			Log.d("", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
			releaseRecorder();
			return false;
		}
		catch (IOException e)
		{
			Log.d("", "IOException preparing MediaRecorder: " + e.getMessage());
			releaseRecorder();
			return false;
		}
	}

	/**
	 * Posting with zero delay runs the stop on the main thread after the current message finishes;
	 * returnVideoResult then ends the activity.
	 */
	private void stopVideoRecording()
	{
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				captureButton.setVisibility(View.VISIBLE);
				recStatusText.setText(getString(R.string.txt_gravar_video));
				recorder.stop();
				releaseRecorder();
				camera.lock();
				recording = false;
				returnVideoResult(outputPath);
			}
		}, 0);
	}
	
	private void releaseCamera()
	{
		// release camera
		if (camera != null)
		{
			camera.release();
		}
		
	}

	private void releaseRecorder()
	{
		if (recorder != null)
		{
			recorder.release();
		}
	}

	private void returnVideoResult(String outputPath)
	{
		finishWithResult(outputPath, null);
	}

	/**
	 * Photo mode returns both the absolute JPEG path and the internal file name of a recompressed
	 * copy; video mode returns only the path.
	 */
	private void finishWithResult(String outputPath, Bitmap bitmap)
	{
		Intent returnIntent;
		if(extras.getInt("CAPTURE_TYPE") == 1 )
		{
			returnIntent = new Intent(this, AttachDocumentFragment.class);
			returnIntent.putExtra("DATA_BITMAP", saveBitmap(bitmap));
		} else
		{
			returnIntent = new Intent(this, ProvaVidaVideoFragment.class);
		}
		
		returnIntent.putExtra("DATA_URI", outputPath);
		setResult(RESULT_OK, returnIntent);
		// Camera and recorder are released before finish so another activity can open the camera.
		releaseCamera();
		releaseRecorder();
		finish();
	}

	/**
	 * With filtering, a 90-degree rotation of a 1920x1080 bitmap gives a new 1080x1920 bitmap.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int rotation)
	{
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		
		Matrix mtx = new Matrix();
		mtx.postRotate(rotation);
		
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
	}


	/**
	 * Overwrites the private internal file myImage with an 80-quality JPEG and returns that name,
	 * or null if anything fails.
	 */
	public String saveBitmap(Bitmap bitmap)
	{
		String filename = "myImage";
		
		// Write image to disk as byte array
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
			FileOutputStream fo = this.openFileOutput("myImage", MODE_PRIVATE);
			fo.write(bytes.toByteArray());
			fo.close();
			// The bitmap is recycled, so the caller must not draw it again after saving.
			bitmap.recycle();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			filename = null;
		}
		
		return filename;
	}

	@Override
	public void onBackPressed()
	{
		cancelled = true;
		if(camera != null)
		{
			releaseRecorder();
			releaseCamera();
		}
		// Back still reports RESULT_OK, but with no data intent, so callers can tell a cancel by
		// the missing extras.
		setResult(RESULT_OK);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		// Capture either shoots a photo or toggles recording; repeat discards the last photo;
		// confirm returns it.
		if(v == captureButton)
		{
			crashlytics.log("I/TAG Camera Clicou no botão de foto");
			if (extras.getInt("CAPTURE_TYPE") == 1)
			{
				try
				{
					if (camera == null)
					{
						camera = CameraHelper.openCamera(this, extras.getInt("CAMERA_DIRECTION"));
					}
					// Cameras in a focus mode other than auto or continuous-picture shoot at once;
					// the others run autoFocus first and shoot in the callback.
					if (!camera.getParameters().getFocusMode().equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_AUTO) &&
							!camera.getParameters().getFocusMode().equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
							)
					{
						if (!cancelled)
						{
							camera.takePicture(shutterCallback, null, pictureCallback);
						}
					}
					else
					{
						camera.autoFocus((b, camera) -> takePictureAfterFocus(crashlytics, b, camera));
					}
				}
				catch (RuntimeException re)
				{
					FirebaseCrashlytics.getInstance().recordException(re);
				}
				catch (Exception e)
				{
					FirebaseCrashlytics.getInstance().recordException(e);
				}
			} else {
				// The countdown only updates the on-screen timer; when it finishes, it stops and
				// returns the recording unless the user backed out.
				SecondCountDownTimer secondCountDownTimer = new SecondCountDownTimer(4000) {
					@Override
					public void onSecondTick(int l)
					{
						// l is taken as seconds and shown as mm:ss; for l = 75, 75000 ms gives 1
						// minute and 75 - 60 = 15 seconds, so the text is 01:15.
						String hms = String.format(
								"%02d:%02d",
								TimeUnit.MILLISECONDS.toMinutes(l * 1000) - TimeUnit.HOURS.toMinutes(
										TimeUnit.MILLISECONDS.toHours(l * 1000)
								),
								TimeUnit.MILLISECONDS.toSeconds(l * 1000) - TimeUnit.MINUTES.toSeconds(
										TimeUnit.MILLISECONDS.toMinutes(l * 1000))
						);
						timerText.setText(hms);
					}


					@Override
					public void onFinish()
					{
						if (!cancelled)
						{
							stopVideoRecording();
							ToastHelper.show(CameraActivity.this, getString(R.string.video_gravado));
						} else
						{
							ToastHelper.show(CameraActivity.this, getString(R.string.video_nao_gravado));
						}

					}
				};
				try {
					// Hides the capture button and shows the recording label before recording
					// starts.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							captureButton.setVisibility(View.GONE);
							recStatusText.setText(getString(R.string.txt_gravando_video));
						}
					}, 0);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A second tap while recording stops and releases the recorder without
							// returning a result.
							if (recording) {
								recorder.stop();

								releaseRecorder();
								recording = false;
							} else {

								if (prepareRecorder()) {
									recorder.start();
									secondCountDownTimer.start();
									recording = true;

								} else {

									releaseRecorder();

								}
							}
						}
					});
				} catch (Exception e)
				{
					e.printStackTrace();

				}
			}
		} else
		if(v == repeatButton)
		{
			// The rejected photo file is deleted, so only a confirmed photo remains in storage.
			if (photoFile != null)
			{
				photoFile.delete();
			}
			if (photoBitmap != null)
			{
				photoBitmap = null;
			}
			modal.setVisibility(View.GONE);
			cameraPanel.setVisibility(View.VISIBLE);
			captureButton.setVisibility(View.VISIBLE);
			recStatusText.setText(getString(R.string.txt_gravar_video));
			// takePicture stops the preview, so it must be restarted for the next shot.
			camera.startPreview();

		} else if (v == confirmButton) {

			// Both fields must be set, so a photo whose write or decode failed cannot be
			// confirmed.
			if (photoFile != null && photoBitmap != null)
			{
				finishWithResult(photoFile.getAbsolutePath(), photoBitmap);
			}
			else
			{
				ToastHelper.show(CameraActivity.this, getString(R.string.seller_credenciamento_erro_anexar_documento));
			}

		}
	}
	
	/**
	 * On create activity
	 * @param savedInstanceState bundle to saved instance
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		bindViews();
		setupCamera();
	}
	
	/**
	 * On destroy activity
	 */
	@Override
	protected void onDestroy()
	{
		if(camera != null)
		{
			releaseRecorder();
			releaseCamera();
		}
		super.onDestroy();
	}
	
	/**
	 * Listens for onKey down event
	 * @param keyCode keycode pressed
	 * @param event event data
	 * @return whether the event was handled
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Marks the capture as cancelled and releases the hardware before the default handling
		// passes the back key to onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			cancelled = true;
			if(camera != null)
			{
				releaseRecorder();
				releaseCamera();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * On pause activity
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		
	}
	

	
}
