// Stand-in for the Naver map SDK (not served by the registries here): only the members this app calls.
package com.naver.maps.map.overlay;

import androidx.annotation.NonNull;

import com.naver.maps.geometry.LatLng;

/**
 * Keeps what it is given; nothing is drawn. Sizes and offsets are in pixels, text size in dp.
 */
public class Marker extends Overlay {
    private LatLng position;
    private OverlayImage icon;
    private int width;
    private int height;
    private String captionText = "";
    private double captionMinZoom;
    private int captionOffset;
    private String subCaptionText = "";
    private double subCaptionMinZoom;
    private float subCaptionTextSize;

    public Marker(@NonNull LatLng position) {
        this.position = position;
    }

    @NonNull
    public LatLng getPosition() {
        return position;
    }

    public void setIcon(OverlayImage icon) {
        this.icon = icon;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @NonNull
    public String getCaptionText() {
        return captionText;
    }

    public void setCaptionText(@NonNull String captionText) {
        this.captionText = captionText;
    }

    public void setCaptionMinZoom(double captionMinZoom) {
        this.captionMinZoom = captionMinZoom;
    }

    public void setCaptionOffset(int captionOffset) {
        this.captionOffset = captionOffset;
    }

    public void setSubCaptionText(@NonNull String subCaptionText) {
        this.subCaptionText = subCaptionText;
    }

    public void setSubCaptionMinZoom(double subCaptionMinZoom) {
        this.subCaptionMinZoom = subCaptionMinZoom;
    }

    public void setSubCaptionTextSize(float subCaptionTextSize) {
        this.subCaptionTextSize = subCaptionTextSize;
    }
}
