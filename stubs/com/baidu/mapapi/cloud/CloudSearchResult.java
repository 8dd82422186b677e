/* Stand-in for the Baidu map SDK's result of a cloud search (not served here). */
package com.baidu.mapapi.cloud;

public class CloudSearchResult extends CloudResult {
}
