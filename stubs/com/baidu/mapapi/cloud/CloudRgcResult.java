/* Stand-in for the Baidu map SDK's result of a cloud reverse-geocode (not served here). */
package com.baidu.mapapi.cloud;

public class CloudRgcResult extends CloudResult {
}
