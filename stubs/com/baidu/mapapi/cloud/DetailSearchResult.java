/* Stand-in for the Baidu map SDK's result of a cloud detail search (not served here). */
package com.baidu.mapapi.cloud;

public class DetailSearchResult extends CloudResult {
}
