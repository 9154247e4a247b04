/*
 * Shows the user's face-registration record from the "Face" parcelable extra. When a face is
 * registered, it displays the stored PNG; otherwise it shows an explanatory text. The register
 * button leads to RegisterCameraActivity. For an already registered face, a confirmation dialog
 * comes first, and a camera permission check always comes before the switch.
 */
package com.cyvoria.cgg.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.Face;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.facerecognizer.FaceUtil;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.view.AlignTextView;

import java.io.File;

public class FaceActivity extends BaseActivity {

    /**
     * Read from the intent in initData; it can be null if the extra is absent.
     */
    private Face face;

    /**
     * Provides the user id that forms one folder level of the stored face image path.
     */
    private UserInfo user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face);
        initData();
        initView();
    }

    private void initData() {
        face = this.getIntent().getParcelableExtra("Face");
        user = EmployeeApplication.getInstance().getUserInfo();
    }

    private void initView() {
        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.face_record));
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        AlignTextView tv_show = findViewById(R.id.tv_show);
        ImageView ivFace = findViewById(R.id.ivFace);


        TextView register = findViewById(R.id.tv_register);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A registered face needs the user to confirm replacement in dialog() before the
                // camera is opened.
                if (face.isHasRegister()) {
                    dialog();
                } else {
                    askPermission();
                }
            }
        });
        if (null != face) {
            if (face.isHasRegister()) {
                ivFace.setVisibility(View.VISIBLE);
                tv_show.setVisibility(View.GONE);
                // The image path is the server folder, then the user id, then the face id with
                // ".png". For example, user 7 and face 3 give ".../7/3.png".
                Bitmap bitmap = BitmapFactory.decodeFile(FaceUtil.getServerFolder().getAbsolutePath() + File.separator +
                        user.getId() + File.separator + face.getFaceId() + ".png");
                ivFace.setImageBitmap(bitmap);
            } else {
                tv_show.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the image's layout space while hiding it, unlike the GONE used
                // for the text in the other branch.
                ivFace.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must answer. "Yes" goes on to askPermission and
     * "No" just closes the dialog.
     */
    private void dialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(getString(R.string.note));
        builder.setMessage(getString(R.string.ask_change_face));
        builder.setPositiveButton(getString(R.string.yes), (d, which) -> {
            askPermission();
            d.dismiss();
        });
        builder.setNegativeButton(getString(R.string.no), (d, which) -> d.dismiss());
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Below API 23 the camera permission is granted at install time, so the activity opens the
     * camera screen directly.
     */
    private void askPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 4);
            } else {
                intent2RegisterCameraActivity();
            }
        } else {
            intent2RegisterCameraActivity();
        }
    }

    /**
     * The same Face is forwarded, and this activity finishes, so going back from the camera screen
     * does not return here.
     */
    public void intent2RegisterCameraActivity() {
        Intent intent = new Intent(this, RegisterCameraActivity.class);
        intent.putExtra("Face", face);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 4 is handled. A denial shows a dialog about the missing camera
        // permission instead of opening the camera screen.
        if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                intent2RegisterCameraActivity();
            } else {
                DialogUtil.dialog(this, null, getString(R.string.no_camera_permission), getString(R.string.yes), null);
            }
        }


    }
}
