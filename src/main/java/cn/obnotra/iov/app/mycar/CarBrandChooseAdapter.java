/*
 * Feeds a sticky-header grid of car brands. Each item shows the brand's bna as its name and a
 * picture loaded asynchronously by Universal Image Loader over a default bitmap. Headers are keyed
 * by the first character of getBrandNameSC and display the full getBrandNameSC text. The grid
 * library groups consecutive positions that share a header id, so the list is expected to be
 * ordered by that character. Rows and headers reuse recycled views through their view holders.
 */
package cn.obnotra.iov.app.mycar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obnotra.iov.app.R;
import cn.mitenix.kartor.domain.CarBrandBean;
import cn.mitenix.kartor.util.Utils;

import com.makeramen.rounded.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * 车辆品牌选择页适配器
 */
public class CarBrandChooseAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    protected static final String TAG = CarBrandChooseAdapter.class.getSimpleName();

    private LayoutInflater mInflater;

    private List<CarBrandBean> mItems;

    /**
     * Decoded once per adapter and reused as the placeholder for every row.
     */
    private Bitmap itemDefualtBm;

    /**
     * Built once in init and shared by every image request: cached in memory and on disk,
     * stretched to the view's size, and not reset before loading so the placeholder stays until
     * the picture arrives.
     */
    DisplayImageOptions sLoadImageOptions;

    public CarBrandChooseAdapter(Context context, CarBrandBean[] items) {
        // Arrays.asList gives a fixed-size list view backed by the array.
        init(context, Arrays.asList(items));
    }

    public CarBrandChooseAdapter(Context context, List<CarBrandBean> items) {
        init(context, items);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public long getHeaderId(int position) {
        CarBrandBean item = getItem(position);
        // The header id is the character code of the first character, so brands whose names start
        // with "A" all get id 65 and sit under one header.
        return item.getBrandNameSC().subSequence(0, 1).charAt(0);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.car_type_choose_brand_header, parent, false);

            holder = new HeaderViewHolder();
            holder.brandScTv = (TextView) convertView.findViewById(R.id.car_brand_choose_header_tv);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        CarBrandBean item = getItem(position);
        String nameSC = item.getBrandNameSC();
        // The header shows the whole getBrandNameSC of the item at the given position, not only
        // its first character.
        holder.brandScTv.setText(nameSC);
        return convertView;
    }

    @Override
    public CarBrandBean getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.car_type_choose_brand_item, parent, false);

            holder = new ViewHolder();
            holder.brandImgV = (RoundedImageView) convertView.findViewById(R.id.car_brand_choose_item_image_v);
            holder.brandNameTv = (TextView) convertView.findViewById(R.id.car_brand_choose_item_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CarBrandBean item = getItem(position);
        if (item != null) {
            // 品牌名称
            String bna = item.getBna();
            if (!Utils.isStrEmpty(bna)) {
                holder.brandNameTv.setText(bna);
            } else {
                holder.brandNameTv.setText("");
            }
            
            String brandCarPath = item.getBrandCarPath();
            // Reset to the default first because a recycled row may still show the previous
            // brand's picture; without this a brand with no path would show the wrong image.
            holder.brandImgV.setImageBitmap(itemDefualtBm);
            //加载品牌图片
            if (!Utils.isStrEmpty(brandCarPath)) {
                // Loads asynchronously and replaces the placeholder when done.
                ImageLoader.getInstance().displayImage(brandCarPath, holder.brandImgV, sLoadImageOptions);
            }
        }
        return convertView;
    }

    private void init(Context context, List<CarBrandBean> items) {
        mItems = items;
        itemDefualtBm = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_brand_default_img);
        mInflater = LayoutInflater.from(context);
        if (sLoadImageOptions == null) {
            sLoadImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).resetViewBeforeLoading(false).build();
        }
    }

    protected class HeaderViewHolder {
        public TextView brandScTv;
    }

    protected class ViewHolder {
        public RoundedImageView brandImgV;
        public TextView brandNameTv;
    }

}
