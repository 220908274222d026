/*
 * Declares the operations an outdoor map screen exposes: keyword and category searches, switching
 * between keyword and normal modes, toggling the category bar, folding, expanding and closing the
 * result list, locating, routing, centring and adding maps2d markers.
 */
package com.velverio.emei.ui;

import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

public interface IOutdoorMap {

    //提交关键字
    void mapKeywordSearch(String keyword);

    //进入keyword模式
    void mapGoKeyword();

    void mapGoNormal();

    void mapCateSearch(String keyword);

    //隐藏/显示分类工具条
    void mapToggleCategory();

    //关闭列表
    void mapListClose();

    void mapListFold();

    //列表展开
    void mapListExpand();

    //重新搜索
    void mapSearchAgain();

    //退出室外地图模式
    void mapExit();

    void mapMyLocation(boolean mapEnable);

    //规划路线
    void mapRouteTo(double lat, double lng, boolean walking);

    //居中
    void mapCenterTo(double lat, double lng);

    //绘制地图覆盖物
    Marker mapAddMarker(MarkerOptions opts);

    void mapInvalidate();
}
