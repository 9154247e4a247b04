/*
 * Lets the user look up a company by the code typed in and then attach it as an employer, with one
 * button serving both steps. A search click validates the input and runs GetCompanyByCodeThread,
 * which stores the server result in map and posts message 39. The handler then reads map, fills in
 * the name, logo and tip, and switches the button text to add. An add click runs AddCompanyThread
 * with the id captured at search time, and the handler finishes with RESULT_OK on success. The
 * worker threads touch no views: every UI change goes through mHandler on the main thread.
 */
package com.cyvoria.cgg.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.data.FoundEmployment;
import com.cyvoria.cgg.data.Response;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.SoftHandler;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;

import java.util.Map;

public class AddEmployerActivity extends BaseActivity {
	private EditText etCompanyId;
	private TextView tvCompanyName;
	private ImageView ivLogo;
	private TextView tvTip;
	private Button btnAdd;

	/**
	 * Set only by checkInput on a search click. The add request reuses it, so text edited after a
	 * successful search is not what gets added.
	 */
	private String companyId;

	/**
	 * Last lookup result. GetCompanyByCodeThread assigns it before posting message 39, so the map
	 * is already in place when case 39 reads it.
	 */
	private Map<String, Object> map;

	private final Handler mHandler = new SoftHandler<>(this, new SoftHandler.MessageHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message ends the wait, so the progress dialog shown before either thread
            // started is hidden whatever the outcome.
            DialogUtil.hideCustomProgressDialog();
            switch (msg.what) {
                case 9:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 10:
                    ToastUtil.makeTextImmediately(getString(R.string.employment_exist), Toast.LENGTH_SHORT);
                    break;
                case 28:
                    ToastUtil.makeTextImmediately(getString(R.string.bad_network), Toast.LENGTH_SHORT);
                    break;
                case 39:
                    {
                        // A fail status shows the server message and leaves the button in search
                        // mode. found carries a FoundEmployment whose employee name, department
                        // and position fill the tip's three placeholders. notFound carries a plain
                        // Company. Both of these switch the button to add.
                        String status = (String) map.get("status");
                        if ("fail".equals(status)) {
                            String message = (String) map.get("message");
                            tvTip.setText(message);
                        } else if ("found".equals(status)) {
                            FoundEmployment employment = (FoundEmployment) map.get("object");
                            String tip = String.format(getResources().getString(R.string.add_company_case3_tip),
                                    employment.getEmployeeName(), employment.getEmployeeDepartment(),
                                    employment.getEmployeePosition());
                            tvTip.setText(tip);
                            btnAdd.setText(getString(R.string.add));
                            tvCompanyName.setText(employment.getName());
                            ivLogo.setImageBitmap(ToolUtil.stringToBitmap(employment.getEncodedLogo(), AddEmployerActivity.this, R.drawable.no_company_picture));
                        } else if ("notFound".equals(status)) {
                            Company company = (Company) map.get("object");
                            String tip = getString(R.string.add_company_case4_tip);
                            tvTip.setText(tip);
                            btnAdd.setText(getString(R.string.add));
                            tvCompanyName.setText(company.getCompanyName());
                            ivLogo.setImageBitmap(ToolUtil.stringToBitmap(company.getEncodedLogo(), AddEmployerActivity.this, R.drawable.no_company_picture));
                        }
                    }
                    break;
                case 40:
                    ToastUtil.makeTextImmediately(getString(R.string.fail_to_find_company), Toast.LENGTH_SHORT);
                    tvCompanyName.setText(getString(R.string.no_such_company));
                    break;
            }
        }
    });

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_employer);
		initView();
	}

	private void initView() {
		ImageView back = (ImageView) findViewById(R.id.back);
		btnAdd = (Button) findViewById(R.id.bt_add);

		etCompanyId = (EditText) findViewById(R.id.et_companyId);
		tvCompanyName = (TextView) findViewById(R.id.tv_companyName);
		ivLogo = (ImageView) findViewById(R.id.iv_logo);
		tvTip = (TextView) findViewById(R.id.tv_tip);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.add_employer_u));

		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler sets the button text to add after a found or notFound lookup, so the
				// button's current text decides whether this click searches or adds.
				if (btnAdd.getText().equals(getString(R.string.search))) {
					if (checkInput()) {
						DialogUtil.showCustomProgressDialog(AddEmployerActivity.this, getString(R.string.finding));
						new GetCompanyByCodeThread().start();
					}
				} else if (btnAdd.getText().equals(getString(R.string.add))) {
					DialogUtil.showCustomProgressDialog(AddEmployerActivity.this, getString(R.string.adding));
					new AddCompanyThread().start();
				}

			}
		});
	}

	/**
	 * Copies the field into companyId and shakes the field when it is empty, so an empty id never
	 * starts a lookup.
	 */
	private boolean checkInput() {
		boolean isReady = true;
		companyId = etCompanyId.getText().toString();
		if (companyId.isEmpty()) {
			isReady = false;
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.widget_shake);
			etCompanyId.startAnimation(shake);
		}
		return isReady;
	}

	private class GetCompanyByCodeThread extends Thread {
		@Override
		public void run() {
			super.run();
			// With no network, message 28 shows a toast instead of a lookup. A token-timeout
			// result or an empty map ends the thread without posting any message.
			if (ToolUtil.checkNetworkState(AddEmployerActivity.this)) {
				map = HttpUtil.getCompanyByCode(etCompanyId.getText().toString(), AddEmployerActivity.this);
                if ("tokenTimeOut".equals(map.get("broadcastType"))) {
                    return;
                }
				if (!map.isEmpty()) {
					mHandler.sendEmptyMessage(39);
				}
			} else {
				mHandler.sendEmptyMessage(28);
			}
		}
	}

	private class AddCompanyThread extends Thread {
		@Override
		public void run() {
			super.run();
			// The second argument is passed as an empty string. A fail status maps to message 10,
			// the employment-exists toast. Any other non-null status counts as success and maps to
			// message 9.
			Map<String, Object> result = HttpUtil.addCompany(companyId, "");
            if ("tokenTimeOut".equals(result.get("broadcastType"))) {
                return;
            }
			Response response = (Response) result.get("response");
			// A null status, as when the request fails, is shown as a bad network.
			if (response != null) {
				String status = response.getStatus();
				if (status != null) {
					if ("fail".equals(status)) {
						mHandler.sendEmptyMessage(10);
					} else {
						mHandler.sendEmptyMessage(9);
					}
				} else {
					mHandler.sendEmptyMessage(28);
				}
			}
		}
	}
}
