// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** Files: an upload is kept by the service under files/ and served by an http link on this machine (localhost, a free port). */
public final class MtcFs2 {
    private static HttpServer server;

    /** The link of a stored file; null when the server cannot start. */
    private static synchronized String link(File file) {
        try {
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
                server.createContext("/files/", exchange -> {
                    File f = stored(exchange.getRequestURI().toString());
                    byte[] body = f != null && f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
                    exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
                    exchange.getResponseBody().write(body);
                    exchange.close();
                });
                server.start();
            }
        } catch (IOException e) {
            return null;
        }
        return "http://localhost:" + server.getAddress().getPort() + "/files/" + file.getName();
    }

    private static boolean copy(File from, File to) {
        File parent = to.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The stored file a link names, null when it is not one of the service's. */
    private static File stored(String url) {
        if (url == null || MtcDb.root == null) {
            return null;
        }
        String path = Uri.parse(url).getPath();
        File dir = new File(MtcDb.root, "files");
        return path != null && path.startsWith("/files/") ? new File(dir, new File(path).getName()) : null;
    }

    /** Progress, then MtcFs2UploadOkNotification with the link in MtcFsLinkUriKey. */
    public static int Mtc_Fs2Upload(long cookie, String uid, String filePath, int uploadType) {
        File from = filePath == null ? null : new File(filePath);
        if (MtcServer.self() == null || from == null || !from.isFile()) {
            return Mtc.ZFAILED;
        }
        File to = new File(new File(MtcDb.root, "files"), MtcServer.next() + "_" + from.getName());
        String link = copy(from, to) ? link(to) : null;
        if (link == null) {
            return Mtc.ZFAILED;
        }
        MtcServer.answer(cookie, "MtcFs2UploadProgressNotification", MtcServer.obj("MtcFsProgressKey", 100));
        MtcServer.answer(cookie, "MtcFs2UploadOkNotification", MtcServer.obj("MtcFsLinkUriKey", link));
        return Mtc.ZOK;
    }

    public static int Mtc_Fs2Download(long cookie, String url, String localPath, long arg) {
        File from = stored(url);
        boolean ok = from != null && from.isFile() && localPath != null && copy(from, new File(localPath));
        MtcServer.answer(cookie, ok ? "MtcFs2DownloadOkNotification" : "MtcFs2DownloadDidFailNotification", null);
        return ok ? Mtc.ZOK : Mtc.ZFAILED;
    }

    public static int Mtc_Fs2Remove(long cookie, String url) {
        File f = stored(url);
        boolean ok = f != null && f.delete();
        MtcServer.answer(cookie, ok ? "MtcFs2RemoveOkNotification" : "MtcFs2RemoveDidFailNotification", null);
        return Mtc.ZOK;
    }
}
