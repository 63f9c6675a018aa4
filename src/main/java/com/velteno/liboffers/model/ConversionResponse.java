package com.velteno.liboffers.model;

/**
 * A conversion the server matched to this install: the app whose offer led here (sourceId) and
 * the offer's image name and split group, each possibly null.
 */
public class ConversionResponse {

    private final String sourceId;
    private final String imageName;
    private final String splitGroup;

    public ConversionResponse(String sourceId, String imageName, String splitGroup) {
        this.sourceId = sourceId;
        this.imageName = imageName;
        this.splitGroup = splitGroup;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getImageName() {
        return imageName;
    }

    public String getSplitGroup() {
        return splitGroup;
    }
}
