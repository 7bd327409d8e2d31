/*
 * Captures and holds one document photo for a registration step, and switches the attach button
 * and preview to match. Tapping the attach button or the placeholder checks the network and camera
 * permissions, then either starts CameraActivity from the host activity with requestCode or offers
 * to replace or delete the current image. onActivityResult loads the returned image into bitmap
 * through setImage, which shows it and marks it attached. The views, activity and requestCode are
 * never assigned in this class, so they must be set before bindViews and the click handlers run.
 * getBase64Image must run after an image is attached for validateDocument to pass.
 */
package com.evroren.celcoin.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.Activity.BaseActivity;
import com.evroren.celcoin.Activity.CameraActivity;
import com.evroren.celcoin.Activity.SellerCredenciamentoActivity;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;
import com.utils.QrCodeUtils;

import app.network.ConnectionHelper;
import app.network.ToastHelper;
import app.model2.Estabelecimento;
import app.model2.LifeProof;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class AttachDocumentFragment extends Fragment  implements View.OnClickListener {

    protected SellerCredenciamentoActivity.CredenciamentoOperation listener;
    /**
     * The image attached right now; null means nothing is attached, and every click handler uses
     * this to choose between launching the camera and showing the replace/delete dialog.
     */
    protected Bitmap bitmap = null;
    /**
     * Holds the last encoding made by getBase64Image; validateDocument needs both this and bitmap
     * to be set.
     */
    protected String base64Image = null;
    protected boolean attached = false;
    /**
     * When this is SELFIE, bindViews clears any attached image and shows the take-photo label.
     */
    protected AppUtils.PhotoState photoState = AppUtils.PhotoState.DEFAULT;
    protected Activity activity = null;
    protected Uri photoUri;
    // UI
    protected TextView extraLabel = null;
    protected ImageView imagePreview = null;
    protected ImageView placeholderView = null;
    protected Button attachButton = null;
    /**
     * Both permissions must be granted before the camera is launched; if either is missing, both
     * are requested with request code 1.
     */
    protected String tag, cameraPermissions[] = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * count is the step number shown in countLabel, and only when it is non-zero; requestCode is
     * the code used to start CameraActivity.
     */
    protected int count = 0, requestCode;
    protected TextView countLabel;
    protected Estabelecimento imageConfig = null;
    protected LifeProof dataConfig = null;
    protected AppUtils.DocumentType documentType;
    protected AppUtils.DocumentSide documentSide;

    /**
     * replacing makes the next setImage delete the earlier files first; deleteOnClear makes each
     * later updateStateView delete the files at photoUri and imageFile.
     */
    protected boolean replacing = false, deleteOnClear = false;
    protected File imageFile;
    private ProgressDialog progressDialog;
    /**
     * Receives true when the camera is launched, and false on every activity result, whatever its
     * request code.
     */
    protected CaptureStateListener captureListener;

    /**
     * Each state sets the button text and icon and swaps the visibility of the preview and the
     * placeholder; SELFIE_NAO_ANEXADA differs from DOCUMENTO_NAO_ANEXADO only in its label.
     */
    private enum DocumentState {
        DOCUMENTO_ANEXADO,
        DOCUMENTO_NAO_ANEXADO,
        SELFIE_NAO_ANEXADA;
    }

    public interface CaptureStateListener {
        void onCaptureStateChanged(boolean capturing);
    }

    /**
     * Re-encodes on each call while a bitmap is attached, as a JPEG at quality 80 in
     * Base64.DEFAULT, which wraps its lines. With no bitmap it returns the cached value, and on
     * any failure it returns null.
     */
    public String getBase64Image() {
        try {
            if (bitmap != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                base64Image = Base64.encodeToString(byteArray, Base64.DEFAULT);
            }
            return base64Image;
        } catch (Exception ex) {
            CrashlyticsLogger.logException(ex);
            return null;
        }
    }

    public AppUtils.PhotoState getStepType() {
        return photoState;
    }

    /**
     * Hides the soft keyboard. Going offline ends the method early, so no listeners are attached
     * and neither the selfie reset nor the image restore takes place.
     */
    protected void bindViews() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (!ConnectionHelper.isNetworkConnected(getActivity())) {
            return;
        }

        if (attachButton != null) {
            attachButton.setOnClickListener(this);
        }

        if (imagePreview != null) {
            imagePreview.setOnClickListener(this);
        }

        if (placeholderView != null) {
            placeholderView.setOnClickListener(this);
        }

        // resetSelfie sets bitmap to null, so for a selfie step the check below never shows an
        // earlier image.
        if (photoState == AppUtils.PhotoState.SELFIE)
            resetSelfie();

        if (count != 0)
            if (countLabel != null) {
                countLabel.setText(String.valueOf(count));
            }

        // A bitmap that outlived a rebuild of the views is shown again at once through showBitmap,
        // which needs imagePreview to be set.
        if (bitmap != null)
            showBitmap(bitmap);
    }

    /**
     * Shows a progress dialog and sets the preview only after a fixed 1000 ms delay. If
     * imagePreview is nulled by onDestroy within that second, the posted runnable does nothing.
     */
    protected void showPreview(final Bitmap image) {
        try {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(getString(R.string.carregando_imagem));
            progressDialog.setMessage("Aguarde...");
            progressDialog.show();

            // To dismiss the dialog
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (imagePreview == null) {
                        return;
                    }
                    // If imagePreview was nulled, onDestroy has already dismissed the dialog, so
                    // the early return leaves no dialog on screen.
                    progressDialog.dismiss();
                    imagePreview.setImageBitmap(image);
                }
            }, 1000);


        } catch (Exception ex){
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            CrashlyticsLogger.logException(ex);
            Log.e(tag, ex.getMessage());
        }
    }

    /**
     * Stored only; bindViews puts the value into countLabel.
     */
    public void setStepIndex(int count) {
        this.count = count;
    }

    public void setOperation(SellerCredenciamentoActivity.CredenciamentoOperation listener) {
        this.listener = listener;
    }

    /**
     * The document type decides which camera faces the user in launchCamera and which message
     * validateDocument shows.
     */
    public void setDocumentType(AppUtils.DocumentType documentType) {
        this.documentType = documentType;
    }

    public void setDataConfig(LifeProof dataConfig) {
        this.dataConfig = dataConfig;
    }

    public void setDocumentSide(AppUtils.DocumentSide documentSide) {
        this.documentSide = documentSide;
    }

    public void setCredenciamento(Estabelecimento imageConfig) {
        this.imageConfig = imageConfig;
    }

    public void setStepType(AppUtils.PhotoState photoState) {
        this.photoState = photoState;
    }

    /**
     * Only request codes 100 to 104 and 106 are handled. A result that is not OK keeps the current
     * image.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // request codes of the document capture screens
        if ((requestCode == 100) ||
                (requestCode == 101) ||
                (requestCode == 102) ||
                (requestCode == 106) ||
                (requestCode == 103) ||
                (requestCode == 104)
        ) {

            if (resultCode == Activity.RESULT_OK) {
                try {
                    if (data != null) {
                        // With DATA_BITMAP, the decoded image comes from that file name in the
                        // app's private storage, and DATA_URI only sets imageFile. Without it, the
                        // image is decoded from the DATA_URI path and rotated to match its EXIF
                        // data.
                        if(data.hasExtra("DATA_BITMAP")){
                            String fileName = data.getStringExtra("DATA_BITMAP");
                            try {
                                FileInputStream is = getActivity().openFileInput(fileName);
                                // decodeStream returns null for data it cannot decode, and in that
                                // case setImage falls back to decoding the file at DATA_URI.
                                Bitmap bmp = BitmapFactory.decodeStream(is);
                                setImage(data.getStringExtra("DATA_URI"), bmp);
                                is.close();
                            } catch (Exception ex) {
                                CrashlyticsLogger.logException(ex);
                            }
                        }else {
                            loadFromPath(data.getStringExtra("DATA_URI"));
                        }
                    }
                } catch (Exception ex) {
                    Toast.makeText(activity, activity.getString(R.string.seller_credenciamento_erro_anexar_documento), Toast.LENGTH_LONG).show();
                    CrashlyticsLogger.logException(ex);
                }
            }
        }

        // The listener is told that capture has ended on every result, even an ignored or failed
        // one.
        if (captureListener != null) {
            captureListener.onCaptureStateChanged(false);
        }

    }

    /**
     * While offline, all taps are ignored. The attach button and the placeholder share one flow:
     * if a permission is missing, only the request is made.
     */
    @Override
    public void onClick(View v) {

        if (!ConnectionHelper.isNetworkConnected(getActivity())) {
            return;
        }

        try {
            if (v == attachButton) {

                if (!BaseActivity.hasPermissions(getActivity(), cameraPermissions)) {
                    ActivityCompat.requestPermissions(getActivity(), cameraPermissions, 1);
                } else {
                    if (bitmap == null) {
                        launchCamera();

                    } else {
                        showReplaceOrDeleteDialog();
                    }
                }

            } else if (v == imagePreview) {
                // Writes the image to the private file myImage and opens the CELCOIN_IMAGE_VIEW
                // action with that file name and the action bar title. The cast requires an
                // AppCompatActivity, and any failure is caught below.
                startActivity(new Intent("CELCOIN_IMAGE_VIEW").putExtra("SellerImageBitmap", saveTempImage(bitmap)).putExtra("ImageView", ((AppCompatActivity) activity).getSupportActionBar().getTitle()));

            } else if(v == placeholderView) {

                if (!BaseActivity.hasPermissions(getActivity(), cameraPermissions)) {
                    ActivityCompat.requestPermissions(getActivity(), cameraPermissions, 1);
                } else {
                    if (bitmap == null) {
                        launchCamera();

                    } else {
                        showReplaceOrDeleteDialog();
                    }
                }
            }
        } catch (Exception ex) {
            CrashlyticsLogger.logException(ex);
            Log.e(tag, ex.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Drops references to the bitmap and views so they can be collected. Any later use of these
     * views will throw; a pending showPreview runnable skips them.
     */
    @Override
    public void onDestroy() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            bitmap = null;
            base64Image = null;
            extraLabel = null;
            imagePreview = null;
            placeholderView = null;
            attachButton = null;
            countLabel = null;
            imageConfig = null;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);

            // Uses an empty string when the exception has no message, so the log line never
            // contains the text null.
            String msg = (ex.getMessage() == null) ? "" : ex.getMessage();
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + msg);
        } finally {
            // super.onDestroy runs in finally, so it is called even when the cleanup throws, as
            // the Fragment lifecycle requires.
            super.onDestroy();
        }
    }

    /**
     * Choosing "replace" sets replacing and relaunches the camera, so the old files are deleted
     * only once a new image arrives. Choosing "delete" clears the bitmap at once and deletes the
     * files through updateStateView.
     */
    protected void showReplaceOrDeleteDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity,R.style.GenericDialogStyle);
        alertDialog.setTitle(activity.getString(R.string.seller_credenciamento_titulo_dialog_documento));
        alertDialog.setMessage(activity.getString(R.string.seller_credenciamento_dialog_titulo_excluir_documento));
        alertDialog.setPositiveButton(activity.getString(R.string.seller_credenciamento_dialog_alterar_documento), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                replacing = true;
                launchCamera();
            }
        });
        alertDialog.setNegativeButton(activity.getString(R.string.seller_credenciamento_dialog_excluir_documento), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                bitmap = null;
                deleteOnClear = true;
                updateStateView(DocumentState.DOCUMENTO_NAO_ANEXADO);
                Toast.makeText(activity, activity.getString(R.string.seller_credenciamento_documento_excluido), Toast.LENGTH_SHORT).show();
            }
        });

        final Dialog d = alertDialog.create();
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.show();
    }

    /**
     * Passing a null bitmap makes setImage decode the image from the file at path.
     */
    protected void loadFromPath(String path) {
        setImage(path, null);
    }

    /**
     * Deletes earlier files first when replacing. It then sets imageFile from uri and either uses
     * the given bitmap or decodes the file and rotates it by its EXIF orientation. A null uri or
     * an unreadable file throws inside the try and ends in the error toast below, and the state is
     * left as it was.
     */
    protected void setImage(String uri, Bitmap _bitmap) {
        try {
            if (replacing) {
                if (photoUri != null) {
                    new File(photoUri.getPath()).delete();
                }
                if (imageFile != null) {
                    imageFile.delete();
                }
            }

            try {
                imageFile = new File(uri);
                if (_bitmap == null) {
                    Matrix mtx = new Matrix();
                    int rotation;

                    // decodeFile returns null for a file it cannot decode, so the getWidth call
                    // below then throws and the outer catch handles it.
                    Bitmap bmp = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());

                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    int rotationInDegrees = QrCodeUtils.exifToDegrees(orientation);
                    rotation = rotationInDegrees;

                    // Any tag value other than 0 (ORIENTATION_UNDEFINED) applies the rotation.
                    // Because the default is ORIENTATION_NORMAL, a file with no tag also goes
                    // through preRotate.
                    if (orientation != 0f) {
                        mtx.preRotate(rotation);
                    }

                    // With an identity matrix, createBitmap may return the source bitmap itself,
                    // so bmp is recycled only when it is a different bitmap.
                    bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mtx, true);
                    if (bitmap != bmp) {
                        bmp.recycle();
                    }
                } else {
                    bitmap = _bitmap;
                }
                // The state view changes at once, but the preview image appears only after the
                // one-second delay in showPreview.
                showPreview(bitmap);

                attached = true;
                updateStateView(DocumentState.DOCUMENTO_ANEXADO);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Toast.makeText(activity, activity.getString(R.string.seller_credenciamento_erro_anexar_documento) + "\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                Log.e(tag, e.getMessage());
            }

        } catch (Exception ex) {
            CrashlyticsLogger.logException(ex);
            Toast.makeText(activity, activity.getString(R.string.seller_credenciamento_erro_anexar_documento) + "\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(tag, ex.getMessage());
        }
    }
    /**
     * Needs activity, attachButton, imagePreview and placeholderView to be non-null. The hint and
     * the text get the same upper-cased label.
     */
    protected void updateStateView(DocumentState state) {
        if (state == DocumentState.DOCUMENTO_ANEXADO) {
            attachButton.setHint(activity.getString(R.string.seller_credenciamento_documento_anexado).toUpperCase());
            attachButton.setText(activity.getString(R.string.seller_credenciamento_documento_anexado).toUpperCase());
            attachButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_done_black_24dp, null), null, null, null);
            imagePreview.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
        } else if (state == DocumentState.DOCUMENTO_NAO_ANEXADO) {
            attachButton.setHint(activity.getString(R.string.seller_credenciamento_btn_anexar).toUpperCase());
            attachButton.setText(activity.getString(R.string.seller_credenciamento_btn_anexar).toUpperCase());
            attachButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_add_a_photo_black_24dp, null), null, null, null);
            imagePreview.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
        } else {
            attachButton.setHint(activity.getString(R.string.seller_credenciamento_btn_tirar_foto).toUpperCase());
            attachButton.setText(activity.getString(R.string.seller_credenciamento_btn_tirar_foto).toUpperCase());
            attachButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_add_a_photo_black_24dp, null), null, null, null);
            imagePreview.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
        }

        // Runs after every state change once deleteOnClear is set, whatever the new state is.
        if (deleteOnClear) {
            if (photoUri != null) {
                new File(photoUri.getPath()).delete();
            }
            if (imageFile != null) {
                imageFile.delete();
            }
        }
    }

    /**
     * Public so the host can clear a selfie. It also marks the image files for deletion.
     */
    public void resetSelfie() {
        bitmap = null;
        deleteOnClear = true;
        updateStateView(DocumentState.SELFIE_NAO_ANEXADA);
    }

    /**
     * Fails when no image is attached or when getBase64Image has not run since attaching. For
     * types with no branch here, such as SELFIE, the required-document message is formatted with
     * an empty label.
     */
    protected boolean validateDocument() {
        if (bitmap == null || TextUtils.isEmpty(base64Image)) {
            String label = "";
            if (documentType == AppUtils.DocumentType.COMPROVANTE_RESIDENCIA) {
                label = activity.getString(R.string.seller_credenciamento_comprovante_residencia_obrigatorio);
            } else if (documentType == AppUtils.DocumentType.DOCUMENTO_FRENTE) {
                label = activity.getString(R.string.seller_credenciamento_documento_frente_obrigatorio);
            } else if (documentType == AppUtils.DocumentType.DOCUMENTO_VERSO) {
                label = activity.getString(R.string.seller_credenciamento_documento_verso_obrigatorio);
            } else if (documentType == AppUtils.DocumentType.ATIVIDADE_COMERCIAL) {
                label = activity.getString(R.string.seller_credenciamento_atividade_comercial_obrigatorio);
            } else if (documentType == AppUtils.DocumentType.CONTRATO_SOCIAL) {
                label = activity.getString(R.string.seller_credenciamento_contrato_social_obrigatorio);
            } else if (documentType == AppUtils.DocumentType.CARTAO_CNPJ) {
                label = activity.getString(R.string.seller_credenciamento_cartao_cnpj_obrigatorio);
            }

            ToastHelper.showToast(activity, String.format(activity.getString(R.string.seller_credenciamento_obrigatorio), label));
            return false;
        }

        return true;
    }

    /**
     * Asks for a scan of the whole external storage root and ignores the callback. Devices older
     * than API 14 get the media-mounted broadcast instead.
     */
    protected void refreshMediaStore() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MediaScannerConnection.scanFile(
                    activity,
                    new String[]{Environment.getExternalStorageDirectory().toString()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
        } else {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Starts CameraActivity from the host activity, not from the fragment, so its result comes
     * back to the activity under requestCode. The front camera is used only for the SELFIE type,
     * and every launch asks for a front-document image at size 640.
     */
    public void launchCamera() {

        Intent launchIntent = new Intent(getActivity(), CameraActivity.class);
        final Bundle bundle = new Bundle();

        bundle.putInt("CAPTURE_TYPE", 1);
        if (documentType == AppUtils.DocumentType.SELFIE)
            bundle.putInt("CAMERA_DIRECTION", Camera.CameraInfo.CAMERA_FACING_FRONT);
        else
            bundle.putInt("CAMERA_DIRECTION", Camera.CameraInfo.CAMERA_FACING_BACK);

        bundle.putBoolean("IS_FRONT_DOC_IMAGE", true);
        bundle.putInt("CameraSize", 640);

        launchIntent.putExtras(bundle);

        getActivity().startActivityForResult(launchIntent, requestCode);
        if (captureListener != null) {
            captureListener.onCaptureStateChanged(true);
        }
    }

    /**
     * Unlike showPreview, this sets the image at once, with no dialog and no delay.
     */
    protected void showBitmap(Bitmap bitmap) {
        imagePreview.setImageBitmap(bitmap);
        updateStateView(DocumentState.DOCUMENTO_ANEXADO);
    }

    /**
     * Writes a JPEG at quality 80 to the private file myImage and returns its name. Every call
     * overwrites the same file, and on any failure, including a null bitmap, it returns null.
     */
    public String saveTempImage(Bitmap bitmap){
        String nameOfFile = "myImage";

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
            FileOutputStream fo = getActivity().openFileOutput(nameOfFile, Context.MODE_PRIVATE);
            fo.write(bytes.toByteArray());
            fo.close();

        } catch (Exception ex) {
            CrashlyticsLogger.logException(ex);
            nameOfFile = null;
        }

        return nameOfFile;
    }

}
