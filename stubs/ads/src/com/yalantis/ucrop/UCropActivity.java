package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for uCrop's crop screen (com.yalantis.ucrop.UCropActivity, declared by the app as the
 * library asks): it has no crop frame to drag, so the crop is the whole picture. It writes the
 * source picture to the destination and returns it (RESULT_OK, the output URI), or RESULT_ERROR
 * with the error when the picture cannot be read or written.
 */
public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The picture is read whole before the output is opened: the two may be one file (a camera shot).
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        try {
            try (InputStream in = "file".equals(source.getScheme()) ? new FileInputStream(source.getPath())
                    : getContentResolver().openInputStream(source)) {
                if (in == null) throw new IOException("cannot open " + source);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) picture.write(buffer, 0, n);
            }
            try (OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                    : getContentResolver().openOutputStream(output)) {
                if (out == null) throw new IOException("cannot open " + output);
                picture.writeTo(out);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (IOException | RuntimeException e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
