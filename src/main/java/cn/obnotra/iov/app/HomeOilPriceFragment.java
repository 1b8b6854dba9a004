/*
 * Home-page fragment that shows grade 93 and 97 gasoline prices for the user's located province.
 * Each time it resumes or becomes visible in a pager, it reads the province from AppData and
 * requests prices from OilPriceUtils. The callback writes each price that is present with two
 * decimals and then reveals the info container. When the fragment detaches, the pending city
 * callback is cleared through OilPriceUtils.
 */
package cn.obnotra.iov.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obnotra.iov.app.sys.AppData;
import cn.obnotra.iov.app.util.ViewUtils;
import cn.mitenix.kartor.util.OilPriceUtils;

import com.cylemex.android.carter.util.MyTextUtils;

import java.text.DecimalFormat;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class HomeOilPriceFragment extends Fragment {

    /**
     * The pattern always gives two decimals, e.g. 7.456 becomes "7.46" and 7 becomes "7.00".
     */
    private static final DecimalFormat DF = new DecimalFormat("0.00");
    
    private Activity mActivity;

    @ViewById(resName="info_container")
    View mInfoContainer;
    
    @ViewById(resName = "oil_price_93")
    TextView mOilPrice93;
    
    @ViewById(resName = "oil_price_97")
    TextView mOilPrice97;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_oil_price_fagment, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = this.getActivity();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            updateData();
        }
    }

    void updateData() {
        String province = AppData.getInstance(mActivity).getLocationProvince();
        // With no known province no request is made, so the prices and container stay as they
        // were.
        if(!MyTextUtils.isBlank(province)) {
            OilPriceUtils.getOilPriceByProvince(mActivity, province, new OilPriceUtils.OilPriceByCityCallback(){

                @Override
                public void onResult(double priceOfGasoline_93, double priceOfGasoline_97) {
                    boolean isSuccess = false;
                    // A negative price is treated as absent, and each grade is handled on its own.
                    // The container is revealed if at least one grade is present; e.g. 93 at 7.1
                    // and 97 at -1 fills only the 93 text.
                    if(priceOfGasoline_93 >= 0) {
                        mOilPrice93.setText(DF.format(priceOfGasoline_93));
                        isSuccess = true;
                    }
                    if(priceOfGasoline_97 >= 0) {
                        mOilPrice97.setText(DF.format(priceOfGasoline_97));
                        isSuccess = true;
                    }
                    if(isSuccess) {
                        ViewUtils.visible(mInfoContainer);
                    }
                }
                
            });
        }
    }

    void cancelUpdateData() {
        OilPriceUtils.clearCallbackByCity();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        cancelUpdateData();
    }

}
