/*
 * Lets the user draw a signature on a PaintView and returns it to the caller as a string. Confirm
 * shows a progress dialog and posts a task on the handler. The task snapshots the view to a
 * Bitmap, converts it with BitmapUtil.bitmap2Utf8String and sends message 100 with the string
 * under "encodedImage". Handling that message hides the dialog, sets RESULT_OK with the same key
 * and finishes.
 */
package com.cyvoria.cgg.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.BitmapUtil;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.SoftHandler;
import com.cyvoria.cgg.view.PaintView;

public class SignatureActivity extends BaseActivity {
    private PaintView pvPaintView;

    /**
     * Every message hides the progress dialog, but only code 100 returns a result.
     */
    private Handler mHandler = new SoftHandler<SignatureActivity>(this, new SoftHandler.MessageHandler() {
        @Override
        public void handleMessage(Message msg) {
            DialogUtil.hideCustomProgressDialog();

            // 100 is the code set by the confirm button's task below.
            if (msg.what == 100) {
                String encodedImageStr = msg.getData().getString("encodedImage");
                Intent data = new Intent();
                data.putExtra("encodedImage", encodedImageStr);
                setResult(RESULT_OK, data);

                finish();
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_signature);
        initView();
    }

    private void initView() {
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(getString(R.string.signature));

        ImageView backImageView = (ImageView) findViewById(R.id.back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button buttonClear = (Button) findViewById(R.id.bt_clear);
        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pvPaintView.clearScreen();
            }
        });

        Button buttonSure = (Button) findViewById(R.id.bt_sure);
        buttonSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showCustomProgressDialog(SignatureActivity.this, getString(R.string.waiting));

                // The snapshot is queued on mHandler instead of running inside the click; the
                // result comes back as a separate message.
                mHandler.post(() -> {
                    String encodedImage = getSignatureImage(pvPaintView);
                    Message msg = Message.obtain();
                    Bundle data = new Bundle();
                    data.putString("encodedImage", encodedImage);
                    msg.setData(data);
                    msg.what = 100;
                    mHandler.sendMessage(msg);
                });
            }
        });

        // The listeners above read pvPaintView only when clicked, and it is assigned by then.
        pvPaintView = (PaintView) findViewById(R.id.pv_paintView);
    }

    private String getSignatureImage(View view) {
        return BitmapUtil.bitmap2Utf8String(getBitmapFromView(view));
    }

    /**
     * Turns on the drawing cache, builds it, copies the cached bitmap through createBitmap with an
     * identity Matrix at full size, then turns the cache off again. The copy keeps the result
     * independent of the cache that is given up.
     */
    private Bitmap getBitmapFromView(View view) {
        view.setDrawingCacheEnabled(true);

        view.buildDrawingCache();

        Bitmap scaledBitmap = view.getDrawingCache();

        Bitmap bitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), new Matrix(), true);

        view.setDrawingCacheEnabled(false);

        return bitmap;
    }
}
