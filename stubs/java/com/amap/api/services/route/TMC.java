// Stand-in for the vendor SDK class com.amap.api.services.route.TMC (AMap search, route): traffic
// status of a stretch of a route. The app only declares a List<TMC>, so it carries no data.
package com.amap.api.services.route;

public class TMC {
}
