package cn.obnotra.iov.app.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.domain.MessageDetailBean;
import cn.mitenix.kartor.util.AppMyMsgUtils;

import java.util.ArrayList;
import java.util.List;

public class RemindListFragment extends Fragment implements AdapterView.OnItemClickListener{
	
    private Activity mActivity;
    private static final int REQUEST_CODE_CHECK_DETAIL = 1;
    public static final String PARAM_MESSAGE_LIST = "messageList";

    private List<MessageDetailBean> mMessageDetailBeanList;
    
    private ListView mListView;
    
    private boolean isSetting;
    
    private RemindAdapter adapter;

    public static RemindListFragment newInstance(ArrayList<MessageDetailBean> messageDetailBeanList) {
        RemindListFragment fragment = new RemindListFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_MESSAGE_LIST, messageDetailBeanList);
        fragment.setArguments(args);
        return fragment;
    }

    public RemindListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        Bundle args = getArguments();
        boolean isArgsValid = false;
        if (args != null) {
        	mMessageDetailBeanList = (ArrayList<MessageDetailBean>)args.getSerializable(PARAM_MESSAGE_LIST);
            if (mMessageDetailBeanList != null) {
                isArgsValid = true;
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	    	
        View rootView = inflater.inflate(R.layout.security_fragment_warn, container, false);
        
        mListView = (ListView) rootView.findViewById(R.id.secutiry_warn_lv);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new RemindAdapter(mMessageDetailBeanList, mActivity);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

    }
    
    public void changEditMode(boolean isChecking){
    	this.isSetting = isChecking;    	
    	adapter.setmIsSetting(isChecking);
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Log.e("WarnFragment", "onItemClick position=" + position);

		if(!isSetting){
			
			MessageDetailBean messageDetailBean = mMessageDetailBeanList.get(position);
			
			Intent intent = new Intent();
			intent.setClass(mActivity, RemindDetailActivity.class);
			intent.putExtra(RemindDetailActivity.PARAM_MESSAGE_ID, messageDetailBean.getMid());
			intent.putExtra(RemindDetailActivity.PARAM_MESSAGE_TITLE, messageDetailBean.getMna());
			
			startActivityForResult(intent, REQUEST_CODE_CHECK_DETAIL);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case REQUEST_CODE_CHECK_DETAIL:
			
			if (resultCode == Activity.RESULT_OK) {
				
				Bundle bundle = data.getExtras();
				
				String messageId = bundle.getString("mid");			
				
				
				for(int i=0; i<mMessageDetailBeanList.size(); i++){
					
					MessageDetailBean messageDetailBean = mMessageDetailBeanList.get(i);
					
					if(messageDetailBean.getMid().equals(messageId)){
						
						if(messageDetailBean.isOn()){
							int count	= messageDetailBean.getCnt();
							AppMyMsgUtils.decreaseUnreadCount(count);
						}
						
						messageDetailBean.setCnt(0);
					}
				}
				
				adapter.notifyDataSetChanged();
			}

			break;
		}
	}
}
