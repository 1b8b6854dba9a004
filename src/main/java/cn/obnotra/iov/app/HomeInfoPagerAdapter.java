/*
 * Pager adapter that builds one event-show fragment for each entry of the list given to its
 * constructor, and reports a count of zero when that list is null.
 */
package cn.obnotra.iov.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.mitenix.kartor.fragment.SquarePagerItemEventShowFragment;

import com.cylemex.android.carter.app.GetEventShowListOp;

import java.util.ArrayList;

final class HomeInfoPagerAdapter extends FragmentStatePagerAdapter {

	private final ArrayList<GetEventShowListOp.EventShow> mEventShowList;

	public HomeInfoPagerAdapter(FragmentManager fm, ArrayList<GetEventShowListOp.EventShow> eventShowList) {
		super(fm);
		mEventShowList = eventShowList;
	}

	@Override
	public Fragment getItem(int position) {
		// The pager asks only for positions below getCount, so a null list is never indexed here.
		return SquarePagerItemEventShowFragment.newInstance(mEventShowList.get(position));
	}

	@Override
	public int getCount() {
		return mEventShowList != null ? mEventShowList.size() : 0;
	}

}
