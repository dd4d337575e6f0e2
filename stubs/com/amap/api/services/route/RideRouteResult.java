// Stand-in for the AMap search SDK's RideRouteResult (route search is a server, not served here):
// never produced, only named by the listener.
package com.amap.api.services.route;

public class RideRouteResult {
}
