// Stand-in for AMap's search SDK BusRouteResult (com.amap.api.services): the app only names it as a
// callback parameter type; this stand-in makes no bus searches.
package com.amap.api.services.route;

public class BusRouteResult {
}
