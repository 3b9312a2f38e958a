package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for uCrop's crop screen (declared in the manifest, as uCrop asks). It shows nothing:
 * it cuts the largest middle part of the input picture (a file or content Uri) with the aspect
 * ratio asked for, scales it down to the maximum size, writes it as JPEG to the output (a file Uri,
 * as uCrop needs) and finishes with RESULT_OK and the output; a picture it cannot read or write
 * ends with UCrop.RESULT_ERROR and the error.
 */
public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Uri input = in.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
            byte[] bytes;
            try (InputStream stream = "file".equals(input.getScheme()) ? new FileInputStream(input.getPath())
                    : getContentResolver().openInputStream(input)) {
                bytes = stream.readAllBytes();
            }
            Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (picture == null) throw new IOException("Not a picture");
            float ratio = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0) / in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1);
            int w = picture.getWidth(), h = picture.getHeight();
            if (ratio > 0) {
                if (w > h * ratio) w = Math.round(h * ratio);
                else h = Math.round(w / ratio);
            }
            Bitmap crop = Bitmap.createBitmap(picture, (picture.getWidth() - w) / 2, (picture.getHeight() - h) / 2, w, h);
            float scale = Math.min(1f, Math.min((float) in.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, w) / w,
                    (float) in.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, h) / h));
            crop = Bitmap.createScaledBitmap(crop, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
            try (OutputStream stream = new FileOutputStream(output.getPath())) {
                crop.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (IOException | RuntimeException e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
