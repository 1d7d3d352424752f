package net.evvavan.imgurbrowser.models;

/**
 * The API's envelope: {"data": ..., "success": ..., "status": ...}
 */
public class ImgurResponse<T> {
    private T data;

    public T getData() {
        return data;
    }
}
