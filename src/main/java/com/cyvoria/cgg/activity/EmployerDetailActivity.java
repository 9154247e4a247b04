/*
 * Shows one employer's details and lets the user delete that employment or upload an
 * identity-proof or address-proof photo. The screen needs a Company in the "company" extra. Each
 * action runs on its own worker thread that calls HttpUtil and reports back through mHandler with
 * a numeric code; the handler closes the progress dialog and then shows a toast or finishes. A
 * photo upload takes three steps: an ask method picks an image, either directly through the system
 * picker or after a storage-permission grant; onActivityResult copies the image to internal
 * storage and saves its path in a field; then an upload thread reads that path. employmentId is
 * pushed to EmployeeApplication when the screen opens and read back from there before each upload.
 */
package com.cyvoria.cgg.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.ImageFactoryUtil;
import com.cyvoria.cgg.util.ScopeStorageUtil;
import com.cyvoria.cgg.util.SoftHandler;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;

import java.util.Map;

public class EmployerDetailActivity extends BaseActivity {

    /**
     * Set once in initData; initView and DeleteCompany dereference it without a null check, so the
     * activity expects the extra to be present.
     */
    private Company company;

    /**
     * Written on the main thread in onActivityResult just before UploadIdProofThread is started,
     * which is the only reader.
     */
    private String idenProofPath;

    /**
     * Written on the main thread in onActivityResult just before UploadAddressProofThread is
     * started, which is the only reader.
     */
    private String addrProofPath;

    /**
     * Captured by the upload threads when they build the request, so it must be assigned before
     * the thread is started.
     */
    private long employmentId;

    /**
     * Result codes: 11 means the delete succeeded (return RESULT_OK and close), 12 means the
     * delete failed, 18 and 20 mean the identity and address uploads succeeded, and 19 and 21 mean
     * they failed. The progress dialog is hidden for every message before the switch runs.
     */
    private final Handler mHandler = new SoftHandler<>(this, m -> {
        DialogUtil.hideCustomProgressDialog();
        switch (m.what) {
            case 11:
                setResult(RESULT_OK);
                finish();
                break;
            case 12:
                ToastUtil.makeTextImmediately(getString(R.string.fail_to_delete), Toast.LENGTH_SHORT);
                break;
            case 18:
            case 20:
                ToastUtil.makeTextImmediately(getString(R.string.upload_complete), Toast.LENGTH_SHORT);
                break;
            case 19:
            case 21:
                ToastUtil.makeTextImmediately(getString(R.string.fail_to_upload), Toast.LENGTH_SHORT);
                break;
        }

    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employer_detail);
        initData();
        initView();
    }

    /**
     * If the "company" extra is missing, employmentId stays 0 and the application-wide id is left
     * unchanged.
     */
    private void initData() {
        Bundle extras = getIntent().getExtras();
        company = (Company) extras.getSerializable("company");
        if (null != company) {
            this.employmentId = company.getId();
            // Publishing the id here lets onActivityResult read it back from the application
            // before each upload.
            EmployeeApplication.getInstance().setEmploymentId(employmentId);
        }
    }

    private void initView() {
        ImageView back = findViewById(R.id.back);
        ImageView ivLogo = findViewById(R.id.iv_logo);
        // The encoded logo string is decoded to a bitmap, with R.drawable.no_company_picture
        // passed along to ToolUtil.stringToBitmap.
        Bitmap logoBitmap = ToolUtil.stringToBitmap(company.getEncodedLogo(), this, R.drawable.no_company_picture);
        ivLogo.setImageBitmap(logoBitmap);
        TextView tvCompanyName = findViewById(R.id.tv_companyName);
        tvCompanyName.setText(company.getCompanyName());
        TextView delete = findViewById(R.id.delete);
        TextView idenProof = findViewById(R.id.idenProof);
        TextView addressProof = findViewById(R.id.addressProof);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opened here is closed by mHandler when DeleteCompany posts 11 or 12.
                DialogUtil.showCustomProgressDialog(EmployerDetailActivity.this, getString(R.string.deleting));
                new DeleteCompany().start();

            }
        });

        idenProof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askPermissonForIden();
            }
        });
        addressProof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askPermissonForAddress();
            }
        });

    }

    /**
     * Request code 1 sends the picked image to the identity-proof branch of onActivityResult.
     */
    private void openPhotoForIdenProof() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, 1);
    }

    /**
     * On API 33 and above, the system photo picker is opened through a chooser with request code
     * 1, and no storage permission is needed. On older versions that already hold both storage
     * permissions, ACTION_PICK opens directly. Otherwise, on API 23 and above, both permissions
     * are requested with code 1000, and onRequestPermissionsResult continues the flow. If none of
     * these branches applies, nothing is opened.
     */
    private void askPermissonForIden() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent i = new Intent(MediaStore.ACTION_PICK_IMAGES);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i,"选择一个图片"), 1);
        } else if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            openPhotoForIdenProof();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1000 resumes the identity-proof pick and 1001 resumes the address-proof pick; both
        // require every requested permission to be granted, and a denial just returns without
        // feedback.
        if ((1000 == requestCode || 1001 == requestCode) && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                boolean isAllGranted = true;
                for (int Granted : grantResults) {
                    if (Granted != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }
                if (isAllGranted) {
                    if (1000 == requestCode) {
                        openPhotoForIdenProof();
                    } else {
                        openPhotoForAddressProof();
                    }
                }
            }
        }
    }

    /**
     * Request code 2 sends the picked image to the address-proof branch of onActivityResult.
     */
    private void openPhotoForAddressProof() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, 2);
    }

    /**
     * Same three-way choice as askPermissonForIden, but it uses request code 2 for the picker and
     * 1001 for the permission request.
     */
    private void askPermissonForAddress() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent i = new Intent(MediaStore.ACTION_PICK_IMAGES);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i,"选择一个图片"), 2);
        } else if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            openPhotoForAddressProof();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
        }
    }

    /**
     * Deletes the employment on the server. On success it also removes the local time records,
     * outdoor history and work spots for this company. A tokenTimeOut broadcast type ends the
     * thread without posting any message.
     */
    private class DeleteCompany extends Thread {
        public void run() {
            super.run();
            Map<String, Object> params = HttpUtil.deleteCompany(company.getCompanyId());
            String tokenFail = "tokenTimeOut";
            if (tokenFail.equals(params.get("broadcastType"))) {
                return;
            }
            // The result map's "isSuccess" entry is unboxed to a primitive boolean here.
            boolean isSuccess = (boolean) params.get("isSuccess");
            if (isSuccess) {
                DataBaseService.getInstance().deleteTimeRecord(company.getId(), company.getCompanyId());

                DataBaseService.getInstance().deleteOutdoorHistory(company.getId(), company.getCompanyId());

                DataBaseService.getInstance().deleteWorkSpot(company.getCompanyId());
                Company currentCompany = EmployeeApplication.getInstance().getCompany();
                // The application's current company is cleared only when both the id and the
                // companyId match the deleted one.
                if (null != currentCompany && company.getId() == currentCompany.getId()
                        && company.getCompanyId() == currentCompany.getCompanyId()) {
                    //deleting current company
                    EmployeeApplication.getInstance().setCompany(null);
                }
                mHandler.sendEmptyMessage(11);
            } else {
                mHandler.sendEmptyMessage(12);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked content URI is copied into an internal file because the upload threads work
        // from a file path. For example, a picked "proof.jpg" is copied under its display name,
        // and that copy's path is what gets compressed.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    Uri uri = data.getData();
                    String fileName = ScopeStorageUtil.getMetaFromUri(EmployerDetailActivity.this, uri, MediaStore
                            .MediaColumns.DISPLAY_NAME);
                    String filePath = ScopeStorageUtil.copyFileToInternal(EmployerDetailActivity.this, uri, fileName);
                    this.idenProofPath = filePath;
                    // The id is read back from EmployeeApplication instead of from the company, so
                    // the value published in initData is the one that gets uploaded.
                    this.employmentId = EmployeeApplication.getInstance().getEmploymentId();
                    new UploadIdProofThread().start();
                    // The dialog is shown after the thread starts; mHandler hides it when the
                    // thread posts 18 or 19.
                    DialogUtil.showCustomProgressDialog(this, getString(R.string.uploading));
                }
            }
        }
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    Uri uri = data.getData();
                    String fileName = ScopeStorageUtil.getMetaFromUri(EmployerDetailActivity.this, uri, MediaStore
                            .MediaColumns.DISPLAY_NAME);
                    String filePath = ScopeStorageUtil.copyFileToInternal(EmployerDetailActivity.this, uri, fileName);
                    this.addrProofPath = filePath;
                    this.employmentId = EmployeeApplication.getInstance().getEmploymentId();
                    // The upload thread starts before the progress dialog is shown; mHandler hides
                    // the dialog when the thread posts 20 or 21.
                    new UploadAddressProofThread().start();
                    DialogUtil.showCustomProgressDialog(this, getString(R.string.uploading));
                }
            }
        }

    }

    /**
     * Compresses the image at idenProofPath with ImageFactoryUtil.compressRatio(480, 800), turns
     * it into bytes, Base64-encodes them and uploads them with the file's extension. A
     * tokenTimeOut or noSuchEmployment broadcast type ends the thread without posting anything.
     */
    private class UploadIdProofThread extends Thread {
        @Override
        public void run() {
            super.run();
            Bitmap compressBitmap = ImageFactoryUtil.compressRatio(idenProofPath, 480.0F, 800.0F);
            byte[] bytes = ToolUtil.bitmapToBytes(compressBitmap);
            String encodePicture = ToolUtil.encodeByteToBase64(bytes);
            Map<String, Object> params = HttpUtil.uploadIdProof(employmentId, encodePicture, ToolUtil.getFileExtension(idenProofPath));
            String tokenFail = "tokenTimeOut";
            if (tokenFail.equals(params.get("broadcastType"))) {
                return;
            }
            String noSuchEmp = "noSuchEmployment";
            if (noSuchEmp.equals(params.get("broadcastType"))) {
                return;
            }
            boolean isSuccess = (boolean) params.get("isSuccess");
            if (isSuccess) {
                // On success the copied files are removed with ScopeStorageUtil.clearCopyCache
                // before code 18 is posted.
                ScopeStorageUtil.clearCopyCache(EmployerDetailActivity.this);
                mHandler.sendEmptyMessage(18);
            } else {
                mHandler.sendEmptyMessage(19);
            }
        }
    }
    /**
     * Same compress, encode and upload pipeline as UploadIdProofThread, but it reads
     * addrProofPath, calls uploadAddressProof and reports 20 or 21.
     */
    private class UploadAddressProofThread extends Thread {
        @Override
        public void run() {
            super.run();
            Bitmap compressBitmap = ImageFactoryUtil.compressRatio(addrProofPath, 480.0F, 800.0F);
            byte[] bytes = ToolUtil.bitmapToBytes(compressBitmap);
            String encodePicture = ToolUtil.encodeByteToBase64(bytes);
            Map<String, Object> params = HttpUtil.uploadAddressProof(employmentId, encodePicture, ToolUtil.getFileExtension(addrProofPath));
            String tokenFail = "tokenTimeOut";
            if (tokenFail.equals(params.get("broadcastType"))) {
                return;
            }
            String noSuchEmp = "noSuchEmployment";
            if (noSuchEmp.equals(params.get("broadcastType"))) {
                return;
            }
            boolean isSuccess = (boolean) params.get("isSuccess");
            if (isSuccess) {
                mHandler.sendEmptyMessage(20);
            } else {
                mHandler.sendEmptyMessage(21);
            }
        }
    }
}
