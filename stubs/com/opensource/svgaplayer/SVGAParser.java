/*
 * Neither decode path keeps a cache: decodeFromInputStream ignores cacheKey and decodeFromURL
 * fetches the address again on each call, where the library caches decoded movies by key and by
 * URL.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.InflaterInputStream;

/**
 * Stand-in for the SVGA player's parser. No renderer is rebuilt here: it reads only the header of
 * an SVGA 2 movie, a zlib-deflated protobuf MovieEntity whose field 2 is MovieParams (3 fps,
 * 4 frames), off the main thread, and answers on the main thread.
 */
public class SVGAParser {
    public static final Companion Companion = new Companion();
    private static final SVGAParser sharedParser = new SVGAParser();
    private static final int MOVIE_PARAMS_TAG = (2 << 3) | 2;
    private static final int FPS_TAG = 3 << 3;
    private static final int FRAMES_TAG = 4 << 3;

    private final ExecutorService worker = Executors.newCachedThreadPool();
    private volatile Context mContext;

    public static final class Companion {
        public SVGAParser shareParser() {
            return sharedParser;
        }
    }

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public void decodeFromInputStream(InputStream inputStream, String cacheKey, ParseCompletion callback, boolean closeInputStream) {
        worker.execute(() -> {
            try {
                answer(decode(inputStream), callback);
            } finally {
                if (closeInputStream) {
                    close(inputStream);
                }
            }
        });
    }

    public void decodeFromURL(URL url, ParseCompletion callback) {
        worker.execute(() -> {
            SVGAVideoEntity videoItem = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try (InputStream body = connection.getInputStream()) {
                    videoItem = decode(body);
                } finally {
                    connection.disconnect();
                }
            } catch (IOException | ClassCastException e) {
                e.printStackTrace();
            }
            answer(videoItem, callback);
        });
    }

    private SVGAVideoEntity decode(InputStream inputStream) {
        if (mContext == null) {
            return null;
        }
        try {
            CodedInputStream movie = CodedInputStream.newInstance(new InflaterInputStream(inputStream));
            int fps = 0;
            int frames = 0;
            for (int tag = movie.readTag(); tag != 0; tag = movie.readTag()) {
                if (tag != MOVIE_PARAMS_TAG) {
                    movie.skipField(tag);
                    continue;
                }
                int limit = movie.pushLimit(movie.readRawVarint32());
                for (int paramTag = movie.readTag(); paramTag != 0; paramTag = movie.readTag()) {
                    if (paramTag == FPS_TAG) {
                        fps = movie.readInt32();
                    } else if (paramTag == FRAMES_TAG) {
                        frames = movie.readInt32();
                    } else {
                        movie.skipField(paramTag);
                    }
                }
                movie.popLimit(limit);
            }
            return fps > 0 && frames > 0 ? new SVGAVideoEntity(fps, frames) : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void answer(SVGAVideoEntity videoItem, ParseCompletion callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (videoItem != null) {
                callback.onComplete(videoItem);
            } else {
                callback.onError();
            }
        });
    }

    private static void close(InputStream inputStream) {
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
