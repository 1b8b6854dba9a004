/*
 * Shows the user_info_bind_telephone layout with no behavior beyond what BaseActivity supplies.
 */
package cn.obnotra.iov.app.user;

import cn.obnotra.iov.app.BaseActivity;

import org.androidannotations.annotations.EActivity;

@EActivity(resName = "user_info_bind_telephone")
public class UserInfoBindTelephoneActivity extends BaseActivity {

}
