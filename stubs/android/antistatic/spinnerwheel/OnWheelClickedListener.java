// Stand-in for android-spinnerwheel's OnWheelClickedListener (no registry serves the library as a jar): told when an item other than the current one is tapped.
package antistatic.spinnerwheel;

public interface OnWheelClickedListener {

    void onItemClicked(AbstractWheel wheel, int itemIndex);
}
