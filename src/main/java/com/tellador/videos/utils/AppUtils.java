/*
 * Gathers stateless helpers for the talk screens. They format times, pick a video stream URL from
 * a talk by bitrate, keep talk thumbnails as "<talkId>.jpg" in private storage, and remove files.
 * The nested Downloader fetches a URL into a file and serves text from an on-disk cache.
 * readCachedText decides whether the cache is stale, downloadFileToDir makes sure the directory
 * exists, and downloadFile does the HTTP transfer through a temporary file. The only shared state
 * is the static cookies string, which every download sends when it is not empty.
 */
package com.tellador.videos.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.tellador.videos.entity.Talk;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Class that provides general utilities for the app.
 */
public class AppUtils {
    /**
     * Shared by all downloads. When it is not empty it is sent as the Cookie header on each
     * request; an empty string sends no header.
     */
    public static String cookies = "";

    /**
     * A file is fresh while the current time is before its last modification plus maxAgeSeconds.
     * For example, a file modified at 1,000,000 ms with a 60 s limit stays fresh until 1,060,000
     * ms. A file that does not exist reports a last-modified time of 0, and any exception counts
     * as stale.
     */
    private static boolean isFileFresh(File file, long maxAgeSeconds) {
        try {
            if (System.currentTimeMillis() < file.lastModified() + (maxAgeSeconds * 1000)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Formats the seconds within the current minute, then hundredths of a second. For 75,430 ms:
     * 75 - 60 = 15 seconds, and (75,430 - 75,000) / 10 = 43, so the result is "15:43".
     */
    public static String formatTimeMinSec(long time) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)),
                (TimeUnit.MILLISECONDS.toMillis(time) - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(time))) / 10);
    }

    /**
     * Hours are not wrapped at 24, while minutes and seconds are taken within the next unit up.
     * For 3,725,000 ms: 1 hour, 62 - 60 = 2 minutes, and 3,725 - 3,720 = 5 seconds, giving
     * "01:02:05".
     */
    public static String formatTimeHms(long time) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(time),
                TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
                TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
    }

    /**
     * Null or empty paths are ignored. A failed delete, such as on a missing file, only skips the
     * log line.
     */
    public static void deleteFile(String filePath) {
        if (filePath != null && !filePath.isEmpty()) {
            if (new File(filePath).delete()) {
                Log.d("app.log", filePath + " file delete!");
            }
        }
    }

    /**
     * Removes the thumbnail that saveImage wrote under the same "<talkId>.jpg" name in the app's
     * private files directory.
     */
    public static void deleteImage(Context context, long talkId) {
        String path = talkId + ".jpg";
        File file = context.getApplicationContext().getFileStreamPath(path);
        if (file != null) {
            if (file.delete()) {
                Log.d("app.log", talkId + " image deleted!");
            }
        }
    }

    public static void deleteVideo(Context context, String path) {
        if (fileExists(path)) {
            if (new File(path).delete()) {
                Log.d("app.log", path + " video delete!");
            }
        }
    }

    /**
     * Form-encodes the text as UTF-8, so "a b&c" becomes "a+b%26c". It returns null only when the
     * charset is reported unsupported.
     */
    public static String encodeUrl(String original) {
        String encoded = null;
        try {
            encoded = URLEncoder.encode(original, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("app.log", "callGoogleToTranslate: ", e);
        }
        return encoded;
    }

    /**
     * Returns the position of the device's default language in VideoConstants.languageCodes,
     * comparing codes exactly. If no code matches, it falls back to the fixed index 27.
     */
    public static int getDeviceLanguageIndex() {
        String defaultLang = Locale.getDefault().getLanguage();
        for (int i = 0; i < VideoConstants.languageCodes.length; i++) {
            String code = VideoConstants.languageCodes[i];
            if (defaultLang.equals(code)) return i;
        }
        return 27;
    }

    /**
     * Get preferred video Url in for a talk
     *
     * @param talk the talk object whose video url required to be extract
     */
    public static String getPreferredTalkValue(Talk talk) {
        String downloadUrl = null;

        // The checks run from the lowest bitrate up, so the first non-null URL is the smallest
        // stream. Null is returned when all seven are null.
        if (talk.getVideoStream64kUrl() != null) {
            downloadUrl = talk.getVideoStream64kUrl();
        } else if (talk.getVideoStream180kUrl() != null) {
            downloadUrl = talk.getVideoStream180kUrl();
        } else if (talk.getVideoStream320kUrl() != null) {
            downloadUrl = talk.getVideoStream320kUrl();
        } else if (talk.getVideoStream450kUrl() != null) {
            downloadUrl = talk.getVideoStream450kUrl();
        } else if (talk.getVideoStream600kUrl() != null) {
            downloadUrl = talk.getVideoStream600kUrl();
        } else if (talk.getVideoStream950kUrl() != null) {
            downloadUrl = talk.getVideoStream950kUrl();
        } else if (talk.getVideoStream1500kUrl() != null) {
            downloadUrl = talk.getVideoStream1500kUrl();
        }

        return downloadUrl;
    }

    /**
     * Each saved quality from 0 to 3 maps to two streams, tried in order. If both are null, or the
     * quality is outside 0 to 3, the 450k URL is returned, and it may itself be null. For example,
     * quality 2 with no 600k or 950k stream yields the 450k URL, and quality 3 on a talk with only
     * a 64k stream yields null.
     */
    public static String getTalkUrlForQuality(Talk talk, int savedQuality) {
        if (savedQuality == 0) {
            if (talk.getVideoStream64kUrl() != null) {
                return talk.getVideoStream64kUrl();
            } else if (talk.getVideoStream180kUrl() != null) {
                return talk.getVideoStream180kUrl();
            }
        }

        if (savedQuality == 1) {
            if (talk.getVideoStream320kUrl() != null) {
                return talk.getVideoStream320kUrl();
            } else if (talk.getVideoStream450kUrl() != null) {
                return talk.getVideoStream450kUrl();
            }
        }

        if (savedQuality == 2) {
            if (talk.getVideoStream600kUrl() != null) {
                return talk.getVideoStream600kUrl();
            } else if (talk.getVideoStream950kUrl() != null) {
                return talk.getVideoStream950kUrl();
            }
        }

        if (savedQuality == 3) {
            if (talk.getVideoStream950kUrl() != null) {
                return talk.getVideoStream950kUrl();
            } else if (talk.getVideoStream1500kUrl() != null) {
                return talk.getVideoStream1500kUrl();
            }
        }

        return talk.getVideoStream450kUrl();
    }

    /**
     * Gives the path that saveImage writes to, whether or not that file exists yet.
     */
    public static String getImagePath(Context context, long talkId) {
        String path = talkId + ".jpg";
        File file = context.getApplicationContext().getFileStreamPath(path);
        return file.getAbsolutePath();
    }

    /**
     * A null path counts as not existing.
     */
    public static boolean fileExists(String path) {
        if (path != null) {
            return new File(path).exists();
        }
        return false;
    }

    /**
     * Writes a JPEG at quality 100 to "<talkId>.jpg" in private storage, replacing any earlier
     * image. Errors are printed and swallowed.
     */
    public static void saveImage(Context context, Bitmap bitmap, long talkId) {
        String path = talkId + ".jpg";
        try {
            FileOutputStream out = context.openFileOutput(path, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();

            Log.d("app.log", "Image save in: " + context.getApplicationContext().getFileStreamPath(path).getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class Downloader {

        /**
         * Downloads the url into the file through a temporary ".ing" file.
         * Returns the file path, "" on HTTP 404, or null on failure.
         */
        public static String downloadFile(String url, File file, boolean forceDownload, boolean unusedFlag, boolean otherUnusedFlag) {
            InputStream inputStream;
            if (file == null) {
                return null;
            }
            // An existing non-empty file is returned at once, with no network request, unless
            // forceDownload is set. An empty file is treated like a missing one and fetched again.
            if (file.exists()) {
                try {
                    if (forceDownload || file.length() <= 0) {
                    } else {
                        return file.getAbsolutePath();
                    }
                } catch (Exception e) {
                    Log.e("Utils", "Exception ", e);
                }
            } else {
                try {
                    // A missing target is first created empty, so it exists even if the download
                    // below fails. A failure to create it is only logged.
                    new BufferedOutputStream(new FileOutputStream(file)).close();
                } catch (IOException e) {
                    Log.e("Utils", "IOException ", e);
                    Log.d("app.log", e.getMessage());
                } catch (Exception e) {
                    Log.e("Utils", "Exception ", e);
                    Log.d("app.log", e.getMessage());
                }
            }
            try {
                URLConnection openConnection = new URL(url).openConnection();
                // A URL that is not HTTP or HTTPS makes this cast throw. The generic catch below
                // then turns that into a null result.
                HttpURLConnection httpURLConnection = (HttpURLConnection) openConnection;
                if (cookies.length() > 0) {
                    openConnection.setRequestProperty("Cookie", cookies);
                }
                if (httpURLConnection == null) {
                    Log.e("Utils", "httpConn == null!!!!  -" + url);
                }
                // A null connection is treated as response code 0, which falls into the last
                // branch and returns null.
                int responseCode = httpURLConnection != null ? httpURLConnection.getResponseCode() : 0;
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = httpURLConnection.getInputStream();
                    File tempFile = file;
                    // The data goes to a sibling "<name>.ing" file, so the target is replaced only
                    // after a complete transfer. If the only separator is at position 0, the
                    // temporary file is the target itself.
                    int lastIndexOf = file.getAbsolutePath().lastIndexOf(File.separator);
                    if (lastIndexOf > 0) {
                        tempFile = new File(file.getAbsolutePath().substring(0, lastIndexOf), file.getAbsolutePath().substring(lastIndexOf, file.getAbsolutePath().length()) + ".ing");
                        // mkdirs creates the temporary path as a directory along with any missing
                        // parents. delete then removes just that empty directory, leaving the
                        // parent folder ready for the output stream.
                        tempFile.mkdirs();
                        tempFile.delete();
                    }
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(tempFile));
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                    byte[] buffer = new byte[8192];
                    // A transfer that breaks off closes both streams and deletes the partial file.
                    boolean complete = false;
                    try {
                        while (true) {
                            // Reads at most 8191 bytes at a time, one less than the buffer size. A
                            // result of -1 marks the end of the stream.
                            int read = bufferedInputStream.read(buffer, 0, buffer.length - 1);
                            if (read == -1) {
                                break;
                            }
                            bufferedOutputStream.write(buffer, 0, read);
                        }
                        bufferedOutputStream.flush();
                        complete = true;
                    } finally {
                        bufferedOutputStream.close();
                        bufferedInputStream.close();
                        if (!complete) {
                            tempFile.delete();
                        }
                    }
                    // When the temporary file is the target itself, the data is already in place
                    // and no rename is needed.
                    if (tempFile.getAbsolutePath().equalsIgnoreCase(file.getAbsolutePath())) {
                        return file.getAbsolutePath();
                    }
                    // The old target, possibly the empty placeholder, is removed first so the
                    // rename can take its name. The rename's result is not checked.
                    file.delete();
                    tempFile.renameTo(file);
                    return file.getAbsolutePath();
                } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    Log.d("Utils", " HTTP_NOT_FOUND !! " + file.getAbsolutePath() + " url :" + url);
                    // An empty string tells callers the server has no such file, while null stands
                    // for every other failure.
                    return "";
                } else {
                    if (httpURLConnection == null) {
                        Log.e("Utils", "HTTP ERROR(" + responseCode + ") : " + url);
                    }
                    return null;
                }
            } catch (MalformedURLException e) {
                // Any exception, including a transfer that breaks off, returns null. The empty
                // placeholder created above remains on disk.
                Log.e("Utils", "MalformedURLException " + file.getAbsolutePath() + " url :" + url, e);
                return null;
            } catch (IOException e) {
                Log.e("Utils", "IOException " + file.getAbsolutePath() + " url :" + url, e);
                return null;
            } catch (Exception e) {
                Log.e("Utils", "Exception " + file.getAbsolutePath() + " url :" + url, e);
                return null;
            }
        }

        /**
         * With no directory, fileName is used as a path on its own. Otherwise the directory and
         * any missing parents are created first, with errors ignored, and the file goes inside it.
         */
        public static String downloadFileToDir(String url, File dir, String fileName, boolean forceDownload, boolean unusedFlag, boolean otherUnusedFlag) {
            if (dir == null) {
                try {
                    return downloadFile(url, new File(fileName), forceDownload, unusedFlag, otherUnusedFlag);
                } catch (Exception e) {
                    return null;
                }
            } else {
                try {
                    dir.mkdirs();
                } catch (Exception e) {
                }
                return downloadFile(url, new File(dir, fileName), forceDownload, unusedFlag, otherUnusedFlag);
            }
        }

        /**
         * Returns the text of the cached file, downloading it first when it is
         * missing, older than maxAgeSeconds or empty.
         */
        public static String readCachedText(String url, File dir, String fileName, Context context, long maxAgeSeconds, boolean forceDownload, boolean unusedFlag, boolean otherUnusedFlag) {
            try {
                File cachedFile = new File(dir, fileName);
                // The download is forced, since downloadFile would hand back a stale file unfetched.
                // Its result is ignored. If the download fails, whatever file exists, stale or
                // placeholder, is still read.
                if (!cachedFile.exists() || !AppUtils.isFileFresh(cachedFile, maxAgeSeconds) || cachedFile.length() == 0) {
                    AppUtils.Downloader.downloadFileToDir(url, dir, fileName, true, unusedFlag, otherUnusedFlag);
                }
                // Each line is followed by "\r\n", the last one included, so a file holding "a\nb"
                // comes back as "a\r\nb\r\n".
                if (cachedFile.exists()) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(cachedFile), "UTF-8"));
                    StringBuffer stringBuffer = new StringBuffer();
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        stringBuffer.append(readLine);
                        stringBuffer.append("\r\n");
                    }
                    bufferedReader.close();
                    return stringBuffer.toString();
                }
            } catch (Exception e) {
                // Read errors are logged and give null, the same result as a file that does not
                // exist.
                Log.d("app.log", e.getMessage());
            }
            return null;
        }
    }
}
