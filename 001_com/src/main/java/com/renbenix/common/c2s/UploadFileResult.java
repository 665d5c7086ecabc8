package com.renbenix.common.c2s;

/**
 * Reply of a file upload: the stored file URL.
 */
public class UploadFileResult {
    private String url;

    public String getUrl() {
        return url;
    }
}
