/*
 * Shows a titled list of SystemFaultDTO rows passed in through the launching Intent. It reads the
 * list under SYSTEM_FAULT and the header text under SYSTEM_TITLE. The list goes to a
 * SystemFaultAdapter on the condition_system_lv ListView, and the inherited header, back button
 * and main menu are then set up.
 */
package cn.obnotra.iov.app.condition;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import cn.obnotra.iov.app.BaseFragmentActivity;
import cn.obnotra.iov.app.R;

import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class SystemFaultActivity extends BaseFragmentActivity {

    public static final String SYSTEM_FAULT = "systemFaultList";

    public static final String SYSTEM_TITLE = "systemFaultTitle";

    @ViewById(resName = "condition_system_lv")
    ListView system_lv;

    private SystemFaultAdapter mAdapter = null;

    private List<SystemFaultDTO> mSystemFault;

    private String systemTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.condition_system_fault_activity);
        // Runs after setContentView because system_lv is found in the layout that call installs.
        setData();
    }

    void setData() {
        Intent intent = getIntent();
        // The caller must put a List under SYSTEM_FAULT: the adapter calls size() and get() on it
        // directly.
        mSystemFault = (List<SystemFaultDTO>) intent.getSerializableExtra(SYSTEM_FAULT);
        systemTitle = intent.getStringExtra(SYSTEM_TITLE);

        if (mAdapter == null) {
            mAdapter = new SystemFaultAdapter(mActivity, mSystemFault);
        }

        system_lv.setDividerHeight(0);

        system_lv.setAdapter(mAdapter);
        setHeader(systemTitle);
        setupBackBtn();
        setupMainMenu();
    }
}
