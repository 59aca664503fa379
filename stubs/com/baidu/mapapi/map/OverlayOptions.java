/* Stand-in for Baidu Map SDK's OverlayOptions (not the real library, plain map renderer stand-in): what BaiduMap.addOverlay accepts. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
