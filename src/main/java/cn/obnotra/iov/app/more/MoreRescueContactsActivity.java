/*
 * Lets the user pick a rescue contact from the device address book and save it to the server.
 * onCreate reads a MoreSetBean from the "moreSetBean" extra. afterViews shows its lkm and tel and
 * records the starting text in strTemp. Both the phone image and the field layout open the
 * contacts picker. onActivityResult reads the picked contact through getContactPhone and either
 * takes its single number or asks via createDialog. done compares the field with strTemp and, if
 * it changed, sends uid, tel, lkm and swi, returning the edited bean with RESULT_OK when the
 * server result is 0.
 */
package cn.obnotra.iov.app.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obnotra.iov.app.BaseActivity;
import cn.obnotra.iov.app.R;
import cn.obnotra.iov.app.ui.BlockDialog;
import cn.mitenix.kartor.util.AccountUtils;
import cn.mitenix.kartor.util.ToastUtils;

import com.cylemex.android.carter.cms.CommonDualisticOp;
import com.cylemex.android.carter.network.cms.CmsSocketOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class MoreRescueContactsActivity extends BaseActivity {
    /**
     * Used by both picker launches so onActivityResult acts only on results coming back from the
     * contacts picker.
     */
    private static final int REQUEST_CODE_CONTACTS = 1;

    @ViewById(resName = "contacts_del_btn")
    ImageButton delBtn;

    @ViewById(resName = "more_rescue_contacts_done_btn")
    TextView mDoneBtn;

    @ViewById(resName = "more_rescue_contacts_phone_et")
    TextView mPhoneNum;

    @ViewById(resName = "more_rescue_contacts_done_gray_btn")
    TextView mDoneGrayBtn;

    /**
     * Holds the contact being edited: filled from the incoming intent, changed by clearText, the
     * picker and the number dialog, and handed back to the caller on a successful save.
     */
    private MoreSetBean mMoreRescueBean;

    // 初始的救援联系人
    private String strTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView because the @AfterViews method, which the annotation
        // framework runs once the content view is set, dereferences this bean straight away.
        mMoreRescueBean = (MoreSetBean) getIntent().getSerializableExtra("moreSetBean");
        setContentView(R.layout.more_rescue_contacts_activity);
    }

    @Click(resName = "more_rescue_contacts_phone_img")
    void toContacts() {
        // ACTION_PICK on the contacts URI returns the chosen contact's URI as the result intent's
        // data, which onActivityResult queries.
        Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(contactIntent, REQUEST_CODE_CONTACTS);
    }

    @Click(resName = "activity_back_btn")
    void back() {
        finish();
    }

    @Click(resName = "contacts_del_btn")
    void clearText() {
        // Clearing the text fires the TextWatcher from afterViews, which hides the delete button;
        // the bean is emptied too so a later save sends empty tel and lkm.
        mPhoneNum.setText("");
        mMoreRescueBean.setTel("");
        mMoreRescueBean.setLkm("");
    }

    @Click(resName = "more_rescue_contacts_done_btn")
    void done() {
        // In visitor login mode nothing is sent; a dialog is shown instead.
        if (AccountUtils.isVisitorLoginMode(mActivity)) {
            AccountUtils.showDialog(mActivity);
        } else {
            // Compared trimmed against strTemp, so choosing the same contact and number again, or
            // clearing and re-picking it, produces identical text and just finishes without a
            // request.
            String str = mPhoneNum.getText().toString().trim();

            // 若救援联系人未更改
            if (strTemp.equals(str)) {
                finish();
            } else {
                mBlockDialog = new BlockDialog(mActivity, mResources.getString(R.string.please_wait));
                mBlockDialog.show();

                // Parameters come from the bean, not from the text field, so every path that
                // changes the field also updates tel and lkm to keep the two in step.
                Map<String, Object> mParamMap = new HashMap<String, Object>();
                mParamMap.put("uid", mUserId);
                mParamMap.put("tel", mMoreRescueBean.getTel());
                mParamMap.put("lkm", mMoreRescueBean.getLkm());
                mParamMap.put("swi", mMoreRescueBean.getSwi());

                // The operation runs on its own thread and reports back here; the wait dialog is
                // dismissed first on every outcome.
                new CommonDualisticOp(178, mParamMap, true, new CmsSocketOperation.CmsSocketOperationListener() {
                    @Override
                    public void onOperationComplete(CmsSocketOperation operation) {
                        mBlockDialog.dismiss();
                        // A transport failure shows the exception toast; a completed call with any
                        // result other than 0 shows the failure toast and keeps the screen open.
                        if (operation.getOperationResult().isSuccess) {
                            int ret = ((CommonDualisticOp) operation).getResult();
                            if (ret == 0) {
                                Intent intent = new Intent();
                                // The bean goes back under the same key it arrived with, so the
                                // caller can read it the same way it passed it.
                                intent.putExtra("moreSetBean", mMoreRescueBean);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                ToastUtils.showPromptFail(mActivity);
                            }
                        } else {
                            ToastUtils.showPromptException(mActivity);
                        }
                    }
                }).startThreaded();
            }
        }
    }

    @Click(resName = "more_rescue_contacts_phone_et_layout")
    void toContacts2() {
        Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(contactIntent, REQUEST_CODE_CONTACTS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_CODE_CONTACTS:
            if (resultCode == RESULT_OK) {
                Uri contactData = data.getData();
                Cursor c = null;
                // moveToFirst puts the cursor on the picked contact's row before getContactPhone
                // reads its columns.
                c = managedQuery(contactData, null, null, null, null);
                c.moveToFirst();
                Map<String, Object> result = getContactPhone(c);
                // The key is absent when the contact has no phone number, because getContactPhone
                // then returns an empty map; the size check also covers a contact whose numbers
                // were all blank.
                List<String> list = (List<String>) result.get("phoneNumber");
                if (list != null && list.size() > 0) {
                    String contactsName = result.get("name").toString();
                    String phoneNums[] = new String[list.size()];
                    String[] numbers = list.toArray(phoneNums);
                    // With two or more numbers the user chooses one in a dialog; with exactly one
                    // it is used directly, shown as name(number), e.g. a contact with one number
                    // 13800000000 displays as that name followed by (13800000000).
                    if (numbers.length > 1) {
                        createDialog(contactsName, numbers);
                    } else {
                        mPhoneNum.setText(contactsName + "(" + numbers[0] + ")");
                        mMoreRescueBean.setTel(numbers[0]);
                        mMoreRescueBean.setLkm(contactsName);
                    }
                } else {
                    ToastUtils.showPromptAlertShort(mActivity,
                            mResources.getString(R.string.more_rescue_contacter_on_number));
                }
            }
            break;
        default:
            break;
        }
    }

    @AfterViews
    void afterViews() {
        // With an empty tel the field keeps its layout text and the delete button starts hidden.
        if (!TextUtils.isEmpty(mMoreRescueBean.getTel())) {
            mPhoneNum.setText(mMoreRescueBean.getLkm() + "(" + mMoreRescueBean.getTel() + ")");
        } else {
            delBtn.setVisibility(View.GONE);
        }
        // Taken after the initial text is set, so done compares against exactly what was shown on
        // entry.
        strTemp = mPhoneNum.getText().toString().trim();

        // Registered after the initial setText, so from here on the delete button is visible
        // whenever the trimmed field is non-empty and hidden otherwise.
        mPhoneNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = mPhoneNum.getText().toString().trim();
                if (TextUtils.isEmpty(str)) {
                    delBtn.setVisibility(View.GONE);
                } else {
                    delBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Lists the numbers under the contact's name; choosing an item writes that number and the name
     * to the bean and shows them as name(number), which indexes numbers by the clicked position.
     */
    private void createDialog(final String name, final String[] numbers) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(name).setItems(numbers, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mMoreRescueBean.setTel(numbers[which]);
                mMoreRescueBean.setLkm(name);
                mPhoneNum.setText(name + "(" + numbers[which] + ")");
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns a map with "name" and "phoneNumber" only when HAS_PHONE_NUMBER is above zero;
     * otherwise the map is empty. Numbers come from the phone data table filtered by the contact's
     * _ID; each is trimmed and blank ones are skipped, while duplicates are kept. The name is the
     * DISPLAY_NAME of the last row read, or "" if the query returned no rows.
     */
    private Map<String, Object> getContactPhone(Cursor cursor) {
        int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
        int phoneNum = cursor.getInt(phoneColumn);
        Map<String, Object> resultMap = new HashMap<String, Object>();
        if (phoneNum > 0) {
            // 获得联系人的ID号
            int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            String contactId = cursor.getString(idColumn);
            // 获得联系人电话的cursor
            Cursor phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
            String phoneName = "";
            ArrayList<String> list = new ArrayList<String>();
            try {
                // Walks every phone row from the first until past the last.
                if (phone.moveToFirst()) {
                    for (; !phone.isAfterLast(); phone.moveToNext()) {
                        String phoneNumber = phone.getString(phone
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).trim();
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            list.add(phoneNumber);
                        }
                        phoneName = phone.getString(phone
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    }
                }
            } finally {
                // The phone cursor is closed in finally so it is released even if reading a column
                // throws.
                if (!phone.isClosed()) {
                    phone.close();
                }
            }
            resultMap.put("name", phoneName);
            resultMap.put("phoneNumber", list);
        }
        return resultMap;
    }
}
