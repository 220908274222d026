// Stand-in for AMap's search SDK DriveRouteResult (com.amap.api.services): the app only names it as
// a callback parameter type; this stand-in makes no driving searches.
package com.amap.api.services.route;

public class DriveRouteResult {
}
