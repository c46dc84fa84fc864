package com.aldelin.sgcp.widget.statistics;

import com.aldelin.sgcp.bean.StatisticsViewState;

/**
 * StatisticsView reads radianLength as the item's percentage, skips the text update when setFree
 * is true, and fades in over three times rotateSpeed.
 */
public interface OnPieChartItemSelectedLinstener {

    /**
     * 饼状图item选中事件回调
     * 
     * @param pieView
     * @param selectedIndex
     * @param itemColor
     * @param radianLength
     * @param allRadianLength
     * @param setFree
     * @param rotateSpeed
     */
    void onPieChartItemSelected(PieChartView pieView, int selectedIndex,
            String itemColor, float radianLength, float allRadianLength,
            boolean setFree, float rotateSpeed);

    /**
     * 触发按钮的点击事件
     * 
     * @param state
     */
    void onTriggerClicked(StatisticsViewState state);
}
