// Stand-in for AMap's search SDK PoiItemDetail (com.amap.api.services): the app only names it as
// the type of a callback parameter that this stand-in never calls (no detail search is made).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
