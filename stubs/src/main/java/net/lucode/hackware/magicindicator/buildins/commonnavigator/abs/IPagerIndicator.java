// Stand-in for MagicIndicator (net.lucode.hackware): the mark under the current page's title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {

    /** position + positionOffset is the (fractional) page shown; count is the number of pages. */
    void onPageScrolled(int position, float positionOffset, int count);
}
