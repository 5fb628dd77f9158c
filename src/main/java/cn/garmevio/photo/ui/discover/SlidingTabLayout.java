package cn.garmevio.photo.ui.discover;

/**
 * Holds the colour callback that SlidingTabStrip asks for each tab position.
 */
public class SlidingTabLayout {

    public interface TabColorizer {

        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }
}
