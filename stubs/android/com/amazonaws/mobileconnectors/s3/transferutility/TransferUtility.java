// Stand-in for the AWS SDK's TransferUtility (S3 can't be reached from this host). An upload is
// done for real into a local folder that stands for S3: the file is copied on a background thread
// to <s3.dir>/<bucket>/<key>, where the system property s3.dir defaults to <cacheDir>/s3. The
// listener hears IN_PROGRESS with the progress, then COMPLETED, or onError and FAILED when the copy
// fails, on the main thread.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {

    public static class Builder {
        private Context context;
        private String defaultBucket;
        private AmazonS3Client s3Client;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder defaultBucket(String defaultBucket) {
            this.defaultBucket = defaultBucket;
            return this;
        }

        public Builder s3Client(AmazonS3Client s3Client) {
            this.s3Client = s3Client;
            return this;
        }

        public TransferUtility build() {
            return new TransferUtility(context, defaultBucket);
        }
    }

    private static final AtomicInteger ids = new AtomicInteger();

    private final File root;
    private final String defaultBucket;
    private final Handler main = new Handler(Looper.getMainLooper());

    private TransferUtility(Context context, String defaultBucket) {
        String dir = System.getProperty("s3.dir");
        this.root = dir != null ? new File(dir) : new File(context.getCacheDir(), "s3");
        this.defaultBucket = defaultBucket;
    }

    public static Builder builder() {
        return new Builder();
    }

    public TransferObserver upload(String key, File file, CannedAccessControlList acl) {
        TransferObserver observer = new TransferObserver(ids.incrementAndGet(), file.getAbsolutePath());
        File target = new File(new File(root, defaultBucket), key);
        new Thread(() -> {
            long total = file.length();
            try (InputStream in = new FileInputStream(file)) {
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    main.post(() -> observer.changeState(TransferState.IN_PROGRESS));
                    byte[] buffer = new byte[64 * 1024];
                    long done = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        long current = done;
                        main.post(() -> observer.changeProgress(current, total));
                    }
                }
                main.post(() -> observer.changeState(TransferState.COMPLETED));
            } catch (IOException e) {
                main.post(() -> observer.fail(e));
            }
        }).start();
        return observer;
    }
}
