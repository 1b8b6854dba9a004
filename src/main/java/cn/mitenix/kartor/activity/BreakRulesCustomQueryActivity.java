/*
 * A form that queries traffic violations for one vehicle. The user picks a city in a chooser
 * activity, and that city decides which extra numbers (frame, engine, registration) are shown and
 * required. onQueryStart validates the input, builds a query bean, shows a blocking dialog and
 * runs GetJuheBreakRulesOp in the background. On success it passes the plate and the result list
 * to the result activity. AndroidAnnotations injects views and click handlers by resource name,
 * and the chooser is started through its generated underscore-suffixed class.
 */
package cn.mitenix.kartor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.domain.BreakInfo;
import cn.mitenix.kartor.domain.BreakRulesCityBean;
import cn.mitenix.kartor.ui.BlockDialog;
import cn.mitenix.kartor.util.ToastUtils;

import com.cylemex.android.carter.breakrules.GetJuheBreakRulesOp;
import com.cylemex.android.carter.network.HttpOperation;
import com.cylemex.android.carter.util.MyTextUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class BreakRulesCustomQueryActivity extends Activity {

	private static final String NO_TEXT_HINT_PART = "请输入@name后@len位";
	private static final String NO_TEXT_HINT_WHOLE = "请输入完整@name";
	private static final int REQUEST_CODE_CHOOSE_CITY = 101;

	@ViewById(resName = "choose_city")
	TextView mChooseCityView;
	@ViewById(resName = "etxt_plate")
	EditText mPlateTextView;
	@ViewById(resName = "divider_classno")
	View mClassNoDividerView;
	@ViewById(resName = "layout_classno")
	View mClassNoLayoutView;
	@ViewById(resName = "etxt_classno")
	EditText mClassNoTextView;
	@ViewById(resName = "divider_engineno")
	View mEngineNoDividerView;
	@ViewById(resName = "layout_engineno")
	View mEngineNoLayoutView;
	@ViewById(resName = "etxt_engineno")
	EditText mEngineNoTextView;
	@ViewById(resName = "divider_registno")
	View mRegistNoDividerView;
	@ViewById(resName = "layout_registno")
	View mRegistNoLayoutView;
	@ViewById(resName = "etxt_registno")
	EditText mRegistNoTextView;

	private Context mContext;
	private BreakRulesCityBean mCityBean;
	private BlockDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Keeps the soft keyboard hidden when the form opens, until the user taps a field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_break_rules_custom_query);
		dialog = new BlockDialog(mContext);
	}

	@Click(resName = "query_start")
	void onQueryStart() {
		if (mCityBean == null) {
			ToastUtils.showPromptAlertShort(mContext, "请选择车辆归属地");
			return;
		}

		final GetJuheBreakRulesOp.BreakRulesQueryBean queryBean = new GetJuheBreakRulesOp.BreakRulesQueryBean();
		queryBean.city = mCityBean.city_code;
		// Text is trimmed and uppercased with Locale.ENGLISH, so letter casing does not depend on
		// the device locale and lowercase plate letters still pass the pattern below.
		queryBean.hphm = mPlateTextView.getText().toString().trim().toUpperCase(Locale.ENGLISH);
		queryBean.isNeedClassNo = mCityBean.isNeedClassNo();
		// Each extra number is read only when the chosen city needs it; otherwise that bean field
		// is left untouched.
		if (queryBean.isNeedClassNo) {
			queryBean.classno = mClassNoTextView.getText().toString().trim().toUpperCase(Locale.ENGLISH);
		}
		queryBean.isNeedEngineNo = mCityBean.isNeedEngineNo();
		if (queryBean.isNeedEngineNo) {
			queryBean.engineno = mEngineNoTextView.getText().toString().trim().toUpperCase(Locale.ENGLISH);
		}
		queryBean.isNeedRegistNo = mCityBean.isNeedRegistNo();
		if (queryBean.isNeedRegistNo) {
			queryBean.registno = mRegistNoTextView.getText().toString().trim().toUpperCase(Locale.ENGLISH);
		}

		// Checks run in a fixed order: city code, plate present, plate format, then each required
		// number. The first failure shows a toast and stops the query.
		if (MyTextUtils.isBlank(queryBean.city)) {
			ToastUtils.showPromptAlertShort(mContext, "请选择车辆归属地");
			return;
		}
		if (MyTextUtils.isEmpty(queryBean.hphm)) {
			ToastUtils.showPromptAlertShort(mContext, "请输入车牌号码");
			return;
		}
		// The plate must be exactly seven characters: one CJK character, one uppercase letter,
		// then five uppercase letters or digits. For example, a one-character province prefix plus
		// "A12345" matches, but "A12345" alone fails.
		Pattern pattern = Pattern.compile("^[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z0-9]{5}$");
		Matcher matcher = pattern.matcher(queryBean.hphm);
		if (!matcher.matches()) {
			ToastUtils.showPromptAlertShort(mContext, "请输入正确的车牌号码");
			return;
		}
		if (queryBean.isNeedClassNo && MyTextUtils.isBlank(queryBean.classno)) {
			ToastUtils.showPromptAlertShort(mContext, "请输入车架号");
			return;
		}
		if (queryBean.isNeedEngineNo && MyTextUtils.isBlank(queryBean.engineno)) {
			ToastUtils.showPromptAlertShort(mContext, "请输入发动机号");
			return;
		}
		if (queryBean.isNeedRegistNo && MyTextUtils.isBlank(queryBean.registno)) {
			ToastUtils.showPromptAlertShort(mContext, "请输入档案号");
			return;
		}

		dialog.show();
		GetJuheBreakRulesOp op = new GetJuheBreakRulesOp(queryBean, new HttpOperation.IHttpOperationListener() {
			@Override
			public void onHttpOperationComplete(HttpOperation operation) {
				// The dialog is dismissed before the finishing check, so it closes even when no
				// result screen follows. The null check covers onDestroy having already cleared
				// the field.
				if (dialog != null) {
					dialog.dismiss();
				}

				// No result activity is started once this screen is finishing.
				if (BreakRulesCustomQueryActivity.this.isFinishing()) {
					return;
				}

				if (operation.getOperationResult().isSuccess) {
					try {
						// Any exception thrown while reading the data or starting the result
						// activity is reported as a failed query, the same as an unsuccessful
						// result.
						ArrayList<BreakInfo> breakList = ((GetJuheBreakRulesOp) operation).getData();
						Intent intent = new Intent(mContext, BreakRulesCustomQueryResultActivity.class);
						intent.putExtra("pal", queryBean.hphm);
						intent.putExtra("breakList", breakList);
						startActivity(intent);
					} catch (Exception e) {
						onQueryFailed();
					}
				} else {
					onQueryFailed();
				}
			}
		});
		op.startThreaded();
	}

	@Override
	protected void onDestroy() {
		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
	}

	private void onQueryFailed() {
		ToastUtils.showPromptAlertShort(mContext, "查询失败！");
	}

	@Click(resName = "back_btn")
	void onBack() {
		finish();
	}

	@Click(resName = "choose_city")
	void onChooseCity() {
		Intent intent = new Intent(mContext, BreakRulesCustomQueryChooseCityActivity_.class);
		startActivityForResult(intent, REQUEST_CODE_CHOOSE_CITY);
	}

	/**
	 * Stores the city and prefills the plate with the city's abbreviation. The cursor is placed at
	 * the end so the user types the remaining characters.
	 */
	private void onCityChosen(BreakRulesCityBean cityBean) {
		mCityBean = cityBean;
		mChooseCityView.setText(cityBean.city_name);

		mPlateTextView.setText(cityBean.abbr);
		mPlateTextView.setSelected(true);
		mPlateTextView.setSelection(mPlateTextView.getText().length());
		mPlateTextView.requestFocus();

		updateNoView(mClassNoTextView, mClassNoDividerView, mClassNoLayoutView, cityBean.isNeedClassNo(),
				cityBean.isNeedWholeClassNo(), "车架号", cityBean.classno);
		updateNoView(mEngineNoTextView, mEngineNoDividerView, mEngineNoLayoutView, cityBean.isNeedEngineNo(),
				cityBean.isNeedWholeEngineNo(), "发动机号", cityBean.engineno);
		updateNoView(mRegistNoTextView, mRegistNoDividerView, mRegistNoLayoutView, cityBean.isNeedRegistNo(),
				cityBean.isNeedWholeRegistNo(), "档案号", cityBean.registno);
	}

	/**
	 * Each city change clears the field, and the divider and the layout are shown or hidden
	 * together. For example, with name "engine number" and len "6", a partial requirement produces
	 * the part hint with both placeholders filled, while a whole requirement ignores len.
	 */
	private void updateNoView(EditText editView, View dividerView, View layoutView, boolean isNeedNo,
			boolean isNeedWholeNo, String name, String len) {
		editView.setText("");
		if (isNeedNo) {
			if (isNeedWholeNo) {
				editView.setHint(NO_TEXT_HINT_WHOLE.replace("@name", name));
			} else {
				editView.setHint(NO_TEXT_HINT_PART.replace("@name", name).replace("@len", len));
			}
			dividerView.setVisibility(View.VISIBLE);
			layoutView.setVisibility(View.VISIBLE);
		} else {
			dividerView.setVisibility(View.GONE);
			layoutView.setVisibility(View.GONE);
			editView.setHint("");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_CHOOSE_CITY:
			if (resultCode == RESULT_OK) {
				// The chooser returns the selected city as a serializable extra under
				// "RESULT_KEY_CITY_BEAN". Cancelled picks leave the current city unchanged.
				BreakRulesCityBean bean = (BreakRulesCityBean) data.getSerializableExtra("RESULT_KEY_CITY_BEAN");
				onCityChosen(bean);
			}
			break;
		default:
			break;
		}
	}
}
