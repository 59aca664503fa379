/*
 * Describes a sticker pack; isDownloaded is a wrapper Boolean, so it may be null.
 */
package com.oblalor.speedgcn.model.json;

public class JStickers {
    public Long id;
    public String status;
    public String stickerZipUrl;
    public String stickerFolderName;
    public int totalStickers;

    public Boolean isDownloaded;
}
