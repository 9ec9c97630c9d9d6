package common.event;

/**
 * Progress of the update download, posted on the SDK's event bus for the download dialog.
 * status is a DownloadManager status (2 running, 8 successful); progress is in percent.
 */
public class DownloadProgress {

    private final String name;

    private final int progress;

    private final int status;

    private final long downloadedBytes;

    private final long totalBytes;

    public DownloadProgress(String name, int progress, int status, long downloadedBytes, long totalBytes) {
        this.name = name;
        this.progress = progress;
        this.status = status;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
    }

    /**
     * Posts that carry only a percentage leave downloadedBytes and totalBytes at 0, so a reader
     * cannot tell an unknown size from a zero-byte one.
     */
    public DownloadProgress(String name, int progress, int status) {
        this(name, progress, status, 0L, 0L);
    }

    public String getName() {
        return name;
    }

    public int getProgress() {
        return progress;
    }

    public int getStatus() {
        return status;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
