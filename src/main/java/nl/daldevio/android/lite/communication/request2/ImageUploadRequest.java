/*
 * Uploads one image file for a device as a multipart POST while reporting write progress. The
 * constructor builds the multipart entity once, with the file as a JPEG part, and both
 * getBodyContentType and getBody read that entity. getBody streams it through ProgressOutputStream
 * into memory, so the listener sees a byte count and a percentage while the body is produced. The
 * target URL is built from the plug and device ids each time it is asked for.
 */
package nl.daldevio.android.lite.communication.request2;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import nl.daldevio.android.lite.communication.request.CloudRequest;
import nl.daldevio.android.lite.devices.LitePlug;
import nl.daldevio.android.lite.devices.device.Device;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.CharsetUtils;

public class ImageUploadRequest extends CloudRequest<Object> {

    MultipartEntityBuilder multipartBuilder = MultipartEntityBuilder.create();

    private final Response.Listener<Object> responseListener;

    private LitePlug plug;
    private Device device;

    HttpEntity entity;

    private String filePartName = "file";
    private final File file;
    private final Map<String, String> stringParts = new HashMap<>();
    private final ProgressListener progressListener;
    /**
     * Captured once in the constructor and used as the 100 percent mark for progress.
     */
    private long fileLength = 0;

    /**
     * Receives the running byte count and that count as a whole percent of the file length.
     */
    public interface ProgressListener {

        public void onProgress(long bytesWritten, int progress);
    }

    public ImageUploadRequest(Response.Listener<Object> listener, Response.ErrorListener errorListener, File file, LitePlug plug, Device device, ProgressListener progressListener) {
        // The parent gets an empty path and body because getUrl and getBody are overridden to
        // supply both.
        super(Method.POST, Object.class,"", "", listener, errorListener);
        fileLength = file.length();

        responseListener = listener;

        this.file = file;
        this.progressListener = progressListener;
        this.plug = plug;
        this.device = device;

        Log.d(ImageUploadRequest.class.getSimpleName(),toString());

        // UTF-8 is used for part headers such as the file name. If the charset lookup fails, the
        // builder keeps its default charset and construction continues.
        multipartBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            multipartBuilder.setCharset(CharsetUtils.get("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //create MultipartEntity
        attachFile();
        // The entity is built after the file part is added, so later builder changes would not
        // reach the body.
        entity = multipartBuilder.build();

    }

    @Override
    public String getUrl() {
        return super.getUrl() + "plugs/" + plug.getId() + "/devices/" + device.getId() + "/image";
    }

    private void attachFile() {
        multipartBuilder.addPart(filePartName, new FileBody(file, ContentType.create("image/jpeg"), file.getName()));
    }

    @Override
    public String getBodyContentType() {
        // The content type includes the multipart boundary generated for this entity, so it must
        // come from the same entity that getBody writes.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        // Each call writes the whole entity again into a fresh in-memory buffer, with a new
        // counter starting at zero, so progress restarts if the body is requested twice. On
        // IOException the bytes written so far are returned.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            entity.writeTo(new ProgressOutputStream(bos, fileLength, progressListener));
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }

        return bos.toByteArray();
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        Log.d("ImageUploadRequest", response.data.toString());
        return super.parseNetworkResponse(response);
    }

    @Override
    public String toString() {
        return "ImageUploadRequest{" +
                "entity=" + multipartBuilder +
                ", httpentity=" + entity +
                ", FILE_PART_NAME='" + filePartName + '\'' +
                ", mFilePart=" + file +
                ", mStringPart=" + stringParts +
                ", fileLength=" + fileLength +
                '}';
    }

    /**
     * Counts bytes as they pass to the wrapped stream and reports after each write; with a null
     * listener it only forwards them.
     */
    public static class ProgressOutputStream extends FilterOutputStream {

        private final ImageUploadRequest.ProgressListener listener;
        private long totalLength;
        private long bytesWritten;

        public ProgressOutputStream(OutputStream out, long length, ImageUploadRequest.ProgressListener listener) {
            super(out);
            this.totalLength = length;
            this.listener = listener;
            this.bytesWritten = 0;
        }

        /**
         * Overridden so a buffer is forwarded in one call and counted once. FilterOutputStream's
         * default would split it into single-byte writes.
         */
        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException	{
            out.write(buffer, offset, length);
            if(listener != null) {
                bytesWritten += length;
                // Percent of the file length, e.g. 512 of 2048 bytes gives 25. The count includes
                // multipart headers, so it can exceed 100; an empty file counts as 100.
                int progress = totalLength > 0 ? (int) ((bytesWritten * 100) / totalLength) : 100;
                listener.onProgress(bytesWritten, progress);
            }
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            if(listener != null) {
                bytesWritten += 1;
                int progress = totalLength > 0 ? (int) ((bytesWritten * 100) / totalLength) : 100;
                listener.onProgress(bytesWritten, progress);
            }
        }

    }

}
