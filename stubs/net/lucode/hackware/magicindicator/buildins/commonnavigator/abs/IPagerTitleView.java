// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator) 1.x: only what this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    /** onEnter: the title becomes selected as enterPercent goes to 1. */
    void a(int index, int totalCount, float enterPercent, boolean leftToRight);

    /** onLeave: the title becomes deselected as leavePercent goes to 1. */
    void b(int index, int totalCount, float leavePercent, boolean leftToRight);
}
