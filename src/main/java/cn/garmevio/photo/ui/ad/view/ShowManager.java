/*
 * The contract for a splash ad display: start showing it, and release what it holds.
 */
package cn.garmevio.photo.ui.ad.view;

/**
 * 开屏广告的展示方式（图片或视频）。
 */
public interface ShowManager {
    void show();

    void release();
}
