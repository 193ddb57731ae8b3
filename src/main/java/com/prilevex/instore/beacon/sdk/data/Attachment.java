package com.prilevex.instore.beacon.sdk.data;

/**
 * The message stored for a beacon on the attachment server: its type, content, link and uuid.
 */
public class Attachment {

    private String mimeType;

    private String data;

    private String url;

    private String uuid;

    public String getMimeType() {
        return mimeType;
    }

    public String getData() {
        return data;
    }

    public String getUrl() {
        return url;
    }

    public String getUuid() {
        return uuid;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
