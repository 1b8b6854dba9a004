/*
 * An activity with no behavior of its own beyond showing the user_info_unbind_telephone layout.
 */
package cn.obnotra.iov.app.user;

import cn.obnotra.iov.app.BaseActivity;

import org.androidannotations.annotations.EActivity;

@EActivity(resName = "user_info_unbind_telephone")
public class UserInfoUnBindTelephoneActivity extends BaseActivity {

}
