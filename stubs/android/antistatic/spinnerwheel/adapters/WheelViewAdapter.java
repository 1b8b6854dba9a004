// Stand-in for android-spinnerwheel's WheelViewAdapter (no registry serves the library as a jar): what a wheel asks its adapter for.
package antistatic.spinnerwheel.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    int getItemsCount();

    /** The view of item index, reusing convertView when given. */
    View getItem(int index, View convertView, ViewGroup parent);
}
