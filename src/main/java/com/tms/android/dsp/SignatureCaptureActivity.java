/*
 * Collects a finger-drawn signature and posts it as PNG bytes to the order named by the "orderId"
 * extra. SignatureView gathers every touch point into one Path. Save turns that Path into PNG
 * bytes on the UI thread and passes them to UploadSignatureTask. The task opens the activity's
 * shared pd dialog before the request and dismisses it after. On a failed upload nothing is set
 * and the screen stays open, so the user can press Save again.
 */
package com.tms.android.dsp;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;

import java.io.ByteArrayOutputStream;

/**
 * Lets the receiver sign on the screen and uploads the signature as a PNG to the order in extra
 * "orderId" (POST /orders/{id}/signature); returns RESULT_OK once the server has it.
 */
public class SignatureCaptureActivity extends LmeActivity {

    /**
     * Created once in onCreate; Clear, Save and the drawing all work on this single view and its
     * Path.
     */
    SignatureView signatureView;
    ProgressDialog pd;
    String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_capture);

        // Read once and used later by the background task to build the URL. A missing extra makes
        // the title read "Signature for order null" through string concatenation.
        orderId = getIntent().getStringExtra("orderId");
        setTitle("Signature for order " + orderId);

        // The view is built in code and added to the FrameLayout, so the layout only supplies the
        // container.
        signatureView = new SignatureView(this);
        ((FrameLayout) findViewById(R.id.signatureLayout)).addView(signatureView);

        findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clear();
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEmpty stays true until the Path has a segment and becomes true again after
                // Clear, so a blank canvas never reaches the upload.
                if (signatureView.isEmpty()) {
                    Toast.makeText(SignatureCaptureActivity.this, "Please sign first.", Toast.LENGTH_SHORT).show();
                } else {
                    // getPng renders and compresses here, before the task starts; the task only
                    // receives the finished bytes as params[0].
                    new UploadSignatureTask().execute(signatureView.getPng());
                }
            }
        });
    }

    class UploadSignatureTask extends AsyncTask<byte[], Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // The fourth argument makes the dialog indeterminate; pd is the activity field that
            // onPostExecute dismisses.
            pd = ProgressDialog.show(SignatureCaptureActivity.this, "", "Uploading signature...", true);
        }

        @Override
        protected Boolean doInBackground(byte[]... params) {
            try {
                HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/orders/" + orderId + "/signature", null, null);
                // code() waits for the response status. Any status below 400 counts as success:
                // for example, 201 gives true and 404 gives false.
                return request.contentType("image/png").send(params[0]).code() < 400;
            } catch (HttpRequest.HttpRequestException ex) {
                // A connection failure is reported like an error status, so the user sees the same
                // failure toast.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            pd.dismiss();
            if (isSuccess) {
                Toast.makeText(SignatureCaptureActivity.this, "Signature uploaded.", Toast.LENGTH_SHORT).show();
                // The result is set before finish so the caller receives RESULT_OK; on failure no
                // result is set.
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(SignatureCaptureActivity.this, "Unable to upload the signature.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Draws the strokes of the finger in black on white.
     */
    static class SignatureView extends View {

        /**
         * Holds every stroke since the last clear; onDraw and getPng both render this same Path
         * with the same paint, so the PNG matches the screen.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignatureView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            // A 5-pixel stroke, used both on screen and in the uploaded image.
            paint.setStrokeWidth(5f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // ACTION_DOWN starts a new subpath so separate strokes are not joined; MOVE and UP
            // extend it. Other actions add nothing but still trigger a redraw.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    path.lineTo(event.getX(), event.getY());
                    break;
            }
            invalidate();
            // Returning true claims the gesture; otherwise the view would not receive the MOVE and
            // UP events that follow DOWN.
            return true;
        }

        void clear() {
            path.reset();
            invalidate();
        }

        boolean isEmpty() {
            return path.isEmpty();
        }

        byte[] getPng() {
            // The bitmap takes the view's current on-screen size.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The view's white background is not part of the Path, so white is painted here;
            // without it the PNG background would be transparent.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            return png.toByteArray();
        }
    }
}
