/*
 * Opens the camera app when the activity is first created and turns the returned bitmap into JPEG
 * bytes. UploadImageTask posts the bytes off the UI thread. Every path ends in finish(): no camera
 * app, a cancelled or empty camera result, and a finished upload whether or not it succeeded.
 */
package com.tms.android.imaging;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;

import java.io.ByteArrayOutputStream;

/**
 * Takes a picture with the camera app and uploads it as a JPEG to the record named by the extras
 * "type" (e.g. "O" for an order) and "id" (POST /images/{type}/{id}).
 */
public class CreateImageActivity extends LmeActivity {

    /**
     * The request code that onActivityResult checks before reading the picture.
     */
    static final int CAMERA_REQUEST = 0;

    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set; the screen only shows a title such as "Image for 123" while the camera
        // and the upload run.
        setTitle("Image for " + getIntent().getStringExtra("id"));

        // savedInstanceState is null only on first creation, so a recreated activity does not open
        // the camera again; the camera result still arrives through onActivityResult.
        if (savedInstanceState == null) {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no app handles the intent; starting it anyway
            // would throw ActivityNotFoundException.
            if (camera.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(camera, CAMERA_REQUEST);
            } else {
                Toast.makeText(this, "No camera app available.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Another request code, a cancelled capture or a result without a bitmap finishes the
        // activity without uploading.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK && data != null && data.getExtras() != null
                && data.getExtras().get("data") instanceof Bitmap) {
            // Without an output file the camera app returns the picture as a bitmap in "data".
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            // The compression runs on the UI thread at quality 90; the task receives only the
            // finished bytes.
            new UploadImageTask().execute(jpeg.toByteArray());
        } else {
            finish();
        }
    }

    class UploadImageTask extends AsyncTask<byte[], Void, Boolean> {

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(CreateImageActivity.this, "", "Uploading image...", true);
        }

        @Override
        protected Boolean doInBackground(byte[]... params) {
            try {
                // Type and id are read from the intent at upload time; type "O" and id "123" give
                // "/images/O/123".
                HttpRequest request = TmsHttpRequest.post(getApplicationContext(),
                        "/images/" + getIntent().getStringExtra("type") + "/" + getIntent().getStringExtra("id"), null, null);
                // Any status below 400 counts as success.
                return request.contentType("image/jpeg").send(params[0]).code() < 400;
            } catch (HttpRequest.HttpRequestException ex) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            pd.dismiss();
            // Finishes whatever the outcome and sets no result, so a failed upload needs a new
            // capture.
            Toast.makeText(CreateImageActivity.this, isSuccess ? "Image uploaded." : "Unable to upload the image.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
