/*
 * File helpers: a small INI reader and writer that rewrites the whole file on each change, raw
 * file writes, and a one-shot socket upload. readIni and writeIni are synchronized on the class,
 * so read-modify-write cycles from different threads do not interleave. Failures are swallowed and
 * returned as defaults or false rather than thrown.
 */
package com.elnelor.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FileCls {
    /**
     * A missing or unreadable file yields an empty mutable list, which lets writeIni create the
     * file from scratch.
     */
    static List<String> readLines(String path) {
        try {
            return new ArrayList<String>(Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new ArrayList<String>();
        }
    }

    /**
     * Section headers switch matching on or off, and the first line in the section whose trimmed,
     * case-sensitive key equals key wins. A line whose '=' is its first character is skipped. For
     * example, "[System]" followed by "activeDDNS = DNS2" returns "DNS2".
     */
    public static synchronized String readIni(String path, String section, String key, String def) {
        boolean in = false;
        for (String line : readLines(path)) {
            String s = line.trim();
            if (s.startsWith("[")) {
                in = s.equals("[" + section + "]");
            } else if (in && s.indexOf('=') > 0 && s.substring(0, s.indexOf('=')).trim().equals(key)) {
                return s.substring(s.indexOf('=') + 1).trim();
            }
        }
        return def;
    }

    /**
     * A missing or non-numeric value returns def.
     */
    public static int readIni(String path, String section, String key, int def) {
        return StrCls.toIntDef(readIni(path, section, key, ""), def);
    }

    /**
     * at tracks where a new entry goes: just after the section header, then after each key line in
     * that section. Scanning stops at the next header. A matching key is replaced in place. For
     * the lines "[A]", "x=1", "[B]" and key y in A, at ends at 2 and "y=v" lands before "[B]".
     */
    public static synchronized void writeIni(String path, String section, String key, String value) {
        List<String> lines = readLines(path);
        String entry = key + "=" + (value == null ? "" : value);
        int at = -1;
        for (int i = 0; i < lines.size(); ++i) {
            String s = lines.get(i).trim();
            if (s.startsWith("[")) {
                if (at >= 0) {
                    break;
                }
                if (s.equals("[" + section + "]")) {
                    at = i + 1;
                }
            } else if (at >= 0 && s.indexOf('=') > 0) {
                if (s.substring(0, s.indexOf('=')).trim().equals(key)) {
                    lines.set(i, entry);
                    writeLines(path, lines);
                    return;
                }
                at = i + 1;
            }
        }
        // The section is absent, so its header is appended and the entry goes right after it.
        if (at < 0) {
            lines.add("[" + section + "]");
            at = lines.size();
        }
        lines.add(at, entry);
        writeLines(path, lines);
    }

    public static void writeIni(String path, String section, String key, int value) {
        writeIni(path, section, key, Integer.toString(value));
    }

    /**
     * Creates any missing parent directories and overwrites an existing file.
     */
    public static boolean writeFile(String path, byte[] data) {
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Every line gets a trailing '\n', including the last.
     */
    public static boolean writeLines(String path, List<String> lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append('\n');
        }
        return writeFile(path, sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Also returns false when the file did not exist.
     */
    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    // protocol: "<remoteName>\n<byte count>\n<bytes>", the server answers "OK\n"
    public static boolean sendFile(String host, int port, String localPath, String remoteName, int timeoutMs) {
        try (Socket socket = new Socket()) {
            // The local file is read before connecting, so a missing file fails without any
            // network traffic.
            byte[] data = Files.readAllBytes(new File(localPath).toPath());
            socket.connect(new InetSocketAddress(host, port), timeoutMs);
            // The same timeout bounds the wait for the reply line.
            socket.setSoTimeout(timeoutMs);
            OutputStream out = socket.getOutputStream();
            out.write((remoteName + "\n" + data.length + "\n").getBytes(StandardCharsets.UTF_8));
            out.write(data);
            out.flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            int c;
            // Reads one byte at a time up to a newline or end of stream; only the exact reply "OK"
            // counts as success.
            while ((c = in.read()) >= 0 && c != '\n') {
                reply.write(c);
            }
            return reply.toString("UTF-8").equals("OK");
        } catch (Exception e) {
            return false;
        }
    }
}
